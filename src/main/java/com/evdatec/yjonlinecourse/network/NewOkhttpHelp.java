/*
 * Sends platform requests on a shared OkHttp client and hands each outcome back on a chosen
 * thread. A subclass implements onJsonData and onErrorData. excuteAsync builds and enqueues the
 * request, and the OkHttp callback posts the result through the Handler bound to the constructor's
 * Looper.
 */
package com.evdatec.yjonlinecourse.network;

import android.os.Handler;
import android.os.Looper;

import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 平台接口请求：1 GET（参数拼在地址后），2 POST表单；每个请求带上登录令牌，
 * 结果回调在构造时给定的Looper上执行
 */
public abstract class NewOkhttpHelp {

	/**
	 * Shared by all instances, so every request uses one connection pool and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	private final Handler handler;

	public NewOkhttpHelp(Looper looper) {
		handler = new Handler(looper);
	}

	public abstract void onJsonData(String json);

	public abstract void onErrorData();

	public void excuteAsync(int type, String url, HashMap<String, String> params) {
		// The token is read when the request is built, so a later login affects only later
		// requests.
		Request.Builder builder = new Request.Builder().header("token", Constant.TOKEN == null ? "" : Constant.TOKEN);
		try {
			// Type 2 posts a form, with null values sent as empty fields. Any other type sends a
			// GET with params in the query, e.g. {"uuid":"a"} gives ?uuid=a.
			if (type == 2) {
				FormBody.Builder form = new FormBody.Builder();
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
					}
				}
				builder.url(url).post(form.build());
			} else {
				HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						urlBuilder.addQueryParameter(e.getKey(), e.getValue());
					}
				}
				builder.url(urlBuilder.build());
			}
		} catch (Exception e) {
			// HttpUrl.get throws for a malformed address; the caller then gets onErrorData and no
			// request is sent.
			MLog.e("NewOkhttpHelp", "bad url:" + url);
			postError();
			return;
		}
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				postError();
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Statuses outside 200 to 299 count as errors; the finally block still closes
					// the response.
					if (!response.isSuccessful()) {
						postError();
						return;
					}
					// The body is read here on the OkHttp thread, and only the string is posted to
					// the handler.
					final String json = response.body().string();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onJsonData(json);
						}
					});
				} catch (IOException e) {
					postError();
				} finally {
					response.close();
				}
			}
		});
	}

	private void postError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onErrorData();
			}
		});
	}
}
