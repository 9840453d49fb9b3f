package com.dorvirel.genikidsmobile.upload;

import java.io.File;
import java.nio.file.Files;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's gallery, which Robolectric lacks: the media provider that the app asks for the picked
 * picture's file path and display name. {@link #pick} puts a picture there and gives its Uri, the data
 * of the gallery's activity result.
 */
public class Gallery extends ContentProvider {
	private static File picture;

	public static Uri pick(String name, byte[] data) {
		try {
			File dir = Files.createTempDirectory("gallery").toFile();
			picture = new File(dir, name);
			Files.write(picture.toPath(), data);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		return Uri.parse("content://media/external/images/media/408");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			row[i] = MediaStore.Images.ImageColumns.DATA.equals(projection[i]) ? picture.getPath()
					: MediaStore.Images.ImageColumns.DISPLAY_NAME.equals(projection[i]) ? picture.getName() : null;
		c.addRow(row);
		return c;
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
