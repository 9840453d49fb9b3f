/*
 * Lists the teacher's study items. The screen first binds an empty list to its adapter. A
 * background thread then builds a fixed pair of items, and a runnable posted back to the UI thread
 * copies them into the adapter and dismisses the progress dialog. One button returns to
 * TeacherMain and the other opens TeacherStudyAutoPop.
 */
package com.dorvirel.genikidsmobile.study;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import java.util.ArrayList;

public class TeacherStudy extends SherlockActivity {
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * getOrders replaces this with a new list, so after loading it is no longer the adapter's
	 * backing list, and returnRes has to copy the items across.
	 */
	private ArrayList<TeacherStudyListItem> m_orders = null;
	private TeacherStudyListAdapter m_adapter;
	private Runnable viewOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherstudy);
		init();
	}

	private void init() {
		Button bt1 = (Button) findViewById(R.id.button1);
		bt1.setOnClickListener(mL1);
		Button bt2 = (Button) findViewById(R.id.button2);
		bt2.setOnClickListener(mL2);

		ListView lv = (ListView) findViewById(R.id.listView1);

		// This first list becomes the adapter's backing store. It stays empty until returnRes adds
		// items to it through the adapter.
		m_orders = new ArrayList<TeacherStudyListItem>();
		this.m_adapter = new TeacherStudyListAdapter(this,
				R.layout.row_teacherstudylistitem, m_orders);
		lv.setAdapter(this.m_adapter);

		viewOrders = new Runnable() {
			@Override
			public void run() {
				getOrders();
			}
		};
		// getOrders runs off the UI thread. The dialog shown next is still dismissed, because
		// returnRes is queued to the UI thread and cannot run until init returns.
		Thread thread = new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(TeacherStudy.this,
				"\ufffd\ufffd\u0677\ufffd\ufffd\ufffd...",
				"\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...-_-", true);
	}

	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			// Items are added through the adapter so the rows land in the list the ListView reads;
			// the two items from getOrders give two rows.
			if (m_orders != null && m_orders.size() > 0) {
				m_adapter.notifyDataSetChanged();
				for (int i = 0; i < m_orders.size(); i++)
					m_adapter.add(m_orders.get(i));
			}
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};

	private void getOrders() {
		try {
			// Builds two fixed items. The adapter renders only the title, and the chosen flag is
			// stored as a string.
			m_orders = new ArrayList<TeacherStudyListItem>();
			TeacherStudyListItem o1 = new TeacherStudyListItem();
			o1.setTitle("[12\ufffd\ufffd] \ufffd\u0335\ufffd\ufffd\ufffd \ufffd\u0679\ufffd");
			o1.setChosen("true");
			m_orders.add(o1);
			TeacherStudyListItem o2 = new TeacherStudyListItem();
			o2.setTitle("[11\ufffd\ufffd] \ufffd\u0335\ufffd\ufffd\ufffd \ufffd\u0679\ufffd");
			o2.setChosen("false");
			m_orders.add(o2);
			Log.i("ARRAY", "" + m_orders.size());
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
		// This sits outside the try so the dialog is dismissed even if building the list throws.
		runOnUiThread(returnRes);
	}

	private class TeacherStudyListAdapter extends
			ArrayAdapter<TeacherStudyListItem> {

		private ArrayList<TeacherStudyListItem> items;

		public TeacherStudyListAdapter(Context context, int textViewResourceId,
				ArrayList<TeacherStudyListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_teacherstudylistitem, null);
			}
			TeacherStudyListItem o = items.get(position);
			if (o != null) {
				TextView t1 = (TextView) v.findViewById(R.id.titleTxt);
				if (t1 != null) {
					t1.setText(o.getTitle());
				}
			}
			return v;
		}
	}

	private View.OnClickListener mL1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherMain.class);
			// Finishing first removes this screen from the back stack once TeacherMain opens.
			finish();
			startActivity(i);
		}
	};

	private View.OnClickListener mL2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherStudyAutoPop.class);
			// This screen keeps running, so closing the popup returns here.
			startActivity(i);
		}
	};

}
