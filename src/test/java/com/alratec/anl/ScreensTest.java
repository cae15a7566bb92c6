/*
 * Robolectric tests of MainActivity's screens and helpers: reuse of an unpacked pack on later
 * launches, the plugin call that hides the startup image, the offline notice, link handling
 * through startActivityForResult and the in-app web dialog, ZoomImageActivity, the status
 * service's foreground flag and BootupActivity's seeding of the store. The shadow below records
 * the last WebView given a client, so a test can reach the web view that the in-app dialog
 * creates.
 */
package com.alratec.anl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltevel.activity.AppStatusServices;
import com.taltevel.activity.BootupActivity;
import com.taltevel.activity.ZoomImageActivity;
import com.taltevel.frame.data.ProjDbAdapter;
import com.taltevel.frame.data.SharedPreferenceSetting;
import com.taltevel.frame.data.constant.Constant;
import com.taltevel.frame.plugins.ApponPlugin;
import com.taltevel.frame.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The screens MainActivity shows, the in-app web dialog, ZoomImageActivity, the service and BootupActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.ShadowLastClientWebView.class)
public class ScreensTest extends AppHost {

	/** Keeps the last WebView that was given a client: the in-app web dialog's. */
	@Implements(WebView.class)
	public static class ShadowLastClientWebView extends ShadowWebView {
		/**
		 * Static, so it outlives a single test and is overwritten by every later client
		 * assignment; read it right after the step that creates the web view of interest.
		 */
		static WebView last;

		@RealObject
		WebView real;

		/**
		 * Calls the parent first so ShadowWebView still records the client that getWebViewClient
		 * returns later in the tests.
		 */
		@Implementation
		protected void setWebViewClient(WebViewClient client) {
			super.setWebViewClient(client);
			last = real;
		}
	}

	private static String pageText(String version) throws Exception {
		return new String(Files.readAllBytes(new File(FileUtil.APP_PATH + "/" + version
				+ "/m/index-phonegap.html").toPath()), "UTF-8");
	}

	@Test
	public void laterLaunchLoadsTheUnpackedPackOrUnpacksItAgain() throws Exception {
		MainActivity first = launch().get();
		File page = new File(FileUtil.APP_PATH + "/com.alratec.anl/m1/m/index-phonegap.html");
		// Overwrites the unpacked page with a marker text, truncating it, to see whether the next
		// launch copies the pack again.
		FileOutputStream out = new FileOutputStream(page);
		out.write("kept".getBytes("UTF-8"));
		out.close();

		// The page kept its marker and the same URL loaded, so a launch that finds the page in
		// place does not unpack again.
		MainActivity later = launch().get();
		assertEquals(loadedUrl(first), loadedUrl(later));
		assertEquals("kept", pageText("com.alratec.anl/m1"));

		page.delete();
		launch();
		assertTrue(pageText("com.alratec.anl/m1").contains("Web pack 1"));
	}

	@Test
	public void didLoadFromThePageHidesTheStartupImage() throws Exception {
		MainActivity activity = launch().get();
		View startup = activity.findViewById(R.id.startupLayout);
		assertEquals(View.VISIBLE, startup.getVisibility());

		ApponPlugin plugin = new ApponPlugin();
		// The plugin is wired by hand with the activity as both context and Cordova interface,
		// since no plugin manager creates it here; "1" is the callback id.
		plugin.ctx = activity;
		plugin.cordova = activity;
		plugin.execute("didLoad", new JSONArray(), "1");
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, startup.getVisibility());
	}

	@Test
	public void offlineNoticeShowsWithoutAConnectedNetwork() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Notification", shadowOf(dialog).getTitle());
		assertEquals("An Internet connection is not available. You are now viewing this app in offline mode.",
				shadowOf(dialog).getMessage());
	}

	@Test
	public void httpLinkOpensTheInAppWebDialog() throws Exception {
		MainActivity activity = launch().get();
		// MainActivity intercepts this http view request: it shows a loading dialog and loads the
		// address in its own web view instead of starting another activity.
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://example.org/a")), 0);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(loading).getMessage());
		WebView wb = ShadowLastClientWebView.last;
		assertEquals("http://example.org/a", shadowOf(wb).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		WebViewClient client = shadowOf(wb).getWebViewClient();
		// Robolectric loads no pages, so the client's finish callback is called by hand; it swaps
		// the loading dialog for the web dialog.
		client.onPageFinished(wb, "http://example.org/a");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertTrue(dialog.isShowing());
		View back = dialog.findViewById(R.id.webview_back);
		// The back button follows canGoBack on each page finish: hidden while false, shown after
		// it is set true and another page finishes.
		assertEquals(View.GONE, back.getVisibility());
		shadowOf(wb).setCanGoBack(true);
		client.onPageFinished(wb, "http://example.org/b");
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, shadowOf(wb).getGoBackInvocations());

		// Returning true means the client handles the link itself; a tel link becomes a dial
		// intent with the same data.
		assertTrue(client.shouldOverrideUrlLoading(wb, "tel:555"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555", dial.getDataString());
		client.shouldOverrideUrlLoading(wb, "mailto:a@b.com?subject=Hi");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("a@b.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		dialog.findViewById(R.id.webview_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mailLinksAreNotStartedAndOtherViewsAre() throws Exception {
		MainActivity activity = launch().get();
		// A mailto link and a bare address are both dropped without starting anything and leave
		// isEBP false; any other view request, here a geo link, is started and sets isEBP true.
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@b.com")), 0);
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("a@b.com")), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(Constant.isEBP);

		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), 0);
		assertEquals("geo:0,0", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(Constant.isEBP);
	}

	@Test
	public void zoomImageShowsTheImageAndLeavingResetsTheFlag() throws Exception {
		Constant.zoomImageUrl = "file:///android_asset/zoom.png";
		Constant.bolZoomImage = false;
		ActivityController<ZoomImageActivity> controller = Robolectric
				.buildActivity(ZoomImageActivity.class).setup();
		WebView webView = (WebView) controller.get().findViewById(R.id.mWebView);
		assertEquals("file:///android_asset/zoom.png", shadowOf(webView).getLastLoadedUrl());

		controller.get().onBackPressed();
		assertTrue(Constant.bolZoomImage);
		assertTrue(controller.get().isFinishing());

		Constant.bolZoomImage = false;
		Robolectric.buildActivity(ZoomImageActivity.class).setup().pause().stop();
		assertTrue(Constant.bolZoomImage);
	}

	@Test
	public void statusServiceKeepsTheForegroundFlagWhileItRuns() throws Exception {
		ActivityController<MainActivity> main = launch();
		Intent started = shadowOf(main.get()).getNextStartedService();
		assertEquals(AppStatusServices.class.getName(), started.getComponent().getClassName());

		// The flag is cleared first so the wait below shows the running service setting it true
		// while the app's process counts as foreground.
		Constant.isAppOnForeground = false;
		ServiceController<AppStatusServices> service = Robolectric
				.buildService(AppStatusServices.class).create().startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Constant.isAppOnForeground;
			}
		});
		// An empty running-process list makes the app no longer foreground, and the service clears
		// the flag.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !Constant.isAppOnForeground;
			}
		});

		// After destroy the flag is set true by hand and checked after more waiting; its staying
		// true shows the destroyed service no longer overwrites it.
		service.destroy();
		Thread.sleep(1100);
		Constant.isAppOnForeground = true;
		Thread.sleep(1500);
		assertTrue(Constant.isAppOnForeground);

		main.pause().stop().destroy();
		assertEquals(AppStatusServices.class.getName(),
				shadowOf(main.get()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void bootupSeedsTheStoreAndItsResultShowsThePack() throws Exception {
		MainActivity main = launch().get();
		// First access is set true for key "1" so the bootup run does the first-time seeding
		// asserted below.
		SharedPreferenceSetting.setPhoneFirstAccess(main, true, "1");
		Intent request = new Intent(main, BootupActivity.class);
		main.startActivityForResult(request, 1);
		// The bootup activity is built from the intent MainActivity actually started, so it is
		// driven by that intent.
		final BootupActivity bootup = Robolectric.buildActivity(BootupActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bootup.isFinishing();
			}
		});
		// Result code 1 and the checks below: first access cleared, complete copy set, two plugins
		// with the first keyed "101", and one web version row with app id 1 and the server URL.
		assertEquals(1, shadowOf(bootup).getResultCode());
		assertFalse(SharedPreferenceSetting.getPhoneFirstAccess(bootup, "1"));
		assertTrue(SharedPreferenceSetting.getPhoneCompleteCopy(bootup, "1"));
		ProjDbAdapter db = ProjDbAdapter.getInstance(bootup);
		assertEquals(2, db.checkAllPlugins().size());
		assertEquals("101", db.checkAllPlugins().get(0).getKey());
		Cursor versions = db.loadWebVersion();
		assertTrue(versions.moveToFirst());
		assertEquals(1, versions.getInt(versions.getColumnIndex(ProjDbAdapter.K_SET_APPID)));
		assertEquals("https://app.example/", versions.getString(versions.getColumnIndex(ProjDbAdapter.K_SET_SERVER)));
		versions.close();

		// Delivering that result to MainActivity makes it load the m1 pack page.
		shadowOf(main).receiveResult(request, 1, null);
		assertEquals("file://" + FileUtil.APP_PATH + "/com.alratec.anl/m1/m/index-phonegap.html",
				loadedUrl(main));

		final BootupActivity later = Robolectric.buildActivity(BootupActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return later.isFinishing();
			}
		});
		assertEquals(1, shadowOf(later).getResultCode());

		SharedPreferenceSetting.setPhoneFirstAccess(main, false, null);
		// With no pack in the assets the bootup activity must still finish, or the wait fails
		// after 20 seconds.
		final BootupActivity noPack = Robolectric.buildActivity(NoPackBootup.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return noPack.isFinishing();
			}
		});
	}

	/** BootupActivity in a build whose web folder holds no pack. */
	public static class NoPackBootup extends BootupActivity {
		@Override
		public AssetManager getAssets() {
			// The system asset manager holds only framework assets, so the app's web folder is not
			// found.
			return AssetManager.getSystem();
		}
	}
}
