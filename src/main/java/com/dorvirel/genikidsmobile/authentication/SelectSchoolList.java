/*
 * Searches schools by the name passed in the schoolname extra and lets the user pick one. init
 * posts GetInstituteSearch with that name through an XMLMaster task, which parses the XML reply
 * into schoolDataList. The task turns each entry into a SchoolItem whose phone number joins three
 * parts with dashes. When nothing is found, onPostExecute shows a dialog that closes the activity.
 * Otherwise it puts the rows in m_orders and runs returnRes to add them to the list adapter.
 * Tapping a row returns its name, phone, address and TTINO to the caller with RESULT_OK.
 */
package com.dorvirel.genikidsmobile.authentication;

import android.app.Activity;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.SchoolDataList;
import com.dorvirel.genikidsmobile.data.SchoolDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SelectSchoolList extends Activity{
	
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * After a search it holds the rows added to the adapter, in adapter order, so a clicked
	 * position indexes it directly.
	 */
	private ArrayList<SchoolItem> m_orders = null;
    private SchoolListAdapter m_adapter;
    private SchoolDataList schoolDataList;
    private XMLMaster xml=new XMLMaster();
    
    private List<NameValuePair> values=new ArrayList<NameValuePair>(2);
    
	@Override 
	protected void onPause(){
		// Only a running task is cancelled and nulled, so onResume restarts it; a finished task
		// stays set and the search is not repeated.
		if(xml!=null && xml.getStatus()==AsyncTask.Status.RUNNING){
			xml.cancel(true);
			xml=null;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(xml==null){	// the search was cancelled in onPause before it finished: search again
			xml=new XMLMaster();
			xml.execute("");
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(m_ProgressDialog!=null){
			m_ProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy(){
		xml=null;
		super.onDestroy();
	}
	
	private View.OnClickListener mOnClickListener=new View.OnClickListener(){
		public void onClick(View v){

			Log.d("1", "finish");
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectschoollist);
		init();
	}
	
	private void init(){
		

		Button bt=(Button)findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);

		ListView lv=(ListView)findViewById(R.id.listView1);
		
		m_orders=new ArrayList<SchoolItem>();
		// The adapter keeps this first list; m_adapter.add in returnRes appends the fetched rows
		// to it.
		m_adapter=new SchoolListAdapter(this, R.layout.row_schoolitem, m_orders);
		lv.setAdapter(m_adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lv.setOnItemClickListener(mItemListener);
		
		// Replaced by the task's rows in onPostExecute before returnRes reads it.
		m_orders=new ArrayList<SchoolItem>();
		
		String schoolName=getIntent().getStringExtra("schoolname");
		
		values.clear();
		values.add(new BasicNameValuePair("cmd", "GetInstituteSearch"));
		// The search text is whatever SelectSchool placed in the schoolname extra.
		values.add(new BasicNameValuePair("strSearch", schoolName));
		
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
    	m_ProgressDialog.setCancelable(true);
    	m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				if(m_ProgressDialog!=null){
					m_ProgressDialog.dismiss();
				}
				
				// Leaves a fresh, unstarted task in xml, so onResume, which restarts only when xml
				// is null, does not search again.
				if(xml!=null){
					xml.cancel(true);
					xml=null;
					xml=new XMLMaster();
				}
			}
    	});
		if(xml!=null){
			xml.cancel(true);
			xml=null;
		}
		xml=new XMLMaster();
		xml.execute("");
	}
	
	AdapterView.OnItemClickListener mItemListener=new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			
			Log.d("1", "onitem listener");
			
			// Position matches m_orders because returnRes added the same rows to the adapter in
			// the same order.
			SchoolItem scItem=m_orders.get(position);
			
			Log.d("1", scItem.getSchoolName());
			Log.d("1", scItem.getTTINO());
			
			// Reuses the launching intent as the result that SelectSchool reads with request code
			// 2.
			Intent intent=getIntent();

			intent.putExtra("schoolname", scItem.getSchoolName());
			intent.putExtra("phonenumber", scItem.getPhoneNumber());
			intent.putExtra("address", scItem.getAddress());
			intent.putExtra("ttino", scItem.getTTINO());
			
			setResult(RESULT_OK, intent);
			finish();
		
		}
	};
	
	/**
	 * With flag 1 the positive button finishes the activity; any other flag only dismisses the
	 * dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag){
		new AlertDialog.Builder(SelectSchoolList.this)
		.setMessage(msg)
		.setPositiveButton(btnText,
		new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				if (flag==1){
					finish();
				}
			}
		})
		.show();
	}
	
	private class SchoolListAdapter extends ArrayAdapter<SchoolItem>{
        private ArrayList<SchoolItem> items;
        
        public SchoolListAdapter(Context context, int textViewResourceId,
        		ArrayList<SchoolItem> items){
        	super(context, textViewResourceId, items);
        	this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Reuses a recycled row when one is given and inflates a new row otherwise.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_schoolitem, null);
            }
            SchoolItem o = items.get(position);
            if (o != null) {
                    TextView t1 = (TextView) v.findViewById(R.id.schoolNameTxt);
                    TextView t2 = (TextView) v.findViewById(R.id.phoneNumberTxt);
                    TextView t3 = (TextView) v.findViewById(R.id.addressTxt);
                    if (t1 != null) {
                          t1.setText(o.getSchoolName());
                    }                            
                    if(t2 != null){
                          t2.setText(o.getPhoneNumber());
                    }
                    if(t3 != null){
                          t3.setText(o.getAddress());
                    }
            }
            return v;
        }
	}
	
	private class XMLMaster extends AsyncTask<String, Void, Void>{
		private ArrayList<SchoolItem> rows=new ArrayList<SchoolItem>();	// shown in onPostExecute: a cancelled search adds none
		
		public XMLMaster(){
			
		}
	
		protected Void doInBackground(String... params){
		
			Log.d("1", "params[0]: "+params[0]);
			
			schoolDataList=getData(params[0]);
			
			Log.d("1", "size: "+schoolDataList.size());
			
			if(schoolDataList.size()!=0){
				for(int i=0;i<schoolDataList.size();i++){	
					
					Log.d("1","shcoolDataList: "+schoolDataList.get(i).getInstName());
					
					SchoolItem o1=new SchoolItem();
					o1.setTTINO(schoolDataList.get(i).getTTINO());
					o1.setSchoolName(schoolDataList.get(i).getInstName());
					// For example, parts "02", "123" and "4567" become "02-123-4567".
					o1.setPhoneNumber((schoolDataList.get(i).getPhone1())+"-"
							+schoolDataList.get(i).getPhone2()+"-"+schoolDataList.get(i).getPhone3());
					o1.setAddress(schoolDataList.get(i).getInstAddress());
					Log.d("1", "o1: "+o1.getSchoolName());
					Log.d("1", "o1: "+o1.getTTINO());
					rows.add(o1);
				}
			}
			return null;
		}	
		
		protected void onPostExecute(Void unused){	
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}

			// No results show msg1 with flag 1, so pressing OK closes the activity; the code
			// 402009 is logged.
			if (schoolDataList.size()==0) {
				showDialog(getString(R.string.msg1), getString(R.string.ok), 1);
				TextLog.o("402009");
			} else {
				m_orders=rows;
				// onPostExecute already runs on the UI thread, so runOnUiThread runs returnRes
				// immediately.
				SelectSchoolList.this.runOnUiThread(returnRes);
			}
		}
	
		/**
		 * Posts the values built in init; id is not used.
		 */
		private String prepareXML(String id){
			HttpRequestClient client;
			client=new HttpRequestClient("https://www.kidsportal.example/Mobile/android/?", "POST");
			String line=client.excute(values);
			return line;
		}
		
		/**
		 * Parse exceptions are swallowed, so the result is whatever the handler had collected from
		 * the reply.
		 */
		private SchoolDataList getData(String id){	
			
			SAXParser sp;
			XMLReader xr;
			SAXParserFactory spf;
			SchoolDataXMLHandler myXMLHandler=null;
			String XML=prepareXML(id);
			
			try{
				spf=SAXParserFactory.newInstance();
				sp=spf.newSAXParser();
				xr=sp.getXMLReader();
				myXMLHandler=new SchoolDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is=new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
				
			} catch (Exception e){	
			}
			return myXMLHandler.getList();
		}
	}
	
	private Runnable returnRes=new Runnable(){
		public void run(){
			// Each row is appended through the adapter into its backing list, and the final
			// notifyDataSetChanged refreshes the list view.
			if(m_orders!=null && m_orders.size()>0){
				m_adapter.notifyDataSetChanged();
				for(int i=0;i<m_orders.size();i++){
					m_adapter.add(m_orders.get(i));
				}
			}
			m_adapter.notifyDataSetChanged();
			Log.d("1", "returnRes");
		}
	};
}
