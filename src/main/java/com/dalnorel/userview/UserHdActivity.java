/*
 * Shows the fixed account_user_hd layout, and its back control simply calls onBackPressed.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.view.View;

import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;

public class UserHdActivity extends SmallLoadingActivity {	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.account_user_hd);
	}

	@Override
	public void navBack(View view) {
		onBackPressed();
	}

}
