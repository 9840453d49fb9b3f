/*
 * Shows the study screen as a StudyFragment in a title-less container. The fragment is added only
 * on a first launch. After recreation the fragment manager restores it, so adding it again would
 * duplicate it.
 */
package com.dorvirel.genikidsmobile.study;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvirel.genikidsmobile.R;

public class StudyScreen extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragmentcontainer);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new StudyFragment()).commit();
		}
	}
}
