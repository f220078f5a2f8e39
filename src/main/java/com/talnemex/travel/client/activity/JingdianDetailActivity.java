/*
 * Shows one attraction's details, fetched with the integer "id" intent extra, and handles
 * reservations, comments, likes, favorites, sharing and navigation from that data. initUI binds
 * the views and starts the detail request. Its callback fills atv, the views and the web view,
 * stores the coordinates in Utils, starts a background download of the icon and, for a logged-in
 * user, asks the server for the favorite state that sets ctype. The icon passes from connectNet to
 * connectHanlder to saveFileRunnable and is saved as ALBUM_PATH plus share.jpg, the path that
 * showShare later gives as the share image. Navigation runs from getLocation through
 * onLocationChanged to mHandler, which opens RouteMapActivity with the current position.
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
import com.talnemex.travel.client.model.vo.APPAttractionVO;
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

/**
 * 景点详情界面
 *
 */
public class JingdianDetailActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {
	private static final String TAG = "IcsTestActivity";
	/**
	 * Computed once when the class loads; saveFile writes share.jpg here and showShare points the
	 * share at the same path, so both must keep using this constant.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/xyshare/";
	private ImageView mBack;
	private ImageView mCollect;
	private ImageView mShare;
	private TextView mTitle;

	/**
	 * Null until the detail request succeeds; each click case that reads it either checks for null
	 * or can only be reached after it has been set.
	 */
	private APPAttractionVO atv;

	private ImageView mImg; // 图片
	private TextView mName; // 名称
	private TextView mAddr; // 地址
	private TextView mDianzan;
	private TextView mPinglun;
	private TextView mTel; // 预约
	private TextView mLuxian; // 路线
	private TextView mOPentime; // 开放时间
	private TextView mGuide; // 导航

	private FrameLayout reservation_dialog; // 预约框框
	private TextView reservation_dialog_title;
	private LinearLayout reservation_dialog_liuyan;
	private LinearLayout reservation_dialog_tel;
	private View close_reser_dialog;
	private TextView yuyue_tel;

	  private WebView webView;  
	  /**
	   * Full icon URL, set in the detail callback before the connectNet thread that reads it is
	   * started.
	   */
	  private String filePath;  
	  /**
	   * Written by the connectNet thread and read by saveFileRunnable, which only starts after
	   * connectHanlder is told that the bitmap is not null.
	   */
	  private Bitmap mBitmap;  
	  /**
	   * One fixed file name under ALBUM_PATH, so each saved image replaces the one before it.
	   */
	  private String mFileName = "share.jpg";  
	  
	  AlertDialog.Builder builder;
	  private String open_time;
	
	  private  AMapLocationClient locationClient = null;
	  private  AMapLocationClientOption locationOption = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_intro_layout);
		initUI();
		APP.getInstance().addActivity(this);
	}

	/**
	 * 初始化组件
	 */
	private void initUI() {
		mImg = (ImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.name);
		mAddr = (TextView) findViewById(R.id.address);
		mPinglun = (TextView) findViewById(R.id.pinglun);
		mDianzan = (TextView) findViewById(R.id.dianzan);
		mTel = (TextView) findViewById(R.id.tel);
		mLuxian = (TextView) findViewById(R.id.luxian);
		mOPentime = (TextView) findViewById(R.id.open_time);
		mGuide = (TextView) findViewById(R.id.guide);

		reservation_dialog = (FrameLayout) findViewById(R.id.reservation_dialog);
		reservation_dialog_title = (TextView) findViewById(R.id.reservation_dialog_title);
		reservation_dialog_liuyan = (LinearLayout) findViewById(R.id.reservation_dialog_liuyan);
		reservation_dialog_tel = (LinearLayout) findViewById(R.id.reservation_dialog_tel);
		close_reser_dialog = findViewById(R.id.close_reser_dialog);
		yuyue_tel = (TextView) findViewById(R.id.yuyue_tel);

		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mCollect = (ImageView) findViewById(R.id.collect);
		// Starting icon; isFavorite later switches it to collect or ccc11 according to the
		// server's flag.
		mCollect.setBackgroundResource(R.mipmap.collect);
		mShare = (ImageView) findViewById(R.id.share);
		  webView = (WebView)findViewById(R.id.webview_one);  
          WebSettings wSet = webView.getSettings();  
		    // Configured here, before the detail callback loads atv's HTML page into this view.
		    webView.getSettings().setDefaultTextEncodingName("UTF-8"); 
          wSet.setJavaScriptEnabled(true);  
          wSet.setDomStorageEnabled(true);// 设置适应Html5 的一些方法  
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

		// A missing "id" extra falls back to 0, which is still sent to the server.
		getAttractionById(getIntent().getIntExtra("id", 0));
	}

  /**
	 * 根据景点ID  获取景点详细介绍
	 * 
	 * @param atid
	 */
	private void getAttractionById(int atid) {
		// Blocking progress dialog; onComplete closes it first, whatever the result.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView content = (TextView) alertDialog.findViewById(R.id.hint_content);
		content.setText("正在获取数据...");

		AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("id", atid);
		httpTask.asyncHttpPostTask(UrlConstant.getAttractionById, params,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onComplete(String result) {
						alertDialog.dismiss();
						// An empty result only closes the dialog, a code other than 200 shows the
						// server's msg, and malformed JSON is printed and otherwise ignored.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								if (code == 200) {
									JSONObject data = jsonObject
											.getJSONObject("data");
									
									// Gson maps the whole data object onto APPAttractionVO.
									atv = GsonUtil
                                            .getGson()
                                            .fromJson(data.toString(),
                                                    new TypeToken<APPAttractionVO>() {
                                                    }.getType());
									
									 // 使用Picasso引入网络图片
                                    Picasso.with(getBaseContext())
                                                    .load(UrlConstant.SERVER_URL
                                                            + "/"
                                                            + atv.getAttraction_icon())
                                                    .fit().into(mImg);
                                    open_time =  atv.getOpeningTime();
									mName.setText(atv.getName());
									mAddr.setText(atv.getAddress());
									mPinglun.setText(atv.getComment_sum()+"");
									mDianzan.setText(atv.getPraise_sum()+"");
									// Relative paths from the server are joined to SERVER_URL with
									// one slash, so an htmlPath such as a/b.html becomes
									// SERVER_URL/a/b.html.
									webView.loadUrl(UrlConstant.SERVER_URL
                                            + "/" + atv.getHtmlPath());
									filePath = UrlConstant.SERVER_URL
                                            + "/"
                                            + atv.getAttraction_icon();
									
									// Kept in static fields of Utils rather than in an intent
									// extra, so other screens can read them after this callback
									// has run.
									Utils.lat=atv.getLatitude();
									Utils.lng=atv.getLongitude();
									// The share-image download starts only here, after filePath
									// has been set just above.
									new Thread(connectNet).start();
									// For a user who is not logged in ctype stays -1, and the
									// collect case has no branch for -1.
									if (UserCache.isLogin) {
										isFavorite(
												UserCache.userid,
												1,
												atv.getId(),
												JingdianDetailActivity.this);
									}
								} else {
									Toast.makeText(getBaseContext(), msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide://导航
			getLocation();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tel:
			// Fills the reservation overlay from atv and shows it; the overlay's message and call
			// buttons read atv and are only visible after this check.
			if (atv == null) break;
			reservation_dialog_title.setText(atv.getName());
			yuyue_tel.setText(atv.getPhone());
			reservation_dialog.setVisibility(View.VISIBLE);
			break;
		case R.id.luxian:
			if (atv == null) break;
			 builder = new AlertDialog.Builder(this);  
		     builder.setMessage(""+atv.getRoute_infor());  
		        builder.show();  
			break;
		case R.id.open_time:
			 builder = new AlertDialog.Builder(this);  
		        builder.setMessage("开放时间\n"+open_time);  
		        builder.show();  
			break;
		case R.id.dianzan:
			// A userid of -1 is treated as not logged in.
			if (UserCache.userid == -1) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			} else {
				if (atv == null) break;
				// A true result from queryClicekRecord lets the like go ahead: the record is set,
				// the shown count is raised locally and the server is told. A false result only
				// shows the already-liked toast.
				if (UserCache.queryClicekRecord(1, atv.getId(),
						 UserCache.userid)) {
					UserCache.setClickRecord(1, atv.getId(),
							 UserCache.userid);
					// Counted from the praise_sum that was loaded, not a refetched one: 12 is
					// shown as 13.
					mDianzan.setText(""+(atv.getPraise_sum() + 1)); // 点赞数加1
					GongTong.updatePraiseSum(UserCache.userid, 1, atv.getId(),
							this);
				} else {
					Toast.makeText(this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.pinglun://评论
			if (atv == null) break;
			Intent intent = new Intent(getBaseContext(), PinglunActivity.class);
			// Comments use type 1, as do likes and favorites for this attraction; the reservation
			// message uses type 2.
			intent.putExtra("type", 1);
			intent.putExtra("type_id", atv.getId());
			startActivity(intent);
			break;
		case R.id.close_reser_dialog:
			reservation_dialog.setVisibility(View.GONE);
			break;
		// The message screen gets type 2 and the attraction id, and LiuyanActivity posts them
		// together with the text.
		case R.id.reservation_dialog_liuyan:
			reservation_dialog.setVisibility(View.GONE);
			Intent intent1 = new Intent(getBaseContext(),
					LiuyanActivity.class);
			intent1.putExtra("type", 2);
			intent1.putExtra("type_id",
					atv.getId());
			startActivity(intent1);
			break;
		case R.id.reservation_dialog_tel:
			LecoUtils.phoneCall(getBaseContext(), atv.getPhone());
			reservation_dialog.setVisibility(View.GONE);
			break;
		case R.id.collect:
			if (UserCache.userid == -1) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			} else {
				// At ctype 0 (collect icon) a tap calls cancelMyFavorite and moves to 1; at 1
				// (ccc11 icon) a tap calls addMyFavorite and moves to 0. The flag and icon are
				// switched right after the call, and at -1 nothing happens.
				if (ctype == 0) {
					GongTong.cancelMyFavorite(UserCache.userid, 1,
							atv.getId(), this);
					mCollect.setBackgroundResource(R.mipmap.ccc11);
					ctype = 1;
				} else if (ctype == 1) {
					GongTong.addMyFavorite(UserCache.userid, 1, atv.getId(),
							this);
					mCollect.setBackgroundResource(R.mipmap.collect);
					ctype = 0;
				}
			}
			break;
		case R.id.share:
			if (atv == null) break;
			showShare();
			break;
		default:
			break;
		}

	}
	
	
	
	 /**
     * 导航：先定位当前位置，再带着当前位置打开路线地图界面
     * 
     */
	private void getLocation(){
		
		// 先定位自己的当前位置点
		if (null != locationClient) {
			// An earlier client is destroyed first, so repeated taps on guide don't leave several
			// clients reporting to this listener.
			locationClient.onDestroy();
		}
		locationClient = new AMapLocationClient(getApplicationContext()); // 初始化定位
		locationOption = new AMapLocationClientOption(); // 初始化定位参数
		// 设置定位模式为低功耗模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		locationClient.setLocationListener(this);
		// 设置是否只定位一次
		locationOption.setOnceLocation(true);
		/**
		 * 设置是否需要显示地址信息
		 */
		locationOption.setNeedAddress(true);
		/**
		 * 设置定位参数
		 */
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);
		
	}
	    
	    private double latitude;
		private double longitude;
	  /**
	   * Created on the thread that builds the activity and overrides dispatchMessage, so every
	   * message arrives in this switch; only what == 1 does any work.
	   */
	  Handler mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// The fix's coordinates are kept in fields, the one-shot client is stopped,
					// and the route screen gets the current position as a NaviLatLng extra. The
					// attraction's own position was stored in Utils.lat/lng by the detail
					// callback.
					AMapLocation loc = (AMapLocation) msg.obj;
					 latitude = loc.getLatitude();
					 longitude = loc.getLongitude();
					MLog.e("定位 = latitude = "+ latitude +"  longitude = "+longitude);
					locationClient.stopLocation(); // 获取当前位置后，停止定位
					mHandler.sendEmptyMessage(2);
					
					Intent intent_map =new Intent(getBaseContext(), RouteMapActivity.class);
					intent_map.putExtra("NaviLatLng", new NaviLatLng(latitude, longitude));
		             startActivity(intent_map);
					
					break;
					
					
				default:
					break;
				}

			}
		  };
	
	
	

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Handed to mHandler, which was created with the activity, so the view and intent work
		// runs on that thread. A null location or one with an error code only shows a toast.
		if (location != null && location.getErrorCode() == 0) {
			Message msg = mHandler.obtainMessage();
			msg.obj = location;
			msg.what = 1;
			mHandler.sendMessage(msg);
		} else {
			
			Toast.makeText(getBaseContext(), "定位失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	@Override
	protected void onDestroy() {
		// Stops the SDK that showShare initialises and releases the client built by getLocation.
		super.onDestroy();
		// 关闭
		ShareSDK.stopSDK(this);
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		
	}

	/**
	 * 判断该景点是否被收藏
	 */

	public void isFavorite(int user_id, int type, int type_id, Context mContext) {
		// Public and takes its context as a parameter, yet its callback writes this activity's
		// ctype and mCollect.
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView content = (TextView) alertDialog.findViewById(R.id.hint_content);
		content.setText("正在获取数据...");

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
									// The data integer is stored as the favorite flag; 0 and 1
									// each pick an icon, and any other value is stored without
									// changing the icon.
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
	 * Holds -1 until isFavorite answers. It is declared after the methods that use it, which Java
	 * allows for fields.
	 */
	private int ctype = -1; //收藏功能专用


	private void showShare() {
		// The SDK is initialised again on every share tap.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(atv.getName());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		try {
			// Everything that can throw sits in this try, so a failure still opens the share
			// screen with the title and whatever was set before the failing call.
			oks.setTitleUrl(UrlConstant.SERVER_URL + "/" + atv.getHtmlPath());
			String introText = Jsoup.parse(atv.getAttraction_intro()).text();
			// The intro's HTML is reduced to plain text and cut to at most 30 chars: a 100-char
			// intro gives its first 30, and a 12-char intro is kept whole.
			oks.setText(introText.substring(0, Math.min(30, introText.length())));
			// The file at this path is whatever saveFileRunnable last wrote there.
			oks.setImagePath(ALBUM_PATH + mFileName);
			oks.setSiteUrl(UrlConstant.SERVER_URL + "/" + atv.getHtmlPath());
			oks.setUrl(UrlConstant.SERVER_URL + "/" + atv.getHtmlPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 评论文本
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 下载分享时使用的景点图片
	 */
	private Runnable connectNet = new Runnable() {
		// Runs on its own thread because Android does not allow network calls on the main thread.
		public void run() {
			try {
				InputStream in = getImageStream(filePath);
				// The stream is closed in finally, whether or not decoding succeeds.
				try {
					mBitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				// Only a decoded bitmap moves on, through connectHanlder, which then starts a
				// separate thread to write the file.
				if (mBitmap != null) {
					connectHanlder.sendEmptyMessage(0);
				} else {
					MLog.e("网上下载图片失败，所以导致你分享也是失败的，哇哈哈哈哈哈哈");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 通过网络获取图片
		 * 
		 * @param path
		 * @return
		 * @throws Exception
		 */
		public InputStream getImageStream(String path) throws Exception {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A 5-second connect timeout; the read timeout keeps its default.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// A 200 hands the connection to LecoUtils.disconnectOnClose for the returned stream;
			// any other code disconnects here and returns null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 如果请求成功
				return LecoUtils.disconnectOnClose(conn);
			}
			conn.disconnect();
			return null;
		}
	};
	/**
	 * Created when the activity's fields are initialised; every message, whatever its what value,
	 * starts saveFileRunnable.
	 */
	private Handler connectHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new Thread(saveFileRunnable).start();
		}
	};
	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Reads the mBitmap that connectNet set before it sent the message that led here.
				saveFile(mBitmap, mFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * mkdir creates only the last directory level, and the same file name is reused, so each save
	 * replaces the previous image.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// JPEG at quality 80 out of 100.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

}
