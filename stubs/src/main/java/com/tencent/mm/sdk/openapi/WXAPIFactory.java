// Stand-in for the WeChat SDK: creates the IWXAPI. The device has no WeChat: isWXAppInstalled()
// answers false, sendReq records the request and returns true. A pay request, a share and a
// sign-in are answered as WeChat would answer them, with the response in the extras of the app's
// entry screen: a pay opens wxapi.WXPayEntryActivity with a cancelled (unpaid) response unless a
// test queued a pay response; a share opens wxapi.WXEntryActivity with a sent (ERR_OK) one; a
// sign-in opens it with a one-time code issued for the WeChat user signed in on this device
// (DEVICE_OPENID), which WeChat's sign-in server takes back with takeAuthCode. No other answer
// comes back by itself. A test plays WeChat with the static hooks: setWXAppInstalled, getLastReq,
// and queueResp (the next handleIntent of an intent without a response puts the queued response
// into the intent's extras, as WeChat would send it, and hands it to the handler). So a payment is
// never paid unless a test queues a paid response.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class WXAPIFactory {

	private static boolean wxAppInstalled;
	private static BaseReq lastReq;
	private static final Deque<BaseResp> queuedResps = new ArrayDeque<BaseResp>();
	/** The WeChat user signed in to WeChat on this device. */
	public static final String DEVICE_OPENID = "oDalnoRelWx00000000000000001";
	private static final Map<String, String> authCodes = new HashMap<String, String>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	public static synchronized void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static synchronized BaseReq getLastReq() {
		return lastReq;
	}

	public static synchronized void queueResp(BaseResp resp) {
		queuedResps.add(resp);
	}

	/** The openid a sign-in code was issued for, once (null for an unknown or used code). */
	public static synchronized String takeAuthCode(String code) {
		return authCodes.remove(code);
	}

	/** The user confirms the sign-in: a one-time code for the device's WeChat user. */
	private static synchronized SendAuth.Resp authResp(SendAuth.Req req) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = UUID.randomUUID().toString().replace("-", "");
		resp.state = req.state;
		authCodes.put(resp.code, DEVICE_OPENID);
		return resp;
	}

	public static synchronized void reset() {
		wxAppInstalled = false;
		lastReq = null;
		queuedResps.clear();
	}

	private static class WXApi implements IWXAPI {

		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			synchronized (WXAPIFactory.class) {
				return wxAppInstalled;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp = null;
			synchronized (WXAPIFactory.class) {
				lastReq = req;
				if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
					for (Iterator<BaseResp> it = queuedResps.iterator(); resp == null && it.hasNext();) {
						BaseResp queued = it.next();
						if (queued.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
							resp = queued;
							it.remove();
						}
					}
				}
			}
			String entry = null;
			if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				if (resp == null) {
					resp = new PayResp();
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				}
				entry = ".wxapi.WXPayEntryActivity";
			} else if (req instanceof SendMessageToWX.Req || req instanceof SendAuth.Req) {
				resp = req instanceof SendAuth.Req ? authResp((SendAuth.Req) req) : new SendMessageToWX.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = req.transaction;
				entry = ".wxapi.WXEntryActivity";
			}
			if (entry != null) {
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				Intent intent = new Intent().setClassName(context, context.getPackageName() + entry);
				context.startActivity(intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent != null && intent.hasExtra("_wxapi_command_type")) {
				Bundle extras = intent.getExtras();
				int type = extras.getInt("_wxapi_command_type");
				BaseResp resp = type == ConstantsAPI.COMMAND_PAY_BY_WX ? new PayResp(extras)
						: type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? new SendMessageToWX.Resp() : new SendAuth.Resp(extras);
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
			BaseResp resp;
			synchronized (WXAPIFactory.class) {
				resp = queuedResps.poll();
			}
			if (resp == null) {
				return false;
			}
			if (intent != null) {
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				intent.putExtras(extras);
			}
			handler.onResp(resp);
			return true;
		}
	}
}
