package com.samsung.android.sdk.cup;

import android.graphics.Color;

/**
 * ScupSeparator can draw a divider line onto a ScupDialog for explicitly visual separation of widgets.<br/>
 * The thickness and the color of the line can be set.
 */
public class ScupSeparator extends ScupWidgetBase {

    private float lineThickness = 0.0f;
    private int lineColor = Color.WHITE;

    /**
     * ScupSeparator Create Constructor
     */
    public ScupSeparator(ScupDialog parent) {
        // Registers as class 13, the same value getClassId returns.
        super(parent, 13);
    }

    /**
     * The destroy() method recycles an ScupSeparator
     *
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    int getClassId() {
        return 13;
    }

    /**
     * Sets the thickness of separator line
     *
     * @param thickness Line thickness of separator in percent, 0 ~ 5 value.
     */
    public void setLineThickness(float thickness) {
        applyLineThickness(thickness, false);
    }

    /**
     * Sets the thickness of separator line
     */
    private void applyLineThickness(float thickness, boolean isSyncFunction) {
        // Accepts 0 through 5 inclusive. For example, 5.0 passes and 5.1 throws.
        if (thickness < 0 || thickness > 5) {
            throw new IllegalArgumentException("thickness should be 0 ~ 5 percent");
        }

        // The sync flag forces a resend even when the value is unchanged.
        if (this.lineThickness != thickness || isSyncFunction) {
            this.lineThickness = thickness;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                // With a widget count under 2, the density-scaled thickness is sent under one
                // function id. Otherwise the raw percent goes under another. lineThickness keeps
                // the unscaled value.
                if (getProtocolVersion() < 2) {
                    cmdBuffer.writeHeader(getDialogId(), getId(), 13, 16);
                    cmdBuffer.writeFloat(scaleDensity(lineThickness), false);
                } else {
                    cmdBuffer.writeHeader(getDialogId(), getId(), 13, 18);
                    cmdBuffer.writeFloat(lineThickness, false);
                }
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Gets the thickness of separator line
     */
    public float getLineThickness() {
        return this.lineThickness;
    }

    /**
     * Sets the color of separator line
     *
     * @param color Separator color
     */
    public void setLineColor(int color) {
        applyLineColor(color, false);
    }

    /**
     * Sets the color of separator line and apply
     */
    private void applyLineColor(int color, boolean isSyncFunction) {
        // Sends only when the color differs from the stored one or during sync.
        if (this.lineColor != color || isSyncFunction) {
            this.lineColor = color;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                cmdBuffer.writeHeader(getDialogId(), getId(), 13, 17);
                cmdBuffer.writeInt(color, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Gets the color of separator line
     */
    public int getLineColor() {
        return this.lineColor;
    }

    /**
     * Sends the whole state of this widget again for synchronization
     */
    @Override
    void syncState() {
        super.syncState();

        // Color is resent before thickness, each forced by the sync flag.
        applyLineColor(lineColor, true);
        applyLineThickness(lineThickness, true);
    }
}
