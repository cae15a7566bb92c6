/*
 * Builds one small zip holding a folder entry, a file inside it and an entry named ../evil.txt.
 * Both ZipUtils entry points then extract it into an out folder below APP_PATH. Each test checks
 * that the inner file lands with its content and that nothing is written one level up, where the
 * ../ entry points. Extract also returns the files it wrote and leaves a status text in
 * ZipUtils.sErrorMessage.
 */
package com.taltevel.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alratec.anl.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest extends AppHost {

	/** A zip with a folder, a file in it, and an entry that leaves the destination. */
	private static String zip(File dir) throws Exception {
		File file = new File(dir, "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// A folder entry with no data, so only one file counts as written.
		out.putNextEntry(new ZipEntry("a/"));
		out.putNextEntry(new ZipEntry("a/b.txt"));
		out.write("inside".getBytes("UTF-8"));
		// Relative to the destination this resolves to root/evil.txt, the file the tests check is
		// absent.
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.write("outside".getBytes("UTF-8"));
		// close finishes the last entry and writes the central directory; the archive cannot be
		// read without it.
		out.close();
		return file.getPath();
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void unzipWritesEntriesAndSkipsThoseLeavingTheDestination() throws Exception {
		File root = new File(FileUtil.APP_PATH + "/zip");
		File dest = new File(root, "out");
		dest.mkdirs();
		// The destination is passed with a trailing separator.
		ZipUtils.unzip(zip(root), dest.getPath() + "/");
		assertEquals("inside", text(new File(dest, "a/b.txt")));
		assertFalse(new File(root, "evil.txt").exists());
	}

	@Test
	public void ectractListsWrittenFilesAndSkipsThoseLeavingTheDestination() throws Exception {
		File root = new File(FileUtil.APP_PATH + "/ectract");
		File dest = new File(root, "out");
		dest.mkdirs();
		ArrayList written = ZipUtils.Extract(zip(root), dest.getPath() + "/");
		// Only a/b.txt is listed; neither the folder entry nor the escaping entry is.
		assertEquals(1, written.size());
		assertEquals(new File(dest, "a/b.txt").getAbsolutePath(), written.get(0));
		assertEquals("inside", text(new File(dest, "a/b.txt")));
		assertFalse(new File(root, "evil.txt").exists());
		assertEquals("OK", ZipUtils.sErrorMessage);

		// A missing archive gives an empty list, not an exception, and leaves a message other than
		// OK.
		assertTrue(ZipUtils.Extract(root.getPath() + "/none.zip", dest.getPath() + "/").isEmpty());
		assertFalse("OK".equals(ZipUtils.sErrorMessage));
	}
}
