/*
 * Opens the 金币明细 screen, the only one here with the vmoney_account layout; initTabs builds the two
 * tabs and shows the first.
 */
package com.dalnorel.userview;

import android.os.Bundle;

import com.dalnorel.app.R;

/***
 * 金币明细[收入，支出]
 * Hosts VMoneyAccountTab1 (type 1) and VMoneyAccountTab2 (type 2).
 */
public class VMoneyAccountActivity extends AccountTabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs(R.layout.vmoney_account, "金币明细", VMoneyAccountTab1.class, VMoneyAccountTab2.class);
	}
}
