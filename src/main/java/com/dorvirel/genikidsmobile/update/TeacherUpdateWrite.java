/*
 * Lets a teacher write a new talk or edit an existing one, posting it as form data to the portal's
 * mobile endpoint. In "write" mode the teacher picks kids through TeacherReminderSelectKid
 * (request 1) and can fill the title from TeacherUpdateAutoPop (request 2). Confirm runs
 * CreateXMLMaster, whose setTalk reply supplies a TTTSEQ that ChangeXMLMaster then posts as a
 * setTalkTarget for each chosen kid and for the logged-in teacher. In "edit" mode EditXMLMaster
 * first loads the talk's children and contents, and confirm sends setTalkContents instead. The
 * tasks pass results through kids, tdList, tdList2 and tdList3, and share one progressDialog whose
 * cancel stops the running task and closes the screen.
 */
package com.dorvirel.genikidsmobile.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.TalkData;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.reminder.TeacherReminderSelectKid;

import java.io.ByteArrayInputStream;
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

public class TeacherUpdateWrite extends SherlockActivity {

	/**
	 * Rows of {name, id}, filled from the kid picker result or, in edit mode, with names only from
	 * the loaded talk; stays null until then, which blocks a "write" submit.
	 */
	private String[][] kids = null;
	/**
	 * Holds at most one entry, the first parsed item of the create/edit reply; its TTTSEQ keys
	 * every target post.
	 */
	private TalkDataList tdList = null;
	/**
	 * Collects the first parsed item of each setTalkTarget reply; its size decides the final
	 * success toast.
	 */
	private TalkDataList tdList2 = null;
	/**
	 * Parsed getTalkContents reply, one entry per child of the talk being edited.
	 */
	private TalkDataList tdList3 = null;
	/**
	 * Set only in edit mode, from the "tttseq" intent extra.
	 */
	private String TTTSEQ;
	/**
	 * Either "write" or "edit"; many branches compare against it, so it must be set before any
	 * listener or task runs.
	 */
	private String type;
	private String subject;
	private EditText titleTxt;
	private EditText contentsTxt;
	private ProgressDialog progressDialog;
	private CreateXMLMaster cXMLMaster = null;
	private ChangeXMLMaster chXMLMaster = null;
	private EditXMLMaster editXMLMaster = null;
	private String state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacherupdatewrite);
		init();
		System.out.println("TUW resumed");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void init() {
		// Init UI Events
		Button btAuto = (Button) findViewById(R.id.autoBt);
		btAuto.setOnClickListener(autoL);
		Button bt1 = (Button) findViewById(R.id.button1);
		bt1.setOnClickListener(mL1);
		TextView tv = (TextView) findViewById(R.id.selectKid);
		Button bt = (Button) findViewById(R.id.confirmBt);
		bt.setOnClickListener(mL3);
		titleTxt = (EditText) findViewById(R.id.titleEdit);
		contentsTxt = (EditText) findViewById(R.id.contentsEdit);

		// Init fetching data from intent
		Intent i = getIntent();
		type = i.getStringExtra("type");
		// The intent must carry a "type" extra, otherwise this equals call throws.
		if (type.equals("edit")) {
			TTTSEQ = i.getStringExtra("tttseq");
			subject = i.getStringExtra("subject");
			// The loading dialog shows at once, and cancelling it cancels the load and closes the
			// screen.
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.msg76));
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (editXMLMaster != null) {
								editXMLMaster.cancel(true);
								editXMLMaster = null;
							}
							progressDialog.dismiss();
							finish();
						}
					});
			// Cancels any earlier load first so only one task writes tdList3.
			if (editXMLMaster != null) {
				editXMLMaster.cancel(true);
				editXMLMaster = null;
			}
			editXMLMaster = new EditXMLMaster();
			editXMLMaster.execute(TTTSEQ);
		} else if (type.equals("write"))
			tv.setOnClickListener(mL2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns NumberOfKids plus KidName<i>/KidID<i> extras indexed from 0, e.g.
		// NumberOfKids "2" fills kids[0] and kids[1]; parseInt throws if the count is missing.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				kids = new String[Integer.parseInt(data
						.getStringExtra("NumberOfKids"))][2];
				for (int i = 0; i < kids.length; i++) {
					kids[i][0] = data.getStringExtra("KidName" + i);
					kids[i][1] = data.getStringExtra("KidID" + i);
				}
				updateScreen();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The phrase chosen in the auto-text popup replaces the whole title.
				String val = data.getExtras().getString("choice");
				EditText et = (EditText) findViewById(R.id.titleEdit);
				et.setText(val);

			}
		}
	}

	private OnClickListener mL1 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the screen without sending anything.
			finish();
		}
	};

	private OnClickListener mL2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker's answer comes back in onActivityResult as request 1.
			Intent i = new Intent(v.getContext(),
					TeacherReminderSelectKid.class);
			i.putExtra("type", "update");
			startActivityForResult(i, 1);

		}
	};

	private OnClickListener mL3 = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String title = "" + ((EditText) findViewById(R.id.titleEdit)).getText()
					.toString();
			String body = "" + ((EditText) findViewById(R.id.contentsEdit)).getText()
					.toString();

			// check if no title added
			if (title.replace(" ", "").equals("")) {
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.msg10), Toast.LENGTH_SHORT).show();
				return;
			} else if (title.length() > 12) {
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.msg11), Toast.LENGTH_SHORT).show();
				return;
			} else if (body.length() > 300) {
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.msg68), Toast.LENGTH_SHORT).show();
				return;
			} else if (body.replace(" ", "").equals("")) {
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.inputcontents), Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (type.equals("write") && kids == null) {
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.msg60), Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog's cancel stops both the create task and the target task, since either may
			// be running.
			progressDialog = ProgressDialog.show(TeacherUpdateWrite.this, "",
					getString(R.string.msg76));
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (cXMLMaster != null) {
								cXMLMaster.cancel(true);
								cXMLMaster = null;
							}
							if (chXMLMaster != null) {
								chXMLMaster.cancel(true);
								chXMLMaster = null;
							}
							progressDialog.dismiss();
							finish();
						}
					});

			// Cancels any earlier create task so a repeated tap does not leave two posts racing on
			// tdList.
			if (cXMLMaster != null) {
				cXMLMaster.cancel(true);
				cXMLMaster = null;
			}
			cXMLMaster = new CreateXMLMaster();
			cXMLMaster.execute(title, body);
		}
	};

	private OnClickListener autoL = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(v.getContext(), TeacherUpdateAutoPop.class);
			startActivityForResult(i, 2);
		}
	};

	/**
	 * Joins the names with ", ", e.g. {"Ann","Ben"} gives "Ann, Ben"; an empty array gives an
	 * empty label. kids must be non-null.
	 */
	private void updateScreen() {
		// Create string for textview
		TextView tv = (TextView) findViewById(R.id.selectKid);
		String val = "";
		if (kids.length > 0) {
			for (int i = 0; i < kids.length; i++) {
				val += kids[i][0];
				if ((i + 1) < kids.length) {
					val += ", ";
				}
			}
		}
		tv.setText(val);
	}

	/**
	 * Called only after a write-mode create reply parses; drops the finished create task and
	 * starts the target task, which reads tdList and kids.
	 */
	private void changePermission() {
		cXMLMaster.cancel(true);
		cXMLMaster = null;
		if (chXMLMaster != null) {
			chXMLMaster.cancel(true);
			chXMLMaster = null;
		}
		chXMLMaster = new ChangeXMLMaster();
		chXMLMaster.execute("");
	}

	/**
	 * Flag 1 closes the screen when the button is pressed; any other flag only dismisses the
	 * dialog, leaving the form for another try.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton(btnText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flag == 1)
							finish();
					}
				}).show();
	}

	/**
	 * Sends the talk itself; params[0] is the title and params[1] the body.
	 */
	private class CreateXMLMaster extends
			AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// Reset on each run so onPostExecute sees only this run's reply.
			tdList = new TalkDataList();
			// Master XML
			TalkDataList temp = getData(params[0], params[1]);
			if (temp.size() > 0)
				tdList.add(temp.get(0));
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// In write mode a parsed reply moves on to targeting without checking its message, and
			// the progress dialog stays up. Otherwise a reply containing "ok." shows success and
			// closes, another reply shows code 205002, and no parsed item shows 205001.
			if (type.equals("write") && tdList.size() > 0) {
				changePermission();
			}

			else {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (tdList.size() > 0) {
					if (tdList.get(0).getMessage().contains("ok.")) {
						showDialog(getString(R.string.msg40),
								getString(R.string.ok), 1);
					} else
						showDialog(getString(R.string.msg9) + " "
								+ getString(R.string.errcodeName) + ": 205002",
								getString(R.string.ok), 2);
				} else {
					showDialog(getString(R.string.msg9) + " "
							+ getString(R.string.errcodeName) + ": 205001",
							getString(R.string.ok), 2);
				}
			}
		}

		/**
		 * Write mode sends setTalk with the teacher's TTCID, and edit mode sends setTalkContents
		 * with TTTSEQ. Any exception is swallowed and null is returned; a non-null body is logged
		 * through TextLog.
		 */
		private String prepareXML(String title, String body) {
			String strResult = null;
			try {
				// Connects to the file on the internet then breaks the
				// connection, returns as response
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse responseGet = null;
				HttpEntity resEntityGet;
				List<NameValuePair> values = new ArrayList<NameValuePair>(7);
				HttpPost post = new HttpPost(
						"https://www.kidsportal.example/Mobile/android/?");

				if (type.equals("write")) {
					values.add(new BasicNameValuePair("cmd", "setTalk"));
					values.add(new BasicNameValuePair("TTCID",
							MainActivity.loginData.getTTCID()));
				} else if (type.equals("edit")) {
					values.add(new BasicNameValuePair("cmd",
							"setTalkContents"));
					values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
				}
				values.add(new BasicNameValuePair("TalkSubject", title));
				values.add(new BasicNameValuePair("TalkContents", body));
				// No image is sent, and its width and height are fixed at "0".
				values.add(new BasicNameValuePair("TalkImage", null));
				values.add(new BasicNameValuePair("TalkImageWidth", "0"));
				values.add(new BasicNameValuePair("TalkImageHeight", "0"));
				post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				responseGet = httpclient.execute(post);
				resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					strResult = EntityUtils.toString(resEntityGet);
				}
			} catch (Exception e) {
			}
			if (strResult != null)
				TextLog.o(strResult);
			return strResult;
		}

		/**
		 * Parses the reply with TalkDataXMLHandler; parse errors, including a null reply failing
		 * at getBytes, are swallowed, so the caller gets the handler's list as it stood when
		 * parsing stopped.
		 */
		private TalkDataList getData(String title, String body) {
			String XML = prepareXML(title, body);
			TalkDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream stream = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(stream));

			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}

	/**
	 * Links the created talk to its readers with one post per kid plus one for the teacher; needs
	 * tdList non-empty and kids non-null, which the write-mode checks ensure.
	 */
	private class ChangeXMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			tdList2 = new TalkDataList();

			// Child XML
			for (int i = 0; i < kids.length; i++) {
				// Two chosen kids give two posts here, then a third for the teacher below.
				String tttseq = tdList.get(0).getTTTSEQ();
				TalkDataList temp = getData(tttseq, kids[i][1]);
				if (temp.size() > 0)
					tdList2.add(temp.get(0));
			}

			// Target for the writing teacher
			TalkDataList temp = getData(tdList.get(0).getTTTSEQ(),
					MainActivity.loginData.getTTCID());
			if (temp.size() > 0)
				tdList2.add(temp.get(0));
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// Success needs at least one parsed target reply; the screen closes after the toast
			// either way.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (tdList2.size() > 0) {
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.msg40), Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(TeacherUpdateWrite.this,
						getString(R.string.msg9), Toast.LENGTH_SHORT).show();
			finish();
		}

		private String prepareXML(String TTTSEQ, String id) {
			String strResult = null;
			try {
				// Connects to the file on the internet then breaks the
				// connection, returns as response
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse responseGet = null;
				HttpEntity resEntityGet;
				List<NameValuePair> values = new ArrayList<NameValuePair>(4);
				HttpPost post = new HttpPost(
						"https://www.kidsportal.example/Mobile/android/?");

				values.add(new BasicNameValuePair("cmd", "setTalkTarget"));
				values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
				values.add(new BasicNameValuePair("TTCID", id));
				// Category is fixed at "1" for every target post.
				values.add(new BasicNameValuePair("Category", "1"));
				post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				responseGet = httpclient.execute(post);
				resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					strResult = EntityUtils.toString(resEntityGet);
				}
			} catch (Exception e) {
			}
			if (strResult != null)
				TextLog.o(strResult);
			return strResult;
		}

		private TalkDataList getData(String tttseq, String id) {
			String XML = prepareXML(tttseq, id);
			TalkDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream stream = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(stream));

			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}

	/**
	 * Loads an existing talk; params[0] is its TTTSEQ.
	 */
	private class EditXMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			tdList3 = new TalkDataList();
			tdList3 = getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			progressDialog.dismiss();
			// Each entry supplies a child name only, so kids ids stay null. The title comes from
			// the intent's subject. The contents come from the last entry, since the loop leaves i
			// at the list size.
			if (tdList3.size() != 0) {
				kids = new String[tdList3.size()][2];
				int i = 0;
				for (i = 0; i < tdList3.size(); i++) {
					kids[i][0] = tdList3.get(i).getChildName();
				}
				updateScreen();
				titleTxt.setText(subject);
				String contents = tdList3.get(i - 1).getTalkContents();
				contentsTxt.setText(contents);

			} else {
				// An empty reply shows code 205003 and leaves the form empty without closing.
				Toast.makeText(
						TeacherUpdateWrite.this,
						getString(R.string.msg1) + " "
								+ getString(R.string.errcodeName) + ": 205003",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Sends the request through HttpRequestClient rather than DefaultHttpClient; failures are
		 * swallowed and give null.
		 */
		private String prepareXML(String tttseq) {
			String strResult = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(5);
				values.add(new BasicNameValuePair("cmd", "getTalkContents"));
				values.add(new BasicNameValuePair("TTTSEQ", tttseq));
				HttpRequestClient client = new HttpRequestClient(
						"https://www.kidsportal.example/Mobile/android/?", "POST");
				strResult = client.excute(values);

			} catch (Exception e) {
			}
			if (strResult != null)
				TextLog.o(strResult);
			return strResult;
		}

		private TalkDataList getData(String tttseq) {
			String XML = prepareXML(tttseq);
			TalkDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream stream = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(stream));

			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}
}
