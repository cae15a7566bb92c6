/*
 * Robolectric tests of the update check against the Backend class: each test that needs it calls
 * serve once to write a product record for app 1 and copy the pack into a temporary folder, then
 * launches MainActivity and drives the alerts it raises. Covered are an accepted pack download,
 * resuming a partial file, a failed or cancelled download, forced and optional binary upgrades,
 * when checks are made, and sending the push registration id.
 */
package com.alratec.anl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import backend.Backend;

import com.google.android.gcm.GCMRegistrar;
import com.taltevel.frame.data.SharedPreferenceSetting;
import com.taltevel.frame.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Update check, pack download and push registration against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppHost {

	/**
	 * The pack file is resolved from the working directory; M2 is the folder, relative to
	 * APP_PATH, that its pack version unpacks to.
	 */
	private static final File PACK = new File("stubs/backend/data/packs/1-Android-2-all.zip");
	private static final String M2 = "com.alratec.anl/m2";

	/**
	 * A fresh folder per test; newFolder throws if "data" already exists, so serve can run only
	 * once per test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Backend backend;

	@After
	public void stopBackend() {
		if (backend != null) {
			backend.stop();
		}
	}

	/** Runs the backend with one product record for app 1 and the shipped pack. */
	private void serve(int binaryVersion, int packVersion, int forceUpgrade, String packUrl)
			throws Exception {
		File data = folder.newFolder("data");
		new File(data, "packs").mkdirs();
		Files.copy(PACK.toPath(), new File(data, "packs/" + PACK.getName()).toPath());
		// Hand-built JSON; for example serve(2, 2, 0, ...) and serve(1, 2, 0, ...) differ only in
		// binaryVersion, and the tests show the first raising the new-version question before the
		// pack offer.
		String record = "{\"platform\": \"Android\", \"binaryVersion\": " + binaryVersion
				+ ", \"packVersion\": " + packVersion + ", \"forceUpgrade\": " + forceUpgrade
				+ ", \"packUrl\": \"" + packUrl + "\", \"storeUrl\": \"market://details?id=com.alratec.anl\"}";
		Files.write(new File(data, "1-Android.json").toPath(), record.getBytes("UTF-8"));
		backend = new Backend(data);
	}

	/** Waits for a shown alert with this title or message. */
	private static AlertDialog waitForAlert(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Matches on title or message because some alerts carry the text as title, like
				// the failed-download one, and others as message.
				return dialog instanceof AlertDialog && dialog.isShowing()
						&& (text.equals(shadowOf((AlertDialog) dialog).getMessage())
								|| text.equals(shadowOf((AlertDialog) dialog).getTitle()));
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		// Idling after the click lets work the button handler posted run before the next
		// assertion.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void waitForChecks(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.checks >= count;
			}
		});
		// Once the backend has counted the check, the pause gives the app's background handling of
		// the reply time to finish; the always-true wait then serves only for its final
		// main-looper idle.
		Thread.sleep(300);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	private static void assertNoAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog instanceof AlertDialog && dialog.isShowing());
	}

	private static String page(String version) {
		return "file://" + FileUtil.APP_PATH + "/" + version + "/m/index-phonegap.html";
	}

	@Test
	public void offeredPackIsDownloadedUnpackedAndShown() throws Exception {
		serve(1, 2, 0, "packs/1-Android-2-all.zip");
		final MainActivity activity = launch().get();
		click(waitForAlert("There is a new update. Would you like to download it it?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page(M2).equals(loadedUrl(activity));
			}
		});
		assertTrue(new String(Files.readAllBytes(new File(FileUtil.APP_PATH + "/" + M2
				+ "/m/index-phonegap.html").toPath()), "UTF-8").contains("Web pack 2"));
		// After the switch the old m1 folder and the downloaded zip are both gone, and the
		// preferences point at m2 with pack version 2.
		assertFalse(new File(FileUtil.APP_PATH + "/com.alratec.anl/m1").exists());
		assertFalse(new File(FileUtil.APP_PATH + "/" + M2 + "/1-Android-2-all.zip").exists());
		assertEquals(M2, SharedPreferenceSetting.getPhoneCurrentVersion(activity, "1"));
		assertEquals(2, SharedPreferenceSetting.getPhonePackVersion(activity, "1"));
		assertTrue(SharedPreferenceSetting.getLastCheckTime(activity, "1") > 0);
	}

	@Test
	public void downloadResumesFromTheStoredPart() throws Exception {
		serve(1, 2, 0, "packs/1-Android-2-all.zip");
		final MainActivity activity = launch().get();
		byte[] pack = Files.readAllBytes(PACK.toPath());
		File tmp = new File(FileUtil.APP_PATH + "/" + M2 + "/1-Android-2-all.zip.tmp");
		tmp.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(tmp);
		// Half the pack, for example the first 500 bytes of a 1000-byte file, is left as the .tmp
		// part before the download is accepted.
		out.write(Arrays.copyOf(pack, pack.length / 2));
		out.close();

		click(waitForAlert("There is a new update. Would you like to download it it?"), DialogInterface.BUTTON_POSITIVE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page(M2).equals(loadedUrl(activity));
			}
		});
		assertTrue(new String(Files.readAllBytes(new File(FileUtil.APP_PATH + "/" + M2
				+ "/m/index-phonegap.html").toPath()), "UTF-8").contains("Web pack 2"));
	}

	@Test
	public void failedOrCancelledDownloadRecordsTheFailedVersion() throws Exception {
		serve(1, 2, 0, "packs/missing.zip");
		MainActivity activity = launch().get();
		click(waitForAlert("There is a new update. Would you like to download it it?"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog failed = waitForAlert("DownLoad Failed");
		// The failure message appends a retry note to FileUtil.networkError, and M2 is recorded as
		// the failed version.
		assertEquals(FileUtil.networkError + "\n System will try again when next launch.",
				shadowOf(failed).getMessage());
		assertEquals(M2, SharedPreferenceSetting.getFailedPhoneLastestVersion(activity, "1"));

		// The record is cleared, then the positive button of the last shown progress dialog is
		// pressed; M2 being recorded again shows that button also marks the version failed.
		SharedPreferenceSetting.setFailedPhoneLastestVersion(activity, "", "1");
		ProgressDialog progress = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = (ProgressDialog) dialog;
			}
		}
		click(progress, DialogInterface.BUTTON_POSITIVE);
		assertEquals(M2, SharedPreferenceSetting.getFailedPhoneLastestVersion(activity, "1"));
	}

	@Test
	public void forceUpgradeOpensTheStoreOrCloses() throws Exception {
		serve(1, 2, 1, "packs/1-Android-2-all.zip");
		MainActivity activity = launch().get();
		// With forceUpgrade 1 the question leads to the store URL from the record and closes the
		// activity.
		click(waitForAlert("There is a new version for this app. Please download"), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.alratec.anl", store.getDataString());
		assertTrue(activity.isFinishing());

		activity = launch().get();
		click(waitForAlert("There is a new version for this app. Please download"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newBinaryIsOfferedAndItsCancelThenOffersThePack() throws Exception {
		serve(2, 2, 0, "packs/1-Android-2-all.zip");
		MainActivity activity = launch().get();
		click(waitForAlert("There is a new version for this app. Do you want to update?"), DialogInterface.BUTTON_NEGATIVE);
		// Declining the binary still stores its version 2, and the pack offer follows.
		assertEquals(2, SharedPreferenceSetting.getPhoneBinaryVersion(activity, "1"));
		waitForAlert("There is a new update. Would you like to download it it?");
	}

	@Test
	public void checkAtStartAndRestartWithNoNewerPackOrNoRecordOrWithinTheHour() throws Exception {
		serve(1, 1, 0, "packs/1-Android-2-all.zip");
		ActivityController<MainActivity> controller = launch();
		final MainActivity activity = controller.get();
		// The binary version from the record is stored once the first check is handled; with pack
		// version 1 nothing is offered.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferenceSetting.getPhoneBinaryVersion(activity, "1") == 1;
			}
		});
		assertNoAlert();
		controller.pause().stop().restart();
		waitForChecks(2);

		// Without a record the third check changes nothing: the binary version reset to 0 stays 0
		// and no alert shows.
		new File(folder.getRoot(), "data/1-Android.json").delete();
		SharedPreferenceSetting.setPhoneBinaryVersion(activity, 0, "1");
		launch();
		waitForChecks(3);
		assertEquals(0, SharedPreferenceSetting.getPhoneBinaryVersion(activity, "1"));
		assertNoAlert();

		// With the last check time set to now, neither a new launch nor its restart asks the
		// backend, so the count stays at 3.
		SharedPreferenceSetting.setLastCheck(activity, System.currentTimeMillis(), "1");
		launch().pause().stop().restart();
		Thread.sleep(500);
		assertEquals(3, backend.checks);
	}

	@Test
	public void storedRegistrationIdIsSentToThePushServer() throws Exception {
		serve(1, 1, 0, "packs/1-Android-2-all.zip");
		// Installing a package with the Play services name lets the startup check pass, and
		// ANDROID_ID becomes the device id sent below.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.installPackage(playServices);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		final MainActivity activity = launch().get();
		waitForChecks(1);
		assertTrue(backend.registrations.isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
		assertNull(ShadowToast.getTextOfLatestToast());

		// With an id stored, the next launch posts it; the wait ends when a 200 reply sets the
		// registered-on-server flag.
		GCMRegistrar.setRegistrationId(activity, "reg-1");
		launch();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(activity);
			}
		});
		assertEquals("reg-1", backend.registrations.get(0).get("regId"));
		assertEquals("device-1", backend.registrations.get(0).get("deviceId"));
	}

	@Test
	public void deviceWithoutPlayServicesIsToldToInstallIt() throws Exception {
		// Without the Play services package the launch shows this toast; no backend is started in
		// this test.
		launch();
		assertEquals("Please install Google Play Store Application first, for using Google Push Service. ",
				ShadowToast.getTextOfLatestToast());
	}
}
