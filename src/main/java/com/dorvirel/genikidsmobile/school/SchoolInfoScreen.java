/*
 * Shows one school image in a borderless panel sized to 90% of the screen dimensions held by
 * SplashScreen. onCreate sizes the panel, then init reads the title, image name and image width
 * from the launching intent. From the width it sets the WebView's starting zoom, and it loads the
 * image by URL. The close button and the error dialog's button both end the activity.
 */
package com.dorvirel.genikidsmobile.school;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.SplashScreen;

import java.net.URLEncoder;

public class SchoolInfoScreen extends Activity {
    private ProgressDialog m_ProgressDialog = null;
    private String imagename;
    private String title="";
    private String imgW;
    
    /**
     * Close button handler; finishing returns to the screen that started this one.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        setContentView(R.layout.activity_schoolinfoscreen);
        // The transparent window background lets the 90%-sized panel appear over the previous
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        setWindowSize();
        init();
    }
    
    /**
     * Reads the static WIDTH and HEIGHT from SplashScreen, so those must be set before this
     * activity opens. The layout params are edited in onCreate, before the first layout pass, so
     * no requestLayout call is needed.
     */
    private void setWindowSize() {
        LinearLayout l = (LinearLayout)findViewById(R.id.RelativeLayout1);
        l.getLayoutParams().height=(int) (SplashScreen.HEIGHT*0.9f);
        l.getLayoutParams().width= (int)(SplashScreen.WIDTH*0.9f);
    }
    
    
    // Initial zoom (percent) that fits the image width into the window width
    private  int getScale(){
        // With WIDTH 1000 the panel is 900 px wide; an imgW of "600" gives 900 / 600 = 1.5,
        // returned as 150, so a 600 px image fills the panel width. A missing or non-numeric imgW
        // throws here, and the try in init turns that into the error dialog.
        Double width = SplashScreen.WIDTH*0.9;
        Double val = (double)width/new Double(Double.parseDouble(imgW)); 
        val = val * 100d; 
        return val.intValue(); 
      } 
    
    private void init() {
        ImageView bt= (ImageView) findViewById(R.id.btClose);
        bt.setOnClickListener(mOnClickListener);
        
        title = getIntent().getExtras().getString("title");
        TextView tv = (TextView) findViewById(R.id.txtTitle);
        tv.setText(title);
        
        imagename = getIntent().getStringExtra("image");
        imgW = getIntent().getStringExtra("imgW");
        
        // An empty image name leaves the WebView unloaded, so only the title and close button
        // show.
        if(imagename.length() > 0) {
            // Cancelling this dialog with back only dismisses it; the WebView load goes on.
            m_ProgressDialog =ProgressDialog.show(this, "", getString(R.string.msg76), true);
            m_ProgressDialog.setCancelable(true);
            m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (m_ProgressDialog != null) {
                        m_ProgressDialog.dismiss();
                    }
                }
            });
            try {
                WebView wv = (WebView) findViewById(R.id.imgContents);
                
                // Overview mode plus built-in zoom lets the user pinch out from the fitted
                // starting scale set just below.
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                wv.setScrollbarFadingEnabled(true);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.setInitialScale(getScale());
                
                System.out.println(imagename);
                // URLEncoder form-encodes the name, escaping characters such as '/' and '?' so the
                // whole name stays one path segment of the request URL.
                imagename= URLEncoder.encode(imagename, "UTF-8");
                String s = "<img src='https://www.kidsschool.example/file/AttachedFile_Image/"+imagename+"'>";
                
                System.out.println("https://www.kidsschool.example/file/AttachedFile_Image/"+imagename);
                // loadUrl returns once the load is queued, so the progress dialog below is
                // dismissed before the image arrives.
                wv.loadUrl("https://www.kidsschool.example/file/AttachedFile_Image/"+imagename);
                
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure above, including a bad imgW in getScale, ends in this dialog, whose
                // button finishes the activity.
                showDialog(getString(R.string.msg1), getString(R.string.ok));
            }
            
            if (m_ProgressDialog != null) {
                m_ProgressDialog.dismiss();
            }
        }
    }
    
    /**
     * Its one button closes both the dialog and this activity.
     */
    public void showDialog(String msg, String btnText) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
