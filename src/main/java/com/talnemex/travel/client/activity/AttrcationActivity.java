/*
 * Shows a paged list of attractions fetched by POST with page and pageSize, using an XRefreshView
 * for pull-to-refresh and load-more. Pull-to-refresh resets page to 1 and clears refreshOver;
 * load-more increments page unless refreshOver is set. Each response is parsed into
 * APPAttractionVO objects that replace the contents of the shared mList on the first page or are
 * appended to it. A progress dialog covers each request.
 */
package com.talnemex.travel.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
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
import com.talnemex.travel.client.adapter.JingdianAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPAttractionVO;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红色之旅列表，分页方式与NewsActivity相同。点击行由JingdianAdapter打开景点详情。
 */
public class AttrcationActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private ListView mListView;
    /**
     * Backing list shared with jingdianAdapter; it is changed in place, not replaced.
     */
    private List<APPAttractionVO> mList = new ArrayList<APPAttractionVO>();
    private XRefreshView mXRefreshView;
    private JingdianAdapter jingdianAdapter;
    /**
     * 1-based number of the last page requested.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set once a short page arrives; it blocks further load-more until a pull-to-refresh resets
     * it.
     */
    private boolean refreshOver = false;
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
        mTitle.setText("红色之旅");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grid_title = (LinearLayout) findViewById(R.id.grid_title);
        // The shared list layout has a grid header that this screen hides.
        grid_title.setVisibility(View.GONE);

        // JingdianAdapter starts activities without NEW_TASK, so it gets the activity itself.
        jingdianAdapter = new JingdianAdapter(this, mList);
        mListView.setAdapter(jingdianAdapter);

        // No automatic refresh on open; the first page is requested directly at the end of initUI.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // Waits 2000 ms before reloading; the refresh header is stopped right after the
                // request is sent, not when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshOver = false;
                        // Resetting page makes the response handler clear mList before adding the
                        // new first page.
                        page = 1;
                        getRedAttraction(page, pageSize);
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
                        // Once refreshOver is set, load-more does nothing and page stays
                        // unchanged.
                        if (!refreshOver) {
                            page++;
                            getRedAttraction(page, pageSize);
                        }
                    }
                }, 2000);
            }
        });

        // Initial load of page 1 with 10 items.
        getRedAttraction(page, pageSize);
    }

    private void getRedAttraction(final int nowpage, final int pageSize) {
        // Shown before the request and dismissed at the start of onComplete, whatever the result.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(this);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // Sent as form parameters, for example page=2 and pageSize=10 for the second load.
        params.add("page", nowpage);
        params.add("pageSize", pageSize);

        httpTask.asyncHttpPostTask(UrlConstant.getRedAttraction, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty result leaves the list and the paging state unchanged.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // Any code other than 200 shows the server's msg as a toast.
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A null or missing result array is skipped, so the list and the
                            // load-more state stay as they were.
                            if (!data.isNull("result")) {
                                JSONArray jArray = data.getJSONArray("result");
                                List<APPAttractionVO> li = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<APPAttractionVO>>() {
                                }.getType());
                                // Only the first page clears mList; later pages append. With
                                // pageSize 10, a third page adds rows 21 to 30.
                                if (page == 1) {
                                    mList.clear();
                                }
                                if (li != null) {
                                    mList.addAll(li);
                                }
                                // A page shorter than pageSize ends paging until the next refresh.
                                if (li != null && li.size() >= pageSize) {
                                    // A full page (10 of 10) keeps load-more on; 7 of 10 reaches
                                    // the else branch below and stops it.
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                } else {
                                    // Also reached when li is null, which ends paging as well.
                                    refreshOver = true;
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }
                                // Passes the same mList instance again before notifying the
                                // ListView.
                                jingdianAdapter.setList(mList);
                                jingdianAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the dialog has already been dismissed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
