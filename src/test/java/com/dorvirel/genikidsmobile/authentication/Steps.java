/*
 * Shared steps for the authentication tests, driving screens through Screens and the backend.
 * certifiedPhone and pickSchoolAndClass return only after the asynchronous work they start has
 * finished, so callers can go on at once. field reads a private field by reflection for those
 * waits.
 */
package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;

import stubbackend.Backend;

/** Steps the sign-up, login and re-approval tests share. */
final class Steps {
	private Steps() {
	}

	/** MainActivity behind the gate: the phone number, then the code the backend sent, typed in. */
	static MainActivity certifiedPhone(String phone) {
		MainActivity main = Screens.behindGate();
		Screens.type(main, R.id.editText1, phone);
		Screens.click(main, R.id.button1);
		// The code counts as received once the backend's last SMS for this number equals
		// MainActivity's private authNumber field.
		Screens.waitUntil("the code for " + phone, () -> Backend.lastSms(phone) != null
				&& Backend.lastSms(phone).equals(field(main, "authNumber")));
		return main;
	}

	/** SelectSchool or ReApproveRequest → SelectSchoolList (GetInstituteSearch), the first school, a class (GetClassSearch). */
	static void pickSchoolAndClass(Activity screen, String search, int classIndex) {
		Screens.type(screen, R.id.EditText1, search);
		Screens.click(screen, R.id.Button01);
		// Peeked before following, since the same intent is needed to hand back SelectSchoolList's
		// result.
		Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
		SelectSchoolList list = Screens.follow(screen, SelectSchoolList.class);
		ListView schools = (ListView) list.findViewById(R.id.listView1);
		Screens.waitUntil("the schools", () -> schools.getAdapter().getCount() > 0);
		schools.performItemClick(null, 0, 0);
		// Tapping a school finishes the list, so its result is ready to deliver.
		assertTrue(list.isFinishing());
		shadowOf(screen).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Spinner classes = (Spinner) screen.findViewById(R.id.spinner2);
		// The class spinner gets an adapter only after the class search answers, so the selection
		// waits for it.
		Screens.waitUntil("the classes", () -> classes.getAdapter() != null);
		classes.setSelection(classIndex);
		// Idling the main looper runs the spinner's selection handling before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the object's own class, not inherited
			// ones. Any reflection failure is rethrown unchecked, so callers need no throws
			// clause.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
