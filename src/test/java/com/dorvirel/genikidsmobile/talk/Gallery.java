package com.dorvirel.genikidsmobile.talk;

import java.io.File;
import java.io.FileOutputStream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's photo gallery, which Robolectric lacks: a photo on external storage, served as a media Uri. */
public class Gallery extends ContentProvider {
	/** A photo of the given size saved in DCIM; the intent the gallery would hand back for it. */
	public static Intent pick(String name, int width, int height, int color) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		return new Intent().setData(Uri.parse("content://media/external/images/media/" + name));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String name = uri.getLastPathSegment();
		File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), name);
		MatrixCursor c = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? file.getPath() : name;
		c.addRow(row);
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
