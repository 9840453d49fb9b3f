/*
 * Popup Activity that offers two auto-login choices in a spinner and returns the chosen label to
 * its caller. onCreate places the window at 5,5 with a fixed 700×640 pixel size. Each spinner
 * selection stores its index in login, and the close button returns loginStr[login] as the
 * "choice" extra with RESULT_OK.
 */
package com.dorvirel.genikidsmobile.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dorvirel.genikidsmobile.R;

import java.util.ArrayList;

public class SettingLoginPopUp extends Activity {

	Spinner spin;
	/**
	 * Starts at 0, so closing before any selection event returns the first option.
	 */
	int login;
	ArrayAdapter<String> adspin;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingloginpopup);
        WindowManager.LayoutParams params = getWindow().getAttributes();   
		params.x = 5;   
		params.height = 640;   
		params.width = 700;   
		params.y = 5;   
		getWindow().setAttributes(params);
		init();
	}

	ArrayList<String> classList = new ArrayList<String>();
	/**
	 * Index 0 and 1 are both the spinner rows and the values returned to the caller.
	 */
	String[] loginStr = {"자동 로그인 사용","자동 로그인 미 사용"};
	
	private void init() {
		Button bt = (Button)findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);
		spin = (Spinner)findViewById(R.id.spinner1);
		classList.add(loginStr[0]);
		classList.add(loginStr[1]);
		adspin = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, classList);
		adspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adspin);
		spin.setOnItemSelectedListener(mItemListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Returns the label text rather than the index, so the caller must compare against
			// these same strings.
			setResult(RESULT_OK, new Intent().putExtra("choice", loginStr[login]));
			finish();
		}
	};
	
	public AdapterView.OnItemSelectedListener mItemListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d("1","onitemselected in settingloginpopup");
			Log.d("1","position: "+position);
			String str = (String)spin.getSelectedItem();
			Log.d("1","str: "+str);
			// Sets the spinner prompt to the label just picked.
			spin.setPrompt(str);
			login = position;
		}					
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.d("1","onnothingselected in settingloginpopup");
		}			
	};
}
