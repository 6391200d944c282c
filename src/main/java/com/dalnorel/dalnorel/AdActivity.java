/*
 * Displays the web page given by the "url" extra inside a WebView, with buttons to go back, reload
 * and close, and a progress bar that follows loading. URLs with one fixed prefix are handed to an
 * external viewer instead, and the activity finishes at once. Every link followed inside the page
 * loads in the same WebView, so the Back key and the back button walk that page history.
 */
package com.dalnorel.dalnorel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.dalnorel.app.R;
import com.dalnorel.ui.MyProgressBar;
import com.dalnorel.util.UIHelper;

public class AdActivity extends Activity {
	
	private WebView adWebView;
	private MyProgressBar webViewProgress;
	private Button shuaxinBut;
	private Button closeBut;
	private Button backBut;
	
	private String webUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ad_web_view);
		initView();
		initListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history while there is one. Once the first page is reached, the key
		// goes to the default handling.
		if (adWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			adWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {
		// initView must run before initListener, because the buttons that initListener wires are
		// looked up here, including the refresh button at the end.
		webUrl = this.getIntent().getStringExtra("url");
		webViewProgress = (MyProgressBar) super.findViewById(R.id.web_view_progress);
		adWebView = (WebView) super.findViewById(R.id.ad_web_view);
		backBut = (Button) super.findViewById(R.id.windows_back);
		closeBut = (Button) super.findViewById(R.id.close_windows);
		
		adWebView.setWebViewClient(new MyWebViewClient());
		adWebView.setWebChromeClient(new MyWebChromeClient());
		adWebView.getSettings().setSaveFormData(true);
		WebSettings settings = adWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load come from the network rather than from the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		adWebView.getSettings().setNeedInitialFocus(true);
		// Matching URLs are opened with ACTION_VIEW and this activity finishes; initListener still
		// runs afterwards in onCreate.
		if (webUrl.startsWith("http://dd.m.taobao.com")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri contentUrl = Uri.parse(webUrl);
			intent.setData(contentUrl);
			startActivity(intent);
			UIHelper.showToastLong(this, "访问限制，正在打开外部浏览器...");
			finish();
		} else {
			adWebView.loadUrl(webUrl);
		}
		shuaxinBut = (Button) super.findViewById(R.id.web_shuaxin);
	}
	
	private void initListener() {
		closeBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AdActivity.this.finish();
			}
		});
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				adWebView.goBack();
			}
		});
		shuaxinBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				adWebView.reload();
			}
		});
	}
	
	/**
	 * Unlike the Back key path in onKeyDown, this does not step through page history and goes
	 * straight to onBackPressed.
	 */
	public void navBack(View view) {
		onBackPressed();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every link inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A toast appears for each load error the WebView reports.
			Toast.makeText(AdActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar tracks progress from 0 to 100 and is hidden only at 100, so any new load
			// shows it again.
			webViewProgress.setProgress(newProgress);
			if(newProgress ==100 ){
				webViewProgress.setVisibility(View.GONE);
			} else {
				webViewProgress.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
}
