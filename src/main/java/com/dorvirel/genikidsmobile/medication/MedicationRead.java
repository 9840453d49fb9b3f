/*
 * Shows one medication administration record, fetched by the TTADSEQ extra, and lets the user
 * edit, delete or annotate it depending on the logged-in member type. Each request first sets the
 * shared `state` string and `values` parameter list, then calls executeXML. executeXML starts an
 * XMLMaster task, which posts `values` in the background, parses the XML reply into MediDataList
 * and then, on the UI thread, takes the branch that matches `state`. The static refresh and delete
 * flags are read in onResume to either reload the record or close the screen.
 */
package com.dorvirel.genikidsmobile.medication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.MediData;
import com.dorvirel.genikidsmobile.data.MediDataList;
import com.dorvirel.genikidsmobile.data.MediDataXMLHandler;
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

public class MedicationRead extends Activity
{
	
	/**
	 * Progress dialog for the request in flight; executeXML replaces it for each request, and it
	 * is dismissed on completion, on cancel and in onStop.
	 */
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Task currently running, or null once onPause, a dialog cancel or onDestroy has dropped it;
	 * executeXML always replaces it before starting a request.
	 */
	private XMLMaster xml=new XMLMaster();
	/**
	 * PostScript value sent by a write request; for member type 2 it starts as the loaded note and
	 * is replaced only when the note dialog accepts 1 to 180 characters.
	 */
	private String post="";
	
	/**
	 * Records parsed from the last reply; only element 0 is ever read. doInBackground assigns it,
	 * and onPostExecute and the click handlers read it.
	 */
	private MediDataList MediDataList;	
	
	/**
	 * When true at onResume the record is reloaded and the flag cleared; onPause sets it when a
	 * load is cut short.
	 */
	public static boolean refresh=false;	
	/**
	 * When true at onResume the screen finishes instead of reloading; it is checked before
	 * refresh, so refresh stays set in that case.
	 */
	public static boolean delete=false;	
	
	private TextView mediTxt;	
	private TextView timeTxt;	
	private TextView mountTxt;
	private TextView symptomTxt;	
	private TextView schoolTxt;	
	private TextView classTxt;	
	private TextView nameTxt;	
	private TextView dateTxt;	
	private TextView explainTxt;	
	private TextView etcTxt;
	private EditText etcTxt2;
	private TextView parentTxt;
	private TextView reportTxt;
	private TextView teacherTxt;
	private TextView dateTxt2;
	
	/**
	 * Record key taken from the "ttadseq" extra and sent by load and write requests.
	 */
	private String TTADSEQ;
	/**
	 * One of "load", "write" or "delete"; onPostExecute reads it when the task completes, so it
	 * must be set before executeXML starts the task.
	 */
	private String state;
	
	/**
	 * Request parameters shared by all three request kinds; each caller clears and refills the
	 * list, and prepareXML reads it on the background thread.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>(9);	
	/**
	 * Layout of the note dialog, kept as a field so the dialog's OK handler can find its editPost
	 * box.
	 */
	private LinearLayout linear=null;
	
	@Override
	protected void onPause()
	{
		if ( xml != null )
		{
			// Only an unfinished load is retried on resume, and not while the activity is
			// finishing; an interrupted write or delete is simply dropped.
			if (xml.getStatus() != AsyncTask.Status.FINISHED && state.equals("load") && !isFinishing())
				refresh = true;		// cut short: load the request again on resume
			// Nulling after cancel lets executeXML and the progress dialog's cancel handler skip
			// the already cancelled task.
			xml.cancel(true);
			xml = null;
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		if (delete)
		{
			delete=false;
			finish();
		}
		else if (refresh)
		{
			refresh();
			refresh=false;
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The progress dialog belongs to this activity's window, so it is closed once the activity
		// stops being visible.
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	@Override
	public void onDestroy()
	{
		xml = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_medicationread);
		init();
	}	
	
	private void init()
	{
		
		LinearLayout topL = (LinearLayout) findViewById(R.id.topL);
		// Top and bottom halves each get half of SplashScreen.HEIGHT, truncated by the cast: a
		// height of 1281 gives 640.5, which becomes 640 for each.
		topL.getLayoutParams().height = (int)(SplashScreen.HEIGHT*0.5);
		
		LinearLayout bottomL = (LinearLayout) findViewById(R.id.bottomL);
		bottomL.getLayoutParams().height = (int)(SplashScreen.HEIGHT*0.5);
		
		Button bt1 = (Button) findViewById(R.id.button1);
		bt1.setOnClickListener(mL1);
		Button bt11 = (Button) findViewById(R.id.submitBt);
		Button bt2 = (Button) findViewById(R.id.button2);
		
		dateTxt=(TextView) findViewById(R.id.dateTxt);
		schoolTxt=(TextView) findViewById(R.id.schoolTxt);
		classTxt=(TextView) findViewById(R.id.classTxt);
		nameTxt=(TextView) findViewById(R.id.nameTxt);
		symptomTxt=(TextView) findViewById(R.id.symptomTxt);
		mediTxt=(TextView) findViewById(R.id.mediTxt);
		mountTxt=(TextView) findViewById(R.id.mountTxt);
		timeTxt=(TextView) findViewById(R.id.timeTxt);       
		parentTxt=(TextView) findViewById(R.id.parentTxt);    
		dateTxt2=(TextView) findViewById(R.id.dateTxt2);  
		reportTxt=(TextView) findViewById(R.id.reportTxt);  
		etcTxt=(TextView) findViewById(R.id.etcTxt);  
		etcTxt2=(EditText) findViewById(R.id.etcTxt2);   
		etcTxt2.setCursorVisible(false);  	//cursor invisible
		etcTxt2.setInputType(InputType.TYPE_NULL);			//keyboard invisible
		
		// Type "3" loses the submit button and gets a white note box; type "2" gets a working
		// submit button and loses button2; any other type gets neither change.
		if(MainActivity.loginData.getMembertype().equals("3"))
		{
			bt11.setVisibility(View.GONE);
			etcTxt2.setBackgroundColor(Color.WHITE);
		}
		else if(MainActivity.loginData.getMembertype().equals("2"))
		{			
			bt11.setOnClickListener(mL1);
			bt2.setVisibility(View.GONE);
		}		
		explainTxt=(TextView) findViewById(R.id.explainTxt);       
		teacherTxt=(TextView) findViewById(R.id.teacherTxt);  
		
		TTADSEQ=getIntent().getStringExtra("ttadseq");
		
		// Loads the record straight away; onResume reloads it only when a flag asks for that.
		refresh();
	}
	
	
	private void executeXML()
	{
		// A dialog left over from an earlier request is closed first, so no more than one is
		// shown.
		if ( m_ProgressDialog != null )
		{
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	
		m_ProgressDialog  = ProgressDialog.show(MedicationRead.this, "", getString(R.string.msg76), true);
				
		// Backing out cancels both the dialog and the task, and nothing is retried.
		m_ProgressDialog.setCancelable(true);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{			
			public void onCancel(DialogInterface dialog)
			{
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				if ( xml != null )
				{
					xml.cancel(true);
					xml = null;
				}
			}
		});
		
		// Cancelling the previous task keeps one request outstanding at a time, so `state` and
		// `values` are not shared by two tasks.
		if ( xml != null )
		{
			xml.cancel(true);
			xml = null;
		}
		
		xml = new XMLMaster();
		// `state` is passed as params[0], but the request body comes entirely from `values`;
		// params[0] is only logged.
		xml.execute(state);
	}
	
	/**
	 * Runs the HTTP request and XML parse off the UI thread, then updates the views or shows the
	 * result dialog on the UI thread.
	 */
	private class XMLMaster extends AsyncTask<String, Void, Void>
	{

		@Override
		protected Void doInBackground(String... params)
		{
			MediDataList = getData(params[0]);
			
			Log.d("1", "size: " + MediDataList.size());
			Log.d("1", "params[0]: " + params[0]);
			
			if (MediDataList.size() == 0)
			{
				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (m_ProgressDialog != null)
				m_ProgressDialog.dismiss();
			if(state.equals("load"))
			{
				// With no records, msg1 is shown with flag 2, so the dialog closes and the screen
				// stays open.
				if (MediDataList.size() == 0)
				{
					// Invalid response
					showDialog(getString(R.string.msg1), getString(R.string.ok), 2);
					TextLog.o("407002");
				} 
				else
				{
					// The screen is filled from the first record only.
					dateTxt.setText(MediDataList.get(0).getAdminTargetDate());
					schoolTxt.setText(MainActivity.loginData.getInstname());        
					classTxt.setText(MediDataList.get(0).getClassName());         
					nameTxt.setText(""+getString(R.string.txt3)+" "+MediDataList.get(0).getChildName()+" "+getString(R.string.txt4));      
					symptomTxt.setText(MediDataList.get(0).getSymptom());      
					mediTxt.setText(MediDataList.get(0).getMedicineType());
					mountTxt.setText(MediDataList.get(0).getCapacity());
					timeTxt.setText(MediDataList.get(0).getAdminTime());
					dateTxt2.setText(MediDataList.get(0).getRegDayOfTheWeek());
					
					if(MainActivity.loginData.getMembertype().equals("2"))
					{						
						parentTxt.setText(""+getString(R.string.txt5)+" "+MediDataList.get(0).getChildName()+" "+getString(R.string.strRdItem1MainActivity));
						post=MediDataList.get(0).getPostScript();	// sent again unless the teacher changes it
						// An empty note shows the prompt text in the box, but `post` stays empty,
						// so a write sends an empty PostScript rather than the prompt.
						if(MediDataList.get(0).getPostScript().length()==0)
						{						
							etcTxt2.setText(getString(R.string.addpostscript));
						}
						else
						{
							etcTxt2.setText(MediDataList.get(0).getPostScript());           
						}
						// Only member type 2 can tap the note box to open the note editor.
						etcTxt2.setOnClickListener(mL1);
						reportTxt.setText(""+getString(R.string.txt6)+MediDataList.get(0).getChildName()+getString(R.string.txt7));      
						teacherTxt.setText(""+getString(R.string.txt8)+MediDataList.get(0).getTeacherName()+" "+getString(R.string.strRdItem2MainActivity));     
					}
					else
					{
						parentTxt.setText(""+getString(R.string.txt5)+" "+MainActivity.loginData.getMembername()+" "+getString(R.string.strRdItem1MainActivity));
						// The "registered" extra defaults to 0: a value of 1 shows the filled
						// report and hides button2, 0 wires button2 and hides the report fields,
						// and any other value changes neither.
						if(getIntent().getIntExtra("registered", 0)==1)
						{								
							Button bt2 = (Button) findViewById(R.id.button2);
							bt2.setVisibility(View.GONE);
							reportTxt.setText(""+getString(R.string.txt6)+" "+MediDataList.get(0).getChildName()+" "+getString(R.string.txt7));  
							etcTxt2.setText(MediDataList.get(0).getPostScript());  
							teacherTxt.setText(""+getString(R.string.txt8)+" "+MediDataList.get(0).getTeacherName()+" "+getString(R.string.strRdItem2MainActivity));
							
						}
						else if(getIntent().getIntExtra("registered", 0)==0)
						{	
							Button bt2 = (Button) findViewById(R.id.button2);
							bt2.setOnClickListener(mL1);
							reportTxt.setText(getString(R.string.txt9));  
							
							etcTxt.setVisibility(View.INVISIBLE);
							etcTxt2.setVisibility(View.INVISIBLE);
							explainTxt.setVisibility(View.INVISIBLE);
							teacherTxt.setVisibility(View.INVISIBLE);
						}						
					}
				}
			}
			else if(state.equals("write"))
			{
				 // An empty reply shows code 407003 and the screen stays open. A message
				 // containing "ok" in any case, such as "Ok.", marks MedicationList for reload and
				 // closes the screen on OK. Any other message shows 407004 and also closes the
				 // screen.
				 if (MediDataList.size() == 0)
                 {
			       // Invalid response
					 showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": "+407003, getString(R.string.ok), 2);
				 
                 } 
				 else if (MediDataList.get(0).getMessage().toLowerCase().contains("ok"))
				 {
					MedicationList.refresh=true;										
					showDialog(getString(R.string.msg40), getString(R.string.ok), 1);	
				 }	
				 else
			     {
			       // Invalid response
					 showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": "+407004, getString(R.string.ok), 1);
				 
                 } 
			}  
			else if(state.equals("delete"))
			{
				 // This follows the same pattern as the write branch, but success shows msg41 and
				 // a failed message shows 407005.
				 if (MediDataList.size() == 0)
                 {
			       // Invalid response
					 showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": "+407003, getString(R.string.ok), 2);
				 
                 } 
				 else if (MediDataList.get(0).getMessage().toLowerCase().contains("ok"))
				 {
					MedicationList.refresh=true;										
					showDialog(getString(R.string.msg41), getString(R.string.ok), 1);	
				 }	
				 else
			     {
			       // Invalid response
					 showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": "+407005, getString(R.string.ok), 1);
				 
                 }
			}
		}		
	
		/**
		 * Posts the current `values` and returns the raw reply body, which may be null; the id
		 * argument does not affect the request.
		 */
		private String prepareXML(String id)
		{
			HttpRequestClient client = new HttpRequestClient("https://www.nursery-app.example/Mobile/android/?", "POST");
			
			String line = client.excute(values);
			if (line != null)
				Log.d("1", line);
			return line;
		}
		
		/**
		 * Parses the reply with a SAX reader whose content handler collects records, and returns
		 * that handler's list.
		 */
		private MediDataList getData(String id) 
		{		
			String XML  = prepareXML(id);
			MediDataXMLHandler myXMLHandler = null;
				
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
		 		SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				myXMLHandler = new MediDataXMLHandler(); 			
							 
				xr.setContentHandler(myXMLHandler);
				// getBytes encodes the reply with the platform default charset before the parser
				// reads it.
				ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());  
				xr.parse(new InputSource(is));
			}
			catch ( Exception e )
			{
				
			}
				
			return myXMLHandler.getList();
		}	
	}
	
	/**
	 * A load sends only the command and the record key.
	 */
	private void refresh()
	{
		state="load";
		
		values.clear();
		values.add(new BasicNameValuePair("cmd", "getAdministrationContents"));	
		values.add(new BasicNameValuePair("TTADSEQ",TTADSEQ));
		
		executeXML();
	}
	
	/**
	 * One listener serves every clickable view and switches on the view id.
	 */
	private View.OnClickListener mL1 = new View.OnClickListener() 
	{		
		public void onClick(View v) 
		{		
			switch (v.getId()) 
			{			      
		       case R.id.button1:  
		    	   	finish();
				break;	
						
		       case R.id.button2:  
		    	   	if(MainActivity.loginData.getMembertype().equals("3"))
		    	   	{
		    	   		// Guards against tapping before a load has produced a record.
		    	   		if (MediDataList == null || MediDataList.size() == 0)
		    	   		{
		    	   			showDialog(getString(R.string.msg1), getString(R.string.ok), 2);
		    	   			break;
		    	   		}
		    	   		// Opens the editor in "edit" mode, prefilled with the first record's
		    	   		// fields.
		    	   		Intent passport = new Intent(MedicationRead.this, MedicationWrite.class);			
			 			passport.putExtra("type", "edit");
			 			passport.putExtra("ttadseq", TTADSEQ);			 			
			 			passport.putExtra("symptom", MediDataList.get(0).getSymptom());			 			
			 			passport.putExtra("medi", MediDataList.get(0).getMedicineType());			 			
			 			passport.putExtra("mount", MediDataList.get(0).getCapacity());			 			
			 			passport.putExtra("time", MediDataList.get(0).getAdminTime());			 			
			 			passport.putExtra("post", MediDataList.get(0).getPostScript());		
			 			passport.putExtra("target", MediDataList.get(0).getAdminTargetDate());
			 			startActivity(passport);
		    	   	}
		    	   	else if(MainActivity.loginData.getMembertype().equals("2"))
		    	   	{
		    	   		// Deletion goes through a confirmation dialog first; only OK builds and
		    	   		// sends the request.
		    	   		new AlertDialog.Builder(MedicationRead.this).setMessage(getString(R.string.msg79)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which)
							{
								
								TextLog.o("ttadseq: "+getIntent().getStringExtra("ttadseq"));
								TextLog.o("ttcid: "+MainActivity.loginData.getTTCID());
								
								values.clear();
								values.add(new BasicNameValuePair("cmd", "delAdministration"));	
								values.add(new BasicNameValuePair("TTADSEQ",getIntent().getStringExtra("ttadseq")));
								// TTCID_W is sent empty and TTCID_R carries the logged-in member's
								// id.
								values.add(new BasicNameValuePair("TTCID_W","")); 
								values.add(new BasicNameValuePair("TTCID_R",MainActivity.loginData.getTTCID()));
								
								// `state` is set before executeXML so that onPostExecute takes the
								// delete branch.
								state="delete";
								
								executeXML();							
							}
							
						}).setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{	
								
							}
						}).show();
		    	   	}		    	   	
					break;		  
		       case R.id.submitBt:
		    	  
		    	    // The write needs the loaded record, because every field except the note is
		    	    // sent back from it unchanged.
		    	    if (MediDataList == null || MediDataList.size() == 0)
		    	    {
		    	    	showDialog(getString(R.string.msg1), getString(R.string.ok), 2);
		    	    	break;
		    	    }
		    	    Calendar oCalendar = Calendar.getInstance( );  
		    	    
		    	    int year=oCalendar.get(Calendar.YEAR); 
		    	    // Calendar.MONTH is zero-based, so March gives 2+1=3, and the parts are not
		    	    // zero-padded: the fifth of March ends in "-3-5".
		    	    int month=oCalendar.get(Calendar.MONTH)+1;
		    	    int day=oCalendar.get(Calendar.DAY_OF_MONTH);	    	    
		    	    
		    	    state="write";
					values.clear();
					
					values.add(new BasicNameValuePair("cmd", "SetAdministrationContents"));	
					values.add(new BasicNameValuePair("TTADSEQ",TTADSEQ));
					values.add(new BasicNameValuePair("AdminTargetDate",MediDataList.get(0).getAdminTargetDate()));
					values.add(new BasicNameValuePair("Symptom",MediDataList.get(0).getSymptom()));
					values.add(new BasicNameValuePair("MedicineType",MediDataList.get(0).getMedicineType()));
					values.add(new BasicNameValuePair("Capacity",MediDataList.get(0).getCapacity()));
					values.add(new BasicNameValuePair("AdminTime",MediDataList.get(0).getAdminTime()));
					// PostScript carries `post`, which is either the loaded note or the one last
					// accepted in the dialog.
					values.add(new BasicNameValuePair("PostScript",post));
					values.add(new BasicNameValuePair("AdminRegDate",year+"-"+month+"-"+day));
					
					executeXML();	  					
					break;
		       case R.id.etcTxt2:
		    	   // A fresh dialog layout is inflated on each tap, replacing the earlier one in
		    	   // `linear`.
		    	   linear=(LinearLayout) View.inflate(MedicationRead.this, R.layout.customdialog_postscript, null);
		    	   new AlertDialog.Builder(MedicationRead.this).setMessage(getString(R.string.msg44)).setView(linear).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{
							EditText keyword =(EditText)linear.findViewById(R.id.editPost);
			            	   String text=keyword.getText().toString();	// the note in force stays until one is accepted
			            	   
			            	   keyword.setFilters( new InputFilter[]{ new InputFilter.LengthFilter(180)});
			            	   
			            	   keyword.addTextChangedListener(new TextWatcher(){
			            	       public void onTextChanged(CharSequence s, int start, int before, int count) {
			            	           if(s.length() == 180) {
			            	               Toast.makeText(MedicationRead.this, getString(R.string.msg66), Toast.LENGTH_SHORT).show();
			            	           }
			            	       }
			            	       public void afterTextChanged(Editable s) {
			            	       }
			            	       public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			            	       }
			            	   });	
			            	   
			            	   // An empty note shows code 207001 and a note over 180 characters
			            	   // shows 207002, both with flag 2 so the screen stays open; only a
			            	   // note in range becomes `post` and appears in the box.
			            	   if(text.length()==0)
			                   {
			           			showDialog(getString(R.string.msg44)+" "+getString(R.string.errcodeName)+": "+207001, getString(R.string.ok), 2);
			                   }
			                   else if(text.length() > 180)
							   {
								   showDialog(getString(R.string.msg67)+" "+getString(R.string.errcodeName)+": "+207002, getString(R.string.ok), 2);	
							   }							   
							   else
							   {
								   post=text;
								   etcTxt2.setText(post);
							   }
						}
						
					}).setNegativeButton(getString(R.string.appCancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{	
							
						}
					}).show();
		    	   
			}
		}	
	};
	
	/**
	 * Shows a one-button message; flag 1 finishes the activity when OK is pressed, while any other
	 * flag only closes the dialog.
	 */
	public void showDialog(String msg, String btnText, final int flag)
	 {
	     new AlertDialog.Builder(MedicationRead.this).setMessage(msg).setPositiveButton(btnText, new DialogInterface.OnClickListener()
	     {
	         public void onClick(DialogInterface dialog, int which)
	         {
	             if (flag == 1)
	             	finish();
	         }
	     }).show();
	 }
	
	
	
	
}
