package com.dorvirel.genikidsmobile.guestpage;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.school.SchoolScreen;

/** Without signing up: GuestPageMain → GuestSearchResultPage (GetInstituteSearch) → SchoolScreen (getInstituteIntro). */
@RunWith(GeniRunner.class)
public class GuestTest {
	@Test
	public void aGuestFindsASchoolAndReadsAboutIt() throws Exception {
		// keys rather than a finger: out of touch mode the list keeps a selected row, which the click logs
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		MainActivity main = Screens.behindGate();
		Screens.click(main, R.id.btNoSignUp);
		GuestPageMain guest = Screens.follow(main, GuestPageMain.class);
		Screens.type(guest, R.id.editText1, "햇살");
		Screens.click(guest, R.id.btSearch);
		GuestSearchResultPage results = Screens.follow(guest, GuestSearchResultPage.class);
		ListView list = (ListView) results.findViewById(R.id.listView1);
		// Exactly one school matches 햇살.
		Screens.waitUntil("the schools", () -> list.getAdapter().getCount() == 1);
		assertEquals("햇살유치원", ((SchoolInfo) list.getAdapter().getItem(0)).getSchoolName());

		Screens.type(results, R.id.editText1, "숲속");
		results.findViewById(R.id.button1).performClick();
		// the new rows wait for the main thread: until then the ListView shows the rows it was told of
		Screens.backgroundDone();
		// This is still the first search's row, seen after the second search's background work has
		// ended.
		assertEquals("햇살유치원", ((SchoolInfo) list.getAdapter().getItem(0)).getSchoolName());
		Screens.waitUntil("the second search", () -> "숲속어린이집".equals(((SchoolInfo) list.getAdapter().getItem(0)).getSchoolName()));
		list.performItemClick(null, 0, 0);
		SchoolScreen school = Screens.follow(results, SchoolScreen.class);
		Screens.waitUntil("the school", () -> text(school, R.id.textView1).equals("숲속어린이집"));
		// The intro text is only required to be non-empty; its wording is not pinned.
		assertTrue(text(school, R.id.textView2).length() > 0);
		assertEquals("051-777-0202", text(school, R.id.textView5));
		assertEquals("부산광역시 해운대구 센텀중앙로 202", text(school, R.id.textView3));
		// A school opened from the guest search hides button5.
		assertEquals(View.GONE, school.findViewById(R.id.button5).getVisibility());
	}

	@Test
	public void theSchoolInfoPopUpShowsTheSchoolItIsGiven() {
		// nothing in the app opens the pop-up; it takes the extras SchoolScreen gets from the guest search
		Intent i = new Intent().putExtra("schoolname", "햇살유치원").putExtra("ttino", "1");
		SchoolInfoPopUp popUp = Screens.launch(SchoolInfoPopUp.class, i);
		Screens.waitUntil("the school", () -> text(popUp, R.id.textView1).equals("햇살유치원"));
		assertEquals("02-555-0101", text(popUp, R.id.textView5));
		assertEquals("서울특별시 강남구 테헤란로 101", text(popUp, R.id.textView3));
		assertTrue(text(popUp, R.id.textView2).length() > 0);
	}

	@Test
	public void aSearchCutShortByAPauseRunsAgainOnResume() {
		// a task ahead of the search (AsyncTask runs them one at a time) holds it back until the page is paused
		CountDownLatch hold = new CountDownLatch(1);
		// This task is queued before the page exists, so the search the page queues on setup waits
		// behind it on the serial executor.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		// The page is paused before the hold is released, so the search cannot finish while the
		// page is up.
		ActivityController<GuestSearchResultPage> page = Robolectric.buildActivity(GuestSearchResultPage.class,
				new Intent().putExtra("schoolname", "햇살")).setup().pause();
		// Once released, the count can only reach 1 if the resume starts the search again.
		hold.countDown();
		ListView list = (ListView) page.resume().get().findViewById(R.id.listView1);
		Screens.waitUntil("the schools", () -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void aSearchWithoutResultsClosesThePage() {
		// No school matches this name, so the page answers msg1 and closes.
		GuestSearchResultPage results = Screens.launch(GuestSearchResultPage.class, new Intent().putExtra("schoolname", "없는유치원"));
		Screens.answerDialog(results.getString(R.string.msg1));
		assertTrue(results.isFinishing());
	}
}
