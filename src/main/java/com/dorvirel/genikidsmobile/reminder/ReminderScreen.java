/*
 * Shows one reminder at a time for the date held in the Calendar field month, fetching each server
 * answer by HTTP POST and parsing the XML with SAX into a ReminderDataList. Every request is built
 * in the shared values list, and the state string tells XMLMaster which request was sent and how
 * onPostExecute should update the screen. The "calendar" and "list" answers chain into a "get"
 * request for one item's contents. The month's item list is cached in originalReminderDataList, so
 * the previous and next arrows can step day by day and fetch the item whose target day matches,
 * reloading the list when they cross a month boundary. A calendar screen can return a chosen item,
 * after which XMLMaster2 reloads that item's month, and showDialog sends a reply with the "write"
 * state.
 */
package com.dorvirel.genikidsmobile.reminder;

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
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;
import com.dorvirel.genikidsmobile.TextLog;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.data.ReminderDataList;
import com.dorvirel.genikidsmobile.data.ReminderDataXMLHandler;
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

public class ReminderScreen extends SherlockActivity {

    /**
     * Holds the latest parsed answer from XMLMaster. It is written on the background thread in
     * doInBackground and read in onPostExecute, and every request overwrites it.
     */
    private ReminderDataList ReminderDataList;

    private TextView titleTxt, contentsTxt, dateTxt;
    private EditText replyTxt;
    /**
     * Filled from the first item of a "get" answer in doInBackground and copied into the views in
     * onPostExecute. TTISEQ is the id of the reminder on screen, and the reply write sends it.
     */
    private String subject, targetdate, contents, reply, wrotedate, TTISEQ;

    private EditText keyword;

    /**
     * One field is reused by every request starter, so showing a new progress dialog replaces the
     * reference to the older one.
     */
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Shared request parameters. Each request clears and refills this list just before executing
     * an XMLMaster, whose prepareXML reads it on the background thread. The capacity of 5 is only
     * a hint, and the write request adds exactly 5 pairs.
     */
    private List<NameValuePair> values = new ArrayList<NameValuePair>(5);
    /**
     * Each starter cancels and nulls the previous task before executing a new one, so the shared
     * state and values follow the latest request.
     */
    private XMLMaster xml = new XMLMaster();
    /**
     * Reloads the month list into originalReminderDataList after a calendar choice, using its own
     * parameter list.
     */
    private XMLMaster2 xml2 = null;
    /**
     * One of "calendar", "list", "get" or "write". Both doInBackground and onPostExecute branch on
     * this field, and onPostExecute may switch it to "get" before chaining a new task.
     */
    private String state;

    /**
     * The selected date. The arrows move it, its year and 1-based month parameterize the list
     * requests, and a "get" answer resets it to the shown item's target date.
     */
    public Calendar month;
    private int c_yr, c_month, c_day;
    /**
     * true when the last month change went backward (decMonth), false when it went forward. The
     * "calendar" answer uses it to pick the last or first item of the new month. It starts true,
     * so the first load opens the month's last item.
     */
    private boolean updown = true;
    /**
     * Set when the calendar screen returns an item, so that the next finished "get" also reloads
     * that item's month through getFirstData.
     */
    private boolean chosen = false;
    private TextView title;
    /**
     * Reply text read from the dialog. After a successful write it is copied into the reply field.
     */
    private String keyStr;
    private String dateArr[];

    /**
     * Stays null until a "calendar" answer or XMLMaster2 delivers a month list; refreshScreen
     * reloads the month when it is still null.
     */
    private ReminderDataList originalReminderDataList = null;

    /**
     * Shared click handler. button1 closes the screen, button2 opens ReminderCalendarView with
     * request code 1, and tapping the reply field opens the reply dialog.
     */
    public View.OnClickListener mBtListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button1:
                finish();
                break;

            case R.id.button2:
                Intent i = new Intent(ReminderScreen.this,
                        ReminderCalendarView.class);
                DatePicker dp = new DatePicker(getApplicationContext());
                // A fresh DatePicker starts at today's date, and its getMonth is zero-based and
                // not adjusted, so for March the middle part of the "date" extra is 2.
                i.putExtra("date", dp.getYear() + "-" + dp.getMonth() + "-"
                        + dp.getDayOfMonth());
                startActivityForResult(i, 1);
                break;

            case R.id.editText1:
                showDialog(getString(R.string.msg50), getString(R.string.ok));
                break;
            }

        }
    };

    /**
     * Cancelling with true keeps onPostExecute from running, so no answer updates the views of a
     * paused screen.
     */
    @Override
    protected void onPause() {
        if (xml != null) {
            xml.cancel(true);
            xml = null;
        }
        super.onPause();
    }

    /**
     * When MenuScreen.logout is set, the screen closes and opens MainActivity instead.
     * super.onResume is still called first, as Activity requires.
     */
    @Override
    protected void onResume() {
        if (MenuScreen.logout == true) {
            super.onResume();
            finish();
            Intent i = new Intent(ReminderScreen.this, MainActivity.class);
            startActivity(i);

        } else {
            super.onResume();
        }
    }

    public void onDestroy() {
        xml = null;
        super.onDestroy();
    }

    /**
     * Request code 1 is the calendar opened by button2. On RESULT_OK with data, the returned
     * "ttiseq" becomes the current item, chosen is set so its month is reloaded later, and
     * loadingScreen fetches its contents.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    TTISEQ = data.getStringExtra("ttiseq");
                    chosen = true;
                    loadingScreen();

                }
            } else {

                if (resultCode == RESULT_CANCELED) {
                    Log.d("1", "reminderscreen canceled");
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reminderscreen);

        init();

    }

    /**
     * XMLMaster2 builds its own request from month, so the string passed to execute does not shape
     * the request.
     */
    private void getFirstData() {
        if (xml2 != null) {
            xml2.cancel(true);
            xml2 = null;
        }
        xml2 = new XMLMaster2();
        xml2.execute("");
    }

    /**
     * Asks for the list of the selected month. MONTH is zero-based, so January (0) is sent as
     * RCalMonth 1. The answer lands in the "calendar" branch of onPostExecute, which caches it and
     * chains a "get".
     */
    private void loadingCal() {

        values.clear();
        values.add(new BasicNameValuePair("cmd", "getInformationList_RCalendar"));
        values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
        values.add(new BasicNameValuePair("RCalYear", "" + month.get(Calendar.YEAR)));
        values.add(new BasicNameValuePair("RCalMonth", ""
                + (month.get(Calendar.MONTH) + 1)));

        m_ProgressDialog = ProgressDialog.show(ReminderScreen.this, "",
                getString(R.string.msg76), true);
        m_ProgressDialog.setCancelable(true);
        // Backing out of the progress dialog also cancels the task, so no answer arrives and
        // originalReminderDataList keeps its old value, possibly null.
        m_ProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (m_ProgressDialog != null) {
                            m_ProgressDialog.dismiss();
                        }

                        if (xml != null) {
                            xml.cancel(true);
                            xml = null;
                        }

                    }
                });

        // The state is set before execute because the task reads this field rather than its
        // argument.
        state = "calendar";
        if (xml != null) {
            xml.cancel(true);
            xml = null;
        }
        xml = new XMLMaster();
        xml.execute(state);
    }

    /**
     * Called only when the date is on day 1, so lowering MONTH lands on day 1 of the previous
     * month. DATE is then raised to that month's actual maximum, for example 28 or 29 in February.
     * In January it sets December 1 of the previous year instead.
     */
    private void decMonth() {

        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) - 1),
                    month.getActualMaximum(Calendar.MONTH), 1);
            month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
        } else {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
            month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
        }

        // Going back opens the last item of the newly loaded month.
        updown = true;
        loadingCal();
    }

    /**
     * At December it sets January 1 of the next year. Otherwise it raises MONTH by one and sets
     * DATE to the month's minimum, then reloads with updown false so the first item opens.
     */
    private void incMonth() {

        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) + 1),
                    month.getActualMinimum(Calendar.MONTH), 1);
            month.set(Calendar.DATE, month.getActualMinimum(Calendar.DATE));
        } else {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
            month.set(Calendar.DATE, month.getActualMinimum(Calendar.DATE));

        }

        updown = false;
        loadingCal();
    }

    private void init() {
        Button bt = (Button) findViewById(R.id.button1);
        bt.setOnClickListener(mBtListener);

        Button bt1 = (Button) findViewById(R.id.button2);
        bt1.setOnClickListener(mBtListener);

        title = (TextView) findViewById(R.id.title);
        // The title size is 3.3% of SplashScreen.HEIGHT in pixels; a height of 1280 gives 42.24
        // px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashScreen.HEIGHT * 0.033f);

        ImageView previous = (ImageView) findViewById(R.id.previous);
        // Steps one day back within the cached month. On the first day it goes to decMonth, which
        // reloads the list instead of refreshing from the cache.
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (month.get(Calendar.DATE) == month
                        .getActualMinimum(Calendar.DATE)) {
                    decMonth();
                } else {
                    month.set(Calendar.DATE, month.get(Calendar.DATE) - 1);
                    refreshScreen();
                }

            }

        });
        ImageView next = (ImageView) findViewById(R.id.next);
        // Mirrors the previous arrow: it steps one day forward, or calls incMonth on the month's
        // last day.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (month.get(Calendar.DATE) == month
                        .getActualMaximum(Calendar.DATE)) {
                    incMonth();
                } else {
                    month.set(Calendar.DATE, month.get(Calendar.DATE) + 1);
                    refreshScreen();
                }

            }

        });

        EditText sendTxt = (EditText) findViewById(R.id.editText1);
        // The reply field is also replyTxt. Tapping it goes through mBtListener to open the reply
        // dialog.
        sendTxt.setOnClickListener(mBtListener);

        titleTxt = (TextView) findViewById(R.id.titleTxt);
        dateTxt = (TextView) findViewById(R.id.dateTxt);
        contentsTxt = (TextView) findViewById(R.id.contentsTxt);
        replyTxt = (EditText) findViewById(R.id.editText1);

        // This first id from the starting intent is replaced when loadingCal's answer opens an
        // item of a non-empty month.
        TTISEQ = getIntent().getStringExtra("ttiseq");

        month = Calendar.getInstance();

        // Startup loads the current month's list, and its answer opens that month's last item.
        loadingCal();

    }

    /**
     * With an item id it fetches that item's contents as "get". Without one it asks for the
     * current month's list as "list", whose answer chains to the first item.
     */
    private void loadingScreen() {
        if (TTISEQ != null && TTISEQ.length() > 0) {
            values.clear();
            values.add(new BasicNameValuePair("cmd", "getInformationContents_R"));
            values.add(new BasicNameValuePair("TTISEQ", TTISEQ));

            state = "get";

        } else {

            Calendar oCalendar = Calendar.getInstance();
            int year = oCalendar.get(Calendar.YEAR);
            // This local month shadows the Calendar field and holds the 1-based month number.
            int month = oCalendar.get(Calendar.MONTH) + 1;
            values.clear();
            values.add(new BasicNameValuePair("cmd",
                    "getInformationList_RCalendar"));
            values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
            values.add(new BasicNameValuePair("RCalYear", year + ""));
            values.add(new BasicNameValuePair("RCalMonth", month + ""));

            state = "list";
        }

        m_ProgressDialog = ProgressDialog.show(ReminderScreen.this, "",
                getString(R.string.msg76), true);
        m_ProgressDialog.setCancelable(true);
        m_ProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (m_ProgressDialog != null) {
                            m_ProgressDialog.dismiss();
                        }

                        if (xml != null) {
                            xml.cancel(true);
                            xml = null;
                        }

                    }
                });

        if (xml != null) {
            xml.cancel(true);
            xml = null;
        }
        xml = new XMLMaster();
        xml.execute(state);
    }

    /**
     * Puts the selected date in the title, then searches the cached month list for the first item
     * whose target day equals the selected day, fetches its contents, or clears the views when
     * none matches.
     */
    private void refreshScreen() {
        // The local title shadows the field but looks up the same view.
        TextView title = (TextView) findViewById(R.id.title);

        c_yr = month.get(Calendar.YEAR);
        c_month = month.get(Calendar.MONTH) + 1;
        c_day = month.get(Calendar.DATE);

        title.setText(c_yr + getString(R.string.year) + " " + c_month
                + getString(R.string.month) + " " + c_day
                + getString(R.string.day));

        // The month's list has not come (its load was cancelled): load the month
        if (originalReminderDataList == null) {
            loadingCal();
            return;
        }

        int i = 0;
        int count = originalReminderDataList.size();

        // break stops the loop at the first match, leaving i below count. The empty-day check
        // below relies on that, since only a full pass ends with i equal to count.
        for (i = 0; i < count; i++) {
            if (month.get(Calendar.DATE) == originalReminderDataList.get(i)
                    .getTargetDay()) {

                TTISEQ = originalReminderDataList.get(i).getTTISEQ();

                values.clear();
                values.add(new BasicNameValuePair("cmd",
                        "getInformationContents_R"));
                values.add(new BasicNameValuePair("TTISEQ", TTISEQ));

                m_ProgressDialog = ProgressDialog.show(ReminderScreen.this, "",
                        getString(R.string.msg76), true);
                m_ProgressDialog.setCancelable(true);
                m_ProgressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (m_ProgressDialog != null) {
                                    m_ProgressDialog.dismiss();
                                }

                                if (xml != null) {
                                    xml.cancel(true);
                                    xml = null;
                                }

                            }
                        });

                state = "get";

                if (xml != null) {
                    xml.cancel(true);
                    xml = null;
                }
                xml = new XMLMaster();
                xml.execute(state);

                break;
            }
        }

        // No reminder on the selected day
        if (i == count) {
            titleTxt.setText(getString(R.string.title));
            dateTxt.setText(getString(R.string.date));
            contentsTxt.setText("");
            replyTxt.setText("");
        }

    }


    /**
     * Sends the current values on a background thread and parses the answer into ReminderDataList.
     * onPostExecute then acts on the UI thread according to state.
     */
    private class XMLMaster extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            ReminderDataList = getData(params[0]);
            Log.d("1", "size: " + ReminderDataList.size());
            Log.d("1", "params[0]: " + params[0]);
            // An empty answer to any request but "calendar" dismisses the progress dialog here.
            // Empty "calendar" answers are handled in onPostExecute.
            if (ReminderDataList.size() == 0 && !(state.equals("calendar"))) {
                if (m_ProgressDialog != null)
                    m_ProgressDialog.dismiss();
            } else {
                // A "get" answer's first item is unpacked here, so onPostExecute only copies
                // strings into views.
                if (state.equals("get")) {
                    subject = ReminderDataList.get(0).getInfoSubject();
                    targetdate = ReminderDataList.get(0).getTargetDate();
                    contents = ReminderDataList.get(0).getInfoContents();
                    wrotedate = ReminderDataList.get(0).getInfoWriteDate();
                    reply = ReminderDataList.get(0).getReply();

                } else if (state.equals("calendar")) {
                    // Caches the month list for day stepping in refreshScreen. ReminderDataList
                    // and originalReminderDataList are now the same object.
                    originalReminderDataList = ReminderDataList;

                } else if (state.equals("list")) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (state.equals("get")) {
                if (m_ProgressDialog != null)
                    m_ProgressDialog.dismiss();

                // An empty "get" answer shows an error dialog. Flag 2 makes OK just close it.
                if (ReminderDataList.size() == 0) {
                    showDialog2(
                            (getString(R.string.msg1)) + " "
                                    + getString(R.string.errcodeName) + ": " + 304001,
                            getString(R.string.ok), 2);

                } else {

                    titleTxt.setText(subject);
                    dateTxt.setText(wrotedate);

                    contentsTxt.setText(contents);

                    if (reply != null) {
                        replyTxt.setText(reply);
                    }

                    // The target date is split on "-" into year, 1-based month and day. For parts
                    // year, 3 and 7, month is set to MONTH 2, day 7, and the title shows 3 and 7.
                    dateArr = targetdate.split("-");

                    // month follows the shown item, so the arrows step from its date. getInstance
                    // keeps the current time of day.
                    month = Calendar.getInstance();
                    month.set(Integer.parseInt(dateArr[0]),
                            Integer.parseInt(dateArr[1]) - 1,
                            Integer.parseInt(dateArr[2]));

                    title.setText(Integer.parseInt(dateArr[0])
                            + getString(R.string.year) + " "
                            + Integer.parseInt(dateArr[1])
                            + getString(R.string.month) + " "
                            + Integer.parseInt(dateArr[2])
                            + getString(R.string.day));

                    // The calendar's choice may be in another month: reload that month's list
                    if (chosen) {
                        // chosen is cleared first, so the "get" that follows the reload does not
                        // trigger another reload.
                        chosen = false;
                        getFirstData();
                    }


                }
            } else if (state.equals("list")) {
                // A "list" answer belongs to today's month, so month is reset to now. A non-empty
                // list chains to a "get" for its first item, and the progress dialog stays up
                // until that branch dismisses it.
                month = Calendar.getInstance();
                title.setText(month.get(Calendar.YEAR)
                        + getString(R.string.year) + " "
                        + (month.get(Calendar.MONTH) + 1)
                        + getString(R.string.month) + " "
                        + month.get(Calendar.DATE) + getString(R.string.day));

                if (ReminderDataList.size() == 0) {
                    if (m_ProgressDialog != null)
                        m_ProgressDialog.dismiss();
                    Toast.makeText(
                            ReminderScreen.this,
                            getString(R.string.msg72) + " "
                                    + getString(R.string.errcodeName) + ": "
                                    + 304002, Toast.LENGTH_SHORT).show();
                } else {

                    values.clear();
                    values.add(new BasicNameValuePair("cmd",
                            "getInformationContents_R"));
                    values.add(new BasicNameValuePair("TTISEQ",
                            ReminderDataList.get(0).getTTISEQ()));

                    // The state switches before execute because the new task reads this field.
                    state = "get";

                    if (xml != null) {
                        xml.cancel(true);
                        xml = null;
                    }
                    xml = new XMLMaster();
                    xml.execute(state);
                }


            } else if (state.equals("write")) {

                if (m_ProgressDialog != null)
                    m_ProgressDialog.dismiss();

                if (ReminderDataList.size() == 0) {
                    showDialog2(
                            (getString(R.string.msg9)) + " "
                                    + getString(R.string.errcodeName) + ": " + 304003,
                            getString(R.string.ok), 2);
                } else {
                    // A write succeeds only when the first item's getMassage equals "ok.". Then a
                    // confirmation shows and the sent text is put into the reply field. Any other
                    // message leaves the screen unchanged.
                    if (ReminderDataList.get(0).getMassage().equals("ok.")) {
                        showDialog2(getString(R.string.msg40),
                                getString(R.string.ok), 2);
                        replyTxt.setText(keyStr);
                    }
                }
            } else if (state.equals("calendar")) {

                // The title shows the date month now holds, before the chained item's contents
                // arrive.
                title.setText(month.get(Calendar.YEAR)
                        + getString(R.string.year) + " "
                        + (month.get(Calendar.MONTH) + 1)
                        + getString(R.string.month) + " "
                        + month.get(Calendar.DATE) + getString(R.string.day));

                // An empty month shows an error dialog and blanks the title, date and contents
                // views.
                if (ReminderDataList.size() == 0) {
                    if (m_ProgressDialog != null)
                        m_ProgressDialog.dismiss();

                    showDialog2(
                            (getString(R.string.msg72)) + " "
                                    + getString(R.string.errcodeName) + ": " + 304004,
                            getString(R.string.ok), 2);
                    titleTxt.setText("");
                    dateTxt.setText("");
                    contentsTxt.setText("");

                } else {
                    values.clear();
                    values.add(new BasicNameValuePair("cmd",
                            "getInformationContents_R"));

                    // Going back a month shows its last reminder, going forward its first
                    if (updown) {
                        // ReminderDataList is the same list as originalReminderDataList here, so
                        // with 4 items index 3, the last item, is opened.
                        values.add(new BasicNameValuePair("TTISEQ",
                                ReminderDataList.get(
                                        originalReminderDataList.size() - 1)
                                        .getTTISEQ()));
                        // TTISEQ is kept so that a reply written next targets this item.
                        TTISEQ = ReminderDataList.get(
                                originalReminderDataList.size() - 1)
                                .getTTISEQ();
                    } else {
                        values.add(new BasicNameValuePair("TTISEQ",
                                originalReminderDataList.get(0).getTTISEQ()));
                        TTISEQ = originalReminderDataList.get(0).getTTISEQ();
                    }

                    state = "get";

                    if (xml != null) {
                        xml.cancel(true);
                        xml = null;
                    }
                    xml = new XMLMaster();
                    xml.execute(state);
                }

            }
        }

        /**
         * POSTs the shared values through HttpRequestClient.excute and returns the response body,
         * logging it with TextLog.o when it is non-null.
         */
        private String prepareXML(String id) {


            HttpRequestClient client = new HttpRequestClient(
                    "https://www.kidsapp.example/Mobile/android/?", "POST");
            String line = client.excute(values);

            if (line != null)
                TextLog.o(line);
            return line;
        }

        /**
         * Parses the response with a SAX reader and a ReminderDataXMLHandler, and returns the
         * handler's list. An exception thrown during setup or parsing is caught, and the handler's
         * list is still returned.
         */
        private ReminderDataList getData(String id) {

            String XML = prepareXML(id);

            ReminderDataXMLHandler myXMLHandler = null;
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                myXMLHandler = new ReminderDataXMLHandler();
                xr.setContentHandler(myXMLHandler);

                ByteArrayInputStream is = new ByteArrayInputStream(
                        XML.getBytes());

                xr.parse(new InputSource(is));
            } catch (Exception e) {
            }
            return myXMLHandler.getList();
        }
    }

    /**
     * Loads the list for month straight into originalReminderDataList. It uses its own parameters,
     * so the shared values and state are left alone. When done, it dismisses the progress dialog
     * and calls refreshScreen, which opens the item on the selected day.
     */
    private class XMLMaster2 extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            originalReminderDataList = getData2("calendar");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (m_ProgressDialog != null) {
                m_ProgressDialog.dismiss();
            }

            refreshScreen();
        }

        private String prepareXML(String id) {


            String line = null;
            try {

                // This local list shadows the shared values field, so an XMLMaster request being
                // sent keeps its own parameters.
                List<NameValuePair> values = new ArrayList<NameValuePair>(4);
                values.clear();
                values.add(new BasicNameValuePair("cmd",
                        "getInformationList_RCalendar"));
                values.add(new BasicNameValuePair("TTCID", MainActivity.loginData.getTTCID()));
                values.add(new BasicNameValuePair("RCalYear", "" + month.get(Calendar.YEAR)));
                values.add(new BasicNameValuePair("RCalMonth", "" + (month.get(Calendar.MONTH) + 1)));

                HttpRequestClient client = new HttpRequestClient(
                        "https://www.kidsapp.example/Mobile/android/?", "POST");
                line = client.excute(values);

            } catch (Exception e) {

            }

            if (line != null)
                TextLog.o(line);
            return line;
        }

        /**
         * Works the same way as getData, but prints the stack trace of a parsing exception.
         */
        private ReminderDataList getData2(String id) {

            String XML = prepareXML(id);

            ReminderDataXMLHandler myXMLHandler = null;
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                myXMLHandler = new ReminderDataXMLHandler();
                xr.setContentHandler(myXMLHandler);

                ByteArrayInputStream is = new ByteArrayInputStream(
                        XML.getBytes());

                xr.parse(new InputSource(is));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myXMLHandler.getList();
        }
    }

    /**
     * Builds the reply dialog. OK reads the typed text, checks it, and sends a "write" request
     * with the current TTISEQ, the title and contents views' text as InfoSubject and InfoContents,
     * and the reply.
     */
    public void showDialog(String msg, String btnText) {

        final LinearLayout linear = (LinearLayout) View.inflate(this,
                R.layout.customdialog_writereminer, null);

        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setView(linear)
                .setPositiveButton(btnText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                keyword = (EditText) linear
                                        .findViewById(R.id.editTextRemind);
                                keyStr = keyword.getText().toString();

                                // Caps the field at 300 characters, and the watcher shows msg68
                                // when the length reaches exactly 300.
                                keyword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                                        300) });

                                keyword.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(
                                            CharSequence s, int start,
                                            int before, int count) {

                                        if (s.length() == 300) {
                                            Toast.makeText(
                                                    ReminderScreen.this,
                                                    getString(R.string.msg68),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(
                                            CharSequence s, int start,
                                            int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }

                                });

                                // Only spaces are removed before the blank check, so "   " counts
                                // as empty and asks for contents. Text longer than 300 characters
                                // shows msg68 instead of sending.
                                if (keyStr.replace(" ", "").length() == 0) {
                                    showDialog2(
                                            getString(R.string.inputcontents),
                                            getString(R.string.ok), 2);

                                } else if (keyStr.length() > 300) {
                                    showDialog2(getString(R.string.msg68),
                                            getString(R.string.ok), 2);

                                } else {
                                    values.clear();

                                    values.add(new BasicNameValuePair("cmd",
                                            "setInformationContents"));
                                    values.add(new BasicNameValuePair("TTISEQ",
                                            TTISEQ));
                                    System.out.println(TTISEQ);
                                    values.add(new BasicNameValuePair(
                                            "InfoSubject", titleTxt.getText()
                                                    .toString()));
                                    values.add(new BasicNameValuePair(
                                            "InfoContents", contentsTxt
                                                    .getText().toString()));
                                    values.add(new BasicNameValuePair("Reply",
                                            keyStr));

                                    m_ProgressDialog = ProgressDialog.show(
                                            ReminderScreen.this, "",
                                            getString(R.string.msg76), true);
                                    m_ProgressDialog.setCancelable(true);
                                    m_ProgressDialog
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                public void onCancel(
                                                        DialogInterface dialog) {
                                                    if (m_ProgressDialog != null) {
                                                        m_ProgressDialog
                                                                .dismiss();
                                                    }

                                                    if (xml != null) {
                                                        xml.cancel(true);
                                                        xml = null;
                                                    }

                                                }
                                            });

                                    // The answer is handled by the "write" branch of
                                    // onPostExecute.
                                    state = "write";

                                    if (xml != null) {
                                        xml.cancel(true);
                                        xml = null;
                                    }

                                    xml = new XMLMaster();
                                    xml.execute(state);
                                }

                            }
                        })
                .setNegativeButton(getString(R.string.appCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        }).show();
    }

    /**
     * Shows a message with one button. flag 1 finishes the activity on OK, and any other value
     * just closes the dialog; every call here passes 2.
     */
    public void showDialog2(String msg, String btnText, final int flag) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 1)
                            finish();

                    }
                }).show();
    }
}
