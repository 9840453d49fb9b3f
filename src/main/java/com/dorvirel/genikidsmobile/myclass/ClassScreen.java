/*
 * Loads the logged-in user's class details from the server on a background task, then fills the
 * teacher header and a grid of the class's children. init builds the POST parameters
 * ("getMyClassInfo" plus the TTCID from the login data) and starts XMLMaster. That task posts the
 * parameters, parses the XML reply into a ClassDataList, and downloads the teacher photo and each
 * child photo at half size. Its onPostExecute fills the views and appends the children to
 * m_orders, the list ImageAdapter draws. onPause cancels an unfinished task and sets xml to null,
 * and onResume starts a fresh one whenever xml is null.
 */
package com.dorvirel.genikidsmobile.myclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.album.AlbumListItem;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ClassData;
import com.dorvirel.genikidsmobile.data.ClassDataList;
import com.dorvirel.genikidsmobile.data.ClassDataXMLHandler;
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

/**
 * Shows the class information.
 * 
 * Top: layout for teacher and class info
 * Bottom: gridview layout for albumitem components
 *
 * An empty server answer shows an error dialog and logs code 309001.
 */
public class ClassScreen extends SherlockActivity {
	private TextView classTxt;
	private ImageView teacherImage;
	private TextView nameTxt;
	private TextView schoolTxt;
	private TextView introTxt;
	
	/**
	 * Passed to the task as its only argument; the request body itself comes from values, not from
	 * this string.
	 */
	private String state;
	/**
	 * POST parameters that prepareXML sends on every run; init clears and refills them before the
	 * first load.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	private XMLMaster xml = new XMLMaster();
	private ImageAdapter m_adapter;
	/**
	 * Same list object the adapter holds; only onPostExecute adds to it, so the grid stays empty
	 * until a load completes.
	 */
	private ArrayList<AlbumListItem> m_orders = null;
	/**
	 * One slot per parsed record; slots for records without a child name stay null and are never
	 * shown.
	 */
	private AlbumListItem[] albumItems = null;
	private ProgressDialog m_ProgressDialog;
	private ClassDataList classDataList;
	private String phonenum;
	@Override
	protected void onPause()
	{
		// A finished task is kept, so the following onResume sees a non-null xml and does not load
		// again.
		if (xml != null && xml.getStatus() != AsyncTask.Status.FINISHED)
		{
			xml.cancel(true);
		    xml = null;
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// a load cancelled by onPause before it finished starts again
		if (xml == null)
		{
			// The dialog was created in init and may have been dismissed by onStop, so it is shown
			// again for the restarted load.
			m_ProgressDialog.show();
			xml = new XMLMaster();
			xml.execute(state);
		}
	}
	
	@Override
    protected void onStop()
    {
        super.onStop();

        if(m_ProgressDialog != null)
        {
            m_ProgressDialog.dismiss(); 
        }
    }
	
	@Override
    public void onDestroy ()
    {
    	xml = null;
    	super.onDestroy();
    }
	
	private View.OnClickListener mBtListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call; phonenum is assigned in onPostExecute.
				Uri number = Uri.parse("tel:"+phonenum);
		         Intent i = new Intent(Intent.ACTION_DIAL,
		        		 number);
		         startActivity(i);
				break;
			case R.id.button2:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classscreen);
		init ();
	}

	/**
	 * Binds views and listeners, prepares the request and progress dialog, then starts the first
	 * load.
	 */
	private void init () {
		m_orders = new ArrayList<AlbumListItem>();
		this.m_adapter = new ImageAdapter(this, m_orders);
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(m_adapter);

    	teacherImage = (ImageView) findViewById(R.id.imageView1);
    	
    	nameTxt = (TextView) findViewById(R.id.textView1);
        schoolTxt = (TextView) findViewById(R.id.textView2);
        classTxt = (TextView) findViewById(R.id.textView3);
        introTxt = (TextView) findViewById(R.id.textView4);
        // Lets a long class introduction scroll inside its TextView.
        introTxt.setMovementMethod(new ScrollingMovementMethod());

        ImageView callBtn = (ImageView) findViewById(R.id.button1);
        callBtn.setOnClickListener(mBtListener);
        Button menu = (Button) findViewById(R.id.button2);
        menu.setOnClickListener(mBtListener);

        values.clear();
        values.add(new BasicNameValuePair("cmd", "getMyClassInfo"));
        values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));

        m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
        m_ProgressDialog.setCancelable(true);
		// Cancelling the dialog also cancels the load and nulls xml, so the next onResume starts
		// it again.
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog!=null) m_ProgressDialog.dismiss();
				if(xml!=null)
		        {
		            xml.cancel(true);
		            xml=null;
		        }
			}
			
		});
        
    	state = "classinfo";
    	// The field initializer has already created an unstarted task, so on first init this
    	// branch cancels it before a new one is started.
    	if (xml != null)
        {
            xml.cancel(true);
            xml = null;
        }

        xml = new XMLMaster();
		xml.execute(state);
        
	}
    
    /**
     * With flag 1 the button also closes the activity; any other flag only closes the dialog.
     */
    public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(
				btnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(flag==1)
						{
							finish();
						}
					}
				}).show();
	}
    
	/**
	 * bitmap and loaded are filled in doInBackground and read in onPostExecute, which AsyncTask
	 * runs on the UI thread after the background work ends.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {
		Bitmap bitmap = null;
		ArrayList<AlbumListItem> loaded = new ArrayList<AlbumListItem>();
		 @Override
		 protected Void doInBackground(String... arg0) {
			 classDataList = getData(arg0[0]);
			 Log.d("1", "params[0]: " + arg0[0]);
			 Log.d("1", "size: " + classDataList.size());
			 // An empty list stops the work here; onPostExecute shows the error for this case.
			 if(classDataList.size() == 0) return null;
			 // The teacher's data always comes from the last record; with 4 records, index 3
			 // supplies the name, intro, phone and photo.
			 int lastindex = classDataList.size()-1;
			 String teacherimage = classDataList.get(lastindex).getTeacherimage();
			 if(teacherimage != null && teacherimage.length() > 0)
				 bitmap = downloadBitmap("https://www.kidsclass.example/file/TeacherProfile_Image/", classDataList.get(lastindex).getTeacherimage(), 2);
			 // A record becomes a grid item only if it has a child name; names "A", "", "B" give
			 // two items, and the middle slot stays null.
			 albumItems = new AlbumListItem[lastindex+1];
	 		 for (int i = 0; i < lastindex+1; i++) {
	 			 String childname = classDataList.get(i).getChildName();
	 			 if(childname != null && childname.length() > 0) {
		 			 albumItems [i] = new AlbumListItem();
		 			 albumItems[i].setTitle(classDataList.get(i).getChildName());
		 			 String childimage = classDataList.get(i).getChildImage();
		 			 if(childimage != null && childimage.length() > 0) {
			 			 Bitmap bt = downloadBitmap("https://www.kidsclass.example/file/Member_Image/", classDataList.get(i).getChildImage(), 2);
			 			 albumItems[i].setBitmap( bt );
		 			 }
		 			 loaded.add(albumItems[i]);
	 			 }
	 		 }
	 		 
			 return null;
		 }
		 
		 /**
		  * Appends the encoded file name to the base URL and decodes at inSampleSize 2, which
		  * halves width and height; returns null when the URL or network fails or the data cannot
		  * be decoded.
		  */
		 private Bitmap downloadBitmap( String urlname, String filename, int resize ) {
			 	final BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inSampleSize = resize;
			    Bitmap bitmap = null;

			    try {
			 	   // Form encoding turns a space into "+", so "my pic.jpg" becomes "my+pic.jpg".
			 	   urlname += URLEncoder.encode(filename, "UTF-8");
			 	   URL url = new URL(urlname);
			 	   bitmap = BitmapFactory.decodeStream( url.openStream(), null, options);
			    } catch (MalformedURLException e) {
			 	   e.printStackTrace();
			    } catch (IOException e) {
			 	   e.printStackTrace();
			    }

			    return bitmap;
		 }
		 
		 @Override
          protected void onPostExecute (Void unused) {
              
              if(m_ProgressDialog != null)
              {
                  m_ProgressDialog.dismiss(); 
              }
              // AsyncTask skips onPostExecute for a cancelled task, so this only handles loads
              // that completed.
              if (classDataList.size() == 0)
              {
            	  showDialog(getString(R.string.msg1),getString(R.string.ok),1);
            	  TextLog.o("309001");
              }
              else {
            	int lastindex = classDataList.size() - 1;
            	nameTxt.setText("["+getString(R.string.strRdItem2MainActivity)+"] "+classDataList.get(lastindex).getTeachername());
          		schoolTxt.setText(MainActivity.loginData.getInstname());
          		classTxt.setText(MainActivity.loginData.getClassname());
          		introTxt.setText(classDataList.get(lastindex).getClassintro());
          		if( bitmap != null ) teacherImage.setImageBitmap(bitmap);
          		
          		// The three phone parts are joined with no separator; "010", "1234", "5678" give
          		// "01012345678".
          		phonenum = classDataList.get(lastindex).getPhone1()+classDataList.get(lastindex).getPhone2()+classDataList.get(lastindex).getPhone3();
          		// the list the GridView shows changes here, on its own thread
          		m_orders.addAll(loaded);
          		m_adapter.notifyDataSetChanged();
            	  
              }
	          
		 }
		 
		/**
		 * Posts values through HttpRequestClient and returns the raw reply, logging it only when
		 * it is non-null.
		 */
		private String prepareXML(String selectedState) {
			String XML = "";
			
			HttpRequestClient myClient = new HttpRequestClient("https://www.kidsclass.example/Mobile/android/?", "POST");

			XML = myClient.excute(values);

			if (XML != null)
				TextLog.o(XML);

	        return XML;
			
		}

		/**
		 * Parses the reply with a SAX reader into ClassDataXMLHandler; any parse exception is
		 * swallowed, so the result is whatever the handler collected before the failure.
		 */
		private ClassDataList getData(String selectedState) {
			String XML = prepareXML(selectedState);

	        ClassDataXMLHandler myXMLHandler = null;
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new ClassDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				
			   	// getBytes uses the platform's default charset to turn the reply back into bytes.
			   	ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
			   	InputSource in = new InputSource(is);
	    		xr.parse(in);
			}
			catch (Exception e)
			{
				
			}
			
			return myXMLHandler.getList();
		}
	 }
	
	/**
	 * getCount reads m_orders and getView reads items; init passes the same list to both, so they
	 * agree.
	 */
	private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<AlbumListItem> items;
        private LayoutInflater inflater;

        public ImageAdapter(Context c, ArrayList<AlbumListItem> items) {
            mContext = c;
            this.items = items;
            inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
        	return m_orders.size();
        }

        /**
         * Returns null, so items cannot be fetched through the adapter; getView reads the list
         * directly.
         */
        public Object getItem(int position) {
        	return null;
        }

        public long getItemId(int position) {
        	return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	if (convertView == null) {
    			convertView = inflater.inflate(R.layout.grid_item_classscreen, parent, false);
    		}
    		TextView textView = (TextView) convertView
    				.findViewById(R.id.grid_item_label);
    		textView.setText(items.get(position).getTitle());

    		ImageView imageView = (ImageView) convertView
    				.findViewById(R.id.grid_item_image);
    		
    		// Square thumbnail at 22% of SplashScreen.WIDTH; a width of 720 gives (int)158.4 = 158
    		// pixels.
    		imageView.getLayoutParams().height = (int) (SplashScreen.WIDTH * 0.22F);
    		imageView.getLayoutParams().width = (int) (SplashScreen.WIDTH * 0.22F);
    		Bitmap pic = items.get(position).getBitmap();
    		if(pic != null) imageView.setImageBitmap(pic);
    		else imageView.setImageResource(R.drawable.contents_teacher_picture_frame_backfroud);
    		return convertView;
        }
    }
}
