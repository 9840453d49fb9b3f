/*
 * Shows a close-only screen without a title bar; the btClose button finishes the activity, and
 * nothing else is wired.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorvirel.genikidsmobile.R;

public class AlbumOrderedTeacher extends Activity {
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albumorderedteacher);
		init();
	}

	private void init(){
		Button bt = (Button)findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);
	}
}
