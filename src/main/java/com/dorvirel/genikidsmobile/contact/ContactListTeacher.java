/*
 * Activity that lists a teacher's class contacts. Each time it resumes, it shows a cancellable
 * progress dialog and starts a background task. The task posts a request to the server, parses the
 * XML reply with a SAX handler into ctList, and loads one bitmap per contact into bitmaps. When
 * the task finishes on the UI thread, it either binds the list adapter or, if the list is empty,
 * shows a dialog that closes the screen. Tapping a row sends that contact's fields and PNG-encoded
 * photo to ContactViewTeacher. ctList and bitmaps are written by the background thread and read by
 * the adapter and the click listener only after onPostExecute.
 */
package com.dorvirel.genikidsmobile.contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ContactDataXMLHandler;
import com.dorvirel.genikidsmobile.data.ContactList;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @category contact list for teacher
 *
 */
public class ContactListTeacher extends SherlockActivity {

	private ContactList ctList = null;
	/**
	 * Parallel to ctList, so index i holds the photo of contact i; allocated only when the list is
	 * non-empty.
	 */
	private Bitmap[] bitmaps = null;
	private ContactXMLMaster contactXMLMaster = null;
	private ProgressDialog progressDialog = null;
	
	
	/**
	 * The position indexes ctList and bitmaps in the same order the adapter shows rows. The three
	 * mobile parts are joined with hyphens, e.g. "010", "1234", "5678" becomes "010-1234-5678".
	 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener(){		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(view.getContext(), ContactViewTeacher.class);
			i.putExtra("childName", ctList.get(position).getChildName());
			i.putExtra("parentName", ctList.get(position).getParentName());
			String phoneNumber = ctList.get(position).getMobile1() + "-" + ctList.get(position).getMobile2() + "-" + ctList.get(position).getMobile3();
			i.putExtra("phoneNumber", phoneNumber);
			i.putExtra("photo", getPicByte(position));
			i.putExtra("TTCID", ctList.get(position).getTTCID());
			i.putExtra("Memo", ctList.get(position).getMemo());
			startActivity(i);
		}
	};
	
	/**
	 * Returns null when no bitmap is held at this position, for example when downloadBitmap
	 * failed. Otherwise it encodes the bitmap as PNG, which is lossless, so the quality value 100
	 * has no effect.
	 */
	private byte[] getPicByte(int position) {
		if(bitmaps[position] == null){
			TextLog.o("getpicbyte is null");
			return null;
		}else{
			Bitmap bmp = bitmaps[position];
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    byte[] byteArray = stream.toByteArray();

			return byteArray;
		}
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlistteacher);
				
		setButtons();		
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume refetches the list whenever the screen returns to the foreground,
		// such as after coming back from ContactViewTeacher.
		download();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog from staying attached after the activity leaves the
		// screen.
		if(progressDialog != null) progressDialog.dismiss();
	}
	
	
	
	/**
	 * 
	 * setting button on the contacts screen.
	 */
	private void setButtons() {
		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(finishListener);
	}
	
	private View.OnClickListener finishListener =  new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};
	
	
	
	
	/**
	 * 
	 * @category start loading the contact list
	 */
	private void download() {
			
			progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76));
			progressDialog.setCancelable(true);
			// Cancelling the loading dialog also cancels the task and closes the screen, so the
			// user never sees a half-loaded list.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					if(contactXMLMaster != null){
						contactXMLMaster.cancel(true);
						contactXMLMaster = null;
					}
					progressDialog.dismiss();
					finish();
				}
			});
			// A cancelled AsyncTask never reaches onPostExecute, so only the newest task can bind
			// the list.
			if(contactXMLMaster != null){
				contactXMLMaster.cancel(true);
				contactXMLMaster = null;
			}
			contactXMLMaster = new ContactXMLMaster();
			// The "" argument is passed through, but doInBackground does not read it.
			contactXMLMaster.execute("");
		
	}

	
	
	/**
	 * Called only from onPostExecute, once ctList and bitmaps are filled for the adapter.
	 */
	private void setList(){
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new CustomListAdapter(this));
		lv.setOnItemClickListener(mItemListener);		
	}
	
	
	
	/**
	 *@category download child list
	 */
	private class ContactXMLMaster extends AsyncTask<String, Void, Void>{
		
		/**
		 * Runs off the UI thread. Bitmaps are fetched only when the parsed list has entries.
		 */
		protected Void doInBackground(String... params) {
			
			ctList = getData();
			if(ctList.size() == 0){
											
			}else{
				getBitmaps();
			}
			return null;
		}
		
		private void getBitmaps() {
			bitmaps = new Bitmap[ctList.size()];
			for(int i = 0; i < ctList.size(); i++){
				// A null or empty image name falls back to the bundled frame drawable. Otherwise
				// the name is appended to the image folder URL.
				if(ctList.get(i).getChildImage() == null || ctList.get(i).getChildImage().equals("")){
					bitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.contents_teacher_picture_frame_backfroud);				}else{
					// A resize of 1 sets inSampleSize to 1, so the image is decoded at full size.
					bitmaps[i] = downloadBitmap("https://www.kidsapp.example/file/Member_Image/" + ctList.get(i).getChildImage(), 1);
				}
			}
		}
		/**
		 * Runs on the UI thread. An empty list shows msg1 with flag 1, so pressing the button
		 * closes the screen.
		 */
		protected void onPostExecute(Void result){
			if(ctList.size() == 0){
				if(progressDialog != null) progressDialog.dismiss();
				showDialog(getString(R.string.msg1), getString(R.string.ok), 1);
				TextLog.o("214001");
			}else{
				setList();
				if(progressDialog != null) progressDialog.dismiss();
			}
		}
		
		/**
		 * Returns null on a malformed URL, an I/O error, or data BitmapFactory cannot decode. A
		 * resize of 2 would halve each dimension.
		 */
		public Bitmap downloadBitmap(String urlname, int resize){
			Bitmap Result = null;
			try {
				URL url = new URL(urlname);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = resize;
				Result = BitmapFactory.decodeStream(url.openStream(), null, options);
			} catch (MalformedURLException e) {
				Result = null;
			} catch (IOException e) {
				Result = null;
			}
			return Result;
		}
		
		/**
		 * Posts cmd=getClassContactList and the logged-in TTCNO. It returns the response text, or
		 * null if the request throws.
		 */
		private String prepareXML(){
			String line = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(2);
				values.add(new BasicNameValuePair("cmd", "getClassContactList"));
				values.add(new BasicNameValuePair("TTCNO", MainActivity.loginData.getTTCNO()));
				
				HttpRequestClient client = new HttpRequestClient("https://www.kidsapp.example/Mobile/android/?", "POST");
				line = client.excute(values);
			} catch(Exception e){
				e.printStackTrace();
			}
			if(line != null){
				TextLog.o(line);
			}
			return line;
		}
		
		/**
		 * Returns whatever list the handler built from the reply. Parse errors are only logged, so
		 * a partly parsed reply still yields the entries read before the error.
		 */
		private ContactList getData() {
					
			// getting xml data
			String XML = prepareXML();
			
			ContactDataXMLHandler myXMLHandler = null;
			try{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities in the server response
				try {
					// If the reader rejects either feature, the error is logged and parsing
					// continues with the reader's defaults.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				myXMLHandler = new ContactDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				// getBytes uses the platform default charset to turn the reply back into bytes for
				// the parser.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return myXMLHandler.getList();
		}
		
	
		
	}
	
	
	/**
	 * Rows are bound straight from the outer ctList and bitmaps fields, so the adapter must be
	 * created only after the task has filled them.
	 */
	private class CustomListAdapter extends BaseAdapter{
		
		private Context mContext = null;
		public CustomListAdapter(Context context){
			mContext = context;
		}
		
		
		public int getCount() {
			return ctList.size();
		}

		
		/**
		 * Rows are identified by position, and the click listener reads ctList directly, so no
		 * item object is returned here.
		 */
		public Object getItem(int position) {
			return null;
		}

		
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * Inflates a fresh row layout on each call instead of using convertView.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = new View(mContext);
			
			v = inflater.inflate(R.layout.row_teachercontactlistitem, null);
			
			final int pos = position;
			TextView tv = (TextView) v.findViewById(R.id.nameTxt);
			tv.setText(ctList.get(pos).getChildName() + " " + getString(R.string.childAdress));
			
			tv = (TextView) v.findViewById(R.id.phoneTxt);
			String phoneNumber = ctList.get(pos).getMobile1() + "-" + ctList.get(pos).getMobile2() + "-" + ctList.get(pos).getMobile3();
			tv.setText(phoneNumber);

			ImageView iv = (ImageView) v.findViewById(R.id.bt);
			// The button image is sized to 20% of the screen width from SplashScreen.WIDTH, e.g.
			// 720 px gives 144 px.
			iv.getLayoutParams().width = (int) (SplashScreen.WIDTH * 0.2f);

			iv = (ImageView) v.findViewById(R.id.pic);
			// The photo is sized to 20% of SplashScreen.HEIGHT, e.g. 1280 px gives 256 px.
			iv.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.2f);
	
			iv.setBackgroundDrawable(new BitmapDrawable(bitmaps[pos]));
			return v;
		}
		
		
	}


/**
 * 
 * @category show dialog.
 * @param msg
 * @param btnText
 * @param flag 	1 closes this screen when the button is pressed
 */
public void showDialog(String msg, String btnText, final int flag){
	// With flag 1 the button finishes the activity. Any other value only closes the dialog.
	new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1){
					finish();
				}
			}
		})
		.show();
	}

}
