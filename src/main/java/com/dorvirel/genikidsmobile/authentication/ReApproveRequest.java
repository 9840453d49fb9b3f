/*
 * Lets a user pick a school through a separate search screen, load that school's classes from the
 * server into a spinner, and then post a request that ties the chosen class to the member named by
 * the launching intent's "ttcid" and "membertype" extras. The search result arrives in
 * onActivityResult, which fills the shared form list values and starts XMLMaster. XMLMaster parses
 * the reply into schoolDataList and a parallel TTCNO array, and the spinner listener reads that
 * array by position. The submit button starts XMLMaster2 only once a class has set selectedTTCNO.
 * XMLMaster2 reuses values, reports the outcome in a toast and closes the activity, and both tasks
 * dismiss the shared m_ProgressDialog when they finish.
 */
package com.dorvirel.genikidsmobile.authentication;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Toast;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReApproveRequest extends Activity {
	private ProgressDialog m_ProgressDialog = null;
	private Spinner spinner;
	private EditText edTxt;
	private SchoolDataList schoolDataList;
	/**
	 * Holds the details of the school returned by the search screen; of these, only its TTINO is
	 * sent to the server here.
	 */
	private SchoolItem item = new SchoolItem();
	private ArrayList<String> classList = new ArrayList<String>();
	private CustomSpinnerAdapter csa = new CustomSpinnerAdapter();
	private String className = "";
	private String selectedTTCNO;
	/**
	 * Parallel to schoolDataList: index i holds the class number of entry i, so a spinner position
	 * maps straight to it.
	 */
	private String[] TTCNO;
	private XMLMaster xml = new XMLMaster();
	private XMLMaster2 xml2 = null;

	/**
	 * Shared request parameters, refilled by onActivityResult for the class search and by
	 * XMLMaster2 for submission; each clears the list first so parameters from the other request
	 * don't carry over.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(2);

	private boolean ok = false;
	private boolean selectedSchool = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectschool_forchange);
		init();
	}

	/**
	 * Wires all three buttons to one listener that dispatches on the view id.
	 */
	private void init() {
		edTxt = (EditText) findViewById(R.id.EditText1);
		spinner = (Spinner) findViewById(R.id.spinner2);

		Button button = (Button) findViewById(R.id.Button01);
		button.setOnClickListener(mBtListener);
		Button returnBtn = (Button) findViewById(R.id.button1);
		Button cancelBtn = (Button) findViewById(R.id.button2);
		returnBtn.setOnClickListener(mBtListener);
		cancelBtn.setOnClickListener(mBtListener);
	}

	private View.OnClickListener mBtListener = new View.OnClickListener() {

		@SuppressLint("ShowToast")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:

				// A missing or blank class number means no class has been chosen yet, so the click
				// does nothing; replace(" ", "") turns "   " into "", so a value of only spaces
				// counts as empty.
				if (selectedTTCNO != null
						&& !selectedTTCNO.replace(" ", "").equals("")) {
					{

						m_ProgressDialog = ProgressDialog.show(
								ReApproveRequest.this, "",
								getString(R.string.msg76), true);
						m_ProgressDialog.setCancelable(true);
						// Cancelling the dialog cancels the running submission and leaves a fresh,
						// unstarted task in xml2, which the next click cancels before creating its
						// own.
						m_ProgressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										if (m_ProgressDialog != null) {
											m_ProgressDialog.dismiss();
										}
										if (xml2 != null) {
											xml2.cancel(true);
											xml2 = null;
											xml2 = new XMLMaster2();
										}
									}
								});

						// Any earlier submission is cancelled before a new one starts, so only the
						// newest task reaches onPostExecute; a cancelled AsyncTask gets
						// onCancelled instead.
						if (xml2 != null) {
							xml2.cancel(true);
							xml2 = null;
						}
						xml2 = new XMLMaster2();
						xml2.execute();

					}
				}
				break;

			case R.id.button2:
				finish();
				break;

			case R.id.Button01:

				Intent intent = new Intent(v.getContext(),
						SelectSchoolList.class);
				// The typed text goes to the search screen as its starting query; request code 2
				// is the one onActivityResult matches.
				intent.putExtra("schoolname", edTxt.getText().toString());
				startActivityForResult(intent, 2);

				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("1", "onactivityresult reqcode: " + requestCode);
		// Only the school search (code 2) is handled; a cancelled search or missing data just logs
		// and leaves the form unchanged.
		if (requestCode == 2) {

			if (resultCode == RESULT_OK) {
				if (data != null) {

					String schoolName = data.getStringExtra("schoolname");
					item.setSchoolName(schoolName);
					item.setPhoneNumber(data.getStringExtra("phonenumber"));
					item.setAddress(data.getStringExtra("address"));
					item.setTTINO(data.getStringExtra("ttino"));

					edTxt.setText(schoolName);
					spinner.setPrompt(getString(R.string.txt11));

					// load the class list of the chosen school
					values.clear();
					// The cleared list gets exactly two parameters, the command and the school's
					// TTINO; XMLMaster's prepareXML posts this list, not its own argument.
					values.add(new BasicNameValuePair("cmd", "GetClassSearch"));
					values.add(new BasicNameValuePair("TTINO", item.getTTINO()));

					m_ProgressDialog = ProgressDialog.show(this, "",
							getString(R.string.msg76), true);
					m_ProgressDialog.setCancelable(true);
					m_ProgressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									if (m_ProgressDialog != null) {
										m_ProgressDialog.dismiss();
									}
									// Same cancel pattern as the submit dialog: the cancelled
									// search is replaced by an unstarted task that the next search
									// cancels first.
									if (xml != null) {
										xml.cancel(true);
										xml = null;
										xml = new XMLMaster();
									}
								}
							});

					if (xml != null) {
						xml.cancel(true);
						xml = null;
					}
					xml = new XMLMaster();
					// The empty-string argument only reaches a log line and prepareXML's
					// parameter; the request itself is built from values.
					xml.execute("");

					Log.d("1", "onactivityresult end");

				} else if (data == null) {
					Log.d("1", "data is null");
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("1", "result canceled");
			}
		}
	}

	/**
	 * A flag of 1 closes the activity when the button is pressed; any other value, such as the 2
	 * passed by XMLMaster, only dismisses the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {

		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(btnText,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (flag == 1) {
									finish();
								}
							}
						}).show();
	}

	/**
	 * Serves rows straight from schoolDataList, which must be set before the adapter is attached;
	 * XMLMaster attaches it only after a non-empty load.
	 */
	private class CustomSpinnerAdapter extends BaseAdapter implements
			SpinnerAdapter {

		@Override
		public int getCount() {
			return schoolDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tf1);
			tv.setText(schoolDataList.get(position).getClassName());
			// Text size is 3.5% of SplashScreen.HEIGHT in pixels, so a height of 1000 gives 35px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT
					* 0.035f);
			tv.setBackgroundColor(Color.TRANSPARENT);
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tf1);
			tv.setText(schoolDataList.get(position).getClassName());
			// Dropdown rows differ from the closed view only in a white background instead of a
			// transparent one.
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT
					* 0.035f);
			return v;
		}

	}

	/**
	 * Runs the class search off the UI thread; doInBackground writes schoolDataList and TTCNO,
	 * which onPostExecute and the spinner listener then read on the UI thread.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Log.d("1", "params[0]: " + params[0]);
			schoolDataList = getData(params[0]);
			Log.d("1", "size: " + schoolDataList.size());
			// Only a non-empty result rebuilds TTCNO at the list's size, so three classes give
			// indices 0 to 2, matching spinner positions 0 to 2.
			if (schoolDataList.size() != 0) {

				int count = schoolDataList.size();

				TTCNO = new String[count];

				for (int i = 0; i < count; i++) {
					classList.add(schoolDataList.get(i).getClassName());
					TTCNO[i] = schoolDataList.get(i).getTTCNO();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("1", "onpostexcute");
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			// An empty result shows the error message with flag 2, so the activity stays open for
			// another search, and clears selectedSchool.
			if (schoolDataList.size() == 0) {
				showDialog(getString(R.string.msg26) + " "
						+ getString(R.string.errcodeName) + ": 402003",
						getString(R.string.ok), 2);
				selectedSchool = false;
			} else {

				spinner.setAdapter(csa);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d("1", "onitemselected in selectschool");
						className = (String) spinner.getSelectedItem();
						// The position indexes TTCNO directly because the adapter lists
						// schoolDataList in the same order.
						selectedTTCNO = TTCNO[position];
						System.out.println(selectedTTCNO);
						selectedSchool = true;
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
			}

		}

		/**
		 * Posts the shared values through HttpRequestClient and logs any non-null reply with
		 * TextLog.
		 */
		private String prepareXML(String params) {

			HttpRequestClient request = new HttpRequestClient(
					"https://www.kidsmobile.example/Mobile/android/?", "POST");

			String line = request.excute(values);

			if (line != null) {
				TextLog.o(line);
			}

			return line;
		}

		/**
		 * Feeds the reply string to a SAX parser with SchoolDataXMLHandler; exceptions are caught
		 * silently, so the returned list is whatever the handler had gathered before any failure.
		 */
		private SchoolDataList getData(String params) {
			String XML = prepareXML(params);
			SchoolDataXMLHandler myXMLHandler = null;
			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new SchoolDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML
						.getBytes());
				xr.parse(new InputSource(is));

			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}

	/**
	 * Sends the request for the chosen class and keeps the raw reply in Val for onPostExecute.
	 */
	private class XMLMaster2 extends AsyncTask<Void, Void, Void> {

		private String Val = null;

		@Override
		protected Void doInBackground(Void... params) {
			Val = prepareXML();
			return null;
		}

		private String prepareXML() {
			// Builds four parameters from the chosen class number and the launching intent's
			// "ttcid" and "membertype" extras, then posts them form-encoded as UTF-8 with a
			// DefaultHttpClient; any exception leaves line null, which onPostExecute treats as
			// failure.
			String line = null;
			values.clear();
			values.add(new BasicNameValuePair("cmd", "addclasshistory"));
			values.add(new BasicNameValuePair("TTCNO", selectedTTCNO));
			values.add(new BasicNameValuePair("TTCID", getIntent().getStringExtra("ttcid")));
			values.add(new BasicNameValuePair("MemberType", getIntent().getStringExtra("membertype")));
			System.out.println("TTCID " + getIntent().getStringExtra("membertype"));
			
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("https://www.kidsmobile.example/Mobile/android/?");
				post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));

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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			// Success is judged from the reply text: after lowercasing and removing spaces it must
			// contain ">ok.<", so "<Result> OK. </Result>" becomes "<result>ok.</result>" and
			// passes. Every path closes the activity after its toast.
			if (Val != null && !Val.replace(" ", "").equals("")) {
				if (Val.toLowerCase().replace(" ", "").contains(">ok.<")) {
					Toast.makeText(ReApproveRequest.this,
							getString(R.string.successreapprove),
							Toast.LENGTH_SHORT).show();
					
					
				} else {
					Toast.makeText(ReApproveRequest.this,
							getString(R.string.failreapprove),
							Toast.LENGTH_SHORT).show();
				}

				finish();

			} else {
				Toast.makeText(ReApproveRequest.this,
						getString(R.string.failreapprove), Toast.LENGTH_SHORT)
						.show();
				finish();
			}

		}

	}
}
