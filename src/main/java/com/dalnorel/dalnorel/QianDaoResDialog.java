/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.os.Bundle;

public class QianDaoResDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
