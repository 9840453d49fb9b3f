/*
 * Shows the teacher's list of ordered albums and loads it the same way. init wires the list and
 * two buttons, starts a background thread and shows a progress dialog. getOrders builds two fixed
 * items with a title and number, then posts returnRes to the UI thread, which moves them into the
 * adapter and dismisses the dialog. Rows open AlbumOrderedTeacher, and the two buttons replace
 * this screen with TeacherMain or AlbumCreatedListTeacher.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import java.util.ArrayList;

public class AlbumOrderedListTeacher extends SherlockActivity {

	private ProgressDialog m_ProgressDialog = null;
	/**
	 * getOrders swaps in a new list on the background thread, so once loading starts this is no
	 * longer the adapter's backing list.
	 */
	private ArrayList<TeacherAlmbumOrderedListItem> m_orders = null;
	private TeacherAlmbumOrderedListAdapter m_adapter;
	private Runnable viewOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumorderedlistteacher);
		init();
	}

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every row opens the same screen; neither position nor id is passed on.
			Intent i = new Intent(view.getContext(),AlbumOrderedTeacher.class);
			startActivity(i);
		}

	};

	private View.OnClickListener mL1=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Intent i = new Intent(v.getContext(),TeacherMain.class);
			// finish runs before startActivity, so this screen is not left on the back stack
			// beneath TeacherMain.
			finish();
			startActivity(i);
		}
	};

	private View.OnClickListener mL2=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Same replace-and-close step as mL1, but it opens the created-album list.
			Intent i = new Intent(v.getContext(),AlbumCreatedListTeacher.class);
			finish();
			startActivity(i);
		}
	};


	private void init(){
		ListView lv = (ListView)findViewById(R.id.listView1);
		
		m_orders = new ArrayList<TeacherAlmbumOrderedListItem>();
		// The adapter keeps this first list. returnRes appends into it through add, and getView
		// reads it.
		this.m_adapter = new TeacherAlmbumOrderedListAdapter(this, R.layout.row_albumorderedlistteacheritem, m_orders);
		lv.setAdapter(this.m_adapter);
		lv.setOnItemClickListener(mItemListener);
		Button bt1 = (Button)findViewById(R.id.button1);
		bt1.setOnClickListener(mL1);
		Button bt2 = (Button)findViewById(R.id.button2);
		bt2.setOnClickListener(mL2);
		viewOrders = new Runnable(){
			@Override
			public void run() {
				getOrders();
			}
		};
		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		// The dialog is shown after the thread starts. runOnUiThread queues returnRes behind
		// onCreate, so the dialog exists before it is dismissed.
		m_ProgressDialog = ProgressDialog.show(this,    
				"\ufffd\ufffd\u0677\ufffd\ufffd\ufffd...", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...-_-", true);
	}

	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			// An empty result skips the copy but still dismisses the dialog below.
			if(m_orders != null && m_orders.size() > 0){
				m_adapter.notifyDataSetChanged();
				for(int i=0;i<m_orders.size();i++)
					m_adapter.add(m_orders.get(i));
			}
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};


	private void getOrders(){
		try{
			// Fills a fresh list instead of the adapter's one; the transfer happens later in
			// returnRes on the UI thread.
			m_orders = new ArrayList<TeacherAlmbumOrderedListItem>();
			
			TeacherAlmbumOrderedListItem o1 = new TeacherAlmbumOrderedListItem();
			o1.setTitle("[\ufffd\ufffd\ufffd\u047a\ufffd] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			o1.setNumber("3 \ufffd\ufffd");
			m_orders.add(o1);
			
			TeacherAlmbumOrderedListItem o2 = new TeacherAlmbumOrderedListItem();
			o2.setTitle("[\ufffd\ufffd\ufffd\ufffd\u022f] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			o2.setNumber("6 \ufffd\ufffd");
			m_orders.add(o2);
			
			
			
			Log.i("ARRAY", ""+ m_orders.size());
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
		// Sits outside the try, so returnRes runs and dismisses the dialog even if building the
		// list throws.
		runOnUiThread(returnRes);
	}


	/**
	 * Binds the title and number into row_albumorderedlistteacheritem rows, reusing convertView
	 * when one is supplied.
	 */
	private class TeacherAlmbumOrderedListAdapter extends ArrayAdapter<TeacherAlmbumOrderedListItem> {

		private ArrayList<TeacherAlmbumOrderedListItem> items;

		public TeacherAlmbumOrderedListAdapter(Context context, int textViewResourceId, ArrayList<TeacherAlmbumOrderedListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_albumorderedlistteacheritem, null);
			}
			TeacherAlmbumOrderedListItem o = items.get(position);
			if (o != null) {
				TextView t1 = (TextView) v.findViewById(R.id.titleTxt);
				TextView t3 = (TextView) v.findViewById(R.id.numberTxt);
				
				if (t1 != null) {
					t1.setText(o.getTitle());
				}
				// Rows show the number rather than a date. A null item or a missing view leaves
				// any recycled text in place.
				if(t3 != null){
					t3.setText(o.getNumber());
				}
			}
			return v;
		}
	}
}
