/*
 * Shows the children linked to the signed-in member, lets the user pick one, then logs in again as
 * that child and opens MenuScreen. init picks a mode from MainActivity.loginData's result ("-1"
 * means "child", "-2" means "login"), stores it in state, shows a progress dialog and starts an
 * XMLMaster task. In "child" mode the task posts a request, parses the XML into ChildDataList,
 * fills the static childData array and builds one StudentInfo row per child, with its picture
 * downloaded. In "login" mode the task copies the first AuthData into loginData, and on result "0"
 * it writes authentication.txt and moves on. The activity and task share state, childData,
 * selectedChild, m_ProgressDialog and loginData, and the lifecycle methods cancel and restart the
 * task.
 */
package com.dorvirel.genikidsmobile.main;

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
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AuthDataList;
import com.dorvirel.genikidsmobile.data.AuthDataXMLHandler;
import com.dorvirel.genikidsmobile.data.ChildData;
import com.dorvirel.genikidsmobile.data.ChildDataList;
import com.dorvirel.genikidsmobile.data.ChildDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SelectChild extends SherlockActivity {

	/**
	 * One dialog shared by init, the row click, onResume, onStop and the task; each new load
	 * replaces it except onResume, which shows the existing one again.
	 */
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Backing list of m_adapter; rows are added only in onPostExecute, in the same order as
	 * childData, so a row position is also a childData index.
	 */
	private ArrayList<StudentInfo> m_orders = null;
	private OrderAdapter m_adapter;

	/**
	 * Reused for each row built in the "child" loop; each pass assigns a new StudentInfo before
	 * filling it.
	 */
	private StudentInfo currentStudent = null;

	/**
	 * Holds three blank entries after init; a "child" load with results replaces it with an array
	 * sized to the server's list.
	 */
	public static ChildData[] childData = new ChildData[3];
	/**
	 * Stays -1 until a row is clicked or a loaded child's TTCID matches loginData's TTCID.
	 */
	public static int selectedChild = -1;
	private ChildDataList ChildDataList;
	private AuthDataList AuthDataList;
	/**
	 * Either "child" or "login" in the shown code; it selects the request in prepareXML, the
	 * branch in doInBackground and onPostExecute, and which TTCID saveData stores.
	 */
	private String state;
	/**
	 * An AsyncTask can execute only once, so every load cancels this field and assigns a new
	 * XMLMaster; init replaces this initial instance before it ever runs.
	 */
	private XMLMaster xml = new XMLMaster();

	private BitmapDrawable bt = null;
	private Bitmap bitmap = null;

	// Image
	private ImageView image;
	public static String PATH = Environment.getExternalStorageDirectory() + "/genitoktok/images";

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Indexes childData by list position, which works because rows and childData entries
			// are created in the same order.
			selectedChild = position;
			MainActivity.loginData.setChildname(childData[selectedChild].getChildName());
			MainActivity.loginData.setInstname(childData[selectedChild].getInstName());
			MainActivity.loginData.setClassname(childData[selectedChild].getClassName());
			MainActivity.loginData.setChildImage(childData[selectedChild].getChildImage());

			String imagename = childData[selectedChild].getChildImage();
			// The drawable is built even when the row has no bitmap, so bt is never null at the
			// check below; only the image name test can skip the save.
			bt = null;
			bt = new BitmapDrawable(m_orders.get(position).getChildBitmap());
			if (imagename != null && imagename.length() > 0) {
				if (bt != null) {
					// The picture is saved under the child's image name, so the next screens can
					// find it by the name stored in loginData and authentication.txt.
					if (Utils.saveBitmap(bt, imagename)) {
						TextLog.o("savebitmap success");
					} else {
						TextLog.o("savebitmap fail");
					}
				}
			}

			// Switching state to "login" makes the next task send loginbyNickName with this
			// child's TTCID.
			String TTCID = childData[selectedChild].getTTCID();
			MainActivity.loginData.setTTCID(TTCID);
			state = "login";
			m_ProgressDialog = ProgressDialog.show(SelectChild.this, "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog stops the running task and drops it, then closes the
					// dialog.
					if (xml.isCancelled() == false) {
						xml.cancel(true);
						if (xml != null) {
							xml.cancel(true);
							xml = null;
						}
					}
					if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
				}
			});

			// Any earlier task is cancelled first so two loads never update loginData at once.
			if (xml != null) {
				xml.cancel(true);
				xml = null;
			}

			xml = new XMLMaster();
			xml.execute(state);
		}
	};

	@Override
	protected void onPause() {
		// Only an unfinished task is cancelled and nulled; a finished one is kept, so onResume
		// does not reload data that has already arrived.
		if (xml != null && xml.getStatus() != AsyncTask.Status.FINISHED) {
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a load cancelled by onPause before it finished starts again
		if (xml == null) {
			// Shows the dialog from the last load again, because onStop dismissed it.
			m_ProgressDialog.show();
			xml = new XMLMaster();
			xml.execute(state);
		}
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog from outliving the window when the activity stops.
		super.onStop();
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		xml = null;
		super.onDestroy();
	}

	/**
	 * Writes authentication.txt as slash-separated fields: phone, login date, nickname, TTCID,
	 * TTMID, two fixed 1s, member type, child image name and TTCNO. An existing file keeps fields
	 * 0, 1 and 4 and replaces the rest; a new file takes every field from loginData.
	 */
	private void saveData() {
		String strData = "";

		try {
			File file = new File(getFilesDir().getAbsolutePath(), "authentication.txt");
			if (file.exists()) { // modify
				FileInputStream in = openFileInput("authentication.txt");
				// Sizes the buffer from available() and reads until end of stream, so the whole
				// small file ends up in data.
				byte[] data = new byte[in.available()];
				while (in.read(data) != -1)
					;
				strData = new String(data);

				String[] parse = MainActivity.authFields(strData);
				in.close();
				parse[2] = MainActivity.loginData.getNickName();
				// In "login" mode the TTCID comes from loginData, which the row click set to the
				// chosen child's TTCID.
				if (state.equals("main"))
					parse[3] = childData[selectedChild].getTTCID();
				else if (state.equals("login")) {
					parse[3] = MainActivity.loginData.getTTCID();
				}
				FileOutputStream fos = openFileOutput("authentication.txt", Context.MODE_PRIVATE);
				strData = parse[0] + "/" + parse[1] + "/" + parse[2] + "/" + parse[3] + "/" + parse[4] + "/1/1/"
						+ MainActivity.loginData.getMembertype() + "/";

				// A null or empty image name is written as the word null; for example "" becomes
				// ".../member type/null/TTCNO".
				if (MainActivity.loginData.getChildImage() == null) {
					strData += "null";
				} else if (MainActivity.loginData.getChildImage().length() == 0) {
					strData += "null";
				} else {
					strData += MainActivity.loginData.getChildImage();
				}

				strData = strData + "/" + MainActivity.loginData.getTTCNO();
				fos.write(strData.getBytes());
				fos.close();
			} else { // create
				file.createNewFile();
				FileOutputStream fos = openFileOutput("authentication.txt", Context.MODE_PRIVATE);
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 writes March as 3; month and day are
				// not padded, giving forms like year-3-5.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String loginDate = year + "-" + month + "-" + day;
				String phoneNum = (MainActivity.loginData.getPhone1() + MainActivity.loginData.getPhone2() + MainActivity.loginData
						.getPhone3());
				// Concatenating a null image name also yields the word null here, but an empty
				// name is written as an empty field.
				strData = phoneNum + "/" + loginDate + "/" + MainActivity.loginData.getNickName() + "/"
						+ childData[selectedChild].getTTCID() + "/" + MainActivity.loginData.getTTMID() + "/1/1/"
						+ MainActivity.loginData.getMembertype() + "/" + MainActivity.loginData.getChildImage() + "/"
						+ MainActivity.loginData.getTTCNO();
				fos.write(strData.getBytes());
				fos.close();
			}

		} catch (FileNotFoundException e) {
			// Each failure shows its own error code, and the dialog's button finishes the
			// activity.
			showDialog(getString(R.string.msg15) + " " + getString(R.string.errcodeName) + ": 403001",
					getString(R.string.ok));
			e.printStackTrace();
		} catch (IOException e) {
			showDialog(getString(R.string.msg16) + " " + getString(R.string.errcodeName) + ": 403002",
					getString(R.string.ok));
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_selectchild);
		init();
	}

	/**
	 * Binds the adapter to the empty row list before any data arrives, then starts the first load.
	 */
	private void init() {
		ListView lv = (ListView) findViewById(android.R.id.list);

		m_orders = new ArrayList<StudentInfo>();
		this.m_adapter = new OrderAdapter(this, R.layout.row_child, m_orders);
		lv.setAdapter(this.m_adapter);

		// Blank entries keep childData indexes usable before the server list replaces the array.
		for (int i = 0; i < childData.length; i++)
			childData[i] = new ChildData();

		lv.setOnItemClickListener(mItemListener);

		if (MainActivity.loginData.getResult().equals("-1")) {
			state = "child";
		} else if (MainActivity.loginData.getResult().equals("-2")) {
			state = "login";
			String TTCID = MainActivity.loginData.getTTCID();
			MainActivity.loginData.setTTCID(TTCID);
		}
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (xml != null) {
					xml.cancel(true);
					xml = null;
				}
			}
		});
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml = new XMLMaster();
		xml.execute(state);
	}

	/**
	 * Every dialog built here closes the activity when its button is pressed, so error and
	 * rejection messages end this screen.
	 */
	public void showDialog(String msg, String btnText) {
		new AlertDialog.Builder(SelectChild.this).setMessage(msg).setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SelectChild.this.finish();
			}
		}).show();
	}

	private class OrderAdapter extends ArrayAdapter<StudentInfo> {

		private ArrayList<StudentInfo> items;

		public OrderAdapter(Context context, int textViewResourceId, ArrayList<StudentInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates row_child only when there is none.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_child, null);
			}
			StudentInfo so = items.get(position);
			if (so != null) {

				TextView studentNameView = (TextView) v.findViewById(R.id.outtextstudentname);
				TextView schoolNameView = (TextView) v.findViewById(R.id.toptext);
				TextView classNameView = (TextView) v.findViewById(R.id.bottomtext);
				// The field is overwritten for every row bound, so it refers to the most recently
				// bound row's icon.
				image = (ImageView) v.findViewById(R.id.icon);

				if (studentNameView != null)
					studentNameView.setText(so.getStudentName());
				if (schoolNameView != null)
					schoolNameView.setText(so.getStudentSchoolName());
				if (classNameView != null)
					classNameView.setText(so.getStudentClassName());
				if (image != null) {
					if (so.getChildBitmap() != null) {
						image.setBackgroundDrawable(new BitmapDrawable(so.getChildBitmap()));
					} else {
						// Children without a downloaded picture show a placeholder frame instead.
						image.setBackgroundResource(R.drawable.contents_teacher_picture_frame_backfroud);
					}
					// The icon is square with a side of 20% of SplashScreen.HEIGHT, so a height of
					// 800 gives 160 by 160.
					image.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.2);
					image.getLayoutParams().width = (int) (SplashScreen.HEIGHT * 0.2);
				}
			}
			return v;
		}
	}

	private class XMLMaster extends AsyncTask<String, Void, Void> {
		/**
		 * The background thread fills this private list instead of m_orders, and onPostExecute
		 * copies it over afterwards.
		 */
		private ArrayList<StudentInfo> loaded = new ArrayList<StudentInfo>();

		@Override
		protected Void doInBackground(String... params) {
			// Branches on the state field rather than params; params[0] is passed on as id, but
			// the request itself is built from state and loginData.
			if (state.equals("child")) {
				ChildDataList = getData(params[0]);
				Log.d("1", "size: " + ChildDataList.size());
				Log.d("1", "params[0]: " + params[0]);

				if (ChildDataList.size() == 0) {
					if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
				} else {
					// one ChildData a child the server lists, however many
					childData = new ChildData[ChildDataList.size()];
					for (int i = 0; i < ChildDataList.size(); i++) {
						// Marks the child whose TTCID equals the one already in loginData; with no
						// match selectedChild keeps its old value.
						if (ChildDataList.get(i).getTTCID().equals(MainActivity.loginData.getTTCID()))
							selectedChild = i;
						childData[i] = new ChildData();
						childData[i].setChildName(ChildDataList.get(i).getChildName());
						childData[i].setInstName(ChildDataList.get(i).getInstName());
						childData[i].setTTCID(ChildDataList.get(i).getTTCID());
						childData[i].setClassName(ChildDataList.get(i).getClassName());
						childData[i].setChildImage(ChildDataList.get(i).getChildImage());

						// Adapter
						String child = childData[i].getChildName();
						String classname = childData[i].getClassName();
						String inst = childData[i].getInstName();
						String imagename = childData[i].getChildImage();
						currentStudent = new StudentInfo();
						currentStudent.setStudentName(child);
						currentStudent.setStudentClassName(classname);
						currentStudent.setStudentSchoolName(inst);

						// Pictures are fetched only for non-empty image names, and each one blocks
						// this background loop until its download ends.
						if (imagename != null && imagename.length() > 0) {
							bitmap = downloadBitmap("https://www.kids-portal.example/file/Member_Image/", imagename, 1);
							currentStudent.setChildBitmap(bitmap);
						}
						loaded.add(currentStudent);
					}

				}
			} else if (state.equals("login")) {
				AuthDataList = getData2(params[0]);
				Log.d("1", "size: " + AuthDataList.size());
				Log.d("1", "params[0]: " + params[0]);

				if (AuthDataList.size() == 0) {
					if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
				} else {
					// Only the first parsed record is used; its fields overwrite the shared
					// loginData that saveData and later screens read.
					MainActivity.loginData.setTTMID(AuthDataList.get(0).getTTMID());
					MainActivity.loginData.setTTINO(AuthDataList.get(0).getTTINO());
					MainActivity.loginData.setTTCNO(AuthDataList.get(0).getTTCNO());
					MainActivity.loginData.setMembername(AuthDataList.get(0).getMembername());
					MainActivity.loginData.setMembertype(AuthDataList.get(0).getMembertype());
					String result = AuthDataList.get(0).getResult();
					MainActivity.loginData.setResult(result);
					MainActivity.loginData.setChildname(AuthDataList.get(0).getChildname());
					MainActivity.loginData.setInstname(AuthDataList.get(0).getInstname());
					MainActivity.loginData.setClassname(AuthDataList.get(0).getClassname());
					MainActivity.loginData.setChildImage(AuthDataList.get(0).getChildImage());
					MainActivity.loginData.setInsttype(AuthDataList.get(0).getInsttype());

					// Sets MainActivity.insttype to one of three fixed labels for types 1, 2 and
					// 3; any other value leaves the old label in place.
					if (MainActivity.loginData.getInsttype() == 1) {
						MainActivity.insttype = "어린이집";
					} else if (MainActivity.loginData.getInsttype() == 2) {
						MainActivity.insttype = "유치원";
					} else if (MainActivity.loginData.getInsttype() == 3) {
						MainActivity.insttype = "학원";
					}
					TextLog.o("teacherttcid: " + AuthDataList.get(0).getTeacherttcid());
					TextLog.o("ttcid: " + MainActivity.loginData.getTTCID());
				}
			}
			return null;
		}

		/**
		 * Appends the UTF-8 URL-encoded file name to the base address and decodes the stream with
		 * inSampleSize set to resize, so 1 keeps full size and 2 halves each side. Returns null
		 * when the URL or stream fails or the data cannot be decoded.
		 */
		public Bitmap downloadBitmap(String urlname, String filename, int resize) {
			Bitmap Result = null;

			try {
				String url0 = urlname + URLEncoder.encode(filename, "UTF-8");
				URL url = new URL(url0);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = resize;
				Result = BitmapFactory.decodeStream(url.openStream(), null, options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return Result;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			if (state.equals("child")) {
				// An empty child list shows the not-authenticated message, and its button closes
				// the activity.
				if (ChildDataList.size() == 0) {
					showDialog(getString(R.string.notauthenicated), getString(R.string.ok));
				} else {
					// the list the ListView shows changes here, on its own thread
					m_orders.addAll(loaded);
					m_adapter.notifyDataSetChanged();
				}
			} else if (state.equals("login")) {
				if (AuthDataList.size() == 0) {
					showDialog(getString(R.string.msg12) + " " + getString(R.string.errcodeName) + ": 403003",
							getString(R.string.ok));
				} else {
					// Only a result of "0" saves the record and opens MenuScreen;
					// startActivityForResult is followed by finish, so this activity does not stay
					// on the back stack.
					if (MainActivity.loginData.getResult().equals("0")) {
						saveData();

						MainActivity.loginData.setTeacherttcid(AuthDataList.get(0).getTeacherttcid());

						Intent i = new Intent(getApplicationContext(), MenuScreen.class);
						startActivityForResult(i, 1);
						finish();
					} else {
						showDialog(getString(R.string.msg23), getString(R.string.ok));
					}
				}
			}
		}

		/**
		 * Builds the POST fields for the current state and sends them; any exception is swallowed,
		 * leaving null as the result.
		 */
		private String prepareXML(String id) {
			String line = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(3);
				if (state.equals("child")) {
					TextLog.o("ttmid: " + MainActivity.loginData.getTTMID());
					values.add(new BasicNameValuePair("cmd", "getChildSearch"));
					values.add(new BasicNameValuePair("TTMID", MainActivity.loginData.getTTMID()));
				} else if (state.equals("login")) {
					values.add(new BasicNameValuePair("cmd", "loginbyNickName"));
					values.add(new BasicNameValuePair("NickName", MainActivity.loginData.getNickName()));
					values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
				}
				HttpRequestClient client = new HttpRequestClient("https://www.kids-portal.example/Mobile/android/?", "POST");
				line = client.excute(values);
			} catch (Exception e) {
			}

			if (line != null)
				TextLog.o(line);
			return line;
		}

		/**
		 * Parses the response text with a SAX reader and ChildDataXMLHandler; parse errors are
		 * ignored and whatever the handler has gathered is returned.
		 */
		private ChildDataList getData(String id) {
			String XML = prepareXML(id);
			ChildDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new ChildDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}

			return myXMLHandler.getList();
		}

		/**
		 * Same as getData, but collects AuthData records through AuthDataXMLHandler for the
		 * "login" mode.
		 */
		private AuthDataList getData2(String id) {
			String XML = prepareXML(id);
			AuthDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new AuthDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}

			return myXMLHandler.getList();
		}
	}
}
