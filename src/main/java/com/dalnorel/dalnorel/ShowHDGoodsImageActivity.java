/*
 * Shows one full-size image, given by the "imageUrl" Intent extra, in a DragImageView, with a
 * button that closes the activity. showImage asks Universal Image Loader to display the URL with
 * AppContext's options and also loads it separately, setting the bitmap itself when the load
 * completes. It then reads the window size and, on the first layout with a nonzero status-bar
 * height, passes the usable screen size to the image view.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.ui.DragImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ShowHDGoodsImageActivity extends Activity {
    private String imageURL;

    private DragImageView image;
    private ImageButton closeImage;
    /**
     * Read in showImage before the layout listener fires, so they are set when onGlobalLayout uses
     * them.
     */
    private int window_width, window_height;// 窗口宽度、高度
    private int state_height;// 状态栏的高度
    private ViewTreeObserver viewTreeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.show_hd_goods_image);
        image = (DragImageView) super.findViewById(R.id.goods_info_hd_image);
        closeImage = (ImageButton) super.findViewById(R.id.goods_info_close_button);
        imageURL = super.getIntent().getStringExtra("imageUrl");
        showImage();
        initListener();
    }

    /*
     * 显示图片的方法
     */
    private void showImage() {
        ImageLoader.getInstance().displayImage(imageURL, image, ((AppContext) getApplication()).getOptions());

        WindowManager manager = this.getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();

        ImageLoader.getInstance().loadImage(imageURL, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                image.setImageBitmap(loadedImage);
            }
        });
        image.setmActivity(ShowHDGoodsImageActivity.this);
        viewTreeObserver = image.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Zero means the status bar has not been measured; if frame.top comes back as 0,
                // the measurement simply repeats on the next layout pass.
                if (state_height == 0) {
                    // 获取状况栏高度
                    Rect frame = new Rect();
                    getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(frame);
                    state_height = frame.top;
                    // Gives the view the height below the status bar, for example 1920 - 72 = 1848
                    // for a 1920-pixel window with a 72-pixel status bar.
                    image.setScreen_H(window_height - state_height);
                    image.setScreen_W(window_width);
                }

            }
        });
    }

    private void initListener() {
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowHDGoodsImageActivity.this.finish();
            }
        });

    }
}
