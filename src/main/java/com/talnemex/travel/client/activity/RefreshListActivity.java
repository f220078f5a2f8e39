/*
 * Shows one category of nearby places as a list that can be tapped for details and, for three of
 * the four categories, an introductory video with an expandable description above it. The integer
 * "type" from the launching intent selects the title, which video is fetched and the label sent
 * with the list request. Both requests run asynchronously and fill shared fields (mList, video)
 * from their callbacks. onCreate must call initUI before initData, because the list callback
 * relies on the adapter and refresh view that initUI creates. Screen rotation, whether from the
 * rotation itself or from the controller's full-screen button, is handled by resizing the video
 * container instead of switching layouts.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.AroundAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TVideo;
import com.talnemex.travel.client.model.vo.APPSurroundVO;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.video.MediaController;
import com.talnemex.travel.client.video.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives list item taps through OnItemClickListener and the full-screen button of the video
 * controller through onClickIsFullScreenListener.
 */
public class RefreshListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener ,MediaController.onClickIsFullScreenListener{
    //红色之旅：0，绿色农业：1，生态之旅：2，农家乐：3
    private static final int RED_TYPE = 0;
    /**
     * These values are both the intent's "type" extra and the "label" sent to the surround list
     * request.
     */
    private static final int KEJI_TYPE = 1;
    private static final int GREEN_TYPE = 2;
    private static final int NONGJIALE_TYPE = 3;

    private ListView mListView;
    private XRefreshView mXRefreshView;
    private int type;
    private AroundAdapter adapter;
    private TextView xuanchuan_text;
    private RelativeLayout show_text;
    /**
     * True while the description is collapsed to two lines with an ellipsis, and false while it is
     * expanded to up to 50 lines.
     */
    private boolean flag=true;
    /**
     * The request always sends page 1, because nothing here changes this field.
     */
    private int page = 1;
    /**
     * Asks the server for the whole list in one page. A page can only count as full when it
     * reaches this size, so pull-to-load-more stays off in practice.
     */
    private int pageSize = Integer.MAX_VALUE;
    /**
     * The same list object is handed to the adapter and refilled by the list callback, so the
     * adapter and onItemClick see the same items.
     */
    List<APPSurroundVO> mList=new ArrayList<>();
    private VideoView mVideoView;

    /**
     * Filled by the getVideoByType callback and stays null for the red type, which requests no
     * video.
     */
    private TVideo video;
    private View mTitleContainer;
    private View mContentContainer;
    private View mVideoContainer;
    private MediaController mController;
    /**
     * Cached params that let onConfigurationChanged switch the video container between its
     * portrait size and full screen.
     */
    LinearLayout.LayoutParams mVedioContainerPortraitLayout;
    LinearLayout.LayoutParams mVedioContainerLandLayout;
    TextView play_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiangying_list_layout);
        mTitleContainer = findViewById(R.id.title_container);
        mContentContainer = findViewById(R.id.content);
        mVideoContainer = findViewById(R.id.video_container);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mController = new MediaController(this);
        mController.setClickIsFullScreenListener(this);
        mVideoView.setMediaController(mController);

        xuanchuan_text= (TextView) findViewById(R.id.xuanchuan_text);
        show_text= (RelativeLayout) findViewById(R.id.show_text);
        show_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the description area switches between the collapsed and the expanded
                // state and flips flag.
                if(flag==true){
                    xuanchuan_text.setEllipsize(null);
                    xuanchuan_text.setMaxLines(50);
                    flag=false;
                }else{
                    xuanchuan_text.setEllipsize(TextUtils.TruncateAt.END);
                    xuanchuan_text.setMaxLines(2);
                    flag=true;
                }
            }
        });
        play_view = (TextView)this.findViewById(R.id.play_view);
        play_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the controller and toggles playback. The play overlay hides only if the
                // video is playing right after the toggle.
                mController.show();
                mController.doPauseResume();
                if(mVideoView.isPlaying()){
                    play_view.setVisibility(View.GONE);
                }
            }
        });
        // A missing extra defaults to 0, which is the red type.
        type = getIntent().getIntExtra("type", 0);
        // Must run before initData, which uses mXRefreshView and, through the list callback, the
        // adapter created here.
        initUI();
        initData(type);
        // Registers this screen with the application object.
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("红色之旅");
        // Pull-to-refresh starts off and pull-to-load-more is disabled until a full page arrives.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                super.onRefresh();
                // A refresh does not reload data. It only ends the refresh animation after 2000
                // ms.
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
                // Load-more also fetches nothing. After 2000 ms it turns loading off and marks it
                // complete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mXRefreshView.setPullLoadEnable(false);
                        mXRefreshView.setLoadComplete(true);
                    }
                }, 2000);
            }
        });
        // A type outside 0 to 3 keeps the default red title set above.
        switch (type) {
            case RED_TYPE:
                mTitle.setText("红色之旅");
                break;
            case KEJI_TYPE:
                mTitle.setText("绿色农业");
                break;
            case GREEN_TYPE:
                mTitle.setText("生态之旅");
                break;
            case NONGJIALE_TYPE:
                mTitle.setText("农家乐");
                break;
        }
        // Video types are the list type plus one: type 1 asks for video 2, type 2 for 3 and type 3
        // for 4. Type 0 loads no video.
        if(type==KEJI_TYPE){
            getVideoByType(2);
        }else if(type==GREEN_TYPE){
            getVideoByType(3);
        }else if(type==NONGJIALE_TYPE){
            getVideoByType(4);
        }
        // The adapter starts empty and is filled in place when the list request returns.
        adapter=new AroundAdapter(this,mList);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(this,AroundDetailActivity.class);
        // position indexes mList directly, so this relies on the adapter showing mList in the same
        // order.
        intent.putExtra("id",mList.get(position).getId());
        startActivity(intent);
    }

    private void getSurroundList(int label, int nowpage, final int pageSize) {
        // The dialog has to be shown before setContentView, or the window and its hint view are
        // not available.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);

        TextView hint = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("page", nowpage);
        params.add("pageSize", pageSize);
        params.add("label", label);
        httpTask.asyncHttpPostTask(UrlConstant.getSurroundList, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // Dismissed first, so the dialog closes on every response, including ones that
                // fail to parse.
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data=jsonObject.getJSONObject("data");
                            // A null "result" leaves the current list and the load-more state
                            // unchanged.
                            if(!data.isNull("result")){
                                JSONArray jArray=data.getJSONArray("result");
                                List<APPSurroundVO> li=GsonUtil.getGson().fromJson(jArray.toString(),new TypeToken<List<APPSurroundVO>>(){}.getType());
                                // Replaces the list only on the first page. Later pages would be
                                // appended.
                                if(page==1){
                                    mList.clear();
                                }
                                if(li != null){
                                    mList.addAll(li);
                                }

                                // Example: 20 items against a pageSize of Integer.MAX_VALUE fails
                                // this test, so load-more is disabled and marked complete.
                                if(li!=null&&li.size() >= pageSize)
                                {
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                }
                                else
                                {
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }


                                // Only a non-empty list is pushed to the adapter and redrawn.
                                if (mList.size() > 0) {
                                    adapter.setList(mList);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                        else
                        {
                            // Any code other than 200 shows the server's msg text as a toast.
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     *  * 通过标签来获取视频
     *  
     */
    private void getVideoByType(int type) {
        // Runs without a progress dialog, in parallel with the list request.
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("type", type);
        httpTask.asyncHttpPostTask(UrlConstant.getVideoByType, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            if (!jsonObject.isNull("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The "data" object is mapped onto TVideo with the shared Gson
                                // instance.
                                video = GsonUtil.getGson().fromJson(data.toString(), new com.google.gson.reflect.TypeToken<TVideo>() {}.getType());
                                xuanchuan_text.setText(video.getDescription());
                                // The video path is resolved against the server base URL, for
                                // example the url "v/a.mp4" becomes SERVER_URL + "/v/a.mp4".
                                mVideoView.setVideoURI(Uri.parse(UrlConstant.SERVER_URL + "/" + video.getUrl()));
                                // The play overlay appears only after a video URI has been set, so
                                // tapping it always has a source to start.
                                play_view.setVisibility(View.VISIBLE);
                            }
                        }else{
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Every known type sends the same request with its own value as the label. Any other type
     * sends nothing.
     */
    private void initData(int type) {
        switch (type) {
            case RED_TYPE:
                getSurroundList(type,page,pageSize);
                break;
            case KEJI_TYPE:
                getSurroundList(type,page,pageSize);
                break;
            case GREEN_TYPE:
                getSurroundList(type,page,pageSize);
                break;
            case NONGJIALE_TYPE:
                getSurroundList(type,page,pageSize);
                break;
            default:
                break;
        }
        // Applies the same refresh settings and pull behaviour that initUI set up, again.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                super.onRefresh();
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
                        mXRefreshView.setPullLoadEnable(false);
                        mXRefreshView.setLoadComplete(true);
                    }
                }, 2000);
            }
        });
    }

    /*直接在屏幕旋转事件发生后通过设置View的LayoutParams来改变Video窗体大小。 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape, the title and content areas are hidden so the video container can fill the
        // screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // "横屏"
            Log.e("info", "横屏");
            mTitleContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.GONE);
            // The portrait params are saved once, on the first switch to landscape, before the
            // container is given full-screen params. The portrait branch puts that saved object
            // back; a screen opened in landscape has none saved and keeps its own params.
            if (mVedioContainerPortraitLayout == null) {
                mVedioContainerPortraitLayout = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();
            }
            if (mVedioContainerLandLayout == null) {
                mVedioContainerLandLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            mVideoContainer.setLayoutParams(mVedioContainerLandLayout);
        } else {
            // Back in portrait, the title and content are shown again and the saved portrait
            // params are restored.
            Log.e("info", "竖屏");
            mTitleContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.VISIBLE);
            if (mVedioContainerPortraitLayout != null) {
                mVideoContainer.setLayoutParams(mVedioContainerPortraitLayout);
            }
        }
        // Called after the layout params change. The video view's drawable state is then refreshed
        // so it redraws at its new size.
        super.onConfigurationChanged(newConfig);
        mVideoView.refreshDrawableState();
    }

    //  取自定义视频容器实现类回调方法  ， 实现横竖屏切换
    @Override
    public void setOnClickIsFullScreen() {
        // Requests the orientation opposite to the current one. The container is then resized by
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
