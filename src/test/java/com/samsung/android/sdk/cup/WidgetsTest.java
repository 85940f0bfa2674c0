/*
 * Checks the widgets against the DeviceService. Each widget announces itself to its dialog with a
 * class id, its setters send typed commands to the widget's own id, and the device's events reach
 * listeners by the listener's hashCode and update the widget's state. On an older service version
 * a widget registers a listener id once and keeps routing events through it.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetsTest extends OnDevice {
    /**
     * Collects a note from each listener call, so a test compares the whole order at once.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Set at the start of each test; added and toWidget read it.
     */
    private ScupDialog dialog;

    /**
     * Asserts that the dialog's latest type 32 command added this widget with this class id, and
     * returns the widget so that creation and check stay on one line.
     */
    private <W extends ScupWidgetBase> W added(W widget, int classId) {
        assertEquals(Arrays.asList(classId, (int) widget.getId()), device.last(dialog.getId(), 32).values);
        return widget;
    }

    /**
     * Widget events carry the widget's class id where dialog commands carry mode 2.
     */
    private void toWidget(ScupWidgetBase widget, int classId, int type, Object... values) throws Exception {
        deviceSends(dialog.getId(), widget.getId(), classId, type, values);
    }

    @Test
    public void eachWidgetIsAddedWithItsClassIdAndSendsItsProperties() {
        dialog = createdDialog();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        ScupButton button = added(new ScupButton(dialog), 4);
        button.setText("OK");
        ScupCheckButton check = added(new ScupCheckButton(dialog), 18);
        check.setChecked(true);
        ScupRadioButton radio = added(new ScupRadioButton(dialog), 19);
        radio.setGroupId(3);
        ScupLabel label = added(new ScupLabel(dialog), 3);
        label.setText("label");
        ScupListBox list = added(new ScupListBox(dialog), 5);
        list.addItem(1, "item");
        ScupThumbnailListBox thumbnails = added(new ScupThumbnailListBox(dialog), 7);
        thumbnails.addItem(2, image);
        ScupSlider slider = added(new ScupSlider(dialog), 10);
        slider.setMaxValue(50);
        ScupSpinner spinner = added(new ScupSpinner(dialog, ScupSpinner.STYLE_VERTICAL), 6);
        spinner.addTextItem(3, "three");
        ScupDatePicker date = added(new ScupDatePicker(dialog), 12);
        // The date goes out as month and day bytes followed by the full year as an int.
        date.setCurrentDate(3, 4, 2025);
        ScupTimePicker time = added(new ScupTimePicker(dialog), 14);
        // The third argument, true, is sent as byte 1 after the hour and minute bytes.
        time.setCurrentTime(10, 30, true);
        ScupGraph graph = added(new ScupGraph(dialog), 11);
        graph.addData(1, 5, 0xff00ff00, "x", "y");
        ScupSeparator separator = added(new ScupSeparator(dialog), 13);
        separator.setLineColor(0xff0000ff);
        ScupTextClock clock = added(new ScupTextClock(dialog), 15);
        clock.set24HourModeEnabled(true);

        assertEquals("OK", sent(button.getId(), 18));
        assertEquals((byte) 1, sent(check.getId(), 22));
        assertEquals(3, sent(radio.getId(), 28));
        assertEquals("label", sent(label.getId(), 22));
        assertEquals(Arrays.asList(1, "item"), device.last(list.getId(), 16).values);
        // A thumbnail item sends its id, the image's key cut to an int, its width, its height and
        // then a 1.
        assertEquals(Arrays.asList(2, (int) dialog.bitmapKey(image), 4, 4, 1), device.last(thumbnails.getId(), 16).values);
        assertEquals(50, sent(slider.getId(), 16));
        assertEquals(Arrays.asList(3, "three"), device.last(spinner.getId(), 16).values);
        assertEquals(Arrays.asList((byte) 3, (byte) 4, 2025), device.last(date.getId(), 17).values);
        assertEquals(Arrays.asList((byte) 10, (byte) 30, (byte) 1), device.last(time.getId(), 17).values);
        assertEquals(Arrays.asList(1, 5, 0xff00ff00, "x", "y"), device.last(graph.getId(), 22).values);
        assertEquals(0xff0000ff, sent(separator.getId(), 17));
        assertEquals((byte) 1, sent(clock.getId(), 16));
    }

    @Test
    public void aGraphsDataCommandsEndOnTheirLastValue() {
        dialog = createdDialog();
        ScupGraph graph = new ScupGraph(dialog);
        graph.addData(1, 5, 0xff00ff00, "x", "y");
        graph.setData(1, 6, 0xff00ff00, "x", "z");

        // Three ints of five bytes and "x" in five: the last value's tag, at 20, says none follows.
        assertEquals((byte) 0xC7, device.last(graph.getId(), 22).payload[20]);
        // setData's type 23 command is laid out like addData's type 22 command, so the same offset
        // holds the last value's tag.
        assertEquals((byte) 0xC7, device.last(graph.getId(), 23).payload[20]);
    }

    @Test
    public void aSliderSendsItsSnappedValueAndResendsItsMinimumOnRecovery() throws Exception {
        dialog = createdDialog();
        ScupSlider slider = new ScupSlider(dialog);
        slider.setMinValue(5);
        slider.setStep(10);

        // 37 lies 32 above the minimum, which is 3.2 steps of 10, and the value sent is 5 + 3 × 10
        // = 35.
        slider.setCurrentValue(37);
        assertEquals(35, sent(slider.getId(), 19));

        device.received.clear();
        // A type 9 recovery sent to the dialog makes the slider resend its minimum as type 17 and
        // its current value as type 19.
        deviceSends(dialog.getId(), dialog.getId(), 2, 9);
        assertEquals(5, sent(slider.getId(), 17));
        assertEquals(35, sent(slider.getId(), 19));
    }

    @Test
    public void aNullButtonTextClearsTheItemsButtonText() {
        dialog = createdDialog();
        ScupListBox list = new ScupListBox(dialog);
        list.addItem(1, "item");
        list.setItemButtonText(1, "On");

        // Clearing with null keeps null locally but sends an empty string with the item id as type
        // 27.
        list.setItemButtonText(1, null);

        assertNull(list.getItemButtonText(1));
        assertEquals(Arrays.asList(1, ""), device.last(list.getId(), 27).values);
    }

    @Test
    public void theDevicesEventsReachTheWidgetsListeners() throws Exception {
        dialog = createdDialog();
        ScupButton button = new ScupButton(dialog);
        ScupButton.ClickListener click = b -> events.add("button");
        button.setClickListener(click);
        ScupCheckButton check = new ScupCheckButton(dialog);
        ScupCheckButton.CheckedChangeListener checked = (b, isChecked) -> events.add("check " + isChecked);
        check.setCheckedChangeListener(checked);
        ScupRadioButton radio = new ScupRadioButton(dialog);
        ScupRadioButton.CheckedChangeListener radioChecked = (b, isChecked) -> events.add("radio " + isChecked);
        radio.setCheckedChangeListener(radioChecked);
        ScupLabel label = new ScupLabel(dialog);
        ScupLabel.TapListener tap = (l, x, y) -> events.add("label " + x + " " + y);
        label.setTapListener(tap);
        ScupListBox list = new ScupListBox(dialog);
        list.addItem(7, "seven");
        ScupListBox.ItemClickListener item = (l, id, index, isChecked) -> events.add("item " + id + " " + index);
        list.setItemClickListener(item);
        ScupListBox.ItemButtonStateChangeListener itemButton = (l, id, index, isChecked) -> events.add("item button " + id + " " + isChecked);
        list.setItemButtonStateChangeListener(itemButton);
        ScupThumbnailListBox thumbnails = new ScupThumbnailListBox(dialog);
        ScupThumbnailListBox.ClickListener thumbnail = (t, id) -> events.add("thumbnail " + id);
        thumbnails.setClickListener(thumbnail);
        ScupSlider slider = new ScupSlider(dialog);
        ScupSlider.ChangeListener slid = (s, value) -> events.add("slider " + value);
        slider.setChangeListener(slid);
        ScupSpinner spinner = new ScupSpinner(dialog, ScupSpinner.STYLE_HORIZONTAL);
        ScupSpinner.ClickListener spinnerClick = (s, id) -> events.add("spinner click " + id);
        spinner.setClickListener(spinnerClick);
        ScupSpinner.ChangeListener spun = (s, id) -> events.add("spinner " + id);
        spinner.setChangeListener(spun);
        ScupDatePicker date = new ScupDatePicker(dialog);
        ScupDatePicker.DateChangeListener dated = (d, month, day, year) -> events.add("date " + month + "/" + day + "/" + year);
        date.setDateChangeListener(dated);
        ScupTimePicker time = new ScupTimePicker(dialog);
        ScupTimePicker.TimeChangeListener timed = (t, hour, minute) -> events.add("time " + hour + ":" + minute);
        time.setTimeChangeListener(timed);

        // Each event names its listener by hashCode, then a byte, then the event's own values.
        toWidget(button, 4, 2, click.hashCode(), (byte) 0);
        toWidget(check, 18, 2, checked.hashCode(), (byte) 0, true);
        toWidget(radio, 19, 2, radioChecked.hashCode(), (byte) 0, true);
        toWidget(label, 3, 2, tap.hashCode(), (byte) 1, 1f, 2f);
        // Type 41 is an item click with item id 7 and index 1; type 48 is the item's button
        // changing, here to selected.
        toWidget(list, 5, 41, item.hashCode(), (byte) 0, 7, 1, false);
        toWidget(list, 5, 48, itemButton.hashCode(), (byte) 1, 7, 0, true);
        toWidget(thumbnails, 7, 2, thumbnail.hashCode(), (byte) 0, 9);
        toWidget(slider, 10, 2, slid.hashCode(), (byte) 0, 42);
        // Both spinner listeners take type 2, and only the listener id tells the click from the
        // change.
        toWidget(spinner, 6, 2, spinnerClick.hashCode(), (byte) 0, 4);
        toWidget(spinner, 6, 2, spun.hashCode(), (byte) 0, 5);
        // Month and day come as bytes and the year as an int.
        toWidget(date, 12, 2, dated.hashCode(), (byte) 0, (byte) 12, (byte) 31, 2026);
        toWidget(time, 14, 2, timed.hashCode(), (byte) 0, (byte) 23, (byte) 59);

        assertEquals(Arrays.asList("button", "check true", "radio true", "label 1.0 2.0", "item 7 1",
                "item button 7 true", "thumbnail 9", "slider 42", "spinner click 4", "spinner 5",
                "date 12/31/2026", "time 23:59"), events);
        // The events also update the widgets' state, so the getters read the event values back.
        assertTrue(check.isChecked() && radio.isChecked() && list.isItemButtonSelected(7));
        assertEquals(9, thumbnails.getFocusItem());
        assertEquals(42, slider.getCurrentValue());
        assertEquals(5, spinner.getCurrentItemId());
        assertEquals(2026, date.getYear());
        assertEquals(59, time.getCurrentMinute());
    }

    @Test
    public void anEventForAReplacedListenerIsDropped() throws Exception {
        dialog = createdDialog();
        ScupButton button = new ScupButton(dialog);
        // Only the current listener's id is accepted, so an event for the old one reaches neither
        // listener.
        ScupButton.ClickListener old = b -> events.add("old");
        button.setClickListener(old);
        button.setClickListener(b -> events.add("new"));

        toWidget(button, 4, 2, old.hashCode(), (byte) 0);

        assertTrue(events.isEmpty());
    }

    @Test
    public void checkingARadioButtonUnchecksTheOthersOfItsGroup() {
        dialog = createdDialog();
        ScupRadioButton first = new ScupRadioButton(dialog);
        // These two stay in the default group; only otherGroup moves to group 2.
        ScupRadioButton second = new ScupRadioButton(dialog);
        ScupRadioButton otherGroup = new ScupRadioButton(dialog);
        otherGroup.setGroupId(2);

        first.setChecked(true);
        otherGroup.setChecked(true);
        // Checking second unchecks first, which shares its group, and leaves group 2 alone.
        second.setChecked(true);

        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        assertTrue(otherGroup.isChecked());
    }

    @Test
    public void onAnOlderServiceEventsComeThroughTheListenerIdTheWidgetRegistered() throws Exception {
        // With version 1 the slider sends a listener id as type 24 when it is created, before any
        // listener is set.
        device.versionCode = 1;
        dialog = createdDialog();
        ScupSlider slider = new ScupSlider(dialog);
        int registered = (Integer) sent(slider.getId(), 24);
        slider.setChangeListener((s, value) -> events.add("slider " + value));

        // The event uses the id sent at creation and still reaches the listener set later.
        toWidget(slider, 10, 2, registered, (byte) 0, 17);

        assertEquals(Arrays.asList("slider 17"), events);
        // Setting the listener sent no second type 24.
        assertEquals(1, device.commands(slider.getId(), 24).size());
    }
}
