/*
 * Horizontal LinearLayout implementation of Indicator. setAdapter rebuilds the child tabs from the
 * adapter, each with an equal width, and tapping a tab selects it and then notifies the item
 * listener. The selected index lives in current, which setCurrentItem writes. dispatchDraw reads
 * it after the children are drawn to place the ColorBar under that child.
 */
package com.talnemex.lib.viewpager.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talnemex.lib.viewpager.view.indicator.slidebar.ColorBar;

/**
 * 横向页签条：每个页签一个子 View，宽度平分；点击页签选中它。
 */
public class IndicatorView extends LinearLayout implements Indicator {
    private ColorBar scrollBar;
    private OnTransitionListener transitionListener;
    private OnItemSelectedListener itemSelectedListener;
    /**
     * Selected tab index; it is kept even before any tabs exist, so setAdapter and
     * setOnTransitionListener can reapply it.
     */
    private int current;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        // Reapplies the selection so the new listener styles every existing tab at once.
        setCurrentItem(current);
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getViewForTab(i, null, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally; for example, four tabs each get a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(current);
    }

    @Override
    public void setCurrentItem(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // A position outside 0..childCount-1 leaves every tab unselected rather than failing.
            tab.setSelected(i == position);
            if (transitionListener != null) {
                transitionListener.onSelect(tab, i == position);
            }
        }
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bounds check skips drawing when current has no matching tab, such as before
        // setAdapter or after fewer tabs than current are added.
        if (scrollBar != null && current < getChildCount()) {
            View tab = getChildAt(current);
            scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
        }
    }
}
