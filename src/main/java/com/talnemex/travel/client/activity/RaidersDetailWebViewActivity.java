/*
 * Shows one travel guide. The id from the launching intent is posted to the detail endpoint, and
 * the returned record fills the title, counts and date, and a WebView loads its HTML page. The
 * same success callback starts a chain: a worker thread downloads the cover image, a Handler on
 * the main thread receives its signal, and another thread writes the image as a JPEG under
 * external storage, where the share dialog points its image path. The praise, comment and favorite
 * buttons use the loaded record's id with content type 3. The favorite toggle depends on ctype,
 * which stays -1 until the favorite-status request answers.
 */
package com.talnemex.travel.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPTravelstategyVO;
import com.talnemex.travel.client.util.GongTong;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.LecoUtils;
import com.talnemex.travel.client.util.MLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 功能：攻略详情activity
 */

public class RaidersDetailWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Guide id taken from the intent extra "id"; it is 0 when the extra is absent.
     */
    int id;

    private TextView mName, mPinglun, mDianzan, time;

    private ImageView mBack;

    private WebView webView;

    /**
     * Starts as an empty record so click handlers can read it before the detail request returns; a
     * 200 response replaces it wholesale.
     */
    APPTravelstategyVO atv=new APPTravelstategyVO();

    private TextView mTitle;
    private ImageView mCollect;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_gonglue);
        initUI();
        APP.getInstance().addActivity(this);
        id = getIntent().getIntExtra("id", 0);
        getRaidersDetail(id);
    }


    private void initUI() {

        mName = (TextView) findViewById(R.id.name);
        mPinglun = (TextView) findViewById(R.id.pinglun);
        mDianzan = (TextView) findViewById(R.id.dianzan);
        time=(TextView) findViewById(R.id.gonglue_time);
        mBack = (ImageView) findViewById(R.id.back);

        mTitle = (TextView) findViewById(R.id.title);

        mCollect = (ImageView) findViewById(R.id.collect);
        mShare = (ImageView) findViewById(R.id.share);

        webView = (WebView) findViewById(R.id.webview_one);

        // The collect icon is shown by default; the favorite-status reply may switch it to the
        // other icon.
        mCollect.setBackgroundResource(R.mipmap.collect);

        WebSettings wSet = webView.getSettings();
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript and DOM storage are enabled for the server page that the detail callback
        // loads into this WebView.
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        mTitle.setText("详情介绍");
        mBack.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mDianzan.setOnClickListener(this);
        mPinglun.setOnClickListener(this);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.dianzan:
                // A userid of -1 is treated as not logged in, so nothing is recorded or sent.
                if(UserCache.userid ==-1){
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Until the detail arrives, the placeholder record has no id, so the praise is
                // ignored.
                if (atv.getId() == null) break;

                // When the local click-record query returns true, the praise is first recorded
                // locally. The shown count is then the loaded sum plus one (7 becomes 8), and the
                // update is sent. Otherwise the user is told they already praised.
                if (UserCache.queryClicekRecord(3, atv.getId(), UserCache.userid)) {
                    UserCache.setClickRecord(3, atv.getId(), UserCache.userid);
                    mDianzan.setText(""+(atv.getPraise_sum() + 1));
                    GongTong.updatePraiseSum(UserCache.userid, 3, atv.getId(), this);
                } else {
                    Toast.makeText(this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.pinglun:
                Intent intent = new Intent(this, PinglunActivity.class);
                // Type 3 is the content type that this class pairs with the guide id for comments,
                // praise and favorites.
                intent.putExtra("type", 3);
                intent.putExtra("type_id",atv.getId());
                startActivity(intent);
                break;
            case R.id.collect:
                if(UserCache.userid ==-1){
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                // ctype 0 means currently favorited, so a click cancels it, switches the icon and
                // flips to 1; 1 adds it back and flips to 0. The icon and state change
                // immediately, without waiting for the server. While ctype is still -1, neither
                // branch runs.
                if (ctype == 0) {
                    GongTong.cancelMyFavorite(UserCache.userid, 3, atv.getId(), this);
                    mCollect.setBackgroundResource(R.mipmap.ccc11);
                    ctype = 1;
                } else if (ctype == 1) {
                    GongTong.addMyFavorite(UserCache.userid, 3, atv.getId(), this);
                    mCollect.setBackgroundResource(R.mipmap.collect);
                    ctype = 0;
                }
                break;
            case R.id.share:
                showShare();
                break;
            default:
                break;
        }
    }
    private static final String TAG = "IcsTestActivity";

    /**
     * Directory the cover image is saved into and that showShare reads from; it is resolved once,
     * when the class loads.
     */
    private static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() + "/xyshare/";
    /**
     * Full URL of the cover image, built from the server base and the record's icon path.
     */
    private String filePath;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK that showShare initializes.
        ShareSDK.stopSDK(this);
    }

    /**
     * 获取攻略详情
     */
    private void getRaidersDetail(int id) {

        // The dialog is dismissed at the start of the callback whatever the result, including an
        // empty one.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView)alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("id", id);

        httpTask.asyncHttpPostTask(UrlConstant.getRaidersDetail, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 200 fills the screen; any other code shows the server's msg as
                        // a toast.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            atv = GsonUtil.getGson().fromJson(data.toString(), new TypeToken<APPTravelstategyVO>() {}.getType());
                            mName.setText(atv.getTitle());
                            mPinglun.setText("" + atv.getComment_sum());
                            mDianzan.setText("" + atv.getPraise_sum());
                            webView.loadUrl(UrlConstant.SERVER_URL + "/" +atv.getHtmlPath());
                            time.setText(atv.getCreate_time());
                            // Must be set before the download thread below starts, because
                            // connectNet reads it.
                            filePath = UrlConstant.SERVER_URL+"/"+atv.getTravel_icon();

                            new Thread(connectNet).start();

                            // Favorite status is queried only when logged in; otherwise ctype
                            // stays -1 and collect clicks change nothing.
                            if (UserCache.isLogin) {
                                isFavorite(UserCache.userid, 3, atv.getId(), RaidersDetailWebViewActivity.this);
                            }
                        } else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * -1 means status unknown, 0 means favorited (collect icon), 1 means not favorited.
     */
    private int ctype = -1;

    public void isFavorite(int user_id, int type, int type_id, Context mContext) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content = (TextView)alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");
        AsyncHttpTask httpTask = new AsyncHttpTask(mContext);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("user_id", user_id);
        params.add("client_type", "android");
        params.add("token", UserCache.token);
        params.add("type", type);
        params.add("type_id", type_id);
        httpTask.asyncHttpPostTask(UrlConstant.isFavorite, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // The server's data value is stored as ctype directly. 0 shows the
                            // collect icon and 1 the other icon; any other value is stored but
                            // leaves the icon unchanged.
                            ctype = jsonObject.getInt("data");
                            if (ctype == 0) {
                                mCollect.setBackgroundResource(R.mipmap.collect);
                            } else if(ctype == 1){
                                mCollect.setBackgroundResource(R.mipmap.ccc11);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showShare() {

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(atv.getTitle());
        try {
            // 分享文本取正文前30个字
            String text = Jsoup.parse(atv.getContent()).text();
            // The share text is the first 30 characters of the content's plain text: 45 characters
            // become 30, while 12 stay 12. Any exception here skips the text, image and URLs, but
            // the dialog still opens.
            oks.setText(text.substring(0, Math.min(30, text.length())));
            // This file exists only after the download-and-save chain has finished writing it.
            oks.setImagePath(ALBUM_PATH + mFileName);
            oks.setUrl(UrlConstant.SERVER_URL+"/"+atv.getHtmlPath());
            oks.setTitleUrl(UrlConstant.SERVER_URL+"/"+atv.getHtmlPath());
            oks.setSiteUrl(UrlConstant.SERVER_URL+"/"+atv.getHtmlPath());
        }catch (Exception e){
            e.printStackTrace();
        }
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));

        oks.show(this);
    }

    /**
     * Written by the download thread and read by the save thread that the handler starts
     * afterwards.
     */
    private Bitmap mBitmap;
    /**
     * Fixed name, so each guide's image overwrites the previous one.
     */
    private String mFileName = "share.jpg";
    private ImageView mShare;

    private Runnable connectNet = new Runnable(){
        public void run(){
            try {
                // getImageStream returns null when the response status is not 200.
                InputStream in = getImageStream(filePath);
                try {
                    mBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                if(mBitmap != null){
                    // The message carries nothing but the signal; the handler only starts the save
                    // thread.
                    connectHanlder.sendEmptyMessage(0);
                }else{
                    MLog.e("网上下载图片失败，所以导致你分享也是失败的，哇哈哈哈哈哈哈");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public InputStream getImageStream(String path) throws Exception{
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect timeout of 5 seconds (5 × 1000 ms).
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                // On status 200, the response body is handed back wrapped by LecoUtils; on any
                // other status, the connection is disconnected and null returned.
                return  LecoUtils.disconnectOnClose(conn);
            }
            conn.disconnect();
            return null;
        }
    };

    /**
     * Created during activity construction on the main thread, so it runs there and starts the
     * file save on a further worker thread.
     */
    private Handler connectHanlder = new Handler(){
        public void handleMessage(Message msg) {
            new Thread(saveFileRunnable).start();
        }
    };

    private Runnable saveFileRunnable = new Runnable(){
        @Override
        public void run() {
            try {
                saveFile(mBitmap, mFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if(!dirFile.exists()){
            // mkdir creates only the last directory level below the external storage root.
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // JPEG at quality 80, replacing any earlier file of the same name.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            // Closed in finally so the file stream is released even if compress or flush throws.
            bos.close();
        }
    }

}
