/*
 * Hosts TalkScreenFragment in a title-less container layout. The fragment is added only when there
 * is no saved state, because after recreation the fragment manager restores the existing one and a
 * second add would duplicate it.
 */
package com.dorvirel.genikidsmobile.talk;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvirel.genikidsmobile.R;

public class TalkScreen extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragmentcontainer);

		// the board list itself; its category comes from MenuScreen.talkCategory
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new TalkScreenFragment()).commit();
		}
	}
}
