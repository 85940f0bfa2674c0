package net.ralnonex.kokoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubs.DeviceService;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("kokoclock", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Phone.install resets this device before every test, so received holds only the current
	 * test's commands.
	 */
	private DeviceService device;

	@Before
	public void installPhone() {
		device = Phone.install(app);
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() runs create, start and resume; idling then runs anything those steps posted to
		// the main thread before the test looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsTheSavedSettingsTheContactLinkAndTheDebugButtons() {
		// Saved before the activity starts, so the screen must show stored values: checkbox off
		// and the 24-hour radio on.
		pref.edit().putBoolean(Constants.PREF_KEY_OCLOCK, false)
				.putInt(Constants.PREF_KEY_CLOCKTYPE, Constants.PREF_VAL_CLOCKTYPE_24).commit();

		MainActivity activity = start();

		assertFalse(((CheckBox) activity.findViewById(R.id.oclock_alarm)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_clocktype_24)).isChecked());
		// getUrls counts URL spans, so exactly one link must have been made in the email text.
		assertEquals(1, ((TextView) activity.findViewById(R.id.email)).getUrls().length);
		// isShown is true only when the view and all its ancestors are visible.
		assertTrue(activity.findViewById(R.id.button_debug_oclock).isShown());
		assertTrue(activity.findViewById(R.id.button_debug_compress).isShown());
		assertFalse(activity.isFinishing());
	}

	/** Android goes no further than onCreate with an activity that finishes there. */
	private boolean createFinishes() {
		// Only create() runs; isFinishing then tells whether onCreate itself called finish().
		return Robolectric.buildActivity(MainActivity.class).create().get().isFinishing();
	}

	@Test
	public void closesWithTheReasonOnAnUnsupportedPhone() {
		// Each case leaves exactly one condition unmet: first the manufacturer, then the device's
		// service with the manufacturer right. Each toast message is therefore tied to one cause.
		ShadowBuild.setManufacturer("Google");
		assertTrue(createFinishes());
		assertEquals("Your device is not Samsung device.", ShadowToast.getTextOfLatestToast());

		ShadowBuild.setManufacturer("samsung");
		// The manager app stays installed; only the service that Phone.install added is removed.
		shadowOf(app.getPackageManager()).removeService(Phone.SERVICE);
		assertTrue(createFinishes());
		assertEquals("You should install Gear Fit Service application first.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCheckboxSetsAndClearsTheHourlyAlarmAndIsSavedOnPause() {
		pref.edit().putBoolean(Constants.PREF_KEY_OCLOCK, false).commit();
		// The controller is kept so that pause and resume can be driven later in the test.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		CheckBox oclock = controller.get().findViewById(R.id.oclock_alarm);
		// With the notice saved off, starting the activity must schedule nothing.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		oclock.performClick();
		// peek leaves the alarm scheduled, so the later isEmpty check shows that the second click
		// removed it, not this read.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(DeviceEventReceiverTest.nextTopOfTheHour(), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		assertEquals(OclockAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The preference is read only after pause(), the step the test expects to save the
		// checkbox state.
		controller.pause();
		assertTrue(pref.getBoolean(Constants.PREF_KEY_OCLOCK, false));

		// Resumed before the second click, so the activity is in the foreground again when the
		// alarm is cleared.
		controller.resume();
		oclock.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aChangedClockTypeRelaunchesTheManagerAndIsSavedOnPause() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		activity.findViewById(R.id.radio_clocktype_24).performClick();

		// One click must give all three results: this toast, the launch of Phone.MANAGER and the
		// activity finishing.
		assertEquals(app.getString(R.string.noti_reset_clock), ShadowToast.getTextOfLatestToast());
		Intent launched = shadowOf(activity).getNextStartedActivity();
		assertEquals(Phone.MANAGER, launched.getComponent());
		assertTrue(activity.isFinishing());
		controller.pause();
		assertEquals(Constants.PREF_VAL_CLOCKTYPE_24, pref.getInt(Constants.PREF_KEY_CLOCKTYPE, 0));
	}

	@Test
	public void saysTheManagerIsMissingWhenItIsNotInstalled() {
		// Only the manager activity is removed; the manufacturer and the service stay, so the
		// activity still starts normally.
		shadowOf(app.getPackageManager()).removeActivity(Phone.MANAGER);
		MainActivity activity = start();

		activity.findViewById(R.id.radio_clocktype_24).performClick();

		assertEquals(app.getString(R.string.error_nofitmanager), ShadowToast.getTextOfLatestToast());
		// Unlike the case with the manager present, nothing is launched and the activity stays
		// open.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theDebugButtonShowsTheOclockNoticeOnTheDevice() {
		MainActivity activity = start();

		activity.findViewById(R.id.button_debug_oclock).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertOclockNotice(device);
	}

	/** The o'clock notice as the device receives it: toast, mid vibration, back off, then gone 1.7 s later. */
	static void assertOclockNotice(DeviceService device) {
		// The pattern gives the AM/PM marker and then a two-digit hour. In an English locale, 3:40
		// pm gives "PM 03", so the notice text must read "PM 03 o'clock".
		String hour = new SimpleDateFormat("a hh").format(new Date(System.currentTimeMillis()));
		// The first command received must register a dialog (mode 2, type 0); its dialog id is the
		// id every later lookup matches against.
		DeviceService.Command register = device.received.get(0);
		int dialog = register.dialogId;
		assertEquals(2, register.mode);
		assertEquals(0, register.type);
		// last(dialog, 30) takes the latest command whose widget id equals the dialog id and whose
		// type is 30; its values come from Command's tag parsing.
		assertEquals(hour + " o'clock", device.last(dialog, 30).values.get(0));
		assertEquals((byte) 0, device.last(dialog, 30).values.get(1));
		assertEquals((byte) 8, device.last(dialog, 58).values.get(0));
		assertEquals((byte) 0, device.last(dialog, 49).values.get(0));
		assertEquals(3, device.last(dialog, 53).values.get(0));

		// The looper clock advances 1699 ms with no type-1 command yet, then one more millisecond
		// brings it. The command must therefore arrive at exactly 1700 ms, not earlier.
		ShadowLooper.idleMainLooper(1699, TimeUnit.MILLISECONDS);
		assertNull(device.last(dialog, 1));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(2, device.last(dialog, 1).mode);
	}

	@Test
	public void theCompressButtonZipsTheClockImagesToExternalStorage() throws Exception {
		MainActivity activity = start();

		activity.findViewById(R.id.button_debug_compress).performClick();

		Map<String, byte[]> zipped = new HashMap<String, byte[]>();
		// The archive is expected at koko/clock.zip under external storage; every entry is read
		// into a name-to-bytes map.
		try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "koko/clock.zip"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				try (InputStream in = zip.getInputStream(entry)) {
					zipped.put(entry.getName(), in.readAllBytes());
				}
			}
		}
		// Every file under the clock/clock assets must be in the zip with identical bytes. A
		// missing entry gives null, which Arrays.equals treats as unequal. Extra entries in the
		// zip are not checked.
		for (String name : app.getAssets().list("clock/clock")) {
			try (InputStream in = app.getAssets().open("clock/clock/" + name)) {
				assertTrue(name, Arrays.equals(in.readAllBytes(), zipped.get(name)));
			}
		}
	}
}
