/*
 * Sends a JSON body by POST to SERVER/method on a new thread and reports back through
 * OnNetResultListener. The body text can be built with getJsonStr; the reply text goes to
 * onNetResult on that background thread, then onNetComplete runs on the main thread through
 * handler. The volatile task field holds the latest request: a newer requestNet or a cancelTask
 * call makes an older thread drop its callbacks.
 */
package com.MIRIVO.sph.net;

import android.os.Handler;
import android.os.Looper;

import com.MIRIVO.sph.listener.OnNetResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向服务器 POST JSON 请求，结果回调给 OnNetResultListener
 */
public class NetController {
	/** 服务器地址，由系统属性 sph.server 设置 */
	public static String SERVER = System.getProperty("sph.server",
			"http://localhost:8080");
	private static final int TIMEOUT = 15000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile Thread task;

	public String[] getStrArr(String... strs) {
		return strs;
	}

	public String getJsonStr(String[] keys, String[] values)
			throws JSONException {
		JSONObject jobj = new JSONObject();
		// Keys and values pair by index: a values array shorter than keys throws
		// ArrayIndexOutOfBoundsException, and any extra values are ignored.
		for (int i = 0; i < keys.length; i++) {
			jobj.put(keys[i], values[i]);
		}
		return jobj.toString();
	}

	/**
	 * 在后台线程中请求 SERVER/method；有返回时先调用 onNetResult，
	 * 然后在 UI 线程中调用 onNetComplete
	 */
	public void requestNet(final String method, final String param,
			final OnNetResultListener listener, final int flag) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Kept because inside the Runnable below, this would mean the Runnable, not the
				// thread.
				final Thread self = this;
				String result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SERVER
							+ "/" + method).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(param.getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
					in.close();
					result = body.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (task != self) {
					return;
				}
				// A failed connection, a timeout or an error status that makes getInputStream
				// throw leaves result null, so only onNetComplete is called.
				if (result != null) {
					listener.onNetResult(result, flag);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, since cancelTask or a newer request
						// may have run after the post; task is cleared before the callback.
						if (task == self) {
							task = null;
							listener.onNetComplete(flag);
						}
					}
				});
			}
		};
		task = thread;
		thread.start();
	}

	public void cancelTask() {
		task = null;
	}
}
