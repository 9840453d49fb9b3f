/*
 * Collects a child's name, a six-digit birthday and a school plus class, and returns them to the
 * calling activity as intent extras. The search button opens SelectSchoolList with request code 2.
 * onActivityResult stores the school that comes back in item and starts an XMLMaster task that
 * posts the school's TTINO with the GetClassSearch command. The task parses the XML reply into
 * schoolDataList and fills TTCNO in the same order. On the UI thread it then attaches the spinner
 * adapter, and a spinner selection sets className, selectedTTCNO and selectedSchool. The confirm
 * button is accepted only after a class is chosen and the typed fields pass their checks.
 */
package com.dorvirel.genikidsmobile.authentication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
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

public class SelectSchool extends SherlockActivity {
	

	/**
	 * Holds the school returned by SelectSchoolList; its fields are copied into the result intent
	 * on confirm.
	 */
	private SchoolItem item=new SchoolItem();
	private ArrayList<String> classList = new ArrayList<String>();
	/**
	 * Reads schoolDataList directly, so it is attached to the spinner only in onPostExecute, after
	 * the list has been filled.
	 */
	private CustomSpinnerAdapter csa=new CustomSpinnerAdapter();
	private String className = "";
	
	private XMLMaster xml=new XMLMaster();
	/**
	 * Request parameters read by XMLMaster.prepareXML; onActivityResult clears and refills them
	 * before each search.
	 */
	private List<NameValuePair> values=new ArrayList<NameValuePair>(2);
	private EditText edTxt, childNameTxt, birthDayTxt;
	private Spinner spinner;
	private boolean ok=false;
	private String birthDay, selectedTTCNO;
	private SchoolDataList schoolDataList;
	private ProgressDialog m_ProgressDialog;
	/**
	 * Becomes true only when a spinner class is selected, and is reset to false when a class
	 * search returns no rows; confirm is refused while it is false.
	 */
	private boolean selectedSchool=false;
	/**
	 * Parallel to schoolDataList, so a spinner position indexes both the class name and its TTCNO.
	 */
	private String []TTCNO;
	
	@Override 
	protected void onPause(){
		// Cancels a pending search and drops the reference; onActivityResult creates a new task
		// before the next search.
		if(xml!=null){
			xml.cancel(true);
			xml=null;
		}
		super.onPause();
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
	
	/**
	 * Accepts a string only if it parses as an int, its month digits (chars 2–3) are at most 12
	 * and its day digits (4–5) are at most 31. For example, "150230" passes and "151301" fails.
	 * Any exception, such as a string shorter than six characters, yields false.
	 */
	private boolean checkBirthday(String birthDayStr){
		boolean ok=false;
		
		try{
			Integer.parseInt(birthDayStr);
			if(Integer.parseInt(birthDayStr.substring(2, 4))<=12 && Integer.parseInt(birthDayStr.substring(4, 6))<=31){
				ok=true;
			}
		} catch (Exception e){
			e.printStackTrace(); 
		}
		return ok;	
	}
	
	/**
	 * Rewrites the YYMMDD text into the birthDay field as yyyy-MM-dd, for example "051203" to
	 * "2005-12-03" and "981203" to "1998-12-03". The caller must already have checked that the
	 * text is six characters long.
	 */
	private void SetBirthday(){
		
		String year_, month_, day_;
		
		birthDay=birthDayTxt.getText().toString();
		
		year_=birthDay.substring(0,2);	month_=birthDay.substring(2, 4);	day_=birthDay.substring(4, 6);
		
		// two-digit years starting with 0 are taken as 20xx, all others as 19xx
		if(year_.charAt(0)=='0'){
			birthDay="20"+year_+"-"+month_+"-"+day_;
		} else {
			birthDay="19"+year_+"-"+month_+"-"+day_;
		}
		
	}
	
	/**
	 * Acts only on request code 2. On RESULT_OK with data, it copies the four extras into item,
	 * shows the name and fetches that school's classes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		Log.d("1", "onactivityresult reqcode: "+requestCode);
	 	if (requestCode == 2) {
			if (resultCode==RESULT_OK){
				if(data!=null){
					String schoolName=data.getStringExtra("schoolname");
					item.setSchoolName(schoolName);
					item.setPhoneNumber(data.getStringExtra("phonenumber"));
					item.setAddress(data.getStringExtra("address"));
					item.setTTINO(data.getStringExtra("ttino"));
					edTxt.setText(schoolName);
					spinner.setPrompt(getString(R.string.txt11));
					
					// Clearing first means only the GetClassSearch command and the new TTINO are
					// posted.
					values.clear();
					values.add(new BasicNameValuePair("cmd", "GetClassSearch"));
					values.add(new BasicNameValuePair("TTINO", item.getTTINO()));
					
					m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		        	m_ProgressDialog.setCancelable(true);
		        	// An AsyncTask instance can execute only once, so a cancel leaves a fresh,
		        	// unstarted XMLMaster in xml.
		        	m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface arg0) {
							if(m_ProgressDialog!=null){
								m_ProgressDialog.dismiss();
							}
							
							if(xml!=null){
								xml.cancel(true);
								xml=null;
								xml=new XMLMaster();
							}
						}
		        	});
					// Any earlier search is cancelled, and a new instance is created because the
					// previous one cannot be executed again.
					if(xml!=null){
						xml.cancel(true);
						xml=null;
					}
					xml=new XMLMaster();
					// The "" argument is only logged; the request itself comes from values.
					xml.execute(""); 	

					Log.d("1", "onactivityresult end");
					
				} else if(data==null) {
					Log.d("1", "data is null");
				}
			} else if (resultCode==RESULT_CANCELED){
				Log.d("1", "result canceled");
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectschool);
		init();
	}
	
	private void init(){
		
		Log.d("1", "init in selectschool");
		
		Button button=(Button)findViewById(R.id.Button01);
		Button returnBtn=(Button)findViewById(R.id.button1);
		Button cancelBtn=(Button)findViewById(R.id.button2);
		childNameTxt=(EditText)findViewById(R.id.editText1);
		birthDayTxt=(EditText)findViewById(R.id.editText2);
		button.setOnClickListener(mBtListener);
		returnBtn.setOnClickListener(mBtListener);
		cancelBtn.setOnClickListener(mBtListener);
		edTxt=(EditText)findViewById(R.id.EditText1);
		spinner=(Spinner)findViewById(R.id.spinner2);
		
	}
	
	private View.OnClickListener mBtListener = new View.OnClickListener(){
		@SuppressLint("ShowToast")
		public void onClick(View v){
			
			switch(v.getId()){
			case R.id.Button01:
				Intent intent =new Intent(v.getContext(), SelectSchoolList.class);
				intent.putExtra("schoolname", edTxt.getText().toString());
				startActivityForResult(intent, 2);
				break;
				
			case R.id.button1:

				String childName=childNameTxt.getText().toString();
				String birthDay=birthDayTxt.getText().toString();
				
				// Accepted only when the name has 1–8 characters, the birthday is exactly 6
				// characters, a class is selected and checkBirthday passes.
				if(childName.length()!=0 && childName.length()<=8 && birthDay.length()==6 
						&& selectedSchool && checkBirthday(birthDay)){
						ok=true; 
					} else {
						ok=false;
					} 
				
				
				if(ok){
					
					Log.d("1", "request ok");
					
					Intent i;
					// Reuses the intent that started this activity as the result, adding the
					// extras below.
					i=getIntent();
					i.putExtra("childname", childNameTxt.getText().toString());
					// SetBirthday must run before the field is read; the local birthDay above
					// shadows the field and still holds the raw YYMMDD text.
					SetBirthday();
					i.putExtra("birthday", SelectSchool.this.birthDay);
					i.putExtra("schoolname", item.getSchoolName());
					i.putExtra("phonenumber", item.getPhoneNumber());
					i.putExtra("address", item.getAddress());
					i.putExtra("class", className);
					i.putExtra("ttino", item.getTTINO());
					i.putExtra("ttcno", selectedTTCNO);
					
					setResult(RESULT_OK, i);
					finish();
					
				} else if (!ok){
					Log.d("1", "request fail");
					// Shows error 402001 when no class is selected, otherwise 402002. Flag 2 keeps
					// the activity open.
					if(!selectedSchool){
						showDialog(getString(R.string.msg24)+" "+getString(R.string.errcodeName)+": 402001", getString(R.string.ok), 2);
					}else {
						showDialog(getString(R.string.msg25)+" "+getString(R.string.errcodeName)+": 402002", getString(R.string.ok), 2);
					}
				}
				break;
			case R.id.button2:
				finish();
				break;
			}
		}
	};
	
	/**
	 * With flag 1 the positive button finishes the activity; any other flag only dismisses the
	 * dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag){
		new AlertDialog.Builder(SelectSchool.this)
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
	
	private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

		public CustomSpinnerAdapter(){}
		
		@Override
		public int getCount() {
			// schoolDataList must be set before the spinner asks for a count.
			return schoolDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolDataList.get(position).getClassName();
		}

		/**
		 * Every item has id 0; the selection listener works from position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call and sets the text size to 3.5% of
			// SplashScreen.HEIGHT in pixels.
			View v=((LayoutInflater)getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spin_layout, null);
			
			TextView tv=(TextView)v.findViewById(R.id.tf1);
			tv.setText(schoolDataList.get(position).getClassName());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
			tv.setBackgroundColor(Color.TRANSPARENT);
			
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View v=((LayoutInflater)getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spin_layout, null);
			
			TextView tv=(TextView)v.findViewById(R.id.tf1);
			tv.setText(schoolDataList.get(position).getClassName());
			// Drop-down rows get a white background, while the closed spinner view stays
			// transparent.
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
			
			return v;
		}
	}
	
	private class XMLMaster extends AsyncTask<String, Void, Void>{
		
		@Override
		protected Void doInBackground(String... params) {
			Log.d("1", "params[0]: "+params[0]);
			
			schoolDataList=getData(params[0]);
			
			Log.d("1", "size: "+schoolDataList.size());
			
			if(schoolDataList.size()!=0){
				
				int count=schoolDataList.size();
				
				TTCNO=new String[count];
				
				for(int i=0;i<count;i++){
					classList.add(schoolDataList.get(i).getClassName());
					TTCNO[i]=schoolDataList.get(i).getTTCNO();
				}
				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			Log.d("1", "onpostexcute");
			
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			
			// An empty reply shows error 402003 and clears selectedSchool, so confirm stays
			// refused until a later search returns classes.
			if (schoolDataList.size()==0) {
				showDialog(getString(R.string.msg26)+" "+getString(R.string.errcodeName)+": 402003", getString(R.string.ok), 2);
				selectedSchool=false;
			} else {
				spinner.setAdapter(csa);
				
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id){
						
						Log.d("1", "onitemselected in selectschool");
						
						className=(String)spinner.getSelectedItem();
						// TTCNO was filled in schoolDataList order, which is also the adapter's
						// order, so position selects the matching code.
						selectedTTCNO=TTCNO[position];
						selectedSchool=true;
					}
					
					public void onNothingSelected(AdapterView<?> parent){
						
					}
				});
			}
		}
		
		/**
		 * Posts values to the fixed endpoint and logs any non-null reply through TextLog.o; id is
		 * not used.
		 */
		private String prepareXML(String id){
			HttpRequestClient client;
			client=new HttpRequestClient("https://www.kidsportal.example/Mobile/android/?", "POST");
			String line=client.excute(values);

			if(line!=null){
				TextLog.o(line);
			}

			return line;
		}
		
		/**
		 * Feeds the reply text to a SAX reader with a SchoolDataXMLHandler. Parse exceptions are
		 * swallowed, so the result is whatever the handler had collected.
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
	
}
