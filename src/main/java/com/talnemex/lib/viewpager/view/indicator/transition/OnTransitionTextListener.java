/*
 * Indicator transition listener that colours a tab's text by selection state: setColorId resolves
 * two colour resources once, then onSelect picks one of them for each tab.
 */
package com.talnemex.lib.viewpager.view.indicator.transition;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.talnemex.lib.viewpager.view.indicator.Indicator;

/**
 * 按选中状态设置页签文字颜色。
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private int selectColor;
    private int unSelectColor;

    /**
     * Returns this so the call can be chained into setOnTransitionListener.
     */
    public OnTransitionTextListener setColorId(Context context, int selectColorRes, int unSelectColorRes) {
        selectColor = ContextCompat.getColor(context, selectColorRes);
        unSelectColor = ContextCompat.getColor(context, unSelectColorRes);
        return this;
    }

    @Override
    public void onSelect(View tab, boolean selected) {
        // Tabs that are not TextView instances are left untouched, so this only affects text tabs.
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
        }
    }
}
