/*
 * Shows a paged grid of album photo thumbnails for the logged-in user's TTCID. A background
 * AsyncTask posts the request parameters held in the shared values list and parses the XML reply
 * with a SAX handler. It then downloads each listed image as a Bitmap and appends an item to the
 * static m_orders list that the grid adapter reads. The first page is requested from init with
 * isFirst 1 and hint 0; the more button sends the hint returned with the last item to fetch the
 * next page into the same list. Tapping a loaded thumbnail opens AlbumViewPager with that item's
 * sequence, image name and position.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

public class AlbumScreen extends SherlockActivity {
	/**
	 * The current page loader; it is cancelled and set to null on pause, on dialog cancel and
	 * before each new request, so each request replaces the previous task in this field.
	 */
	private XMLMaster xml=new XMLMaster();
	/**
	 * Request parameters shared by the activity and the background task; they are cleared and
	 * rebuilt before every execute, and prepareXML posts whatever the list holds when it runs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	
	private ProgressDialog m_ProgressDialog=null;
	private String state;
	private ImageAdapter m_adapter;
	/**
	 * before is sent as BeforeTTAISEQHint; after holds the AfterTTAISEQHint of the last item of
	 * the latest non-empty page, and the more button copies it into before; contentsperpage 12 is
	 * sent as ContentsPerPage.
	 */
	private int before=0, after, contentsperpage=12; 
	private AlbumListItem[] albumItems = null;
	/**
	 * Static list read by the adapter and the click listener; init replaces it with a new list,
	 * and the background task appends to it from its worker thread.
	 */
	public static ArrayList<AlbumListItem> m_orders = null;
	private AlbumDataList AlbumDataList;
	
	@Override
	protected void onPause() {
		// Cancelling here stops an unfinished page from being shown later; onResume does not start
		// a new load, so the grid keeps only what was already appended.
		if ( xml != null ) {// xml가 null 값이 아닐때 실행
			xml.cancel(true);// 쓰레드 종료
			xml = null;// xml 객체 제거
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {// Dialog 닫기
		super.onStop();
		if ( m_ProgressDialog != null ) {// Dialog 가 null 값이 아닐때
			m_ProgressDialog.dismiss();// Dialog delete
		}
	}
	
	@Override
	protected void onResume() {
		// If MenuScreen's logout flag was set while this screen was hidden, close it, open the
		// login activity, and clear the flag so this happens once.
		if ( MenuScreen.logout ) {
			super.onResume();
			finish();
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			MenuScreen.logout = false;
		} else {
			super.onResume();
		}
	}
	
	@Override
	public void onDestroy() {// 쓰레드 삭제
		xml = null;// xml 객체 삭제
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumscreen);// activity_albumscreen.xml 레이아웃 호출
		init();
	}
	
	private void init() {
		Button backButton = (Button)findViewById(R.id.button1);// 선언
		backButton.setOnClickListener(mBtListener);// 클릭 이벤트 호출
		
		Button title = (Button)findViewById(R.id.button2);
		title.setVisibility(View.INVISIBLE);
		
		Button button3 = (Button)findViewById(R.id.button3);// 선언
		button3.setOnClickListener(mBtListener);// 클릭 이벤트 호출
		
		GridView gridview = (GridView) findViewById(R.id.gridView1);// GridView 선언, XML id 값은 gridView1
		m_adapter = new ImageAdapter();// ImageAdapter 선언
		gridview.setAdapter(m_adapter);// GridView에 ImageAdapter 설정
		
		this.m_orders = new ArrayList<AlbumListItem>();// AlbumListItem 리스트 생성
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Items whose download failed have no bitmap, so they only show an error dialog
				 // of kind 2, which leaves the screen open.
				 if ( m_orders.get(position).getBitmap() == null ) {
			        	showDialog(getString(R.string.msg3) + " " +getString(R.string.errcodeName)+": 306001", getString(R.string.ok), 2);
					} else {
					Bitmap bmp = m_orders.get(position).getBitmap();
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					
					ImageAdapter adp = (ImageAdapter)parent.getAdapter();
					Bitmap i = (Bitmap)adp.getItem(position);
		        	Intent intent = new Intent(getApplicationContext(), AlbumViewPager.class);
		        	
		        	intent.putExtra("ttaiseq", m_orders.get(position).getTTAISEQ());
		        	intent.putExtra("image", m_orders.get(position).getImage());
		        	intent.putExtra("position", position);// 지금 보고 있는 사진의 위치 e.g)12개중 3번째
		        	
		        	intent.setAction(Intent.ACTION_VIEW);
		            // getImageUri stores the bitmap in the device image store, and the returned
		            // content Uri becomes the intent data with an image MIME type.
		            Uri uri = getImageUri(view.getContext(), i);
		            intent.setDataAndType(uri, "image/*");
		            startActivity(intent);
					}
			}
		});
		
		// state tells onPostExecute which empty-result message applies: albumlist for the first
		// page, footer for the more button.
		state="albumlist";
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getAlbumList_R"));// 요청 파라미터 cmd 의 값은 getAlbumList_R 다.
		values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
		values.add(new BasicNameValuePair("isFirst", "1"));// 1 : 첫 페이지 요청
		values.add(new BasicNameValuePair("ContentsPerPage", ""+contentsperpage));// 페이지당 콘텐츠 수
		values.add(new BasicNameValuePair("BeforeTTAISEQHint", ""+before));// 앨범 값들의 첫 시작점 0 이다.
		
		// Cancelling the progress dialog also cancels the loader; a cancelled AsyncTask does not
		// run onPostExecute.
		m_ProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg76), true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface arg0) {
				if ( m_ProgressDialog != null ) m_ProgressDialog.dismiss();
				if ( xml != null ) { xml.cancel(true); xml = null; }
			}
		});
		// Any leftover task is cancelled first so the field only refers to the new one.
		if ( xml != null ) { xml.cancel(true); xml = null; }
		xml = new XMLMaster();
		xml.execute(new String[] { state });
	}
	
	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows m_orders, so notifyDataSetChanged after an append makes the new
			// cells appear.
			return m_orders == null ? 0 : m_orders.size();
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
			//***************
			//
			// View update
			//
			//***************
			LayoutInflater inflater = (LayoutInflater)AlbumScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh cell without using convertView; a loaded bitmap becomes
			// the cell background, otherwise a frame drawable is shown.
			View layout = inflater.inflate(R.layout.grid_item_albumscreen, null);
			ImageView imageView=(ImageView)layout.findViewById(R.id.grid_item_image);
			if ( m_orders.get(position).getBitmap() != null ) {
				imageView.setBackgroundDrawable(new BitmapDrawable(m_orders.get(position).getBitmap()));
			} else {
				imageView.setImageResource(R.drawable.contents_teacher_picture_frame_backfroud);
			}
			return layout;
		}
	}
	
	
	
	private class XMLMaster extends AsyncTask <String, Void, Void> { 
		@Override 
		protected Void doInBackground(String... params) {	
			// Runs on the worker thread; AlbumDataList, albumItems and after are written here and
			// read later on the UI thread in onPostExecute.
			AlbumDataList = getData(params[0]);// 결과값을 AlbumDataList 객체에 저장
			if ( AlbumDataList.size() != 0 ) {
				albumItems = new AlbumListItem[AlbumDataList.size()];
				
				int i = 0;
		        // Images are downloaded one after another before any are shown; an item is
		        // appended even when its download fails, so grid positions match the order of the
		        // server list.
		        for ( i = 0; i < AlbumDataList.size(); i++ ) {
					albumItems[i] = new AlbumListItem();
				    String images = AlbumDataList.get(i).getAlbumImage();
				    Bitmap src = downloadBitmap("https://www.kidsphoto.example/file/Album_Image/" + images, 1);// 이미지 URL 경로 지정
				    if ( src != null )
				    	albumItems[i].setBitmap(src);// 다운로드한 비트맵을 아이템의 비트맵 변수에 저장
				    else
				    	TextLog.o("src is null");
				    
				    albumItems[i].setImage(images);
				    albumItems[i].setTTAISEQ(AlbumDataList.get(i).getTTAISEQ());
				    m_orders.add(albumItems[i]);
				}
		        // After the loop i equals the list size, so i-1 is the last entry; e.g. a page of
		        // 12 leaves i at 12 and reads entry 11, whose hint starts the next more request.
		        after = Integer.parseInt(AlbumDataList.get(i-1).getAfterttaiseqhint());
			}
			return null;
		}
		
		public Bitmap downloadBitmap(String urlname, int resize) {
		      Bitmap Result;
		      try
		      {
		         URL url = new URL(urlname);
		         BitmapFactory.Options opt = new BitmapFactory.Options();
		         // A sample size of 1 decodes at full resolution; 2 would halve width and height.
		         opt.inSampleSize = resize;
		         Result = BitmapFactory.decodeStream(url.openStream(), null, opt);
		      }
		      catch(MalformedURLException e)
		      {
		         // A bad URL or a network failure gives null; the caller logs it and keeps the
		         // item without a bitmap.
		         Result = null;
		      }
		      catch(IOException e)
		      {
		         Result = null;
		      }
		      
		      return Result;
		   }
		
		@Override 
		protected void onPostExecute(Void result) { 
			if ( m_ProgressDialog != null ) m_ProgressDialog.dismiss(); 
			// With an empty reply, the more case shows msg8 and still refreshes the grid; the
			// first-page case shows a kind 1 dialog, which closes the activity on OK, and returns
			// before the refresh.
			if ( AlbumDataList.size() == 0 ) {// AlbumDataList.size() 사이즈가 0 일때 > XML 데이터가 없을때
				if ( state.equals("footer") ) {
					showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
					TextLog.o("306002");
				} else if ( state.equals("albumlist") ) {
					showDialog(getString(R.string.msg1) + " " +getString(R.string.errcodeName) + ": 306003", getString(R.string.ok), 1);
					return;
				}
			}
			m_adapter.notifyDataSetChanged();
		}

		/**
		 * The cmd argument is not used; the POST body is the shared values list, and a non-null
		 * response is logged before it is returned.
		 */
		private String prepareXML(String cmd) {
			String XMLdata = null;
			
			HttpRequestClient hrc = new HttpRequestClient("https://www.kidsphoto.example/Mobile/android/?", "POST");
			
			XMLdata = hrc.excute(values);
			
			if ( XMLdata != null ) {
				TextLog.o(XMLdata);
			}
			
			return XMLdata;
		}
		
		private AlbumDataList getData(String cmd) {
			String XML = prepareXML(cmd);// XML 데이터에 포장 결과를 저장
			AlbumDataXMLHandler myXMLHandler = null;
			
			try {
				SAXParserFactory sax = SAXParserFactory.newInstance();//파씽을 위한 준비!! 
				SAXParser sp = sax.newSAXParser(); 
				XMLReader myreader = sp.getXMLReader();
				myXMLHandler = new AlbumDataXMLHandler(); //서브 클래스로 만든 핸들러를 불러오고
				myreader.setContentHandler(myXMLHandler);
				// The reply is turned into bytes with the platform default charset; the handler
				// collects the parsed entries into the list that getList returns.
				InputSource myInputSource = new InputSource(new ByteArrayInputStream(XML.getBytes()));//XML 문자열을 바이트 스트림으로 열어 InputSource 생성
				myreader.parse(myInputSource);
			} catch (Exception e) {}
			return myXMLHandler.getList();
		}
	}

	private View.OnClickListener mBtListener = new View.OnClickListener() {// 클릭이벤트
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case ( R.id.button1 ):// back button;
                	finish();
                    break;
                case ( R.id.button3 ):// more button;
                	// The next page starts from the hint saved by the last non-empty load; before
                	// any such load, after still holds its default 0.
                	before = after;
                	state="footer";
    				values.clear();
    				values.add(new BasicNameValuePair("cmd", "getAlbumList_R"));
    				values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
    				values.add(new BasicNameValuePair("isFirst", "0"));
    				values.add(new BasicNameValuePair("ContentsPerPage", ""+contentsperpage));
    				values.add(new BasicNameValuePair("BeforeTTAISEQHint", ""+before));
    				
    				// Same progress and cancel handling as the first load, so cancelling the
    				// dialog stops this page request too.
    				m_ProgressDialog = ProgressDialog.show(AlbumScreen.this, "", getString(R.string.msg76), true);
    				m_ProgressDialog.setCancelable(true);
    				m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
    					@Override
    					public void onCancel(DialogInterface arg0) {
    						if ( m_ProgressDialog != null ) m_ProgressDialog.dismiss();
    						if ( xml != null ) { xml.cancel(true); xml = null; }
    					}
    				});
    				if ( xml != null ) { xml.cancel(true); xml = null; }
    				xml = new XMLMaster();
    				xml.execute(new String[] { state });
                    break;
            }
        }
    };
    
    public Uri getImageUri(Context inContext, Bitmap inImage) {
		Uri out = null;
   	 	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   	 if ( inImage == null ) {
   		 TextLog.o("inImage is null");
   	 	} else {
   	 		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
   	 		// insertImage adds the bitmap to MediaStore with the title "Title" and returns a
   	 		// content URI string, which is parsed into the Uri; a null bitmap only logs and
   	 		// returns null.
   	 		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
   	 		out = Uri.parse(path);
   	 	}
        return out;
    }
    
    /**
     * num picks what OK does: 1 finishes the activity, and any other value only closes the dialog.
     */
    public void showDialog(String info, String btn, final int num) {
		new AlertDialog.Builder(this)
			 .setMessage(info)
			 .setPositiveButton(btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if ( num == 1 ) finish();
				}
			 })
			 .show();
	}
}
