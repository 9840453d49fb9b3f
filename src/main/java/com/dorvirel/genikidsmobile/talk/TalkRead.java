/*
 * Shows one talk post and lets its author open it for editing. On creation it builds POST
 * parameters from the intent's tttseq and starts XMLMaster. That task posts the parameters,
 * SAX-parses the XML reply into TalkDataList and downloads the image of the last entry. Its
 * onPostExecute fills the views and reveals the edit button when the logged-in TTCID matches the
 * post's. The edit button runs XMLMaster2, which saves the bitmap, opens an editor screen and
 * closes this one. onPause cancels an unfinished load and onResume starts it again, so the fields
 * the background threads write are shared with the UI thread.
 */
package com.dorvirel.genikidsmobile.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.BitmapSaverReader;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.TalkData;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.extra.ReplyScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.update.TeacherUpdateWrite;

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

public class TalkRead extends SherlockActivity {

	/**
	 * The load task, or null when none is pending; onResume starts a new load only when this is
	 * null, and each load needs a new instance because an AsyncTask can execute once.
	 */
	private XMLMaster xml = new XMLMaster();
	/**
	 * The edit task; the cancel listener in the button3 handler sets it to null, and the next
	 * press creates a new one.
	 */
	private XMLMaster2 xml2 = new XMLMaster2();
	/**
	 * Written by XMLMaster.doInBackground and read in onPostExecute; only its last element is
	 * displayed.
	 */
	private TalkDataList TalkDataList;
	private ProgressDialog m_ProgressDialog = null;
	private String TTTSEQ;
	private TextView titleTxt, dateTxt, contentsTxt, categoryTxt;
	private String imagename, state;
	/**
	 * Request parameters, cleared and filled in init; prepareXML posts them unchanged, so a reload
	 * from onResume sends the same cmd and TTTSEQ.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(2);
	private Intent i;
	private Bitmap bitmap = null;
	/**
	 * count holds the list size, so count - 1 indexes the last entry: a size of 3 reads index 2.
	 */
	private int count, imageWidth, imageHeight;
	private ImageView image;

	@Override
	protected void onPause() {
		// a load still running is cancelled here and started again in onResume
		if (xml != null && xml.getStatus() != AsyncTask.Status.FINISHED) {
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// The dialog is dismissed when the screen stops; onResume shows it again if it restarts a
		// load.
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// When the shared logout flag is set, this screen closes and opens the login screen, then
		// clears the flag so later resumes load normally.
		if (MenuScreen.logout) {
			super.onResume();
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			MenuScreen.logout = false;
		} else {

			super.onResume();
			// xml is null only after onPause or the dialog's cancel listener dropped an unfinished
			// load, or after onDestroy, so a load that already finished is not repeated.
			if (xml == null) {
				m_ProgressDialog.show();
				xml = new XMLMaster();
				xml.execute(state);
			}
		}
	}

	@Override
	public void onDestroy() {
		xml = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one button1 passes when starting ReplyScreen; a returned replycnt
		// of "3" turns the label into the reply name followed by "(3)".
		switch (requestCode) {

		case 1: // reply screen
			if (resultCode == Activity.RESULT_OK) {
				String replycnt = data.getStringExtra("replycnt");
				Button button = (Button) findViewById(R.id.button1);
				button.setText(getString(R.string.replyscreenName) + "("
						+ replycnt + ")");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				TextLog.o("resultcode is canceled in talkread");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature must be set before setContentView; requesting a
		// window feature after content is set throws.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talkread);
		init();
	}

	private void init() {
		// Member types 1 and 2 get a restyled button2 whose listener only finishes. Type 3 uses
		// mBtListener, whose button2 case does the same. For any of these types the edit button3
		// starts hidden until onPostExecute finds the reader is the author.
		if (MainActivity.loginData.getMembertype().equals("2")
				|| MainActivity.loginData.getMembertype().equals("1")) {
			Button bt = (Button) findViewById(R.id.button2);
			bt.setBackgroundResource(R.drawable.wontalkwrite_listb);
			bt.setOnClickListener(mBtListener2);

			bt = (Button) findViewById(R.id.button3);
			bt.setVisibility(View.INVISIBLE);

		} else if (MainActivity.loginData.getMembertype().equals("3")) {
			Button bt = (Button) findViewById(R.id.button2);
			bt.setOnClickListener(mBtListener);
			bt = (Button) findViewById(R.id.button3);
			bt.setVisibility(View.INVISIBLE);
		}

		i = this.getIntent();
		String replycnt = i.getStringExtra("replycnt");
		Button button = (Button) findViewById(R.id.button1);
		button.setText(getString(R.string.replyscreenName) + replycnt);
		button.setOnClickListener(mBtListener);

		titleTxt = (TextView) findViewById(R.id.textView1);
		// Title size is 4% of SplashScreen.HEIGHT in pixels, so a height of 800 gives 32 px.
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				SplashScreen.HEIGHT * 0.04f);
		dateTxt = (TextView) findViewById(R.id.textView2);
		contentsTxt = (TextView) findViewById(R.id.textView3);
		categoryTxt = (TextView) findViewById(R.id.textView4);
		image = (ImageView) findViewById(R.id.imageView3);

		String category = i.getStringExtra("category");
		categoryTxt.setText(category);
		// categoryint, defaulting to 0, is copied into TalkScreenFragment.category only when a
		// category string came with the intent.
		if (category != null) {
			TalkScreenFragment.category = this.getIntent().getIntExtra(
					"categoryint", 0);
		}

		TTTSEQ = i.getStringExtra("tttseq");
		// "read" is the only state this code sets, and both halves of XMLMaster act only on it.
		state = "read";
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getTalkContents"));
		values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));

		m_ProgressDialog = ProgressDialog.show(this, "",
				getString(R.string.msg76), true);
		// Cancelling the dialog also drops the load task, so the next onResume starts the load
		// again.
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				if (xml != null) {
					xml.cancel(true);
					xml = null;
				}
			}
		});

		// xml still holds the never-executed instance from the field initializer, so it is
		// cancelled and replaced with a fresh task.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}

		xml = new XMLMaster();
		xml.execute(state);
	}

	private View.OnClickListener mBtListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case (R.id.button1): { // REPLY BT
				i = new Intent(v.getContext(), ReplyScreen.class);
				i.putExtra("tttseq", TTTSEQ);
				// Code 1 here matches case 1 in onActivityResult, which updates the reply count.
				TalkRead.this.startActivityForResult(i, 1);
			}
				break;
			case (R.id.button2):

				// The shared refresh flag is set before closing this screen.
				TalkScreenFragment.refresh = true;
				TalkRead.this.finish();
				break;
			case (R.id.button3):

				// The edit button shows a cancelable progress dialog while XMLMaster2 prepares the
				// editor intent.
				m_ProgressDialog = ProgressDialog.show(TalkRead.this, "",
						getString(R.string.msg76), true);
				m_ProgressDialog.setCancelable(true);
				m_ProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								if (m_ProgressDialog != null) {
									m_ProgressDialog.dismiss();
								}
								if (xml2 != null) {
									xml2.cancel(true);
									xml2 = null;
								}
							}
						});
				// a cancelled task was dropped; start a fresh one
				if (xml2 == null) {
					xml2 = new XMLMaster2();
				}
				// The argument is ignored by XMLMaster2.
				xml2.execute("");
				break;
			default:
				break;
			}

		}

	};

	private View.OnClickListener mBtListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TalkScreenFragment.refresh = true;
			TalkRead.this.finish();
		}

	};

	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// getData ignores its argument and posts the values field; params[0] is only logged.
			TalkDataList = getData(params[0]);

			Log.d("1", "size: " + TalkDataList.size());
			Log.d("1", "params[0]: " + params[0]);
			// error check
			if (TalkDataList.size() == 0) {
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
			} else {
				// download bitmap
				if (state.equals("read")) {
					count = TalkDataList.size();
					// Image size and name come from the last entry, the same one onPostExecute
					// displays.
					imageWidth = TalkDataList.get(count - 1)
							.getTalkImageWidth();
					imageHeight = TalkDataList.get(count - 1)
							.getTalkImageHeight();
					imagename = TalkDataList.get(count - 1).getTalkImage();
					
					String url = "https://www.kidsapp.example/file/Talk_Image/";
					// A download is made only for a non-empty image name; otherwise bitmap keeps
					// its earlier value.
					if (imagename.length() > 0)
						bitmap = downloadBitmap(url,
								imagename, 1);
				}
			}
			return null;
		}

		private Bitmap downloadBitmap(String urlname, String filename,
				int resize) {
			Bitmap Result = null;

			try {
				// The file name is URL-encoded as UTF-8, so "my pic.jpg" becomes "my+pic.jpg".
				String url_path = urlname
						+ URLEncoder.encode(filename, "UTF-8");

				URL url = new URL(url_path);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// An inSampleSize of 1 decodes at full size; 2 would halve each dimension.
				options.inSampleSize = resize;
				Result = BitmapFactory.decodeStream(url.openStream(), null,
						options);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Null is returned when the URL or stream fails or the data cannot be decoded.
			return Result;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}

			if (state.equals("read")) {
				// With an empty list the message dialog uses flag 1, so pressing OK closes this
				// screen.
				if (TalkDataList.size() == 0) {
					showDialog(getString(R.string.msg1), getString(R.string.ok),
							1);
					TextLog.o("312003");
				} else {
					titleTxt.setText(TalkDataList.get(count - 1)
							.getTalkSubject());
					contentsTxt.setText(TalkDataList.get(count - 1)
							.getTalkContents());
					dateTxt.setText(TalkDataList.get(count - 1)
							.getTalkWriteDate());

					// Without an image name the view is set to GONE so it takes no layout space;
					// with a name but a failed download it stays empty.
					if (imagename.length() > 0) {

						image.setScaleType(ImageView.ScaleType.FIT_CENTER);

						if (bitmap != null)
							image.setImageBitmap(bitmap);
					} else {
						image.setVisibility(View.GONE);
					}

					// The edit button is shown only when the logged-in TTCID equals the post's
					// TTCID.
					if (MainActivity.loginData.getTTCID().equals(
							TalkDataList.get(count - 1).getTTCID())) {
						Button bt = (Button) findViewById(R.id.button3);
						bt.setOnClickListener(mBtListener);
						bt.setVisibility(View.VISIBLE);
					}

				}
			}
		}

		/**
		 * id is unused; the request body is the values field.
		 */
		private String prepareXML(String id) {
			String XML;
			HttpRequestClient myClient = new HttpRequestClient(
					"https://www.kidsapp.example/Mobile/android/?",
					"POST");

			XML = myClient.excute(values);

			if (XML != null) {
				Log.d("1", XML);
			}
			System.out.println(XML);

			return XML;
		}

		private TalkDataList getData(String id) {
			// A parse exception is printed and the handler's list is returned as far as it was
			// built.
			String XML = prepareXML(id);
			// parsing xml
			TalkDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return myXMLHandler.getList();
		}
	}

	private class XMLMaster2 extends AsyncTask<String, Void, Void> {
		/**
		 * Built in the background with the saved-image flag and possibly replaced in
		 * onPostExecute.
		 */
		private Intent in = null;

		@Override
		protected Void doInBackground(String... params) {
			in = new Intent(TalkRead.this, TalkWrite.class);

			// The "bitmap" extra carries only saveImg's boolean result; the image itself is stored
			// by BitmapSaverReader under "t_file".
			if (bitmap != null && imagename != null && !imagename.equals("")) {
				in.putExtra("bitmap", saveImg(TalkRead.this, bitmap));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// categoryint defaults to 1 here, not 0 as in init, and is only printed.
			int category = TalkRead.this.getIntent().getIntExtra(
					"categoryint", 1);
			
			System.out.println("Cat ios "+category);
			
			// For this category string with member type 2, a TeacherUpdateWrite intent replaces
			// the one built in the background, dropping its "bitmap" extra. In every other case
			// the post's text, image name and category go to TalkWrite.
			if ("\u73ed\u7ea7\u6d88\u606f".equals(TalkRead.this.getIntent()
					.getStringExtra("category"))
					&& MainActivity.loginData.getMembertype().equals("2")) {
				in = new Intent(TalkRead.this, TeacherUpdateWrite.class);
				in.putExtra("type", "edit");
				in.putExtra("subject", TalkRead.this.getIntent()
						.getStringExtra("subject"));
				in.putExtra("tttseq", TTTSEQ);
			} else {
				in.putExtra("tttseq", TTTSEQ);
				in.putExtra("title", titleTxt.getText());
				in.putExtra("contents", contentsTxt.getText());
				in.putExtra("image", imagename);
				in.putExtra("category", TalkRead.this.getIntent()
						.getStringExtra("category"));
			}
			// After starting the editor, this screen dismisses its dialog and finishes, so it
			// leaves the back stack.
			startActivity(in);
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			TalkRead.this.finish();
		}

	}

	/**
	 * 
	 * saveImg 사진을 저장
	 * 
	 * @param inContext
	 * @param inImage
	 * @return whether the image was saved
	 */
	public boolean saveImg(Context inContext, Bitmap inImage) {
		// Saving is delegated to BitmapSaverReader under the name "t_file", and its result is
		// returned; this activity is passed instead of inContext.
		BitmapSaverReader m_bitReaderSaver = new BitmapSaverReader(this);

		return m_bitReaderSaver.saveImage(inImage, "t_file");
	}

	/**
	 * With flag 1, OK closes the activity; any other flag only closes the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this).setMessage(msg)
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
