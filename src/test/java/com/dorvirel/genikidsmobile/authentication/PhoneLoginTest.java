/*
 * Walks MainActivity's phone login: the number is checked, the code the backend sent is typed
 * back, and the hub for the member type opens. Each member's run reads the authentication.txt that
 * the login wrote, then deletes it before the next member. The error test drives a single
 * MainActivity through three failures in turn, checking each message before typing the next input.
 */
package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import stubbackend.Backend;

/** Phone login from MainActivity: number, chkMobile, the code the backend sent, loginbyNickName, the hub. */
@RunWith(GeniRunner.class)
public class PhoneLoginTest {
	@Test
	public void eachMemberTypeLandsInItsHubAndTheLoginIsSaved() throws Exception {
		Screens.newParent("01030000101", "로그인엄마", "김하늘", "11");
		// Principal, teacher and parent phones, each paired with the hub it should reach and the
		// member-type digit that follows /1/1/ in the saved file.
		Object[][] members = { { "01011110001", PrincipalMain.class, "1/" }, { "01022220001", TeacherMain.class, "2/" },
				{ "01030000101", MenuScreen.class, "3/" } };
		for (Object[] m : members) {
			// Screens.login runs the whole phone flow and returns the hub that opened.
			Activity hub = Screens.login((String) m[0], (Class<? extends Activity>) m[1]);
			File saved = new File(hub.getFilesDir(), "authentication.txt");
			String auth = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
			// phone/date/nickname/ttcid/ttmid/1/1/membertype/...
			assertTrue(auth, auth.startsWith(m[0] + "/"));
			assertTrue(auth, auth.contains("/" + MainActivity.loginData.getNickName() + "/"));
			assertTrue(auth, auth.contains("/1/1/" + m[2]));
			assertEquals("햇살유치원", MainActivity.loginData.getInstname());
			// Deleted so the next member's login starts from the phone prompt rather than from the
			// saved login.
			saved.delete();
		}
		// After the loop, loginData holds the parent's details, because the parent was the last
		// member to log in.
		assertEquals("로그인엄마", MainActivity.loginData.getNickName());
		assertEquals("김하늘", MainActivity.loginData.getChildname());
		assertEquals("해님반", MainActivity.loginData.getClassname());
		assertEquals("유치원", MainActivity.insttype);
	}

	@Test
	public void anUnknownNumberAWrongCodeAndABadNumberGetTheirOwnMessages() {
		MainActivity main = Screens.behindGate();
		Screens.type(main, R.id.editText1, "01030000102");
		Screens.click(main, R.id.button1);
		// A well-formed number that nobody registered gets the nophonenumber toast, and no code is
		// sent.
		Screens.waitUntil("the toast", () -> main.getString(R.string.nophonenumber).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Backend.lastSms("01030000102"));

		Screens.type(main, R.id.editText1, "0103000");
		Screens.click(main, R.id.button1);
		// A number that is too short is refused with msg17 and its error code, asserted without
		// any wait.
		assertEquals(main.getString(R.string.msg17) + " 오류 코드: 401005", Screens.dialogMessage());
		Screens.dialog().dismiss();

		Screens.newParent("01030000103", "틀린코드엄마", "이바다", "11");
		Screens.type(main, R.id.editText1, "01030000103");
		Screens.click(main, R.id.button1);
		// The code has been sent once an SMS is recorded and the field's hint has changed to txt1,
		// the prompt for the code.
		Screens.waitUntil("the code", () -> Backend.lastSms("01030000103") != null
				&& ((EditText) main.findViewById(R.id.editText1)).getHint().equals(main.getString(R.string.txt1)));
		Screens.type(main, R.id.editText1, "12");
		Screens.click(main, R.id.button1);
		// A wrong code gets msg19 with its error code, and the login neither finishes nor saves a
		// file.
		assertEquals(main.getString(R.string.msg19) + " 오류 코드: 401007", Screens.dialogMessage());
		assertTrue(!main.isFinishing());
		assertTrue(!new File(main.getFilesDir(), "authentication.txt").exists());
	}
}
