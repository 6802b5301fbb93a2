/*
 * Supplies the three main-screen pages in a fixed order: position 0 builds AllLibraryFragment, 1
 * builds MyTaskFragment and 2 builds PersonalInfoFragment. The page count is the length of
 * ARRAY_FRAGMENT, so adding a page means extending both that array and the switch in getItem.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.buss.ui.fragment.AllLibraryFragment;
import com.evmeto.musicnotation.buss.ui.fragment.LibraryFragment;
import com.evmeto.musicnotation.buss.ui.fragment.MyTaskFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.PersonalInfoFragment;

public class MainTabFragmentAdapter extends FragmentPagerAdapter {

    public final int FRAGMENT_0 = 0;
    public final int FRAGMENT_1 = 1;
    public final int FRAGMENT_2 = 2;
    /**
     * The array's length, 3, is the page count returned by getCount.
     */
    public int[] ARRAY_FRAGMENT = new int[]{FRAGMENT_0, FRAGMENT_1, FRAGMENT_2};

    public MainTabFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case FRAGMENT_0:
                return new AllLibraryFragment();
            case FRAGMENT_1:
                return new MyTaskFragment();
            case FRAGMENT_2:
                return new PersonalInfoFragment();

            // Any position outside 0 to 2 falls back to a new LibraryFragment.
            default:
                return new LibraryFragment();
        }
    }

    @Override
    public int getCount() {
        return ARRAY_FRAGMENT.length;
    }
}
