package com.dorvirel.genikidsmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import stubbackend.Backend;

/** What the settings tests share: commands to the backend, the hub's lifecycle, and the phone's gallery and camera. */
final class Kit {
	private Kit() {
	}

	/** One command straight to the backend: cmd, then name/value pairs. */
	static String post(String cmd, String... kv) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("cmd", cmd));
		for (int i = 0; i < kv.length; i += 2)
			values.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new HttpRequestClient("http://www.kidsapp.example/Mobile/android/?", "POST").excute(values);
	}

	static String phoneArgs(String cmd, String phone, String... kv) {
		String[] all = new String[kv.length + 6];
		System.arraycopy(new String[] { "Mobile1", phone.substring(0, 3), "Mobile2", phone.substring(3, 7), "Mobile3",
				phone.substring(7) }, 0, all, 0, 6);
		System.arraycopy(kv, 0, all, 6, kv.length);
		return post(cmd, all);
	}

	/** The text of the first {@code <name>} element of a backend answer. */
	static String field(String xml, String name) {
		int at = xml.indexOf("<" + name + ">") + name.length() + 2;
		return xml.substring(at, xml.indexOf("</" + name + ">", at)).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The app's logout flags as a newly started process has them. */
	static void freshProcess() {
		MenuScreen.logout = SettingScreen.logout = SettingTeacher.logout = SettingPrincipal.logout = false;
		TeacherMain.logout = PrincipalMain.logout = false;
	}

	/** Whether the backend knows the phone number. */
	static boolean registered(String phone) {
		return phoneArgs("chkMobile", phone).contains("<checkboolean>true</checkboolean>");
	}

	/** Opens the screen a hub started, the hub going to the background as on a phone. */
	static <T extends Activity> T open(Activity hub, Class<T> screen) {
		T next = Screens.follow(hub, screen);
		controller(hub).pause().stop();
		return next;
	}

	/** The screen above has finished: the one below comes back to the front. */
	static void back(Activity below) {
		controller(below).restart().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ActivityController<?> controller(Activity a) {
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** From a settings screen: ChagePhoneNumber, the new number, the code the backend sent to it; the screen closes. */
	static void changePhone(Activity settings, int button, String phone) {
		Screens.click(settings, button);
		ChagePhoneNumber change = open(settings, ChagePhoneNumber.class);
		EditText field = (EditText) change.findViewById(R.id.editText1);
		Screens.type(change, R.id.editText1, phone);
		Screens.click(change, R.id.button1);
		Screens.waitUntil("code asked", () -> change.getString(R.string.txt1).equals(String.valueOf(field.getHint())));
		Screens.type(change, R.id.editText1, Backend.lastSms(phone));
		Screens.click(change, R.id.button1);
		Screens.waitUntil("number changed", () -> change.isFinishing());
		back(settings);
	}

	// ---- the phone's gallery and camera: Robolectric has none, so a provider serves the photos the test takes

	private static final Map<String, String[]> photos = new HashMap<String, String[]>();

	/** A photo on the phone's storage, as the gallery or camera lists it (content://media/...). */
	static Uri photo(Activity any, String name) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		File dir = new File(any.getCacheDir(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xff8800);
		ImageIO.write(img, "png", file);
		Uri uri = Uri.parse("content://media/external/images/media/" + (photos.size() + 1));
		photos.put(uri.toString(), new String[] { file.getAbsolutePath(), name });
		return uri;
	}

	/** Taps the profile photo, picks {@code choice} in ProfilePicChooser and hands its answer back. */
	static void choose(Activity screen, int choice) {
		Screens.click(screen, R.id.imageView1);
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull("no chooser", asked);
		assertEquals(ProfilePicChooser.class.getName(), asked.intent.getComponent().getClassName());
		ProfilePicChooser chooser = Screens.launch(ProfilePicChooser.class, asked.intent);
		ListView list = (ListView) chooser.findViewById(R.id.listView1);
		String text = chooser.getString(choice);
		int at = 0;
		while (!text.equals(list.getAdapter().getItem(at)))
			at++;
		list.performItemClick(null, at, at);
		shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** The gallery or camera the screen opened answers with the photo. */
	static void answerPhoto(Activity screen, String action, Uri photo) {
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull("no " + action, asked);
		assertEquals(action, asked.intent.getAction());
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
	}

	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] p = photos.get(uri.toString());
			if (p == null)
				return null;
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = projection[i].equals("_data") ? p[0] : p[1];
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
}
