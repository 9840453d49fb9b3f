package com.dorvirel.genikidsmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.main.SelectChild;

import java.io.File;

public class SplashScreen extends Activity {
	public static int WIDTH;
	public static int HEIGHT;
	public static String gcmID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// screen size in px, used for text sizes and popup sizes everywhere
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;

		// the folder that pictures are copied to before an upload (SelectChild.PATH, read back as Constant.PATH): nothing else makes it
		new File(SelectChild.PATH).mkdirs();

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
