/*
 * Holds file-system helpers for an Android app: copying an asset tree to disk, creating, probing
 * and deleting files and folders, listing folder contents, and reading or writing bytes, streams
 * and bitmaps. getStorePath picks the external storage folder when it is mounted and writable, and
 * DEVICE_PATH otherwise. APP_PATH is built from that choice once, when the class loads. Most
 * methods report failure with null or false instead of throwing. Stream arguments stay open for
 * the caller to close.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FileUtil {
	public static final String DEVICE_PATH = "/data/data/com.alratec.anl/files";

	/**
	 * Set once at class load, so storage that is mounted or unmounted later does not change it.
	 */
	public final static String APP_PATH = getStorePath() + "/appOn";
	
	public static String networkError = "";
	public static void CopyAssets(Context cx, String oldPath, String newPath) {
		String[] fileNames;
		try {
			// If listing fails, the method returns before newPath is created.
			fileNames = cx.getResources().getAssets().list(oldPath);
		} catch (IOException e) {
			return;
		}
		File file = new File(newPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
			}
		}
		// newPath must end with a separator, because child folders are copied into newPath + name
		// + "/". For example, folder "img" goes to newPath + "img/".
		for (int i = 0; i < fileNames.length; i++) {
			InputStream is = null;
			OutputStream fos = null;
			try {
				// names containing a dot are treated as files, the rest as folders
				if (fileNames[i].contains(".")) {
					File outFile = new File(file, fileNames[i]);
					// Any existing target is deleted first, so each copy replaces it.
					if (outFile.exists()) {
						outFile.delete();
					}
					// The empty-oldPath branch keeps a leading "/" out of the asset name.
					if (oldPath.length() != 0)
						is = cx.getAssets().open(oldPath + "/" + fileNames[i]);
					else
						is = cx.getAssets().open(fileNames[i]);
					fos = new FileOutputStream(outFile);
					byte[] bytes = new byte[8192];
					int len = -1;
					while ((len = is.read(bytes)) > 0) {
						fos.write(bytes, 0, len);
					}
					is.close();
					fos.close();
				} else {
					if (oldPath.length() == 0)
						CopyAssets(cx, fileNames[i], newPath + fileNames[i] + "/");
					else
						CopyAssets(cx, oldPath + "/" + fileNames[i], newPath + fileNames[i] + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// An error mid-copy skips the closes above, so both streams are closed here too.
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static byte[] addCapacity(byte[] data) {
		// Grows the array by exactly 1024 bytes and keeps data at the front: a 10-byte array
		// becomes 1034 bytes with a zeroed tail.
		byte[] buffer = new byte[data.length + 1024];
		System.arraycopy(data, 0, buffer, 0, data.length);
		return buffer;
	}

	public static boolean createDir(String fileDir) {
		boolean flag = false;
		try {
			File f = new File(fileDir);
			// Returns true only when this call created the folder. An existing folder or a failed
			// mkdirs gives false.
			if (!f.isDirectory()) {
				flag = f.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static void delFile(String filePathAndName)  throws IOException {
		File myDelFile = new File(filePathAndName);
		// A missing path or a directory is left alone.
		if (myDelFile.exists()) 
		{
		     if (!myDelFile.isDirectory())
		     {
		         myDelFile.delete();
		     }
		}

	}
	public static void delFilePath(String filePath)  throws IOException {
		 File f = new File(filePath); 
		 // Acts only on an existing directory: it empties the tree depth first, then removes the
		 // folder itself.
		 if(f.exists()&&f.isDirectory())
		 {
			 if(f.listFiles().length==0)
			 {
			     f.delete();
			 }else
			 {
				    File delFile[] = f.listFiles();  
				    int i = f.listFiles().length;  
				    for (int j = 0; j < i; j++)  
				    {  
				        if (delFile[j].isDirectory())  
				        {  
				        	delFilePath(delFile[j].getAbsolutePath());//递规的方式删除文件夹  
				        }  
				        // After the recursive call a subfolder is already gone, so this delete
				        // simply returns false for it.
				        delFile[j].delete();//删除文件  
				    }
				    
				    f.delete();
			 }
		 }
	}
	public static File existFile(String filePathAndName) {
		File file = new File(filePathAndName);
		// Only a regular file counts; a directory gives null, just like a missing path.
		if (file.exists() && file.isFile()) {
			return file;
		}
		return null;
	}

	public static synchronized boolean existsFile(String pathAndName) {
		boolean flag = false;
		try {
			// Gives false whenever external storage is not mounted, even for a path elsewhere.
			// Otherwise any existing file or folder counts.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File file = new File(pathAndName);
				if (file.exists())
					flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static byte[] getBytesFromIS(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];

		int l = -1;
		// Reads to the end of the stream and leaves the stream open.
		while ((l = is.read(data)) != -1){
			bos.write(data, 0, l);
		}
		return bos.toByteArray();
	}

	public static Bitmap getFilePathDrawable(String pic) {
		Bitmap d = null;
		try {
			d = BitmapFactory.decodeFile(pic);
		} catch (Exception e) {
		}
		return d;
	}

	public static String getSdcardPath() {
		String sdPath = null;
		try {
			sdPath = Environment.getExternalStorageDirectory().getPath();
		} catch (Exception e) {
			e.printStackTrace();
			// Used only when asking the platform for the external folder throws.
			sdPath = "/sdcard";
		}
		return sdPath;
	}

	public static String getStorePath() {
		String storePath = null;
		try {
			if (isSdPresent())
				storePath = getSdcardPath();
			else
				storePath = FileUtil.DEVICE_PATH;
		} catch (Exception e) {
			e.printStackTrace();
			storePath = FileUtil.DEVICE_PATH;
		}
		// Logs at error level on every call, including the call at class load that builds
		// APP_PATH.
		Log.e("FileUtil", "StorePath: "+storePath);
		return storePath;
	}

	/**
	 * Collects the absolute paths of the files in dirf and of every entry one level inside each
	 * subfolder. For example, a.txt and sub/{b.txt, c/} give a.txt, sub/b.txt and sub/c, but not
	 * sub. Returns null, not an empty array, when nothing is found.
	 */
	public static String[] getsdfilenames(File dirf) {
		Vector tempVector = new Vector();
		if (dirf != null) {
			String pathname = dirf.getAbsolutePath();
			File path = new File(pathname);
			if (path.exists() && path.isDirectory()) {
				File[] tempfile = path.listFiles();
				
				int i = path.listFiles().length;
				int r = 0;
				for (int j = 0; j < i; j++) {
					if (tempfile[j].isDirectory()) {
						File[] tempFile1 = tempfile[j].listFiles();

						int m = tempfile[j].listFiles().length;
						for (int n = 0; n < m; n++) {
							tempVector.add(tempFile1[n].getAbsolutePath());
							r++;
						}
					} else {
						tempVector.add(tempfile[j].getAbsolutePath());
						r++;
					}
				}
			}
		}
		String[] sdfilename = null;
		int tempsize = tempVector.size();
		if (tempsize > 0) {
			sdfilename = new String[tempVector.size()];
			for (int i = 0; i < tempVector.size(); i++) {
				sdfilename[i] = (String) tempVector.elementAt(i);
			}
		}
		return sdfilename;
	}

	/**
	 * When storage is mounted, creates APP_PATH (one level only) and an empty file at bookUrl if
	 * they are missing, then returns true whether or not creation worked. Returns false when
	 * storage is unmounted or createNewFile throws.
	 */
	public static synchronized boolean isExistsFile(String bookUrl){
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){

				File sdcardDir = new File(APP_PATH);
				if (!sdcardDir.exists()) {
					sdcardDir.mkdir();
				}

				File file = new File(bookUrl);
				if (!file.exists()) {
					file.createNewFile();
				}
				return true;
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}


	public static boolean isSdPresent() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				if (sdcardDir.canWrite())
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 判断是否是有效文件名
	 */
	public static boolean isValidFileName(String dir, String name) {
		boolean isValid = false;
		if (dir == null || name == null) {
			return false;
		}
		// Tests the name by creating the file and deleting it again, so this needs write access to
		// dir.
		File file = new File(dir, name);
		if (!file.exists()) {
			try {
				isValid = file.createNewFile();
				if (isValid) {
					file.delete();
				}
				// The parent is compared as an exact string, so a name holding a separator fails:
				// "a/b" under "/x" has parent "/x/a".
				if (!file.getParent().equals(dir)) {
					isValid = false;
				}
			} catch (IOException e) {
				isValid = false;
			}
		} else {
			isValid = file.getParent().equals(dir);
		}

		return isValid;
	}

	public static Bitmap readBitmap(String PathAndFilename) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			// A missing file is caught and gives null; undecodable data also gives null.
			fis = new FileInputStream(PathAndFilename);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static byte[] readFile(String PathAndFilename, int len) {
		try {
			FileInputStream fz = new FileInputStream(PathAndFilename);
			try {
				// The array is always len bytes long and is filled by a single read, so a shorter
				// file leaves the tail zeroed.
				byte[] buffer = new byte[len];
				fz.read(buffer);
				fz.close();
				return buffer;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Recursively gathers every file path under filepath. Each key is list.size() at insert time,
	 * so keys run 0, 1, 2... from an empty map. For example, /x with a.txt and d/b.txt gives
	 * {0=/x/a.txt, 1=/x/d/b.txt} in dir.list order. A path that is not a folder, including a
	 * missing one, is added as itself.
	 */
	public static Map<Integer, String> readfile(String filepath, Map<Integer, String> list) throws Exception {

		if (list == null)
			list = new HashMap<Integer, String>();

		File dir = new File(filepath);

		if (!dir.isDirectory()) {

			list.put(list.size(), dir.getPath());
		} else if (dir.isDirectory()) {

			String[] filelist = dir.list();

			for (int i = 0; i < filelist.length; i++) {

				File readfile = new File(filepath + "/" + filelist[i]);

				if (!readfile.isDirectory()) {

					list.put(list.size(), readfile.getPath());

				} else if (readfile.isDirectory()) {

					readfile(filepath + "/" + filelist[i], list);
				}
			}
		}

		return list;

	}
	
	
	/**
	 * Scans only the top level of filepath and keeps files whose full path ends with cSuffix,
	 * case-sensitive; subfolders are skipped. A filepath that is not a folder is added without the
	 * suffix check.
	 */
	public static Map<Integer, String> readfileNoSub(String filepath,String cSuffix, Map<Integer, String> list) throws Exception {

		if (list == null)
			list = new HashMap<Integer, String>();

		File dir = new File(filepath);

		if (!dir.isDirectory()) {

			list.put(list.size(), dir.getPath());
		} else if (dir.isDirectory()) {

			String[] filelist = dir.list();

			for (int i = 0; i < filelist.length; i++) {

				File readfile = new File(filepath + "/" + filelist[i]);

				if (!readfile.isDirectory()) {

					if(readfile.getPath().endsWith(cSuffix)){
						list.put(list.size(), readfile.getPath());
					}

				} else if (readfile.isDirectory()) {
				}
			}
		}

		return list;

	}

	public static void writeBitmap(String PathAndFilename, Bitmap bitmap) {
		try {
			if (bitmap != null){
				FileOutputStream fos = new FileOutputStream(PathAndFilename);
				// PNG is lossless, so the quality of 90 has no effect; a null bitmap writes
				// nothing.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file with the rest of is, flushing after each chunk of up to 1 KB.
	 */
	public static boolean writeFile(String PathAndFilename, InputStream is) {
		FileOutputStream ff = null;
		try {
			ff = new FileOutputStream(PathAndFilename);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				ff.write(buffer, 0, len);
				ff.flush();
			}
			ff.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed again here when a read or write error skipped the close above.
			try {
				if (ff != null)
					ff.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	public static boolean writeFile(String PathAndFilename, InputStream is, int allLength) {
		FileOutputStream ff = null;
		try {
			ff = new FileOutputStream(PathAndFilename);
			byte[] buffer = new byte[1024];
			int downLength = 0;
			int subLength = 1024;
			// Reads at most allLength bytes. For allLength 2500 it reads 1024, then 1024, then
			// shrinks the buffer to 452 and breaks at 2500. A stream that ends early still returns
			// true.
			while ((subLength=is.read(buffer))!= -1) {
				downLength += subLength;
				Log.e("down", "downloaded : " + downLength + "   packet length: "
						+ buffer.length);

				ff.write(buffer, 0, subLength);
				ff.flush();
				// 维护缓冲区，控制下载速度
				try {
					// Adds 100 ms per chunk, so 2500 bytes take at least 300 ms.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (downLength >= allLength) {
					break;
				} else {
					if((downLength + 1024) > allLength){
						buffer = new byte[allLength - downLength];
					}else{
						buffer = new byte[1024];// 读入缓冲区
					}
				}

			}
			ff.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed again here when a read or write error skipped the close above.
			try {
				if (ff != null)
					ff.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * Replaces any existing content with the whole array in one write.
	 */
	public static boolean writeFile(String PathAndFilename, byte[] data) {
		FileOutputStream fz = null;
		try {
			fz = new FileOutputStream(PathAndFilename);
			fz.write(data);
			fz.flush();
			fz.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed again here when a read or write error skipped the close above.
			try {
				if (fz != null)
					fz.close();
			} catch (IOException e) {
			}
		}
		return false;
	}
}
