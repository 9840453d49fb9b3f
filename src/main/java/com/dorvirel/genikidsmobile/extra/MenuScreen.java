/*
 * Runs the home menu: it wires image buttons that open the app's feature screens, and drives a
 * payment flow and a version check through chained AsyncTasks. PayXML asks the server for the
 * member's pay state and either marks the user paid and hides the pay button, or makes that button
 * start payStep0. PayStep0XML fetches a price, PayStep1XML posts an order and hands the signed
 * reply to the payment launcher, and onActivityResult parses the returned XML to mark payment
 * done. Once paid is set, onResume runs CheckUpdate until the updated flag is set. Every task
 * shares the one m_ProgressDialog field, and each starter cancels the earlier task it replaces.
 */
package com.dorvirel.genikidsmobile.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.WebImageView;
import com.dorvirel.genikidsmobile.album.AlbumScreen;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.PayData;
import com.dorvirel.genikidsmobile.data.PayXMLHandler;
import com.dorvirel.genikidsmobile.data.UpdateInfo;
import com.dorvirel.genikidsmobile.data.UpdateXMLHandler;
import com.dorvirel.genikidsmobile.lunch.LunchList;
import com.dorvirel.genikidsmobile.main.MainViewPager;
import com.dorvirel.genikidsmobile.medication.MedicationList;
import com.dorvirel.genikidsmobile.myclass.ClassScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.pay.CreateOriginal;
import com.dorvirel.genikidsmobile.pay.Star_Upomp_Pay;
import com.dorvirel.genikidsmobile.pay.Upomp_Pay_Info;
import com.dorvirel.genikidsmobile.pay.XmlDefinition;
import com.dorvirel.genikidsmobile.reminder.ReminderScreen;
import com.dorvirel.genikidsmobile.school.SchoolScreen;
import com.dorvirel.genikidsmobile.setting.SettingScreen;
import com.dorvirel.genikidsmobile.study.StudyScreen;
import com.dorvirel.genikidsmobile.talk.TalkScreen;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MenuScreen extends Activity {
	/**
	 * The single progress dialog shared by every network step; each starter dismisses the old one
	 * before showing a new one, and each task's onPostExecute dismisses and clears it.
	 */
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Static so other screens can set it; onResume reads it to send the user back to the login
	 * activity and then resets it.
	 */
	public static boolean logout = false;
	/**
	 * Static selector set to 1 or 0 just before TalkScreen is launched, so that screen is opened
	 * with a category visible to other classes.
	 */
	public static int talkCategory = 0;
	public static boolean refresh = true;
	/**
	 * Written by CheckUpdate on its background thread and read in its onPostExecute on the UI
	 * thread; null means the version request or parse gave no result.
	 */
	private UpdateInfo versionInfo = null;
	private CheckUpdate chk = null;
	/**
	 * Created when the activity is constructed, so the cancel checks in payStep0 and startChecking
	 * find a task object even before any check has run.
	 */
	private PayXML checkPaid = new PayXML();
	/**
	 * Set true by either a pay-state reply of "0" or a payment result whose response code contains
	 * "0000"; gates the update check in onResume.
	 */
	private boolean paid = false;
	/**
	 * Becomes true once a version check has finished (with or without a result), which stops
	 * onResume from checking again for this instance.
	 */
	private boolean updated = false;
	private PayStep1XML payStep1 = null;
	private PayStep0XML payStep0 = null;

	// Resolves every external entity to empty content so parsed responses cannot pull in outside resources
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		// On logout the menu closes itself and opens the login activity; the flag is cleared
		// afterwards so the next resume behaves normally.
		if (logout) {
			super.onResume();
			this.finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			logout = false;
		} else {
			// Only paid users get the version check, and only until one check completes.
			if (paid && !updated)
				checkUpdate();
			super.onResume();
		}
	}

	private void refreshAgain() {
	}

	/**
	 * First payment step: shows the shared dialog, whose cancel also cancels this step's task,
	 * then stops any pay-state check still running so its onPostExecute cannot rewire the pay
	 * button mid-flow.
	 */
	private void payStep0() {
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		m_ProgressDialog = ProgressDialog.show(MenuScreen.this, "",
				getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (payStep0 != null) {
					payStep0.cancel(true);
					payStep0 = null;
				}
			}
		});
		if (checkPaid != null) {
			checkPaid.cancel(true);
			checkPaid = null;
		}
		if (payStep0 != null) {
			payStep0.cancel(true);
			payStep0 = null;
		}
		payStep0 = new PayStep0XML();
		payStep0.execute("");
	}

	/**
	 * Second payment step, reached from PayStep0XML's onPostExecute with the price text; it
	 * replaces the dialog and cancels the first step's task before starting the order request.
	 */
	private void payStep1(String price) {
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		m_ProgressDialog = ProgressDialog.show(MenuScreen.this, "",
				getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (payStep1 != null) {
					payStep1.cancel(true);
					payStep1 = null;
				}
			}
		});
		if (payStep0 != null) {
			payStep0.cancel(true);
			payStep0 = null;
		}
		if (payStep1 != null) {
			payStep1.cancel(true);
			payStep1 = null;
		}
		payStep1 = new PayStep1XML();
		payStep1.execute(price);
	}

	/**
	 * Handles the XML reply from the payment activity: the byte-array extra "xml" is decoded as
	 * UTF-8, parsed by PayXMLHandler, and a response code containing "0000" (for example "0000")
	 * hides the pay button and sets paid. With no data only a log line is written.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			byte[] xml = data.getExtras().getByteArray("xml");

			try {
				String Sxml = new String(xml, "utf-8");
				Log.d(Upomp_Pay_Info.tag, "\u8fd9\u662f\u652f\u4ed8\u6210\u529f\u540e\uff0c\u56de\u8c03\u8fd4\u56de\u7684\u62a5\u6587\uff0c\u9700\u81ea\u884c\u89e3\u6790" + Sxml);

				PayXMLHandler myXMLHandler = null;

				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					myXMLHandler = new PayXMLHandler();
					xr.setContentHandler(myXMLHandler);
					xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
					ByteArrayInputStream is = new ByteArrayInputStream(
							Sxml.getBytes());
					xr.parse(new InputSource(is));
				} catch (Exception e) {
				}

				PayData pData = myXMLHandler.getData();
				System.out.println("PData is: "
						+ myXMLHandler.getData().getRespCode());
				if (pData.getRespCode().contains("0000")) {
					ImageView payB = (ImageView) findViewById(R.id.payB);
					payB.setVisibility(View.GONE);
					paid = true;
				}
			} catch (Exception e) {
				Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
			}
		} else {
			Log.d(Upomp_Pay_Info.tag, "data is null");
		}
	}

	/**
	 * Restarts the version check, cancelling any check still in flight so only one CheckUpdate
	 * writes versionInfo at a time.
	 */
	private void checkUpdate() {
		if (chk != null) {
			chk.cancel(true);
			chk = null;
		}
		chk = new CheckUpdate();
		chk.execute("");
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation; on yes the shared dialog is dismissed before finish so no dialog
	 * is left attached to the closing window.
	 */
	public void onBackPressed() {
		AlertDialog.Builder d = new AlertDialog.Builder(MenuScreen.this);
		d.setMessage(getString(R.string.msg81));
		d.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (m_ProgressDialog != null)
							m_ProgressDialog.dismiss();
						finish();
					}
				});
		d.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		d.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menuscreen);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
		// The pay button starts hidden; only PayXML's onPostExecute, on a non-"0" reply, gives it
		// a click handler.
		ImageView payB = (ImageView) findViewById(R.id.payB);
		payB.setVisibility(View.GONE);
	}

	private void init() {
		ImageView bt01 = (ImageView) findViewById(R.id.ImageView01);
		bt01.setOnClickListener(mOnClickListener01);
		ImageView bt02 = (ImageView) findViewById(R.id.ImageView02);
		bt02.setOnClickListener(mOnClickListener02);
		ImageView bt03 = (ImageView) findViewById(R.id.ImageView03);
		bt03.setOnClickListener(mOnClickListener03);
		ImageView bt001 = (ImageView) findViewById(R.id.ImageView001);
		bt001.setOnClickListener(mOnClickListener001);
		ImageView bt002 = (ImageView) findViewById(R.id.ImageView002);
		bt002.setOnClickListener(mOnClickListener002);
		ImageView bt04 = (ImageView) findViewById(R.id.ImageView04);
		bt04.setOnClickListener(mOnClickListener04);
		ImageView bt05 = (ImageView) findViewById(R.id.ImageView05);
		bt05.setOnClickListener(mOnClickListener05);
		ImageView bt07 = (ImageView) findViewById(R.id.ImageView07);
		bt07.setOnClickListener(mOnClickListener07);
		ImageView bt08 = (ImageView) findViewById(R.id.ImageView08);
		bt08.setOnClickListener(mOnClickListener08);
		ImageView bt10 = (ImageView) findViewById(R.id.ImageView10);
		bt10.setOnClickListener(mOnClickListener10);
		WebImageView banner = (WebImageView) findViewById(R.id.menu_banner);
		// The banner image view fetches and shows its own content as soon as the menu is built.
		banner.setAndUpdate();
		Calendar.getInstance();
	}

	private OnClickListener mOnClickListener01 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), ReminderScreen.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener02 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TalkScreen.class);
			talkCategory = 1;
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener03 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), AlbumScreen.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener001 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), MedicationList.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener002 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), LunchList.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener04 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), ClassScreen.class);
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener05 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), SchoolScreen.class);
			i.putExtra("type", "menu");
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener07 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), StudyScreen.class);
			i.putExtra("index", "0");
			MainViewPager.requestId = 0;
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener06 = new OnClickListener() {
		public void onClick(View v) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.genikids.genikidsmobile")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.genikids.genikidsmobile")));
			}
		}
	};
	private OnClickListener mOnClickListener08 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TalkScreen.class);
			talkCategory = 0;
			startActivity(i);
		}
	};
	private OnClickListener mOnClickListener10 = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), SettingScreen.class);
			startActivity(i);
		}
	};

	/**
	 * Starts the pay-state check with a cancellable dialog; cancelling the dialog also cancels the
	 * check, so the pay button is left hidden and unwired.
	 */
	private void startChecking() {
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		m_ProgressDialog = ProgressDialog.show(MenuScreen.this, "",
				getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if (checkPaid != null) {
					checkPaid.cancel(true);
					checkPaid = null;
				}
			}
		});
		if (checkPaid != null) {
			checkPaid.cancel(true);
			checkPaid = null;
		}
		checkPaid = new PayXML();
		// The task receives the login TTCID as its argument, while the request it sends uses the
		// member ID from the same login data.
		checkPaid.execute(MainActivity.loginData.getTTCID());
	}

	private void refresh() {
	}

	/**
	 * Shows a one-button alert; a flag of 1 also closes the menu when the button is pressed, any
	 * other value just dismisses the alert.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MenuScreen.this);
		builder.setMessage(msg)
				.setPositiveButton(btnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (flag == 1)
									MenuScreen.this.finish();
							}
						}).show();
	}

	/**
	 * Fetches the server's version descriptor in the background and, on the UI thread, offers a
	 * store update when it is newer than the installed version.
	 */
	private class CheckUpdate extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			versionInfo = getData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (versionInfo != null) {
				checkVersion();
			} else {
				// With no version info the check still counts as done, so a failed request is not
				// retried on every resume.
				updated = true;
			}
			refreshAgain();
		}

		private void checkVersion() {
			// Versions are compared as integers with the dots removed, e.g. installed "1.2.3"
			// gives 123 and server "1.3.0" gives 130, so 123 < 130 shows the update prompt.
			int oldVer = Integer.parseInt(MainActivity.version.replace(".", ""));
			int newVer = Integer.parseInt(versionInfo.getVersion().replace(".",
					""));
			boolean updatable = false;
			if (oldVer < newVer) {
				updatable = true;
			}
			if (updatable) {
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
						MenuScreen.this);
				myAlertDialog.setTitle(getString(R.string.msg81));
				myAlertDialog.setMessage(getString(R.string.msg82));
				myAlertDialog.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									// Opens the app's listing in the store app, falling back to
									// the web listing when no activity can handle the market
									// scheme.
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.dorvirel.genikidsmobile")));
								} catch (android.content.ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id=com.dorvirel.genikidsmobile")));
								}
							}
						});
				myAlertDialog.setNegativeButton(getString(R.string.appCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Toast.makeText(MenuScreen.this,
										getString(R.string.msg17),
										Toast.LENGTH_SHORT).show();
							}
						});
				myAlertDialog.show();
			}
			// Marked done whether or not the prompt was shown, so the user is asked at most once
			// per menu instance.
			updated = true;
		}

		private String prepareXML() {
			String line = null;
			HttpRequestClient client = new HttpRequestClient(
					"https://www.kidsapp.example/Mobile/android/?cmd=getversion",
					"POST");
			// The version request is a POST with no form fields; a null return becomes an
			// empty-handed parse below.
			line = client.excute(null);
			return line;
		}

		private UpdateInfo getData() {
			String XML = prepareXML();
			UpdateXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new UpdateXMLHandler();
				xr.setContentHandler(myXMLHandler);
				xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}

			// Parse exceptions are ignored, so the handler's result is whatever it collected
			// before any failure.
			return myXMLHandler.getResult();
		}
	}

	/**
	 * Fetches the price for the payment; the raw response text is kept in line and becomes the
	 * argument of the next step.
	 */
	private class PayStep0XML extends AsyncTask<String, Void, Void> {
		private String line = null;

		@Override
		protected Void doInBackground(String... params) {
			line = prepareXML();
			System.out.println(line);
			return null;
		}

		private String prepareXML() {
			String line = null;
			try {
				HttpRequestClient client = new HttpRequestClient(
						"http://www.kidsapp.example/GenikidsInc/getprice.asp",
						"POST");
				// Assignment of required params
				List<NameValuePair> values = new ArrayList<NameValuePair>(1);
				// Sends a single pair with an empty name and value as the form body.
				values.add(new BasicNameValuePair("", ""));
				line = client.excute(values);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			if (line != null) {
				System.out.println(line);
			}
			return line;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}

			// Whitespace-only replies are dropped, e.g. a reply of three spaces starts nothing;
			// any other non-null text is passed on unchanged as the price.
			if (line != null && !line.replace(" ", "").equals("")) {
				payStep1(line);
			}

		}
	}

	/**
	 * Creates a merchant order on the server, parses the signed reply into PayData and launches
	 * the payment activity from it.
	 */
	private class PayStep1XML extends AsyncTask<String, Void, Void> {
		private PayData payData = null;
		private String price = null;

		@Override
		protected Void doInBackground(String... params) {
			// The price comes from the first execute argument, supplied by payStep1.
			price = params[0];
			payData = getData();
			return null;
		}

		/**
		 * Builds a 12-character string by appending one random digit per loop pass.
		 */
		private String get12Random() {
			String randVal = "";
			Random randInt = new Random();
			for (int i = 0; i < 12; i++) {
				randVal += randInt.nextInt(9);
			}
			return randVal;
		}

		/**
		 * Formats the current local time as a 14-digit yyyyMMddHHmmss string for the order time
		 * field.
		 */
		private String getYYYYMMDDHHMMSS() {
			long cutTime = System.currentTimeMillis();
			Date date = new Date(cutTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			return sdf.format(date);
		}

		private String prepareXML() {
			String line = null;
			try {
				HttpRequestClient client = new HttpRequestClient(
						"http://www.kidsapp.example/php/rsa.php", "POST");
				// Assignment of required params
				List<NameValuePair> values = new ArrayList<NameValuePair>(4);
				// Order ID is "M", the member ID, "B" and the 12 random digits, e.g. member ID
				// "42" gives "M42B" followed by twelve digits.
				values.add(new BasicNameValuePair("merchantOrderId", "M"
						+ MainActivity.loginData.getTTMID() + "B" + get12Random()));
				values.add(new BasicNameValuePair("merchantOrderTime",
						getYYYYMMDDHHMMSS()));
				values.add(new BasicNameValuePair("merchantOrderAmt", price));
				values.add(new BasicNameValuePair("merchantOrderDesc", "PayNow"));
				line = client.excute(values);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			if (line != null) {
				System.out.println(line);
			}
			return line;
		}

		private PayData getData() {
			String XML = prepareXML();
			PayXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new PayXMLHandler();
				xr.setContentHandler(myXMLHandler);
				xr.setEntityResolver(EMPTY_ENTITY_RESOLVER);
				ByteArrayInputStream is = new ByteArrayInputStream(
						XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
			}
			return myXMLHandler.getData();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}
			// The same request code is passed to both the signature builder and the launch-XML
			// builder below.
			int USER_REQUEST = 0x3;
			try {
				// The shared static payment fields are filled from the parsed reply before the
				// builders run; the builders receive only USER_REQUEST as an argument. If payData
				// is null the exception is caught and logged, and no payment starts.
				Upomp_Pay_Info.merchantId = payData.getMerchantId();
				Upomp_Pay_Info.merchantOrderId = payData.getMerchantOrderId();
				Upomp_Pay_Info.merchantOrderTime = payData
						.getMerchantOrderTime();
				Upomp_Pay_Info.xmlSign = payData.getSign();

				Upomp_Pay_Info.originalsign = CreateOriginal
						.CreateOriginal_Sign(USER_REQUEST);
				Log.d(Upomp_Pay_Info.tag, "\u4fb6\u89d2\ub550\ub370\uf91a\u806f\ub3e83\u8cab\u89a9\ub214===\n"
						+ Upomp_Pay_Info.originalsign);
				String LanchPay = XmlDefinition.ReturnXml(
						Upomp_Pay_Info.xmlSign, USER_REQUEST);
				Log.d(Upomp_Pay_Info.tag, "\u4fb6\u89d2\ub550\ub370\uf91a\u806f\uad29\u5321===\n" + LanchPay);
				Star_Upomp_Pay star = new Star_Upomp_Pay();
				// The launcher is given this activity together with the built XML.
				star.start_upomp_pay(MenuScreen.this, LanchPay);
			} catch (Exception e) {
				Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
			}
		}
	}

	/**
	 * Queries the member's pay state; a body of exactly "0" counts as paid, and anything else,
	 * including null or a network error, leaves the pay button active.
	 */
	private class PayXML extends AsyncTask<String, Void, Void> {
		private String resultValue = null;

		@Override
		protected Void doInBackground(String... params) {
			resultValue = getData(params[0]);
			return null;
		}

		private String getData(String userID) {
			String line = null;
			try {
				HttpRequestClient client = new HttpRequestClient(
						"http://www.kidsapp.example/GenikidsInc/checkpaystate.asp",
						"GET");
				// Assignment of required params
				List<NameValuePair> values = new ArrayList<NameValuePair>(1);
				values.add(new BasicNameValuePair("memberid",
						MainActivity.loginData.getTTMID()));
				line = client.excute(values);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			if (line != null) {
				System.out.println(line);
			}
			return line;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}

			// The constant is compared first so a null result simply takes the else branch.
			if ("0".equals(resultValue)) {
				paid = true;
				ImageView payB = (ImageView) findViewById(R.id.payB);
				payB.setVisibility(View.GONE);
			} else {
				ImageView payB = (ImageView) findViewById(R.id.payB);
				// The pay button is wired here rather than in init, so it can start payment only
				// after a non-paid reply has arrived.
				payB.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						payStep0();
					}
				});
			}
		}
	}
}
