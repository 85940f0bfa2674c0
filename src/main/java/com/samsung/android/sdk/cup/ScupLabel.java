package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * The CUP label class displays a short string and/or an image.
 *
 */
public class ScupLabel extends ScupWidgetBase {

    /**
     * Constants for icon alignment position.
     *
     * @see #setIconPosition(int)
     * @see #getIconPosition()
     */
    public static final int ICON_POSITION_LEFT  = 1;
    public static final int ICON_POSITION_RIGHT = 2;
    public static final int ICON_POSITION_ABOVE = 3;
    public static final int ICON_POSITION_BELOW = 4;

    /**
     * Constants for border style type.
     *
     * @see #setBorderType(int)
     * @see #getBorderType()
     */
    public static final int BORDER_TYPE_NONE  = 0;
    public static final int BORDER_TYPE_SQUARE  = 1;
    public static final int BORDER_TYPE_INTAGLIO = 2;
    public static final int BORDER_TYPE_SHADOW  = 3;
    public static final int BORDER_TYPE_UNDERLINE  = 4;
    public static final int BORDER_TYPE_MAX  = 5;

    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     *
     * @see ScupLabel#setTapListener(TapListener)
     */
    public interface TapListener {
        /**
         * Called when the view has been clicked.
         *
         * @param label that was clicked with current coordinate.
         * @param x View-relative coordinate.x.
         * @param y View-relative coordinate.y.
         */
        void onSingleTap(ScupLabel label, float x, float y);
    }

    /**
     * Default text size. syncState revalidates it through applyTextSize, so it must stay above 0
     * and at most 70.
     */
    private float textSize = 5.5555F;

    /**
     * -1 is opaque white in ARGB (0xFFFFFFFF).
     */
    private int textColor = -1;
    /**
     * 240 is the largest accepted alignment (15 × 16).
     */
    private int alignment = 240;
    private long iconHash = 0;
    /**
     * text may be null; applyText sends null as an empty string.
     */
    private String text;
    private Bitmap icon;

    private boolean singleLineMode = false;
    private TapListener tapListener;

    private float paddingLeft = 0.5F;
    private float paddingTop = 0.5F;
    private float paddingRight = 0.5F;
    private float paddingBottom =  0.5F;

    private int borderColor = -1;
    private int borderType = BORDER_TYPE_NONE;

    private int iconPosition = ICON_POSITION_LEFT;

    /**
     * Constructor.
     *
     * @param parent is an instance of ScupDialog.
     */
    public ScupLabel(ScupDialog parent) {
        // Class id 3 matches getClassId and the class field of every command header and
        // dispatched event for this label.
        super(parent, 3);

        // When getProtocolVersion() is below 2, the label sends sizes in pixels, with padding
        // through toPixels and text size through scaleDensity. Otherwise it sends the stored
        // percentages and sizes as given.
        if (getProtocolVersion() < 2) {
            applyMargin();
        }
        // The field is declared false, but every label starts in single-line mode through this
        // call; forced guarantees the command is written.
        applySingleLineMode(true, true);
        // A background color of 0 is fully transparent in ARGB.
        super.initBackgroundColor(0);
    }

    /**
     * Destroy the resources of the label.
     */
    @Override
    public void destroy() {
        this.icon = null;

        super.destroy();
    }

    @Override
    /* package */ int getClassId() {
        return 3; // implements pure virtual
    }

    /**
     * Sets the label text to be displayed.
     *
     * @param string label text.
     *
     * @see #getText()
     */
    public void setText(String string) {
        applyText(string, false);
    }

    /**
     * When both are null, nothing is sent. A new null stores null but sends an empty string.
     * Otherwise the text is sent when the old text was null, when forced, or when the text
     * differs.
     */
    private void applyText(String string, boolean forced) {
        if (string != null || this.text != null) {
            if (string == null) {
                // The stored text becomes null, so getText returns null while the remote label
                // shows an empty string.
                this.text = string;
                CommandBuffer command = getCommand();
                if (command != null) {
                    command.writeHeader(getDialogId(), getId(), 3, 22);
                    command.writeString("", false);
                    command.flush();
                }
            } else if (this.text == null || (this.text != null && (forced || string.compareTo(this.text) != 0))) {
                this.text = string;
                CommandBuffer command = getCommand();
                if (command != null) {
                    command.writeHeader(getDialogId(), getId(), 3, 22);
                    command.writeString(string, false);
                    command.flush();
                }
            }
        }
    }

    /**
     * Set label text with target resource's identifier.
     * @param resId the resource identifier of the string
     *
     * @see #setText(String)
     */
    public void setText(int resId) {
        setText(getString(resId));
    }

    /**
     * Get the label text.
     *
     * @return the label text
     *
     * @see #setText(String)
     */
    public String getText() {
        return text;
    }

    /**
     * Set the custom bitmap image of the label.
     *
     * @param bitmap image bitmap object.
     *
     * @see Bitmap
     */
    public void setIcon(Bitmap bitmap) {
        applyIcon(bitmap, false);
    }

    private void applyIcon(Bitmap bitmap, boolean forced) {
        // registerBitmap runs on every call, and the returned id decides whether the icon is
        // resent.
        long id = registerBitmap(bitmap);
        if (forced || id != iconHash) {
            iconHash = id;
            icon = bitmap;
            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 3, 18);
                command.writeBitmap(id, bitmap, false);
                command.flush();
            }
        }
    }

    /**
     * Set Label Icon with target resource's identifier.
     * @param resId the resource identifier of the drawable
     *
     * @see #setIcon(android.graphics.Bitmap)
     */
    public void setIcon(int resId) {
        setIcon(getBitmap(resId));
    }

    /**
     * Set the alignment of the label.
     *
     * @param alignment a multiple of 16 from 16 to 240.
     * @throws IllegalArgumentException if parameter is invalid.
     *
     * @see #getAlignment()
     */
    public void setAlignment(int alignment) {
        applyAlignment(alignment, false);
    }

    /**
     * Sets the alignment. Only multiples of 16 from 16 to 240 pass: 24 fails since 24 % 16 = 8,
     * and 256 is above the limit.
     */
    private void applyAlignment(int alignment, boolean forced) {
        if ((16 > alignment) || (240 < alignment) || (alignment % 16 != 0)) {
            throw new IllegalArgumentException("The align is invalid");
        }
        // forced lets syncState resend an unchanged alignment.
        if (this.alignment != alignment || forced) {
            this.alignment = alignment;
            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 3, 16);
                command.writeInt(alignment, false);
                command.flush();
            }
        }
    }

    /**
     * Set the icon alignment position.
     * @param position can be {@link #ICON_POSITION_LEFT}, {@link #ICON_POSITION_RIGHT},
     * {@link #ICON_POSITION_ABOVE}, or {@link #ICON_POSITION_BELOW}.
     * Default position is {@link #ICON_POSITION_LEFT}.
     * @throws IllegalArgumentException if parameter is invalid.
     *
     * @see #getIconPosition()
     */
    public void setIconPosition(int position) {
        applyIconPosition(position, false);
    }

    /**
     * Sets the icon position; accepts 1 to 4, that is ICON_POSITION_LEFT through
     * ICON_POSITION_BELOW.
     */
    private void applyIconPosition(int position, boolean forced) {
        if (ICON_POSITION_LEFT > position || ICON_POSITION_BELOW < position) {
            throw new IllegalArgumentException("The position is invalid");
        }
        if (this.iconPosition != position || forced) {
            this.iconPosition = position;
            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 3, 17);
                command.writeInt(position, false);
                command.flush();
            }
        }
    }

    /**
     * Get Icon position.
     *
     * @return the position can be {@link #ICON_POSITION_LEFT}, {@link #ICON_POSITION_RIGHT},
     * {@link #ICON_POSITION_ABOVE}, or {@link #ICON_POSITION_BELOW}.
     *
     * @see #setIconPosition(int)
     */
    public int getIconPosition() {
        return iconPosition;
    }

    /**
     * Get alignment of the label.
     *
     * @return the alignment value
     *
     * @see #setAlignment(int)
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Set text size of the label.
     *
     * @param size the text size, greater than 0 and at most 70.
     * @throws IllegalArgumentException if parameter is invalid.
     *
     * @see #getTextSize()
     */
    public void setTextSize(float size) {
        applyTextSize(size, false);
    }

    private void applyTextSize(float size, boolean forced) {
        // Accepts any positive size up to and including 70.
        if (0 >= size || TEXT_SIZE_MAX < size) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        if (forced || this.textSize != size) {
            this.textSize = size;

            CommandBuffer command = getCommand();
            if (command != null) {
                // The field keeps the unscaled size, so getTextSize returns what the caller set;
                // only command 24 carries the density-scaled value.
                if (getProtocolVersion() < 2) {
                    command.writeHeader(getDialogId(), getId(), 3, 24);
                    command.writeFloat(scaleDensity(textSize), false);
                } else {
                    command.writeHeader(getDialogId(), getId(), 3, 29);
                    // This path sends the size as given, as command 29.
                    command.writeFloat(textSize, false);
                }
                command.flush();
            }
        }
    }

    /**
     * Get text size of the label.
     *
     * @return text size.
     *
     * @see #setTextSize(float)
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Set the text color.
     *
     * @param color the text color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #getTextColor()
     */
    public void setTextColor(int color) {
        applyTextColor(color, false);
    }

    /**
     * Sets the text color, sent as command 23.
     */
    private void applyTextColor(int color, boolean forced) {
        if (forced || this.textColor != color) {
            this.textColor = color;

            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 3, 23);
                command.writeInt(color, false);
                command.flush();
            }
        }
    }

    /**
     * Get text color.
     *
     * @return text color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #setTextColor(int)
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * For changing the single line mode.
     *
     * @param enabled true is single line mode enabled, false is disabled.
     *
     * @see #isSingleLineModeEnabled()
     */
    public void setSingleLineModeEnabled(boolean enabled) {
        applySingleLineMode(enabled, false);
    }

    private void applySingleLineMode(boolean enabled, boolean forced) {
        if (forced || this.singleLineMode != enabled) {
            singleLineMode = enabled;

            CommandBuffer command = getCommand();
            if (command != null) {
                byte value = (enabled) ? (byte)1 : (byte)0;
                command.writeHeader(getDialogId(), getId(), 3, 21);
                command.writeByte(value, false);
                command.flush();
            }
        }
    }

    /**
     * Get information about single line mode.
     *
     * @return true is single line mode enabled, false is disabled.
     *
     * @see #setSingleLineModeEnabled(boolean)
     */
    public boolean isSingleLineModeEnabled() {
        return singleLineMode;
    }

    /**
     * set tap listener.
     *
     * @param listener the callback that will run
     *
     * @see TapListener
     */
    public void setTapListener(TapListener listener) {
        // The listener is identified remotely by its hashCode, or 0 when cleared; dispatch
        // delivers a tap only when the event echoes that hash. There is no change check, so each
        // call resends it.
        tapListener = listener;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 3, 25);
            command.writeInt(listener != null ? listener.hashCode() : 0, false);
            command.flush();
        }
    }

    /**
     * Set padding of label.
     *
     * @param left the padding value[%] for the left of the label.
     * @param top the padding value[%] for the top of the label.
     * @param right the padding value[%] for the right of the label.
     * @param bottom the padding value[%] for the bottom of the label.
     * @throws IllegalArgumentException if parameter is invalid.
     *
     * @see #getPaddingLeft()
     * @see #getPaddingTop()
     * @see #getPaddingRight()
     * @see #getPaddingBottom()
     */
    public void setPadding(float left, float top, float right, float bottom) {
        applyPadding(left, top, right, bottom, false);
    }

    /**
     * Each padding must lie within 0 to 100 percent. One bad value rejects the whole call and
     * keeps the old padding.
     */
    private void applyPadding(float left, float top, float right, float bottom, boolean forced) {
        if ((0 > left) || (0 > top) || (0 > right) || (0 > bottom)) {
            throw new IllegalArgumentException("padding value can not be negative");
        } else if ((100.0F < left) || (100.0F < top) || (100.0F < right) || (100.0F < bottom)) {
            throw new IllegalArgumentException("padding value can not be greater than 100%");
        } else {
            if (forced || this.paddingLeft != left
                       || this.paddingTop != top
                       || this.paddingRight != right
                       || this.paddingBottom != bottom) {
                this.paddingLeft = left;
                this.paddingTop = top;
                this.paddingRight = right;
                this.paddingBottom = bottom;

                CommandBuffer command = getCommand();
                if (command != null) {
                    // Command 26 sends pixel integers from toPixels; command 30 sends the stored
                    // percentages as floats.
                    if (getProtocolVersion() < 2) {
                        command.writeHeader(getDialogId(), getId(), 3, 26);
                        command.writeInt((int) toPixels(paddingLeft), true);
                        command.writeInt((int) toPixels(paddingTop), true);
                        command.writeInt((int) toPixels(paddingRight), true);
                        command.writeInt((int) toPixels(paddingBottom), false);
                    } else {
                        command.writeHeader(getDialogId(), getId(), 3, 30);
                        command.writeFloat(paddingLeft, true);
                        command.writeFloat(paddingTop, true);
                        command.writeFloat(paddingRight, true);
                        command.writeFloat(paddingBottom, false);
                    }
                    command.flush();
                }
            }
        }
    }

    /**
     * Get left padding.
     *
     * @return the padding value[%].
     *
     * @see #setPadding(float, float, float, float)
     */
    public float getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Get top padding.
     *
     * @return the padding value[%].
     *
     * @see #setPadding(float, float, float, float)
     */
    public float getPaddingTop() {
        return paddingTop;
    }

    /**
     * Get right padding.
     *
     * @return the padding value[%].
     *
     * @see #setPadding(float, float, float, float)
     */
    public float getPaddingRight() {
        return paddingRight;
    }

    /**
     * Get bottom padding.
     *
     * @return the padding value[%].
     *
     * @see #setPadding(float, float, float, float)
     */
    public float getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * Set border color of label.
     *
     * @param color the color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #getBorderColor()
     */
    public void setBorderColor(int color) {
        applyBorderColor(color, false);
    }

    private void applyBorderColor(int color, boolean forced) {
        if (forced || this.borderColor != color) {
            this.borderColor = color;
            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 3, 27);
                command.writeInt(color, false);
                command.flush();
            }
        }
    }

    /**
     * Get border color.
     *
     * @return the border color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #setBorderColor(int)
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the border style type of the label.
     *
     * @param type can be {@link #BORDER_TYPE_NONE}, {@link #BORDER_TYPE_SQUARE},
     * {@link #BORDER_TYPE_INTAGLIO}, {@link #BORDER_TYPE_SHADOW}, and {@link #BORDER_TYPE_UNDERLINE}.
     * @throws IllegalArgumentException if parameter is invalid.
     *
     * @see #getBorderType()
     */
    public void setBorderType(int type) {
        applyBorderType(type, false);
    }

    /**
     * Valid types are 0 to 4. The command is written on every call, changed or not; with forced
     * the field is left as is, and syncState passes the stored type.
     */
    private void applyBorderType(int type, boolean forced) {
        if (type < 0 || type >= BORDER_TYPE_MAX) {
            throw new IllegalArgumentException("Not support style type - " + type);
        }

        if (!forced && this.borderType != type) {
            this.borderType = type;
        }

        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 3, 28);
            command.writeByte((byte)type, false);
            command.flush();
        }
    }

    /**
     * Get the type of the border.
     *
     * @return the type can be {@link #BORDER_TYPE_NONE}, {@link #BORDER_TYPE_SQUARE},
     * {@link #BORDER_TYPE_INTAGLIO}, {@link #BORDER_TYPE_SHADOW}, and {@link #BORDER_TYPE_UNDERLINE}.
     *
     * @see #setBorderType(int)
     */
    public int getBorderType() {
        return borderType;
    }

    /**
     * Apply the margin, and send the padding in pixels when any padding is set.
     */
    @Override
    /* package */ void applyMargin() {
        // The default padding of 0.5 on each side is non-zero, so a label sends its padding here
        // unless all four are zero.
        super.applyMargin();
        CommandBuffer command = getCommand();
        if (command != null) {

            if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
                command.writeHeader(getDialogId(), getId(), 3, 26);
                command.writeInt((int) toPixels(paddingLeft), true);
                command.writeInt((int) toPixels(paddingTop), true);
                command.writeInt((int) toPixels(paddingRight), true);
                command.writeInt((int) toPixels(paddingBottom), false);
                command.flush();
            }
        }
    }

    /**
     * Apply event.
     *
     * @see ScupWidgetBase#dispatch(int, int, int, ByteBuffer, int)
     */
    @Override
    /* package */ int dispatch(int id, int type, int command, ByteBuffer event, int position) {
        // Events for another class or another instance are logged and left unread, and the
        // position is returned unchanged.
        if (3 != type) {
            Log.e("CUP", "Dispatch failed. classId = 3, dispatch classId = " + type);
            return position;
        } else if (getId() != id) {
            Log.e("CUP", "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + id);
            return position;
        }

        // Command 2 is a tap. Each value is preceded by a one-byte type: 3 then the cookie int, 1
        // then the cancel byte, 5 then x, 5 then y, 17 bytes in all.
        switch (command) {
            case 2: {
                // With no listener, the payload is not read and the position stays at its start.
                if (null == tapListener) {
                    Log.e("CUP", "Invalid command. Dialog state listener is not set.");
                    break;
                }

                // Check parameter type
                if (3 != CommandBuffer.readType(event, position)) {
                    // On a type mismatch, only the type byte is consumed.
                    Log.e("CUP", "Command interpreter error. " + type + ", " + command);
                    return ++position;
                }

                // Read parameters
                ++position;
                // The cookie is the hashCode sent by setTapListener and is compared below against
                // the current listener.
                int cookieId = CommandBuffer.readInt(event, position);
                position += 4;

                if (1 != CommandBuffer.readType(event, position)) {
                    Log.e("CUP", "Command interpreter error. " + type + ", " + command);
                    return ++position;
                }

                ++position;
                // Only an onCancel value of 1 lets the tap through to the listener.
                byte onCancel = CommandBuffer.readByte(event, position);
                ++position;

                // Check event
                if (tapListener.hashCode() != cookieId || onCancel != 1) {
                    Log.i("CUP", "ScupDialog : State Cancel Listener : Id isn't equal. " + tapListener.hashCode() + "/" + cookieId);
                    break;
                }

                // Check parameter type
                if (5 != CommandBuffer.readType(event, position)) {
                    Log.e("CUP", "Command interpreter error. " + type + ", " + command);
                    return ++position;
                }

                // Read parameters
                ++position;
                float x = CommandBuffer.readFloat(event, position);
                position += 4;

                if (5 != CommandBuffer.readType(event, position)) {
                    Log.e("CUP", "Command interpreter error. " + type + ", " + command);
                    return ++position;
                }

                ++position;
                float y = CommandBuffer.readFloat(event, position);
                position += 4;

                // Execute event
                tapListener.onSingleTap(this, x, y);
                break;
            }

            default:
                break;
        }

        return position;
    }

    /**
     * Sync State.
     *
     * @see ScupWidgetBase#syncState()
     */
    @Override
    /* package */ void syncState() {
        super.syncState();
        // Every property is resent with forced set so that the remote side matches the local
        // fields.
        applyText(text, true);
        applyIcon(icon, true);
        applyAlignment(alignment, true);
        applyIconPosition(iconPosition, true);
        applyTextSize(textSize, true);
        applyTextColor(textColor, true);
        applySingleLineMode(singleLineMode, true);

        // The public setter is reused because it has no change check and always writes the
        // command.
        setTapListener(tapListener);
        applyPadding(paddingLeft, paddingTop, paddingRight, paddingBottom, true);
        applyBorderColor(borderColor, true);
        applyBorderType(borderType, true);
    }
}
