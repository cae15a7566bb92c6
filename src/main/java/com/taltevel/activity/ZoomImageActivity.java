/*
 * Shows a title-less WebView with zoom controls and loads the URL taken from
 * Constant.zoomImageUrl. findView must run before initData, because initData uses mWebView.
 * Whether the user presses back or the activity stops, it sets Constant.bolZoomImage and finishes.
 */
package com.taltevel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alratec.anl.R;
import com.taltevel.frame.data.constant.Constant;

/**
 * 推送:显示推送url实体信息
 */
public class ZoomImageActivity extends Activity {

	/**
	 * @Fields mWebView webview
	 */
	private WebView mWebView;

	/**
	 * @Title: findView
	 * @Description: 初始化Layout
	 * @return void
	 */
	private void findView() {
		mWebView = (WebView) findViewById(R.id.mWebView);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		// Uses cached content even if it has expired, and goes to the network only when nothing is
		// cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setBuiltInZoomControls(true);

	}

	/**
	 * @Title: setListener
	 * @Description: 给控件注册相关事件
	 * @return void
	 */
	private void setListener() {

	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initData() {
		String url = Constant.zoomImageUrl;
		// A null URL leaves the view empty.
		if (url != null) {
			mWebView.loadUrl(url);
		}

	}

	@Override
	public void onBackPressed() {
		Constant.bolZoomImage = true;
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zoomimage);

		findView();

		setListener();

		initData();

	}

	@Override
	protected void onStop() {
		// Finishing in onStop means the screen does not survive being sent to the background.
		Constant.bolZoomImage = true;
		finish();
		super.onStop();
	}

}
