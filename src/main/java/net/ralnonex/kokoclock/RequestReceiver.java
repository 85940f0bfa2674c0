/*
 * Answers a clock request by reading the prebuilt clock archive from assets that matches the saved
 * clock type. It then broadcasts the archive's bytes to the fit manager's package, together with
 * this app's package name and a vertical orientation. The type comes from the same "kokoclock"
 * preferences that MainActivity writes in onPause; any error is silently dropped and then no
 * broadcast goes out.
 */
package net.ralnonex.kokoclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.InputStream;

public class RequestReceiver extends BroadcastReceiver {

	InputStream inputStream;
	private SharedPreferences pref;
	private int clock_type = Constants.PREF_VAL_CLOCKTYPE_AMPM;

	@Override
	public void onReceive(Context context, Intent intent) {

		pref = context.getSharedPreferences("kokoclock", Context.MODE_PRIVATE);
		clock_type = pref.getInt(Constants.PREF_KEY_CLOCKTYPE, Constants.PREF_VAL_CLOCKTYPE_AMPM);
		try {
			// Only the 24-hour value picks clock_24.zip; an unset or any other value picks the
			// AM/PM archive.
			if (clock_type == Constants.PREF_VAL_CLOCKTYPE_AMPM) {
				inputStream = context.getAssets().open("clock/clock.zip");
			} else {
				inputStream = context.getAssets().open("clock/clock_24.zip");
			}

			byte[] clockImage = new byte[inputStream.available()];
			inputStream.read(clockImage);
			inputStream.close();

			// SEND DATA
			Intent intentToFitService = new Intent();
			intentToFitService.setAction("com.samsung.android.gearfit.styleclock.SET_CLOCK");
			intentToFitService.setPackage("com.samsung.android.wms");
			intentToFitService.putExtra("zipData", clockImage);
			intentToFitService.putExtra("packageName", context.getPackageName()); // Set your package name
			intentToFitService.putExtra("orientation", "vertical"); // Set your clock orientation
			context.sendBroadcast(intentToFitService);
		} catch (Exception e) {
		}
	}
}
