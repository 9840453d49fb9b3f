/*
 * Shows a paged list of albums fetched from a server as XML. init builds the adapter over
 * m_orders, shows a progress dialog and runs an XMLMaster task with state "albumlist" and
 * isFirst=1. The bt1 button runs another task with state "footer", isFirst=0 and the previous
 * page's hint as BeforeTTAISEQHint. Each task posts the shared values list, parses the reply,
 * builds o1 in the background, then in onPostExecute replaces (first load) or appends (footer) the
 * shown rows. state, values, o1, count and after are shared between activity and task, and each
 * new request cancels the previous task first.
 */
package com.dorvirel.genikidsmobile.album;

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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AlbumList extends SherlockActivity {

	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Backing list of the adapter; the adapter holds this same reference, so changes must be
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<AlbumListItem> m_orders = null;
	/**
	 * Rows built by the latest task's background step and copied into m_orders by its
	 * onPostExecute.
	 */
	private AlbumListItem o1[];
	private AlbumListAdapter m_adapter;

	private ListView lv;
	private AlbumDataList AlbumDataList;
	private int count;
	private XMLMaster xml = new XMLMaster();
	/**
	 * Request parameters read by prepareXML when the task runs; cleared and refilled before each
	 * execute.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	private String state;
	/**
	 * after keeps the AfterTTAISEQHint of the last row of the latest nonempty page; before copies
	 * it when bt1 asks for the next page. Both start at 0.
	 */
	private int before, after;

	// 하단버튼을 이용하여, 앞뒤에있는 앨범글을 불러오기 위해 구현
	private int contentsperpage = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the inflated views pick it up.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumlist);

		init();
	}

	private void init() {

		lv = (ListView) findViewById(R.id.listView1);

		m_orders = new ArrayList<AlbumListItem>();
		this.m_adapter = new AlbumListAdapter(this, R.layout.row_albumlistitem,
				m_orders);
		lv.setAdapter(this.m_adapter);
		lv.setAdapter(this.m_adapter);
		lv.setOnItemClickListener(mItemListener);

		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(mBtListener);

		Button bt1 = (Button) findViewById(R.id.button2);
		bt1.setOnClickListener(mBtListener);

		Button bt2 = (Button) findViewById(R.id.bt1);
		bt2.setOnClickListener(mBtListener);

		// dialog
		m_ProgressDialog = ProgressDialog.show(AlbumList.this, "",
				getString(R.string.msg76), true);
		// Cancelling the dialog also cancels the running task and drops xml, so the next request
		// must create a new one.
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (m_ProgressDialog != null)
							m_ProgressDialog.dismiss();
						if (xml != null) {
							xml.cancel(true);
							xml = null;
						}

					}
				});

		// An AsyncTask instance can execute only once; the one made by the field initializer is
		// cancelled and replaced before use.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
			xml = new XMLMaster();
		}
		state = "albumlist";
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getAlbumList_R"));
		values.add(new BasicNameValuePair("TTCID", MainActivity.loginData
				.getTTCID()));
		values.add(new BasicNameValuePair("isFirst", "1"));
		values.add(new BasicNameValuePair("ContentsPerPage", contentsperpage
				+ ""));
		// The first page sends hint 0 since no earlier page has been loaded.
		values.add(new BasicNameValuePair("BeforeTTAISEQHint", 0 + ""));

		xml.execute(state);

	}

	private class AlbumListAdapter extends ArrayAdapter<AlbumListItem> {

		private ArrayList<AlbumListItem> items;

		public AlbumListAdapter(Context context, int textViewResourceId,
				ArrayList<AlbumListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_albumlistitem, null);
			}
			// Rows with a null entry are returned without touching their text fields.
			AlbumListItem o = items.get(position);
			if (o != null) {
				TextView t1 = (TextView) v.findViewById(R.id.titleTxt);
				TextView t2 = (TextView) v.findViewById(R.id.dateTxt);
				if (t1 != null) {
					t1.setText(o.getTitle());
				}
				if (t2 != null) {
					t2.setText(o.getDate());
				}
			}
			return v;
		}

	}

	private View.OnClickListener mBtListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three buttons share this listener, so the view id picks the action.
			switch (v.getId()) {
			case R.id.button1: {
				Intent i = new Intent(AlbumList.this, MenuScreen.class);
				// button1 opens MenuScreen and keeps this screen on the stack; button2 below
				// finishes it.
				startActivity(i);
				break;
			}
			case R.id.button2: {
				Intent i = new Intent(AlbumList.this, AlbumScreen.class);
				startActivity(i);
				finish();
				break;
			}
			case R.id.bt1: {
				m_ProgressDialog = ProgressDialog.show(AlbumList.this, "",
						getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (m_ProgressDialog != null)
									m_ProgressDialog.dismiss();
								if (xml != null) {
									xml.cancel(true);
									xml = null;
								}

							}
						});

				if (xml != null) {
					xml.cancel(true);
					xml = null;
				}
				// A new task each time, because an executed AsyncTask cannot be started again.
				xml = new XMLMaster();
				state = "footer";
				// Uses the hint saved from the last page, e.g. if that page's final row carried
				// 42, the request sends BeforeTTAISEQHint=42.
				before = after;

				values.clear();
				values.add(new BasicNameValuePair("cmd", "getAlbumList_R"));
				values.add(new BasicNameValuePair("TTCID",
						MainActivity.loginData.getTTCID()));
				values.add(new BasicNameValuePair("isFirst", "0"));
				values.add(new BasicNameValuePair("ContentsPerPage",
						contentsperpage + ""));
				values.add(new BasicNameValuePair("BeforeTTAISEQHint", before
						+ ""));

				xml.execute(state);
				break;
			}
			}
		}
	};

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// params[0] is the state string; getData passes it to prepareXML, which does not use
			// it, as the request body comes from values.
			AlbumDataList = getData(params[0]);
			Log.d("1", "size: " + AlbumDataList.size());
			Log.d("1", "params[0]: " + params[0]);

			if (AlbumDataList.size() == 0) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
			} else {

				count = AlbumDataList.size();

				o1 = new AlbumListItem[AlbumDataList.size()];

				// albumlist 받아오는 부분
				int i;
				for (i = 0; i < count; i++) {
					o1[i] = new AlbumListItem();
					o1[i].setTitle(AlbumDataList.get(i).getAlbumSubject());

					String writeDate = AlbumDataList.get(i).getAlbumWriteDate();
					// The first ten characters are taken as the date part and compared with
					// today's date.
					String date = writeDate.substring(0, 10);

					Calendar oCalendar = Calendar.getInstance();

					int year = oCalendar.get(Calendar.YEAR);
					int month = oCalendar.get(Calendar.MONTH) + 1;
					int day = oCalendar.get(Calendar.DAY_OF_MONTH);

					// Month and day are joined without zero padding, e.g. month 3 and day 7 give
					// the form year-3-7, and only an exactly equal date part counts as today.
					String now = year + "-" + month + "-" + day;

					// today's albums show the time part instead of the date
					if (date.equals(now) && writeDate.length() > 11)
						o1[i].setDate(writeDate.substring(11, writeDate.length()));
					else
						o1[i].setDate(date);

				}

				// After the loop i equals count, so i - 1 is the last row; its hint becomes the
				// cursor for the next page. Integer.parseInt throws if the hint is not a number.
				after = Integer.parseInt(AlbumDataList.get(i - 1)
						.getAfterttaiseqhint());

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();

			// An empty page only alerts with msg8 for a footer request; an empty first load leaves
			// the list as it was.
			if (AlbumDataList.size() == 0) {
				if (state.equals("footer")) {
					new AlertDialog.Builder(AlbumList.this)
							.setMessage(getString(R.string.msg8))
							.setPositiveButton(getString(R.string.ok), null)
							.show();
				}
			} else {
				// the list the ListView shows changes here, on its own thread
				if (state.equals("albumlist"))
					m_orders.clear();
				// Rows are appended in server order after any rows already shown.
				for (int i = 0; i < o1.length; i++)
					m_orders.add(o1[i]);
				m_adapter.notifyDataSetChanged();
			}

		}

		private String prepareXML(String id) {
			String line = null;

			// Each call makes a new POST client.
			HttpRequestClient client = new HttpRequestClient("https://www.kids-album.example/Mobile/android/?", "POST");
			// Sends the current contents of values and returns the reply text, or null, which is
			// only logged when present.
			line = client.excute(values);

			if (line != null)
				TextLog.o(line);

			return line;
		}

		private AlbumDataList getData(String id) {

			String XML = prepareXML(id);
			AlbumDataXMLHandler myXMLHandler = null;

			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// Turns off resolution of external general and parameter entities; if the
					// parser rejects either feature, parsing continues with its defaults.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}

				myXMLHandler = new AlbumDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				// getBytes uses the platform default charset to turn the reply back into bytes for
				// the parser.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));

			} catch (Exception e) {
				// whatever the handler collected so far is returned
			}

			// The handler is created before parsing, so a parse error still returns the rows
			// gathered up to that point.
			return myXMLHandler.getList();
		}
	}
}
