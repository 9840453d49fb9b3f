package com.dorvirel.genikidsmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import com.dorvirel.genikidsmobile.HostMediaStore;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.SelectSchoolList;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import stubbackend.Backend;

/** What the settings tests share: commands to the backend, the hub's lifecycle, and the phone's gallery and camera. */
final class Kit {
	private Kit() {
	}

	/** One command straight to the backend with the phone number's three parts, then name/value pairs. */
	static String phoneArgs(String cmd, String phone, String... kv) {
		// The eight leading entries are cmd and its value, then three name/value pairs for the
		// phone's parts. For example, "01090000001" becomes "010", "9000" and "0001". A phone
		// shorter than seven characters throws.
		String[] all = new String[kv.length + 8];
		System.arraycopy(new String[] { "cmd", cmd, "Mobile1", phone.substring(0, 3), "Mobile2", phone.substring(3, 7), "Mobile3",
				phone.substring(7) }, 0, all, 0, 8);
		System.arraycopy(kv, 0, all, 8, kv.length);
		return Requests.post(all);
	}

	/** The text of the first {@code <name>} element of a backend answer. */
	static String field(String xml, String name) {
		// The +2 skips the brackets around the name. The end tag is searched from that point, so
		// the first element's text is taken.
		int at = xml.indexOf("<" + name + ">") + name.length() + 2;
		// "&amp;" is undone last, so "&amp;lt;" yields "&lt;" and not "<".
		return xml.substring(at, xml.indexOf("</" + name + ">", at)).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The app's logout flags as a newly started process has them. */
	static void freshProcess() {
		// These flags are static and outlive a test in the same process. Resetting them keeps one
		// test's logout from reaching the next test.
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
		// Pausing and stopping the hub matches what Android does when a screen covers it, so the
		// hub's own pause and stop code runs.
		controller(hub).pause().stop();
		return next;
	}

	/** The screen above has finished: the one below comes back to the front. */
	static void back(Activity below) {
		// Restart then resume is the path of a stopped activity coming back. Idling the main
		// looper runs whatever it posted on resume.
		controller(below).restart().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ActivityController<?> controller(Activity a) {
		// The shadow keeps the controller that built the activity but does not expose it, so it is
		// read by field name.
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** From a settings screen: ChagePhoneNumber, the new number, the code the backend sent to it; the screen closes. */
	static void changePhone(Activity settings, int button, String phone) {
		Screens.click(settings, button);
		ChagePhoneNumber change = open(settings, ChagePhoneNumber.class);
		EditText field = (EditText) change.findViewById(R.id.editText1);
		Screens.type(change, R.id.editText1, phone);
		Screens.click(change, R.id.button1);
		// The hint turns to txt1 only after the backend took the number and sent a code, so
		// lastSms is read after that.
		Screens.waitUntil("code asked", () -> change.getString(R.string.txt1).equals(String.valueOf(field.getHint())));
		Screens.type(change, R.id.editText1, Backend.lastSms(phone));
		Screens.click(change, R.id.button1);
		Screens.waitUntil("number changed", () -> change.isFinishing());
		back(settings);
	}

	/** In ChangeSchoolInfo: 햇살유치원 searched and picked from SelectSchoolList, then the class at {@code at} of its two. */
	static void pickClass(ChangeSchoolInfo change, int at) {
		Screens.type(change, R.id.EditText1, "햇살");
		Screens.click(change, R.id.Button01);
		IntentForResult search = shadowOf(change).getNextStartedActivityForResult();
		SelectSchoolList list = Screens.launch(SelectSchoolList.class, search.intent);
		ListView schools = (ListView) list.findViewById(R.id.listView1);
		// The search for 햇살 must match exactly one school, so position 0 is 햇살유치원.
		Screens.waitUntil("schools found", () -> schools.getAdapter().getCount() == 1);
		schools.performItemClick(null, 0, 0);
		// Robolectric does not pass one activity's result to another, so it is handed over here.
		shadowOf(change).receiveResult(search.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Spinner classes = (Spinner) change.findViewById(R.id.spinner2);
		// The adapter stays null until the school's class list has arrived.
		Screens.waitUntil("classes listed", () -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		classes.setSelection(at);
		shadowOf(android.os.Looper.getMainLooper()).idle();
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
		// Items are matched by label, not position. A label missing from the list ends in an
		// out-of-range getItem.
		while (!text.equals(list.getAdapter().getItem(at)))
			at++;
		list.performItemClick(null, at, at);
		shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** The gallery or camera the screen opened answers with a new photo of that name, in the phone's picture store. */
	static void answerPhoto(Activity screen, String action, String name) {
		// The picture is stored before the answer, so its Uri already resolves when the screen
		// reads it.
		Uri photo = HostMediaStore.picture(name, Requests.png(64, 48, Color.ORANGE));
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull("no " + action, asked);
		assertEquals(action, asked.intent.getAction());
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
	}
}
