/*
 * Shows one month as a grid and marks the days that have reminders. loadingCal posts the year, the
 * month and the login's TTCID from an AsyncTask. The reply is parsed into a ReminderDataList, and
 * refreshScreen turns that list into TTISEQ, a day-indexed array of reminder ids that both the
 * adapter and the click listener read. Tapping a marked day either returns its id to a calling
 * activity or opens ReminderScreen.
 */
package com.dorvirel.genikidsmobile.reminder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ReminderDataList;
import com.dorvirel.genikidsmobile.data.ReminderDataXMLHandler;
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

public class ReminderCalendarView extends Activity {

	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Holds the request parameters. loadingCal rebuilds them each time, and the background task
	 * posts them.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(4);
	private XMLMaster xml = null;
	/**
	 * Holds the shown month's reminders. It is null only after onPause cancels a pending load, and
	 * onResume treats that as the signal to reload.
	 */
	private ReminderDataList ReminderDataList = new ReminderDataList();

	public Calendar month;
	/**
	 * Counts the blank cells before the 1st: 0 when the month starts on Sunday, 6 when it starts
	 * on Saturday.
	 */
	private int firstDay;
	/**
	 * Maps each day of the month (1-31) to its reminder id, with index 0 unused. Null means that
	 * day has no reminder.
	 */
	private String[] TTISEQ = new String[32];
	private String[] weekDays;
	private TextView title;
	private CalendarAdapter m_adapter;

	private View.OnClickListener mBtListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				finish();
				break;
			case R.id.previous:
				month.add(Calendar.MONTH, -1);
				loadingCal();
				break;
			case R.id.next:
				month.add(Calendar.MONTH, 1);
				loadingCal();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0-6 are the weekday header. For example, a month starting on Wednesday has
			// firstDay 3, so position 10 gives 10-7-3+1 = 1.
			int day = position - 7 - firstDay + 1;
			// Header cells, leading blanks and days without a reminder are ignored.
			if (day < 1 || day > month.getActualMaximum(Calendar.DATE) || TTISEQ[day] == null)
				return;

			// When started for a result, the id goes back to the caller instead of opening
			// ReminderScreen. Both paths close the calendar.
			if (getCallingActivity() != null) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("ttiseq", TTISEQ[day]);
				setResult(RESULT_OK, returnIntent);
			} else {
				Intent intent = new Intent(ReminderCalendarView.this, ReminderScreen.class);
				intent.putExtra("ttiseq", TTISEQ[day]);
				startActivity(intent);
			}
			finish();
		}
	};

	@Override
	protected void onPause() {
		// Only an unfinished load is cancelled. A finished load has already cleared xml, so its
		// list is kept.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
			ReminderDataList = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the month's load was cancelled in onPause before it finished: load it again
		if (ReminderDataList == null)
			loadingCal();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remindercalendarview);
		init();
	}

	private void init() {
		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(mBtListener);
		Button previous = (Button) findViewById(R.id.previous);
		previous.setOnClickListener(mBtListener);
		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(mBtListener);

		title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.033f);

		weekDays = getResources().getStringArray(R.array.week_days);

		// "Y-M-D" with a 0-based month
		String[] dateArr = getIntent().getStringExtra("date").split("-");
		month = Calendar.getInstance();
		// The day part of the extra is ignored, and the calendar starts at the 1st.
		month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), 1);

		GridView gv = (GridView) findViewById(R.id.gridView1);
		m_adapter = new CalendarAdapter();
		gv.setAdapter(m_adapter);
		gv.setOnItemClickListener(mItemListener);

		loadingCal();
	}

	private void loadingCal() {
		// Keeps the calendar on the 1st, so that refreshScreen's DAY_OF_WEEK gives the weekday the
		// month starts on.
		month.set(Calendar.DATE, 1);
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getInformationList_RCalendar"));
		values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
		values.add(new BasicNameValuePair("RCalYear", "" + month.get(Calendar.YEAR)));
		values.add(new BasicNameValuePair("RCalMonth", "" + (month.get(Calendar.MONTH) + 1)));

		m_ProgressDialog = ProgressDialog.show(ReminderCalendarView.this, "",
				getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (xml != null) {
					xml.cancel(true);
					xml = null;
				}
			}
		});

		// A load still pending for an earlier month is cancelled, so its onPostExecute never runs
		// and cannot overwrite the newer month.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml = new XMLMaster();
		xml.execute("calendar");
	}

	private void refreshScreen() {
		title.setText(month.get(Calendar.YEAR) + getString(R.string.year) + " "
				+ (month.get(Calendar.MONTH) + 1) + getString(R.string.month));

		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so this gives 0-6.
		firstDay = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		TTISEQ = new String[32];
		for (int i = 0; i < ReminderDataList.size(); i++) {
			// getTargetDay is used as the index, so it must fall within 0-31. If two reminders
			// share a day, the later one's id wins.
			TTISEQ[ReminderDataList.get(i).getTargetDay()] = ReminderDataList.get(i).getTTISEQ();
		}
		m_adapter.notifyDataSetChanged();
	}

	private class CalendarAdapter extends BaseAdapter {
		public int getCount() {
			// Counts 7 header cells, then the blanks, then one cell per day. For example, 7+3+31 =
			// 41 for a 31-day month that starts on a Wednesday.
			return 7 + firstDay + month.getActualMaximum(Calendar.DATE);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// week day names first, then blanks before the 1st, then the days
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(ReminderCalendarView.this);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.03f);
			tv.setPadding(0, 10, 0, 10);
			// Uses the same mapping as the click listener. Non-header cells with day < 1 stay
			// blank.
			int day = position - 7 - firstDay + 1;
			if (position < 7) {
				tv.setText(weekDays[position]);
			} else if (day >= 1) {
				tv.setText(day + "");
				if (TTISEQ[day] != null) {
					tv.setBackgroundColor(Color.rgb(255, 200, 80));
				}
			}
			return tv;
		}
	}

	private class XMLMaster extends AsyncTask<String, Void, Void> {
		private ReminderDataList list;

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread. The request is built from values alone; the id argument does
			// not affect it.
			list = getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			// Clearing xml tells onPause that this load has finished.
			xml = null;
			if (list == null)
				Toast.makeText(ReminderCalendarView.this, getString(R.string.msg9), Toast.LENGTH_SHORT).show();
			// A failed load shows a toast and an empty month rather than the previous month's
			// marks.
			ReminderDataList = list == null ? new ReminderDataList() : list;
			refreshScreen();
		}

		private String prepareXML(String id) {
			HttpRequestClient client = new HttpRequestClient(
					"https://www.kidsapp.example/Mobile/android/?", "POST");
			String line = client.excute(values);

			if (line != null)
				TextLog.o(line);
			return line;
		}

		private ReminderDataList getData(String id) {
			// A null body makes getBytes throw. The catch turns that into null, the same as for a
			// parse error.
			String XML = prepareXML(id);

			ReminderDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				myXMLHandler = new ReminderDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
				return null;
			}
			return myXMLHandler.getList();
		}
	}
}
