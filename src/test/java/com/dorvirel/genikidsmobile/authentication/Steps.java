package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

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
		Screens.waitUntil("the code for " + phone, () -> Backend.lastSms(phone) != null
				&& Backend.lastSms(phone).equals(field(main, "authNumber")));
		return main;
	}

	/** SelectSchool or ReApproveRequest → SelectSchoolList (GetInstituteSearch), the first school, a class (GetClassSearch). */
	static void pickSchoolAndClass(Activity screen, String search, int classIndex) {
		Screens.type(screen, R.id.EditText1, search);
		Screens.click(screen, R.id.Button01);
		Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
		SelectSchoolList list = Screens.follow(screen, SelectSchoolList.class);
		ListView schools = (ListView) list.findViewById(R.id.listView1);
		Screens.waitUntil("the schools", () -> schools.getAdapter().getCount() > 0);
		schools.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(screen).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Spinner classes = (Spinner) screen.findViewById(R.id.spinner2);
		Screens.waitUntil("the classes", () -> classes.getAdapter() != null);
		classes.setSelection(classIndex);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A parent signed up at the backend; returns the child's TTCID. */
	static String parent(String phone, String nick, String child, String ttcno) {
		return post("cmd", "addMember", "MemberName", nick + " 부모", "NickName", nick, "Mobile1", phone.substring(0, 3),
				"Mobile2", phone.substring(3, 7), "Mobile3", phone.substring(7), "ChildName", child, "BirthDay", "2009-05-05",
				"TTCNO", ttcno).group(1);
	}

	/** Posts a command to the backend and checks it answered ok. */
	static Matcher post(String... kv) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			values.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		String answer = new HttpRequestClient("http://www.kidsapp.example/Mobile/android/?", "POST").excute(values);
		Matcher m = Pattern.compile("<massage>ok.</massage>(?:<ttmid>\\d+</ttmid><ttcid>(\\d+)</ttcid>)?").matcher(answer);
		assertTrue(answer, m.find());
		return m;
	}

	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
