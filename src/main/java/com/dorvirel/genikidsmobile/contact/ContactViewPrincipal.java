/*
 * Shows one contact passed in Intent extras from the list screen. In "teacher" mode the user can
 * also edit and save a memo, or open that class's contact list. Class mode hides the send button,
 * the view button and the memo editor, leaving the name, parent, phone and photo. Saving starts an
 * XMLMaster task that posts the memo with the entry's TTCID and parses the reply with
 * AuthDataXMLHandler. It then shows a success or error toast and closes the screen either way.
 */
package com.dorvirel.genikidsmobile.contact;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.AuthDataList;
import com.dorvirel.genikidsmobile.data.AuthDataXMLHandler;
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

public class ContactViewPrincipal extends SherlockActivity {

	private String type = "";
	private String teacherName = null;
	private String parentName = null;
	private String childName = null;
	private String phoneNumber = null;
	private Bitmap photoBit = null;
	private XMLMaster xmlMaster = null;
	/**
	 * Identifies the entry whose memo is saved; Memo keeps the loaded text so that an unchanged
	 * memo is not sent again.
	 */
	private String TTCID = null;
	private String Memo = null;
	/**
	 * Written by XMLMaster on its background thread and read in onPostExecute.
	 */
	private AuthDataList adList = null;
	private ProgressDialog progressDialog = null;
	private String TTCNO = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactviewprincipal);
		getExtras();
		setButtons();
		setContents();
	}
	
	/**
	 * Prefixing with "" turns a missing string extra into the text "null" instead of a null
	 * reference, so later string calls never meet null.
	 */
	private void getExtras() {
		
		type = getIntent().getExtras().getString("type");
		teacherName = "" + getIntent().getExtras().getString("teacherName");
		phoneNumber = "" +getIntent().getExtras().getString("phoneNumber");
		childName = "" +getIntent().getExtras().getString("childName");
		parentName = "" +getIntent().getExtras().getString("parentName");
		TTCNO = "" +getIntent().getExtras().getString("TTCNO");
		
		// The photo arrives as PNG bytes from getPicByte; when there are no bytes, the frame
		// placeholder is shown instead.
		if(getIntent().getExtras().containsKey("photo") && (getIntent().getExtras().getByteArray("photo") != null)) {
			byte[] picByte = getIntent().getExtras().getByteArray("photo");
			photoBit = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
		} else {
			photoBit = null;
		}
		
		TTCID = "" +getIntent().getExtras().getString("TTCID");
		Memo = "" +getIntent().getExtras().getString("Memo");
	}
	
	private void setContents() {
		
		TextView tv = (TextView)findViewById(R.id.text1);
		if(type.equalsIgnoreCase("teacher")) {
			tv.setText(teacherName +" "+getString(R.string.strRdItem2MainActivity));
		} else if(type.equalsIgnoreCase("class")) {
			tv.setText(childName +" "+getString(R.string.child));
		}
		// The parent name line is filled only in class mode.
		if(type.equalsIgnoreCase("class")) {
			TextView tv1 = (TextView)findViewById(R.id.text2);
			tv1.setText(parentName);
		}
		
		tv = (TextView)findViewById(R.id.text3);
		tv.setText(phoneNumber);
		
		ImageView iv = (ImageView)findViewById(R.id.icon);
		
		if(photoBit == null) {
			iv.setBackgroundResource(R.drawable.contents_pictures_frame_background);
		} else {
			iv.setBackgroundDrawable(new BitmapDrawable(photoBit));
		}
		
		EditText et = (EditText)findViewById(R.id.edit1);
		et.setText(Memo);
	}

	private void setButtons() {
		
		TextView tv = (TextView)findViewById(R.id.hdTxt);
		Button bt = (Button)findViewById(R.id.button1);
		bt.setOnClickListener(finishListener);
		
		Button bt1 = (Button)findViewById(R.id.btSend);
		// Only "class" and "teacher" set up the buttons; class mode hides send, view and the memo
		// editor, so a memo can be sent only in teacher mode.
		if(type.equalsIgnoreCase("class")) {
			bt1.setVisibility(View.GONE);
			tv.setText(getString(R.string.contactlistteacherName));
		} else if(type.equalsIgnoreCase("teacher")) {
			bt1.setOnClickListener(sendListener);
			tv.setText(getString(R.string.contactprincipalName));
		}
		
		bt1 = (Button)findViewById(R.id.viewBt);
		if(type.equalsIgnoreCase("class")) {
			bt1.setVisibility(View.GONE);
		} else if(type.equalsIgnoreCase("teacher")) {
			bt1.setOnClickListener(viewListener);
		}
		
		EditText et = (EditText)findViewById(R.id.edit1);
		if(type.equalsIgnoreCase("class")) {
			et.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener viewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Reopens the list screen in class mode for this entry's TTCNO, which that screen's
			// request needs.
			Intent i = new Intent(v.getContext(), ContactPrincipal.class);
			i.putExtra("type", "class");
			i.putExtra("TTCNO", TTCNO);
			startActivity(i);
		}
	};
	
	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener sendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditText et = (EditText)findViewById(R.id.edit1);
			String body = et.getText().toString();
			// Only space characters are removed before the empty check, so "   " counts as blank
			// and shows a toast.
			if(body.replace(" ", "").equals("")) {
				Toast.makeText(ContactViewPrincipal.this, getString(R.string.msg65),Toast.LENGTH_SHORT).show();
			} else {
				// An unchanged memo returns without sending a request or showing a message.
				if(body.equals(Memo))
					return;
				progressDialog = ProgressDialog.show(ContactViewPrincipal.this, "", getString(R.string.msg76));
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(xmlMaster != null) {
							xmlMaster.cancel(true);
							xmlMaster = null;
						}
						progressDialog.dismiss();
					}
				});
				// A second tap while a save is still running cancels the earlier task first.
				if(xmlMaster != null) {
					xmlMaster.cancel(true);
					xmlMaster = null;
				}
				xmlMaster = new XMLMaster();
				xmlMaster.execute(body);
			}
		}
	};
	
	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			adList = getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Success means the parsed reply holds at least one entry. The screen closes after
			// either toast, and the list screen then reloads in its onResume.
			if(progressDialog != null) progressDialog.dismiss();
			if(adList.size()>0) {
				Toast.makeText(ContactViewPrincipal.this, getString(R.string.msg42),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ContactViewPrincipal.this, getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 114002",Toast.LENGTH_SHORT).show();
			}
			finish();
		}

		/**
		 * Sends cmd setClassHistoryMemo with TTCID and the new text; any failure is swallowed and
		 * returns null.
		 */
		private String prepareXML(String data) {
			String line = null;
			try {
				
				List<NameValuePair> values = new ArrayList<NameValuePair>(3);
				values.add(new BasicNameValuePair("cmd", "setClassHistoryMemo"));
				values.add(new BasicNameValuePair("TTCID", TTCID));
				values.add(new BasicNameValuePair("Memo", data));
				HttpRequestClient client = new HttpRequestClient("https://www.kidsapp.example/Mobile/android/?", "POST");
				line = client.excute(values);
				
			} catch(Exception e) {
				
			}
			if(line != null)
				TextLog.o(line);
			return line;
		}

		/**
		 * Parse errors are ignored and the handler's list is returned, so onPostExecute judges the
		 * save only by that list's size.
		 */
		private AuthDataList getData(String data) {
			
			String XML = prepareXML(data);
			AuthDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
			
				myXMLHandler = new AuthDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch(Exception e) {
				
			}
			return myXMLHandler.getList();
		}
	}
}
