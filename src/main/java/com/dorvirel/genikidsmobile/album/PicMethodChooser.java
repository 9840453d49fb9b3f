/*
 * Popup list of choices. It turns the string resources from choices() into labels and shows them
 * in a ListView. A tap returns the tapped label's text, not its index, as the "choice" extra with
 * RESULT_OK. The close button finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dorvirel.genikidsmobile.R;

public class PicMethodChooser extends Activity {
	private String[] methodList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_picmethodchooser);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
		setButton();
	}

	/** the labels offered; the chosen one goes back as "choice" */
	protected int[] choices() {
		// A subclass can override this to offer a different set. The order here is both the
		// display order and the position used to look up methodList.
		return new int[] { R.string.album_pics, R.string.txt17, R.string.txt19, R.string.txt20 };
	}

	private void init() {
		int[] choices = choices();
		methodList = new String[choices.length];
		// methodList keeps the same order as choices, so a list position indexes it directly:
		// tapping position 2 returns the text of R.string.txt19.
		for (int i = 0; i < choices.length; i++)
			methodList[i] = getString(choices[i]);

		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, methodList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent returnIntent = new Intent();
				// The value sent back is the resolved label string, so it follows the device
				// language rather than staying fixed.
				returnIntent.putExtra("choice", methodList[arg2]);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	private void setButton() {
		Button bt = (Button) findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);
	}

	/**
	 * Finishing without setResult leaves the default RESULT_CANCELED.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
