/*
 * Shows one reminder's title and contents for editing and saves changes to the server. onResume
 * calls setPage unless loaded is set; setPage reads the ttiseq extra and starts XMLMaster with one
 * argument, which fetches the contents that updatePage puts into the fields. Leaving through
 * button2 or back calls requestToSave, which compares the edited text with the loaded values and
 * either finishes or asks for confirmation. After a yes it starts XMLMaster with two arguments to
 * post the edit. The argument count alone tells the task whether to load or save, and onPause
 * cancels a running task and clears loaded so the next resume loads again.
 */
package com.dorvirel.genikidsmobile.reminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.data.ReminderDataList;
import com.dorvirel.genikidsmobile.data.ReminderDataXMLHandler;
import com.dorvirel.genikidsmobile.main.TeacherMain;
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

public class TeacherReminderRead extends SherlockActivity {
	
	/**
	 * title, body and reply hold the last loaded or confirmed values; title stays null until a
	 * load succeeds, and requestToSave then just finishes.
	 */
	private String title = null;
	private String body = null;
	private String reply = null;
	private String date = null;
	private String ttiseq = null;
	private ReminderDataList rdList = null;
	private XMLMaster xmlMaster = null;
	private ProgressDialog progressDialog;
	private boolean loaded = false;	// the reminder is on the screen: a resume keeps the edits
	
	@Override
	protected void onStop() {
		// The progress dialog is dismissed so it does not outlive the stopped window.
		super.onStop();
		if (progressDialog != null) 
			progressDialog.dismiss();
	}
	
	@Override
	protected void onPause(){
		// Cancelling mid-request also clears loaded, so onResume fetches the reminder again.
		if (xmlMaster != null)
		{
			xmlMaster.cancel(true);
			xmlMaster = null;
			loaded = false;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		xmlMaster = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacherreminderread);
		
		setButton();
	}
	
	private void setButton(){
		// ---------------------------------------- listener for button
		Button bt;
		
		bt = (Button)findViewById(R.id.button2);
		bt.setOnClickListener(mL2);
		
	}
	
	private void setPage(){

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The intent must carry extras with the "ttiseq" key; this id is reused when saving.
		ttiseq = b.getString("ttiseq");
		
		xmlMaster = new XMLMaster();
		xmlMaster.execute(ttiseq);
		displayProgressBar();
	}
	
	private void updatePage(){
		
		// An empty result leaves the fields and loaded untouched, so a later resume tries again.
		if(rdList.size() > 0){
			
			title = rdList.get(0).getInfoSubject();
			// Null fields become empty strings so the equals calls in requestToSave have values to
			// compare.
			if (title == null) title = "";
			
			body = rdList.get(0).getInfoContents();
			if (body == null) body = "";
						
			reply = rdList.get(0).getReply();
			if (reply == null) reply = "";
						
			EditText et = (EditText)findViewById(R.id.titleTxt);
			et.setText(title);
			
			EditText et2 = (EditText)findViewById(R.id.contentsTxt);
			et2.setText(body);
						
			TextView tv = (TextView)findViewById(R.id.replyTxt);
			tv.setText(reply);
			loaded = true;
		}
	}
	
	private View.OnClickListener mL1 = new View.OnClickListener(){
		public void onClick(View v) {
			Intent i = new Intent(v.getContext()	, TeacherMain.class);
			// save modification
			requestToSave();
		}
	};
	
	private View.OnClickListener mL2 = new View.OnClickListener(){
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherReminderScreen.class);
			requestToSave();
			
		}
	};
	
	@Override
	protected void onResume(){
		// Loading only when nothing is loaded keeps unsaved edits across a pause and resume that
		// did not cancel a request.
		if (!loaded)
			setPage();
		super.onResume();
	}
	
	/**
	 * super is not called; the screen closes only through finish in requestToSave or after a save.
	 */
	public void onBackPressed(){	
		requestToSave();
	}
	
	private void requestToSave(){
		EditText et = (EditText)findViewById(R.id.titleTxt);
		final String newTitle = et.getText().toString();
		EditText et1 = (EditText)findViewById(R.id.contentsTxt);
		final String newBody = "" + et1.getText().toString();
		
		// Unchanged text finishes with no request: if the loaded title and body both equal the
		// edited ones, nothing is sent.
		if(title == null || (title.equals(newTitle) && body.equals(newBody))){
			finish();
		}else{
			
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
    	    myAlertDialog.setMessage(getString(R.string.msg85));
    	    myAlertDialog.setPositiveButton(getString(R.string.yes),
    	    new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface arg0, int arg1) {
    	    	 // The confirmed text is stored before the task starts, because prepareXML reads
    	    	 // these fields to build the save request.
    	    	 body = newBody;
    	    	 title = newTitle;
    	    	 xmlMaster = new XMLMaster();
    	    	 // Two arguments select the save branch; their values are not used.
    	    	 xmlMaster.execute(" ", " ");
    	    	 displayProgressBar();
    	     }
    	    });
    	    myAlertDialog.setNegativeButton(getString(R.string.no),
    	    new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface arg0, int arg1) {
    	     finish();
    	     }
    	    });
    	    myAlertDialog.show();
		}
	}
	
	private void displayProgressBar(){
		progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76));
		progressDialog.setCancelable(true);
		// Cancelling aborts the running task and closes the screen.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (xmlMaster != null)
						{
							xmlMaster.cancel(true);
							xmlMaster = null;
						}
						progressDialog.dismiss();
						finish();
					}
				});
	}
	
	private class XMLMaster extends AsyncTask<String, Void, Void>{
		/**
		 * Holds the argument count: 1 means load, any other count means save.
		 */
		int flag = 0;
		@Override
		protected Void doInBackground(String... params) {
			flag = params.length;
			// rdList is written off the UI thread and read in onPostExecute and updatePage.
			rdList = getData(params);
    		
			return null;
		}
		@Override
		protected void onPostExecute(Void param){
			// Cleared first so a later onPause neither cancels this finished task nor resets
			// loaded.
			xmlMaster = null;
			if(flag == 1){
				updatePage();
			}
			else{
				// After a save, a reply that parses to at least one entry counts as success and
				// shows msg42; otherwise msg9. The screen closes either way.
				if(rdList.size() > 0){
					Toast.makeText(TeacherReminderRead.this,
							getString( R.string.msg42 ), Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(TeacherReminderRead.this, 
							getString(R.string.msg9), 
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}	
			if (progressDialog != null) 
				progressDialog.dismiss();
		}
		
		private String prepareXML(String[] params){

			String line = null;
			try{
				HttpRequestClient client = new HttpRequestClient("https://www.app-server.example/Mobile/android/?","POST");
				if(flag == 1){
					List<NameValuePair> values = new ArrayList<NameValuePair>(2);
					values.add(new BasicNameValuePair("cmd", "getInformationContents_W"));
		    		values.add(new BasicNameValuePair("TTISEQ", ttiseq));
		    		line = client.excute(values);
				}
				else{
					List<NameValuePair> values = new ArrayList<NameValuePair>(5);
					values.add(new BasicNameValuePair("cmd", "setInformationContents"));
		    		values.add(new BasicNameValuePair("TTISEQ", ttiseq));
		    		values.add(new BasicNameValuePair("InfoSubject", title));
		    		values.add(new BasicNameValuePair("InfoContents", body));
		    		// A reply that is null or only spaces is sent as an empty string.
		    		if (reply == null || reply.replace(" ", "").equals(""))
		    			values.add(new BasicNameValuePair("Reply", ""));
		    		else 
		    			values.add(new BasicNameValuePair("Reply", reply));
		    		line = client.excute(values);
		    		
				}
			}catch(Exception e){
				
			}
			return line;
		}

		private ReminderDataList getData(String[] params){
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
    		    ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes()); 
    		    xr.parse(new InputSource(is)); 
    		}catch(Exception e){
    			
    		}
			// Parse errors are caught and ignored, so the list holds whatever the handler
			// collected before the error.
			return myXMLHandler.getList();
		}
	}
}
