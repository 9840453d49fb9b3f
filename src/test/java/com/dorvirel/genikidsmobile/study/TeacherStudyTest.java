/*
 * Logs the seeded teacher in, opens the study page from the hub and waits until its list holds two
 * rows. It then opens and closes the auto-setting popup and leaves with button1, checking that
 * each screen finishes and that TeacherMain follows.
 */
package com.dorvirel.genikidsmobile.study;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.main.TeacherMain;

/** The teacher's study page from the teacher's hub: its list, the auto-setting popup and the way home. */
@RunWith(GeniRunner.class)
public class TeacherStudyTest {
	@Test
	public void theTeacherOpensTheStudyListItsPopupAndGoesHome() {
		Activity hub = Screens.login("01022220001", TeacherMain.class);
		Screens.click(hub, R.id.button6);
		TeacherStudy study = Screens.follow(hub, TeacherStudy.class);
		ListView list = (ListView) study.findViewById(R.id.listView1);
		// The list fills after the page opens, so its count is polled rather than read once.
		Screens.waitUntil("the study list", () -> list.getAdapter().getCount() == 2);

		Screens.click(study, R.id.button2);
		TeacherStudyAutoPop pop = Screens.follow(study, TeacherStudyAutoPop.class);
		Screens.click(pop, R.id.btClose);
		assertTrue(pop.isFinishing());

		Screens.click(study, R.id.button1);
		assertTrue(study.isFinishing());
		Screens.follow(study, TeacherMain.class);
	}
}
