/*
 * Shows a grid of ten placeholder entries and two buttons that leave the screen. onCreate sets the
 * layout, fills the grid through setGrid, then wires button1 to mL1 and button2 to mL2. The nested
 * adapter reads two parallel arrays by position. Both listeners finish this activity before
 * starting the next one, so going back does not return here.
 */
package com.dorvirel.genikidsmobile.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.main.TeacherMain;

public class AlbumCreateTeacher extends SherlockActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumcreateteacher);
		
		setGrid();
		Button bt1 = (Button) findViewById(R.id.button1);
		bt1.setOnClickListener(mL1);
		Button bt2 = (Button) findViewById(R.id.button2);
		bt2.setOnClickListener(mL2);
		
	}
	
	private void setGrid() {
		
		//TODO 이부분 학생 이름과 사진을 가져오는 것으로 바꾸기
		int count = 10;
		// bitmaps and names are parallel arrays of the same length. The adapter takes its count
		// from bitmaps alone, so names must hold at least as many entries.
		Bitmap bitmaps[] = new Bitmap[count];
		String names[] = new String[count];
		for(int i = 0; i < count; i++) {
			// Decodes the same drawable once per slot, giving ten separate Bitmap objects with
			// identical content.
			bitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.tmpchild);
			names[i] = "\ufffd\ufffd \ufffd\ufffd\u022f";
		}
		GridView gridview = (GridView) findViewById(R.id.gridView1);
	    gridview.setAdapter(new ImageAdapter(this, bitmaps, names));
	}
	
	private class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    private Bitmap[] bitmaps;
	    private String[] names;

	    public ImageAdapter(Context c, Bitmap[] bitmaps, String[] names) {
	        mContext = c;
	        this.bitmaps = bitmaps;
	        this.names = names;
	    }

	    public int getCount() {
	        // The item count comes from bitmaps only, so names is indexed up to bitmaps.length -
	        // 1.
	        return bitmaps.length;
	    }

	    public Object getItem(int position) {
	        // No item objects or ids are exposed; the position is the only key into the arrays.
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // Inflates a grid item showing the name and picture at this position
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater =(LayoutInflater)mContext.
	          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	    	View v;
	    	// Text and picture are bound only when a new view is inflated; a recycled convertView
	    	// is returned unchanged, keeping whatever it showed before.
	    	if (convertView == null) {
	            v = inflater.inflate(R.layout.grid_item_albumcreateteacher, null);

	            TextView label = (TextView) v.findViewById(R.id.grid_item_label);
	            label.setText(names[position]);

	            ImageView icon = (ImageView) v.findViewById(R.id.grid_item_image);
	            Bitmap pic = bitmaps[position];
	            icon.setImageBitmap(pic);
	        }
	        else {
	            v = convertView;
	        }
	        return v;
	    }
	}
	
	//TODO 자동선택완료 버튼 눌렀을 때 AlbumCreatedListTeacher 로 넘어가게 하기
	private View.OnClickListener mL1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// button1 leads to TeacherMain; finish() only schedules this activity's end, so
			// startActivity still runs from a live context.
			Intent i = new Intent(v.getContext(), TeacherMain.class);
			finish();
			startActivity(i);
		} 
		
	};
	
private View.OnClickListener mL2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// button2 leads to AlbumCreatedListTeacher, again closing this screen first.
			Intent i = new Intent(v.getContext(), AlbumCreatedListTeacher.class);
			finish();
			startActivity(i);
		} 
		
	};
}
