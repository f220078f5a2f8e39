/*
 * Drives the home screen. onCreateView inflates the layout, and initUI binds the views, sends the
 * clicks of twelve tiles to onClick, attaches an empty attraction adapter and fires two POST
 * requests. getLatestNews fills mList and passes the news icon URLs to lunBo, which sets up the
 * turning banner. getLatestAttractions replaces jingDianList and hands it to the adapter. Each
 * request shows a progress dialog until its callback runs. onResume and onPause restart and stop
 * the banner, and the scan tile goes through a camera permission request answered in
 * onRequestPermissionsResult.
 */
package com.talnemex.travel.client.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.AttrcationActivity;
import com.talnemex.travel.client.activity.HomePageActivity;
import com.talnemex.travel.client.activity.MapActivity;
import com.talnemex.travel.client.activity.NewsActivity;
import com.talnemex.travel.client.activity.RefreshListActivity;
import com.talnemex.travel.client.activity.ScanActivity;
import com.talnemex.travel.client.activity.SpecialtyActivity;
import com.talnemex.travel.client.activity.TravelGuideActivity;
import com.talnemex.travel.client.activity.VoiceActivity;
import com.talnemex.travel.client.adapter.JingdianAdapter;
import com.talnemex.travel.client.adapter.LocalImageHolderView;
import com.talnemex.travel.client.adapter.NetworkImageHolderView;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TNews;
import com.talnemex.travel.client.model.vo.APPAttractionVO;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;
import com.talnemex.travel.client.view.ExpandListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页Fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions in onClick and matched again in
     * onRequestPermissionsResult; it only needs to differ from other request codes this fragment
     * uses.
     */
    private static final int PERMISSION_REQ_CAMERA = 123;

    private ConvenientBanner mConvenientBanner;//顶部广播控件
    private ExpandListView mListView;
    private ImageView mLeft;
    private ImageView mBgTop;
    private ImageView mScan;
    private RelativeLayout mVoice_explain;
    private RelativeLayout mTravel_strategy;
    private RelativeLayout mRoute_recommend;
    private RelativeLayout mVideo_enjoy;
    private LinearLayout mRedxy;
    private LinearLayout mKejixy;
    private LinearLayout mGreenxy;
    private RelativeLayout mJingdiantuijian;
    private RelativeLayout mNewsTrends;
    private View mView;
    private LinearLayout mNongjiale;
    private ScrollView scrollView;

    private List<Integer> localImages = new ArrayList<>();

    /**
     * Starts empty and is shown empty until getLatestAttractions replaces it with the parsed
     * server list.
     */
    private List<APPAttractionVO> jingDianList = new ArrayList<>();//景点

    private String[] image = new String[4];
    JingdianAdapter jingdianAdapter;

    /**
     * Holds the news from the last successful getLatestNews response; onResume uses its size to
     * decide whether the banner has pages to turn.
     */
    List<TNews> mList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; initUI reads from mView, so mView must be assigned before
        // initUI runs.
        mView = inflater.inflate(R.layout.home_content_layout, null);

        initUI();
        return mView;
    }

    /**
     * Requires mView; the adapter wraps jingDianList as it is now, which stays empty until
     * getLatestAttractions returns.
     */
    private void initUI() {
        mLeft = (ImageView) mView.findViewById(R.id.btn_menu);
        mScan = (ImageView) mView.findViewById(R.id.btn_scan);
        mBgTop = (ImageView) mView.findViewById(R.id.bg_top);
        mVoice_explain = (RelativeLayout) mView.findViewById(R.id.voice_explain);
        mTravel_strategy = (RelativeLayout) mView.findViewById(R.id.travel_strategy);
        mRoute_recommend = (RelativeLayout) mView.findViewById(R.id.route_recommend);
        mVideo_enjoy = (RelativeLayout) mView.findViewById(R.id.video_enjoy);
        mRedxy = (LinearLayout) mView.findViewById(R.id.red_xy);
        mKejixy = (LinearLayout) mView.findViewById(R.id.keji_xy);
        mGreenxy = (LinearLayout) mView.findViewById(R.id.green_xy);
        mNongjiale = (LinearLayout) mView.findViewById(R.id.nongjiale);
        mNewsTrends = (RelativeLayout) mView.findViewById(R.id.news_trends);
        mConvenientBanner = (ConvenientBanner) mView.findViewById(R.id.convenientBanner);
        mJingdiantuijian = (RelativeLayout) mView.findViewById(R.id.scenic_recomm);
        mListView = (ExpandListView) mView.findViewById(R.id.list);
        scrollView = (ScrollView) mView.findViewById(R.id.scrollView);

        mLeft.setOnClickListener(this);
        mScan.setOnClickListener(this);
        mVoice_explain.setOnClickListener(this);
        mTravel_strategy.setOnClickListener(this);
        mRoute_recommend.setOnClickListener(this);
        mVideo_enjoy.setOnClickListener(this);
        mRedxy.setOnClickListener(this);
        mKejixy.setOnClickListener(this);
        mGreenxy.setOnClickListener(this);
        mNongjiale.setOnClickListener(this);
        mNewsTrends.setOnClickListener(this);
        mJingdiantuijian.setOnClickListener(this);


        // The adapter receives jingDianList while it is still empty; later data reaches it through
        // setList in getLatestAttractions.
        jingdianAdapter = new JingdianAdapter(getActivity(), jingDianList);
        // The list is not focusable, and the scroll to 0,0 below makes the enclosing ScrollView
        // start at its top.
        mListView.setFocusable(false);
        mListView.setAdapter(jingdianAdapter);

        scrollView.scrollTo(0, 0);

        // Both requests start at once, each with its own progress dialog, and their callbacks can
        // arrive in either order; 10 and 15 are sent as the "count" parameter.
        getLatestNews(10);
        getLatestAttractions(15);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MLog.e("HomeFragment onRequestPermissionsResult ... requestCode:" + requestCode);
        switch (requestCode) {
            case PERMISSION_REQ_CAMERA:
                // A cancelled permission request can deliver an empty results array, hence the
                // length check. Only a grant opens the scan screen; a denial does nothing.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent_scan = new Intent(getActivity(), ScanActivity.class);
                    startActivity(intent_scan);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // Opens the side menu through a static field on HomePageActivity rather than
                // through this fragment's own views.
                HomePageActivity.slidingMenu.showMenu();
                break;
            case R.id.btn_scan: {
                // With the camera permission already granted, the scan screen opens at once.
                // Otherwise the fragment's own requestPermissions is used, so the answer comes
                // back to this fragment with PERMISSION_REQ_CAMERA.
                boolean has_permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (!has_permission) {
                    //申请相机权限
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQ_CAMERA);
                } else {
                    Intent intent_scan = new Intent(getActivity(), ScanActivity.class);
                    startActivity(intent_scan);
                }
                break;
            }
            case R.id.voice_explain:
                Intent intent_voice = new Intent(getActivity(), VoiceActivity.class);
                startActivity(intent_voice);
                break;

            case R.id.travel_strategy:
                Intent intent_g = new Intent(getActivity(), TravelGuideActivity.class);
                startActivity(intent_g);
                break;
            case R.id.route_recommend: {
                Intent intent_route = new Intent(getActivity(), MapActivity.class);
                startActivity(intent_route);
                break;
            }
            case R.id.video_enjoy: {
                Intent intent = new Intent(getActivity(), SpecialtyActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.red_xy: {
                Intent red = new Intent(getActivity(), AttrcationActivity.class);
                startActivity(red);
                break;
            }
            case R.id.green_xy: {
                Intent green = new Intent(getActivity(), RefreshListActivity.class);
                // Three tiles open the same RefreshListActivity and differ only in the "type"
                // extra: keji_xy sends 1, green_xy sends 2 and nongjiale sends 3.
                green.putExtra("type", 2);
                startActivity(green);
                break;
            }
            case R.id.keji_xy: {
                Intent keji = new Intent(getActivity(), RefreshListActivity.class);
                keji.putExtra("type", 1);
                startActivity(keji);
                break;
            }
            case R.id.nongjiale: {
                Intent njl = new Intent(getActivity(), RefreshListActivity.class);
                njl.putExtra("type", 3);
                startActivity(njl);
                break;
            }


            case R.id.news_trends:
                Intent intent_news = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent_news);
                break;

            default:
                break;
        }

    }


    /**
     * Banner turning stopped by onPause starts again here, once the banner has pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mList.size() > 0) {
            // Turning restarts with a 3000 ms interval only after news has loaded. Before that,
            // mList is empty and the banner has no pages.
            mConvenientBanner.startTurning(3000);
        }
    }

    //    停止就不滚动
    @Override
    public void onPause() {
        super.onPause();
        // Turning is stopped on every pause, whether or not the banner was ever given pages.
        mConvenientBanner.stopTurning();
    }


    private void getLatestNews(int count) {
        // show() is called before setContentView so that the custom progress layout is what the
        // dialog displays; hint_content is looked up only after that layout is set.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(getActivity());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // The server receives the number of news items to return as the "count" parameter.
        params.add("count", count);

        httpTask.asyncHttpPostTask(UrlConstant.getLatestNews, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // The dialog is dismissed first, so it closes on every outcome, including an empty
                // result or a JSON parse error.
                alertDialog.dismiss();
                // An empty or null result ends the callback with no toast, and mList and the
                // banner stay as they were.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // getString throws when "msg" is absent, which jumps to the catch block
                        // even when the code is 200.
                        String msg = jsonObject.getString("msg");
                        // Only 200 counts as success; any other code shows the server's msg as a
                        // toast while the fragment is still attached.
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A missing or JSON-null "result" leaves mList and the banner
                            // unchanged.
                            if (!data.isNull("result")) {
                                JSONArray jArray = data.getJSONArray("result");
                                // mList is replaced by a new parsed list, which onResume later
                                // checks to decide whether to restart turning.
                                mList = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<TNews>>() {}.getType());
                                List<String> imageList = new ArrayList<>();
                                for (int i = 0; i < mList.size(); i++) {
                                    // Each icon path becomes an absolute URL: an icon value of
                                    // a.png yields SERVER_URL followed by /a.png.
                                    imageList.add(UrlConstant.SERVER_URL + "/" + mList.get(i).getNews_icon());
                                }
                                // The banner is set up only when at least one news item came back.
                                if (imageList.size() > 0) {
                                    lunBo(imageList);
                                }
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Parse failures are only printed; the dialog has already been closed
                        // above.
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    private void getLatestAttractions(int count) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(getActivity());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("count", count);

        httpTask.asyncHttpPostTask(UrlConstant.getLatestAttractions, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // Follows the same steps as getLatestNews: dismiss the dialog, then parse,
                // treating code 200 as success.
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!data.isNull("result")) {
                                JSONArray jArray = data.getJSONArray("result");
                                // The parsed list is a new object, so it is passed to the adapter
                                // with setList before notifyDataSetChanged redraws the rows.
                                jingDianList = GsonUtil.getGson().fromJson(jArray.toString(), new TypeToken<List<APPAttractionVO>>() {}.getType());
                                jingdianAdapter.setList(jingDianList);
                                jingdianAdapter.notifyDataSetChanged();
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    private void lunBo(List<String> imageUrls) {
        // Called only from getLatestNews with at least one URL. Turning starts at a 3000 ms
        // interval before the pages are set.
        mConvenientBanner.startTurning(3000);//开始自动翻页
        //设置本地图片
        mConvenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                                       @Override
                                       public LocalImageHolderView createHolder() {
                                           // Supplies a LocalImageHolderView for each entry of
                                           // localImages.
                                           return new LocalImageHolderView();
                                       }
                                   }, localImages)
                .setPageIndicator(new int[]{R.drawable.white_circle, R.drawable.red_circle})
                .setPageTransformer(ConvenientBanner.Transformer.TabletTransformer);
        //设置网络图片显示
        mConvenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        // Supplies a NetworkImageHolderView for each URL in imageUrls. The URLs
                        // are passed as a fixed-size list built from imageUrls.toArray().
                        return new NetworkImageHolderView();
                    }
                }, Arrays.asList(imageUrls.toArray()))
                .setPageIndicator(new int[]{R.drawable.white_circle, R.drawable.red_circle})
                .setPageTransformer(ConvenientBanner.Transformer.DepthPageTransformer);
    }
}
