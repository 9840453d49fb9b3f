/*
 * Searches institutes by name on a server, lists the matching schools, and opens SchoolScreen as a
 * guest for the school that is tapped. The XMLMaster task posts the shared values list, parses the
 * XML reply into InstDataList and copies it into m_orders, the list behind the ListView. The first
 * search uses the school name from the intent, the search button uses the text box, and the footer
 * button repeats the intent's name. The state field records which of these started the request and
 * chooses the dialog shown on an empty result, while xml and m_ProgressDialog are shared by the
 * lifecycle callbacks, the listeners and the task.
 */
package com.dorvirel.genikidsmobile.guestpage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.InstDataList;
import com.dorvirel.genikidsmobile.data.InstDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.school.SchoolScreen;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GuestSearchResultPage extends SherlockActivity {

	/**
	 * A new dialog is created for each search, and onResume shows the most recent one again.
	 */
	private ProgressDialog m_ProgressDialog = null;

	/**
	 * The adapter holds this same list object, so results are swapped in by clearing and refilling
	 * it, never by assigning a new list.
	 */
	private ArrayList<SchoolInfo> m_orders = null;
	private OrderAdapter m_adapter;
	private ListView lv;

	/**
	 * Written on the background thread in doInBackground and read in onPostExecute.
	 */
	private InstDataList InstDataList;
	/**
	 * One of "guestinst", "search" or "footer".
	 */
	private String state;

	private String keyword;

	private EditText txt;

	/**
	 * Rebuilt before each execute; the task reads it when it sends the request, and a restarted
	 * task sends the last query again.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);   

	/**
	 * Non-null from construction: init cancels this unstarted instance and runs a new one, so the
	 * onResume that follows onCreate starts no second search.
	 */
	private XMLMaster xml = new XMLMaster();


	@Override
	protected void onPause() {

		// Only an unfinished task is cancelled and cleared; the null tells onResume to run the
		// search again, while a finished task stays so that resuming does not repeat it.
		if(xml != null && xml.getStatus() != AsyncTask.Status.FINISHED) {
			xml.cancel(true);
			xml = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a search cancelled by onPause before it finished starts again
		if(xml == null) {
			m_ProgressDialog.show();
			xml = new XMLMaster();
			xml.execute(state);
		}
	}



	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed so the dialog does not outlive the visible window; onResume shows it again if
		// a search restarts.
		if(m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		xml = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestsearchresult);

		init();
	}

	private void init() {
		Button searchBt = (Button) findViewById(R.id.button1);
		searchBt.setOnClickListener(mSearchBtListener);

		Button bt = (Button) findViewById(R.id.bt1);
		bt.setOnClickListener(mBtListener);

		lv = (ListView) findViewById(R.id.listView1);

		m_orders = new ArrayList<SchoolInfo>();
		m_adapter = new OrderAdapter(this, R.layout.row_school, m_orders);
		lv.setAdapter(m_adapter);

		lv.setOnItemClickListener(onItemListener);
		
		// The first search; if it finds nothing, the dialog's button closes the screen because
		// flag is 1.
		state = "guestinst";
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		// Cancelling the dialog, for example with back, cancels the task and clears xml, so the
		// next onResume restarts the search.
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				if(xml != null) {
					xml.cancel(true);
					xml = null;
				}
			}
		});

		txt = (EditText) findViewById(R.id.editText1);

		// Kept so that the footer button can repeat this search.
		keyword = getIntent().getStringExtra("schoolname");

		values.clear();
		values.add(new BasicNameValuePair("cmd", "GetInstituteSearch"));
		values.add(new BasicNameValuePair("strSearch", keyword));

		if(xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml = new XMLMaster();
		xml.execute(state);

	}

	private View.OnClickListener mBtListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Repeats the intent's keyword; an empty result shows a flag-2 dialog that leaves the
			// screen open.
			state = "footer";
			m_ProgressDialog = ProgressDialog.show(GuestSearchResultPage.this, "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(m_ProgressDialog != null) {
						m_ProgressDialog.dismiss();
					}
					if(xml != null) {
						xml.cancel(true);
						xml = null;
					}
				}
			});

			values.clear();
			values.add(new BasicNameValuePair("cmd", "GetInstituteSearch"));
			values.add(new BasicNameValuePair("strSearch", keyword));

			if(xml != null) {
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			xml.execute(state);
		}
	};

	private View.OnClickListener mSearchBtListener = new View.OnClickListener() {
		public void onClick(View v) {
			state = "search";
			m_ProgressDialog = ProgressDialog.show(GuestSearchResultPage.this, "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(m_ProgressDialog != null) {
						m_ProgressDialog.dismiss();
					}
					if(xml != null) {
						xml.cancel(true);
						xml = null;
					}
				}
			});

			values.clear();
			values.add(new BasicNameValuePair("cmd", "GetInstituteSearch"));
			// Uses the text box; an empty result closes the screen just as the first search does,
			// because only "footer" is handled differently.
			values.add(new BasicNameValuePair("strSearch", txt.getText().toString()));

			if(xml != null) {
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			xml.execute(state);
		}
	};

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.d("1", "arg2: "+arg2);
			
			String str = String.valueOf(lv.getSelectedItem());
			Log.d("1", "onitemclicklistener in guestsearchresultpage str: "+str);
			
			Intent i = new Intent(GuestSearchResultPage.this, SchoolScreen.class);
			i.putExtra("type", "guest");
			// arg2 is the row position, and the adapter shows m_orders in the same order, so it
			// indexes the tapped school.
			i.putExtra("ttino", m_orders.get(arg2).getTTINO());
			i.putExtra("schoolname", m_orders.get(arg2).getSchoolName());
			startActivity(i);
		}
	};

	////////////////////////////////////////////////////////////////////////////////
	// showDialog
	//
	// parameter
	//      msg : 표시할 메시지
	//	btnText : 버튼의 text
	//	flag : 1이면 버튼을 누른 뒤 화면을 닫음
	// 
	// return
	//      NONE
	////////////////////////////////////////////////////////////////////////////////
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any flag other than 1 only dismisses the dialog.
						if(flag == 1) {
							finish();
						}
					}
				})
				.show();
	}

	private class OrderAdapter extends ArrayAdapter<SchoolInfo>{
		private ArrayList<SchoolInfo> items;
		public OrderAdapter(Context context, int textViewResourceId, ArrayList<SchoolInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled, so a layout is inflated only when no old view is passed in.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_school, null);
			}

			SchoolInfo o = items.get(position);
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.schooNameTxt);
				if (tt != null) {
					tt.setText(o.getSchoolName());
				}
			}
			return v;
		}
	}

	private class XMLMaster extends AsyncTask<String, Void, Void> {
		/**
		 * Owned by each task instance, so a cancelled task's results never reach the list and
		 * every new task starts empty.
		 */
		private ArrayList<SchoolInfo> found = new ArrayList<SchoolInfo>();

		@Override
		protected Void doInBackground(String... params) {
			// Network and parsing both run here, off the UI thread.
			InstDataList = getData(params[0]);
			Log.d("1", "size: "+InstDataList.size());
			Log.d("1", "params[0]: "+params[0]);
			if(InstDataList.size() != 0) {
				for(int i=0;i<InstDataList.size();i++){
					SchoolInfo school = new SchoolInfo();
					school.setSchoolName(InstDataList.get(i).getInstName());
					school.setTTINO(InstDataList.get(i).getTTINO());
					found.add(school);
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			if(m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			} 

			// AsyncTask does not call onPostExecute for a cancelled task, so this shows only the
			// latest completed search.
			if(InstDataList.size() == 0) {
				if(state.equals("footer")) {
					showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
				} else {
					showDialog(getString(R.string.msg1), getString(R.string.ok), 1);
					TextLog.o("401012");
				}
			} else {
				// the list the ListView shows changes here, on its own thread
				m_orders.clear();
				m_orders.addAll(found);
				m_adapter.notifyDataSetChanged();
			}
		}

		private String prepareXML(String id) {

			HttpRequestClient client = new HttpRequestClient(
					"https://www.kids-portal.example/Mobile/android/?", "POST");
			// Posts the current contents of values, and any non-null reply is logged through
			// TextLog before it is returned.
			String r = client.excute(values);
			if(r != null) {
				TextLog.o(r);
			}

			return r;
		}

		private InstDataList getData(String id) {
			String XML = prepareXML(id);
			InstDataXMLHandler myXMLHandler = null;

			// Every exception is swallowed; a null reply throws at getBytes after the handler has
			// been created, so getList is still called on a handler that has parsed nothing.
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();

				myXMLHandler = new InstDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}
}
