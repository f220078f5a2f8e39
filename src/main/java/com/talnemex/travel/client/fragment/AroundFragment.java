/*
 * Builds a tabbed screen of place listings. onCreateView inflates the layout, and initUI joins a
 * tab indicator to a pager through IndicatorViewPager and installs MyAdapter. MyAdapter supplies
 * both sides of each page: a TextView tab labelled from tabNames and a new fragment chosen by the
 * page position.
 */
package com.talnemex.travel.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnemex.lib.viewpager.view.indicator.Indicator;
import com.talnemex.lib.viewpager.view.indicator.IndicatorViewPager;
import com.talnemex.lib.viewpager.view.indicator.slidebar.ColorBar;
import com.talnemex.lib.viewpager.view.indicator.transition.OnTransitionTextListener;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.fragment.around.EntertainmentFragment;
import com.talnemex.travel.client.fragment.around.HotelFragment;
import com.talnemex.travel.client.fragment.around.ScenicFragment;
import com.talnemex.travel.client.fragment.around.XiaochiFragment;
import com.talnemex.lib.viewpager.CustomScrollViewPager;

/**
 * 周边游玩Fragment
 */
public class AroundFragment extends Fragment {
    private Button mBack;
    private View mView;
    private CustomScrollViewPager viewPager;
    private Indicator indicator;
    private IndicatorViewPager indicatorViewPager;
    private Fragment mFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned view. initUI reads
        // from mView, so mView must be assigned before initUI is called.
        mView = inflater.inflate(R.layout.fragment_around_layout, null);

        initUI();

        return mView;
    }

    private void initUI() {
        // The back button is only looked up here; no click listener is attached in this file.
        mBack = (Button) mView.findViewById(R.id.back);
        viewPager = (CustomScrollViewPager) mView.findViewById(R.id.view_pager);

        indicator = (Indicator) mView.findViewById(R.id.viewpager_indicator);
        // Draws the slide bar under the selected tab in the platform's dark red colour.
        indicator.setScrollBar(new ColorBar(getActivity(), android.R.color.holo_red_dark, 5));
        int selectColorId = R.color.tab_main_text_2;
        int unSelectColorId = R.color.black;
        // Tab text colour moves between tab_main_text_2 for the selected tab and black for the
        // others.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(), selectColorId, unSelectColorId));

        // Links the indicator and the pager; the adapter is then set on this wrapper rather than
        // on the pager itself.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        // 1 - 设置适配器
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // 2 - 设置缓存数目
        viewPager.setOffscreenPageLimit(3);
    }

    // ---------------------------------------------------------------adapter

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * getCount returns the length of this array, so positions run from 0 to 2, and its order
         * must match the index constants below.
         */
        private String[] tabNames = {"美食小吃", "酒店住宿", "休闲娱乐"};
        private LayoutInflater inflater;

        /**
         * Page positions that getFragmentForPage compares against; they must line up with the
         * order of tabNames.
         */
        private static final int XIAO_CHI_INDEX = 0;
        private static final int HOTEL_INDEX = 1;
        private static final int ENTERTAINMENT_INDEX = 2;
        private static final int SCENIC_INDEX = 3;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // The inflater comes from getActivity(), so the adapter must be created while the
            // fragment is attached.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when the indicator passes one back and inflates tab_main only
            // when it is null; the layout's root must be a TextView for the cast to succeed.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            }
            textView.setText(tabNames[position]);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each call builds a new fragment: position 0 gives XiaochiFragment, 1 gives
            // HotelFragment and 2 gives EntertainmentFragment. A position matching no constant
            // returns null.
            Fragment fragment = null;
            if (position == XIAO_CHI_INDEX) {
                fragment = new XiaochiFragment();
            } else if (position == HOTEL_INDEX) {
                fragment = new HotelFragment();
            } else if (position == SCENIC_INDEX) {
                fragment = new ScenicFragment();
            } else if (position == ENTERTAINMENT_INDEX) {
                fragment = new EntertainmentFragment();
            }
            return fragment;
        }
    }
}
