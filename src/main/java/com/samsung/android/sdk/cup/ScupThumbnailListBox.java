package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The ThumbnailListBox allows displaying a list of selectable items that consist of icons and/or texts
 align horizontally on glasses screen. The ThumbnailListBox class extends 
 the {@link ScupWidgetBase} class
  <p>
  This class provides methods to handle a list of texts model,
  <ul>
  <li>Added/ removed from the list</li>
  <li>Selected items</li>
  <li>Get focus item in the list</li>
  <li>Custom the border color of text center</li>
  </ul>
  
*/
public class ScupThumbnailListBox extends ScupWidgetBase {
    /**
     * Maximum number of items.
     */
    public static final int ITEM_MAX = 128;

    /*
     * private constant declarations.
     */
    private static final String TAG = ScupThumbnailListBox.class.getSimpleName();
    /*
     * private variable declarations.
     */
    private ClickListener clickListener = null;
    /**
     * Sent to the glass by the constructor when the protocol version is 1 or lower, even though it
     * has not changed.
     */
    private int focusBorderColor = 0;
    /**
     * The default means "no focus". It is 0 at protocol version 1 or lower and -1 above that. The
     * constructor, removeItem, removeItemAll and syncState all use this same rule.
     */
    private int focusItem = 0;
    /**
     * Kept in insertion order. addItem keeps ids unique and caps the list at ITEM_MAX. syncState
     * replays the list in this order.
     */
    private final ArrayList<Entry> items = new ArrayList<Entry>();

    /**
     * Instantiate an ThumbnailListBox object. Make this object has a predefined 
     default settings.
     * 
	 * @param d dialog that contains the widget
	 * @throws IllegalArgumentException the dialog is null
     */
    public ScupThumbnailListBox(ScupDialog d) {
        // Class id 7 must match getClassId and the classId check in dispatch.
        super(d, 7);
        // Only the field is set here; no command is sent. The transparent colour reaches the glass
        // when syncState forces the background colour.
        super.initBackgroundColor(Color.TRANSPARENT);

        if (getProtocolVersion() <= 1) {
            updateFocusBorderColor(focusBorderColor, true);
            focusItem = 0;
        } else {
            focusItem = -1;
        }

    }

    /**
     * Destroy the widget and release resources that allocated in this widget.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int getClassId() {
        return 7;
    }

    /**
     * Add new item to the list with item id and Resource identifier
     * 
     * @param id item id
     * @param imageId an integer resource identifier
     */
    public void addItem(int id, int imageId) {
        addItem(id, getBitmap(imageId));
    }

    /**
     * Add new item to the list with new ID
     * 
     * @param id new ID
     * @param image item's BitMap
     * @throws IllegalArgumentException {@link ScupThumbnailListBox#ITEM_MAX}, the duplicated id, the image is null
     * or the id is negative
     */
    public void addItem(int id, Bitmap image) {
        insertItem(id, image, false);
    }

    /**
     * Insert new item to the list with new ID. This is internal method, and used in  Add/Remove and synchronize state.
     * <p>
     * SyncFlag could be used to keep the model immutable and re sent the previous parameter.
     * When calling addItem, SyncFlag would be false to check the duplication items. 
     * When calling syncState, SyncFlag would be true to avoid
     * checking item duplication and update current items.
     * 
     * @param id new ID
     * @param image item's BitMap
     * @param syncFlag to check sync or non-sync.
     * @throws IllegalArgumentException {@link ScupThumbnailListBox#ITEM_MAX}, the duplicated id, the image is null
     * or the id is negative
     */
    private void insertItem(int id, Bitmap image, boolean syncFlag) {
        boolean isExist = false;
        // The cap applies only to fresh adds. During syncState a full list of ITEM_MAX entries
        // must be replayed without tripping it.
        if (items.size() >= ITEM_MAX && syncFlag == false) {
            throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
        }
        if (image == null) {
            throw new IllegalArgumentException("The bitmap image is null.");
        }
        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        // Null entries are skipped. A match only sets isExist; the existing entry is never
        // replaced.
        for (int i = 0; i < items.size(); i++) {
            Entry entry = items.get(i);
            if (entry != null) {
                int itemID = entry.id;
                if (id == itemID) {
                    // the same id
                    isExist = true;
                    break;
                }
            }
        }

        if (syncFlag == false && isExist == true) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        // In sync mode an existing entry is left as is, but its bitmap is registered and the add
        // command is sent again.
        if (syncFlag == true || isExist == false) {
            if (isExist == false) {
                Entry entry = new Entry();
                entry.id = id;
                entry.bitmap = image;
                items.add(entry);
            }

            long key = registerBitmap(image);

            CommandBuffer cmdBuffer = getCommand();
            // When there is no command buffer, the local list has still changed, and syncState
            // re-sends it later.
            if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
            } else {
                // add thumbnail image
                cmdBuffer.writeHeader(getDialogId(), getId(), 7, 16);
                // Every field but the last of a command is written with true; the last one with
                // false.
                cmdBuffer.writeInt(id, true);
                cmdBuffer.writeBitmap(key, image, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Remove the item which has the given ID.
     * 
     * @param itemId the ID of item to be removed
     * @throws IllegalArgumentException the item id is not existed.
     */
    public void removeItem(int itemId) {
        boolean isExist = false;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Entry entry = items.get(i);
            if (entry != null) {
                int id = entry.id;
                if (itemId == id) {
                    isExist = true;
                    index = i;
                    // The focus moves to the next item, wrapping to the first one. With ids [3, 5,
                    // 9]: removing focused 5 focuses 9, and removing focused 9 focuses 3. Removing
                    // the only item resets the focus to the protocol default.
                    if (itemId == focusItem) {
                        if (i == (items.size() - 1)) {
                            if (items.size() == 1) {
                                if (this.getProtocolVersion() <= 1) {
                                    focusItem = 0;
                                } else {
                                    focusItem = -1;
                                }
                            } else {
                                focusItem = items.get(0).id;
                            }
                        } else {
                            focusItem = items.get(i + 1).id;
                        }
                    }
                    break;
                }
            }
        }

        // Unknown ids throw before the list or the focus changes.
        if (isExist == false) {
            throw new IllegalArgumentException("id is invalid");
        }

        // This runs after the focus update, because that update reads neighbours by index from the
        // list that still holds the item.
        items.remove(index);

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // remove thumbnail image
            cmdBuffer.writeHeader(getDialogId(), getId(), 7, 18);
            cmdBuffer.writeInt(itemId, false);
            cmdBuffer.flush();
        }

    }

    /**
     Remove all of items in the list.
     */
    public void removeItemAll() {
        // The focus returns to the same default the constructor uses.
        items.clear();
        if (getProtocolVersion() <= 1) {
            focusItem = 0;
        } else {
            focusItem = -1;
        }

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // remove all thumbnail images
            cmdBuffer.writeHeader(getDialogId(), getId(), 7, 19);
            // The command carries no payload, so only a terminator follows the header.
            cmdBuffer.writeTerminator();
            cmdBuffer.flush();
        }

    }

    /**
	 * The click listener to add in ThumbnailListBoxs
	 */
    public interface ClickListener {
        /**
         * Called when an item in the list is clicked.
         * 
         * @param view the ThumbnailListBox for which the click occurred.
         * @param id of the clicked Item. 
         * @see ScupThumbnailListBox#setClickListener(ClickListener)
         */
        void onClick(ScupThumbnailListBox view, int id);
    };

    /**
     * Register a callback to be invoked when an item in the ThumbnailListBox has been clicked.
     * 
     * @param listener The callback that will run
     */
    public void setClickListener(ClickListener listener) {
        // The glass knows the listener only by its hashCode, and 0 stands for none. dispatch
        // accepts a click only if this value matches the current listener's hashCode.
        clickListener = listener;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set click listener
            cmdBuffer.writeHeader(getDialogId(), getId(), 7, 21);
            if (listener != null) {
                cmdBuffer.writeInt(listener.hashCode(), false);
            } else {
                cmdBuffer.writeInt(0, false);
            }
            cmdBuffer.flush();
        }

    }

    /**
     * Request focus to the given item ID
     * 
     * @param itemId the item id to be focused
     * @throws IllegalArgumentException if the item id does not exist.
     */
    public void setFocusItem(int itemId) {
        // Nothing is sent if itemId already has the focus.
        updateFocusItem(itemId, false);
    }

    /**
     * Request focus to the given item ID
     * 
     * @param itemId the item id to be focused
     * @param reSentFlag check whether to send command to Glasses
     * @throws IllegalArgumentException if the item id does not exist.
     * syncState method would use same focusItem
     */
    private void updateFocusItem(int itemId, boolean reSentFlag) {
        boolean isExist = false;

        for (int i = 0; i < items.size(); i++) {
            Entry entry = items.get(i);
            if (entry != null) {
                int id = entry.id;
                if (id == itemId) {
                    isExist = true;
                    break;
                }
            }
        }

        // An unknown id throws before any state changes.
        if (isExist == false) {
            throw new IllegalArgumentException("id is invalid");
        }

        // Focus item is changed.
        if (reSentFlag || itemId != getFocusItem()) {
            // Stored even without a command buffer, so syncState can re-send it.
            focusItem = itemId;

            CommandBuffer cmdBuffer = getCommand();
            if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
            } else {
                // set focus thumbnail
                cmdBuffer.writeHeader(getDialogId(), getId(), 7, 22);
                cmdBuffer.writeInt(itemId, false);
                cmdBuffer.flush();
            }
        }
    }

    /**
     * Get the item id which is focused.
     * 
     * @return focused item id
     */

    public int getFocusItem() {
        return focusItem;
    }

    /**
     * Update the border color of the focused item.
     * 
     * @param color border color
     */
    public void setFocusBorderColor(int color) {
        updateFocusBorderColor(color, false);
    }

    /**
     * Update the border color of the focused item.
     * 
     * @param color border color
     * @param reSentFlag send the color to the glass even if it is unchanged
     */
    private void updateFocusBorderColor(int color, boolean reSentFlag) {
        // Unchanged colours are skipped unless syncState forces the send.
        if (focusBorderColor == color && !reSentFlag) {
            return;
        }

        focusBorderColor = color;

        CommandBuffer cmdBuffer = getCommand();
        if (cmdBuffer == null) {   ///< If the glass was disconnected, the cmdBuffer would be null
        } else {
            // set focus border color
            cmdBuffer.writeHeader(getDialogId(), getId(), 7, 23);
            cmdBuffer.writeInt(color, false);
            cmdBuffer.flush();
        }

    }

    /**
     * Get border color of the focused item.
     * 
     * @return color int
     */
    public int getFocusBorderColor() {
        return focusBorderColor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int dispatch(int objectId, int classId, int commandId, ByteBuffer commandBuffer, int position) {
        int type = 0;
        int listenerId = 0;
        
        // A wrong class or object consumes nothing and returns the position unchanged.
        if (classId != 7) {
            Log.e(TAG, "Dispatch failed. classId = " + 7
                    + ", dispatch classId = " + classId);
            return position;
        }

        if (objectId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + objectId);
            return position;
        }

        // Skips one byte before the listener value.
        position++;

        switch (commandId) {
            case 2:
                // EV_THUMBNAIL_ITEM_CLICK_EVENT
                listenerId = CommandBuffer.readInt(commandBuffer, position);
                // After the int comes a type byte that must be 1, then the event type byte.
                position = position + 4;
                type = CommandBuffer.readType(commandBuffer, position);
                // On a bad type only one more byte is consumed and the rest of the event is not
                // parsed.
                if (type != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + commandId);
                    position++;
                    break;
                }
                position++;
                type = CommandBuffer.readByte(commandBuffer, position);
                // Steps over the event type byte just read plus one further byte, which puts
                // position at the item id.
                position = position + 2;

                // Clicks tagged with another listener value, for example one sent before the
                // listener was replaced, are dropped silently.
                if ((clickListener != null) && (clickListener.hashCode() == listenerId)) {
                    if (type == 0) {
                        int itemIndex = CommandBuffer.readInt(commandBuffer, position);
                        position = position + 4;

                        // The clicked id becomes the local focus, but no focus command is sent
                        // back.
                        focusItem = itemIndex;
                        clickListener.onClick(this, focusItem);
                    } else {
                        // Any event type other than 0 is only logged.
                        Log.i(TAG, "Thumb Listener : Id isn't equal. " + clickListener.hashCode() + "/" + listenerId);
                    }
                }
                break;

        }

        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void syncState() {
        // super.syncState re-adds the widget and forces the base properties before the
        // list-specific state is replayed.
        super.syncState();

        for (int i = 0; i < items.size(); i++) {
            Entry entry = items.get(i);
            if (entry != null) {
                // syncFlag true skips the duplicate and cap checks, so existing entries are
                // re-sent rather than rejected.
                insertItem(entry.id, entry.bitmap, true);
            }
        }

        setClickListener(clickListener);

        int defValue = 0;
        if (getProtocolVersion() > 1) {
            defValue = -1;
        }
        // A focus equal to the protocol default is treated as "no focus" and is not re-sent.
        if (focusItem != defValue) {
            updateFocusItem(focusItem, true);
        }

        // Forced, so the glass gets the colour even when it is unchanged.
        updateFocusBorderColor(focusBorderColor, true);
    }

    /**
     * The id and bitmap are both kept so syncState can replay every add.
     */
    private static class Entry {
        Bitmap bitmap;
        int id;
    }
}
