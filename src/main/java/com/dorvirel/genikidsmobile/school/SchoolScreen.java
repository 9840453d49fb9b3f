/*
 * Loads one institute's introduction from the server and shows it, with a header image and four
 * buttons that open SchoolInfoScreen. init builds the POST parameters in the shared values list
 * and starts an XMLMaster task. Its background step posts them, SAX-parses the XML reply into
 * InstDataList and downloads the skin image; onPostExecute then fills the views from the first
 * record and wires the buttons. The xml field holds the current task: onPause cancels and nulls an
 * unfinished one, and onResume starts a new one when it finds xml null. The intent's type extra,
 * "menu" or "guest", decides where the TTINO and school name come from.
 */
package com.dorvirel.genikidsmobile.school;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

public class SchoolScreen extends SherlockActivity {
	
	//httpclient
	private List<NameValuePair> values = new ArrayList<NameValuePair>(2);

	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Starts as an instance that is never executed; init cancels and replaces it.
	 */
	private XMLMaster xml= new XMLMaster();
	
	private InstDataList InstDataList;
	/**
	 * Slot k of btnName, images and imgWs holds the title, file name and width of the institute's
	 * image k+1, all copied from the first parsed record.
	 */
	private String[] btnName=new String[4];
	private String[] images = new String[4];
	
	private TextView nameTxt;
	private TextView introTxt;
	private TextView addressTxt;
	private TextView phoneTxt;
	private ImageView infoImage;
	
	/**
	 * Filled in init so that each slot matches the index used by mOnClickListener: button2 is slot
	 * 0, button1 slot 1, button4 slot 2 and button3 slot 3.
	 */
	private Button[] btns = new Button[4];
	private String[] imgWs= new String[4];
	private String schoolname;
	
	@Override
	protected void onPause() {       
	    // A status other than FINISHED covers both PENDING and RUNNING. cancel(true) also
	    // interrupts the worker thread, and setting xml to null marks the load for a restart in
	    // onResume.
	    if (xml != null && xml.getStatus() != AsyncTask.Status.FINISHED)
	    {
	        xml.cancel(true);
	        xml = null;
	    }
	    super.onPause();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // a load cancelled by onPause before it finished starts again
	    if (xml == null)
	    {
	        // Reuses the dialog built in init. On the first resume after onCreate, xml is already
	        // set, so no second load starts.
	        m_ProgressDialog.show();
	        xml = new XMLMaster();
	        xml.execute("inst");
	    }
	}
	@Override
    protected void onStop() {    
        super.onStop();
        // The dialog is dismissed whenever the activity leaves the screen; a restart in onResume
        // shows it again.
        if (m_ProgressDialog != null) {
            m_ProgressDialog.dismiss();
        }
        
    }
	@Override
	public void onDestroy()
	{
        xml = null;
        super.onDestroy();
        
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schoolscreen);
        init();
    }
	

	private void init() {
		
		
		btns[0] = (Button)findViewById(R.id.button2);
		btns[1] = (Button)findViewById(R.id.button1);
		btns[2] = (Button)findViewById(R.id.button4);
		btns[3] = (Button)findViewById(R.id.button3);
		Button bt5 = (Button)findViewById(R.id.button5);
	
		Intent i = getIntent();
		String type = i.getStringExtra("type");
		// Any other type leaves button5 visible with no handler, and also adds no TTINO below.
		if(type.equals("guest")){
			bt5.setVisibility(View.GONE);
		}else if(type.equals("menu")){
			bt5.setOnClickListener(mOnClickListener5);
		}
		
		nameTxt =     (TextView)findViewById(R.id.textView1);
		introTxt =    (TextView)findViewById(R.id.textView2);
		phoneTxt =    (TextView)findViewById(R.id.textView5);
		addressTxt =  (TextView)findViewById(R.id.textView3);
		infoImage =   (ImageView)findViewById(R.id.imageView1);
		
		// Cancelling the dialog also cancels the running task and clears xml, so the next onResume
		// loads again.
		m_ProgressDialog =ProgressDialog.show(this, "", getString(R.string.msg76), true);
        m_ProgressDialog.setCancelable(true);
        m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (m_ProgressDialog != null) {
                    m_ProgressDialog.dismiss();
                }
                if (xml != null)
                {
                    xml.cancel(true);
                    xml = null;
                }
            }
        });
		
		// Example: for a guest with a ttino extra of "42", values becomes cmd=getInstituteIntro
		// and TTINO=42.
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getInstituteIntro"));
		if(type.equals("menu")){
			values.add(new BasicNameValuePair("TTINO", MainActivity.loginData.getTTINO()));
		}else if(type.equals("guest")){
			values.add(new BasicNameValuePair("TTINO", i.getStringExtra("ttino")));
			schoolname = i.getStringExtra("schoolname");
		}
		
	    if (xml != null)
	    {
	        xml.cancel(true);
	        xml = null;
	    }
        // An AsyncTask instance can be executed only once, so each load uses a new XMLMaster; the
        // "inst" argument reaches getData as id.
        xml= new XMLMaster();
	    xml.execute("inst");
	}
	
	/**
	 * Only flag 1 finishes the activity; any other value just closes the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
	    new AlertDialog.Builder(this).setMessage(msg)
	            .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    if(flag == 1) {
	                        finish();
	                    }
	                }
	            }).show();
	}
	private View.OnClickListener mOnClickListener5= new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	//btnName=title, images=image name, imgWs=image width
	private View.OnClickListener mOnClickListener= new View.OnClickListener() {
		public void onClick(View v) {
			// Each case maps its button to the slot set up in init; SchoolInfoScreen's init reads
			// these three extras.
			switch(v.getId())
			{ 
			case R.id.button1:
				Intent i = new Intent(v.getContext(), SchoolInfoScreen.class);
				i.putExtra("title", btnName[1]);
				i.putExtra("image", images[1]);
				i.putExtra("imgW", imgWs[1]);
				startActivity(i);
				
				break;
			case R.id.button2:
				i = new Intent(v.getContext(), SchoolInfoScreen.class);
				i.putExtra("title", btnName[0]);
				i.putExtra("image", images[0]);
				i.putExtra("imgW", imgWs[0]);
				startActivity(i);
				
				break;
			case R.id.button3:
				i = new Intent(v.getContext(), SchoolInfoScreen.class);
				i.putExtra("title", btnName[3]);
				i.putExtra("image", images[3]);
				i.putExtra("imgW", imgWs[3]);
				startActivity(i);
				
				break;
        		case R.id.button4:
        			i = new Intent(v.getContext(), SchoolInfoScreen.class);
        			i.putExtra("title", btnName[2]);
    			i.putExtra("image", images[2]);
    			i.putExtra("imgW", imgWs[2]);
    			startActivity(i);
    			
    			break;
			}
		  }
	    };
	    /**
	     * Runs getData and the image download off the UI thread, then updates the views in
	     * onPostExecute. InstDataList is assigned in the background step and read after it, an
	     * order AsyncTask guarantees.
	     */
	    private class XMLMaster extends AsyncTask<String, Void, Void> {
	        
	        private Bitmap bitmap=null;
			@Override
			protected Void doInBackground(String... params) {
			    
			    InstDataList = getData(params[0]);
				Log.d("1", "size: " + InstDataList.size());
				Log.d("1", "params[0]: " + params[0]);
				// Only the first record's skin image is fetched, and inSampleSize 1 keeps full
				// resolution. A failed download leaves bitmap null.
				if (InstDataList.size() != 0) {
					  bitmap = downloadBitmap("https://www.kidsschool.example/file/Institution_Image/", InstDataList.get(0).getInstImageSkin(),1);
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// An empty list, which also follows a failed request or parse, shows the error
				// dialog with flag 1, so the activity finishes.
				if (InstDataList.size() != 0) {
					
					Intent i = getIntent();
					String type = i.getStringExtra("type");
					
					if(type.equals("menu")){
						// For guests, schoolname was already set from the intent in init.
						schoolname= MainActivity.loginData.getInstname();
					}
					
					nameTxt.setText		(schoolname);
					introTxt.setText	(Html.fromHtml(InstDataList.get(0).getInstIntro()));
					
					// Joins the three phone parts with dashes; for example "02", "123" and "4567"
					// give "02-123-4567".
					String pn= InstDataList.get(0).getPhone1()+"-"+InstDataList.get(0).getPhone2()+"-"+InstDataList.get(0).getPhone3();
					phoneTxt.setText	(pn);
					
					addressTxt.setText	(InstDataList.get(0).getInstAddress());
					images[0]			= InstDataList.get(0).getInstImage1();
					images[1]			= InstDataList.get(0).getInstImage2();
					images[2]			= InstDataList.get(0).getInstImage3();
					images[3]			= InstDataList.get(0).getInstImage4();
					
					imgWs [0]			= InstDataList.get(0).getInstImage1Width();
					imgWs [1]			= InstDataList.get(0).getInstImage2Width();
					imgWs [2]			= InstDataList.get(0).getInstImage3Width();
					imgWs [3]			= InstDataList.get(0).getInstImage4Width();
					
					if (!InstDataList.get(0).getInstSkinType().equals("")) {
						Integer.parseInt(InstDataList.get(0).getInstSkinType());
					}
					if(bitmap == null) TextLog.o("bitmap is null 310002");
						
					if(bitmap != null) 	infoImage.setBackgroundColor(Color.TRANSPARENT); //투명처리
					
					// A null bitmap here removes any image from the view.
					infoImage.setImageBitmap(bitmap);
					
					btnName[0]= InstDataList.get(0).getInstImage1Title();
					btnName[1]= InstDataList.get(0).getInstImage2Title();
					btnName[2]= InstDataList.get(0).getInstImage3Title();
					btnName[3]= InstDataList.get(0).getInstImage4Title();
					
					for(int i1=0; i1<4; i1++){
						// Slots with no title get the default label and no click listener, so
						// tapping them does nothing.
						if(btnName[i1] ==null || btnName[i1].length()==0){
	                            btns[i1].setText(getString(R.string.schoolscreen1));
						}else{
	                            btns[i1].setText(btnName[i1]);
							btns[i1].setOnClickListener(mOnClickListener);
						}
					}
					
					if (m_ProgressDialog != null) {
						m_ProgressDialog.dismiss();
					}
				} else {
				    if (m_ProgressDialog != null) {
				        m_ProgressDialog.dismiss();
	                }
					showDialog(getString(R.string.msg1),getString(R.string.ok), 1);
					TextLog.o("310001");
					
				}

			}

	        /**
	         * A malformed URL or an I/O error, including a failed encode, returns null.
	         * decodeStream also returns null for data it cannot decode.
	         */
	        private Bitmap downloadBitmap(String urlname, String filename, int resize) {
	            String uri = null;
	            Bitmap Result = null;
	            
	            try {
	                uri = urlname + URLEncoder.encode(filename, "UTF-8");
	                URL imageUrl = new URL(uri);
	                BitmapFactory.Options op = new BitmapFactory.Options();
	                op.inSampleSize = resize;
	                Result = BitmapFactory.decodeStream(imageUrl.openStream(), null, op);
	                
	            }  catch (MalformedURLException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            } 
	            return Result;
	        }

			private String prepareXML(String id) {
		        // Sends the values list built in init as a POST and returns the reply text,
		        // logging it when it is non-null.
		        HttpRequestClient client = new HttpRequestClient("https://www.kidsschool.example/Mobile/android/?", "POST");
		        String line = client.excute(values);
		       
		     	if(line != null) TextLog.o(line);
		      	return line;
		    }
			
			private InstDataList getData(String id) {
		        String XML;
		        XML = prepareXML(id);
		        InstDataXMLHandler myXMLHandler = null;
		      
		        try {
		              SAXParserFactory spf = SAXParserFactory.newInstance();
		              SAXParser sp = spf.newSAXParser();
		              XMLReader xr = sp.getXMLReader();
		              myXMLHandler = new InstDataXMLHandler();
		              xr.setContentHandler(myXMLHandler);
		            // getBytes uses the platform default charset. A null reply makes it throw
		            // inside the try, after the handler exists, so the method returns whatever
		            // list the handler holds.
		            ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
		            // parse xml
		            xr.parse(new InputSource(is));
		        } catch (Exception e) {
		            // errors are ignored; the handler's list is returned as is
		        }
		        return myXMLHandler.getList();
		    }
		}
	 

}
