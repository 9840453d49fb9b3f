/*
 * Shows the teacher's settings screen: it loads the teacher's profile from the server, lets the
 * teacher edit the class introduction, and changes or deletes the profile picture. On creation it
 * reads the saved login fields from the private file "authentication.txt" and starts an XMLMaster
 * task with flag "0", whose result fills the labels, the intro field and the picture. Picture
 * changes go through ProfilePicChooser, then the gallery or camera, then a ProcessImage upload,
 * whose uploadResult callback starts XMLMaster flag "2" to record the new image on the server.
 * After a server change succeeds, saveFile rewrites the login file with the new image name held in
 * MainActivity.loginData.
 */
package com.dorvirel.genikidsmobile.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dorvirel.genikidsmobile.data.AuthData;
import com.dorvirel.genikidsmobile.data.AuthDataList;
import com.dorvirel.genikidsmobile.data.AuthDataXMLHandler;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.main.TeacherMain;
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
 * Implements AsyncContinuable so that ProcessImage can report the end of an upload through
 * uploadResult.
 */
public class SettingTeacher extends SherlockActivity  implements AsyncContinuable
{
	/**
	 * Static flag read in onResume; when it is true, the activity finishes itself as soon as it
	 * comes back to the front and then clears the flag.
	 */
	public static boolean logout = false;
	/**
	 * Profile records parsed from the server's flag "0" reply; the methods that read it use only
	 * element 0, so they need a reply with at least one record.
	 */
	private AuthDataList adList = null;
	private XMLMaster xmlMaster = null;
	private Bitmap bitmap = null;
	/**
	 * Progress dialog for the upload, picture-record and intro-save steps, dismissed at the end of
	 * XMLMaster.onPostExecute and in onStop.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Progress dialog for executeXML, dismissed by updateTexts once the profile is shown.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private ProcessImage proc = null;
	private String path;
	private String fName;
	private ImageView iv;
	/**
	 * Login fields read from the saved file in setButtons; stays null when there is no file, and
	 * saveFile then refuses to write.
	 */
	private String[] params;
	private FileDataList FileDataList = null;
	private int requestCode = 0;
	private FileOutputStream fos = null;
	private FileInputStream in = null;
	private Context context = null;
	private boolean alert = false;
	
	@Override
	protected void onPause()
	{
		if(xmlMaster != null)
		{
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		
		if(proc != null)
		{
			proc.cancel(true);
			proc = null;
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Dismisses the upload or save dialog so it does not stay attached to a window that is no
		// longer visible.
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	protected void onResume() 
	{
		// A logout elsewhere sets this flag, so returning to this screen closes it at once.
		if(logout)
		{
			super.onResume();
			finish();
			logout = false;
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		xmlMaster = null;
		proc = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settingteacher);
        init();
	}

	/**
	 * Stores the context and wires the views first, because the flag "0" task that follows ends in
	 * updateTexts, which needs the ImageView set up here.
	 */
	private void init()
	{
		context = this;
		setButtons();
		executeXML("0");
	}
	
	/**
	 * Attaches the click handlers, gives the three spinners one shared adapter, and loads the
	 * saved login fields, which saveFile later writes back.
	 */
	private void setButtons()
	{
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(mL3);
		
		Button button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(mL1);
		
		Button logoutBt = (Button) findViewById(R.id.logoutBt); 
		logoutBt.setText(MainActivity.loginData.getMembername() + " " +
				getString(R.string.strRdItem2MainActivity) + " " +
				getString(R.string.logout));
		logoutBt.setOnClickListener(mL1);
		
		Button button3 = (Button) findViewById(R.id.button4);
		button3.setOnClickListener(mL1);
		
		Button button4 = (Button) findViewById(R.id.button5);
		button4.setOnClickListener(mL1);
		
		CustomSpinnerAdapter csa = new CustomSpinnerAdapter();
		Spinner spin = (Spinner) findViewById(R.id.spin1);
		spin.setAdapter(csa);
		
		Spinner spin1 = (Spinner) findViewById(R.id.spin2);
		spin1.setAdapter(csa);
		
		Spinner spin2 = (Spinner) findViewById(R.id.spin3);
		spin2.setAdapter(csa);
		
		iv = (ImageView) findViewById(R.id.imageView1);
		iv.setBackgroundResource(R.drawable.contents_album_picture_frame_background);
		iv.setOnClickListener(mL2);
		
		// Read the file
		try
		{
			// The login file is read only if it exists, so params stays null for a session with no
			// saved login.
			File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
			if(file.exists())
			{
				TextLog.o("file exist");
				
				in = openFileInput("authentication.txt");
				// The buffer is sized from available(), so the read loop fills the whole file in
				// one buffer for a small local file.
				byte[] data = new byte[in.available()];
				
				while (in.read(data) != -1);
				String strData = new String(data);
				params = new String[10];
				// MainActivity.authFields splits the text into its fields, replacing the array
				// created on the line above.
				params = MainActivity.authFields(strData);
				
				in.close();
			}
			else
			{
				TextLog.o("file not exist");
			}
		} 
		catch (FileNotFoundException e)
		{
			TextLog.o("213001" + e.getMessage());
		}
		catch (IOException e)
		{
			TextLog.o("213002" + e.getMessage());
		}
	}
	
	/**
	 * Shared handler for the save, school-info, phone-number and logout buttons, dispatched on the
	 * view id.
	 */
	private View.OnClickListener mL1 = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.button2:
				{
					askToSave();
				}
				break;
				
				case R.id.button4:
				{
					Intent schoolInfoIntent = new Intent(SettingTeacher.this, ChangeSchoolInfo.class);
					startActivity(schoolInfoIntent);
				}
				break;
				
				case R.id.button5:
				{
					Intent phoneNumberIntent = new Intent(SettingTeacher.this, ChagePhoneNumber.class);
					startActivity(phoneNumberIntent);
				}
				break;
				
				case R.id.logoutBt:
				{
					// Logout deletes the saved login file and sets TeacherMain.logout so that
					// screen closes too; when there is no file, only a toast is shown and the
					// activity stays open.
					File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
					
					if(file.exists())
					{
						file.delete();
						Toast.makeText(SettingTeacher.this, getString(R.string.msg73), Toast.LENGTH_SHORT).show();
						TeacherMain.logout = true;
						finish();
					}
					else
						Toast.makeText(SettingTeacher.this, getString(R.string.msg74), Toast.LENGTH_SHORT).show();					
				}
				break;
			}
		}
	};
	
	/**
	 * Request 1 returns the chooser's choice, and requests 2 and 3 return a gallery or camera
	 * picture that is copied and uploaded; a cancelled result or null data does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 1)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(data == null)
					return;
				
				// The choice is matched against the same string resources the chooser shows, so
				// the three labels must match exactly.
				String choice = data.getExtras().getString("choice");
				
				if(choice.equals(getString(R.string.album_pics)))
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 2); // Request code 2: Activity for result photo
				}
				else if(choice.equals(getString(R.string.txt17)))
				{
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 3); // Request code 3: Activity for result camera photo
				}
				else if(choice.equals(getString(R.string.txt18)))
				{
					// Deleting is only sent when a current image name exists; otherwise an
					// informational dialog is shown.
					if(MainActivity.loginData.getMemberImage().length() > 0)
						executeXML("3"); // this api is shared with other one: delete a profile - student
					else
						showDialog(getString(R.string.msg79), getString(R.string.ok), 2);
				}
			}
		}
		else if(requestCode == 2) // Profile image will be replaced or will be set for different one than previous one
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(data == null)
					return;
				
				Uri selPhotoUri = data.getData();
				path = getPath(selPhotoUri); // this path is is from the original one but will be copied to other at below and will be sent with new one
				fName = getName(selPhotoUri);
				
				// Utils.renameFile returns "tmp" to signal that no usable name could be made, and
				// the upload stops there with an error dialog.
				String fileName = Utils.renameFile(path, fName);
				
				if(fileName.equals("tmp"))
				{
					showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 313002", getString(R.string.ok), 2);
					return;
				}
				
				// The picture is copied into SelectChild.PATH under the new name so that the
				// upload and the later redraw use that copy, not the original file.
				if(!Utils.copyFile(new File(path), SelectChild.PATH + "/" + fileName))
				{
					showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 313003", getString(R.string.ok), 2);
					return;
				}
				
				// Set new values
				fName = fileName;
				// fName and path now point at the copy; the login file is updated only after the
				// server confirms in flag "2".
				path = SelectChild.PATH + "/" + fileName;
								
				// We will update the file name here and path but it will not be saved in the local file until response is ok
				upload();
			}
		}
		else if(requestCode == 3)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(data == null)
					return;
				
				Uri selPhotoUri = data.getData();
				
				// The camera app may return an intent without a data URI, in which case nothing is
				// copied and a message is shown.
				if(selPhotoUri == null)
				{
					showDialog(getString(R.string.msg91), getString(R.string.ok), 2);
					TextLog.o("selPhotoUri is null");
					return;
				}
				
				path = getPath(selPhotoUri); // this path is is from the original one but will be copied to other at below and will be sent with new one
				fName = getName(selPhotoUri);
				
				// Same rename, copy and upload steps as request 2, with separate error codes.
				String fileName = Utils.renameFile(path, fName);
				
				if(fileName.equals("tmp"))
				{
					showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 313013", getString(R.string.ok), 2);
					return;
				}
				
				if(!Utils.copyFile(new File(path), SelectChild.PATH + "/" + fileName))
				{
					showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 313014", getString(R.string.ok), 2);
					return;
				}
				
				// Set new values
				fName = fileName;
				path = SelectChild.PATH + "/" + fileName;
								
				// We will update the file name here and path but it will not be saved in the local file until response is ok
				upload();
			}
		}
	}
		
	/**
	 * Resolves a content URI to a file path by querying its DATA column and reading the first row;
	 * the copy step needs a real file.
	 */
	private String getPath(Uri uri)
	{
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
    /**
     * Reads the display name of the content URI from the first row of the query, used as the base
     * for the renamed copy.
     */
    private String getName(Uri uri)
    {
    	Log.d("1", "getName called");
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	private void executeXML(String flag)
	{
		// The dialog can be cancelled by the user, which also cancels and drops the running task.
		m_ProgressDialog = ProgressDialog.show(SettingTeacher.this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				
				if(xmlMaster != null)
				{
					xmlMaster.cancel(true);
					xmlMaster = null;
				}
			}
		});
		
		// Any earlier task is cancelled first so only one XMLMaster runs and later results do not
		// overwrite newer ones.
		if(xmlMaster != null)
		{
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		
		xmlMaster = new XMLMaster();
		xmlMaster.execute(flag);
	}
	
	/**
	 * Shows a cancellable progress dialog and starts a ProcessImage upload of the copied picture;
	 * the outcome arrives in uploadResult.
	 */
	private void upload()
	{
		progressDialog = ProgressDialog.show(SettingTeacher.this, "", getString(R.string.msg76), true);
    	progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				
				if(proc != null)
				{
					proc.cancel(true);
					proc = null;
				}						
			}
		});
		
		if(proc != null)
		{
			proc.cancel(true);
			proc = null;
		}
		
		proc = new ProcessImage(this, FileDataList);
		// Passes the action, target address, file name, file path and form field name; fName and
		// path must already point at the copy made in onActivityResult.
		proc.execute("upload", "https://www.schoolportal.example/file/TeacherProfileImage_Mobile.asp", fName, path, "memberImage");
	}
	
	/**
	 * Called by ProcessImage when the upload ends; on success the dialog stays up while XMLMaster
	 * flag "2" records the image, and on failure ProcessImage.msg is shown if it is not empty, or
	 * a generic error otherwise.
	 */
	@Override
	public void uploadResult(boolean result)
	{
		if(result)
		{
			if(xmlMaster != null)
			{
				xmlMaster.cancel(true);
				xmlMaster = null;
			}
			
			xmlMaster = new XMLMaster();
			xmlMaster.execute("2");
		}
		else
		{
			if(!ProcessImage.msg.equals(""))
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				showDialog(ProcessImage.msg, getString(R.string.ok), 2);
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				showDialog(getString(R.string.msg5) + " " + getString(R.string.errcodeName) + ": 213003", getString(R.string.ok), 2);
			}
		}
	}
	
	/**
	 * Rewrites the login file with the saved fields, the two given numbers and the member type,
	 * image and TTCNO taken from MainActivity.loginData; returns false if no fields were loaded or
	 * writing fails.
	 */
	private boolean saveFile(int alertOn, int sound)
	{
		if(params == null) // no login file when the screen opened
			return false;
		
		try
		{
			fos = openFileOutput("authentication.txt", MODE_PRIVATE);
			String content = "";
			// Fields are joined with "/", for example fields a,b,c,d,e with alertOn 0, sound 0,
			// type T, image x.jpg and TTCNO 5 give "a/b/c/d/e/0/0/T/x.jpg/5".
			content = params[0] + "/";
			content += params[1] + "/";
			content += params[2] + "/";
			content += params[3] + "/";
			content += params[4] + "/";
			content += alertOn + "/";
			content += sound + "/";
			content += MainActivity.loginData.getMembertype() + "/"; // from local
			content += MainActivity.loginData.getMemberImage() + "/"; // set with new one
			content += MainActivity.loginData.getTTCNO();
			fos.write(content.getBytes());
			fos.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			TextLog.o(e.getMessage());
		}
		catch (IOException e)
		{
			TextLog.o(e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Runs after flag "0" returns at least one record; it fills the name, school, class and intro
	 * views from record 0 and shows the bitmap chosen in doInBackground.
	 */
	private void updateTexts()
	{
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText(MainActivity.loginData.getMembername() + " " + getString(R.string.strRdItem2MainActivity));
        
        TextView tv1 = (TextView) findViewById(R.id.textView2);
        tv1.setText(adList.get(0).getInstname());
        
        TextView tv2 = (TextView) findViewById(R.id.textView3);
        tv2.setText(adList.get(0).getClassname());
        
        EditText et = (EditText) findViewById(R.id.textView4);
        et.setText(adList.get(0).getClassintro());
        
        iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
        
        Button bt = (Button) findViewById(R.id.btCall);
        bt.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The dial number joins the three phone parts with hyphens, for example "02",
				// "123" and "4567" become "tel:02-123-4567", and opens the dialer without calling.
				String phoneNumber = adList.get(0).getPhone1() + "-" + 
						adList.get(0).getPhone2() + "-" + 
						adList.get(0).getPhone3();
				
				String uri = "tel:" + phoneNumber.trim() ;
			    Intent intent = new Intent(Intent.ACTION_DIAL);
			    intent.setData(Uri.parse(uri));
			    startActivity(intent);
			}
        });
        
        // Closes the dialog opened by executeXML once the screen is filled.
        if(m_ProgressDialog != null)
		{
			if(m_ProgressDialog.isShowing())
				m_ProgressDialog.dismiss();
		}
	}
	
	/**
	 * Opens the picture chooser with request code 1; the answer is handled in onActivityResult.
	 */
	private View.OnClickListener mL2 = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(SettingTeacher.this, ProfilePicChooser.class);
			startActivityForResult(intent, 1);
		}
	};
	
	/**
	 * Asks for confirmation before closing the screen; "no" just dismisses the dialog.
	 */
	private View.OnClickListener mL3 = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Builder myAlertDialog2 = new AlertDialog.Builder(SettingTeacher.this);
			
			myAlertDialog2.setMessage(getString(R.string.msg87));
			
			myAlertDialog2.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					finish();
				}
			});
			
			myAlertDialog2.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{					
				}
			});
			
			myAlertDialog2.show();
		}
	};
	
	/**
	 * Background task for every server call on this screen; the string flag in params[0] picks the
	 * operation, and onPostExecute applies the result on the UI thread.
	 */
	private class XMLMaster extends AsyncTask <String, Void, Void>
	{
		AuthDataList result = null;
		/**
		 * Numeric copy of the operation, read by prepareXML to build the request and by
		 * onPostExecute to pick the result handling; it stays 0 for the profile load.
		 */
		int flag = 0;
		
		@Override
		protected Void doInBackground(String... params)
		{
			// flag must be set before getData, because prepareXML reads it to choose the command;
			// for "1", params[1] holds the new intro text.
			if(params[0].equals("1"))
			{
				flag = 1;
				result = getData(params[1]);
			}
			else if(params[0].equals("0"))
			{
				// The profile load writes straight into the activity's adList and bitmap, which
				// onPostExecute then reads on the UI thread.
				adList = getData(params[0]);
				
				if(adList.size() > 0)
				{
					try
					{
						// A stored image name different from MainActivity.profileName is
						// downloaded; a name equal to it reuses the bitmap already held in
						// MainActivity.profile; a missing or empty name uses the default frame
						// image.
						if(adList.get(0).getMemberImage() != null && !adList.get(0).getMemberImage().equals(MainActivity.profileName) && !adList.get(0).getMemberImage().equals(""))
			        	{
			        		bitmap = this.downloadBitmap("https://www.schoolportal.example/file/TeacherProfile_Image/", adList.get(0).getMemberImage(), 2);
			            	if(bitmap == null)
			            		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
			        	}
			        	else if(adList.get(0).getMemberImage() != null && adList.get(0).getMemberImage().equals(MainActivity.profileName) && !adList.get(0).getMemberImage().equals(""))
			        	{
			        		bitmap = MainActivity.profile;
			        	}
			        	else
			        	{
			        		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
			        	}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
	            }
				else
				{
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);
				}
			}
			else if(params[0].equals("2"))
			{
				flag = 2;
				result = getData(params[0]);
			}
			else if(params[0].equals("3")) // delete profile image
			{
				flag = 3;
				result = getData(params[0]);
			}
			
			return null;
		}
		
		/**
		 * Appends the URL-encoded file name to the base address and decodes the stream with the
		 * given sample size; returns null on a bad URL or I/O error so the caller can use the
		 * default.
		 */
		public Bitmap downloadBitmap(String urlname, String filename, int resize)
        {
            URL url;
            BitmapFactory.Options options;
            Bitmap Result;

            try
            {
            	String s = urlname + URLEncoder.encode(filename, "UTF-8");
                url = new URL(s);
                options = new BitmapFactory.Options();
                
                // A sample size of 2 halves both sides, so a 1000x800 picture decodes as 500x400.
                options.inSampleSize = resize;
                Result = BitmapFactory.decodeStream(url.openStream(), null, options);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                Result = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Result = null;
            }

            return Result;
        }
		
		/**
		 * Applies the result on the UI thread: flag 0 fills the screen, flag 1 reports the intro
		 * save and closes, flag 2 stores the new image name, flag 3 clears it.
		 */
		@Override
		protected void onPostExecute(Void param)
		{
			if(this.flag == 0)
			{
				if(adList.size() > 0)
					updateTexts();
				else
					showDialog(getString(R.string.msg9) + " "+ getString(R.string.errcodeName) + ": 213004", getString(R.string.ok), 2);
			}
			else if(this.flag == 1)
			{
				if(result.size() > 0)
				{
					Toast.makeText(SettingTeacher.this, getString(R.string.msg42), Toast.LENGTH_SHORT).show();
				}
				else
				{
					showDialog(getString(R.string.msg9) + " "+ getString(R.string.errcodeName) + ": 213005", getString(R.string.ok), 2);
				}
				
				finish();
			}
			else if(flag == 2 && (result.size() == 0 || !result.get(0).getMessage().equals("ok.")))
			{
				showDialog(getString(R.string.msg5) + " " + getString(R.string.errcodeName) + ": 213007", getString(R.string.ok), 2);
			}
			else if(flag == 2)
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				
				// The previous image name is kept so that it can be restored if the login file
				// cannot be written, keeping memory and file in step.
				String backup = MainActivity.loginData.getMemberImage(); // backup this original one
				MainActivity.loginData.setMemberImage(ProcessImage.uploadedFile); // set this new one
				
				if(saveFile(0, 0))
				{
					TextLog.o("save ok");
					
					// The new picture is drawn from the local copy; if it cannot be decoded the
					// default frame is shown and no success toast appears.
					Bitmap bt = BitmapFactory.decodeFile(path);
					if(bt != null)
					{
						iv.setBackgroundDrawable(new BitmapDrawable(bt));
						Toast.makeText(SettingTeacher.this, getString(R.string.msg77), Toast.LENGTH_SHORT).show();
					}
					else
					{
						iv.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
					}					
				}
				else
				{
					TextLog.o("save fail");
					showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 213006", getString(R.string.ok), 2);
					MainActivity.loginData.setMemberImage(backup); // reset to original one
				}				
			}
			else if(flag == 3) // delete image
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				
				// A reply is treated as success only if its first record says "ok."; the local
				// image name is cleared and restored again if the file write fails.
				if(result.size() > 0 && result.get(0).getMessage().equals("ok."))
				{
					String backupImage = MainActivity.loginData.getMemberImage();
					MainActivity.loginData.setMemberImage("");
					
					if(saveFile(0, 0) == true)
					{
						TextLog.o("save ok");
						iv.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
						
						showDialog(getString(R.string.msg7), getString(R.string.ok), 2);
					}
					else
					{
						TextLog.o("save fail");
						MainActivity.loginData.setMemberImage(backupImage);
						
						showDialog(getString(R.string.msg5) + " " + getString(R.string.errcodeName) + ": 213009", getString(R.string.ok), 2);
					}
				}
				else
				{
					showDialog(getString(R.string.msg5) + " " + getString(R.string.errcodeName) + ": 213010", getString(R.string.ok), 2);
				}
			}
						
			// Dismisses the upload or save dialog on every path.
			if(progressDialog != null)
				progressDialog.dismiss();
		}
		
		/**
		 * Sends a form-encoded POST whose "cmd" value is chosen by flag and returns the reply
		 * body, or null if there is no body or the request throws.
		 */
		private String prepareXML(String intro)
		{
			String line = null;
			
			try
			{
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> values = new ArrayList<NameValuePair>(2);
				HttpPost post = new HttpPost("https://www.schoolportal.example/Mobile/android/?");
				values.clear();
				
				// Flag 0 fetches the profile by TTCID, and flag 1 sets the class intro by TTCNO
				// using the intro argument.
				if(flag == 0)
				{
					values.add(new BasicNameValuePair("cmd", "getModifyDataByTTCID"));
					values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
				}
				else if(flag == 1)
				{
					values.add(new BasicNameValuePair("cmd", "setClassIntro"));
					values.add(new BasicNameValuePair("TTCNO", MainActivity.loginData.getTTCNO()));
					values.add(new BasicNameValuePair("ClassIntro", intro));
				}
				else if(flag == 2)
				{
					// Flags 2 and 3 both use "modifyChild", sending the uploaded file name or the
					// word "delete" as ChildImage.
					values.add(new BasicNameValuePair("cmd", "modifyChild"));
					values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
					values.add(new BasicNameValuePair("ChildName", MainActivity.loginData.getMembername()));
					values.add(new BasicNameValuePair("ChildImage", fName));
					values.add(new BasicNameValuePair("BirthDay", null));
				}
				else if(flag == 3)
				{
					values.add(new BasicNameValuePair("cmd", "modifyChild"));
					values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
					values.add(new BasicNameValuePair("ChildName", MainActivity.loginData.getMembername()));
					values.add(new BasicNameValuePair("ChildImage", "delete"));
					values.add(new BasicNameValuePair("BirthDay", null));
				}

				post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				
				HttpResponse responseGet = client.execute(post);
				HttpEntity resEntityGet = responseGet.getEntity();
				
				if (resEntityGet != null)
					line = EntityUtils.toString(resEntityGet);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if(line != null)
				TextLog.o(line);
			
			return line;
		}
		
		/**
		 * Parses the reply with AuthDataXMLHandler and returns its list; a null reply makes
		 * getBytes throw, which the catch absorbs, so the handler's list is returned as it stands.
		 */
		private AuthDataList getData(String intro)
		{
			String XML = prepareXML(intro);
			AuthDataXMLHandler myXMLHandler = null;
			
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				myXMLHandler = new AuthDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				
				// The reply is turned into bytes with the platform default charset before parsing.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
	        }
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return myXMLHandler.getList();
		}
	}
	
	/**
	 * Checks the intro text before saving: it closes the screen when nothing needs saving, and
	 * asks for confirmation when the text has changed.
	 */
	private void askToSave()
	{
		EditText et = (EditText) findViewById(R.id.textView4);
		
		// Each call sets a 400-character limit and adds a watcher that shows a toast when the text
		// reaches exactly 400 characters.
		et.setFilters(new InputFilter[] 
		{ 
            new InputFilter.LengthFilter(400) 
        });
		
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(s.length() == 400)
				{
					Toast.makeText(SettingTeacher.this, getString(R.string.msg71), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});
		
		final String newBody = et.getText().toString();
		
		// Only space characters are removed here, so "   " counts as empty; blank input is refused
		// while an intro already exists, and the screen just closes when both are empty.
		if(newBody.replace(" ", "").equals(""))
		{
			if(adList.get(0).getClassintro() != null && 
			   !adList.get(0).getClassintro().equals(""))
			{
				Toast.makeText(this, getString(R.string.inputcontents), Toast.LENGTH_SHORT).show();
				return;
			}
			else
				finish();
		}
		else
		{
			// Unchanged text needs no server call, so the screen closes.
			if(newBody.equals(adList.get(0).getClassintro()))
				finish();
			else
			{
				Builder myAlertDialog = new AlertDialog.Builder(this);
				
				myAlertDialog.setMessage(getString(R.string.msg86));
				
				myAlertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						save(newBody);					
					}
				});
				
				myAlertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{					
					}
				});
				
				myAlertDialog.show();
			}
		}
	}
	
	/**
	 * Rejects empty text and text over 400 characters, otherwise starts XMLMaster flag "1" with
	 * the text, which closes the screen when done.
	 */
	private void save(String newBody)
	{		
		if(newBody.length() == 0)
			showDialog(getString(R.string.msg57), getString(R.string.ok), 2);
		else if(newBody.length() > 400)
			showDialog(getString(R.string.msg58), getString(R.string.ok), 2);
		else
		{
			progressDialog = ProgressDialog.show(SettingTeacher.this, "", getString(R.string.msg76));
			progressDialog.setCancelable(true);
			// Cancelling this dialog stops the save and closes the screen.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(xmlMaster != null)
					{
						xmlMaster.cancel(true);
						xmlMaster = null;
					}
					
					if(progressDialog != null)
						progressDialog.dismiss();
					
					finish();						
				}
			});
			
			if(xmlMaster != null)
			{
				xmlMaster.cancel(true);
				xmlMaster = null;
			}
			
			xmlMaster = new XMLMaster();
			xmlMaster.execute("1", newBody);
		}
	}
	
	/**
	 * Shows a message with one button; flag 1 closes the activity when pressed, and any other
	 * value, such as the 2 used throughout, only dismisses the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag)
	{
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(flag == 1)
					finish();
			}
		}).show();
	}
	
	/**
	 * One-item adapter shared by the three spinners; the closed and drop-down views show the same
	 * text, with a transparent or white background.
	 */
	private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
	{
		@Override public int getCount(){ return 1; } // elements
        @Override public Object getItem(int position){ return null; }
		@Override public long getItemId(int position){ return 0; }
		
        @Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tf1);
			tv.setText(getString(R.string.msg95));
			// Text size is 3.5 percent of SplashScreen.HEIGHT in pixels, for example a height of
			// 1280 gives 44.8 px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);
			tv.setBackgroundColor(Color.TRANSPARENT);
			return v;
		}
		
        @Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
        	// Inflates a new view each time without reusing convertView, which is acceptable for a
        	// single item.
        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tf1);
			tv.setText(getString(R.string.msg95));
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);
			return v;
		}
	}
}
