/*
 * Shows a web page in a WebView, loading the URL passed as the "result" extra. A chrome client
 * mirrors load progress on a progress bar and hides it when loading completes. The back key first
 * walks the page history and leaves the screen only once there is none. Buttons close the screen,
 * go back a page, or reload.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dalnorel.app.R;
import com.dalnorel.ui.MyProgressBar;

public class SaoMaResultActivity extends Activity {
	
	private MyProgressBar webViewProgress;
	private WebView adWebView;
	private Button backBut;
	private Button closeBut;
	private Button shuaxinBut;
	
	private String webUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.saoma_result);
		
		this.initView();
		this.initListener();
	}
	
	public void navBack(View v){
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// If the page has history, the WebView consumes back and true is returned; otherwise, or
		// for other keys, default handling runs, so back on the first page leaves the activity.
		boolean backDone = false;
		if (adWebView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
			adWebView.goBack();
			backDone = true;
		}
		if (!backDone) {
			return super.onKeyDown(keyCoder, event);
		}
		return backDone;
	}
	
	private void initView(){
		this.webUrl = this.getIntent().getStringExtra("result");
		
		webViewProgress = (MyProgressBar) super.findViewById(R.id.web_view_progress);
		adWebView = (WebView) super.findViewById(R.id.ad_web_view);
		backBut = (Button) super.findViewById(R.id.windows_back);
		closeBut = (Button) super.findViewById(R.id.close_windows);
		// Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		adWebView.setWebViewClient(new MyWebViewClient());
		adWebView.setWebChromeClient(new MyWebChromeClient());
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.getSettings().setNeedInitialFocus(true);
		adWebView.loadUrl(this.webUrl);
		shuaxinBut = (Button) super.findViewById(R.id.web_shuaxin);
		
	}

	private void initListener(){
		closeBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaoMaResultActivity.this.finish();
			}
		});
		
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adWebView.goBack();
			}
		});
		
		shuaxinBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adWebView.reload();
			}
		});
	}
	
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100; the bar hides only at exactly 100 and shows again
			// whenever a new load reports less.
			webViewProgress.setProgress(newProgress);
			if(newProgress == 100){
				webViewProgress.setVisibility(View.GONE);
			}else{
				webViewProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default returns false, so the WebView loads every URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
