/*
 * Shows one contact's child name, parent name, phone number, photo and memo, all taken from the
 * launching intent's extras, and lets the user edit and upload the memo. The send button works in
 * two steps: the first press unlocks the memo field, and later presses upload the edited text. The
 * upload runs in an XMLMaster task, which posts the memo with TTCID, parses the XML reply into
 * adList, shows a result toast and closes the activity. The fields adList, progressDialog and
 * xmlMaster are shared between the click handler and the task.
 */
package com.dorvirel.genikidsmobile.contact;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class ContactViewTeacher extends SherlockActivity {
	private String parentName = null;
	private String childName = null;
	private String phoneNumber = null;
	private Bitmap photoBit = null;
	private XMLMaster xmlMaster = null;
	/**
	 * TTCID is sent with every upload, and Memo keeps the memo as received so that an unchanged
	 * edit can be detected.
	 */
	private String TTCID = null;
	private String Memo = null;
	/**
	 * Written by XMLMaster on its background thread and read in onPostExecute on the UI thread.
	 */
	private AuthDataList adList = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Stays false until the first press of the send button; after that, each press tries to upload
	 * the memo.
	 */
	private boolean isEditableEnabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactviewteacher);
		setButtons();
		getExtras();
		// Must come after getExtras, since it displays the fields that call fills.
		setContents();
	}

	private void getExtras() {
		// Concatenating with an empty string means a missing extra shows as the text "null" rather
		// than a null reference.
		phoneNumber = ""+this.getIntent().getExtras().getString("phoneNumber");
		childName = ""+this.getIntent().getExtras().getString("childName");
		parentName = ""+this.getIntent().getExtras().getString("parentName");
		// The photo is optional; with no bytes, photoBit stays null and setContents shows the
		// frame background instead.
		if(getIntent().getExtras().containsKey("photo") == true && getIntent().getExtras().getByteArray("photo") != null){
			byte[] picByte = getIntent().getExtras().getByteArray("photo");
			photoBit = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
		}else{
			photoBit = null;
		}
		TTCID = ""+getIntent().getExtras().getString("TTCID");
		Memo = ""+getIntent().getExtras().getString("Memo");
	}
	
	private void setContents() {
		TextView childNameView = (TextView)findViewById(R.id.text1);
		childNameView.setText(childName+" "+getString(R.string.child));
		TextView parentNameView = (TextView)findViewById(R.id.text2);
		parentNameView.setText(parentName);
		TextView phoneNumberView = (TextView)findViewById(R.id.text3);
		phoneNumberView.setText(phoneNumber);
		ImageView iconView = (ImageView)findViewById(R.id.icon);
		if(photoBit == null){
			iconView.setBackgroundResource(R.drawable.contents_pictures_frame_background);
		}else{
			iconView.setBackgroundDrawable(new BitmapDrawable(photoBit));
		}
		
		EditText memoEdit = (EditText)findViewById(R.id.edit1);
		memoEdit.setText(Memo);
	}

	private void setButtons() {
		Button closeButton = (Button)findViewById(R.id.button1);
		closeButton.setOnClickListener(closeListener);
		
		Button sendButton = (Button)findViewById(R.id.btSend);
		sendButton.setOnClickListener(sendListener);
	}
	
	private View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 메모를 수정가능하게함
			if(isEditableEnabled == false){
				isEditableEnabled = true;
				Button sendButton = (Button)findViewById(R.id.btSend);
				sendButton.setText(R.string.msg98);
				EditText memoEdit = (EditText)findViewById(R.id.edit1);
				memoEdit.setEnabled(true);
				
			}else{
				// 메모를 수정하고 전송한다.
				EditText memoEdit = (EditText)findViewById(R.id.edit1);
				String body = memoEdit.getText().toString();
				// Removing spaces makes input of only spaces count as empty, so it is rejected
				// with a toast; tabs and newlines are not removed.
				if (body.replace(" ", "").equals("")) {
					Toast.makeText(ContactViewTeacher.this, getString(R.string.msg65),
									Toast.LENGTH_SHORT).show();
				}else if(body.equals(Memo) == true){
				}else{
					
					progressDialog = ProgressDialog.show(ContactViewTeacher.this, "", getString(R.string.msg76));
					progressDialog.setCancelable(true);
					// Cancelling the dialog also cancels the task, so onPostExecute does not run
					// and the activity stays open.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if (xmlMaster != null) {
								xmlMaster.cancel(true);
								xmlMaster = null;
							}
							progressDialog.dismiss();
						}
					});
					// Any earlier task is cancelled first, so xmlMaster always refers to the
					// newest upload.
					if (xmlMaster != null) {
						xmlMaster.cancel(true);
						xmlMaster = null;
					}
					xmlMaster = new XMLMaster();
					xmlMaster.execute(new String[] {body});					
				}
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
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			
			// A non-empty parsed list counts as success; an empty list shows the failure message
			// with a fixed error code.
			if (adList.size() > 0) {
				Toast.makeText(ContactViewTeacher.this, getString(R.string.msg42), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ContactViewTeacher.this, getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 214002", Toast.LENGTH_SHORT).show();
			}
			// The activity closes after either outcome.
			finish();
		}
		
		
		/**
		 * Posts the command name, TTCID and new memo as form values and returns the client's
		 * response text, or null if any exception is thrown.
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
	
			} catch (Exception e) {
			}
			return line;
		}
		
		/**
		 * Parses the response text with AuthDataXMLHandler; any parse exception is caught and
		 * ignored, and the handler's list is returned as it stands.
		 */
		private AuthDataList getData(String data) {
			String XML = prepareXML(data);

			AuthDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = parserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();

				myXMLHandler = new AuthDataXMLHandler();
				xmlReader.setContentHandler(myXMLHandler);
				// getBytes uses the platform default charset.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(XML.getBytes());
				xmlReader.parse(new InputSource(inputStream));
			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}

	}	
}
