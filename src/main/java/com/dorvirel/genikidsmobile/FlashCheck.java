/*
 * Decides whether the installed Flash Player package is missing or too old, and offers to download
 * and install it. isOutDated scans installed applications for the package and compares the major
 * and minor parts of its versionName. askToInstall shows a yes/no dialog. A yes first checks
 * connectivity through CheckOnlineState, then shows a cancellable progress dialog and starts an
 * UpdateApp download. The APK URL depends on the Android version.
 */
package com.dorvirel.genikidsmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.List;
import java.util.StringTokenizer;

public class FlashCheck {
	private Context con;
	public FlashCheck(Context con) {
		super();
		this.con = con;
	}
	public boolean isOutDated(){
		PackageInfo pi;
		// Starts true, so a device without the package is reported as outdated.
		boolean result = true;
		PackageManager pm = con.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals("com.adobe.flashplayer")){
				try {
					pi = pm.getPackageInfo(packageInfo.packageName,0);
					StringTokenizer tokens = new StringTokenizer(pi.versionName, ".");
					String ver = tokens.nextToken();
					String sub_ver = tokens.nextToken();
					if(Integer.parseInt(ver)>10){
						result = false;
					} else if(Integer.parseInt(sub_ver)<2){
						result = true;
					} else {
						result = false;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// If the package disappears between listing and lookup, it is treated as
					// outdated.
					result = true;
				}
			}
		}
		return result;
	}
	/**
	 * Public and static, so the one dialog is reachable from other classes. Each successful yes
	 * replaces it.
	 */
	public static ProgressDialog progressDialog = null;
	public void askToInstall(){
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(con);
		myAlertDialog.setMessage("플래시플레이어를 설치하시겠습니까?");
		myAlertDialog.setPositiveButton("네", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				final UpdateApp atualizaApp = new UpdateApp();
				atualizaApp.setContext(con);
				CheckOnlineState cos = new CheckOnlineState(con);
				// The download starts only when mobile or Wi-Fi is connected or connecting.
				if(!cos.isMobileConnected() && !cos.isWifiConnected()){
					Toast.makeText(con, "인터넷 연결이 되지않습니다.", Toast.LENGTH_LONG).show();
				} else{
					progressDialog = ProgressDialog.show(con, "", "다운로드 중입니다.");
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							progressDialog.dismiss();
							// Cancelling the dialog also cancels the running download task.
							atualizaApp.cancel(true);
						}

					});
					// Devices below Honeycomb get the 10.2 package, and newer ones get the 11.1
					// ICS installer.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						atualizaApp.execute("https://img.kidsapp.example/mobile/android/Adobe_Flash_Player_10.2.155.67.apk");
					} else {
						atualizaApp.execute("https://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.20/install_flash_player_ics.apk");
					}
				}
			}
		});
		myAlertDialog.setNegativeButton("아니오", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(con, "플래시 플레이어가 설치되어 있어야\n정상으로 재생됩니다.", Toast.LENGTH_SHORT).show();
			}
		});
		myAlertDialog.show();
	}
}
