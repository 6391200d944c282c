package com.dalnorel.dalnorel;

import android.app.Activity;

/**
 * 空的Activity
 * 
 */
public class EmptyActivity extends Activity {

}
