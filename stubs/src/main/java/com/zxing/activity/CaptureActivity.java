// Stand-in for the zxing QR scanner: instead of the camera, the user types the scanned text.
// On the button it hands the text on as the scanner does: it opens the app's scan result screen
// with the text as the "result" extra (the callers start the scanner for no result), and finishes.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText resultEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		resultEdit = new EditText(this);
		resultEdit.setHint("扫描内容");
		Button okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onScanned(resultEdit.getText().toString());
			}
		});
		layout.addView(resultEdit);
		layout.addView(okButton);
		setContentView(layout);
	}

	private void onScanned(String text) {
		if (text.length() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(this, "com.dalnorel.dalnorel.SaoMaResultActivity");
		intent.putExtra("result", text);
		startActivity(intent);
		finish();
	}
}
