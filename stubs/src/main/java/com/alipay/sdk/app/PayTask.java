// Stand-in for the Alipay SDK: the payment call. No Alipay is present, so pay() answers as a
// cancelled payment (6001) unless a test's own call to setNextResultStatus sets the status of the
// next payment (e.g. "9000", paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextResultStatus;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status;
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			status = nextResultStatus != null ? nextResultStatus : "6001";
			nextResultStatus = null;
		}
		String memo = "6001".equals(status) ? "操作已经取消。" : "";
		String result = "9000".equals(status) ? orderInfo : "";
		return "resultStatus={" + status + "};result={" + result + "};memo={" + memo + "}";
	}

	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
