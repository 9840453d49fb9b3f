package com.dorvirel.genikidsmobile.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

/** What the album tests share: the backend's answers, photos, and screens opened for a result. */
final class Albums {
	static final String HOST = "http://www.kidsphoto.example";

	private Albums() {
	}

	/** a command posted to the backend, as the app posts it */
	static String post(String... kv) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			values.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new HttpRequestClient(HOST + "/Mobile/android/?", "POST").excute(values);
	}

	/** every value of an element in an answer, in order */
	static List<String> values(String xml, String element) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">", Pattern.CASE_INSENSITIVE).matcher(xml);
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	/** the child's TTCID, as a teacher's kid choice lists it */
	static String kid(String teacherTtcid, String child) {
		String xml = post("cmd", "getAlbumChildChoice", "TTCID", teacherTtcid, "AlbumTargetDate", "2000-1-1");
		List<String> names = values(xml, "ChildName");
		assertTrue(child + " in " + xml, names.contains(child));
		return values(xml, "TTCID").get(names.indexOf(child));
	}

	static Bitmap photo(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** a colour as a JPEG keeps it: each channel within a few steps */
	static void assertColor(int expected, int actual) {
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

	/** a photo uploaded as AlbumWriteTeacher uploads it (§3); the backend's stored name */
	static String upload(String name, Bitmap photo) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		HttpURLConnection con = (HttpURLConnection) new URL(HOST + "/file/AlbumImage_Mobile.asp").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=*************");
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes("\r\n--*************\r\nContent-Disposition: form-data; name=\"albumpicture\"; filename=\"" + name
				+ "\"\r\nContent-Type: image/jpeg;\r\n\r\n");
		out.write(jpeg.toByteArray());
		out.writeBytes("\r\n--*************--\r\n\r\n");
		out.close();
		InputStream in = con.getInputStream();
		String xml = new String(in.readAllBytes(), "UTF-8");
		assertEquals(xml, name, values(xml, "filename").get(0));
		return name;
	}

	/** an album written for a child at the backend, with its images; its TTASEQ */
	static String album(String teacherTtcid, String childTtcid, String subject, String date, String... images) {
		String ttaseq = values(post("cmd", "setAlbum", "TTCID_W", teacherTtcid, "TTCID_R", childTtcid, "AlbumSubject", subject,
				"AlbumTargetDate", date), "TTASEQ").get(0);
		for (String image : images)
			assertTrue(post("cmd", "setAlbumImage", "TTASEQ", ttaseq, "AlbumImage", image, "AlbumImageWidth", "0",
					"AlbumImageHeight", "0").contains("ok."));
		return ttaseq;
	}

	/** an uploaded album image, as the app downloads it */
	static Bitmap download(String name) throws Exception {
		return BitmapFactory.decodeStream(new URL(HOST + "/file/Album_Image/" + name).openStream());
	}

	/** the screen {@code from} started for a result, opened */
	static <T extends Activity> T openForResult(Activity from, Class<T> screen) {
		IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertTrue("nothing started for a result from " + from.getClass().getSimpleName(), next != null);
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Screens.launch(screen, next.intent);
	}

	/** hands what {@code child} returned to the screen that started it, as Android does when it finishes */
	static void returnTo(Activity from, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** what a host app (gallery, camera) returns for the request {@code from} made, with the action it was asked */
	static void hostReturns(Activity from, String action, Intent result) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	/** the position of the row or cell showing a text, through the screen's own adapter */
	static int position(AdapterView<?> list, int labelId, String text) {
		assertTrue(text + " listed", lists(list, labelId, text));
		int i = 0;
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
		list.performItemClick(list, position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
