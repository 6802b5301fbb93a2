/*
 * Supplies two pages to a ViewPager: position 0 creates a new SysMsgFragment and position 1 a new
 * ClassMsgFragment. Any other position falls back to SysMsgFragment. getCount is the length of
 * ARRAY_FRAGMENT, so adding a page means extending both that array and the switch.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.buss.ui.personalCenter.ClassMsgFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.SysMsgFragment;

public class MsgPageTabAdapter extends FragmentPagerAdapter {
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case FRAGMENT_0:
                return new SysMsgFragment();
            case FRAGMENT_1:
                return new ClassMsgFragment();
        }
        return new SysMsgFragment();
    }

    public final int FRAGMENT_0 = 0;
    public final int FRAGMENT_1 = 1;
    public int[] ARRAY_FRAGMENT = new int[]{
            FRAGMENT_0
            , FRAGMENT_1
    };

    public MsgPageTabAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Always 2, the two entries of ARRAY_FRAGMENT.
        return ARRAY_FRAGMENT.length;
    }
}
