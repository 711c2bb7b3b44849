/*
 * Backs a pager whose page 0 is the recent-users fragment and whose remaining pages are favorite
 * pages numbered from 0. The page count is set from outside through setCount. Each favorite page
 * receives arguments saying whether it is the last page and whether it shows the search bar; only
 * the first favorite page shows it.
 */
package com.garderio.voiceping.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.fragment.FavoriteFragment;
import com.garderio.voiceping.fragment.RecentUserFragment;
import com.garderio.voiceping.helper.LogUtils;

public class FavoriteSlidePagerAdapter extends FragmentStatePagerAdapter {
    public static final int RECENT_PAGE_POSITION = 0;
    public static final int FIRST_FAVORITE_POSITION = 1;
    private static final String TAG = FavoriteSlidePagerAdapter.class.getSimpleName();
    /**
     * Starts at 0, so the pager shows no pages until setCount is called.
     */
    int count;

    public FavoriteSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        if(i == RECENT_PAGE_POSITION){
            fragment = RecentUserFragment.getInstance();
        }else if(i == FIRST_FAVORITE_POSITION){
            fragment = FavoriteFragment.newInstance(0);
            LogUtils.LOGV(TAG, "position: 0");
            Bundle arg = fragment.getArguments();
            if(i == getCount() - 1){
                arg.putBoolean("PARAM_IS_LAST_PAGE", true);
            }else{
                arg.putBoolean("PARAM_IS_LAST_PAGE", false);
            }
            arg.putBoolean("PARAM_SHOW_SEARCHBAR", true);
            fragment.setArguments(arg);
        }else{
            // The favorite index is the position minus one for the recent page. With a count of 4,
            // position 3 becomes favorite page 2 and is flagged as the last page.
            fragment = FavoriteFragment.newInstance(i - 1);
            VPLog.getInstance().logDefault(TAG, "position: "+(i - 1));
            Bundle arg = fragment.getArguments();
            if(i == getCount() - 1){
                arg.putBoolean("PARAM_IS_LAST_PAGE", true);
            }else{
                arg.putBoolean("PARAM_IS_LAST_PAGE", false);
            }
            arg.putBoolean("PARAM_SHOW_SEARCHBAR", false);
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count){
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * Returning POSITION_NONE makes the pager rebuild every page after setCount, so the last-page
     * flags are recomputed for the new count.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
