/*
 * Shows a teacher's album entries for one chosen day and pages through them. The previous and next
 * arrows move the shared month Calendar. refreshScreen then builds a year-month-day string, shows
 * a progress dialog and starts an XMLMaster task, replacing any task still running. That task
 * posts the request built in prepareXML, parses the reply into the static adList, and on the UI
 * thread copies it into m_orders, which CustomListAdapter renders. The state field ties these
 * steps together: "album" fetches the first page and replaces the list, while "footer" fetches the
 * following page and appends it.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AlbumData;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AlbumScreenTeacher extends SherlockActivity {

	/**
	 * The running fetch task, or null. It is kept so that a new fetch, a pause or a dialog cancel
	 * can stop it before it delivers stale results.
	 */
	private XMLMaster xmlMaster = null;
	/**
	 * Filled by the background fetch and read in onPostExecute. Because it is static, every
	 * instance of this screen shares it.
	 */
	public static AlbumDataList adList = null;

	private Calendar month;

	private ProgressDialog progressDialog;
	private int c_day;
	private int c_month;
	private int c_yr;
	/**
	 * Must be set before each refreshScreen call, because both prepareXML and onPostExecute read
	 * it to pick the request parameters and whether to clear or append.
	 */
	private String state = "album";

	/**
	 * Sent as BeforeTTASEQHint on a footer fetch; mL3 copies after into it.
	 */
	private int before = 0;
	/**
	 * Parsed from the last fetched entry's after hint, or 0 when that hint is null. It marks where
	 * the next page starts.
	 */
	private int after;
	
	/**
	 * The rows the adapter shows. Album fetches clear it and footer fetches add to its end.
	 */
	private ArrayList<AlbumData> m_orders = null;
	private CustomListAdapter m_adapter = null;
	
	private OnClickListener mL1 = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener mL2 = new OnClickListener() {
		public void onClick(View v) {
			// Opens the writing screen in "write" mode for today's date, taken from a fresh
			// Calendar rather than the day chosen with the arrows.
			Intent i = new Intent(v.getContext(), AlbumWriteTeacher.class);

			Calendar month = Calendar.getInstance();

			i.putExtra("date", month.get(Calendar.YEAR) + "-"
					+ month.get(Calendar.MONTH) + "-"
					+ month.get(Calendar.DATE));
			i.putExtra("type", "write");
			startActivity(i);
		}
	};
	
	private OnClickListener mL3 = new OnClickListener() {
		public void onClick(View v) {
			// The last received hint becomes the start of the next request, and footer state makes
			// onPostExecute append instead of replace.
			before = after;
			state = "footer";
			refreshScreen();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albumscreenteacher);
		init();
	}

	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads the first page for the chosen day, so changes made in
		// AlbumWriteTeacher are picked up.
		state = "album";
		refreshScreen();
	}

	protected void onStop() {
		super.onStop();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	protected void onPause() {
		// A cancelled AsyncTask does not reach onPostExecute, so a fetch still running when the
		// screen is paused never touches the dialog or the list.
		if (xmlMaster != null) {
			xmlMaster.cancel(true);
			xmlMaster = null;
		}

		super.onPause();
	}

	public void onDestroy() {
		xmlMaster = null;
		super.onDestroy();
	}

	/**
	 * setDateChooser creates the month Calendar, so init must run before the first refreshScreen,
	 * which onResume triggers.
	 */
	private void init() {
		setButtons();
		setDateChooser();
		setList();
	}

	/**
	 * Called only when the day is the first of its month, and it moves to the last day of the
	 * previous month. In January it wraps to December of the year before, so day 1 of January
	 * becomes day 31 of December. The month is changed while the day is still 1, so the change
	 * cannot spill into another month.
	 */
	private void decMonth() {
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) - 1), month
					.getActualMaximum(Calendar.MONTH), 1);
			month.set(Calendar.DAY_OF_MONTH, month
					.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
			month.set(Calendar.DAY_OF_MONTH, month
					.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Called only when the day is the last of its month. In December it wraps to January of the
	 * next year, so day 31 of December becomes day 1 of January.
	 */
	private void incMonth() {
		if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) + 1), month
					.getActualMinimum(Calendar.MONTH), 1);
			month.set(Calendar.DAY_OF_MONTH, month
					.getActualMinimum(Calendar.DAY_OF_MONTH));
		} else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
			month.set(Calendar.DAY_OF_MONTH, month
					.getActualMinimum(Calendar.DAY_OF_MONTH));
		}
	}

	private void setDateChooser() {
		month = Calendar.getInstance();
		ImageView previous = (ImageView) findViewById(R.id.previous);
		previous.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// Steps back one day, crossing into the previous month at day 1, and then reloads
				// the first page.
				if (month.get(Calendar.DAY_OF_MONTH) == month
						.getActualMinimum(Calendar.DAY_OF_MONTH))
					decMonth();
				else
					month.set(Calendar.DAY_OF_MONTH, month
							.get(Calendar.DAY_OF_MONTH) - 1);

				state = "album";
				refreshScreen();

			}
		});

		ImageView next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (month.get(Calendar.DAY_OF_MONTH) == month
						.getActualMaximum(Calendar.DAY_OF_MONTH))
					incMonth();
				else
					month.set(Calendar.DAY_OF_MONTH, month
							.get(Calendar.DAY_OF_MONTH) + 1);

				state = "album";
				refreshScreen();

			}
		});
	}

	private void refreshScreen() {
		TextView title = (TextView) findViewById(R.id.title);
		c_yr = month.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) becomes 3. The request date joins these
		// values without zero padding, for example year-3-5.
		c_month = month.get(Calendar.MONTH) + 1;
		c_day = month.get(Calendar.DAY_OF_MONTH);
		title.setText(c_yr + getString(R.string.year) + " " + c_month
				+ getString(R.string.month) + " " + c_day
				+ getString(R.string.day));

		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.msg76));
		progressDialog.setCancelable(true);
		// Cancelling the dialog, for example with the back button, also cancels the fetch so its
		// result is dropped.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (xmlMaster != null) {
					xmlMaster.cancel(true);
					xmlMaster = null;
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			}

		});

		// Both branches start a new task. The first branch also cancels the old task, so only the
		// newest request updates the list.
		if (xmlMaster != null) {
			xmlMaster.cancel(true);
			xmlMaster = null;

			xmlMaster = new XMLMaster();
			xmlMaster.execute(c_yr + "-" + c_month + "-" + c_day);
		}

		else {
			xmlMaster = new XMLMaster();
			xmlMaster.execute(c_yr + "-" + c_month + "-" + c_day);
		}
	}

	private void setButtons() {
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(mL1);

		Button button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(mL2);

		Button button21 = (Button) findViewById(R.id.bt1);
		button21.setOnClickListener(mL3);
	}

	private void setList() {
		ListView lv = (ListView) findViewById(R.id.listView1);
		
		m_orders = new ArrayList<AlbumData>();
		m_adapter = new CustomListAdapter(this);
		
		lv.setAdapter(m_adapter);
		
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				Intent intent = new Intent(AlbumScreenTeacher.this,
						AlbumWriteTeacher.class);
				intent.putExtra("date", month.get(Calendar.YEAR) + "-"
						+ month.get(Calendar.MONTH) + "-"
						+ month.get(Calendar.DATE));
				intent.putExtra("type", "edit");
				// The position indexes m_orders directly, because the adapter's getItem returns
				// null.
				intent.putExtra("ttaseq", m_orders.get(position).getTTASEQ());
				startActivity(intent);
			}

		});

		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;

		public CustomListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * The row count follows m_orders, so changes to that list appear only after
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return m_orders.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row is inflated anew, without reusing convertView. Text sizes are pixel fractions
		 * of SplashScreen.HEIGHT: for example, 0.035 × 1280 gives 44.8 px for the title.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final int pos = position;
			View v = new View(mContext);

			v = inflater.inflate(R.layout.row_albumlistitem, null);

			TextView tv = (TextView) v.findViewById(R.id.titleTxt);
			tv.setText("["+m_orders.get(pos).getChildName()+"] "+ m_orders.get(pos).getAlbumSubject());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * SplashScreen.HEIGHT);

			TextView tv1 = (TextView) v.findViewById(R.id.dateTxt);
			tv1.setText(m_orders.get(pos).getAlbumWriteDate());
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * SplashScreen.HEIGHT);

			return v;
		}

	}

	/**
	 * Only flag 1 closes the screen when OK is pressed; any other value just dismisses the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(btnText,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (flag == 1)
									finish();
							}

						}).show();
	}

	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread and passes its result to onPostExecute through the static
			// adList rather than through the return value.
			adList = getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			progressDialog.dismiss();
			// the list the ListView shows changes here, on its own thread
			if (state.equals("album"))
				m_orders.clear();
			if (adList.size() != 0) {
				for (int i = 0; i < adList.size(); i++)
					m_orders.add(adList.get(i));
				// Only the last entry's hint is used, so a footer fetch resumes after the final
				// row of this page.
				if (adList.get(adList.size() - 1).getAfterttaiseqhint() != null)
					after = Integer.parseInt(adList.get(adList.size() - 1).getAfterttaiseqhint());
				else
					after = 0;
				m_adapter.notifyDataSetChanged();
			}

			else {
				// An empty footer page shows a message and returns to album state. An empty album
				// page still notifies the adapter so the cleared list is redrawn.
				if (state.equals("footer")) {
					showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
					state = "album";
				} else if (state.equals("album"))
					m_adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Returns the raw response text, or null when building or sending the request throws,
		 * because the exception is swallowed.
		 */
		private String prepareXML(String date) {
			String line = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(6);
				values.add(new BasicNameValuePair("cmd", "getAlbumList_W"));
				values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
				values.add(new BasicNameValuePair("AlbumTargetDate", date));

				// Album state asks for the first 8 entries starting from hint 0. Footer state asks
				// for the 8 entries that follow before.
				if (state.equals("album")) {
					values.add(new BasicNameValuePair("isFirst", "1"));
					values.add(new BasicNameValuePair("ContentsPerPage", "8"));
					values.add(new BasicNameValuePair("BeforeTTASEQHint", "0"));

				}

				else if (state.equals("footer")) {
					values.add(new BasicNameValuePair("isFirst", "0"));
					values.add(new BasicNameValuePair("ContentsPerPage", "8"));
					values.add(new BasicNameValuePair("BeforeTTASEQHint", ""
							+ before));
				}

				HttpRequestClient client = new HttpRequestClient(
						"https://www.appserver.example/Mobile/android/?", "POST");
				line = client.excute(values);
			} catch (Exception ce) {

			}

			if (line != null) {
				TextLog.o(line);
			}

			return line;
		}

		private AlbumDataList getData(String date) {
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			String XML = prepareXML(date);
			AlbumDataXMLHandler myXMLHandler = null;
			try {
				spf = SAXParserFactory.newInstance();
				sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				// never resolve external entities from the server response
				xr.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				myXMLHandler = new AlbumDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());

				xr.parse(new InputSource(is));
			}

			catch (Exception e) {

			}
			// Parse errors are swallowed, and the handler's list is returned as it stands.
			return myXMLHandler.getList();
		}

	}

}
