/*
 * One test of a first launch: the bundled web pack is unpacked under FileUtil.APP_PATH, its index
 * page is loaded by file URL, and the preferences for app key "1" record the pack folder, pack
 * version 1 and a completed copy.
 */
package com.alratec.anl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltevel.frame.data.SharedPreferenceSetting;
import com.taltevel.frame.util.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHost {

	@Test
	public void firstLaunchUnpacksThePackAndShowsItsPage() throws Exception {
		MainActivity activity = launch().get();

		File page = new File(FileUtil.APP_PATH + "/com.alratec.anl/m1/m/index-phonegap.html");
		assertTrue(page.isFile());
		assertEquals("file://" + page.getPath(), loadedUrl(activity));
		// Both version records hold the pack folder path relative to APP_PATH.
		assertEquals("com.alratec.anl/m1", SharedPreferenceSetting.getPhoneCurrentVersion(activity, "1"));
		assertEquals("com.alratec.anl/m1", SharedPreferenceSetting.getPhoneLastestVersion(activity, "1"));
		assertEquals(1, SharedPreferenceSetting.getPhonePackVersion(activity, "1"));
		assertTrue(SharedPreferenceSetting.getPhoneCompleteCopy(activity, "1"));
	}
}
