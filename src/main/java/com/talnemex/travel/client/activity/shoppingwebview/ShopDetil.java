/*
 * Loads one goods item from the server by the "id" extra, shows it, and lets the user order it.
 * onCreate inflates the layout and calls init(), which binds the views and starts the detail
 * request. The response callback stores the parsed TGoods in goodsVo and fills the header views,
 * the image and the WebView. The order button reads goodsVo and the login state, then opens either
 * the order form or the login screen. The details button switches between the summary block and
 * the WebView.
 */
package com.talnemex.travel.client.activity.shoppingwebview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.FillOrderActivity;
import com.talnemex.travel.client.activity.LoginActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TGoods;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetil extends Activity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private ActionBar actionBar;

    ImageView shopping_image, check_or_nocheck;
    TextView shopping_title, shopping_price, shopping_old_price, shopping_address, shopping_queding, dianji_show_or_in, shopping_desc;
    LinearLayout shopping_lookdeitel, shangbufen;
    /**
     * Toggle state for the details button: 0 while the summary block is shown, 1 while the WebView
     * is shown. No other value is ever set.
     */
    int checknumber = 0;
    /**
     * Handed to FillOrderActivity as an Intent extra, so TGoods has to stay Serializable or
     * Parcelable for putExtra to accept it.
     */
    private TGoods goodsVo;
    private WebView webview_one;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_deitel);
        // init() already starts the detail request, and its callback loads a page into
        // webview_one, so the WebView must be looked up and configured before that callback runs.
        init();
        webview_one=(WebView)findViewById(R.id.webview_one);
        WebSettings wSet = webview_one.getSettings();
        // UTF-8 is only the default for pages that declare no charset. JavaScript is enabled so
        // scripts inside the detail page can run.
        webview_one.getSettings().setDefaultTextEncodingName("UTF-8");
        wSet.setJavaScriptEnabled(true);
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("商品详情");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shopping_image = (ImageView) findViewById(R.id.shopping_image);
        check_or_nocheck = (ImageView) findViewById(R.id.check_or_nocheck);
        shopping_title = (TextView) findViewById(R.id.shopping_title);
        shopping_price = (TextView) findViewById(R.id.shopping_price);
        shopping_old_price = (TextView) findViewById(R.id.shopping_old_price);
        shopping_address = (TextView) findViewById(R.id.shopping_address);
        shopping_queding = (TextView) findViewById(R.id.shopping_queding);
        dianji_show_or_in = (TextView) findViewById(R.id.dianji_show_or_in);
        shopping_lookdeitel = (LinearLayout) findViewById(R.id.shopping_lookdeitel);
        shangbufen = (LinearLayout) findViewById(R.id.shangbufen);
        shopping_desc = (TextView)findViewById(R.id.shopping_desc);
        shopping_lookdeitel.setOnClickListener(this);
        shopping_queding.setOnClickListener(this);

        // A missing "id" extra gives 0, and the request is still sent with id 0.
        int id = getIntent().getIntExtra("id", 0);
        getSpecialtyDetail(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_queding:
                if (goodsVo == null) break;
                // Ordering needs both a cached "user" object and UserCache.isLogin to be true. If
                // either is missing, the login screen opens instead.
                TUser user = (TUser) ACache.get(this).getAsObject("user");
                if (user != null && UserCache.isLogin) {
                    Intent intent = new Intent(ShopDetil.this, FillOrderActivity.class);
                    // goodsVo is set only by a successful detail response; before that the tap
                    // does nothing.
                    intent.putExtra("goods", goodsVo);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    // This activity is not finished here, so it stays under the login screen and
                    // keeps its loaded goodsVo for when the user comes back.
                    loginIntent.putExtra("finishAfterLogin", true);
                    startActivity(loginIntent);
                }
                break;
            case R.id.shopping_lookdeitel:
                // Example: the first tap (0) hides shangbufen, shows the WebView and sets 1. The
                // second tap resets to 0 and restores the summary.
                if (checknumber == 0) {
                    checknumber++;
                    shangbufen.setVisibility(View.GONE);
                    webview_one.setVisibility(View.VISIBLE);
                    dianji_show_or_in.setText("点击隐藏商品详情");
                } else {
                    checknumber = 0;
                    shangbufen.setVisibility(View.VISIBLE);
                    webview_one.setVisibility(View.GONE);
                    dianji_show_or_in.setText("点击显示商品详情");
                }
                break;
        }
    }

    private void getSpecialtyDetail(int id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // it is first shown, which would replace a layout set earlier.
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("id", id);
        httpTask.asyncHttpPostTask(UrlConstant.getSpecialtyDetail, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // The dialog is dismissed first for every reply, including an empty one. An empty
                // reply then leaves the screen with no data and no message.
                alertDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // msg is read before code is checked, so a reply without "msg" throws
                        // JSONException and is dropped even when code is 200.
                        String msg = jsonObject.getString("msg");

                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            MLog.e(result);

                            goodsVo = GsonUtil.getGson().fromJson(data.toString(), new TypeToken<TGoods>() {
                            }.getType());

                            // Server-relative paths for the icon and the HTML page are joined to
                            // SERVER_URL with one slash. For example, icon "img/a.png" loads
                            // SERVER_URL + "/img/a.png".
                            Picasso.with(ShopDetil.this).load(UrlConstant.SERVER_URL + "/" + goodsVo.getGoods_icon()).into(shopping_image);
                            shopping_title.setText(goodsVo.getName());
                            // Prices are divided by 100.00 for display. For example, 2990 with unit
                            // "箱" shows "￥29.9/箱".
                            shopping_price.setText("￥" + (goodsVo.getCurrent_price() / 100.00) + "/" + goodsVo.getUnit());
                            shopping_old_price.setText("￥" + (goodsVo.getOriginal_price() / 100.00) + "/" + goodsVo.getUnit());
                            // Strike-through is added to the paint's flags (anti-aliasing stays).
                            shopping_old_price.getPaint().setFlags(shopping_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            shopping_address.setText("产地：" + goodsVo.getGoods_addr());
                            webview_one.loadUrl(UrlConstant.SERVER_URL + "/" + goodsVo.getHtmlPath());

                            shopping_desc.setText(goodsVo.getSpecial_desc());

                        } else {
                            // Any code other than 200 only shows the server's msg. goodsVo keeps
                            // its earlier value, which is null on first load.
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the user sees an empty detail screen.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
