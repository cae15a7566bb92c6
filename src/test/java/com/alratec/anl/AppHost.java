/*
 * Base for the Robolectric tests: a @Before method resets storage, the preference singleton, the
 * database adapter and two static flags, and the helpers launch MainActivity, find its web view
 * and loaded URL, and wait on conditions. launch builds on waitUntil, which keeps idling the main
 * looper until a condition holds or 20 seconds pass.
 */
package com.alratec.anl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltevel.frame.data.ProjDbAdapter;
import com.taltevel.frame.data.SharedPreferenceSetting;
import com.taltevel.frame.data.constant.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for the tests: mounted storage, the static state of an earlier test
 * cleared, MainActivity started as the launcher starts it, and waits that idle the main looper.
 */
public abstract class AppHost {

	@Before
	public void resetHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPreferenceSetting.instance = null;
		SharedPreferenceSetting.getInstance(RuntimeEnvironment.getApplication()
				.getSharedPreferences(SharedPreferenceSetting.settingName, 0));
		ProjDbAdapter.close();
		// Defaults other tests rely on: the zoom test expects bolZoomImage set back to true, and
		// the link test first asserts isEBP is false.
		Constant.bolZoomImage = true;
		Constant.isEBP = false;
	}

	protected static ActivityController<MainActivity> launch() throws Exception {
		final ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				WebView webView = webView(controller.get());
				return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
		return controller;
	}

	/** The Cordova web view that MainActivity placed in webviewLayout, or null. */
	protected static WebView webView(Activity activity) {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.webviewLayout);
		if (layout == null || layout.getChildCount() == 0) {
			return null;
		}
		// The WebView is the first child of a wrapper view that is itself the first child of the
		// layout; another nesting would make this cast or lookup fail.
		return (WebView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
	}

	protected static String loadedUrl(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** Whether this process holds the file open. */
	protected static boolean isOpen(File file) throws Exception {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// Each fd entry is a symbolic link to the opened path, so its target is compared
				// with the canonical form of the file.
				if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
					return true;
				}
			} catch (IOException e) {
				// closed while listed
			}
		}
		return false;
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle after the condition holds, so work posted at that moment has run before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
