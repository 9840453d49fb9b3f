/*
 * Covers medication requests end to end: a parent writes, reads, edits, deletes and pages them,
 * and the class teacher files the report the parent then sees. Screens are opened by the local
 * open helpers, which take the intent the shadow recorded and build the activity with Robolectric,
 * so the test holds each ActivityController. The screen behind is paused and stopped while another
 * works, then restarted and resumed, which is where lists and requests reload. rows renders each
 * list row as "symptom date status", and expectRows polls it. Backend.offline and
 * Backend.whileBusy force failed and still-running loads.
 */
package com.dorvirel.genikidsmobile.medication;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import stubbackend.Backend;

/** Medication requests (투약의뢰서): the parent writes them, the class teacher files the report. */
@RunWith(GeniRunner.class)
public class MedicationTest {
	/**
	 * TEACHER is the login number; TEACHER_TTCID is the id requests are addressed to as TTCID_R.
	 */
	private static final String TEACHER = "01022220001", TEACHER_TTCID = "1002";

	@Test
	public void parentWritesReadsEditsDeletesAndPagesRequests() {
		Screens.newParent("01070000001", "약부모1", "약아이1", "11");
		Activity menu = Screens.login("01070000001", MenuScreen.class);
		// The controller is kept so the list's lifecycle can be driven while other screens are in
		// front.
		ActivityController<MedicationList> listC = open(menu, R.id.ImageView001, MedicationList.class);
		MedicationList list = listC.get();
		expectRows(list);

		MedicationWrite write = open(list, R.id.button2, MedicationWrite.class).get();
		// Paused and stopped as Android would while the write screen covers it; the restart and
		// resume below make it reload.
		listC.pause().stop();
		fill(write, "기침", "시럽", "5ml", "점심 먹고");
		Screens.click(write, R.id.submitBt);
		Screens.answerDialog(write.getString(R.string.msg40));
		assertTrue(write.isFinishing());
		listC.restart().resume();
		expectRows(list, "기침 " + LocalDate.now() + " 대기");

		ActivityController<MedicationRead> readC = openRow(listC, 0);
		MedicationRead read = readC.get();
		Screens.waitUntil("the request", () -> text(read, R.id.symptomTxt).equals("기침"));
		assertEquals("시럽 5ml 점심 먹고 투약 대상: 약아이1 어린이", text(read, R.id.mediTxt) + " " + text(read, R.id.mountTxt) + " "
				+ text(read, R.id.timeTxt) + " " + text(read, R.id.nameTxt));
		// The second date field shows the day of the week, in full Korean form.
		assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.KOREAN), text(read, R.id.dateTxt2));
		// Before any report is filed, the report text is txt9.
		assertEquals(read.getString(R.string.txt9), text(read, R.id.reportTxt));

		write = open(read, R.id.button2, MedicationWrite.class).get();
		readC.pause().stop();
		assertEquals("기침", text(write, R.id.symptomTxt));
		Screens.type(write, R.id.symptomTxt, "기침, 콧물");
		Screens.click(write, R.id.submitBt);
		Screens.answerDialog(write.getString(R.string.msg40));
		readC.restart().resume();
		Screens.waitUntil("the edited request", () -> text(read, R.id.symptomTxt).equals("기침, 콧물"));

		// a delete that did not go through, then Submit: the edit is saved, nothing is deleted
		MedicationWrite edit = open(read, R.id.button2, MedicationWrite.class).get();
		readC.pause().stop();
		Backend.offline(() -> {
			Screens.click(edit, R.id.button2);
			Screens.answerDialog(edit.getString(R.string.msg79));
			// The failed delete answers msg9, the error-code label and a code, and leaves the
			// write screen open.
			Screens.answerDialog(edit.getString(R.string.msg9) + " " + edit.getString(R.string.errcodeName) + ": 307001");
		});
		Screens.type(edit, R.id.symptomTxt, "기침, 열");
		Screens.click(edit, R.id.submitBt);
		Screens.answerDialog(edit.getString(R.string.msg40));
		readC.restart().resume();
		Screens.waitUntil("the saved request", () -> text(read, R.id.symptomTxt).equals("기침, 열"));

		write = open(read, R.id.button2, MedicationWrite.class).get();
		readC.pause().stop();
		Screens.click(write, R.id.button2);
		Screens.answerDialog(write.getString(R.string.msg79));
		Screens.answerDialog(write.getString(R.string.msg41));
		assertTrue(write.isFinishing());
		readC.restart().resume();
		// The request is gone, so the read screen finishes itself on resume.
		assertTrue(read.isFinishing());
		listC.restart().resume();
		expectRows(list);

		// a long list comes a page of 8 at a time, newest first
		String child = MainActivity.loginData.getTTCID();
		for (int i = 1; i <= 9; i++)
			request(child, "증상" + i);
		Screens.click(list, R.id.button1);
		// A fresh list, so the nine posted requests arrive in a first load.
		listC = open(menu, R.id.ImageView001, MedicationList.class);
		MedicationList paged = list = listC.get();
		String today = " " + LocalDate.now() + " 대기";
		List<String> page = new ArrayList<>();
		// The first page is the newest eight: 증상9 down to 증상2.
		for (int i = 9; i >= 2; i--)
			page.add("증상" + i + today);
		expectRows(list, page.toArray(new String[0]));
		// The next page adds the one left, 증상1, under the eight.
		Screens.click(list, R.id.bt1);
		page.add("증상1" + today);
		expectRows(list, page.toArray(new String[0]));
		Screens.click(list, R.id.bt1);
		// A third page finds nothing: msg8, and the nine rows stay.
		Screens.answerDialog(list.getString(R.string.msg8));
		expectRows(list, page.toArray(new String[0]));
		// a page that does not come is told so, and the rows stay
		Backend.offline(() -> {
			Screens.click(paged, R.id.bt1);
			Screens.answerDialog(paged.getString(R.string.msg1));
		});
		expectRows(list, page.toArray(new String[0]));

		// after a request is written, the list comes again from its first page
		write = open(list, R.id.button2, MedicationWrite.class).get();
		listC.pause().stop();
		fill(write, "감기", "물약", "3ml", "저녁 먹고");
		Screens.click(write, R.id.submitBt);
		Screens.answerDialog(write.getString(R.string.msg40));
		listC.restart().resume();
		// The new request goes on top, and only the first 8 of the 10 come: 감기, then 증상9 down to
		// 증상3.
		page.add(0, "감기" + today);
		expectRows(list, page.subList(0, 8).toArray(new String[0]));
	}

	@Test
	public void anEmptyOrTooLongFieldGetsTheCodesOwnMessageAndNothingIsSent() {
		Screens.newParent("01070000002", "약부모2", "약아이2", "11");
		Activity menu = Screens.login("01070000002", MenuScreen.class);
		MedicationList list = open(menu, R.id.ImageView001, MedicationList.class).get();
		MedicationWrite write = open(list, R.id.button2, MedicationWrite.class).get();
		// Pass filled gives the first filled values and blanks the rest, so the first empty field
		// is checked each time: with 0 the symptom (msg45), with 3 the time (msg48).
		String[] fields = { "콧물", "가루약", "한 포", "" };
		int[] messages = { R.string.msg45, R.string.msg46, R.string.msg47, R.string.msg48 };
		for (int filled = 0; filled < 4; filled++) {
			fill(write, Arrays.copyOf(fields, filled));
			Screens.click(write, R.id.submitBt);
			Screens.answerDialog(write.getString(messages[filled]));
		}
		// A long time text is refused with msg69, and the screen stays open.
		fill(write, "콧물", "가루약", "한 포", "아침 먹고 나서 한 번, 저녁 먹고 나서 한 번 더 먹여 주세요");
		Screens.click(write, R.id.submitBt);
		Screens.answerDialog(write.getString(R.string.msg69));
		assertFalse(write.isFinishing());
		// The writer's list from the backend has no request element, so nothing reached it.
		assertFalse(Requests.post("cmd", "getAdministrationList_W", "TTCID", MainActivity.loginData.getTTCID(), "isFirst", "1")
				.contains("<getadministrationlist_w>"));
	}

	@Test
	public void teacherFilesTheReportAndTheParentSeesItRegistered() {
		Screens.newParent("01070000003", "약부모3", "약아이3", "11");
		// The backend's answer for the parent's number holds the TTCID, which the regex takes as
		// digits.
		Matcher m = Pattern.compile("<ttcid>(\\d+)</ttcid>").matcher(Requests.post("cmd", "phoneCertification", "Mobile1", "010",
				"Mobile2", "7000", "Mobile3", "0003"));
		assertTrue(m.find());
		request(m.group(1), "미열 (약아이3)");

		Activity hub = Screens.login(TEACHER, TeacherMain.class);
		// left while the list loads, and back: it loads again
		ActivityController<MedicationList> listC = Backend.whileBusy(() -> open(hub, R.id.button8, MedicationList.class).pause().stop());
		listC.restart().resume();
		MedicationList list = listC.get();
		// A teacher has no button to write a request.
		assertEquals(View.GONE, list.findViewById(R.id.button2).getVisibility());
		String row = "미열 (약아이3) " + LocalDate.now() + " ";
		Screens.waitUntil("the request in the teacher's list", () -> rows(list).contains(row + "대기"));
		// a request that did not load cannot be filed
		MedicationRead failed = Backend.offline(() -> {
			MedicationRead r = openRow(listC, rows(list).indexOf(row + "대기")).get();
			Screens.answerDialog(r.getString(R.string.msg1));
			return r;
		});
		// Filing the request that did not load is refused with msg1 as well.
		Screens.click(failed, R.id.submitBt);
		Screens.answerDialog(failed.getString(R.string.msg1));
		listC.restart().resume();
		ActivityController<MedicationRead> readC = Backend.whileBusy(() -> openRow(listC, rows(list).indexOf(row + "대기")).pause().stop());
		readC.restart().resume(); // left while the request loads, and back
		MedicationRead read = readC.get();
		Screens.waitUntil("the request", () -> text(read, R.id.symptomTxt).equals("미열 (약아이3)"));
		assertEquals("의뢰자: 약아이3 학부모", text(read, R.id.parentTxt));
		assertEquals(read.getString(R.string.addpostscript), text(read, R.id.etcTxt2));
		assertEquals("a teacher neither edits nor deletes a parent's request", View.GONE, read.findViewById(R.id.button2).getVisibility());

		Screens.click(read, R.id.etcTxt2);
		((EditText) Screens.dialog().findViewById(R.id.editPost)).setText("12시 30분에 먹였어요.");
		Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted to the main thread before the note is read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12시 30분에 먹였어요.", text(read, R.id.etcTxt2));
		Screens.click(read, R.id.submitBt);
		Screens.answerDialog(read.getString(R.string.msg40));
		assertTrue(read.isFinishing());
		listC.restart().resume();
		// Once filed, the row's icon turns to 등록.
		Screens.waitUntil("the request registered in the teacher's list", () -> rows(list).contains(row + "등록"));
		// filed again, after an empty note was refused: the note in force stays
		MedicationRead again = openRow(listC, rows(list).indexOf(row + "등록")).get();
		Screens.waitUntil("the note", () -> text(again, R.id.etcTxt2).equals("12시 30분에 먹였어요."));
		Screens.click(again, R.id.etcTxt2);
		// OK pressed on the freshly opened note dialog is answered with msg44 and a code; Submit
		// still files with msg40.
		Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.answerDialog(again.getString(R.string.msg44) + " " + again.getString(R.string.errcodeName) + ": 207001");
		Screens.click(again, R.id.submitBt);
		Screens.answerDialog(again.getString(R.string.msg40));

		Activity menu = Screens.login("01070000003", MenuScreen.class);
		MedicationList parentList = open(menu, R.id.ImageView001, MedicationList.class).get();
		expectRows(parentList, row + "등록");
		// The parent opens the row by an item click, through the Runnable form of open.
		MedicationRead report = open(parentList, () -> ((ListView) parentList.findViewById(R.id.listView1))
				.performItemClick(null, 0, 0), MedicationRead.class).get();
		Screens.waitUntil("the report", () -> text(report, R.id.etcTxt2).equals("12시 30분에 먹였어요."));
		assertEquals("투약 보고: 약아이3 어린이에게 의뢰하신 대로 투약하였습니다. 투약자: 이해님 선생님",
				text(report, R.id.reportTxt) + " " + text(report, R.id.teacherTxt));
		assertEquals("a filed request can no longer be changed", View.GONE, report.findViewById(R.id.button2).getVisibility());
	}

	/**
	 * Fields without a value are typed blank, so text left from an earlier pass is cleared.
	 */
	private static void fill(MedicationWrite write, String... values) {
		int[] ids = { R.id.symptomTxt, R.id.mediTxt, R.id.mountTxt, R.id.timeTxt };
		for (int i = 0; i < ids.length; i++)
			Screens.type(write, ids[i], i < values.length ? values[i] : "");
	}

	/** What each row of the list shows: symptom, date, and the icon: 등록 once the teacher filed the report, else 대기. */
	private static List<String> rows(MedicationList list) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		List<String> out = new ArrayList<>();
		try {
			// The adapter can change while it is read; the placeholder returned below makes
			// polling simply try again.
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				// The status icon is told by the resource it was made from, through the
				// Robolectric shadow.
				int icon = shadowOf(((ImageView) row.findViewById(R.id.numberTxt)).getDrawable()).getCreatedFromResId();
				out.add(((TextView) row.findViewById(R.id.titleTxt)).getText() + " " + ((TextView) row.findViewById(R.id.dateTxt)).getText()
						+ (icon == R.drawable.medi_icon1 ? " 등록" : icon == R.drawable.medi_icon2 ? " 대기" : " ?"));
			}
		} catch (RuntimeException e) {
			return List.of("(the list is changing)");
		}
		return out;
	}

	private static void expectRows(MedicationList list, String... expected) {
		List<String> want = Arrays.asList(expected);
		try {
			// The rows must match and no dialog may still show, so a load still running fails the
			// match.
			Screens.waitUntil("the rows " + want, () -> rows(list).equals(want) && !Screens.dialog().isShowing());
		} catch (AssertionError e) {
			// On timeout the comparison is made once more so the failure shows both lists.
			assertEquals(want, rows(list));
		}
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
		return open(from, () -> Screens.click(from, button), screen);
	}

	/** Opens the screen that the action on {@code from} started, as Android would. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Runnable action, Class<T> screen) {
		action.run();
		// Robolectric's getNextStartedActivity takes the intent off its queue, so each action is
		// checked against the screen it started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen was started from " + from.getClass().getSimpleName(), next != null);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup runs the new screen through create, start and resume.
		return Robolectric.buildActivity(screen, next).setup();
	}

	private static ActivityController<MedicationRead> openRow(ActivityController<MedicationList> listC, int row) {
		ListView lv = (ListView) listC.get().findViewById(R.id.listView1);
		ActivityController<MedicationRead> read = open(listC.get(), () -> lv.performItemClick(null, row, 0), MedicationRead.class);
		// The list goes behind the read screen, so it is paused and stopped as Android would do.
		listC.pause().stop();
		return read;
	}

	/** A request the parent's child sends to the class teacher, posted straight to the backend. */
	private static void request(String child, String symptom) {
		assertTrue(Requests.post("cmd", "setAdministration", "TTCID_W", child, "TTCID_R", TEACHER_TTCID, "Symptom", symptom,
				"MedicineType", "물약", "Capacity", "3ml", "AdminTime", "낮잠 전", "AdminTargetDate", LocalDate.now().toString())
				.contains("<massage>ok.</massage>"));
	}
}
