package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * The CUP graph class displays a visual representation of accumulated data.
 *
 */
public class ScupGraph extends ScupWidgetBase {

    /**
     * Constants for graph style type.
     *
     * @see #setStyle(int)
     * @see #getStyle()
     */
    public static final int STYLE_LINE = 0;
    public static final int STYLE_BAR = 1;
    /**
     * Number of styles, one past STYLE_BAR.
     */
    public static final int GRAPH_STYLE_MAX = 2;

    private int style = STYLE_LINE;

    /**
     * Set by the first accepted setYAxisRange call and never cleared here. While false, the Y
     * range widens to fit the data; while true, values outside the range are rejected.
     */
    private boolean customYRange = false;
    private int yMinRange = 0;
    private int yMaxRange = 0;
    /**
     * Smallest and largest stored item values; they are meaningful only while dataItems is not
     * empty.
     */
    private int dataMin = 0;
    private int dataMax = 0;
    private int yStep = 0;

    private boolean yAxisVisible = true;

    private int axisBaselineColor = -1;
    private int axisTextColor = -1;

    /**
     * Holds the id returned by registerBitmap for the current point image, compared to skip
     * resending the same bitmap.
     */
    private long pointImageHash = 0;
    private Bitmap pointImage;

    private float marginLeft = 3.0F;
    private float marginTop = 3.0F;
    private float marginRight = 3.0F;
    private float marginBottom = 3.0F;

    // Data items container
    private final SparseArray<DataItem> dataItems = new SparseArray<>();
    private static class DataItem {
        int value = 0;
        int color = -1;
        String xAxisText = null;
        String valueText = null;
    }

    /**
     * Constructor.
     *
     * @param parent is an instance of ScupDialog.
     */
    public ScupGraph(ScupDialog parent) {
        // Class id 11 matches getClassId and the class field of every command header this widget
        // writes.
        super(parent, 11);
    }

    /**
     * Destroy the resources of the graph.
     */
    @Override
    public void destroy() {
        this.pointImage = null;

        super.destroy();
    }

    @Override
    /* package */ int getClassId() {
        return 11; // Implements pure virtual
    }

    /**
     * Sets the style type of the graph.
     *
     * @param style can be {@link #STYLE_LINE} or {@link #STYLE_BAR}.
     * @throws IllegalArgumentException if parameter is invalid.
     *
     * @see #getStyle()
     */
    public void setStyle(int style) {
        applyStyle(style, false);
    }

    /**
     * Sets the style. forced resends an unchanged value, as syncState needs. Validation runs
     * first, so an invalid style never reaches the field.
     */
    private void applyStyle(int style, boolean forced) {
        if ((style != STYLE_LINE) && (style != STYLE_BAR)) {
            throw new IllegalArgumentException("style is invalid.");
        }

        if (forced || this.style != style) {
            this.style = style;
            // Without a command buffer only the field is updated, and syncState sends the stored
            // value later. Every argument write passes true except the last one before flush.
            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 11, 16);
                command.writeInt(style, false);
                command.flush();
            }
        }
    }

    /**
     * Get the style type of the graph.
     *
     * @return {@link #STYLE_LINE} or {@link #STYLE_BAR}.
     *
     * @see #setStyle(int)
     */
    public int getStyle() {
        return style;
    }

    /**
     * Sets the color of baseline and text of X, Y axis.
     *
     * @param baselineColor the color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     * @param textColor the color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #getAxisBaselineColor()
     * @see #getAxisTextColor()
     */
    public void setAxisColor(int baselineColor, int textColor) {
        applyAxisColor(baselineColor, textColor, false);
    }

    private void applyAxisColor(int baselineColor, int textColor, boolean forced) {
        // Both colors travel in one command, so changing either one resends both.
        if (forced || this.axisBaselineColor != baselineColor ||
                      this.axisTextColor != textColor) {
            this.axisBaselineColor = baselineColor;
            this.axisTextColor = textColor;

            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 11, 17);
                command.writeInt(baselineColor, true);
                command.writeInt(textColor, false);
                command.flush();
            }
        }
    }

    /**
     * Get the color of baseline of X, Y axis.
     *
     * @return the baseline color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #setAxisColor(int, int)
     */
    public int getAxisBaselineColor() {
        return axisBaselineColor;
    }

    /**
     * Get the color of text of X, Y axis.
     *
     * @return the text color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     *
     * @see #setAxisColor(int, int)
     */
    public int getAxisTextColor() {
        return axisTextColor;
    }

    /**
     * Show Y axis.
     *
     * @see #hideYAxis()
     */
    public void showYAxis() {
        if (!yAxisVisible) {
            yAxisVisible = true;

            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 11, 19);
                command.writeByte((byte)1, false);
                command.flush();
            }
        }
    }

    /**
     * Hide Y axis.
     *
     * @see #showYAxis()
     */
    public void hideYAxis() {
        if (yAxisVisible) {
            yAxisVisible = false;

            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 11, 19);
                command.writeByte((byte)0, false);
                command.flush();
            }
        }
    }

    /**
     * Set Y axis range manually.
     *
     * @param yMinRange new Y-axis min range value.
     * @param yMaxRange new Y-axis max range value.
     * @param yStep Y-axis step size.
     * @throws IllegalArgumentException may be thrown if yMinRange is greater than or equal to yMaxRange,
     * or if an data item has invalid value, or if yStep is invalid.
     *
     * @see #getYAxisMinRange()
     * @see #getYAxisMaxRange()
     * @see #getYAxisStep()
     */
    public void setYAxisRange(int yMinRange, int yMaxRange, int yStep) {
        // Existing data must fit inside the new range: with items spanning 5 to 20, a range of 0
        // to 10 throws because 20 exceeds 10.
        if (yMinRange >= yMaxRange) {
            throw new IllegalArgumentException("Minimum value can not be greater than or equal to maximum value");
        } else if (this.dataItems.size() != 0 && (yMinRange > this.dataMin || yMaxRange < this.dataMax)) {
            throw new IllegalArgumentException("New minimum or maximum value can not be in the pre-exist data range");
        } else if (!(yStep > 0 && (yStep <= yMaxRange || -yStep >= yMinRange))) {
            throw new IllegalArgumentException("Step size has to greater than 0, and less than Y axis absolute range value.");
        } else {
            // yStep starts at 0 and a valid step is positive, so the first accepted call always
            // gets here and turns on the custom range.
            if (this.yMinRange != yMinRange || this.yMaxRange != yMaxRange || this.yStep != yStep) {
                this.customYRange = true;

                this.yMinRange = yMinRange;
                this.yMaxRange = yMaxRange;
                this.yStep = yStep;

                CommandBuffer command = getCommand();
                if (command != null) {
                    command.writeHeader(getDialogId(), getId(), 11, 20);
                    command.writeInt(yMinRange, true);
                    command.writeInt(yMaxRange, true);
                    command.writeInt(yStep, false);
                    command.flush();
                }
            }
        }
    }

    /**
     * Get the data value by item id.
     *
     * @param id item id.
     * @return the data value of the item.
     * @throws IllegalArgumentException may be thrown if id is invalid.
     *
     * @see #setData(int, int, int, String, String)
     */
    public int getDataValue(int id) {
        DataItem item = this.dataItems.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return item.value;
    }

    /**
     * Get the data point color by item id.
     *
     * @param id item id.
     * @return the data point color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     * @throws IllegalArgumentException may be thrown if id is invalid.
     *
     * @see #setData(int, int, int, String, String)
     */
    public int getDataColor(int id) {
        DataItem item = this.dataItems.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return item.color;
    }

    /**
     * Get the data x value by item id.
     *
     * @param id item id.
     * @return the data x axis string value of the item.
     * @throws IllegalArgumentException may be thrown if id is invalid.
     *
     * @see #setData(int, int, int, String, String)
     */
    public String getDataXAxisText(int id) {
        DataItem item = this.dataItems.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return item.xAxisText;
    }

    /**
     * Get the data y value by item id.
     *
     * @param id item id.
     * @return the data y axis string value of the item.
     * @throws IllegalArgumentException may be thrown if id is invalid.
     *
     * @see #setData(int, int, int, String, String)
     */
    public String getDataValueText(int id) {
        DataItem item = this.dataItems.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return item.valueText;
    }

    /**
     * Get the Y-axis minimum range value.
     *
     * @return the Y-axis minimum range value.
     *
     * @see #setYAxisRange(int, int, int)
     */
    public int getYAxisMinRange() {
        return this.yMinRange;
    }

    /**
     * Get the Y-axis maximum range value.
     *
     * @return the Y-axis maximum range value.
     *
     * @see #setYAxisRange(int, int, int)
     */
    public int getYAxisMaxRange() {
        return this.yMaxRange;
    }

    /**
     * Get the Y-axis step value.
     *
     * @return the Y-axis step size.
     *
     * @see #setYAxisRange(int, int, int)
     */
    public int getYAxisStep() {
        return this.yStep;
    }

    /**
     * Set the custom bitmap image of the data point by resource id.
     *
     * @param resId the resource identifier of the drawable.
     *
     * @see #setPointImage(android.graphics.Bitmap)
     */
    public void setPointImage(int resId) {
        setPointImage(getBitmap(resId));
    }

    /**
     * Set the custom bitmap image of the data point by bitmap.
     *
     * @param bitmap image bitmap object.
     *
     * @see #setPointImage(int)
     */
    public void setPointImage(Bitmap bitmap) {
        applyPointImage(bitmap, false);
    }

    private void applyPointImage(Bitmap bitmap, boolean forced) {
        // registerBitmap runs on every call; the returned id, not the Bitmap object, decides
        // whether anything is sent.
        long id = registerBitmap(bitmap);
        if (forced || this.pointImageHash != id) {
            this.pointImageHash = id;
            this.pointImage = bitmap;

            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 11, 21);
                command.writeBitmap(id, bitmap, false);
                command.flush();
            }
        }
    }

    /**
     * Add the data to the graph.
     *
     * @param id a unique identifier for the data item.
     * @param value data value.
     * @param color the data point color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     * @param xAxis x axis string value of the item.
     * @param yAxis y axis string value of the item.
     * @throws IllegalArgumentException if value is out of Y-range or id is duplicated.
     *
     * @see #getDataColor(int)
     * @see #getDataValue(int)
     * @see #getDataXAxisText(int)
     * @see #getDataValueText(int)
     * @see #setData(int, int, int, String, String)
     */
    public void addData(int id, int value, int color, String xAxis, String yAxis) {
        addDataInternal(id, value, color, xAxis, yAxis, false);
    }

    /**
     * flush is true only on the syncState path, where it lets an existing id through and resends
     * it; addData rejects a duplicate id.
     */
    private void addDataInternal(int id, int value, int color, String xAxis, String yAxis, boolean flush) {
        DataItem item = this.dataItems.get(id);
        if (!flush && item != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        } else if (this.customYRange && (yMinRange > value || yMaxRange < value)) {
            throw new IllegalArgumentException("value is out of Y range");
        } else if (flush || item == null) {
            // The first item seeds both extremes, and with an automatic range the axis too: adding
            // 7 first makes dataMin, dataMax, yMinRange and yMaxRange all equal 7.
            if (this.dataItems.size() == 0) {
                if (!this.customYRange) {
                    this.yMinRange = value;
                    this.yMaxRange = value;
                }

                this.dataMin = value;
                this.dataMax = value;
            }

            if (this.dataMin > value) {
                this.dataMin = value;
            } else if (this.dataMax < value) {
                this.dataMax = value;
            }

            if (!this.customYRange && yMinRange > value) {
                this.yMinRange = value;
            } else if (!this.customYRange && yMaxRange < value) {
                this.yMaxRange = value;
            }

            // The item is stored only after every check has passed, so a thrown exception leaves
            // the graph unchanged.
            if (item == null) {
                item = new DataItem();
                this.dataItems.put(id, item);
            }

            item.value = value;
            item.color = color;

            // Null texts are stored as empty strings, so the command payload and the comparison in
            // setDataInternal always see a string.
            if (xAxis == null) {
                item.xAxisText = "";
            } else {
                item.xAxisText = xAxis;
            }

            if (yAxis == null) {
                item.valueText = "";
            } else {
                item.valueText = yAxis;
            }

            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 11, 22);
                command.writeInt(id, true);
                command.writeInt(item.value, true);
                command.writeInt(item.color, true);
                command.writeString(item.xAxisText, true);
                command.writeString(item.valueText, false);
                command.flush();
            }
        }
    }

    /**
     * Set the data of the item.
     *
     * @param id a unique identifier for the data item.
     * @param value data value.
     * @param color the data point color in ARGB format, specified with {@link android.graphics.Color#rgb}.
     * @param xAxis x axis string value of the item.
     * @param yAxis y axis string value of the item.
     * @throws IllegalArgumentException if value is out of Y-range or id is invalid.
     *
     * @see #getDataColor(int)
     * @see #getDataValue(int)
     * @see #getDataXAxisText(int)
     * @see #getDataValueText(int)
     * @see #addData(int, int, int, String, String)
     */
    public void setData(int id, int value, int color, String xAxis, String yAxis) {
        setDataInternal(id, value, color, xAxis, yAxis, false);
    }

    /**
     * An unknown id throws even on the flush path, and a value outside a custom range throws
     * before anything is changed.
     */
    private void setDataInternal(int id, int value, int color, String xAxis, String yAxis, boolean flush) {
        DataItem item = this.dataItems.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        } else if (this.customYRange && (yMinRange > value || yMaxRange < value)) {
            throw new IllegalArgumentException("value is out of Y range");
        } else if (!flush && (value == item.value && color == item.color &&
                (xAxis == null ? "" : xAxis).equals(item.xAxisText) &&
                (yAxis == null ? "" : yAxis).equals(item.valueText))) {
            return;
        } else {
            if (dataMin > value) {
                this.dataMin = value;
            } else if (dataMax < value) {
                this.dataMax = value;
            }

            if (!customYRange && yMinRange > value) {
                this.yMinRange = value;
            } else if (!customYRange && yMaxRange < value) {
                this.yMaxRange = value;
            }

            // If this item held the minimum, the minimum is rescanned after the new value is
            // written. With items 2, 5, 9 and the 2 changed to 6, dataMin starts from 9 and the
            // scan finds 5; with an automatic range, yMinRange shrinks to 5.
            if (dataMin == item.value) {
                this.dataMin = this.dataMax;
                item.value = value;

                for (int i = 0; i < this.dataItems.size(); ++i) {
                    if (this.dataMin > this.dataItems.valueAt(i).value) {
                        this.dataMin = this.dataItems.valueAt(i).value;
                    }
                }

                if (!this.customYRange) {
                    this.yMinRange = this.dataMin;
                }
            } else if (this.dataMax == item.value) {
                this.dataMax = this.dataMin;
                item.value = value;

                for (int i = 0; i < this.dataItems.size(); ++i) {
                    if (this.dataMax < this.dataItems.valueAt(i).value) {
                        this.dataMax = this.dataItems.valueAt(i).value;
                    }
                }

                if (!this.customYRange) {
                    this.yMaxRange = this.dataMax;
                }
            }

            item.value = value;
            item.color = color;

            if (xAxis == null) {
                item.xAxisText = "";
            } else {
                item.xAxisText = xAxis;
            }

            if (yAxis == null) {
                item.valueText = "";
            } else {
                item.valueText = yAxis;
            }

            CommandBuffer command = getCommand();
            if (command != null) {
                // Command 23 carries the same payload layout as the add command 22.
                command.writeHeader(getDialogId(), getId(), 11, 23);
                command.writeInt(id, true);
                command.writeInt(item.value, true);
                command.writeInt(item.color, true);
                command.writeString(item.xAxisText, true);
                command.writeString(item.valueText, false);
                command.flush();
            }
        }
    }

    /**
     * Sync State.
     *
     * @see ScupWidgetBase#syncState()
     */
    @Override
    /* package */ void syncState() {
        super.syncState();

        // Items are resent through the add path with flush set, which accepts their existing ids.
        for (int i = 0; i < this.dataItems.size(); i++) {
            DataItem item = this.dataItems.valueAt(i);
            int id = this.dataItems.keyAt(i);
            if (item != null) {
                addDataInternal(id, item.value, item.color, item.xAxisText, item.valueText, true);
            }
        }

        // After the items, the axis colors, style and point image are resent with forced set, even
        // if unchanged.
        applyAxisColor(axisBaselineColor, axisTextColor, true);
        applyStyle(style, true);
        applyPointImage(pointImage, true);
    }
}
