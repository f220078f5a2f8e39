/*
 * Static helpers for the favorite and praise endpoints, plus two display helpers. Each network
 * method shows a modal progress dialog and posts the user id, client type, UserCache.token, type
 * and type_id to one UrlConstant endpoint through AsyncHttpTask. It dismisses the dialog when the
 * callback runs, and the add and cancel calls then report a 200 code through showCheckYNDialog.
 * getTime turns a timestamp string into a Chinese relative-age label.
 */
package com.talnemex.travel.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class GongTong {
	/**
	 * 添加收藏
	 * @param user_id
	 * @param type
	 * @param type_id
	 */
	public static void addMyFavorite(int user_id,int type,int type_id,final Context mContext){
		// A new progress dialog is made on each call and captured by the callback below, which is
		// the only place in this method that dismisses it.
		final AlertDialog alertDialog=new AlertDialog.Builder(mContext).create();
		// show() runs before setContentView so the progress layout replaces the AlertDialog's
		// default content rather than being replaced when the dialog builds its view; findViewById
		// below also needs that layout in place.
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView tv=(TextView) alertDialog.findViewById(R.id.hint_content);
		tv.setText("正在获取数据...");
		AsyncHttpTask httpTask=new AsyncHttpTask(mContext);
		HttpNameValuePairParams params=new HttpNameValuePairParams();
		params.add("user_id", user_id);
		params.add("client_type", "android");
		// The token is read from the static UserCache at call time, so it reflects whatever login
		// state is cached when this runs.
		params.add("token", UserCache.token);
		params.add("type", type);
		params.add("type_id", type_id);
		httpTask.asyncHttpPostTask(UrlConstant.addMyFavorite, params, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onComplete(String result) {
						// Dismissed first so the progress dialog closes on every response,
						// including empty or unparseable ones.
						alertDialog.dismiss();
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject jsonObject=new JSONObject(result);
								int code=jsonObject.getInt("code");
								// Only code 200 produces feedback; any other code, an empty result
								// or a JSONException leaves the user with no message beyond the
								// stack trace.
								if(code==200){
									GongTong.showCheckYNDialog(mContext, "收藏成功！", 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * 是否收藏
	 * @param user_id
	 * @param type
	 * @param type_id
	 */
	public static void isFavorite(int user_id,int type,int type_id,final Context mContext){
		// Same progress dialog and request shape as addMyFavorite, posted to
		// UrlConstant.isFavorite; the raw response is logged through MLog.
		final AlertDialog alertDialog=new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView tv=(TextView) alertDialog.findViewById(R.id.hint_content);
		tv.setText("正在获取数据...");
		AsyncHttpTask httpTask=new AsyncHttpTask(mContext);
		HttpNameValuePairParams params=new HttpNameValuePairParams();
		params.add("user_id", user_id);
		params.add("client_type", "android");
		params.add("token", UserCache.token);
		params.add("type", type);
		params.add("type_id", type_id);
		httpTask.asyncHttpPostTask(UrlConstant.isFavorite, params, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onComplete(String result) {
				alertDialog.dismiss();
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("code");
						MLog.e(result+"=========");
						if(code==200){
							jsonObject.getInt("data");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 取消收藏
	 * @param user_id
	 * @param type
	 * @param type_id
	 */
	public static void cancelMyFavorite(int user_id,int type,int type_id,final Context mContext){
		
		// Same request as addMyFavorite sent to UrlConstant.cancelMyFavorite; on code 200 a
		// single-button confirmation reports the removal.
		final AlertDialog alertDialog=new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView tv=(TextView) alertDialog.findViewById(R.id.hint_content);
		tv.setText("正在获取数据...");
		AsyncHttpTask httpTask=new AsyncHttpTask(mContext);
		HttpNameValuePairParams params=new HttpNameValuePairParams();
		params.add("user_id", user_id);
		params.add("client_type", "android");
		params.add("token", UserCache.token);
		params.add("type", type);
		params.add("type_id", type_id);
		httpTask.asyncHttpPostTask(UrlConstant.cancelMyFavorite, params, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onComplete(String result) {
				alertDialog.dismiss();
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("code");
						jsonObject.getString("msg");
						MLog.e(result+"========");
						if(code==200){
							GongTong.showCheckYNDialog(mContext, "已取消收藏！", 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 更新点赞数
	 * @param user_id
	 * @param type
	 * @param type_id
	 * @param mContext
	 */
	public static void updatePraiseSum(int user_id,int type,int type_id,final Context mContext){
		// Posts the same five parameters to UrlConstant.updatePraiseSum; the callback only closes
		// the progress dialog and parses the reply, showing no message.
		final AlertDialog alertDialog=new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView tv=(TextView) alertDialog.findViewById(R.id.hint_content);
		tv.setText("正在获取数据...");
		AsyncHttpTask httpTask=new AsyncHttpTask(mContext);
		HttpNameValuePairParams params=new HttpNameValuePairParams();
		params.add("user_id", user_id);
		params.add("client_type", "android");
		params.add("token", UserCache.token);
		params.add("type", type);
		params.add("type_id", type_id);
		httpTask.asyncHttpPostTask(UrlConstant.updatePraiseSum, params, new AsyncHttpTask.HttpGsonResponseListener() {
			@Override
			public void onComplete(String result) {
				alertDialog.dismiss();
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						jsonObject.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 
	 * @param activity
	 * @param title
	 * @param showNegative(0 代表否)
	 */
	public static void showCheckYNDialog(Context activity, String title, int showNegative) {
		// Both buttons share one listener that only dismisses, so the dialog carries no action
		// beyond acknowledgement.
		CheckYNDialog.Builder builder = new CheckYNDialog.Builder(activity);
		builder.setTitle(title);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
			builder.setPositiveButton("确定", onClickListener);
		// The confirm button is always added; a cancel button joins it only for a non-zero
		// showNegative, so the 0 passed by the favorite callbacks gives a single-button dialog.
		if (showNegative != 0) {//0代表false的
			builder.setNegativeButton("取消", onClickListener);
		}
		builder.create().show();
	}
	/**
	 * 时间
	 * @param time 格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(String time){
		String str="";
		// A new SimpleDateFormat on each call, reading the text in the device's default time zone.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=null;
		try {
			date =format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;//格式不符，不显示时间
		}
		// The LecoUtils.diffTime value divided by 1000 is treated as seconds; each branch below
		// truncates with integer division, so 5399 gives 89分钟前.
		long secondsAgo=LecoUtils.diffTime(date.getTime())/1000;//时差
		// Units are 60 s, 3600 s, one day, seven days, 30-day months and 365-day years; 7200 lands
		// in the hour branch as 2小时前, and 1209600 (14 days) in the week branch as 2星期前.
		if(secondsAgo>=60&&secondsAgo<3600){
			str=secondsAgo/60+"分钟前";
		}else if(secondsAgo>=3600&&secondsAgo<(3600*24)){
			str=secondsAgo/60/60+"小时前";
		}else if(secondsAgo>=(3600*24)&&secondsAgo<(3600*24*7)){
			str=secondsAgo/24/60/60+"天前";
		}else if(secondsAgo>=(3600*24*7)&&secondsAgo<3600*24*30){
			str=secondsAgo/7/24/60/60+"星期前";
		}else if(secondsAgo>=3600*24*30&&secondsAgo<365*24*3600){
			str=secondsAgo/30/24/60/60+"个月前";
		}else if(secondsAgo>=365*24*3600){
			str=secondsAgo/365/24/60/60+"年前";
		}else{
			// Anything under 60 seconds, including a negative value, reads as 刚刚.
			str="刚刚";
		}
		return str;
	}
}
