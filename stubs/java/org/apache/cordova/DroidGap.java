/*
 * Stand-in for Cordova 2's DroidGap, the web-view host the app is built on (no Cordova 2 release
 * can be had here). Only what the app calls: a root layout holding a JavaScript-enabled WebView,
 * loadUrl, setIntegerProperty and getActivity. It runs no plugin bridge.
 */
package org.apache.cordova;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class DroidGap extends Activity {

	public static String TAG = "DroidGap";

	protected LinearLayout root;

	protected WebView appView;

	public Activity getActivity() {
		return this;
	}

	/** Creates root and appView on first use, then loads url into appView. */
	public void loadUrl(String url) {
		if (appView == null) {
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(appView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		appView.loadUrl(url);
	}

	/** A new content view frees root, so the activity can place it again. */
	@Override
	public void setContentView(int layoutResID) {
		if (root != null && root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		super.setContentView(layoutResID);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}
}
