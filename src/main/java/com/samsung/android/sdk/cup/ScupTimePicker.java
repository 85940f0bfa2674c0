package com.samsung.android.sdk.cup;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * ScupTimePicker is a widget provides TimePicker function. This class extends
 * {@link ScupWidgetBase}
 * <p>
 * This class provides methods to handle time model,
 * <ul>
 * <li>Current hour and minutes</li>
 * <li>Set and change time</li>
 * <li>Register the listener</li>
 * </ul>
 *
 */
public class ScupTimePicker extends ScupWidgetBase {
    private static final String TAG = ScupTimePicker.class.getSimpleName();

    private TimeChangeListener timeChangeListener = null;
    /**
     * Its empty onChanged is never the user's callback. Its hashCode is the listener value
     * registered at protocol version 1 or lower, and dispatch then calls timeChangeListener
     * itself.
     */
    private TimeChangeListener defaultListener = new TimeChangeListener() {
        @Override
        public void onChanged(ScupTimePicker view, int currentHour, int currentMinute) {
        }
    };

    /*
     * private variable declarations.
     */
    private int currentHour = 0;
    private int currentMinute = 0;
    /**
     * Stored and sent as given. The hour check in updateTime does not depend on pm.
     */
    private boolean pm = false;

    /**
     * @hide
     */
    @SuppressWarnings("unused")
    private float spareFloat1 = 0.0f;
    /**
     * @hide
     */
    @SuppressWarnings("unused")
    private float spareFloat2 = 0.0f;
    /**
     * @hide
     */
    @SuppressWarnings("unused")
    private float spareFloat3 = 0.0f;
    /**
     * @hide
     */
    @SuppressWarnings("unused")
    private float spareFloat4 = 0.0f;

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // With defaultListener null, dispatch no longer matches events meant for it. Because of
        // the null checks, the last registration sends 0.
        defaultListener = null;
        super.destroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int getClassId() {
        return 14;
    }

    /**
     * Instantiate an ScupTimePicker object. Make this object has a predefined
     * default settings.
     *
     * @param d dialog that contains the widget
     * @throws IllegalArgumentException the dialog is null
     */
    public ScupTimePicker(ScupDialog d) {
        // Class id 14 must match getClassId and the classId check in dispatch.
        super(d, 14);
        // At protocol version 1 or lower, the default listener is the only one the glass ever
        // sees.
        if (getProtocolVersion() <= 1) {
            registerDefaultListener();
        }
    }

    /**
     * Update the current hour and minute.
     *
     * @param currentHour the current hour to set
     * @param currentMinute the current minute to set
     * @param pm AM/ PM
     */
    public void setCurrentTime(int currentHour, int currentMinute, boolean pm) {
        updateTime(currentHour, currentMinute, pm, false);
    }

    private void updateTime(int currentHour, int currentMinute, boolean pm, boolean reSentFlag) {
        // Accepts an hour of 0–23 and a minute of 0–59. Invalid input first removes the widget
        // through the base destroy, so later calls throw IllegalStateException. If the widget was
        // already destroyed, that exception replaces this one.
        if ((currentHour < 0) || (currentHour >= 24) || (currentMinute < 0) || (currentMinute >= 60)) {
            super.destroy();
            throw new IllegalArgumentException(" The time data is invalid.");
        }
        // Unchanged times are skipped unless forced by syncState.
        if (this.currentHour == currentHour && this.currentMinute == currentMinute && this.pm == pm && !reSentFlag) {
            return;
        }
        this.currentHour = currentHour;
        this.currentMinute = currentMinute;
        this.pm = pm;
        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer != null) {
            // set current time
            cmdBuffer.writeHeader(getDialogId(), getId(), 14, 17);
            // The byte casts lose nothing, since every accepted value is below 60.
            cmdBuffer.writeByte((byte) currentHour, true);
            cmdBuffer.writeByte((byte) currentMinute, true);
            cmdBuffer.writeByte((byte) (pm ? 1 : 0), false);
            cmdBuffer.flush();
        }

    }

    /**
     * Get the current hour.
     *
     * @return currentHour
     */
    public int getCurrentHour() {
        return currentHour;
    }

    /**
     * Get the current minute.
     *
     * @return currentMinute
     */
    public int getCurrentMinute() {
        return currentMinute;
    }

    /**
     * Callback invoked when the time changed.
     */
    public interface TimeChangeListener {
        /**
         * Called when the user changed the time.
         *
         * @param view the view associated with this listener.
         * @param currentHour current hour
         * @param currentMinute current minute
         */
        void onChanged(ScupTimePicker view, int currentHour, int currentMinute);
    }

    /**
     * Register the callback function to get the time changed
     *
     * @param listener call back
     */
    public void setTimeChangeListener(TimeChangeListener listener) {
        // At protocol version 1 or lower the listener is only stored; events still arrive tagged
        // with defaultListener's hash.
        if (getProtocolVersion() <= 1) {
            timeChangeListener = listener;
        } else {
            timeChangeListener = listener;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer != null) {
                // set time changed listener
                cmdBuffer.writeHeader(getDialogId(), getId(), 14, 18);
                // A null listener is sent as 0.
                cmdBuffer.writeInt(listener == null ? 0 : listener.hashCode(), false);
                cmdBuffer.flush();
            }
        }
    }

    private void registerDefaultListener() {
        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer != null) {
            // set time changed listener
            cmdBuffer.writeHeader(getDialogId(), getId(), 14, 18);
            cmdBuffer.writeInt(defaultListener == null ? 0 : defaultListener.hashCode(), false);
            cmdBuffer.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int dispatch(int objectId, int classId, int commandId, ByteBuffer commandBuffer, int position) {
        int type = 0;
        int listenerId = 0;

        // A wrong class or object consumes nothing and returns the position unchanged.
        if (classId != 14) {
            Log.e("CUIP", "Dispatch failed. classId = " + 14
                    + ", dispatch classId = " + classId);
            return position;
        }
        if (objectId != getId()) {
            Log.e("CUIP", "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + objectId);
            return position;
        }

        switch (commandId) {
            case 2:
                // listener event
                listenerId = CommandBuffer.readInt(commandBuffer, ++position);
                position = position + 4;

                // Read the listener type
                type = CommandBuffer.readType(commandBuffer, position);
                if (type != 1) {
                    Log.e("CUIP", "Command interpreter error. " + classId + ", " + commandId);
                    position++;
                    break;
                }
                // The event type byte follows the type tag, and position is then left just past it.
                type = CommandBuffer.readByte(commandBuffer, ++position);
                position++;

                // Check the listener id
                if ((getProtocolVersion() <= 1 && defaultListener != null && defaultListener.hashCode() == listenerId)
                        || (getProtocolVersion() > 1 && timeChangeListener != null
                                && timeChangeListener.hashCode() == listenerId)) {
                    // Reached only on a match: defaultListener's hash at protocol version 1 or
                    // lower, timeChangeListener's otherwise.
                    switch (type) {
                        case 0:
                            type = CommandBuffer.readType(commandBuffer, position);
                            if (type != 1) {
                                Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                position++;
                                break;
                            }
                            // retrieve currentHour, currentMinute
                            currentHour = CommandBuffer.readByte(commandBuffer, ++position);
                            type = CommandBuffer.readType(commandBuffer, ++position);
                            if (type != 1) {
                                Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                position++;
                                break;
                            }
                            currentMinute = CommandBuffer.readByte(commandBuffer, ++position);
                            position++;

                            // The fields are updated even when no listener is set. pm is never
                            // changed by events.
                            if (timeChangeListener != null) {
                                timeChangeListener.onChanged(this, currentHour, currentMinute);
                            }
                            break;
                        default:
                            Log.w("CUIP", "Cannot found the listener type");
                            break;
                    }
                } else {
                    Log.w("CUIP", "Cannot found the listener id");
                }
                break;

            // There is no listener value and no leading skipped byte. The time is updated
            // silently, with no callback.
            case 3:
                // current time event
                type = CommandBuffer.readType(commandBuffer, position);
                if (type != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    position++;
                    break;
                }
                // retrieve currentHour, currentMinute
                currentHour = CommandBuffer.readByte(commandBuffer, ++position);
                type = CommandBuffer.readType(commandBuffer, ++position);
                if (type != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    position++;
                    break;
                }
                currentMinute = CommandBuffer.readByte(commandBuffer, ++position);
                position++;
                break;
        }

        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void syncState() {
        super.syncState();

        // Forced, so the glass gets the time even when it is unchanged.
        updateTime(currentHour, currentMinute, pm, true);

        if (getProtocolVersion() <= 1) {
            registerDefaultListener();
        } else {
            setTimeChangeListener(timeChangeListener);
        }
    }
}
