/*
 * Settings screen for the clock face: it checks that the wearable SDK can start, opens a
 * ScupDevice connection, and lets the user switch the on-the-hour notice and pick a 12- or 24-hour
 * face. onResume loads both choices from the "kokoclock" preferences into the widgets, and onPause
 * writes them back to that file, which DeviceEventReceiver and RequestReceiver also read. The
 * static setOclockAlarm schedules an hourly repeating alarm that starts OclockAlarm. One debug
 * button builds the notice dialog at once and the other packs the clock assets into a zip.
 */
package net.ralnonex.kokoclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cup.Scup;
import com.samsung.android.sdk.cup.ScupDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	private SharedPreferences pref;

	private ScupDevice mDevice;
	private OclockDialog mHelloCupDialog = null;
	private boolean mIsReady = false;

	private Button mButton_debug_oclock;
	private Button mButton_debug_compress;

	private RadioGroup mClockType;
	private RadioButton mClockType24;
	private RadioButton mClockTypeAmpm;
	/**
	 * Stays false until the first onResume has restored the saved clock type, so that programmatic
	 * check does not toast and relaunch the manager; only later changes made by the user do.
	 */
	private boolean isInitComplete = false;
	private CheckBox mOclock;
	private TextView emaillink;

	/** AlarmManager */
	private AlarmManager mManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// State check for Gear Fit Service.
		Scup mScup = new Scup();
		try {
			mScup.initialize(this);
		} catch (SsdkUnsupportedException e) {
			// Each recognised error type shows its own message, and whatever the type the activity
			// ends, since nothing below can work without the SDK.
			if (e.getType() == 0) {
				Toast.makeText(this, "Your device is not Samsung device.", Toast.LENGTH_LONG).show();
			} else if (e.getType() == 2) {
				Toast.makeText(this, "You should install Gear Fit Service application first.", Toast.LENGTH_LONG)
						.show();
			} else if (e.getType() == 3) {
				Toast.makeText(this, "Gear Fit Manager need to be updated.", Toast.LENGTH_LONG).show();
			}
			finish();
			return;
		}

		mDevice = new ScupDevice(this, new ScupDevice.ConnectionListener() {
			@Override
			public void onConnect() {
			}

			@Override
			public void onReady() {
				if (mDevice != null) {
					mIsReady = true;
				}
			}

			@Override
			public void onDisconnect() {
			}
		});

		pref = getSharedPreferences("kokoclock", MODE_PRIVATE);

		emaillink = (TextView) findViewById(R.id.email);
		Linkify.addLinks(emaillink, Linkify.EMAIL_ADDRESSES);

		mButton_debug_oclock = (Button) findViewById(R.id.button_debug_oclock);
		mButton_debug_oclock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelloCupDialog = new OclockDialog(getApplicationContext());
			}
		});

		mButton_debug_compress = (Button) findViewById(R.id.button_debug_compress);
		mButton_debug_compress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies every file listed under clock/clock in assets into files/assets, then
				// zips that folder to koko/clock.zip on external storage.
				try {
					// assetsファイル取得
					String[] assets_list = getAssets().list("clock/clock");

					// assetsのファイルを内部ストレージへコピー

					for (int i = 0; i < assets_list.length; i++) {
						InputStream in = getAssets().open("clock/clock/" + assets_list[i]);
						int size = in.available();
						byte[] buffer = new byte[size];
						File dir = new File(getFilesDir() + "/assets");
						// ディレクトリが存在しない場合は作成する
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File outf = new File(getFilesDir() + "/assets/", assets_list[i]);
						FileOutputStream fos = new FileOutputStream(outf);
						in.read(buffer);
						fos.write(buffer);
						in.close();
						fos.close();
					}

					// コピーしたファイルをzip圧縮

					ZipUtil z = new ZipUtil();
					
					// The target folder must exist before createZip opens the output file, or
					// opening that file fails.
					File filedir = new File(Environment.getExternalStorageDirectory() + "/koko/");
					if (!filedir.exists()) {
						filedir.mkdirs();
					}
					
					z.createZip(getFilesDir() + "/assets", Environment.getExternalStorageDirectory() + "/koko/"+ "clock.zip");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

		/** AlarmManager */
		mManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		mOclock = (CheckBox) findViewById(R.id.oclock_alarm);
		mOclock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Log.i(Constants.LOG_TAG, "O'Clock checked");
					setOclockAlarm(MainActivity.this);
				} else {
					// pendingIntent builds an equal PendingIntent, with the same service and
					// request code 0, so cancel removes the alarm that setOclockAlarm registered.
					mManager.cancel(pendingIntent(MainActivity.this));
				}
			}
		});

		mClockType = (RadioGroup) findViewById(R.id.radio_clocktype);
		mClockType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i(Constants.LOG_TAG, "checkedId: " + checkedId + " checked");
				if (isInitComplete) {
					Toast.makeText(getApplicationContext(), getString(R.string.noti_reset_clock), Toast.LENGTH_LONG)
							.show();
					loadFitManager(true);
				}
			}
		});

		mClockType24 = (RadioButton) findViewById(R.id.radio_clocktype_24);
		mClockTypeAmpm = (RadioButton) findViewById(R.id.radio_clocktype_ampm);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The notice defaults to on; if setChecked changes the box's state, its listener runs and
		// arms or cancels the alarm.
		mOclock.setChecked(pref.getBoolean(Constants.PREF_KEY_OCLOCK, true));

		// Only a stored 24-hour value selects the 24 button; a missing or any other value falls
		// back to AM/PM.
		if (pref.getInt(Constants.PREF_KEY_CLOCKTYPE, Constants.PREF_VAL_CLOCKTYPE_AMPM) == Constants.PREF_VAL_CLOCKTYPE_24) {
			mClockType24.setChecked(true);
		} else {
			mClockTypeAmpm.setChecked(true);
		}

		isInitComplete = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		int clock_type = 0;
		if (mClockType24.isChecked()) {
			clock_type = Constants.PREF_VAL_CLOCKTYPE_24;
		} else {
			clock_type = Constants.PREF_VAL_CLOCKTYPE_AMPM;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(Constants.PREF_KEY_OCLOCK, mOclock.isChecked());
		editor.putInt(Constants.PREF_KEY_CLOCKTYPE, clock_type);
		// commit writes synchronously, so the values are stored by the time the activity is in the
		// background.
		editor.commit();
	}

	/**
	 * Schedules the first alarm for the next full hour of local time and repeats it hourly. At
	 * 10:17:42.300, for example, min is 17, sec is 42 and the remainder is 300 ms, which gives
	 * 42*60000 + 17*1000 + 700 = 2,537,700 ms and lands at 11:00:00.000. At an exact second the
	 * 1000 ms term still reaches the hour. Setting the alarm again replaces the earlier one for
	 * the same PendingIntent.
	 */
	public static void setOclockAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);

		long now_in_millis = System.currentTimeMillis();
		Date current_date = new Date(now_in_millis);
		// Uses the 12-hour hh and serves only the log lines.
		DateFormat df_debug = new SimpleDateFormat("hh:mm:ss");
		DateFormat df_min = new SimpleDateFormat("mm");
		int min = Integer.parseInt(df_min.format(current_date));
		DateFormat df_sec = new SimpleDateFormat("ss");
		int sec = Integer.parseInt(df_sec.format(current_date));

		Log.i(Constants.LOG_TAG, "millisec now : " + String.valueOf(now_in_millis));
		Log.i(Constants.LOG_TAG, "time now : " + df_debug.format(current_date));
		Log.i(Constants.LOG_TAG, "target time : " + df_debug.format(now_in_millis + (59 - min) * 60000 + (59 - sec)
				* 1000 + (1000 - (now_in_millis % 1000))));

		am.setRepeating(AlarmManager.RTC_WAKEUP, now_in_millis + (59 - min) * 60000 + (59 - sec) * 1000
				+ (1000 - (now_in_millis % 1000)), AlarmManager.INTERVAL_HOUR, pendingIntent(context));

	}

	/**
	 * Request code 0 and an equal intent make every call resolve to the same PendingIntent, which
	 * is what lets both rescheduling and cancelling target one alarm.
	 */
	private static PendingIntent pendingIntent(Context context) {
		Intent intent = new Intent(context, OclockAlarm.class);
		return PendingIntent.getService(context, 0, intent, 0);
	}

	private void loadFitManager(boolean finishAtThis) {
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					"com.samsung.android.wms");
			if (intent != null) {
				// Asks for the target task to be cleared before the manager starts; with
				// finishAtThis the settings screen then closes without a transition animation.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				if (finishAtThis) {
					overridePendingTransition(0, 0);
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_nofitmanager), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any failure while launching is dropped without a message.
			return;
		}
	}
}
