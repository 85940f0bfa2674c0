/*
 * Checks what a dialog sends to the DeviceService and when: creation on the looper, each setter's
 * command type and values, the argument checks, resume only for the top dialog, and the unbinding
 * of the service when the last dialog ends, including on an older service version.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;

import java.util.Arrays;

import stubs.DeviceService;
import stubs.Phone;

public class ScupDialogTest extends OnDevice {

    @Test
    public void theDeviceCreatesTheDialogWhichReadsTheScreenFigures() {
        ScupDialog dialog = new ScupDialog(app);
        try {
            // Before the looper runs the device has not yet created the dialog, so a setting
            // throws IllegalStateException.
            dialog.setTitle("early");
            fail("a dialog took a setting before the device created it");
        } catch (IllegalStateException expected) {
        }
        idle();

        // The first command is type 0, mode 2, with the dialog's id as both ids.
        DeviceService.Command register = device.received.get(0);
        assertEquals(Arrays.asList(dialog.getId(), dialog.getId(), 2, 0),
                Arrays.asList((short) register.dialogId, (short) register.widgetId, register.mode, register.type));

        // The pixel sizes are the device's as given; the float sizes are its figures times 2.54 /
        // 72.
        assertEquals(432, dialog.getScreenWidthPixel());
        assertEquals(128, dialog.getScreenHeightPixel());
        assertEquals(127f * 2.54f / 72f, dialog.getScreenWidth(), 0.001f);
        assertEquals(37.6f * 2.54f / 72f, dialog.getScreenHeight(), 0.001f);
        assertEquals(0, sent(dialog.getId(), 40));
        // Creation ends with an update tagged onCreate, sent as type 56 just as update sends it.
        assertEquals("onCreate", sent(dialog.getId(), 56));
    }

    @Test
    public void itsSettingsReachTheDeviceAsCommands() {
        ScupDialog dialog = createdDialog();
        short id = dialog.getId();
        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.RGB_565);
        ScupDialog.ActionButtonClickListener action = d -> { };
        ScupDialog.TitleButtonClickListener titleButton = d -> { };

        dialog.setTitle("Hello");
        dialog.setTitleTextColor(0xff112233);
        dialog.setTitleBackgroundColor(0xff223344);
        dialog.setTitleTextSize(6f);
        dialog.setTitleTransparencyEnabled(true);
        dialog.setTitleBorderColor(0xff334455);
        dialog.setTitleBorderWidth(1.5f);
        dialog.setTitleBorderStyle(ScupDialog.TITLE_BORDER_NONE);
        // Setting the same color twice sends it once, as the count of type 16 commands shows.
        dialog.setBackgroundColor(0xff445566);
        dialog.setBackgroundColor(0xff445566);
        dialog.setBackgroundImage(image);
        dialog.setActionButton(image);
        dialog.setTitleButton(image);
        dialog.setActionButtonClickListener(action);
        dialog.setTitleButtonClickListener(titleButton);
        dialog.setWidgetGap(10f);
        dialog.setWidgetAlignment(ScupDialog.WIDGET_ALIGN_HORIZONTAL_CENTER);
        dialog.setBackEnabled(false);
        dialog.showToast("Hi", ScupDialog.TOAST_DURATION_LONG);
        dialog.vibrate(ScupDialog.VIBRATION_TYPE_SHORT);
        dialog.update("tag");
        dialog.resume();
        dialog.requestCapture((d, bitmap) -> { });

        assertEquals("Hello", sent(id, 18));
        assertEquals(0xff112233, sent(id, 20));
        assertEquals(0xff223344, sent(id, 35));
        assertEquals(6f, sent(id, 61));
        assertEquals((byte) 1, sent(id, 33));
        assertEquals(0xff334455, sent(id, 50));
        assertEquals(1.5f, sent(id, 63));
        // TITLE_BORDER_NONE goes out as 0.
        assertEquals(0, sent(id, 52));
        assertEquals(1, device.commands(id, 16).size());
        assertEquals(0xff445566, sent(id, 16));
        // The bitmap's key, cut to an int, is sent as type 17 with width 8, height 4 and a 0, then
        // named again by the image commands 22 and 21.
        long key = dialog.bitmapKey(image);
        assertEquals(Arrays.asList((int) key, 8, 4, 0), device.last(id, 17).values);
        assertEquals((int) key, sent(id, 22));
        assertEquals((int) key, sent(id, 21));
        // Each listener setter sends the listener's hashCode, the id the device later uses to
        // address that listener.
        assertEquals(action.hashCode(), sent(id, 25));
        assertEquals(titleButton.hashCode(), sent(id, 26));
        assertEquals(10f, sent(id, 62));
        // The constants' values as sent: WIDGET_ALIGN_HORIZONTAL_CENTER is 2, back disabled is
        // byte 0, TOAST_DURATION_LONG is byte 1 and VIBRATION_TYPE_SHORT is byte 5.
        assertEquals(2, sent(id, 53));
        assertEquals((byte) 0, sent(id, 49));
        assertEquals(Arrays.asList("Hi", (byte) 1), device.last(id, 30).values);
        assertEquals((byte) 5, sent(id, 58));
        // update sends its tag as type 56.
        assertEquals("tag", sent(id, 56));
        assertEquals(1, device.commands(id, 59).size());
        assertEquals(1, device.commands(id, 55).size());
    }

    @Test
    public void refusesABadToastOrVibration() {
        ScupDialog dialog = createdDialog();
        // Counts the commands so far, because a refused call must add none.
        int before = device.received.size();

        // A duration of 2, a null text and vibration type 6 each throw IllegalArgumentException.
        for (Runnable bad : Arrays.<Runnable>asList(
                () -> dialog.showToast("Hi", 2),
                () -> dialog.showToast(null, ScupDialog.TOAST_DURATION_SHORT),
                () -> dialog.vibrate(6))) {
            try {
                bad.run();
                fail("a bad toast or vibration was taken");
            } catch (IllegalArgumentException expected) {
            }
        }
        dialog.vibrate(ScupDialog.VIBRATION_TYPE_LONG);
        dialog.vibrate(ScupDialog.VIBRATION_TYPE_MID);

        // Only the two valid vibrations were sent.
        assertEquals(before + 2, device.received.size());
    }

    @Test
    public void onlyTheTopDialogResumes() {
        ScupDialog below = createdDialog();
        // The second dialog is now on top, so the first one may not resume.
        createdDialog();

        try {
            below.resume();
            fail("a dialog below the top one resumed");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void finishUnregistersAndTheLastDialogsEndStopsTheChannel() {
        ScupDialog first = createdDialog();
        ScupDialog second = createdDialog();
        short firstId = first.getId();

        // With another dialog still open, finishing one unregisters it but keeps the service
        // bound.
        first.finish();
        idle();
        assertEquals(2, device.last(firstId, 1).mode);
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        short secondId = second.getId();
        // Finishing the last dialog unbinds the one service connection and removes the dialog from
        // the list.
        second.finish();
        idle();
        assertEquals(2, device.last(secondId, 1).mode);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(ScupDialog.getDialogs(false).contains(second));
    }

    @Test
    public void theLastDialogsEndUnbindsAfterTheServiceWentAway() {
        ScupDialog dialog = createdDialog();
        // Has the service go away while the dialog stays open.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(Phone.SERVICE);

        dialog.finish();
        idle();

        // Finishing the last dialog still unbinds after the service went away.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aDialogOfAnOlderServiceGetsItsGapScaledForItsButtons() {
        // An older service version makes the dialog send the gap in another way.
        device.versionCode = 1;
        ScupDialog dialog = createdDialog();

        dialog.setWidgetGap(10f);
        // Version 1 gets the gap as type 38 times 1.0584484, where the service in the setter test
        // gets the plain value as type 62.
        assertEquals(10f * 1.0584484f, (Float) sent(dialog.getId(), 38), 0.0001f);

        // Turning back off resends the gap, now times 1.2402318.
        dialog.setBackEnabled(false);
        assertEquals(10f * 1.2402318f, (Float) sent(dialog.getId(), 38), 0.0001f);
        // Type 62 is never sent to this service.
        assertNull(device.last(dialog.getId(), 62));
    }
}
