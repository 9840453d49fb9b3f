/*
 * Loads a contact list from the server and shows each entry's name, phone number and picture, in
 * one of two modes set by the "type" extra: "teacher" or "class". Each onResume starts a
 * ContactXMLMaster task, which posts a request, parses the XML reply into a ContactList and then
 * fetches one picture per entry. Its onPostExecute copies the list and pictures into the activity
 * fields, which CustomListAdapter and the click listener read by position. Tapping a row packs
 * that contact's fields and picture bytes into an Intent for ContactViewPrincipal. An empty reply
 * shows a dialog whose button closes the screen.
 */
package com.dorvirel.genikidsmobile.contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.dorvirel.genikidsmobile.data.Contact;
import com.dorvirel.genikidsmobile.data.ContactDataXMLHandler;
import com.dorvirel.genikidsmobile.data.ContactList;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

public class ContactPrincipal extends SherlockActivity {
	
	/**
	 * Set only by ContactXMLMaster.onPostExecute, so it stays null until the first non-empty
	 * download; it is read by index alongside _drawables.
	 */
	private ContactList ctList = null;
	/**
	 * Holds one picture per ctList entry at the same index; a slot can be null, or hold a drawable
	 * with no bitmap, when its download failed.
	 */
	private Drawable[] _drawables = null;
	/**
	 * At most one download runs at a time, because download() cancels the previous task before
	 * starting another.
	 */
	private ContactXMLMaster contactXMLMaster = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Mode taken from the launching Intent; only "teacher" and "class" (case ignored) change the
	 * title, the button, the request and the pictures.
	 */
	private String type = "";

	/**
	 * Turns the row's picture into PNG bytes so it can travel as an Intent extra. It returns null
	 * when the slot is empty or the drawable has no bitmap, and ContactViewPrincipal treats null
	 * as no photo. The quality argument has no effect on lossless PNG.
	 */
	private byte[] getPicByte(int position) {
		byte[] bytePic = null;
		if(_drawables[position] == null) {
			TextLog.o("getpicbyte is null");
			return bytePic;
		}
		Bitmap bmp = ((BitmapDrawable)_drawables[position]).getBitmap();
		if(bmp == null)
			return bytePic;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent i = new Intent(view.getContext(), ContactViewPrincipal.class);
			i.putExtra("type", type);
			
			i.putExtra("photo", getPicByte(position));
			// Joins the three parts with dashes, so "010", "1234" and "5678" give "010-1234-5678";
			// CustomListAdapter builds the same string for the row.
			String phoneNumber = ctList.get(position).getMobile1() + "-"+ ctList.get(position).getMobile2() + "-"+ ctList.get(position).getMobile3();
			i.putExtra("phoneNumber", phoneNumber);
			i.putExtra("childName", ctList.get(position).getChildName());
			i.putExtra("parentName",ctList.get(position).getParentName());
			// TTCID and TTCNO are passed on so the detail screen can save a memo and open the
			// class list.
			i.putExtra("TTCID", ctList.get(position).getTTCID());
			i.putExtra("Memo", ctList.get(position).getMemo());
			i.putExtra("teacherName", ctList.get(position).getTeacherName());
			i.putExtra("TTCNO", ctList.get(position).getTTCNO());
			startActivity(i);
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactprincipal);
        
		// The launching Intent must carry "type", because the list, the request and the pictures
		// all branch on it.
		type = getIntent().getExtras().getString("type");
		
		setButtons();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the detail screen refreshes the list along
		// with any memo saved there.
		download();
	}

	private void setButtons() {
		TextView tv = (TextView)findViewById(R.id.textView1);
		Button bt = (Button)findViewById(R.id.button1);
		if(type.equalsIgnoreCase("teacher")) {
			bt.setBackgroundResource(R.drawable.tmenu_home);
			bt.setOnClickListener(finishListener);
			tv.setText(getString(R.string.contactprincipalName));
		} else if(type.equalsIgnoreCase("class")) {
			bt.setBackgroundResource(R.drawable.wontalkback_b);
			bt.setOnClickListener(finishListener);
			tv.setText(getString(R.string.contactlistteacherName));
		}
	}

	private void download() {
		progressDialog = ProgressDialog.show(ContactPrincipal.this, "", getString(R.string.msg76));
		// Cancelling the dialog stops the task and closes the whole screen, since there is nothing
		// to show without the list.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(contactXMLMaster != null) {
					contactXMLMaster.cancel(true);
					contactXMLMaster = null;
				}
				progressDialog.dismiss();
				finish();
			}
		});
		// A resume while a download is still running cancels that task, so an AsyncTask cancelled
		// this way never reaches onPostExecute and cannot overwrite the newer result.
		if(contactXMLMaster != null) {
			contactXMLMaster.cancel(true);
			contactXMLMaster = null;
		}
		contactXMLMaster = new ContactXMLMaster();
		contactXMLMaster.execute("");
	}

	private void setList() {
		ListView lv = (ListView)findViewById(R.id.listView1);
		// Creates a fresh adapter each time, because the task replaces ctList and _drawables as
		// whole objects.
		lv.setAdapter(new CustomListAdapter(this));
		lv.setOnItemClickListener(mItemListener);
	}
	
	/**
	 * A flag of 1 makes the button close the activity; any other value only dismisses the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(ContactPrincipal.this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1)
					finish();
			}
		}).show();
	}
	/**
	 * Runs the network request, the XML parsing and the picture downloads off the UI thread; only
	 * onPostExecute touches views and the activity's fields.
	 */
	private class ContactXMLMaster extends AsyncTask<String, Void, Void> {
		// the task fills its own list and pictures; the screen's, which the list shows, are replaced in onPostExecute
		private ContactList ctList = null;
		private Drawable[] _drawables = null;

		@Override
		protected Void doInBackground(String... params) {
			
			ctList = getData();
			getDrawables();
			return null;
		}

		/**
		 * Starts at 4 and keeps that value when the image already fits; otherwise it uses the
		 * smaller of the rounded height and width ratios. For a 300x200 image and 75x75,
		 * round(200/75) is 3 and round(300/75) is 4, so it returns 3.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 4;
		
		    if (height > reqHeight || width > reqWidth) {
		        final int heightRatio = Math.round((float) height / (float) reqHeight);
		        final int widthRatio = Math.round((float) width / (float) reqWidth);
		        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }
		    return inSampleSize;
		}

		private Bitmap decodeSampledBitmapFromResource(String urlname, int resId, int reqWidth, int reqHeight) {
			
			Bitmap Result;
			try {
				
				URL url = new URL(urlname);
				
				// first pass reads only the image bounds, second pass decodes the scaled bitmap
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
				// returns no bitmap. The URL is opened a second time below because this stream has
				// already been read, and a failure in either pass gives null.
				BitmapFactory.decodeStream(url.openStream(), new Rect(0,0,reqWidth,reqHeight), options);
				
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				options.inJustDecodeBounds = false;
				Result = BitmapFactory.decodeStream(url.openStream(), 
						new Rect(0,0,reqWidth,reqHeight), options);
				
			} catch (Exception e) {
				Result = null;
			}
			return Result;
		}
		
		/**
		 * Decodes the image at the URL with a fixed inSampleSize, where 2 halves both dimensions;
		 * a malformed URL or an I/O error gives null.
		 */
		private Bitmap downloadBitmap(String urlname, int resize) {
			
			Bitmap Result;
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
		 * Builds one entry per contact. Children come from the member image folder at half size,
		 * teachers come from the teacher profile folder sampled against 75x75, and an empty image
		 * name gets the tmpchild placeholder. Any other type leaves every slot null.
		 */
		private void getDrawables() {
			
			_drawables = new Drawable[ctList.size()]; 
			if(type.equalsIgnoreCase("class")) {
				for(int i = 0; i < ctList.size(); i++) {
					if(!ctList.get(i).getChildImage().equals("")) {
						try {
							_drawables[i] = new BitmapDrawable(downloadBitmap("https://www.kidsapp.example/file/Member_Image/" + ctList.get(i).getChildImage(),2));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						_drawables[i] = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.tmpchild));
					}
				}
			} else if(type.equalsIgnoreCase("teacher")) {
				for(int i = 0; i < ctList.size(); i++) {
					if(!ctList.get(i).getTeacherImage().equals("")) {
						try {
							_drawables[i] = new BitmapDrawable(decodeSampledBitmapFromResource("https://www.kidsapp.example/file/TeacherProfile_Image/" + ctList.get(i).getTeacherImage(),2, 75, 75));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						_drawables[i] = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.tmpchild));
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Checks the task's own list; when it is empty the activity's list stays as it was,
			// and the dialog's button (flag 1) closes the screen.
			if(ctList.size()==0) {
				if(progressDialog != null) progressDialog.dismiss();
				
				showDialog(getString(R.string.msg1), getString(R.string.ok), 1);
				TextLog.o("114001");
			} else {
				// Both are swapped in together before setList(), so the adapter never sees a list
				// and a picture array of different sizes.
				ContactPrincipal.this.ctList = ctList;
				ContactPrincipal.this._drawables = _drawables;
				setList();
				if(progressDialog != null) progressDialog.dismiss();
			}
		}
		
		

		private Drawable getDrawable(String url, String name) throws MalformedURLException, IOException {
	        InputStream is = (InputStream) new URL(url).getContent();
	        Drawable d = Drawable.createFromStream(is, name);
	        return d;
	    }

		private String prepareXML() {
			String line = null;
			try {
				
				List<NameValuePair> values = new ArrayList<NameValuePair>(2);
				
				// Teacher mode requests contacts by the logged-in user's TTINO; class mode
				// requests one class by the TTCNO extra.
				if(type.equalsIgnoreCase("teacher")) {
					values.add(new BasicNameValuePair("cmd", "getTeacherContactList"));
					values.add(new BasicNameValuePair("TTINO", MainActivity.loginData.getTTINO()));
				} else if(type.equalsIgnoreCase("class")) {
					values.add(new BasicNameValuePair("cmd", "getClassContactList"));
					values.add(new BasicNameValuePair("TTCNO", getIntent().getExtras().getString("TTCNO")));
				}
				
				HttpRequestClient client = new HttpRequestClient("https://www.kidsapp.example/Mobile/android/?", "POST");
				line = client.excute(values);
				
			} catch(Exception e) {
				e.printStackTrace();
				// Any failure while sending the request returns null.
				return line;
			}
			if(line != null)
				TextLog.o(line);
			return line;
		}

		/**
		 * Parse errors are ignored and the handler's list is returned as is; onPostExecute treats
		 * an empty list as no contacts.
		 */
		private ContactList getData() {
			
			String XML = prepareXML();
			
			ContactDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
			
				myXMLHandler = new ContactDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch(Exception e) {
				
			}
			return myXMLHandler.getList();
		}
	}
	
	private class CustomListAdapter extends BaseAdapter {

		private Context mContext = null;
		
		public CustomListAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row and does not reuse convertView.
			View v = new View(mContext);
			v = inflater.inflate(R.layout.row_teachercontactlistitem, null);
			
			int pos = position;
			TextView tv = (TextView)v.findViewById(R.id.nameTxt);
			if(type.equalsIgnoreCase("class")) {
				tv.setText(ctList.get(pos).getChildName() +" "+getString(R.string.child));
			} else if(type.equalsIgnoreCase("teacher")) {
				tv.setText(ctList.get(pos).getTeacherName() +" "+getString(R.string.strRdItem2MainActivity));		
			}
			
			
			tv = (TextView)v.findViewById(R.id.phoneTxt);
			String phoneNumber = ctList.get(pos).getMobile1() + "-"+ ctList.get(pos).getMobile2() + "-"+ ctList.get(pos).getMobile3();
			tv.setText(phoneNumber);
			
			ImageView iv = (ImageView)v.findViewById(R.id.bt);
			// Sizes are fractions of the screen measures kept in SplashScreen: the button's width
			// is 20% of WIDTH and the picture's height is 20% of HEIGHT.
			iv.getLayoutParams().width = (int)(SplashScreen.WIDTH*0.2F);
			ImageView iv1 = (ImageView)v.findViewById(R.id.pic);
			iv1.getLayoutParams().height = (int)(SplashScreen.HEIGHT*0.2F);
			
			// A null slot leaves the picture with no background.
			iv1.setBackgroundDrawable(_drawables[pos]);
			return v;
		}

		@Override
		public int getCount() {
			return ctList.size();
		}

		/**
		 * Items are not exposed here; mItemListener reads ctList by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
	
	/**
	 * Used by the header button in both modes, and it only closes the screen.
	 */
	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	
}
