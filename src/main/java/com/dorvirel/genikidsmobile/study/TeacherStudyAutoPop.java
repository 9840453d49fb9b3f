/*
 * Shows the auto-pop layout and finishes itself when btClose is tapped, which returns to the
 * activity that started it.
 */
package com.dorvirel.genikidsmobile.study;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvirel.genikidsmobile.R;

public class TeacherStudyAutoPop extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherstudyautopop);

		setButton();
	}

	private void setButton() {
		Button bt = (Button) findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}

	};
}
