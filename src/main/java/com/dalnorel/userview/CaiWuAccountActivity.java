/*
 * Opens the 消费账单 screen, with the caiwu_account layout and its two tab activities; initTabs builds
 * the tabs and shows the first.
 */
package com.dalnorel.userview;

import android.os.Bundle;

import com.dalnorel.app.R;

/***
 * 消费账单[收入，支出]
 * Hosts CaiwuAccountTab1 (type 1) and CaiwuAccountTab2 (type 2).
 */
public class CaiWuAccountActivity extends AccountTabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate because initTabs sets the content view.
		initTabs(R.layout.caiwu_account, "消费账单", CaiwuAccountTab1.class, CaiwuAccountTab2.class);
	}
}
