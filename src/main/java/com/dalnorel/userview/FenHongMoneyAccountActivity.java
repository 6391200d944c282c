/*
 * Opens the 消费明细 screen, sharing the caiwu_account layout with the other account screens but with
 * its own tab activities; initTabs shows the first tab.
 */
package com.dalnorel.userview;

import android.os.Bundle;

import com.dalnorel.app.R;

/***
 * 消费明细[收入，支出]
 * Hosts FenHongMoneyAccountTab1 (type 1) and FenHongMoneyAccountTab2 (type 2).
 */
public class FenHongMoneyAccountActivity extends AccountTabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs(R.layout.caiwu_account, "消费明细", FenHongMoneyAccountTab1.class, FenHongMoneyAccountTab2.class);
	}
}
