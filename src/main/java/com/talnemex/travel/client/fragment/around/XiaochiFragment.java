/*
 * Shows a paged list of surroundings items from the surround list endpoint, sending type 1 in each
 * request, inside a pull-to-refresh view. initUI connects the adapter to mList, routes
 * pull-to-refresh and load-more through delayed getSurroundList calls, and fetches the first page.
 * getSurroundList posts page, pageSize and type, and its callback either resets or extends mList.
 * page, refreshOver and mList are shared by the listeners and the callback, and only the callback
 * advances page or sets refreshOver.
 */
package com.talnemex.travel.client.fragment.around;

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
import com.talnemex.travel.client.adapter.AroundAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPSurroundVO;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc:小吃
 */
public class XiaochiFragment extends Fragment {

    private View mView;

    private ListView mListView;
    private XRefreshView mXRefreshView;

    private AroundAdapter adapter;

    /**
     * Shared with the adapter as the same object, so it is modified in place: a page-1 reply
     * clears it and later pages append.
     */
    private List<APPSurroundVO> mList = new ArrayList<APPSurroundVO>();
    /**
     * Number of the last page whose reply was applied; it starts at 1 and changes only in the
     * response callback.
     */
    private int page = 1;//当前页
    /**
     * Also serves as the end check: fewer than 5 items in a page stops paging.
     */
    private int pageSize = 5;//页面条目
    /**
     * True after a short or null page arrives; load-more sends nothing while it is set, and
     * pull-to-refresh resets it.
     */
    private boolean refreshOver = false;//到底标记

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.refresh_list_layout, null);
        // initUI needs mView already assigned, since it looks up the child views there.
        initUI();
        return mView;
    }

    private void initUI() {

        mXRefreshView = (XRefreshView) mView.findViewById(R.id.refresh_view);
        mListView = (ListView) mView.findViewById(R.id.list);

        adapter = new AroundAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);

        // With auto refresh disabled, the first page is requested explicitly at the end of initUI.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The getActivity check after the 2000 ms wait skips the request if the fragment
                // has been detached, since the dialog and the task are built from the Activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // Resetting refreshOver allows load-more again after the end, and the
                        // page-1 reply clears mList before adding the new items.
                        refreshOver = false;
                        page = 1;
                        getSurroundList(1, page, pageSize);
                        // The header closes as soon as getSurroundList returns, not when the reply
                        // comes back; the progress dialog covers the wait.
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
                        // After the last page no request is made. The next page is asked for, and
                        // page moves on only when it arrives.
                        if (!refreshOver) {
                            // For example, once page 1 is applied this requests page 2; a reply
                            // that is not a 200 or does not parse leaves page at 1, so the next
                            // load-more asks for page 2 again.
                            getSurroundList(1, page + 1, pageSize);
                        }
                    }
                }, 2000);
            }
        });
        //执行请求
        getSurroundList(1, page, pageSize);
    }


    // 周边列表
    private void getSurroundList(int type, final int nowpage, final int pageSize) {
        // A fresh progress dialog is created per call and dismissed first thing in the callback.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        // The content view is set after show(), since the alert installs its own layout on first
        // show and would replace one set before.
        alertDialog.setContentView(R.layout.progress_layout);
        // The hint view can be found only after the content view above is set.
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");
        AsyncHttpTask httpTask = new AsyncHttpTask(getActivity());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("page", nowpage);
        params.add("pageSize", pageSize);
        params.add("type", type);
        httpTask.asyncHttpPostTask(UrlConstant.getSurroundList, params,
                new AsyncHttpTask.HttpGsonResponseListener() {
                    @Override
                    public void onComplete(String result) {
                        alertDialog.dismiss();
                        // A null or empty reply leaves the list, page and refreshOver as they
                        // were.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // If code or msg is absent these calls throw JSONException, which
                                // the catch only logs.
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data.isNull("result")) {
                                    } else {
                                        JSONArray jArray = data.getJSONArray("result");
                                        List<APPSurroundVO> li = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<APPSurroundVO>>() {
                                        }.getType());
                                        // This tests the request's own page, not the field page,
                                        // which a later refresh or load-more may have changed.
                                        if (nowpage == 1) {
                                            mList.clear();
                                        }
                                        // page follows the request only on a successful reply, so
                                        // a failed load-more can be retried with the same number.
                                        page = nowpage;
                                        if (li != null) {
                                            mList.addAll(li);
                                        }
                                        // With pageSize 5, a full page of 5 keeps load-more on; 0
                                        // to 4 items or a null list mark the end and switch
                                        // load-more off.
                                        if (li != null && li.size() >= pageSize) {
                                            mXRefreshView.setPullLoadEnable(true);
                                            mXRefreshView.setLoadComplete(false);
                                        } else {
                                            refreshOver = true;
                                            mXRefreshView.setPullLoadEnable(false);
                                            mXRefreshView.setLoadComplete(true);
                                        }
                                        // The adapter is given the same mList again and then
                                        // redraws.
                                        adapter.setList(mList);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (getActivity() != null) {
                                    // For codes other than 200, the server's message is shown as a
                                    // toast while the fragment is still attached.
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged; the array is read before
                                // mList.clear(), so the list stays unchanged.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

}
