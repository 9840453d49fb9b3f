/*
 * Walks a user through replacing the mobile number stored for the logged-in member, using three
 * server round trips to the same endpoint. A first click with a 10- or 11-character number splits
 * it into three parts, and XMLMaster2 asks whether the number is already taken. If it is not,
 * ConfirmXML requests a certification code and parses the reply into SchoolDataList, and checkAuth
 * switches the same text field to code entry for three minutes. A second click compares the typed
 * code with the parsed one, and XMLMaster submits the change and updates MainActivity.loginData on
 * success. The fields phoneParts, values, isAuth and SchoolDataList carry state between these
 * steps, so each step relies on the previous one having run.
 */
package com.dorvirel.genikidsmobile.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorvirel.genikidsmobile.DisplayCusomMsgBox;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// changing phone number!
public class ChagePhoneNumber extends Activity {


	/**
	 * Shared by all three steps: each step dismisses the current dialog before showing its own,
	 * and each dialog's cancel listener stops only the task that step started.
	 */
	private ProgressDialog m_ProgressDialog;
	private XMLMaster xml = null;
	private XMLMaster2 xml2 = null;
	private ConfirmXML xml3 = null;
	/**
	 * Reused form body for XMLMaster and XMLMaster2, which both clear it first; 12 is only the
	 * initial capacity.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(12);
	/**
	 * Filled on the first click and read by all three requests, so every later step sends the
	 * number as it was split on that click.
	 */
	private String[] phoneParts = null;
	private EditText edText = null;
	/**
	 * Chooses what a button click means: false while a phone number is expected, true after
	 * checkAuth while the code is expected.
	 */
	private boolean isAuth = false;
	private CountDownTimer countDown;
	/**
	 * Assigned by ConfirmXML and read later on the UI thread; its first entry supplies the TTMID
	 * test and the auth number used by the code check and the change request.
	 */
	private SchoolDataList SchoolDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changephonenumber);
		init();

	}

	@Override
	protected void onDestroy() {
		if (countDown != null)
			countDown.cancel(); // no code is awaited once the screen is gone
		super.onDestroy();
	}

	private void init() {

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(mConfirmBtListener);

	}

	private OnClickListener mConfirmBtListener = new OnClickListener() {

		public void onClick(View v) {
			
			// First stage: validate and split the number, then start the duplicate check.
			if(!isAuth){
				edText = (EditText) findViewById(R.id.editText1);
				String phone = edText.getText().toString();
				phoneParts = new String[3];
				// Blank input, including input made only of spaces, is ignored without any
				// feedback.
				if (phone == null || phone.replace(" ", "").equals("")) {
					return;
				}
				// Anything shorter than 10 or longer than 11 characters is ignored; the check
				// counts raw characters and does not test for digits.
				if (phone.length() < 10 || phone.length() > 11)
					return;

				// An 11-character input splits 3-4-4, so "01012345678" becomes "010", "1234",
				// "5678"; a 10-character input splits 3-3-4, so "0111234567" becomes "011", "123",
				// "4567".
				if (phone.length() == 11) {

					phoneParts[0] = phone.substring(0, 3);
					phoneParts[1] = phone.substring(3, 7);
					phoneParts[2] = phone.substring(7, 11);

				} else if (phone.length() == 10) {
					phoneParts[0] = phone.substring(0, 3);
					phoneParts[1] = phone.substring(3, 6);
					phoneParts[2] = phone.substring(6, 10);
				}
				

				// Cancelling this dialog cancels the duplicate check, and a cancelled AsyncTask
				// skips onPostExecute, so no later step starts.
				m_ProgressDialog = ProgressDialog.show(ChagePhoneNumber.this, "", getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);

				m_ProgressDialog.setOnCancelListener(new OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						if (m_ProgressDialog != null)
							m_ProgressDialog.dismiss();
						if (null != xml2) {
							xml2.cancel(true);
							xml2 = null;
						}

					}
				});

				// Drops any earlier check still running, so only one XMLMaster2 result can drive
				// the flow.
				if (null != xml2) {
					xml2.cancel(true);
					xml2 = null;
				}

				xml2 = new XMLMaster2();
				xml2.execute();
				
			}else{
				
				/*
				 * this is when auth number is sent
				 * */
				
				String val = edText.getText().toString();
				// Second stage: the typed text must equal the parsed code exactly, with no
				// trimming; any difference shows the failure message and returns to number entry.
				if(val.equals(SchoolDataList.get(0).getAuthNumber())){
					changePhoneNumber();
				}else{
					resetPhoneInput();
				}
				
				
				
			}
			
			
		}
	};

	/**
	 * Posts a chkMobile request with the three number parts and keeps the raw response body in Val
	 * for onPostExecute.
	 */
	private class XMLMaster2 extends AsyncTask<Void, Void, Void> {

		private String Val = null;

		protected Void doInBackground(Void... params) {

			Val = prepareXML();

			return null;
		}

		private String prepareXML() {
			String line = null;
			// Clears whatever a previous request left in the shared list, so only these four pairs
			// are sent.
			values.clear();

			values.add(new BasicNameValuePair("cmd", "chkMobile"));
			System.out.println("sending " + phoneParts[0] + phoneParts[1] + phoneParts[2]);
			values.add(new BasicNameValuePair("Mobile1", phoneParts[0]));
			values.add(new BasicNameValuePair("Mobile2", phoneParts[1]));
			values.add(new BasicNameValuePair("Mobile3", phoneParts[2]));

			try {

				// gets instance of HTTPClient
				HttpClient client = new DefaultHttpClient();
				// gets instance of method POST
				HttpPost post = new HttpPost("https://www.kidsapp.example/Mobile/android/?");
				// set encoding format of entity
				post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				// Runs on the background thread; any network or encoding error is caught below and
				// leaves line null.
				HttpResponse responseGet = client.execute(post);

				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					line = EntityUtils.toString(resEntityGet);
				}

			} catch (Exception e) {
				// onPostExecute resets the input, on the UI thread
			}

			if (line != null) {
				TextLog.o(line);
			}

			return line;

		}

		/**
		 * A null body means the request failed and resets the input; a non-blank body either
		 * reports the number as used or moves on to requesting a code.
		 */
		protected void onPostExecute(Void result) {

			if (Val == null) { // the check failed
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				resetPhoneInput();
			} else {

				if (!Val.replace(" ", "").equals("")) {
					if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();

					// The match ignores case and spaces, so "<CheckBoolean> TRUE" counts as taken;
					// any other non-blank reply, including one without that tag, is treated as
					// free.
					if (Val.toLowerCase().replace(" ", "").contains("<checkboolean>true")) {
					
						// resetPhoneInput shows its own failure message first, and then the
						// already-used dialog is shown.
						resetPhoneInput();
						DisplayCusomMsgBox.showDialog(ChagePhoneNumber.this,
								ChagePhoneNumber.this.getString(R.string.alreadyused),
								getString(R.string.ok), 2);

					} else {
						sendConfirm();
					}

				}

			}
		}

	}


	/**
	 * Posts modifyMember with the member's stored name and nickname, the new number parts and the
	 * matched code, then applies the result on the UI thread.
	 */
	private class XMLMaster extends AsyncTask<Void, Void, Void> {

		private String Val = null;

		protected Void doInBackground(Void... params) {

			Val = prepareXML();

			return null;
		}

		private String prepareXML() {
			String line = null;
			// This is the same list the duplicate check filled; clearing it keeps the chkMobile
			// pairs out of this request.
			values.clear();
			values.add(new BasicNameValuePair("cmd", "modifyMember"));
			values.add(new BasicNameValuePair("TTMID", MainActivity.loginData.getTTMID()));
			values.add(new BasicNameValuePair("Pwd", null));
			values.add(new BasicNameValuePair("MemberName", MainActivity.loginData.getMembername()));
			values.add(new BasicNameValuePair("NickName", MainActivity.loginData.getNickName()));
			values.add(new BasicNameValuePair("Mobile1", phoneParts[0]));
			values.add(new BasicNameValuePair("Mobile2", phoneParts[1]));
			values.add(new BasicNameValuePair("Mobile3", phoneParts[2]));
			values.add(new BasicNameValuePair("Email", null));
			// the code the user typed (it matched this one), for the server to check
			values.add(new BasicNameValuePair("CertificationNum", SchoolDataList.get(0).getAuthNumber()));

			try {

				// gets instance of HTTPClient
				HttpClient client = new DefaultHttpClient();
				// gets instance of method POST
				HttpPost post = new HttpPost("https://www.kidsapp.example/Mobile/android/?");
				// set encoding format of entity
				post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				HttpResponse responseGet = client.execute(post);

				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					line = EntityUtils.toString(resEntityGet);
				}

			} catch (Exception e) {

			}

			if (line != null) {
				TextLog.o(line);
			}

			return line;

		}

		/**
		 * A null or blank body takes no branch; a non-blank one closes the dialog and ends in
		 * finish() whatever it says.
		 */
		protected void onPostExecute(Void result) {

			if (Val != null) {

				if (!Val.replace(" ", "").equals("")) {
					if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();

					// Success is detected by the substring "ok.", matched case-sensitively.
					if (Val.contains("ok.")) {
						
						// The new number reaches the in-memory login data only after the server
						// reports success.
						MainActivity.loginData.setPhone1(phoneParts[0]);
						MainActivity.loginData.setPhone2(phoneParts[1]);
						MainActivity.loginData.setPhone3(phoneParts[2]);
						finish();
						DisplayCusomMsgBox.showDialog(ChagePhoneNumber.this,
								ChagePhoneNumber.this.getString(R.string.changedsuccesfully),
								getString(R.string.ok), 2);
						
						/*
						 * to erase authentication data
						 * */
						
						File file = new File (ChagePhoneNumber.this.getFilesDir().getAbsolutePath(), "authentication.txt");
						// If the saved login file existed, it is deleted and the logout flags of
						// the menu and setting screens are raised; otherwise a different message
						// is shown.
						if(file.exists()){
							file.delete();
							DisplayCusomMsgBox.showDialog(ChagePhoneNumber.this,
									ChagePhoneNumber.this.getString(R.string.msg73),
									getString(R.string.ok), 2);
							MenuScreen.logout = true;
							SettingScreen.logout = true;
							SettingPrincipal.logout = true;
							SettingTeacher.logout = true;
						
						}else{
							DisplayCusomMsgBox.showDialog(ChagePhoneNumber.this,
									ChagePhoneNumber.this.getString(R.string.msg74),
									getString(R.string.ok), 2);
						}

						
					} else {
						
						// Any other non-blank reply finishes the screen and shows the failure
						// message.
						finish();
						DisplayCusomMsgBox.showDialog(ChagePhoneNumber.this,
								ChagePhoneNumber.this.getString(R.string.changedfailed),
								getString(R.string.ok), 2);

					}

				}

			}
		}

	}

	
	
	
	/**
	 * Starts XMLMaster behind a fresh progress dialog once the code has matched; cancelling the
	 * dialog cancels that task.
	 */
	private void changePhoneNumber() {
		
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();

		m_ProgressDialog = ProgressDialog.show(ChagePhoneNumber.this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);

		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (null != xml) {
					xml.cancel(true);
					xml = null;
				}

			}
		});

		if (null != xml) {
			xml.cancel(true);
			xml = null;
		}

		xml = new XMLMaster();
		xml.execute();

	}
	
	
	
	/**
	 * Starts ConfirmXML to request a code, using the same dialog-and-cancel pattern as the other
	 * two steps.
	 */
	private void sendConfirm() {
		
		System.out.println("get Auth number now!");
		
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();

		m_ProgressDialog = ProgressDialog.show(ChagePhoneNumber.this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);

		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (null != xml3) {
					xml3.cancel(true);
					xml3 = null;
				}

			}
		});

		if (null != xml3) {
			xml3.cancel(true);
			xml3 = null;
		}

		xml3 = new ConfirmXML();
		xml3.execute();

		
		
	}
	
	
	
	/**
	 * Returns the screen to number entry after any failure or timeout; clearing isAuth makes the
	 * next click start over with the duplicate check.
	 */
	private void resetPhoneInput(){
		
		DisplayCusomMsgBox.showDialog(ChagePhoneNumber.this, ChagePhoneNumber.this.getString(R.string.changedfailed),
				getString(R.string.ok), 2);
        edText.setText("");
        edText.setHint(getString(R.string.main1));
        isAuth = false;
        
        
    }
	
	
	/**
	 * Turns the same text field into code entry and opens a 180000 ms window (three minutes) that
	 * ticks every 1000 ms and does nothing per tick.
	 */
	private void checkAuth(){
		
		edText.setText("");  
		edText.setHint(getString(R.string.txt1)); 
		isAuth = true; // the code is asked now
		
		 // Kept in countDown so onDestroy can cancel it; when it runs out, resetPhoneInput ends
		 // code entry even if the user is still typing.
		 countDown =   new CountDownTimer(180000, 1000) {

		        public void onTick(long millisUntilFinished) {


		        }

		        public void onFinish() {

		            resetPhoneInput();

		        }
		     }.start();
	
		
	}
	
	
	
	/**
	 * Requests a certification code for the split number and parses the reply off the UI thread;
	 * onPostExecute then decides whether code entry starts.
	 */
	private class ConfirmXML extends AsyncTask<Void, Void, Void> {

		

		protected Void doInBackground(Void... param) {

			
				// Assigned in doInBackground and read in onPostExecute, which AsyncTask runs only
				// after doInBackground has returned.
				SchoolDataList = getData();

			return null;
		}

		protected void onPostExecute(Void result) {

			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();

			// An empty list, or a first entry whose TTMID is anything but "0", resets the input;
			// only a TTMID of exactly "0" opens code entry.
			if (SchoolDataList.size() == 0) {

				resetPhoneInput();

			} else if(!SchoolDataList.get(0).getTTMID().equals("0")){
				
				resetPhoneInput();
				
			}else if(SchoolDataList.get(0).getTTMID().equals("0")){
				
				checkAuth();
				
			}

		}

		private String prepareXML() {
			String line = null;

			try {

				// A local list that shadows the shared field, so this request leaves values
				// untouched.
				List<NameValuePair> values = new ArrayList<NameValuePair>(4);

				values.clear();
				values.add(new BasicNameValuePair("cmd", "phoneCertification"));
				values.add(new BasicNameValuePair("Mobile1", phoneParts[0]));
				values.add(new BasicNameValuePair("Mobile2", phoneParts[1]));
				values.add(new BasicNameValuePair("Mobile3", phoneParts[2]));

				HttpRequestClient client = new HttpRequestClient("https://www.kidsapp.example/Mobile/android/?", "POST");
				line = client.excute(values);

			} catch (Exception e) {
				// onPostExecute resets the input (the list is empty), on the UI thread
			}

			// the response carries the auth number, so it is not logged

			return line;
		}

		/**
		 * Parses the reply with SchoolDataXMLHandler through a SAX XMLReader and returns whatever
		 * list the handler built.
		 */
		private SchoolDataList getData() {
			String XML = prepareXML();
			SchoolDataXMLHandler myXMLHandler = null;

			try {

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();

				/* Turn off external entities where the parser supports it. */
				try {
					// If the parser rejects a feature, the catch swallows it and parsing goes
					// ahead; when the first call throws, the second is not attempted.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}

				/* Create a new ContentHandler and apply it to the XML-Reader */
				myXMLHandler = new SchoolDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				/* Parse the xml-data from the response string. */
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				// getBytes uses the platform default charset; a null reply throws here and is
				// caught below.
				xr.parse(new InputSource(is));

			} catch (Exception e) {
				// onPostExecute resets the input (the list is empty), on the UI thread

			}

			return myXMLHandler.getList();
		}
	}

}
