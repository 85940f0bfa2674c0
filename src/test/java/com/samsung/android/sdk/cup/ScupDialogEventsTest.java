/*
 * Drives a dialog from the device side and checks what reaches the app. Each test has the
 * DeviceService send commands to the dialog, runs the looper, then looks at the notes in events,
 * at the dialog's state or at the commands the dialog sent back. A command names the listener it
 * is meant for by that listener's hashCode, so an id that matches no listener is dropped.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.DeviceService;

public class ScupDialogEventsTest extends OnDevice {
    private final List<String> events = new ArrayList<String>();

    /** A dialog that notes what the device tells it. */
    private class NotingDialog extends ScupDialog {
        NotingDialog() {
            super(app);
        }

        @Override
        protected void onPause() {
            events.add("pause");
        }

        @Override
        protected void onResume() {
            events.add("resume");
        }

        /**
         * Calls the base method after noting, so the dialog's own destroy handling still runs; the
         * test then finds the dialog destroyed.
         */
        @Override
        protected void onDestroy() {
            events.add("destroy");
            super.onDestroy();
        }

        @Override
        protected void onScreenChanged(float width, float height, int widthPixel, int heightPixel) {
            events.add("screen " + width + " " + height + " " + widthPixel + " " + heightPixel);
        }
    }

    private NotingDialog notingDialog() {
        NotingDialog dialog = new NotingDialog();
        idle();
        return dialog;
    }

    /**
     * Mode 2, with the dialog's id as both the dialog id and the widget id, addresses the dialog
     * itself rather than one of its widgets.
     */
    private void toDialog(ScupDialog dialog, int type, Object... values) throws Exception {
        deviceSends(dialog.getId(), dialog.getId(), 2, type, values);
    }

    @Test
    public void theBackKeyFinishesADialogWithoutAListener() throws Exception {
        ScupDialog dialog = createdDialog();
        short id = dialog.getId();

        // Listener id 0 with no back listener set: the dialog finishes itself and sends the same
        // type 1, mode 2 command that finish sends.
        toDialog(dialog, 3, 0, (byte) 0);

        assertEquals(2, device.last(id, 1).mode);
        assertTrue(dialog.isDestroyed());
    }

    @Test
    public void buttonsBackKeyAndGesturesReachTheirListeners() throws Exception {
        ScupDialog dialog = createdDialog();
        ScupDialog.ActionButtonClickListener action = d -> events.add("action");
        ScupDialog.TitleButtonClickListener title = d -> events.add("title");
        ScupDialog.BackPressedListener back = d -> events.add("back");
        ScupDialog.GestureListener gestures = new ScupDialog.GestureListener() {
            @Override
            public void onSingleTap(ScupDialog d, float x, float y) {
                events.add("tap " + x + " " + y);
            }

            @Override
            public void onDoubleTap(ScupDialog d, float x, float y) {
                events.add("double tap " + x + " " + y);
            }
        };
        dialog.setActionButtonClickListener(action);
        dialog.setTitleButtonClickListener(title);
        dialog.setBackPressedListener(back);
        dialog.setGestureListener(gestures);
        dialog.setUpdateCompleteListener((d, tag) -> events.add("updated " + tag));

        toDialog(dialog, 2, action.hashCode(), (byte) 0);
        // One past the listener's id matches no listener, so only one action note appears.
        toDialog(dialog, 2, action.hashCode() + 1, (byte) 0);
        toDialog(dialog, 10, title.hashCode(), (byte) 0);
        toDialog(dialog, 3, back.hashCode(), (byte) 0);
        // The byte picks the gesture, 1 for a single tap and 2 for a double tap, and x and y
        // follow.
        toDialog(dialog, 4, gestures.hashCode(), (byte) 1, 1.5f, 2.5f);
        toDialog(dialog, 4, gestures.hashCode(), (byte) 2, 3f, 4f);
        // Update completion echoes the listener id the dialog sent in its type 60 command, plus
        // the tag.
        toDialog(dialog, 17, sent(dialog.getId(), 60), (byte) 0, "step");

        assertEquals(Arrays.asList("action", "title", "back", "tap 1.5 2.5", "double tap 3.0 4.0", "updated step"), events);
        assertFalse(dialog.isDestroyed());
    }

    @Test
    public void theScreenChangeLogPauseResumeAndDestroyReachTheDialog() throws Exception {
        NotingDialog dialog = notingDialog();

        // Of the three floats and two ints, onScreenChanged gets the first two floats and the two
        // ints; the third float is not passed on.
        toDialog(dialog, 16, 4f, 1.5f, 200f, 320, 120);
        // A type 15 command writes its message to the Android log under the tag it carries.
        toDialog(dialog, 15, (byte) 1, "DeviceLog", "low battery");
        // Types 7, 8 and 6 call onPause, onResume and onDestroy in turn.
        toDialog(dialog, 7);
        toDialog(dialog, 8);
        toDialog(dialog, 6);

        assertEquals(Arrays.asList("screen 4.0 1.5 320 120", "pause", "resume", "destroy"), events);
        assertEquals(320, dialog.getScreenWidthPixel());
        assertEquals("low battery", ShadowLog.getLogsForTag("DeviceLog").get(0).msg);
        assertTrue(dialog.isDestroyed());
    }

    @Test
    public void aBitmapRequestIsAnsweredWithItsPixelsInChunks() throws Exception {
        ScupDialog dialog = createdDialog();
        short id = dialog.getId();
        Bitmap image = Bitmap.createBitmap(432, 128, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(0x40, 0x80, 0xc0));
        dialog.setBackgroundImage(image);
        // Setting the image sent the bitmap's key as the first value of a type 17 command, and the
        // device asks for the pixels by that key.
        int key = (Integer) sent(id, 17);

        toDialog(dialog, 11, key);

        // The answer header gives the key, then 432 and 128, a row of 432 × 2 = 864 bytes and a
        // total of 864 × 128 = 110592 bytes.
        assertEquals(Arrays.asList(key, (byte) 3, 432, 128, 864, 110592, (byte) 0), device.last(id, 36).values);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        List<Integer> sizes = new ArrayList<Integer>();
        for (DeviceService.Command chunk : device.commands(id, 37)) {
            int size = (Integer) chunk.values.get(1);
            sizes.add(size);
            // Each chunk's pixel bytes start ten bytes into its payload, after the values that
            // come before them.
            pixels.write(chunk.payload, 10, size);
        }
        // Three full chunks of 32640 bytes plus 12672 make 110592, the whole image.
        assertEquals(Arrays.asList(32640, 32640, 32640, 12672), sizes);
        assertArrayEquals(ScupSpiCodec.encode(image, 28), pixels.toByteArray());

        // A second request for the same key sends no more chunks.
        toDialog(dialog, 11, key);
        assertEquals(4, device.commands(id, 37).size());
    }

    /**
     * Runs with native graphics so the received bitmap holds real pixels that getPixel can read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCaptureArrivesInSegmentsAsOneBitmap() throws Exception {
        ScupDialog dialog = createdDialog();
        List<Bitmap> captured = new ArrayList<Bitmap>();
        dialog.requestCapture((d, bitmap) -> captured.add(bitmap));
        // One full 432 by 128 frame at two bytes a pixel, 110592 bytes.
        byte[] frame = new byte[432 * 128 * 2];
        for (int i = 0; i < frame.length; i += 2) {
            frame[i] = 0x1f; // blue, as RGB 565
        }

        for (int offset = 0; offset < frame.length; offset += 32640) {
            int size = Math.min(32640, frame.length - offset);
            // Each segment carries the count of bytes still to come after it, its size, then its
            // bytes. At offsets 0, 32640, 65280 and 97920 the counts left are 77952, 45312, 12672
            // and 0.
            toDialog(dialog, 13, frame.length - offset - size, size, Arrays.copyOfRange(frame, offset, offset + size));
            // The bitmap is handed over only with the segment that leaves nothing to come.
            assertEquals(offset + size == frame.length ? 1 : 0, captured.size());
        }

        Bitmap bitmap = captured.get(0);
        assertEquals(432, bitmap.getWidth());
        assertEquals(128, bitmap.getHeight());
        // The last pixel being blue shows that every segment landed in place.
        assertEquals(Color.BLUE, bitmap.getPixel(431, 127));
    }

    @Test
    public void aBrokenCaptureSegmentIsDropped() throws Exception {
        ScupDialog dialog = createdDialog();
        List<Bitmap> captured = new ArrayList<Bitmap>();
        dialog.requestCapture((d, bitmap) -> captured.add(bitmap));

        // This segment claims nothing is left to come after only four bytes, far short of a frame,
        // and no bitmap is delivered.
        toDialog(dialog, 13, 0, 4, new byte[4]);

        assertTrue(captured.isEmpty());
    }

    @Test
    public void recoveryResendsEverySettingAndWidget() throws Exception {
        ScupDialog dialog = createdDialog();
        short id = dialog.getId();
        dialog.setTitle("Title");
        dialog.setBackgroundColor(0xff102030);
        ScupButton button = new ScupButton(dialog);
        button.setText("OK");
        // Clears the log so that the assertions see only what recovery resends.
        device.received.clear();

        // Type 9 makes the dialog send its settings and widgets again.
        toDialog(dialog, 9);

        // On recovery the title comes as type 19, not as the type 18 that setTitle sends.
        assertEquals("Title", sent(id, 19));
        assertEquals(0xff102030, sent(id, 16));
        // The button is added again with its class id 4 and its widget id.
        assertEquals(Arrays.asList(4, (int) button.getId()), device.last(id, 32).values);
        assertEquals("OK", sent(button.getId(), 18));
        assertTrue(device.last(id, 23) != null && device.last(id, 24) != null);
        // The resend ends with a mode 2, type 3 command.
        DeviceService.Command last = device.received.get(device.received.size() - 1);
        assertEquals(Arrays.asList(2, 3), Arrays.asList(last.mode, last.type));
    }
}
