/*
 * Shows an album preview screen that checks the shared MenuScreen.logout flag on each resume. When
 * the flag is set, it closes itself, opens MainActivity and clears the flag; otherwise it resumes
 * normally.
 */
package com.dorvirel.genikidsmobile.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

public class AlbumPreview extends SherlockActivity {
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}
	};
	
	@Override
	protected void onResume(){
		// super.onResume is called in both branches, because an Activity that skips it throws when
		// resumed.
		if(MenuScreen.logout){
			super.onResume();
			finish();
			Intent i = new Intent(this,MainActivity.class);
			startActivity(i);
			// Once this clears the flag, the next screen that reads it sees false.
			MenuScreen.logout=false;
		}else{
			super.onResume();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumpreview);
		init();
	}

	private void init(){
		Button bt = (Button)findViewById(R.id.button1);
		bt.setOnClickListener(mOnClickListener);
	}
}
