/*
 * Builds the two pages of a fragment pager. Page 0 is a LibraryFragment and page 1 is a
 * BuyRecordListFragment. getCount takes the page count from the length of ARRAY_FRAGMENT, so that
 * array and the switch in getItem must change together.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.buss.ui.fragment.BuyRecordListFragment;
import com.evmeto.musicnotation.buss.ui.fragment.LibraryFragment;

public class AllLibTabFragmentAdapter extends FragmentPagerAdapter {

    //这里设置了两个标号常量，以帮助之后的case（判断）
    public final int FRAGMENT_0 = 0;
    public final int FRAGMENT_1 = 1;
    //这里设置了一个int型的数组，里面存储了FRAGMENT的标号，用来判断调用哪个
    public int[] ARRAY_FRAGMENT = new int[]{FRAGMENT_0, FRAGMENT_1};

    public AllLibTabFragmentAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // FRAGMENT_0 and FRAGMENT_1 are final ints set from constants, so Java accepts them as
            // case labels even though they are instance fields.
            case FRAGMENT_0:
                LibraryFragment fragment = new LibraryFragment();
                return fragment;
            case FRAGMENT_1:
                return new BuyRecordListFragment();
        }
        // Any position outside 0 and 1 falls through to a fresh LibraryFragment instead of
        // returning null.
        return new LibraryFragment();
    }

    @Override
    public int getCount() {
        //返回的ARRAY_FRAGMENT的长度，也就是之后内部adapter需要展示的fragment
        return ARRAY_FRAGMENT.length;
    }

}
