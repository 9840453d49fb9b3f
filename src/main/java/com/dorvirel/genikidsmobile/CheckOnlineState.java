/*
 * Reads the mobile and Wi-Fi network states once, when constructed, and answers whether either
 * link is up or coming up. The two states are static, so every new instance overwrites the values
 * that all instances read.
 */
package com.dorvirel.genikidsmobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckOnlineState {
	private ConnectivityManager conMan;
	private static NetworkInfo.State mobile=null , wifi=null;

	// Checks if the device has Internet connection.
	public CheckOnlineState(Context con){
		conMan = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a device without a mobile (or Wi-Fi) radio has no info for it
		mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
		wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	}

	/**
	 * A CONNECTING state also counts as connected, and a null state gives false.
	 */
	public boolean isWifiConnected(){
		if(wifi == NetworkInfo.State.CONNECTED || wifi==NetworkInfo.State.CONNECTING){
			return true;
		} else {
			return false;
		}
	}

	public boolean isMobileConnected(){
		if(mobile == NetworkInfo.State.CONNECTED || mobile==NetworkInfo.State.CONNECTING){
			return true;
		} else {
			return false;
		}
	}

}
