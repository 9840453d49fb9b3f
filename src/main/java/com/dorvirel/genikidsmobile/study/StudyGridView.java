/*
 * Lists content items for one or more group codes passed in the "id" extra, and plays the item
 * that is tapped. onCreate splits the codes, and download shows a cancelable dialog and starts
 * XMLMaster. In the background, that task posts the codes with ChunkSize 6, parses the reply into
 * contentList and fetches one thumbnail Drawable per item into _drawables at the same index.
 * onPostExecute then builds the list, or shows an error dialog whose OK finishes the activity. A
 * tap checks FlashCheck first: an outdated player leads to an install prompt, directly or through
 * an install-help page opened with request 1, and otherwise the item's url is opened.
 */
package com.dorvirel.genikidsmobile.study;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.FlashCheck;
import com.dorvirel.genikidsmobile.Popup_Play;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ContentList;
import com.dorvirel.genikidsmobile.data.XMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StudyGridView extends Activity {

	private XMLMaster xmlMaster = null;
	private ProgressDialog progressDialog = null;
	private ContentList contentList;
	/**
	 * Parallel to contentList: index i holds the thumbnail of item i, or null if fetching it
	 * failed.
	 */
	private Drawable[] _drawables;

	/**
	 * Group codes parsed from the "id" extra and read by prepareXML.
	 */
	private String[] id = null;

	@Override
	protected void onPause() {
		// Stops the background load when the screen leaves the foreground.
		if (xmlMaster != null) {
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null) {
			progressDialog.dismiss();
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
		setContentView(R.layout.activity_studygridview);
		setButtons();
		// The extras must contain "id": "6001-6007" gives {"6001","6007"}, and "600501" gives a
		// single code.
		String val = getIntent().getExtras().getString("id");
		// several group codes may be passed separated by "-"
		StringTokenizer tokens = new StringTokenizer(val, "-");
		// countTokens sizes the array exactly, so the loop fills every slot.
		id = new String[tokens.countTokens()];
		int i = 0;
		while (tokens.hasMoreTokens()) {
			id[i] = tokens.nextToken();
			i++;
		}
		download();
	}

	private void download() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the dialog also closes the screen, since there is nothing to show
				// without the list.
				if (xmlMaster != null) {
					xmlMaster.cancel(true);
					xmlMaster = null;
				}
				progressDialog.dismiss();
				finish();
			}
		});
		// A used task is cancelled and replaced, because an AsyncTask can execute only once.
		if (xmlMaster != null) {
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		xmlMaster = new XMLMaster();
		xmlMaster.execute("");
	}

	private void setButtons() {
		Button bt = (Button) findViewById(R.id.button1);
		// Member type "2" only changes the button image; for every type the button finishes the
		// activity.
		if (MainActivity.loginData.getMembertype().equals("2")) {
			bt.setBackgroundResource(R.drawable.tmenu_home);
		}

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void setList() {

		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new CustomListAdapter(StudyGridView.this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
			                        long arg3) {
				play(pos);

			}
		});
	}

	private class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;

		public CustomListAdapter(Context c) {
			super();
			mContext = c;
		}

		@Override
		public int getCount() {
			// setList runs only after contentList has been filled and found non-empty.
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = new View(mContext);
			v = inflater.inflate(R.layout.row_studygridviewitem, null);

			int pos = position;

			TextView tv = (TextView) v.findViewById(R.id.nameTxt);
			tv.setText(contentList.get(pos).gettitle());

			// Sizes scale with SplashScreen.HEIGHT: a height of 800 gives 28px text and 160px-high
			// images.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);

			TextView tv1 = (TextView) v.findViewById(R.id.titleTxt);
			tv1.setText("[" + contentList.get(pos).getGroupName() + "]");
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);

			ImageView iv = (ImageView) v.findViewById(R.id.pic);
			iv.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.2f);
			// A null thumbnail leaves the row without a background image.
			iv.setBackgroundDrawable(_drawables[pos]);

			ImageView iv1 = (ImageView) v.findViewById(R.id.bt);
			iv1.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.2f);

			return v;
		}
	}

	private class XMLMaster extends AsyncTask<String, Void, Void> {
		public XMLMaster() {
		}

		@Override
		protected Void doInBackground(String... params) {
			// Order matters here, because getDrawables sizes _drawables from the list just
			// fetched.
			contentList = getData();
			getDrawables();
			return null;
		}

		private void getDrawables() {
			_drawables = new Drawable[contentList.size()];
			for (int i = 0; i < contentList.size(); i++) {
				try {
					// A failure is caught per item, so one bad thumbnail does not stop the others.
					_drawables[i] = getDrawable(
							contentList.get(i).getthumbnail(), contentList
									.get(i).gettitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty list shows the error with code 411001, and flag 1 makes OK finish the
			// activity.
			if (contentList.size() == 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showDialog(getString(R.string.msg1) + " " + getString(R.string.errcodeName) + ": 411001", getString(R.string.ok), 1);
			} else {
				// The list is attached before the dialog is dismissed.
				setList();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		private Drawable getDrawable(String url, String name)
				throws MalformedURLException, IOException {
			// Relies on the URL content being an InputStream, which is decoded into a Drawable
			// named after the title.
			return Drawable.createFromStream(
					(InputStream) new URL(url).getContent(), name);
		}

		private String prepareXML() {
			String line = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(1);
				// GroupCode is repeated once per code in the same request, followed by ChunkSize
				// 6.
				for (int i = 0; i < id.length; i++) {
					values.add(new BasicNameValuePair("GroupCode", "" + id[i]));
				}
				values.add(new BasicNameValuePair("ChunkSize", "6"));
				HttpRequestClient client = new HttpRequestClient(
						"https://www.kidsapp.example/mobile/android/contents/getcontentslistv13/?", "POST");
				line = client.excute(values);

			} catch (Exception e) {

			}
			return line;
		}


		private ContentList getData() {
			String XML = prepareXML();
			XMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new XMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {

			}
			return myXMLHandler.getList();
		}

	}

	/**
	 * Queries the secure settings for a row whose name is INSTALL_NON_MARKET_APPS and whose value
	 * is "1"; exactly one matching row counts as enabled.
	 */
	private boolean isUnknownSourceEnabled() {
		boolean val = false;

		Uri settingsUri = Settings.Secure.CONTENT_URI;
		String projection[] = {Settings.Secure.VALUE};
		String selection = Settings.Secure.NAME + " = ? AND " + Settings.Secure.VALUE + " = ?";
		String selectionArgs[] = {Settings.Secure.INSTALL_NON_MARKET_APPS,
				String.valueOf(1)};

		Cursor c = getContentResolver().query(settingsUri, projection,
				selection, selectionArgs, null);

		if (c.getCount() == 1)
			val = true;
		c.close();

		return val;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the install-help page started in play; it leads to the install prompt
		// whatever the result code.
		if (requestCode == 1) {
			FlashCheck fc = new FlashCheck(this);
			fc.askToInstall();
		}
	}

	private void play(int pos) {

		FlashCheck fc = new FlashCheck(this);
		// When the player is outdated, this tap leads only to installing and nothing is played.
		if (fc.isOutDated()) {
			if (isUnknownSourceEnabled()) {
				fc.askToInstall();
			} else {
				Intent intent = new Intent(this, Popup_Play.class);
				intent.putExtra("url",
						"https://www.kidsapp.example/mobile/android/popup/and_install.htm");
				intent.putExtra("key", "ad");
				startActivityForResult(intent, 1);
			}
		} else {
			// Below Honeycomb the url goes to the system viewer; newer versions use Popup_Play
			// with key "fl".
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(contentList.get(pos).geturl()));
				startActivity(i);
			} else {
				Intent i = new Intent(this, Popup_Play.class);
				i.putExtra("url", contentList.get(pos).geturl());
				i.putExtra("key", "fl");
				startActivity(i);
			}

		}

	}

	/**
	 * Flag 1 finishes the activity after OK, while other flags only close the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(StudyGridView.this).setMessage(msg)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flag == 1) {
							finish();
						}
					}
				}).show();
	}

}
