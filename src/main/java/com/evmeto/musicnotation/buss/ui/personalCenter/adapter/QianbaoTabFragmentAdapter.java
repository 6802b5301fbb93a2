/*
 * Supplies the pages of a two-page tabbed pager. Index 0 builds a BalanceDetailsListFragment and
 * index 1 builds a TixianListFragment. The page count comes from the length of ARRAY_FRAGMENT.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.buss.ui.personalCenter.BalanceDetailsListFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.TixianListFragment;

public class QianbaoTabFragmentAdapter extends FragmentPagerAdapter {

    public final int FRAGMENT_0 = 0;//余额明细
    public final int FRAGMENT_1 = 1;//提现明细

    /**
     * getCount uses the length of this array, so adding a page means adding a constant here and a
     * matching case in getItem.
     */
    public int [] ARRAY_FRAGMENT = {
            FRAGMENT_0,FRAGMENT_1
    };

    public QianbaoTabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i){
            case FRAGMENT_0 :
                return new BalanceDetailsListFragment();
            case FRAGMENT_1 :
                return new TixianListFragment();
            // Any index other than 0 or 1 falls back to the balance page.
            default:
                return new BalanceDetailsListFragment();
        }
    }

    @Override
    public int getCount() {
        return ARRAY_FRAGMENT.length;
    }

}
