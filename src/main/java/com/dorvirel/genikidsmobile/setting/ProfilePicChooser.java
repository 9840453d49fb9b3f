package com.dorvirel.genikidsmobile.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dorvirel.genikidsmobile.R;

public class ProfilePicChooser extends Activity {
	private String[] methodList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_profilepicchooser);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		init();
		setButton();
	}

	private void init() {
		methodList = new String[] {
				getString(R.string.album_pics),
				getString(R.string.txt17),
				getString(R.string.txt18)
		};

		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, methodList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent returnIntent = new Intent();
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

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
