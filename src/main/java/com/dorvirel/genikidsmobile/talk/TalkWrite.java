/*
 * Lets a user write a new talk post, or edit or delete an existing one, with an optional picture.
 * A talk id in the launching intent switches the screen to edit mode, which prefills the fields
 * and loads a stored thumbnail. On send, a newly picked picture is uploaded first through
 * ProcessImage, and its outcome comes back through uploadResult before the text is posted. Server
 * calls run in XMLMaster tasks that share the values list and the state field. Each response moves
 * state one step on: a new talk is written, then given a target, then sometimes a second target,
 * and then the result dialog is shown.
 */
package com.dorvirel.genikidsmobile.talk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.BitmapEditor;
import com.dorvirel.genikidsmobile.BitmapSaverReader;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.FileDataList;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.extra.Utils;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.networks.AsyncContinuable;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.networks.ProcessImage;
import com.dorvirel.genikidsmobile.reminder.TeacherReminderSelectKid;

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

public class TalkWrite extends SherlockActivity implements AsyncContinuable {
	/**
	 * Intent kept for launching the help pop-up.
	 */
	private Intent i;

	private ArrayList<String> classList = new ArrayList<String>();;

	private String[] spinnerNames = { "园", "班", "咨询老师" };

	/**
	 * Label of the kid-selector button (button2); setCounsel shows or hides it, and
	 * onActivityResult writes the chosen kid's name into it.
	 */
	private TextView et;

	private ImageView uploadImage;

	private CustomSpinnerAdapter csa = null;

	private Spinner spinner;

	/**
	 * Stays -1 until the spinner reports a selection for a new talk, then becomes 0, 1 or 2 for
	 * member types "1", "2" and "3". The send check and the target steps in XMLMaster read it.
	 */
	private int intcategory = -1;

	private String category;

	/**
	 * Either 1 (image picker) or 2 (kid selector); onActivityResult uses the returned code to tell
	 * the two results apart.
	 */
	private int requestCode;

	/**
	 * File-system path and display name of the picked image, both read from MediaStore in
	 * onActivityResult.
	 */
	private String path = null;

	private String fName = "";

	/**
	 * Name under which the picked image is copied into SelectChild.PATH and then uploaded. It is
	 * empty while no image is picked and is sent as TalkImage.
	 */
	private String renamed = "";

	/**
	 * Image name of the talk being edited, taken from the intent; talkWrite resends it when no new
	 * image was picked.
	 */
	private String imagename;

	/**
	 * Pixel size of the picked bitmap, sent with the talk; both stay 0 when no image was picked.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	private EditText titleTxt;

	private EditText contentsTxt;

	private ProgressDialog m_ProgressDialog = null;

	private Context context = null;

	/**
	 * Request parameters shared by every server call. Each caller clears and refills the list just
	 * before starting an XMLMaster, which posts whatever the list holds at that moment.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);

	/**
	 * Parsed response of the most recent XMLMaster request; onPostExecute and showResult read its
	 * first entry.
	 */
	private TalkDataList TalkDataList;
	/**
	 * Drives the request sequence: null for a new talk before sending, "edit" while an existing
	 * talk loads, then "write", "target", "counsel" or "delete". onPostExecute branches on it.
	 */
	private String state;
	private FileDataList fdList;
	private XMLMaster xml = new XMLMaster();
	private ProcessImage proc = new ProcessImage(this, fdList);

	/**
	 * Id of the talk. It comes from the intent in edit mode; for a new talk it is taken from the
	 * write response and used by the target requests.
	 */
	private String TTTSEQ;

	/**
	 * Bitmap shown in the picture box: either the picked image or the thumbnail loaded in edit
	 * mode.
	 */
	private Bitmap willUpload = null;

	/**
	 * Selected kid as {name, id}; filled only when the selector returns exactly one kid.
	 */
	private String[] kids = null;

	private int kidssize = 0;

	@Override
	protected void onPause() {
		// Stops any running request when the screen leaves the foreground, so its result is not
		// delivered to a paused screen.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the progress dialog so it does not outlive the activity window.
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		System.out.println("here?");
		// When a logout was flagged elsewhere, this screen closes itself, opens the login screen
		// and clears the flag so the redirect happens only once.
		if (MenuScreen.logout) {
			super.onResume();
			this.finish();
			Intent i = new Intent(this, MainActivity.class);
			this.startActivity(i);
			MenuScreen.logout = false;
		} else {
			// there is no logout
			super.onResume();
		}
	}

	@Override
	public void onDestroy() {
		xml = null;
		proc = null;
		super.onDestroy();
	}

	@Override
	public void uploadResult(boolean result) {
		// On failure only a toast with an error code is shown, and the talk text is not sent.
		if (result == false) {
			Toast.makeText(this, getString(R.string.msg6) + " " + getString(R.string.errcodeName) + ": 312006",
					Toast.LENGTH_SHORT).show();

		} else {
			// If upload was successful, we can delete the original picture in
			// our
			// local directory
			File file = new File(SelectChild.PATH, renamed);
			// The local copy made in onActivityResult is removed once the server has the image;
			// the talk text is posted only after that.
			if (file.delete()) {
				TextLog.o(renamed + " is deleted");
			} else {
				TextLog.o(renamed + " delete fail");
			}
			talkWrite();
		}
	}

	/**
	 * Builds and sends the text part of a talk. Edit mode uses SetTalkContents with the existing
	 * TTTSEQ, and a new talk uses setTalk with the login TTCID.
	 */
	private void talkWrite() {
		values.clear();
		if (state != null && state.equals("edit")) {
			values.add(new BasicNameValuePair("cmd", "SetTalkContents"));
			values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
		} else {
			values.add(new BasicNameValuePair("cmd", "setTalk"));
			values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
		}

		values.add(new BasicNameValuePair("TalkSubject", titleTxt.getText().toString()));
		values.add(new BasicNameValuePair("TalkContents", contentsTxt.getText().toString()));
		// The picture field is chosen here. When editing a talk whose image is "a.jpg" with no new
		// pick, renamed is still "", so "a.jpg" is resent. After the cancel button clears both
		// imagename and renamed, the empty renamed is sent instead.
		if (renamed == null) {
			values.add(new BasicNameValuePair("TalkImage", ""));
		} else if ((state != null && state.equals("edit")) && !imagename.replace(" ", "").equals("")
				&& (renamed == "" || renamed == null)) {
			values.add(new BasicNameValuePair("TalkImage", imagename));
		} else {
			values.add(new BasicNameValuePair("TalkImage", renamed));
		}

		values.add(new BasicNameValuePair("TalkImageWidth", "" + imageWidth));
		values.add(new BasicNameValuePair("TalkImageHeight", "" + imageHeight));
		// Setting state to "write" makes onPostExecute treat this response as the write step,
		// whether the talk is new or edited.
		state = "write";

		// A progress dialog may already be showing from the image upload, so a new one is created
		// only when none is visible.
		if (m_ProgressDialog == null || !m_ProgressDialog.isShowing()) {
			m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					m_ProgressDialog.dismiss();
					if (xml != null) {
						xml.cancel(true);
						xml = null;
					}
				}
			});
		}
		// An AsyncTask runs only once, so any earlier task is cancelled and a fresh one is
		// started; at most one request stays in flight.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml = new XMLMaster();
		xml.execute(state);
	}

	/**
	 * Shows a one-button message; flag 1 closes this screen when the button is pressed, and any
	 * other flag only dismisses the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (flag == 1) {
							TalkWrite.this.finish();

						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the image picker. The picked image is decoded, copied into SelectChild.PATH
		// under a new name and shown as a preview. If decoding gives null, renamed and the size
		// fields keep their previous values.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				// With no returned data, path and fName keep whatever they held before.
				if (data != null) {
					Uri selPhotoUri = data.getData();
					path = getPath(selPhotoUri);
					fName = getName(selPhotoUri);
					Log.d("1", "path : " + path);
					Log.d("1", "name : " + fName);
				}
				willUpload = new BitmapEditor().getBitmap(this, path);
				if (willUpload != null) {
					imageWidth = willUpload.getWidth();
					imageHeight = willUpload.getHeight();
					// The copy made here is the file that ProcessImage uploads and that
					// uploadResult deletes afterwards.
					renamed = Utils.renameFile(path, fName);
					Utils.copyFile(new File(path), SelectChild.PATH + "/" + renamed);
					uploadImage.setBackgroundDrawable(new BitmapDrawable(willUpload));
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("1", "image choose canceled");
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				kidssize = Integer.parseInt(data.getStringExtra("NumberOfKids"));
				if (kidssize != 1) {
					showDialog(getString(R.string.msg61), getString(R.string.ok), 1);
				} else {
					// Index 0 holds the name shown on the button, and index 1 holds the id used as
					// TTCID in the counsel target request.
					kids = new String[2];
					kids[0] = data.getStringExtra("KidName0");
					kids[1] = data.getStringExtra("KidID0");
					TextView tv = (TextView) this.findViewById(R.id.button2);
					tv.setText(kids[0]);

				}
			}
		}

	}

	/**
	 * Reads the display-name column of the content URI's first row; getPath does the same for the
	 * file-path column. Both use the row the cursor is moved to first.
	 */
	private String getName(Uri uri) {
		String[]P = { Media.DISPLAY_NAME };
		Cursor cursor = managedQuery(uri, P, null, null, null);
		int colIdx = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
		cursor.moveToFirst();

		return cursor.getString(colIdx);
	}

	private String getPath(Uri uri) {
		String[] P = { Media.DATA };
		Cursor cursor = managedQuery(uri, P, null, null, null);
		int colIdx = cursor.getColumnIndexOrThrow(Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(colIdx);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talkwrite);
		init();

	}

	/**
	 * Handles every button of the screen except the back-to-list button, which uses mBtListener2.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.button1:
				TalkWrite.this.finish();
				break;
			case R.id.button2:
				requestCode = 2;
				Intent i = new Intent(v.getContext(), TeacherReminderSelectKid.class);
				i.putExtra("type", "talk");
				startActivityForResult(i, requestCode);
				break;
			// Send: the checks run in order and the first failure shows its message. The subject
			// must be 1 to 12 characters and the contents 1 to 300, and a new talk needs a
			// category selection.
			case R.id.button3:

				String subject = titleTxt.getText().toString();
				String contents = contentsTxt.getText().toString();

				if (subject.length() == 0) {
					showDialog(getString(R.string.msg10), getString(R.string.ok), 2);
				} else if (subject.length() > 12) {
					showDialog(getString(R.string.msg11), getString(R.string.ok), 2);
				} else if (contents.length() == 0) {
					showDialog(getString(R.string.msg52), getString(R.string.ok), 2);
				} else if (contents.length() > 300) {
					showDialog(getString(R.string.msg54), getString(R.string.ok), 2);
				} else if (intcategory == -1 && state == null) {
					showDialog(getString(R.string.msg59), getString(R.string.ok), 2);
				} else if (intcategory == 2 && kidssize == 0 && MainActivity.loginData.getMembertype().equals("2")) {
					showDialog(getString(R.string.msg60), getString(R.string.ok), 2);
				} else {
					// A picked image is saved under its new name before the upload; a failed save
					// is only logged and does not stop sending.
					if (fName.length() > 0) {
						if (renamed.equals("tmp")) {
							TextLog.o("image upload fail 1");
						} else {
							if (!Utils.saveBitmap(new BitmapDrawable(willUpload), renamed)) {
								TextLog.o("image upload fail 2");
							}
						}
					}

					// With an image, the upload runs first and uploadResult posts the text
					// afterwards. Without one, the text is posted at once.
					if (renamed.length() > 0) {
						if (willUpload != null) {
							// progressDialog
							m_ProgressDialog = ProgressDialog.show(TalkWrite.this, "",
									getString(R.string.msg76), true);
							m_ProgressDialog.setCancelable(true);
							m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (m_ProgressDialog != null) {
										m_ProgressDialog.dismiss();
									}
									if (proc != null) {
										proc.cancel(true);
										proc = null;
									}
								}
							});
							// Any earlier upload task is cancelled first, because a task instance
							// can run only once.
							if (proc != null) {
								proc.cancel(true);
								proc = null;
							}
							// context is this activity, so the upload's outcome comes back through
							// this class's AsyncContinuable.uploadResult.
							proc = new ProcessImage(context, fdList);
							proc.execute("upload", "https://www.app-server.example/file/TalkImage_Mobile.asp", renamed,
									path, "talkpicture");
						}
					} else {
						talkWrite();
					}
				}
				break;
			// Removes the picked or existing picture. Because imagename is cleared too, a later
			// edit sends an empty TalkImage.
			case R.id.cancelBtn:
				path = "";
				fName = "";
				renamed = "";
				imagename = "";
				uploadImage.setBackgroundResource(R.drawable.wontalkwrite_pic);

				Toast.makeText(TalkWrite.this, getString(R.string.msg41), Toast.LENGTH_SHORT).show();
				break;
			// Delete asks for confirmation, then posts deltalk for TTTSEQ. The delete branch of
			// onPostExecute reports the result, and its dialog closes the screen when the delete
			// succeeds.
			case R.id.button4:
				new AlertDialog.Builder(TalkWrite.this).setMessage(getString(R.string.msg79))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								TalkScreenFragment.category = 0;
								state = "delete";
								values.clear();
								values.add(new BasicNameValuePair("cmd", "deltalk"));
								values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));

								m_ProgressDialog = ProgressDialog.show(TalkWrite.this, "",
										getString(R.string.msg76), true);
								m_ProgressDialog.setCancelable(true);
								m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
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

						}).setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
			case R.id.btHelpPop:
				TalkWrite.this.i = new Intent(v.getContext(), TalkWriteHelpPopUp.class);
				startActivity(TalkWrite.this.i);
				break;
			// Opens any app that can return an image; the result arrives in onActivityResult with
			// request code 1.
			case R.id.uploadimage:
				requestCode = 1;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, requestCode);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Binds views and listeners, caps the text fields, decides between new and edit mode, and
	 * fills the category spinner.
	 */
	private void init() {
		Button bt = (Button) this.findViewById(R.id.button1);
		bt.setBackgroundResource(R.drawable.wontalkwrite_listb);
		bt.setOnClickListener(mBtListener2);

		ImageView iv1 = (ImageView) this.findViewById(R.id.btHelpPop);
		iv1.setOnClickListener(mOnClickListener);

		et = (TextView) this.findViewById(R.id.button2);
		// The kid-selector row starts hidden; the spinner listener may show it later.
		setCounsel(false);
		et.setTextColor(R.color.mWhite);
		et.setOnClickListener(mOnClickListener);

		Button bt1 = (Button) this.findViewById(R.id.button3);
		bt1.setOnClickListener(mOnClickListener);

		ImageView iv = (ImageView) this.findViewById(R.id.cancelBtn);
		iv.setOnClickListener(mOnClickListener);

		titleTxt = (EditText) this.findViewById(R.id.editText1);
		contentsTxt = (EditText) this.findViewById(R.id.contentsEdit);
		uploadImage = (ImageView) this.findViewById(R.id.uploadimage);
		uploadImage.setOnClickListener(mOnClickListener);
		context = this;
		// The LengthFilter caps input at 12 characters, and the watcher shows a notice when the
		// text reaches that cap. The contents field below does the same with 300.
		titleTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		titleTxt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 12) {
					Toast.makeText(TalkWrite.this, getString(R.string.msg70), Toast.LENGTH_SHORT).show();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		contentsTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		contentsTxt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 300) {
					Toast.makeText(TalkWrite.this, getString(R.string.msg68), Toast.LENGTH_SHORT).show();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		TTTSEQ = this.getIntent().getStringExtra("tttseq");

		Button bt2 = (Button) this.findViewById(R.id.button4);

		// The delete button exists only for an existing talk, so it is hidden when no talk id was
		// passed.
		if (TTTSEQ == null || TTTSEQ.length() == 0) {
			bt2.setVisibility(View.GONE);

		}
		// Edit mode: the fields are prefilled from the intent, and an XMLMaster is run with state
		// "edit", which loads the stored thumbnail instead of calling the server.
		if (TTTSEQ != null && TTTSEQ.length() > 0) {
			state = "edit";
			bt2.setOnClickListener(mOnClickListener);
			titleTxt.setText(this.getIntent().getStringExtra("title"));
			contentsTxt.setText(this.getIntent().getStringExtra("contents"));
			imagename = this.getIntent().getStringExtra("image");

			m_ProgressDialog = ProgressDialog.show(TalkWrite.this, "", getString(R.string.msg76), true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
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

		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setPrompt(getString(R.string.txt14));

		// The spinner holds a single entry: the talk's own category when editing, otherwise the
		// label that matches the member type ("1", "2" or "3").
		if (state != null && state.equals("edit")) {
			classList.add(this.getIntent().getStringExtra("category"));
			String[] str = { this.getIntent().getStringExtra("category") };
			csa = new CustomSpinnerAdapter(str);
		} else if (MainActivity.loginData.getMembertype().equals("1")) {
			String[] str = { "园" };
			csa = new CustomSpinnerAdapter(str);

		} else if (MainActivity.loginData.getMembertype().equals("2")) {
			String[] str = { "班" };
			csa = new CustomSpinnerAdapter(str);
		} else if (MainActivity.loginData.getMembertype().equals("3")) {
			String[] str = { "咨询老师" };
			csa = new CustomSpinnerAdapter(str);
		}

		spinner.setAdapter(csa);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only a new talk reacts to selection; in edit mode state is non-null and the
				// category stays as loaded.
				if (state == null) {
					category = (String) spinner.getSelectedItem();

					// The category number comes from the member type, not from the position: "1"
					// gives 0, "2" gives 1 and "3" gives 2.
					if (MainActivity.loginData.getMembertype().equals("1")) {
						intcategory = 0;
					} else if (MainActivity.loginData.getMembertype().equals("2")) {
						intcategory = 1;
					} else if (MainActivity.loginData.getMembertype().equals("3")) {
						intcategory = 2;
					}
					// Resets the list screen's shared category to 0.
					TalkScreenFragment.category = 0;
					// The kid-selector row is shown only at position 2 for member type "2"; every
					// other selection hides it.
					if (position == 2 && MainActivity.loginData.getMembertype().equals("2")) {
						setCounsel(true);
					}

					else {
						setCounsel(false);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Spinner adapter over a fixed string array; each call builds a new row from spin_layout.
	 */
	private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {// BaseAdapter
																						// implement
																						// Spinneradapter
																						// too

		private String[] values = null;

		public CustomSpinnerAdapter(String[] list) {
			super();
			values = list;
		}

		public int getCount() {
			return values.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tf1);
			tv.setText(values[position]);
			// Text size is 3.5% of the stored screen height in pixels; for a height of 1280 that
			// gives 44.8 px. The drop-down rows use the same size but a white background.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.spin_layout, null);
			TextView tv = (TextView) v.findViewById(R.id.tf1);
			tv.setText(values[position]);
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.035f);
			tv.setTextColor(Color.BLACK);
			return v;
		}

	}

	/**
	 * Shows or hides the kid-selector row and resizes the picture row to match. The two weights
	 * always add up to 0.62: the kid row takes 0.12 and the picture 0.5 when shown, or 0 and 0.62
	 * when hidden.
	 */
	private void setCounsel(boolean flag) {

		if (flag) {
			et.setVisibility(View.VISIBLE);

			LinearLayout kidL = (LinearLayout) this.findViewById(R.id.kidL);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.12f);
			kidL.setLayoutParams(param);
			kidL.setVisibility(View.VISIBLE);

			LinearLayout picL = (LinearLayout) this.findViewById(R.id.picL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, .5f);
			picL.setLayoutParams(params);
		} else {
			et.setVisibility(View.GONE);

			LinearLayout kidL = (LinearLayout) this.findViewById(R.id.kidL);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0f);
			kidL.setLayoutParams(param);
			kidL.setVisibility(View.GONE);

			LinearLayout picL = (LinearLayout) this.findViewById(R.id.picL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, .62f);
			picL.setLayoutParams(params);
		}
	}

	/**
	 * Back-to-list button: sets the list's refresh flag before closing.
	 */
	private View.OnClickListener mBtListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TalkScreenFragment.refresh = true;
			TalkWrite.this.finish();
		}
	};

	/**
	 * Runs one server request, or one thumbnail load in edit mode, off the UI thread.
	 * onPostExecute then starts the next step of the sequence that the state field selects.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// The branch depends on the state field rather than the argument; "edit" only loads
			// the local thumbnail and sends no request.
			if (state.equals("edit")) {
				if (imagename != null && imagename.length() > 0) {
					willUpload = loadBitmap();
				}
			} else {
				TalkDataList = getData(params[0]);
				Log.d("1", "size: " + TalkDataList.size());
				Log.d("1", "params[0]: " + params[0]); // write
				if (TalkDataList.size() == 0) {
					m_ProgressDialog.dismiss();
				}
			}
			return null;
		}

		/**
		 * Loads the stored thumbnail "t_file" only when the intent carries a true "bitmap" extra.
		 * Any exception leaves the result null, so the picture box keeps its placeholder.
		 */
		private Bitmap loadBitmap() {
			Bitmap b = null;
			if (getIntent().getExtras().containsKey("bitmap")) {
				try {
					if (getIntent().getExtras().getBoolean("bitmap")) {
						b = new BitmapSaverReader(TalkWrite.this).getThumbnail("t_file");
						System.out.println("here");
					}
				} catch (Exception e) {
				}
			}
			return b;
		}

		/**
		 * The file name is URL-encoded as UTF-8 and appended to the base URL. inSampleSize shrinks
		 * the image by the resize factor; for example, 2 gives half the width and half the height.
		 */
		private Bitmap downloadBitmap(String urlname, String filename, int resize) {
			Bitmap Result = null;

			try {
				String url2 = urlname + URLEncoder.encode(filename, "UTF-8");
				URL url = new URL(url2);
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
			// a new talk is sent as write, then target, then counsel requests
			if (state.equals("edit")) {
				m_ProgressDialog.dismiss();
				if (willUpload != null) {
					uploadImage.setBackgroundDrawable(new BitmapDrawable(willUpload));
				}
			} else if (TalkDataList.size() == 0) {
				m_ProgressDialog.dismiss();
				showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312007",
						getString(R.string.ok), 2);
			} else if (state.equals("write")) {
				if (TTTSEQ != null && TTTSEQ.length() > 0) {
					showResult();
				} else {
					TTTSEQ = TalkDataList.get(0).getTTTSEQ();
					state = "target";
					executeTarget(MainActivity.loginData.getTTCID());
				}
			} else if (state.equals("target")) {
				state = "counsel";
				if (intcategory == 2 && MainActivity.loginData.getMembertype().equals("3")) {
					executeTarget(MainActivity.loginData.getTeacherttcid());
				} else if (intcategory == 2 && MainActivity.loginData.getMembertype().equals("2")) {
					executeTarget(kids[1]);
				} else {
					showResult();
				}
			} else if (state.equals("counsel")) {
				showResult();
			} else if (state.equals("delete")) {
				if (TalkDataList.size() == 0) {
					showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312004",
							getString(R.string.ok), 2);
				} else {
					if (TalkDataList.get(0).getMessage().equals("ok.")) {
						TalkScreenFragment.refresh = true;
						showDialog(getString(R.string.msg41), getString(R.string.ok), 1);
					} else {
						showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312005",
								getString(R.string.ok), 2);
					}
				}
			}
		}

		/**
		 * Replaces the shared parameters with a setTalkTarget request. The Category value is
		 * intcategory + 2, so category 0 sends "2" and category 2 sends "4". The new task runs
		 * with the current state so onPostExecute can advance.
		 */
		private void executeTarget(String ttcid) {
			values.clear();
			values.add(new BasicNameValuePair("cmd", "setTalkTarget"));
			values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
			values.add(new BasicNameValuePair("TTCID", ttcid));
			values.add(new BasicNameValuePair("Category", "" + (intcategory + 2)));

			if (xml != null) {
				xml.cancel(true);
				xml = null;
			}
			xml = new XMLMaster();
			xml.execute(state);
		}

		/**
		 * Success is read from the first response entry containing "ok."; it sets the list's
		 * refresh flag and shows a dialog whose button closes the screen. Any other message shows
		 * an error code and keeps the screen open.
		 */
		private void showResult() {
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			if (TalkDataList.get(0).getMessage().contains("ok.")) {
				TalkScreenFragment.refresh = true;
				showDialog(getString(R.string.msg40), getString(R.string.ok), 1);
			} else if (TalkDataList.get(0).getMessage().contains("ok.")) {
				TalkScreenFragment.refresh = true;
				showDialog(getString(R.string.msg39), getString(R.string.ok), 1);
			} else {
				showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312008",
						getString(R.string.ok), 2);
			}
		}

		/**
		 * POSTs the current contents of values and returns the response body, or null, after
		 * logging it.
		 */
		private String prepareXML(String id) {
			String line = null;
			HttpRequestClient client = new HttpRequestClient("https://www.app-server.example/Mobile/android/?", "POST");
			line = client.excute(values);

			if (line != null) {
				Log.d("1", line);
			}

			return line;
		}

		/**
		 * Parses the response with SAX into the handler's list. If the body is null or parsing
		 * throws, the exception is swallowed and whatever the handler has collected is returned;
		 * callers treat an empty list as failure.
		 */
		private TalkDataList getData(String id) {
			TalkDataList myXMLHandlerList = null;
			String XML = prepareXML(id);

			TalkDataXMLHandler myXMLHandler = null;

			try {
				/** Handling XML */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new TalkDataXMLHandler();
				// Turns off external general and parameter entities, so the parser does not load
				// outside content referenced by the response.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setContentHandler(myXMLHandler);

				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());

				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			/** To get a parsed data :) */
			myXMLHandlerList = myXMLHandler.getList();

			/** Return inflated data */
			return myXMLHandlerList;
		}
	}
}
