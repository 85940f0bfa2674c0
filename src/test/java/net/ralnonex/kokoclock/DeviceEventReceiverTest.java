/*
 * Checks, under Robolectric, how the app answers the system's time-set and time-zone broadcasts:
 * each test sends one broadcast, drains the main looper so the receiver runs, then reads the
 * alarms held by the shadow AlarmManager. The first test writes no preference at all and still
 * expects an hourly alarm, so an absent notice setting must count as on. The second test saves the
 * setting as false first.
 */
package net.ralnonex.kokoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** The next top of the hour, in this phone's time zone. */
	static long nextTopOfTheHour() {
		// Zeroes minutes, seconds and milliseconds, then adds an hour: 14:37:12.500 gives
		// 15:00:00.000, and exactly 14:00:00.000 also gives 15:00, never the current instant.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.HOUR_OF_DAY, 1);
		return next.getTimeInMillis();
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// test reads the alarms.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timeSetReanchorsTheHourlyAlarmWhenTheNoticeIsOn() {
		broadcast(Intent.ACTION_TIME_CHANGED);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The expected value is computed again here, a moment after the receiver's own
		// computation, so the two match as long as both moments fall in the same hour.
		assertEquals(nextTopOfTheHour(), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		// The alarm's PendingIntent must point at OclockAlarm; the shadow returns the intent the
		// PendingIntent was made from.
		assertEquals(OclockAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void zoneChangeSetsNoAlarmWhenTheNoticeIsOff() {
		app.getSharedPreferences("kokoclock", Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.PREF_KEY_OCLOCK, false).commit();

		broadcast(Intent.ACTION_TIMEZONE_CHANGED);

		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
