/*
 * Runs the member's settings screen: it reads the saved login fields from authentication.txt, then
 * an XMLMaster background task fetches the institution record and profile picture, and
 * onPostExecute fills the name, intro, address and picture views. Saving the edited intro, setting
 * the picture and deleting it all go through XMLMaster, chosen by a flag string from "0" to "3". A
 * new picture goes from the chooser result to a copy in SelectChild.PATH, then a ProcessImage
 * upload, the uploadResult callback and an XMLMaster "2" request, after which authentication.txt
 * is rewritten. Each task start cancels the one before it.
 */
package com.dorvirel.genikidsmobile.setting;

import android.app.Activity;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AuthDataList;
import com.dorvirel.genikidsmobile.data.AuthDataXMLHandler;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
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
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;



/**
 * uploadResult is the AsyncContinuable callback, and it continues the picture flow only when the
 * upload succeeded.
 */
public class SettingPrincipal extends SherlockActivity implements AsyncContinuable{
	/**
	 * Institution records filled by the "0" request; updateTexts, askToSave and the call button
	 * read only the element at index 0.
	 */
	private AuthDataList adList = null;
	/**
	 * The single server task in use; every starter cancels and clears the previous one before
	 * creating a new one.
	 */
	private XMLMaster xmlMaster = null;
	/**
	 * Picture decoded in the background by the "0" request and shown by updateTexts; it falls back
	 * to the frame drawable.
	 */
	private Bitmap bitmap = null;
	/**
	 * Shared by download, upload and save; the finishing task dismisses it in onPostExecute or
	 * uploadResult, and onStop dismisses any still open.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Upload task started by upload(); it is cancelled on pause or when its progress dialog is
	 * cancelled.
	 */
	private ProcessImage proc = null;
	private ImageView iv;
	private FileDataList FileDataList = null;
	private int requestCode = 0;
	private FileOutputStream fos = null;
	private FileInputStream in = null;
	/**
	 * Login fields parsed by procAuth. saveFile writes the first five back. The array stays null
	 * when authentication.txt did not exist, and saveFile then returns false.
	 */
	private String[] params;
	private Context context = null;
	/**
	 * When set, the next onResume closes this screen and clears the flag.
	 */
	public static boolean logout = false;
	private boolean alert = false;
	/**
	 * Path and name of the chosen picture; after a successful copy they point at the copy in
	 * SelectChild.PATH, and both the upload and the "2" request use them.
	 */
	private String path, fName;
	@Override
	protected void onPause(){
        // A cancelled AsyncTask skips onPostExecute, so no views are touched while the screen is
        // hidden; nulling the fields makes the next start create fresh tasks.
        if(xmlMaster != null){
            xmlMaster.cancel(true);
            xmlMaster = null;
        }
        if(proc != null){
        	proc.cancel(true);
        	proc = null;
        }
		super.onPause();
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Dismissed here because cancelled tasks never reach the code that would dismiss it.
		if(progressDialog != null) progressDialog.dismiss();
	}
	@Override
	protected void onResume(){
		// With the logout flag set, the screen finishes as soon as it resumes, and the flag is
		// reset so later instances open normally.
		if(logout){
			super.onResume();
			finish();
			logout = false;
		}
		super.onResume();
	}
	public void onDestroy(){
		xmlMaster = null;
		proc = null;
		super.onDestroy();
	}
	/**
	 * Uses a window without a title, then init wires the views and starts the first load.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settingprincipal);
		init();
	}
	private void init(){
		context = this;
		setButtons();
		// setButtons runs first, so params is read and iv exists before the "0" task can reach
		// updateTexts.
		download();
	}
	private void download(){
		// The dialog can be cancelled; cancelling stops the pending load but leaves the screen
		// open with its views unfilled.
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.msg76));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
		        if(xmlMaster != null){
		        	xmlMaster.cancel(true);
		        	xmlMaster = null;
		        }
		    	progressDialog.dismiss();
			}
		});
        if(xmlMaster != null){
        	xmlMaster.cancel(true);
        	xmlMaster = null;
        }
        xmlMaster = new XMLMaster();
        // Flag "0" fetches the record and the picture; onPostExecute then calls updateTexts, or
        // shows code 113004 when the list is empty.
        xmlMaster.execute("0");
	}
	private void setButtons(){
		Button button = (Button)findViewById(R.id.button1);
		button.setOnClickListener(buttonListener);
		button = (Button)findViewById(R.id.button2);
		button.setOnClickListener(buttonListener);
		button = (Button)findViewById(R.id.logoutBt);
		button.setOnClickListener(buttonListener);
		// The logout label joins the member name with two string resources.
		button.setText(MainActivity.loginData.getMembername()+" "+getString(R.string.strRdItem3MainActivity)+" "+getString(R.string.logout));
		button = (Button)findViewById(R.id.button5);
		button.setOnClickListener(buttonListener);
        // One adapter instance serves all three spinners; it reports a single row, so each spinner
        // shows only the msg94 text.
        CustomSpinnerAdapter csa = new CustomSpinnerAdapter();
        Spinner spin = (Spinner) findViewById(R.id.spin1);
        spin.setAdapter(csa);
        spin = (Spinner) findViewById(R.id.spin2);
        spin.setAdapter(csa);
        spin = (Spinner) findViewById(R.id.spin3);
        spin.setAdapter(csa);
        iv = (ImageView) findViewById(R.id.imageView1);
        iv.setBackgroundResource(R.drawable.contents_album_picture_frame_background);
        // Tapping the picture opens ProfilePicChooser with request code 1, which onActivityResult
        // handles.
        iv.setOnClickListener(pictureListener);
        // Login fields are read here, before download, so saveFile has them when a later request
        // completes.
        procAuth();
	}
	/**
	 * Reads authentication.txt into one buffer and lets MainActivity.authFields split it into
	 * params; a missing file is only logged.
	 */
	private void procAuth(){
		try {
				File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
				if(file.exists()){
					TextLog.o("file exist");
					in = openFileInput("authentication.txt");
					// The buffer holds as many bytes as available() reports, and its bytes are
					// decoded below with the default charset.
					byte [] data = new byte[in.available()];
					int px = in.read(data);
					while(px != -1){
						px = in.read(data);
					}
					String strData = new String(data);
					// The ten-slot array is at once replaced by the array that authFields returns.
					params = new String[10];
					params = MainActivity.authFields(strData);
					in.close();
				}else{
					TextLog.o("file not exist");
				}
			} catch (FileNotFoundException e) {
				// The log shows the code with the exception message appended.
				TextLog.o("113001"+e.getMessage());
			} catch (IOException e) {
				TextLog.o("113002"+e.getMessage());
			}
	}
	/**
	 * Handles the four buttons: logout removes the saved login, button5 opens the phone-number
	 * screen, and button1 and button2 both lead to askToSave.
	 */
	private OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
            case R.id.logoutBt:
            	// Logout deletes authentication.txt, sets PrincipalMain.logout and finishes; when
            	// no file exists it only shows msg74 and the screen stays open.
            	File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
            	if(file.exists()){
            		file.delete();
                	Toast.makeText(SettingPrincipal.this, (getString(R.string.msg73)), Toast.LENGTH_SHORT).show();
                	PrincipalMain.logout = true;
                	finish();
            	}else{
            		Toast.makeText(SettingPrincipal.this, (getString(R.string.msg74)), Toast.LENGTH_SHORT).show();
            	}
            	break;
                case R.id.button5:
                        Intent intent = new Intent(SettingPrincipal.this, ChagePhoneNumber.class);
                        startActivity(intent);
                	break;
                case R.id.button1:
                	// falls through to the save prompt
                case R.id.button2:
                	askToSave();
                    break;
    		}
		}
	};
	private OnClickListener pictureListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingPrincipal.this, ProfilePicChooser.class);
			startActivityForResult(intent, 1);
		}
	};
	/**
	 * Request code 1 is the chooser, 2 the gallery pick and 3 the camera capture; anything but
	 * RESULT_OK with non-null data is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(requestCode == 1){
        	if(resultCode == Activity.RESULT_OK && data != null){
       	        // The chooser's "choice" extra is compared with the same string resources, which
       	        // select the gallery, the camera or deletion.
       	        String choice = data.getExtras().getString("choice");
	       	    if(choice.equals(getString(R.string.album_pics))){
		       			Intent intent = new Intent();
		       			intent.setAction( Intent.ACTION_GET_CONTENT );
		       			intent.setType( "image/*" );
		       			startActivityForResult( intent, 2 );
	       	    }else if(choice.equals(getString(R.string.txt17))){
		       			Intent intent = new Intent(  );
		       			intent.setAction( MediaStore.ACTION_IMAGE_CAPTURE);
		       			startActivityForResult( intent, 3 );
	       	    }else if(choice.equals(getString(R.string.txt18))){
	       	    	// Deletion is sent only when the member has an image name; otherwise the msg79
	       	    	// dialog appears and no request is made.
	       	    	if(MainActivity.loginData.getMemberImage().length()>0){
			       	    executeXML("3");

	       	    	}else{
	    				showDialog(getString(R.string.msg79), getString(R.string.ok), 2);
	       	    	}
	       	    } 
        	}
		}else if(requestCode == 2){
        	if(resultCode == Activity.RESULT_OK && data != null){
        		Uri selPhotoUri = data.getData();
        		// The gallery Uri is turned into a file path and a display name through MediaStore
        		// columns.
        		path = getPath(selPhotoUri);
        		fName = getName(selPhotoUri);
        		// A "tmp" result from Utils.renameFile counts as failure with code 313002;
        		// otherwise the picture is copied into SelectChild.PATH under the new name, and
        		// the copy is uploaded.
        		String fileName = Utils.renameFile(path, fName);
				if(fileName.equals("tmp")){
                    showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313002", getString(R.string.ok), 2);
				}else if(Utils.copyFile(new File(path), SelectChild.PATH+"/"+fileName)){
					// path and fName are switched to the copy so that the upload and the later "2"
					// request both refer to it.
					fName = fileName;
					path = SelectChild.PATH+"/"+fileName;
					upload();
				}else{
                    showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313003", getString(R.string.ok), 2);
                }
        	}
		}else if(requestCode == 3){
        	if(resultCode == Activity.RESULT_OK && data != null){
        		Uri selPhotoUri = data.getData();
        		// A capture result can carry no Uri, so that case shows msg91 instead of resolving
        		// a path.
        		if(selPhotoUri == null){
					showDialog(getString(R.string.msg91), getString(R.string.ok), 2);
        			TextLog.o("selPhotoUri is null");
        		}else{
	        		path = getPath(selPhotoUri);
	        		fName = getName(selPhotoUri);
	        		// Same rename, copy and upload steps as the gallery branch, with codes 313013
	        		// and 313014.
	        		String fileName = Utils.renameFile(path, fName);
					if(fileName.equals("tmp")){
                        showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313013", getString(R.string.ok), 2);
					}else if(Utils.copyFile(new File(path), SelectChild.PATH+"/"+fileName)){
						fName = fileName;
						path = SelectChild.PATH+"/"+fileName;
						upload();
					}else{
                        showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 313014", getString(R.string.ok), 2);
                    }
        		}
        	}
		}
	}
	/**
	 * Starts XMLMaster with the given flag after cancelling any running one; no progress dialog is
	 * shown for this request.
	 */
	private void executeXML(String flag){
        if(xmlMaster != null){
        	xmlMaster.cancel(true);
        	xmlMaster = null;
        }
        xmlMaster = new XMLMaster();
        xmlMaster.execute(flag);
	}
	/**
	 * Shows a dialog the user can cancel, replaces any running ProcessImage and starts the upload
	 * of the copied picture; uploadResult handles the outcome.
	 */
	private void upload(){
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.msg76), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (progressDialog != null) progressDialog.dismiss();
				if (proc != null){
					proc.cancel(true);
					proc = null;
				}
			}
		});
		if (proc != null) {
			proc.cancel(true);
			proc = null;
		}
		proc = new ProcessImage(context, FileDataList);
		// The action name and the upload endpoint come first, then the file name, the local path
		// and "memberImage".
		proc.execute("upload", "https://www.appserver.example/file/TeacherProfileImage_Mobile.asp", fName, path, "memberImage");
	}
	/**
	 * Queries only the DISPLAY_NAME column and reads it from the first row of an activity-managed
	 * cursor.
	 */
	private String getName(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * Same query for the DATA column, which holds the file path.
	 */
	private String getPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * On success it chains the "2" request so the server record names the new image, and the
	 * progress dialog stays up until that task ends. On failure it shows ProcessImage.msg when
	 * that is non-empty, else code 113003.
	 */
	@Override
	public void uploadResult(boolean result) {
		if (result) {
            if(xmlMaster != null){
            	xmlMaster.cancel(true);
            	xmlMaster = null;
            }
            xmlMaster = new XMLMaster();
            xmlMaster.execute("2");
		} else {
			if(!ProcessImage.msg.equals("")){
				if (progressDialog != null) progressDialog.dismiss();
				showDialog(ProcessImage.msg, getString(R.string.ok), 2);
			}else{
				if (progressDialog != null) progressDialog.dismiss();
				showDialog(getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 113003", getString(R.string.ok), 2);
			}
		}
	}
	/**
	 * Writes ten slash-separated fields: the first five login fields, alertOn, sound, member type,
	 * image name and TTCNO. For example, fields a to e, flags 0 and 0, type T, image p.jpg and
	 * number 7 give "a/b/c/d/e/0/0/T/p.jpg/7". Returns false when params is null or writing fails.
	 */
	private boolean saveFile(int alertOn, int sound){
		boolean result = true;
		if(params == null) return false; // no login file when the screen opened
		try{
			// MODE_PRIVATE replaces the earlier contents, so the file holds only this record.
			fos = openFileOutput("authentication.txt",Context.MODE_PRIVATE);
			String content = params[0]+"/"+params[1]+"/"+params[2]+"/"+params[3]+
					"/"+params[4]+"/"+alertOn+"/"+sound+"/"+MainActivity.loginData.getMembertype()+"/"+MainActivity.loginData.getMemberImage()+"/"+MainActivity.loginData.getTTCNO();
			fos.write(content.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			TextLog.o(e.getMessage());
			result = false;
		} catch (IOException e) {
			TextLog.o(e.getMessage());
			result = false;
		}
		return result;
	}
	/**
	 * Runs on the UI thread from onPostExecute; it fills the views from the first record and from
	 * bitmap, then binds the call button.
	 */
	private void updateTexts(){
		TextView tv = (TextView)findViewById(R.id.textView1);
		tv.setText(MainActivity.loginData.getMembername() + " "+getString(R.string.strRdItem3MainActivity));
		tv = (TextView)findViewById(R.id.textView2);
		tv.setText(adList.get(0).getInstname());
		EditText et = (EditText)findViewById(R.id.textView4);
		et.setText(adList.get(0).getInstintro());
		tv = (TextView)findViewById(R.id.textView5);
		tv.setText(adList.get(0).getInstaddress());
		iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		Button bt = (Button)findViewById(R.id.btCall);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The three phone parts are joined with hyphens, so 02, 123 and 4567 give
		        // tel:02-123-4567; ACTION_DIAL opens the dialer without placing the call.
		        String phoneNumber = adList.get(0).getPhone1()+"-"+adList.get(0).getPhone2()+"-"+adList.get(0).getPhone3();
		        String tel = "tel:" + phoneNumber.trim();
		        Intent dial = new Intent(Intent.ACTION_DIAL);
		        dial.setData(Uri.parse(tel));
		        startActivity(dial);
			}
		});
	}
	/**
	 * Compares the edited intro with the record's class intro and asks before saving; unchanged
	 * text just closes the screen.
	 */
	private void askToSave(){

			EditText et = (EditText) findViewById(R.id.textView4);

			// Caps the intro at 400 characters and shows msg71 when the text reaches exactly that
			// length.
			et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(400)});

			et.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() == 400) {
						Toast.makeText(SettingPrincipal.this, getString(R.string.msg71), Toast.LENGTH_SHORT).show();
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});

			final String newBody = et.getText().toString();
			// Text made only of spaces counts as empty. The screen stays open with an
			// inputcontents toast when the record has both a class intro and an address, and
			// finishes otherwise.
			if(newBody.replace(" ","").equals("")){
				if((adList.get(0).getClassintro() != null && !adList.get(0).getClassintro().equals("")) &&
						(adList.get(0).getInstaddress() != null && !adList.get(0).getInstaddress().equals(""))){
					Toast.makeText(this, getString(R.string.inputcontents), Toast.LENGTH_SHORT).show();
				}else{
					finish();
				}

				return;
			}
			// Only changed text brings up the yes/no dialog; choosing no leaves the screen open
			// and unsaved.
			if(!newBody.equals(adList.get(0).getClassintro())) {
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setMessage(getString(R.string.msg86));
				myAlertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						save(newBody);
					}
				});
				myAlertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				myAlertDialog.show();
			}else
				finish();
	}
	/**
	 * Rejects empty text with msg55 and text over 400 characters with msg56; otherwise it sends
	 * flag "1" with the text. Cancelling this dialog also closes the screen.
	 */
	private void save(String newBody){
		if(newBody.length() == 0){
			showDialog(getString(R.string.msg55), getString(R.string.ok), 2);
		}else if(newBody.length()>400){
			showDialog(getString(R.string.msg56), getString(R.string.ok), 2);
		}else{
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.msg76));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
			        if(xmlMaster != null){
			        	xmlMaster.cancel(true);
			        	xmlMaster = null;
			        }
			    	progressDialog.dismiss();
					finish();
				}
			});
	        if(xmlMaster != null){
	        	xmlMaster.cancel(true);
	        	xmlMaster = null;
	        }
	        xmlMaster = new XMLMaster();
	        // The "1" reply shows msg42 when the list is non-empty, or code 113005 when it is
	        // empty, and the screen finishes either way.
	        xmlMaster.execute("1", newBody);
		}
	}
    /**
     * One-button dialog; only flag 1 finishes the activity on press, and every call in this class
     * passes 2, so the screen stays open.
     */
    public void showDialog(String msg, String btnText, int flag){
    	new AlertDialog.Builder(this)
    	.setMessage(msg)
    	.setPositiveButton(btnText, new DialogInterface.OnClickListener() {	
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if(flag == 1){
    				SettingPrincipal.this.finish();
    			}
    		}
    	}).show();
    }
    /**
     * Single-row adapter whose closed and drop-down views both inflate spin_layout with the msg94
     * text, sized at 3.5% of SplashScreen.HEIGHT in pixels; a height of 1280 gives 44.8 px.
     */
    private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
    	@Override
    	public int getCount() {
    		return 1;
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

    		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.spin_layout, null);
            TextView tv = (TextView)v.findViewById(R.id.tf1);
            tv.setText(getString(R.string.msg94));
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035F);
            // The closed view is transparent; the drop-down row below is white.
            tv.setBackgroundColor(Color.TRANSPARENT);
    		return v;
    	}
    	@Override
    	public View getDropDownView(int position, View convertView, ViewGroup parent) {

    		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.spin_layout, null);
            TextView tv = (TextView)v.findViewById(R.id.tf1);
            tv.setText(getString(R.string.msg94));
            tv.setBackgroundColor(Color.WHITE);
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035F);
    		return v;
    	}
    }
    /**
     * Runs one server request, chosen by params[0]: "0" loads, "1" saves the intro passed in
     * params[1], "2" sets the uploaded image and "3" deletes it. doInBackground stores the choice
     * in flag, prepareXML builds the POST from flag, and onPostExecute branches on flag.
     */
    private class XMLMaster extends AsyncTask<String, Void, Void> {
		AuthDataList result = null;
		/**
		 * flag stays 0 for the load request; flag2 is set only by the save request.
		 */
		int flag = 0;
		int flag2 = 0;
		@Override
		protected Void doInBackground(String... params) {
			if (params[0].equals("0")) {
				adList = getData(params[0]);
				System.out.println("Size : "+adList.size());
				if(adList.size()>0){
					try{
						// The picture is downloaded only when the record's image name is non-empty
						// and differs from MainActivity.profileName. The same name reuses
						// MainActivity.profile, and a null or empty name uses the frame drawable.
						if(adList.get(0).getMemberImage() != null && !adList.get(0).getMemberImage().equals(MainActivity.profileName) && !adList.get(0).getMemberImage().equals("")){
							// A sample size of 2 decodes at half width and height; a failed
							// download falls back to the frame drawable before it is cached in
							// MainActivity.
							bitmap = downloadBitmap("https://www.appserver.example/file/TeacherProfile_Image/", adList.get(0).getMemberImage(), 2);
							if(bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
							MainActivity.profile = bitmap;
							MainActivity.profileName = adList.get(0).getMemberImage();
						}else if(adList.get(0).getMemberImage() != null && adList.get(0).getMemberImage().equals(MainActivity.profileName) && !adList.get(0).getMemberImage().equals("")){
							bitmap = MainActivity.profile;
						}else{
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
				}
			} else if (params[0].equals("1")) {
				flag = 1;
				// The intro text goes to getData as its argument, and prepareXML sends it as
				// InstIntro.
				result = getData(params[1]);
				flag2 = 1;
			}else if (params[0].equals("2")) {
				flag = 2;
				result = getData(params[0]);
			}else if (params[0].equals("3")) {
				flag = 3;
				result = getData(params[0]);
			}
			return null;
		}
		/**
		 * Appends the URL-encoded file name to the base URL, so "a b.jpg" becomes "a+b.jpg", and
		 * decodes the stream with the given sample size. It returns null on URL or I/O errors and
		 * when the stream cannot be decoded.
		 */
		public Bitmap downloadBitmap(String urlname, String filename, int resize) {
	        Bitmap Result;
	        try {
	                String fullUrl = urlname+URLEncoder.encode(filename,"UTF-8");
					URL url = new URL(fullUrl);
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inSampleSize = resize;
	                Result = BitmapFactory.decodeStream(url.openStream(), null, options);
	
	        } catch (MalformedURLException e) {
	                e.printStackTrace();
	                return null;
	        } catch (IOException e) {
	                e.printStackTrace();
	                return null;
	        }
	        return Result;
		}
		/**
		 * Runs on the UI thread: it first dismisses the shared dialog, then branches on flag.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (flag == 0) {
				if(adList.size()>0){
					updateTexts();
				}else{
					showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 113004", getString(R.string.ok), 2);
				}
			} else if (flag == 1 && flag2 == 1) {
				if (this.result.size() > 0) {
					Toast.makeText(SettingPrincipal.this, getString(R.string.msg42), Toast.LENGTH_SHORT).show();
				} else {
					showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 113005", getString(R.string.ok), 2);
				}
				finish();				
			} else if (flag == 2 && (this.result.size() == 0 || !this.result.get(0).getMessage().equals("ok."))) {
				showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 113007", getString(R.string.ok), 2);
			} else if (flag == 2) {
				if (progressDialog != null)
					progressDialog.dismiss();

				// The login data takes the name ProcessImage recorded for the upload, and then
				// saveFile writes it with alert and sound stored as 0.
				MainActivity.loginData.setMemberImage(ProcessImage.uploadedFile);
				
				if(saveFile(0,0)){
					TextLog.o("save ok");
					// The new picture is decoded from the local copy at path, not downloaded; if
					// decoding fails, the frame drawable is shown.
					Bitmap bt = BitmapFactory.decodeFile(path);
					if(bt != null){
						iv.setBackgroundDrawable(new BitmapDrawable(bt));
						Toast.makeText(SettingPrincipal.this, getString(R.string.msg77), Toast.LENGTH_SHORT).show();
					}else{
						iv.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
					}
				}else{
					TextLog.o("save fail");
					showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 113006", getString(R.string.ok), 2);
				}
			} else if (flag == 3) {
				if (progressDialog != null)
					progressDialog.dismiss();
				
				
				if(this.result.size() > 0 && this.result.get(0).getMessage().equals("ok.")){
					// The image name is cleared before saveFile writes the record and restored
					// from backupImage if the write fails, so memory and file keep the same name.
					String backupImage = MainActivity.loginData.getMemberImage();
					MainActivity.loginData.setMemberImage("");
					if(saveFile(0,0)){
						TextLog.o("save ok");
						iv.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
						showDialog(getString(R.string.msg7), getString(R.string.ok), 2);
					}else{
						TextLog.o("save fail");
						MainActivity.loginData.setMemberImage(backupImage);
						showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 113009", getString(R.string.ok), 2);
					}
				}else{
					showDialog(getString(R.string.msg5)+" "+getString(R.string.errcodeName)+": 113010", getString(R.string.ok), 2);
				}
			} 
		}
		/**
		 * Builds a UTF-8 form POST whose fields depend on flag and returns the reply body as text,
		 * or null when the request throws or the reply has no body.
		 */
		private String prepareXML(String intro){
			HttpClient client = null;
			HttpPost post = null;
			String line = null;
			try {
				client = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>(12);

				post = new HttpPost("https://www.appserver.example/Mobile/android/?");
				params.clear();
				// flag 0 asks for the record by TTCID, flag 1 sets the institute intro by TTINO,
				// and flags 2 and 3 send modifyChild with the new file name or "delete" as
				// ChildImage.
				if(flag == 0){
					params.add(new BasicNameValuePair("cmd", "getModifyDataByTTCID"));
					params.add(new BasicNameValuePair("TTCID",  MainActivity.loginData.getTTCID()));
				}else if(flag == 1){
					params.add(new BasicNameValuePair("cmd", "setInstituteIntro"));
					params.add(new BasicNameValuePair("TTINO",  MainActivity.loginData.getTTINO()));
					params.add(new BasicNameValuePair("InstSkinType", "1"));
					params.add(new BasicNameValuePair("InstIntro", intro));
					params.add(new BasicNameValuePair("InstImageTokTok", null));
				}else if(flag == 2){
					params.add(new BasicNameValuePair("cmd", "modifyChild"));
					params.add(new BasicNameValuePair("TTCID",  MainActivity.loginData.getTTCID()));
					params.add(new BasicNameValuePair("ChildName",  MainActivity.loginData.getMembername()));
					params.add(new BasicNameValuePair("ChildImage",  fName));
					params.add(new BasicNameValuePair("BirthDay",  null));
				}else if(flag == 1 && flag2 == 1){
					
				}else if(flag == 3){
					params.add(new BasicNameValuePair("cmd", "modifyChild"));
					params.add(new BasicNameValuePair("TTCID",  MainActivity.loginData.getTTCID()));
					params.add(new BasicNameValuePair("ChildName",  MainActivity.loginData.getMembername()));
					params.add(new BasicNameValuePair("ChildImage",  "delete"));
					params.add(new BasicNameValuePair("BirthDay",  null));
				}
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse responseGet = client.execute(post);
				HttpEntity resEntityGet = responseGet.getEntity();
				if(resEntityGet != null){
					line = EntityUtils.toString(resEntityGet);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(line != null) TextLog.o(line);
			return line;
		}
	    /**
	     * Sends the request through prepareXML, parses the XML reply with AuthDataXMLHandler and
	     * returns the handler's list; parse errors are only printed.
	     */
	    private AuthDataList getData(String intro){
	        String XML = prepareXML(intro);

	        AuthDataXMLHandler myXMLHandler = null;
	        try {
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            SAXParser sp = spf.newSAXParser();
	            XMLReader xr = sp.getXMLReader();
	            // do not resolve external entities from the server response
	            try {
	                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            myXMLHandler = new AuthDataXMLHandler();
	            xr.setContentHandler(myXMLHandler);
	            // The reply string is turned into bytes with the default charset before parsing.
	            ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
	            xr.parse(new InputSource(is));
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        return myXMLHandler.getList();
	    }	
	}
}
