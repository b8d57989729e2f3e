/*
 * Connects a Unity scene to Android: it shows a two-button dialog and reports the choice back
 * through UnitySendMessage, and it looks up the Android ID, the advertising ID and the Wi-Fi MAC
 * address and sends each one to a named Unity object. onCreate must run first, because the lookups
 * use the application context it stores. The dialog is kept in _dialog so that CloseDialog can
 * dismiss it later.
 */
package com.obterex.fruitscoot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

import unnamed.ToastHelper;

public class MainActivity extends UnityPlayerActivity 
{

	private AlertDialog _dialog;
	private Context context;
	private String _okStr = "";
	private String _cancleStr = "";

	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);
		ToastHelper.toast(this);
		context = getApplicationContext();	
	}

	public void ShowDialog(final String mTitle, final String mContent, final String okStr, final String cancleStr)
	{
		// The labels go into fields and are read when the posted runnable runs, so they hold the
		// values of the latest ShowDialog call at that moment.
		_okStr = okStr;
		_cancleStr = cancleStr;

		// Building and showing the dialog is posted to the UI thread, so ShowDialog may be called
		// from another thread.
		runOnUiThread(new Runnable() 
			{
			public void run() 
			{
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
				mBuilder.setTitle(mTitle)
					.setMessage(mContent)
					.setPositiveButton(_okStr, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UnityPlayer.UnitySendMessage("AppManager", "clickOkButton", "");
							MainActivity.this.finish();
						}
					})	
				.setNegativeButton(_cancleStr, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						UnityPlayer.UnitySendMessage("AppManager", "clickCancleButton", "");
						// Only this path clears _dialog. A back-press cancel dismisses the dialog
						// by itself and leaves the field set until the next CloseDialog.
						CloseDialog();
					}
				})
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					// A cancel, such as a back press, sends Unity the same message as the Cancel
					// button.
					@Override
					public void onCancel(DialogInterface arg0) 
					{
						UnityPlayer.UnitySendMessage("AppManager", "clickCancleButton", "");
					}
				});

				// show() returns the dialog it displays, and keeping it lets CloseDialog dismiss
				// the dialog outside the listeners.
				_dialog = mBuilder.show();
			}
		});
	}

	public void CloseDialog()
	{
		// Because of the null check, a repeated call, or a call before any dialog exists, does
		// nothing.
		if(_dialog != null)
		{
			_dialog.dismiss();
			_dialog = null;
		}
	}

	public void GetAndroidId()
	{		
		// Get Android ID
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UnityPlayer.UnitySendMessage("AppManager", "acceptAndroidID", androidId);
	}
		
	public void getAndroidGoogleID () {
		
		Thread thr = new Thread(new Runnable() {
			public void run(){
				AdvertisingIdClient.Info adInfo = null;
				try {
					// getAdvertisingIdInfo blocks on Play services and must not run on the main
					// thread, so it runs on this worker thread.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					Log.v("Unity", "get google id " + adInfo.getId());
					UnityPlayer.UnitySendMessage("ObteRexBI", "acceptGoogleID", adInfo.getId());
				} catch (IllegalStateException e) {
					// On any of these failures only a stack trace is printed, and Unity gets no
					// acceptGoogleID message.
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
			}
		});
		thr.start();
		synchronized(thr){
			try {
				// Joining makes the method return only after the lookup thread ends, so the caller
				// waits for the whole lookup.
				thr.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	public void getMacAddress()
	{	
		// get Android MAC address
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// When no MAC is available, Unity receives the text "null" rather than a null argument.
		String macStr = "null";
		if(wifiInfo.getMacAddress() != null)
			macStr = wifiInfo.getMacAddress();
		UnityPlayer.UnitySendMessage("ObteRexBI", "acceptMacAddress", macStr);
	}
}
