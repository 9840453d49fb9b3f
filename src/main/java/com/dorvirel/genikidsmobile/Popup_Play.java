/*
 * Shows a web page, passed in as the "url" extra, in a borderless popup sized to 90% of the screen
 * size measured at start-up. A close button simply finishes the activity.
 */
package com.dorvirel.genikidsmobile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Popup_Play extends Activity {
	private String url;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_play);
		// A transparent window background lets only the popup layout show over the screen beneath
		// it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setWindowSize();
		init();
	}

	private void setWindowSize() {
		LinearLayout l = (LinearLayout) findViewById(R.id.RelativeLayout1);
		// WIDTH and HEIGHT are filled in SplashScreen.onCreate. On a 1080x1920 screen this gives a
		// popup 972 pixels wide by 1728 high.
		l.getLayoutParams().height = (int) (SplashScreen.HEIGHT * 0.9f);
		l.getLayoutParams().width = (int) (SplashScreen.WIDTH * 0.9f);
	}

	private void init() {
		ImageView bt = (ImageView) findViewById(R.id.btClose);
		bt.setOnClickListener(mOnClickListener);

		url = getIntent().getStringExtra("url");

		WebView wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
	}
}
