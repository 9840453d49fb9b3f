/*
 * Receives GCM push messages and turns them into one status-bar notification. onMessage reads the
 * title and msg extras, vibrates, and passes both to setNotification. setNotification uses the
 * title code to choose the activity to open and the msg code to choose the text, and shows nothing
 * for codes it does not know. onRegistered stores the registration id in SplashScreen.gcmID. The
 * other callbacks do nothing or defer to the superclass.
 */
package com.dorvirel.genikidsmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;
import com.google.android.gcm.GCMBaseIntentService;

/** 
 * [class GCMIntentService] 서버로 부터 수신되는 데이타를 받아 그것을 알림 data로 도록 설정 한다 
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	String LOG_TAG = "1";
	String PUSH_DATA_TITLE = "title"; // [with server] this tag must match to server setting   
	String PUSH_DATA_MESSAGE = "msg"; // [with server] this tag must match to server setting


	public GCMIntentService() {
		// The superclass is built with SENDER_ID, so the field's value must be set before any
		// instance is created.
		super(SENDER_ID); 
	}

	/** [Method override] - implements 'GCMBaseIntentService' */
	@Override 
	protected void onDeletedMessages(Context context, int total) {
	}

	/** [Method override] - implements 'GCMBaseIntentService' */
	@Override
	public void onError(Context context, String errorId) {
	}

	/** [Method override] - implements 'GCMBaseIntentService' */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			// Both extras are read under the key names declared above, so they are null if the
			// server uses other keys.
			String title  = intent.getStringExtra(PUSH_DATA_TITLE);
			String msg = intent.getStringExtra(PUSH_DATA_MESSAGE);

			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The vibration runs for 1000 ms on every message, even one that setNotification later
			// drops for an unknown code.
			vibrator.vibrate(1000);

			setNotification(context, title, msg);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** [Method override] - implements 'GCMBaseIntentService' */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		TextLog.o("onRegistered-registrationId = " + registrationId);
		// The id goes into a static field, so it can be read anywhere in the process but is lost
		// when the process ends.
		SplashScreen.gcmID = registrationId;
	}

	/** [Method override] - implements 'GCMBaseIntentService' */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	/** [Method override] - implements 'GCMBaseIntentService' */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	private void setNotification(Context context,String title, String msg) {
		Intent notificationIntent = null;
		// The app name is the heading of every notification, and only contentText differs between
		// messages.
		String appName = "지니똑똑 알림";
		String contentTitle = appName;
		String contentText;
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The title code picks the target activity: "1" opens PrincipalMain, "2" opens
			// TeacherMain and "3" opens MenuScreen. Each branch then maps msg to a text, so title
			// "2" with msg "3" opens TeacherMain with the album text, and any other pair returns
			// before anything is shown.
			if (title.equals("1")){
				notificationIntent = new Intent(context, PrincipalMain.class);
				if (msg.equals("1")){
					contentText = "새 원톡 글이 등록되었습니다.";
				} else
					return;
			} else if (title.equals("2")){
				notificationIntent = new Intent(context, TeacherMain.class);
				if (msg.equals("1")){
					contentText = "새 공지가 등록되었습니다.";
				} else if (msg.equals("2")){
					contentText = "새 알림장이 등록되었습니다.";
				} else if (msg.equals("3")){
					contentText = "새 앨범이 등록되었습니다.";
				} else if (msg.equals("4")){
					contentText = "새 투약의뢰서가 등록되었습니다.";
				} else if (msg.equals("5")){
					contentText = "새 식단표 등록되었습니다.";
				} else 
					return;
			} else if (title.equals("3")){
				notificationIntent = new Intent(context, MenuScreen.class);
				if (msg.equals("1")){
					contentText = "새 공지가 등록되었습니다.";
				} else if (msg.equals("2")){
					contentText = "새 알림장이 등록되었습니다.";
				} else if (msg.equals("3")){
					contentText = "새 앨범이 등록되었습니다.";
				} else if (msg.equals("4")){
					contentText = "새 투약보고서가 등록되었습니다.";
				} else if (msg.equals("5")){
					contentText = "새 식단표 등록되었습니다.";
				} else 
					return;
			} else {
				return;
			}
			// The text also travels to the opened activity as the "push" extra.
			notificationIntent.putExtra("push",contentText);
			Notification notification = new Notification(R.drawable.ic_launcher, contentTitle, System.currentTimeMillis());  
			// With auto-cancel set, tapping the notification removes it.
			notification.flags = Notification.FLAG_AUTO_CANCEL; 

			// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
			// replaces its extras, so a tap delivers the newest "push" text.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);

			// The fixed id 0 makes each new notification replace the one before, so at most one is
			// shown.
			notificationManager.notify(0, notification);
		} catch (Exception e) {
			// Any failure is only logged, so the message is dropped quietly.
			TextLog.o("[setNotification] Exception : " + e.getMessage());
		}
	}

}
