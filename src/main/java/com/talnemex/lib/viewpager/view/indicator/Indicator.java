/*
 * Contract for a tab strip that works with a ViewPager: an adapter builds one tab per page,
 * setCurrentItem marks one tab selected, a ColorBar marks it visually, and two listeners report
 * per-tab selection changes and user taps.
 */
package com.talnemex.lib.viewpager.view.indicator;

import android.view.View;

import com.talnemex.lib.viewpager.view.indicator.slidebar.ColorBar;

/**
 * 页签条：每页一个页签，当前页签被选中。IndicatorViewPager 通过它与 ViewPager 联动。
 */
public interface Indicator {

    /** 画在当前页签下面的条 */
    void setScrollBar(ColorBar scrollBar);

    /** 页签选中状态变化时回调，例如改变文字颜色 */
    void setOnTransitionListener(OnTransitionListener listener);

    /** 用适配器的 getViewForTab 重建全部页签 */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter);

    /** 选中第 position 个页签 */
    void setCurrentItem(int position);

    /** 点击页签时回调 */
    void setOnItemSelectListener(OnItemSelectedListener listener);

    interface OnTransitionListener {
        void onSelect(View tab, boolean selected);
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
