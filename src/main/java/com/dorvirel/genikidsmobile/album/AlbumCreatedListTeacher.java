/*
 * Shows a teacher's list of created albums, filled by a background thread and then handed to the
 * UI thread. init binds an adapter to an empty list, starts the worker that runs getOrders and
 * shows a progress dialog. getOrders builds two fixed items and posts returnRes, which adds them
 * to the adapter and dismisses the dialog. Three buttons and any row tap each finish this activity
 * and open another screen.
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

public class AlbumCreatedListTeacher extends SherlockActivity {
	
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * getOrders swaps in a new list on the worker thread, but the adapter keeps the list from
	 * init, so new items reach the screen only through returnRes calling add.
	 */
	private ArrayList<TeacherAlmbumCreatedListItem> m_orders = null;
	private TeacherAlmbumCreatedListAdapter m_adapter;
	private Runnable viewOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumcreatedlistreacher);
		
		init();
		setButtons();
	}
	
	private void setButtons() {
		Button bt = (Button)findViewById(R.id.gotoCreateAutoBt);
		bt.setOnClickListener(mL);
		Button bt1 = (Button)findViewById(R.id.button1);
		bt1.setOnClickListener(mL1);
		Button bt2 = (Button)findViewById(R.id.button2);
		bt2.setOnClickListener(mL2);
	}
	
	/**
	 * The adapter is bound to an empty list before the worker starts, so the list view has an
	 * adapter even before data arrives.
	 */
	private void init() {
		ListView lv = (ListView)findViewById(R.id.listView1);
		
		m_orders = new ArrayList<TeacherAlmbumCreatedListItem>();
		m_adapter = new TeacherAlmbumCreatedListAdapter(this, R.layout.row_albumcreatedlistteacheritem, m_orders);
		lv.setAdapter(m_adapter);
		
		lv.setOnItemClickListener(mItemListener); 
		
		viewOrders = new Runnable(){
			@Override
			public void run() {
				getOrders();
			}
		};
		
		// Loading runs off the UI thread; the adapter and dialog are touched only from returnRes,
		// which getOrders posts back with runOnUiThread.
		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(AlbumCreatedListTeacher.this,    
		 "\ufffd\ufffd\u0677\ufffd\ufffd\ufffd...", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...-_-", true);
	}
	
	//TODO 결과 값 던지기
	private void getOrders() {
		// The two items are fixed values; any exception is only logged, and returnRes is still
		// posted, so the dialog is dismissed either way.
		try{
			m_orders = new ArrayList<TeacherAlmbumCreatedListItem>();
			TeacherAlmbumCreatedListItem o1 = new TeacherAlmbumCreatedListItem();
			o1.setTitle("[12\ufffd\ufffd] \ufffd\u0335\ufffd\ufffd\ufffd \ufffd\u0679\ufffd");
			o1.setDate("2012.12.12");
			o1.setNumber("10");
			m_orders.add(o1);
			TeacherAlmbumCreatedListItem o2 = new TeacherAlmbumCreatedListItem();
			o2.setTitle("[11\ufffd\ufffd] \ufffd\u0335\ufffd\ufffd\ufffd \ufffd\u0679\ufffd");
			o2.setDate("2012.11.12");
			o2.setNumber("6");
			m_orders.add(o2);
			
			Log.i("ARRAY", ""+ m_orders.size());
		  } catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		  }
		  runOnUiThread(returnRes);
		 }
	
	private Runnable returnRes = new Runnable() {

		  @Override
		  public void run() {
		   // With the two items, the loop calls ArrayAdapter.add twice, which appends into the
		   // list the adapter was built with, so getView's items then holds positions 0 and 1.
		   if(m_orders != null && m_orders.size() > 0){
		    m_adapter.notifyDataSetChanged();
		    for(int i=0;i<m_orders.size();i++)
		     m_adapter.add(m_orders.get(i));
		   }
		   // The dialog is set after the thread starts, so this check covers returnRes running
		   // before it exists.
		   if (m_ProgressDialog != null)
		    m_ProgressDialog.dismiss();
		   m_adapter.notifyDataSetChanged();
		  }
	};
	
	/**
	 * Keeps its own reference to the list passed to the constructor; getView reads rows from that
	 * list, the same one ArrayAdapter.add appends to.
	 */
	private class TeacherAlmbumCreatedListAdapter extends ArrayAdapter<TeacherAlmbumCreatedListItem> {

		private ArrayList<TeacherAlmbumCreatedListItem> items;

		public TeacherAlmbumCreatedListAdapter(Context context, int textViewResourceId, ArrayList<TeacherAlmbumCreatedListItem> items) {
				super(context, textViewResourceId, items);
				this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    // A recycled row is reused as is; a new row is inflated only when none is given.
		    if (v == null) {
		        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.row_albumcreatedlistteacheritem, null);
		    }
		    TeacherAlmbumCreatedListItem o = items.get(position);
		    if (o != null) {
		            TextView t1 = (TextView) v.findViewById(R.id.titleTxt);
		            TextView t2 = (TextView) v.findViewById(R.id.dateTxt);
		            TextView t3 = (TextView) v.findViewById(R.id.numberTxt);
		            // Each view is filled only when found, so the row layout may omit any of the
		            // three.
		            if (t1 != null) {
		                  t1.setText(o.getTitle()); 
		            }
		            if(t2 != null){
		                  t2.setText(o.getDate());
		            }
		            if(t3 != null){
		                  t3.setText(o.getNumber());
		            }
		    }
		    return v;    
		}
		 
		}
	
	

	private View.OnClickListener mL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All four listeners finish this activity before starting the next, so it is not left
			// on the back stack.
			Intent i = new Intent(v.getContext(), AlbumCreateTeacher.class);
			finish();
			startActivity(i);
		}
		
	};
	
	private View.OnClickListener mL1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherMain.class);
			finish();
			startActivity(i);
		} 
		
	};
	
private View.OnClickListener mL2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Restarts this same screen, which reloads the list on a new worker thread.
			Intent i = new Intent(v.getContext(), AlbumCreatedListTeacher.class);
			finish();
			startActivity(i);
		} 
		
	};
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Any row opens the same screen; the position and id are not used and no extras are
			// passed.
			Intent i = new Intent(view.getContext(), AlbumOrderedListTeacher.class);
			finish();
			startActivity(i);
		} 
		
	};
}
