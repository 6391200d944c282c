/*
 * Shows the signed-in user's QR code page, choosing one of two layouts by whether the login user
 * has a share user id. Both setup paths load the QR image through the universal image loader, show
 * the avatar from the app's cached bitmap or else start MyImageLoadTask3, and fill the name field.
 * The second layout also shows the share user id.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.net.MyImageLoadTask3;
import com.dalnorel.ui.CircleImageView;
import com.dalnorel.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的二维码页面
 */
public class MyEwmActivity extends SmallLoadingActivity {
	/**
	 * Set at the start of onCreate; both view setups read all login data through it.
	 */
	private AppContext app;
	private CircleImageView userImageView;
	private ImageView ewmImage;
	private TextView unameTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
        String shareUserId = app.getLoginUser().getShareUserId();
		// A non-empty share user id selects my_ewm2 and initView2, while null or empty selects
		// my_ewm and initView1. The content view must be set before either setup, because both
		// look views up by id.
		if(!StringUtils.isEmpty(shareUserId)) {
			super.setContentView(R.layout.my_ewm2);
			initView2();
		} else {
			super.setContentView(R.layout.my_ewm);
			initView1();
		}
	}
	
	private void initView1() {
		ewmImage = (ImageView) super.findViewById(R.id.ewm_image); // 二维码
		String url = app.getLoginUser().getFxEwmPath();
		ImageLoader.getInstance().displayImage(url, ewmImage, app.getOptions());
	   	userImageView = (CircleImageView) super.findViewById(R.id.jinbi_user_image);
        if(app.getUserImage() != null) {
        	userImageView.setImageBitmap(app.getUserImage());
        } else {
    		String imagePath = app.getLoginUser().getUserImageUrl();
    		// The task is executed with only the view as its argument, so the image URL is
    		// attached to the view as its tag first.
    		userImageView.setTag(imagePath);
    		MyImageLoadTask3 task = new MyImageLoadTask3(this,false);
    		task.execute(userImageView);
        }

		unameTextView = (TextView) super.findViewById(R.id.myname_text);
        String realName = app.getLoginUser().getUserName();
        String loginName = app.getUserName();

        // A name that is null, empty or exactly one space is replaced by the login name; two
        // spaces would still pass through unchanged.
        if(realName == null || realName.equals("") || realName.equals(" ")) {
        	realName = loginName;
        }
        
        unameTextView.setText("我是" + realName + "，");
	}
	
	private void initView2() {
		ewmImage = (ImageView) super.findViewById(R.id.ewm_image); // 二维码
		String url = app.getLoginUser().getFxEwmPath();
		ImageLoader.getInstance().displayImage(url, ewmImage, app.getOptions());
	   	userImageView = (CircleImageView) super.findViewById(R.id.jinbi_user_image);
        if(app.getUserImage() != null) {
        	userImageView.setImageBitmap(app.getUserImage());
        } else {
    		String imagePath = app.getLoginUser().getUserImageUrl();
    		userImageView.setTag(imagePath);
    		MyImageLoadTask3 task = new MyImageLoadTask3(this,false);
    		task.execute(userImageView);
        }

		unameTextView = (TextView) super.findViewById(R.id.myname_text);
        String realName = app.getLoginUser().getUserName();
        String loginName = app.getUserName();

        if(realName == null || realName.equals("") || realName.equals(" ")) {
        	realName = loginName;
        }
        
        unameTextView.setText(realName);
        
        TextView tjmTextView = (TextView) super.findViewById(R.id.my_tjm_text);
        String shareUserId = app.getLoginUser().getShareUserId();
        // Shown only in this layout, and onCreate has already checked that this same value is
        // non-empty.
        tjmTextView.setText(shareUserId);
	}
}
