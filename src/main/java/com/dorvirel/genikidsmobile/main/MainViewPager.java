/*
 * Swipeable hub with two fragment pages: NewContentsFragment first, StudyFragment second. Pressing
 * back asks for confirmation. On yes it sets the static exit flag to 1 and finishes with
 * RESULT_OK; on no it stays open.
 */
package com.dorvirel.genikidsmobile.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.newcontents.NewContentsFragment;
import com.dorvirel.genikidsmobile.study.StudyFragment;

public class MainViewPager extends SherlockFragmentActivity {
	/**
	 * Static and only ever set to 1 in this class, so once set it keeps that value for the rest of
	 * the process.
	 */
	public static int exit = 0;
	public static int requestId = 0;

	private ViewPager pager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainviewpager);

		pager = (ViewPager) findViewById(R.id.viewpager);
		// The support fragment manager owns the page fragments, so they are tied to this
		// activity's lifetime.
		pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
	}

	// leaving the hub closes the login screen too (MainActivity.onActivityResult)
	public void onBackPressed() {
		AlertDialog.Builder d = new AlertDialog.Builder(MainViewPager.this);
		d.setMessage(getString(R.string.msg81));
		d.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exit = 1;
						// The result must be set before finish, so the caller receives RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
				});
		d.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes only the dialog; the activity stays open and no flag changes.
						dialog.cancel();
					}
				});
		d.show();
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the manager doesn't already hold that page's
	 * fragment, so each position is normally built once while the activity lives.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0)
				return new NewContentsFragment();
			return new StudyFragment();
		}

		@Override
		public int getCount() {
			// Position 0 maps to NewContentsFragment; position 1, and any higher index, falls
			// through to StudyFragment.
			return 2;
		}
	}
}
