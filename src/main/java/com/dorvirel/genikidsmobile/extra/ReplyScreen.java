/*
 * Shows the comments on one talk post in a paged list, lets the signed-in user add a comment, and
 * lets them delete comments whose author id matches their own. Each action clears and refills the
 * shared values list with request parameters, sets state, shows a cancelable progress dialog and
 * starts a new XMLMaster with state as its argument. The task posts values to the server and
 * parses the XML reply into TalkDataList on a background thread. For read and footer requests it
 * also builds ReplyInfo rows, and onPostExecute then branches on state to update the list or show
 * a result dialog. All requests share the fields values, state, xml and TalkDataList, so each
 * start cancels and drops any previous task first.
 */
package com.dorvirel.genikidsmobile.extra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.TalkData;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.talk.TalkScreenFragment;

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

public class ReplyScreen extends SherlockActivity {
	private ProgressDialog m_ProgressDialog = null;
	private TalkDataList TalkDataList;
	private ArrayList<ReplyInfo> m_orders = null;
	private ReplyAdapter m_adapter;
	/**
	 * Rows built by the last read or footer task in doInBackground, replaced as a whole each time
	 * and copied into m_orders in onPostExecute.
	 */
	private ReplyInfo[] replyInfos;
	private ListView lv;
	private String state;
	/**
	 * Post id taken from the "tttseq" intent extra and sent with every read, footer and write
	 * request.
	 */
	private String TTTSEQ; 
	private int count;
	private boolean isReplyWritable = true;
	private boolean flag = false;
	private int contentsperpage = 8;
	/**
	 * Paging hint taken from the last item of the latest read or footer reply. The footer button
	 * parses it with Integer.parseInt, so it must hold an integer string.
	 */
	private String after;
	private int before;
	/**
	 * Request parameters for the next task. Every action clears and refills this list before
	 * execute, and prepareXML reads it on the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>( 5 ); 
	private XMLMaster xml = new XMLMaster();
	private LinearLayout linear = null;
	private ImageView delete;
	
	/**
	 * Handles two buttons: button1 closes the screen and bt1 asks for the next page of comments.
	 */
	private View.OnClickListener mBtListener =  new View.OnClickListener( )  
    {   
        public void onClick( View v )  
        {     
            switch(v.getId()) {    
            	case R.id.button1:
            		finish();
            		break;
            	case R.id.bt1:
                	state = "footer";
                	// Before any page has set a hint, after becomes "0", so before is 0, the same
                	// hint a first read sends.
                	if(after == null || after.length() == 0) {
                		after = "0";
                	}
                	
        	    	before = Integer.parseInt(after);
        	    	
        	    	values.clear();
                	values.add(new BasicNameValuePair("cmd", "gettalkcomments"));
        	    	values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
        	    	values.add(new BasicNameValuePair("isFirst", "0"));
        	    	values.add(new BasicNameValuePair("ContentsPerPage", ""+contentsperpage));
        	    	values.add(new BasicNameValuePair("BeforeTTTCSEQHint", ""+before));
        	    	
        	    	// Cancelling this dialog also cancels the running task, so its onPostExecute
        	    	// never runs.
        	    	m_ProgressDialog = ProgressDialog.show(ReplyScreen.this, "", getString(R.string.msg76),true);
            		m_ProgressDialog.setCancelable(true);
            		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
    					public void onCancel(DialogInterface dialog) {
    						if(m_ProgressDialog != null) {
    							m_ProgressDialog.dismiss();
    						}
    						if(xml != null) {
    							xml.cancel(true);
    							xml = null;
    						}
    					}
    				});
            		
            		// An AsyncTask instance can run only once, so any old task is cancelled and a
            		// fresh instance is created for every request.
            		if(xml != null) {
    					xml.cancel(true);
    					xml = null;
    				}
            		
            		xml = new XMLMaster();
            		xml.execute(state);
            		break;
            }  
        }     
    };
    
    /**
     * Opens a dialog with a text box for writing a new comment and sends it on OK.
     */
    private View.OnClickListener mBtListener2 =  new View.OnClickListener( )  
    {   
        public void onClick( View view )  
        {  
    		linear = (LinearLayout)View.inflate(ReplyScreen.this, R.layout.customdialog_addreply, null);
    		final EditText replyText = (EditText)linear.findViewById(R.id.editTextReply);
    		// The filter caps typed input at 180 characters, and the watcher shows a toast when
    		// the text reaches exactly 180, telling the user the limit is hit.
    		replyText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(180)});
    		replyText.addTextChangedListener(new TextWatcher() {
    			public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    if (s.length() == 180) {
                    	Toast.makeText(ReplyScreen.this, getString(R.string.msg67), Toast.LENGTH_SHORT).show();
                    }
                }
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }
                public void afterTextChanged(Editable s) {
                }
            });
    		
    		new AlertDialog.Builder(ReplyScreen.this)
			.setMessage(getString(R.string.msg83))
			.setView(linear)
			.setOnCancelListener( new DialogInterface.OnCancelListener( ) 
				  {           
				    public void onCancel( DialogInterface dialog ) 
				    {       
				      TextLog.o("cccccccccc");
				    }
				  })
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String comment = replyText.getText().toString();
					// Flag 2 passed to showDialog only closes the message, so the screen stays
					// open after an empty or too-long comment.
					if(comment.length() == 0) {
			    		showDialog(getString(R.string.msg38), getString(R.string.ok), 2); 
			    	} 
			    	else if (comment.length() > 180) {
			    		showDialog(getString(R.string.msg67), getString(R.string.ok), 2); 
			    	}
			    	else {
			    		// The comment is sent as SetTalkComment together with the post id and the
			    		// id of the signed-in user from MainActivity.loginData.
			    		String TTCID =  MainActivity.loginData.getTTCID();
			    		values.clear();
			        	values.add(new BasicNameValuePair("cmd", "SetTalkComment"));
			        	values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
			        	values.add(new BasicNameValuePair("TTCID", TTCID));
			        	values.add(new BasicNameValuePair("Comment", comment));
			        	m_ProgressDialog = ProgressDialog.show(ReplyScreen.this, "", getString(R.string.msg76),true);
			    		m_ProgressDialog.setCancelable(true);
			    		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if(m_ProgressDialog != null) {
									m_ProgressDialog.dismiss();
								}
								if(xml != null) {
									xml.cancel(true);
									xml = null;
								}
							}
						});
			    		// State must be "writereply" before the task finishes so onPostExecute
			    		// takes the write branch.
			    		state = "writereply";
			    		if(xml != null) {
							xml.cancel(true);
							xml = null;
						}
			    		xml = new XMLMaster();
			    		xml.execute(state);
			    	}
				}
			})
			.setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//do nothing
				}
			})
			.show();
    	}
    };
    
    /**
     * Tapping a row shows its full text in a read-only copy of the add-reply layout, with the hint
     * cleared and focus and clicks turned off.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	linear = (LinearLayout)View.inflate(ReplyScreen.this, R.layout.customdialog_addreply, null);
        	EditText comment = (EditText)linear.findViewById(R.id.editTextReply);
        	comment.setHint("");
        	comment.setFocusable(false);
        	comment.setClickable(false);
        	comment.setText(m_orders.get(position).getContents());

        	new AlertDialog.Builder(ReplyScreen.this)
			.setMessage(getString(R.string.msg84))
			.setView(linear)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
        }
    };
    
    
    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no dialog or list update
     * arrives after the screen is paused.
     */
    @Override
    protected void onPause() {
    	if(xml != null) {
			xml.cancel(true);
			xml = null;
		}
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	// Closes a progress dialog that is still showing when the screen is no longer visible.
    	super.onStop();
    	if(m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}
    }
    
    @Override
	protected void onDestroy() {
    	xml=null;
		super.onDestroy();
		
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replyscreen);
		init();
	}
	
	/**
	 * Wires the buttons, binds m_orders to the list through the adapter, then fires the first read
	 * with isFirst 1 and hint 0.
	 */
	private void init() {
		Button bt = (Button)findViewById(R.id.button1);
        bt.setOnClickListener(mBtListener);
        
        Button bt1 = (Button)findViewById(R.id.bt1);
        bt1.setOnClickListener(mBtListener);
        
        Button bt2 = (Button)findViewById(R.id.button2);
        bt2.setOnClickListener(mBtListener2);
        
        m_orders = new ArrayList<ReplyInfo>();
        this.m_adapter = new ReplyAdapter(this, R.layout.row_reply, m_orders);
        lv = (ListView)findViewById(R.id.list1);
        lv.setAdapter(this.m_adapter);
        lv.setOnItemClickListener(onItemClickListener);
        
        TTTSEQ = getIntent().getStringExtra("tttseq");
        contentsperpage = 8;
        
        values.clear();
    	values.add(new BasicNameValuePair("cmd", "gettalkcomments"));
    	values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
    	values.add(new BasicNameValuePair("isFirst", "1"));
    	values.add(new BasicNameValuePair("ContentsPerPage", ""+contentsperpage));
    	values.add(new BasicNameValuePair("BeforeTTTCSEQHint", "0"));
    	
    	m_ProgressDialog = ProgressDialog.show(ReplyScreen.this, "", getString(R.string.msg76),true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				if(xml != null) {
					xml.cancel(true);
					xml = null;
				}
			}
		});
		
		state = "read";
		if(xml != null) {
			xml.cancel(true);
			xml = null;
		}
		
		xml = new XMLMaster();
		xml.execute(state);
	}
	
	

	/**
	 * params[0] is the state at start time. doInBackground uses it to decide whether to build
	 * rows, while onPostExecute reads the state field.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Intent in;
			System.out.println("HEREEE");
			TalkDataList = getData(params[0]);
			Log.d("1","size: " + TalkDataList.size());
			Log.d("1","params[0]: " + params[0]);
			// An empty list means the fetch or parse gave nothing. The dialog is dismissed here,
			// and onPostExecute dismisses it again and shows any error message.
			if(TalkDataList.size()==0) {
				if(m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
			}
			else {
				if(params[0].equals("read") || params[0].equals("footer")) {	
					
					// count is the size of this page only, and it is handed back to the caller as
					// the "replycnt" extra with RESULT_OK.
					count = TalkDataList.size();
					in = getIntent();
					in.putExtra("replycnt", ""+count);
					ReplyScreen.this.setResult(RESULT_OK, in);
					
					String author; 
					String date; 
					String contents;
					// Appended to the author name so the author and the date read as "name | date"
					// side by side in a row.
					String blank = " | ";
					replyInfos = new ReplyInfo[TalkDataList.size()];
					int idx, i;
					
					for (i = 0; i < count; i++) {
						author = TalkDataList.get(i).getNickName();
						date = TalkDataList.get(i).getTCWriteDate();
						contents = TalkDataList.get(i).getComment();
							
						replyInfos[i] = new ReplyInfo();
						replyInfos[i].setAuthor(author+blank);
						replyInfos[i].setContents(contents);
						replyInfos[i].setData(TalkDataList.get(i));
						
						// The server date is split at its first space. The day part is the text
						// before it, and the time part runs from the space to the end, so it keeps
						// a leading space.
						idx = date.indexOf(" ");
						String day = date.substring(0, idx);
						Calendar oCalendar = Calendar.getInstance( );  // 현재 날짜/시간 등의 각종 정보 얻기
						int year = oCalendar.get(Calendar.YEAR);
						int month = oCalendar.get(Calendar.MONTH) + 1;
						int dayOfMonth = oCalendar.get(Calendar.DATE);
						// today has no zero padding, e.g. month 3 and day 7 end in "-3-7", and
						// contains matches only if the server's day text uses the same form.
						String today = year+"-"+month+"-"+dayOfMonth;
						
						// replies written today show only the time part
						if (day.contains(today)) {
							String time = date.substring(idx, date.length());
							replyInfos[i].setDate(time);
						} else {
							replyInfos[i].setDate(day);
						}
					}
					
					// After the loop i equals count, so i-1 is the last item, whose hint drives
					// the next footer request.
					after = TalkDataList.get(i-1).getAftertttcseqhint();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread. It branches on the state field and reads TalkDataList and
		 * replyInfos as the background step left them.
		 */
		protected void onPostExecute(Void result) {
			if(m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
			// the list the ListView shows changes here, on its own thread
			if((state.equals("read") || state.equals("footer")) && TalkDataList.size() != 0) {
				// A read replaces the list with the first page, and a footer request appends the
				// next page after it.
				if(state.equals("read")) {
					m_orders.clear();
				}
				for(int i = 0; i < replyInfos.length; i++)
					m_orders.add(replyInfos[i]);
			}
			
			if(state.equals("read")) {
				if(TalkDataList.size()==0) {
					//Do nothing
				}
				else {
					m_adapter.notifyDataSetChanged();
				}
			}
			else if(state.equals("writereply")) {
				// An empty reply to a write shows an error message with its code. A message other
				// than "ok." shows nothing.
				if(TalkDataList.size()==0) {
					new AlertDialog.Builder(ReplyScreen.this)
					.setMessage(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312009")
					.setPositiveButton(getString(R.string.ok), null)
					.show();
				}
				else if (TalkDataList.get(0).getMessage().equals("ok.")) {
					// On success, OK reloads the first page and sets TalkScreenFragment.refresh so
					// the post list can update its counts.
					new AlertDialog.Builder(ReplyScreen.this)
					.setMessage(getString(R.string.msg40))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							refreshContents();
							TalkScreenFragment.refresh = true;
						}
					})
					.show();
				}
			}
			else if(state.equals("footer")) {
				// An empty footer reply shows a message and logs its code, and the list keeps its
				// current rows.
				if(TalkDataList.size()==0) {
					showDialog(getString(R.string.msg8), getString(R.string.ok), 2);
					TextLog.o("312010");
				}
				else {
					m_adapter.notifyDataSetChanged();
				}
			}
			else if(state.equals("delete")) {
				if(TalkDataList.size()==0) {
					showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312011", getString(R.string.ok), 2);
				}
				else if (TalkDataList.get(0).getMessage().equals("ok.")) {
					new AlertDialog.Builder(ReplyScreen.this)
					.setMessage(getString(R.string.msg41))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// After a delete succeeds, the adapter is cleared and refreshContents
							// reloads the list from the first page.
							m_adapter.clear();
							refreshContents();
						}
					})
					.show();				
				}
				else {
					showDialog(getString(R.string.msg9) + " " + getString(R.string.errcodeName) + ": 312012", getString(R.string.ok), 2);
				}
			}
		}
		
		/**
		 * Posts values as form fields through HttpRequestClient and logs the reply. It returns
		 * whatever the client gives back, which may be null.
		 */
		private String prepareXML(String params) {
			HttpRequestClient client = new HttpRequestClient( "https://www.service.example/Mobile/android/?", "POST" );
			String line = client.excute(values);
			if(line != null) {
				TextLog.o(line);
			}
			return line;
		}
		
		/**
		 * Parses the reply with SAX into a TalkDataXMLHandler. A null reply or a parse error is
		 * swallowed by the catch, and the handler's list is returned as it stands, which the
		 * callers treat as a failure when empty.
		 */
		private TalkDataList getData(String params) {
			String XML = prepareXML(params);
			TalkDataXMLHandler myXMLHandler = null;
			try
			{
				final SAXParserFactory spf = SAXParserFactory.newInstance();
				final SAXParser sp = spf.newSAXParser();
				
				final XMLReader xr = sp.getXMLReader();
				myXMLHandler = new TalkDataXMLHandler();
				xr.setContentHandler(myXMLHandler);
				
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());
				xr.parse(new InputSource(is));
			}
			catch (Exception e)
			{
				//Do nothing but return the empty myXMLhandler
			}
			
			return myXMLHandler.getList();
		}
	}
	
	/**
	 * Asks for confirmation, then sends deltalkcomment with the TTTCSEQ of the row at position.
	 * onPostExecute handles the result in its delete branch.
	 */
	private void deleteItem(final int position) {
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.msg79))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				state = "delete";
				values.clear();
				values.add(new BasicNameValuePair("cmd", "deltalkcomment"));
		    	values.add(new BasicNameValuePair("TTTCSEQ", m_orders.get(position).getData().getTTTCSEQ()));
		    	m_ProgressDialog = ProgressDialog.show(ReplyScreen.this, "", getString(R.string.msg76),true);
	    		m_ProgressDialog.setCancelable(true);
	    		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if(m_ProgressDialog != null) {
							m_ProgressDialog.dismiss();
						}
						if(xml != null) {
							xml.cancel(true);
							xml = null;
						}
					}
				});
	    		
	    		if(xml != null) {
					xml.cancel(true);
					xml = null;
				}
	    		xml = new XMLMaster();
	    		xml.execute(state);
			}
		})
		.setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		})
		.show();
    }
	
	/**
	 * Sends the same first-page request as init, with isFirst 1 and hint 0, in read state, so the
	 * shown list is replaced rather than extended.
	 */
	public void refreshContents() {    	
    	values.clear();
    	values.add(new BasicNameValuePair("cmd", "gettalkcomments"));
    	values.add(new BasicNameValuePair("TTTSEQ", TTTSEQ));
    	values.add(new BasicNameValuePair("isFirst", "1"));
    	values.add(new BasicNameValuePair("ContentsPerPage", ""+contentsperpage));
    	values.add(new BasicNameValuePair("BeforeTTTCSEQHint", "0"));
    	
    	m_ProgressDialog = ProgressDialog.show(ReplyScreen.this, "", getString(R.string.msg76),true);
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
				}
				if(xml != null) {
					xml.cancel(true);
					xml = null;
					xml = new XMLMaster();
				}
			}
		});
		
		state = "read";
		if(xml != null) {
			xml.cancel(true);
			xml = null;
		}
		
		xml = new XMLMaster();
		xml.execute(state);
    }
	
	/**
	 * Shows a one-button message. Flag 1 closes the screen when the button is pressed, and any
	 * other value only closes the dialog. The parameter hides the field of the same name.
	 */
	public void showDialog(String msg, String btnText, final int flag) {
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(flag == 1) {
					finish();
				}
			}
		})
		.show();
	}
	
	
	/**
	 * Renders rows from the same m_orders list the activity fills, reusing convertView when the
	 * list hands one back.
	 */
	private class ReplyAdapter extends ArrayAdapter<ReplyInfo> {
		private ArrayList<ReplyInfo> items;
		public ReplyAdapter(Context context, int textViewResourceId, ArrayList<ReplyInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_reply, null);
			}
			ReplyInfo reply = items.get(position);
			if (reply != null) {
				TextView authorView = (TextView)v.findViewById(R.id.authorTxt);
				TextView dateView = (TextView)v.findViewById(R.id.dateTxt);
				TextView contentsView = (TextView)v.findViewById(R.id.contentsTxt);
				if(authorView != null) {
					authorView.setText(reply.getAuthor());
				}
				if(dateView != null) {
					dateView.setText(reply.getDate());
				}
				if(contentsView != null) {
					contentsView.setText(reply.getContents());
				}
				
				delete = (ImageView)v.findViewById(R.id.deleteBtn);
				// The delete control's container is shown only when the signed-in user's id equals
				// the row author's id. INVISIBLE keeps its space so all rows line up. The click
				// listener is set on every bind because recycled views change position.
				if(MainActivity.loginData.getTTCID().equals((reply.getData().getTTCID()))) {
					((View) delete.getParent()).setVisibility(View.VISIBLE);
					
					delete.setOnClickListener(new View.OnClickListener()  
				    {   
				        public void onClick( View v )  
				        {   
				        	deleteItem(position);
				        }     
				    });
				}
				else {
					((View) delete.getParent()).setVisibility(View.INVISIBLE);
				}
				
			}
			return v;
		}
	}
}
