package com.dalnorel.userview;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnorel.app.R;

/***
 * 账户明细[收入，支出]: the tab host of the account log screens. It hosts a Tab1 (type 1) and a
 * Tab2 (type 2) screen under a title. The TabWidget is hidden; the two tab buttons of the layout
 * switch the tabs.
 */
public abstract class AccountTabHostActivity extends TabActivity {
	private TabHost tabHost;
	private TextView tab1Button;
	private TextView tab2Button;

	/**
	 * Sets the layout and the title, and adds the two tab screens.
	 */
	protected void initTabs(int layoutId, String title, Class<?> tab1, Class<?> tab2) {
		super.setContentView(layoutId);
		((TextView) super.findViewById(R.id.nav_header_name)).setText(title);
		tab1Button = (TextView) super.findViewById(R.id.account_tab1);
		tab2Button = (TextView) super.findViewById(R.id.account_tab2);

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("收入")
				.setContent(new Intent(this, tab1)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("支出")
				.setContent(new Intent(this, tab2)));

		tab1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		tab2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		showTab(0);
	}

	/**
	 * Shows tab 0 or 1 and marks its button.
	 */
	private void showTab(int index) {
		tabHost.setCurrentTab(index);
		tab1Button.setTextColor(index == 0 ? 0xFFE53935 : 0xFF212121);
		tab2Button.setTextColor(index == 1 ? 0xFFE53935 : 0xFF212121);
	}

	public void navBack(View v) {
		this.onBackPressed();
	}
}
