/*
 * Runs the backend on its shipped data folder, launches MainActivity, waits up to five seconds for
 * an alert and then prints the loaded page, whether the startup image shows, the alert's title and
 * message if one is showing, and the latest toast; the backend is stopped in finally even when a
 * step throws.
 */
package com.alratec.anl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import backend.Backend;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the backend stand-in with its shipped folder, launches MainActivity as the
 * launcher does and prints what it shows. Named so that the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		Backend backend = new Backend(new File("stubs/backend/data"));
		try {
			MainActivity activity = launch().get();
			long end = System.currentTimeMillis() + 5000;
			// ProgressDialog is itself an AlertDialog, so it is ruled out first; the loop runs
			// until a non-progress alert is latest or time runs out.
			while (System.currentTimeMillis() < end
					&& (ShadowDialog.getLatestDialog() instanceof ProgressDialog
							|| !(ShadowDialog.getLatestDialog() instanceof AlertDialog))) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			System.out.println("== page: " + loadedUrl(activity));
			System.out.println("== startup image: "
					+ (activity.findViewById(R.id.startupLayout).getVisibility() == View.VISIBLE
							? "shown" : "hidden"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getTitle()
						+ ": " + shadowOf((AlertDialog) dialog).getMessage());
			}
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		} finally {
			backend.stop();
		}
	}
}
