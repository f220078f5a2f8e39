/*
 * Shows a paged list of entries fetched by POST from UrlConstant.getFamerActiveList, pageSize
 * items at a time, in a ListView inside an XRefreshView. initUI, onResume and pull-to-refresh all
 * load page 1, which replaces the list, while pulling up loads the next page, which is appended.
 * Every request shows a progress dialog until the server answers. The page, refreshOver and mList
 * fields are shared by the listeners and the response callback, which sets page and refreshOver
 * from what came back.
 */
package com.talnemex.travel.client.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.GoMarketAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.FarmerActiveVo;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends Fragment {

    private View mView;
    private ListView mListView;
    private GoMarketAdapter adapter;
    private XRefreshView mXRefreshView;
    /**
     * Handed to the adapter; it is cleared for page 1 and appended to for later pages.
     */
    private List<FarmerActiveVo> mList = new ArrayList<>();
    /**
     * Highest page received so far, starting at 1.
     */
    private int page = 1;
    private int pageSize = 5;
    /**
     * Set once a page comes back with fewer than pageSize items, meaning there are no more pages;
     * it is reset on every reload from page 1.
     */
    private boolean refreshOver = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_shop_layout, null);
        initUI();
        return mView;
    }

    private void initUI() {
        mXRefreshView = (XRefreshView) mView.findViewById(R.id.refresh_view);
        mListView = (ListView) mView.findViewById(R.id.list);
        adapter = new GoMarketAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        mXRefreshView.setAutoRefresh(false);
        // Loading more stays off until a response brings a full page.
        mXRefreshView.setPullLoadEnable(false);

        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // Both listeners wait 2000 ms before acting, and the getActivity check drops the
                // work if the fragment was detached in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        refreshOver = false;
                        mXRefreshView.setPullLoadEnable(true);
                        mXRefreshView.setLoadComplete(false);
                        page = 1;
                        getFamerActiveList(page, pageSize);
                        // The refresh header closes as soon as the request is sent, not when its
                        // answer arrives; the progress dialog covers the wait.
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
                        if (getActivity() == null) return;
                        // Once a short page has set refreshOver, pulling up no longer requests new
                        // pages until the next refresh. page advances when the next page arrives.
                        if (!refreshOver) {
                            getFamerActiveList(page + 1, pageSize);
                        }
                    }
                }, 2000);
            }
        });

        getFamerActiveList(page, pageSize);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts again from page 1, as a pull to refresh does, so the list is replaced,
        // not appended to. On first show this follows the request from initUI.
        refreshOver = false;
        page = 1;
        getFamerActiveList(page, pageSize);
    }


    /**
     * The parameters shadow the fields. The callback uses the page value of the request, so a
     * later request does not change which page it clears for.
     */
    private void getFamerActiveList(final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(getActivity());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("page", page);
        params.add("pageSize", pageSize);
        httpTask.asyncHttpPostTask(UrlConstant.getFamerActiveList, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String data) {
                // The dialog is closed first, so it also goes away on empty data, on a parse
                // failure and on a non-200 code.
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        int code = jo.getInt("code");
                        String msg = jo.getString("msg");
                        if (code == 200) {
                            JSONObject dataObject = jo.getJSONObject("data");
                            // A null or absent result leaves the list and the pull-up state
                            // unchanged.
                            if (!dataObject.isNull("result")) {
                                JSONArray jArray = dataObject.getJSONArray("result");
                                List<FarmerActiveVo> li = GsonUtil.getGson().fromJson(jArray.toString(),
                                        new TypeToken<List<FarmerActiveVo>>() {
                                        }.getType());
                                // Page 1 replaces the list. Later pages append to it. The
                                // request's page becomes the page reached.
                                ShoppingFragment.this.page = page;
                                if(page == 1){
                                    mList.clear();
                                }
                                if (li != null)
                                    mList.addAll(li);
                                // For example, with pageSize 5: page 1 returns 5 items, so pulling
                                // up stays on and asks for page 2. Page 2 returns 3 items, so
                                // refreshOver is set and the list ends with 8 items.
                                if (li != null && li.size() >= pageSize) {
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                } else {
                                    refreshOver = true;
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }
                                // An empty list reaches the adapter too, so no old rows stay shown.
                                adapter.setList(mList);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (getActivity() != null) {
                            // The server's msg is shown for any code other than 200, while the
                            // fragment is still attached.
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the list stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
