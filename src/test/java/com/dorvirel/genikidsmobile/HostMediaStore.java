package com.dorvirel.genikidsmobile;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import com.dorvirel.genikidsmobile.extra.Constant;
import com.dorvirel.genikidsmobile.main.SelectChild;

/**
 * The device's picture store (MediaStore, authority "media"), a host piece Robolectric lacks: rows of
 * pictures kept as files under external storage. Like the platform's, it gives a display name the
 * extension of its type and answers DISPLAY_NAME and DATA (the file's path) for a picture's uri. {@link #picture}
 * puts one there as the gallery has it.
 */
public class HostMediaStore extends ContentProvider {
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	public static HostMediaStore install() {
		appFolder();
		return Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
	}

	/**
	 * The app's picture folder, one folder on a device: the app copies a photo to SelectChild.PATH and reads it back from
	 * Constant.PATH. Robolectric gives every test new storage while each of the two keeps the folder of the test that
	 * first loaded it, so the second is made a link to the first.
	 */
	private static void appFolder() {
		File copies = new File(SelectChild.PATH), uploads = new File(Constant.PATH);
		copies.mkdirs();
		if (!uploads.exists()) {
			uploads.getParentFile().mkdirs();
			try {
				Files.createSymbolicLink(uploads.toPath(), copies.toPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A picture put in the store (installed first, in place of Robolectric's bare fake, if it is not yet): its content://
	 * Uri, the data of the gallery's answer.
	 */
	public static Uri picture(String name, byte[] data) {
		ContentProvider installed = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		HostMediaStore store = installed instanceof HostMediaStore ? (HostMediaStore) installed : install();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		Uri picture = store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			Files.write(store.file(picture).toPath(), data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return picture;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
		if (name == null)
			name = String.valueOf(System.currentTimeMillis());
		if (!name.contains("."))
			name += ".jpg";
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		row.put(MediaStore.MediaColumns.DATA, new File(dir, (rows.size() + 1) + "-" + name).getPath());
		rows.add(row);
		Uri picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
		// the picture's bytes go to and come from its file (streams, as file descriptors need module access here)
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerOutputStreamSupplier(picture, () -> stream(() -> new FileOutputStream(file(picture))));
		resolver.registerInputStreamSupplier(picture, () -> stream(() -> new FileInputStream(file(picture))));
		return picture;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		ContentValues row = row(uri);
		MatrixCursor c = new MatrixCursor(projection);
		if (row != null) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			c.addRow(values);
		}
		return c;
	}

	private interface Opener<T> {
		T open() throws Exception;
	}

	private static <T> T stream(Opener<T> opener) {
		try {
			return opener.open();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		ContentValues row = row(uri);
		if (row == null)
			return 0;
		row.putAll(values);
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		ContentValues row = row(uri);
		if (row == null)
			return 0;
		row.clear();
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/** a picture's file, by its uri */
	public File file(Uri uri) {
		return new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
	}

	private ContentValues row(Uri uri) {
		int id = (int) ContentUris.parseId(uri);
		return id < 1 || id > rows.size() || rows.get(id - 1).size() == 0 ? null : rows.get(id - 1);
	}
}
