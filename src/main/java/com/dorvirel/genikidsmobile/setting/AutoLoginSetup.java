/*
 * Android activity whose creation only removes the window title bar; it sets no content view.
 */
package com.dorvirel.genikidsmobile.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class AutoLoginSetup extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
	}


	
		

}
