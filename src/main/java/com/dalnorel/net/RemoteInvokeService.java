/*
 * Wraps an Activity, a WebView and a fixed URL so that callers can open the system wireless
 * settings or reload that URL in the view.
 */
package com.dalnorel.net;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public class RemoteInvokeService {
	private Activity context;
	private WebView webView;
	private String url;

	public RemoteInvokeService(Activity activity, WebView webView, String url) {
		this.context = activity;
		this.webView = webView;
		this.url = url;
	}

	public void goNetSetting() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		// Request code 0 sends the settings screen's result back to the wrapped activity's
		// onActivityResult.
		context.startActivityForResult(intent, 0);
	}

	public void reload() {
		webView.loadUrl(url);
	}
}
