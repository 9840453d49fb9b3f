/*
 * Lets a teacher write a reminder, with a title and a body for one chosen day, and send it to each
 * child picked on a separate selection screen. The day comes from the "date" extra and moves one
 * day at a time with the previous and next buttons. The child list comes back through
 * onActivityResult. Confirming checks the input, shows a cancellable progress dialog and starts
 * XMLMaster, which posts one request per child in the background and parses each XML reply. The
 * fields month, kids, progressDialog, xmlMaster and rdList are shared between the UI callbacks and
 * that task.
 */
package com.dorvirel.genikidsmobile.reminder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ReminderDataList;
import com.dorvirel.genikidsmobile.data.ReminderDataXMLHandler;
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

public class TeacherReminderWrite extends SherlockActivity{
	/**
	 * Currently chosen day; the year, month and day of month are all that is read from it.
	 */
	private Calendar month;
	/**
	 * One row per selected child: index 0 is the display name and index 1 is the ID sent to the
	 * server; null until a selection returns.
	 */
	private String[][] kids = null;
	private ProgressDialog progressDialog = null;
	private XMLMaster xmlMaster = null;
	/**
	 * Filled by XMLMaster with at most one entry per child whose request got a parsed reply; its
	 * size is compared against kids.length.
	 */
	private ReminderDataList rdList = null;
	
	/**
	 * Back button: leaves without sending.
	 */
	private View.OnClickListener mL1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finish();
		}
	};	
	
	/**
	 * Confirm button: checks the input, then starts the background send.
	 */
	private View.OnClickListener mL2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	EditText et = (EditText)findViewById(R.id.titleEdit);
        	// The length filters and watchers are attached here on each confirm press, not in
        	// onCreate, so they govern edits made after a press.
        	et.setFilters(new InputFilter[] {
        			new InputFilter.LengthFilter(12) });
        	et.addTextChangedListener(tw1);
        	String title = et.getText().toString();
        	et = (EditText)findViewById(R.id.contentsEdit);
        	et.setFilters(new InputFilter[] {
        			new InputFilter.LengthFilter(400) });
        	et.addTextChangedListener(tw2);
        	String body = et.getText().toString();
        	// The month index is shifted by one and nothing is zero padded, so day 5 of month
        	// index 2 is sent as year-3-5.
        	String date = month.get(Calendar.YEAR) + "-"
        			+ (month.get(Calendar.MONTH) + 1) + "-"
        			+ month.get(Calendar.DAY_OF_MONTH);
        	// Checks run in order and only the first failure is shown; flag 2 leaves the dialog's
        	// button without closing the activity. The blank tests remove plain spaces only.
        	if((kids == null) || (kids.length < 1))
        		showDialog(getString(R.string.msg51),
						getString(R.string.ok), 2);
        	else if(title.replace(" ", "").equals(""))
        		showDialog(getString(R.string.msg10),
						getString(R.string.ok), 2);
        	else if(title.length() > 12)
        		showDialog(getString(R.string.msg11),
						getString(R.string.ok), 2);
        	else if(body.replace(" ", "").equals(""))
        		showDialog(getString(R.string.msg52),
						getString(R.string.ok), 2);
        	else if(body.length() > 800)
        		showDialog(getString(R.string.msg53),
						getString(R.string.ok), 2);
        	else {
        		progressDialog = ProgressDialog.show(
                        TeacherReminderWrite.this, "",
                        getString(R.string.msg76));
        		// Cancelling the progress dialog also cancels the running task and clears the
        		// reference, so a later confirm starts a fresh one.
        		progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(
                		new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (xmlMaster != null) {
                                    xmlMaster.cancel(true);
                                    xmlMaster = null;
                                }
                                progressDialog.dismiss();
                            }
                        });				
        		xmlMaster = new XMLMaster();
        		// Parameter order is title, body, date, which doInBackground reads as
        		// params[0..2].
        		xmlMaster.execute(new String[] {title, body, date});
        	}
		}
	};
	
	/**
	 * Opens child selection; request code 1 is the one onActivityResult accepts.
	 */
	private View.OnClickListener mLTxt1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent i = new Intent(v.getContext(), TeacherReminderSelectKid.class);
            i.putExtra("type", "reminder");
            startActivityForResult(i, 1);
		}
	};
	
	private TextWatcher tw1 = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start,
                int before, int count) {
			// Fires when the title reaches exactly 12 characters, the limit set by its length
			// filter.
			if(s.length() == 12) {
				Toast.makeText(TeacherReminderWrite.this,
							getString(R.string.msg70),
							Toast.LENGTH_SHORT).show();
			}
        }
		
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
			// do nothing. 필요없는 구현체
		}
		
		public void afterTextChanged(Editable s) {
			// do nothing. 필요없는 구현체
		}
	};
	
	private TextWatcher tw2 = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start,
                int before, int count) {
			// Same warning for the body at its 400-character filter limit.
			if(s.length() == 400) {
				Toast.makeText(TeacherReminderWrite.this,
							getString(R.string.msg71),
							Toast.LENGTH_SHORT).show();
			}
        }
		
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
			// do nothing. 필요없는 구현체
		}
		
		public void afterTextChanged(Editable s) {
			// do nothing. 필요없는 구현체
		}
	};

	/**
	 * Closes any open progress dialog so it does not outlive the visible screen.
	 */
	protected void onStop() {
		super.onStop();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	protected void onPause() {
		// A cancelled AsyncTask does not run onPostExecute, so leaving the screen mid-send skips
		// the result dialog and resetData.
		if (xmlMaster != null) {
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		super.onPause();
	}
	
	public void onDestroy() {
        xmlMaster = null;
        super.onDestroy();    
    }
	
	/**
	 * The window title is dropped before setContentView, since features must be requested before
	 * content is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_teacherreminderwrite);
        setButtons();
        setDateChooser();
    }
	
	private void setButtons() {
		Button button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(mL1);
		
		TextView txt1 = (TextView)findViewById(R.id.selectKid);
		txt1.setOnClickListener(mLTxt1);
		
		Button button2 = (Button)findViewById(R.id.confirmBt);
		button2.setOnClickListener(mL2);
	}
	
	/**
	 * Only reached from day 1, so changing the month cannot overflow the day; it then moves to the
	 * last day of the new month, wrapping into the previous year from the first month.
	 */
	private void decMonth() {
		if(month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			month.set(Calendar.YEAR, month.get(Calendar.YEAR)-1);
			month.set(Calendar.MONTH, month.getActualMaximum(Calendar.MONTH));
			month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
		} else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH)-1);
			month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
		}
	}
	
	/**
	 * Only reached from the last day of a month; the day is reset to the first of the following
	 * month, rolling into the next year after the last month.
	 */
	private void incMonth() {
		if(month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
			month.set(Calendar.YEAR, month.get(Calendar.YEAR)+1);
			month.set(Calendar.MONTH, month.getActualMinimum(Calendar.MONTH));
			month.set(Calendar.DATE, month.getActualMinimum(Calendar.DATE));
		} else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH)+1);
			month.set(Calendar.DATE, month.getActualMinimum(Calendar.DATE));
		}
	}
	
	/**
	 * Reads the "year-month-day" extra (month counted from 0, as
	 * TeacherReminderScreen sends it) into the calendar and wires the
	 * previous/next day buttons.
	 */
	private void setDateChooser() {
		// Calendar.set keeps the current time of day from getInstance; only year, month and day
		// are replaced. A missing extra or a part that is not a number throws here.
		String[] dateArr = getIntent().getStringExtra("date").split("-");
		month=Calendar.getInstance();
		month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]),
				Integer.parseInt(dateArr[2]));
		refreshScreen();
		
		ImageView previous = (ImageView)findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps back one day, crossing into the previous month from day 1.
                if(month.get(Calendar.DATE) == month.getActualMinimum(Calendar.DATE)) {
                	decMonth();
                } else {
                	month.set(Calendar.DATE, month.get(Calendar.DATE)-1);
                }
                refreshScreen();
            }
        });
        
        ImageView next = (ImageView)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Steps forward one day, crossing into the next month from its last day.
            	if(month.get(Calendar.DATE) == month.getActualMaximum(Calendar.DATE)) {
                	incMonth();
                } else {
                	month.set(Calendar.DATE, month.get(Calendar.DATE)+1);
                }
                
            	refreshScreen();
            }
        });
	}
	
	private void refreshScreen() {
		TextView title = (TextView)findViewById(R.id.title);
		// Shows the month index plus one, matching the date string sent to the server.
		title.setText(month.get(Calendar.YEAR)+getString(R.string.year)+" "
				+(month.get(Calendar.MONTH)+1)+getString(R.string.month)+" "
				+month.get(Calendar.DATE)+getString(R.string.day));
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The selection screen returns the count as a string and numbered extras KidName0,
			// KidID0 and so on; a new selection replaces the old one completely.
			int num = Integer.parseInt(data.getStringExtra("NumberOfKids"));
            kids = new String[num][2];
            for(int i=0;i<num;i++) {
            	kids[i][0] = data.getStringExtra("KidName" + i);
				kids[i][1] = data.getStringExtra("KidID" + i);
            }
			
			updateScreen();
		}
	}

	private void updateScreen() {
		TextView tv = (TextView) findViewById(R.id.selectKid);
		String val = "";
		// Joins names with ", " and no trailing separator; for example, two children A and B show
		// "A, B".
		if (kids.length > 0) {
			for (int i = 0; i < kids.length; i++) {
				val += kids[i][0];
				if (i + 1 < kids.length) {
					val += ", ";
				}
			}
		}
		tv.setText(val);
	}
	
	/**
	 * Runs only after every child got a reply; clears the form and closes the screen.
	 */
	private void resetData() {
		TextView tv = (TextView) findViewById(R.id.selectKid);
		tv.setText("");
		((EditText) findViewById(R.id.titleEdit)).setText("");
		((EditText) findViewById(R.id.contentsEdit)).setText("");
		kids = null;
		rdList = null;
		finish();
	}

	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(btnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Flag 1 closes the activity when the button is pressed; any other
								// value only closes the dialog.
								if(flag == 1) finish();
							}
						}).show();
	}
	
	private class XMLMaster extends AsyncTask<String, Void, Void> {
		/**
		 * Sends one request per child, in order, on the worker thread and rebuilds rdList from
		 * scratch.
		 */
		protected Void doInBackground(String... params) {
			rdList = new ReminderDataList();
			for(int i=0; i<kids.length; i++) {
				ReminderDataList saved = getData(kids[i][1], params[0], params[1], params[2]);
				// Only the first entry of each reply is kept, so each child adds at most one to
				// rdList.
				if(saved.size() > 0)
					rdList.add(saved.get(0));
			}
			return null;
		}
		
		protected void onPostExecute(Void param) {
			// Skips the result if the progress dialog was never set. Success means one entry per
			// child; for example, 3 children with 2 entries shows msg9 and keeps the form for
			// another try.
			if (progressDialog != null) {
				progressDialog.dismiss();
				if(rdList.size() < kids.length)
					showDialog(getString(R.string.msg9), getString(R.string.ok), 2);
				else
					resetData();
			}
		}
		
		private String prepareXML(String id, String title, String body, String date) {
			String ret = null;
	        try {
	
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
	            nameValuePairs.add(new BasicNameValuePair("cmd", "setInformation"));
	            // Writer ID comes from the logged-in session, and the recipient is the child's ID.
	            nameValuePairs.add(new BasicNameValuePair("TTCID_W", MainActivity.loginData.getTTCID()));
	            nameValuePairs.add(new BasicNameValuePair("TTCID_R", id));
	            nameValuePairs.add(new BasicNameValuePair("InfoSubject", title));
	            nameValuePairs.add(new BasicNameValuePair("InfoContents", body));
	            nameValuePairs.add(new BasicNameValuePair("TargetDate", date));
	            
	    		HttpRequestClient cli = new HttpRequestClient("https://www.school-server.example/Mobile/android/?","POST");		
	    		// Any exception is swallowed, so a failed request yields null instead of throwing.
	    		ret = cli.excute(nameValuePairs);
	    		
	    	} catch (Exception e) {
	    		
	    	}
	        if (ret != null) {
				// Non-null replies are logged before parsing.
				TextLog.o(ret);
			}
	        return ret;
		}
		
		private ReminderDataList getData(String id, String title, String body, String date) {
			String XML = prepareXML(id, title, body, date);
			// get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			
			ReminderDataXMLHandler myXMLHandler = null;
			
			try{
				spf = SAXParserFactory.newInstance();
				sp = spf.newSAXParser();
				// get the XMLReader of the SAXPArser we created
				xr = sp.getXMLReader();
				// do not resolve external entities in the server response
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				// create a new ContentHandler and apply it to the XML-Reader
				myXMLHandler = new ReminderDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				
				// 스트림 형태로 보내주기 byteArray이 형태로 받아야 함 XML을.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(inputStream));
			}catch(Exception e){
			
			}
			return myXMLHandler.getList();
		}
	}
}
