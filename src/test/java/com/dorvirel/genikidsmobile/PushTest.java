package com.dorvirel.genikidsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;

/** Push messages: the GCM RECEIVE intent handed to GCMIntentService, as the GCM service would. */
@RunWith(GeniRunner.class)
public class PushTest {
	@Test
	public void aPushPostsTheNotificationThatOpensTheHubWithItsText() {
		ShadowNotificationManager notifications = push("2", "3");
		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("지니똑똑 알림", shadowOf(n).getContentTitle().toString());
		assertEquals("새 앨범이 등록되었습니다.", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TeacherMain.class.getName(), open.getComponent().getClassName());
		assertEquals("새 앨범이 등록되었습니다.", open.getStringExtra("push"));
		Screens.launch(TeacherMain.class, open);
	}

	@Test
	public void eachMemberTypeGetsItsHubAndUnknownCodesPostNothing() {
		assertEquals(PrincipalMain.class.getName(), hubOf(push("1", "1")));
		assertEquals(MenuScreen.class.getName(), hubOf(push("3", "5")));
		assertEquals(0, push("1", "2").size()); // a principal only hears of new talks
		assertEquals(0, push("2", "6").size());
		assertEquals(0, push("4", "1").size());
	}

	private static String hubOf(ShadowNotificationManager notifications) {
		return shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** delivers one message to the service, waits until it has handled it, and returns what was posted */
	private static ShadowNotificationManager push(String title, String msg) {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("msg", msg);
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
		Screens.waitUntil("the message handled", () -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		return shadowOf(manager);
	}
}
