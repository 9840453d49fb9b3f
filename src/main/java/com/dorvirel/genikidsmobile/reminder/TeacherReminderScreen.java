/*
 * Shows a teacher's reminders for one selected day, fetched from a server one page at a time.
 * onResume and the day arrows call refreshScreen, which updates the title, shows a cancellable
 * progress dialog and starts an XMLMaster task. The task posts the date and paging fields, parses
 * the XML reply into the shared rdList, and onPostExecute copies it into m_orders, which
 * CustomListAdapter draws. The state field decides whether a fetch is a first page that replaces
 * the list or a next page that appends to it, with before and after carrying the paging hint
 * between requests.
 */
package com.dorvirel.genikidsmobile.reminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.dorvirel.genikidsmobile.data.ReminderData;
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

public class TeacherReminderScreen extends SherlockActivity {
	
	/**
	 * Selected day; created in setDateChooser and moved one day at a time by the arrows.
	 */
	private Calendar month;
	
	private ProgressDialog progressDialog;
	private XMLMaster xmlMaster				= null;
	/**
	 * Latest parsed page; written by the background task and read in onPostExecute, and static, so
	 * it is shared by all instances.
	 */
	public static ReminderDataList rdList 	= null;
	
	/**
	 * "reminder" asks for a first page that replaces the list; "footer" asks for the page after
	 * before and appends it.
	 */
	private String state					= "reminder";		
	/**
	 * Sent as BeforeTTISEQHint on "footer" requests; copied from after when the next-page button
	 * is pressed.
	 */
	private int before						= 0;
	/**
	 * Hint taken from the last item of the most recent nonempty page.
	 */
	private int after;
	private int c_day; 
	private int c_month;
	private int c_yr;
	
	/**
	 * Rows drawn by the adapter, kept across appended pages.
	 */
	private ArrayList<ReminderData> m_orders	= null;
	private CustomListAdapter m_adapter			= null;
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Closes the dialog so it does not stay attached once the activity has stopped.
		if(progressDialog != null)
			progressDialog.dismiss();
			
		
	}
	
	@Override
	protected void onPause() {		
		// Stops a running fetch when the screen leaves the foreground; onResume starts a new one
		// through refreshScreen.
		if(xmlMaster != null){
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		xmlMaster = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacherreminderscreen);
		
		// Runs before onResume, so month exists by the time refreshScreen reads it.
		init();
	}
	
	private void init() {
		setButtons();
		setDateChooser();
		setList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshScreen();
	}
	
	/**
	 * Called only when the day is the first of its month, so lowering the month cannot overflow
	 * the day; the day then becomes the new month's last, e.g. March 1 becomes February 28 or 29.
	 * From January it sets December 31 of the previous year.
	 */
	private void decMonth() {
		if(month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), month.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
			month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}
	
	/**
	 * Called only when the day is the last of its month; from December it sets January 1 of the
	 * next year, otherwise it raises the month by one and sets the day to the minimum.
	 */
	private void incMonth() {
		if(month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), month.getActualMinimum(Calendar.DAY_OF_MONTH));
		}
		else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
			month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
		}
	}
	
	private void setDateChooser() {
		month = Calendar.getInstance();
		
		ImageView previous = (ImageView)findViewById(R.id.previous);
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On day 1 decMonth crosses into the previous month; otherwise the day drops by
				// one.
				if(month.get(Calendar.DAY_OF_MONTH) == month.getActualMinimum(Calendar.DAY_OF_MONTH)) {
					decMonth();
				}
				else {
					month.set(Calendar.DAY_OF_MONTH, month.get(Calendar.DAY_OF_MONTH) - 1);
				}
				refreshScreen();
			}
		});
		
		ImageView next = (ImageView)findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the month's last day incMonth crosses into the next month; otherwise the day
				// rises by one.
				if(month.get(Calendar.DAY_OF_MONTH) == month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					incMonth();
				}
				else {
					month.set(Calendar.DAY_OF_MONTH, month.get(Calendar.DAY_OF_MONTH) + 1);
				}
				refreshScreen();
			}
		});
	}
	
	private void refreshScreen() {
		// Only the next-page button leaves "footer" set; any other refresh, such as a date change
		// or resume, asks for a first page.
		if(!state.equals("footer"))
			state = "reminder";
		TextView title = (TextView)findViewById(R.id.title);
		c_yr = month.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added; month index 2 becomes 3, and the
		// request date reads year-3-day without zero padding.
		c_month = month.get(Calendar.MONTH) + 1;
		c_day = month.get(Calendar.DAY_OF_MONTH);
		title.setText(c_yr + getString(R.string.year) + " "+c_month+getString(R.string.month)+" "+ c_day +getString(R.string.day));
		
		// Cancelling this dialog stops the fetch and closes the whole screen, not just the dialog.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(
			new OnCancelListener() {
	    		@Override
	    		public void onCancel(DialogInterface dialog) {
	    			if(xmlMaster != null){
	    				xmlMaster.cancel(true);
	    				xmlMaster = null;
	    			}
	    			
	    			progressDialog.dismiss();
	    			finish();
	    		}	
	    	});
		
		// Any earlier fetch is cancelled first; both branches then start a new task with the
		// "year-month-day" string.
		if(xmlMaster != null) {
			xmlMaster.cancel(true);
			xmlMaster = null;
			
			xmlMaster = new XMLMaster();
			xmlMaster.execute(c_yr+"-"+c_month+"-"+c_day);
		}
		else {
			xmlMaster = new XMLMaster();
			xmlMaster.execute(c_yr+"-"+c_month+"-"+c_day);
		}
	}
	
	private void setButtons() {
		Button button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(mL1);
		Button button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(mL2);
		
		Button button21 = (Button)findViewById(R.id.bt1);
		button21.setOnClickListener(mL3);
	}
	
	private OnClickListener mL1 = new OnClickListener() {
		@Override
		public void onClick(android.view.View arg0) {
			finish();
		}	
	};
	
	private OnClickListener mL2 = new OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			Intent i = new Intent(v.getContext(), TeacherReminderWrite.class);
			
			// Built directly from the Calendar fields, without the one added in refreshScreen.
			String date = month.get(Calendar.YEAR) + "-" + month.get(Calendar.MONTH) + "-" + month.get(Calendar.DAY_OF_MONTH);
			i.putExtra("date", date);

			startActivity(i);
		}
	};
	
	// Loads the next page of reminders for the current date
	private OnClickListener mL3 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The next request starts from the hint left by the last item of the previous page.
			before = after;
			state = "footer";
			refreshScreen();
		}
	};
	
	private void setList() {
		ListView lv = (ListView)findViewById(R.id.listView1);
		m_orders = new ArrayList<ReminderData>();
		m_adapter = new CustomListAdapter(this);
		lv.setAdapter(m_adapter);
		
		lv.setOnItemClickListener(
			new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent(TeacherReminderScreen.this, TeacherReminderRead.class);
					// Position indexes m_orders directly, the same list getCount and getView use.
					intent.putExtra("ttiseq", m_orders.get(position).getTTISEQ());
					startActivity(intent);
				}
			}
		);
		
		// progressDialog is still null on first creation, so the check guards this dismiss.
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	
	/**
	 * A flag of 1 closes the screen on OK; any other value, such as the 2 passed from
	 * onPostExecute, only closes the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1)
					finish();
			}		
		}).show();
	}
	
	/**
	 * The network call and parsing run in doInBackground; list changes happen in onPostExecute on
	 * the UI thread.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			rdList = getData(params[0]);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			// Dismissed first so the spinner goes away even when the page is empty.
			progressDialog.dismiss();
			
			// A first page discards earlier rows; a next page keeps them and appends.
			if(state.equals("reminder")) {
				m_orders.clear();
			}	
				
			if(rdList.size() != 0) {
				for(int i = 0; i < rdList.size(); i++) {
					m_orders.add(rdList.get(i));
				}	
				
				// The last item's hint becomes the starting point for the next-page request.
				after = rdList.get(rdList.size() - 1).getAfterttiseqhint();
				m_adapter.notifyDataSetChanged();
				state = "reminder";
			}
			else {
				// An empty next page is reported to the user and the mode returns to first-page;
				// an empty first page just redraws the already cleared list.
				if(state.equals("footer")) {
					showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
					state = "reminder";
				}
				else if(state.equals("reminder")) {
					m_adapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Posts the command, the logged-in TTCID, the date and paging fields: a first page sends
		 * isFirst 1 with hint 0, a next page sends isFirst 0 with before, and both ask for 8
		 * items. Returns the response body, or null if anything in the request throws.
		 */
		private String prepareXML(String date) {
	        String line = null;
	        try { 
				List<NameValuePair> values = new ArrayList<NameValuePair>(6);
				values.clear();
				values.add(new BasicNameValuePair("cmd", "getInformationList_W"));
				values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
				values.add(new BasicNameValuePair("TargetDate", date));
				
				if(state.equals("reminder")) {
					values.add(new BasicNameValuePair("isFirst", "1"));		
					values.add(new BasicNameValuePair("ContentsPerPage", "8"));
					values.add(new BasicNameValuePair("BeforeTTISEQHint", "0"));
				}
				else if(state.equals("footer")) {
					values.add(new BasicNameValuePair("isFirst", "0"));		
					values.add(new BasicNameValuePair("ContentsPerPage", "8"));
					values.add(new BasicNameValuePair("BeforeTTISEQHint", ""+before));
				}
						
				HttpRequestClient client = new HttpRequestClient("https://www.kidsportal.example/Mobile/android/?", "POST");
		
				line = client.excute(values);
			}
			catch (Exception e){
			}
			
			// Only a non-null reply is logged.
			if(line != null) TextLog.o(line);
			return line;
	    }
		
		/**
		 * If prepareXML returned null, getBytes throws inside the try and the handler's list is
		 * returned as it stands.
		 */
		private ReminderDataList getData(String date) {
			String XML = prepareXML(date);
			
			ReminderDataXMLHandler myXMLHandler = null;
			try { 
				SAXParserFactory spf = SAXParserFactory.newInstance(); 
				SAXParser sp = spf.newSAXParser(); 
				XMLReader xr = sp.getXMLReader(); 
				
				// Do not resolve external entities from the server response
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e) {
					// Parser does not support these features
				}
					 
				myXMLHandler = new ReminderDataXMLHandler(); 
				xr.setContentHandler(myXMLHandler); 
				 
				// getBytes uses the platform default charset to turn the reply back into bytes.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is)); 
			}
			catch (Exception e) {
				// Errors are ignored; the handler's list is returned as parsed so far
			}
			 
			return myXMLHandler.getList();
		}
	}
	
	/**
	 * Reads the outer m_orders directly; getItem and getItemId return fixed values, so rows are
	 * identified only by position.
	 */
	private class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		
		public CustomListAdapter(Context mContext) {
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			return m_orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = new View(mContext);

            // A new row is inflated on every call; convertView is not reused.
            v = inflater.inflate(R.layout.row_teacherreminderlistitem, null);  

            int pos = position;
            
            TextView tv = (TextView)v.findViewById(R.id.titleTxt);
            tv.setText("[" + m_orders.get(pos).getChildName() + "] " + m_orders.get(pos).getInfoSubject());
            // Sizes are pixel fractions of SplashScreen.HEIGHT; a height of 1000 gives a 35 px
            // title and a 30 px date.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);
            
            TextView tv1 = (TextView)v.findViewById(R.id.dateTxt);
            tv1.setText(m_orders.get(pos).getInfoWriteDate());
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.03f);
            
            ImageView iv = (ImageView)v.findViewById(R.id.numberTxt);
            // Shows the reply icon for 1 and hides it for 0; any other value leaves the layout's
            // default.
            if(m_orders.get(pos).getIsExistReply() == 1) {
            	iv.setImageResource(R.drawable.t_reply_icon);
            }
            else if(m_orders.get(pos).getIsExistReply() == 0) {
            	iv.setVisibility(View.INVISIBLE);
            }
            // Icon height is 9.2% of HEIGHT, so 1000 gives 92 px.
            iv.getLayoutParams().height = (int)(SplashScreen.HEIGHT * 0.092);
            
            return v;
		}
	}
}
