/*
 * Shows one album picture with its subject and target date, and lets the user save it to the
 * gallery, share it or close the screen. On creation, the activity builds POST parameters from the
 * intent's "ttaiseq" extra, shows a cancelable progress dialog and starts a background task. That
 * task downloads the image and fetches and parses the album XML into shared fields. Back on the UI
 * thread, it fills in the title, date and image, or shows an error dialog that finishes the
 * activity. Pausing, or cancelling the dialog, cancels the task; the save and share buttons act
 * only once the bitmap field is set.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.AlbumData;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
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

public class AlbumPictureViewer extends Activity {
	private ImageView iv;
	private Bitmap bmp=null;
	private ProgressDialog m_ProgressDialog;
	private XMLMaster xml =new XMLMaster(); 
	private TextView titleTxt;
	private TextView dateTxt;
	private String imagename;
	private AlbumDataList AlbumDataList;
	private String title;
	private String date;
	/**
	 * Request parameters, filled in init before the task starts and read by prepareXML on the
	 * worker thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	@Override
	protected void onPause(){
		// Cancelling with true may interrupt the worker thread; no code in this class starts a new
		// task after a pause.
		if(xml!=null){
			xml.cancel(true);
			xml=null;
		}
		super.onPause();
	}
	@Override
	protected void onStop(){
		super.onStop();
		if(m_ProgressDialog!=null){
			m_ProgressDialog.dismiss();
		}
	}
	@Override 
	public void onDestroy(){
		xml=null;
		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albumpictureviewer);
		init();
		setButtons();
	}

	private void init(){
		Intent intent = getIntent();
		String TTAISEQ = intent.getStringExtra("ttaiseq");
		imagename = intent.getStringExtra("image");

		titleTxt=(TextView)findViewById(R.id.titleTxt);
		dateTxt = (TextView) findViewById(R.id.dateTxt);
		iv = (ImageView) findViewById(R.id.image);
		// Clearing first keeps a repeated init from stacking duplicate parameters.
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getAlbumContents_R"));
		values.add(new BasicNameValuePair("TTAISEQ", TTAISEQ));

		//데이터 로딩
		m_ProgressDialog = ProgressDialog.show(AlbumPictureViewer.this, "", getString(R.string.msg76), true);

		//파서의 작업을 중단 시킬 수 있도록 
		m_ProgressDialog.setCancelable(true);
		// Backing out of the dialog also stops the background task, so the parser's work can be
		// abandoned.
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog!=null){
					m_ProgressDialog.dismiss();  
				}
				if(xml!=null){
					xml.cancel(true);
					xml=null;
				}
			}
		});

		// Any earlier task is cancelled and replaced, because one AsyncTask instance can execute
		// only once.
		if(xml!=null){
			xml.cancel(true);
			xml=null;
		}
		
		xml = new XMLMaster();
		// The value "pic" becomes params[0]; the request itself is built from the values list.
		xml.execute("pic");
	}


	private void shareImage(Uri uri){
		Intent i=new Intent(Intent.ACTION_SEND);  
		i.setType("image/jpeg");  
		i.putExtra(Intent.EXTRA_STREAM, uri); 
		startActivity(Intent.createChooser(i, "Share via")); 
	}

	private void saveImage(Bitmap bitmap, String title, String desc) { 
		// The toast is shown whatever insertImage returns.
		MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, desc); 
		Toast.makeText(this, getString(R.string.msg42), Toast.LENGTH_SHORT).show();
	} 


	private void setButtons(){
		ImageView bt1 = (ImageView)findViewById(R.id.btSave);
		bt1.setOnClickListener(mListener2);

		ImageView bt2 = (ImageView)findViewById(R.id.btShare);
		bt2.setOnClickListener(mListener1);

		ImageView bt3 = (ImageView)findViewById(R.id.btClose);
		bt3.setOnClickListener(mListener3);
	}


	private View.OnClickListener mListener1 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(bmp!=null){
				// The bitmap is first written to the media store to get a content URI, which
				// ACTION_SEND needs in EXTRA_STREAM.
				String suri=MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "tmp_geni", "tmp_geni"); 
				shareImage(Uri.parse(suri));
			}else{
				TextLog.o("bmp is null");
			}
		}

	};

	private View.OnClickListener mListener2 = new View.OnClickListener(){
		public void onClick(View v) {
			if(bmp!=null){
				saveImage(bmp, title, "geni Image");
			}else{
				TextLog.o("bmp is null");
			}
		}

	};

	
	private View.OnClickListener mListener3 = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};

	/**
	 * When flag is 1, pressing the button finishes the activity; any other flag only closes the
	 * dialog.
	 */
	public void showDialog(String msg,String btnText, final int flag){

		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  

				if(flag==1){
					finish();
				}

			}

		})
		.show();
	}

	private class XMLMaster extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {

			// Runs off the UI thread: the image is downloaded first, then the album data is
			// fetched, and both are stored in activity fields for onPostExecute.
			bmp=downloadBitmap("https://www.albumhost.example/file/Album_Image/", imagename, 1);
			AlbumDataList=getData(params[0]);
			Log.d("1", "size: "+AlbumDataList.size());
			Log.d("1", "params[0]: "+params[0] );

			// Nothing was parsed, so the dialog is dismissed here; onPostExecute then reports the
			// error.
			if(AlbumDataList.size()==0){
				if(m_ProgressDialog!=null){
					m_ProgressDialog.dismiss();
				}
			}
			return null;
		}

		/**
		 * resize is passed to BitmapFactory as inSampleSize, so 1 decodes at full size and 2 would
		 * halve the width and height. Any URL or stream failure returns null.
		 */
		private Bitmap downloadBitmap(String urlname, String filename, int resize) {

			Bitmap Result;

			try {
				// The filename is URL-encoded before being appended, so "a b.jpg" becomes
				// "a+b.jpg".
				String s = urlname + URLEncoder.encode(filename, "UTF-8");	
				URL url = new URL(s);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize=resize;
				// decode 한다.
				Result = BitmapFactory.decodeStream(url.openStream(), null, options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Result = null;
			} catch (IOException e) {
				e.printStackTrace();
				Result = null;
			}

			return Result;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(m_ProgressDialog!=null){
				m_ProgressDialog.dismiss();
			}

			// An empty list shows an error dialog with a code, and pressing OK finishes the
			// activity.
			if(AlbumDataList.size()==0){
				showDialog(getString(R.string.msg1)
						+" "+getString(R.string.errcodeName)+": 306004",getString(R.string.ok),1);
			}else{
				// Only the first parsed entry supplies the subject and date; title also becomes
				// the media-store title on save.
				titleTxt.setText(AlbumDataList.get(0).getAlbumSubject());
				dateTxt.setText(AlbumDataList.get(0).getAlbumTargetDate());

				title=AlbumDataList.get(0).getAlbumSubject();
				date=AlbumDataList.get(0).getAlbumTargetDate();
				if(bmp!=null){
					iv.setImageDrawable(new BitmapDrawable(getResources(), bmp));
				}else{
					// The album data loaded but the image did not, so the screen is closed through
					// the dialog.
					showDialog(getString(R.string.msg2),getString(R.string.ok),1);
					TextLog.o("306005");
				}
			}
		}

		private String prepareXML(String id){

			HttpRequestClient client=new HttpRequestClient("https://www.albumhost.example/Mobile/android/?","POST");
			// The client's result may be null, as the check below allows.
			String line=client.excute(values);

			if(line!=null){
				Log.d("1", line);
			}
			return line;	
		}

		private AlbumDataList getData(String id){

			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			AlbumDataXMLHandler myXMLHandler = null;
			// The response is parsed with SAX into the handler's list. Parse exceptions are
			// swallowed, so the handler returns whatever it had collected before the failure.
			String XML=prepareXML(id);

			try{
				spf=SAXParserFactory.newInstance();
				sp=spf.newSAXParser();
				xr=sp.getXMLReader();
				myXMLHandler=new AlbumDataXMLHandler();  //만들어둔 xml파서를 객체화
				xr.setContentHandler(myXMLHandler);
				// getBytes uses the platform default charset to turn the response text back into
				// bytes for the parser.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			}catch(Exception e){}
			return myXMLHandler.getList();
		}

	}
}
