/*
 * Four-button menu that opens the talk screen, contacts in "teacher" mode, the uploaded file list
 * and settings. On every resume it checks two static logout flags. If either is set, it finishes
 * itself, opens MainActivity and clears both flags. Back finishes only after the user confirms.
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
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.contact.ContactPrincipal;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.setting.SettingPrincipal;
import com.dorvirel.genikidsmobile.talk.TalkScreen;
import com.dorvirel.genikidsmobile.upload.UploadedFileList;

public class PrincipalMain extends Activity {
	/**
	 * Public and static, so any class can raise it. This class only reads it in onResume and
	 * clears it there.
	 */
	public static boolean logout = false;

	@Override
	protected void onResume() {
		// MenuScreen.logout: the login file was deleted elsewhere (a phone number change)
		if (logout || MenuScreen.logout) {
			// super.onResume is called in both branches, because the framework throws if an
			// activity skips it.
			super.onResume();
			// finish only marks the activity to close, so the following lines still run with this
			// context still valid.
			this.finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			// Both flags are cleared so a later resume does not repeat the logout, here or in
			// TeacherMain, which also reads MenuScreen.logout.
			logout = false;
			MenuScreen.logout = false;
		} else {
			super.onResume();
		}
	}

	public void onBackPressed() {
		AlertDialog.Builder d = new AlertDialog.Builder(PrincipalMain.this);
		d.setMessage(getString(R.string.msg81));
		d.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only this activity. Unlike MainViewPager, no result or exit
						// flag is set.
						finish();
					}
				});
		d.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		d.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_principalmain);
		init();
	}

	private void init() {
		// button1 to button4 in the layout map, in order, to listeners 01 to 04. A missing id
		// makes findViewById return null and the next call throw.
		Button bt01 = (Button) findViewById(R.id.button1);
		bt01.setOnClickListener(mOnClickListener01);
		Button bt02 = (Button) findViewById(R.id.button2);
		bt02.setOnClickListener(mOnClickListener02);
		Button bt03 = (Button) findViewById(R.id.button3);
		bt03.setOnClickListener(mOnClickListener03);
		Button bt04 = (Button) findViewById(R.id.button4);
		bt04.setOnClickListener(mOnClickListener04);
	}

	/**
	 * Field initializers run during construction, before onCreate, so init can attach these
	 * listeners.
	 */
	private OnClickListener mOnClickListener01 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TalkScreen.class);
			// Resets the shared talk category to 0 before the talk screen opens, as TeacherMain's
			// talk button also does.
			MenuScreen.talkCategory = 0;
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener02 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), ContactPrincipal.class);
			// The only button here that passes an extra to the screen it opens.
			i.putExtra("type", "teacher");
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener03 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), UploadedFileList.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener04 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), SettingPrincipal.class);
			startActivity(i);
		}
	};
}
