/*
 * Shows the detail screen for one nearby place, loaded by the "id" intent extra. getSurroundById
 * posts that id, fills the views and the web page from the reply, then starts a background
 * download of the place's icon. The icon is shrunk, passed to the main thread through
 * connectHanlder, and saved by a second thread as a JPEG that showShare later attaches. When a
 * user is logged in, isFavorite sets ctype, which the collect button toggles. The guide button
 * asks for a single location fix, and mHandler turns that fix into a route screen launch.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.Utils;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPSurroundVO;
import com.talnemex.travel.client.util.GongTong;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.LecoUtils;
import com.talnemex.travel.client.util.MLog;
import com.squareup.picasso.Picasso;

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

public class AroundDetailActivity extends AppCompatActivity implements
		View.OnClickListener, AMapLocationListener {

	private static final String TAG = "IcsTestActivity";
	/**
	 * Both saveFile and showShare build the image path from this directory plus mFileName, so the
	 * saved file and the shared file are the same file.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/xyshare/";

	private TextView mTitle;
	private ImageView mBack,mImg,mCollect,mShare;
	private TextView mName, mAddr, mPinglun, mDianzan, mTel,mLuxian,mOPentime,mGuide;
	AlertDialog.Builder builder;
	private WebView webView;
	private String mFileName = "share.jpg";
	private ImageView mImageView;
	/**
	 * Written by the download thread and read and cleared by the save thread; connectHanlder
	 * orders the two, so the save starts only after the decode is done.
	 */
	private Bitmap mBitmap;
	/**
	 * Starts as an empty object and is replaced when the detail reply arrives, so a tap before
	 * then works with empty values.
	 */
	APPSurroundVO atv = new APPSurroundVO();
	
	private FrameLayout  reservation_dialog;					//预约弹出框
	private LinearLayout reservation_dialog_liuyan;		//留言
	private LinearLayout reservation_dialog_tel;				//拨打电话
	private View			close_reser_dialog;
	private TextView		reservation_dialog_title;			//标题
	private TextView		yuyue_tel;
	
	
	private double					latitude;
	private double					longitude;
	private String		open_time;
	private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Overrides dispatchMessage, so every message comes here. Only what == 1 does anything; the 0
     * and 2 sent elsewhere reach the default branch and change nothing.
     */
    Handler mHandler = new Handler() {
    	@Override
    	public void dispatchMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			AMapLocation loc = (AMapLocation) msg.obj;
    			latitude = loc.getLatitude();
    			longitude = loc.getLongitude();
    			MLog.e("定位 = latitude = "+latitude+"  longitude = "+longitude);
    			// The location is requested once; stopping here ends the request before the route
    			// screen opens with the user's own position.
    			locationClient.stopLocation();
    			mHandler.sendEmptyMessage(2);
    			Intent intent_map = new Intent(getBaseContext(), RouteMapActivity.class);
					intent_map.putExtra("NaviLatLng", new NaviLatLng(latitude,longitude));
					startActivity(intent_map);
    			break;

    		default:
    			break;
    		}
    	}
    };
    // 收藏状态：0 已收藏，1 未收藏，-1 未知
    private int ctype = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_intro_layout);
		initUI();
		APP.getInstance().addActivity(this);
	}

	private void initUI() {
		mImg = (ImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.name);
		mAddr = (TextView) findViewById(R.id.address);
		mPinglun = (TextView) findViewById(R.id.pinglun);
		mDianzan = (TextView) findViewById(R.id.dianzan);
		mTel = (TextView) findViewById(R.id.tel);
		mLuxian = (TextView)findViewById(R.id.luxian);
		mOPentime = (TextView)findViewById(R.id.open_time);
		mGuide = (TextView)findViewById(R.id.guide);
		reservation_dialog = (FrameLayout) findViewById(R.id.reservation_dialog);
		reservation_dialog_title = (TextView) findViewById(R.id.reservation_dialog_title);
		reservation_dialog_liuyan = (LinearLayout) findViewById(R.id.reservation_dialog_liuyan);
		reservation_dialog_tel = (LinearLayout) findViewById(R.id.reservation_dialog_tel);
		close_reser_dialog = findViewById(R.id.close_reser_dialog);
		yuyue_tel = (TextView) findViewById(R.id.yuyue_tel);
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mCollect = (ImageView) findViewById(R.id.collect);
		// Shows the same icon as the favourited state (ctype 0) until isFavorite replies.
		mCollect.setBackgroundResource(R.mipmap.collect);
		mShare = (ImageView) findViewById(R.id.share);
		webView = (WebView) findViewById(R.id.webview_one);
		WebSettings wSet=webView.getSettings(); 
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		wSet.setJavaScriptEnabled(true);
    wSet.setDomStorageEnabled(true);
		mTitle.setText("详情介绍");
		
		
		mBack.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mTel.setOnClickListener(this);
		mLuxian.setOnClickListener(this);
		mOPentime.setOnClickListener(this);
		mGuide.setOnClickListener(this);
		mPinglun.setOnClickListener(this);
		mDianzan.setOnClickListener(this);
		reservation_dialog_liuyan.setOnClickListener(this);
		reservation_dialog_tel.setOnClickListener(this);
		close_reser_dialog.setOnClickListener(this);
		// When the extra is missing the request is sent with id 0.
		getSurroundById(getIntent().getIntExtra("id", 0));
	}

	private void getSurroundById(int id) {
		// The progress dialog is shown before the request and closed on every completion, even an
		// empty or failed one.
		final AlertDialog 	alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
		hint_content.setText("正在获取数据...");

		AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("id", id);
		httpTask.asyncHttpPostTask(UrlConstant.getSurroundById, params,
				new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onComplete(String result) {
						alertDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");

								// Any code other than 200 shows the server's msg as a toast. A
								// JSONException is only printed, so the views keep their earlier
								// contents.
								if (code == 200) {
									JSONObject data = jsonObject.getJSONObject("data");
									atv = GsonUtil.getGson().fromJson(data.toString(),
											new TypeToken<APPSurroundVO>() {
											}.getType());

									// Image and page paths from the server are relative and are
									// joined to SERVER_URL with a slash.
									Picasso.with(getBaseContext()).load(UrlConstant.SERVER_URL+"/" + atv.getSurround_icon()).into(mImg);
									

										open_time = atv.getOpenningTime();

									mName.setText(atv.getName());
									mAddr.setText(atv.getAddress());
									mPinglun.setText(atv.getComment_sum() + "");
									mDianzan.setText(atv.getPraise_sum() + "");
									webView.loadUrl(UrlConstant.SERVER_URL+"/" +atv.getHtmlPath());
									
									// filePath must be set before connectNet starts, because the
									// download thread reads it.
									filePath = UrlConstant.SERVER_URL+"/" + atv.getSurround_icon();
									// The place's own coordinates go into the static Utils fields,
									// outside this activity.
									Utils.lat = atv.getLatitude();
									Utils.lng = atv.getLongitude();
									new Thread(connectNet).start();
									// Favourite status is asked for only when logged in, so ctype
									// stays -1 otherwise and collect taps change nothing.
									if (UserCache.isLogin) {
										isFavorite(UserCache.userid, 5,
												atv.getId(),
												AroundDetailActivity.this);
								}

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

	/**
	 * Sets a custom action bar with a back button that finishes the screen and a fixed title.
	 */
	private void initActionbar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.tab_main_text_2));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.title_layout);
		View view = actionBar.getCustomView();
		ImageView mBack = (ImageView) view.findViewById(R.id.back);

		TextView mTitleTextView = (TextView) view.findViewById(R.id.title);
		mTitleTextView.setText("景点详情");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide://导游服务
			getLocation();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tel://电话列表
			// The phone panel shows whatever name and phone atv holds at tap time.
			reservation_dialog_title.setText(atv.getName());
			yuyue_tel.setText(atv.getPhone());
			reservation_dialog.setVisibility(View.VISIBLE);
			break;
		case R.id.luxian:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(atv.getRoute_infor());
			builder.show();
			break;
		case R.id.open_time:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("开放时间\n"+open_time);
			builder.show();
			break;
		case R.id.dianzan://点赞
		// A userid of -1 is taken to mean not logged in, both here and for collect.
		if (UserCache.userid == -1) {
			Toast.makeText(AroundDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
		}else{
			// A true result is taken to mean no earlier praise. The record is stored, the count
			// shown becomes praise_sum + 1 (for example 7 becomes 8) without a reload, and the
			// server is told.
			if (UserCache.queryClicekRecord(4,
					atv.getId(),
					UserCache.userid)) {
				UserCache.setClickRecord(4,
						atv.getId(),
						UserCache.userid);
				mDianzan.setText(""+(atv.getPraise_sum()+1));
				GongTong.updatePraiseSum(UserCache.userid, 4, atv.getId(), this);
			}else{
				Toast.makeText(AroundDetailActivity.this, "你已经点过赞了",
						Toast.LENGTH_SHORT).show();
			}
		}
		break;
		case R.id.pinglun://评论
			Intent intent = new Intent(this, PinglunActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("type_id", atv.getId());
			startActivity(intent);
	break;
		case R.id.close_reser_dialog://关闭查看电话列表dialog
			reservation_dialog.setVisibility(View.GONE);
			break;
		case R.id.reservation_dialog_liuyan://留言
			reservation_dialog.setVisibility(View.GONE);
			Intent intent_1 = new Intent(getBaseContext(), LiuyanActivity.class);
			intent_1.putExtra("type", 1);
			intent_1.putExtra("type_id", atv.getId());
			startActivity(intent_1);
			break;
		case R.id.reservation_dialog_tel://电话
			LecoUtils.phoneCall(getBaseContext(), atv.getPhone());
			reservation_dialog.setVisibility(View.GONE);
			break;
		case R.id.collect://收藏
			if (UserCache.userid == -1) {
				Toast.makeText(AroundDetailActivity.this, "请先登录",
						Toast.LENGTH_SHORT).show();
			} else {
				// ctype 0 means favourited, so a tap cancels it and swaps the icon; 1 adds it. The
				// icon and ctype change at once, without waiting for the server.
				if (ctype == 0) {
					GongTong.cancelMyFavorite(UserCache.userid, 5,
							atv.getId(),
							AroundDetailActivity.this);
					mCollect.setBackgroundResource(R.mipmap.ccc11);
					ctype = 1;
				} else if (ctype == 1) {
					GongTong.addMyFavorite(UserCache.userid, 5,
							atv.getId(),
							AroundDetailActivity.this);
					mCollect.setBackgroundResource(R.mipmap.collect);
					ctype = 0;
				}
			}
			break;
		case R.id.share://分享
			showShare();
			break;
		default:
			break;

		}
	}

	/**
	 * Starts a single low-power location fix. The result arrives in onLocationChanged and then
	 * goes through mHandler with what == 1.
	 */
	private void getLocation() {
		// A client from an earlier tap is released before it is replaced.
		if (null != locationClient) {
			locationClient.onDestroy();
		}
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// One fix is enough because each tap asks anew, and mHandler also stops the client after
		// it.
		locationOption.setOnceLocation(true);
		locationOption.setNeedAddress(true);
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// A null location or one with an error code reports failure, and no route screen is opened.
		if (null != loc && loc.getErrorCode() == 0) {
			Message msg = mHandler.obtainMessage();
			msg.obj = loc;
			msg.what = 1;
			mHandler.sendMessage(msg);
		} else {
			Toast.makeText(getBaseContext(), "定位失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ShareSDK is started in showShare and stopped here; the location client is released so it
		// does not outlive the screen.
		ShareSDK.stopSDK(this);
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * Posts the login token along with the user, type and item, then sets ctype from the integer
	 * in "data". A value other than 0 or 1 is stored in ctype but leaves the icon as it is.
	 */
	public void isFavorite(int user_id, int type, int type_id, Context mContext) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView hint_content = (TextView) alertDialog.findViewById(R.id.hint_content);
		hint_content.setText("正在获取数据...");
		AsyncHttpTask httpTask = new AsyncHttpTask(mContext);
		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("user_id", user_id);
		params.add("client_type", "android");
		params.add("token", UserCache.token);
		params.add("type", type);
		params.add("type_id", type_id);
		httpTask.asyncHttpPostTask(UrlConstant.isFavorite, params,
				new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onComplete(String result) {
						alertDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 200) {
									// Setting ctype is what lets the collect case choose between
									// add and cancel.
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
	/**
	 * Builds the share sheet from atv at tap time. The image path points at the file that
	 * saveFileRunnable writes after the icon download.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(atv.getName());
		String text = null;
		try {
			oks.setTitleUrl(UrlConstant.SERVER_URL+"/"+atv.getHtmlPath());
			// The description is HTML; Jsoup keeps only the text, and at most 30 characters are
			// shared. For example, 12 characters are kept whole, and 100 are cut to the first 30.
			text = Jsoup.parse(atv.getDescription()).text();
			oks.setText(text.substring(0, Math.min(30, text.length())));
			oks.setImagePath(ALBUM_PATH + mFileName);//确保SDcard下面存在此张图片
			oks.setUrl(UrlConstant.SERVER_URL+"/"+atv.getHtmlPath());

			oks.setSiteUrl(UrlConstant.SERVER_URL+"/"+atv.getHtmlPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));

		oks.show(this);
	}
	//下载照片的Url地址
		private String filePath;
	
		/**
		 * Created during construction on the main thread, so handleMessage runs there and only
		 * hands the save off to another thread.
		 */
		private Handler connectHanlder = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				new Thread(saveFileRunnable).start();// 接着开启一个子线程，用来保存位图到sd卡。
			}
		};
	// 下载网络图片
			private Runnable connectNet = new Runnable() {
				
				@Override
				public void run() {
					// The target size of 100 by 100 sets the scale factor below.
					int width =100;
					int height =100;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
												// The first pass reads only the image's width and
												// height, so no pixels are held in memory.
												options.inJustDecodeBounds = true;
												// Each download's stream is closed once decoded, which also frees its connection.
												InputStream in = getImageStream(filePath);
												try {
													BitmapFactory.decodeStream(
													//通过这个bitmap获取图片的宽和高
															in, null,
															options);
												} finally {
													if (in != null) {
														in.close();
													}
												}
												options.inJustDecodeBounds = false;
												int h = options.outHeight;
												int w = options.outWidth;
												// The smaller of the two ratios is used so neither
												// side shrinks below 100 pixels. For example, 800 by
												// 600 gives ratios 8 and 6, so be is 6. An image of
												// 50 by 80 gives 0, which is raised to 1.
												int beWidth = w / width;
												int beHeight = h / height;
												int be = 1;
												if (beWidth < beHeight) {
													be = beWidth;
												} else {
													be = beHeight;
												}
												if (be <= 0) {
													be = 1;
												}
												options.inSampleSize = be;
												// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
												in = getImageStream(filePath);
												try {
													mBitmap = BitmapFactory
															.decodeStream(
																	in,
																	null, options);
												} finally {
													if (in != null) {
														in.close();
													}
												}
												// A null bitmap ends the chain here, so no file is
												// saved for sharing.
												if (mBitmap != null) {
													connectHanlder.sendEmptyMessage(0);
												}else{
													MLog.e("网上下载图片失败，所以导致你分享也是失败的，哇哈哈哈哈哈哈");
												}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				/*
				 * 从路径中获取图片信息
				 */
				public InputStream getImageStream(String path) throws Exception {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The timeout covers only connecting, limiting it to five seconds.
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// Only an HTTP 200 reply returns a stream. Any other status disconnects and
					// returns null.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						return LecoUtils.disconnectOnClose(conn);
					}
					conn.disconnect();
					return null;
				}
			};
			
			
			private Runnable saveFileRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						saveFile(mBitmap, mFileName);
						// Clearing the field after saving drops the reference; saveFile has
						// already recycled this bitmap.
						mBitmap = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			/*
			 * 保存文件
			 */
			public void saveFile(Bitmap bm, String fileName) throws IOException {
				// mkdir creates only the last directory, so the storage root must already exist.
				File dirFile = new File(ALBUM_PATH);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				File myCaptureFile = new File(ALBUM_PATH + fileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				try {
					// JPEG at quality 80. The bitmap is recycled once compressed, so it must not
					// be used after this call; the stream is closed in finally, even on failure.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bm.recycle();
					bos.flush();
				} finally {
					bos.close();
				}
			}

}
