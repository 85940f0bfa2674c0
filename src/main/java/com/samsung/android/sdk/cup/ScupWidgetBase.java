package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

/**
 * ScupWidgetBase is the base class for all widgets that will appear on
 * Application screen. This class provides the way to manage widget's position
 * with setMargin, size and visible. The margins are counted from the left and
 * top borders of parent widget.
 * <p>
 * The class also provides basic interfaces such as visibility control; Widget is
 * attached to or removed from the parent.
 * </p>
 */

public class ScupWidgetBase {
    /**
     * These two are the only non-positive sizes setWidth and setHeight accept.
     */
    public static final int WRAP_CONTENT = -2;
    public static final int FILL_DIALOG = -1;
    public static final int TEXT_SIZE_MAX = 70;
    /**
     * Vertical alignment uses bits 0x30 and horizontal alignment uses bits 0xc0. ALIGN_CENTER is
     * 0x30 | 0xc0 = 0xf0.
     */
    public static final int ALIGN_TOP = 0x00000010;
    public static final int ALIGN_BOTTOM = 0x00000020;
    public static final int ALIGN_VERTICAL_CENTER = 0x00000030;
    public static final int ALIGN_LEFT = 0x00000040;
    public static final int ALIGN_RIGHT = 0x00000080;
    public static final int ALIGN_HORIZONTAL_CENTER = 0x000000c0;
    public static final int ALIGN_CENTER = 0x000000f0;

    /*
     * private variable declarations.
     */

    private ScupDialog dialog;
    /**
     * Allocated by the dialog and reset to 0 by destroy.
     */
    private short id = 0;
    private int classId;
    private int width = WRAP_CONTENT;
    private int height = WRAP_CONTENT;

    private float marginLeft = 0f;
    private float marginTop = 0f;
    private float marginRight = 0f;
    private float marginBottom = 0f;

    private int backgroundColor = Color.BLACK;
    private Bitmap backgroundImage;
    /**
     * syncState sends hide while this is false, so a widget never shown is re-sent as hidden.
     */
    private boolean visible = false;

    /**
     * Construct an simple view object.
     *
     * @param dialog dialog to show
     * @param classId class id
     * @throws IllegalArgumentException dialog is null
     */
    protected ScupWidgetBase(ScupDialog dialog, int classId) {
        // Checked before any id is allocated or the widget is registered.
        if (dialog == null) {
            throw new IllegalArgumentException("dialog can not be null");
        }

        this.classId = classId;

        // The id is in place before the widget is handed to the dialog.
        id = dialog.allocateWidgetId();

        this.dialog = dialog;
        this.dialog.addWidget(this);
    }

    /**
     * Destroy the widget and release resources in it.
     */
    public void destroy() {
        // A second call throws. Afterwards every method that needs the dialog throws
        // IllegalStateException.
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        removeWidget(this);
        classId = 0;
        dialog = null;
        id = 0;
    }

    /**
     * Drops the dialog without removing the widget from it or resetting the id. The widget then
     * acts as destroyed.
     */
    void detachDialog() {
        dialog = null;
    }

    /**
     * Register a bitmap to dialog.
     *
     * @param image bitmap image
     * @return bitmap key value
     * @throws IllegalStateException dialog is null
     */
    long registerBitmap(Bitmap image) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        return dialog.bitmapKey(image);
    }

    /**
     * Load String resource from context.
     *
     * @param id resource id
     * @return String
     * @throws IllegalStateException dialog is null
     */
    String getString(int id) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        return dialog.getString(id);
    }

    /**
     * Returns the widget's dialog id.
     *
     * @return short the widget's dialog id
     * @throws IllegalStateException dialog is null
     */
    short getDialogId() {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        return dialog.getId();
    }

    /**
     * Returns the communicator of the dialog.
     *
     * @return the communicator
     * @throws IllegalStateException dialog is null
     */
    CommandBuffer getCommand() {
        // A null result means no communicator. Callers then update only local state and rely on
        // syncState.
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        return dialog.requireCommunicator();
    }

    /**
     * Load bitmap resource from context.
     *
     * @param resId resource id
     * @return the bitmap of the id
     * @throws IllegalStateException dialog is null
     */
    Bitmap getBitmap(int resId) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        return dialog.loadBitmap(resId);
    }

    /**
     * Adds the view into the dialog.
     *
     * @param widget add the view to the dialog
     * @throws IllegalStateException dialog is null
     */
    void addWidget(ScupWidgetBase widget) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        dialog.addWidget(widget);
    }

    /**
     * Remove the view in the dialog.
     *
     * @param widget remove view in the dialog
     * @throws IllegalStateException dialog is null
     */
    void removeWidget(ScupWidgetBase widget) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        dialog.removeWidget(widget);
    }

    /**
     * Convert density independent value to the real pixel based on current
     * density.
     *
     * @param dp dp to convert
     * @return converted pixel value
     * @throws IllegalStateException dialog is null
     */
    float toPixels(float dp) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return dialog.scaleForLayout(dp);
    }

    /**
     * Scales the given value by a fixed density factor.
     *
     * @param scalePixel value to scale
     * @return scaled value
     */
    float scaleDensity(float scalePixel) {
        // A fixed factor that needs no dialog: 10 becomes about 12.67.
        return 1.2666197f * scalePixel;
    }

    /**
     * Get the protocol version.
     *
     * @return the protocol version
     */
    int getProtocolVersion() {
        // 0 once the dialog is gone. Subclasses branch on at most 1 versus more than 1.
        return dialog == null ? 0 : dialog.getProtocolVersion();
    }

    /**
     * Returns the widget's view id.
     *
     * @return the widget's view id
     * @throws IllegalStateException dialog is null
     */
    public short getId() {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        // Throws after destroy even though the field is then 0.
        return id;
    }

    /**
     * Set the width of this widget. Width can be either be specific size or to
     * the parent size. The size is counted in pixel.
     * <ul>
     * <li>Use the constant {@link #WRAP_CONTENT} to specify electronic image is
     * the natural width of the image</li>
     * <li>Use the constant {@link #FILL_DIALOG} to set the width to be the same
     * to its parent</li>
     * <li>Use the percentage Identifier. (e.g. 2%, 22% ...)</li>
     * </ul>
     *
     * @param w width
     * @throws IllegalArgumentException negative or larger than 100
     */
    public void setWidth(int w) {
        // Accepts FILL_DIALOG, WRAP_CONTENT or 1–100. For example, 0, -3 and 101 throw.
        if ((w != FILL_DIALOG && w != WRAP_CONTENT && w <= 0) || (w > 100)) {
            throw new IllegalArgumentException("width can not be negative and bigger than 100");
        }

        updateWidth(w, false);
    }

    private void updateWidth(int w, boolean force) {
        // Unchanged values are skipped unless syncState forces the send.
        if (force == false) {
            if (width == w) {
                return;
            }
        }

        // Stored before sending, so the value survives a missing command buffer.
        width = w;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set width
            cmdBuffer.writeHeader(getDialogId(), id, classId, 1);
            cmdBuffer.writeInt(w, false);
            cmdBuffer.flush();
        }
    }

    /**
     * Returns the target width. The size is counted in pixel.
     *
     * @return int target width in pixel
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set the height of this widget. Height can be either be specified size or
     * to the parent size. The size is counted in pixel.
     * <ul>
     * <li>Use the constant {@link #WRAP_CONTENT} to specify electronic image is
     * the natural width of the image</li>
     * <li>Use the constant {@link #FILL_DIALOG} to set the width to be the same
     * to its parent</li>
     * <li>Use the percentage Identifier. (e.g. 2%, 22% ...)</li>
     * </ul>
     *
     * @param h height
     * @throws IllegalArgumentException negative or larger than 100
     */
    public void setHeight(int h) {
        if ((h != FILL_DIALOG && h != WRAP_CONTENT && h <= 0) || (h > 100)) {
            throw new IllegalArgumentException("height can not be negative and bigger than 100");
        }
        updateHeight(h, false);
    }

    private void updateHeight(int h, boolean forceSet) {
        if (forceSet == false) {
            if (height == h) {
                return;
            }
        }

        height = h;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set height
            cmdBuffer.writeHeader(getDialogId(), id, classId, 2);
            cmdBuffer.writeInt(h, false);
            cmdBuffer.flush();
        }

    }

    /**
     * Returns the target height.
     *
     * @return int target height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set margins. Margin is percent of context area that is not available for
     * view because a user can be consider that margin is not clickable other
     * view.
     * <ul>
     * <li>If using minus value, it leads to exception.</li>
     * <li>If margin is overlapped with other view, parent that have overlapped
     * view preferentially show margin and children view show only visible part.
     * </li>
     * <li>Margin value cannot be greater than 100%. If it's greater than 100,
     * it leads to exception.</li>
     * <li>Margin is a space that is not available and position change of view
     * is affected by increase and decrease the space.</li>
     * <li>Parent margin can decrease child view but child view cannot decrease
     * parent margin.</li>
     * </ul>
     *
     * @param left left margin in percent
     * @param top top margin in percent
     * @param right right margin in percent
     * @param bottom bottom margin in percent
     * @throws IllegalArgumentException a margin is negative or greater than 100
     * @see #getMarginLeft()
     * @see #getMarginTop()
     * @see #getMarginRight()
     * @see #getMarginBottom()
     */
    public void setMargin(float left, float top, float right, float bottom) {
        updateMargin(left, top, right, bottom, false);
    }

    private void updateMargin(float left, float top, float right, float bottom,
            boolean forceSet) {
        // The range 0–100 is inclusive and is checked even on forced sync. NaN fails every
        // comparison and so passes both checks.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("margin value can not be negative");
        }
        if (left > 100 || top > 100 || right > 100 || bottom > 100) {
            throw new IllegalArgumentException("margin value can not be greater than 100%");
        }

        if (forceSet == false) {
            // Exact float comparison.
            if (marginLeft == left && marginTop == top && marginRight == right
                    && marginBottom == bottom) {
                return;
            }
        }
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // This cutoff matches the "getProtocolVersion() <= 1" branches in the subclasses.
            // Version 1 or lower gets command 7 with scaled values; later versions get command 8
            // with raw percentages.
            if (dialog.getProtocolVersion() < 2) {

                /* Older protocols take the margins converted with the dialog's layout scale */

                cmdBuffer.writeHeader(getDialogId(), getId(), classId, 7);
                cmdBuffer.writeFloat(dialog.scaleForLayout(marginLeft), true);
                cmdBuffer.writeFloat(dialog.scaleForLayout(marginTop), true);
                cmdBuffer.writeFloat(dialog.scaleForLayout(marginRight), true);
                cmdBuffer.writeFloat(dialog.scaleForLayout(marginBottom), false);
            } else {
                // set margin in percent
                cmdBuffer.writeHeader(getDialogId(), getId(), classId, 8);
                cmdBuffer.writeFloat(marginLeft, true);
                cmdBuffer.writeFloat(marginTop, true);
                cmdBuffer.writeFloat(marginRight, true);
                cmdBuffer.writeFloat(marginBottom, false);
            }
            cmdBuffer.flush();
        }

    }

    /**
     * Always uses the scaled command 7, whatever the protocol version. Nothing is sent when all
     * four margins are 0.
     */
    void applyMargin() {
        if (marginLeft == 0 && marginTop == 0 && marginRight == 0 && marginBottom == 0) {
            return;
        }

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            cmdBuffer.writeHeader(getDialogId(), getId(), classId, 7);
            cmdBuffer.writeFloat(dialog.scaleForLayout(marginLeft), true);
            cmdBuffer.writeFloat(dialog.scaleForLayout(marginTop), true);
            cmdBuffer.writeFloat(dialog.scaleForLayout(marginRight), true);
            cmdBuffer.writeFloat(dialog.scaleForLayout(marginBottom), false);
            cmdBuffer.flush();
        }
    }

    /**
     * Returns left margin.
     *
     * @return float left margin
     * @see #setMargin(float, float, float, float)
     * @see #getMarginTop()
     * @see #getMarginRight()
     * @see #getMarginBottom()
     */
    public float getMarginLeft() {
        return marginLeft;
    }

    /**
     * Returns top margin.
     *
     * @return float top margin
     * @see #setMargin(float, float, float, float)
     * @see #getMarginLeft()
     * @see #getMarginRight()
     * @see #getMarginBottom()
     */
    public float getMarginTop() {
        return marginTop;
    }

    /**
     * Returns right margin.
     *
     * @return float right margin
     * @see #setMargin(float, float, float, float)
     * @see #getMarginLeft()
     * @see #getMarginTop()
     * @see #getMarginBottom()
     */
    public float getMarginRight() {
        return marginRight;
    }

    /**
     * Returns bottom margin.
     *
     * @return float bottom margin
     * @see #setMargin(float, float, float, float)
     * @see #getMarginLeft()
     * @see #getMarginTop()
     * @see #getMarginRight()
     */
    public float getMarginBottom() {
        return marginBottom;
    }

    /**
     * Set background color. if this color prevents background color from being
     * set because alpha value is not 0.
     *
     * @param backgroundColor background color int
     * @see #getBackgroundColor()
     */
    public void setBackgroundColor(int backgroundColor) {
        updateBackgroundColor(backgroundColor, false);
    }

    /**
     * Unchanged colours are skipped unless forced.
     */
    private void updateBackgroundColor(int backgroundColor, boolean force) {
        if (force == false) {
            if (this.backgroundColor == backgroundColor) {
                return;
            }
        }

        this.backgroundColor = backgroundColor;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set background color
            cmdBuffer.writeHeader(getDialogId(), id, classId, 3);
            cmdBuffer.writeInt(backgroundColor, false);
            cmdBuffer.flush();
        }
    }

    /**
     * Sets the field without sending a command or checking for a change. The glass gets this value
     * only through syncState or a later, different setBackgroundColor.
     */
    void initBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns background color int value.
     *
     * @return background color int
     * @see #setBackgroundColor(int) setBackgroundColor()
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set background image. If this color prevents background image from being
     * set because alpha value is not 0.
     *
     * @param backgroundImage background image file
     */
    public void setBackgroundImage(Bitmap backgroundImage) {
        updateBackgroundImage(backgroundImage, false);
    }

    private void updateBackgroundImage(Bitmap backgroundImage, boolean forceSet) {
        // Runs before the change check, so the bitmap is registered with the dialog even when
        // unchanged. It throws once the widget is destroyed.
        long key = registerBitmap(backgroundImage);

        if (forceSet == false) {
            if (this.backgroundImage == backgroundImage)
                return;
        }

        this.backgroundImage = backgroundImage;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set background image
            cmdBuffer.writeHeader(getDialogId(), id, classId, 4);
            cmdBuffer.writeBitmap(key, backgroundImage, false);
            cmdBuffer.flush();
        }
    }

    /**
     * Set background image. If this color prevents background image from being
     * set because alpha value is not 0.
     *
     * @param id background image resource id
     */
    public void setBackgroundImage(int id) {
        setBackgroundImage(getBitmap(id));
    }

    /**
     * Visible this widget on screen.
     */
    public void show() {
        // Not deduplicated; every call sends. The flag is set even without a command buffer, so
        // syncState can restore it.
        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set visible
            cmdBuffer.writeHeader(getDialogId(), id, classId, 5);
            cmdBuffer.writeTerminator();
            cmdBuffer.flush();
        }
        visible = true;

    }

    /**
     * Hide this widget on screen.
     */
    public void hide() {
        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set invisible
            cmdBuffer.writeHeader(getDialogId(), id, classId, 6);
            cmdBuffer.writeTerminator();
            cmdBuffer.flush();
        }
        visible = false;

    }

    /**
     * Each subclass overrides this to return its class id. Reaching the base version throws.
     */
    int getClassId() {
        throw new IllegalStateException("(" + this
                + ") widget is undefined the getClassId() function");
    }

    void notifyRadioButtonChecked(ScupWidgetBase widget) {
        if (dialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }
        dialog.changeWidgetRadio(widget);
    }

    /**
     * The widget must be re-added to the dialog before any property command. Subclasses call this
     * first and then replay their own state.
     */
    void syncState() {
        addWidget(this);
        updateWidth(width, true);
        updateHeight(height, true);
        updateMargin(marginLeft, marginTop, marginRight, marginBottom, true);
        updateBackgroundColor(backgroundColor, true);
        updateBackgroundImage(backgroundImage, true);
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    /**
     * @hide
     */
    int dispatch(int objectId, int classId, int commandId, ByteBuffer commandBuffer, int position) {
        // Consumes no bytes. Subclasses parse their own events.
        return position;
    }

}
