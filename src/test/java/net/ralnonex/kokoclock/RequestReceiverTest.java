/*
 * Checks the answer the app broadcasts when the manager asks for a clock. Each test saves a clock
 * type, sends the request broadcast, drains the main looper and takes the latest broadcast sent.
 * The answer's zipData must equal, byte for byte, the asset archive matching the saved type.
 */
package net.ralnonex.kokoclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent requestClock(int clockType) {
		app.getSharedPreferences("kokoclock", Context.MODE_PRIVATE).edit()
				.putInt(Constants.PREF_KEY_CLOCKTYPE, clockType).commit();
		// A bare intent carrying only the action; it reaches the app's receiver through that
		// receiver's declared filter.
		app.sendBroadcast(new Intent("com.samsung.android.gearfit.styleclock.REQUEST_CLOCK"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The recorded broadcasts include the request itself, so the last entry, the one sent
		// while idling, is taken as the answer.
		return sent.get(sent.size() - 1);
	}

	private byte[] asset(String path) throws Exception {
		try (InputStream in = app.getAssets().open(path)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void answersTheManagerWithTheAmPmArchive() throws Exception {
		Intent answer = requestClock(Constants.PREF_VAL_CLOCKTYPE_AMPM);

		assertEquals("com.samsung.android.gearfit.styleclock.SET_CLOCK", answer.getAction());
		assertEquals("com.samsung.android.wms", answer.getPackage());
		// The AM/PM type must map to the clock/clock.zip asset.
		assertArrayEquals(asset("clock/clock.zip"), answer.getByteArrayExtra("zipData"));
		assertEquals("net.ralnonex.kokoclock", answer.getStringExtra("packageName"));
		assertEquals("vertical", answer.getStringExtra("orientation"));
	}

	@Test
	public void answersWithThe24HourArchiveWhenThatTypeIsSaved() throws Exception {
		Intent answer = requestClock(Constants.PREF_VAL_CLOCKTYPE_24);

		// Only the archive depends on the type; the other extras are checked in the AM/PM test.
		assertArrayEquals(asset("clock/clock_24.zip"), answer.getByteArrayExtra("zipData"));
	}
}
