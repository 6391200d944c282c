/*
 * Opens the 余额明细 screen, with the caiwu_account layout and its two tab activities; initTabs builds
 * the tabs and shows the first.
 */
package com.dalnorel.userview;

import android.os.Bundle;

import com.dalnorel.app.R;

/***
 * 余额明细[收入，支出]
 * Hosts MoneyAccountTab1 (type 1) and MoneyAccountTab2 (type 2).
 */
public class MoneyAccountActivity extends AccountTabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs(R.layout.caiwu_account, "余额明细", MoneyAccountTab1.class, MoneyAccountTab2.class);
	}
}
