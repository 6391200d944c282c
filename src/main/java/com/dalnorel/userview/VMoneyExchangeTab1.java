/*
 * Shows the vmoney_exchange_tab1 layout through SmallLoadingActivity; it holds no further logic or
 * state.
 */
package com.dalnorel.userview;

import android.os.Bundle;

import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;

public class VMoneyExchangeTab1  extends SmallLoadingActivity
{
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		super.setContentView(R.layout.vmoney_exchange_tab1);
	}
}
