/*
 * Declares an Activity subclass that adds no behavior of its own.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;

public class ComNavigatorActivity extends Activity {

}
