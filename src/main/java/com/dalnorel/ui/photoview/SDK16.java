/*
 * Forwards a Runnable to View.postOnAnimation, a method added in API level 16.
 */
package com.dalnorel.ui.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 代表使用SDK4.1（API 16）中才有的类和方法去实现某种功能。
 * 
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View v,Runnable r){
		v.postOnAnimation(r);
	}
}
