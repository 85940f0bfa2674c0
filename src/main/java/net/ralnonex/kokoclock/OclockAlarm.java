/*
 * Started each hour by the PendingIntent from MainActivity.setOclockAlarm, this service checks in
 * onCreate that the wearable SDK is available and opens a ScupDevice connection. On each start
 * command it builds an OclockDialog and then stops itself. onCreate runs once per service
 * instance, before onStartCommand, so the SDK check made there gates every later start.
 */
package net.ralnonex.kokoclock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cup.Scup;
import com.samsung.android.sdk.cup.ScupDevice;

public class OclockAlarm extends Service {

	private ScupDevice mDevice;
	private OclockDialog mHelloCupDialog = null;
	private boolean mIsReady = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started, through the alarm's
		// PendingIntent.
		Log.i("onBind", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// State check for Gear Fit Service.
		Scup mScup = new Scup();
		try {
			mScup.initialize(this);
		} catch (SsdkUnsupportedException e) {
			// Every failure path returns before mDevice is assigned, and that null device is what
			// onStartCommand checks.
			if (e.getType() == 0) {
				Toast.makeText(this, "Your device is not Samsung device.", Toast.LENGTH_LONG).show();
				return;
			} else if (e.getType() == 2) {
				Toast.makeText(this, "You should install Gear Fit Service application first.", Toast.LENGTH_LONG)
						.show();
				return;
			} else if (e.getType() == 3) {
				Toast.makeText(this, "Gear Fit Manager need to be updated.", Toast.LENGTH_LONG).show();
				return;
			}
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

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("onStartCommand", "onStartCommand");
		// Without a supported phone onCreate made no device, and no dialog can open there.
		if (mDevice != null) {
			mHelloCupDialog = new OclockDialog(getApplicationContext());
		}
		// The dialog lives on the application context and closes itself, so the service is done.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

}
