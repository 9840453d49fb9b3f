/*
 * Background task that downloads the URL given as its first argument into the app's external files
 * folder as update.apk. On the UI thread it then dismisses FlashCheck's progress dialog and, if no
 * exception occurred, starts the system package installer on that file. setContext must be called
 * before execute, because both steps use the context.
 */
package com.dorvirel.genikidsmobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Void, Void> {
	private Context context;
	private File apk;

	public void setContext(Context contextf) {
		context = contextf;
	}

	@Override
	protected Void doInBackground(String... arg0) {
		try {
			// Only arg0[0] is read; any further arguments are ignored.
			URL url = new URL(arg0[0]);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.connect();

			// Every run writes to the same file name, replacing the previous download.
			apk = new File(context.getExternalFilesDir(null), "update.apk");
			FileOutputStream fos = new FileOutputStream(apk);

			InputStream is = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			TextLog.o("Update error! " + e.toString());
			// A null apk tells onPostExecute to skip the install step.
			apk = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed whether the download succeeded or failed.
		if (FlashCheck.progressDialog != null)
			FlashCheck.progressDialog.dismiss();

		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK lets the activity start from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
