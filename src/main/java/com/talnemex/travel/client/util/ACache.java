/*
 * Stores Serializable objects with Java object streams, one file per key, in a folder under the
 * app cache directory. get builds a new instance on each call, but all instances point at the same
 * folder, so a value written through one is read by any other. The static openorclose flag sits
 * beside the cache and is never written to disk.
 */
package com.talnemex.travel.client.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：每个key一个文件，保存在 cacheDir/ACache 下，重启后仍在。
 */
public class ACache {
	/** 语音自动播放开关（OpenCloseVicon 切换，MapActivity 读取），只在进程内有效，默认关闭 */
	public static boolean openorclose = false;

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * Replaces any earlier file for the same key. Errors are printed and swallowed, and the stream
	 * is closed in finally either way.
	 */
	public void put(String key, Serializable value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 没有或读不出时返回 null */
	public Object getAsObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when no file exists for the key.
	 */
	public boolean remove(String key) {
		return new File(dir, key).delete();
	}
}
