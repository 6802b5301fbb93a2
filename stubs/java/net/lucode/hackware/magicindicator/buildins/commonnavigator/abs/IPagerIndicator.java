package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * Stand-in for MagicIndicator's indicator: told which title view belongs to the selected page.
 */
public interface IPagerIndicator {

    void onPageSelected(int position, View titleView);
}
