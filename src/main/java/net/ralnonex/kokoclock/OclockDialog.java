/*
 * Shows a short hour notice on the wearable: on creation it toasts the current AM/PM marker and
 * hour followed by a resource string, disables the back key and vibrates. It then closes itself
 * after Constants.OCLOCK_ALARM_DISPLAY milliseconds through a Handler.
 */
package net.ralnonex.kokoclock;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.sdk.cup.ScupDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OclockDialog extends ScupDialog {
	private Context mainActivity_context;
	private Runnable mRunnable;
	private Handler mHandler;

	public OclockDialog(Context context) {
		super(context);
		this.mainActivity_context = context;
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		setWidgetAlignment(3);

		long now_in_millis = System.currentTimeMillis();
		Date current_date = new Date(now_in_millis);
		// With the pattern "a hh", 13:00 formats as the PM marker followed by 01 in the default
		// locale.
		DateFormat df_oclock = new SimpleDateFormat("a hh");
		String oclock_msg = df_oclock.format(current_date);

		showToast(oclock_msg + mainActivity_context.getResources().getString(R.string.oclock_string),
				TOAST_DURATION_SHORT);
		setBackEnabled(false);

		mRunnable = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		// new Handler() binds to the looper of the thread running onCreate, so finish runs back on
		// that thread.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, Constants.OCLOCK_ALARM_DISPLAY);
		vibrate(VIBRATION_TYPE_MID);
	}
}
