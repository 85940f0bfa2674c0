package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;

/**
 * Spinner widget that shows text or image items one at a time.
 */
public class ScupSpinner extends ScupWidgetBase {

    /** The listener interface for receiving item click events. */
    public interface ClickListener {

        /**
         * Callback method to be invoked when the item is clicked.
         *
         * @param view the view
         * @param itemId the item id of clicked item
         */
        public void onClick(ScupSpinner view, int itemId);
    }

    /** The listener interface for receiving item change events. */
    public interface ChangeListener {

        /**
         * Callback method to be invoked when the value is changed.
         *
         * @param spinner the spinner
         * @param itemId the item id of selected item
         */
        public void onChanged(ScupSpinner spinner, int itemId);
    }

    private static final String TAG = ScupSpinner.class.getSimpleName();

    /** The Constant STYLE_VERTICAL. */
    public static final int STYLE_VERTICAL = 1;

    /** The Constant STYLE_HORIZONTAL. */
    public static final int STYLE_HORIZONTAL = 2;

    /** The Constant ITEM_MAX. */
    public static final int ITEM_MAX = 128;

    /** The Constant STATE_NORMAL. */
    public static final int STATE_NORMAL = 0;

    /** The Constant STATE_FOCUS. */
    public static final int STATE_FOCUS = 1;

    /** The Constant STATE_MAX. */
    public static final int STATE_MAX = 2;

    /**
     * Only STYLE_VERTICAL or STYLE_HORIZONTAL, enforced by the constructor.
     */
    private int style;

    private ClickListener clickListener;

    private ChangeListener changeListener;

    /**
     * Items keyed by caller id. SparseArray keeps keys ascending, so keyAt(0) is the smallest id
     * and syncState re-sends items in id order.
     */
    private final SparseArray<Item> items = new SparseArray<Item>();

    private float textSize = 5.5555f;

    private ChangeListener defaultChangeListener = new ChangeListener() {

        @Override
        public void onChanged(@SuppressWarnings("unused") ScupSpinner spinner,
                @SuppressWarnings("unused") int itemId) {
        }
    };

    private float itemWidth = 0;

    private float itemHeight = 0;

    private float itemX = 0;

    private float itemY = 0;

    private boolean circulationEnabled = true;

    /**
     * Indexed by STATE_NORMAL and STATE_FOCUS. updateTextColor only accepts arrays of length
     * STATE_MAX.
     */
    private final int textColor[] = {
            Color.WHITE, Color.BLACK
    };

    /**
     * -1 means no item. The first item added while this is -1 becomes current.
     */
    private int currentItemId = -1;

    /**
     * Instantiates a new spin box.
     *
     * @param dialog the owner dialog
     * @param style the display style of spin box(horizontal, vertical)
     */
    public ScupSpinner(ScupDialog dialog, int style) {
        // Class id 6 must match getClassId, the classId check in dispatch and every command
        // header in this class.
        super(dialog, 6);
        if ((style != ScupSpinner.STYLE_VERTICAL) && (style != ScupSpinner.STYLE_HORIZONTAL)) {
            // The base constructor has already run, so the widget is destroyed before the
            // exception propagates.
            super.destroy();
            throw new IllegalArgumentException(" The spinner style is invalid.");
        }
        this.updateStyle(style);
        this.initBackgroundColor(Color.TRANSPARENT);

        if (this.getProtocolVersion() <= 1) {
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
        this.defaultChangeListener = null;

        super.destroy();
    }

    @Override
    int getClassId() {
        return 6;
    }

    /**
     * Gets the current item id.
     *
     * @return the current item id
     */
    public int getCurrentItemId() {
        return this.currentItemId;
    }

    /**
     * Adds the text item.
     *
     * @param itemId the item id of added item
     * @param resId the string id which is used text of added item.
     */
    public void addTextItem(int itemId, int resId) {
        this.addTextItem(itemId, this.getString(resId));
    }

    /**
     * Adds the text item.
     *
     * @param itemId the item id of added item
     * @param text the text which is used text of added item.
     */
    public void addTextItem(int itemId, String text) {
        this.updateTextItem(itemId, text, false);

    }

    /**
     * Adds a text item, or during sync re-sends an existing one. It requires non-null text and id
     * >= 0. The ITEM_MAX (128) count limit and the duplicate-id check apply only outside sync.
     */
    private void updateTextItem(int itemId, String text, boolean isUpdatingAll) {
        if (this.items.size() >= ScupSpinner.ITEM_MAX && !isUpdatingAll) {
            throw new IllegalArgumentException("total item count can not be over than 128");
        }

        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }

        if (itemId < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        if (!isUpdatingAll && (this.items.get(itemId) != null)) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        Item item = this.items.get(itemId);
        if (!(isUpdatingAll || (item == null))) {
            return;
        }

        if (item == null) {
            item = new Item();
            this.items.put(itemId, item);

            if (this.currentItemId == -1) {
                this.currentItemId = itemId;
            }
        }

        // syncState tells text items from image items by non-null text. Image items keep text
        // null.
        item.text = text;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 16);
            cb.writeInt(itemId, true);
            cb.writeString(text, false);
            cb.flush();
        }
    }

    /**
     * Adds the image item.
     *
     * @param itemId the item id of added item
     * @param resId the resource id of added image item
     */
    public void addImageItem(int itemId, int resId) {
        this.addImageItem(itemId, this.getBitmap(resId));
    }

    /**
     * Adds the image item.
     *
     * @param itemId the item id of added item
     * @param image the image of added item
     */
    public void addImageItem(int itemId, Bitmap image) {
        this.updateImageItem(itemId, image, false);

    }

    /**
     * Image counterpart of updateTextItem with the same limits. The item is sent under command 20
     * with its registered bitmap id.
     */
    private void updateImageItem(int itemId, Bitmap image, boolean isUpdatingAll) {
        if (this.items.size() >= ScupSpinner.ITEM_MAX && !isUpdatingAll) {
            throw new IllegalArgumentException("total item count can not be over than 128");
        }

        if (image == null) {
            throw new IllegalArgumentException("Image is null");
        }

        if (itemId < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        if (!isUpdatingAll && (this.items.get(itemId) != null)) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        Item item = this.items.get(itemId);
        if (!(isUpdatingAll || (item == null))) {
            return;
        }

        if (item == null) {
            item = new Item();
            this.items.put(itemId, item);
            if (this.currentItemId == -1) {
                this.currentItemId = itemId;
            }
        }

        long imageId = this.registerBitmap(image);
        item.image = image;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 20);
            cb.writeInt(itemId, true);
            cb.writeBitmap(imageId, image, false);
            cb.flush();
        }
    }

    /**
     * Removes the item.
     *
     * @param itemId the item id of added item
     */
    public void removeItem(int itemId) {
        // An unknown id throws. After removal the current item becomes the smallest remaining id,
        // or -1 when none remain.
        Item item = this.items.get(itemId);

        if (item == null) {
            throw new IllegalArgumentException("Invalid item Id");
        } else if (item != null) {
            this.items.remove(itemId);

            if (this.items.size() == 0) {
                this.currentItemId = -1;
            } else {
                this.currentItemId = this.items.keyAt(0);
            }
        }

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 17);
            cb.writeInt(itemId, false);
            cb.flush();
        }

    }

    /**
     * Removes the all items.
     */
    public void removeItemAll() {
        // Clears every item and resets the current item to -1.
        this.items.clear();

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 18);
            cb.writeTerminator();
            cb.flush();
        }

        this.currentItemId = -1;
    }

    /**
     * Sets the circulation enabled.
     *
     * @param enabled the new circulation enabled
     */
    public void setCirculationEnabled(boolean enabled) {
        this.updateCirculation(enabled, false);
    }

    private void updateCirculation(boolean enabled, boolean isUpdatingAll) {
        if (!(isUpdatingAll || (this.circulationEnabled != enabled))) {
            return;
        }

        this.circulationEnabled = enabled;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            // Sent as 1 or 0.
            byte value = (byte) (enabled ? 1 : 0);

            cb.writeHeader(this.getDialogId(), this.getId(), 6, 19);
            cb.writeByte(value, false);
            cb.flush();
        }
    }

    /**
     * Checks if is circulation enabled.
     *
     * @return true, if is circulation enabled
     */
    public boolean isCirculationEnabled() {
        return this.circulationEnabled;
    }

    /**
     * Sets the text color.
     *
     * @param color the new text color
     */
    public void setTextColor(int[] color) {
        this.updateTextColor(color, false);
    }

    /**
     * Requires exactly STATE_MAX entries. Values are copied, not the array itself. They are
     * re-sent when either color differs, or always when forced.
     */
    private void updateTextColor(int[] color, boolean isUpdatingAll) {
        if ((color == null) || (color.length != ScupSpinner.STATE_MAX)) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        if (isUpdatingAll || (this.textColor[ScupSpinner.STATE_NORMAL] != color[ScupSpinner.STATE_NORMAL])
                || (this.textColor[ScupSpinner.STATE_FOCUS] != color[ScupSpinner.STATE_FOCUS])) {

            for (int i = 0; i < ScupSpinner.STATE_MAX; i++) {
                this.textColor[i] = color[i];
            }

            CommandBuffer cb = this.getCommand();

            if (cb != null) {
                cb.writeHeader(this.getDialogId(), this.getId(), 6, 21);
                cb.writeIntArray(color, false);
                cb.flush();
            }

        }
    }

    /**
     * Gets the text color.
     *
     * @return the text color
     */
    public int[] getTextColor() {
        return this.textColor;
    }

    /**
     * Sets the click listener.
     *
     * @param listener the new click listener
     */
    public void setClickListener(ClickListener listener) {
        // Sent on every call, with no unchanged-value shortcut and regardless of
        // getProtocolVersion(). Null sends 0.
        this.clickListener = listener;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 22);
            cb.writeInt(listener != null ? listener.hashCode() : 0, false);
            cb.flush();
        }
    }

    /**
     * Sets the change listener.
     *
     * @param listener the new change listener
     */
    public void setChangeListener(ChangeListener listener) {
        // Same split as the slider: in this mode the default listener stays registered remotely,
        // and dispatch forwards its events to changeListener.
        if (this.getProtocolVersion() <= 1) {
            this.changeListener = listener;
            return;
        }

        this.changeListener = listener;
        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 26);
            cb.writeInt(listener != null ? listener.hashCode() : 0, false);
            cb.flush();
        }
    }

    private void registerListener() {
        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 26);
            cb.writeInt(this.defaultChangeListener != null ? this.defaultChangeListener.hashCode()
                    : 0, false);
            cb.flush();
        }
    }

    /**
     * Sets the text size.
     *
     * @param size the new text size
     */
    public void setTextSize(float size) {
        this.updateTextSize(size, false);
    }

    /**
     * Accepts sizes above 0 up to 70. When getProtocolVersion() is below 2, the size goes through
     * scaleDensity under command 23. Otherwise the raw size goes under command 30. The stored
     * textSize is always unscaled.
     */
    private void updateTextSize(float size, boolean isUpdatingAll) {
        if ((size <= 0) || (size > TEXT_SIZE_MAX)) {
            throw new IllegalArgumentException(
                    "size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        if (!(isUpdatingAll || (this.textSize != size))) {
            return;
        }

        this.textSize = size;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            if (this.getProtocolVersion() < 2) {
                cb.writeHeader(this.getDialogId(), this.getId(), 6, 23);
                cb.writeFloat(this.scaleDensity(this.textSize), false);
            } else {
                cb.writeHeader(this.getDialogId(), this.getId(), 6, 30);
                cb.writeFloat(this.textSize, false);
            }
            cb.flush();
        }
    }

    /**
     * Gets the text size.
     *
     * @return the text size
     */
    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Sets the current item.
     *
     * @param itemId the item id of the item to set current
     */
    public void setCurrentItem(int itemId) {
        this.updateCurrentItem(itemId, false);
    }

    /**
     * Sets the current item. An unknown id throws, so -1 is never accepted here. The command is
     * sent even when the id is unchanged.
     */
    private void updateCurrentItem(int itemId, boolean isUpdatingAll) {
        Item item = this.items.get(itemId);
        if (item == null) {
            throw new IllegalArgumentException("Invalid itemId");
        }

        if (isUpdatingAll || (this.currentItemId != itemId)) {
            this.currentItemId = itemId;
        }

        CommandBuffer cb = this.getCommand();
        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 29);
            cb.writeInt(itemId, false);
            cb.flush();
        }
    }

    @Override
    int dispatch(int instanceId, int classId, int commandId, ByteBuffer buffer, int offset) {
        if (classId != 6) {
            Log.e(TAG, "Dispatch failed. classId = 6, dispatch classId = " + classId);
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
                // Same event layout as the slider: tag 3, 4-byte listener id, tag 1, callback
                // byte, one skipped byte, 4-byte item id.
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

                // The click listener is matched first. Click events do not change currentItemId.
                if (this.clickListener != null && this.clickListener.hashCode() == listenerId) {
                    if (callbackId == 0) {
                        int itemId = CommandBuffer.readInt(buffer, offset);
                        offset += 4;
                        this.clickListener.onClick(this, itemId);
                    }
                } else if ((this.getProtocolVersion() <= 1
                        && this.defaultChangeListener != null
                        && this.defaultChangeListener.hashCode() == listenerId)
                        || (this.getProtocolVersion() > 1 && this.changeListener != null && this.changeListener
                                .hashCode() == listenerId)) {
                    if (callbackId == 0) {
                        int itemId = CommandBuffer.readInt(buffer, offset);
                        offset += 4;
                        // Updated before the callback, so getCurrentItemId inside onChanged
                        // returns the new id.
                        this.currentItemId = itemId;
                        if (this.changeListener != null) {
                            this.changeListener.onChanged(this, itemId);
                        }
                    }
                } else {
                    Log.w(TAG, "Cannot found the listener id");
                }

                break;
            // current item set by the remote side
            case 3:
                type = CommandBuffer.readType(buffer, offset++);
                if (type != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    return offset;
                }
                // Remote-side selection. It is stored without checking that the item exists and
                // notifies no listener.
                this.currentItemId = CommandBuffer.readInt(buffer, offset);

                offset += 4;
                break;
            default:
                break;
        }

        return offset;
    }

    /**
     * Sets the style.
     *
     * @param value the new style
     */
    private void updateStyle(int value) {
        // Sent as a byte.
        this.style = value;

        CommandBuffer cb = this.getCommand();

        if (cb != null) {
            cb.writeHeader(this.getDialogId(), this.getId(), 6, 25);
            cb.writeByte((byte) value, false);
            cb.flush();
        }
    }

    @Override
    void syncState() {
        super.syncState();
        this.updateStyle(this.style);

        for (int i = 0; i < this.items.size(); i++) {
            int itemId = this.items.keyAt(i);
            Item item = this.items.valueAt(i);

            if (item != null) {
                if (item.text != null) {
                    this.updateTextItem(itemId, item.text, true);
                } else {
                    // Items without text are image items, whose image was required to be non-null
                    // when added.
                    this.updateImageItem(itemId, item.image, true);
                }
            }
        }

        this.updateTextColor(this.textColor, true);
        this.setClickListener(this.clickListener);

        if (this.getProtocolVersion() <= 1) {
            this.registerListener();
        } else {
            this.setChangeListener(this.changeListener);
        }

        this.updateTextSize(this.textSize, true);
        this.updateCirculation(this.circulationEnabled, true);

        Item item = this.items.get(this.currentItemId);
        if (item != null) {
            this.updateCurrentItem(this.currentItemId, true);
        }
    }

    /**
     * Holds either text or an image. Each add method sets exactly one of them.
     */
    private static class Item {
        String text = null;

        Bitmap image = null;
    }
}
