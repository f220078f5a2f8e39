/*
 * Shows one order's details, fetched from the server by the order id passed in the launching
 * intent under "id", and offers confirm-receipt and refund-request actions. initUI binds the views
 * and then calls getOrderDetial. That method shows a progress dialog and posts the user id, token
 * and order id. On a 200 reply it fills the views and picks which action buttons to show from the
 * order status. confirmOrderReceive posts the same credentials and swaps the buttons on success.
 * The refund button opens RefundRequestActivity with the same id, and both actions read it from
 * oid, so they act on the order that was loaded.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.OrderVo;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;
import com.talnemex.travel.client.util.StringUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView mBack;

    private TextView mTitle;

    private ActionBar actionBar;

    /**
     * Holds the order id read in initUI; both click actions use it, so it must be set before any
     * button can be tapped.
     */
    private int oid;
    TextView  mConfirmReceivedBtn; //确认收货
    TextView  mRefuntRequestBtn; //申请退款
    ImageView od_image;
    TextView name;
    TextView price;
    TextView orderid;
    TextView status;
    TextView payType;
    TextView time;
    TextView username;
    TextView usertelephone;
    TextView address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        initUI();
        // Registers this screen with the application singleton after its views and the first
        // request are set up.
        APP.getInstance().addActivity(this);
    }

    private void initUI(){

        mBack=(ImageView)findViewById(R.id.back);
        mTitle=(TextView)findViewById(R.id.title);
        mTitle.setText("订单详情");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        od_image=(ImageView)findViewById(R.id.od_image);
        name=(TextView)findViewById(R.id.name);
        price=(TextView)findViewById(R.id.price);
        orderid=(TextView)findViewById(R.id.orderid);
        status=(TextView)findViewById(R.id.status);
        payType = (TextView)findViewById(R.id.payType);
        time=(TextView)findViewById(R.id.time);
        username=(TextView)findViewById(R.id.username);
        usertelephone=(TextView)findViewById(R.id.usertelephone);
        address=(TextView)findViewById(R.id.address);
        mConfirmReceivedBtn = (TextView)findViewById(R.id.qudingshouhuo);
        mRefuntRequestBtn = (TextView) findViewById(R.id.refund_request_btn);
        mConfirmReceivedBtn.setOnClickListener(this);
        mRefuntRequestBtn.setOnClickListener(this);
        // Defaults to 0 when the launching intent has no "id" extra; the request below is still
        // sent with that 0.
        oid = getIntent().getIntExtra("id", 0);
        getOrderDetial(oid);
    }

    private void getOrderDetial(final int id){
        // show() comes before setContentView so the custom progress layout replaces the dialog's
        // default content. If the order were reversed, the dialog's own layout would override it
        // when first shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hint_content=(TextView)alertDialog.findViewById(R.id.hint_content);
        hint_content.setText("正在获取数据...");

        AsyncHttpTask httpTask=new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params=new HttpNameValuePairParams();
        params.add("user_id", UserCache.userid);
        params.add("client_type", "android");
        params.add("token", UserCache.token);
        params.add("order_id", id);
        httpTask.asyncHttpPostTask(UrlConstant.getOrderDetial, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // The dialog is dismissed first on every reply, including an empty result or one
                // that fails to parse, so it never stays on screen.
                alertDialog.dismiss();
                // An empty result changes nothing: no toast is shown and the views keep their
                // layout defaults.
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // getInt and getString throw JSONException when "code" or "msg" is
                        // missing. That lands in the catch below and leaves the screen unfilled.
                        int code = jsonObject.getInt("code");
                        String msg= jsonObject.getString("msg");
                        MLog.e("订单详情==================" + result);
                        if(code == 200){
                            JSONObject data=jsonObject.getJSONObject("data");
                            // The "data" object is serialised back to text and parsed by Gson into
                            // an OrderVo; a missing "data" key throws before this point.
                            OrderVo order = GsonUtil.getGson().fromJson(data.toString(), new TypeToken<OrderVo>(){}.getType());
                            // The image path from the server is relative, so it is joined to
                            // SERVER_URL with a slash.
                            Picasso.with(getBaseContext()).load(UrlConstant.SERVER_URL + "/" + order.getGoods_image()).fit().into(od_image);
                            name.setText(order.getGoods_name());
                            // pay_price is divided by 100.0 to show it in whole units. For
                            // example, 1250 gives 12.5, shown as 总支付：12.5元, and 1200 gives 12.0,
                            // shown with the trailing .0.
                            price.setText("总支付："+ order.getPay_price()/100.0 + "元");
                            orderid.setText(order.getOrder_no());
                            status.setText(order.getStatusDisplayText());
                            //先隐藏按钮，再按订单状态显示
                            mRefuntRequestBtn.setVisibility(View.GONE);
                            mConfirmReceivedBtn.setVisibility(View.GONE);
                            findViewById(R.id.btn_bg).setVisibility(View.GONE);
                            // Status 2 shows only confirm-receipt. Status 3 and status 1 show only
                            // refund request. Any other status leaves both buttons and the btn_bg
                            // bar hidden from the reset above.
                            if(order.getStatus().intValue() == 2) {
                                mRefuntRequestBtn.setVisibility(View.GONE);
                                mConfirmReceivedBtn.setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_bg).setVisibility(View.VISIBLE);
                            }
                            if(order.getStatus().intValue() == 3) {
                                mConfirmReceivedBtn.setVisibility(View.GONE);
                                mRefuntRequestBtn.setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_bg).setVisibility(View.VISIBLE);
                            }
                            else if(order.getStatus().intValue() == 1){
                                mConfirmReceivedBtn.setVisibility(View.GONE);
                                findViewById(R.id.btn_bg).setVisibility(View.VISIBLE);
                                mRefuntRequestBtn.setVisibility(View.VISIBLE);
                            }
                            // Only the exact strings "weixinApp" and "alipay" map to the WeChat
                            // Pay and Alipay labels. An empty value or any other value shows the
                            // unknown-payment label.
                            if(StringUtil.isEmpty(order.getPay_way())) {
                                payType.setText("未知支付方式");
                            }else if("weixinApp".equals(order.getPay_way())) {
                                payType.setText("微信支付");
                            }else if("alipay".equals(order.getPay_way())) {
                                payType.setText("支付宝支付");
                            } else {
                                payType.setText("未知支付方式");
                            }
                            time.setText(order.getCreate_time());
                            username.setText(order.getCustomer_name());
                            usertelephone.setText(order.getCustomer_phone());
                            address.setText(order.getCustomer_address());
                        }else {
                            // On a non-200 code the server's msg is shown as a toast and the views
                            // keep their previous contents.
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //确认收货
    private void confirmOrderReceive(final int id){
        // Unlike getOrderDetial, no progress dialog is shown here, and the details are not fetched
        // again afterwards.
        AsyncHttpTask httpTask=new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params=new HttpNameValuePairParams();
        params.add("user_id", UserCache.userid);
        params.add("client_type", "android");
        params.add("token", UserCache.token);
        params.add("order_id", id);
        httpTask.asyncHttpPostTask(UrlConstant.confirmOrderReceive, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg= jsonObject.getString("msg");
                        // On success the buttons are swapped locally. The status text still shows
                        // the value loaded earlier, and btn_bg keeps its current visibility.
                        if(code == 200){
                            mRefuntRequestBtn.setVisibility(View.VISIBLE);
                            mConfirmReceivedBtn.setVisibility(View.GONE);
                        }else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply without "code" or "msg" ends here, and neither button changes.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons are wired to this one handler in initUI, and the view id decides which
        // action runs.
        switch (v.getId()){
            case R.id.qudingshouhuo:
                confirmOrderReceive(oid);
                break;
            case R.id.refund_request_btn: //申请退款
                // The refund screen receives the same order id under the same "id" key this screen
                // reads.
                Intent intent = new Intent(this, RefundRequestActivity.class);
                intent.putExtra("id", oid);
                startActivity(intent);
                break;
        }
    }
}
