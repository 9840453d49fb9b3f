/*
 * Lets a logged-in member move to another class. The search button opens SelectSchoolList with the
 * typed name, and onActivityResult stores the chosen school, loads a class-search request into the
 * shared values list and runs XMLMaster. XMLMaster parses the reply into schoolDataList and TTCNO
 * and then binds the spinner, whose selection sets selectedTTCNO. The input button then runs
 * XMLMaster2, which refills values with a change request built from the current and the selected
 * TTCNO. Both tasks share m_ProgressDialog, and cancelling that dialog stops whichever task
 * started it.
 */
package com.dorvirel.genikidsmobile.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.DisplayCusomMsgBox;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.authentication.SchoolItem;
import com.dorvirel.genikidsmobile.authentication.SelectSchoolList;
import com.dorvirel.genikidsmobile.data.SchoolData;
import com.dorvirel.genikidsmobile.data.SchoolDataList;
import com.dorvirel.genikidsmobile.data.SchoolDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChangeSchoolInfo extends Activity
{
	private Spinner spinner;
	private EditText edTxt;
	/**
	 * Holds the school details returned by SelectSchoolList; only its TTINO goes into the class
	 * search.
	 */
	private SchoolItem item = new SchoolItem();
	private ProgressDialog m_ProgressDialog;
	private ArrayList<String> classList = new ArrayList<String>();
	private SchoolDataList schoolDataList;
	/**
	 * Reads schoolDataList each time it is asked for a count or a row, so it is attached to the
	 * spinner only after XMLMaster has filled that list.
	 */
	private CustomSpinnerAdapter csa = new CustomSpinnerAdapter(); // 사용자 정의 스피너 어댑터
	private String className = "";
	private XMLMaster xml = new XMLMaster();
	private XMLMaster2 xml2 = null;
	/**
	 * Request parameters shared by both tasks. They are cleared and refilled before each request:
	 * by onActivityResult for the class search and by XMLMaster2 for the change. XMLMaster posts
	 * whatever the list holds when its background thread runs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(2);
	private boolean ok = false;
	private boolean selectedSchool = false;
	/**
	 * Kept in the same order as schoolDataList, so a spinner position maps directly to a class
	 * number.
	 */
	private String[] TTCNO;
	private String selectedTTCNO;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selectschool_forchange);
        init();         
	}
	
	// 시작 메소드
	private void init()
	{
		edTxt = (EditText)findViewById(R.id.EditText1);
		spinner = (Spinner)findViewById(R.id.spinner2);
		Button button = (Button) findViewById(R.id.Button01);
		button.setOnClickListener(mBtListener);
		Button btn1 = (Button)findViewById(R.id.button1);
		Button btn2 = (Button)findViewById(R.id.button2);
		btn1.setOnClickListener(mBtListener);
		btn2.setOnClickListener(mBtListener);
	}	
	
	// 버튼 클릭 리스너
    private OnClickListener mBtListener = new OnClickListener()
	{
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			// 입력 버튼
			case R.id.button1:
				// The input button does nothing until a class is picked; a space-only value such
				// as "  " becomes "" and is rejected.
				if(selectedTTCNO != null && !selectedTTCNO.replace(" ", "").equals(""))
				{
					m_ProgressDialog = ProgressDialog.show(ChangeSchoolInfo.this, "", getString(R.string.msg76), true);
					m_ProgressDialog.setCancelable(true);
					// Cancelling the dialog stops the running change request and leaves a new,
					// unstarted XMLMaster2 in xml2.
					m_ProgressDialog.setOnCancelListener(new OnCancelListener()
					{	
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if(m_ProgressDialog != null)
								m_ProgressDialog.dismiss();
							
							if(xml2 != null)
							{
								xml2.cancel(true);
								xml2 = null;
								xml2 = new XMLMaster2();
							}
						}
					});
					// An AsyncTask instance can run only once, so any earlier request is cancelled
					// and a fresh task is created each time.
					if(xml2 != null)
					{
						xml2.cancel(true);
						xml2 = null;
					}
					xml2 = new XMLMaster2();
					xml2.execute();
				}
				break;
				
			case R.id.button2:
				finish();
				break;
			// 검색 버튼
			case R.id.Button01:			
				// Request code 2 is the one onActivityResult checks for.
				Intent i2 = new Intent(v.getContext(), SelectSchoolList.class);
				i2.putExtra("schoolname", edTxt.getText().toString());
				startActivityForResult(i2, 2);	
				break;
			}
		}    		
	};
	
	// 스피너 사용자 정의 어댑터
	private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
	{
		@Override
		public int getCount()
		{
			// The spinner has one row for each parsed class.
			return schoolDataList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = 
					(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView)v.findViewById(R.id.tf1);
			tv.setText(schoolDataList.get(position).getClassName());
			// Text size is 3.5% of SplashScreen.HEIGHT in pixels; for example, a height of 1280
			// gives 44.8 px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
			tv.setBackgroundColor(Color.TRANSPARENT);
			return v;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = 
					(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView)v.findViewById(R.id.tf1);
			tv.setText(schoolDataList.get(position).getClassName());
			// Open drop-down rows get a white background, while the closed spinner row stays
			// transparent.
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
			return v;
		}
	}
	
	//////////////////////////////// AsyncTask ////////////////////////////////
	
	private class XMLMaster extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			Log.d("1","params[0]: "+params[0]);
			// Runs off the UI thread. The parsed list is copied index by index into classList and
			// TTCNO.
			schoolDataList = getData(params[0]);
			Log.d("1","size: "+schoolDataList.size());
			if(schoolDataList.size() != 0){
				int cnt = schoolDataList.size();
				TTCNO = new String[cnt];
				
				for(int i=0;i<cnt;i++){
					classList.add(schoolDataList.get(i).getClassName());
					TTCNO[i] = schoolDataList.get(i).getTTCNO();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			Log.d("1","onpostexcute");
			if(m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			
			// An empty result shows an error with code 402003. Flag 2 keeps the screen open, and
			// clearing selectedTTCNO disables the input button again.
			if(schoolDataList.size() == 0)
			{
				showDialog(getString(R.string.msg26) + " " + getString(R.string.errcodeName) + ": 402003", getString(R.string.ok), 2);
				selectedSchool = false;
				selectedTTCNO = null;
			}
			else
			{
				spinner.setAdapter(csa);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Log.d("1","onitemselected in selectschool");
						className = (String)spinner.getSelectedItem();
						
						// Spinner positions follow schoolDataList order, which is the order TTCNO
						// was filled in.
						selectedTTCNO = TTCNO[position];
						System.out.println(selectedTTCNO);
						selectedSchool = true;
					}				
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					
					}			
				});
			}
		}
		private String prepareXML(String pagenum)
		{
			// Posts the current contents of values; a non-null reply is also written to TextLog.
			HttpRequestClient client = new HttpRequestClient("https://www.school-service.example/Mobile/android/?", "POST");
			
			String line = client.excute(values);
			if(line != null)
				TextLog.o(line);
			return line;		
		}
		private SchoolDataList getData(String pagenum)
		{		
			String XML = prepareXML(pagenum);
			SchoolDataXMLHandler myXMLHandler = null;
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new SchoolDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				// The reply text is turned into bytes with the platform default charset before SAX
				// parsing.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			}catch (Exception e)
			{
				;
			}
			// Parse errors are caught and ignored, and the handler's list is returned in either
			// case.
			return myXMLHandler.getList();		
		}
	}
	
	private class XMLMaster2 extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Reply text written on the background thread and read in onPostExecute.
		 */
		private String Val = null;
		@Override
		protected Void doInBackground(Void... params)
		{
			Val = prepareXML();
			return null;
		}
		
		private String prepareXML()
		{
			values.clear();
			values.add(new BasicNameValuePair("cmd", "modifyclasshistory"));
			// The class number comes from the stored login data, and AfterTTCNO is the class
			// chosen in the spinner.
			values.add(new BasicNameValuePair("BeforeTTCNO", MainActivity.loginData.getTTCNO()));	
			values.add(new BasicNameValuePair("AfterTTCNO", selectedTTCNO));			
			values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
			values.add(new BasicNameValuePair("MemberType", MainActivity.loginData.getMembertype()));		
			HttpRequestClient client = new HttpRequestClient("https://www.school-service.example/Mobile/android/?", "POST");		
			String line = client.excute(values);
			if(line != null)
				TextLog.o(line);
			return line;		
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if(m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			
			// Nothing further happens on a null or blank reply. Spaces are removed and the text is
			// lowercased before matching, so "<Result> 0" matches "<result>0".
			if(Val != null && !Val.replace(" ", "").equals(""))
			{
				// A result of 0 leads to logOut; every other result shows the changedfailed
				// message and closes the screen.
				if(Val.toLowerCase().replace(" ", "").contains("<result>0"))
				{
					logOut();
				}
				else if(MainActivity.loginData.getMembertype().equals("2")
						&& Val.toLowerCase().replace(" ","").contains("<result>2"))
				{
					DisplayCusomMsgBox.showDialog(ChangeSchoolInfo.this, getString(R.string.changedfailed), getString(R.string.ok), 2);
					finish();
				}
				else
				{
					DisplayCusomMsgBox.showDialog(ChangeSchoolInfo.this, getString(R.string.changedfailed), getString(R.string.ok), 2);
					finish();
				}				
			}			
		}	
	}	
	
	//////////////////////////////// AsyncTask ////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{           	
		Log.d("1","onactivityresult reqcode: "+requestCode);
		// Only results from the school search started with request code 2 are handled here.
		if(requestCode == 2) // request code
		{
			if(resultCode == RESULT_OK)  // result code
			{
				if(data != null)
				{				
					String SchoolName = data.getStringExtra("schoolname");
					item.setSchoolName(SchoolName);
					item.setPhoneNumber(data.getStringExtra("phonenumber"));
					item.setAddress(data.getStringExtra("address"));
					item.setTTINO(data.getStringExtra("ttino"));
					edTxt.setText(SchoolName);
					// From here the old list contents are replaced with a GetClassSearch request
					// for the chosen school's TTINO, which XMLMaster then sends.
					spinner.setPrompt(getString(R.string.txt11));
					values.clear();
					values.add(new BasicNameValuePair("cmd", "GetClassSearch"));
					values.add(new BasicNameValuePair("TTINO", item.getTTINO()));
					m_ProgressDialog = ProgressDialog.show(ChangeSchoolInfo.this, "", getString(R.string.msg76), true);
					m_ProgressDialog.setCancelable(true);
					m_ProgressDialog.setOnCancelListener(new OnCancelListener()
					{	
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if(m_ProgressDialog != null)
								m_ProgressDialog.dismiss();
							
							if(xml != null)
							{
								xml.cancel(true);
								xml = null;
								xml = new XMLMaster();
							}
						}
					});
					// Any earlier class search is cancelled so that only the latest chosen school
					// fills the spinner.
					if(xml != null)
					{
						xml.cancel(true);
						xml = null;
					}
					xml = new XMLMaster();
					xml.execute("");  		
					Log.d("1","onactivityresult end");
				}
				else if(data == null)
				{
					Log.d("1","data is null");
				}
			}
			else if(resultCode == RESULT_CANCELED)
			{
				Log.d("1","result canceled");
			}
		}
	}
	

	/**
	 * Flag 1 closes the screen when OK is pressed; any other flag only closes the dialog.
	 */
	public void showDialog(String msg, String positiveBtn, final int flag) //error msg
	{
		new AlertDialog.Builder(ChangeSchoolInfo.this)
		.setMessage(msg)		
		.setPositiveButton(positiveBtn,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if(flag == 1)
							finish();
					}
				}
		).show();
	}
	
	/**
	 * Deletes the stored authentication file and sets the logout flags on MenuScreen,
	 * SettingScreen and SettingTeacher. The screen then closes after the user confirms. If the
	 * file does not exist, msg74 is shown and the screen closes at once.
	 */
	private void logOut() {
		File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
		if(file.exists()) {
			file.delete();
			MenuScreen.logout = true;
			SettingScreen.logout = true;
			SettingTeacher.logout = true;
			new AlertDialog.Builder(ChangeSchoolInfo.this)
			.setMessage(getString(R.string.fucku))		
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).show();
		}
		else 
		{
			DisplayCusomMsgBox.showDialog(ChangeSchoolInfo.this, getString(R.string.msg74), getString(R.string.ok), 2);
			finish();
		}
	}
}
