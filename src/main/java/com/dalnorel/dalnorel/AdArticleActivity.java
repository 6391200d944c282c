/*
 * Shows one article passed as a serialized VImage under the "article" extra. It displays the title
 * and publish time, loads the image through the image loader with the application's display
 * options, and renders the HTML content in a WebView.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.VImage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdArticleActivity extends Activity {

	private VImage article;
	
	private TextView artTitleView;
	private TextView artTimeView;
	private ImageView artImage;
	private WebView artContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ad_article_view);
		// initData must come first, since initView reads the article that initData stores.
		initData();
		initView();
		initListener();
		plusNum();
	}
	
	private void initData() {
		article = (VImage) getIntent().getSerializableExtra("article");
	}
	
	private void initView() {
		artTitleView = (TextView) super.findViewById(R.id.article_title);
		artTimeView = (TextView) super.findViewById(R.id.article_time);
		artImage = (ImageView) super.findViewById(R.id.article_image);
		artContent = (WebView) super.findViewById(R.id.article_content);
		
		artTitleView.setText(article.getImageTitle());
		artTimeView.setText(article.getPublishTime());
		ImageLoader.getInstance().displayImage(article.getImageUrl(), artImage, ((AppContext)getApplication()).getOptions());
		// The content is rendered as HTML with a null base URL and UTF-8 encoding.
		artContent.loadDataWithBaseURL(null, article.getImageContent(), "text/html", "utf-8", null);
	}
	
	private void initListener() {
		
	}
	
	private void plusNum() {
		
	}
	
	public void navBack(View view) {
		onBackPressed();
	}
}
