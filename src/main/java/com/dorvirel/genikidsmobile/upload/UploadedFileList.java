/*
 * Shows the logged-in institute's uploaded images, up to four slots, in a list with a delete
 * button per row. Every server round trip runs in an XMLMaster task: it posts the form fields in
 * values, parses the XML reply into the static idList and, for a download, builds one row per
 * filled slot. The rows are then published to the static drawables list that the adapter reads.
 * The activity's state field ("down" or "delete") chooses both the request and what onPostExecute
 * does. Each new task cancels the previous one, so only one request is in flight. A successful
 * delete chains into a fresh download.
 */
package com.dorvirel.genikidsmobile.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.InstDataList;
import com.dorvirel.genikidsmobile.data.InstDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UploadedFileList extends SherlockActivity{
	/**
	 * Read by the adapter's getCount, so the adapter is attached to the ListView only in setList,
	 * after onPostExecute has assigned this list.
	 */
	public static ArrayList<UploadedFileListItem> drawables = null;
	/**
	 * When true, the next onResume starts a new download and resets the flag, even if a task
	 * already exists.
	 */
	public static boolean refresh = false;
	/**
	 * Result of the last parse. deleteItem reads its first entry to resend the slots that are not
	 * being deleted.
	 */
	public static InstDataList idList = null;
	private ListView lv;
	private String state;
	private XMLMaster idXMLMaster = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Form fields for the next request. The capacity of 6 is only initial: a delete request holds
	 * 19 pairs (3 common fields plus 4 for each of the four slots).
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(6);
    private UploadedFileAdapter m_adapter = null;
	
    //캔슬
	@Override
	public void onPause(){
        // a download still running is cancelled here and started again in onResume
        if (idXMLMaster != null && idXMLMaster.getStatus() != AsyncTask.Status.FINISHED) {
        	// Dropping the reference makes onResume see null and start a new download.
        	idXMLMaster.cancel(true);
        	idXMLMaster = null;
        }
        
        super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// A download started later by onResume runs without any progress dialog; only download()
		// and deleteItem create one.
		if(progressDialog!=null) 
		progressDialog.dismiss();
	}

	@Override
	protected void onResume()
	{
	// onResume also runs right after onCreate. init has already started a task by then, so
	// idXMLMaster is non-null, refresh is false, and no second download starts. After onPause has
	// cancelled the task, the field is null and the list reloads.
	if(refresh || idXMLMaster == null){
		state = "down";
		 if (idXMLMaster != null) {
			 idXMLMaster.cancel(true);
			 idXMLMaster = null;
	  		}
	  		 idXMLMaster = new XMLMaster();
	  		 idXMLMaster.execute(state);
	  		refresh = false;
	}
		
		
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		
        // onPause always runs before this, so any unfinished task has already been cancelled; only
        // the reference is released here.
        idXMLMaster = null;
        
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploadedfilelist);

		init();
	}
	
	private void download(){
		state = "down";
		 // Cancelling this first-load dialog stops the task and finishes the whole activity,
		 // unlike the dialog shown for a delete.
		 progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76));
		 progressDialog.setCancelable(true);
   	     progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
   			  public void onCancel(DialogInterface dialog) {
   			    if (UploadedFileList.this.idXMLMaster != null) {
   			      UploadedFileList.this.idXMLMaster.cancel(true);
   			      UploadedFileList.this.idXMLMaster = null;
   			    }
   			    UploadedFileList.this.progressDialog.dismiss();
   			    finish();
   			  }

		});
 		 // Any earlier task is cancelled first, so a late result cannot overwrite this one.
 		 if (idXMLMaster != null) {
     	   idXMLMaster.cancel(true);
     	   idXMLMaster = null;
     	  }
     	  idXMLMaster = new XMLMaster();
     	  idXMLMaster.execute(state);
	}

	/**
	 * A flag of 1 closes the activity when the button is pressed; any other value only closes the
	 * dialog. Every caller here passes 2, so error messages leave the screen open.
	 */
	public void showDialog(String msg, String btnText, final int flag){
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) finish();
			}
		}).show();
	}
	
	/**
	 * The adapter is created here but not attached until the first download publishes drawables.
	 */
	private void init(){
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(buttonListener);
		
		Button button11 = (Button) findViewById(R.id.button2);
		button11.setOnClickListener(buttonListener);
		
		lv = (ListView) findViewById(R.id.listView1);
		m_adapter = new UploadedFileAdapter();
		download();
	}
	/**
	 * position is a slot index from 0 to 3, not a list row. The setattachments request always
	 * carries all four slots: the chosen slot goes out with an empty name and title and sizes of
	 * "0", and every other slot is copied unchanged from idList.get(0). This requires a download
	 * to have filled idList first.
	 */
	private void deleteItem(final int position){
		new AlertDialog.Builder(this)
		
		.setMessage(getString(R.string.msg79))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				state = "delete";
			    values.clear();
			    values.add(new BasicNameValuePair("cmd", "setattachments"));
			    values.add(new BasicNameValuePair("TTINO", MainActivity.loginData.getTTINO()));
			    values.add(new BasicNameValuePair("isUseAttachments", "1"));
			    
			   // Example: for position 2, slots 1, 2 and 4 keep their stored name, title, width
			   // and height, while the InstImage3 fields are sent empty.
			   if(position== 0){
				   values.add(new BasicNameValuePair("InstImage1", ""));
				   values.add(new BasicNameValuePair("InstImage1Title", ""));
				   values.add(new BasicNameValuePair("InstImage1Width", "0"));
				   values.add(new BasicNameValuePair("InstImage1Height", "0"));
			   }
			   else{
				   values.add(new BasicNameValuePair("InstImage1", UploadedFileList.idList.get(0).getInstImage1()));
				   values.add(new BasicNameValuePair("InstImage1Title", UploadedFileList.idList.get(0).getInstImage1Title()));
				   values.add(new BasicNameValuePair("InstImage1Width", UploadedFileList.idList.get(0).getInstImage1Width()));
				   values.add(new BasicNameValuePair("InstImage1Height", UploadedFileList.idList.get(0).getInstImage1Height()));
			   }
			    
			   if(position== 1){
				   values.add(new BasicNameValuePair("InstImage2", ""));
				   values.add(new BasicNameValuePair("InstImage2Title", ""));
				   values.add(new BasicNameValuePair("InstImage2Width", "0"));
				   values.add(new BasicNameValuePair("InstImage2Height", "0"));				   
			   }
			   else{
				   values.add(new BasicNameValuePair("InstImage2", UploadedFileList.idList.get(0).getInstImage2()));
				   values.add(new BasicNameValuePair("InstImage2Title", UploadedFileList.idList.get(0).getInstImage2Title()));
				   values.add(new BasicNameValuePair("InstImage2Width", UploadedFileList.idList.get(0).getInstImage2Width()));
				   values.add(new BasicNameValuePair("InstImage2Height", UploadedFileList.idList.get(0).getInstImage2Height()));  
			   }
			    
			   if(position== 2){
				   values.add(new BasicNameValuePair("InstImage3", ""));
				   values.add(new BasicNameValuePair("InstImage3Title", ""));
				   values.add(new BasicNameValuePair("InstImage3Width", "0"));
				   values.add(new BasicNameValuePair("InstImage3Height", "0"));				   
			   }
			   else{
				   values.add(new BasicNameValuePair("InstImage3", UploadedFileList.idList.get(0).getInstImage3()));
				   values.add(new BasicNameValuePair("InstImage3Title", UploadedFileList.idList.get(0).getInstImage3Title()));
				   values.add(new BasicNameValuePair("InstImage3Width", UploadedFileList.idList.get(0).getInstImage3Width()));
				   values.add(new BasicNameValuePair("InstImage3Height", UploadedFileList.idList.get(0).getInstImage3Height()));  
			   }
			    
			   if(position== 3){
				   values.add(new BasicNameValuePair("InstImage4", ""));
				   values.add(new BasicNameValuePair("InstImage4Title", ""));
				   values.add(new BasicNameValuePair("InstImage4Width", "0"));
				   values.add(new BasicNameValuePair("InstImage4Height", "0"));				  
			   }
			   else{
				   values.add(new BasicNameValuePair("InstImage4", UploadedFileList.idList.get(0).getInstImage4()));
				   values.add(new BasicNameValuePair("InstImage4Title", UploadedFileList.idList.get(0).getInstImage4Title()));
				   values.add(new BasicNameValuePair("InstImage4Width", UploadedFileList.idList.get(0).getInstImage4Width()));
				   values.add(new BasicNameValuePair("InstImage4Height", UploadedFileList.idList.get(0).getInstImage4Height()));  
			   }
			   
	    		 // Cancelling this dialog stops the delete request but keeps the screen open.
	    		 progressDialog = ProgressDialog.show(UploadedFileList.this, "", getString(R.string.msg76), true);
	    		 progressDialog.setCancelable(true);
	    	     progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    			  public void onCancel(DialogInterface dialog) {
	    			    progressDialog.dismiss();
	    			    if (idXMLMaster != null) {
	    			      idXMLMaster.cancel(true);
	    			      idXMLMaster = null;
	    			    }

	    			  }

	    			});
	      		 if (idXMLMaster != null) {
	      			 idXMLMaster.cancel(true);
	      			 idXMLMaster = null;
	    	  		}
	      		 idXMLMaster = new XMLMaster();
	    	  	 idXMLMaster.execute(state);
			} 
		})
		.setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			} 
		})
		.show();
	}

	
	private void setList(){
		lv.setAdapter(m_adapter);
	}

	private class UploadedFileAdapter extends BaseAdapter {
		public UploadedFileAdapter() {}
		@Override
		public int getCount() {
			return drawables.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Rows are not looked up by item or id; getView indexes drawables by position
			// directly.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and does not reuse convertView.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = new View(UploadedFileList.this);
			v = inflater.inflate(R.layout.row_uploadedfilelistitem, null);
			
			final int pos = position;
			
			TextView tv = (TextView) v.findViewById(R.id.contentsTxt);
			tv.setText(drawables.get(pos).title); 
			
			
			ImageView iv = (ImageView) v.findViewById(R.id.pic);
			iv.setBackgroundDrawable(drawables.get(pos).drawable); 
			
			ImageView bt = (ImageView) v.findViewById(R.id.deleteBtn);
			// rows skip empty image slots, so delete by the item's slot number
			final int posi = drawables.get(pos).id - 1;
			// Example: if slot 1 is empty, the rows are slots 2, 3 and 4. Row 0 has id 2, so posi
			// is 1 and the delete blanks InstImage2.
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("clicked");
					deleteItem(posi);
				}
			});
			
			return v;
		}
	}

	/**
	 * The string passed to execute is not read; both doInBackground and onPostExecute go by the
	 * activity's state field, which deleteItem and download set before each start.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {
	  // the rows a download makes, empty if none came; the adapter's list takes them on the UI thread
	  private ArrayList<UploadedFileListItem> rows = new ArrayList<UploadedFileListItem>();
	  
	  @Override
	  protected Void doInBackground(String... params) {
		 
	    // idList is assigned on the background thread, and onPostExecute reads it afterwards on
	    // the UI thread.
	    idList = getData();
	    // With no parse result, rows stays empty.
	    if(idList == null) return null;
	    // For a download, slots are checked in order 1 to 4, and only those with a non-empty name
	    // become rows, each keeping its fixed slot number as id. For a delete nothing is built
	    // here; onPostExecute checks the reply.
	    if(idList.size() != 0){
	    	if(state.equals("down")){
		    	rows =  new ArrayList<UploadedFileListItem>();
		    	if(idList.get(0).getInstImage1() != null && !idList.get(0).getInstImage1().equals("")){
		    		UploadedFileListItem ufli = new UploadedFileListItem();
		    		// A resize of 2 becomes inSampleSize, which halves each side: an 800x600 image
		    		// decodes to 400x300.
		    		ufli.drawable = getDrawable(idList.get(0).getInstImage1(),2);
			    	ufli.title = idList.get(0).getInstImage1Title();
			    	ufli.w = idList.get(0).getInstImage1Width();
			    	ufli.h = idList.get(0).getInstImage1Height();
			    	ufli.id = 1;
			    	rows.add(ufli);
		    	}
		    	if(idList.get(0).getInstImage2() != null && !idList.get(0).getInstImage2().equals("")){
		    		UploadedFileListItem ufli = new UploadedFileListItem();
		    		ufli.drawable = getDrawable(idList.get(0).getInstImage2(),2);
			    	ufli.title = idList.get(0).getInstImage2Title();
			    	ufli.w = idList.get(0).getInstImage2Width();
			    	ufli.h = idList.get(0).getInstImage2Height();
			    	ufli.id = 2;
			    	rows.add(ufli);
		    	}
		     	if(idList.get(0).getInstImage3() != null && !idList.get(0).getInstImage3().equals("")){
		     		UploadedFileListItem ufli = new UploadedFileListItem();
		     		ufli.drawable = getDrawable(idList.get(0).getInstImage3(),2);
			    	ufli.title = idList.get(0).getInstImage3Title();
			    	ufli.w = idList.get(0).getInstImage3Width();
			    	ufli.h = idList.get(0).getInstImage3Height();
			    	ufli.id = 3;
			    	rows.add(ufli);
			    	}
		     	if(idList.get(0).getInstImage4() != null && !idList.get(0).getInstImage4().equals("")){
		     		UploadedFileListItem ufli = new UploadedFileListItem();
		     		ufli.drawable = getDrawable(idList.get(0).getInstImage4(),2);
			    	ufli.title = idList.get(0).getInstImage4Title();
			    	ufli.w = idList.get(0).getInstImage4Width();
			    	ufli.h = idList.get(0).getInstImage4Height();
			    	ufli.id = 4;
			    	rows.add(ufli);
		     	}
	    	}
	    	else if(state.equals("delete")){
	    		
	    	}
	    	
	    }
	    
	    return null;
	  }

	  /**
	   * Does network I/O, so it is only called from doInBackground. The file name is URL-encoded
	   * as UTF-8, so "a b.jpg" becomes "a+b.jpg". On a MalformedURLException or IOException, or
	   * when the data cannot be decoded, the bitmap stays null and a BitmapDrawable wrapping null
	   * is still returned.
	   */
	  public Drawable getDrawable(String urlname,int resize) {
		  	Bitmap bitmap = null;
			try {
					URL url = new URL("https://www.app-host.example/file/AttachedFile_Image/"+URLEncoder.encode(urlname,"UTF-8"));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = resize;
					bitmap = BitmapFactory.decodeStream(url.openStream(), null, options);
					
					
				
			} catch (MalformedURLException e) {

			} catch (IOException e) {

			}
			
			return new BitmapDrawable(bitmap);
		}

	  @Override
	  protected void onPostExecute(Void result) {

	    // Runs on the UI thread. After a download, rows replace drawables and the adapter is
	    // attached again. An empty reply shows an error dialog; each failure path shows its own
	    // code.
	    if(state.equals("down")){
		    drawables = rows;
		    setList();
		    if(progressDialog!=null)
		    progressDialog.dismiss();
		    if (idList.size() == 0) {
		        showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 115001", getString(R.string.ok), 2);
		    	
		    } 
		    else {
		        m_adapter.notifyDataSetChanged();
		    }
	    }
	    else if(state.equals("delete")){
	    	if(idList.size() == 0){
	    		if(progressDialog!=null)
	    			  progressDialog.dismiss();
	    		showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 115002", getString(R.string.ok), 2);     
	    	}
	    	else{
	    		// Success is recognised only by the reply message containing "ok.". The new
	    		// download replaces this task, and the delete's progress dialog stays open until
	    		// that download's onPostExecute dismisses it.
	    		if(idList.get(0).getMessage().contains("ok.")){
	    			//총 몇개 삭제하던간에 새로 받는다.
	    			state = "down";
	    	    	 if (idXMLMaster != null) {
	    	    		   idXMLMaster.cancel(true);
	    	    		   idXMLMaster = null;
	    	    	  		}
	    	    	  	 idXMLMaster = new XMLMaster();
	    	    	  	 idXMLMaster.execute(state);
	    	    	   } 
	    	     else{
	    	    	 if(progressDialog!=null)
	    	    		 progressDialog.dismiss();
	    	    	 showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 115003", getString(R.string.ok), 2); 
	    	     }	 
	    	}
	    }

	    
	  }

	  /**
	   * For a download, values is reset to the command and TTINO. For a delete, it is posted as
	   * deleteItem left it. Any exception from the client leaves line null; a non-null reply is
	   * logged before it is returned.
	   */
	  private String prepareXML() {
	    String line = null;
	    
	    try{
		    if(state.equals("down")){    	
			    values.clear();
				values.add(new BasicNameValuePair("cmd", "getInstituteIntro"));
				values.add(new BasicNameValuePair("TTINO",MainActivity.loginData.getTTINO() ));
				
		    }
		    else if(state.equals("delete")){
		    }
				HttpRequestClient client = new HttpRequestClient("https://www.app-host.example/Mobile/android/?", "POST");
				line = client.excute(values);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    if (line != null) 
	    	TextLog.o(line);
	    return line;
	  }

	  /**
	   * On a parse error the exception is printed and whatever the handler collected so far is
	   * still returned.
	   */
	  private InstDataList getData() {
	    String XML = prepareXML();
	    // parse
	    InstDataXMLHandler myXMLHandler = null;
	    try {
	      SAXParserFactory spf = SAXParserFactory.newInstance();
	      SAXParser sp = spf.newSAXParser();
	      XMLReader xr = sp.getXMLReader();
	      // do not resolve external entities; ignored where the parser lacks these features
	      try {
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      } catch (Exception ignored) {
	      }
	      myXMLHandler = new InstDataXMLHandler();
	      xr.setContentHandler(myXMLHandler);
	      // getBytes uses the platform default charset to turn the reply back into bytes for the
	      // parser.
	      ByteArrayInputStream is =  new ByteArrayInputStream(XML.getBytes()); 
	      xr.parse(new InputSource(is));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

	    return myXMLHandler.getList();
	  }
	}
	
	/**
	 * button1 closes the screen, and button2 opens UploadFile. Returning from UploadFile reloads
	 * the list only if refresh is set or the running task was cancelled in onPause.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.button1:
				finish();
				break;
				
			case R.id.button2:
				Intent i = new Intent(UploadedFileList.this,UploadFile.class);
				startActivity(i);
				break;
				}
			}
	};
}
