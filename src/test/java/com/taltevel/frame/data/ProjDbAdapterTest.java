/*
 * Robolectric tests of the data layer: ProjDbAdapter's plugin table and download status, its web
 * version table across a close and a delete, and SharedPreferenceSetting values stored per key.
 * Extending AppHost means each test starts with the adapter closed and the preference singleton
 * rebuilt.
 */
package com.taltevel.frame.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.alratec.anl.AppHost;
import com.taltevel.frame.data.mo.PluginVersionVo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjDbAdapterTest extends AppHost {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pluginsAreStoredOnceAndTheirStatusFollowsUpdates() {
		ProjDbAdapter db = ProjDbAdapter.getInstance(context);
		// A second add with the same key is ignored: one row remains, still version 1, with
		// download status 1 and finish status 0.
		db.addPlugins("7", 1, "http://a/1");
		db.addPlugins("7", 2, "http://a/2");
		List<PluginVersionVo> plugins = db.checkAllPlugins();
		assertEquals(1, plugins.size());
		assertEquals(Integer.valueOf(1), plugins.get(0).getVersion());
		assertEquals(1, db.checkDownloadStatusDownload(7));
		assertEquals(0, db.checkDownloadStatusFinish(7));

		// The update changes version and URL, and marking the install sets the download status
		// back to 0, the same value an unknown key 8 reports.
		db.updatePluginsInfo("7", 3, "http://a/3");
		db.updateDownloadInstall("7");
		plugins = db.checkAllPlugins();
		assertEquals(Integer.valueOf(3), plugins.get(0).getVersion());
		assertEquals("http://a/3", plugins.get(0).getUrl());
		assertEquals(0, db.checkDownloadStatusDownload(7));
		assertEquals(0, db.checkDownloadStatusDownload(8));
	}

	@Test
	public void webVersionsAreKeptAcrossCloseAndDeletedTogether() {
		ProjDbAdapter.getInstance(context).addWebVersion(3, 1, "http://app.example/");
		// The row outlives closing the adapter and reopening it through getInstance.
		ProjDbAdapter.close();
		assertFalse(ProjDbAdapter.isOpen());

		ProjDbAdapter db = ProjDbAdapter.getInstance(context);
		Cursor cursor = db.loadWebVersion();
		assertTrue(cursor.moveToFirst());
		assertEquals(3, cursor.getInt(cursor.getColumnIndex(ProjDbAdapter.K_SET_PRODUCTVERSION)));
		cursor.close();
		db.addPlugins("9", 1, "");
		// deleteAll empties the web version table but leaves the plugin table, which still holds
		// key 9.
		db.deleteAll();
		cursor = db.loadWebVersion();
		assertEquals(0, cursor.getCount());
		cursor.close();
		assertEquals(1, db.checkAllPlugins().size());
	}

	@Test
	public void preferencesAreKeptPerPackKey() {
		SharedPreferenceSetting.setPhoneCurrentVersion(context, "pkg/m1", "1");
		SharedPreferenceSetting.setPhoneCurrentVersion(context, "pkg/m2", "2");
		assertEquals("pkg/m1", SharedPreferenceSetting.getPhoneCurrentVersion(context, "1"));
		assertEquals("pkg/m2", SharedPreferenceSetting.getPhoneCurrentVersion(context, "2"));

		// After clearData the getters return their defaults: an empty current version and first
		// access true.
		SharedPreferenceSetting.clearData(context);
		assertEquals("", SharedPreferenceSetting.getPhoneCurrentVersion(context, "1"));
		assertTrue(SharedPreferenceSetting.getPhoneFirstAccess(context, "1"));
	}
}
