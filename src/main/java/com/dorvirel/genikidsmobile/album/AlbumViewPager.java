/*
 * Shows one album photo at a time in a three-page ViewPager, fetching each photo's details from a
 * server by its TTAISEQ id and downloading its image. The pager always returns to the middle page.
 * After a swipe settles, the three view models shift their indices, and the new id is taken from
 * AlbumScreen.m_orders at the intent's position plus that offset. loadData then starts XMLMaster,
 * which posts the values list, parses the XML reply into AlbumDataList and downloads the first
 * entry's image. Its onPostExecute fills the title, date and the selected page's ImageView. Only
 * one task is kept, because each load cancels the previous one.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.data.AlbumDataList;
import com.dorvirel.genikidsmobile.data.AlbumDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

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

public class AlbumViewPager extends SherlockFragmentActivity
{
	private ViewPager pager = null;
	private LayoutInflater mInflater;
	/**
	 * Most recently downloaded image, written on the background thread and read by onPostExecute
	 * and the save and share buttons; null when the download or decode failed.
	 */
	private Bitmap bmp = null; 
	private AlbumDataList AlbumDataList;

	private String TTAISEQ;

	private ImageView iv;
	private TextView titleTxt, dateTxt;

	private int pos;
	private String imagename, date, title;
	private ProgressDialog m_ProgressDialog;

	/**
	 * Current background task; replaced by loadData and set to null when cancelled, paused or
	 * destroyed.
	 */
	private XMLMaster xml = new XMLMaster();

	/**
	 * Request parameters rebuilt by each loadData and read by prepareXML on the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
	
	/**
	 * Offset of the shown photo from the intent's position, in list entries; for example, two
	 * swipes to the right give 2.
	 */
	private int now;
	/**
	 * Page last selected in the pager: 0 left, 1 middle, 2 right; starts at 1 because the pager is
	 * placed on the middle page.
	 */
	private int mSelectedPageIndex = 1;
	private AlbumViewModel[] mViewModel = new AlbumViewModel[3];
	private AlbumViewModel currentPage;
	
	private OnClickListener mListener1 = new OnClickListener(){
		public void onClick(View v){
			// The bitmap is written into the media store so it can be passed to other apps as a
			// content URI.
			String suri = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "tmp_geni", "tmp_geni");
			shareImage(Uri.parse(suri));
		}
	};
	private OnClickListener mListener2 = new OnClickListener(){
		public void onClick(View v){
			if(bmp!=null){
			saveImage(bmp, title, "geni Image");
			}
			else
				TextLog.o("bmp is null");
		}
	};
	private OnClickListener mListener3 = new OnClickListener(){
		public void onClick(View v){
			finish();
		}
	};


	/**
	 * Cancelling here stops a running download from finishing after the activity leaves the
	 * foreground; with xml null, the next loadData creates a fresh task.
	 */
	protected void onPause() {
	    if (xml != null) {
	    	xml.cancel(true);
	    	xml = null;
	    }
	    super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismissing the dialog here keeps its window from outliving the stopped activity.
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
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albumpictureviewer2);

		this.init();
	}

	private void init()
	{
		/**
		 * 받아온 인텐트에서 앨범 아이디를 추출, 즉 사진의 아이디
		 */
		Intent intent = getIntent();
		TTAISEQ = intent.getStringExtra("ttaiseq");
		imagename = intent.getStringExtra("image");
		
		setButtons();
		
		// The view models must exist before paging starts, because instantiateItem reads
		// mViewModel.
		initViewModel();
		initialisePaging();
        
		// The first load targets the middle page, using the id taken from the intent.
		loadData(mSelectedPageIndex);
	}
	
	/**
	 * viewer이므로 좌,우 스크롤 할 수 있도록 페이저 세 개만 초기화해둠. ( left, current, right )
	 */
	private void initViewModel() {
        for (int i = 0; i < mViewModel.length; i++) {
            // Indices -1, 0 and 1 are offsets from the starting photo for the left, middle and
            // right pages.
            mViewModel[i] = new AlbumViewModel(i-1);
        }
    }
	
	private void shareImage(Uri uri) {
		Intent i = new Intent(Intent.ACTION_SEND); 
		i.setType("image/jpeg"); 
		i.putExtra(Intent.EXTRA_STREAM, uri); 
		startActivity(Intent.createChooser(i, "Share via"));
	}

	private void saveImage(Bitmap bitmap, String title, String desc) {
		MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, desc);
		Toast.makeText(this, getString(R.string.msg42), Toast.LENGTH_SHORT).show(); 
	}
	
	private void setButtons() {
		ImageView bt1= (ImageView)findViewById(R.id.btSave);
		bt1.setOnClickListener(mListener2);
		
		ImageView bt2= (ImageView)findViewById(R.id.btShare);
		bt2.setOnClickListener(mListener1);
		
		ImageView bt3= (ImageView)findViewById(R.id.btClose);
		bt3.setOnClickListener(mListener3);
		
		titleTxt = (TextView)findViewById(R.id.titleTxt);
		dateTxt = (TextView)findViewById(R.id.dateTxt);
	}
	
	/**
	 * 페이저 구현부분
	 */
	private void initialisePaging(){
		mInflater = this.getLayoutInflater();
		
		PagerAdapterClass adapter = new PagerAdapterClass();
		
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		
		// Starting on the middle page, without animation, lets the user swipe either way.
		pager.setCurrentItem(1, false);
		pager.setOnPageChangeListener(new OnPageChangeListener()
		{
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels){
			}
			
			public void onPageScrollStateChanged(int state)
			{
			   // Work is done only when the swipe has settled, after onPageSelected has recorded
			   // the destination page.
			   if (state == ViewPager.SCROLL_STATE_IDLE)
			   {
				   	pos = getIntent().getIntExtra("position", 0);
					AlbumViewModel leftPage = mViewModel[0];
					AlbumViewModel middlePage = mViewModel[1];
					AlbumViewModel rightPage = mViewModel[2];
					
					int oldLeftIndex = leftPage.getIndex();
					int oldMiddleIndex = middlePage.getIndex();
					int oldRightIndex = rightPage.getIndex();
					
					// Example: with indices -1, 0, 1 and a swipe to page 0, now becomes -1 and the
					// indices become -2, -1, 0; on the middle page neither branch runs and now
					// keeps its last value.
					if(mSelectedPageIndex == 0)
					{
						now = oldLeftIndex;
						leftPage.setIndex(oldLeftIndex-1);
						middlePage.setIndex(oldLeftIndex);
						rightPage.setIndex(oldMiddleIndex);
					}
					else if(mSelectedPageIndex == 2)
					{
						now = oldRightIndex;
						leftPage.setIndex(oldMiddleIndex);
						middlePage.setIndex(oldRightIndex);
						rightPage.setIndex(oldRightIndex+1);
					}
					
					// Stops at either end of the list: with position 0 and now -1 the sum is -1,
					// so the indices are restored and the pager snaps back without loading.
					if(pos + now > -1 && pos + now < AlbumScreen.m_orders.size() )
					{
						TTAISEQ = AlbumScreen.m_orders.get(pos + now).getTTAISEQ();
						// setContent blanks the page the user landed on and starts its load, then
						// the pager jumps back to the middle page.
						setContent(mSelectedPageIndex);
						pager.setCurrentItem(1 , false);
					}
					else
					{
						leftPage.setIndex(oldLeftIndex);
						middlePage.setIndex(oldMiddleIndex);
						rightPage.setIndex(oldRightIndex);
						pager.setCurrentItem(1, false);
					}
					
			   }
			}
			
			public void onPageSelected(int position)
			{
				mSelectedPageIndex = position;
			}
			
		});
	}
	
	private class PagerAdapterClass extends PagerAdapter
	{
	
		private View v = null;
		@Override
		public int getCount() {return 3;}
	
		public PagerAdapterClass()
		{
			v = mInflater.inflate(R.layout.albumpicture_layout, null);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			iv = (ImageView)v.findViewById(R.id.image);
			TextLog.o("position: " + position);
			TextLog.o("mSelectedPageIndex: " + mSelectedPageIndex);
			
			if(currentPage!=null){
				currentPage = null;
			}
			// Each page's view is stored on its model, so setContent and onPostExecute can reach
			// it by page position.
			currentPage = mViewModel[position];
			ImageView imageView = (ImageView) mInflater.inflate( R.layout.albumpicture_layout, null);
			
			currentPage.imageView = imageView;
			container.addView(imageView);
			
			return imageView;
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object view)
		{	
			container.removeView((View)view);
		}
	
		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// The page object returned by instantiateItem is the view itself.
			return view == obj;
		}

		@Override
		public int getItemPosition(Object object) {
            // Causes adapter to reload all Views when
            // notifyDataSetChanged is called
            return POSITION_NONE;   
        }


		@Override
		public void startUpdate(View container) {}
		
		public void finishUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() {return null;}

	}
	
	private void setContent(int position) {
		// position must be 0, 1 or 2, the range of mViewModel.
		AlbumViewModel model = mViewModel[position];
		iv = model.getImageView();
		// Blanks the old picture while the new one loads.
		iv.setImageResource(R.color.mWhite);
		
		loadData(position);
	}

	private void loadData(int index)
	{
		// Cleared first so an earlier request's parameters are not sent again.
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getAlbumContents_R"));
		values.add(new BasicNameValuePair("TTAISEQ", TTAISEQ));
		
		m_ProgressDialog = ProgressDialog.show(AlbumViewPager.this, "", getString(R.string.msg76), true);
		// Cancelling the dialog also cancels the running task through the listener below.
		m_ProgressDialog.setCancelable(true);
		
		/**
		 * 사용자가 ProgressDialog 클릭 시 작업 취소부분
		 */
        m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface d) {
                if (m_ProgressDialog != null) {
                	m_ProgressDialog.dismiss();
                }
                if (xml != null) {
                	xml.cancel(true);
                	xml = null;
                }
           }});
        
		// The previous task is cancelled so only the newest request fills the views.
		if (xml != null) {
			xml.cancel(true);
			xml = null;
		}
		xml = new XMLMaster();
		xml.execute("pic");
	}

	/**
	 * 사진을 다운로드 받아주는 부분
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params)
		{
			// Runs on a worker thread, so the parsed list and bitmap are kept in fields for
			// onPostExecute.
			AlbumDataList = getData(params[0]);

			Log.d("1", "size: "+AlbumDataList.size());
			Log.d("1", "params[0]: "+params[0]);
			
			if(AlbumDataList.size() == 0) {
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
			}
			else{
				// A sample size of 1 decodes the image at full resolution.
				bmp = downloadBitmap("https://www.albumhost.example/file/Album_Image/", AlbumDataList.get(0).getAlbumImage(), 1);

				for(int i = 0; i < AlbumDataList.size(); i++){
					TextLog.o(AlbumDataList.get(i).getTTAISEQ());
				}
			}
			
			return null;
		}
		
		private Bitmap downloadBitmap(String urlname, String filename, int resize)
		{
			Bitmap result;
			try {
				// The file name is URL-encoded as UTF-8 and appended to the base path.
				String urlString = urlname + URLEncoder.encode(filename, "UTF-8");
				URL url = new URL(urlString);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = resize;
				
				// decodeStream returns null when the data is not a decodable image, and
				// onPostExecute treats a null bmp as a failed download.
				result = BitmapFactory.decodeStream(url.openStream(), null, options);
				
			} catch (MalformedURLException e){
				result = null;
				e.printStackTrace();
			} catch (IOException e){
				result = null;
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Void result){
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}

			if(AlbumDataList.size() == 0){
				// Flag 1 makes the OK button close the viewer when the server returns no entries.
				showDialog(getString(R.string.msg1) + " " + getString(R.string.errcodeName) + ": 306004", getString(R.string.ok), 1);
			}
			else{

				title = AlbumDataList.get(0).getAlbumSubject();
				date = AlbumDataList.get(0).getAlbumTargetDate();
				
				titleTxt.setText(title);
				dateTxt.setText(date);
				
				if(bmp != null)
				{
					// The image goes to the page that is selected when the result arrives.
					mViewModel[mSelectedPageIndex].getImageView().setImageDrawable(new BitmapDrawable(getResources(), bmp));
				} 
				else{
					showDialog(getString(R.string.msg2), getString(R.string.ok), 1);
					TextLog.o("306005");
				}
			}
			
		}
		
		private String prepareXML(String id) {
			
			String XML = null;
			
			// All Connection need is here!!!
			HttpRequestClient hRC = new HttpRequestClient("https://www.albumhost.example/Mobile/android/?", "POST");
			// Posts the parameters built by loadData and returns the reply body, or null.
			XML = hRC.excute(values);
			if(XML!=null){
				TextLog.o(XML);
			}
			
			return XML;
		}

		private AlbumDataList getData(String id) {
			String XML = prepareXML(id);
			AlbumDataXMLHandler myXMLHandler = null;
			
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				/* Do not resolve external entities in the server response */
				try {
					// External entities are turned off so the parser does not fetch outside
					// content named in the reply.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// the reader does not support these features; parse anyway
				}

				/* Create a new ContentHandler and apply it to the XML-Reader */
				myXMLHandler = new AlbumDataXMLHandler();
				xr.setContentHandler(myXMLHandler);

				/* Parse the xml-data returned by the server. */

				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));

			} catch (Exception e) {
			}
			
			// Parse errors are swallowed above, so the handler's list holds whatever was read
			// before the failure.
			return myXMLHandler.getList();
		}
	}

	/**
	 * With flag 1 the OK button finishes the activity; any other value only closes the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 1) {
					finish();
				}
			}
		})
		.show();
	}
}
