/*
 * Shows the guest search screen. onCreate inflates the layout, and init then sizes the screenshot
 * image, attaches the search listener and clears focus from the text field. A click on the search
 * button passes the typed school name to GuestSearchResultPage under the "schoolname" extra.
 */
package com.dorvirel.genikidsmobile.guestpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;

public class GuestPageMain extends SherlockActivity {

	private EditText ed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestpagemain);

		init();
	}

	private void init() {
		ImageView iv = (ImageView) findViewById(R.id.imgScreenShot);
		// The height is scaled from SplashScreen.HEIGHT and cut to an int, so a HEIGHT of 120
		// gives 480 pixels.
		iv.getLayoutParams().height = (int) (SplashScreen.HEIGHT*(4.0f));
		
		Button btSearch = (Button) findViewById(R.id.btSearch);
		btSearch.setOnClickListener(mSearchBtListener);

		ed = (EditText) findViewById(R.id.editText1);
		ed.setSelected(false);
		ed.clearFocus();
	}

	private View.OnClickListener	 mSearchBtListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The text is passed on exactly as typed, even when it is empty.
			String schoolName = ed.getText().toString();
			
			gotoResultPage(schoolName);			
		}
	};

	private void gotoResultPage(String schoolname) {
		Intent i = new Intent(this, GuestSearchResultPage.class);
		i.putExtra("schoolname", schoolname);
		startActivity(i);
	}
}
