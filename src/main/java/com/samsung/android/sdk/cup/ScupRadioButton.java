package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * ScupRadioButton is a two-states widget : checked and unchecked. ScupRadioButtons with the same
 * group id can be clustered in order to do mutually exclusive selection.
 * It can have 6 states &#47; {@link #STATE_NORMAL}, {@link #STATE_PUSH}, {@link #STATE_DISABLE},
 * {@link #STATE_CHECKED_NORMAL}, {@link #STATE_CHECKED_PUSH} and {@link #STATE_CHECKED_DISABLE} &#47;
 * Text style and background style can be different depending on radio button states.
 * The position of the radio relative to the text can be changed by {@link #setRadioPosition(int)}.
 */
public class ScupRadioButton extends ScupWidgetBase {

    // STATE
    /** The state of a widget that is enabled and not checked. */
    public static final int STATE_NORMAL = 0;

    /** The state of a widget that is pressed and not checked. */
    public static final int STATE_PUSH = 1;

    /** The state of a widget that is disabled and not checked. */
    public static final int STATE_DISABLE = 2;

    /** The state of a widget that is enabled and checked. */
    public static final int STATE_CHECKED_NORMAL = 3;

    /** The state of a widget that is pressed and checked. */
    public static final int STATE_CHECKED_PUSH = 4;

    /** The state of a widget that is disabled and checked. */
    public static final int STATE_CHECKED_DISABLE = 5;

    /** the maximum state size */
    public static final int STATE_MAX = 6;

    /** Radio on the left of the text */
    public static final int RADIO_POSITION_LEFT  = 1;
    /** Radio on the right of the text */
    public static final int RADIO_POSITION_RIGHT = 2;
    /** Radio above the text */
    public static final int RADIO_POSITION_ABOVE = 3;
    /** Radio below the text */
    public static final int RADIO_POSITION_BELOW = 4;

    @SuppressWarnings("unused")
	private static final String TAG = ScupRadioButton.class.getSimpleName();

    private CheckedChangeListener checkedListener;
    private CheckedChangeListener defaultCheckedListener = new CheckedChangeListener() {
        public void onCheckedChange(ScupRadioButton button, boolean checked) {}
    };

    private int alignment = 240;
    private String text = null;
    private final int[] textColors = new int[STATE_MAX];
    private final int[] backgroundColors = new int[STATE_MAX];
    private final long[] backgroundImageIds = new long[STATE_MAX];
    private final Bitmap[] backgroundImages = new Bitmap[STATE_MAX];
    private float textSize = 5.5555f;
    private int radioPosition = RADIO_POSITION_LEFT;
    private boolean enabled = true;
    private boolean checked = false;
    private boolean suppressCheckCallback = false;
    private boolean lastChecked = false;
    private int groupId = 1;

    /**
     * Create ScupRadioButton
     *
     * @param parent parent ScupDialog
     */
    public ScupRadioButton(ScupDialog parent) {
        // Registers as class 19, the same value getClassId returns and dispatch checks incoming
        // events against.
        super(parent, 19);

        // Every state starts as white text on a black background, so the per-state arrays never
        // hold zeros before the first setter call.
        for (int i=0; i < STATE_MAX; i++) {
            textColors[i]       = Color.WHITE;
            backgroundColors[i] = Color.BLACK;
        }

        // With a widget count of 1 or less, the remote side is bound to the internal default
        // listener's hash code at once. A user listener set later is only stored locally and is
        // reached through that default binding in dispatch.
        if (this.getProtocolVersion() <= 1) {
            syncDefaultListener();
        }
    }

    /**
     * The destroy() method recycles a RadioButton
     *
     */
    @Override
    public void destroy() {
        // Only the bitmap references are dropped. The ids in backgroundImageIds stay as they were.
        for(int i=0; i < backgroundImageIds.length; i++) {
            this.backgroundImages[i] = null;
        }
        // With the default listener null, the single-widget branch of dispatch logs and ignores
        // check events, and syncState no longer re-registers it.
        this.defaultCheckedListener = null;

        super.destroy();
    }

    /**
     * Gets the class id
     *
     * @return class id
     */
    @Override
    int getClassId() {
        return 19;
    }

    /**
     * Sets the text to display in this RadioButton
     *
     * @param resId the resource id
     */
    public void setText(int resId) {
        setText(getString(resId));
    }

    /**
     * Sets the text to display in this RadioButton
     *
     * @param text The text to be displayed
     */
    public void setText(String text) {
        applyText(text, false);
    }

    /**
     * Apply the text to display in this RadioButton
     */
    private void applyText(String text, boolean isSyncFunction) {

        // Four cases: null to null sends nothing, clearing sends an empty string, the first text
        // is always sent, and text to text is sent only when it differs or during sync.
        if ((text == null) && (this.text == null)) {
            /*
             * Nothing to do
             */
            return;

        } else if (text == null) {
            this.text = text;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
               cmdBuffer.writeHeader(getDialogId(), getId(), 19, 18);
               cmdBuffer.writeString(""  , false);
               cmdBuffer.flush();
            }

        } else if (this.text == null) {
            this.text = text;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
               cmdBuffer.writeHeader(getDialogId(), getId(), 19, 18);
               cmdBuffer.writeString(text  , false);
               cmdBuffer.flush();
            }

        } else if ((text != null) && (this.text != null)) {
            if (isSyncFunction || (!isSyncFunction && (text.compareTo(this.text) != 0))) {
                this.text = text;

                CommandBuffer cmdBuffer = getCommand();
                if (cmdBuffer != null) {
                   cmdBuffer.writeHeader(getDialogId(), getId(), 19, 18);
                   cmdBuffer.writeString(text  , false);
                   cmdBuffer.flush();
                }
            }
        }
    }

    /**
     * Return the text that ScupRadioButton is displaying
     *
     * @return The text of ScupRadioButton
     */
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text color for all the states to be the same
     *
     * @param color Color of the text
     */
    public void setTextColor(int color) {
        // Sends only when at least one of the six slots differs from color. If all six already
        // equal it, no command goes out.
        boolean changed = false;

        for (int i=0; i < STATE_MAX; i++) {
            if (textColors[i] != color) {
                changed = true;
                break;
            }
        }

        if (changed) {
            for (int i=0; i < STATE_MAX; i++) {
                textColors[i] = color;
            }

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                // Sends one color with its own function id, unlike the six-entry array that
                // applyTextColors sends.
                cmdBuffer.writeHeader(getDialogId(), getId(), 19, 23);
                cmdBuffer.writeInt(color, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Sets the text color of RadioButton
     *
     * @param colors Array size must be {@link #STATE_MAX}.<br/>
     *               index  | state <br/>
     *               ------ | ------ <br/>
     *               0      | {@link ScupRadioButton#STATE_NORMAL} <br/>
     *               1      | {@link ScupRadioButton#STATE_PUSH} <br/>
     *               2      | {@link ScupRadioButton#STATE_DISABLE} <br/>
     *               3      | {@link ScupRadioButton#STATE_CHECKED_NORMAL} <br/>
     *               4      | {@link ScupRadioButton#STATE_CHECKED_PUSH} <br/>
     *               5      | {@link ScupRadioButton#STATE_CHECKED_DISABLE} <br/>
     */
    public void setTextColor(int[] colors) {
        applyTextColors(colors, false);
    }

    /**
     * Apply the text color of RadioButton
     */
    private void applyTextColors(int[] colors, boolean isSyncFunction) {
        // The length is checked before any state changes, so a bad array leaves textColors and the
        // remote side untouched.
        if (colors == null || colors.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }

        boolean changed = false;

        for (int i=0; i < STATE_MAX; i++) {
            if (textColors[i] != colors[i]) {
                changed = true;
                break;
            }
        }

        // During sync the colors are resent even if nothing changed. syncState passes textColors
        // itself, so the copy below is then a self-copy.
        if (isSyncFunction || changed) {
            for (int i=0; i < STATE_MAX; i++) {
                // Copies element by element, so later changes to the caller's array do not reach
                // textColors.
                textColors[i] = colors[i];
            }

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                cmdBuffer.writeHeader(getDialogId(), getId(), 19, 19);
                cmdBuffer.writeIntArray(colors, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Gets the text color of RadioButton
     *
     * @return Array size must be {@link #STATE_MAX}.
     */
    public int[] getTextColor() {
        // Returns a copy, so callers cannot change the stored colors without going through a
        // setter.
        return this.textColors.clone();
    }

    /**
     * Sets the text size
     *
     * @param size The text size in pt, 0.1 ~ 70.0.
     */
    public void setTextSize(float size) {
        applyTextSize(size, false);
    }

    /**
     * Apply the text size
     */
    private void applyTextSize(float size, boolean isSyncFunction) {
        // Accepts any size above 0 up to and including 70.0. For example, 70.0 passes while 0 and
        // 70.1 throw.
        if (size <= 0 || size > TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        if (isSyncFunction || this.textSize != size) {
            this.textSize = size;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                // With a widget count under 2, the density-scaled size is sent under one function
                // id. Otherwise the raw pt value goes under another. textSize always keeps the
                // unscaled pt value, so a sync scales it afresh.
                if (getProtocolVersion() < 2) {
                    cmdBuffer.writeHeader(getDialogId(), getId(), 19, 20);
                    cmdBuffer.writeFloat(scaleDensity(textSize), false);
                } else {
                    cmdBuffer.writeHeader(getDialogId(), getId(), 19, 29);
                    cmdBuffer.writeFloat(textSize, false);
                }
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Gets the text size
     *
     * @return size in pt
     */
    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Sets the background color for all the states to be the same
     *
     * @param color Background color
     */
    @Override
    public void setBackgroundColor (int color) {
        // Only the local per-state array is filled here. The command is sent by the superclass,
        // not by the six-entry path in applyBackgroundColors.
        for (int i=0; i < STATE_MAX; i++) {
            backgroundColors[i] = color;
        }

        super.setBackgroundColor(color);
    }

    /**
     * Sets the background color of RadioButton
     *
     * @param colors Array size must be 6.<br/>
     *               index | state <br/>
     *               ------ | ------ <br/>
     *               0 | {@link ScupRadioButton#STATE_NORMAL} <br/>
     *               1 | {@link ScupRadioButton#STATE_PUSH} <br/>
     *               2 | {@link ScupRadioButton#STATE_DISABLE} <br/>
     *               3 | {@link ScupRadioButton#STATE_CHECKED_NORMAL} <br/>
     *               4 | {@link ScupRadioButton#STATE_CHECKED_PUSH} <br/>
     *               5 | {@link ScupRadioButton#STATE_CHECKED_DISABLE} <br/>
     */
    public void setBackgroundColor(int[] colors) {
        applyBackgroundColors(colors, false);
    }

    /**
     * Apply the background color of RadioButton
     */
    private void applyBackgroundColors(int[] colors, boolean isSyncFunction) {
        // Throws on null or any length other than 6, before anything is stored.
        if (colors == null || (colors != null && colors.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }

        boolean changed = false;

        for (int i=0; i < STATE_MAX; i++) {
            if (backgroundColors[i] != colors[i]) {
                changed = true;
                break;
            }
        }

        if (isSyncFunction || changed) {
            // Copies rather than keeping the caller's array, so backgroundColors stays owned by
            // this widget.
            System.arraycopy(colors, 0, backgroundColors, 0, colors.length);

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                cmdBuffer.writeHeader(getDialogId(), getId(), 19, 16);
                cmdBuffer.writeIntArray(colors, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Sets the background image for all the states to be the same
     *
     * @param img Background image
     */
    @Override
    public void setBackgroundImage (Bitmap img) {
        // One bitmap is used for all six states. Each slot still gets its own registerBitmap call
        // in applyBackgroundImages.
        Bitmap imgs[] = new Bitmap[STATE_MAX];

        for (int i=0; i < STATE_MAX; i++) {
            imgs[i] = img;
        }

        applyBackgroundImages(imgs, false);
    }

    /**
     * Sets the RadioButton background image for each state.
     *
     * @param imgs Array size must be {@link #STATE_MAX}.<br/>
     *             index | state <br/>
     *             ------ | ------ <br/>
     *             0      | {@link ScupRadioButton#STATE_NORMAL} <br/>
     *             1      | {@link ScupRadioButton#STATE_PUSH} <br/>
     *             2      | {@link ScupRadioButton#STATE_DISABLE} <br/>
     *             3      | {@link ScupRadioButton#STATE_CHECKED_NORMAL} <br/>
     *             4      | {@link ScupRadioButton#STATE_CHECKED_PUSH} <br/>
     *             5      | {@link ScupRadioButton#STATE_CHECKED_DISABLE} <br/>
     */
    public void setBackgroundImage(Bitmap[] imgs) {
        applyBackgroundImages(imgs, false);
    }

    /**
     * Apply the background image of RadioButton
     */
    private void applyBackgroundImages(Bitmap[] imgs, boolean isSyncFunction) {
        if (imgs == null || (imgs != null && imgs.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of bitmap must be " + STATE_MAX);
        }

        // Here "changed" starts true and drops to false as soon as any registered id differs from
        // the stored one. A false value therefore means something differs, and that is what
        // triggers the send below.
        boolean changed = true;
        int ids[] = new int[STATE_MAX];

        for (int i=0; i < imgs.length; i++) {
            // Every bitmap is registered on each call, even when nothing will be sent. The long
            // result is cast to int before it is compared with the stored long id.
            ids[i] = (int) registerBitmap(imgs[i]);

            if (backgroundImageIds[i] != ids[i]) {
                changed = false;
            }
        }

        // Ids and bitmaps are stored together so syncState can resend the same bitmaps.
        if (isSyncFunction || changed == false) {

            for (int i=0; i < imgs.length; i++) {
                backgroundImageIds[i] = ids[i];
                backgroundImages[i] = imgs[i];
            }

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                cmdBuffer.writeHeader(getDialogId(), getId(), 19, 17);
                cmdBuffer.writeBitmaps(ids, imgs, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Sets the RadioButton background image for all the states to be the same.
     *
     *  @param imgResId Resource id
     */
    @Override
    public void setBackgroundImage(int imgResId) {
        int imgResIds[] = new int[STATE_MAX];

        for (int i=0; i < STATE_MAX; i++) {
            imgResIds[i] = imgResId;
        }

        setBackgroundImage(imgResIds);
    }

    /**
     * Sets the RadioButton background image for each state.
     *  @param imgResIds Array size must be {@link #STATE_MAX}.<br/>
     *                  index | state <br/>
     *                  ------ | ------ <br/>
     *                  0      | {@link ScupRadioButton#STATE_NORMAL} <br/>
     *                  1      | {@link ScupRadioButton#STATE_PUSH} <br/>
     *                  2      | {@link ScupRadioButton#STATE_DISABLE} <br/>
     *                  3      | {@link ScupRadioButton#STATE_CHECKED_NORMAL} <br/>
     *                  4      | {@link ScupRadioButton#STATE_CHECKED_PUSH} <br/>
     *                  5      | {@link ScupRadioButton#STATE_CHECKED_DISABLE} <br/>
     */
    public void setBackgroundImage(int[] imgResIds) {
        // Validates the resource array before any bitmap is loaded, so a wrong length triggers no
        // getBitmap calls.
        if (imgResIds == null || (imgResIds != null && imgResIds.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of imgResIds must be " + STATE_MAX);
        }

        Bitmap[] bitmaps = new Bitmap[STATE_MAX];

        for (int i=0; i < imgResIds.length; i++) {
            bitmaps[i] = getBitmap(imgResIds[i]);
        }

        setBackgroundImage(bitmaps);
    }

    /**
     * Register a callback to be invoked when the check state of this ScupRadioButton changes.
     *
     * @param listener Listener which will be called when the check state of this ScupRadioButton changes.
     */
    public void setCheckedChangeListener
    (CheckedChangeListener listener) {
        // In single-widget mode nothing is sent, because the remote side stays bound to the
        // default listener. In multi-widget mode the new listener's hash code is sent, and 0 for
        // null, so dispatch can match later events against it.
        if (this.getProtocolVersion() <= 1) {
            this.checkedListener = listener;
        } else {

            this.checkedListener = listener;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                cmdBuffer.writeHeader(getDialogId(), getId(), 19, 21);
                cmdBuffer.writeInt(checkedListener != null ? checkedListener.hashCode() : 0, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Binds the remote side to the default listener's hash code, sending 0 once destroy has
     * cleared it.
     */
    private void syncDefaultListener() {
        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer != null) {
           cmdBuffer.writeHeader(getDialogId(), getId(), 19, 21);
           cmdBuffer.writeInt(defaultCheckedListener != null ? defaultCheckedListener.hashCode() : 0, false);
           cmdBuffer.flush();
        }
    }

    /**
     * Sets the alignment
     *
     * @param align alignment of RadioButton, a multiple of 16 from 16 to 240.
     */
    public void setAlignment(int align) {
        applyAlignment(align, false);
    }

    /**
     * Apply the align
     */
    private void applyAlignment(int align, boolean isSyncFunction) {
        // Only multiples of 16 from 16 through 240 are valid, giving 15 values. For example, 100
        // and 256 throw.
        if (align < 16 || align > 240 || align % 16 != 0) {
            throw new IllegalArgumentException("The align is invalid");
        }

        if ((this.alignment != align) || isSyncFunction) {
            this.alignment = align;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
               cmdBuffer.writeHeader(getDialogId(), getId(), 19, 24);
               cmdBuffer.writeInt(align, false);
               cmdBuffer.flush();
            }
        }
    }

    /**
     * gets the align
     * @return alignment of RadioButton.
     */
    public int getAlignment() {
        return this.alignment;
    }

    /**
     * Sets the position of the radio relative to the text
     *
     * @param position position of RadioButton.
     *                  <ul><li>{@link #RADIO_POSITION_LEFT}</li>
     *                  <li>{@link #RADIO_POSITION_RIGHT}</li>
     *                  <li>{@link #RADIO_POSITION_ABOVE}</li>
     *                  <li>{@link #RADIO_POSITION_BELOW}</li></ul>
     */
    public void setRadioPosition(int position) {
        applyRadioPosition(position, false);
    }

    /**
     * Apply the position
     */
    private void applyRadioPosition(int position, boolean isSyncFunction) {
        // Valid positions are the four RADIO_POSITION constants, 1 through 4.
        if (position < RADIO_POSITION_LEFT || position > RADIO_POSITION_BELOW) {
            throw new IllegalArgumentException("The position is invalid");
        }

        if ((this.radioPosition != position) || isSyncFunction) {
            this.radioPosition = position;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
               cmdBuffer.writeHeader(getDialogId(), getId(), 19, 26);
               cmdBuffer.writeInt(position, false);
               cmdBuffer.flush();
            }
        }
    }

    /**
     * gets the position
     */
    public int getRadioPosition() {
        return this.radioPosition;
    }

    /**
     * Sets whether this radiobutton is enabled.
     *
     * @param enabled The enabled state
     */
    public void setEnabled(boolean enabled) {
        applyEnabled(enabled, false);
    }

    /**
     * Apply the enabled
     */
    private void applyEnabled(boolean enabled, boolean isSyncFunction) {
        if (isSyncFunction || this.enabled != enabled) {
            this.enabled = enabled;
            // Sent on the wire as 1 for enabled and 0 for disabled.
            byte value = (enabled == true)?(byte)1:(byte)0;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
               cmdBuffer.writeHeader(getDialogId(), getId(), 19, 27);
               cmdBuffer.writeByte(value, false);
               cmdBuffer.flush();
            }
        }
    }

    /**
     * Returns whether this ScupRadioButton is enabled
     *
     * @return The enabled state of ScupRadioButton
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets the checked state of this radiobutton.
     *
     * @param checked Checked state as the state of {@link ScupRadioButton#STATE_CHECKED_NORMAL} or {@link ScupRadioButton#STATE_CHECKED_PUSH}
     */
    public void setChecked(boolean checked) {
        // Always sends, even when the value is unchanged.
        this.checked = checked;
        // In single-widget mode the value is kept in lastChecked, and the echoed check event is
        // flagged so dispatch hands the listener lastChecked directly instead of reapplying and
        // posting.
        if (this.getProtocolVersion() <= 1) {
            lastChecked = checked;
            suppressCheckCallback = true;
        }
        // notifyRadioButtonChecked runs only when checking, never when unchecking.
        if (this.checked) {
    		notifyRadioButtonChecked(this);
    	}

        byte value = (checked == true)?(byte)1:(byte)0;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer != null) {
           cmdBuffer.writeHeader(getDialogId(), getId(), 19, 22);
           cmdBuffer.writeByte(value, false);
           cmdBuffer.flush();
        }
    }

    /**
     * Set checked without listener
     */
    private void applyChecked(boolean checked) {
        // Unlike setChecked, this sets no suppress flag and calls no notifyRadioButtonChecked, so
        // an event received from the remote side is not echoed back through that path.
        this.checked = checked;
        byte value = (checked == true)?(byte)1:(byte)0;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer != null) {
           cmdBuffer.writeHeader(getDialogId(), getId(), 19, 22);
           cmdBuffer.writeByte(value, false);
           cmdBuffer.flush();
        }
    }

    /**
     * Changes only the local flag. No command is sent.
     */
    void uncheck() {
        this.checked = false;
    }

    /**
     * Returns whether this ScupRadioButton is checked
     *
     * @return The checked state of ScupRadioButton
     */
    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Sets the group id for the radio button.
     *
     * @param groupId The integer value of group id which is applied to the group of RadioButton instances.
     */
    public void setGroupId(int groupId) {
        applyGroupId(groupId, false);
    }

    /**
     * apply the group id
     *
     * @param groupId The integer value of group id which is applied to the group of RadioButton instances.
     */
    private void applyGroupId(int groupId, boolean isSyncFunction) {
        if (isSyncFunction || this.groupId != groupId) {
            this.groupId = groupId;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
               cmdBuffer.writeHeader(getDialogId(), getId(), 19, 28);
               cmdBuffer.writeInt(groupId, false);
               cmdBuffer.flush();
            }
        }
    }

    /**
     * gets the group id
     *
     * @return The integer value of group id which is applied to the group of RadioButton instances.
     */
    public int getGroupId() {
        return this.groupId;
    }

    /**
     * Handles an event read from the buffer
     *
     * @param id          instance id
     * @param cid         class id
     * @param fid         function id
     * @param readBuffer  readBuffer
     * @param position    position
     *
     * @return position
     */
    @Override
    int dispatch (int id, int cid, int fid, ByteBuffer readBuffer, int position) {
        // A mismatched class id or instance id consumes nothing and returns position unchanged.
        if (cid != 19) {
            Log.e(TAG, "Dispatch failed. classId = 19, dispatch classId = " + cid);
            return position;
        }

        if (id != this.getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + this.getId() + ", dispatch classId = " + id);
            return position;
        }

        // Payload for 2: type 3 with a 4-byte listener hash, type 1 with a result byte, then type
        // 1 with a boolean byte. That is 9 bytes when complete. On a type mismatch, the position
        // reached so far is returned.
        switch (fid) {
        case 2:
        {
            if (this.getProtocolVersion() <= 1) {
                // When the default listener is null, the payload is not read and position comes
                // back unadvanced.
                if (defaultCheckedListener != null) {
                    boolean isCallback = false;
                    // Get Start
                    if (CommandBuffer.readType(readBuffer, position++) != 3)
                    {
                        Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                        return position;
                    }
                    int IntegerSyncIndex    = CommandBuffer.readInt(readBuffer, position);    position += 4;
                    if (CommandBuffer.readType(readBuffer, position++) != 1)
                    {
                        Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                        return position;
                    }
                    byte returnByte        = CommandBuffer.readByte(readBuffer, position++);
                    if (CommandBuffer.readType(readBuffer, position++) != 1)
                    {
                        Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                        return position;
                    }
                    boolean returnBool        = (CommandBuffer.readByte(readBuffer, position++) == 0) ? false : true;
                    // Get End
                    if (defaultCheckedListener.hashCode() == IntegerSyncIndex && returnByte == 0) {
                        if (!suppressCheckCallback) {
                            // Applies the remote value and sends it back. The user callback is
                            // then posted 100 ms later on a Handler bound to the current thread's
                            // Looper, and it reads checked at run time.
                            applyChecked(returnBool);

                            if (checkedListener != null) {
                                isCallback = true;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable()
                                {
                                    public void run() {
                                        checkedListener.onCheckedChange(ScupRadioButton.this, checked);
                                    }
                                }, 100);
                            }
                        }

                        // The suppressed path, reached after a local setChecked, calls the
                        // listener synchronously with lastChecked.
                        if (isCallback == false && checkedListener != null) {
                            checkedListener.onCheckedChange(ScupRadioButton.this, lastChecked);
                        }
                    } else {
                        Log.i(TAG, "Button Click Listener : Id isn't equal. " + defaultCheckedListener.hashCode() + "/" + IntegerSyncIndex);
                    }
                } else {
                    Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                    break;
                }
            } else {
                if (checkedListener != null) {
                    // Get Start
                    if (CommandBuffer.readType(readBuffer, position++) != 3)
                    {
                        Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                        return position;
                    }
                    int IntegerSyncIndex    = CommandBuffer.readInt(readBuffer, position);    position += 4;
                    if (CommandBuffer.readType(readBuffer, position++) != 1)
                    {
                        Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                        return position;
                    }
                    byte returnByte        = CommandBuffer.readByte(readBuffer, position++);
                    if (CommandBuffer.readType(readBuffer, position++) != 1)
                    {
                        Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                        return position;
                    }
                    boolean returnBool        = (CommandBuffer.readByte(readBuffer, position++) == 0) ? false : true;
                    // Get End
                    if (checkedListener.hashCode() == IntegerSyncIndex && returnByte == 0) {
                        checked = returnBool;
                        checkedListener.onCheckedChange(this, checked);
                    } else {
                        Log.i(TAG, "Button Click Listener : Id isn't equal. " + checkedListener.hashCode() + "/" + IntegerSyncIndex);
                    }
                } else {
                    Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                    break;
                }
            }
            // The suppress flag is cleared after every event 2 that gets this far, including a
            // hash mismatch. The early returns and breaks above leave it set.
            if (this.getProtocolVersion() <= 1) {
                suppressCheckCallback = false;
            }
        }
        break;
        case 3:
        {
            // Payload for 3: one type-1 boolean byte. It updates checked without any callback or
            // notify.
            if (CommandBuffer.readType(readBuffer, position++) != 1)
            {
                Log.e(TAG, "Command interpreter error. " + cid + ", " + fid);                return position;
            }
            boolean returnBool        = (CommandBuffer.readByte(readBuffer, position++) == 0) ? false : true;
            checked = returnBool;
        }
        break;
        default: break;
        }

        return position;
    }

    /**
     * Sends the whole state of this widget again for synchronization
     */
    @Override
    void syncState() {
        // The superclass state goes first. Then every value is resent with the sync flag set, so
        // equality checks do not skip any of them.
        super.syncState();

        applyAlignment(alignment, true);
        applyRadioPosition(radioPosition, true);
        applyText(text, true);
        applyTextColors(textColors, true);
        applyTextSize(textSize, true);
        applyBackgroundColors(backgroundColors, true);
        applyBackgroundImages(backgroundImages, true);
        applyEnabled(enabled, true);
        // Only a checked state is resent. Going through setChecked also sets the suppress flag in
        // single-widget mode and calls notifyRadioButtonChecked.
        if(checked==true) setChecked(checked);
        applyGroupId(groupId, true);
        // Listener binding comes last. In single-widget mode it is delayed 100 ms on a Handler
        // bound to the current thread's Looper, and in multi-widget mode the user listener's hash
        // is resent.
        if (this.getProtocolVersion() <= 1) {
            if (defaultCheckedListener != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run() {
                        syncDefaultListener();
                    }
                }, 100);
            }
        } else {
            setCheckedChangeListener(checkedListener);
        }
    }

    /**
     * Interface definition for a callback to be invoked when the checked state of a ScupRadioButton has changed.
     */
    public interface CheckedChangeListener {
        /**
         * Called when the checked state of a ScupRadioButton has changed.
         *
         * @param radioButton RadioButton whose selected state has changed
         * @param isChecked The new checked state of radioButton
         */
        void onCheckedChange(ScupRadioButton radioButton, boolean isChecked);
    }
}
