/*
 * Activity that only displays its layout, without a title bar.
 */
package com.dorvirel.genikidsmobile.talk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dorvirel.genikidsmobile.R;

public class TalkWriteTeacher extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		// Must run before setContentView, since Android rejects window feature requests once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talkwriteteacher);		
	}
}
