/*
 * Decides at start whether a saved login record exists, and either logs in with it or walks the
 * user through phone verification. When checkTrial passes, init wires the buttons and procAuthFile
 * loads authentication.txt into the static loginData, then runs XMLMaster with state "login".
 * Without a record, the confirm button runs isMember, whose XMLMaster2 asks the server whether the
 * phone is registered; a yes leads through getAuthNumber to confirmPhoneIsValid, which requests an
 * auth number and opens a three-minute entry window. The fields state, flag, phoneParts, xml and
 * m_ProgressDialog carry this progress between callbacks, and a successful login saves the record
 * and opens the screen for the member type.
 */
package com.dorvirel.genikidsmobile.authentication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.AuthData;
import com.dorvirel.genikidsmobile.data.AuthDataList;
import com.dorvirel.genikidsmobile.data.AuthDataXMLHandler;
import com.dorvirel.genikidsmobile.data.SchoolData;
import com.dorvirel.genikidsmobile.data.SchoolDataList;
import com.dorvirel.genikidsmobile.data.SchoolDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.guestpage.GuestPageMain;
import com.dorvirel.genikidsmobile.main.MainViewPager;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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

public class MainActivity extends SherlockActivity {
	
	/**
	 * The one progress dialog shared by every request; each caller dismisses the old one before
	 * showing a new one, and each cancel listener also cancels the running task.
	 */
	private ProgressDialog m_ProgressDialog;
	/**
	 * Reply of the "main" (phone certification) request; it stays null until that request has run
	 * in this activity, which the login branch of onPostExecute checks.
	 */
	private SchoolDataList SchoolDataList;
	/**
	 * Reply of the "login" request, read by the login branch of onPostExecute.
	 */
	private AuthDataList AuthDataList;
	/**
	 * Window for typing the auth number; started in confirmPhoneIsValid and cancelled on a match.
	 */
	private CountDownTimer countDown;
	/**
	 * Task for the "main" and "login" requests. It is nulled in onPause, onDestroy and after a
	 * cancel, and every use creates a new one before execute because an AsyncTask can run only
	 * once.
	 */
	private XMLMaster xml = new XMLMaster();
	/**
	 * Task for the phone-existence check; created only in isMember.
	 */
	private XMLMaster2 xml2 = null;
	/**
	 * Prompt label whose text switches between the phone prompt and the auth-number prompt.
	 */
	private TextView txt;
	/**
	 * false while the field expects a phone number, true while it expects the auth number; this
	 * decides what the confirm button does.
	 */
	private boolean flag = false;
	private String phoneNum;
	/**
	 * Auth number from the certification reply, compared with the typed text in
	 * confirmPhoneIsValid.
	 */
	private String authNumber = "";
	private EditText ed;
	/**
	 * Either "main" or "login"; it picks both the request built in prepareXML and the branch run
	 * in onPostExecute, so it must be set before xml.execute.
	 */
	private String state;
	private File file;
	/**
	 * Picks the home screen after login: 1 opens PrincipalMain, 2 TeacherMain, 3 MenuScreen;
	 * gotoNextScreen starts no login for any other value.
	 */
	private int membertype;
	/**
	 * A phone number split into three parts, e.g. 11 digits as 3/4/4 and 10 digits as 3/3/4; sent
	 * as Mobile1 to Mobile3 and copied into loginData.
	 */
	private String[] phoneParts = new String[3]; 
	
	/**
	 * Replaced by getVersion with the package versionName; keeps "1.0" if that lookup fails.
	 */
	public static String version = "1.0";
	/**
	 * The current user's data, kept in a static field so other screens can read it; filled from
	 * the saved record and the server replies.
	 */
	public static AuthData loginData = new AuthData();
	/**
	 * Display label for the institution type, set after login; types other than 1 to 3 leave it
	 * unchanged.
	 */
	public static String insttype = "";
	public static Bitmap profile = null;
	public static String profileName = "";
	
    /**
     * Result of checkTrial; when true, init never runs and the only action left is a dialog that
     * closes the activity.
     */
    private boolean isTrialEnded = false;
    
	@Override 
	protected void onPause(){
		// Stops a running request when the activity leaves the foreground; setting xml to null
		// makes the next request build a new task.
		if(xml != null){
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog from outliving the activity window.
		if(m_ProgressDialog != null)
        	m_ProgressDialog.dismiss();
	}
	@Override
	public void onDestroy() {
		
		xml = null;
		super.onDestroy();
	}

	/**
	 * @Method Name - isMember
	 * @Method Txt
	 * 			회원확인핸드폰번호를 통해서 회원 또는 교사들인지를 서버에서 확인한다.
	 */
	private void isMember() {
		// Starts from a fresh array so parts of an earlier attempt cannot mix in. The typed text
		// is split by its length: 11 characters as 3/4/4 and 10 as 3/3/4, e.g. "0123456789" gives
		// "012", "345", "6789"; any other length clears the field and shows code 401005.
		phoneParts = new String[3];
		String number = ed.getText().toString();
		if (number.length() == 11) {
			phoneParts[0] = number.substring(0, 3);
			phoneParts[1] = number.substring(3, 7);
			phoneParts[2] = number.substring(7, 11);
			if (phoneParts[0].length() != 3
					|| phoneParts[1].length() != 4
					|| phoneParts[2].length() != 4) {
				ed.setText("");
				showDialog(getString(R.string.msg17) + " "
						+ getString(R.string.errcodeName) + ": 401003",
						getString(R.string.ok), 3);
			} else {
				// Replaces any dialog still showing; cancelling this one also cancels xml2, so its
				// onPostExecute does not run.
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				m_ProgressDialog = ProgressDialog
						.show(MainActivity.this, "",
								getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (m_ProgressDialog != null) {
									m_ProgressDialog.dismiss();
								}
								if (xml2 != null) {
									xml2.cancel(true);
									xml2 = null;
								}
							}
						});
				// XMLMaster2 reads phoneParts on its worker thread, so the parts must be filled
				// before execute.
				xml2 = new XMLMaster2();
				xml2.execute();
			}
		} else if (number.length() == 10) {
			phoneParts[0] = number.substring(0, 3);
			phoneParts[1] = number.substring(3, 6);
			phoneParts[2] = number.substring(6, 10);
			if (phoneParts[0].length() != 3
					|| phoneParts[1].length() != 3
					|| phoneParts[2].length() != 4) {
				ed.setText("");
				showDialog(getString(R.string.msg17) + " "
						+ getString(R.string.errcodeName) + ": 401004",
						getString(R.string.ok), 3);
			} else {
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				m_ProgressDialog = ProgressDialog
						.show(MainActivity.this, "",
								getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (m_ProgressDialog != null) {
									m_ProgressDialog.dismiss();
								}
								if (xml2 != null) {
									xml2.cancel(true);
									xml2 = null;
								}
							}
						});
				xml2 = new XMLMaster2();
				xml2.execute();
			}
		} else {
			ed.setText("");
			showDialog(getString(R.string.msg17) + " "
					+ getString(R.string.errcodeName) + ": 401005",
					getString(R.string.ok), 3);
		}
	}
	
	/**
	 * @Method Name - getAuthNumber
	 * @Method Txt
	 * 회원확인번호를 3분동안 가지고 있지 않으면 회원확인번호가 기능이 없다.
	 */
	private void getAuthNumber() {
		// Shows the dialog that XMLMaster's onPostExecute dismisses, and cancelling it cancels
		// xml. The only caller is XMLMaster2 after the server confirms the phone, and isMember
		// runs only while flag is false, so confirmPhoneIsValid takes its first branch and sends
		// the "main" request.
		if(m_ProgressDialog != null)
        	m_ProgressDialog.dismiss();
		m_ProgressDialog = ProgressDialog.show(MainActivity.this, "",getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog != null)
		        	m_ProgressDialog.dismiss();
				if(xml != null){
					xml.cancel(true);
					xml = null;
				}
			}
		});
		
		EditText edText = (EditText)findViewById(R.id.editText1);
		confirmPhoneIsValid(edText.getText().toString());
	}
	
	/**
	 * @Method Name - onCreate
	 * @param savedInstanceState
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// When the trial has ended, init and setTextSizes are skipped, and the dialog's button
		// (flag 2) finishes the activity.
		isTrialEnded = checkTrial();
		System.out.println(isTrialEnded +"");
		
		if(isTrialEnded == false){
			init();
			setTextSizes();
		}else{
			showDialog(getString(R.string.trialfinished), getString(R.string.ok), 2);
		}
	}
	
	/**
	 * Reads the whole body of a GET on addr line by line, adding "\n" after each line. A non-200
	 * reply, a timeout (10 s to connect) or any exception yields the text read so far, usually an
	 * empty string, because the catch swallows the error.
	 */
	private String DownloadHtml(String addr) {
		StringBuilder html	= new StringBuilder();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(addr);
			conn = (HttpURLConnection)url.openConnection();
			if(conn != null) {
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStreamReader isr 	= new InputStreamReader(conn.getInputStream());
					BufferedReader br 		= new BufferedReader(isr);
					
					for(;;) {
						String line = br.readLine();
						if(line == null)
						 break;
						html.append(line + "\n");     
					}
					br.close();
				}
			}
			conn.disconnect();
		} catch(Exception ex) {
		}
		return html.toString();
	}
	
    /**
     * True once the current moment is after a fixed day. set() keeps the time of day captured at
     * getInstance, and currentDate is built a moment later, so on that day itself the check
     * already returns true.
     */
    private boolean checkTrial(){
    	Calendar setDate = Calendar.getInstance();
    	setDate.set(2013, 8, 16);
    	Calendar currentDate = Calendar.getInstance();
    	
    	return currentDate.after(setDate);
    }
	
	//fixing the textview size for different screen sizes
	/**
	 * @Method Name - setTextSizes
	 * @Method Txt
	 * 여러개의 해상도에서 같은 화면을 보여주기 위해서 textview 크기 값을 조정한다.
	 */
	private void setTextSizes() {
		// Sizes are raw pixels at 3% of SplashScreen.HEIGHT, e.g. a height of 1280 gives 38.4 px,
		// so text scales with screen height rather than density.
		TextView tokurl      = (TextView)findViewById(R.id.textView4);
		tokurl.setTextSize(TypedValue.COMPLEX_UNIT_PX , SplashScreen.HEIGHT*0.03f);
		
	    TextView textView2 = (TextView)findViewById(R.id.textView2);
	    TextView textView3 = (TextView)findViewById(R.id.textView3);
	    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX , SplashScreen.HEIGHT*0.03f);
	    textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX , SplashScreen.HEIGHT*0.03f);
	}
	
	/**
	 * @Method Name - getVersion
	 * @Method Txt
	 * 앱의 현재버전
	 */
	private void getVersion() {
		try {
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @Method Name - init
	 * @Method Txt
	 * 초기 Component Initialize
	 */
	private void init() {
		// Fills the static version before any later screen reads it.
		getVersion();
		ed = (EditText)findViewById(R.id.editText1);
		ed.setSelected(false);
		ed.clearFocus();
		Button confirmButton = (Button)findViewById(R.id.button1);
		confirmButton.setOnClickListener(mConfirmBtListener);
		Button signUpButton = (Button)findViewById(R.id.btSignUp);
		signUpButton.setOnClickListener(mSignUpBtListener);
		Button noSignUpButton = (Button)findViewById(R.id.btNoSignUp);
		noSignUpButton.setOnClickListener(mNoSignUpBtListener);
		txt = (TextView)findViewById(R.id.textView3);
		// TextLog is set up here, before procAuthFile makes the first TextLog.o call.
		TextLog.init(this);
        TextLog.mAppendTime = true;
        TextLog.mReverseReport = true;
		// showDialog does not block, so procAuthFile still runs while this dialog is showing; its
		// button (flag 2) then closes the activity.
		if(!internetCheck()){
			showDialog(getString(R.string.msg13), getString(R.string.ok), 2);
		}
		procAuthFile();
	}
	
	/**
	 * @Method Name - procAuthFile
	 * @Method Txt
	 * 회원확인부분
	 */
	private void procAuthFile() {
		String strData;
		String[] params;
		// 핸드폰번호초기화
		phoneParts[0] = "000";
		phoneParts[1] = "0000";
		phoneParts[2] = "0000";
		FileInputStream in = null;
		try {
			
			// The record sits in the app's private files directory, the same place openFileInput
			// and openFileOutput use.
			file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
			// 이전회원이 있을  때
			if(file.exists()){
				in = openFileInput("authentication.txt");
				// For a local file, available() gives its remaining length, so one array holds the
				// whole record; the loop reads until end of stream.
				byte[] data = new byte[in.available()];
				
				while(in.read(data) != -1) {}
				
				strData = new String(data);
				TextLog.o("strdata: " +strData);
	        	// The record is written by onPostExecute as
	        	// phone/date/nickname/TTCID/TTMID/1/1/membertype/memberImage/TTCNO; this code
	        	// reads indexes 2, 3, 4, 7 and possibly 8 and 9.
	        	params = authFields(strData);
	        	in.close();
	        	
	        	loginData.setNickName(params[2]);
	        	loginData.setTTCID(params[3]);
	        	loginData.setTTMID(params[4]);
	        	// "-2" marks data loaded from file before any server reply; a non-empty login
	        	// reply overwrites it.
	        	loginData.setResult("-2");
	        	loginData.setMembertype(params[7]);
	        	
	        	if(params[7]=="3"){
	        		if(params[8] != null){
	        			loginData.setChildImage(params[8]);
	        		}else if(params[8] != null){
	        			loginData.setMemberImage(params[8]);
	        		}
	        	}
	        	// Member type "1" gets TTCNO "0" instead of the saved field.
	        	if(!loginData.getMembertype().equals("1")){
	        		loginData.setTTCNO(params[9]);
	        	}else{
	        		loginData.setTTCNO("0");
	        	}
	        	// membertype then decides in gotoNextScreen whether an automatic login starts.
	        	membertype = Integer.parseInt(loginData.getMembertype());
	        	
	        	// Same split as isMember: 11 characters as 3/4/4, 10 as 3/3/4; other lengths keep
	        	// the placeholders set above.
	        	if(params[0].length()==11){
    				phoneParts[0] = params[0].substring(0,3);
    				phoneParts[1] = params[0].substring(3,7);
    				phoneParts[2] = params[0].substring(7,11);
    			}else if(params[0].length()==10){
    				phoneParts[0] = params[0].substring(0,3);
    				phoneParts[1] = params[0].substring(3,6);
    				phoneParts[2] = params[0].substring(6,10);
    			}
	        	loginData.setPhone1(phoneParts[0]);
    			loginData.setPhone2(phoneParts[1]);
    			loginData.setPhone3(phoneParts[2]);
    			// Starts the automatic login with the restored nickname and TTCID.
    			gotoNextScreen();
			}else {
				// 이전회원이 없을때
				TextLog.o("file not exist");
				// "-1" in loginData marks that no saved record exists; the screen stays on phone
				// entry.
				state = "main";
				loginData.setResult("-1");
			}
		} catch (FileNotFoundException e) {
			// Both read errors show a dialog with flag 2, whose button closes the activity.
			showDialog(getString(R.string.msg15) + " " + getString(R.string.errcodeName) + ": 401001", getString(R.string.ok), 2);
			e.printStackTrace();
		} catch (IOException e) {
			showDialog(getString(R.string.msg16) + " " + getString(R.string.errcodeName) + ": 401002", getString(R.string.ok), 2);
			e.printStackTrace();
		}	
	}
	
	/** the fields of authentication.txt: a nickname holding '/' spans several of them, joined again (no other field holds one) */
	public static String[] authFields(String strData) {
		String[] params = strData.split("/");
		while(params.length > 10){
			params[2] += "/" + params[3];
			System.arraycopy(params, 4, params, 3, params.length - 4);
			params = Arrays.copyOf(params, params.length - 1);
		}
		return params;
	}
	
	/**
	 * @Category - OnClickListener
	 * @Method txt
	 * 확인버튼을 눌렀을때 작업과정
	 */
	private OnClickListener mConfirmBtListener = new OnClickListener() {
        // While flag is false the button starts the phone check; while it is true,
        // confirmPhoneIsValid compares the typed auth number.
        @Override 
        public void onClick(View v) {
        	if(flag == false){
        		isMember();
        	} else {
        		EditText edText = (EditText)findViewById(R.id.editText1);
        		confirmPhoneIsValid(edText.getText().toString());
        	}	
        }
    };
    
    /**
     * @Category - OnClickListener
     * @Method txt
     * 회원가입 버튼을 눌렀을때 작업과정
     */
    private OnClickListener mSignUpBtListener = new OnClickListener() {
        
    	@Override 
        public void onClick(View v) {
    		// Perform action on click
        	gotoSignUp();
        }
    };
    
    /**
     * @Category - OnClickListener
     * @Method txt
     * 가입하지 않고 이용하기 버튼을 눌렀을때 작업과정
     */
    private OnClickListener mNoSignUpBtListener = new OnClickListener() {
        
    	@Override 
        public void onClick(View v) {
        	// Perform action on click
        	skipSignUp();
        }
    };
    
    /**
     * @Method Name - gotoSignUp
     * @Method Txt
     * 회원가입 화면으로 이동
     */
    private void gotoSignUp() {
    	// Opens sign-up on top; this activity stays in the back stack.
    	Intent i = new Intent(this, SignUpScreen.class);
		startActivity(i);
    }
    
	private void skipSignUp() {
		// Opens the guest pages without signing in; this activity stays below them.
		Intent i = new Intent(this, GuestPageMain.class);
    	startActivity(i);
			
	}

	/**
	 * @Method Name - gotoNextScreen
	 * @Method Txt
	 * 저장된 회원정보로 로그인 요청
	 */
	private void gotoNextScreen() {
		// Only member types 1 to 3 start a login; for any other value nothing happens and no
		// dialog is shown.
		if(membertype == 1 || membertype == 2 || membertype == 3){
			// state is set before execute because onPostExecute reads the field, not the task's
			// argument.
			state = "login";
			m_ProgressDialog = ProgressDialog.show(MainActivity.this, "",getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if(m_ProgressDialog != null)
			        	m_ProgressDialog.dismiss();
					if(xml != null){
						xml.cancel(true);
						xml = null;
					}
					
				}
			});
			// Any earlier task is cancelled first; cancelling a task that has already finished has
			// no effect.
			if(xml != null){
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			xml.execute(state);
			
		}
	}
    
	/**
	 * @Method Name - confirmPhoneIsValid
	 * @param number
	 * @Method Txt
	 * 핸드폰번호 유효성 확인
	 */
	private void confirmPhoneIsValid(String number) {
		// On the first press the screen switches to auth-number entry, the "main" request is sent
		// and the timer starts. On the second press the typed number is checked, and either way
		// the screen returns to phone entry.
		if(flag == false) {
			phoneNum = ed.getText().toString();
			flag = true;
			ed.setText("");
			ed.setHint(getString(R.string.txt1));
			txt.setText(getString(R.string.txt2));
			Button btn = (Button)findViewById(R.id.button1);
			btn.setText(getString(R.string.ok));
			// Copies the parts checked by isMember into loginData; onPostExecute later writes them
			// into the saved record.
			loginData.setPhone1(phoneParts[0]);
			loginData.setPhone2(phoneParts[1]);
			loginData.setPhone3(phoneParts[2]);
			state = "main";
			
			if(xml!=null){
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			xml.execute(state);
			
			Log.d("1", "timer start");
			// 180000 ms with 1000 ms ticks gives three minutes. onFinish puts the screen back to
			// phone entry, so the next press starts again with isMember.
			countDown = new CountDownTimer(180000, 1000) {
				public void onTick(long ms) {
				}

				public void onFinish() {
					txt.setText(getString(R.string.oldUsersStringMainActivity));
					ed.setText("");
					ed.setHint(getString(R.string.main1));
					flag = false;
					Log.d("1", "timer finished");
				}
			}.start();
		} else if (flag == true) {
			// On a match the timer stops, and the dialog's flag 1 runs gotoNextScreen with the
			// data from the certification reply. On a mismatch, flag 3 only closes the dialog
			// (code 401007).
			if(authNumber.equals(ed.getText().toString())) {
				countDown.cancel();
				state = "main";
				showDialog(getString(R.string.msg18), getString(R.string.ok), 1);
			} else {
				showDialog(getString(R.string.msg19) + " " + getString(R.string.errcodeName) + ": 401007", getString(R.string.ok), 3);
			}
			
			txt.setText(getString(R.string.oldUsersStringMainActivity));
			ed.setText("");
			ed.setHint(getString(R.string.main1));
			flag = false;
		}		
	}
	
	/**
	 * @Method Name - onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK closes this screen as well when MainViewPager.exit is 1.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (MainViewPager.exit == 1) {
					finish();
				}
			} else if (resultCode == RESULT_CANCELED){
				Log.d("1", "resultcode is canceled in mainactivity");
			}
		}
	}
	
	/**
	 * @Method Name - internetCheck
	 * @return boolean
	 * @Method Txt
	 * 인테넷 접속 가능히 여부 확인
	 */
	public boolean internetCheck() {
		boolean connected = false;
		// True if any of mobile, Wi-Fi or WiMAX reports a connection. getNetworkInfo returns null
		// for a type the device lacks, hence the null checks.
		ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		boolean mobileConnected = false;
		boolean wifiConnected = false;
		boolean wimaxConnected = false;
		
		if (mobileInfo != null) {
			mobileConnected = mobileInfo.isConnected();
		}
		if (wimaxInfo != null) {
			wimaxConnected = wimaxInfo.isConnected();
		}
		if (wifiInfo != null) {
			wifiConnected = wifiInfo.isConnected();
		}
		
		if (mobileConnected || wifiConnected || wimaxConnected) {
			connected = true;
		}
		return connected;
		
	}
	
	/**
	 * @Method Name - showDialog
	 * @param msg
	 * @param btnText
	 * @param flag
	 * @Method Txt
	 * dialog 정보 보여주기 함수
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		// flag 1 runs gotoNextScreen, 2 finishes the activity, and any other value (3 in this
		// class) only closes the dialog. The parameter hides the field of the same name, and the
		// call returns before the user answers.
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1) {
					gotoNextScreen();
				} else if (flag == 2){
					finish();
				} 
			}
		}).show();
	}
	
	/**
	 * @Method Name - saveFile
	 * @param file
	 * @param content
	 * @return boolean
	 * @Method Txt
	 * 앱 전용 디렉토리에 authentication.txt 저장 (이미 있으면 쓰지 않음)
	 */
	public boolean saveFile(File file, String content) {
		// Writes only when the file is absent; an existing record is kept unchanged and still
		// reports true. createNewFile makes an empty file, which openFileOutput then fills under
		// the same name in MODE_PRIVATE. An I/O error shows code 401008 or 401009 and returns
		// false.
		boolean saved = false;
		FileOutputStream fos;
		try {
			if(!file.exists()) {
				file.createNewFile();
				fos = openFileOutput("authentication.txt", Context.MODE_PRIVATE);
				fos.write(content.getBytes());
				fos.close();
			}
			saved = true;
		} catch (FileNotFoundException e) {
			showDialog(getString(R.string.msg20) + " " + getString(R.string.errcodeName) + ": 401008", getString(R.string.ok), 3);
			e.printStackTrace();
		} catch (IOException e) {
			showDialog(getString(R.string.msg20) + " " + getString(R.string.errcodeName) + ": 401009", getString(R.string.ok), 3);
			e.printStackTrace();
		} 
		return saved;
	}
	
	/**
	 * @Class - XMLMaster
	 * @extends - AsyncTask<String,Void,Void>
	 * xml에 관해 확인
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the state passed to execute. This runs on a worker thread and fills
			// SchoolDataList or AuthDataList, authNumber, membertype and loginData, which
			// onPostExecute reads on the UI thread afterwards.
			if(params[0].equals("main")) {
				SchoolDataList = getData(params[0]);
				
				Log.d("1", "size: " + SchoolDataList.size());
				Log.d("1", "params[0]: " + params[0]);
				
				if(SchoolDataList.size() != 0) {
					// Only the first record is used; it gives the auth number to compare and the
					// identity fields later written into the saved record.
					authNumber  = SchoolDataList.get(0).getAuthNumber();
					loginData.setTTMID(SchoolDataList.get(0).getTTMID());
					membertype = SchoolDataList.get(0).getMembertype();
					loginData.setMembertype(membertype+"");
					loginData.setNickName(SchoolDataList.get(0).getNickName());
					loginData.setTTCID(SchoolDataList.get(0).getTTCID());
					loginData.setIsreapprove(SchoolDataList.get(0).getIsreapprove());
				}
			} else if(params[0].equals("login")) {
				AuthDataList = getData2(params[0]);
				
				if(AuthDataList.size() != 0 ) {
					loginData.setTTCNO(AuthDataList.get(0).getTTCNO());
					loginData.setMembername(AuthDataList.get(0).getMembername());
					
					loginData.setClassname(AuthDataList.get(0).getClassname());
					loginData.setInstname(AuthDataList.get(0).getInstname());
					loginData.setResult(AuthDataList.get(0).getResult());
					loginData.setMyttcid(AuthDataList.get(0).getMyttcid());
					System.out.println("여기 "+ loginData.getMyttcid());
					// For types other than 3, TTCID becomes the member's own ttcid from the reply,
					// and phone and member image also come from the server; type 3 keeps the
					// values from file or certification.
					if(loginData.getMembertype().equals("3")==false){
						loginData.setTTCID(AuthDataList.get(0).getMyttcid());
						
						loginData.setPhone1(AuthDataList.get(0).getPhone1());
						loginData.setPhone2(AuthDataList.get(0).getPhone2());
						loginData.setPhone3(AuthDataList.get(0).getPhone3());
						loginData.setMemberImage(AuthDataList.get(0).getMemberImage());
					}
					loginData.setChildImage(AuthDataList.get(0).getChildImage());
					loginData.setChildname(AuthDataList.get(0).getChildname());
					loginData.setTTINO(AuthDataList.get(0).getTTINO());
					loginData.setInsttype(AuthDataList.get(0).getInsttype());
					String teacherttcid = AuthDataList.get(0).getTeacherttcid();
					if(teacherttcid != null){
						loginData.setTeacherttcid(teacherttcid);
					}
					// The GCM id comes from SplashScreen, so it is whatever that screen stored
					// before this login.
					loginData.setGcmId(SplashScreen.gcmID);
					// Maps institution types 1, 2 and 3 to display labels; other values keep the
					// previous label.
					if(loginData.getInsttype() == 1){
						insttype = "어린이집";
					}else if(loginData.getInsttype() == 2){
						insttype = "유치원";
					}else if(loginData.getInsttype() == 3){
						insttype = "학원";
					}
					
				}
			}
			return null;
		}
		
		/**
		 * @Method Name-onPostExecute
		 * @return -void
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Void result) {
			if(m_ProgressDialog != null)
	        	m_ProgressDialog.dismiss();
			// For "main", an empty reply, including a failed request or a failed parse, resets the
			// screen to phone entry with code 401010. A non-empty reply leaves the auth-number
			// prompt up with the timer running.
			if(state.equals("main")) {
				if(SchoolDataList.size() <= 0) {
					if(SchoolDataList.size() == 0) {
						showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": 401010", getString(R.string.ok), 3);
					} else if (SchoolDataList.get(0).getTTMID().equals("0")){
						showDialog(getString(R.string.msg22), getString(R.string.ok), 3);
					} else if (SchoolDataList.get(0).getIsreapprove().equalsIgnoreCase("true")){
						showDialog(getString(R.string.msg100), getString(R.string.ok), 3);
					}	
					
					txt.setText(getString(R.string.oldUsersStringMainActivity));
					ed.setText("");
					ed.setHint(getString(R.string.main1));
					flag = false;
				}
			} else if(state.equals("login")) {
				
				// xml file is empty, there's no information
				if(m_ProgressDialog != null)
		        	m_ProgressDialog.dismiss();
				// An empty login reply, including a failed request or a failed parse, shows code
				// 401011 and returns to phone entry.
				if(AuthDataList.size() == 0 ) {
					showDialog(getString(R.string.msg21) + " " + getString(R.string.errcodeName) + ": 401011", getString(R.string.ok), 3);
					
					txt.setText(getString(R.string.oldUsersStringMainActivity));
					ed.setText("");
					ed.setHint(getString(R.string.main1));
					flag = false;
				} else if(AuthDataList.get(0).getResult().equals("0")) {
					// create authentication file
					File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
					// get current date as year-month-day
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH)+1;
					int day = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar months start at 0, hence the +1; month and day are not zero-padded,
					// e.g. month 3, day 2 gives "-3-2".
					String loginDate = year+"-"+month+"-"+day;
					// phone number, login date, nickname, ttcid, ttmid, 1, 1, membertype, member image, ttcno
					String phoneNum = loginData.getPhone1() + loginData.getPhone2()+ loginData.getPhone3();
					// The field order must match what procAuthFile reads through authFields; a "/"
					// inside the nickname is rejoined there.
					String authContent = phoneNum + "/" + loginDate + "/" + loginData.getNickName()+ "/"+ loginData.getTTCID()+ "/"+ loginData.getTTMID()+ "/"+ 1+ "/"+1 + "/"+loginData.getMembertype() + "/"+ loginData.getMemberImage()+ "/"+loginData.getTTCNO();
					
					if(saveFile(file, authContent)) {
						TextLog.o("save ok");						
					} 
					Intent i = null;
					if(membertype == 1){
						i = new Intent(getApplicationContext(), PrincipalMain.class);
					}else if(membertype == 2){
						i = new Intent(getApplicationContext(), TeacherMain.class);
					}else if(membertype == 3){
						i = new Intent(getApplicationContext(), MenuScreen.class);
						i.putExtra("state", state);
					}
					// finish() after startActivity keeps the back button from returning to this
					// screen.
					startActivity(i);
					finish();
				} else {
					// the school lookup only exists when the phone was verified in this session
					if (SchoolDataList != null && SchoolDataList.size() > 0
							&& SchoolDataList.get(0).getIsreapprove().equalsIgnoreCase("true")){
						// Any other result offers re-approval when the certification reply asked
						// for it; otherwise msg23 is shown.
						askToReApprove();
					} else {
						showDialog(getString(R.string.msg23), getString(R.string.ok), 3);
						txt.setText(getString(R.string.oldUsersStringMainActivity));
					}
					
					ed.setText("");
					ed.setHint(getString(R.string.main1));
					flag = false;
				} 
			}
		}

		/**
		 * "No" only closes the dialog; OK opens ReApproveRequest with the ttcid from the
		 * certification reply and the current member type. The caller has already checked that
		 * SchoolDataList holds a record.
		 */
		private void askToReApprove() {
			new AlertDialog.Builder(MainActivity.this).setMessage((getString(R.string.asktoreapprove))).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(getApplicationContext(), ReApproveRequest.class);
					i.putExtra("ttcid",SchoolDataList.get(0).getTTCID());
					i.putExtra("membertype",loginData.getMembertype()+"");
					System.out.println("membertype "+loginData.getMembertype());
					startActivity(i);
				}
			}).show();
		}

		/**
		 * @Method Name - prepareXML
		 * @param id
		 * @return String
		 * @Method - 
		 * parameter setting 를 통해서 회원확인 하다. 
		 * XML 상태에서 회원정보를 반환하다.
		 */
		private String prepareXML(String id) {
			// Builds the form from the state field: "main" sends phoneCertification with the three
			// phone parts, and "login" sends loginbyNickName with nickname and TTCID.
			// HttpRequestClient posts it, and any exception yields null.
			String line = null;
			try {
				
				List<NameValuePair> values = new ArrayList<NameValuePair>(4);
				values.clear();
				
				if(state.equals("main")) {
				 
					values.add(new BasicNameValuePair("cmd","phoneCertification"));
					values.add(new BasicNameValuePair("Mobile1",phoneParts[0]));
					values.add(new BasicNameValuePair("Mobile2",phoneParts[1]));
					values.add(new BasicNameValuePair("Mobile3",phoneParts[2]));
					
				} else if(state.equals("login")) {
					values.add(new BasicNameValuePair("cmd","loginbyNickName"));
					values.add(new BasicNameValuePair("NickName",loginData.getNickName()));
					values.add(new BasicNameValuePair("TTCID",loginData.getTTCID()));
				}

				HttpRequestClient client = new HttpRequestClient("https://www.kidsapp.example/Mobile/android/?", "POST");
				
				line = client.excute(values);
					
			} catch(Exception e) {};
			return line; 
		}
	
		/**
		 * @Method Name - getData
		 * @param id
		 * @return SchoolDataList
		 * @Method Txt
		 * xml 파일읽기 과정  School data object 에 넣다.
		 */
		private SchoolDataList getData(String id) {
			// The parse step runs inside the try after the handler exists, so a null or malformed
			// reply is swallowed, and the result is whatever the handler collected, possibly an
			// empty list.
			String XML = prepareXML(id);
			SchoolDataXMLHandler myXMLHandler = null;
			
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new SchoolDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				InputSource iS = new InputSource(is);
				xr.parse(iS);
			} catch(Exception e) {};
			
			return myXMLHandler.getList();
		}
		
		/**
		 * @Method Name - getData2
		 * @param id
		 * @return AuthDataList
		 * @Method Txt
		 * xml 파일읽기 과정  Auth data object 에 넣다.
		 */
		private AuthDataList getData2(String id) {
			// Same steps as getData, but parses the login reply with AuthDataXMLHandler.
			String XML = prepareXML(id);
			AuthDataXMLHandler myXMLHandler = null;
			
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new AuthDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				InputSource iS = new InputSource(is);
				xr.parse(iS);
			} catch(Exception e) {};
			
			return myXMLHandler.getList();
		}
	}
	
	/**
	 * @Class - XMLMaster2
	 * @extends - AsyncTask<Void,Void,Void>
	 * 핸드폰번호가 등록되어 있는지 서버에 확인
	 */
	private class XMLMaster2 extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Raw reply body of the chkMobile request; null when the request fails or has no body.
		 */
		private String Val = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			Val = prepareXML();
			return null;
		}
		
		/**
		 * @Method Name - prepareXML
		 * @return String
		 */
		private String prepareXML() {
			// Posts chkMobile with the three parts as a UTF-8 form through DefaultHttpClient; any
			// exception leaves line null.
			String line = null;
			
			List<NameValuePair> values = new ArrayList<NameValuePair>(12);
			values.clear();
			values.add(new BasicNameValuePair("cmd", "chkMobile"));
			values.add(new BasicNameValuePair("Mobile1",phoneParts[0]));
			values.add(new BasicNameValuePair("Mobile2",phoneParts[1]));
			values.add(new BasicNameValuePair("Mobile3",phoneParts[2]));
			
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("https://www.kidsapp.example/Mobile/android/?");
				post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				HttpResponse responseGet = client.execute(post);
				HttpEntity resEntityGet = responseGet.getEntity();
				if(resEntityGet != null) {
					line = EntityUtils.toString(resEntityGet);
				}
			} catch(Exception e) {};
			if(line != null)
				TextLog.o(line);
			return line;
		}
		
		protected void onPostExecute(Void result) {
			if(m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			// A null or blank reply only closes the dialog. The test drops spaces and ignores
			// case, so "<CheckBoolean> True" counts as registered; any other reply shows a toast
			// and clears the field.
			if(Val != null && !Val.replace(" ", "").equals("")) {
				if(Val.toLowerCase().replace(" ", "").contains("<checkboolean>true")) {
					getAuthNumber();
				} else {
					Toast.makeText(MainActivity.this, R.string.nophonenumber, Toast.LENGTH_SHORT).show();
					ed.setText("");
				}
			}
		}
	}
}
