/*
 * Shows a dialog-style screen with up to two support numbers from AppContext's SiteInfo. Each
 * button that has a number dials it, a button without one is hidden, and the close button finishes
 * the screen.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.SiteInfo;

/**
 * 拨打客服电话对话框：显示站点信息中的两个客服电话（help_phone, help_phone2），点击即拨打
 */
public class CallPhoneDialog extends Activity {
	private Button callPhoneButton;//客服电话1
	private Button callPhoneButton2;//客服电话2
	private Button closeDialogButton;//关闭对话框
	/**
	 * These stay null when no site info is loaded. A hidden button cannot be clicked, so callPhone
	 * only receives non-blank numbers.
	 */
	private String phone1;
	private String phone2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.call_phone_bottom);
		callPhoneButton = (Button) super.findViewById(R.id.call_phone_but);
		callPhoneButton2 = (Button) super.findViewById(R.id.call_phone_but2);
		closeDialogButton = (Button) super.findViewById(R.id.close_dialog_but);
		// The numbers come from the site settings loaded at start; a number that is missing
		// (settings not loaded yet, or empty) hides its button.
		SiteInfo siteInfo = ((AppContext) getApplication()).getSiteInfo();
		if (siteInfo != null) {
			phone1 = siteInfo.getHelpPhone1();
			phone2 = siteInfo.getHelpPhone2();
		}
		setPhoneButton(callPhoneButton, phone1);
		setPhoneButton(callPhoneButton2, phone2);
		initListener();
	}

	private void setPhoneButton(Button button, String phone) {
		// A whitespace-only number counts as missing, so it hides the button too.
		if (phone == null || phone.trim().length() == 0) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(phone);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		callPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone(phone1);
			}
		});
		callPhoneButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone(phone2);
			}
		});
		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only finishes this screen; nothing is returned to the caller.
				finish();
			}
		});
	}

	/**
	 * ACTION_CALL starts the call directly (CALL_PHONE permission), as CallPhoneDialog2 does.
	 */
	private void callPhone(String phone) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// The number is trimmed before the tel: URI is built, so surrounding spaces from the
		// settings do not reach the dialer.
		intent.setData(Uri.parse("tel:" + phone.trim()));
		startActivity(intent);
	}
}
