/*
 * Checks the automatic login MainActivity performs when authentication.txt exists. In the first
 * two tests a real phone login writes the file, MainActivity.loginData is then reset, and the gate
 * is opened again, so only the file can carry the login. The refused case writes the file by hand
 * before opening the gate a second time.
 */
package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.data.AuthData;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

/** With authentication.txt from an earlier login, MainActivity logs in by nickname on its own. */
@RunWith(GeniRunner.class)
public class AutoLoginTest {
	@Test
	public void theSavedLoginOpensTheHubWithoutAskingForThePhone() {
		Screens.newParent("01030000201", "자동엄마", "박구름", "21");
		Screens.login("01030000201", MenuScreen.class);
		MainActivity.loginData = new AuthData(); // what a new process would have

		// The reopened MainActivity reads the saved file and logs in on its own, finishing and
		// opening MenuScreen.
		MainActivity main = Screens.behindGate();
		Screens.waitUntil("the automatic login", () -> main.isFinishing());
		Screens.follow(main, MenuScreen.class);
		assertEquals("자동엄마", MainActivity.loginData.getNickName());
		assertEquals("박구름", MainActivity.loginData.getChildname());
		// The institution name is not typed anywhere, so it can only come from the backend's
		// answer to the automatic login.
		assertEquals("숲속어린이집", MainActivity.loginData.getInstname());
		assertEquals("0", MainActivity.loginData.getResult());
	}

	@Test
	public void aNicknameWithASlashIsReadBackWhole() {
		// The nickname contains the same slash that separates the file's fields, yet it must be
		// read back whole.
		Screens.newParent("01030000202", "자동/엄마", "박바람", "21");
		Screens.login("01030000202", MenuScreen.class);
		MainActivity.loginData = new AuthData();
		MainActivity main = Screens.behindGate();
		Screens.waitUntil("the automatic login", () -> true);
		assertTrue(main.isFinishing());
		assertEquals("자동/엄마", MainActivity.loginData.getNickName());
	}

	@Test
	public void aSavedLoginTheServerRefusesStaysOnTheLoginScreen() throws Exception {
		// This first gate only supplies a context for writing the file.
		MainActivity first = Screens.behindGate();
		// a teacher's saved login whose nickname the server no longer knows
		try (FileOutputStream out = first.openFileOutput("authentication.txt", Context.MODE_PRIVATE)) {
			// Written in the same slash-separated form a saved login has, with a nickname the
			// backend does not know.
			out.write("01022220001/2013-9-1/옛닉네임/1002/102/1/1/2/null/11".getBytes("UTF-8"));
		}
		MainActivity main = Screens.behindGate();
		// The refusal shows msg23, and MainActivity stays open with the file still in place.
		Screens.waitUntil("the refusal", () -> main.getString(R.string.msg23).equals(Screens.dialogMessage()));
		assertTrue(!main.isFinishing());
		assertTrue(new File(main.getFilesDir(), "authentication.txt").exists());
	}
}
