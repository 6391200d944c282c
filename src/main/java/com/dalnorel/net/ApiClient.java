/*
 * Sends requests with Commons HttpClient 3 and hands back the response body, fully read into
 * memory, as a string or a byte stream. Each call builds its own client through getHttpClient, so
 * no connection or cookie state carries over between requests, and every method releases its
 * connection in a finally block whether it succeeds or throws. execute is the entry for requests
 * whose body the caller built itself, such as multipart uploads.
 */
package com.dalnorel.net;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 网络请求：表单 POST 与 GET，编码 UTF-8，超时 20 秒，返回码不是 200 时抛出 AppException
 */
public class ApiClient {

	private static final String UTF_8 = "UTF-8";
	private static final int TIMEOUT_CONNECTION = 20 * 1000;
	private static final int TIMEOUT_SOCKET = 20 * 1000;

	/**
	 * A new client per call means settings here never leak between requests; changing a value here
	 * changes httpPost and httpGet but not execute, whose client the caller supplies.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		// DefaultHttpMethodRetryHandler with no arguments retries a failed method up to three
		// times, but not once the request has been fully sent.
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		// 设置连接超时时间
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
		// 设置读取数据超时时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpClient.getParams().setContentCharset(UTF_8);
		return httpClient;
	}

	/**
	 * 以表单方式 POST 参数（UTF-8 编码），返回响应内容（按 UTF-8 读取）
	 */
	public static String httpPost(AppContext app, String url, NameValuePair[] params) throws AppException, IOException {
		HttpClient httpClient = getHttpClient();
		PostMethod httpPost = new PostMethod(url);
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpPost.getParams().setContentCharset(UTF_8);
		// The form body is URL-encoded with the request charset, so the charset in this header has
		// to agree with the UTF-8 set above.
		httpPost.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		httpPost.setRequestBody(params);
		try {
			if (httpClient.executeMethod(httpPost) != HttpStatus.SC_OK) {
				throw new AppException("网络连接异常");
			}
			// Decodes the bytes as UTF-8 itself rather than using the response's declared charset;
			// a null body comes back as an empty string, never null.
			byte[] body = httpPost.getResponseBody();
			return body == null ? "" : new String(body, UTF_8);
		} finally {
			// Runs after the body has been copied into memory, so releasing the connection cannot
			// cut off what the caller reads.
			httpPost.releaseConnection();
		}
	}

	/**
	 * Runs a prepared POST, such as a multipart upload, and returns its response body. The
	 * connection is released whatever happens.
	 */
	public static String execute(HttpClient httpClient, PostMethod httpPost) throws AppException, IOException {
		try {
			// The caller's client and method settings are used as given; only the status check and
			// the release are added here.
			if (httpClient.executeMethod(httpPost) != HttpStatus.SC_OK) {
				throw new AppException("网络连接异常");
			}
			return httpPost.getResponseBodyAsString();
		} finally {
			httpPost.releaseConnection();
		}
	}

	/**
	 * GET 请求，返回响应内容的输入流（内容已全部读出，调用者关闭）
	 */
	public static InputStream httpGet(String url) throws AppException, IOException {
		HttpClient httpClient = getHttpClient();
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		try {
			if (httpClient.executeMethod(httpGet) != HttpStatus.SC_OK) {
				throw new AppException("网络连接异常");
			}
			byte[] body = httpGet.getResponseBody();
			// Copying before the finally matters: releasing the connection would otherwise end the
			// response stream. A null body becomes an empty stream, so reading simply hits end of
			// input.
			return new ByteArrayInputStream(body == null ? new byte[0] : body);
		} finally {
			httpGet.releaseConnection();
		}
	}
}
