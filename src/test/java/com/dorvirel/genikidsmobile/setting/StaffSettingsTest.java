/*
 * Drives the seeded teacher (TeacherMain, button10, SettingTeacher) and principal (PrincipalMain,
 * button4, SettingPrincipal) through their settings: photo upload, failed and successful deletion,
 * intro saving, class change, phone change and logout. settings() logs in, opens the screen from
 * the hub and waits until the institute name shows. data() reads a member's fields straight from
 * the backend by TTCID. Every test wraps its steps in try/finally, so the old intro, class, photo
 * and phone are posted back even when an assertion fails partway through.
 */
package com.dorvirel.genikidsmobile.setting;

import static com.dorvirel.genikidsmobile.Screens.answerDialog;
import static com.dorvirel.genikidsmobile.Screens.click;
import static com.dorvirel.genikidsmobile.Screens.dialog;
import static com.dorvirel.genikidsmobile.Screens.dialogMessage;
import static com.dorvirel.genikidsmobile.Screens.text;
import static com.dorvirel.genikidsmobile.Screens.type;
import static com.dorvirel.genikidsmobile.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import stubbackend.Backend;

/**
 * The seeded teacher's and principal's settings, from the phone login through their hubs. Other tests share these
 * members, so each test puts back the phone, intro and photo it changed.
 */
@RunWith(GeniRunner.class)
public class StaffSettingsTest {
	/**
	 * The hub most recently logged into; loggedOut() and changePhoneAndLogOut() act on it, so
	 * settings() must run first.
	 */
	private Activity hub;

	@Before
	@After
	public void freshProcess() {
		Kit.freshProcess();
	}

	/**
	 * Returns the screen as its own type. The wait passes when textView2 shows the seeded
	 * institute name 햇살유치원, which tells that the screen's data has arrived.
	 */
	private <T extends Activity> T settings(String phone, Class<? extends Activity> hubClass, int button, Class<T> screen) {
		hub = Screens.login(phone, hubClass);
		click(hub, button);
		T s = Kit.open(hub, screen);
		waitUntil("settings loaded", () -> "햇살유치원".equals(text(s, R.id.textView2)));
		return s;
	}

	private static String data(String ttcid, String field) {
		// Keyed by TTCID; in these tests 1002 is the teacher and 1001 the principal.
		return Kit.field(Requests.post("cmd", "getModifyDataByTTCID", "TTCID", ttcid), field);
	}

	/** The hub comes back after its settings closed on a logout, and gives way to the login screen. */
	private void loggedOut() {
		// The hub is backed out of after its settings closed, and must finish before MainActivity
		// follows.
		Kit.back(hub);
		assertTrue(hub.isFinishing());
		Screens.follow(hub, MainActivity.class);
	}

	/** Intro typed into the settings, and the button pressed asks to save it: saved, the screen closes. */
	private static void saveIntro(Activity s, String intro, int button) {
		type(s, R.id.textView4, intro);
		click(s, button);
		// The tap only asks for confirmation. The screen stays open until msg86 is answered, then
		// closes after the save with msg42 as a toast.
		assertFalse(s.isFinishing());
		answerDialog(s.getString(R.string.msg86));
		waitUntil("intro saved", () -> s.isFinishing());
		assertEquals(s.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());
	}

	/** The settings opened again from the hub: a new phone number logs out; the login with it, and the logout button. */
	private void changePhoneAndLogOut(Class<? extends Activity> hubClass, int button, Class<? extends Activity> screen, String phone,
			String newPhone) {
		// The phone is changed from a fresh settings screen, after which the old number must be
		// unregistered.
		click(hub, button);
		Activity again = Kit.open(hub, screen);
		Kit.changePhone(again, R.id.button5, newPhone);
		assertTrue(again.isFinishing());
		loggedOut();
		assertFalse(Kit.registered(phone));

		// Logging in with the new number reaches the same hub, and logoutBt there shows msg73 and
		// logs out again.
		Activity moved = settings(newPhone, hubClass, button, screen);
		click(moved, R.id.logoutBt);
		assertEquals(moved.getString(R.string.msg73), ShadowToast.getTextOfLatestToast());
		loggedOut();
	}

	/** A photo from the chooser's gallery or camera, uploaded: the member's image at the backend, stored on the host. */
	private static void photo(Activity s, String ttcid, int choice, String action, String name, String host) throws Exception {
		Kit.choose(s, choice);
		Kit.answerPhoto(s, action, name);
		// The upload is awaited through the msg77 toast. The backend's memberimage must then equal
		// the login data and return 200 under TeacherProfile_Image on the given host.
		waitUntil("photo uploaded", () -> s.getString(R.string.msg77).equals(ShadowToast.getTextOfLatestToast()));
		String image = data(ttcid, "memberimage");
		assertEquals(MainActivity.loginData.getMemberImage(), image);
		assertEquals(HttpURLConnection.HTTP_OK, ((HttpURLConnection) new URL(host + "/file/TeacherProfile_Image/" + image).openConnection()).getResponseCode());
	}

	/** The seeded member as the other tests know it: no photo, the first phone number. */
	private static void putBack(String ttcid, String phone, String ttmid) {
		// The photo is removed with ChildImage set to "delete". The phone is then restored the way
		// the app does it: request a code, then send the last code with modifyMember.
		Requests.post("cmd", "modifyChild", "TTCID", ttcid, "ChildImage", "delete");
		Kit.phoneArgs("phoneCertification", phone);
		Kit.phoneArgs("modifyMember", phone, "TTMID", ttmid, "CertificationNum", Backend.lastSms(phone));
	}

	/**
	 * A photo the backend refuses to set (it no longer knows the class row), then one uploaded in settings opened with
	 * no login file on the phone: neither is shown as saved.
	 */
	private void photoNotSaved(String phone, Class<? extends Activity> hubClass, int button, Class<? extends Activity> screen, String ttcid) {
		Activity s = settings(phone, hubClass, button, screen);
		// The image name from before is kept so it can be compared after the refused upload.
		String image = MainActivity.loginData.getMemberImage();
		// With TTCID 9 in the login data the backend refuses the photo with msg5. The real TTCID
		// is restored right after, before any other request.
		MainActivity.loginData.setTTCID("9");
		Kit.choose(s, R.string.album_pics);
		Kit.answerPhoto(s, Intent.ACTION_GET_CONTENT, ttcid + "refused.png");
		waitUntil("photo refused", () -> String.valueOf(dialogMessage()).startsWith(s.getString(R.string.msg5)));
		MainActivity.loginData.setTTCID(ttcid);
		assertEquals(image, MainActivity.loginData.getMemberImage());
		dialog().dismiss();
		// button1 may close the screen at once or first ask with msg87; either way, backing out
		// returns to the hub.
		click(s, R.id.button1);
		if (!s.isFinishing())
			answerDialog(s.getString(R.string.msg87));
		Kit.back(hub);

		// The login file is deleted before the settings open again. The next upload must end in a
		// dialog whose message ends with 13006.
		new File(s.getFilesDir(), "authentication.txt").delete();
		click(hub, button);
		Activity again = Kit.open(hub, screen);
		waitUntil("settings loaded", () -> "햇살유치원".equals(text(again, R.id.textView2)));
		Kit.choose(again, R.string.album_pics);
		Kit.answerPhoto(again, Intent.ACTION_GET_CONTENT, ttcid + "nofile.png");
		waitUntil("login file not saved", () -> String.valueOf(dialogMessage()).endsWith("13006")); // 213006, 113006
	}

	@Test
	public void photoRefusedOrWithoutLoginFileIsNotShownAsSaved() {
		// Both members are put back even if either run fails, so the seeded data stays as the
		// other tests expect it.
		try {
			photoNotSaved("01022220001", TeacherMain.class, R.id.button10, SettingTeacher.class, "1002");
			photoNotSaved("01011110001", PrincipalMain.class, R.id.button4, SettingPrincipal.class, "1001");
		} finally {
			putBack("1002", "01022220001", "102");
			putBack("1001", "01011110001", "101");
		}
	}

	@Test
	public void teacherClassChangeLogsOutOfTheSettings() {
		try {
			SettingTeacher s = settings("01022220001", TeacherMain.class, R.id.button10, SettingTeacher.class);
			click(s, R.id.button4);
			ChangeSchoolInfo change = Kit.open(s, ChangeSchoolInfo.class);
			Kit.pickClass(change, 1);
			click(change, R.id.button1);
			// Once the class change is confirmed, backing out closes the settings and the hub logs
			// out.
			answerDialog(change.getString(R.string.fucku));
			Kit.back(s);
			assertTrue(s.isFinishing());
			loggedOut();
		} finally {
			// Posts the move from TTCNO 12 back to 11 for TTCID 1002, restoring the class the
			// other tests expect.
			Requests.post("cmd", "modifyclasshistory", "BeforeTTCNO", "12", "AfterTTCNO", "11", "TTCID", "1002");
		}
	}

	@Test
	public void teacherPhotoClassIntroPhoneAndLogout() throws Exception {
		// Read before the try so the finally can write it back; the screen must show this same
		// intro.
		String intro = data("1002", "classintro");
		try {
			SettingTeacher s = settings("01022220001", TeacherMain.class, R.id.button10, SettingTeacher.class);
			assertEquals("해님반", text(s, R.id.textView3));
			assertEquals(intro, text(s, R.id.textView4));

			photo(s, "1002", R.string.album_pics, Intent.ACTION_GET_CONTENT, "teacher.png", "https://www.schoolportal.example");
			Backend.offline(() -> { // the network down: the delete fails and says so, the photo stays
				Kit.choose(s, R.string.txt18);
				waitUntil("delete failed", () -> String.valueOf(dialogMessage()).endsWith("213010"));
			});
			// After the failed delete, the backend and the login data still agree on the image.
			assertEquals(data("1002", "memberimage"), MainActivity.loginData.getMemberImage());
			dialog().dismiss();
			Kit.choose(s, R.string.txt18);
			waitUntil("photo deleted", () -> s.getString(R.string.msg7).equals(dialogMessage()));
			assertEquals("", data("1002", "memberimage"));
			dialog().dismiss();

			// An intro made of only a space is refused with the inputcontents toast, and the
			// screen stays open.
			type(s, R.id.textView4, " ");
			click(s, R.id.button2);
			assertEquals(s.getString(R.string.inputcontents), ShadowToast.getTextOfLatestToast());
			assertFalse(s.isFinishing());
			saveIntro(s, "새 해님반 소개", R.id.button2);
			assertEquals("새 해님반 소개", data("1002", "classintro"));
			// saveIntro closed the settings, so the test backs out to the hub before opening them
			// again.
			Kit.back(hub);

			changePhoneAndLogOut(TeacherMain.class, R.id.button10, SettingTeacher.class, "01022220001", "01090000031");
		} finally {
			// TTCNO 11 is the teacher's class, and its intro goes back to the value read at the
			// start.
			Requests.post("cmd", "setClassIntro", "TTCNO", "11", "ClassIntro", intro);
			putBack("1002", "01022220001", "102");
		}
	}

	@Test
	public void principalInstituteIntroPhotoPhoneAndLogout() throws Exception {
		// Read first for the finally, which writes it back to TTINO 1.
		String intro = data("1001", "instintro");
		try {
			SettingPrincipal s = settings("01011110001", PrincipalMain.class, R.id.button4, SettingPrincipal.class);
			assertEquals(intro, text(s, R.id.textView4));
			assertEquals("서울특별시 강남구 테헤란로 101", text(s, R.id.textView5));

			// The principal's photo comes from the camera choice, txt17, and is checked on a
			// different host from the teacher's.
			photo(s, "1001", R.string.txt17, MediaStore.ACTION_IMAGE_CAPTURE, "principal.png", "https://www.appserver.example");

			saveIntro(s, "새 햇살유치원 소개", R.id.button1);
			assertEquals("새 햇살유치원 소개", data("1001", "instintro"));
			Kit.back(hub);

			changePhoneAndLogOut(PrincipalMain.class, R.id.button4, SettingPrincipal.class, "01011110001", "01090000041");
		} finally {
			Requests.post("cmd", "setInstituteIntro", "TTINO", "1", "InstIntro", intro);
			putBack("1001", "01011110001", "101");
		}
	}
}
