/*
 * Launches the two auto-login screens directly. The choice popup's two-item spinner is switched to
 * its second item and the popup is closed, which must finish it with RESULT_OK and return the
 * chosen text under the "choice" extra. The setup screen only has to stay open once launched.
 */
package com.dorvirel.genikidsmobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;

/** The auto-login screens: registered in the manifest, though no screen of the app starts them. */
@RunWith(GeniRunner.class)
public class LoginPopUpTest {
	@Test
	public void autoLoginChoiceOpensAndCloses() {
		SettingLoginPopUp popUp = Screens.launch(SettingLoginPopUp.class, new Intent());
		Spinner choice = (Spinner) popUp.findViewById(R.id.spinner1);
		assertEquals(2, choice.getAdapter().getCount());
		assertEquals("자동 로그인 사용", choice.getSelectedItem());
		choice.setSelection(1);
		// Spinner selection callbacks arrive through the main looper, so it is idled before the
		// prompt is read; the popup has then copied the second item's text into the prompt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("자동 로그인 미 사용", String.valueOf(choice.getPrompt()));
		Screens.click(popUp, R.id.btClose);
		assertTrue(popUp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());
		assertEquals("자동 로그인 미 사용", shadowOf(popUp).getResultIntent().getStringExtra("choice"));

		AutoLoginSetup setup = Screens.launch(AutoLoginSetup.class, new Intent());
		assertFalse(setup.isFinishing());
	}
}
