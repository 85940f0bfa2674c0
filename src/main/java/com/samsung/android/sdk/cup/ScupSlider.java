/*
 * Keeps a slider's range, step, current value, images and orientation on this side and mirrors
 * each change to the remote side. Every update method validates its input, stores it, then writes
 * a class-10 command through the CommandBuffer from getCommand() and flushes it. Nothing is sent
 * when getCommand() returns null. The isUpdatingAll flag lets syncState re-send every stored
 * value, skipping the unchanged-value shortcuts. dispatch decodes incoming listener events and
 * remote value changes into currentValue. When getProtocolVersion() is at most 1, only
 * defaultListener's hashCode is registered remotely and its events are forwarded to listener;
 * later versions register listener's hashCode directly.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Slider widget that selects an integer value between a minimum and a maximum.
 */
public class ScupSlider extends ScupWidgetBase {

    /** The listener interface for receiving slider value change events. */
    public interface ChangeListener {

        /**
         * Callback method to be invoked when the value is changed.
         *
         * @param view the view
         * @param value the current value
         */
        void onChanged(ScupSlider view, int value);
    }

    private static final String TAG = ScupSlider.class.getSimpleName();

    /**
     * maxValue, minValue and step are kept so that maxValue - minValue >= step; each update method
     * checks this against the other two stored fields before storing.
     */
    private int maxValue = 100;

    private int minValue = 0;

    private int step = 1;

    /**
     * Local updates keep this within [minValue, maxValue] and snapped to step; dispatch stores
     * remote values as received.
     */
    private int currentValue = 0;

    /**
     * Sent to the remote side as a single byte by updateOrientation.
     */
    private int orientation = 0;

    /**
     * Holds registerBitmap's id truncated to int, compared on the next set to skip re-sending the
     * same bitmap.
     */
    private long thumbImageId = 0;

    private Bitmap thumbImage = null;

    private float sliderWidth = 0;

    private float sliderHeight = 0;

    private float trackStartX = 0;

    private float trackStartY = 0;

    private ChangeListener listener;

    /**
     * Registered with the remote side when getProtocolVersion() is at most 1. Incoming events are
     * matched against its hashCode and then forwarded to the listener field.
     */
    private ChangeListener defaultListener = new ChangeListener() {

        @Override
        public void onChanged(@SuppressWarnings("unused") ScupSlider slider,
                @SuppressWarnings("unused") int value) {
        }
    };

    /**
     * Three slots per image set; slot 1 must be non-null, and all three ids must match for a set
     * to count as unchanged.
     */
    private final long[] imageIds = new long[3];

    /**
     * Kept so syncState can re-send the bitmaps; destroy clears it, together with altImages.
     */
    private final Bitmap[] images = new Bitmap[3];

    /**
     * Same layout as imageIds and images, but sent under command 22 instead of 21.
     */
    private final long[] altImageIds = new long[3];

    private final Bitmap[] altImages = new Bitmap[3];

    /**
     * Instantiates a new slider.
     *
     * @param dialog the dialog
     */
    public ScupSlider(ScupDialog dialog) {
        // Class id 10 must match getClassId, the classId check in dispatch and every command
        // header in this class.
        super(dialog, 10);
        this.initBackgroundColor(Color.TRANSPARENT);

        // orientation already starts at 0, so this returns at the unchanged-value check and sends
        // nothing; syncState later sends it with isUpdatingAll set.
        this.setOrientation(0);

        if (this.getProtocolVersion() <= 1) {
            // Registers defaultListener's hashCode under command 24 so dispatch can match events
            // even before any listener is set.
            this.registerListener();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#destroy()
     */
    @Override
    public void destroy() {
        int i = 0;
        for (i = 0; i < 3; i++) {
            this.images[i] = null;
            this.altImages[i] = null;
        }

        // With this null, dispatch's version-1 branch ignores events and registerListener sends 0.
        this.defaultListener = null;

        super.destroy();
    }

    @Override
    int getClassId() {
        return 10;
    }

    /**
     * Sets the change listener.
     *
     * @param listener the new change listener
     */
    public void setChangeListener(final ChangeListener listener) {
        // Stored only: the remote side already holds defaultListener's hashCode, and dispatch
        // forwards its events to this field.
        if (this.getProtocolVersion() <= 1) {
            this.listener = listener;
            return;
        }

        this.listener = listener;
        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 24);
            // A null listener sends 0; dispatch matches incoming listener ids against this same
            // hashCode.
            cb.writeInt(listener != null ? listener.hashCode() : 0, false);
            cb.flush();
        }
    }

    private void registerListener() {
        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 24);
            cb.writeInt(this.defaultListener != null ? this.defaultListener.hashCode() : 0, false);
            cb.flush();
        }
    }

    /**
     * Sets the max value.
     *
     * @param value the new max value
     */
    public void setMaxValue(int value) {
        this.updateMaxValue(value, false);
    }

    private void updateMaxValue(int value, boolean isUpdatingAll) {
        // Example with minValue 0 and step 10: 0 fails here, 5 fails the step check below, and 10
        // is accepted.
        if (value <= this.minValue) {
            throw new IllegalArgumentException("Maxium value has to greater than minValue");
        }

        if ((value - this.minValue) < this.step) {
            throw new IllegalArgumentException(
                    "the minumum value to maximum value is smaller than step");
        }

        // Skips the send when unchanged, except during syncState.
        if (!isUpdatingAll && (this.maxValue == value)) {
            return;
        }

        this.maxValue = value;

        // Clamps currentValue down into the new range; the clamped value is not sent by this
        // method.
        if (value < this.currentValue) {
            this.currentValue = value;
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 16);
            cb.writeInt(value, false);
            cb.flush();
        }
    }

    /**
     * Gets the max value.
     *
     * @return the max value
     */
    public int getMaxValue() {
        return this.maxValue;
    }

    /**
     * Sets the min value.
     *
     * @param value the new min value
     */
    public void setMinValue(int value) {
        this.updateMinValue(value, false);
    }

    private void updateMinValue(int value, boolean isUpdatingAll) {
        if (value >= this.maxValue) {
            throw new IllegalArgumentException("Minimum value has to less than maxium value");
        }

        // Example with maxValue 100 and step 10: 95 fails because 100 - 95 < 10, and 90 is
        // accepted.
        if ((this.maxValue - value) < this.step) {
            throw new IllegalArgumentException(
                    "the minumum value to maximum value is smaller than step");
        }

        if (!isUpdatingAll && (this.minValue == value)) {
            return;
        }

        this.minValue = value;

        // Raises currentValue into the new range locally without sending it.
        if (value > this.currentValue) {
            this.currentValue = value;
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 17);
            cb.writeInt(value, false);
            cb.flush();
        }
    }

    /**
     * Gets the min value.
     *
     * @return the min value
     */
    public int getMinValue() {
        return this.minValue;
    }

    /**
     * Sets the step.
     *
     * @param step the new step
     */
    public void setStep(int step) {
        this.updateStep(step, false);
    }

    private void updateStep(int step, boolean isUpdatingAll) {
        // Step must lie in 1..(maxValue - minValue); with the defaults that is 1..100.
        if ((step <= 0) || (step > (this.maxValue - this.minValue))) {
            throw new IllegalArgumentException(" The slider step is not invalid.(" + step + ").");
        }

        // Proceeds when the step changed or during syncState.
        if (!((this.step != step) || isUpdatingAll)) {
            return;
        }

        this.step = step;

        // Rounds currentValue to the nearest step from minValue, with halves rounding up. Example:
        // minValue 0, step 10, current 35: 35/10 = 3, 35%10 = 5 >= 5.0, so the result is 40.
        int remain = (this.currentValue - this.minValue) / this.step;
        if (((this.currentValue - this.minValue) % this.step) >= (this.step / 2f)) {
            remain++;
        }

        this.currentValue = (remain * this.step) + this.minValue;

        // Rounding up can pass maxValue. Example: maxValue 95, step 10, current 95 rounds to 100
        // and is clamped back to 95.
        if (this.currentValue > this.maxValue) {
            this.currentValue = this.maxValue;
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 18);
            cb.writeInt(step, false);
            cb.flush();
        }
    }

    /**
     * Gets the step.
     *
     * @return the step
     */
    public int getStep() {
        return this.step;
    }

    /**
     * Sets the current value.
     *
     * @param value the new current value
     */
    public void setCurrentValue(int value) {
        this.updateCurrentValue(value, false);
    }

    /**
     * Rejects values outside [minValue, maxValue]. Outside sync it stores the value snapped to
     * step, using the same rounding as updateStep. During sync it stores nothing new
     * and only re-sends. The stored value is what is sent.
     */
    private void updateCurrentValue(int value, boolean isUpdatingAll) {
        if ((value < this.minValue) || (value > this.maxValue)) {
            throw new IllegalArgumentException("value is invalid.");
        }

        if (!(isUpdatingAll || (this.currentValue != value))) {
            return;
        }

        // Past the previous check, this holds exactly when isUpdatingAll is false. Example:
        // minValue 10, step 5, value 22: 12/5 = 2 and 12%5 = 2 < 2.5, so 20 is stored and sent.
        if (!(isUpdatingAll || (this.currentValue == value))) {
            int remain = (value - this.minValue) / this.step;
            if (((value - this.minValue) % this.step) >= (this.step / 2f)) {
                remain++;
            }

            this.currentValue = (remain * this.step) + this.minValue;

            if (this.currentValue > this.maxValue) {
                this.currentValue = this.maxValue;
            }
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 19);
            cb.writeInt(this.currentValue, false);
            cb.flush();
        }

    }

    /**
     * Gets the current value.
     *
     * @return the current value
     */
    public int getCurrentValue() {
        return this.currentValue;
    }

    /**
     * Takes exactly three bitmaps with slot 1 required, registers each slot, and sends command 21
     * only when some id differs or during syncState.
     */
    private void updateImages(Bitmap[] value, boolean isUpdatingAll) {
        if ((value == null) || (value.length != 3)) {
            throw new IllegalArgumentException("Invalid Parameter");
        }

        if (value[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        }

        if (isUpdatingAll) {
            if ((value[0] == null)
                    && (value[1] == null)
                    && (value[2] == null)) {
                return;

            }
        }

        int i = 0;
        boolean isSame = true;

        int[] ids = new int[3];
        for (i = 0; i < 3; i++) {
            // Every slot, null or not, goes through registerBitmap; the long id is truncated to
            // int for storage and comparison.
            ids[i] = (int) this.registerBitmap(value[i]);
            isSame = isSame && (this.imageIds[i] == ids[i]);
        }

        if (isSame && !isUpdatingAll) {
            return;
        }

        for (i = 0; i < 3; i++) {
            this.imageIds[i] = ids[i];
            this.images[i] = value[i];
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 21);
            // Sends the three ids and their bitmaps in one command.
            cb.writeBitmaps(ids, value, false);
            cb.flush();
        }
    }

    /**
     * Works like updateImages, but on altImageIds and altImages under command 22.
     */
    private void updateAltImages(Bitmap[] value, boolean isUpdatingAll) {
        if ((value == null) || (value.length != 3)) {
            throw new IllegalArgumentException("Invalid Parameter");
        }

        if (value[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        }

        if (isUpdatingAll) {
            if ((value[0] == null)
                    && (value[1] == null)
                    && (value[2] == null)) {
                return;

            }
        }

        int i = 0;
        boolean isSame = true;

        int[] ids = new int[3];
        for (i = 0; i < 3; i++) {
            ids[i] = (int) this.registerBitmap(value[i]);
            isSame = isSame && (this.altImageIds[i] == ids[i]);
        }

        if (isSame && !isUpdatingAll) {
            return;
        }

        for (i = 0; i < 3; i++) {
            this.altImageIds[i] = ids[i];
            this.altImages[i] = value[i];
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 22);
            cb.writeBitmaps(ids, value, false);
            cb.flush();
        }
    }

    /**
     * Sets the thumb image.
     *
     * @param value the new thumb image
     */
    public void setThumbImage(Bitmap value) {
        this.updateThumbImage(value, false);
    }

    private void updateThumbImage(Bitmap value, boolean isUpdatingAll) {
        // Null is rejected from callers but ignored during syncState, where it means no thumb
        // image was ever set.
        if (value == null) {
            if (isUpdatingAll) {
                return;
            }
            throw new IllegalArgumentException("Invalid Parameter");
        }

        int id = (int) this.registerBitmap(value);
        if (!(isUpdatingAll || (id != this.thumbImageId))) {
            return;
        }

        this.thumbImageId = id;
        this.thumbImage = value;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 23);
            cb.writeBitmap(id, value, false);
            cb.flush();
        }
    }

    /**
     * Sets the thumb image.
     *
     * @param resId the new thumb image
     */
    public void setThumbImage(int resId) {
        // Resolves the resource with getBitmap, then follows the same path as the Bitmap overload,
        // including its null rejection.
        this.setThumbImage(this.getBitmap(resId));
    }

    @Override
    int dispatch(int instanceId, int classId, int commandId, ByteBuffer buffer, int offset) {
        // Both guards return the offset unchanged, so the caller's read position does not move for
        // messages meant for another widget.
        if (classId != 10) {
            Log.e(TAG, "Dispatch failed. classId = 10, dispatch classId = " + classId);
            return offset;
        }

        if (instanceId != this.getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + this.getId() + ", dispatch classId = "
                    + instanceId);
            return offset;
        }

        switch (commandId) {
            // listener event from the remote side
            case 2:
                // Command 2 layout: type byte 3, 4-byte listener id, type byte 1, callback byte,
                // one skipped byte, then a 4-byte value. On a type mismatch, the returned offset
                // stops just past the bad type byte.
                int type = CommandBuffer.readType(buffer, offset++);
                if (type != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    return offset;
                }
                int listenerId = CommandBuffer.readInt(buffer, offset);

                offset += 4;
                type = CommandBuffer.readType(buffer, offset++);
                if (type != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    return offset;
                }
                byte callbackId = CommandBuffer.readByte(buffer, offset++);
                offset++;
                // When no listener matches or the callback id is not 0, the value is left unread
                // and offset stays before it.
                if (this.getProtocolVersion() <= 1) {
                    if (this.defaultListener != null
                            && this.defaultListener.hashCode() == listenerId) {
                        if (callbackId == 0) {
                            int value = CommandBuffer.readInt(buffer, offset);
                            offset += 4;
                            // currentValue is updated before the callback, so getCurrentValue()
                            // inside onChanged already returns the new value.
                            this.currentValue = value;
                            if (this.listener != null) {
                                this.listener.onChanged(this, value);
                            }
                        } else {
                            Log.i(TAG, "Slider value chaned listener : invalid callback id."
                                    + callbackId + "/");
                        }
                    }
                } else {
                    if (this.listener != null && this.listener.hashCode() == listenerId) {
                        if (callbackId == 0) {
                            int value = CommandBuffer.readInt(buffer, offset);
                            offset += 4;
                            this.currentValue = value;
                            this.listener.onChanged(this, value);
                        } else {
                            Log.i(TAG, "Slider value chaned listener : invalid callback id."
                                    + callbackId + "/");
                        }
                    }
                }

                break;
            // current value set by the remote side
            case 3:
                // Command 3 layout: type byte 3 and then a 4-byte value, which is stored without
                // notifying any listener.
                type = CommandBuffer.readType(buffer, offset++);
                if (type != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    return offset;
                }
                this.currentValue = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                break;
            default:
                break;
        }

        // Returns the position after the consumed bytes so the caller can keep reading.
        return offset;
    }

    /**
     * Sets the orientation.
     *
     * @param orientation the new orientation
     */
    private void setOrientation(int orientation) {
        this.updateOrientation(orientation, false);
    }

    private void updateOrientation(int orientation, boolean isUpdatingAll) {
        // Sends when the value changed or during syncState; command 20 carries it as a byte.
        if (!(isUpdatingAll || (this.orientation != orientation))) {
            return;
        }

        this.orientation = orientation;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 10, 20);
            cb.writeByte((byte) orientation, false);
            cb.flush();
        }
    }

    @Override
    void syncState() {
        super.syncState();

        // Re-registers whichever listener hash the protocol version uses, matching the constructor
        // and setChangeListener.
        if (this.getProtocolVersion() <= 1) {
            this.registerListener();
        } else {
            this.setChangeListener(this.listener);
        }

        // Every call passes isUpdatingAll true, so stored values are re-sent even when unchanged;
        // the stored values already satisfy each other's checks.
        this.updateMaxValue(this.maxValue, true);
        this.updateMinValue(this.minValue, true);
        this.updateCurrentValue(this.currentValue, true);

        // Image sets are re-sent only when slot 1 is set, since the update methods reject a null
        // middle image.
        if ((this.images != null) && (this.images[1] != null)) {
            this.updateImages(this.images, true);
        }

        if ((this.altImages != null)
                && (this.altImages[1] != null)) {
            this.updateAltImages(this.altImages, true);
        }

        this.updateThumbImage(this.thumbImage, true);
        this.updateOrientation(this.orientation, true);
        // Step goes last; its update re-rounds currentValue locally but sends only the step.
        this.updateStep(this.step, true);
    }
}
