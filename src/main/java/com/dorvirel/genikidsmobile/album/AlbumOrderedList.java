/*
 * Shows a list of ordered albums. init binds an empty adapter to the list view, starts a
 * background thread and shows a progress dialog. The thread fills m_orders with two fixed items
 * and posts returnRes to the UI thread, which copies them into the adapter and dismisses the
 * dialog. Tapping a row opens AlbumPreview with that row's title.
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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;

import java.util.ArrayList;

public class AlbumOrderedList extends SherlockActivity {
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * getOrders reassigns this on the background thread, so after that it is a different list from
	 * the one the adapter was built on.
	 */
	private ArrayList<OrderedAlbumItem> m_orders = null;
	private OrderedAlbumListAdapter m_adapter;
	private Runnable viewOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumorderedlist);
		init();
		setButtons();
	}
	
	private void setButtons(){
		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setOnItemClickListener(mItemListener);
	}

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads through the adapter, so position indexes the adapter's own list, the one
			// returnRes filled.
			OrderedAlbumItem it=m_adapter.getItem(position);
			Intent intent = new Intent(view.getContext(),AlbumPreview.class);
			// Only the title travels, under the key "title"; the date and number are not passed
			// on.
			intent.putExtra("title",it.getTitle());
			startActivity(intent);
		}

	};

	private void init(){
		ListView lv = (ListView)findViewById(R.id.listView1);
		m_orders = new ArrayList<OrderedAlbumItem>();
		// The adapter keeps this first list. adapter.add in returnRes appends to it, and getView
		// reads from it.
		this.m_adapter = new OrderedAlbumListAdapter(this, R.layout.row_orderedalbumlistitem, m_orders);
		lv.setAdapter(this.m_adapter);
		viewOrders = new Runnable(){
			@Override
			public void run() {
				getOrders();
			}
		};
		Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		// The dialog can be created after the thread starts because runOnUiThread, called from a
		// background thread, queues returnRes behind the running onCreate. The dialog therefore
		// exists before returnRes dismisses it.
		m_ProgressDialog = ProgressDialog.show(this,    
				"\ufffd\ufffd\u0677\ufffd\ufffd\ufffd...", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...-_-", true);
	}

	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			// Skips the copy when getOrders produced nothing; the dialog is dismissed either way.
			if(m_orders != null && m_orders.size() > 0){
				m_adapter.notifyDataSetChanged();
				// Copies each item from the list getOrders built into the adapter's list. With the
				// two fixed entries, the adapter ends up with two rows.
				for(int i=0;i<m_orders.size();i++)
					m_adapter.add(m_orders.get(i));
			}
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};


	private void getOrders(){
		try{
			// A fresh list leaves the adapter's list untouched off the UI thread; returnRes moves
			// the items over afterwards.
			m_orders = new ArrayList<OrderedAlbumItem>();
			
			OrderedAlbumItem o1 = new OrderedAlbumItem();
			o1.setTitle("[12\ufffd\ufffd] \ufffd\u0335\ufffd\ufffd\ufffd \ufffd\u0679\ufffd");
			o1.setDate("2012.12.12");
			o1.setNumber("6");
			m_orders.add(o1);
			
			OrderedAlbumItem o2 = new OrderedAlbumItem();
			o2.setTitle("[11\ufffd\ufffd] \ufffd\u0335\ufffd\ufffd\ufffd \ufffd\u0679\ufffd");
			o2.setDate("2012.11.12");
			o2.setNumber("7");
			m_orders.add(o2);
			
			
			
			Log.i("ARRAY", ""+ m_orders.size());
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
		// Sits outside the try, so the dialog is still dismissed when building the list throws.
		runOnUiThread(returnRes);
	}


	/**
	 * Renders rows from the list the activity passed in. It reuses convertView when the list view
	 * supplies one and otherwise inflates row_orderedalbumlistitem.
	 */
	private class OrderedAlbumListAdapter extends ArrayAdapter<OrderedAlbumItem> {

		private ArrayList<OrderedAlbumItem> items;

		public OrderedAlbumListAdapter(Context context, int textViewResourceId, ArrayList<OrderedAlbumItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_orderedalbumlistitem, null);
			}
			OrderedAlbumItem o = items.get(position);
			// A null item or a missing text view is skipped, which leaves any recycled text in
			// place. Only the title and date are shown, not the number.
			if (o != null) {
				TextView t1 = (TextView) v.findViewById(R.id.titleTxt);
				TextView t2 = (TextView) v.findViewById(R.id.dateTxt);
				if (t1 != null) {
					t1.setText(o.getTitle());
				}
				if(t2 != null){
					t2.setText(o.getDate());
				}
			}
			return v;
		}
	}


}
