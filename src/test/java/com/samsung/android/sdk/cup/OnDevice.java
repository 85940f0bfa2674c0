/*
 * Base for the SDK tests that need a device. Before each test it installs the phone, keeps its
 * DeviceService for sending and inspecting commands, and initializes Scup so dialogs may start;
 * after each test it finishes every open dialog. The helpers run the main looper after each step,
 * because a new dialog takes settings only once the looper has run.
 */
package com.samsung.android.sdk.cup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.DeviceService;
import stubs.Phone;

/** The SDK on the stand-in phone and device; each test's dialogs are finished after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {
    final Application app = RuntimeEnvironment.getApplication();
    DeviceService device;

    @Before
    public void installPhone() throws Exception {
        device = Phone.install(app);
        new Scup().initialize(app);
    }

    @After
    public void finishDialogs() {
        ArrayList<ScupDialog> open = ScupDialog.getDialogs(false);
        // getDialogs may give null, which this check guards against.
        if (open != null) {
            // Walks a copy, because finish removes the dialog from the list being walked.
            for (ScupDialog dialog : new ArrayList<ScupDialog>(open)) {
                dialog.finish();
            }
        }
        idle();
    }

    /**
     * Runs every task waiting on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A dialog that the device has created. */
    ScupDialog createdDialog() {
        ScupDialog dialog = new ScupDialog(app);
        idle();
        return dialog;
    }

    /** The device hands the app a command, as when the user acts on it. */
    void deviceSends(int dialogId, int widgetId, int mode, int type, Object... values) throws Exception {
        device.send(DeviceService.event(dialogId, widgetId, mode, type, values));
        idle();
    }

    /** The first value of the last command of that type for that dialog or widget. */
    Object sent(int id, int type) {
        // Throws NullPointerException when no such command was sent, since last then gives null.
        return device.last(id, type).values.get(0);
    }
}
