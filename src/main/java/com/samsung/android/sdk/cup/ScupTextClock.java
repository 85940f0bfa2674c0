package com.samsung.android.sdk.cup;

import android.graphics.Color;

/**
 * Digital clock widget that shows the time as text.
 */
public class ScupTextClock extends ScupWidgetBase {

    private boolean hour24Mode = false;

    private int textColor = Color.WHITE;

    /**
     * Instantiates a new text clock.
     *
     * @param dialog the dialog
     */
    public ScupTextClock(ScupDialog dialog) {
        // Class id 15 must match getClassId and the command headers below.
        super(dialog, 15);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#destroy()
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    int getClassId() {
        return 15;
    }

    /**
     * Sets the text color.
     *
     * @param value the new text color
     */
    public void setTextColor(int value) {
        this.updateTextColor(value, false);
    }

    /**
     * Stores textColor and sends it only when it changes, unless forced during sync.
     */
    private void updateTextColor(int value, boolean isUpdatingAll) {
        if ((this.textColor != value) || isUpdatingAll) {
            this.textColor = value;

            CommandBuffer cb = this.getCommand();

            if (cb != null) {
                cb.writeHeader(this.getDialogId(), this.getId(), 15, 17);
                cb.writeInt(value, false);
                cb.flush();
            }
        }
    }

    /**
     * Gets the text color.
     *
     * @return the text color
     */
    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Sets the 24hour mode enabled.
     *
     * @param enabled the new 24hour mode enabled
     */
    public void set24HourModeEnabled(boolean enabled) {
        this.updateHour24Mode(enabled, false);
    }

    private void updateHour24Mode(boolean enabled, boolean isUpdatingAll) {
        if ((this.hour24Mode != enabled) || isUpdatingAll) {
            this.hour24Mode = enabled;

            CommandBuffer cb = this.getCommand();

            if (cb != null) {
                // Sent as 1 or 0.
                byte value = (byte) (enabled ? 1 : 0);

                cb.writeHeader(this.getDialogId(), this.getId(), 15, 16);
                cb.writeByte(value, false);
                cb.flush();
            }
        }
    }

    /**
     * Checks if is 24hour mode enabled.
     *
     * @return true, if is 24hour mode enabled
     */
    public boolean is24HourModeEnabled() {
        return this.hour24Mode;
    }

    @Override
    void syncState() {
        // The constructor sends no properties, so both reach the remote side only through the
        // setters or here.
        super.syncState();

        this.updateTextColor(this.textColor, true);
        this.updateHour24Mode(this.hour24Mode, true);
    }
}
