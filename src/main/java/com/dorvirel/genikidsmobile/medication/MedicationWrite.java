/*
 * Lets a logged-in parent write a new medication request, or edit or delete an existing one,
 * depending on the "type" intent extra. init fills the header from MainActivity.loginData and, for
 * edits, fills the fields from intent extras. The submit and confirm-delete handlers check the
 * input, load the shared values list with a command and its parameters, and call executeXML. That
 * starts an XMLMaster task, which POSTs values, parses the XML reply into TalkDataList and, in
 * onPostExecute, shows a success message or an error code through showDialog. The type field, the
 * values list and the xml task handle are shared state that the click handlers, the task and the
 * lifecycle callbacks all read or replace.
 */
package com.dorvirel.genikidsmobile.medication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.TalkDataList;
import com.dorvirel.genikidsmobile.data.TalkDataXMLHandler;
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

public class MedicationWrite extends Activity{

    /**
     * Handle of the current request task; executeXML replaces it, and onPause and a cancelled
     * progress dialog cancel it and set it to null.
     */
    private XMLMaster xml = new XMLMaster();
    /**
     * Parsed reply: written by doInBackground on the worker thread and read by onPostExecute on
     * the UI thread.
     */
    private TalkDataList TalkDataList;
    private ProgressDialog m_ProgressDialog = null;

    private TextView dateTxt,nameTxt,symptomTxt,mediTxt,mountTxt,timeTxt,parentTxt;
    /**
     * Today's date as set by init, with the month already 1-based; only a new request sends it as
     * its target date.
     */
    private int year,month,day;
    /**
     * Request parameters: cleared and rebuilt before each send, then read by prepareXML on the
     * background thread.
     */
    private List<NameValuePair> values = new ArrayList<NameValuePair>(8);
    /**
     * Holds "write" or "edit" from the intent, or "delete" once a delete is confirmed;
     * onPostExecute picks its success message from it.
     */
    private String type = "";

    /**
     * Shows a toast when a watched field reaches 30 characters, the same limit that the submit
     * check enforces.
     */
    private TextWatcher tw = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on any change that leaves the length at exactly 30, so typing the 30th
            // character and deleting from 31 down to 30 both show it.
            if(s.length()==30){
                Toast.makeText(MedicationWrite.this, getString(R.string.msg69), Toast.LENGTH_SHORT).show();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };
    private View.OnClickListener mL1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the submit, close and delete buttons; init wires all three to this one
            // listener.
            switch(v.getId()){
                case R.id.submitBt:
                    String symptom = symptomTxt.getText().toString(),
                            mount = mountTxt.getText().toString(),
                            medi = mediTxt.getText().toString(),
                            time = timeTxt.getText().toString();
                    // The filter and watchers are attached only when submit is tapped, so they act
                    // on typing after that tap; the filter stops symptomTxt from taking more than
                    // 30 characters.
                    symptomTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    symptomTxt.addTextChangedListener(tw);
                    mountTxt.addTextChangedListener(tw);
                    mediTxt.addTextChangedListener(tw);
                    timeTxt.addTextChangedListener(tw);
                    // The checks run in order, so only the first empty field is reported, then any
                    // field over 30 characters; flag 2 keeps the screen open so the user can
                    // correct the input.
                    if(symptom.length() == 0){
                        showDialog(getString(R.string.msg45), getString(R.string.ok), 2);
                    }else if(medi.length() == 0){
                        showDialog(getString(R.string.msg46), getString(R.string.ok), 2);
                    }else if(mount.length() == 0){
                        showDialog(getString(R.string.msg47), getString(R.string.ok), 2);
                    }else if(time.length() == 0){
                        showDialog(getString(R.string.msg48), getString(R.string.ok), 2);
                    }else if(symptom.length() > 30 || medi.length() >30 || mount.length() > 30 || time.length() > 30){
                        showDialog(getString(R.string.msg69), getString(R.string.ok), 2);
                    }else{
                        type = getIntent().getStringExtra("type"); // a save, even after a delete that did not go through
                        if(type.equals("write")){
                            values.clear();
                            values.add(new BasicNameValuePair("cmd", "setAdministration"));
                            values.add(new BasicNameValuePair("TTCID_W", MainActivity.loginData.getTTCID()));
                            values.add(new BasicNameValuePair("TTCID_R", MainActivity.loginData.getTeacherttcid()));
                            values.add(new BasicNameValuePair("Symptom", symptom));
                            values.add(new BasicNameValuePair("MedicineType", medi));
                            values.add(new BasicNameValuePair("Capacity", mount));
                            values.add(new BasicNameValuePair("AdminTime", time));
                            // The parts are not zero-padded: month 3 and day 5 give "<year>-3-5".
                            values.add(new BasicNameValuePair("AdminTargetDate", year+"-"+month+"-"+day));


                        }else if(type.equals("edit")){

                            values.clear();
                            // An edit sends back the original target date and postscript unchanged
                            // from the intent extras, and sends AdminRegDate with a null value.
                            values.add(new BasicNameValuePair("cmd", "SetAdministrationContents"));
                            values.add(new BasicNameValuePair("TTADSEQ", getIntent().getStringExtra("ttadseq")));
                            values.add(new BasicNameValuePair("AdminTargetDate", getIntent().getStringExtra("target")));
                            values.add(new BasicNameValuePair("Symptom", symptom));
                            values.add(new BasicNameValuePair("MedicineType", medi));
                            values.add(new BasicNameValuePair("Capacity", mount));
                            values.add(new BasicNameValuePair("AdminTime", time));
                            values.add(new BasicNameValuePair("PostScript", getIntent().getStringExtra("post")));
                            values.add(new BasicNameValuePair("AdminRegDate", null));

                        }



                        // Reached only when all four fields are non-empty and at most 30
                        // characters long.
                        executeXML();
                    }
                    break;
                case R.id.button1:
                    // Closes the screen without sending anything.
                    finish();
                    break;
                case R.id.button2:
                    // The delete button only gets this listener in edit mode, because init hides
                    // it otherwise; nothing is sent until the user confirms.
                    new AlertDialog.Builder(MedicationWrite.this)
                            .setMessage(getString(R.string.msg79))
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {



                                            values.clear();
                                            values.add(new BasicNameValuePair("cmd", "delAdministration"));
                                            values.add(new BasicNameValuePair("TTADSEQ", getIntent().getStringExtra("ttadseq")));
                                            values.add(new BasicNameValuePair("TTCID_W", MainActivity.loginData.getTTCID()));
                                            values.add(new BasicNameValuePair("TTCID_R", ""));
                                            // Set here rather than read from the intent, so
                                            // onPostExecute reports a deletion; TTCID_R is sent
                                            // empty.
                                            type = "delete";
                                            executeXML();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.appCancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        // Cancel only dismisses the dialog, and values and type
                                        // stay as they were.
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                    break;
            }
        }
    };
    @Override
    protected void onPause() {
        // When an AsyncTask is cancelled, onPostExecute is skipped, so no result dialog appears
        // for a paused screen and the reply is dropped.
        if(xml != null){
            xml.cancel(true);
            xml = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a progress dialog that may still be showing, so it does not outlive the
        // stopped activity.
        if(m_ProgressDialog != null){
            m_ProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy(){
        xml = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_medicationwrite);




        init();


    }
    private void init(){

        // onClick reads this extra again at submit time; the delete path changes type on its own.
        type = getIntent().getStringExtra("type");


        dateTxt = (TextView)findViewById(R.id.dateTxt);
        nameTxt = (TextView)findViewById(R.id.nameTxt);
        symptomTxt = (TextView)findViewById(R.id.symptomTxt);
        mediTxt = (TextView)findViewById(R.id.mediTxt);
        mountTxt = (TextView)findViewById(R.id.mountTxt);
        timeTxt = (TextView)findViewById(R.id.timeTxt);
        parentTxt = (TextView)findViewById(R.id.parentTxt);
        Calendar oCalendar = Calendar.getInstance( );
        year = oCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
        month = oCalendar.get(Calendar.MONTH)+1;
        day = oCalendar.get(Calendar.DATE);
        dateTxt.setText(Integer.toString(year)+"."+Integer.toString(month)+"."+Integer.toString(day));
        nameTxt.setText(getString(R.string.txt10)+MainActivity.loginData.getChildname()+getString(R.string.txt4));
        parentTxt.setText(getString(R.string.txt5)+MainActivity.loginData.getMembername()+" "+getString(R.string.strRdItem1MainActivity));
        Button bt = (Button)findViewById(R.id.submitBt);
        bt.setOnClickListener(mL1);
        Button bt1 = (Button)findViewById(R.id.button1);
        bt1.setOnClickListener(mL1);
        Button bt2 = (Button)findViewById(R.id.button2);
        // Only edit mode pre-fills the four fields and enables delete; a write starts empty with
        // the delete button gone.
        if(type.equals("edit")){
            Intent i = getIntent();
            symptomTxt.setText(i.getStringExtra("symptom"));
            mediTxt.setText(i.getStringExtra("medi"));
            mountTxt.setText(i.getStringExtra("mount"));
            timeTxt.setText(i.getStringExtra("time"));
            bt2.setOnClickListener(mL1);
        }else{
            bt2.setVisibility(View.GONE);
        }




    }


    public void executeXML(){
        // An indeterminate progress dialog; because it can be cancelled, the back key runs the
        // listener below and stops the task.
        m_ProgressDialog=ProgressDialog.show(MedicationWrite.this, "", getString(R.string.msg76), true);
        m_ProgressDialog.setCancelable(true);
        m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if(m_ProgressDialog != null){
                    m_ProgressDialog.dismiss();
                }
                if(xml != null){
                    xml.cancel(true);
                    xml = null;
                }

            }
        });
        // Any earlier task is cancelled before the new one starts, so only the newest reply
        // reaches onPostExecute.
        if(xml != null){
            xml.cancel(true);
            xml = null;
        }
        xml = new XMLMaster();
        // The "" argument is passed on to getData, but prepareXML builds the request only from
        // values.
        xml.execute("");

    }




    /**
     * Runs the request off the UI thread: doInBackground calls getData, which calls prepareXML to
     * POST values and then parses the reply; onPostExecute then reports on the UI thread.
     */
    private class XMLMaster extends AsyncTask<String, Void,Void>{

        @Override
        protected Void doInBackground(String... params) {
            TalkDataList = getData(params[0]);

            Log.d("1","size: "+TalkDataList.size());
            Log.d("1","params[0]: "+params[0]);

            if(TalkDataList.size() == 0){
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(m_ProgressDialog != null){
                m_ProgressDialog.dismiss();
            }
            TextLog.o("postexecute");
            // An empty list means no items were parsed from the reply, and it is reported as code
            // 307001.
            if(TalkDataList.size() == 0){
                showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 307001", getString(R.string.ok), 2);
            }else{

                // Set for any non-empty reply, whether or not the server reported success.
                MedicationList.refresh = true;
                // Success is judged only by the first item's message containing "ok", ignoring
                // case; anything else gives code 307002.
                if(TalkDataList.get(0).getMessage().toLowerCase().contains("ok")){
                    // Write and edit share one success message and set MedicationRead.refresh;
                    // flag 1 closes the screen when OK is tapped.
                    if(type.equals("edit")||type.equals("write")){
                        MedicationRead.refresh = true;
                        if(type.equals("edit")){
                            showDialog(getString(R.string.msg40), getString(R.string.ok), 1);
                        }else if(type.equals("write")){
                            showDialog(getString(R.string.msg40), getString(R.string.ok), 1);
                        }



                    }else{
                        if(type.equals("delete")){
                            // A successful delete sets MedicationRead.delete instead of refresh
                            // before the screen closes.
                            MedicationRead.delete = true;
                            showDialog(getString(R.string.msg41), getString(R.string.ok), 1);

                        }
                    }
                }else{
                    showDialog(getString(R.string.msg9)+" "+getString(R.string.errcodeName)+": 307002", getString(R.string.ok), 2);

                }
            }

        }

        private String prepareXML(String param){
            String res = null;

            // Sends values as a POST; prepareXML returns the reply text, or null when excute
            // returns null.
            HttpRequestClient client = new HttpRequestClient("https://www.kidsportal.example/Mobile/android/?", "POST");

            res = client.excute(values);

            if(res != null){
                Log.d("1",res);
            }

            return res;
        }
        private TalkDataList getData(String params){
            TalkDataXMLHandler myXMLHandler = null;
            String XML = prepareXML(params);

            try{
                                /* Get a SAXParser from the SAXPArserFactory. */
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                                /* Get the XMLReader of the SAXParser we created. */
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities from the server response
                try{
                    // If the parser does not support these features, the exception is ignored and
                    // parsing goes on with its default settings.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception ignored){
                }
                myXMLHandler = new TalkDataXMLHandler();
                xr.setContentHandler(myXMLHandler);

                // getBytes encodes with the platform default charset before the SAX parser reads
                // the bytes.
                ByteArrayInputStream is = new ByteArrayInputStream(XML.getBytes());

                xr.parse(new InputSource(is));

            }
            catch (Exception e){
            }

            // Parse exceptions are swallowed above, so this returns the handler's list as it stood
            // when parsing stopped.
            return myXMLHandler.getList();
        }
    }
    /**
     * Flag 1 finishes the activity when the button is tapped, while any other flag only closes the
     * dialog and leaves the form open.
     */
    public void showDialog(String msg, String btnName,final int flag){
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(btnName,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if(flag == 1){
                                    finish();
                                }

                            }
                        })
                .show();
    }
}
