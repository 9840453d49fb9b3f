// Stand-in for UnionPay's UPOMP plugin launcher (its PluginHelper jar is not available): nothing is paid.
package com.dorvirel.genikidsmobile.pay;

import android.app.Activity;
import android.util.Log;

public class Star_Upomp_Pay {
	// starts no plugin and sends no result back, so the caller stays unpaid
	public void start_upomp_pay(Activity activity, String xml) {
		Log.d(Upomp_Pay_Info.tag, "UPOMP plugin not available; payment not started");
	}
}
