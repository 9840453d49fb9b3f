package com.dorvirel.genikidsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.authentication.MainActivity;

/** The app's start, from its launcher; it prints what each screen shows. */
@RunWith(GeniRunner.class)
public class StartTest {
	@Test
	public void startEndsAtTheTrialDialog() {
		MainActivity main = Screens.start();
		// SplashScreen's size fields are filled by the time its follower opens.
		assertTrue(SplashScreen.WIDTH > 0 && SplashScreen.HEIGHT > 0);
		System.out.println(Screens.describe(main));
		System.out.println("dialog: " + Screens.dialogMessage());
		// Pressing the trial dialog's positive button is what closes MainActivity.
		Screens.answerDialog(main.getString(R.string.trialfinished));
		assertTrue(main.isFinishing());
	}

	@Test
	public void behindTheGateTheLoginScreenAsksForThePhone() {
		MainActivity main = Screens.behindGate();
		System.out.println(Screens.describe(main));
		assertTrue(main.findViewById(R.id.editText1) instanceof EditText);
		for (int id : new int[] { R.id.button1, R.id.btSignUp, R.id.btNoSignUp })
			assertEquals(View.VISIBLE, ((Button) main.findViewById(id)).getVisibility());
		// Unlike start(), the way in stays open once the trial check is skipped.
		assertTrue(!main.isFinishing());
	}
}
