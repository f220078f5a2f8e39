/*
 * Shows the shared refresh list layout with an AroundAdapter bound to list, which starts empty and
 * is not filled by any request in this class. Both listeners act after a 2000 ms delay:
 * pull-to-refresh only closes the header, while load-more counts calls in page, rebinds the
 * adapter once, and then turns load-more off.
 */
package com.talnemex.travel.client.fragment.around;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.adapter.AroundAdapter;
import com.talnemex.travel.client.model.vo.APPSurroundVO;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:景点
 */

public class ScenicFragment extends Fragment {

    private View mView;

    private ListView mListView;
    private XRefreshView mXRefreshView;

    private AroundAdapter adapter;
    private List<APPSurroundVO> list = new ArrayList<>();
    /**
     * Counts load-more calls only: the first raises it from 1 to 2, and the second finds it at 2
     * and ends loading.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.refresh_list_layout, null);
        initUI();
        return mView;
    }

    private void initUI() {

        mXRefreshView = (XRefreshView) mView.findViewById(R.id.refresh_view);
        mListView = (ListView) mView.findViewById(R.id.list);

        adapter = new AroundAdapter(getActivity(), list);
        mListView.setAdapter(adapter);

        // Auto refresh is off, and nothing in initUI loads data, so the list shows whatever list
        // holds.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh changes no data here; it only closes the header after the delay.
                        mXRefreshView.stopRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                super.onLoadMore(isSlience);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page < 2) {
                            page++;
                            adapter.notifyDataSetChanged();
                            // A new adapter on the same list replaces the old one in the ListView;
                            // the notify call above goes to the adapter being replaced.
                            adapter = new AroundAdapter(getActivity(), list);
                            mListView.setAdapter(adapter);
                        } else {
                            // Once page has reached 2, pull-to-load is turned off and the footer
                            // is marked complete.
                            mXRefreshView.setPullLoadEnable(false);
                            mXRefreshView.setLoadComplete(true);
                        }
                        // Runs in both branches, so the load-more footer closes whether or not
                        // loading continues.
                        mXRefreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });
    }
}
