/*
 * Static helpers with no shared state: a network check, an HTTP stream that disconnects on close,
 * thumbnail decoding, keyboard and phone-call intents, checking and masking phone numbers, and DES
 * with Base64 text. encryptToDES and decryptByDES round-trip only with the same key.
 */
package com.talnemex.travel.client.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LecoUtils {

	/** 当前网络是否连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 连接的输入流，关闭时一并断开连接 */
	public static InputStream disconnectOnClose(final HttpURLConnection conn) throws IOException {
		return new FilterInputStream(conn.getInputStream()) {
			@Override
			public void close() throws IOException {
				// disconnect sits in finally, so the connection is released even when closing the
				// stream throws.
				try {
					super.close();
				} finally {
					conn.disconnect();
				}
			}
		};
	}

	/** 按宽高缩小读取图片，再按原比例缩到 width x height 以内（小图不放大）；读不出图片时返回 null */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions. outWidth and outHeight are set to -1 when the
		// file can't be decoded, which makes be negative and so 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Integer division gives a whole-number subsample factor. For 800x600 into 400x400 it is
		// min(2, 1) = 1, so the full image is decoded; a picture smaller than the box gives 0,
		// which is raised to 1.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Keeps proportions: the 800x600 example scales by min(1, 0.5, 0.667) = 0.5 to 400x300. A
		// 40x30 picture gets 1 and comes back unscaled.
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		if (scale == 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** 隐藏软键盘 */
	public static void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 拨打电话 */
	public static void phoneCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// Needed when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 大陆手机号：11位，1开头，第二位3-9 */
	public static boolean isMobileNO(String mobiles) {
		// 13800138000 passes. 12800138000 fails on its second digit, and a 10-digit number fails
		// on length.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/** 138****8000：保留前3位和后4位，不足11位原样返回 */
	public static String replacePhoneWithStar(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		// 13800138000 becomes 138****8000; a longer string keeps its first 3 and last 4
		// characters, with four stars between them.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** 现在与给定时间相差的毫秒数（给定时间在过去时为正） */
	public static long diffTime(long time) {
		return System.currentTimeMillis() - time;
	}

	/** DES 加密，结果 Base64 */
	public static String encryptToDES(String data, String key) {
		try {
			// ECB with PKCS5 padding, so the same text and key always give the same ciphertext.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
			// NO_WRAP leaves out line breaks, and decryptByDES decodes with the same flag.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** DES 解密，失败返回 null */
	public static String decryptByDES(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
			// Bad Base64, a wrong key or bad padding all land in the catch and give null.
			return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
