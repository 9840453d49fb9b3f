/*
 * Shows a title-less screen built from the teacher add-contact layout, and does nothing else.
 */
package com.dorvirel.genikidsmobile.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dorvirel.genikidsmobile.R;

/**
 * @category add contact
 *
 */
public class AddContactTeacher extends Activity {

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addcontactteacher);
		
	}
	
}
