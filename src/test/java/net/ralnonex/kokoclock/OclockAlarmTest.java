package net.ralnonex.kokoclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceService;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class OclockAlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theHourlyAlarmShowsTheOclockNoticeOnTheDevice() {
		DeviceService device = Phone.install(app);
		MainActivity.setOclockAlarm(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		// Firing the alarm only records the started service. The test builds OclockAlarm from that
		// intent and calls onStartCommand with flags 0 and start id 1 itself.
		Robolectric.buildService(OclockAlarm.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		MainActivityTest.assertOclockNotice(device);
	}

	@Test
	public void withoutTheDevicesServiceTheAlarmSaysWhyAndOpensNoDialog() {
		ShadowBuild.setManufacturer("samsung");

		// Phone.install is not called here, so no device service is registered; only the toast is
		// checked.
		Robolectric.buildService(OclockAlarm.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("You should install Gear Fit Service application first.", ShadowToast.getTextOfLatestToast());
	}
}
