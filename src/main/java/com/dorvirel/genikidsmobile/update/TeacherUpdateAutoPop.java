/*
 * Shows a fixed list of preset message phrases and hands the tapped phrase back to the activity
 * that started this one. onCreate inflates the layout, fills the ListView from autoList through
 * AutoListAdapter and wires the close button. A row tap returns the phrase under the extra
 * "choice" with RESULT_OK and finishes. The close button finishes without setting a result.
 */
package com.dorvirel.genikidsmobile.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;

public class TeacherUpdateAutoPop extends Activity{
	/**
	 * Array order is the row order, and the click handler indexes this same array by row position,
	 * so the adapter and handler must keep reading one array.
	 */
	private String[] autoList = {
			"宝宝到幼儿园了。",
			"宝宝今天没来幼儿园。",
			"活动通知。",
			"请准备材料。",
			"【紧急】确认公告"
	};

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherupdateautopop);
		init();
		setButton();
	}
	
	private void init(){
		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(new AutoListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// hand the chosen text back to the caller
				Intent returnIntent = new Intent();
    			// arg2 is the tapped row position, which is a valid index here because getCount
    			// returns autoList.length.
    			returnIntent.putExtra("choice", autoList[arg2]);
    			setResult(RESULT_OK,returnIntent);     
    			finish();
			}
		});
	}
	
	private void setButton(){
		Button bt = (Button)findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// No setResult is called, so the caller receives the default canceled result and no
			// "choice" extra.
			finish();
		}
	};
	
	private class AutoListAdapter extends BaseAdapter{
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is never reused.
			View v = inflater.inflate(R.layout.row_teacherupdateautopoplistitem, null); 
			TextView tv = (TextView)v.findViewById(R.id.titleTxt);
			tv.setText(autoList[position]);
			// Size is in pixels, scaled from the screen height, e.g. a HEIGHT of 1000 gives 45 px
			// text.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT*0.045f);
			return v;
		}
		public int getCount() {
			return autoList.length;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
	}
}
