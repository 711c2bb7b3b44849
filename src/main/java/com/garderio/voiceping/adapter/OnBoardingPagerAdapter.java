/*
 * Pager adapter for the onboarding pages. The page count is the length of the titles array; each
 * page is a PageFragment that gets its index through its arguments and reads the title and text at
 * that index in onCreateView. The texts array has to be at least as long as the titles array, or
 * the last pages fail with an index error.
 */
package com.garderio.voiceping.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;

/**
 * Onboarding pages; page i shows entry i of the title and text arrays.
 */
public class OnBoardingPagerAdapter extends FragmentStatePagerAdapter {

    public OnBoardingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; the state adapter may destroy pages and ask for them again.
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // Passed as an argument so the index survives when the system recreates the fragment.
        args.putInt(PageFragment.ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // Read through the application context on each call.
        return VoiceOverApplication.getContext().getResources().getStringArray(R.array.on_boarding_titles).length;
    }

    /**
     * Static and without constructor arguments, so the system can recreate it.
     */
    public static class PageFragment extends Fragment {
        static final String ARG_POSITION = "position";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.page_on_boarding, container, false);
            // The index set by getItem picks the title and text entries.
            int position = getArguments().getInt(ARG_POSITION);
            ((TextView) v.findViewById(R.id.page_on_boarding_tv_title))
                    .setText(getResources().getStringArray(R.array.on_boarding_titles)[position]);
            ((TextView) v.findViewById(R.id.page_on_boarding_tv_text))
                    .setText(getResources().getStringArray(R.array.on_boarding_texts)[position]);
            return v;
        }
    }
}
