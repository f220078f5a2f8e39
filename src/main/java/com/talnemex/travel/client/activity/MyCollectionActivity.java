/*
 * Shows the favorites of the user held in UserCache as a paged list with pull-to-refresh and
 * load-more, and opens a detail screen for a tapped entry. initUI wires the views and listeners
 * and requests page 1. Both pull gestures wait two seconds and then call getMyFavoritesList, which
 * posts the user id, token and paging values; on a code-200 reply it replaces or extends mList.
 * The page and refreshOver fields are shared by the pull listeners and the reply handler: the
 * handler moves page forward and sets refreshOver, and only a refresh clears it.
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
import com.talnemex.travel.client.activity.shoppingwebview.ShopDetil;
import com.talnemex.travel.client.adapter.MyCollectionAdapter;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.AppFavoriteVO;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ActionBar actionBar;

    private ImageView mBack;

    private TextView mTitle;

    private ListView mListView;

    /**
     * Backing list for the adapter, which is built on this same list. A page-1 reply clears it and
     * each parsed reply appends to it, so it holds every page loaded since the last refresh.
     */
    private List<AppFavoriteVO> mList = new ArrayList<AppFavoriteVO>();

    private XRefreshView mXRefreshView;

    private MyCollectionAdapter myCollectionAdapter;

    /**
     * Last page loaded, counted from 1. A refresh resets it to 1; load-more asks for the page after
     * it, and only a successful reply moves it on.
     */
    private int page = 1;
    /**
     * Items asked for per request; a reply with fewer than this many ends load-more.
     */
    private int pageSize = 10;
    /**
     * Set when a reply holds fewer than pageSize items or none parse. While it is true, load-more
     * pulls send no request.
     */
    private boolean refreshOver = false;
    /**
     * The grid_title row of the shared list_layout is hidden on this screen.
     */
    private LinearLayout grid_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        // initUI sends the first request itself, so loading starts as soon as the screen is
        // created.
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mListView = (ListView) findViewById(R.id.list);

        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("我的收藏");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        grid_title = (LinearLayout) findViewById(R.id.grid_title);
        grid_title.setVisibility(View.GONE);


        // The adapter holds mList itself, so changes to mList appear once notifyDataSetChanged
        // runs.
        myCollectionAdapter = new MyCollectionAdapter(this, mList);
        mListView.setAdapter(myCollectionAdapter);
        mListView.setOnItemClickListener(this);

        // Auto-refresh is off because initUI requests page 1 itself at its end.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The two-second wait comes before the request is sent; the isFinishing check
                // drops the request if the screen is already closing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        // Clearing refreshOver and resetting page lets load-more work again after
                        // the list has reached its end.
                        refreshOver = false;
                        page = 1;
                        getMyFavoritesList(page, pageSize);
                        // The refresh header closes as soon as the request is sent, not when it
                        // answers; the progress dialog covers the wait.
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
                        // Example: page 1 returned 10 items, so page 2 is asked for. If page 2
                        // returns 4, refreshOver is set and later pulls do nothing.
                        if (!refreshOver) {
                            getMyFavoritesList(page + 1, pageSize);
                        }
                    }
                }, 2000);
            }
        });

        getMyFavoritesList(page, pageSize);

    }

    /**
     * Puts title_layout into the support action bar as its custom view and rebinds mBack and
     * mTitle to that view's back and title widgets, replacing the references initUI found.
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

        mTitle.setText("我的收藏");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends one page request and handles its reply. The page parameter shadows the field, so the
     * reply handler compares and stores the page this request asked for. The progress dialog is
     * shown first and dismissed at the start of onComplete.
     */
    private void getMyFavoritesList(final int page, final int pageSize) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(this);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // user_id and token are read from UserCache each time a request is built.
        params.add("user_id", UserCache.userid);
        params.add("client_type", "android");
        params.add("token", UserCache.token);

        params.add("page", page);
        params.add("pageSize", pageSize);

        httpTask.asyncHttpPostTask(UrlConstant.getMyFavoritesList, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty reply changes nothing: list, page and refreshOver stay as they were.
                if (TextUtils.isEmpty(result)) {
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt and getString throw JSONException if code or msg is missing; the
                        // catch below then leaves the list unchanged.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A missing or null result leaves the list and the load-more state
                            // untouched.
                            if (!data.isNull("result")) {
                                JSONArray jArray = data.getJSONArray("result");
                                List<AppFavoriteVO> li = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<AppFavoriteVO>>() {
                                }.getType());
                                // Page 1 means a first load or a refresh, so the old entries are
                                // dropped before the new ones go in.
                                if(page == 1) {
                                    mList.clear();
                                }
                                if(li != null) {
                                    mList.addAll(li);
                                }
                                // The page is recorded only after a parsed reply, so a failed
                                // load-more asks for the same next page again.
                                MyCollectionActivity.this.page = page;

                                // With pageSize 10: a reply of 10 items keeps load-more on; 7
                                // items, an empty array or a null list set refreshOver and mark
                                // loading complete.
                                if (li != null && li.size() >= pageSize) {
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                } else {
                                    refreshOver = true;
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }
                                // The adapter is handed the same mList back before the redraw.
                                myCollectionAdapter.setmList(mList);
                                myCollectionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code shows the server's msg and leaves the list as it was.
                            Toast.makeText(MyCollectionActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Picks the detail screen from the tapped item's type and passes its type_id as the "id"
     * extra. A type outside 1 to 5 opens nothing. The position indexes mList directly because the
     * adapter shows that list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //旅游景点:1,旅游攻略:3,附近的人:5,旅游购物:4,旅游资讯:2
        if (mList.get(position).getType() == 1) {
            Intent intent = new Intent(this, JingdianDetailActivity.class);
            intent.putExtra("id", mList.get(position).getType_id());
            startActivity(intent);
        } else if (mList.get(position).getType() == 2) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("id", mList.get(position).getType_id());
            startActivity(intent);
        } else if (mList.get(position).getType() == 3) {
            Intent intent = new Intent(this, RaidersDetailWebViewActivity.class);
            intent.putExtra("id", mList.get(position).getType_id());
            startActivity(intent);
        } else if (mList.get(position).getType() == 4) {
            Intent intent = new Intent(this, ShopDetil.class);
            intent.putExtra("id", mList.get(position).getType_id());
            startActivity(intent);
        } else if (mList.get(position).getType() == 5) {
            Intent intent = new Intent(this, AroundDetailActivity.class);
            intent.putExtra("id", mList.get(position).getType_id());
            startActivity(intent);
        }
    }
}
