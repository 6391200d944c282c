package com.dalnorel.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnorel.app.AppContext;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen when a WeChat Pay payment ends. The result code is left in
 * app.weixinPayStatus (0 paid, -2 cancelled, other an error) for the paying screen, which reads it
 * in onResume; then this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		if (!app.getiWxApi().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		app.getiWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			app.weixinPayStatus = resp.errCode;
		}
		finish();
	}
}
