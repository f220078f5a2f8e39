/*
 * Collects a buyer's name, phone and address for one goods item passed in by intent, lets the
 * quantity change, and places an order paid through WeChat or Alipay. onCreate reads the goods,
 * fills the views in initUI (which also restores the last saved contact details) and wires the
 * payment chooser in tankuang. The chooser appears only after all three fields are filled.
 * Choosing a channel posts the order through addOrder, whose server reply carries either a WeChat
 * request object or an Alipay order string. Alipay runs on a worker thread and reports back
 * through mHandler, while WeChat is launched through mWxApi, which onCreate creates before any
 * payment click can happen.
 */
package com.talnemex.travel.client.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TGoods;
import com.talnemex.travel.client.util.MLog;
import com.talnemex.travel.client.util.PayResult;
import com.talnemex.travel.client.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the quantity buttons and both payment options, all of which
 * are routed through onClick.
 */
public class FillOrderActivity extends AppCompatActivity implements OnClickListener {
	/**
	 * 商品对象
	 */
	private TGoods goodsVo;

	private ImageView mImg;
	private TextView mName;
	private TextView mNewPrice;
	private TextView mOldPrice;

	private ImageView add;
	private ImageView sub;
	private TextView mnum;
	private TextView mTotal;

	/**
	 * Contact fields are checked before the chooser opens and sent with the order. They are saved
	 * to FILE_NAME once a payment is started or succeeds.
	 */
	private EditText customer_name;
	private EditText customer_phone;
	private EditText customer_address;

	private ActionBar actionBar;
	private ImageView mBack;
	private TextView mTitle;

	/**
	 * Overlay holding the payment options. It is shown once validation passes and hidden by
	 * close_tankuang or after the server accepts the order.
	 */
	FrameLayout check_payway;
	TextView shopping_queding;
	LinearLayout order_pay_weixin;
	LinearLayout order_pay_zhifubao;
	View close_tankuang; //关闭弹框


	/**
	 * Preference file shared by onSaveContent and loadSavedContent; the key strings used in both
	 * methods must match.
	 */
	public static final String FILE_NAME = "saveUserM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// The goods must arrive under the "goods" extra, because initUI dereferences goodsVo
		// without a null check.
		Intent intent = getIntent();
		if (intent != null) {
			goodsVo = (TGoods) intent.getSerializableExtra("goods");
		}

		setContentView(R.layout.fill_order);

		// initUI and tankuang must run after setContentView, since every findViewById in them
		// needs the inflated layout.
		initUI();

		// 弹框
		tankuang();

	}

	private void initUI() {
		mImg = (ImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.name);
		mNewPrice = (TextView) findViewById(R.id.new_price);
		mOldPrice = (TextView) findViewById(R.id.type);

		add = (ImageView) findViewById(R.id.add);
		sub = (ImageView) findViewById(R.id.sub);
		mnum = (TextView) findViewById(R.id.show_number);
		mTotal = (TextView) findViewById(R.id.total);
		
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("填写订单");
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		customer_name = (EditText) findViewById(R.id.customer_name);
		customer_phone = (EditText) findViewById(R.id.customer_phone);
		customer_address = (EditText) findViewById(R.id.customer_address);

		// The image URL is the server URL, a slash, and the goods icon path.
		Picasso.with(this).load(UrlConstant.SERVER_URL + "/" + goodsVo.getGoods_icon()).fit().into(mImg);
		mName.setText(goodsVo.getName());

		// Prices are integer cents divided by 100.00, so a current price of 1990 shows as 19.9
		// followed by "/" and the unit.
		mNewPrice.setText("￥" + (goodsVo.getCurrent_price().intValue()) / 100.00 + "/" + goodsVo.getUnit());
		mOldPrice.setText("原价￥" + (goodsVo.getOriginal_price().intValue()) / 100.00 + "/" + goodsVo.getUnit());
		mOldPrice.getPaint().setFlags(mOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

		add.setOnClickListener(this);
		sub.setOnClickListener(this);
		// The first total assumes a quantity of one: a price of 1990 plus a post fee of 500 gives
		// (1990 + 500) / 100.00 = 24.9.
		mTotal.setText("合计：" + (goodsVo.getCurrent_price().intValue() + goodsVo.getPost_fee().intValue()) / 100.00);
		
		//获取本地数据存储（姓名，电话，地址）
		loadSavedContent();
	}

	private void tankuang() {

		check_payway = (FrameLayout) findViewById(R.id.check_payway);
		shopping_queding = (TextView) findViewById(R.id.shopping_queding);
		order_pay_weixin = (LinearLayout) findViewById(R.id.order_pay_weixin);
		order_pay_zhifubao = (LinearLayout) findViewById(R.id.order_pay_zhifubao);
		close_tankuang = findViewById(R.id.close_tankuang);

		order_pay_weixin.setOnClickListener(this);
		order_pay_zhifubao.setOnClickListener(this);

		shopping_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean buy = true;

				// Each empty field gets its own toast. buy stays true only when all three fields
				// are non-empty, and text made only of spaces still passes.
				if (customer_name.getText().toString().equals("") || customer_name.getText().toString() == null) {
					Toast.makeText(FillOrderActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
					buy = false;
				}
				if (customer_phone.getText().toString().equals("") || customer_phone.getText().toString() == null) {
					Toast.makeText(FillOrderActivity.this, "请填写电话号码", Toast.LENGTH_SHORT).show();
					buy = false;
				}
				if (customer_address.getText().toString().equals("") || customer_address.getText().toString() == null) {
					Toast.makeText(FillOrderActivity.this, "请填写具体地址", Toast.LENGTH_SHORT).show();
					buy = false;
				}

				if (buy) {
					// 显示弹框
					check_payway.setVisibility(View.VISIBLE);
				}
			}

		});
		close_tankuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				check_payway.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every click routed here parses the quantity text first, so that view must always hold an
		// integer. This applies even to the payment options, which ignore n.
		int n = Integer.parseInt(mnum.getText().toString().trim());
		switch (v.getId()) {
		case R.id.add:
			// This guard keeps the quantity at 1 or more.
			if (n > 1) {
				n--;
			}
			mnum.setText(n + "");
			// The total is computed in cents and then divided: with a price of 1990, n = 3 and a
			// post fee of 500, (5970 + 500) / 100.00 = 64.7.
			mTotal.setText("合计：" + (goodsVo.getCurrent_price().intValue() * n + goodsVo.getPost_fee().intValue()) / 100.00);
			break;
		case R.id.sub:
			n++;
			mnum.setText(n + "");
			mTotal.setText("合计：" + (goodsVo.getCurrent_price().intValue() * n + goodsVo.getPost_fee().intValue()) / 100.00);
			break;
		case R.id.order_pay_weixin: // 支付微信
			// WeChat is tried only when the installed app reports a supported API level; otherwise
			// no order is created.
			if (!isSupportWexinPay()) {
				Toast.makeText(this, "你的手机不支付微信支付", Toast.LENGTH_SHORT).show();
				return;
			}
			// 添加订单
			addOrder("weixinApp");

			break;
		case R.id.order_pay_zhifubao: // 支付宝支付
			addOrder("alipay");
			break;

		default:
			break;
		}
	}

	/**
	 * 判断微信是否支持支付
	 * 
	 * @return
	 */
	private boolean isSupportWexinPay() {
		return mWxApi.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * 支付宝支付业务
	 */

	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(FillOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

					// Contact details are saved only on status 9000; pending or failed results
					// leave the stored values unchanged.
					Intent intent_my_order = new Intent(FillOrderActivity.this, MyOrderActivity.class);
					startActivity(intent_my_order);
					
					// 保存本地数据存储（姓名，电话，地址）
					onSaveContent(customer_name.getText().toString(), customer_phone.getText().toString(), customer_address.getText().toString());
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(FillOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(FillOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * 添加订单
	 */
	private void addOrder(final String pay_way) {

		// The quantity is read from the view at order time, and the same value feeds both amount
		// and total_price, which is in cents.
		final int numb = Integer.parseInt(mnum.getText().toString().trim());
		
		final HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("user_id", UserCache.userid);
		params.add("client_type", "android");
		params.add("token", UserCache.token);
		params.add("goods_id", goodsVo.getId());
		params.add("total_price", goodsVo.getCurrent_price().intValue() * numb + goodsVo.getPost_fee().intValue()); //总价格=单价*数量+邮费
		params.add("amount", numb);
		params.add("customer_name", customer_name.getText().toString());
		params.add("customer_phone", customer_phone.getText().toString());
		params.add("customer_address", customer_address.getText().toString());
		params.add("pay_way", pay_way);

		new AsyncHttpTask(FillOrderActivity.this).asyncHttpPostTask(UrlConstant.addOrder, params, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onComplete(String result) {
				MLog.e(result);
				if (!TextUtils.isEmpty(result)) {
					try {
						// 1.先从json中获取状态码code
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						// Only code 200 goes on to payment. Any other code shows the server's msg,
						// and a malformed reply is only printed, which leaves the chooser open.
						if (code == 200) { // 添加成功

							// 关闭弹框
							check_payway.setVisibility(View.GONE);

							switch (pay_way) {
							case "weixinApp":
								// For WeChat the data field must be an object; a JSON null there
								// means no payment request was built.
								if (jsonObject.isNull("data")) {
									Toast.makeText(FillOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								} else {
									JSONObject json = jsonObject.getJSONObject("data");
									weixinPayThread(json);
								}
								break;
							case "alipay":
								// For Alipay the data field is the order string, which is handed
								// to PayTask unchanged.
								String payInfo = jsonObject.getString("data");
								if (StringUtil.isEmpty(payInfo)) {
									Toast.makeText(FillOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								} else {
									alipayThread(payInfo);
								}

								break;
							}

						} else { // 提示
							Toast.makeText(FillOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 支付宝接口操作
	 * @param payInfo 支付信息和签名
	 */
	private void alipayThread(final String payInfo){
		// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and
		// returns its raw result string through mHandler.
		Runnable payRunnable = new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(FillOrderActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start(); // 必须调用该线程，否则无法支付
	}
	
    
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	private IWXAPI mWxApi;

	//调起微信支付的方法
	private void weixinPayThread(JSONObject json){
		try {
			// Each field is copied from the server's data object. A missing key throws
			// JSONException, which the catch turns into a failure toast before anything is sent.
			PayReq req = new PayReq();
			req.appId = json.getString("appId");
			req.partnerId = json.getString("partnerId");
			req.prepayId = json.getString("prepayId");
			req.nonceStr = json.getString("nonceStr");
			req.timeStamp = json.getString("timeStamp");
			req.packageValue = json.getString("packageValue");
			req.sign = json.getString("sign");
			req.extData = "app data"; // optional

			Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
			mWxApi.registerApp(req.appId);
			// Contact details are saved right after the request is sent, before WeChat reports any
			// outcome.
			mWxApi.sendReq(req);

			// 保存本地数据存储（姓名，电话，地址）
			onSaveContent(customer_name.getText().toString(), customer_phone.getText().toString(), customer_address.getText().toString());
		} catch (Exception e) {
			MLog.e("weixinPayThread = " + e.getMessage());
			e.printStackTrace();
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
	
    //存储数据
    protected void onSaveContent(String customer_name, String customer_phone, String customer_address) {
        // commit writes synchronously and overwrites earlier values stored under the same keys.
        SharedPreferences mySharePreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();
        editor.putString("name", customer_name);
        editor.putString("phone", customer_phone);
        editor.putString("adress", customer_address);
        editor.commit();
    }

    public void loadSavedContent() {
    	SharedPreferences mySharePreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
    	String name = mySharePreferences.getString("name", "");
    	String phone = mySharePreferences.getString("phone", "");
    	String adress = mySharePreferences.getString("adress", "");
    	// Fields are restored only when a saved name exists; phone and address are filled with it
    	// even if they were saved empty.
    	if(name != null && !"".equals(name)){
        	customer_name.setText(name);
        	customer_phone.setText(phone);
        	customer_address.setText(adress);
    	}
	}
}
