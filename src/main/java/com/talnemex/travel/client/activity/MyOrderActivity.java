/*
 * Lists the orders of the user held in UserCache as a paged list with pull-to-refresh and
 * load-more. initUI binds the views, hands mList to the adapter and requests page 1. A refresh
 * resets page and refreshOver and asks for page 1 again; load-more asks for page + 1 unless
 * refreshOver is set. getUserOrderList posts the user id, token and paging values, and on a
 * code-200 reply with a result array it rebuilds or extends mList and decides whether more pages
 * may be loaded.
 */
package com.talnemex.travel.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.MyOrderAdapter;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.OrderVo;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends AppCompatActivity {
    private ActionBar actionBar;

    private ImageView mBack;

    private TextView mTitle;

    private ListView mListView;

    /**
     * Shared with the adapter, which was constructed with this same list; it holds every page
     * loaded since the last refresh.
     */
    private List<OrderVo> mList = new ArrayList<OrderVo>();

    private XRefreshView mXRefreshView;

    private MyOrderAdapter myOrderAdapter;

    /**
     * page is the last page received, counted from 1; load-more asks for the one after it.
     * refreshOver becomes true after a short page and blocks load-more until a refresh resets both.
     */
    private int page = 1;
    /**
     * Page size sent to the server; a reply shorter than this ends load-more.
     */
    private int pageSize = 10;
    private boolean refreshOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // my_order_layout must contain refresh_view, list, back and title, since initUI looks each
        // of them up.
        setContentView(R.layout.my_order_layout);
        initUI();
        APP.getInstance().addActivity(this);

    }

    private void initUI() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mListView = (ListView) findViewById(R.id.list);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("我的订单");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Passing mList lets notifyDataSetChanged redraw the rows after each reply changes the
        // list.
        myOrderAdapter = new MyOrderAdapter(this, mList);
        mListView.setAdapter(myOrderAdapter);

        // Auto-refresh is off; the call at the end of initUI loads the first page instead.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The request starts only after two seconds, and isFinishing skips it if the
                // screen is already closing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        refreshOver = false;
                        page = 1;
                        getUserOrderList(page, pageSize);
                        // stopRefresh runs right after the request is sent, not when it answers;
                        // the progress dialog shows until the reply comes.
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
                        // Example: the last reply was page 3 with 10 orders, so page 4 is asked
                        // for; page stays 3 until page 4 is parsed.
                        if (!refreshOver) {
                            getUserOrderList(page + 1, pageSize);
                        }
                    }
                }, 2000);
            }
        });

        getUserOrderList(page, pageSize);

    }

    /**
     * Shows a progress dialog, posts one page request and dismisses the dialog at the start of
     * onComplete. The parameters shadow the fields, so the handler works with the values this
     * request sent.
     */
    private void getUserOrderList(final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(this);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // Credentials come from UserCache as they stand when the request is built.
        params.add("user_id", UserCache.userid);
        params.add("client_type", "android");
        params.add("token", UserCache.token);

        params.add("page", page);
        params.add("pageSize", pageSize);

        httpTask.asyncHttpPostTask(UrlConstant.getUserOrderList, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty reply leaves mList, page and refreshOver unchanged.
                if (TextUtils.isEmpty(result)) {
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing code or msg throws JSONException, which is caught below
                        // without touching the list.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A null or absent result leaves the list and the load-more state as
                            // they were.
                            if (!data.isNull("result")) {
                                JSONArray jArray = data.getJSONArray("result");
                                List<OrderVo> li = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<OrderVo>>() {
                                }.getType());
                                // page is this request's parameter, so a refresh replaces the list
                                // rather than appending; it becomes the page reached.
                                MyOrderActivity.this.page = page;
                                if(page == 1) {
                                    mList.clear();
                                }
                                if(li != null) {
                                    mList.addAll(li);
                                }

                                // With pageSize 10: 10 orders keep load-more on; 3 orders, an
                                // empty array or a null list set refreshOver so no further page is
                                // asked for.
                                if (li != null && li.size() >= pageSize) {
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                } else {
                                    refreshOver = true;
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }
                                // The same mList is handed back to the adapter before the redraw.
                                myOrderAdapter.setmList(mList);
                                myOrderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code shows the server's msg as a toast and keeps the
                            // current rows.
                            Toast.makeText(MyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Installs title_layout as the support action bar's custom view and points mBack and mTitle at
     * its widgets, replacing the references set in initUI.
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

        mTitle.setText("我的订单");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
