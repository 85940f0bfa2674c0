/*
 * Re-arms the hourly notice alarm when the system clock or the time zone changes, so the alarm
 * falls on the hour again; it ignores other actions.
 */
package net.ralnonex.kokoclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 時刻変更を受信する
 */
public class DeviceEventReceiver extends BroadcastReceiver {
	private SharedPreferences pref;

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Preferences come from the same "kokoclock" file that MainActivity writes in onPause.
		pref = context.getSharedPreferences("kokoclock", Context.MODE_PRIVATE);

		// ActionがTIME_SETかTIMEZONE_CHANGED (タイムゾーンが変わった時)の場合のみ実行
		if ((Intent.ACTION_TIME_CHANGED).equals(action) || (Intent.ACTION_TIMEZONE_CHANGED).equals(action)) {
			Log.i(Constants.LOG_TAG, "TIME CHANGED");
			// The notice counts as on when the preference was never saved, which is the same
			// default MainActivity shows.
			if (pref.getBoolean(Constants.PREF_KEY_OCLOCK, true)) {
				MainActivity.setOclockAlarm(context);
			} else {
				Log.i(Constants.LOG_TAG, "oclock value is false.");
			}
		}
	}
}
