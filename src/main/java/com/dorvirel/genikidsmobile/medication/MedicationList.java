/*
 * Shows a paged list of medication requests that are fetched from a server as XML. init wires up
 * the buttons and the list, then calls refresh. refresh rebuilds the shared POST parameters, shows
 * a cancelable progress dialog and starts a new XMLMaster task, with state "medi" to reload the
 * first page or "footer" to fetch the next one. The task parses the response into mediArray and
 * the next-page hint on a background thread, and onPostExecute then updates m_orders and the
 * adapter on the UI thread. The static refresh flag makes onResume reload the first page after a
 * load was cut short.
 */
package com.dorvirel.genikidsmobile.medication;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.MediData;
import com.dorvirel.genikidsmobile.data.MediDataList;
import com.dorvirel.genikidsmobile.data.MediDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MedicationList extends Activity{

	private ListView lv;
	private ProgressDialog m_ProgressDialog = null;
	private MediListAdapter m_adapter;
	private ArrayList<MediData> m_orders = null;
	private String TTCID;
	private int count;
	private MediDataList MediDataList;
	/**
	 * Sent as ContentsPerPage, so each request asks for at most 8 rows.
	 */
	private int contentsperpage=8;
	/**
	 * Sent as BeforeTTADSEQHint. The "more" button copies after, the hint taken from the last row
	 * fetched, into this field.
	 */
	private int before=0;
	/**
	 * Because it is public and static, code outside this activity can also set it to force a
	 * reload on the next resume.
	 */
	public static boolean refresh = false;
	private int after=0;
	private String state;
	/**
	 * Filled on the background thread and read in onPostExecute. It keeps its old contents when a
	 * response has no rows.
	 */
	private MediData[] mediArray=null;
	private XMLMaster xml = new XMLMaster();
	/**
	 * Rebuilt by refresh before each task starts, and read by prepareXML on the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	
	@Override
	protected void onPause() { 
		if (xml != null) {
			// A cancelled AsyncTask never reaches onPostExecute, so a load stopped here would
			// leave the list stale unless it is retried on resume.
			if (xml.getStatus() != AsyncTask.Status.FINISHED && !isFinishing())
				refresh = true; // cut short: load the list again on resume
			xml.cancel(true);
			xml = null;
		}
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The progress dialog is tied to this activity's window, so it is closed once the activity
		// stops.
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}
	
	protected void onResume() {
		if(refresh){
			state="medi";
			refresh("1");
			refresh = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		xml = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_medicationlist);

		init();
	}
	
	private void init() {
		Button button = null;
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(mL1);  
		button = (Button) findViewById(R.id.button2);
		// Member type "2" gets no write button, and refresh sends that type the
		// getAdministrationList_R command.
		if(MainActivity.loginData.getMembertype().equals("2")){
			button.setVisibility(View.GONE);
		}else{
			button.setOnClickListener(mL1);  			
		}

		button = (Button) findViewById(R.id.bt1);
		button.setOnClickListener(mL1);
		
		lv = (ListView) findViewById(R.id.listView1);
		m_orders = new ArrayList<MediData>();
		m_adapter = new MediListAdapter(this, R.layout.row_medication, m_orders);
		lv.setAdapter(m_adapter);
		
		lv.setOnItemClickListener(mItemListener);
		
		TTCID=MainActivity.loginData.getTTCID();
		state="medi";
		refresh("1");
	}
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(MedicationList.this, MedicationRead.class);
			// position indexes m_orders, the same list the adapter displays.
			intent.putExtra("ttadseq", m_orders.get(position).getTTADSEQ());
			intent.putExtra("registered", m_orders.get(position).getIsRegistered());
			startActivity(intent);
		}
	};
	
	private void refresh(String isfirst){
		values.clear();
		// If the member type is neither "3" nor "2", no cmd parameter is sent at all.
		if(MainActivity.loginData.getMembertype().equals("3")){
			values.add(new BasicNameValuePair("cmd", "getAdministrationList_W"));
		}else if(MainActivity.loginData.getMembertype().equals("2")){
			values.add(new BasicNameValuePair("cmd", "getAdministrationList_R"));
		}
		values.add(new BasicNameValuePair("TTCID", TTCID));
		values.add(new BasicNameValuePair("isFirst", isfirst));
		values.add(new BasicNameValuePair("ContentsPerPage", ""+contentsperpage));
		values.add(new BasicNameValuePair("BeforeTTADSEQHint", ""+before));

		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);

		// Cancelling the dialog, for example with the back key, also cancels the task, so the list
		// keeps its current rows.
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

		// An AsyncTask can execute only once, so any running task is cancelled and a new one is
		// created for each load.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml=new XMLMaster();
		xml.execute(state);
	}
	
	private View.OnClickListener mL1 = new View.OnClickListener() {
        public void onClick(View v) {
       	switch (v.getId()) {
				case R.id.button1:
					finish();
					break;
				case R.id.button2:
					Intent intent = new Intent(MedicationList.this, MedicationWrite.class);
					intent.putExtra("type", "write");
					startActivity(intent);
					break;
				case R.id.bt1:
					{
					// "footer" makes onPostExecute append rows instead of replacing them, and
					// isFirst "0" together with the copied hint asks for the page after the last
					// row shown.
					state="footer";
					before=after;
					refresh("0");
					break;
					}
				default:
					break;
       	}
        }
 	};
 	
	private class XMLMaster extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			// A null result means there was no response or it could not be parsed, and
			// onPostExecute shows an error for it.
			MediDataList=getData(params[0]);
			if(MediDataList==null)
				return null;
			Log.d("1","size: "+MediDataList.size());
			Log.d("1","params[0]: "+params[0]);
			int i;
			if(MediDataList.size()!=0){
				count=MediDataList.size();
				mediArray=new MediData[MediDataList.size()];
				for (i=0;i<count ;i++){
					mediArray[i]=new MediData();
					mediArray[i].setSymptom(MediDataList.get(i).getSymptom());
					mediArray[i].setAdminTargetDate(MediDataList.get(i).getAdminTargetDate());
					mediArray[i].setTTADSEQ(MediDataList.get(i).getTTADSEQ());
					mediArray[i].setIsRegistered(MediDataList.get(i).getIsRegistered());
				}
				// After the loop, i equals count, so i-1 is the last row. With 8 rows the hint
				// comes from index 7.
				after=MediDataList.get(i-1).getAfterttadseqhint();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
            // There are three outcomes: a failed load shows an error, an empty page is handled by
            // state, and a non-empty page replaces or extends the rows.
            if(MediDataList==null){
				showDialog(getString(R.string.msg1), getString(R.string.ok), 2);
            }else if(MediDataList.size()==0){
				// An empty "footer" page means there are no more rows. Flag 2 makes the dialog
				// simply close.
				if(state.equals("footer")){
					showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
					TextLog.o("407001");
				}else if(state.equals("medi")){
					m_orders.clear(); // the last request deleted: nothing left to list
					m_adapter.notifyDataSetChanged();
				}
            }else{
            	// A "medi" load replaces the rows, while a "footer" load appends after the
            	// existing ones.
            	if(state.equals("medi")){
            		m_orders.clear();
            	}
            	m_orders.addAll(Arrays.asList(mediArray));
            	m_adapter.notifyDataSetChanged();
            }
        }
		
		private String prepareXML(String param) {
	        HttpRequestClient request = new HttpRequestClient("https://www.service.example/Mobile/android/?", "POST");
	        // The response may be null. getData then fails on getBytes and returns null through
	        // its catch block.
	        String responsefromgenikids = request.excute(values);
	        if (responsefromgenikids != null)
	        {
				Log.d("1",responsefromgenikids);
	        }

			return responsefromgenikids;
		}
		
		/**
		 * Any exception, including one from a null response, turns into a null return.
		 */
		private MediDataList getData(String param){
			String XML = prepareXML(param);
			MediDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities from the response
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				myXMLHandler = new MediDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				// getBytes uses the platform default charset to turn the response back into bytes
				// for the parser.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
				return null; // no answer, or not one the parser reads
			}
			return myXMLHandler.getList();
		}
	}

	private class MediListAdapter extends ArrayAdapter<MediData> {
		private ArrayList<MediData> items;

		public MediListAdapter(Context context, int textViewResourceId, ArrayList<MediData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row view is inflated for every position.
			View v = vi.inflate(R.layout.row_medication, null);
			MediData o = items.get(position);
			if(o != null) {
				TextView t1 = (TextView) v.findViewById(R.id.titleTxt);
				TextView t2 = (TextView) v.findViewById(R.id.dateTxt);
				ImageView t3 = (ImageView) v.findViewById(R.id.numberTxt);
				if (t1 != null) {
					t1.setText(o.getSymptom());
				}
				if (t2 != null) {
					t2.setText(o.getAdminTargetDate());
				}
				if (t3 != null) {
					// Rows with isRegistered 0 get medi_icon2, and all other values get
					// medi_icon1.
					if(o.getIsRegistered()==0){
						t3.setImageResource(R.drawable.medi_icon2);
					}else{
						t3.setImageResource(R.drawable.medi_icon1);
					}
				}
				// The text size is 3.3% of SplashScreen.HEIGHT in pixels, so a height of 1000
				// gives 33px.
				t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.033F);
				t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.033F);
			}
			return v;
		}
	}
	
	
	/**
	 * A flag of 1 finishes the activity when the button is pressed, and any other flag only closes
	 * the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(MedicationList.this);
		alt_bld.setMessage(msg).setPositiveButton(btnText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (flag == 1) {
							finish();
						}
					}
				});
        alt_bld.show(); 
	}
}
