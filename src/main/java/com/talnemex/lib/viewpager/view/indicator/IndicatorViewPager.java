/*
 * Keeps an Indicator and a ViewPager in step in both directions: the constructor registers a tap
 * listener that moves the pager and a page listener that selects the matching tab. setAdapter
 * wraps one IndicatorFragmentPagerAdapter in a FragmentPagerAdapter for the pager and hands the
 * same object to the indicator. Page count, tabs and fragments therefore all come from one source.
 */
package com.talnemex.lib.viewpager.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把页签条和 ViewPager 绑在一起：点页签翻到该页，翻页时选中对应页签。
 */
public class IndicatorViewPager {
    private final Indicator indicator;
    private final ViewPager viewPager;

    public IndicatorViewPager(final Indicator indicator, final ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // false switches pages without the scroll animation.
                viewPager.setCurrentItem(position, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(final IndicatorFragmentPagerAdapter adapter) {
        // The wrapper only forwards getItem and getCount, so the pager's page count always equals
        // the tab count built from the same adapter.
        viewPager.setAdapter(new FragmentPagerAdapter(adapter.fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return adapter.getFragmentForPage(position);
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }
        });
        indicator.setAdapter(adapter);
        // Syncs the new tabs to whatever page the pager shows after the adapter swap.
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * 页数、每页的页签 View 和 Fragment。
     */
    public static abstract class IndicatorFragmentPagerAdapter {
        /**
         * Passed to the wrapping FragmentPagerAdapter in setAdapter.
         */
        private final FragmentManager fragmentManager;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }
}
