/*
 * Builds the pages of the contact pager: position 0 is a ContactFragment, position 1 a
 * ContactSearchFragment, and any higher position a GridTabFragment. Titles are chosen by the same
 * positions. The page count comes from resources, so the grid page is only reached when the
 * configured count leaves room for it.
 */
package com.garderio.voiceping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.fragment.ContactFragment;
import com.garderio.voiceping.fragment.ContactSearchFragment;
import com.garderio.voiceping.fragment.GridTabFragment;

public class ContactPagerAdapter extends FragmentStatePagerAdapter {
    public ContactPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return ContactFragment.newInstance();
        } else if (i == 1) {
            return ContactSearchFragment.newInstance();
        } else {
            return GridTabFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count is read from an integer resource and lowered by one when the grid is disabled.
        // A configured 3 therefore gives 3 pages with the grid and 2 without, which drops the last
        // page.
        int count = VoiceOverApplication.getContext().getResources().getInteger(R.integer.number_of_page_in_contact);
        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_grid)) {
            return --count;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return VoiceOverApplication.getStringResource(R.string.company_users);
        } else if (position == 1) {
            return VoiceOverApplication.getStringResource(R.string.non_company_users);
        } else {
            return VoiceOverApplication.getStringResource(R.string.grid);
        }
    }
}
