/*
 * Shows the activity_albumpurchasepopup layout and wires only btClose, whose click finishes the
 * activity and returns to the screen underneath.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvirel.genikidsmobile.R;

public class AlbumPurchasePopup extends Activity{
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Finishing is the whole behaviour; no result is set for the caller.
			finish();
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumpurchasepopup);
		init();
	}
	private void init(){
		Button bt = (Button)findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);
	}
}
