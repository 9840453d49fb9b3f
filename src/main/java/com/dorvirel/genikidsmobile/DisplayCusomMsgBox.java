package com.dorvirel.genikidsmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Static form of the Activities' showDialog(msg, btnText, flag): flag 2 finishes the Activity on click. */
public class DisplayCusomMsgBox {
	public static void showDialog(Context ctx, String msg, String btnText, final int flag) {
		final Activity activity = (Activity) ctx;
		new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (flag == 2)
							activity.finish();
					}
				}).show();
	}
}
