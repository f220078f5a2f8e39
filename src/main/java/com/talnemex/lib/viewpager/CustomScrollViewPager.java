/*
 * A ViewPager whose swipe paging is gated by a flag that starts false. While the flag is false,
 * both touch overrides return false without reaching ViewPager, so swipes neither turn pages nor
 * get consumed here. Only touch paging is gated, since setCurrentItem is not overridden.
 */
package com.talnemex.lib.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可设置是否能滚动的ViewPager，默认不能滚动
 */
public class CustomScrollViewPager extends ViewPager {
    private boolean isCanScroll = false;
    /**
     * 预加载页数，只保存，翻页不读它
     */
    private int prepareNumber;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the gesture go on to child views instead of being claimed by the
        // pager.
        return isCanScroll ? super.onInterceptTouchEvent(ev) : false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onTouchEvent(ev) : false;
    }

    public boolean isCanScroll() {
        return isCanScroll;
    }

    /**
     * 是否可以滚动
     *
     * @param isCanScroll true,false
     */
    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    /**
     * 设置预加载页数（提前准备的页数）
     */
    public void setPrepareNumber(int prepareNumber) {
        this.prepareNumber = prepareNumber;
    }
}
