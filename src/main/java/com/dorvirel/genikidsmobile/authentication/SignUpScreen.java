/*
 * Runs a sign-up form: the user picks a child and school in SelectSchool, checks a nickname with
 * the server, verifies a mobile number with an auth code, ticks two agreements and then registers.
 * Each server call fills the shared values list, sets the state field and starts a fresh XMLMaster
 * task. That task's background step posts values, parses the XML reply into SchoolDataList and
 * sets the check flags. Its onPostExecute then shows the outcome or chains the next request. The
 * finish button registers only when every flag is set and a class was chosen.
 */
package com.dorvirel.genikidsmobile.authentication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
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

/**
 * Every field below is written either by click handlers on the UI thread or by XMLMaster's
 * background step, and the task's onPostExecute reads them back.
 */
public class SignUpScreen extends SherlockActivity {

	/**
	 * Shows the picked child and school; it is filled only from onActivityResult, never typed
	 * into.
	 */
	private EditText edTxt;
	private EditText parentTxt;
	private EditText nickTxt;
	private EditText phoneTxt;
	private Button authBtn;
	private Button conditionBtn;
	private Button privacyBtn;

	/**
	 * These five flags gate mFinishedBtListener; all start false and each is set by its own step.
	 */
	private boolean checkCondition = false;
	private boolean checkPrivacy = false;
	private boolean checkNick = false;
	private boolean checkPhoneNum = false;
	private boolean checkPhoneCert = false;
	// 0 = enter phone number, 1 = enter auth code, 2 = verified
	private int phoneFlag = 0;

	private CountDownTimer countDown;
	private SchoolItem item = new SchoolItem();

	private String parentname;
	/**
	 * Holds the phone number split 3-4-4; it keeps the "00" placeholders from init until phoneAuth
	 * accepts an 11-character entry.
	 */
	private String[] mobileParts = new String[3];
	private String nick;
	private String childname;
	private String birthDay;
	private String checkNum; // auth code returned by the server
	private String state; // current request type
	private String classname;
	private String TTINO;
	private String TTCNO;
	private String TTMID;
	private String TTCID;

	private ProgressDialog m_ProgressDialog = null;

	// request parameters
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);

	/**
	 * Starts as an unstarted task, so onPause can cancel it even when no request was ever made.
	 */
	private XMLMaster xml = new XMLMaster();
	/**
	 * Holds the parsed reply of the latest request; doInBackground writes it and onPostExecute
	 * reads it.
	 */
	private SchoolDataList SchoolDataList;

	@Override
	protected void onPause() {
		// Cancelling here stops a pending reply from reaching this screen, because a cancelled
		// AsyncTask skips onPostExecute; later requests build a new task, so the null left behind
		// is safe for them.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any spinner still showing so it does not outlive the visible activity.
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		xml = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signupscreen);
		init();
	}

	private void init() {
		edTxt = (EditText) findViewById(R.id.txtSelectSchoolName);
		parentTxt = (EditText) findViewById(R.id.txtParentName);
		nickTxt = (EditText) findViewById(R.id.txtNickName);
		phoneTxt = (EditText) findViewById(R.id.editText1);
		Button nickBtn = (Button) findViewById(R.id.button2);
		authBtn = (Button) findViewById(R.id.button1);
		conditionBtn = (Button) findViewById(R.id.Button1);
		privacyBtn = (Button) findViewById(R.id.Button2);
		CheckBox conditionChk = (CheckBox) findViewById(R.id.checkBox1);
		CheckBox privacyChk = (CheckBox) findViewById(R.id.checkBox2);

		edTxt.setKeyListener(null); // read-only; tapping opens the school picker

		edTxt.setOnClickListener(mSchoolTxtListener);

		Button btFinish = (Button) findViewById(R.id.btFinished);
		btFinish.setOnClickListener(mFinishedBtListener);
		nickBtn.setOnClickListener(mCheckNickListener);
		authBtn.setOnClickListener(mAuthPhoneNumberListener);

		conditionBtn.setOnClickListener(mConditionListener);
		privacyBtn.setOnClickListener(mPrivacyListener);
		conditionChk.setOnClickListener(mCheckConditionListener);
		privacyChk.setOnClickListener(mCheckPrivacyListener);

		// Placeholder parts; they are replaced only when the phone number passes the length check
		// in phoneAuth.
		mobileParts[0] = "00";
		mobileParts[1] = "00";
		mobileParts[2] = "00";

		TextLog.init(SignUpScreen.this);
	}

	private OnClickListener mSchoolTxtListener = new OnClickListener() {
		public void onClick(View v) {
			gotoSelectSchool();
		}
	};

	private void gotoSelectSchool() {
		Intent i = new Intent(this, SelectSchool.class);
		// Request code 2 is the one onActivityResult matches to read the picked child and school.
		startActivityForResult(i, 2);

	}

	private OnClickListener mFinishedBtListener = new OnClickListener() {
		public void onClick(View v) {

			// When a check fails, only the first missing item is reported, in this order:
			// nickname, phone number, terms, privacy, phone code, class. For example, a checked
			// nickname with no phone check shows msg32; msg32 also covers an uncertified code.
			if (checkCondition == true && checkPrivacy == true
					&& checkNick == true && checkPhoneNum == true
					&& checkPhoneCert == true
					&& classname != null && classname.length() > 0) {
				finishRegister();

			} else if (checkNick == false) {
				showDialog(getString(R.string.msg28), getString(R.string.ok));
			} else if (checkPhoneNum == false) {
				showDialog(getString(R.string.msg32), getString(R.string.ok));
			} else if (checkCondition == false) {
				showDialog(getString(R.string.msg33), getString(R.string.ok));
			} else if (checkPrivacy == false) {
				showDialog(getString(R.string.msg34), getString(R.string.ok));
			} else if (checkPhoneCert == false) {
				showDialog(getString(R.string.msg32), getString(R.string.ok));
			} else if (classname == null || classname.length() <= 0) {
				showDialog(getString(R.string.msg35), getString(R.string.ok));
			}
		}
	};

	private void finishRegister() {
		parentname = parentTxt.getText().toString();

		// values is shared by every request and read by prepareXML when the task runs, so it must
		// be cleared and refilled before execute.
		values.clear();

		values.add(new BasicNameValuePair("cmd", "addMember"));
		values.add(new BasicNameValuePair("MemberName", parentname));
		values.add(new BasicNameValuePair("NickName", nick));

		values.add(new BasicNameValuePair("Mobile1", mobileParts[0]));
		values.add(new BasicNameValuePair("Mobile2", mobileParts[1]));
		values.add(new BasicNameValuePair("Mobile3", mobileParts[2]));
		values.add(new BasicNameValuePair("ChildName", childname));
		values.add(new BasicNameValuePair("BirthDay", birthDay));
		values.add(new BasicNameValuePair("TTCNO", TTCNO));
		// the code the user typed (certified: it equals checkNum), for the server to check
		values.add(new BasicNameValuePair("CertificationNum", checkNum));

		state = "register";

		m_ProgressDialog = ProgressDialog.show(SignUpScreen.this, "",
				getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		// If the user backs out of the spinner, the running task is cancelled and replaced by an
		// unstarted one, so the next request's cancel-then-create step finds a task to discard.
		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (xml != null) {
					xml.cancel(true);
					xml = null;
					xml = new XMLMaster();
				}
			}
		});

		// An AsyncTask runs only once, so each request cancels any task in flight and starts a new
		// instance.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml = new XMLMaster();
		// The task parameter selects how doInBackground reads the reply; state selects how
		// onPostExecute reacts, and both are "register" here.
		xml.execute(state);
	}

	private OnClickListener mConditionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showCondition();
			Log.d("1", "showcondition listener");
		}
	};

	private OnClickListener mPrivacyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showPrivacy();
			Log.d("1", "privacy listener");
		}
	};

	private void showCondition() {
		Intent i = new Intent(this, ShowCondition.class);
		startActivity(i);
	}

	private void showPrivacy() {
		Intent i = new Intent(this, ShowPrivacy.class);
		startActivity(i);
	}

	private OnClickListener mCheckConditionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click flips the flag, starting from false; the box's own checked state is not
			// read.
			if (checkCondition == false) {
				checkCondition = true;
			} else {
				checkCondition = false;
			}
			Log.d("1", "checkCondition: " + checkCondition);
		}
	};

	private OnClickListener mCheckPrivacyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips the privacy flag on every click, the same way as the terms box.
			if (checkPrivacy == false) {
				checkPrivacy = true;
			} else {
				checkPrivacy = false;
			}
			Log.d("1", "checkpri: " + checkPrivacy);
		}
	};

	private OnClickListener mCheckNickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			nickCheck();
		}
	};

	private void nickCheck() {
		Log.d("1", "nick listener");

		// stays false until the server reports the nickname as free
		checkNick = false;

		// The nickname is captured now and sent later at registration, so editing the field
		// afterwards does not change what is registered.
		nick = nickTxt.getText().toString();

		values.clear();

		values.add(new BasicNameValuePair("cmd", "chkNickName"));
		values.add(new BasicNameValuePair("NickName", nick));

		state = "nick";

		m_ProgressDialog = ProgressDialog.show(SignUpScreen.this, "",
				getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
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
		xml.execute("nick");
	}

	private OnClickListener mAuthPhoneNumberListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			phoneAuth();
		}
	};

	private void phoneAuth() {
		Log.d("1", "authphonenumber listener");

		state = "phone";

		// phoneFlag 0 sends the number, 1 compares the typed code with checkNum, and 2 only
		// reports that verification is already done.
		if (phoneFlag == 0) {
			String phoneNum = phoneTxt.getText().toString();

			// For example, "12345678901" splits into "123", "4567" and "8901"; any other length
			// clears the field and shows error 402006.
			if (phoneNum.length() == 11) {

				// split the 11-digit number into 3-4-4 parts
				mobileParts[0] = phoneNum.substring(0, 3);
				mobileParts[1] = phoneNum.substring(3, 7);
				mobileParts[2] = phoneNum.substring(7, 11);

				if (mobileParts[0].length() == 3 && mobileParts[1].length() == 4
						&& mobileParts[2].length() == 4) {

					values.clear();
					// chkMobile asks whether the number is already registered; this call runs
					// under the id "phonecert", while state stays "phone" until the reply says the
					// number is free.
					values.add(new BasicNameValuePair("cmd", "chkMobile"));
					values.add(new BasicNameValuePair("Mobile1", mobileParts[0]));
					values.add(new BasicNameValuePair("Mobile2", mobileParts[1]));
					values.add(new BasicNameValuePair("Mobile3", mobileParts[2]));

					m_ProgressDialog = ProgressDialog.show(SignUpScreen.this,
							"", getString(R.string.msg76), true);
					m_ProgressDialog.setCancelable(true);
					m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (m_ProgressDialog != null)
								m_ProgressDialog.dismiss();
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
					xml.execute("phonecert");

					Log.d("1", "timer start");

					// the auth code has to be entered within 3 minutes
					countDown = new CountDownTimer(180000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							phoneTxt
									.setHint(getString(R.string.signupscreen5));
							authBtn
									.setText(getString(R.string.signupscreen6));
							phoneFlag = 0;
							Log.d("1", "timer finished");
						}

					}.start();

				} else {
					phoneTxt.setText("");

					showDialog(getString(R.string.msg17) + " "
							+ getString(R.string.errcodeName) + ": 402004",
							getString(R.string.ok));

				}
			} else {
				phoneTxt.setText("");

				showDialog(getString(R.string.msg17) + " "
						+ getString(R.string.errcodeName) + ": 402006",
						getString(R.string.ok));
			}

		} else if (phoneFlag == 1) {
			// Stops the timer so it cannot reset phoneFlag after this attempt has been judged.
			countDown.cancel();

			Log.d("1", "checkPhoneNum: " + checkPhoneNum);

			String msg;
			// checkPhoneNum is true only after the phoneCertificationJoin reply delivered a code
			// into checkNum; the typed text must match it exactly.
			if (checkPhoneNum == true && checkNum.equals(phoneTxt.getText().toString())) {
				phoneTxt.setHint(getString(R.string.signupscreen5));
				authBtn.setText(getString(R.string.signupscreen6));

				msg = getString(R.string.msg18);
				// Flag 2 makes any further tap on the button report that the phone is already
				// verified.
				phoneFlag = 2;

				Log.d("1", "phone auth ok");
				checkPhoneCert = true;
			} else {
				msg = getString(R.string.msg19);

				checkPhoneCert = false;
				checkPhoneNum = false;
				// the code is spent: ask for the number again
				phoneTxt.setHint(getString(R.string.signupscreen5));
				authBtn.setText(getString(R.string.signupscreen6));
				phoneFlag = 0;
				Log.d("1", "phone auth fail");
			}

			showDialog(msg, getString(R.string.ok));

		} else if (phoneFlag == 2) {
			// Verification is kept; the user only sees error 402011.
			showDialog(getString(R.string.msg36) + " "
					+ getString(R.string.errcodeName) + ": 402011",
					getString(R.string.ok));
		}
	}

	public void showDialog(String msg, String btnText) {
		// The positive button's handler is empty, so a tap only closes the dialog.
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(
				btnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// result of the school picker (request code 2)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the picker or returning without data leaves the earlier choice and classname
		// untouched.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					item.setSchoolName(data.getStringExtra("schoolname"));
					item.setPhoneNumber(data.getStringExtra("phonenumber"));
					item.setAddress(data.getStringExtra("address"));
					childname = data.getStringExtra("childname");
					classname = data.getStringExtra("class");
					birthDay = data.getStringExtra("birthday");
					// TTCNO is sent with addMember, and classname gates the finish button.
					TTINO = data.getStringExtra("ttino");
					TTCNO = data.getStringExtra("ttcno");

					// For example, child "X" at school "Y" shows as "X", the child label, then
					// "Y", joined by spaces.
					edTxt.setText(childname + " " + getString(R.string.child)
							+ " " + item.getSchoolName());
				} else if (data == null) {
					Log.d("1", "data is null in signupscreen");
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("1", "resultcode is canceled in signupscreen");
			}
		}
	}

	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@SuppressLint("ShowToast")
		@Override
		protected Void doInBackground(String... params) {

			// The request is posted and parsed here, off the UI thread; params[0] names the reply
			// type.
			SchoolDataList = getData(params[0]);

			Log.d("1", "size: " + SchoolDataList.size());
			Log.d("1", "params[0]: " + params[0]);

			// An empty list leaves every flag unchanged, and onPostExecute then shows nothing
			// beyond closing the spinner.
			if (SchoolDataList.size() != 0) {
				if (params[0].equals("nick")) {
					// A chk of "false" means the nickname is not taken; any other value leaves
					// checkNick false, as nickCheck set it.
					if (SchoolDataList.get(0).getChk().equals("false")) {
						checkNick = true;
					}
				}

				if (params[0].equals("phone")) {
					// Stores the server's code for the comparison phoneAuth makes when phoneFlag
					// is 1.
					checkNum = SchoolDataList.get(0).getAuthNumber();

					checkPhoneNum = true;
				}

				if (params[0].equals("phonecert")) {
					// Only a free number sets state to "phonecert", which makes onPostExecute
					// chain the code request; otherwise state stays "phone" and that branch
					// reports error 402010 when no code is held.
					if (SchoolDataList.get(0).getChk().equals("false")) {
						state = "phonecert";
						// Set before the code request runs, so the next button tap already
						// compares an entered code.
						phoneFlag = 1;
						TextLog.o("phonecert ok");

					} else {

						TextLog.o("phonecert fail already registered");
					}

				}

				if (params[0].equals("register")) {

					// These ids are handed to MainActivity once registration succeeds.
					TTMID = SchoolDataList.get(0).getTTMID();
					TTCID = SchoolDataList.get(0).getTTCID();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();

			// The reaction is chosen by the state field, set by the request that started this task
			// or by doInBackground.
			if (SchoolDataList.size() != 0) {

				if (state == "nick") {

					String msg = "";

					if (checkNick == true) {
						msg = "\"" + nickTxt.getText().toString() + "\""
								+ getString(R.string.msg92);
					} else {
						msg = "\"" + nickTxt.getText().toString() + "\""
								+ getString(R.string.msg93);
					}
					showDialog(msg, getString(R.string.ok));

				} else if (state == "register") {
					if (state.equals("register")) {
						// Only the exact message "ok." counts as success; any other reply closes
						// the spinner silently.
						if (SchoolDataList.get(0).getMessage().equals("ok.")) {

							new AlertDialog.Builder(SignUpScreen.this)
									.setMessage(getString(R.string.msg80))
									.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													Intent i = new Intent(
															getApplicationContext(),
															MainActivity.class);
													// The ids go into MainActivity's static loginData
													// before the activity is started.
													MainActivity.loginData
															.setTTMID(TTMID);
													MainActivity.loginData
															.setTTCID(TTCID);
													startActivity(i);

												}
											}).show();

						}
					}

				} else if (state == "phonecert") {

					// The field is emptied and relabelled so the same input now takes the auth
					// code.
					phoneTxt.setText("");
					phoneTxt.setHint(getString(R.string.txt1));
					authBtn.setText(getString(R.string.ok));

					state = "phone";

					// number is free, request the auth code
					values.clear();
					values.add(new BasicNameValuePair("cmd",
							"phoneCertificationJoin"));
					values.add(new BasicNameValuePair("Mobile1", mobileParts[0]));
					values.add(new BasicNameValuePair("Mobile2", mobileParts[1]));
					values.add(new BasicNameValuePair("Mobile3", mobileParts[2]));

					m_ProgressDialog = ProgressDialog.show(SignUpScreen.this,
							"", getString(R.string.msg76), true);
					m_ProgressDialog.setCancelable(true);
					m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (m_ProgressDialog != null)
								m_ProgressDialog.dismiss();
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
					xml.execute("phone");

				} else if (state == "phone") {

					// A null checkNum means no code has arrived, either because the number was
					// registered or because the reply had no code.
					if (checkNum == null) {

						showDialog(
								getString(R.string.msg37) + " "
										+ getString(R.string.errcodeName)
										+ ": 402010", getString(R.string.ok));

					}
				}

			}
		}

		private String prepareXML(String id) {

			// Every command goes to this one endpoint; the cmd pair in values chooses the server
			// action.
			String url = "https://www.school-portal.example/Mobile/android/?";
			String XML = null;

			HttpRequestClient hrc = new HttpRequestClient(url, "POST");

			// The id plays no part in the request; the body is the current contents of the shared
			// values list.
			XML = hrc.excute(values);
			// the "phone" response carries the auth code, keep it out of the log
			if (XML != null && !id.equals("phone"))
				TextLog.o(XML);
			return XML;
		}

		private SchoolDataList getData(String id) {

			SchoolDataXMLHandler myXMLHandler = null;
			String XML = prepareXML(id);
			try {
				// Get a SAXParser from the SAXPArserFactory
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created
				XMLReader xr = sp.getXMLReader();
				// the response needs no external entities
				try {
					// A parser that does not support a feature throws here; the empty catch lets
					// parsing go on without it.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}

				// Create a new ContentHandler and apply it to the XML-Readers
				myXMLHandler = new SchoolDataXMLHandler();

				xr.setContentHandler(myXMLHandler);

				// Parse the response string
				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				// Failures in building the parser or in parsing, including a null reply, are
				// caught and ignored below, so the caller gets whatever the handler collected.
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}

			// Both callers read size() on this result to decide whether the reply carried
			// anything.
			return myXMLHandler.getList();
		}
	}
}
