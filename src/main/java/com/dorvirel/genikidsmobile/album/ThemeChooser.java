/*
 * Shows the twelve album themes as a grid in a popup window sized to 90% of the screen dimensions
 * stored in SplashScreen. Tapping a theme returns its grid position to the calling activity with
 * RESULT_OK and closes the popup. The close button only finishes. themeNames and themeIDs are
 * parallel arrays, and the adapter reads both by grid position.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;

public class ThemeChooser extends Activity {
	
	/**
	 * Labels are matched to themeIDs by index. The grid's item count comes from this array's
	 * length, so themeIDs must hold at least as many entries or getView will index past its end.
	 */
	public static final String[] themeNames = new String[] 
			{
		"一起",
		"吃饭",
		"游戏",
		"学习",
		"体育",
		"洗一洗",
		"午睡",
		"派对",
		"郊游",
		"参观学习",
		"美术",
		"音乐"
			};
	
	public static final int[] themeIDs = new int[] 
			{
		R.drawable.albumtheme_b01,
		R.drawable.albumtheme_b02,
		R.drawable.albumtheme_b03,
		R.drawable.albumtheme_b04,
		R.drawable.albumtheme_b05,
		R.drawable.albumtheme_b06,
		R.drawable.albumtheme_b07,
		R.drawable.albumtheme_b08,
		R.drawable.albumtheme_b09,
		R.drawable.albumtheme_b10,
		R.drawable.albumtheme_b11,
		R.drawable.albumtheme_b12
			};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_themechooser);
		
        // A transparent window background lets the popup's own layout float over the activity
        // underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWindowSize();
		init();
	}

	private void setWindowSize() {
		android.widget.LinearLayout l = (LinearLayout)findViewById(R.id.RelativeLayout1);
		// These are static screen sizes read from SplashScreen, truncated by the int cast; a
		// height of 1280 gives 1152.
		l.getLayoutParams().height = (int)(SplashScreen.HEIGHT*0.9f);
		l.getLayoutParams().width = (int)(SplashScreen.WIDTH*0.9f);
	}
	
	private void init() {
		ImageView bt = (ImageView)findViewById(R.id.btClose);
		bt.setOnClickListener(mL);
		
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		ImageAdapter ia = new ImageAdapter(this);
		gridview.setAdapter(ia);

		gridview.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	Intent returnIntent = new Intent();
				// The position is sent as a string, so the third theme returns "2" and the caller
				// must parse it.
				returnIntent.putExtra("choice", position+"");
				setResult(RESULT_OK, returnIntent);
				finish();
		    }
		});
	}
	
	public OnClickListener mL = new OnClickListener(){
		public void onClick(View v){
			// Finishing without setResult leaves the activity's default result of RESULT_CANCELED
			// with no data.
			finish();
		}
	};
	
	private class ImageAdapter extends BaseAdapter {
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    public int getCount() {
	        return themeNames.length;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    /**
	     * Every item reports id 0, so the click handler identifies the chosen theme by position,
	     * not id.
	     */
	    public long getItemId(int position) {
	        return 0;
	    }

	    // inflate a grid item view (image and label) for each theme
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    	View gridView; 
	    	gridView = new View(mContext);
	    	gridView = inflater.inflate(R.layout.grid_item_albumcreateteacher, null); 
	    	ImageView iv = (ImageView) gridView.findViewById(R.id.grid_item_image);
	    	iv.setBackgroundResource(themeIDs[position]);
	    	TextView tv = (TextView) gridView.findViewById(R.id.grid_item_label); 
	    	tv.setText(themeNames[position]);
	    	
	        return gridView;
	    }
	}
	
}
