/*
 * Wraps one lazily created AsyncHttpClient behind a synchronized getInstance, and every POST runs
 * setProxy before it is sent. The post without params delegates to the params version with null,
 * so both paths pick up the proxy. Results reach the given response handler asynchronously.
 */
package com.velnono.shengduoduo.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求工具：全局共用一个 AsyncHttpClient。
 * 设置了系统属性 http.proxyHost / http.proxyPort 时，每次请求前把代理交给客户端
 */
public class HttpClientUtil {

	private static HttpClientUtil instance;

	private AsyncHttpClient client;

	private HttpClientUtil() {
		client = new AsyncHttpClient() {
			/** 每个请求在共用的 HttpContext 之上有自己的一层，并发请求不再互相读到对方的连接 */
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two clients. The single instance
	 * then lasts for the life of the process.
	 */
	public static synchronized HttpClientUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClientUtil();
		}
		return instance;
	}

	/** POST 请求，带参数 */
	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		setProxy();
		client.post(context, url, params, handler);
	}

	/** POST 请求，不带参数 */
	public void post(Context context, String url, AsyncHttpResponseHandler handler) {
		post(context, url, null, handler);
	}

	/** 读取系统代理设置，有则交给客户端 */
	private void setProxy() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		// Both properties must be non-empty. A port of " 8080 " is trimmed and sets port 8080. A
		// port such as "80a" throws NumberFormatException, which is caught and printed, so the
		// request still goes out without a new proxy being set.
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
			try {
				client.setProxy(host, Integer.parseInt(port.trim()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
