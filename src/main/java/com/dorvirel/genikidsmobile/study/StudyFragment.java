/*
 * Shows the logged-in child's name, institution, class and picture, and sends button taps to
 * StudyGridView with a group code or to GuideScreen. The picture is loaded by XMLMaster on a
 * background thread. It reads a file under SelectChild.PATH or downloads the image, stores the
 * bitmap in bm and posts a message to imageHandler, which sets the ImageView background on the
 * main thread. The progress dialog opened in init is dismissed when the task finishes, when the
 * dialog is cancelled, or in onStop. Separately, play and GetContents post one group code, parse
 * the XML reply into contentList and open Popup_Play with the first item's url.
 */
package com.dorvirel.genikidsmobile.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.Popup_Play;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ContentList;
import com.dorvirel.genikidsmobile.data.XMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.guide.GuideScreen;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.File;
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

public class StudyFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; init looks up every widget through it, so init must run
	 * after inflation.
	 */
	private View view;

	private TextView nameTxt;
	private TextView schoolTxt;
	private TextView classTxt;

	private ImageView im;
	/**
	 * Written by the background task before it sends its message, then read by imageHandler on the
	 * main thread.
	 */
	private Bitmap bm;
	private String imagename;

	private ProgressDialog m_ProgressDialog;

	/**
	 * This first instance is never executed; init cancels it and starts a new one, because an
	 * AsyncTask can run only once.
	 */
	private XMLMaster xml = new XMLMaster();
	private Handler imageHandler = null;

	@Override
	public void onPause() {
		// Asks the picture task to stop and drops the reference, so the cancel listener and init
		// skip a task that is already stopped.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Dismissing here keeps the dialog from staying attached to a window that is going away.
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		xml = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Both branches only call super.onResume, so MenuScreen.logout changes nothing on resume.
		if (MenuScreen.logout) {
			super.onResume();
		} else {
			super.onResume();
		}
	}

	/**
	 * One-button alert whose button just closes it; GetContents uses it when the content list
	 * comes back empty.
	 */
	public void showDialog(String msg, String btnText) {
		new AlertDialog.Builder(getActivity()).setMessage(msg)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_studyscreen, container, false);
		init();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		nameTxt = (TextView) view.findViewById(R.id.textView1);
		schoolTxt = (TextView) view.findViewById(R.id.textView3);
		classTxt = (TextView) view.findViewById(R.id.textView4);

		// Read from the static login record, so that record must be filled before this view is
		// created.
		String childName = MainActivity.loginData.getChildname();
		String schoolName = MainActivity.loginData.getInstname();
		String className = MainActivity.loginData.getClassname();

		nameTxt.setText(childName + " " + getString(R.string.child));
		schoolTxt.setText(schoolName);
		classTxt.setText(className);

		im = (ImageView) view.findViewById(R.id.imageView1);
		imagename = MainActivity.loginData.getChildImage();
		// arg1: 0 = default frame, 1 = downloaded image, 3 = locally stored image
		imageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler was created in init on the main thread, so these view updates run
				// there; arg1 values other than 0, 1 and 3 leave the background unchanged.
				if (msg.arg1 == 0) {
					im.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
				} else if (msg.arg1 == 1) {
					im.setBackgroundDrawable(new BitmapDrawable(bm));
				} else if (msg.arg1 == 3) {
					im.setBackgroundDrawable(new BitmapDrawable(bm));
				}

			}
		};

		// A null name sets the default frame without starting a task, an empty name sets nothing,
		// and only a non-empty name shows the dialog and starts the load.
		if (imagename == null) {
			im.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
		} else if (imagename.length() > 0) {

			m_ProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			// Backing out of the dialog also cancels the picture task.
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
			// Cancels any earlier task before creating the replacement, since one AsyncTask
			// instance cannot be executed twice.
			if (xml != null) {
				xml.cancel(true);
				xml = null;
			}

			xml = new XMLMaster();
			xml.execute("");
		}

		Button btn = (Button) view.findViewById(R.id.Button1);
		btn.setOnClickListener(mBtListener);

		Button btn1 = (Button) view.findViewById(R.id.Button01);
		btn1.setOnClickListener(mBtListener);

		Button btn2 = (Button) view.findViewById(R.id.Button02);
		btn2.setOnClickListener(mBtListener);

		Button btn3 = (Button) view.findViewById(R.id.Button03);
		btn3.setOnClickListener(mBtListener);

		Button btn4 = (Button) view.findViewById(R.id.Button2);
		btn4.setOnClickListener(mBtListener);

		Button btn5 = (Button) view.findViewById(R.id.Button3);
		btn5.setOnClickListener(mBtListener);

		Button btn6 = (Button) view.findViewById(R.id.button1);
		btn6.setOnClickListener(mBtListener);
	}

	private View.OnClickListener mBtListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Button1, Button2 and Button3 open the grid with the same group code, Button01 and
			// Button02 use other codes, Button03 opens the guide, and button1 finishes the host
			// activity.
			switch (v.getId()) {
				case R.id.button1:
					getActivity().finish();
					break;
				case R.id.Button01:
					Intent i = new Intent(getActivity(), StudyGridView.class);
					i.putExtra("id", "6001");
					startActivity(i);
					break;
				case R.id.Button1:
					Intent a = new Intent(getActivity(), StudyGridView.class);
					a.putExtra("id", "600501");
					startActivity(a);
					break;
				case R.id.Button2:
					Intent s = new Intent(getActivity(), StudyGridView.class);
					s.putExtra("id", "600501");
					startActivity(s);
					break;
				case R.id.Button3:
					Intent d = new Intent(getActivity(), StudyGridView.class);
					d.putExtra("id", "600501");
					startActivity(d);
					break;
				case R.id.Button02:
					Intent f = new Intent(getActivity(), StudyGridView.class);
					f.putExtra("id", "6007");
					startActivity(f);
					break;
				case R.id.Button03:
					Intent g = new Intent(getActivity(), GuideScreen.class);
					startActivity(g);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Filled by GetContents in doInBackground and read in its onPostExecute, which AsyncTask runs
	 * after the background work returns.
	 */
	ContentList contentList = null;

	private class XMLMaster extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// The local file name is the child image name under SelectChild.PATH; for example
			// "a.jpg" is looked up as PATH/a.jpg.
			File imFile = new File(SelectChild.PATH, MainActivity.loginData.getChildImage());
			Message msg = imageHandler.obtainMessage();
			if (imFile.exists()) {
				TextLog.o("imagename length >0 and file exist");
				bm = BitmapFactory.decodeFile(SelectChild.PATH + "/"
						+ MainActivity.loginData.getChildImage());
				if (bm != null) {
					msg.arg1 = 3;
				} else {
					// If the file exists but cannot be decoded, the default frame is used and no
					// download is tried.
					msg.arg1 = 0;
					TextLog.o("bm is null 311002");
				}
				imageHandler.sendMessage(msg);
			} else {

				// Only when no local file exists; a resize of 1 keeps the image at full size.
				bm = downloadBitmap(
						"https://www.photos.example/file/Member_Image/",
						imagename, 1);

				if (bm != null) {
					msg.arg1 = 1;

				} else {
					msg.arg1 = 0;
				}
				imageHandler.sendMessage(msg);
			}
			return null;
		}

		private Bitmap downloadBitmap(String urlname, String filename,
		                              int resize) {
			URL url = null;
			Bitmap Result = null;
			try {
				// The file name is URL-encoded as UTF-8, so "my pic.jpg" becomes "my+pic.jpg" in
				// the request.
				String s = urlname + URLEncoder.encode(filename, "UTF-8");
				url = new URL(s);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize n keeps every nth pixel in each dimension; 1 decodes at full size,
				// while 2 would give a quarter of the pixels.
				options.inSampleSize = resize;
				Result = BitmapFactory.decodeStream(url.openStream(), null,
						options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return Result;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only closes the loading dialog; the picture itself is set through the handler
			// message.
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}

		}
	}

	private void play(String val) {

		// Shows a cancelable loading dialog, then fetches content for the given group code.
		m_ProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
			}
		});
		new GetContents().execute(val);

	}

	private class GetContents extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			contentList = getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			// When the list is empty the user gets a message; otherwise only the first item is
			// opened, with key "fl".
			if (contentList.size() == 0) {
				showDialog(getString(R.string.msg1), getString(R.string.ok));
				TextLog.o("311003");
			} else {
				Intent intent = new Intent(getActivity(), Popup_Play.class);
				intent.putExtra("url", contentList.get(0).geturl());
				intent.putExtra("key", "fl");
				startActivity(intent);
			}

		}

		/**
		 * Posts the group code with ChunkSize 1 through HttpRequestClient; any exception is
		 * swallowed and null is returned.
		 */
		private String prepareXML(String val) {
			String line = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(1);
				values.add(new BasicNameValuePair("GroupCode", val));
				values.add(new BasicNameValuePair("ChunkSize", "1"));
				HttpRequestClient client = new HttpRequestClient(
						"https://www.kidsapp.example/mobile/android/contents/getcontentslistv13/?", "POST");
				line = client.excute(values);
			} catch (Exception e) {

			}

			
			if(line!=null){TextLog.o(line);}

			return line;
		}

		private ContentList getData(String val) {
			String XML = prepareXML(val);

			XMLHandler myXMLHandler = null;
			try {
				// get our SAX Parser
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;
				sp = spf.newSAXParser();
				// get the XMLReader of the SAXParser we created
				XMLReader xr = sp.getXMLReader();
				// create a XMLHandler
				myXMLHandler = new XMLHandler();
				// assign our XMLHandler to be the content handler of the XMLReader
				xr.setContentHandler(myXMLHandler);

				// getBytes uses the platform default charset to turn the reply back into bytes for
				// the parser.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {

			}
			// Parse exceptions are caught silently, and the handler's list is returned either way.
			return myXMLHandler.getList();

		}
	}
}
