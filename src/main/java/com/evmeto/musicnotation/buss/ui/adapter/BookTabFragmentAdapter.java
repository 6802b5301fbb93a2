/*
 * Builds the pages of a fragment pager whose tabs depend on the current user's role. Role 2 gets
 * four pages: MySucai, MyKejian, MyFabuTask and YiFabuPuzi. Any other role gets two pages: MySucai
 * and YiFabuPuzi. getItem and getCount both read the role from AppManager on every call, so they
 * stay in step only while that role does not change.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.ui.fragment.MyFabuTaskFragment;
import com.evmeto.musicnotation.buss.ui.fragment.MyKejianFragment;
import com.evmeto.musicnotation.buss.ui.fragment.MySucaiFragment;
import com.evmeto.musicnotation.buss.ui.fragment.YiFabuPuziFragment;

public class BookTabFragmentAdapter extends FragmentPagerAdapter {
    //这里设置标号常量
    public final int FRAGMENT_0 = 0;
    public final int FRAGMENT_1 = 1;
    public final int FRAGMENT_2 = 2;
    public final int FRAGMENT_3 = 3;
    //这里设置了一个int型的数组，里面存储了FRAGMENT的标号，用来判断调用哪个
    public int[] ARRAY_FRAGMENT = new int[]{FRAGMENT_0, FRAGMENT_1, FRAGMENT_2, FRAGMENT_3};

    public BookTabFragmentAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // For role 2, position 1 and any out-of-range position both map to MyKejianFragment
        // through the shared default label.
        if (AppManager.getInstance().getUserInfo().role == 2) {
            switch (position) {
                case FRAGMENT_0:
                    return new MySucaiFragment();
                case FRAGMENT_2:
                    return new MyFabuTaskFragment();
                case FRAGMENT_3:
                    return new YiFabuPuziFragment();
                case FRAGMENT_1:
                default:
                    return new MyKejianFragment();
            }
        } else {
            // For other roles only positions 0 and 1 are matched, and anything else reaches the
            // MySucaiFragment fallback below.
            switch (position) {
                case FRAGMENT_0:
                    return new MySucaiFragment();
                case FRAGMENT_1:
                    return new YiFabuPuziFragment();
            }
        }
        return new MySucaiFragment();
    }

    @Override
    public int getCount() {
        //role为2时展示4个fragment，否则展示2个
        if (AppManager.getInstance().getUserInfo().role == 2) {
            return 4;
        } else {
            return 2;
        }
    }
}
