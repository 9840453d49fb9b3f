/*
 * Shows a help screen in an activity with a transparent window background, its content box sized
 * to 90% of the stored screen height and width and closed by a close image.
 */
package com.dorvirel.genikidsmobile.talk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;

public class TalkWriteHelpPopUp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talkwritehelppopup);		
		
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    setWindowSize();
	    init();
	}
	
	private void setWindowSize(){		//小框框
    	LinearLayout l = (LinearLayout) findViewById(R.id.RelativeLayout1);
    	// With HEIGHT 1000 and WIDTH 600 the box becomes 900 by 540 px; the int cast drops
    	// fractions.
    	l.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.9f);
    	l.getLayoutParams().width = (int) (SplashScreen.WIDTH * 0.9f);
	}
	
	private void init(){
		ImageView iv = (ImageView) findViewById(R.id.btClose);
		iv.setOnClickListener(mOnClickListener);
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();	
		}		
	};
}
