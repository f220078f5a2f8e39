/*
 * Shows one news article and lets the user praise it, comment on it, favorite it and share it.
 * onCreate wires the views and the WebView, then getNewsDetailById posts the intent's id to the
 * server behind a progress dialog. On success the parsed APPNewsVO goes into av, the article page
 * loads in the WebView, the counters are filled, and a background download of the article icon
 * starts. For a logged-in user, isFavorite also stores the server's favorite state in ctype. The
 * icon path runs connectNet, then connectHanlder, then saveFileRunnable, which writes the JPEG
 * that showShare later hands to the share dialog. onClick reads av and ctype, so until the detail
 * request succeeds the praise, comment and share clicks do nothing.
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
import android.support.v7.app.ActionBar;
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
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPNewsVO;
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

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "IcsTestActivity";
    /**
     * saveFile and showShare both build the share image path as this directory plus mFileName, so
     * the two must stay in step.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/xyshare/";
    private WebView webview_one;
    private ActionBar actionBar;
    private Bitmap mBitmap;

    TextView pinglun_num, dianzan_num;
    private TextView mTitle, mName;
    private ImageView mBack, mCollect, mShare;
    private TextView time;
    /**
     * Stays null until getNewsDetailById gets a code 200 response; clicks that need the article
     * check it first.
     */
    APPNewsVO av;
    private String mFileName = "share.jpg";
    /**
     * Stays -1 until isFavorite gets a code 200 answer, and also when the user is not logged in;
     * then it holds the server's 0 or 1. A collect click acts only on 0 or 1: with 0 it calls
     * cancelMyFavorite and sets 1, with 1 it calls addMyFavorite and sets 0.
     */
    private int ctype = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webview_one = (WebView) findViewById(R.id.webview_one);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        pinglun_num = (TextView) findViewById(R.id.pinglun);
        dianzan_num = (TextView) findViewById(R.id.dianzan);
        mName = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.gonglue_time);
        mCollect = (ImageView) findViewById(R.id.collect);
        // This icon is the default; isFavorite replaces it once the server reports the state.
        mCollect.setBackgroundResource(R.mipmap.collect);
        mShare = (ImageView) findViewById(R.id.share);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        pinglun_num.setOnClickListener(this);
        dianzan_num.setOnClickListener(this);
        mTitle.setText("新闻详情");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings wSet = webview_one.getSettings();
        webview_one.getSettings().setDefaultTextEncodingName("UTF-8");
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        // If the intent has no "id" extra, id 0 is requested.
        getNewsDetailById(getIntent().getIntExtra("id", 0));
    }

    /**
     * Points mBack and mTitle at the action bar's custom title layout, giving it the same title
     * text and back behaviour that onCreate gives the inline views.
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
        mTitle.setText("新闻详情");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getNewsDetailById(int id) {
        // The dialog is shown first, then its content is replaced by the progress layout, and
        // hint_content is looked up in that layout.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint.setText("正在获取数据...");
        AsyncHttpTask httpTask = new AsyncHttpTask(this);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("id", id);
        httpTask.asyncHttpPostTask(UrlConstant.getNewsDetailById, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                MLog.e(UrlConstant.getNewsDetailById);
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            MLog.e(data.toString());
                            av = GsonUtil.getGson().fromJson(data.toString(), new TypeToken<APPNewsVO>() {
                            }.getType());
                            // The HTML path is relative to the server root: for example,
                            // "news/1.html" becomes SERVER_URL + "/news/1.html". The share links
                            // in showShare use the same form.
                            webview_one.loadUrl(UrlConstant.SERVER_URL + "/" + av.getHtmlPath());
                            pinglun_num.setText(av.getComment_sum() + "");
                            dianzan_num.setText(av.getPraise_sum() + "");
                            time.setText(av.getCreate_time());
                            mName.setText(av.getTitle());
                            // filePath is assigned before the thread starts, so connectNet reads
                            // the current article's icon URL.
                            filePath = UrlConstant.SERVER_URL + "/" + av.getNews_icon();
                            new Thread(connectNet).start();
                            // The favorite state is only requested when the user is logged in;
                            // otherwise ctype stays -1 and collect clicks do nothing.
                            if (UserCache.isLogin)
                                isFavorite(UserCache.userid, 2, av.getId(), WebViewActivity.this);
                        } else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dianzan:
                // A userid of -1 means no user is logged in.
                if (UserCache.userid == -1) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                } else if (av == null) {
                    break;
                } else if (UserCache.queryClicekRecord(2, av.getId(), UserCache.userid)) {
                    UserCache.setClickRecord(2, av.getId(), UserCache.userid);
                    dianzan_num.setText(av.getPraise_sum() + 1 + "");
                    GongTong.updatePraiseSum(UserCache.userid, 2, av.getId(), this);
                    dianzan_num.setClickable(false);
                } else {
                    Toast.makeText(this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pinglun:
                if (av == null) break;
                // The comment screen gets type 2 and the article id, the same pair the praise and
                // favorite calls send for this content.
                Intent intent = new Intent(this, PinglunActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("type_id", av.getId());
                startActivity(intent);
                break;
            case R.id.collect:
                if (UserCache.userid == -1) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                } else if (ctype == 0) {
                    GongTong.cancelMyFavorite(UserCache.userid, 2, av.getId(), this);
                    mCollect.setBackgroundResource(R.mipmap.ccc11);
                    ctype = 1;
                } else if (ctype == 1) {
                    GongTong.addMyFavorite(UserCache.userid, 2, av.getId(), this);
                    mCollect.setBackgroundResource(R.mipmap.collect);
                    ctype = 0;
                }
                break;
            case R.id.share:
                if (av == null) break;
                showShare();
                break;

        }
    }


    /**
     * Posts the user id, client type, token and the item's type and id. On code 200 it stores the
     * integer "data" in ctype and sets the matching icon. Any other code, an empty response or a
     * JSON error leaves ctype and the icon as they were.
     */
    public void isFavorite(int user_id, int type, int type_id, Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint = (TextView) alertDialog.findViewById(R.id.hint_content);
        hint.setText("正在获取数据...");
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
                            // If "data" is not an integer, getInt throws before the assignment, so
                            // ctype keeps its old value.
                            ctype = jsonObject.getInt("data");
                            if (ctype == 0) {
                                mCollect.setBackgroundResource(R.mipmap.collect);
                            } else if (ctype == 1) {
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
        // The SDK is initialised before the OnekeyShare dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(av.getTitle());
        // titleUrl是标题的网络链接
        try {
            // An exception anywhere in this block is only logged, and the dialog still opens with
            // the fields set before it.
            oks.setTitleUrl(UrlConstant.SERVER_URL + "/" + av.getHtmlPath());
            // The content is HTML, and Jsoup reduces it to plain text. The first 30 characters
            // become the share text: a 45-character text is cut to 30, a 12-character text is used
            // whole.
            String text = Jsoup.parse(av.getContent()).text();
            oks.setText(text.substring(0, Math.min(30, text.length())));
            // The image path is set whether or not saveFileRunnable has written the file yet.
            oks.setImagePath(ALBUM_PATH + mFileName);//确保SDcard下面存在此张图片
            oks.setUrl(UrlConstant.SERVER_URL + "/" + av.getHtmlPath());
            oks.setSiteUrl(UrlConstant.SERVER_URL + "/" + av.getHtmlPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        // 启动分享GUI
        oks.show(this);
    }

    public void saveFile(Bitmap bm, String fileName) throws IOException {
        // mkdir creates only this last directory level; the external storage root above it must
        // already exist.
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        // FileOutputStream replaces any existing file of the same name, so each article overwrites
        // the same share image.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // JPEG at quality 80; the stream is closed also when compress or flush throws.
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    private String filePath;

    /**
     * Runs off the main thread because Android does not allow network calls on it. It downloads
     * and decodes the icon, closes the stream, and only then signals the main-thread handler.
     */
    private Runnable connectNet = new Runnable() {
        public void run() {
            try {
                InputStream in = getImageStream(filePath);
                try {
                    mBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                // Only a decoded bitmap triggers saving; a failed download or decode is only
                // logged, and nothing is written.
                if (mBitmap != null) {
                    //成功获取网络图片后，通知handler保存图片
                    connectHanlder.sendEmptyMessage(0);
                } else
                    MLog.e("网上下载图片失败，所以导致你分享也是失败的，哇哈哈哈哈哈哈");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 从网络取得图片的InputStream，失败时返回null
        public InputStream getImageStream(String path) throws Exception {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 5 * 1000 = 5000 ms; no read timeout is set.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // Only HTTP 200 yields a stream. Any other response code disconnects and returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return LecoUtils.disconnectOnClose(conn);
            }
            conn.disconnect();
            return null;
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * it only starts a second thread so the file write stays off the UI thread.
     */
    private Handler connectHanlder = new Handler() {
        public void handleMessage(Message msg) {
            // 保存分享图片到本地
            new Thread(saveFileRunnable).start();
        }
    };

    /**
     * Reads the mBitmap that connectNet set before sending the message; an IOException is logged
     * and leaves no share image on disk.
     */
    private Runnable saveFileRunnable = new Runnable() {
        public void run() {
            try {
                saveFile(mBitmap, mFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
