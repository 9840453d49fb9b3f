/*
 * Shows a paged list of reminders fetched from a server as XML. Both init and the next-page button
 * refill the shared values list with request parameters, show a cancellable progress dialog and
 * start a fresh XMLMaster task in place of any running one. The task posts values, parses the
 * reply with SAX into a ReminderDataList and builds display rows and ids off the UI thread. Its
 * onPostExecute then swaps them into m_orders and TTISEQ and stores the next page hint in after.
 * Tapping a row opens ReminderScreen with the id at that position. An empty result shows a dialog
 * that closes the screen only on the first load.
 */
package com.dorvirel.genikidsmobile.reminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ReminderDataList;
import com.dorvirel.genikidsmobile.data.ReminderDataXMLHandler;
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

public class ReminderListView extends SherlockActivity{

	private ProgressDialog m_ProgressDialog = null;
	private ReminderListAdapter m_adapter;
	private ArrayList<ReminderListItem> m_orders = null;
	private ListView lv;
	/**
	 * Sent as ContentsPerPage on every request, first page and next page alike.
	 */
	private int contentsperpage = 8;
	/**
	 * Shared between the UI thread, which rebuilds it before each execute, and
	 * XMLMaster.prepareXML, which posts it from the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	/**
	 * Set to "reminder" for the first load and "footer" for a next-page load; onPostExecute reads
	 * it to choose which dialog an empty result gets.
	 */
	private String state;
	/**
	 * Ids in the same order as the rows in m_orders, replaced together with them in onPostExecute,
	 * so a list position indexes both.
	 */
	private String[] TTISEQ;
	private int count;
	private ReminderDataList ReminderDataList;
	/**
	 * before is sent as BeforeTTISEQHint; after holds the hint from the last row of the latest
	 * page. If a page's last row carries hint 42, after becomes 42 and the next press sends
	 * BeforeTTISEQHint=42.
	 */
	private int before, after;
	private XMLMaster xml = new XMLMaster();
	
	@Override
    protected void onResume(){
    	// When the static logout flag is set, this screen closes and the login activity opens
    	// instead; super.onResume runs in both branches as Android requires.
    	if(MenuScreen.logout){
    		super.onResume();
    		finish();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
    	}
    	else super.onResume();
    }
	   	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reminderlistview);
		init();
	}
    
    private void init(){
    	Button bt = (Button)findViewById(R.id.button1);
    	bt.setOnClickListener(mBtListener);
    	
    	Button bt1 = (Button)findViewById(R.id.button3);
    	bt1.setOnClickListener(mBtListener);

    	lv = (ListView)findViewById(R.id.listView1);
        m_orders = new ArrayList<ReminderListItem>();
        m_adapter = new ReminderListAdapter(this, R.layout.row_reminderlistitem, m_orders);
        lv.setAdapter(m_adapter);
        lv.setOnItemClickListener(mItemListener);
		
        Button bt2 = (Button)findViewById(R.id.bt1);
    	bt2.setOnClickListener(mBtListener);
    	
    	// ---------------------------------------- set request parameters
    	before = 0;
    	values.clear();
        values.add(new BasicNameValuePair("cmd", "getInformationList_R"));
        values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
        values.add(new BasicNameValuePair("isFirst", "1"));
        values.add(new BasicNameValuePair("ContentsPerPage", "" + contentsperpage));
        values.add(new BasicNameValuePair("BeforeTTISEQHint", "" + before));
        
        m_ProgressDialog = ProgressDialog.show(ReminderListView.this, 
				"", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		// Cancelling dismisses the dialog and cancels the task; a cancelled AsyncTask does not run
		// onPostExecute, so the list keeps its current rows.
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
				if (xml != null)
				{
					xml.cancel(true);
					xml = null;
				}
			}
		});
        
    	state = "reminder";
    	// Any task still running is cancelled, so only the newest request's result reaches the
    	// list.
    	if (xml != null)
    	{
    		xml.cancel(true);
    		xml = null;
    	}
    	xml = new XMLMaster();
    	xml.execute(state);
    }
    
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			Intent intent = new Intent(getApplicationContext(), ReminderScreen.class);
			// The position matches the TTISEQ index because rows and ids are built in the same
			// loop.
			intent.putExtra("ttiseq", TTISEQ[position]);
	        startActivity(intent);
		}
	};
    
    private View.OnClickListener mBtListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			switch (v.getId()){
			case R.id.button1:{
				Intent i = new Intent(ReminderListView.this, MenuScreen.class);
		    	startActivity(i);
				break;
			}
			case R.id.bt1:{
				// Advances the paging: the hint saved from the previous page becomes this
				// request's BeforeTTISEQHint.
				before = after;
				String TTCID = MainActivity.loginData.getTTCID();
				    	
		    	values.clear();
		        values.add(new BasicNameValuePair("cmd", "getInformationList_R"));
		        values.add(new BasicNameValuePair("TTCID", TTCID));
		        values.add(new BasicNameValuePair("isFirst", "0"));
		        values.add(new BasicNameValuePair("ContentsPerPage", "" + contentsperpage));
		        values.add(new BasicNameValuePair("BeforeTTISEQHint", "" + before));
		        
		        m_ProgressDialog = ProgressDialog.show(ReminderListView.this, 
						"", getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
						if (xml != null)
						{
							xml.cancel(true);
							xml = null;
						}
					}
				});
		        
		    	state = "footer";
		    	if (xml != null)
		    	{
		    		xml.cancel(true);
		    		xml = null;
		    	}
		    	xml = new XMLMaster();
		    	xml.execute(state);
				
				break;
			}
			case R.id.button3:{
				Intent i = new Intent(ReminderListView.this, ReminderCalendarView.class);
				
				// A new DatePicker starts at the current date, so it only serves to read today's
				// year, month and day for the calendar screen.
				DatePicker dp = new DatePicker(getApplicationContext());
				String s = dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDayOfMonth();
				
				i.putExtra("date", s);
				startActivity(i);
				// This list closes, so the calendar view replaces it rather than stacking on it.
				finish();
				break;
			}
			}
			
		}
    	
    };
    
    /**
     * With flag 1 the OK button also closes the activity; any other flag only dismisses the
     * dialog. The task passes 1 for an empty first load and 2 for an empty next page.
     */
    public void showDialog(String msg, String btnText, final int flag){
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setMessage(msg)
	    .setPositiveButton(btnText, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1) finish();
			}
	    })
	    .show();
	}
    
    private class ReminderListAdapter extends ArrayAdapter<ReminderListItem> {

        private ArrayList<ReminderListItem> items;

        public ReminderListAdapter(Context context, int textViewResourceId, ArrayList<ReminderListItem> items) {
        	super(context, textViewResourceId, items);
        	this.items = items;
        }

        /**
         * Inflates a fresh row on each call and sizes both texts to 3.5% of SplashScreen.HEIGHT: a
         * height of 1280 gives 44.8 px.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.row_reminderlistitem, null);
            ReminderListItem o = items.get(position);
            if (o != null) {

            	TextView t1 = (TextView)v.findViewById(R.id.titleTxt);
                TextView t2 = (TextView)v.findViewById(R.id.dateTxt);
                
                if(t1!=null) t1.setText(o.getTitle());
                if(t2!=null) t2.setText(o.getDate());
                
                t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
                t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
            }
            return v;
        }
    }
    
    /**
     * Fetches one page in the background. rows, ids and hint are written only in doInBackground
     * and read in onPostExecute, so the adapter's list and TTISEQ change only on the UI thread.
     */
    private class XMLMaster extends AsyncTask<String, Void, Void> {
    	// the new page's rows, ids and hint, handed to the list on the UI thread
    	private ArrayList<ReminderListItem> rows = new ArrayList<ReminderListItem>();
    	private String[] ids;
    	private int hint;

    	@Override
		protected Void doInBackground(String... params) {
    		
    		// Stored in the outer field so onPostExecute can test the size after the background
    		// work ends.
    		ReminderDataList = getData(params[0]);
    		Log.d("1", "size: " + ReminderDataList.size());
			Log.d("1", "params[0]: " + params[0]);
			
    		// On an empty result no rows are built, and onPostExecute shows the empty-result
    		// dialog.
    		if(ReminderDataList.size() == 0){
    			if (m_ProgressDialog != null)
    				m_ProgressDialog.dismiss();
    		}
    		else{
    			
    			count = ReminderDataList.size();
    			ReminderListItem o1[] = new ReminderListItem[ReminderDataList.size()];
    			ids = new String[count];
    			
    			int i;
    			for(i = 0; i < count; i++){
    				// convert time
    				String dateWrote = ReminderDataList.get(i).getInfoWriteDate();
    				String title = ReminderDataList.get(i).getInfoSubject();
    				
    				o1[i] = new ReminderListItem();
    				
    				// The first ten characters are taken as the date and everything from index 11
    				// on as the time. A row written today shows only its time; older rows show
    				// only the date.
    				String date = dateWrote.substring(0, 10);
    				Calendar oCalendar = Calendar.getInstance();
    				int year = oCalendar.get(Calendar.YEAR);
        			// Calendar months start at zero, hence the plus one.
        			int month = oCalendar.get(Calendar.MONTH)+1;
        			int day = oCalendar.get(Calendar.DAY_OF_MONTH);
        			String now = year+"-"+month+"-"+day;
    				
    				if(date.equals(now)){
    					o1[i].setDate("  "+dateWrote.substring(11, dateWrote.length()));
    				}
    				else{
    					o1[i].setDate("  "+date);
    				}
    				
    				// Two leading spaces indent the title, matching the date text.
    				o1[i].setTitle("  "+title);
    				ids[i] = ReminderDataList.get(i).getTTISEQ();
    				rows.add(o1[i]);
    			}
    			
    			// After the loop i equals count, so i-1 is the last row; its after-hint is what
    			// the next page request sends.
    			hint = ReminderDataList.get(i-1).getAfterttiseqhint();
    		}
    		return null;
		}

		@Override
        protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
			if(ReminderDataList.size() == 0){
    			if(state.equals("footer")) showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
    			else showDialog(getString(R.string.msg1), getString(R.string.ok), 1);
			}
			else {
				// Each page replaces the previous one rather than being appended.
				m_orders.clear();
				m_orders.addAll(rows);
				TTISEQ = ids;
				after = hint;
				m_adapter.notifyDataSetChanged();
			}
        }
		
		private String prepareXML(String params){

			HttpRequestClient client = new HttpRequestClient("https://www.app-server.example/Mobile/android/?","POST");
			// Posts the shared values list; the params argument is not used.
			String line = client.excute(values);
			if (line != null)
				TextLog.o(line);
			return line;
		}

		private ReminderDataList getData(String params){
			String XML = prepareXML(params);
			ReminderDataXMLHandler myXMLHandler = null;
			
			try{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new ReminderDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				try{
					// do not resolve external entities from the response
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}catch(Exception e){
					
				}
				// Bytes use the platform default charset. A parse failure is caught and ignored,
				// and whatever the handler has collected by then is returned.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			}catch(Exception e){
				
			}
			return myXMLHandler.getList();
		}
	}
}
