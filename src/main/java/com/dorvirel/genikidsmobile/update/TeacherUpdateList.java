/*
 * Lists class message threads fetched from the server one page at a time, and opens a thread in
 * TalkRead when tapped. onResume clears the static tdList, shows a cancellable progress dialog and
 * starts XMLMaster for the first page. The bt1 button requests the next page, using the hint that
 * the previous load saved in after. XMLMaster posts the request and parses the XML reply into
 * temp. Its onPostExecute then replaces tdList (state "update") or appends to it (state "footer")
 * and refreshes the adapter. The other two buttons close the screen or open TeacherUpdateWrite.
 */
package com.dorvirel.genikidsmobile.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.TalkData;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.talk.TalkRead;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TeacherUpdateList extends SherlockActivity{
	/**
	 * Only one load is tracked; each new start cancels and drops the previous task.
	 */
	private XMLMaster xmlMaster = null;
	private ProgressDialog progressDialog = null;
	/**
	 * "update" makes onPostExecute replace the list, "footer" makes it append; it also picks which
	 * message an empty result shows.
	 */
	private String state = "update";
	/**
	 * Hint sent with a next-page request, copied from after when the footer button is tapped.
	 */
	private int before = 0;
	private CustomListAdapter m_adapter = null;
	/**
	 * Written in doInBackground and read in onPostExecute of the same task.
	 */
	private TalkDataList temp;
	/**
	 * Set only when a page is non-empty, so after an empty page another tap resends the same hint.
	 */
	private int after;
	/**
	 * Static, so it is shared by every instance of this activity; onResume swaps in a new one.
	 */
	private static TalkDataList tdList = null;
	
	static {
		tdList = new TalkDataList();
	}

	protected void onResume(){
		super.onResume();
		// onCreate has already built m_adapter, so this notify empties the visible rows before the
		// new load starts.
		tdList = new TalkDataList();
		m_adapter.notifyDataSetChanged();
		state = "update";
		
		progressDialog = ProgressDialog.show(TeacherUpdateList.this, "", 
				getString(R.string.msg76));
		progressDialog.setCancelable(true);
		// Cancelling the dialog stops the load and closes the whole screen, not just the dialog.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(xmlMaster!=null){
					xmlMaster.cancel(true);
					xmlMaster = null;
				}
				progressDialog.dismiss();
				finish();
			}
		});
		
		if(xmlMaster!=null){
			xmlMaster.cancel(true);
			xmlMaster = null;
		}
		
		xmlMaster = new XMLMaster();
		// isFirst "1" with hint "0" asks for the first page.
		xmlMaster.execute(new String[]{"1","0"});
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherupdatelist);
		setButtons();
		setList();
	}
	
	private void setButtons(){
		Button bt = (Button)findViewById(R.id.button1);
		bt.setOnClickListener(mL1);
		Button bt1 = (Button)findViewById(R.id.button2);
		bt1.setOnClickListener(mL2);
		Button bt2 = (Button)findViewById(R.id.bt1);
		bt2.setOnClickListener(mL3);
	}
	
	private void setList(){
		ListView lv = (ListView)findViewById(R.id.listView1);
		m_adapter = new CustomListAdapter(this);
		lv.setAdapter(m_adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes tdList directly because the adapter's getCount is
				// tdList.size().
				int category = tdList.get(position).getCategory();
				Intent intent = new Intent(TeacherUpdateList.this, TalkRead.class);
				intent.putExtra("type", 1);
				intent.putExtra("tttseq", tdList.get(position).getTTTSEQ());
				// The label is fixed, while the item's own numeric category goes in "categoryint".
				intent.putExtra("category", "班级消息");
				intent.putExtra("categoryint", category);
				intent.putExtra("subject", tdList.get(position).getTalkSubject());
				// Concatenating with "" sends the comment count as a String extra.
				intent.putExtra("replycnt", tdList.get(position).getCountComments()+"");
				startActivity(intent);
			}
		});
	}
	
	private View.OnClickListener mL1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	

	private View.OnClickListener mL2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), TeacherUpdateWrite.class);
			i.putExtra("type","write");
			startActivity(i);
		}
	};
	
	// loads the next page, starting after the last loaded entry
	private View.OnClickListener mL3 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// E.g. if the last loaded entry gave hint 120, this request sends isFirst "0" and
			// BeforeTTTSEQHint "120".
			before = after;
			state = "footer";
			progressDialog = ProgressDialog.show(TeacherUpdateList.this, "", 
					getString(R.string.msg76));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if(xmlMaster!=null){
						xmlMaster.cancel(true);
						xmlMaster = null;
					}
					progressDialog.dismiss();
					finish();
				}
			});
			if(xmlMaster!=null){
				xmlMaster.cancel(true);
				xmlMaster = null;
			}
			
			xmlMaster = new XMLMaster();
			xmlMaster.execute(new String[]{"0",before+""});
		}
	};
	
	private class CustomListAdapter extends BaseAdapter{
		private Context mContext = null;
		public CustomListAdapter(Context context) {
			mContext = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) 
				mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View v = new View(mContext);
			// The inflated row replaces the placeholder View created just above; rows are never
			// recycled.
			v = inflater.inflate(R.layout.row_talkthread, null);
			int pos = position;
			
			TextView tv = (TextView)v.findViewById(R.id.titleTxt);
			tv.setText("["+tdList.get(pos).getNickName()+"] "+tdList.get(pos).getTalkSubject());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT*0.034f);
			
			TextView tv1 = (TextView)v.findViewById(R.id.categoryTxt);
			// The category column is left blank in this list.
			tv1.setText("");
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT*0.034f);
			
			TextView tv2 = (TextView)v.findViewById(R.id.repliesTxt);
			tv2.setText("("+tdList.get(pos).getCountComments()+")");
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT*0.034f);
			
			TextView tv3 = (TextView)v.findViewById(R.id.dateTxt);
			tv3.setText(tdList.get(pos).getTalkWriteDate());
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX,SplashScreen.HEIGHT*0.03f);
			return v;
		}
		
		public int getCount() {
			return tdList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	}
	
	private class XMLMaster extends AsyncTask<String, Void, Void>{
		protected Void doInBackground(String... params) {
			temp = getData(params[0],params[1]);
			if(temp.size()!=0){
				// The next-page hint comes from the last entry of the page just loaded.
				after = Integer.parseInt(temp.get(temp.size()-1).getAftertttcseqhint());
			}
			return null;
		}
		
		protected void onPostExecute(Void param){		
			if(progressDialog!=null)
				progressDialog.dismiss();
			// Empty footer load shows msg8 and returns to "update"; empty first load shows msg72
			// with code 205004. Flag 2 only dismisses the dialog.
			if(temp.size()==0){
				if(state.equals("footer")){
					showDialog(getString(R.string.msg8),getString(R.string.ok),2);
					state = "update";
				}else if(state.equals("update")){
					showDialog(getString(R.string.msg72)+" "+getString(R.string.errcodeName)+": 205004",
							getString(R.string.ok),2);
				}
			}else{
				// the list the ListView shows changes here, on its own thread
				if(state.equals("update"))
					tdList.clear();
				// In "update" state the old rows were just cleared; in "footer" state these rows
				// are appended after them.
				for(int i=0;i<temp.size();i++){
					tdList.add(temp.get(i));
				}
				m_adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Requests the page, then feeds the reply through a SAX parser whose TalkDataXMLHandler
		 * collects the entries returned here.
		 */
		private TalkDataList getData(String isFirst, String hint){
			String XML = prepareXML(isFirst, hint);
			TalkDataList returnData;
			TalkDataXMLHandler myXMLHandler = null;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
		        myXMLHandler = new TalkDataXMLHandler();
		        xr.setContentHandler(myXMLHandler);
		        ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
		        xr.parse(new InputSource(is));
			} catch (Exception e) {}
			returnData = myXMLHandler.getList();
			return returnData;
		}
		
		private String prepareXML(String isFirst, String hint){
			String line=null;
			try{
				List<NameValuePair> values = new ArrayList<NameValuePair>(6);
				values.add(new BasicNameValuePair("cmd","getTalkList"));
				values.add(new BasicNameValuePair("TTCID",MainActivity.loginData.getTTCID()));
				values.add(new BasicNameValuePair("isFirst",isFirst));
				values.add(new BasicNameValuePair("Category","1"));
				// Asks the server for 8 threads per page in category "1".
				values.add(new BasicNameValuePair("ContentsPerPage","8"));
				values.add(new BasicNameValuePair("BeforeTTTSEQHint",hint));
				
				HttpRequestClient client = new HttpRequestClient(
						"https://www.kinder-portal.example/Mobile/android/?","POST");
				// On any exception line stays null and is returned as null.
				line = client.excute(values);
			}catch(Exception e){}
			if(line!=null)
				TextLog.o(line);
			return line;
		}
	}
	
	/**
	 * flag 1 closes the activity when the button is pressed; any other flag just closes the
	 * dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag){
		new AlertDialog.Builder(this).
			setMessage(msg).
			setPositiveButton(btnText,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if(flag==1)
						finish();
				}
			}).show();
	}
}
