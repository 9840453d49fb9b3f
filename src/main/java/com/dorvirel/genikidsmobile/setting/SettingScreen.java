/*
 * An Android settings screen for the logged-in child's profile. It handles logout, nickname
 * change, adding, replacing or deleting the profile picture, and the alert and sound options.
 * Local state lives in authentication.txt as slash-separated fields, which procAuth reads into
 * params and saveFile writes back in full. Each server call follows one pattern: a handler fills
 * the shared values list, sets state, and starts a fresh XMLMaster. Its doInBackground posts
 * values and parses the XML reply, and its onPostExecute branches on state. A new picture is first
 * sent through ProcessImage, and uploadResult then issues the "modifyChild" request in state
 * "image".
 */
package com.dorvirel.genikidsmobile.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.BitmapEditor;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AuthDataList;
import com.dorvirel.genikidsmobile.data.AuthDataXMLHandler;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.networks.AsyncContinuable;
import com.dorvirel.genikidsmobile.networks.ProcessImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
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

public class SettingScreen extends SherlockActivity implements AsyncContinuable {

	/**
	 * When set, the next onResume finishes this screen and clears the flag again.
	 */
	public static boolean logout = false;
	public static boolean imageChanged = false;
	
	private TextView nameTxt, schoolTxt, classTxt;
	private EditText nickTxt;
	private ImageView image;
	
	private ProgressDialog m_ProgressDialog;
	
	/**
	 * Single-entry label arrays that back the two spinner adapters. Each adapter's item count is
	 * its array's length, so each spinner currently lists one item.
	 */
	private String[] alertStr = {"\u51c6\u5907\u4e2d"}, soundStr ={"\u51c6\u5907\u4e2d"};
	/**
	 * nick is the nickname last submitted; state selects the branch XMLMaster takes in both
	 * doInBackground and onPostExecute. path and fName name the local picture copy being uploaded
	 * and are reused later to show it.
	 */
	private String nick,state, path, fName = "";
	
	private FileDataList FileDataList;	
	/**
	 * Parsed server reply, assigned on the background thread in doInBackground and read in
	 * onPostExecute.
	 */
	private AuthDataList AuthDataList;
	/**
	 * Form fields for the next POST. Each request clears and refills the list, and prepareXML
	 * reads it when the background task runs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	
	private FileInputStream in;
	private FileOutputStream fos;
	
	/**
	 * One-based sound number: spinner position plus one.
	 */
	private int alertSound;
	private Spinner spin1, spin2;
	/**
	 * Decides whether saveFile writes the alert flag and sound as 1 and alertSound, or as 0 and 0.
	 */
	private boolean alert = false;
	
	private ArrayList<String> classList1 = new ArrayList<String>();
	private ArrayList<String> classList2 = new ArrayList<String>();
	
	private CustomSpinnerAdapter csa1 = new CustomSpinnerAdapter(alertStr);
	private CustomSpinnerAdapter csa2 = new CustomSpinnerAdapter(soundStr);
	
	/**
	 * Each flag swallows the first selection callback of its spinner, which Android fires when the
	 * spinner is first laid out, so only later user choices change params.
	 */
	private boolean setFlag1 = false, setFlag2 = false;
	/**
	 * Fields parsed from authentication.txt. Index 2 is replaced by the nickname on save, 5 is the
	 * alert flag, 6 is the sound number, and 0, 1, 3 and 4 are written back unchanged.
	 */
	private String[] params;
	private XMLMaster xml = new XMLMaster();
	private ProcessImage proc = new ProcessImage(this,FileDataList);
	/**
	 * Set to this activity in init and passed to each ProcessImage created in upload.
	 */
	private Context context = null;
	private int requestCode;	

	@Override
	protected void onPause() {
		// Cancelling the tasks keeps their onPostExecute from running and touching views or
		// dialogs after the screen leaves the foreground.
		if(xml!=null) {	xml.cancel(true); xml = null; }
		if(proc!=null) { proc.cancel(true); proc = null; }
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed here so the progress window does not outlive the visible activity.
		if(m_ProgressDialog!=null)
			m_ProgressDialog.dismiss();
	}

	@Override
	public void onDestroy() {		
		xml = null;
		proc = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settingscreen);
		init();

	}

	/**
	 * One listener serves all buttons and the picture, dispatched on the clicked view's id.
	 */
	private OnClickListener mBtListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;

			switch (v.getId()) {

			case R.id.button1:
				// Logging out means deleting the local credentials file. MenuScreen.logout is set
				// before finishing so the menu screen is flagged too.
				File file = new File(getFilesDir().getAbsolutePath(),
						"authentication.txt");
				if (file.exists()) {
					file.delete();
					Toast.makeText(SettingScreen.this,
							getString(R.string.msg73), Toast.LENGTH_SHORT).show();
					MenuScreen.logout=true;
					finish();
				} else {
					Toast.makeText(SettingScreen.this,
							getString(R.string.msg74), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.button2:
				finish();
				break;

			// Asks for confirmation, then rewrites the local file with the current nickname and
			// alert settings. With alerts off, both alert fields are stored as 0.
			case R.id.button3:				
				AlertDialog.Builder myAlertDialog2 = new AlertDialog.Builder(
						SettingScreen.this);
				myAlertDialog2.setMessage(getString(R.string.msg86));
				myAlertDialog2.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						boolean f;
						if (alert)
							f = saveFile(MainActivity.loginData.getNickName(),
									1, alertSound);
						else
							f = saveFile(MainActivity.loginData.getNickName(),
									0, 0);

						if (f) {
							Toast.makeText(SettingScreen.this,
									getString(R.string.msg42),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(
									SettingScreen.this,
									getString(R.string.msg79_1) + " "
											+ getString(R.string.errcodeName)
											+ ": 313001", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				myAlertDialog2.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {};});
				myAlertDialog2.show();

				break;

			case R.id.button4:
				Intent schoolInfoIntent = new Intent(SettingScreen.this, ChangeSchoolInfo.class);
				startActivity(schoolInfoIntent);
				break;

			// Opens the picture-source chooser; its answer comes back in onActivityResult under
			// request code 1.
			case R.id.imageView1:
				intent = new Intent(SettingScreen.this,
						ProfilePicChooser.class);
				startActivityForResult(intent, 1);

				break;

			// A nickname change takes two round trips: "chkNickName" in state "nick" first, then,
			// after the user confirms in askToChangeNick, "modifyMember" in state "modify".
			case R.id.Button01:
				nick = nickTxt.getText().toString();
				if (nick.equals("") || nick.length()==0) {
					showDialog(getString(R.string.msg27),
							getString(R.string.ok), 2);
				} else {
					values.clear();
					values.add(new BasicNameValuePair("cmd", "chkNickName"));
					values.add(new BasicNameValuePair("NickName", nick));
					state = "nick";
					executeXML();
				}
				break;

			case R.id.button5:
				Intent phoneNumberIntent = new Intent(SettingScreen.this, ChagePhoneNumber.class);
				startActivity(phoneNumberIntent);
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Position 0 turns alerts on and stores "1" in params[5]; position 1 turns them off and stores
	 * "0". Any other position changes nothing.
	 */
	public OnItemSelectedListener mItemListener1 = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (!setFlag1)
				setFlag1 = true;
			else {
				if (position == 0) {
					alert = true;
					params[5] = "1";
				} else if (position == 1) {
					alert = false;
					params[5] = "0";

				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * Records the sound only while alerts are on. For example, position 2 gives alertSound 3 and
	 * params[6] "3".
	 */
	public OnItemSelectedListener mItemListener2 = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (!setFlag2)
				setFlag2 = true;
			else {				
				if (alert){
					alertSound=position+1;
					params[6]=alertSound+"";
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Wires views, restores spinner choices from the local file, then starts the "get" request
	 * that loads the profile picture.
	 */
	private void init() {
		Button bt;

		bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(mBtListener);
		// The logout button label combines the child's name with the child and logout strings.
		bt.setText(MainActivity.loginData.getChildname()+" " +getString(R.string.child)+" " +getString(R.string.logout));
		bt = (Button) findViewById(R.id.button2);
		bt.setOnClickListener(mBtListener);
		bt = (Button) findViewById(R.id.button3);
		bt.setOnClickListener(mBtListener);
		bt = (Button) findViewById(R.id.button4);
		bt.setOnClickListener(mBtListener);
		bt = (Button) findViewById(R.id.button5);
		bt.setOnClickListener(mBtListener);

		nameTxt = (TextView) findViewById(R.id.textView1);
		nameTxt.setText(MainActivity.loginData.getChildname()+" " +getString(R.string.child));
		schoolTxt = (TextView) findViewById(R.id.textView2);
		schoolTxt.setText(MainActivity.loginData.getInstname());
		classTxt = (TextView) findViewById(R.id.textView3);
		classTxt.setText(MainActivity.loginData.getClassname());

		nickTxt = (EditText) findViewById(R.id.editText1);
		nickTxt.setHint(getString(R.string.nick)+": "+MainActivity.loginData.getNickName());

		bt = (Button) findViewById(R.id.Button01);
		bt.setOnClickListener(mBtListener);
		image = (ImageView) findViewById(R.id.imageView1);
		image.setOnClickListener(mBtListener);

		spin1 = (Spinner) findViewById(R.id.spinner1);
		spin2 = (Spinner) findViewById(R.id.spinner2);
		classList1.add(alertStr[0]);
		classList2.add(soundStr[0]);
		
		// Must run before the spinner setup below, which reads params[5] and params[6].
		procAuth();
		
		spin1.setAdapter(csa1);
		spin1.setPrompt(getString(R.string.txt12));
		spin2.setAdapter(csa2);
		spin2.setPrompt(getString(R.string.txt13));
		spin1.setOnItemSelectedListener(mItemListener1);
		spin2.setOnItemSelectedListener(mItemListener2);

		// A stored "0" selects the second entry (alerts off). Any other value leaves the default
		// selection and marks alerts on.
		if(params[5].equals("0")){
			spin1.setSelection(1);			
		}else{
			alert=true;			
		}

		// Restores the sound and selects position alertSound - 1, the inverse of the plus one in
		// mItemListener2. For example, "3" gives alertSound 3 and selection index 2.
		if(!params[6].equals("0")){
			alertSound = Integer.parseInt(params[6]);		
			spin1.setSelection(alertSound-1);
		}
		
		// context must be set here, before any upload can run, because upload hands it to
		// ProcessImage.
		context = this;
		state = "get";
		executeXML();
	}
	
	/**
	 * Reads the whole credentials file into a buffer sized by available() and passes the text to
	 * MainActivity.authFields, whose result replaces params. A missing file or an I/O error is
	 * only logged and leaves params as it was.
	 */
	private void procAuth(){
		try {
		File file = new File(getFilesDir().getAbsolutePath(),
				"authentication.txt");
		if (file.exists()) {
			TextLog.o("file exist");
			in = openFileInput("authentication.txt");
			int len = in.available();
			byte[] data = new byte[len];

			while ((in.read(data)) != -1) {

			}

			String strData = new String(data);
			params = new String[10];
			params = MainActivity.authFields(strData);
			in.close();
		}else{
			TextLog.o("file not exist");
		}
	} catch (FileNotFoundException e) {
		TextLog.o(e.getMessage());
	} catch (IOException e) {
		TextLog.o(e.getMessage());
	}
	}

	/**
	 * Request 1 is the chooser result, 2 is the gallery pick and 3 is the camera capture. Results
	 * that are not RESULT_OK, or that carry no data, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String choice = data.getExtras().getString("choice");
					System.out.println(choice);
					// The chooser's answer is matched against string resources: txt16 opens the
					// gallery, txt17 the camera, and txt18 deletes the current picture.
					if (choice.equals(getString(R.string.txt16))) {

						System.out.println("Choice " + choice);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, 2);

					} else if (choice.equals(getString(R.string.txt17))) {
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 3);

					} else if (choice.equals(getString(R.string.txt18))) {						
						// Deletion is sent only when a picture name is stored. The server is asked
						// to set ChildImage to "delete", and the reply is handled in state
						// "delete".
						if( MainActivity.loginData.getChildImage().length()>0 ) {
							state="delete";
							values.clear();
							values.add(new BasicNameValuePair("cmd","modifyChild"));
							values.add(new BasicNameValuePair("TTCID",MainActivity.loginData.getTTCID()));
							values.add(new BasicNameValuePair("ChildName",MainActivity.loginData.getChildname()));
							values.add(new BasicNameValuePair("ChildImage","delete"));
							values.add(new BasicNameValuePair("BirthDay",null));
							executeXML();
						} else {
							showDialog(getString(R.string.msg79),getString(R.string.ok),2);
						}
					}

				}
			}
		} else if (requestCode == 2) {
			System.out.println("here album?");
			if (resultCode == RESULT_OK) {
				System.out.println("Yest album");
				if (data != null) {
					Uri selPhotoUri = data.getData();
					// Resolves the picked URI to a file path and display name through MediaStore.
					// The file is renamed by Utils.renameFile, where a result of "tmp" is treated
					// as failure, then copied into SelectChild.PATH.
					path = getPath(selPhotoUri);
					fName=getName(selPhotoUri);
					String fileName;
					fileName = Utils.renameFile(path,fName);
					if (fileName.equals("tmp")) {
						showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313002",getString(R.string.ok),2);
					} else if( !Utils.copyFile(new File(path),SelectChild.PATH+"/"+fileName) ) {
						showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313003",getString(R.string.ok),2);
					} else {
						// fName and path now point at the copy, so the upload and the later
						// decodeFile in the "image" branch both use it.
						fName=fileName;
						path=SelectChild.PATH+"/"+fileName;
						upload();
					} //if(fileName.equals("tmp"))
				} //if(data!=null)
			} //if(resultCode==RESULT_OK)
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selPhotoUri = data.getData();
					// A capture that returns no URI cannot be resolved through MediaStore, so a
					// message is shown and nothing is uploaded.
					if( selPhotoUri==null ) {
						showDialog(getString(R.string.msg91),getString(R.string.ok),2);
						TextLog.o("selPhotoUri is null");
						return;
					}
					path = getPath(selPhotoUri);
					fName=getName(selPhotoUri);
					String fileName;
					fileName = Utils.renameFile(path,fName);
					if (fileName.equals("tmp")) {
						showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313013",getString(R.string.ok),2);
					} else if( !Utils.copyFile(new File(path),SelectChild.PATH+"/"+fileName) ) {
						showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313014",getString(R.string.ok),2);
					} else {
						fName=fileName;
						path=SelectChild.PATH+"/"+fileName;
						upload();
					}
				} //if (data != null)
			} //if (resultCode == RESULT_OK)
		}
	}
	
	/**
	 * Shows a cancellable progress dialog; cancelling it dismisses the dialog and cancels the
	 * upload task. Any earlier upload is cancelled before a new ProcessImage starts.
	 */
	private void upload() {
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener( new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog!=null) m_ProgressDialog.dismiss();
				if(proc!=null) { proc.cancel(true); proc = null; }
			}
		});
		
		if(proc!=null) { proc.cancel(true); proc = null; }
		proc = new ProcessImage(context,FileDataList);
		// Arguments in order: operation "upload", endpoint, file name, local path, and the form
		// field name "ChildImage". uploadResult, the AsyncContinuable method, takes the flow on
		// from the upload's outcome.
		proc.execute(new String[]{"upload","https://www.kids-portal.example/file/MemberChildImage_Mobile.asp",fName,path,"ChildImage"});
	}
	/**
	 * Shows the cancellable progress dialog that onPostExecute later dismisses, replaces any
	 * running XMLMaster, and passes state as the task argument, which getData uses.
	 */
	private void executeXML() {
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener( new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog!=null) m_ProgressDialog.dismiss();
				if(xml!=null) { xml.cancel(true); xml = null; }
			}
		});
		
		if(xml!=null) { xml.cancel(true); xml = null; }
		xml = new XMLMaster();
		xml.execute(new String[] { state });
	}
	
	/**
	 * Looks up the DISPLAY_NAME column of the first row for the URI. managedQuery ties the
	 * cursor's lifetime to this activity.
	 */
	private String getName(Uri uri) {
		Log.d("1", "getName called");

		String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
		Cursor cursor= managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Same lookup on the DATA column, which holds the file system path of the picked image.
	 */
	private String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	@Override
	protected void onResume() {
		// A pending logout closes this screen as soon as it resumes and resets the flag for the
		// next visit.
		if(logout){
			super.onResume();
			finish();
			logout=false;
		}
		super.onResume();
	}

	/**
	 * Rewrites the whole file in MODE_PRIVATE with ten slash-joined fields, taking the nickname
	 * and alert values from the arguments. For example, alert on with sound 2 puts ".../1/2/..."
	 * in the sixth and seventh fields. Returns false after logging if opening or writing fails.
	 */
	private boolean saveFile(String nick, int alertOn, int sound){

		try {
			fos = openFileOutput("authentication.txt",
					Context.MODE_PRIVATE);
			String str = params[0] + "/" + params[1] + "/" + nick + "/"
					+ params[3] + "/" + params[4] + "/" + alertOn + "/" + sound
					+ "/" + MainActivity.loginData.getMembertype() + "/"
					+ MainActivity.loginData.getChildImage() + "/"
					+ MainActivity.loginData.getTTCNO();
			TextLog.o("str: "+str);
			fos.write((str).getBytes());
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			TextLog.o("313004: "+e.getMessage());
		} catch (IOException e) {
			TextLog.o("313005"+e.getMessage());
		}
		return false;
	
	}
	
	@Override
	public void uploadResult(boolean result) {
		// On failure, the message ProcessImage left in msg is shown if it is non-empty; otherwise
		// a generic message with an error code is shown.
		if(!result) {
			if( !ProcessImage.msg.equals("") ) {
				if(m_ProgressDialog!=null) m_ProgressDialog.dismiss();
				showDialog(ProcessImage.msg,getString(R.string.ok),2);
			} else {
				if(m_ProgressDialog!=null) m_ProgressDialog.dismiss();
				showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 313006",getString(R.string.ok),2);
			}
			return;
		}
		// On success, the server is asked to attach the uploaded name to the child record. The
		// task is started directly rather than through executeXML because the upload's progress
		// dialog is still showing and onPostExecute dismisses it.
		values.clear();
		values.add(new BasicNameValuePair("cmd","modifyChild"));
		values.add(new BasicNameValuePair("TTCID",MainActivity.loginData.getTTCID()));
		values.add(new BasicNameValuePair("ChildName",MainActivity.loginData.getChildname()));
		values.add(new BasicNameValuePair("ChildImage",fName));
		values.add(new BasicNameValuePair("BirthDay",null));
	
		state = "image";
		
		if(xml!=null) { xml.cancel(true); xml = null; }
		xml = new XMLMaster();
		xml.execute(new String[] { state });
	}
	
	/**
	 * One task class serves every request. The state field, not the task argument, decides whether
	 * it loads the picture or posts values and parses the reply.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {

		/**
		 * Picture for the "get" state, produced on the background thread and shown in
		 * onPostExecute.
		 */
		Bitmap bitmap = null;
		
		@Override
		protected Void doInBackground(String... params) {			
			// There are three picture cases. A stored server name is downloaded, falling back to
			// the frame drawable if that yields null. A name equal to MainActivity.profileName
			// uses the in-memory MainActivity.profile. A null or empty name gets the frame
			// drawable.
			if(state.equals("get")) {
				if( MainActivity.loginData.getChildImage() != null 
				&& !MainActivity.loginData.getChildImage().equals(MainActivity.profileName)
				&& !MainActivity.loginData.getChildImage().equals("") ) {
					URL url = null;
					try {
						// The stored name is URL-encoded as UTF-8 before being appended to the
						// image path. If building the URL throws, url stays null.
						String urlname = "https://www.kids-portal.example/file/Member_Image/"+URLEncoder.encode(MainActivity.loginData.getChildImage(),"UTF-8");
						url = new URL(urlname);
					} catch(Exception e) {  }
					bitmap = new BitmapEditor().getBitmap(SettingScreen.this,url);
					if(bitmap==null) 
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);					
				} else if( MainActivity.loginData.getChildImage() != null && MainActivity.loginData.getChildImage().equals(MainActivity.profileName) ) {
					bitmap = MainActivity.profile;
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
				}
			} else {
				// Every other state posts values and keeps the parsed list for onPostExecute.
				AuthDataList = getData(params[0]);
				Log.d("1", "size: " + AuthDataList.size());
	
				Log.d("1", "params[0]: " + params[0]);
				if (AuthDataList.size() == 0) {
	
				}
			}
			return null;
		}
		
		/**
		 * Appends the encoded filename to urlname and decodes the stream with inSampleSize set to
		 * resize. For example, 4 yields a quarter of the width and height. Returns null on a bad
		 * URL or an I/O error.
		 */
		public Bitmap downloadBitmap(String urlname,String filename,int resize) {
		    Bitmap Result;
		    try {
		        String s = urlname+URLEncoder.encode(filename,"UTF-8");
		        URL url = new URL(s);
		        BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = resize;
				Result = BitmapFactory.decodeStream(url.openStream(),null,options);
		    } catch (MalformedURLException e) {
		        Result=null;
		        e.printStackTrace();
		    } catch (IOException e) {
		        Result=null;
		        e.printStackTrace();
		    }
		    return Result;
		}

		/**
		 * Asks the user to confirm the new nickname. Yes builds "modifyMember" with the typed
		 * nickname and the stored member data, sending Pwd and Email as null, and runs it in state
		 * "modify". The values list was cleared just before this call. No only clears the input.
		 */
		private void askToChangeNick() {
			AlertDialog.Builder myAlertDialog2 = new AlertDialog.Builder(
					SettingScreen.this);
			myAlertDialog2.setMessage(getString(R.string.msg86));
			myAlertDialog2.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							values.add(new BasicNameValuePair("cmd","modifyMember"));
							values.add(new BasicNameValuePair("TTMID",MainActivity.loginData.getTTMID()));
							values.add(new BasicNameValuePair("Pwd",null));
							values.add(new BasicNameValuePair("MemberName",MainActivity.loginData.getMembername()));
							values.add(new BasicNameValuePair("NickName", nickTxt.getText().toString()));
							values.add(new BasicNameValuePair("Mobile1", MainActivity.loginData.getPhone1()));
							values.add(new BasicNameValuePair("Mobile2", MainActivity.loginData.getPhone2()));
							values.add(new BasicNameValuePair("Mobile3", MainActivity.loginData.getPhone3()));
							values.add(new BasicNameValuePair("Email",null));
		
							state = "modify";
							
							if(xml!=null) { xml.cancel(true); xml = null; }
							xml = new XMLMaster();
							xml.execute(new String[] { state });
						}
					});
			myAlertDialog2.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							nickTxt.setText("");
						}
					});
			myAlertDialog2.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before branching, so every state ends with it closed.
			if(m_ProgressDialog!=null) 
				m_ProgressDialog.dismiss();

			// For "get" the only result is the bitmap. Every other state falls to the empty-list
			// check first, which guards the get(0) calls in the branches below.
			if(state.equals("get")) {
				image.setImageBitmap(bitmap);
				
			} else if (AuthDataList.size() == 0) {

				if(m_ProgressDialog!=null) 
					m_ProgressDialog.dismiss();
				showDialog(getString(R.string.msg21)+" "+getString(R.string.errcodeName)+": 313007",getString(R.string.ok),2);

			} else if (state.equals("nick")) {

				// A chk value of "false" lets the change go ahead to confirmation; any other value
				// shows an error.
				if (AuthDataList.get(0).getChk().equals("false")) {
					values.clear();
					askToChangeNick();
				} else {

					if(m_ProgressDialog!=null) 
						m_ProgressDialog.dismiss();
					showDialog(getString(R.string.msg29)+" "+getString(R.string.errcodeName)+": 313008",getString(R.string.ok),2);
				}

			} else if (state.equals("modify")) {

				if(m_ProgressDialog!=null) 
					m_ProgressDialog.dismiss();
				// The server's "ok." message marks success. The new nickname then goes to the
				// hint, to the in-memory login data and to the local file, with the current alert
				// settings kept.
				if (AuthDataList.get(0).getMessage().equals("ok.")) {
					showDialog(getString(R.string.msg30),getString(R.string.ok),2);
					nickTxt.setHint(getString(R.string.nick)+": "+ nick);
					nickTxt.setText("");
					MainActivity.loginData.setNickName(nick);
					
					boolean f;
					if (alert)						
						f = saveFile(nick,1,alertSound);
					else
						f = saveFile(nick,0,0);
					
					if (f) {
						TextLog.o("save ok");						
					} else {
						TextLog.o("save fail 313009");
					}					
				} else						
					showDialog(getString(R.string.msg31)+" "+getString(R.string.errcodeName)+": 313010",getString(R.string.ok),2);

			} else if (state.equals("image")) {
				
				if(m_ProgressDialog!=null) 
					m_ProgressDialog.dismiss();
				// The name ProcessImage stored in uploadedFile becomes the child's image, the
				// local file is rewritten, and the local copy at path is shown. If it cannot be
				// decoded, the frame drawable is shown instead.
				if (AuthDataList.get(0).getMessage().equals("ok.")) {
					if(proc!=null) { proc.cancel(true); proc = null; }
					MainActivity.loginData.setChildImage(ProcessImage.uploadedFile);
					boolean f;
					if (alert)
						f = saveFile(MainActivity.loginData.getNickName(),1,alertSound);
					else
						f = saveFile(MainActivity.loginData.getNickName(),0,0);
					
					if (f) {
						TextLog.o("save ok");
						Bitmap bt = BitmapFactory.decodeFile(path);
						if (bt != null) {
							image.setImageBitmap(bt);
							showDialog(getString(R.string.msg4),getString(R.string.ok),2);
						} else{
							image.setImageResource(R.drawable.contents_teacher_picture_frame_backfroud);
						}							
					} else {
						TextLog.o("save fail");
						showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 313011",getString(R.string.ok),2);
					}
				} else							
					showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 313012",getString(R.string.ok),2);

			} else if( state.equals("delete") ) {

				if(m_ProgressDialog!=null) 
					m_ProgressDialog.dismiss();
				// The old name is kept so that a failed local save can restore it, leaving memory
				// matching the file on disk.
				if( AuthDataList.get(0).getMessage().equals("ok.") ) {
					String backupImage = MainActivity.loginData.getChildImage();
					MainActivity.loginData.setChildImage("");
					boolean f;
					if( alert )
						f = saveFile(MainActivity.loginData.getNickName(),1,alertSound);
					else
						f = saveFile(MainActivity.loginData.getNickName(),0,0);

					if( f ) {
						TextLog.o("save ok");
						image.setImageResource(R.drawable.contents_teacher_picture_frame_backfroud);
						showDialog(getString(R.string.msg7),getString(R.string.ok),2);
					} else {
						TextLog.o("save fail");
						MainActivity.loginData.setChildImage(backupImage);
						showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 313015",getString(R.string.ok),2);
					}
				} else {
					showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 313016",getString(R.string.ok),2);
				}

			} //state value
		}

		/**
		 * POSTs values as a UTF-8 form to the mobile endpoint and returns the response body as a
		 * string. It returns null if any exception occurs or the response has no entity; the id
		 * argument is not used.
		 */
		private String prepareXML(String id) {

			HttpClient client;
			HttpPost requestPost = null;

			HttpResponse responseGet;
			String line = null;
			HttpEntity resEntityGet;

			try {

				client = new DefaultHttpClient();

				requestPost = new HttpPost(
						"https://www.kids-portal.example/Mobile/android/?");

				requestPost.setEntity(new UrlEncodedFormEntity(values,
						HTTP.UTF_8));
				responseGet = client.execute(requestPost);

				resEntityGet = responseGet.getEntity();

				if (resEntityGet != null) {

					line = EntityUtils.toString(resEntityGet);

				}

			} catch (Exception e) {

			}

			if( line!=null )
				TextLog.o(line);
			return line;
		}

		/**
		 * Parses the reply with SAX into an AuthDataXMLHandler and returns its list. Parse errors
		 * are swallowed, so the list holds whatever was collected, possibly nothing. onPostExecute
		 * treats an empty list as a failed request.
		 */
		private AuthDataList getData(String id) {
			String XML = prepareXML(id);
			AuthDataXMLHandler myXMLHandler = null;
			try {
				// 1. get a factory
				SAXParserFactory spf = SAXParserFactory.newInstance();

				// 2. get a new SAXParser from the factory
				SAXParser sp = spf.newSAXParser();

				// 3. get the XMLReader of the SAXParser we created
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities in the server response
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}

				// 4. create a new ContentHandler and apply it to be the
				// ContentHandler
				// for the XMLReader
				myXMLHandler = new AuthDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				// 5. create a new InputSource from the XML string from the
				// previous method
				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				InputSource inStream = new InputSource(is);

				// 6. parse the input which also send the input
				// to the AuthDataXMLHandler class
				xr.parse(inStream);

			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}

	}

	/**
	 * The item count is the array length. The closed spinner always shows the first label on a
	 * transparent background, and the drop-down shows each position's label on white.
	 */
	private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{	
		private String [] values = null;
		
		public CustomSpinnerAdapter(String [] array){
			values = array;
		}
		
		@Override
		public int getCount() {			
			return values.length;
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
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView)v.findViewById(R.id.tf1);
			tv.setText(values[0]);
			// Text size scales with screen height. For example, a SplashScreen.HEIGHT of 1280
			// gives 44.8 pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT * 0.035f);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);

			return v;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView)v.findViewById(R.id.tf1);
			tv.setText(values[position]);
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT * 0.035f);
			tv.setTextColor(Color.BLACK);
			
			return v;
		}

	}
	
	/**
	 * Shows a one-button message. A flag of 1 finishes the activity when the button is pressed;
	 * any other flag, such as the 2 used throughout, only closes the dialog.
	 */
	public void showDialog(String msg,String btnText,final int flag){

		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(btnText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(flag==1)
							finish();
					}
				}).show();

	}
		
}
