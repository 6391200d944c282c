/*
 * Lets the user pick an image from the camera or the gallery, save it as a local JPEG and return
 * its path to the caller. The three buttons are wired in initListener; camera and gallery both go
 * through startForImage, and whichever activity answers reports back to onActivityResult. That
 * method writes the picture to a new file under the application's image directory, using
 * saveBitmap for a camera Bitmap and copyUri for a gallery Uri. It then finishes with the result
 * code that getResultCode maps from type. The type field is read once in onCreate and later used
 * for both the file name and the result code.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择上传图片：拍照或从相册选择。
 * The caller passes "type" (805 user image, 802 business logo at registration, 803 business
 * logo in the settings) and gets back, with the result code of that type, the local file of the
 * chosen image in the "filePath" extra.
 */
public class UploadImageActivity extends Activity {
	/** 用户头像 */
	private static final int TYPE_USER_IMAGE = 805;
	/** 商户注册时的商户logo */
	private static final int TYPE_COM_REGISTER_LOGO = 802;
	/** 商户资料设置中的商户logo */
	private static final int TYPE_COM_LOGO = 803;

	/**
	 * Request codes tell onActivityResult which source answered; a result with any other code is
	 * ignored and returns nothing to the caller.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private Button paiZhaoButton;//拍照
	private Button xiangCeButton;//相册
	private Button closeButton;//取消
	/**
	 * Stays 0 when the caller sends no "type" extra, which gives the result code RESULT_OK and a
	 * file name starting "upload_0_".
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.upload_image_bottom);
		// Read here, before any button can be pressed, so both the file name and the result code
		// later see the caller's value.
		type = getIntent().getIntExtra("type", 0);
		paiZhaoButton = (Button) super.findViewById(R.id.paizhao_but);
		xiangCeButton = (Button) super.findViewById(R.id.xiangce_but);
		closeButton = (Button) super.findViewById(R.id.close_dialog_but);
		initListener();
	}

	private void initListener() {
		paiZhaoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without EXTRA_OUTPUT the camera returns the picture as a Bitmap in "data".
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The result comes back to onActivityResult with requestCode REQUEST_CAMERA.
				startForImage(intent, REQUEST_CAMERA);
			}
		});
		xiangCeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_PICK on the external images table; the chosen picture comes back as a
				// content Uri in data.getData().
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startForImage(intent, REQUEST_GALLERY);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows a toast and keeps this screen open when no installed activity can handle the intent,
	 * instead of letting ActivityNotFoundException end the activity.
	 */
	private void startForImage(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			UIHelper.showToast(this, "无法打开图片选择");
		}
	}

	/**
	 * The result code each caller checks in onActivityResult for its type.
	 */
	private int getResultCode() {
		// For example, type 803 returns change_comlogo_response_code, and 0 or any unlisted type
		// falls through to RESULT_OK.
		switch (type) {
		case TYPE_USER_IMAGE:
			return AppStatus.change_userlogo_response_code;
		case TYPE_COM_REGISTER_LOGO:
			return AppStatus.upload_comlogo_response_code;
		case TYPE_COM_LOGO:
			return AppStatus.change_comlogo_response_code;
		default:
			return RESULT_OK;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves this chooser open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The name mixes the type and the current time, so type 805 at millis 1000 becomes
		// "upload_805_1000.jpg"; picks made in different milliseconds get different files.
		File targetFile = new File(((AppContext) getApplication()).getImagePath(),
				"upload_" + type + "_" + System.currentTimeMillis() + ".jpg");
		try {
			if (requestCode == REQUEST_CAMERA) {
				// getExtras() can be null, so it is checked before the "data" Bitmap is looked up;
				// a missing Bitmap also ends up here as null.
				Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (bitmap == null) {
					UIHelper.showToast(this, "获取图片失败");
					return;
				}
				// Any IOException from writing the file lands in the catch below, which shows a
				// toast, so no result is set.
				saveBitmap(bitmap, targetFile);
			} else if (requestCode == REQUEST_GALLERY) {
				Uri uri = data.getData();
				if (uri == null) {
					UIHelper.showToast(this, "获取图片失败");
					return;
				}
				// Copies the gallery bytes as they are, so the file may hold another format even
				// though its name ends in .jpg.
				copyUri(uri, targetFile);
			} else {
				// An unknown request code returns without setting a result and leaves the screen
				// open.
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			UIHelper.showToast(this, "图片保存失败");
			return;
		}
		// Runs only after a save has succeeded; every failure above returns before this point.
		Intent intent = new Intent();
		intent.putExtra("filePath", targetFile.getAbsolutePath());
		setResult(getResultCode(), intent);
		finish();
	}

	private void saveBitmap(Bitmap bitmap, File targetFile) throws IOException {
		// Creates the image directory if it is missing; if the file still cannot be opened,
		// FileOutputStream throws an IOException to the caller.
		targetFile.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(targetFile);
		try {
			// JPEG at quality 90, written straight into the file; the finally block closes the
			// stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} finally {
			os.close();
		}
	}

	private void copyUri(Uri uri, File targetFile) throws IOException {
		targetFile.getParentFile().mkdirs();
		// Some providers return null instead of throwing, so null is turned into an IOException
		// and gets the same "save failed" toast.
		InputStream is = getContentResolver().openInputStream(uri);
		if (is == null) {
			throw new IOException("cannot open " + uri);
		}
		OutputStream os;
		try {
			// If the output file cannot be opened, the input stream already opened is closed
			// before the exception is rethrown.
			os = new FileOutputStream(targetFile);
		} catch (IOException e) {
			is.close();
			throw e;
		}
		try {
			// The image is copied in 8192-byte chunks until read returns -1; a 20000-byte image
			// takes reads of 8192, 8192 and 3616 bytes.
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} finally {
			os.close();
			is.close();
		}
	}
}
