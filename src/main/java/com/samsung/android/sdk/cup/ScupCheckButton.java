package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A check button widget. A {@link CheckedChangeListener} is notified when the checked state changes.
 *
 */
public class ScupCheckButton extends ScupWidgetBase {
    /**
     * Interface definition for a callback to be invoked when the checked state of
     * the button changes.
     */
    public interface CheckedChangeListener {
        void onCheckedChange(ScupCheckButton checkButton, boolean isChecked);
    }

    /**
     * button state normal.
     */
    public static final int STATE_NORMAL          = 0;
    /**
     * button state push.
     */
    public static final int STATE_PUSH            = 1;
    /**
     * button state disable.
     */
    public static final int STATE_DISABLE         = 2;
    /**
     * button state checked normal.
     */
    public static final int STATE_CHECKED_NORMAL  = 3;
    /**
     * button state checked push.
     */
    public static final int STATE_CHECKED_PUSH    = 4;
    /**
     * button state checked disable.
     */
    public static final int STATE_CHECKED_DISABLE = 5;
    /**
     * Maximum button state
     */
    public static final int STATE_MAX             = 6;

    /**
     * check position left.
     */
    public static final int CHECK_POSITION_LEFT   = 1;
    /**
     * check position right.
     */
    public static final int CHECK_POSITION_RIGHT  = 2;
    /**
     * check above text.
     */
    public static final int CHECK_POSITION_ABOVE  = 3;
    /**
     * check below text.
     */
    public static final int CHECK_POSITION_BELOW  = 4;

    private static final String TAG = ScupCheckButton.class.getSimpleName();

    private int                     alignment;
    private String                  text;
    private final int[]             textColors;
    private final int[]             backgroundColors;
    private final long[]            backgroundImageIds;
    private final Bitmap[]          backgroundImages;
    private float                   textSize;
    private int                     checkPosition;
    private boolean                 enabled;
    private boolean                 checked;
    /**
     * Registered on the remote side while getProtocolVersion() is at most 1. Its hashCode is the id
     * sent with command 21, and dispatch matches incoming listener events against it before
     * forwarding them to checkedChangeListener. destroy() sets it to null, after which such events
     * are logged and dropped.
     */
    private CheckedChangeListener   defaultCheckedChangeListener = new CheckedChangeListener() {
        @Override
        public void onCheckedChange(ScupCheckButton scupCheckButton, boolean isChecked) {
          // Do Nothing
        }
    };

    /**
     * The application's callback, which may be null. When getProtocolVersion() is above 1, this
     * listener's own hashCode is sent and matched instead of the default listener's.
     */
    private CheckedChangeListener checkedChangeListener;

    public ScupCheckButton(ScupDialog dialog) {
        // 18: class id of the check button
        super(dialog, 18);
        // Alignment must be a multiple of 16 from 16 to 240 (see setAlignmentInternal), so this
        // default is the largest accepted value.
        alignment = 240;
        text = null;
        textColors = new int[STATE_MAX];
        backgroundColors = new int [STATE_MAX];
        backgroundImageIds = new long[STATE_MAX];
        backgroundImages = new Bitmap[STATE_MAX];
        // Must stay within (0, 70], the range setTextSizeInternal accepts, because syncState
        // resends it through that check.
        textSize = 5.5555F;
        checkPosition = CHECK_POSITION_LEFT;
        enabled = true;
        checked = false;
        // Every state starts white on black. setTextColor(int) compares against these arrays, so
        // it skips the send only when all six already hold the colour.
        for (int i = 0; i < STATE_MAX; i++) {
            textColors[i] = Color.WHITE;
            backgroundColors[i] = Color.BLACK;
        }
        // With a widget count of at most 1, the default listener's id is registered immediately.
        // Otherwise nothing is sent until setCheckedChangeListener or syncState runs.
        if (getProtocolVersion() <= 1) {
            syncCheckedChangeListener();
        }

    }

    /**
     * Destroy CheckButton.
     *
     * <p>This function is called when application doesn't use CheckButton any more.</p>
     */
    @Override
    public void destroy() {
        // Only the Bitmap references are released; backgroundImageIds keep their values.
        for (int i = 0; i < backgroundImageIds.length; i++) {
            backgroundImages[i] = null;
        }
        defaultCheckedChangeListener = null;
        super.destroy();
    }

    /**
     * Must match the class id passed to super and written in every header of this class (18).
     */
    @Override
    int getClassId() {
        return 18;
    }

    /**
     * Set the text according to string resource ID.
     *
     * @param resId The ID of resource for a text
     */
    public void setText(int resId) {
        setText(getString(resId));
    }

    /**
     * Set the text. If text is null or empty string, the text will be deleted.
     *
     * @param text text's text
     * @see #getText
     */
    public void setText(String text) {
        setTextInternal(text, false);
    }

    /**
     * Sends the text when it changes or, with isSync, whenever it is non-null. Null clears the
     * text and goes out as an empty string, but only if a text was set before; when both are null
     * nothing is sent, even during a sync. An empty string is stored and sent as is.
     */
    private void setTextInternal(String text, boolean isSync) {
        if (text == null && this.text == null) {
            // None
        } else if (text == null) {
            this.text = text;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 18, 18);
                cmd.writeString("", false);
                cmd.flush();
            }
        } else {
            if (this.text == null) {
                // Pass
            } else if (this.text != null) {
                if (isSync) {
                    // Pass
                } else {
                    // Outside a sync, an equal string returns early without a send.
                    if (text.compareTo(this.text) != 0) {
                        // Pass
                    } else {
                        return;
                    }
                }
            }
            this.text = text;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 18, 18);
                cmd.writeString(text, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the text of Button.
     *
     * @return current text
     * @see #setText
     */
    public String getText() {
        return text;
    }

    /**
     * Set the text color of button for all states.
     *
     * @param color text color
     */
    public void setTextColor(int color) {
        // The send is skipped only if all six states already hold this colour. A single differing
        // state is enough to overwrite all six.
        boolean isDiff = false;
        for (int i = 0; i < STATE_MAX; i++) {
            if (textColors[i] != color) {
                isDiff = true;
                break;
            }
        }
        if (isDiff) {
            for (int i = 0; i < STATE_MAX; i++) {
                textColors[i] = color;
            }
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                // A single colour uses its own command carrying one int, not the six-element array
                // that setTextColor(int[]) sends.
                cmd.writeHeader(getDialogId(), getId(), 18, 23);
                cmd.writeInt(color, false);
                cmd.flush();
            }
        }
    }

    /**
     * Set the text colors of button for each state.
     *
     * @param colors int array which order follow by STATE_NORMAL, STATE_PUSH, STATE_DISABLE, STATE_CHECKED_NORMAL, STATE_CHECKED_PUSH,  STATE_CHECKED_DISABLE
     * @see #getTextColor
     */
    public void setTextColor(int[] colors) {
        setTextColorsInternal(colors, false);
    }

    /**
     * colors must be non-null with exactly STATE_MAX entries in STATE_* order, otherwise this
     * throws. Values are copied element by element into textColors, so later changes to the
     * caller's array are not seen.
     */
    private void setTextColorsInternal(int[] colors, boolean isSync) {
        if (colors != null && colors.length == STATE_MAX) {
            boolean isDiff = false;
            for (int i = 0; i < STATE_MAX; i++) {
                if (textColors[i] != colors[i]) {
                    isDiff = true;
                    break;
                }
            }
            if (isSync || isDiff) {
                for (int i = 0; i < STATE_MAX; i++) {
                    textColors[i] = colors[i];
                }
                CommandBuffer cmd = getCommand();
                if (cmd != null) {
                    cmd.writeHeader(getDialogId(), getId(), 18, 19);
                    cmd.writeIntArray(colors, false);
                    cmd.flush();
                }
            }
        } else {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }
    }

    /**
     * Returns the text colors of button.
     *
     * @return color.
     * @see #setTextColor
     */
    public int[] getTextColor() {
        // Returns a copy, so callers cannot change the stored colours.
        return textColors.clone();
    }

    /**
     * Set the text sizes of button.
     *
     * @param size    button's text size
     * @see #getTextSize
     */
    public void setTextSize(float size) {
        setTextSizeInternal(size, false);
    }

    private void setTextSizeInternal(float size, boolean isSync) {
        // The accepted range is (0, 70]; zero and negative sizes throw.
        if (size <= 0 || size > TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }
        // With isSync an unchanged size is still resent.
        if (isSync || textSize != size) {
            textSize = size;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                // With a widget count below 2, the size goes out as a density-scaled int under
                // command 20; otherwise it goes out as the raw float under command 28.
                if(getProtocolVersion() < 2) {
                    cmd.writeHeader(getDialogId(), getId(), 18, 20);
                    cmd.writeInt((int) scaleDensity(textSize), false);
                } else {
                    cmd.writeHeader(getDialogId(), getId(), 18, 28);
                    cmd.writeFloat(textSize, false);
                }
                cmd.flush();
            }
        }
    }

    /**
     * Returns the text size of button.
     *
     * @return text size of button
     * @see #setTextSize
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Set the background color of button. If you want to set the set the background color of each state, use the {@link #setBackgroundColor(int[])}.
     *
     * @param color background color
     * @see #setBackgroundColor(int[])
     */
    @Override
    public void setBackgroundColor(int color) {
        // Unlike the per-state setter, this always forwards to the base class without comparing
        // and never sends the six-colour array command.
        for(int i = 0; i < STATE_MAX; i++) {
            backgroundColors[i] = color;
        }
        super.setBackgroundColor(color);
    }

    /**
     * Sets the background color of each button state.
     *
     * @param colors color int array which order follow by STATE_NORMAL, STATE_PUSH, STATE_DISABLE, STATE_CHECKED_NORMAL, STATE_CHECKED_PUSH,  STATE_CHECKED_DISABLE
     * @see #setBackgroundColor(int)
     */
    public void setBackgroundColor(int[] colors) {
        setBackgroundColorsInternal(colors, false);
    }

    private void setBackgroundColorsInternal(int[] colors, boolean isSync) {
        // Null or wrong-length arrays throw. The comparison and copy below rely on exactly
        // STATE_MAX entries.
        if (colors == null || (colors != null && colors.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        } else {
            boolean isDiff = false;
            for (int i = 0; i < STATE_MAX; i++) {
                if (backgroundColors[i] != colors[i]) {
                    isDiff = true;
                    break;
                }
            }
            if (isSync || isDiff) {
                // Copies the values, so the caller's array can be reused afterwards.
                System.arraycopy(colors, 0, backgroundColors, 0, colors.length);
                CommandBuffer cmd = getCommand();
                if (cmd != null) {
                    cmd.writeHeader(getDialogId(), getId(), 18, 16);
                    cmd.writeIntArray(colors, false);
                    cmd.flush();
                }
            }
        }
    }

    /**
     * Set the background image of button. If you want to set the background image of each button state, use the {@link #setBackgroundImage(Bitmap[])} or {@link #setBackgroundImage(int[])}.
     *
     * @param bitmap background image
     * @see #setBackgroundImage(Bitmap[])
     * @see #setBackgroundImage(int[])
     */
    @Override
    public void setBackgroundImage(Bitmap bitmap) {
        // Uses the same bitmap for all six states and goes through the per-state path, so the base
        // class setter is not called.
        Bitmap[] bitmaps = new Bitmap[STATE_MAX];
        for(int i = 0; i < STATE_MAX; i++) {
            bitmaps[i] = bitmap;
        }
        setBackgroundImagesInternal(bitmaps, false);
    }

    /**
     * Set the background images of button for each button state. Arguments are objects of {@link android.graphics.Bitmap  bitmap}.
     *
     * @param bitmaps Array of Bitmap. Order follow by STATE_NORMAL, STATE_PUSH, STATE_DISABLE, STATE_CHECKED_NORMAL, STATE_CHECKED_PUSH, STATE_CHECKED_DISABLE
     * @see #setBackgroundImage(Bitmap)
     * @see #setBackgroundImage(int[])
     */
    public void setBackgroundImage(Bitmap[] bitmaps) {
        setBackgroundImagesInternal(bitmaps, false);
    }

    private void setBackgroundImagesInternal(Bitmap[] bitmaps, boolean isSync) {
        if (bitmaps == null || (bitmaps != null && bitmaps.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of bitmap must be " + STATE_MAX);
        } else {
            // Every bitmap is registered before comparing, even when nothing ends up being sent.
            // Changes are detected by registered id, not by Bitmap identity, and the long id is
            // narrowed to int for the comparison and the send.
            boolean isEqual = true;
            int[] backgroundIds = new int[bitmaps.length];
            for(int i = 0; i < bitmaps.length; i++) {
                backgroundIds[i] = (int)super.registerBitmap(bitmaps[i]);
                if (backgroundImageIds[i] != backgroundIds[i]) {
                    isEqual = false;
                }
            }
            // On a change, both the id array and the Bitmap array are replaced as a whole.
            // backgroundImages is what syncState resends.
            if (isSync || !isEqual) {
                for(int i = 0; i < bitmaps.length; i++) {
                    backgroundImageIds[i] = backgroundIds[i];
                    backgroundImages[i] = bitmaps[i];
                }
                CommandBuffer cmd = getCommand();
                if (cmd != null) {
                    cmd.writeHeader(getDialogId(), getId(), 18, 17);
                    cmd.writeBitmaps(backgroundIds, bitmaps, false);
                    cmd.flush();
                }
            }
        }
    }

    /**
     * Set the background image of button. If you want to set the background image of each button state, use the {@link #setBackgroundImage(Bitmap[])} or {@link #setBackgroundImage(int[])}.
     *
     * @param resId background image's drawable resource ID
     * @see #setBackgroundImage(Bitmap[])
     * @see #setBackgroundImage(int[])
     */
    @Override
    public void setBackgroundImage(int resId) {
        // Each resource id is resolved by setBackgroundImage(int[]), which calls getBitmap once
        // per state, so six calls are made here for one id.
        int[] resIds = new int[STATE_MAX];
        for(int i = 0; i < STATE_MAX; i++) {
            resIds[i] = resId;
        }
        setBackgroundImage(resIds);
    }

    /**
     * Sets the background image of each button state.
     *
     * @param imgResIds drawable resource ID array. Order follow by STATE_NORMAL, STATE_PUSH, STATE_DISABLE, STATE_CHECKED_NORMAL, STATE_CHECKED_PUSH, STATE_CHECKED_DISABLE
     * @see #setBackgroundImage(Bitmap)
     * @see #setBackgroundImage(Bitmap[])
     */
    public void setBackgroundImage(int[] imgResIds) {
        if (imgResIds == null || (imgResIds != null && imgResIds.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of imgResIds must be " + STATE_MAX);
        } else {
            Bitmap[] icons = new Bitmap[STATE_MAX];
            for(int i = 0; i < imgResIds.length; i++) {
                icons[i] =  getBitmap(imgResIds[i]);
            }
            setBackgroundImage(icons);
        }
    }

    /**
     * Register a callback to be invoked when the checked state of the button changes.
     *
     * @param listener The callback that will run
     */
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        // With a widget count of at most 1, the listener is only stored: the remote side keeps the
        // default listener's id, and dispatch forwards events to this field. Otherwise the
        // listener's hashCode is sent, or 0 for null.
        if (getProtocolVersion() <= 1) {
            checkedChangeListener = listener;
        } else {
            checkedChangeListener = listener;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 18, 21);
                cmd.writeInt(listener != null ? listener.hashCode() : 0, false);
                cmd.flush();
            }
        }
    }

    /**
     * Registers the hashCode of defaultCheckedChangeListener, or sends 0 once destroy() has
     * cleared it.
     */
    private void syncCheckedChangeListener() {
        CommandBuffer cmd = getCommand();
        if (cmd != null) {
            cmd.writeHeader(getDialogId(), getId(), 18, 21);
            cmd.writeInt(defaultCheckedChangeListener != null ? defaultCheckedChangeListener.hashCode() : 0, false);
            cmd.flush();
        }
    }

    /**
     * Sets the alignment of the check button widget.
     *
     * @param align align
     */
    public void setAlignment(int align) {
        setAlignmentInternal(align, false);
    }

    private void setAlignmentInternal(int align, boolean isSync) {
        // Accepts 16, 32, ... up to 240. For example, 40 throws because 40 % 16 = 8.
        if (align < 16 || align > 240 || align % 16 != 0) {
            throw new IllegalArgumentException("The align is invalid");
        } else if (alignment != align || isSync) {
            alignment = align;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 18, 24);
                cmd.writeInt(align, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the align of checked.
     *
     * @return align
     * @see #setAlignment
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets the position of checked.
     *
     * @param pos check position
     */
    public void setCheckPosition(int pos) {
        setCheckPositionInternal(pos, false);
    }

    private void setCheckPositionInternal(int pos, boolean isSync) {
        // Accepts 1 to 4, CHECK_POSITION_LEFT through CHECK_POSITION_BELOW.
        if (pos < CHECK_POSITION_LEFT || pos > CHECK_POSITION_BELOW) {
            throw new IllegalArgumentException("The position is invalid");
        } else if (checkPosition != pos || isSync) {
            checkPosition = pos;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 18, 26);
                cmd.writeInt(pos, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the position of checked.
     *
     * @return check position
     * @see #setCheckPosition
     */
    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Enable the checked box.
     *
     * @param enabled True if the checked box is enabled, false otherwise
     * @see #isEnabled
     */
    public void setEnabled(boolean enabled) {
        setEnabledInternal(enabled, false);
    }

    private void setEnabledInternal(boolean enabled, boolean isSync) {
        // Sends only on a change unless syncing. The flag goes out as one byte, 1 or 0.
        if (isSync || this.enabled != enabled) {
            this.enabled = enabled;
            byte flag = (byte)(enabled ? 1 : 0);
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 18, 27);
                cmd.writeByte(flag, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the enabled status.
     *
     * @return true if the widget is enabled, false otherwise
     * @see #setEnabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the state of the CheckBox.
     *
     * @param checked true to check the box
     */
    public void setChecked(boolean checked) {
        // There is no change check, so the state is always sent; syncState relies on this to
        // resend it.
        this.checked = checked;
        byte flag = (byte)(checked ? 1 : 0);
        CommandBuffer cmd = getCommand();
        if (cmd != null) {
            cmd.writeHeader(getDialogId(), getId(), 18, 22);
            cmd.writeByte(flag, false);
            cmd.flush();
        }
    }

    /**
     * Returns the current status of the CheckBox.
     *
     * @return checked
     */
    public boolean isChecked() {
        return checked;
    }

    // Value type codes read from the buffer: 1 = byte, 3 = int
    @Override
    int dispatch(int instanceId, int classId, int commandId, ByteBuffer buffer, int index) {
        // Mismatched class or instance ids are only logged, and index comes back unchanged, so no
        // bytes count as consumed.
        if (classId != 18) {
            Log.e(TAG, "Dispatch failed. classId = 18, dispatch classId = " + classId);
        } else if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
        } else {
            // Each value in the buffer is a type byte followed by the value. On a type mismatch
            // only the type byte is skipped and parsing stops, so the returned index marks where
            // reading ended. Unknown command ids consume nothing.
            switch (commandId) {
                // Updates the stored state from the remote side without calling any listener.
                case 3: // checked state update
                    if (CommandBuffer.readType(buffer, index) != 1) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                        index++;
                    } else {
                        index++;
                        boolean checkedValue = CommandBuffer.readByte(buffer, index) != 0;
                        index++;
                        this.checked = checkedValue;
                    }
                    break;
                case 2: // listener event
                    // Events are rejected before parsing when the listener they would be matched
                    // against is missing, so index stays at the first value.
                    if (getProtocolVersion() <= 1) {
                        if (defaultCheckedChangeListener == null) {
                            Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                            break;
                        }
                    } else if (checkedChangeListener == null) {
                        Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                        break;
                    }
                    if (CommandBuffer.readType(buffer, index) != 3) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                        index++;
                    } else {
                        index++;
                        int id = CommandBuffer.readInt(buffer, index);
                        index += 4;
                        if (CommandBuffer.readType(buffer, index) != 1) {
                            Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                            index++;
                        } else {
                            index++;
                            byte listenerType = CommandBuffer.readByte(buffer, index);
                            index++;
                            if (CommandBuffer.readType(buffer, index) != 1) {
                                Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                index++;
                            } else {
                                index++;
                                byte isChecked = CommandBuffer.readByte(buffer, index);
                                index++;
                                if (getProtocolVersion() <= 1) {
                                    // The event is accepted only when the id matches the default
                                    // listener and listenerType is 0. checkedChangeListener may be
                                    // null, in which case only the state is stored.
                                    if (defaultCheckedChangeListener != null && defaultCheckedChangeListener.hashCode() == id && listenerType == 0) {
                                        this.checked = isChecked != 0;
                                        if (checkedChangeListener != null) {
                                            checkedChangeListener.onCheckedChange(this, this.checked);
                                        }
                                    } else {
                                        Log.i(TAG, "Button Click Listener : Id isn't equal. " + defaultCheckedChangeListener.hashCode() + "/" + id);
                                    }
                                } else {
                                    // Here the id must match the application listener's own
                                    // hashCode.
                                    if (checkedChangeListener != null && checkedChangeListener.hashCode() == id && listenerType == 0) {
                                        this.checked = isChecked != 0;
                                        checkedChangeListener.onCheckedChange(this, this.checked);
                                    } else {
                                        Log.i(TAG, "Button Click Listener : Id isn't equal. " + checkedChangeListener.hashCode() + "/" + id);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return index;
    }

    /**
     * Resends every property with isSync true, so unchanged values are still written. setChecked
     * has no isSync flag because it always sends.
     */
    @Override
    void syncState() {
        super.syncState();
        setEnabledInternal(enabled, true);
        setChecked(checked);
        setAlignmentInternal(alignment, true);
        setCheckPositionInternal(checkPosition, true);
        setTextInternal(text, true);
        setTextColorsInternal(textColors, true);
        setTextSizeInternal(textSize, true);
        setBackgroundColorsInternal(backgroundColors, true);
        setBackgroundImagesInternal(backgroundImages, true);
        if (getProtocolVersion() <= 1) {
            if (checkedChangeListener != null) {
                // Resends the default listener id 100 ms later through a Handler created on the
                // calling thread, which needs a Looper there. This only happens when an
                // application listener is set, whereas the constructor sends the id
                // unconditionally.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncCheckedChangeListener();
                    }
                }, 100L);
            }
        } else {
            setCheckedChangeListener(checkedChangeListener);
        }
    }
}
