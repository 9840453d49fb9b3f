/*
 * Builds a home page of recent content for the logged-in class. onCreateView calls init, which
 * binds the views, shows a progress dialog and runs an XMLMaster task. That task posts five
 * requests (notice, recent talk list, reminder, reminder calendar, album) and parses each XML
 * reply with SAX into a data list, then downloads the album thumbnails. onPostExecute fills the
 * views from those lists, stores the identifiers that the click listener later passes to other
 * screens, and sets the static mainok flag. Once mainok is true, each onResume without a logout
 * cancels any running task and starts a fresh one.
 */
package com.dorvirel.genikidsmobile.newcontents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.album.AlbumPictureViewer;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
import com.dorvirel.genikidsmobile.data.ReminderDataList;
import com.dorvirel.genikidsmobile.data.ReminderDataXMLHandler;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.guide.GuideScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.reminder.ReminderScreen;
import com.dorvirel.genikidsmobile.study.StudyGridView;
import com.dorvirel.genikidsmobile.talk.TalkRead;

import java.io.ByteArrayInputStream;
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

public class NewContentsFragment extends Fragment {

	/**
	 * Stays false until a load's onPostExecute finishes, so the first resume after creation does
	 * not start a second load next to init's. Being static, it stays true for later instances of
	 * this fragment.
	 */
	public static boolean mainok = false;
	/**
	 * Identifier of the newest notice, set in onPostExecute and passed to TalkRead when the notice
	 * row is tapped.
	 */
	public static String noticeTTTSEQ;
	private TalkDataList TalkDataList, TalkDataList2;
	private ReminderDataList ReminderDataList, ReminderDataList2;
	private AlbumDataList AlbumDataList;
	/**
	 * Category icons of the three recent talk rows; slot i matches linesubtxt[i] and
	 * linedatetxt[i].
	 */
	private ImageView[] images = new ImageView[3];
	/**
	 * Eight thumbnail views; albums[i] shows album entry i, and its click calls gotoImage(i + 1),
	 * which opens the same entry.
	 */
	private ImageView[] albums = new ImageView[8];
	private ImageView teacherImage;
	private ImageView noticeImg, reminderImg;
	private TextView[] linesubtxt = new TextView[3];
	private TextView[] linedatetxt = new TextView[3];
	private TextView noticeTxt, reminderTxt;
	private TextView noticeDate, reminderDate;
	private String reminderTTISEQ;

	private String TTCID;

	/**
	 * Identifiers of the recent talk rows, filled per row index in onPostExecute and read by the
	 * listener for rows 0 to 2.
	 */
	private String[] lineTTTSEQ = new String[4];
	/**
	 * Per-entry copies of the album list, filled in doInBackground at the same index as the list
	 * entry, with room for eight entries.
	 */
	private String[] imageNames = new String[8];
	private String[] TTAISEQ = new String[8];
	private int[] newImage = new int[8];
	private int[] imageHeights = new int[8];
	private int[] imageWidths = new int[8];
	/**
	 * Comment counts of the talk rows, sent to TalkRead wrapped in parentheses.
	 */
	private int[] replycnt = new int[3];
	private int[] existImage = new int[8];
	private String[] categorys = new String[3];
	private View mView;
	/**
	 * Today's date, captured in init; month is made 1-based by adding one to Calendar.MONTH.
	 */
	private int year, month, day;
	/**
	 * Downloaded thumbnails; a slot holds null when its download or decode failed.
	 */
	private Bitmap bit[] = new Bitmap[8];
	private ProgressDialog m_ProgressDialog = null;

	/**
	 * Created here so that init can execute it at once. An AsyncTask instance runs only once, so
	 * onResume builds a new one for each reload.
	 */
	private XMLMaster xml = new XMLMaster();

	/**
	 * Takes the loading dialog down when the fragment stops being visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		m_ProgressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// Clearing the reference lets the null checks in onResume and in the cancel listener skip
		// a task that is gone.
		xml = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		TextLog.o("onResume newcontents");
		// After a logout the reload is skipped and only the superclass runs.
		if (MenuScreen.logout)
			super.onResume();
		else {
			if (mainok) {
				// the dialog of a load still running (init's, on a page made anew) goes with the load this replaces
				m_ProgressDialog.dismiss();
				m_ProgressDialog = ProgressDialog.show(getActivity(), "",
						"로딩중입니다", true);
				m_ProgressDialog.setCancelable(true);
				// Unlike init's listener, cancelling here also stops the task. A cancelled
				// AsyncTask does not run onPostExecute, so views stay as they were and mainok is
				// not set again by that task.
				m_ProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								m_ProgressDialog.dismiss();
								if (xml != null) {
									xml.cancel(true);
									xml = null;
								}
							}
						});
				// Cancels the earlier task so its onPostExecute cannot write into the views after
				// the new load has started.
				if(xml!=null)
				{
					xml.cancel(true);
					xml=null;
				}
				xml = new XMLMaster();
				xml.execute("");
			}
			super.onResume();
		}
	}

	/**
	 * Routes every tap by view id. The four buttons open StudyGridView with fixed id extras or
	 * open GuideScreen. The album views map to gotoImage(1) through gotoImage(8) in albums[]
	 * order. The notice and reminder rows open their screens, and each talk row's subject and date
	 * open TalkRead for row 0, 1 or 2.
	 */
	private View.OnClickListener mBtListener = new View.OnClickListener() {

		public void onClick(View view) {
			Intent intent; // 인텐트 생성
			switch (view.getId()) {

			case R.id.button1:
				intent = new Intent(getActivity(), StudyGridView.class);
				intent.putExtra("id", "600501");
				startActivity(intent);
				break;

			case R.id.button2:
				intent = new Intent(getActivity(), StudyGridView.class);
				intent.putExtra("id", "6001");
				startActivity(intent);
				break;
			case R.id.button3:
				intent = new Intent(getActivity(), StudyGridView.class);
				intent.putExtra("id", "6007");
				startActivity(intent);
				break;
			case R.id.button4:
				intent = new Intent(getActivity(), GuideScreen.class);
				startActivity(intent);
				break;
			case R.id.imageView6:
				gotoImage(1);
				break;
			case R.id.imageView7:
				gotoImage(2);
				break;
			case R.id.imageView8:
				gotoImage(3);
				break;
			case R.id.imageView9:
				gotoImage(4);
				break;
			case R.id.imageView2:
				gotoImage(5);
				break;
			case R.id.imageView3:
				gotoImage(6);
				break;
			case R.id.imageView4:
				gotoImage(7);
				break;
			case R.id.imageView5:
				gotoImage(8);
				break;

			case R.id.textView1:
			case R.id.textView4:
			case R.id.imageView10:
				intent = new Intent(getActivity().getBaseContext(),
						TalkRead.class); // 다음 화면 전환(읽기화면)
				// 현재 아이템의 식별자(tttseq)를 읽기화면(TalkRead)으로 넘겨줌
				intent.putExtra("tttseq", noticeTTTSEQ);
				// The notice passes no reply count, while talk rows pass one in parentheses; for
				// example, 3 comments becomes "(3)".
				intent.putExtra("replycnt", "");
				intent.putExtra("category", "공지");
				startActivity(intent);
				break;
			case R.id.textView3:
			case R.id.textView2:
			case R.id.imageView11:
				intent = new Intent(getActivity().getBaseContext(),
						ReminderScreen.class);
				// 리마인더 화면으로 전환
				// 현재 아이템의 식별자(ttiseq)를 리마인더 화면(ReminderScreen)으로 넘겨줌
				intent.putExtra("ttiseq", reminderTTISEQ);
				startActivity(intent);
				break;
			case R.id.textView5:
			case R.id.textView6:
				intent = new Intent(getActivity().getBaseContext(),
						TalkRead.class); // 다음 화면 전환(읽기화면)
				// 현재 아이템의 식별자(tttseq)를 읽기화면(TalkRead)으로 넘겨줌
				intent.putExtra("tttseq", lineTTTSEQ[0]);
				intent.putExtra("replycnt", "(" + replycnt[0] + ")");
				intent.putExtra("category", categorys[0]);
				startActivity(intent);
				break;

			case R.id.TextView01:
			case R.id.TextView02:
				intent = new Intent(getActivity().getBaseContext(),
						TalkRead.class); // 다음 화면 전환(읽기화면)
				// 현재 아이템의 식별자(tttseq)를 읽기화면(TalkRead)으로 넘겨줌
				intent.putExtra("tttseq", lineTTTSEQ[1]);
				intent.putExtra("replycnt", "(" + replycnt[1] + ")");
				intent.putExtra("category", categorys[1]);
				startActivity(intent);
				break;
			case R.id.TextView03:
			case R.id.TextView04:
				intent = new Intent(getActivity().getBaseContext(),
						TalkRead.class); // 다음 화면 전환(읽기화면)
				// 현재 아이템의 식별자(tttseq)를 읽기화면(TalkRead)으로 넘겨줌
				intent.putExtra("tttseq", lineTTTSEQ[2]);
				intent.putExtra("replycnt", "(" + replycnt[2] + ")");
				intent.putExtra("category", categorys[2]);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * order is 1-based: order 3 needs at least three album entries and reads index 2, while a
	 * larger order only logs. The entry's TTAISEQ and image file name go to AlbumPictureViewer.
	 */
	private void gotoImage(int order) {
		if (AlbumDataList.size() >= order) {
			Intent intent; // 인텐트 생성
			intent = new Intent(getActivity().getBaseContext(),
					AlbumPictureViewer.class); // 상세보기 컨텐츠
			intent.putExtra("ttaiseq", AlbumDataList.get(order - 1)
					.getTTAISEQ());
			intent.putExtra("image", AlbumDataList.get(order - 1)
					.getAlbumImage());
			startActivity(intent); // 전환
		} else
			Log.e("1", "order is out of bound");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View view = inflater.inflate(R.layout.activity_newcontents, container,
				false);
		init(view);

		return view;
	}

	/**
	 * TTCID and the date must be set before xml.execute, because prepareXML reads them on the
	 * background thread.
	 */
	private void init(View view) {
		Log.d("1", "newcontents init");
		mView = view;
		teacherImage = (ImageView) view.findViewById(R.id.imageView1);
		Button btn = (Button) view.findViewById(R.id.button1);
		btn.setOnClickListener(mBtListener);
		btn = (Button) view.findViewById(R.id.button2);
		btn.setOnClickListener(mBtListener);
		btn = (Button) view.findViewById(R.id.button3);
		btn.setOnClickListener(mBtListener);
		btn = (Button) view.findViewById(R.id.button4);
		btn.setOnClickListener(mBtListener);

		albums[0] = (ImageView) view.findViewById(R.id.imageView6);
		albums[1] = (ImageView) view.findViewById(R.id.imageView7);
		albums[2] = (ImageView) view.findViewById(R.id.imageView8);
		albums[3] = (ImageView) view.findViewById(R.id.imageView9);
		albums[4] = (ImageView) view.findViewById(R.id.imageView2);
		albums[5] = (ImageView) view.findViewById(R.id.imageView3);
		albums[6] = (ImageView) view.findViewById(R.id.imageView4);
		albums[7] = (ImageView) view.findViewById(R.id.imageView5);

		for (int i = 0; i < 8; i++) {
			albums[i].setOnClickListener(mBtListener);
		}

		ImageView iv = (ImageView) view.findViewById(R.id.imageView10);
		iv.setOnClickListener(mBtListener);
		noticeTxt = (TextView) view.findViewById(R.id.textView1);
		noticeTxt.setOnClickListener(mBtListener);
		// Text size is in pixels, at 2.5% of SplashScreen.HEIGHT; a height of 1280 gives 32 px.
		noticeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT
				* 0.025f);
		noticeDate = (TextView) view.findViewById(R.id.textView4);
		noticeDate.setOnClickListener(mBtListener);
		reminderTxt = (TextView) view.findViewById(R.id.textView3);
		reminderTxt.setOnClickListener(mBtListener);
		reminderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT
				* 0.025f);
		reminderDate = (TextView) view.findViewById(R.id.textView2);
		reminderDate.setOnClickListener(mBtListener);
		linesubtxt[0] = (TextView) view.findViewById(R.id.textView5);
		linesubtxt[0].setOnClickListener(mBtListener);
		linesubtxt[1] = (TextView) view.findViewById(R.id.TextView01);
		linesubtxt[1].setOnClickListener(mBtListener);
		linesubtxt[2] = (TextView) view.findViewById(R.id.TextView03);
		linesubtxt[2].setOnClickListener(mBtListener);

		linedatetxt[0] = (TextView) view.findViewById(R.id.textView6);
		linedatetxt[0].setOnClickListener(mBtListener);
		linedatetxt[1] = (TextView) view.findViewById(R.id.TextView02);
		linedatetxt[1].setOnClickListener(mBtListener);
		linedatetxt[2] = (TextView) view.findViewById(R.id.TextView04);
		linedatetxt[2].setOnClickListener(mBtListener);

		images[0] = (ImageView) view.findViewById(R.id.imageView14);
		images[1] = (ImageView) view.findViewById(R.id.ImageView01);
		images[2] = (ImageView) view.findViewById(R.id.ImageView03);

		noticeImg = (ImageView) view.findViewById(R.id.imageView12);
		reminderImg = (ImageView) view.findViewById(R.id.imageView13);

		linesubtxt[0].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				SplashScreen.HEIGHT * 0.025f);
		linesubtxt[1].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				SplashScreen.HEIGHT * 0.025f);
		linesubtxt[2].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				SplashScreen.HEIGHT * 0.025f);

		// The date is read once per init. The calendar request and the today check in
		// onPostExecute both use these values.
		Calendar oCalendar = Calendar.getInstance();
		year = oCalendar.get(Calendar.YEAR);
		month = oCalendar.get(Calendar.MONTH) + 1;
		day = oCalendar.get(Calendar.DAY_OF_MONTH);
		// Every request in prepareXML sends this class identifier.
		TTCID = MainActivity.loginData.getTTCID();
		m_ProgressDialog = ProgressDialog.show(view.getContext(), "", "로딩중입니다",
				true);
		m_ProgressDialog.setCancelable(true);
		// This listener only closes the dialog; the load keeps running and still fills the views.
		m_ProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						m_ProgressDialog.dismiss();
					}
				});

		xml.execute("");

	}

	/**
	 * Shows a one-button alert whose button only closes it.
	 */
	public void showDialog(String msg, String btnText) {
		new AlertDialog.Builder(mView.getContext()).setMessage(msg)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * The String parameters are ignored, and no progress or result values are used.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			TalkDataList = getData("notice");
			TalkDataList2 = getData("list");
			ReminderDataList = getData2("reminder");
			ReminderDataList2 = getData2("calendar");
			AlbumDataList = getData3("album");
			TextLog.o("size1: " + TalkDataList.size());
			TextLog.o("size2: " + TalkDataList2.size());
			TextLog.o("size3: " + ReminderDataList.size());
			TextLog.o("size4: " + ReminderDataList2.size());
			TextLog.o("size5: " + AlbumDataList.size());

			// Each thumbnail is fetched in turn. Entry i fills slot i of the eight-slot arrays.
			if (AlbumDataList.size() != 0) {

				for (int i = 0; i < AlbumDataList.size(); i++) {
					imageNames[i] = AlbumDataList.get(i).getAlbumImage();
					TTAISEQ[i] = AlbumDataList.get(i).getTTAISEQ();
					newImage[i] = AlbumDataList.get(i).getIsNew();
					imageHeights[i] = AlbumDataList.get(i).getAlbumImageHeight();
					imageWidths[i] = AlbumDataList.get(i).getAlbumImageWidth();
					// resize 2 decodes at half width and half height, so an 800x600 image becomes
					// 400x300.
					bit[i] = downloadBitmap("https://www.albumhost.example/file/Album_Image/", imageNames[i], 2);
				}
			} else
				return null;
			return null;

		}

		/**
		 * Only the file name is URL-encoded and then appended to the base. URLEncoder turns a
		 * space into '+', so "a b.jpg" becomes "a+b.jpg". Returns null on a malformed URL or an
		 * I/O error, and decodeStream also gives null for data it cannot decode.
		 */
		private Bitmap downloadBitmap(String urlname, String filename, int resize) {
			Bitmap Result;
			try {
				String url = urlname + URLEncoder.encode(filename, "UTF-8");
				URL myfileurl = new URL(url);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = resize;
				Result = BitmapFactory.decodeStream(myfileurl.openStream(),
						null, options);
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

			if (TalkDataList.size() != 0) {
				noticeTxt.setText(TalkDataList.get(0).getTalkSubject());
				noticeDate.setText(TalkDataList.get(0).getTalkWriteDate());
				noticeTTTSEQ = TalkDataList.get(0).getTTTSEQ();
				// An isNew of "0" hides the new marker; any other value leaves its visibility as
				// the layout set it.
				if (TalkDataList.get(0).getIsNew().equals("0"))
					noticeImg.setVisibility(View.INVISIBLE);
			}
			if (TalkDataList2.size() != 0) {
				String now, date;
				// Entry i of the recent list fills row i.
				for (int i = 0; i < TalkDataList2.size(); i++) {
					linesubtxt[i]
							.setText(" " + TalkDataList2.get(i).getTalkSubject());
					String date1 = TalkDataList2.get(i).getTalkWriteDate();
					// The first ten characters are the date part. Today is built as year-month-day
					// without zero padding, so month 3 and day 5 give "-3-5" at the end.
					date = date1.substring(0, 10);
					now = "" + year + "-" + month + "-" + day;
					// On a match the row shows the text from index 11 on, the part after the date
					// and its separator; otherwise it shows the date.
					if (date.equals(now))
						linedatetxt[i].setText(date1.substring(11,
								date1.length()));
					else
						linedatetxt[i].setText(date);

					existImage[i] = TalkDataList2.get(i).getIsExistImage();
					lineTTTSEQ[i] = TalkDataList2.get(i).getTTTSEQ();
					replycnt[i] = TalkDataList2.get(i).getCountComments();

					// Codes 2, 3 and 4 set the icon and the label passed to TalkRead. Any other
					// code leaves both as they were.
					switch (TalkDataList2.get(i).getCategory()) {
					case 2: // 원
						images[i].setBackgroundResource(R.drawable.contents_school_pic);
						categorys[i] = "원";
						break;
					case 3: // 반
						images[i].setBackgroundResource(R.drawable.contents_class_pic);
						categorys[i] = "반";
						break;
					case 4: // 상담
						images[i].setBackgroundResource(R.drawable.contents_talk_wtf);
						categorys[i] = "상담";
						break;
					}
					if (existImage[i] == 1) {
					}

				}
			}

			// Only the newest reminder is shown, since its request asks for one item per page.
			if (ReminderDataList.size() != 0) {
				reminderTTISEQ = ReminderDataList.get(0).getTTISEQ();
				TextLog.o("ttiseq: " + reminderTTISEQ);
				reminderTxt.setText(ReminderDataList.get(0).getInfoSubject());
				reminderDate.setText(ReminderDataList.get(0).getInfoWriteDate());
			}
			if (ReminderDataList2.size() != 0) {

			}

			// Only decoded bitmaps replace a thumbnail's background; failed ones keep the layout's
			// image.
			if (AlbumDataList.size() != 0) {
				for (int i = 0; i < AlbumDataList.size(); i++) {
					if (bit[i] != null)
						albums[i].setBackgroundDrawable(new BitmapDrawable(
								bit[i]));
				}
			}

			// mainok is set only after a load completes, which turns on reloading in onResume.
			m_ProgressDialog.dismiss();
			mainok = true;

		}

		/**
		 * Every id sends cmd and TTCID. The reminder request asks for the first page of one item,
		 * and the calendar request sends the current year and month. An unrecognised id adds no
		 * pairs. Any exception is swallowed, leaving the result null.
		 */
		private String prepareXML(String id) {
			String Result = null;

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4); // 번들처럼 post 쌍 준비
				if (id.equals("notice")) { // 공지게시판
					nameValuePairs.add(new BasicNameValuePair("cmd",
							"getTalkRecentNotice"));
					nameValuePairs.add(new BasicNameValuePair("TTCID", TTCID)); // TTCID
																				// 넘김
				} else if (id.equals("reminder")) { // 리마인더
					nameValuePairs.add(new BasicNameValuePair("cmd",
							"getInformationList_R"));
					nameValuePairs.add(new BasicNameValuePair("TTCID", TTCID));
					nameValuePairs.add(new BasicNameValuePair("isFirst", "1"));
					nameValuePairs.add(new BasicNameValuePair("ContentsPerPage",
							"1"));
					nameValuePairs.add(new BasicNameValuePair(
							"BeforeTTISEQHint", "0")); // 처음 스타트는 리마인더의 가장
														// 큰 dseq값 넘김(0)
				} else if (id.equals("list")) { // 리스트형 게시판
					nameValuePairs.add(new BasicNameValuePair("cmd",
							"getTalkRecentTalk"));
					nameValuePairs.add(new BasicNameValuePair("TTCID", TTCID));
				} else if (id.equals("calendar")) { // 캘린더
					nameValuePairs.add(new BasicNameValuePair("cmd",
							"getInformationList_RCalendar"));
					nameValuePairs.add(new BasicNameValuePair("TTCID", TTCID));
					nameValuePairs.add(new BasicNameValuePair("RCalYear", ""
							+ year));
					nameValuePairs
							.add(new BasicNameValuePair("RCalMonth", "" + month));
				} else if (id.equals("album")) { // 썸네일형 게시판
					nameValuePairs.add(new BasicNameValuePair("cmd",
							"getAlbumRecentImages"));
					nameValuePairs.add(new BasicNameValuePair("TTCID", TTCID));
				}

				// The pairs are posted to one fixed endpoint, and the string reply is returned to
				// the caller for parsing.
				HttpRequestClient request = new HttpRequestClient(
						"https://www.kidsmobile.example/Mobile/android/?", "POST");
				Result = request.excute(nameValuePairs);
			} catch (Exception e) {
			}

			if (Result != null)
				TextLog.o(Result);

			return Result;
		}

		/**
		 * A null reply makes XML.getBytes() throw inside the try. The exception is swallowed, and
		 * the handler's list is returned with whatever it had parsed.
		 */
		private TalkDataList getData(String id) {
			String XML = prepareXML(id);
			TalkDataXMLHandler myXMLHandler = null;
			try {
				/* get a SAX Parser factory */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				/* get a new instance of parser */
				SAXParser sp = spf.newSAXParser();
				/* get the XMLReader of the SAXParser we created */
				XMLReader xr = sp.getXMLReader();
				/* create a new ContentHandler and apply it to the XML-Reader */
				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}

		/**
		 * Same steps as getData, but the reply is parsed with ReminderDataXMLHandler into a
		 * ReminderDataList.
		 */
		private ReminderDataList getData2(String id) {
			String XML = prepareXML(id);
			ReminderDataXMLHandler myXMLHandler = null;
			try {
				/* get a SAX Parser factory */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				/* get a new instance of parser */
				SAXParser sp = spf.newSAXParser();
				/* get the XMLReader of the SAXParser we created */
				XMLReader xr = sp.getXMLReader();
				/* create a new ContentHandler and apply it to the XML-Reader */
				myXMLHandler = new ReminderDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}

		/**
		 * Same steps as getData, but the reply is parsed with AlbumDataXMLHandler into the
		 * AlbumDataList read by doInBackground and gotoImage.
		 */
		private AlbumDataList getData3(String id) {
			String XML = prepareXML(id);
			AlbumDataXMLHandler myXMLHandler = null;
			try {
				/* get a SAX Parser factory */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				/* get a new instance of parser */
				SAXParser sp = spf.newSAXParser();
				/* get the XMLReader of the SAXParser we created */
				XMLReader xr = sp.getXMLReader();
				/* create a new ContentHandler and apply it to the XML-Reader */
				myXMLHandler = new AlbumDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			return myXMLHandler.getList();
		}
	}

}
