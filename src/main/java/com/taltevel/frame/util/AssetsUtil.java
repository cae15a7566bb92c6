/*
 * Loads images and streams from the app's assets, or from a file path when a picture name starts
 * with "/sdcard". It can also copy an asset into a folder through FileUtil. Every method catches
 * I/O errors itself and reports failure by returning null or false, so callers must check the
 * result.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
	public static final String PICTURE_PATH = "";
	public static final String PICTURE_PATH_BIG = "bigpictures";

	/**
	 * path and pic are joined as one asset name, so path must end with "/" when it names a folder:
	 * "img/" + "a.png" opens "img/a.png". The method returns null if the asset is missing, and the
	 * caller must close the stream.
	 */
	public static InputStream getAssetsStream(Context context, String path, String pic) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path + pic);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * A name starting with "/sdcard" is read from that file. Other names are opened under
	 * bigpictures/, e.g. "x.png" opens "bigpictures/x.png".
	 */
	public static Drawable getBigPictureDrawable(Context context, String pic) {
		Drawable d = null;
		try {
			if (pic.startsWith("/sdcard"))
				d = new BitmapDrawable(pic);
			else {
				InputStream is = context.getAssets().open(PICTURE_PATH_BIG + "/" + pic);
				d = new BitmapDrawable(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String[] getBigPictureList(Context context) {
		String[] fs = null;
		try {
			// Returns entry names directly inside bigpictures, not full paths, or null when
			// listing fails.
			fs = context.getAssets().list(PICTURE_PATH_BIG);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fs;
	}

	public static Drawable getPathDrawable(Context context, String pic) {
		Drawable d = null;
		try {
			// Here pic is the whole asset path, and failures return null without printing a stack
			// trace.
			InputStream is = context.getAssets().open(pic);
			d = new BitmapDrawable(is);
			is.close();
		} catch (IOException e) {}
		return d;
	}

	public static Drawable getPictureDrawable(Context context, String pic) {
		Drawable d = null;
		try {
			if (pic.startsWith("/sdcard"))
				d = new BitmapDrawable(pic);
			else {
				InputStream is = context.getAssets().open(PICTURE_PATH + pic);
				d = new BitmapDrawable(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String[] getPictureList(Context context) {
		String[] fs = null;
		try {
			fs = context.getAssets().list(PICTURE_PATH);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fs;
	}

	public static InputStream getPictureStream(Context context, String path, String pic) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path + pic);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static boolean saveAssetsToLocal(Context context, String path, String pic, String saveDir) {
		boolean flag = false;
		try {
			// existFile gives null for a folder as well as a missing path, so createDir also runs
			// when saveDir already exists; it then creates nothing.
			if (FileUtil.existFile(saveDir) == null)
				FileUtil.createDir(saveDir);
			InputStream is = getPictureStream(context, path, pic);
			// saveDir needs a trailing separator: "/x/" + "a.png" gives "/x/a.png". If the asset
			// is missing, writeFile throws on the null stream and the catch turns that into false.
			flag = FileUtil.writeFile(saveDir + pic, is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean saveAssetsToSdcard(Context context, String path, String pic, String saveDir) {
		boolean flag = false;
		try {
			if (FileUtil.existFile(saveDir) == null)
				FileUtil.createDir(saveDir);
			InputStream is = getPictureStream(context, path, pic);
			flag = FileUtil.writeFile(saveDir + pic, is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
