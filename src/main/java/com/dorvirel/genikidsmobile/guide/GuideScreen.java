/*
 * Titleless screen whose close button finishes it. Its one TextView gets a text size scaled to the
 * screen height that SplashScreen recorded.
 */
package com.dorvirel.genikidsmobile.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;

public class GuideScreen extends Activity {

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guidescreen);
		init();
	}

	private void init() {
		Button bt = (Button) findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);

		TextView tv = (TextView) findViewById(R.id.textView1);
		// Size is set in pixels at 3% of the height: a screen 1920 pixels high gives 57.6 px text.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.03f);
	}
}
