package com.samsung.android.sdk.cup;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * The DatePicker lets you select a date.
 */
public class ScupDatePicker extends ScupWidgetBase {

    /**
     * Use as the day to set that day as last day of month
     */
    public static final int LAST_DAY = -1;


    private static final String TAG = ScupDatePicker.class.getSimpleName();
    /**
     * Bounds are inclusive; the defaults span 1/1/1950 to 12/31/2050.
     */
    private int minMonth = 1;
    private int minDay = 1;
    private int minYear = 1950;

    private int maxMonth = 12;
    private int maxDay = 31;
    private int maxYear = 2050;
    /**
     * Application callback. If it is null, events update the date without notifying anyone.
     */
    private DateChangeListener dateChangeListener = null;
    /**
     * While getProtocolVersion() is at most 1, this listener's hashCode is the id registered remotely
     * and matched by dispatch, and events are then forwarded to dateChangeListener. destroy()
     * clears it.
     */
    private DateChangeListener defaultDateChangeListener = new DateChangeListener() {
        @Override
        public void onChanged(ScupDatePicker scupDatePicker, int monthOfNewDate, int dayOfNewDate, int yearOfNewDate) {
          // Do Nothing.
        }
    };
    /**
     * Day and month are stored as bytes and year as an int. The default date 12/31/2013 lies
     * inside the default bounds.
     */
    private byte day = 31;
    private byte month = 12;
    private int year = 2013;
    private float reservedFloat1 = 0;
    private float reservedFloat2 = 0;
    private float reservedFloat3 = 0;
    private float reservedFloat4 = 0;

    /**
     * Interface definition for a callback to be invoked when the date has changed.
     */
    public interface DateChangeListener {
        /**
         * Called when the date has changed.
         *
         * @param scupDatePicker The view associated with this listener.
         * @param monthOfNewDate The current month (1-12).
         * @param dayOfNewDate   The current day.
         * @param yearOfNewDate  The current year.
         */
        void onChanged(ScupDatePicker scupDatePicker, int monthOfNewDate, int dayOfNewDate, int yearOfNewDate);
    }

    public ScupDatePicker(ScupDialog dialog) {
        // 12: class id of the date picker
        super(dialog, 12);
        // With a widget count of at most 1, the default listener's id is registered immediately.
        // Otherwise nothing is sent until setDateChangeListener or syncState runs.
        if (getProtocolVersion() <= 1) {
            syncDateChangeListener();
        }

    }

    @Override
    public void destroy() {
        defaultDateChangeListener = null;
        super.destroy();
    }

    @Override
    int getClassId() {
        return 12;
    }


    /**
     * Set the month, day, year of the DatePicker.
     *
     * @param month The month (1-12).
     * @param day   if you want to set last day, use {@link ScupDatePicker#LAST_DAY}
     * @param year  The year.
     * @see #getYear()
     * @see #getMonth()
     * @see #getDay()
     */
    public void setCurrentDate(int month, int day, int year) {
        setDateInternal(month, day, year, false);
    }

    private void setDateInternal(int month, int day, int year, boolean isSync) {
        // LAST_DAY is resolved before validation. For example, (2, LAST_DAY, 2024) becomes day 29
        // and (2, LAST_DAY, 2023) becomes day 28. An out-of-range month resolves to 31 and is then
        // rejected by isValidDate.
        if (day == LAST_DAY) {
            day = getDaysInMonth(month, year);
        }
        if (!isValidDate(month, day, year)) {
            throw new IllegalArgumentException(" The date is invalid.");
        } else if (isAfterMaxDate(month, day, year) || isBeforeMinDate(month, day, year)) {
            throw new IllegalArgumentException(" The date should be in the valid date range.");
        } else if (!isSync && this.day == day && this.month == month && this.year == year) {
            ;
        } else {
            this.day = (byte) day;
            this.month = (byte) month;
            this.year = year;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 12, 17);
                cmd.writeByte((byte) month, true);
                cmd.writeByte((byte) day, true);
                // The year goes out as an int here, while the min and max years are sent as a
                // short.
                cmd.writeInt(year, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the current year.
     *
     * @return The current year
     * @see #setCurrentDate(int, int, int)
     */
    public int getYear() {
        return year;
    }

    /**
     * Returns the current month.
     *
     * @return The current month 1-12
     * @see #setCurrentDate(int, int, int)
     */
    public int getMonth() {
        return month;
    }

    /**
     * Returns the current day.
     *
     * @return The current day 1-31
     * @see #setCurrentDate(int, int, int)
     */
    public int getDay() {
        return day;
    }

    /**
     * Set DatePicker's minimum date.
     *
     * @param month month of min date
     * @param day   day of min date (if you want to set last day of month, use {@link ScupDatePicker#LAST_DAY})
     * @param year  year of min date
     * @see #getMinMonth()
     * @see #getMinDay()
     * @see #getMinYear()
     */
    public void setMinDate(int month, int day, int year) {
        // LAST_DAY is resolved here, before setMinDateInternal runs, so the stored minimum and
        // syncState always use a concrete day.
        if (day == LAST_DAY) {
            day = getDaysInMonth(month, year);
        }
        setMinDateInternal(month, day, year, false);
    }

    private void setMinDateInternal(int month, int day, int year, boolean isSync) {
        if (!isValidDate(month, day, year)) {
            throw new IllegalArgumentException(" The date is invalid.");
        } else if (isAfterMaxDate(month, day, year)) {
            throw new IllegalArgumentException(" The date can not be higher than maximum date.");
        } else if (!isSync && minMonth == month && minDay == day && minYear == year) {
            ;
        } else {
            this.minMonth = month;
            this.minDay = day;
            this.minYear = year;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 12, 18);
                cmd.writeByte((byte) month, true);
                cmd.writeByte((byte) day, true);
                // The cast keeps only the low 16 bits, so years up to 32767 go out unchanged.
                cmd.writeShort((short) year, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the current month of min date.
     *
     * @return The current month 1-12
     */
    public int getMinMonth() {
        return minMonth;
    }

    /**
     * Returns the current day of min date.
     *
     * @return The current day 1-31
     */
    public int getMinDay() {
        return minDay;
    }

    /**
     * Returns the current year of min date.
     *
     * @return The current year
     */
    public int getMinYear() {
        return minYear;
    }

    /**
     * Set DatePicker's maximum date.
     *
     * @param month month of max date
     * @param day   day of max date (if you want to set last day of month, use {@link ScupDatePicker#LAST_DAY})
     * @param year  year of max date
     * @see #getMaxMonth()
     * @see #getMaxDay()
     * @see #getMaxYear()
     */
    public void setMaxDate(int month, int day, int year) {
        if (day == LAST_DAY) {
            day = getDaysInMonth(month, year);
        }
        setMaxDateInternal(month, day, year, false);
    }

    private void setMaxDateInternal(int month, int day, int year, boolean isSync) {
        if (!isValidDate(month, day, year)) {
            throw new IllegalArgumentException(" The date is invalid.");
        } else if (isBeforeMinDate(month, day, year)) {
            throw new IllegalArgumentException(" The date can not be lower than minimum date.");
        } else if (!isSync && maxMonth == month && maxDay == day && maxYear == year) {
            ;
        } else {
            this.maxMonth = month;
            this.maxDay = day;
            this.maxYear = year;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 12, 19);
                cmd.writeByte((byte) month, true);
                cmd.writeByte((byte) day, true);
                cmd.writeShort((short) year, false);
                cmd.flush();
            }
        }
    }

    /**
     * Returns the current month of max date.
     *
     * @return The current month 1-12
     */
    public int getMaxMonth() {
        return maxMonth;
    }

    /**
     * Returns the current day of max date.
     *
     * @return The current day 1-31
     */
    public int getMaxDay() {
        return maxDay;
    }

    /**
     * Returns the current year of max date.
     *
     * @return The current year
     */
    public int getMaxYear() {
        return maxYear;
    }

    /**
     * Register a callback to be invoked when the date is changed. Only one listener can be registered.
     * To remove this listener, pass null.
     *
     * @param listener The callback that will run
     */

    public void setDateChangeListener(DateChangeListener listener) {
        // With a widget count of at most 1, the listener is only stored and the remote side keeps
        // the default listener's id. Otherwise its hashCode is sent, or 0 for null.
        if (getProtocolVersion() <= 1) {
            dateChangeListener = listener;
        } else {
            dateChangeListener = listener;
            CommandBuffer cmd = getCommand();
            if (cmd != null) {
                cmd.writeHeader(getDialogId(), getId(), 12, 21);
                cmd.writeInt(listener != null ? listener.hashCode() : 0, false);
                cmd.flush();
            }
        }
    }

    private void syncDateChangeListener() {
        CommandBuffer cmd = getCommand();
        if (cmd != null) {
            cmd.writeHeader(getDialogId(), getId(), 12, 21);
            cmd.writeInt(defaultDateChangeListener != null ? defaultDateChangeListener.hashCode() : 0, false);
            cmd.flush();
        }
    }

    // Value type codes read from the buffer: 1 = byte, 3 = int
    @Override
    int dispatch(int instanceId, int classId, int commandId, ByteBuffer buffer, int index) {
        // Mismatched class or instance ids are only logged, and index comes back unchanged.
        if (classId != 12) {
            Log.e(TAG, "Dispatch failed. classId = 12, dispatch classId = " + classId);
        } else if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
        } else {
            switch (commandId) {
                // Fields are assigned as each value is read, so a type error partway through
                // leaves the earlier fields updated. These values skip the validation and bounds
                // checks that setCurrentDate applies, and no listener is called.
                case 3: // date update
                    if (CommandBuffer.readType(buffer, index) != 1) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                        index++;
                    } else {
                        index++;
                        this.month = CommandBuffer.readByte(buffer, index++);
                        if (CommandBuffer.readType(buffer, index) != 1) {
                            Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                            index++;
                        } else {
                            index++;
                            this.day = CommandBuffer.readByte(buffer, index++);
                            if (CommandBuffer.readType(buffer, index) != 3) {
                                Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                index++;
                            } else {
                                index++;
                                this.year = CommandBuffer.readInt(buffer, index);
                                index += 4;
                            }
                        }
                    }
                    break;
                // The layout is an int listener id and a byte listener type, followed for type 0
                // by a month byte, a day byte and a year int. On a type mismatch only the type
                // byte is skipped and parsing stops.
                case 2: // listener event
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
                            // An unmatched id stops parsing after the listener type byte, so the
                            // returned index points at the unread date values.
                            if (getProtocolVersion() <= 1) {
                                if (defaultDateChangeListener != null && defaultDateChangeListener.hashCode() == id) {
                                    ; // Pass
                                } else {
                                    Log.w(TAG, "Cannot found the listener id");
                                    break;
                                }
                            } else {
                                if ((dateChangeListener != null) && (dateChangeListener.hashCode() == id)) {
                                    ; // Pass
                                } else {
                                    Log.w(TAG, "Cannot found the listener id");
                                    break;
                                }
                            }
                            if (listenerType == 0) {
                                if (CommandBuffer.readType(buffer, index) != 1) {
                                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                    index++;
                                } else {
                                    index++;
                                    byte changedMonth = CommandBuffer.readByte(buffer, index++);

                                    if (CommandBuffer.readType(buffer, index) != 1) {
                                        Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                        index++;
                                    } else {
                                        index++;
                                        byte changedDay = CommandBuffer.readByte(buffer, index++);

                                        if (CommandBuffer.readType(buffer, index) != 3) {
                                            Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                                            index++;
                                        } else {
                                            index++;
                                            int changedYear = CommandBuffer.readInt(buffer, index);
                                            index += 4;
                                            // The date is stored even when no application listener
                                            // is set.
                                            month = changedMonth;
                                            day = changedDay;
                                            year = changedYear;
                                            if (dateChangeListener != null) {
                                                dateChangeListener.onChanged(this, changedMonth, changedDay, changedYear);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // For other listener types the date values are left unread.
                                Log.w(TAG, "Cannot found the listener type");
                            }
                        }
                    }
                    break;
            }
        }
        return index;
    }

    /**
     * The minimum is restored before the maximum, and the current date last, so each is validated
     * against bounds already resent. The current date must therefore lie within them, or this
     * throws.
     */
    @Override
    void syncState() {
        super.syncState();
        setMinDateInternal(minMonth, minDay, minYear, true);
        setMaxDateInternal(maxMonth, maxDay, maxYear, true);
        setDateInternal(month, day, year, true);
        if (getProtocolVersion() <= 1) {
            syncDateChangeListener();
        } else {
            setDateChangeListener(dateChangeListener);
        }
    }

    /**
     * Month must be 1 to 12 and day from 1 to that month's length. For example, (2, 29, 2023) is
     * invalid and (2, 29, 2024) is valid.
     */
    private boolean isValidDate(int month, int day, int year) {
        boolean isValidDate = true;
        if (month < 1 || month > 12) {
            isValidDate = false;
        } else if (day < 1 || day > getDaysInMonth(month, year)) {
            isValidDate = false;
        }
        return isValidDate;
    }

    /**
     * Any month other than 2, 4, 6, 9 or 11 gives 31, including out-of-range months.
     */
    private int getDaysInMonth(int month, int year) {
        int maxDay = 31;
        if (month == 2) {
            maxDay = 28;
            if (this.isLeapYear(year)) {
                maxDay = 29;
            }
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            maxDay = 30;
        }
        return maxDay;
    }

    /**
     * Follows the Gregorian rule: 2000 is a leap year (divisible by 400), 1900 is not (divisible
     * by 100 only), 2024 is, and 2023 is not.
     */
    private boolean isLeapYear(int year) {
        boolean isLeapYear = true;
        if (year % 400 != 0) {
            if (year % 100 == 0) {
                isLeapYear = false;
            } else if (year % 4 != 0) {
                isLeapYear = false;
            }
        }
        return isLeapYear;
    }

    /**
     * Compares year, then month, then day. An equal date does not count as after, so the maximum
     * itself is allowed.
     */
    private boolean isAfterMaxDate(int month, int day, int year) {
        boolean isAfterMaxDate = false;

        if (maxYear < year) {
            isAfterMaxDate = true;
        } else if (maxYear == year) {
            if (maxMonth < month) {
                isAfterMaxDate = true;
            } else if (maxMonth == month) {
                if (maxDay < day) {
                    isAfterMaxDate = true;
                }
            }
        }
        return isAfterMaxDate;
    }

    /**
     * Uses the same ordering, so the minimum itself is allowed.
     */
    private boolean isBeforeMinDate(int month, int day, int year) {
        boolean isBeforeMinDate = false;
        if (minYear > year) {
            isBeforeMinDate = true;
        } else if (minYear == year) {
            if (minMonth > month) {
                isBeforeMinDate = true;
            } else if (minMonth == month) {
                if (minDay > day) {
                    isBeforeMinDate = true;
                }
            }
        }
        return isBeforeMinDate;
    }
}
