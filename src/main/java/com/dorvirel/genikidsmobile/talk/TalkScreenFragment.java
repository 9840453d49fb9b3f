/*
 * Shows a paged list of talk threads from the server, filtered by a category spinner, and opens a
 * thread or the write screen on tap. Each resume rebuilds the views in init, and the spinner's
 * selection listener calls refresh. refresh fills the shared request parameters, shows a
 * cancelable progress dialog and starts a fresh XMLMaster task. The task posts the parameters and
 * parses the XML reply into TalkThread rows in the background, then on the UI thread it replaces
 * the list for state "talk" or appends to it for state "footer". The next-page button sends the
 * last loaded item's after-hint as the before-hint of the next request.
 */
package com.dorvirel.genikidsmobile.talk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TalkScreenFragment extends Fragment{

	/**
	 * Progress dialog of the current load; it is replaced on each refresh and dismissed on cancel,
	 * when a load finishes, and in onStop.
	 */
	private ProgressDialog m_ProgressDialog = null; 
	/**
	 * Rows the ListView adapter shows; each init creates a new list, a first page clears it and a
	 * next page appends to it.
	 */
	private ArrayList<TalkThread> m_orders = null;
	private TalkListAdapter m_adapter;
	private ListView lv;
	/**
	 * Current category index. Spinner picks, row taps and init all overwrite it, and the next-page
	 * button sends its value.
	 */
	public static int category = 0;
	private View view = null; 
	private Spinner spinner;
	/**
	 * This is an instance field, so it is filled only on the first init and later resumes keep it.
	 */
	private ArrayList<String> classList = new ArrayList<String>();
	private ArrayAdapter<String> adspin;
	/**
	 * Rows built by the background task, with count holding how many there are, handed to
	 * onPostExecute; an empty reply leaves both as they were.
	 */
	private TalkThread o1[];
	private String[] spinnerNames = {"全部", "班级消息", "园", "班", "咨询老师", "我的发表"};
	private String[] categoryNames = {"班级消息", "园", "班", "咨询老师", "我的发表"};
	/**
	 * When true, the next onResume selects the spinner's first entry and reloads the first page,
	 * then clears the flag.
	 */
	public static boolean refresh = false;
	private int getPosition = 0;
	private int count;
	/**
	 * after holds the server hint from the last loaded item; it becomes the before-hint of the
	 * next page request.
	 */
	private String state, TTCID, after;
	private int before;
	private int contentsperpage = 8;
	private XMLMaster xml = new XMLMaster();
	private TalkDataList TalkDataList;
	/**
	 * Request parameters (six pairs), rebuilt by refresh and read by the background task when it
	 * posts.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(6);
	
	@Override
	public void onPause()
	{
		// Cancelling here stops a load that would otherwise finish while paused; the next refresh
		// creates a new XMLMaster.
		if(xml != null){
			xml.cancel(true);
			xml = null;
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// init runs on every resume, so views, adapter and listeners are rebuilt and the row list
		// starts empty each time.
		init(view);			
		if(MenuScreen.logout)
			super.onResume();			
		else{
			if(refresh){
				spinner.setSelection(0);
				// isFirst "1" with category "0" asks for the first page of the spinner's first
				// entry.
				refresh("1", "0");
				refresh = false;
			}
			super.onResume();
		}	
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Dismissing here means no progress dialog stays up once the fragment is stopped.
		if(m_ProgressDialog != null){
			m_ProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy(){
		xml = null;
		super.onDestroy();
	}
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener(){ //下面评论列表的listener
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,  //点进去之后跳到TalkRead 
				long id) {
			
			System.out.println("run");
			// categoryint is already zero-based, so it indexes categoryNames directly; it also
			// becomes the category that the next-page button requests.
			category = m_orders.get(position).getCategoryint();
			
			Intent i = new Intent(getActivity().getBaseContext(), TalkRead.class);
			// Send extras to next Activity Class
			i.putExtra("type", getPosition);
			i.putExtra("tttseq", m_orders.get(position).getTTTSEQ());   //talkthread类的tttseq				
			i.putExtra("category", categoryNames[category]); // 大，小分类之类的
			System.out.println("cat " + category);
			i.putExtra("categoryint", category);
			i.putExtra("subject", m_orders.get(position).getTitle());
			i.putExtra("replycnt", m_orders.get(position).getNumberOfReplies());
			startActivity(i);
		}		
	};
	
	private View.OnClickListener mBtListener  = new View.OnClickListener(){ //下一页的hint
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.bt1:	
					// Before any page has loaded, after is null and the request starts from hint
					// 0; otherwise after must hold a decimal integer, or parseInt throws.
					if(after == null)
						after = "0";
					before = Integer.parseInt(after);
					// State footer makes onPostExecute append rows instead of replacing them, and
					// an empty reply then shows the msg8 alert.
					state = "footer";
					refresh("0", category + "");
					break;
			}
		}
	};
	private View.OnClickListener mBtListener2  = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	private View.OnClickListener mBtListener3  = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), TalkWrite.class);
			startActivity(i);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept so onResume can pass it to init.
		view = inflater.inflate(R.layout.activity_talkscreen, container, false);
		return view;
	}
	
	private void init(View view){
		Button bt = (Button) view.findViewById(R.id.button1);
		bt.setOnClickListener(mBtListener2);
		Button bt1 = (Button) view.findViewById(R.id.button2);
		bt1.setBackgroundResource(R.drawable.talkscreen_write);
		bt1.setOnClickListener(mBtListener3);
		TextView nameTxt = (TextView)view.findViewById(R.id.textView1);
		nameTxt.setText(getString(R.string.talkscreenName)); //标题
		if(MenuScreen.talkCategory == 1){
			nameTxt.setText(getString(R.string.teacherupdatelistName));
			bt1.setVisibility(View.GONE);
		}
				
		lv  = (ListView) view.findViewById(R.id.listView1);
        m_orders = new ArrayList<TalkThread>();  //下面那个list的
        this.m_adapter = new TalkListAdapter(getActivity(), R.layout.row_talkthread, m_orders);
        lv.setAdapter(this.m_adapter);
        lv.setOnItemClickListener(mItemListener);
        
        Button button = (Button) view.findViewById(R.id.bt1);
        button.setOnClickListener(mBtListener);
        
        getPosition = MenuScreen.talkCategory;
		spinner = (Spinner) view.findViewById(R.id.spinner1);
		spinner.setPrompt(getString(R.string.txt14)); //什么提示
						
		if(classList.isEmpty()){			
			// Teachers (member type "1") get only "园" with category 2, and getPosition 1 gets only
			// "班级消息" with category 1. Both break on the first pass, so all six names are added
			// only in the remaining case.
			for(int i=0; i<6; i++){
				if(MainActivity.loginData.getMembertype().equals("1")){ //老师
					classList.add("园");
					category = 2;
					break;
				}
				if(getPosition == 1){
					classList.add("班级消息");					
					category = 1;
					break;
				}				
				classList.add(spinnerNames[i]);
			}				
		}

		adspin = new ArrayAdapter<String>(getActivity(), 
					android.R.layout.simple_spinner_item, classList);
			adspin.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(adspin);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// For teachers the position is ignored and category keeps its current value.
					if(!MainActivity.loginData.getMembertype().equals("1")) //老师
						category = position;
					
					state = "talk";
					
					// Position 5 sends an empty category string rather than 5.
					if(position == 5) //我的发表
						refresh("1", "");
					
					else if(getPosition == 1){//spinner 还是推送 - - 班级消息
						category = 1; // the next page (bt1) asks for this category too
						refresh("1", "1");
					}
					
					else{ //spinner
						refresh("1", category + "");
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
					Log.d("1", "onnothingselected in talkscreenfragment");
				}
			});
		// With getPosition 1 the list has a single entry, so position 0 is selected; otherwise
		// getPosition is used as the index, e.g. 3 selects "班".
		if(getPosition == 1)
			spinner.setSelection(0);	
		else
			spinner.setSelection(getPosition);
		
		// These defaults are set after the spinner is wired: state talk, page size 8, before-hint
		// 0, and category reset to 0.
		state = "talk";
		TTCID = MainActivity.loginData.getTTCID();
		category = 0;		
		contentsperpage = 8;
		before = 0;
	}

	
	/**
	 * isfirst is "1" for a first page and "0" for a next page; category is sent as given and may
	 * be empty.
	 */
	private void refresh(String isfirst, String category){
        // Clearing first keeps repeated refreshes from stacking duplicate parameters.
        values.clear();
        values.add(new BasicNameValuePair("cmd", "getTalkList"));
		values.add(new BasicNameValuePair("TTCID", TTCID));
		values.add(new BasicNameValuePair("isFirst", isfirst));
		values.add(new BasicNameValuePair("Category", category));
		values.add(new BasicNameValuePair("ContentsPerPage", contentsperpage + "")); // 8
		values.add(new BasicNameValuePair("BeforeTTTSEQHint", before + ""));

		// Any earlier dialog is closed so only one progress dialog is shown.
		if( m_ProgressDialog != null){
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		m_ProgressDialog = ProgressDialog.show(getActivity(), "",getString(R.string.msg76), true); //Talk screen加载各种东西
		m_ProgressDialog.setCancelable(true);
		// Cancelling the dialog also cancels the task, so onPostExecute does not run for that
		// load.
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				m_ProgressDialog.dismiss();
				if(xml != null){
					xml.cancel(true);
					xml = null;
				}
			}
		});
		
		// An AsyncTask can execute only once, so any running task is cancelled and a new one is
		// made for each request.
		if(xml != null){
			xml.cancel(true);
			xml = null;
		}
		
		xml = new XMLMaster();
		xml.execute(state);	
	}
	
	private class XMLMaster extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String... params) {
			// params[0] is the state string passed by refresh.
			TalkDataList = getData(params[0]);
			Log.d("1", "size: " + TalkDataList.size());
			Log.d("1", "params[0]: " + params[0]);
	
			if(TalkDataList.size() != 0){			
				count = TalkDataList.size();
				String name, dateWrote, title;
				int category, numReply;
				String sep = " | ";
				
				o1 = new TalkThread[TalkDataList.size()];			
				
				// Load data		
				int i = 0;		
				for(i=0; i<count; i++){
					name = TalkDataList.get(i).getNickName();
					category = TalkDataList.get(i).getCategory();
					dateWrote = TalkDataList.get(i).getTalkWriteDate();
					numReply = TalkDataList.get(i).getCountComments();
					title = TalkDataList.get(i).getTalkSubject();
					
					o1[i] = new TalkThread();
					o1[i].setAuthor(" " + name + sep);
					// Server categories are one-based: category 1 maps to categoryNames[0] "班级消息"
					// and category 5 maps to "我的发表". The stored categoryint is the zero-based
					// index.
					o1[i].setCategory("  " + "[" + categoryNames[category-1] + "] ");
					o1[i].setCategoryint(category-1);
					
					// dateWrote must contain a space between date and time; the part before the
					// space is the date.
					int spaceIdx = dateWrote.indexOf(" ");
					String date = dateWrote.substring(0, spaceIdx);
					
					// posts written today show only the time
					Calendar oCalendar = Calendar.getInstance();				
					int year = oCalendar.get(Calendar.YEAR);
					int month = oCalendar.get(Calendar.MONTH) + 1;
					int day = oCalendar.get(Calendar.DATE);
					// Month and day are not zero-padded (month 3 gives "3"), so the match holds
					// only when the server's date uses the same form.
					String now = year + "-" + month + "-" + day;
					
					if(date.equals(now)){
						// The substring starts at the space, so the shown time keeps a leading
						// space.
						date = dateWrote.substring(spaceIdx, dateWrote.length());
					}
					else				
						date = dateWrote.substring(0, spaceIdx);
					
					o1[i].setDateWrote(date);
					o1[i].setNumberOfReplies(" " + "(" + numReply + ")");
					o1[i].setTitle(title);			
					o1[i].setTTTSEQ(TalkDataList.get(i).getTTTSEQ());
				}
				// After the loop i equals count, so i-1 is the last item; its hint is where the
				// next page starts.
				after = TalkDataList.get(i-1).getAftertttcseqhint();
			}
			
			else {
				if(m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			m_ProgressDialog.dismiss();
			// the list the ListView shows changes here, on its own thread
			if(state.equals("talk"))
				m_orders.clear();
			// Rows are appended only when the reply held items; for state talk the list was
			// cleared just above.
			if(TalkDataList.size() != 0)
				for(int i=0; i<count; i++)
					m_orders.add(o1[i]);
			
			// An empty reply alerts the user: msg8 plus log code 312001 for a next page, and msg88
			// with error code 312002 for a first page.
			if(TalkDataList.size() == 0){
				if(state.equals("footer")){					
					new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.msg8))
						.setPositiveButton(getString(R.string.ok),
							null
						).show();
					TextLog.o("312001");
				}

				else if(state.equals("talk")){
					new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.msg88) + " " + getString(R.string.errcodeName) + ": 312002")
						.setPositiveButton(getString(R.string.ok),
							null
						).show();
				}	
			}
			m_adapter.notifyDataSetChanged();
		}		
		
		private String prepareXML(String id){
			String line = new String();
			
			// The request body is the values list filled by refresh.
			HttpRequestClient httpRequestClient = new HttpRequestClient("https://www.talkserver.example/Mobile/android/?", "POST");		
			line = httpRequestClient.excute(values);					
			
			// A null reply is returned without logging.
			if(line != null)
				TextLog.o(line);
			
			return line;
			
		}	
		private TalkDataList getData(String id){
			String XML = prepareXML(id);
			TalkDataXMLHandler myXMLHandler = null;
		
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// keep external entities out of the parsed response
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e) {
				}
				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				// A null reply makes getBytes throw inside the try; the exception is swallowed and
				// the handler's list is returned as it was collected.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));	
				
			} 		
			catch (Exception e) {
			}
			
			return myXMLHandler.getList();
		}	
	}
	
	private class TalkListAdapter extends ArrayAdapter<TalkThread> {
		private ArrayList<TalkThread> items;
		
		public TalkListAdapter(Context context, int textViewResourceId, ArrayList<TalkThread> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and does not reuse convertView.
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.row_talkthread, null);
			
			TalkThread o = items.get(position);
			if (o != null) {
				TextView t1 = (TextView)v.findViewById(R.id.categoryTxt); 
				TextView t2 = (TextView)v.findViewById(R.id.titleTxt);
				TextView t3 = (TextView)v.findViewById(R.id.repliesTxt);
				TextView t4 = (TextView)v.findViewById(R.id.authorTxt);
				TextView t5 = (TextView)v.findViewById(R.id.dateTxt);
				TextView t6 = (TextView)v.findViewById(R.id.clickNumTxt);
				
				if (t1 != null){
					t1.setText(o.getCategory());
				} 
				if (t2 != null){
					t2.setText(o.getTitle());
				} 
				if (t3 != null){
					t3.setText(o.getNumberOfReplies());
				} 
				if (t4 != null){
					t4.setText(o.getAuthor());
				}
				if (t5 != null){
					t5.setText(o.getDateWrote());
				}	

				
				// Text sizes are in pixels, proportional to SplashScreen.HEIGHT: with HEIGHT 1280,
				// 0.035 gives 44.8 px and 0.03 gives 38.4 px. clickNumTxt gets a size but no text.
				t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
				t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
				t3.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.035f);
				t4.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.03f);
				t5.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.03f);
				t6.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT*0.03f);	
				

			}
			return v;
		}
	}	
	
	/**
	 * Shows a search dialog built from the customdialog_search layout; the negative button only
	 * closes it.
	 */
	public void showDialog(String msg, String btnText){
		final LinearLayout linear = (LinearLayout) View.inflate(getActivity(), 
				R.layout.customdialog_search, null);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(msg)
	    .setView(linear)
		.setPositiveButton(btnText,			
			new DialogInterface.OnClickListener() {				 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText keyword = (EditText)linear.findViewById(R.id.editTextSearch);
					keyword.getText().toString();
					
				}
		})
		.setNegativeButton("취소",
			new DialogInterface.OnClickListener() {				 
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		}).show();	
	} 

}
