/*
 * Generic in-app browser that loads the URL passed in the "url" extra with JavaScript enabled and
 * offers close, back and reload buttons. MyWebChromeClient mirrors load progress into a progress
 * bar and hides it at 100, while MyWebViewClient shows a toast for each load error. The hardware
 * Back key walks the page history before leaving the activity.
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
import android.widget.Toast;

import com.dalnorel.app.R;
import com.dalnorel.ui.MyProgressBar;

/**
 * 通用的webViewActivity
 */
public class AllWebViewActivity extends Activity {
    private Button closeBut;//关闭这个webView动作
    private Button backBut;//后退
    private Button shuaxinBut;//刷新按钮
    private WebView  allWebView;
    private String webUrl;
    private MyProgressBar webViewProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.all_web_view);
        initView();
        initListener();
    }
    //监听按键事件
    public boolean onKeyDown(int keyCoder, KeyEvent event) {//如果用户点击了手机上面的返回按键
        // Back with page history steps back and consumes the key. Otherwise super.onKeyDown
        // handles the key.
        boolean isBool=false;
        if (allWebView.canGoBack() &&keyCoder==KeyEvent.KEYCODE_BACK) {
            allWebView.goBack();
            isBool=true;
        }
        return isBool || super.onKeyDown(keyCoder, event);
    }
    //初始化控件
    private void initView(){
        webUrl=getIntent().getStringExtra("url");
        webViewProgress=(MyProgressBar)super.findViewById(R.id.web_view_progress);
        allWebView=(WebView)super.findViewById(R.id.all_web_view);
        backBut=(Button)super.findViewById(R.id.windows_back);
        closeBut=(Button)super.findViewById(R.id.close_windows);
        allWebView.setWebViewClient(new MyWebViewClient());//初始化webViewClient对象
        allWebView.setWebChromeClient(new MyWebChromeClient());//设置chrome对象
        allWebView.getSettings().setJavaScriptEnabled(true);
        allWebView.getSettings().setNeedInitialFocus(true);

        // Loading starts here, and initListener runs only after initView, so every button is
        // looked up before any listener is attached.
        allWebView.loadUrl(webUrl);
        shuaxinBut=(Button)super.findViewById(R.id.web_shuaxin);
    }
    /**
     * 初始化事件
     */
    private void initListener(){
        closeBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Replacing the page with a blank one before finishing stops whatever the current
                // page is still loading or running.
                allWebView.loadUrl("about:blank");
                finish();
            }
        });
        backBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                allWebView.goBack();
            }
        });
        shuaxinBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                allWebView.reload();
            }
        });
    }


    //头部返回按钮
    public void navBack(View view){
        // Calls onBackPressed directly, so unlike the hardware Back key handled in onKeyDown it
        // does not step back through page history.
        onBackPressed();
    }


    /**
     * Drives the progress bar; for example progress 40 shows the bar at 40, and only exactly 100
     * hides it until the next load reports a lower value.
     */
    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webViewProgress.setProgress(newProgress);
            if(newProgress==100){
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


    /**
     *重写WebViewClient初始化WebView
     */
    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default, under which the WebView itself loads clicked links instead of
            // handing them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(AllWebViewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
        }

    }
}
