/*
 * Lets a user read, create, edit or delete the lunch menu entry (a memo plus an optional picture)
 * for one selected day. Each time the day changes, loadData posts a getMenuContentsApp request,
 * and XMLMaster parses the reply on a background thread, setting state to "edit", "write" or
 * "load" and filling the form. Submitting first hands any chosen picture to ProcessImage. Its
 * uploadResult callback then builds a setMenu or setMenuContents request, and the delete button
 * sends delMenu. The shared values list and the state string must be set before each XMLMaster
 * run, because the background request and the result handling both read them.
 */
package com.dorvirel.genikidsmobile.lunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.data.LunchData;
import com.dorvirel.genikidsmobile.data.LunchDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.networks.AsyncContinuable;
import com.dorvirel.genikidsmobile.networks.ProcessImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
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

public class LunchWrite extends Activity implements AsyncContinuable
{
	/**
	 * Filesystem path of the picked picture, read from the MediaStore DATA column; null until a
	 * picture is picked or after it is cleared.
	 */
	private String path = null;
	/**
	 * Display name of the picked picture; an empty string means no new picture was chosen, which
	 * is what uploadPic tests.
	 */
	private String fName = "";
	/**
	 * Holds the picked picture decoded at full size, then replaced by its 350-pixel-wide preview;
	 * recycled when the picture is cleared.
	 */
	private Bitmap willUpload = null;
	/**
	 * Width and height of the original decoded picture, before scaling, sent to the server as
	 * MenuImageWidth and MenuImageHeight.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private EditText et = null;
	/**
	 * Form parameters for the next POST, rebuilt from scratch by loadData, uploadResult and the
	 * delete handler, and read by prepareXML on the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(8);
	/**
	 * Holds the selected day, not only the month; the arrow handlers step it one day at a time.
	 */
	private Calendar month;
	/**
	 * Year, 1-based month and day copied from month by refreshScreen, used to build MenuTargetDate
	 * strings.
	 */
	private int c_yr;
	private int c_month;
	private int c_day;
	/**
	 * Key of the existing entry taken from the last load reply, sent with edit and delete
	 * requests.
	 */
	private String TTMSEQ;
	private FileDataList fdList = null;
	private ProcessImage proc = new ProcessImage(this, this.fdList);
	/**
	 * At most one XMLMaster is kept; every launch cancels and replaces the previous one.
	 */
	private XMLMaster xml = null;
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Menu picture downloaded in doInBackground and shown by onPostExecute.
	 */
	private Bitmap bitmaps = null;
	private Button delBt = null;
	/**
	 * One of "load", "edit", "write" or "delete". It picks the parameters uploadResult sends and
	 * the dialogs onPostExecute shows.
	 */
	private String state;
	/**
	 * File name produced by Utils.renameFile for the copied picture; "tmp" is treated as a failed
	 * rename in uploadPic, and resetScreen sets it to null.
	 */
	private String renamed;
	private ImageView uploadImage;
	
	@Override
	protected void onPause()
	{
		// Cancelling here means a cancelled XMLMaster skips onPostExecute, so it will not touch
		// views after the activity leaves the foreground.
		if(this.xml != null)
		{
			xml.cancel(true);
			xml = null;
		}
				
		if(this.proc != null)
		{
			this.proc.cancel(true);
			this.proc = null;
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// onPause has already cancelled the tasks that would normally dismiss the progress dialog,
		// so it is closed here instead.
		if(m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}
	
	@Override
	public void onDestroy()
	{
		this.xml = null;
		this.proc = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lunchwrite);
		// init starts the first load through refreshScreen before setButtons assigns et and
		// uploadImage. This works because onPostExecute runs on the main thread only after
		// onCreate returns.
		init();
		setButtons();
	}
	
	private void setButtons()
	{
		this.et = (EditText) findViewById(R.id.titleTxt);
		Button exitButton = (Button) findViewById(R.id.button1);
		exitButton.setOnClickListener(this.mBtListener);
		Button submitButton = (Button) findViewById(R.id.submitBt);
		submitButton.setOnClickListener(this.mBtListener);
		ImageView clearImageButton = (ImageView) findViewById(R.id.bodyBt2);
		clearImageButton.setOnClickListener(this.mBtListener);
		this.uploadImage = (ImageView) findViewById(R.id.bodyPic2);
		this.uploadImage.setOnClickListener(this.mBtListener);
		this.delBt = (Button) findViewById(R.id.button2);
		
		// Caps the memo at 20 characters, and the watcher below shows a notice once the text
		// reaches that limit.
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 20) 
					Toast.makeText(LunchWrite.this, getString(R.string.msg70), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * A flag of 1 closes the activity when OK is pressed; any other value, such as the 2 used for
	 * validation errors, only closes the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag)
	{
		new AlertDialog.Builder(this).setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1)
				{
					finish();
				}				
			}
		})
		.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request code 1 matches the picker started by the bodyPic2 click.
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				// With no returned data, path and fName keep their previous values, and the old
				// path is decoded again.
				if(data != null)
				{
					Uri selPhotoUri = data.getData();
					this.path = getPath(selPhotoUri);
					this.fName = getName(selPhotoUri);
				}

				this.willUpload = BitmapFactory.decodeFile(this.path);
				
				if(this.willUpload != null)
				{
					// The original dimensions are kept before scaling, so the server receives the
					// real size rather than the preview size.
					this.imageWidth = this.willUpload.getWidth();
					this.imageHeight = this.willUpload.getHeight();
										
					// Copies the picture into SelectChild.PATH under the renamed name;
					// uploadResult deletes that copy after a successful upload.
					renamed = Utils.renameFile(this.path, this.fName);
					Utils.copyFile((new File(this.path)), SelectChild.PATH + "/"+ renamed);
										
					// Scale the preview to a fixed width, keeping the aspect ratio
					float rate = (float)this.imageHeight/(float)this.imageWidth;
					int dstWidth = 350;
					// For example, a 1200×900 picture gives a rate of 0.75, so the preview is
					// 350×262 after the int cast.
					int dstHeight = (int)(((float)dstWidth) * rate);
					this.willUpload = Bitmap.createScaledBitmap(this.willUpload, dstWidth, dstHeight, true);
					
					this.uploadImage.setImageBitmap(this.willUpload);	
				}
			}
			else if(resultCode == RESULT_CANCELED)
			{
				Log.d("1", "image choose canceled");
			}
		}
	}
	
	private void uploadPic()
	{
		// A picture is saved under renamed only when one was newly picked. The saved data is the
		// scaled preview in willUpload, not the original file.
		if(this.fName.length() > 0)
		{
			if(renamed.equals("tmp"))
			{
				TextLog.o("image upload fail 1");
			}
			else if(!Utils.saveBitmap(new BitmapDrawable(this.willUpload), renamed))
			{
				TextLog.o("image upload fail 2");
			}			
		}

		// With no picture, the upload step is skipped and uploadResult(true) is called directly,
		// so the memo is still saved.
		if(this.willUpload != null && renamed.length() > 0)
		{
			if(this.proc != null)
			{
				this.proc.cancel(true);
				this.proc = null;
			}	
			// ProcessImage is given this activity, which implements AsyncContinuable and so
			// provides the uploadResult callback.
			this.proc = new ProcessImage(this, this.fdList);
			this.proc.execute("upload", "https://www.lunchapp.example/file/LunchMenuImage_Mobile.asp", renamed, this.path, "lunchmenupicture");
		}	
		else
			uploadResult(true);
	}

	@Override
	public void uploadResult(boolean result) 
	{
		// On failure, only a toast is shown; no menu request is sent.
		if(!result)
			Toast.makeText(this, getString(R.string.msg6)+" "+getString(R.string.errcodeName)+": 208001", Toast.LENGTH_SHORT).show();
		else
		{
			
			// Removes the local copy made in onActivityResult once the upload step has succeeded.
			if(renamed != null && renamed.length() > 0)
			{
				File file = new File(SelectChild.PATH, renamed);
				if(file != null && file.delete())
					TextLog.o(renamed + " is deleted");
				else if(file != null && !file.delete())
					TextLog.o(renamed + " delete fail");
			}
			
			this.values.clear();
			// "load" means the day had no entry, so setMenu creates one with the date.
			// MenuTargetDate is not zero-padded: day 5 of month 3 is sent as "3-5".
			if(this.state.equals("load"))
			{
				this.values.add(new BasicNameValuePair("cmd", "setMenu"));
				this.values.add(new BasicNameValuePair("TTCNO", MainActivity.loginData.getTTCNO()));
				this.values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
				this.values.add(new BasicNameValuePair("MenuMemo", et.getText().toString()));
				if(this.renamed == null)
					this.values.add(new BasicNameValuePair("MenuImage", ""));
				else
					this.values.add(new BasicNameValuePair("MenuImage", this.renamed));
				this.values.add(new BasicNameValuePair("MenuImageWidth", this.imageWidth+""));
				this.values.add(new BasicNameValuePair("MenuImageHeight", this.imageHeight+""));
				this.values.add(new BasicNameValuePair("MenuTargetDate", this.c_yr+"-"+this.c_month+"-"+this.c_day));
			}
			else if(this.state.equals("edit"))
			{
				// "edit" updates the existing entry by TTMSEQ. With no new picture, the image
				// fields are sent as null values.
				this.values.add(new BasicNameValuePair("cmd", "setMenuContents"));
				this.values.add(new BasicNameValuePair("TTMSEQ", this.TTMSEQ));
				this.values.add(new BasicNameValuePair("MenuMemo", et.getText().toString()));
				if(this.renamed == null || this.renamed.length() == 0)
				{
					this.values.add(new BasicNameValuePair("MenuImage", null));
					this.values.add(new BasicNameValuePair("MenuImageWidth", null));
					this.values.add(new BasicNameValuePair("MenuImageHeight", null));
				}
				else
				{
					this.values.add(new BasicNameValuePair("MenuImage", this.renamed));
					this.values.add(new BasicNameValuePair("MenuImageWidth", this.imageWidth+""));
					this.values.add(new BasicNameValuePair("MenuImageHeight", this.imageHeight+""));
				}
				this.values.add(new BasicNameValuePair("MenuTargetDate", null));
			}
			
			// Switching to "write" makes doInBackground and onPostExecute treat the reply as the
			// result of a save.
			this.state = "write";
			
			if(xml != null)
			{
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			xml.execute(this.state);	
		}
	}
	
	public View.OnClickListener mBtListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.button1 :
				{
					finish();
					break;
				}
				
				// Delete button; its listener is attached only in onPostExecute when an existing
				// entry was loaded.
				case R.id.button2 :
				{
					new AlertDialog.Builder(LunchWrite.this).setMessage(getString(R.string.msg79))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// state is set to "delete" before the task starts, so doInBackground
							// leaves it unchanged and onPostExecute reports the delete result.
							state = "delete";
														
							values.clear();
							values.add(new BasicNameValuePair("cmd", "delMenu"));
							values.add(new BasicNameValuePair("TTMSEQ", TTMSEQ));
							
							m_ProgressDialog = ProgressDialog.show(LunchWrite.this, "", getString(R.string.msg76), true);
							m_ProgressDialog.setCancelable(true);
							// Cancelling the progress dialog also cancels the running request, so
							// its result is never applied.
							m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									if(m_ProgressDialog != null)
										m_ProgressDialog.dismiss();

									if(xml != null)
									{
										xml.cancel(true);
										xml = null;
									}
								}
							});	
									
							if(xml != null)
							{
								xml.cancel(true);
								xml = null;
							}
							xml = new XMLMaster();
							xml.execute(state);				
						}
					})
					.setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener() 
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							
						}
					})
					.show();
					break;
				}
				
				case R.id.bodyPic2 :
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				    // The result arrives in onActivityResult with request code 1.
				    startActivityForResult(intent, 1);
					break;
				}
				
				case R.id.bodyBt2 :
				{
					// Clears only the picked picture; the memo and renamed are left as they are.
					uploadImage.setImageResource(R.drawable.pix_upload);
					path = null;
					fName = "";
					if(willUpload != null)
					{
						willUpload.recycle();
					}
					willUpload = null;
					imageWidth = 0;
					imageHeight = 0;
					break;
				}
				
				case R.id.submitBt :
				{
					String title = et.getText().toString();
										
					// Both checks use showDialog flag 2, so the user stays on the screen to
					// correct the memo.
					if(title.length() > 20)
						showDialog(getString(R.string.msg11), getString(R.string.ok), 2);
					else if(title.length() == 0)
						showDialog(getString(R.string.msg10), getString(R.string.ok), 2);
					else
					{
						m_ProgressDialog = ProgressDialog.show(LunchWrite.this, "", getString(R.string.msg76), true);
						m_ProgressDialog.setCancelable(true);
						// Cancelling stops both the picture upload and any menu request that
						// follows it.
						m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) 
							{
								if(m_ProgressDialog != null)
									m_ProgressDialog.dismiss();
									
								if(proc != null)
								{
									proc.cancel(true);
									proc = null;
								}
									
								if(xml != null)
								{
									xml.cancel(true);
									xml = null;
								}
							}
						});	
						uploadPic();
					}					
				}
			}
		}};
	
		private String getName(Uri uri)
		{
			String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
			// managedQuery ties the cursor to the activity lifecycle. The display name comes from
			// the first row of the result.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			cursor.moveToFirst();
			return cursor.getString(column_index);			
		}
	    
	    private String getPath(Uri uri) 
		{
			// The DATA column holds the file path that BitmapFactory.decodeFile and File need.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
	        return cursor.getString(column_index);
		}
	    
	    private void init()
		{
			this.month = Calendar.getInstance();

			ImageView previous = (ImageView)findViewById(R.id.previous);
			previous.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// On the first day of a month, decMonth moves to the last day of the previous
					// month; otherwise the day is decremented in place.
					if(LunchWrite.this.month.get(Calendar.DAY_OF_MONTH) == LunchWrite.this.month.getActualMinimum(Calendar.DATE))
						decMonth();
					else
						LunchWrite.this.month.set(Calendar.DAY_OF_MONTH, month.get(Calendar.DAY_OF_MONTH)-1);					
					
					refreshScreen();
				}
			});

			ImageView next = (ImageView)findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// On the last day of a month, incMonth moves to the first day of the next
					// month; otherwise the day is incremented.
					if(LunchWrite.this.month.get(Calendar.DATE) == LunchWrite.this.month.getActualMaximum(Calendar.DATE))
						incMonth();
					else
						LunchWrite.this.month.set(Calendar.DAY_OF_MONTH, month.get(Calendar.DAY_OF_MONTH)+1);
					
					refreshScreen();
				}
			});
			
			refreshScreen();
		}
	    
		private void decMonth()
		{
			// From the first month, the date is set to day 1 of the last month of the previous
			// year, then to that month's last day. For example, the first day of the first month
			// becomes the 31st of the twelfth month one year earlier.
			if(this.month.get(Calendar.MONTH) == this.month.getActualMinimum(Calendar.MONTH))
			{
				this.month.set((this.month.get(Calendar.YEAR)-1), this.month.getActualMaximum(Calendar.MONTH), 1);
				this.month.set(Calendar.DATE, this.month.getActualMaximum(Calendar.DATE));
			}
			else
			{
				// This branch is reached on day 1, so moving the month back cannot spill into
				// another month; the day then becomes the new month's last day.
				this.month.set(Calendar.MONTH, this.month.get(Calendar.MONTH)-1);
				this.month.set(Calendar.DATE, this.month.getActualMaximum(Calendar.DATE));
			}
		}
		
		private void incMonth()
		{
			// From the last month, the date moves to day 1 of the first month of the next year.
			if(this.month.get(Calendar.MONTH) == this.month.getActualMaximum(Calendar.MONTH))
			{
				this.month.set((this.month.get(Calendar.YEAR)+1), this.month.getActualMinimum(Calendar.MONTH), 1);
				this.month.set(Calendar.DATE, this.month.getActualMinimum(Calendar.DATE));
			}
			else
			{
				this.month.set(Calendar.MONTH, this.month.get(Calendar.MONTH)+1);
				this.month.set(Calendar.DATE, this.month.getActualMinimum(Calendar.DATE));
			}
		}
	    
	    /**
	     * Called when a save reply is not recognised, clearing the picture, memo and renamed
	     * before the activity closes.
	     */
	    private void resetScreen()
	    {
    		uploadImage.setImageResource(R.drawable.pix_upload);
    		path = null;
    		fName = "";
    		if(willUpload != null)
			{
				willUpload.recycle();
			}
    		willUpload = null;
    		imageWidth = 0;
    		imageHeight = 0;
    		renamed = null;
    		et.setText("");	    		
	    }
		
		private void refreshScreen()
		{		
			TextView title = (TextView)findViewById(R.id.title);

			this.c_yr = this.month.get(Calendar.YEAR);
			// Calendar months are 0-based, so one is added for display and for MenuTargetDate.
			this.c_month = this.month.get(Calendar.MONTH)+1;
			this.c_day = this.month.get(Calendar.DATE);
			title.setText(c_yr+getString(R.string.year)+" "+c_month+getString(R.string.month)+" "+c_day+getString(R.string.day));
			
			loadData();
		}
		
		private void loadData()
		{		
			this.values.clear();
			// Asks for the entry of the selected day for this login's TTCNO. The reply decides the
			// next state.
			this.values.add(new BasicNameValuePair("cmd", "getMenuContentsApp"));
			this.values.add(new BasicNameValuePair("TTCNO", MainActivity.loginData.getTTCNO()));
			this.values.add(new BasicNameValuePair("MenuTargetDate", this.c_yr+"-"+this.c_month+"-"+this.c_day));
			
			m_ProgressDialog = ProgressDialog.show(LunchWrite.this, "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					if(m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
					
					if(xml != null)
					{
						xml.cancel(true);
						xml = null;
					}
				}
			});
			if(xml != null)
			{
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			// The argument reaches getData and prepareXML, but the request body is built only from
			// values.
			xml.execute("");
		}
		
		/**
		 * Performs one POST and parse off the main thread; onPostExecute then applies the result
		 * to the views according to state.
		 */
		private class XMLMaster extends AsyncTask<String, Void, Void>
		{
			private LunchData lunchData = null;
			
			@Override
			protected Void doInBackground(String... params)
			{
				this.lunchData = getData(params[0]);
				
				// A pending delete keeps its state; otherwise the reply decides the next one
				if(state != null && state.equals("delete"))
				{
					
				}
				else if(this.lunchData.getMImg() != null && this.lunchData.getMMemo().length() > 0)
				{					
					// An entry with a picture name and a non-empty memo counts as existing. Its
					// picture is fetched at half size and the form switches to edit mode.
					bitmaps = downloadBitmap("https://www.lunchapp.example/file/LunchMenu_Image/"+this.lunchData.getMImg(), 2);
					state = "edit";
				}
				else if((this.lunchData.getMessage() != null && this.lunchData.getMessage().contains("ok.")) || (this.lunchData.getTTMSEQ() != null && this.lunchData.getTTMSEQ().length() > 0))
				{
					// A reply containing "ok." or carrying a TTMSEQ is treated as the answer to a
					// save request.
					state = "write";
				}
				else
				{
					state = "load";
				}
				
				return null;
			}
			
			public Bitmap downloadBitmap(String urlname, int resize) 
			{
				URL url;
				Bitmap Result;
				try {
				  url = new URL(urlname);
				  BitmapFactory.Options options = new BitmapFactory.Options();
				  // An inSampleSize of 2 halves each side, so an 800×600 picture decodes as
				  // 400×300. Null is returned on a bad URL, an IO error or undecodable data.
				  options.inSampleSize=resize;
				  Result = BitmapFactory.decodeStream(url.openStream(),null,options);
				} catch (MalformedURLException e) {
				  Result = null;
				} catch (IOException e) {
				  Result = null;
				}
				 
				 return Result;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				if(m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				
				// With no parsed data, an error is shown only after a save; a failed load just
				// leaves the form as it is.
				if(this.lunchData == null)
				{
					if(state.equals("write"))
						showDialog(getString(R.string.msg12)+" "+getString(R.string.errcodeName)+": 208002", getString(R.string.ok), 1);
				}					
				else
				{
					if(state.equals("write"))
					{						
						// A reply containing "ok." shows msg39 and a TTMSEQ shows msg40. Otherwise
						// the form is reset and error 208003 shown, and all three close the
						// activity.
						if(this.lunchData.getMessage() != null && this.lunchData.getMessage().contains("ok."))
							showDialog(getString(R.string.msg39), getString(R.string.ok), 1);
						else if(this.lunchData.getTTMSEQ() != null && this.lunchData.getTTMSEQ().length() > 0)
							showDialog(getString(R.string.msg40), getString(R.string.ok), 1);
						else
						{
							resetScreen();
							showDialog(getString(R.string.msg12)+" "+getString(R.string.errcodeName)+": 208003", getString(R.string.ok), 1);
						}
					}						
					else if(state.equals("edit") || state.equals("load"))
					{						
						// The downloaded picture is used only when the entry names one; otherwise
						// the placeholder is shown.
						if(bitmaps != null && this.lunchData.getMImg().length() > 0)
							uploadImage.setImageBitmap(bitmaps);
						else
							uploadImage.setImageResource(R.drawable.pix_upload);
						
						if(this.lunchData.getMMemo().length() > 0)
							et.setText(this.lunchData.getMMemo());
						else
							et.setText("");
						
						if(state.equals("edit"))
						{
							delBt.setVisibility(View.VISIBLE);
							delBt.setOnClickListener(mBtListener);
						}
						else
						{
							if(state.equals("load"))
							{
								delBt.setVisibility(View.GONE);
							}
						}
						
						// Remembered so that later edit and delete requests address this entry.
						TTMSEQ = this.lunchData.getTTMSEQ();
					}
					else if(state.equals("delete"))
					{						
						// A successful delete closes the activity; a failure keeps it open (flag
						// 2).
						if(this.lunchData.getMessage().contains("ok."))
							showDialog(getString(R.string.msg41), getString(R.string.ok), 1);
						else
							showDialog(getString(R.string.msg12)+" "+getString(R.string.errcodeName)+": 208004", getString(R.string.ok), 2);
					}
				}
			}
			
			private String prepareXML(String id)
			{
				String line = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost("https://www.lunchapp.example/Mobile/android/?");						
					// Sends the current values as a UTF-8 form-encoded body. Any exception leaves
					// the result null.
					post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
					HttpResponse responseGet = client.execute(post); 
					HttpEntity resEntityGet = responseGet.getEntity();
					if (resEntityGet != null) 
						line = EntityUtils.toString(resEntityGet);						
				}
				catch(Exception e){}
				
				if(line != null)
					TextLog.o(line);
				
				return line;
			}		
			
			private LunchData getData(String id)
			{
				String XML = prepareXML(id);
				LunchDataXMLHandler myXMLHandler = null;
				try{		
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();		
					XMLReader xr = sp.getXMLReader();		
					try {
						// Turns off external entity loading; parsers that do not support these
						// features are tolerated by the empty catch.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch(Exception e){}
					myXMLHandler = new LunchDataXMLHandler();
					xr.setContentHandler(myXMLHandler);							
					ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
					// Parse errors are swallowed, so the handler's result reflects whatever was
					// parsed before the failure.
					xr.parse(new InputSource(is));			
				}
				catch(Exception e){}	
				return myXMLHandler.getResult();
			}
		}
}
