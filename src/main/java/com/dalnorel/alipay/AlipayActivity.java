/*
 * Shows a web payment page in a WebView with JavaScript enabled, plus buttons for back, reload and
 * close. A progress bar tracks page loading. onCreate sets the layout, then initView finds the
 * views, configures the WebView and starts the load, and then initListener wires the buttons. That
 * order matters because the listeners need the buttons that initView looks up. The hardware back
 * key steps back through the WebView history before it leaves the screen.
 */
package com.dalnorel.alipay;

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

/**
 * @ClassName: AlipayActivity
 * @Description:支付宝网页支付
 */
public class AlipayActivity extends Activity {

    private WebView adWebView;
    private Button backBut;
    private Button closeBut;
    private String webUrl;
    private Button shuaxinBut;
    private MyProgressBar webViewProgress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.alipay_web_view);
        initView();
        initListener();
    }

    /**
     * The back key is consumed only when the WebView has history, and it steps back one page.
     * Every other case goes to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCoder, final KeyEvent event) {

        boolean consumed = false;
        if (adWebView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
            adWebView.goBack();
            consumed = true;
        }
        return consumed || super.onKeyDown(keyCoder, event);
    }

    private void initView() {

        this.getIntent();
        webUrl = "https://www.shop.example/app/alipay/index.php";

        webViewProgress = (MyProgressBar) super
                .findViewById(R.id.web_view_progress);
        adWebView = (WebView) super.findViewById(R.id.alipay_web_view);
        backBut = (Button) super.findViewById(R.id.windows_back);

        closeBut = (Button) super.findViewById(R.id.close_windows);

        // 配置webview
        adWebView.setWebViewClient(new MyWebViewClient());
        adWebView.setWebChromeClient(new MyWebChromeClient());
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setNeedInitialFocus(true);

        // Loading starts here in initView, before any button listener exists.
        adWebView.loadUrl(webUrl);

        // This must be looked up before initListener runs, or setting its listener would throw a
        // NullPointerException.
        shuaxinBut = (Button) super.findViewById(R.id.web_shuaxin);
    }

    private void initListener() {

        closeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                finish();
            }
        });

        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Unlike the back key, this button calls goBack without checking canGoBack.
                adWebView.goBack();
            }
        });

        shuaxinBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                adWebView.reload();
            }
        });
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int progress) {

            webViewProgress.setProgress(progress);

            // Progress runs from 0 to 100. The bar is hidden at 100 and shown again for any lower
            // value, such as when a new page starts or a reload begins.
            if (progress == 100) {
                webViewProgress.setVisibility(View.GONE);
            } else {
                webViewProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {

            // Delegating to the default returns false, so the WebView itself loads every link.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                                    final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
