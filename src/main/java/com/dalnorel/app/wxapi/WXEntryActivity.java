/*
 * Receives WeChat SDK result intents and hands them to the application's IWXAPI. On a granted
 * login it fetches an access token and then the user's profile on worker threads. Each worker
 * sends one message to the handler, which either starts the next step or finishes the activity,
 * and wxUserInfo collects fields from both steps. On success the completed profile is stored in
 * AppContext with the need-login flag set, while any denial, cancellation, share result or failed
 * request just finishes the screen.
 */
package com.dalnorel.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppManager;
import com.dalnorel.model.WxThirdUserInfo;
import com.dalnorel.net.ApiService;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	 public static final int WEIXIN_LOGIN_RESPONSE_CODE = 0x1234;
	   /**
	    * Message.what values for the token step and the profile step.
	    */
	   protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
	   protected static final int RETURN_NICKNAME_UID = 1;
	private AppContext app;
	private  Bundle bundle;
	/**
	 * Filled in two stages: token and openid from the first handler case, profile fields from the
	 * second.
	 */
	private WxThirdUserInfo  wxUserInfo;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		app=(AppContext)getApplication();
		wxUserInfo = new WxThirdUserInfo();
		// handleIntent passes the intent's request or response to this activity's onReq or onResp.
		app.getiWxApi().handleIntent(getIntent(), this);
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RETURN_OPENID_ACCESSTOKEN:
					// Only a successful token result moves on to the user-info request; a failed
					// one finishes the screen.
					if (msg.arg1 == 1) {
						WxThirdUserInfo tempUserInfo = (WxThirdUserInfo)msg.obj;
						wxUserInfo.setWxAccessToken(tempUserInfo.getWxAccessToken());
						wxUserInfo.setWxOpenId(tempUserInfo.getWxOpenId());
						// The profile request reads the token and openid just copied into
						// wxUserInfo, so these two setters must run first.
						getUserWxInfo();
					} else {
						finish();
					}
					break;

				case RETURN_NICKNAME_UID:
					// A failed profile request leaves AppContext unchanged but still finishes the
					// screen.
					if (msg.arg1 == 1) {
						WxThirdUserInfo tempUserInfo	=(WxThirdUserInfo)msg.obj;
						wxUserInfo.setWxUserName(tempUserInfo.getWxUserName());
						wxUserInfo.setWxUserImage(tempUserInfo.getWxUserImage());
						wxUserInfo.setWxUserSex(tempUserInfo.getWxUserSex());
						wxUserInfo.setWxUnionid(tempUserInfo.getWxUnionid());
						wxUserInfo.setWxCountry(tempUserInfo.getWxCountry());
						wxUserInfo.setWxProvince(tempUserInfo.getWxProvince());
						wxUserInfo.setWxCity(tempUserInfo.getWxCity());
						app.setWxUserInfo(wxUserInfo);
						app.setNeedWxlogin(true);
					}
					finish();
					break;
				}
			}
		};
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResp reads the response from getIntent(), so the new intent replaces the launch one.
		setIntent(intent);
		app.getiWxApi().handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq request) {

	}

	@Override
	public void onResp(BaseResp resp0) {
		// The response is rebuilt from this activity's intent extras; its command type is resp0's.
		bundle = getIntent().getExtras();
		SendAuth.Resp resp = new SendAuth.Resp(bundle);
		/**
		 * errCode：0（用户确认Auth） -2（用户取消Auth） -4（用户拒绝Auth）。
		 */
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			switch (resp0.getType()) {
			// Only COMMAND_SENDAUTH with ERR_OK continues to the token request. Every other path finishes
			// the activity.
			case ConstantsAPI.COMMAND_SENDAUTH:
				// 获取用户信息中...
				String code = resp.code;
				getToken(code);
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				// 分享...
				finish();
				break;
			default:
				finish();

				break;
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			// 取消授权...
			switch (resp0.getType()) {
			// A cancelled request finishes the activity for every command type, including shares.
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				// 分享...
				finish();
				break;
			default:
				finish();
				break;
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
			// fail 分享...
			finish();
		} else {
			// fail 分享...
			finish();
		}
	}
	/**
	 * 获取AccessToken
	 * @param code 用户确认授权后返回的code
	 */
	private void getToken(String code)
	{
		// The finally block sends exactly one message per attempt: arg1 1 with the token result in
		// obj, or arg1 0 with obj left null when the request throws.
		new Thread()
		{
			public void run()
			{
				Message message = new Message();
				message.what = RETURN_OPENID_ACCESSTOKEN;
				try
				{
					WxThirdUserInfo tempWxInfo=ApiService.getWxUserToken(app, code);
					message.arg1 = 1;
					message.obj =tempWxInfo;
					
				} catch (Exception e)
				{
					e.printStackTrace();
					message.arg1=0;
				} finally
				{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserWxInfo()
	{
		// Token and openid are read on the calling thread into finals before the worker starts.
		final String accessToken=wxUserInfo.getWxAccessToken();
		final String openId=wxUserInfo.getWxOpenId();
		new Thread()
		{
			public void run()
			{
				Message message = new Message();
				message.what = RETURN_NICKNAME_UID;
				try
				{
					WxThirdUserInfo tempWxInfo=ApiService.getWxUserInfo(app, accessToken, openId);
					message.arg1 = 1;
					message.obj =tempWxInfo;
				} catch (Exception e)
				{
					message.arg1=0; 
					e.printStackTrace();
				} finally
				{
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	
}
