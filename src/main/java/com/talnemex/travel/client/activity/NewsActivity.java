/*
 * Shows a paged list of news items with pull-to-refresh and load-more, and opens WebViewActivity
 * with a tapped item's id. The request carries only page and pageSize, with no user fields. initUI
 * wires the views and listeners and requests page 1. Both pull gestures wait two seconds before
 * calling getNewsList. Its reply handler advances page, replaces or extends mList, and sets
 * refreshOver when a page comes back short; only a refresh clears it.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.NewsAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPNewsVO;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {
    private ActionBar actionBar;

    private ImageView mBack;

    private TextView mTitle;

    private ListView mListView;

    /**
     * The adapter is built on this list, so each reply's changes to it show once
     * notifyDataSetChanged runs.
     */
    private List<APPNewsVO> mList = new ArrayList<APPNewsVO>();

    private XRefreshView mXRefreshView;

    private NewsAdapter newsAdapter;

    /**
     * page is the last page loaded, counted from 1. refreshOver is set after a short page and
     * cleared only by a refresh.
     */
    private int page = 1;
    /**
     * Items asked for per request; fewer in a reply mark the end of the list.
     */
    private int pageSize = 10;
    private boolean refreshOver = false;
    /**
     * The grid_title row of list_layout is hidden on this screen.
     */
    private LinearLayout grid_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        initUI();
        APP.getInstance().addActivity(this);

    }

    private void initUI() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mListView = (ListView) findViewById(R.id.list);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("新闻动态");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grid_title = (LinearLayout) findViewById(R.id.grid_title);
        grid_title.setVisibility(View.GONE);


        // The adapter is built with the base context, not the activity.
        newsAdapter = new NewsAdapter(getBaseContext(), mList);
        mListView.setAdapter(newsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                // The position indexes mList directly, so the tapped row's item id is passed as
                // the "id" extra.
                intent.putExtra("id", mList.get(position).getId());
                startActivity(intent);
            }
        });

        // Auto-refresh is off because initUI's last line loads page 1 itself.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The request waits two seconds and is skipped if the screen is already finishing
                // by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        // Resetting refreshOver and page lets load-more work again after the end
                        // of the list was reached.
                        refreshOver = false;
                        page = 1;
                        getNewsList(page, pageSize);
                        // The refresh header closes as soon as the request is sent; the progress
                        // dialog stays up until the reply.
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
                        if (isFinishing()) return;
                        // Example: page 1 returned 10 items, so page 2 is asked for; page becomes
                        // 2 only when it answers. A page of 6 then sets refreshOver and later pulls
                        // do nothing.
                        if (!refreshOver) {
                            getNewsList(page + 1, pageSize);

                        }
                    }
                }, 2000);
            }
        });

        getNewsList(page, pageSize);

    }

    /**
     * Sets title_layout as the support action bar's custom view and rebinds mBack and mTitle to
     * its widgets, replacing those bound in initUI.
     */
    private void initActionbar() {

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.tab_main_text_2));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_layout);
        View view = actionBar.getCustomView();
        mBack = (ImageView) view.findViewById(R.id.back);
        mTitle = (TextView) view.findViewById(R.id.title);

        mTitle.setText("新闻动态");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * nowpage is the page this request asks for. Because it does not shadow the page field, the
     * handler can assign page directly. The progress dialog is dismissed at the start of
     * onComplete.
     */
    private void getNewsList(final int nowpage, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(this);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // Only paging values are sent; this list needs no user id or token.
        params.add("page", nowpage);
        params.add("pageSize", pageSize);

        httpTask.asyncHttpPostTask(UrlConstant.getNewsList, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty reply leaves mList, page and refreshOver as they were.
                if (TextUtils.isEmpty(result)) {
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing code or msg throws JSONException, which the catch below
                        // absorbs without changing the list.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The whole data object is logged through MLog before the result is
                            // read.
                            MLog.e(data.toString());
                            // A missing or null result changes neither the list nor the load-more
                            // state.
                            if (!data.isNull("result")) {
                                JSONArray jArray = data.getJSONArray("result");
                                List<APPNewsVO> li = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<APPNewsVO>>() {
                                }.getType());
                                // A page-1 reply comes from the first load or a refresh, so
                                // existing items are dropped first.
                                if(nowpage == 1) {
                                    mList.clear();
                                }
                                // page advances only here, after a parsed reply, so a failed
                                // load-more retries the same page.
                                page = nowpage;
                                if(li != null) {
                                    mList.addAll(li);
                                }

                                // With pageSize 10: 10 items keep load-more enabled; 4 items, an
                                // empty array or a null list set refreshOver and mark loading
                                // complete.
                                if (li != null && li.size() >= pageSize) {
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                } else {
                                    refreshOver = true;
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }
                                // The same mList is passed back to the adapter before the redraw.
                                newsAdapter.setList(mList);
                                newsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code shows the server's msg and leaves the current items
                            // on screen.
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }
}
