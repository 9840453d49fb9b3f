package com.dorvirel.genikidsmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dorvirel.genikidsmobile.authentication.MainActivity;

import stubbackend.Backend;

/** Drives the app's screens the way a person would, for the tests. */
public final class Screens {
	private Screens() {
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen was started from " + from.getClass().getSimpleName(), next != null);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
		return launch(expected, next);
	}

	/** Runs the main looper, and lets background tasks go on, until the condition holds and no task is left. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Twenty seconds from the first call. Each pass re-checks the deadline, and passing it
		// fails the test with the description.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// the app's tasks hand what they load to the main thread, so the main thread runs when they are done
			for (int i = 0; i < 250 && tasksLeft(); i++)
				sleep();
			// Running the looper only after the tasks finish hands their results over. The loop
			// above stops after 250 × 20 ms = 5 s, so a task still active past that does not keep
			// the looper from running.
			shadowOf(Looper.getMainLooper()).idle();
			// Idling can queue a new task, since an onPostExecute may start one. So the condition
			// only counts once no task is left.
			if (!tasksLeft() && condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep();
		}
	}

	/** Lets the background tasks finish without running the main thread: what a screen holds before their onPostExecute. */
	public static void backgroundDone() {
		// Waits at most 1000 × 20 ms = 20 s, then returns without failing even if a task is still
		// active.
		for (int i = 0; i < 1000 && tasksLeft(); i++)
			sleep();
	}

	/** Whether an AsyncTask is queued or running: the app runs them one at a time. */
	private static boolean tasksLeft() {
		// The serial executor's mActive holds the task it runs and is null once its queue is
		// empty. Tasks sent to another executor are not seen here.
		return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
	}

	private static void sleep() {
		try {
			// The 20 ms step that every wait above is counted in.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String dialogMessage() {
		AlertDialog d = dialog();
		// Null when no dialog has been shown yet.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Waits for a dialog showing the given message, then presses its positive button. */
	public static void answerDialog(String message) {
		waitUntil("dialog " + message, () -> dialog() != null && dialog().isShowing()
				&& message.equals(dialogMessage()));
		// The message check above keeps an older dialog from being pressed.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main thread, such as the dialog's dismissal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs on the main thread whatever the click posted there, so the next step sees its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a person sees on the screen, one line each. */
	public static String describe(Activity screen) {
		StringBuilder out = new StringBuilder(screen.getClass().getSimpleName()).append('\n');
		describe(screen.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View v, StringBuilder out) {
		// A hidden or gone view is left out with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field shows its hint in parentheses. A view with neither text nor hint
			// prints nothing.
			String shown = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (shown.length() > 0)
				out.append("  ").append(t.getClass().getSimpleName()).append(": ").append(shown).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
	}

	/** The app's start: SplashScreen, then MainActivity, whose trial check ends the way in. */
	public static MainActivity start() {
		SplashScreen splash = launch(SplashScreen.class, new Intent());
		return follow(splash, MainActivity.class);
	}

	/** Behind the trial gate: the start, then what MainActivity does when the trial has not ended. */
	public static MainActivity behindGate() {
		MainActivity main = start();
		// Dismissing the trial dialog, rather than pressing its button, skips the button's action,
		// which closes MainActivity as StartTest shows.
		dialog().dismiss();
		try {
			// The private init is called by name, so renaming it breaks every test that logs in.
			Method init = MainActivity.class.getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(main);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return main;
	}

	/** Phone login from the start, on a phone with no saved login: the number, the code sent, the member's hub. */
	public static Activity login(String phone, Class<? extends Activity> hub) {
		// Without a saved login MainActivity asks for the phone. A missing file is simply not
		// deleted.
		new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "authentication.txt").delete();
		MainActivity main = behindGate();
		type(main, R.id.editText1, phone);
		click(main, R.id.button1);
		// Waits until the app holds the same code the stub backend sent, so the code typed next is
		// the one it checks.
		waitUntil("the certification code sent to " + phone, () -> codeReceived(main, Backend.lastSms(phone)));
		String code = Backend.lastSms(phone);
		type(main, R.id.editText1, code);
		click(main, R.id.button1);
		// The hub only opens after this dialog is answered.
		answerDialog(main.getString(R.string.msg18));
		waitUntil("hub " + hub.getSimpleName(), () -> main.isFinishing());
		return follow(main, hub);
	}

	/** A parent signed up straight at the backend, with the code it sent (the sign-up screens have their own test); returns the child's TTCID. */
	public static String newParent(String phone, String nick, String child, String ttcno) {
		// The number is split 3, 4 and the rest, for example "01060000011" gives "010", "6000",
		// "0011". Numbers shorter than 7 characters throw.
		Requests.post("cmd", "phoneCertificationJoin", "Mobile1", phone.substring(0, 3), "Mobile2", phone.substring(3, 7), "Mobile3", phone.substring(7));
		String answer = Requests.post("cmd", "addMember", "MemberName", nick + " 부모", "NickName", nick, "Mobile1", phone.substring(0, 3),
				"Mobile2", phone.substring(3, 7), "Mobile3", phone.substring(7), "ChildName", child, "BirthDay", "2009-03-01", "TTCNO", ttcno,
				"CertificationNum", Backend.lastSms(phone));
		// The backend's success marker is matched literally, spelling included.
		assertTrue(answer, answer.contains("<massage>ok.</massage>"));
		// If the answer has no ttcid, replaceAll returns the whole answer unchanged.
		return answer.replaceAll("(?s).*<ttcid>([0-9]+)</ttcid>.*", "$1");
	}

	/** A parent signed up at the backend whose child has a photo; returns the child's TTCID. */
	public static String parentWithPhoto(String phone, String nick, String child, String ttcno, byte[] photo) {
		String ttcid = newParent(phone, nick, child, ttcno);
		// The uploaded name must match the ChildImage given to modifyChild below.
		Requests.upload("MemberChildImage", ttcid + "s1.png", photo);
		Requests.postAccepted("cmd", "modifyChild", "TTCID", ttcid, "ChildName", child, "ChildImage", ttcid + "s1.png");
		return ttcid;
	}

	private static boolean codeReceived(MainActivity main, String code) {
		try {
			java.lang.reflect.Field f = MainActivity.class.getDeclaredField("authNumber");
			f.setAccessible(true);
			// A null code never matches, so the wait goes on until the SMS exists.
			return code != null && code.equals(f.get(main));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
