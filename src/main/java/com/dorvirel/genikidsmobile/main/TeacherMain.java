/*
 * Ten-button menu in which each button starts one screen: updates, reminders, two album screens,
 * contacts, study, lunch, medication, talk and settings. The talk button first resets
 * MenuScreen.talkCategory to 0. On every resume, either static logout flag makes it finish, open
 * MainActivity and clear both flags. Back finishes only after the user confirms.
 */
package com.dorvirel.genikidsmobile.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.album.AlbumCreatedListTeacher;
import com.dorvirel.genikidsmobile.album.AlbumScreenTeacher;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.contact.ContactListTeacher;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.lunch.LunchWrite;
import com.dorvirel.genikidsmobile.medication.MedicationList;
import com.dorvirel.genikidsmobile.reminder.TeacherReminderScreen;
import com.dorvirel.genikidsmobile.setting.SettingTeacher;
import com.dorvirel.genikidsmobile.study.TeacherStudy;
import com.dorvirel.genikidsmobile.talk.TalkScreen;
import com.dorvirel.genikidsmobile.update.TeacherUpdateList;

public class TeacherMain extends Activity {
	/**
	 * Public and static, so any class can raise it. This class only reads it in onResume and
	 * clears it there.
	 */
	public static boolean logout = false;

	@Override
	protected void onResume() {
		// MenuScreen.logout: the login file was deleted elsewhere (a phone number change)
		if (logout || MenuScreen.logout) {
			// super.onResume runs in both branches, because the framework throws if an activity
			// skips it.
			super.onResume();
			// finish only marks the activity to close, so the rest of this branch still runs with
			// a valid context.
			this.finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			// Both flags are cleared so the next resume, here or in PrincipalMain, does not send
			// the user back to MainActivity again.
			logout = false;
			MenuScreen.logout = false;
		} else {
			super.onResume();
		}
	}

	public void onBackPressed() {
		AlertDialog.Builder d = new AlertDialog.Builder(TeacherMain.this);
		d.setMessage(getString(R.string.msg81));
		d.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only this activity and sets no result, so the caller sees
						// RESULT_CANCELED.
						finish();
					}
				});
		d.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes only the dialog; the menu stays open.
						dialog.cancel();
					}
				});
		d.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teachermain);
		init();
	}

	private void init() {
		// button1 to button10 in the layout map, in order, to listeners 01 to 10. If the layout
		// lacks any of these ids, findViewById returns null and the following setOnClickListener
		// throws.
		Button bt01 = (Button) findViewById(R.id.button1);
		bt01.setOnClickListener(mOnClickListener01);
		Button bt02 = (Button) findViewById(R.id.button2);
		bt02.setOnClickListener(mOnClickListener02);
		Button bt03 = (Button) findViewById(R.id.button3);
		bt03.setOnClickListener(mOnClickListener03);
		Button bt04 = (Button) findViewById(R.id.button4);
		bt04.setOnClickListener(mOnClickListener04);
		Button bt05 = (Button) findViewById(R.id.button5);
		bt05.setOnClickListener(mOnClickListener05);
		Button bt06 = (Button) findViewById(R.id.button6);
		bt06.setOnClickListener(mOnClickListener06);
		Button bt07 = (Button) findViewById(R.id.button7);
		bt07.setOnClickListener(mOnClickListener07);
		Button bt08 = (Button) findViewById(R.id.button8);
		bt08.setOnClickListener(mOnClickListener08);
		Button bt09 = (Button) findViewById(R.id.button9);
		bt09.setOnClickListener(mOnClickListener09);
		Button bt10 = (Button) findViewById(R.id.button10);
		bt10.setOnClickListener(mOnClickListener10);
	}

	/**
	 * Field initializers run during construction, before onCreate, so init can attach these
	 * listeners. v.getContext() is the button's context, which is this activity.
	 */
	private OnClickListener mOnClickListener01 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherUpdateList.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener02 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherReminderScreen.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener03 = new OnClickListener() {
		public void onClick(View v) {
			// Buttons 3 and 4 open two different album screens: AlbumScreenTeacher and then
			// AlbumCreatedListTeacher.
			Intent i = new Intent(v.getContext(), AlbumScreenTeacher.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener04 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), AlbumCreatedListTeacher.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener05 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), ContactListTeacher.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener06 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherStudy.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener07 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), LunchWrite.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener08 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), MedicationList.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener09 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TalkScreen.class);
			// The static category is reset before startActivity, so the talk screen reads 0 when
			// it starts, whatever an earlier screen left there.
			MenuScreen.talkCategory = 0;
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener10 = new OnClickListener() {
		public void onClick(View v) {
			// Settings opens as a new screen on top, so returning from it resumes this menu and
			// runs the logout check in onResume.
			Intent i = new Intent(v.getContext(), SettingTeacher.class);
			startActivity(i);
		}
	};
}
