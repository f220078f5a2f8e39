/*
 * Shows the likes and comments for one item, identified by the "type" and "type_id" intent extras,
 * and lets a logged-in user post a new comment. onCreate reads both ids. initUI then binds the
 * views and an adapter over mList and calls getCommentsInfor, which loads the item's name, icon,
 * like count, comment count and comment list. Sending a comment goes through addComments, whose
 * reply triggers another getCommentsInfor with the same ids. The list and counts therefore come
 * back from the server rather than being updated in place. Pull refresh, pull load and auto
 * refresh are all switched off on the refresh view.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.PinglunAdapter;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.AppComments;
import com.talnemex.travel.client.util.GsonUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞评论界面
 */

public class PinglunActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack;

    private TextView mTitle;

    private ActionBar actionBar;

    private TextView mNum;

    private TextView mName;

    private ImageView mImg;

    private TextView mDianzan;

    private XRefreshView mXRefreshView;

    private ListView mListView;

    /**
     * Starts empty and is given to the adapter in initUI. Each successful load replaces it with a
     * newly parsed list and passes that list to the adapter through setList.
     */
    private List<AppComments> mList = new ArrayList<>();

    private PinglunAdapter adapter;
    private int page = 1;
    int type_id; //项目id
    int type; //类型id
    private EditText mContent;

    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianzan_pinglun_layout);
        Intent intent = getIntent();
        // Both ids default to 0 when the extra is absent, and that 0 is still sent in the
        // requests.
        type_id = intent.getIntExtra("type_id", 0);
        type = intent.getIntExtra("type", 0);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI(){

        mBack=(ImageView)findViewById(R.id.back);
        mTitle=(TextView)findViewById(R.id.title);
        mTitle.setText("点赞评论");
        // Back and send share this activity's onClick, which tells them apart by view id.
        mBack.setOnClickListener(this);
        mNum=(TextView)findViewById(R.id.pinglun_num);
        mName = (TextView)findViewById(R.id.name_1);
        mImg = (ImageView)findViewById(R.id.img1);
        mDianzan = (TextView)findViewById(R.id.dianzan);
        mXRefreshView = (XRefreshView)findViewById(R.id.refresh_view);
        mListView = (ListView)findViewById(R.id.list);
        mContent = (EditText)findViewById(R.id.content);
        mSend = (Button)findViewById(R.id.send);
        //设置适配器
        adapter = new PinglunAdapter(this,mList);
        mListView.setAdapter(adapter);
        mSend.setOnClickListener(this);
        //设置刷新
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setPullRefreshEnable(false);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // Ends the refresh two seconds later without fetching anything.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                        // After two seconds, load-more is switched off again and marked complete;
                        // no further page is requested.
                        mXRefreshView.setPullLoadEnable(false);
                        mXRefreshView.setLoadComplete(true);
                    }
                }, 2000);
            }

        });
        // Runs only after the adapter is attached, so a fast reply always has an adapter to
        // update.
        getCommentsInfor(type_id, type);
    }

    /**
     * 获取点赞评论信息
     * */
    private void getCommentsInfor(final int id, final int type){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content=(TextView)alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        // The activity itself is passed as the context here, whereas the order detail request uses
        // getBaseContext.
        AsyncHttpTask httpTask=new AsyncHttpTask(this);
        HttpNameValuePairParams params=new HttpNameValuePairParams();

        // Only type and type_id are sent; this request carries no user id or token.
        params.add("type", type);
        params.add("type_id", id);
        httpTask.asyncHttpPostTask(UrlConstant.getCommentsInfor, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg= jsonObject.getString("msg");
                        if(code == 200){
                            JSONObject data = jsonObject.getJSONObject("data");
                            int praise_sum = data.getInt("praise_sum");
                            int comments_sum = data.getInt("comments_sum");
                            String icon = data.getString("icon");
                            String name = data.getString("name");
                            // The icon path is relative and is joined to SERVER_URL with a slash.
                            Picasso.with(PinglunActivity.this).load(UrlConstant.SERVER_URL + "/" +icon).fit().into(mImg);
                            mName.setText(name);
                            // The count is turned into a String first because setText with an int
                            // argument is treated as a string resource id.
                            mDianzan.setText("" + praise_sum);
                            mNum.setText("评论  " + comments_sum + " 条");
                            // When commentsList is absent or JSON null, the list on screen is left
                            // as it was.
                            if(!data.isNull("commentsList")){
                                JSONArray jArray = data.getJSONArray("commentsList");
                                // Gson parses the array text into a list of AppComments, using a
                                // TypeToken so the element type survives erasure.
                                mList = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<AppComments>>() {
                                }.getType());
                                adapter.setList(mList);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            Toast.makeText(PinglunActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void addComments(final int id, final int type, final int user_id,final String content){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content=(TextView)alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask=new AsyncHttpTask(this);
        HttpNameValuePairParams params=new HttpNameValuePairParams();

        params.add("type", type);
        // The caller passes UserCache.userid, so user_id and token come from the same cached
        // login.
        params.add("user_id", user_id);
        params.add("client_type", "android");
        params.add("token", UserCache.token);
        params.add("content", content);
        params.add("type_id", id);
        httpTask.asyncHttpPostTask(UrlConstant.addComments, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                //刷新界面
                getCommentsInfor(id, type);
                // The reload above runs on every reply before the reply is checked. It also
                // happens for an empty result or a failed post, and it opens a second progress
                // dialog.
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg= jsonObject.getString("msg");
                        // Success is silent here. The list was reloaded above, after this reply.
                        if(code != 200){
                            Toast.makeText(PinglunActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initActionbar() {
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.color.tab_main_text_2));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_layout2);
        View view = actionBar.getCustomView();
        mBack = (ImageView) view.findViewById(R.id.back);
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText("点赞评论");
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back image and the send button are routed here by id.
        switch (v.getId()){
            case R.id.back: //返回
                finish();
                break;
            case R.id.send: //发送评论
                // A user id of -1 counts as not logged in, so posting stops with a login prompt
                // and the typed text is kept.
                if (UserCache.userid == -1) {
                    Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is read before the field is cleared so it can still be sent.
                String content = mContent.getText().toString();
                // TextUtils.isEmpty only checks for zero length, so text made only of spaces is
                // still sent.
                if (!TextUtils.isEmpty(mContent.getText().toString())){
                    mContent.setText("");
                    // The label is set from the list size loaded earlier, which does not include
                    // the new comment. For example, with 5 loaded comments it shows 评论  5 条 until
                    // the reload shows the server's comments_sum.
                    mNum.setText("评论  " + mList.size() + " 条");
                    // The list is fetched again once the post is answered.
                    addComments(type_id, type, UserCache.userid, content);
                }else{
                    // Nothing is sent and the field keeps its empty content.
                    Toast.makeText(getBaseContext(),"请输入评论内容",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
