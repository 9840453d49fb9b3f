/*
 * Shows an institute's introduction screen from data fetched in the background. init reads the
 * school name and TTINO from the launching Intent, shows a cancelable progress dialog and starts
 * an XMLMaster task. The task POSTs a getInstituteIntro command to the server, parses the XML
 * reply with a SAX handler into a list, and on the UI thread fills the text views from the list's
 * first entry. The request parameters sit in the shared values field, which init fills before
 * execute so the background thread can read them; cancelling the dialog cancels the task and nulls
 * its field.
 */
package com.dorvirel.genikidsmobile.guestpage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.data.InstDataList;
import com.dorvirel.genikidsmobile.data.InstDataXMLHandler;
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

public class SchoolInfoPopUp extends SherlockActivity {
	private InstDataList InstDataList;
	/**
	 * Request parameters shared with XMLMaster; init rebuilds them before each execute, and
	 * prepareXML reads them on the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	/**
	 * Created up front so init can run it; the dialog's cancel listener cancels it and sets it to
	 * null.
	 */
	private XMLMaster  xml = new XMLMaster();
	private ProgressDialog m_ProgressDialog = null; 
	private String schoolname;

	private View.OnClickListener mBtnListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button2:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolscreen);
		
		init();

	}

	private void init() {
		Intent i = getIntent();
		schoolname = i.getStringExtra("schoolname");
		String TTINO = i.getStringExtra("ttino");
		// Indeterminate progress dialog, made cancelable so the user can abort the load.
		m_ProgressDialog = ProgressDialog.show(SchoolInfoPopUp.this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new  DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog != null){
					m_ProgressDialog.dismiss();
				}
				if(xml != null){
					xml.cancel(true);
					xml = null;
				}

			}
		});
		// Cleared first so a repeated init does not append a second cmd/TTINO pair.
		values.clear();
		values.add(new  BasicNameValuePair("cmd", "getInstituteIntro"));
		values.add(new BasicNameValuePair("TTINO", TTINO));
		// An AsyncTask instance can be executed only once, so an existing task is cancelled and
		// replaced by a fresh one before execute.
		if(xml != null ){
			xml.cancel(true);
			xml = null;
			xml = new XMLMaster();
		}
		xml.execute("schoolinfo");

		Button planBtn = (Button)findViewById(R.id.button2);
		planBtn.setOnClickListener(mBtnListener);
		//@ 커리큘럼 버튼
		Button eventBtn = (Button)findViewById(R.id.button1);
		eventBtn.setOnClickListener(mBtnListener);
		//@ 식단 버튼
		Button foodBtn = (Button)findViewById(R.id.button4);
		foodBtn.setOnClickListener(mBtnListener);
		//@ 차량 버튼
		Button driveBtn = (Button)findViewById(R.id.button3);
		driveBtn.setOnClickListener(mBtnListener);
	}
	private class XMLMaster extends  AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			// Runs on the background thread; the list is stored in the outer field so
			// onPostExecute can read it on the UI thread.
			InstDataList = getData(params[0]);
			Log.d("1", "size: " + InstDataList.size());
			Log.d("1","params[0]: " + params[0]);
			if(InstDataList.size() == 0){
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(m_ProgressDialog != null){
				m_ProgressDialog.dismiss();
			}
			// Only the first entry is shown; when the list is empty the views keep their layout
			// contents.
			if(InstDataList.size() != 0){
				// The phone number comes in three parts joined with dashes, e.g. parts 02, 123 and
				// 4567 give "02-123-4567".
				String phonenumber = InstDataList.get(0).getPhone1() + "-" + InstDataList.get(0).getPhone2() + "-" + InstDataList.get(0).getPhone3();
				TextView snTxt = (TextView)findViewById(R.id.textView1);//@ 학원 명
				snTxt.setText(schoolname);
				TextView pnTxt = (TextView)findViewById(R.id.textView5);//@ 전화번호
				pnTxt.setText(phonenumber);
				TextView infoTxt = (TextView)findViewById(R.id.textView2);//@ 원 소개
				infoTxt.setText(InstDataList.get(0).getInstIntro());
				TextView addTxt = (TextView)findViewById(R.id.textView3);//@ 오시는길
				addTxt.setText(InstDataList.get(0).getInstAddress());
			}
		}

		/**
		 * Sends the shared values as a POST to the server endpoint and returns the response body
		 * as text.
		 */
		private String prepareXML(String id){
			HttpRequestClient client = new HttpRequestClient("https://www.kids-service.example/Mobile/android/?","POST");
			
			return client.excute(values);
		}
		/**
		 * Runs the response through a SAX reader whose content handler builds the list; if parsing
		 * throws after the handler is set, the list built up to that point is returned.
		 */
		private InstDataList getData(String id){
			String XML = prepareXML(id);
			InstDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new InstDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				// The response string is turned back into bytes with the platform default charset
				// to feed the SAX InputSource.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}
}
