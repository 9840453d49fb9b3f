/*
 * Shows the lunch menu for one selected day. A Calendar holds that day; the previous and next
 * arrows step it by one day across month and year boundaries, and each step updates the title and
 * starts a new background load. The XMLMaster task POSTs getMenuContentsApp with the logged-in
 * TTCNO and the date, parses the XML into a LunchData, then downloads the menu image at reduced
 * sample size. onPostExecute then either shows an error dialog or sizes the ImageView and shows
 * the image and memo. Only one task is kept at a time: loadData, onPause and the dialog's cancel
 * listener each cancel the current task.
 */
package com.dorvirel.genikidsmobile.lunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.LunchData;
import com.dorvirel.genikidsmobile.data.LunchDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LunchList extends Activity{
	
	/**
	 * Written by the background task and read on the UI thread in onPostExecute and setPicture;
	 * null there means the load or parse gave no result.
	 */
	private LunchData lunchData = null;
	/**
	 * Not reset between loads; setPicture clears the view itself when the item has no image name.
	 */
	private Bitmap bitmaps = null;
	private XMLMaster xmlMaster = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the selected day, not just a month; all arrow steps change it one day at a time.
	 */
	private Calendar month;
	/**
	 * Date parts cached by refreshScreen, with c_month 1-based, and read by prepareXML on the
	 * background thread to build MenuTargetDate.
	 */
	private int c_day,c_yr, c_month;

	/**
	 * Button
	 */
	public	View.OnClickListener mBtListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.button1:
					finish();
					break;
			}
		}
		
	};

	@Override
	protected void onPause() {
		// Cancelling on pause keeps a load from finishing into a paused screen; the field is
		// nulled so the next loadData creates a new task.
		if(xmlMaster != null){
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed here so the progress dialog does not remain once the activity is no longer
		// visible.
		if(progressDialog != null){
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
		setContentView(R.layout.activity_lunchlist);
		
		init();
	}

	
	private void setButtons(){
		Button bt = (Button)findViewById(R.id.button1);
		bt.setOnClickListener(mBtListener);
	}
	
	/**
	 * Init
	 */
	private void init()
	{
		setButtons();
		month = Calendar.getInstance();
		
		ImageView previous = (ImageView)findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the first day of a month, decMonth moves to the last day of the previous
				// month; on any other day only the day number is lowered.
				if(month.get(Calendar.DATE) == month.getActualMinimum(Calendar.DATE)){
					decMonth();
				}else{
					month.set(Calendar.DATE, month.get(Calendar.DATE) - 1);
				}
				refreshScreen();
			}
		});
		
		ImageView next = (ImageView)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the last day of a month, incMonth moves to the first day of the next month,
				// e.g. from the 31st of a 31-day month to the 1st.
				if(month.get(Calendar.DATE) == month.getActualMaximum(Calendar.DATE)){
					incMonth();
				}else{
					month.set(Calendar.DATE, month.get(Calendar.DATE) + 1);
				}
				refreshScreen();
			}
		});
		refreshScreen();
	}
	
	private void decMonth(){
		// From the first month of the year, the date becomes the first of the last month of the
		// previous year and then its last day.
		if(month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)){
			month.set((month.get(Calendar.YEAR) - 1),month.getActualMaximum(Calendar.MONTH),1);
			month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
		}else{
			// DATE is 1 when this runs, so lowering the month cannot spill into another month
			// before the day is set to the new month's maximum.
			month.set(Calendar.MONTH, (month.get(Calendar.MONTH) - 1));
			month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
		}
	}
	private void incMonth(){
		// From the last month of the year, the date becomes the first day of the first month of
		// the next year.
		if(month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)){
			month.set((month.get(Calendar.YEAR) + 1),month.getActualMinimum(Calendar.MONTH),1);
			month.set(Calendar.DATE, month.getActualMinimum(Calendar.DATE));
		}else{
			month.set(Calendar.MONTH, (month.get(Calendar.MONTH) + 1));
			month.set(Calendar.DATE, month.getActualMinimum(Calendar.DATE));
		}
	}
	
	private void refreshScreen(){
		TextView title = (TextView)findViewById(R.id.title);
		c_yr = month.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added for display and for the request, e.g. MONTH 2
		// becomes 3.
		c_month = month.get(Calendar.MONTH) + 1;
		c_day = month.get(Calendar.DATE);
		title.setText(new StringBuilder()
		.append(c_yr).append(getString(R.string.year)).append(" ").append(c_month).append(getString(R.string.month)).append(" ").append(c_day).append(getString(R.string.day)).toString());
		// Every date change starts a new load, which cancels any load still running.
		loadData();
	}
	
	/***
	 * 비트맵 셋팅
	 */
	private void  setPicture(){
			
		/**
		 * 이미지뷰의 height와 이미지의 height가 달라서 짤릴때가 있고, 이미지의 height가 화면해상도보다 작을때가 있다.
		 * 이미지 다운로드 하기전에 해당 이미지에 대한 width와 height를 미리 알고있기 때문에 처리하는데 도움이 된다.
		 * 결론적으로 
		 * - 이미지뷰 너비에 맞춘 세로 크기가 화면의 세로 이하일 경우
		 * 		- 맞춘 세로 크기만큼 적용
		 * - 이미지뷰 너비에 맞춘 세로 크기가 화면의 세로 보다 클 경우
		 * 		- 원본 이미지의 세로 크기만큼 적용
		 * - 이미지 크기 정보가 없을 경우
		 * 		- 화면 세로의 50% 적용
		 */
			
		final ImageView iv = (ImageView)findViewById(R.id.contentsTxt);
		iv.setImageBitmap(bitmaps);		// 이미지 셋팅
			
		/***
		 * IMAGE W
		 * IMAGE H
		 * 가 둘다 존재할때 
		 */
		if(lunchData.getMImgW().length() > 0 && lunchData.getMImgH().length() > 0){
			// Scales the image height to the view's width, e.g. a 600x400 image in a 300 px wide
			// view gives 300/600*400 = 200.
			float height = ((float)iv.getWidth()/Integer.parseInt(lunchData.getMImgW())) * Integer.parseInt(lunchData.getMImgH());	// 이미지의 세로 크기를 설정
			if(height > SplashScreen.HEIGHT){
				iv.getLayoutParams().height = Integer.parseInt(lunchData.getMImgH());
			}else{
				iv.getLayoutParams().height = (int)height;
			}
		}// 아닐경우 이미지 크기가 원본과 다를수있으니 세로는 화면 50%처리
		else{
			iv.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.5);
		}

	
		// 이미지 타이틀 셋팅
		TextView tv = (TextView)findViewById(R.id.titleTxt);
		tv.setText(lunchData.getMMemo());
			
		/* 해당 이미지 없을때 */
		if(lunchData.getMImg().replace(" ","").equals("")){
			iv.setImageBitmap(null);
			showDialog(getString(R.string.msg96),getString(R.string.ok),2);
		}
	}
	
	private void loadData(){
		// Cancelable so the user can abort; cancelling also cancels the running task.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		progressDialog.setCancelable(true);
		
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
				if(xmlMaster != null){
					xmlMaster.cancel(true);
					xmlMaster = null;
				}
			}
		});
		
		// An AsyncTask runs only once, so any running task is cancelled and replaced; a cancelled
		// AsyncTask gets onCancelled instead of onPostExecute, so only the newest load updates the
		// screen.
		if(xmlMaster != null){
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		xmlMaster = new  XMLMaster();
		xmlMaster.execute("");
	}
	
	// Dialogs
	/**
	 * 메세지 창
	 * flag가 1이면 확인 버튼을 누를때 화면을 닫는다.
	 */
	public void showDialog(String msg, String btnText, final int flag)
	{	
		// Any flag other than 1 leaves the activity open after the button is pressed.
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					if(flag == 1){
						finish();
					}
				}
				})
		.show();
	}
	
	private class XMLMaster extends  AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
	
			lunchData = getData();
			// 데이터 로드 실패는 onPostExecute에서 알린다
			if(lunchData != null && lunchData.getMImg() != null && !lunchData.getMImg().replace(" ","").equals("")){
				bitmaps = downloadBitmap("https://www.kids-service.example/file/LunchMenu_Image/" + lunchData.getMImg(),2) ;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The fixed error code 308001 is appended to the message shown for this case.
			if(lunchData == null){ // 서버오류에 의한 자료데이터 로드 실패
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 308001", getString(R.string.ok), 2);
			}else{
				setPicture();
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		}
		
		/**
		 * 다운로드 이미지
		 * @param urlname 이미지 주소
		 * @param resize 축소 비율 (inSampleSize)
		 * @return 비트맵, 실패하면 null
		 */
		public Bitmap downloadBitmap(String urlname, int resize){
			Bitmap Result;
			try {
		         URL url = new URL(urlname);
		         
		         // 비트맵을 만들때 옵션을준다.
		         // - 메모리 아낄려고
		         BitmapFactory.Options options = new BitmapFactory.Options();
		         // With inSampleSize 2 the image is decoded at half width and half height, about a
		         // quarter of the pixels.
		         options.inSampleSize = resize; // 1/resize 사이즈로
		         
		         // decodeStream gives null for data it cannot decode; URL and IO errors are also
		         // mapped to null.
		         Result = BitmapFactory.decodeStream(url.openStream() , null , options);
		    }catch (MalformedURLException e) {
		    	 Result = null;
		    } catch (IOException e) {
		    	 Result = null;  
		    }
			return Result;
		}

		/**
		 * Builds the POST with the command, the logged-in user's TTCNO from MainActivity.loginData
		 * and the date; month and day are not zero-padded, so day 5 of month 3 ends in "-3-5".
		 */
		private String prepareXML(){
			String line = null;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>(3);
				values.clear();
				
				values.add(new BasicNameValuePair("cmd","getMenuContentsApp"));
				values.add(new BasicNameValuePair("TTCNO",MainActivity.loginData.getTTCNO()));
				values.add(new BasicNameValuePair("MenuTargetDate",c_yr + "-" + c_month + "-" + c_day));
				
				HttpRequestClient client = new HttpRequestClient("https://www.kids-service.example/Mobile/android/?","POST");
				
				// Any exception leaves line null, and only a non-null response is passed to
				// TextLog.o.
				line = client.excute(values); // XML
		    } catch(Exception e) {
		      e.printStackTrace();
		    }
			
			if(line != null) TextLog.o(line);
			
			return line;
		}
		/**
		 * If prepareXML returned null, the getBytes call throws inside the try, so the handler's
		 * result from before any parsing is returned.
		 */
		private LunchData getData(){
			String XML = prepareXML();
			LunchDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new LunchDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return myXMLHandler.getResult();
		}
	}
}
