/*
 * Checks small utilities one by one under Robolectric: table rows built from the application
 * context, URL encoding, date formatting and parsing, and FileUtil and AssetsUtil reading,
 * writing, copying and deleting under FileUtil.APP_PATH. The tests share only that context and
 * directory, and each works on its own file names.
 */
package com.taltevel.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alratec.anl.AppHost;
import com.taltevel.frame.net.URLEncoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TableLayoutUtil, URLEncoder, DateUtil and the FileUtil and AssetsUtil helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppHost {

	/**
	 * The Robolectric application context, used to build views and open assets.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tableRowsHoldOneWrappedLabel() {
		TableRow group = TableLayoutUtil.createGroupRow("Group", context);
		TableRow space = TableLayoutUtil.createSpaceRow(context);
		for (TableRow row : new TableRow[] { group, space }) {
			// Group and space rows alike hold a single child sized WRAP_CONTENT both ways.
			assertEquals(1, row.getChildCount());
			TableRow.LayoutParams params = (TableRow.LayoutParams) row.getChildAt(0).getLayoutParams();
			assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
			assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
		}
		assertEquals("Group", ((TextView) group.getChildAt(0)).getText().toString());
	}

	@Test
	public void urlEncoderEncodesSpacesAndMultiByteCharacters() throws Exception {
		// Spaces become plus signs.
		assertEquals("a+b", URLEncoder.encode("a b", "UTF-8"));
		// Non-ASCII characters are percent-encoded byte by byte from their UTF-8 form: two bytes,
		// three bytes, and four for the surrogate pair.
		assertEquals("%C3%A9t%E4%B8%AD", URLEncoder.encode("\u00e9t\u4e2d", "UTF-8"));
		assertEquals("%F0%9F%98%80x", URLEncoder.encode("\ud83d\ude00x", "UTF-8"));
		// Reserved characters are encoded, while - _ . and * pass through unchanged.
		assertEquals("a%26b%3Dc%2Fd-_.*", URLEncoder.encode("a&b=c/d-_.*", "UTF-8"));
	}

	@Test
	public void fileHelpersCloseTheirFiles() throws Exception {
		File file = new File(FileUtil.APP_PATH, "closed.bin");
		File image = new File(FileUtil.APP_PATH, "closed.png");
		// Creates APP_PATH so the writes below have a folder.
		file.getParentFile().mkdirs();
		FileUtil.writeFile(file.getPath(), "abc".getBytes("UTF-8"));
		// The length argument caps the bytes returned: two of the three written.
		assertEquals("ab", new String(FileUtil.readFile(file.getPath(), 2), "UTF-8"));
		// The file is not an image; it is read only so the check below can see the file released,
		// and the result is ignored.
		FileUtil.readBitmap(file.getPath());
		FileUtil.writeBitmap(image.getPath(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertFalse(isOpen(file));
		assertFalse(isOpen(image));
	}

	@Test
	public void datesFormatAndParseBack() {
		Date date = DateUtil.parseDate("2026/12/16 23:40", DateUtil.FORMAT_YYYYMMDDH24MM);
		assertEquals("2026/12/16 23:40", DateUtil.formatDate(date, DateUtil.FORMAT_YYYYMMDDH24MM));
		assertEquals("23:40", DateUtil.formatDate(date.getTime(), DateUtil.FORMAT_H24MM));
		assertEquals(date, DateUtil.stringToLocalDate("2026/12/16 23:40", DateUtil.FORMAT_YYYYMMDDH24MM));
		// Text that does not match the pattern gives null, not an exception; null input to
		// stringToLocalDate does the same.
		assertNull(DateUtil.parseDate("soon", DateUtil.FORMAT_H24MM));
		assertNull(DateUtil.stringToLocalDate(null, DateUtil.FORMAT_H24MM));
	}

	@Test
	public void fileHelpersWriteReadAndDeleteTrees() throws Exception {
		String dir = FileUtil.APP_PATH + "/helpers/sub";
		FileUtil.createDir(dir);
		assertTrue(FileUtil.writeFile(dir + "/a.txt", "hello".getBytes("UTF-8")));
		assertTrue(FileUtil.writeFile(dir + "/b.txt", new ByteArrayInputStream("bye".getBytes("UTF-8"))));
		assertEquals("hello", new String(FileUtil.readFile(dir + "/a.txt", 5), "UTF-8"));
		assertTrue(FileUtil.existsFile(dir + "/b.txt"));
		// existFile gives null for a directory, just as for a missing file.
		assertNull(FileUtil.existFile(dir));

		FileUtil.delFile(dir + "/b.txt");
		assertNull(FileUtil.existFile(dir + "/b.txt"));
		// delFilePath removes the whole tree, including its root folder.
		FileUtil.delFilePath(FileUtil.APP_PATH + "/helpers");
		assertFalse(new File(FileUtil.APP_PATH + "/helpers").exists());
	}

	@Test
	public void assetsAreReadAndSavedLocally() throws Exception {
		// The asset path is the folder plus the name; a missing asset gives null instead of
		// throwing.
		assertTrue(new String(FileUtil.getBytesFromIS(AssetsUtil.getAssetsStream(context,
				"versions/", "WebVersion.xml")), "UTF-8").contains("<AppId>1</AppId>"));
		assertNull(AssetsUtil.getAssetsStream(context, "versions/", "none.xml"));
		String dir = FileUtil.APP_PATH + "/assets/";
		assertTrue(AssetsUtil.saveAssetsToLocal(context, "versions/", "WebVersion.xml", dir));
		assertTrue(new File(dir + "WebVersion.xml").length() > 0);
		// CopyAssets copies the web asset folder, and the zip inside must arrive non-empty.
		FileUtil.CopyAssets(context, "web", dir + "web/");
		assertTrue(new File(dir + "web/1-Android-1-all.zip").length() > 0);
	}
}
