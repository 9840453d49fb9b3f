/*
 * Lets the user pick an image from the device, give it a title of 1 to 12 characters, and attach
 * it to the first free of four image slots on the server. onActivityResult turns the chosen
 * content Uri into a file path and display name, decodes and previews the bitmap and copies it
 * into SelectChild.PATH. The confirm button saves the bitmap under a renamed name, builds the form
 * fields in values and starts a ProcessImage upload. uploadResult then deletes the local copy and,
 * on success, runs XMLMaster to post values and parse the server's XML reply. Tasks are cancelled
 * in onPause, and the progress dialog is dismissed in onStop and onDestroy.
 */
package com.dorvirel.genikidsmobile.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.networks.AsyncContinuable;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.networks.ProcessImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * State is shared across callbacks: onActivityResult sets path, fName and willUpload for the
 * confirm handler, and the confirm handler sets renamed, values and state for uploadResult and
 * XMLMaster.
 */
public class UploadFile extends SherlockActivity implements AsyncContinuable {
	private int requestCode = 0;
	/**
	 * path is the absolute file path from MediaStore. fName starts as the picked display name and
	 * is overwritten with the renamed name once confirm runs. renamed names the local copy that
	 * uploadResult deletes.
	 */
	private String path = null, fName = "", renamed;
	private ProgressDialog m_ProgressDialog = null;
	private String state;
	private Context context = null;
	private EditText titleTxt;
	/**
	 * Form fields for the setattachments POST, rebuilt on each confirm: 3 fixed pairs plus 4 per
	 * slot, 19 in all, so the capacity of 5 is only a starting size.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	private XMLMaster xml = new XMLMaster();
	/**
	 * Replaced by a fresh ProcessImage before each upload. It is cancelled and cleared on pause,
	 * when the progress dialog is cancelled, and before a new upload starts.
	 */
	private ProcessImage proc = new ProcessImage(UploadFile.this, UploadFile.this.fdList);


	@Override 
	public void onPause() { 
		// Cancelling here stops the reply parse and the upload whenever the activity leaves the
		// foreground, including when the image picker opens. Both fields are nulled so later code
		// sees no running task.
		if (xml != null)                { xml.cancel(true);                 xml = null;                 } 
		if (proc != null)                { proc.cancel(true);                 proc = null;                 } 
		super.onPause(); 
	}
	
	
	
	private ImageView iv;
	private Bitmap willUpload = null;
	private TalkDataList TalkDataList;
	private FileDataList fdList;
	@Override
	protected void onStop(){
		super.onStop();
		// Dismissed so the progress dialog does not stay tied to an activity that is no longer
		// shown; each upload creates a new one.
		if (m_ProgressDialog != null){
			m_ProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy(){
		xml = null;
		proc = null;
		
		if (m_ProgressDialog != null){
			m_ProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadfile);
		init();
	}
	
	
	private void init(){
		Button bt1 = (Button)findViewById(R.id.button1);
		Button bt2 = (Button)findViewById(R.id.picBt);
		Button bt3 = (Button)findViewById(R.id.confirmBt);
		bt1.setOnClickListener(clickListener);
		bt2.setOnClickListener(clickListener);
		bt3.setOnClickListener(clickListener);
		
		iv = (ImageView)findViewById(R.id.contentsView);		
		titleTxt = (EditText)findViewById(R.id.titleEdit);		
		context = this;
	}
	
	@Override
	public void uploadResult(boolean result) {
		// The local copy under SelectChild.PATH is removed whatever the outcome; the delete result
		// is only logged.
		File f1 = new File(SelectChild.PATH, renamed);  
        if (f1.delete()) {  
            TextLog.o(renamed + " is deleted");  
        } else {  
        	TextLog.o(renamed + " delete fail");
        }  
		
        // An AsyncTask can run only once, so any earlier XMLMaster is cancelled here and a new one
        // is created on success.
        if (xml != null)                { xml.cancel(true);                 xml = null;                 } 
        
		if (!result) {
			Toast.makeText(UploadFile.this, getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 115010", Toast.LENGTH_SHORT).show();
		} else {
			// The task posts values, the fields built by the confirm handler; state is handed over
			// as its parameter.
			xml = new XMLMaster();
			xml.execute(state);			
		}
	}
	
    /**
     * Runs the setattachments POST off the UI thread and maps the parsed reply to a dialog. No
     * entries gives error 115008. A first message containing "ok." marks UploadedFileList for
     * refresh and shows a dialog whose button finishes the activity. Anything else gives 115009.
     */
    private class XMLMaster extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// TalkDataList is the outer field, read again in onPostExecute after this returns.
			TalkDataList = getData(params[0]);
			
			Log.d("1", "size: " + TalkDataList.size());
			Log.d("1", "params[0]: " + params[0]);
			
			if (TalkDataList.size() == 0 && m_ProgressDialog != null) m_ProgressDialog.dismiss();
			
			return null;
		}	
		@Override
		protected void onPostExecute(Void result) {
			if(TalkDataList.size() == 0) {
				if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
				showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 115008", getString(R.string.ok), 2);
			} else if(TalkDataList.get(0).getMessage().contains("ok.")) {
				UploadedFileList.refresh = true;
				showDialog(getString(R.string.msg77), getString(R.string.ok), 1);
			} else {
				showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 115009", getString(R.string.ok), 2);
			}
		}
		/**
		 * The request body is the outer values list; the raw response text is returned and may be
		 * null.
		 */
		private String prepareXML(String id) {
			//입력한 정보와 함께 POST 방식으로 넘겨준다.
			HttpRequestClient htpc = new HttpRequestClient("https://www.upload-host.example/Mobile/android/?", "POST");
			String line = htpc.excute(values);
			if (line != null) Log.d("1", line);
			return line;
		}			
		/**
		 * Exceptions are swallowed, so a bad reply yields whatever the handler collected before
		 * the failure, possibly an empty list.
		 */
		private TalkDataList getData(String id) {
			String XML = prepareXML(id);
			
    	    TalkDataXMLHandler myXMLHandler = null;
    	    try {
    	      SAXParserFactory spf = SAXParserFactory.newInstance();
    	      SAXParser sp = spf.newSAXParser();
    	      XMLReader xr = sp.getXMLReader();  
    	      // do not resolve external entities in the server response
    	      try {
    	        // External entities are turned off for the server reply; if the parser rejects
    	        // these features, parsing still goes ahead.
    	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	      } catch (Exception ignored) { }

    	      myXMLHandler = new TalkDataXMLHandler();
    	      xr.setContentHandler(myXMLHandler);
    	      
    		  ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
    		  xr.parse(new InputSource(is)); 

    	    } catch (Exception e) { }
    	    return myXMLHandler.getList();
    	}
    } 
    
	/**
	 * Handles three buttons: button1 closes the activity, picBt opens the system image picker, and
	 * confirmBt validates the input and starts the upload.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int idx;
			switch(v.getId()) {
			
			case R.id.confirmBt:
				String title = titleTxt.getText().toString();
				
				// The title must be 1 to 12 characters. Either failure shows a dialog and leaves
				// the activity open (flag 2).
				if (title.length() == 0) {
					showDialog(getString(R.string.msg10), getString(R.string.ok), 2);
					return;
				}
				if (title.length() > 12) {
					showDialog(getString(R.string.msg11), getString(R.string.ok), 2);
					return;
				}
				
				// re stays empty if no image was picked; that case is rejected later with error
				// 115007.
				String re = "";
				if (fName.length() > 0) {
					re = Utils.renameFile(path, fName);
					
					renamed = re;
					// A result of "tmp" from Utils.renameFile is treated as failure and reported
					// as 115004.
					if (re.equals("tmp")) {
						showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 115004", getString(R.string.ok), 2);	
						TextLog.o("image upload fail 1");
						return;
					}
					// The decoded bitmap is written under the renamed name; width and height are
					// read back from that file below.
					if (!Utils.saveBitmap(new BitmapDrawable(willUpload), re)) {
						showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 115005", getString(R.string.ok), 2);
						TextLog.o("image upload fail 2");
						return;
					}
				}
				
				
				// Finds the lowest free slot of four. Drawable ids are 1-based and must lie in
				// 1..4. Example: ids 1 and 3 give used = {1,0,1,0}, so idx is 1 and the image goes
				// into the InstImage2 fields. With all four taken, idx stays -1 and error 115006
				// is shown.
				int used[] = new int[4];
				
				idx = -1;
				for (int j = 0; j < UploadedFileList.drawables.size(); j++) {
					used[UploadedFileList.drawables.get(j).id - 1] = 1;
				}
				for (int j = 0; j < 4; j++) {
					if (used[j] != 1) {
						idx = j;
						break;
					} else continue;
				}
				if (idx == -1) {
					showDialog(getString(R.string.msg62) + " " + getString(R.string.errcodeName) + ": 115006", getString(R.string.ok), 2);	
					return;
				}
				
				
				// Size of the saved copy under SelectChild.PATH, sent as strings in the chosen
				// slot's Width and Height fields.
				int width = Utils.getBitmapOfWidth(SelectChild.PATH +"/"+ re);
				int height = Utils.getBitmapOfHeight(SelectChild.PATH +"/"+ re);
				
				// Every slot is sent on each request. The free slot gets the new file, title and
				// size, and the other three repeat the values from UploadedFileList.idList.get(0),
				// which must therefore exist.
				values.clear();
				values.add(new BasicNameValuePair("cmd", "setattachments"));
				values.add(new BasicNameValuePair("TTINO", MainActivity.loginData.getTTINO()));
				values.add(new BasicNameValuePair("isUseAttachments", "1"));
				
				// 1
				if (idx == 0) {
					values.add(new BasicNameValuePair("InstImage1", re));
					values.add(new BasicNameValuePair("InstImage1Title", titleTxt.getText().toString()));
					values.add(new BasicNameValuePair("InstImage1Width", width+""));
					values.add(new BasicNameValuePair("InstImage1Height", height+""));
				} else {
					values.add(new BasicNameValuePair("InstImage1", UploadedFileList.idList.get(0).getInstImage1()));
					values.add(new BasicNameValuePair("InstImage1Title", UploadedFileList.idList.get(0).getInstImage1Title()));
					values.add(new BasicNameValuePair("InstImage1Width", UploadedFileList.idList.get(0).getInstImage1Width()));
					values.add(new BasicNameValuePair("InstImage1Height", UploadedFileList.idList.get(0).getInstImage1Height()));
				}
				
				// 2
				if (idx == 1) {
					values.add(new BasicNameValuePair("InstImage2", re));
					values.add(new BasicNameValuePair("InstImage2Title", titleTxt.getText().toString()));
					values.add(new BasicNameValuePair("InstImage2Width", width+""));
					values.add(new BasicNameValuePair("InstImage2Height", height+""));
				} else {
					values.add(new BasicNameValuePair("InstImage2", UploadedFileList.idList.get(0).getInstImage2()));
					values.add(new BasicNameValuePair("InstImage2Title", UploadedFileList.idList.get(0).getInstImage2Title()));
					values.add(new BasicNameValuePair("InstImage2Width", UploadedFileList.idList.get(0).getInstImage2Width()));
					values.add(new BasicNameValuePair("InstImage2Height", UploadedFileList.idList.get(0).getInstImage2Height()));
				}				
					
				// 3
				if (idx == 2) {
					values.add(new BasicNameValuePair("InstImage3", re));
					values.add(new BasicNameValuePair("InstImage3Title", titleTxt.getText().toString()));
					values.add(new BasicNameValuePair("InstImage3Width", width+""));
					values.add(new BasicNameValuePair("InstImage3Height", height+""));
				} else {
					values.add(new BasicNameValuePair("InstImage3", UploadedFileList.idList.get(0).getInstImage3()));
					values.add(new BasicNameValuePair("InstImage3Title", UploadedFileList.idList.get(0).getInstImage3Title()));
					values.add(new BasicNameValuePair("InstImage3Width", UploadedFileList.idList.get(0).getInstImage3Width()));
					values.add(new BasicNameValuePair("InstImage3Height", UploadedFileList.idList.get(0).getInstImage3Height()));
				}
				
				// 4
				if (idx == 3) {
					values.add(new BasicNameValuePair("InstImage4", re));
					values.add(new BasicNameValuePair("InstImage4Title", titleTxt.getText().toString()));
					values.add(new BasicNameValuePair("InstImage4Width", width+""));
					values.add(new BasicNameValuePair("InstImage4Height", height+""));
				} else {
					values.add(new BasicNameValuePair("InstImage4", UploadedFileList.idList.get(0).getInstImage4()));
					values.add(new BasicNameValuePair("InstImage4Title", UploadedFileList.idList.get(0).getInstImage4Title()));
					values.add(new BasicNameValuePair("InstImage4Width", UploadedFileList.idList.get(0).getInstImage4Width()));
					values.add(new BasicNameValuePair("InstImage4Height", UploadedFileList.idList.get(0).getInstImage4Height()));
				}
				
				
				
				// Set before the upload and handed to XMLMaster by uploadResult.
				state = "write";
				m_ProgressDialog = ProgressDialog.show(UploadFile.this, "", getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);
				// Cancelling the dialog also cancels and clears the upload task.
				m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        		@Override
	     		   	public void onCancel(DialogInterface dialog) {
	     
	     		      if (m_ProgressDialog != null) {
	     		         m_ProgressDialog.dismiss();
	     		      }
	     		         if (proc != null) {
	     		            proc.cancel(true);             
	     		            proc = null;                
	     		         }           
	     		   	}
	     		});
				
				// From here on, the upload and any later confirm use the renamed name instead of
				// the picked display name.
				fName = re;
				
				if (fName.length() > 0 && willUpload != null) {
					if (proc != null) {
		                proc.cancel(true);             
		                proc = null;                
		             }
					
					// Passes the action, the target URL, the renamed file name, the original path
					// and a fixed type string.
					proc = new ProcessImage(context, fdList);
					proc.execute("upload", "https://www.upload-host.example/file/AttachedFileImage_Mobile.asp", fName, path, "attachedfilepicture");
				} else {
					showDialog(getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 115007", getString(R.string.ok), 2);	
					TextLog.o("image upload fail 3");
					return;
				}

				break;
			case R.id.picBt:
				// The picker result comes back to onActivityResult under this request code.
				requestCode = 1;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, requestCode);
				break;
			case R.id.button1:
				finish();
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// Only request code 1, the image picker, is handled; other codes are ignored.
		switch(requestCode){
		case 1:
			if(resultCode ==RESULT_OK){

				// A missing Intent leaves path and fName as they were.
				if ( data != null )
				{
					Uri selPhotoUri = data.getData();
					path = getPath(selPhotoUri);
					fName = getName(selPhotoUri);
					Log.d("1", "path : "+path);
					Log.d("1", "name : "+fName);
				}
				// A null bitmap means the file could not be decoded; nothing is copied or
				// previewed and willUpload stays null.
				willUpload = BitmapFactory.decodeFile(path);
				if (willUpload != null){
					// The copy goes into SelectChild.PATH under the name Utils.renameFile gives
					// for this path and display name.
					String rename = Utils.renameFile(path, fName);
					Utils.copyFile(new File(path), SelectChild.PATH +"/"+ rename);
					iv.setBackgroundResource(R.color.mWhite);
					iv.setImageBitmap(willUpload);
				}
			}else if(resultCode==RESULT_CANCELED){
				Log.d("1","image choose canceled");
			}
			break;
			
		}
	}


	/**
	 * Reads the DISPLAY_NAME column of the first row for the content Uri. managedQuery leaves the
	 * cursor's lifetime to the activity, and a Uri with no rows makes the read fail.
	 */
	private String getName(Uri uri) {
		String[] projection = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
		.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}



	/**
	 * Same query as getName but for the DATA column, the file system path used by BitmapFactory
	 * and the copy step.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.ImageColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	
	/**
	 * flag 1 finishes the activity when the button is pressed; any other flag only closes the
	 * dialog.
	 */
	public void showDialog(String str, String str2, final int flag) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		//다이얼로그에 표시될 메세지
		ab.setMessage(str);
		ab.setPositiveButton(str2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1) {
					finish();
				}
			}
		});
		ab.show();
	}


}
