/*
 * Writes a Bitmap as a full-quality PNG into the app's private internal storage under a
 * caller-chosen name, and decodes it back by that same name. Both methods catch every exception
 * and report failure only through their return value: false or null.
 */
package com.dorvirel.genikidsmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Saves a bitmap as PNG in the app's internal files dir and reads it back. */
public class BitmapSaverReader {
	private Context context;

	public BitmapSaverReader(Context context) {
		this.context = context;
	}

	/**
	 * Returns what compress reports. An existing file with the same name is replaced, because
	 * MODE_PRIVATE truncates rather than appends.
	 */
	public boolean saveImage(Bitmap bitmap, String name) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null when the file is missing or can't be opened; decodeStream also returns null for
	 * data it can't decode.
	 */
	public Bitmap getThumbnail(String filename) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filename);
			return BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
	}
}
