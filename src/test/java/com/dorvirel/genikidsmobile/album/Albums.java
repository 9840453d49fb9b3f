package com.dorvirel.genikidsmobile.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;

/** What the album tests share: albums at the backend, photos, and screens opened for a result. */
final class Albums {
	/**
	 * Base of the URLs that download() reads album images from.
	 */
	static final String HOST = "https://www.kidsphoto.example";

	private Albums() {
	}

	/** the child's TTCID, as a teacher's kid choice lists it */
	static String kid(String teacherTtcid, String child) {
		String xml = Requests.post("cmd", "getAlbumChildChoice", "TTCID", teacherTtcid, "AlbumTargetDate", "2000-1-1");
		List<String> names = Requests.values(xml, "ChildName");
		assertTrue(child + " in " + xml, names.contains(child));
		// Names and TTCIDs come in the same order, so the name's index picks its TTCID. With a
		// repeated name, the first one wins.
		return Requests.values(xml, "TTCID").get(names.indexOf(child));
	}

	static Bitmap photo(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** a colour as a JPEG keeps it: each channel within a few steps */
	static void assertColor(int expected, int actual) {
		// Shifts 0, 8 and 16 check blue, green and red, and alpha is ignored. For example,
		// 0xff2080ff against 0xff1f82fc differs by 1, 2 and 3, and passes.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
					Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
	}

	/** a picture put in the device's picture store, as the gallery or the camera leaves it */
	static Uri stored(Bitmap photo, String title) {
		String uri = MediaStore.Images.Media.insertImage(RuntimeEnvironment.getApplication().getContentResolver(), photo, title, title);
		assertTrue("picture stored", uri != null);
		return Uri.parse(uri);
	}

	/** a photo uploaded as a JPEG, as AlbumWriteTeacher uploads it; the backend's stored name */
	static String upload(String name, Bitmap photo) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Even at quality 100 JPEG changes pixels slightly, hence the tolerance in assertColor.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		return Requests.upload("AlbumImage", name, jpeg.toByteArray());
	}

	/** an album written for a child at the backend, with its images; its TTASEQ */
	static String album(String teacherTtcid, String childTtcid, String subject, String date, String... images) {
		String ttaseq = Requests.values(Requests.post("cmd", "setAlbum", "TTCID_W", teacherTtcid, "TTCID_R", childTtcid,
				"AlbumSubject", subject, "AlbumTargetDate", date), "TTASEQ").get(0);
		for (String image : images)
			assertTrue(Requests.post("cmd", "setAlbumImage", "TTASEQ", ttaseq, "AlbumImage", image, "AlbumImageWidth", "0",
					"AlbumImageHeight", "0").contains("ok."));
		return ttaseq;
	}

	/** an uploaded album image, as the app downloads it */
	static Bitmap download(String name) throws Exception {
		return BitmapFactory.decodeStream(new URL(HOST + "/file/Album_Image/" + name).openStream());
	}

	/** the screen {@code from} started for a result, opened */
	static <T extends Activity> T openForResult(Activity from, Class<T> screen) {
		// Peeking leaves the request queued, so returnTo can still take it.
		IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertTrue("nothing started for a result from " + from.getClass().getSimpleName(), next != null);
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Screens.launch(screen, next.intent);
	}

	/** hands what {@code child} returned to the screen that started it, as Android does when it finishes */
	static void returnTo(Activity from, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		// Taking consumes the oldest queued request, so openForResult and returnTo calls must pair
		// up in the order the screens were started.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Hands back the code and intent the child set, RESULT_CANCELED if it set none.
		shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** picks the way to add a picture, row {@code method} of PicMethodChooser, and hands the choice back */
	static void choosePicMethod(Activity from, int method) {
		PicMethodChooser chooser = openForResult(from, PicMethodChooser.class);
		clickItem((ListView) chooser.findViewById(R.id.listView1), method);
		returnTo(from, chooser);
	}

	/** what a host app (gallery, camera) returns for the request {@code from} made, with the action it was asked */
	static void hostReturns(Activity from, String action, Intent result) {
		// Consumes the next request and always answers RESULT_OK.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	/** the position of the row or cell showing a text, through the screen's own adapter */
	static int position(AdapterView<?> list, int labelId, String text) {
		// Asserting first keeps the scan below inside the adapter's range.
		assertTrue(text + " listed", lists(list, labelId, text));
		int i = 0;
		// Builds each row fresh, with no recycled view.
		while (!((TextView) list.getAdapter().getView(i, null, list).findViewById(labelId)).getText().toString().equals(text))
			i++;
		return i;
	}

	static boolean lists(AdapterView<?> list, int labelId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(labelId)).getText().toString().equals(text))
				return true;
		}
		return false;
	}


	static void clickItem(AdapterView<?> list, int position) {
		// The row id is passed as 0, and only the position is meaningful here.
		list.performItemClick(list, position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
