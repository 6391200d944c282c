/*
 * Opens the 卡币账单 screen, with the caiwu_account layout and its own two tab activities; initTabs
 * builds both tabs and shows the first.
 */
package com.dalnorel.userview;

import android.os.Bundle;

import com.dalnorel.app.R;

/***
 * 卡币账单[收入，支出]
 * Hosts IntegralAccountTab1 (type 1) and IntegralAccountTab2 (type 2).
 */
public class IntegralAccountActivity extends AccountTabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs(R.layout.caiwu_account, "卡币账单", IntegralAccountTab1.class, IntegralAccountTab2.class);
	}
}
