/*
 * Loads an institution's image into an ImageView from a web service. setAndUpdate cancels any
 * running XMLMaster and starts a fresh one. In the background, the task POSTs a getInstituteIntro
 * request with the logged-in TTINO and parses the XML reply with a SAX handler into an
 * InstDataList. It then fetches the image named by the first entry. The bitmap is stored in the
 * outer view's field from the background thread. onPostExecute applies it on the UI thread, and
 * only when it is non-null.
 */
package com.dorvirel.genikidsmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.InstDataList;
import com.dorvirel.genikidsmobile.data.InstDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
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

public class WebImageView extends ImageView {
	private Bitmap bitmap = null;
	private XMLMaster xmlMaster = null;
	private Context context = null;
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public void setAndUpdate(){
		if(xmlMaster!=null){
			// Cancelling first keeps an older request from setting its image after a newer one was
			// started.
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		xmlMaster = new XMLMaster();
		xmlMaster.execute();
	}
	private class XMLMaster extends AsyncTask<Void, Void, Void>{
		private InstDataList instDataList=null;
		private String prepareXML(){
			HttpRequestClient client = new HttpRequestClient("https://www.smileapp.example/Mobile/android/?", "POST");

			List<NameValuePair> values = new ArrayList<NameValuePair>(2);
			String line = null;

			values.clear();
			values.add(new BasicNameValuePair("cmd","getInstituteIntro"));
			// Depends on MainActivity.loginData being set, so this should run only after login.
			values.add(new BasicNameValuePair("TTINO", MainActivity.loginData.getTTINO()));
			line = client.excute(values);
			// A null reply is returned as is and surfaces as an exception in getData, which is
			// swallowed there.
			if(line != null) TextLog.o(line); 
			return line;
		}
		private InstDataList getData(){
			String XML = prepareXML();
			InstDataXMLHandler myXMLHandler = null;
			try {  
	            /* Get a SAXParser from the SAXPArserFactory. */  
	            SAXParserFactory spf = SAXParserFactory.newInstance();  
	            SAXParser sp = spf.newSAXParser();  
	  
	            /* Get the XMLReader of the SAXParser we created. */  
	            XMLReader xr = sp.getXMLReader();  
	            // Do not resolve external entities; ignored if the parser lacks these features
	            try {
	            	// These two features stop the parser from resolving external entities in the
	            	// server's reply.
	            	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            } catch (Exception ignored) {
	            }
	            /* Create a new ContentHandler and apply it to the XML-Reader*/  
	            myXMLHandler = new InstDataXMLHandler();
	            xr.setContentHandler(myXMLHandler);  
	              
	          // getBytes uses the platform default charset. A null XML from prepareXML throws here
	          // and lands in the empty catch.
	          ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
	           
              xr.parse(new InputSource(is));
	              
	        } catch (Exception e) {  
	        }  
			// Because the handler is created before the parse, a failed parse still returns
			// whatever list the handler built.
			return myXMLHandler.getList();
		}
		@Override
		protected Void doInBackground(Void... params) {
			instDataList = getData();
			// Spaces are removed before the emptiness test, so a name of only blanks, such as "
			// ", skips the download.
			if(instDataList!=null && instDataList.size()>=1 && !instDataList.get(0).getInstImageTokTok().replace(" ","").equals("")){
				bitmap = getDrawable("https://www.smileapp.example/file/Institution_Image/",instDataList.get(0).getInstImageTokTok());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// With a null bitmap, such as after a failed download, the view keeps its current
			// image.
			if(bitmap!=null) setImageBitmap(bitmap);
		}
		
		private Bitmap getDrawable(String url,String name) {
			URL newUrl;
			Bitmap myBitmap = null;
			try {
				// The name is form-encoded before it is appended to the base URL. For example, "my
				// logo.png" becomes "my+logo.png".
				String s = URLEncoder.encode(name, "UTF-8");
				newUrl = new URL(""+url+s);
				myBitmap = new BitmapEditor().getBitmap(context,newUrl);
			} catch (Exception e) {
				// On any failure this returns null, which leaves the image unchanged.
				System.out.println(e.toString());
			}
			return myBitmap;
		}
	}
}
