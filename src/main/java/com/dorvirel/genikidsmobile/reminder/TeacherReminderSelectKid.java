/*
 * Lets a teacher pick children from a grid and hands the picks back to the screen that launched
 * it. On creation it shows a cancellable progress dialog and starts XMLMaster, a background task
 * that does four things: it posts a request chosen by the "type" extra, parses the XML reply into
 * cdList, drops children already listed on the album or reminder screen, and loads each child's
 * picture. When the task finishes, setGrid binds ImageAdapter to the grid and closes the dialog.
 * The arrays bitmaps, names and selected share cdList's indexes. Taps and the select-all button
 * change selected, and submit copies the chosen children into the result intent.
 */
package com.dorvirel.genikidsmobile.reminder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.album.AlbumScreenTeacher;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ChildDataList;
import com.dorvirel.genikidsmobile.data.ChildDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class TeacherReminderSelectKid extends SherlockActivity {
	
	/**
	 * These three arrays share cdList's indexes after filtering; they are filled on the background
	 * thread and read by the adapter only once setGrid has run.
	 */
	private Drawable[] bitmaps = null;
	private String[] names = null;
	private boolean selected[] = null;
	/**
	 * Holds the select-all toggle; each press flips it and writes the new value into every entry
	 * of selected.
	 */
	private boolean allSelected = false;
	private GridView gridview = null;
	private ImageAdapter ia = null;
	private ChildDataList cdList = null;
	private ProgressDialog progressDialog;
	private XMLMaster xmlMaster = null;
	private String type = null;
	/**
	 * In talk mode this is true while one child is selected, and it blocks any further selection
	 * until that child is tapped off.
	 */
	private boolean talkFlag = false;
	
	@Override
	protected void onStop() {

		super.onStop();
		
		if (progressDialog != null){
			
			progressDialog.dismiss();

		}

	}
	
	@Override
	protected void onPause() {

		// Cancelling and nulling the task here lets onResume tell that loading never finished,
		// because the task is null and no adapter exists yet, and start it again.
		if (xmlMaster != null){
			
			xmlMaster.cancel(true);
			xmlMaster = null;
			
		}
		
		super.onPause();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// the kids' load was cancelled in onPause before it finished: load them again
		if (xmlMaster == null && ia == null){
			
			progressDialog.show();
			xmlMaster = new XMLMaster();
			xmlMaster.execute("");
			
		}

	}

	@Override
	public void onDestroy() {
		
		xmlMaster = null;
		
		super.onDestroy();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacherreminderselectkid);
		init();

	}
	
	private void init(){
		
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(backListener);
		Button button2 = (Button) findViewById(R.id.button2);
		// The launching intent must carry a "type" extra; it decides which buttons show, which
		// server command is sent and which list filters the children.
		type = getIntent().getExtras().getString("type");
		if (type.equals("talk")){
			
			// Talk mode allows only one child, so the select-all button is hidden.
			button2.setVisibility(View.GONE);
			
		} else {
			
			button2.setOnClickListener(selectAllListener);
			
		}
		Button button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(submitListener);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76));
		progressDialog.setCancelable(true);
		// Cancelling the dialog during loading stops the task and closes the screen, so no empty
		// grid is left behind.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()	{

			@Override
			public void onCancel(DialogInterface dialog) {

				if (xmlMaster != null){
					
					xmlMaster.cancel(true);
					xmlMaster = null;
					
				}
				progressDialog.dismiss();
				finish();
				
			}
			
        });
		xmlMaster = new XMLMaster();
		xmlMaster.execute("");
		
	}
	
	private void setGrid(){
		
		// Runs on the UI thread after the arrays are filled; creating ia here is what onResume
		// checks to know that loading completed.
		gridview = (GridView) findViewById(R.id.gridView1);
		ia = new ImageAdapter(this);
		gridview.setAdapter(ia);
		gridview.setOnItemClickListener(new OnItemClickListener() {
	    	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// In "talk" mode only one child can be selected at a time
				if (selected[position] == true){
					
					selected[position] = false;
					if (type.equals("talk")){
						
						talkFlag = false;
						
					}
					
				} else {
					
					// Example in talk mode: tapping child 0 selects it and sets talkFlag; tapping
					// child 2 is then ignored; tapping child 0 again clears it and talkFlag, so
					// child 2 can now be picked.
					if (type.equals("talk") && talkFlag == true){
						
						selected[position] = false;
						
					} else {
						
						selected[position] = true;
						talkFlag = true;
						
					}
					
				}
				// The redraw makes getView choose the checked or unchecked image again.
				ia.notifyDataSetChanged();
				gridview.invalidateViews();
				
	        }
	    	
	    });
		if (progressDialog != null){
			
			progressDialog.dismiss();

		}

	}
	
	private OnClickListener backListener = new OnClickListener(){

		public void onClick(View v){

			finish();

		}

	};
	
	private OnClickListener selectAllListener = new OnClickListener(){

		public void onClick(View v){

			if (allSelected == true){
				
				allSelected = false;
				
			} else {
				
				allSelected = true;
				
			}
			// Example: the first press sets allSelected to true and checks every child; the second
			// press unchecks all of them, whatever single taps happened in between.
			for (int i = 0; i < selected.length; i++){
			
				selected[i] = allSelected;
				
			}
			ia.notifyDataSetChanged();
			gridview.invalidateViews();

		}

	};
	
	private OnClickListener submitListener = new OnClickListener(){

		public void onClick(View v){

			int id = 0;
			// The launching intent is reused as the result, so its own extras, such as type, go
			// back along with the picks.
			Intent returnIntent = getIntent();
			// Picks are numbered without gaps: with selected [true,false,true], KidName0/KidID0
			// come from index 0, KidName1/KidID1 come from index 2, and NumberOfKids is "2". Every
			// value is stored as a string.
			for (int i = 0; i < cdList.size(); i++){
				
				if (selected[i] == true){
					
					returnIntent.putExtra("KidName" + id, "" + cdList.get(i).getChildName());
					returnIntent.putExtra("KidID" + id, "" + cdList.get(i).getTTCID());
					id++;
					
				}
				
			}
			returnIntent.putExtra("NumberOfKids", "" + id);
			setResult(RESULT_OK, returnIntent);
			finish();

		}

	};
	
	private class ImageAdapter extends BaseAdapter {
		
        private Context mContext;
        
        public ImageAdapter(Context c) {
        	
            mContext = c;
            
        }
        
        public int getCount() {
        	
            // One cell for each filtered child; a slot whose picture failed to load is null, and
            // that cell then shows no picture.
            return bitmaps.length;
            
        }
        
        public Object getItem(int position) {
        	
            return null;
            
        }
        
        public long getItemId(int position) {
        	
            return 0;
            
        }
        
        /**
         * A new cell is inflated on every call instead of reusing convertView. The check image
         * follows selected at the same position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = new View(mContext);
            v = inflater.inflate(R.layout.grid_item_teacherreminderselectkid, null);
            TextView textview = (TextView) v.findViewById(R.id.grid_item_label);
            textview.setText(names[position]);
            ImageView imageview = (ImageView) v.findViewById(R.id.grid_item_image);
            imageview.setBackgroundDrawable(bitmaps[position]);
            ImageView imageviewCheck = (ImageView) v.findViewById(R.id.checkBox1);
            if (selected[position] == true){
            	
            	imageviewCheck.setBackgroundResource(R.drawable.join_check2);
            	
            } else {
            	
            	imageviewCheck.setBackgroundResource(R.drawable.join_check1);
            	
            }
            return v;
            
        }

    }
	
	private class XMLMaster extends AsyncTask<String, Void, Void> {

        protected Void doInBackground(String... v) {

        	// Runs off the UI thread; the fields written here are read by the UI only after
        	// onPostExecute.
        	cdList = getData();
        	boolean deleteFlag = false;
        	// Drop children that already appear in the album or reminder list (one match per entry)
        	if (type.equals("album")){
        		
        		for (int i = 0; i < AlbumScreenTeacher.adList.size(); i++){
        			
        			deleteFlag = false;
            		// deleteFlag allows one removal for each list entry: with cdList [A,B,A] and
            		// one album entry A, only the first A is removed, which leaves [B,A].
            		for (int j = 0; j < cdList.size(); j++){
            			
            			if (deleteFlag == false && cdList.get(j).getChildName().equals(AlbumScreenTeacher.adList.get(i).getChildName())){
            				
            				cdList.remove(j);
            				deleteFlag = true;
            				
            			}
            			
            		}
        			
        		}
        		
        	} else if (type.equals("reminder")){
        		
        		for (int i = 0; i < TeacherReminderScreen.rdList.size(); i++){
        			
        			deleteFlag = false;
            		for (int j = 0; j < cdList.size(); j++){
            			
            			if (deleteFlag == false && cdList.get(j).getChildName().equals(TeacherReminderScreen.rdList.get(i).getChildName())){
            				
            				cdList.remove(j);
            				deleteFlag = true;
            				
            			}
            			
            		}
        			
        		}
        		
        	}
        	bitmaps = new Drawable[cdList.size()];
        	names = new String[cdList.size()];
        	selected = new boolean[cdList.size()];
        	for (int i = 0; i < cdList.size(); i++){
        		
        		names[i] = cdList.get(i).getChildName();
        		selected[i] = false;
        		String childImage = cdList.get(i).getChildImage();
        		// An image name that is missing, blank or made only of spaces gets the bundled
        		// placeholder picture.
        		if (childImage == null || childImage.replace(" ", "").equals("")){
        			
        			bitmaps[i] = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.tmpchild));
        			
        		} else {
        			
        			try {
        				
        				// If the download throws, the exception is swallowed and this slot stays
        				// null.
        				bitmaps[i] = getDrawable("https://www.kids-portal.example/file/Member_Image/" + childImage, names[i]);
        				
        			} catch (IOException ex){
        				
        				
        				
        			} catch (Exception ex){
        				
                        
                        
        			}
        			
        		}
        		
        	}
            return null;

        }

        protected void onPostExecute(Void v){

        	// Builds the grid on the UI thread now that every array is ready.
        	setGrid();

        }
	
	    /**
	     * Opens the URL's content as a stream and decodes it into a Drawable, passing the child's
	     * name as the source name.
	     */
	    private Drawable getDrawable(String input, String name) throws MalformedURLException, IOException {
	    	
	    	return Drawable.createFromStream(((InputStream)new URL(input).getContent()), name);
	    	
	    }
	    
	    /**
	     * Builds the POST parameters from type: "reminder" has its own command, "update" and
	     * "talk" share one command, and "album" also sends the "date" extra from the intent. Any
	     * other type sends an empty list. The method returns the response text, or null if the
	     * request throws.
	     */
	    private String prepareXML() {
	    	
	    	String result = null;
	        try {
	        	
	        	List<NameValuePair> params = new ArrayList<NameValuePair>(2);
	        	if (type.equals("reminder")){
	        		
	        		params.add(new BasicNameValuePair("cmd", "getinformationchildchoice"));
	  		        params.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
	        		
	        	} else if (type.equals("update") || type.equals("talk")){
	        		
	        		params.add(new BasicNameValuePair("cmd", "getTalkChildChoice"));
	  		        params.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
	        		
	        	} else if (type.equals("album")){
	        		
	        		params.add(new BasicNameValuePair("cmd", "getAlbumChildChoice"));
	        		params.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
	        		params.add(new BasicNameValuePair("AlbumTargetDate", getIntent().getExtras().getString("date")));
	        		
	        	}
	        	
	        	HttpRequestClient request = new HttpRequestClient("https://www.kids-portal.example/Mobile/android/?", "POST");
	          	result = request.excute(params);
	        	
	        } catch (Exception ex) {

	        }
	        if (result != null){
	        	
	        	// Only a non-null reply is written to the log.
	        	TextLog.o(result);
	        	
	        }
	        return result;
	        
	    }

	    /**
	     * Feeds the reply through a SAX parser into ChildDataXMLHandler and returns that handler's
	     * list; parse errors are swallowed, so the list is returned in whatever state the handler
	     * reached.
	     */
	    private ChildDataList getData() {
	    	
	    	String XML = prepareXML();
	        ChildDataXMLHandler myXMLHandler = null;
	        try {
	        	
	        	SAXParserFactory spf = SAXParserFactory.newInstance();
	        	SAXParser sp = spf.newSAXParser();
	        	XMLReader xr = sp.getXMLReader();
	        	myXMLHandler = new ChildDataXMLHandler();
	        	xr.setContentHandler(myXMLHandler);
	        	ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
	        	xr.parse(new InputSource(is));
	        	
	        } catch (Exception ex) {
	        	
	        	
	        	
	        }
	        return myXMLHandler.getList();
	        
	    }
		
	}

}
