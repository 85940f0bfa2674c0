package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * This class is a widget that shows list of items
 */
public class ScupListBox extends ScupWidgetBase {

    /**
     * Callback invoked when the ListBox item button is clicked.
     */
    public interface ItemButtonStateChangeListener {
        /**
         * Called when the state of list item button is changed.
         * @param listBox the ListBox that contains this list item button.
         * @param itemId the ID contains this list item button.
         * @param buttonIndex index of button
         * @param checked state of list item button : false-release or unchecked, true-push or checked
         */
        void onStateChange(ScupListBox listBox, int itemId, int buttonIndex, boolean checked);
    }

    /**
     * Callback invoked when the ListBox is clicked.
     */
    public interface ItemClickListener {
        /**
         * Called when the ListBox is clicked.
         * @param listBox the ListBox that contains this item.
         * @param itemId the ID contains this list item button.
         * @param buttonIndex index of button
         * @param checked state of list item button : false-release or unchecked, true-push or checked
         */
        void onClick(ScupListBox listBox, int itemId, int buttonIndex, boolean checked);
    }

    /**
     * It indicates that the item button type is none.
     */
    public static final int ITEM_BUTTON_NONE = 0;

    /**
     * It indicates that the item button type is normal check button including text.
     */
    public static final int ITEM_BUTTON_RADIO = 2;

    /**
     * It indicates that the item button type is checkbox including text.
     */
    public static final int ITEM_BUTTON_CHECK = 1;

    /**
     * It indicates that the item button type is button including text.
     */
    public static final int ITEM_BUTTON_TEXT = 4;

    /**
     * It indicates that the item button type is opening button.
     */
    public static final int ITEM_BUTTON_MORE = 3;

    /**
     * It indicates that the item button type is sliding item button.
     */
    public static final int ITEM_BUTTON_SLIDE = 5;

    /**
     * It indicates that the item button type is a custom button. You can set custom bitmap images.
     */
    public static final int ITEM_BUTTON_USER = 6;

    /**
     * A constant value that indicates the number of defined item buttons.
     */
    public static final int ITEM_BUTTON_MAX = 7;

    /**
     * It indicates the item button that has no button.
     */
    public static final int ITEM_STATE_NORMAL = 0;

    /**
     * It indicates the item button that has a pushed button.
     */
    public static final int ITEM_STATE_PUSH = 1;

    /**
     * A constant value that indicates the number of defined item state.
     */
    public static final int ITEM_STATE_MAX = 2;

    /**
     * It indicates the button item /background item button/ that has a normal button.
     */
    public static final int ITEM_BUTTON_STATE_NORMAL = 0;

    /**
     * It indicates the button item /background item button/ that has a pushed button.
     */
    public static final int ITEM_BUTTON_STATE_PUSH = 1;

    /**
     * It indicates the button item /background item button/ that has a disable button.
     */
    public static final int ITEM_BUTTON_STATE_DISABLE = 2;

    /**
     * It indicates the button item /background item button/ that has a normal selected button.
     */
    public static final int ITEM_BUTTON_STATE_SELECT_NORMAL = 3;

    /**
     * It indicates the button item /background item button/ that has a push selected button.
     */
    public static final int ITEM_BUTTON_STATE_SELECT_PUSH = 4;

    /**
     * It indicates the button item /background item button/ that has a disable selected button.
     */
    public static final int ITEM_BUTTON_STATE_SELECT_DISABLE = 5;

    /**
     * A constant value that indicates the button item state /background item button/ max.
     */
    public static final int ITEM_BUTTON_STATE_MAX = 6;

    /**
     * addItem and insertItem throw once 128 items are stored. The forced re-adds in syncState skip
     * this check.
     */
    public static final int ITEM_MAX = 128;

    private ItemClickListener itemClickListener = null;
    /**
     * The default listener does nothing itself. Its hash code is the id registered when
     * getProtocolVersion() <= 1, and dispatch forwards matching events to buttonStateListener.
     */
    private ItemButtonStateChangeListener buttonStateListener = null, defaultButtonStateListener = new ItemButtonStateChangeListener() {
        @Override
        public void onStateChange(ScupListBox listBox, int itemId, int buttonIndex, boolean checked) {
        }
    };

    /**
     * Per-item state kept so syncState can resend it. A group of -1 means no group, and buttonType
     * starts as ITEM_BUTTON_NONE.
     */
    private static class ListItem {
        int mainTextColor = Color.WHITE;
        int subTextColor = Color.GRAY;
        boolean enabled = true;
        int buttonType = ITEM_BUTTON_NONE;
        String mainText = null;
        String subText = null;
        String buttonText = null;
        boolean selected = false;
        int group = -1;
        boolean buttonEnabled = true;
    }

    /**
     * Keyed by item id; no display position is held. Each setter changes this local state first.
     * Only when getCommand() is not null does it write a header (dialog id, widget id, class 5,
     * method id) and its arguments, then flush. Without a command buffer only local state changes.
     */
    private final SparseArray<ListItem> items = new SparseArray<ListItem>();
    private float mainTextSize = 9.8688F, subTextSize = 5.921F;

    private long backgroundImageKey = 0;
    /**
     * Two entries, matching the two-image array setItemBackgroundImage(Bitmap[]) requires.
     */
    private final long[] backgroundImageKeys = new long[2];
    private final Bitmap[] backgroundImages = new Bitmap[2];

    /**
     * Maps an item id to six bitmaps, one per ITEM_BUTTON_STATE_* value. A stored array is updated
     * in place.
     */
    private final HashMap<Integer, Bitmap[]> buttonImages = new HashMap<Integer, Bitmap[]>();
    private final HashMap<Integer, Bitmap> itemIcons = new HashMap<Integer, Bitmap>();

    private int mainTextColor = Color.WHITE;
    private int subTextColor = Color.GRAY;
    private Bitmap backgroundImage;
    /**
     * Two entries. setItemBackgroundColor(int) writes the same value to both.
     */
    private final int[] backgroundColors = new int[2];
    /**
     * One entry per ITEM_BUTTON_STATE_* value, six in all.
     */
    private final int[] buttonTextColors = new int[ITEM_BUTTON_STATE_MAX];

    public ScupListBox(ScupDialog parentDialog) {
        super(parentDialog, 5);
        backgroundColors[0] = Color.BLACK;
        backgroundColors[1] = 0xFF3E3B39;
        for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++)
            buttonTextColors[i] = Color.WHITE;
        // The default listener is registered only with one widget or fewer. In that case
        // setItemButtonStateChangeListener keeps the user's listener local.
        if (getProtocolVersion() <= 1) {
            registerDefaultListener();
        }
        // These differ from the field initializers (9.8688 and 5.921), so both setters pass their
        // change check and send a command.
        setItemMainTextSize(8.7212F);
        setItemSubTextSize(8.2894F);
        super.initBackgroundColor(0);
    }

    @Override
    public void destroy() {
        // Drops the bitmap references. With the default listener null, registerDefaultListener
        // sends 0 and dispatch stops forwarding button events on the single-widget path.
        for (int i = 0; i < backgroundImageKeys.length; i++) {
            backgroundImages[i] = null;
        }
        backgroundImage = null;
        defaultButtonStateListener = null;
        super.destroy();
    }

    @Override
    int getClassId() {
        // The same class id 5 is written in every header and checked in dispatch.
        return 5;
    }

    /**
     * Adds an item with the main text to the ListBox.
     * @param id the ID of the item to add.
     * @param mainText the main text of item to set into the list item.
     */
    public void addItem(int id, String mainText) {
        addItemInternal(id, mainText, false);
    }

    /**
     * force is set only by syncState. It skips the size and duplicate checks and resends an item
     * already stored.
     */
    private void addItemInternal(int id, String mainText, boolean force) {
        if (items.size() >= ITEM_MAX && !force) {
            throw new IllegalArgumentException("total item count can not be over than 128");
        }
        if (mainText == null) {
            throw new IllegalArgumentException("mainText can not be null");
        }
        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }
        if (!force && items.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        ListItem listItem = items.get(id);
        if (!force && listItem != null) {
            return;
        }
        // When forced and the id already exists, the stored ListItem and its mainText stay as they
        // are.
        if (listItem == null) {
            listItem = new ListItem();
            listItem.mainText = mainText;
            items.put(id, listItem);
        }
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 16);
            command.writeInt(id, true);
            command.writeString(mainText, false);
            command.flush();
        }
    }

    /**
     * Inserts an item in the ListBox.
     * @param index specifies where to insert the new item in the ListBox.
     * @param id the ID of item to insert.
     * @param mainText the main text of item to insert into the list item.
     */
    public void insertItem(int index, int id, String mainText) {
        if (items.size() >= ITEM_MAX) {
            throw new IllegalArgumentException("total item count can not be over than 128");
        }
        if (index < 0) {
            throw new IllegalArgumentException("index can not be negative");
        }
        // index may equal the item count, which places the item at the end, so 0..size is
        // accepted.
        if (index > items.size()) {
            throw new IndexOutOfBoundsException("index can not be over than number of total item.");
        }
        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }
        if (mainText == null) {
            throw new IllegalArgumentException("mainText can not be null");
        }
        if (items.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        ListItem listItem = items.get(id);
        if (listItem != null) {
            return;
        }
        else {
            listItem = new ListItem();
            listItem.mainText = mainText;
            // Only the id is stored locally. The index goes out in the command and is not kept.
            items.put(id, listItem);
        }
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 17);
            command.writeInt(index, true);
            command.writeInt(id, true);
            command.writeString(mainText, false);
            command.flush();
        }
    }

    /**
     * Sets an icon bitmap of the item.
     * @param id the ID of the item to change.
     * @param bitmap the icon bitmap of item to set into the list item.
     */
    public void setItemIcon(int id, Bitmap bitmap) {
        setItemIconInternal(id, bitmap, false);
    }

    private void setItemIconInternal(int id, Bitmap bitmap, boolean force) {
        Bitmap prev = null;
        if (items.get(id) == null) {
            throw new IllegalArgumentException("Invalid item ID");
        }
        // A first call stores null, so prev compares as null. A null bitmap on a first call
        // therefore matches and sends nothing, but the null entry remains for syncState.
        if (itemIcons.containsKey(id)) {
            prev = itemIcons.get(id);
        }
        else {
            itemIcons.put(id, null);
        }
        // The bitmap is registered before the change check, so registration happens even on a call
        // that sends nothing.
        long key = registerBitmap(bitmap);
        // Identity comparison: a different Bitmap object with equal pixels is sent again.
        if (prev == bitmap && !force) {
            return;
        }
        itemIcons.put(id, bitmap);
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 18);
            command.writeInt(id, true);
            command.writeBitmap(key, bitmap, false);
            command.flush();
        }
    }

    /**
     * Sets an icon resource ID of the item.
     * @param id the ID of the item to change.
     * @param resourceId the icon bitmap of item to set into the list item.
     */
    public void setItemIcon(int id, int resourceId) {
        setItemIcon(id, getBitmap(resourceId));
    }

    /**
     * Sets an main text resource ID of the item.
     * @param id the ID of the item to change.
     * @param textResId the main text of item to set into the list item.
     */
    public void setItemMainText(int id, int textResId) {
        setItemMainText(id, getString(textResId));
    }

    /**
     * Sets an main text of the item.
     * @param id the ID of the item to change.
     * @param mainText the main text of item to set into the list item.
     */
    public void setItemMainText(int id, String mainText) {
        setItemMainTextInternal(id, mainText, false);
    }

    private void setItemMainTextInternal(int id, String mainText, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (mainText == null) {
            throw new IllegalArgumentException("mainText can not be null");
        }
        // compareTo is exact and case-sensitive. An equal string sends nothing unless forced.
        if ((item.mainText == null) || (item.mainText != null && (force || item.mainText.compareTo(mainText) != 0))) {
            item.mainText = mainText;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 19);
            command.writeInt(id, true);
            command.writeString(mainText, false);
            command.flush();
        }
    }

    /**
     * Gets an main text of item.
     * @param id the ID of item.
     * @return the main text string.
     */
    public String getItemMainText(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.mainText;
    }

    /**
     * Sets the color values indicating main text color of the item state used.
     * @param color the item text color.
     */
    public void setItemMainTextColor(int color) {
        setItemMainTextColorInternal(color, false);
    }

    /**
     * Stores and sends the main text color (method 21). refresh sends an unchanged value as well.
     */
    private void setItemMainTextColorInternal(int value, boolean refresh) {
        if (mainTextColor != value || refresh) {
            mainTextColor = value;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 21);
            command.writeInt(value, false);
            command.flush();
        }
    }

    /**
     * Gets an main text color values.
     * @return int value containing main text color state used.
     */
    public int getItemMainTextColor() {
        return (mainTextColor);
    }

    /**
     * Sets an sub text resource ID of the item.
     * @param id the ID of the item to change.
     * @param textResId the sub text of item to set into the list item.
     */
    public void setItemSubText(int id, int textResId) {
        setItemSubText(id, getString(textResId));
    }

    /**
     * Sets an sub text of the item.
     * @param id the ID of the item to change.
     * @param text the sub text of item to set into the list item.
     */
    public void setItemSubText(int id, String text) {
        setItemSubTextInternal(id, text, false);
    }

    private void setItemSubTextInternal(int id, String text, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (text == null) {
            throw new IllegalArgumentException("subText can not be null");
        }
        if ((item.subText == null) || (item.subText != null && (force || item.subText.compareTo(text) != 0))) {
            item.subText = text;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 22);
            command.writeInt(id, true);
            command.writeString(text, false);
            command.flush();
        }
    }

    /**
     * Gets an sub text of item.
     * @param index Id of the item getting sub text.
     * @return the sub text string.
     */
    public String getItemSubText(int index) {
        ListItem item = items.get(index);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.subText;
    }

    /**
     * Sets the color values of the item state used.
     * @param color the item color.
     */
    public void setItemSubTextColor(int color) {
        setItemSubTextColorInternal(color, false);
    }

    /**
     * Stores and sends the sub text color (method 24). refresh sends an unchanged value as well.
     */
    private void setItemSubTextColorInternal(int value, boolean refresh) {
        if (subTextColor != value || refresh) {
            subTextColor = value;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 24);
            command.writeInt(value, false);
            command.flush();
        }
    }

    /**
     * Gets an sub text color values.
     * @return int value containing sub text color state used.
     */
    public int getItemSubTextColor() {
        return (subTextColor);
    }

    /**
     * Sets whether this item is enabled or not.
     * @param id the ID of item to set enable status.
     * @param enabled if that item enable, set true, if disable, set false.
     */
    public void setItemEnabled(int id, boolean enabled) {
        setItemEnabledInternal(id, enabled, false);
    }

    private void setItemEnabledInternal(int id, boolean enabled, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (force || item.enabled != enabled) {
            item.enabled = enabled;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            byte value = (byte) (enabled ? 1 : 0);
            command.writeHeader(getDialogId(), getId(), 5, 25);
            command.writeInt(id, true);
            command.writeByte(value, false);
            command.flush();
        }
    }

    /**
     * Returns whether this item is enabled or not.
     * @param id the ID of item to set enable status.
     * @return true if the item is enable, false if the item is disable.
     */
    public boolean isItemEnabled(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.enabled;
    }

    /**
     * Sets what type of button status has single-item.
     * @param id the ID of item to set button type.
     * @param type the buttons status type of single-item.
     */
    public void setItemButtonType(int id, int type) {
        setItemButtonTypeInternal(id, type, false);
    }

    private void setItemButtonTypeInternal(int id, int type, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (type < 0 || type >= ITEM_BUTTON_MAX) {
            throw new IllegalArgumentException("type is invalid");
        }
        if (force || item.buttonType != type) {
            item.buttonType = type;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 26);
            command.writeInt(id, true);
            command.writeByte((byte) type, false);
            command.flush();
        }
    }

    /**
     * Gets what type of button status has single-item.
     * @param id the ID of item to get button type.
     * @return the Buttons status type value of single-item.
     */
    public int getItemButtonType(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.buttonType;
    }

    /**
     * Sets an button text resource ID of the item.
     * @param id the ID of the item to change.
     * @param textResId the button text of item to set into the list item.
     */
    public void setItemButtonText(int id, int textResId) {
        setItemButtonText(id, getString(textResId));
    }

    /**
     * Sets an button text of the item.
     * @param id the ID of the item to change.
     * @param text the button text of item to set into the list item.
     */
    public void setItemButtonText(int id, String text) {
        setItemButtonTextInternal(id, text, false);
    }

    private void setItemButtonTextInternal(int id, String text, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        // Null text when no text is stored sends nothing; otherwise it clears the stored text and
        // is sent as an empty one.
        if (text == null && item.buttonText == null) {
            return;
        }
        // The type becomes ITEM_BUTTON_TEXT through the unforced path. The type command goes out
        // only when the type changes, and always before the text.
        setItemButtonType(id, ITEM_BUTTON_TEXT);
        if ((item.buttonText == null) || (item.buttonText != null && (force || !item.buttonText.equals(text)))) {
            item.buttonText = text;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 27);
            command.writeInt(id, true);
            command.writeString(text == null ? "" : text, false);
            command.flush();
        }
    }

    /**
     * Gets an button text of item.
     * @param id the ID of item.
     * @return the button text string.
     */
    public String getItemButtonText(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.buttonText;
    }

    /**
     * Sets the color values of the button item state used.
     * @param color the item color.
     */
    public void setItemButtonTextColor(int color) {
        // One color for all six button states, sent as a single int with method 29.
        for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++) {
            buttonTextColors[i] = color;
        }
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 29);
            command.writeInt(color, false);
            command.flush();
        }
    }

    /**
     * Sets the color values of the button item state used.
     * @param color the item color.
     */
    public void setItemButtonTextColor(int[] color) {
        // Exactly six colors are required, one per button state.
        if (color == null || color != null && color.length != ITEM_BUTTON_STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be " + ITEM_BUTTON_STATE_MAX);
        }
        for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++) {
            buttonTextColors[i] = color[i];
        }
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 30);
            command.writeIntArray(color, false);
            command.flush();
        }
    }

    /**
     * Gets the color values of the button item state used.
     * @return the item button color.
     */
    public int[] getItemButtonTextColor() {
        // Returns the stored array itself. Writing to it changes what later reads return but sends
        // nothing.
        return buttonTextColors;
    }

    /**
     * Sets the button selected status
     * @param id the ID of item to set be selected button status.
     * @param selected if you want to set selected, set true.
     */
    public void setItemButtonSelected(int id, boolean selected) {
        setItemButtonSelectedInternal(id, selected, false);
    }

    private void setItemButtonSelectedInternal(int id, boolean selected, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        // There is no change check, so the selection command is sent on every call.
        item.selected = selected;
        // Selecting an item in a group clears the selection of every other item in that group,
        // locally only; no command goes out for them. Deselecting leaves the others alone.
        if (!force && item.group != -1 && selected) {
            for (int ii = 0; ii < items.size(); ii++) {
                ListItem listItem = items.valueAt(ii);
                if (listItem != null && listItem != item && listItem.group == item.group) {
                    listItem.selected = false;
                }
            }
        }
        CommandBuffer command = getCommand();
        if (command != null) {
            byte b = (byte) (selected ? 1 : 0);
            command.writeHeader(getDialogId(), getId(), 5, 31);
            command.writeInt(id, true);
            command.writeByte(b, false);
            command.flush();
        }
    }

    /**
     * Gets the button selected status
     * @param id the ID of item to get be selected button status.
     * @return true if set selected, false in other cases.
     */
    public boolean isItemButtonSelected(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.selected;
    }

    /**
     * Sets whether the button of the item is enabled or not.
     * @param id the ID of item to set button enable status.
     * @param enabled true to set the button enabled, false to the button disabled.
     */
    public void setItemButtonEnabled(int id, boolean enabled) {
        setItemButtonEnabledInternal(id, enabled, false);
    }

    private void setItemButtonEnabledInternal(int id, boolean enabled, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (item.buttonEnabled != enabled || force) {
            item.buttonEnabled = enabled;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            byte b = (byte) (enabled ? 1 : 0);
            command.writeHeader(getDialogId(), getId(), 5, 47);
            command.writeInt(id, true);
            command.writeByte(b, false);
            command.flush();
        }
    }

    /**
     * Returns whether the button of the item is enabled or not.
     * @param id the ID of item to get button enable status.
     * @return true if the button is enable, false if the button is disable.
     */
    public boolean isItemButtonEnabled(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.buttonEnabled;
    }

    /**
     * Sets the group of the button item (radio button).
     * @param id the ID of item to set button group.
     * @param group group ID of the button item to set.
     */
    public void setItemButtonGroup(int id, int group) {
        setItemButtonGroupInternal(id, group, false);
    }

    private void setItemButtonGroupInternal(int id, int group, boolean force) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (item.group == group && !force) {
            return;
        }
        // -1 is the default and means no group. syncState resends only other values.
        item.group = group;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 32);
            command.writeInt(id, true);
            command.writeInt(group, false);
            command.flush();
        }
    }

    /**
     * Gets the group of the button item (radio button).
     * @param id the ID of item to get button group.
     * @return group ID of the button item.
     */
    public int getItemButtonGroup(int id) {
        ListItem item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return item.group;
    }

    /**
     * Sets image of the custom button item used.
     * @param id the ID of item to set custom button image.
     * @param bitmap an array of custom bitmaps as a button state image.
     */
    public void setItemButtonImage(int id, Bitmap[] bitmap) {
        setItemButtonImageInternal(id, bitmap, false);
    }

    private void setItemButtonImageInternal(int id, Bitmap[] bitmap, boolean force) {
        // Exactly six bitmaps are required, one per ITEM_BUTTON_STATE_* value.
        if (bitmap == null || bitmap != null && bitmap.length != ITEM_BUTTON_STATE_MAX) {
            throw new IllegalArgumentException("Array size of bitmap must be " + ITEM_BUTTON_STATE_MAX);
        }
        ListItem listItem = items.get(id);
        if (listItem == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        // The type becomes ITEM_BUTTON_USER before the images are compared or sent.
        setItemButtonType(id, ITEM_BUTTON_USER);
        Bitmap[] prev = buttonImages.get(id);
        if (prev == null) {
            prev = new Bitmap[ITEM_BUTTON_STATE_MAX];
            for (int ii = 0; ii < ITEM_BUTTON_STATE_MAX; ii++) {
                prev[ii] = null;
            }
            buttonImages.put(id, prev);
        }
        int[] iBitmap = new int[bitmap.length];
        // Stays true only when every stored slot is non-null and sameAs the new bitmap; then
        // nothing is sent unless forced. A first call always finds null slots and sends.
        boolean changed = true;
        for (int i = 0; i < iBitmap.length; i++) {
            // Each bitmap is registered even when the call sends nothing. The long key is narrowed
            // to int for the command.
            iBitmap[i] = (int) registerBitmap(bitmap[i]);
            if (prev[i] == null) {
                changed = false;
            }
            else if (prev[i] != null && !prev[i].sameAs(bitmap[i])) {
                changed = false;
            }
        }
        if (changed && !force) {
            return;
        }
        for (int i = 0; i < iBitmap.length; i++) {
            // Updates the stored array in place; the map keeps the same array object.
            prev[i] = bitmap[i];
        }
        buttonImages.put(id, prev);
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 33);
            command.writeInt(id, true);
            command.writeBitmaps(iBitmap, bitmap, false);
            command.flush();
        }
    }

    /**
     * Sets image of the custom button item used.
     * @param id the ID of item to set custom button image.
     * @param resId an array of custom bitmap resource IDs as a button state image.
     */
    public void setItemButtonImage(int id, int[] resId) {
        if (resId == null || resId != null && resId.length != ITEM_BUTTON_STATE_MAX) {
            throw new IllegalArgumentException("Array size of bitmap must be " + ITEM_BUTTON_STATE_MAX);
        }
        Bitmap[] bitmap = new Bitmap[resId.length];
        for (int ii = 0; ii < bitmap.length; ii++) {
            bitmap[ii] = getBitmap(resId[ii]);
        }
        setItemButtonImage(id, bitmap);
    }

    /**
     * Sets the image of the background.
     * @param bitmap the background image of ListBox to set.
     */
    public void setItemBackgroundImage(Bitmap bitmap) {
        setItemBackgroundImageInternal(bitmap, false);
    }

    private void setItemBackgroundImageInternal(Bitmap bitmap, boolean refresh) {
        // Change detection uses the registered key, not the Bitmap object. The bitmap is kept for
        // syncState.
        int key = (int) registerBitmap(bitmap);
        if (backgroundImageKey != key || refresh) {
            backgroundImageKey = key;
            backgroundImage = bitmap;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 35);
            command.writeBitmap(key, bitmap, false);
            command.flush();
        }
    }

    /**
     * Sets the images of the background.
     * @param bitmap an array of the background image of ListBox to set.
     */
    public void setItemBackgroundImage(Bitmap[] bitmap) {
        setItemBackgroundImagesInternal(bitmap, false);
    }

    private void setItemBackgroundImagesInternal(Bitmap[] bitmap, boolean force) {
        // Exactly two images are required.
        if (bitmap == null || bitmap != null && bitmap.length != 2) {
            throw new IllegalArgumentException("Array size of bitmap must be 2");
        }
        int[] iBitmap = new int[bitmap.length];
        boolean changed = true;
        for (int i = 0; i < iBitmap.length; i++) {
            iBitmap[i] = (int) registerBitmap(bitmap[i]);
            // Nothing is sent only when both keys equal the stored ones and the call is not
            // forced.
            changed = changed && (backgroundImageKeys[i] == iBitmap[i]);
        }
        if (changed && !force) {
            return;
        }
        for (int i = 0; i < iBitmap.length; i++) {
            backgroundImageKeys[i] = iBitmap[i];
            backgroundImages[i] = bitmap[i];
        }
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 36);
            command.writeBitmaps(iBitmap, bitmap, false);
            command.flush();
        }
    }

    /**
     * Sets the image resource of the background .
     * @param resId the resource ID of background image of ListBox to set.
     */
    public void setItemBackgroundImage(int resId) {
        setItemBackgroundImage(getBitmap(resId));
    }

    /**
     * Sets the image of the background.
     * @param resId an array of the resource ID of background image of ListBox to set.
     */
    public void setItemBackgroundImage(int[] resId) {
        if (resId == null || resId != null && resId.length != 2) {
            throw new IllegalArgumentException("Array size of bitmap must be 2");
        }
        Bitmap[] bitmap = new Bitmap[resId.length];
        for (int ii = 0; ii < bitmap.length; ii++) {
            bitmap[ii] = getBitmap(resId[ii]);
        }
        setItemBackgroundImage(bitmap);
    }

    /**
     * Sets the color values of the background.
     * @param color the background color.
     */
    public void setItemBackgroundColor(int color) {
        // Both entries receive the same color, sent as one int with method 38.
        backgroundColors[1] = color;
        backgroundColors[0] = color;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 38);
            command.writeInt(color, false);
            command.flush();
        }
    }

    /**
     * Sets the color values of the background.
     * @param color an array of the background color value.
     */
    public void setItemBackgroundColor(int[] color) {
        // Exactly two colors are required, sent as an array with method 39.
        if (color == null || color != null && color.length != 2) {
            throw new IllegalArgumentException("Array size of color must be 2");
        }
        backgroundColors[0] = color[0];
        backgroundColors[1] = color[1];
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 39);
            command.writeIntArray(color, false);
            command.flush();
        }
    }

    /**
     * Sets the listener to be invoked when the item in ListBox is clicked, and that listener is called.
     * @param listener which process the ListBox item click event
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 40);
            // The remote side knows the listener only by hash code, and 0 stands for no listener.
            // dispatch checks for null before matching.
            int listenerId = 0;
            if (listener != null) {
                listenerId = listener.hashCode();
            }
            command.writeInt(listenerId, false);
            command.flush();
        }
    }

    /**
     * Sets the listener to be invoked when the item button in ListBox is changed, and that listener is called.
     * @param listener which process the ListBox item button event
     */
    public void setItemButtonStateChangeListener(ItemButtonStateChangeListener listener) {
        // With one widget or fewer the listener is only stored, and the remote side keeps the
        // default listener's id from the constructor. Otherwise the listener's own hash code is
        // sent.
        if (getProtocolVersion() <= 1) {
            buttonStateListener = listener;
        }
        else {
            buttonStateListener = listener;
            CommandBuffer command = getCommand();
            if (command != null) {
                command.writeHeader(getDialogId(), getId(), 5, 48);
                int listenerId = 0;
                if (listener != null) {
                    listenerId = listener.hashCode();
                }
                command.writeInt(listenerId, false);
                command.flush();
            }
        }
    }

    private void registerDefaultListener() {
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 48);
            int listenerId = 0;
            if (defaultButtonStateListener != null) {
                listenerId = defaultButtonStateListener.hashCode();
            }
            command.writeInt(listenerId, false);
            command.flush();
        }
    }

    /**
     * Removes an item from ListBox
     * @param id the ID of the item to remove
     */
    public void removeItem(int id) {
        if (items.get(id) == null) {
            throw new IllegalArgumentException("Invalid item ID");
        }
        // The item's icon and button images are removed with it, so syncState does not resend
        // them.
        items.remove(id);
        itemIcons.remove(id);
        buttonImages.remove(id);
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 42);
            command.writeInt(id, false);
            command.flush();
        }
    }

    /**
     * Removes all items from ListBox
     */
    public void removeItemAll() {
        // Local state is cleared even when no command buffer exists.
        items.clear();
        itemIcons.clear();
        buttonImages.clear();
        CommandBuffer command = getCommand();
        if (command != null) {
            command.writeHeader(getDialogId(), getId(), 5, 43);
            // Method 43 has no arguments; the terminator is written in their place.
            command.writeTerminator();
            command.flush();
        }
    }

    /**
     * Sets an main text size of the item.
     * @param size the main text size of item.
     */
    public void setItemMainTextSize(float size) {
        setItemMainTextSizeInternal(size, false);
    }

    private void setItemMainTextSizeInternal(float size, boolean force) {
        // The accepted range is above 0 and up to 70 inclusive.
        if (size <= 0 || size > TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }
        // Exact float comparison; any different value is sent.
        if (force || mainTextSize != size) {
            mainTextSize = size;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            // With fewer than two widgets the size goes as an int through scaleDensity (method
            // 45). Otherwise the raw float is sent (method 49).
            if (getProtocolVersion() < 2) {
                command.writeHeader(getDialogId(), getId(), 5, 45);
                command.writeInt((int) scaleDensity(mainTextSize), false);
            }
            else {
                command.writeHeader(getDialogId(), getId(), 5, 49);
                command.writeFloat(mainTextSize, false);
            }
            command.flush();
        }
    }

    /**
     * Gets an main text size of item.
     * @return main text size values.
     */
    public float getItemMainTextSize() {
        return mainTextSize;
    }

    /**
     * Sets an sub text size of the item.
     * @param size the sub text size of item.
     */
    public void setItemSubTextSize(float size) {
        setItemSubTextSizeInternal(size, false);
    }

    private void setItemSubTextSizeInternal(float size, boolean force) {
        if (size <= 0 || size > TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }
        if (force || subTextSize != size) {
            subTextSize = size;
        }
        else
            return;
        CommandBuffer command = getCommand();
        if (command != null) {
            // Same split for the sub text: method 46 with scaleDensity, or method 50 with the
            // float.
            if (getProtocolVersion() < 2) {
                command.writeHeader(getDialogId(), getId(), 5, 46);
                command.writeInt((int) scaleDensity(subTextSize), false);
            }
            else {
                command.writeHeader(getDialogId(), getId(), 5, 50);
                command.writeFloat(subTextSize, false);
            }
            command.flush();
        }
    }

    /**
     * Gets an sub text size of item.
     * @return sub text size values.
     */
    public float getItemSubTextSize() {
        return subTextSize;
    }

    @Override
    int dispatch(int instanceId, int classId, int methodId, ByteBuffer command, int offset) {
        // A message whose instance id differs from getId() is not read, and the offset is
        // returned unchanged.
        if (instanceId != getId()) {
            return offset;
        }
        // Matched against 5, the class id this widget writes in every command header.
        switch (classId) {
            case 5:
                switch (methodId) {
                    case 41:
                        // Each field is preceded by a one-byte type tag: 3 for a 4-byte int, 1 for
                        // a single byte. The fields are listener id, button state, item id, button
                        // index and checked flag, so the message is 5 + 2 + 5 + 5 + 2 = 22 bytes
                        // and success returns offset + 22.
                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            // On a tag mismatch the offset moves only past that tag, and the
                            // remaining fields are left unread.
                            return ++offset;
                        }
                        offset++;
                        int itemListenerId = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 1) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int buttonState = CommandBuffer.readByte(command, offset);
                        offset++;

                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int itemId = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int buttonIndex = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 1) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        boolean isCheck = CommandBuffer.readByte(command, offset) != 0;
                        offset++;

                        // The listener is matched by hash code, the same number
                        // setItemClickListener sent. Events that carry an earlier listener's id
                        // are dropped. Only ITEM_STATE_NORMAL events call onClick.
                        if (itemClickListener != null && itemClickListener.hashCode() == itemListenerId
                                && buttonState == ITEM_STATE_NORMAL) {
                            itemClickListener.onClick(this, itemId, buttonIndex, isCheck);
                        }
                        return offset;
                    case 48:
                        // Same 22-byte layout as method 41, in the same field order.
                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int buttonListenerId = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 1) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int buttonState2 = CommandBuffer.readByte(command, offset);
                        offset++;

                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int itemId2 = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        int buttonIndex2 = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 1) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        boolean isCheck2 = CommandBuffer.readByte(command, offset) != 0;
                        offset++;

                        // The selection is stored from the event before any listener check. It
                        // updates even when no listener matches or the state is not a push.
                        ListItem listItem = items.get(itemId2);
                        if (listItem != null) {
                            listItem.selected = isCheck2;
                        }
                        // With one widget or fewer, the remote side knows only the default
                        // listener's hash code, which registerDefaultListener sent. Events
                        // matching it are forwarded to buttonStateListener, whose own id is never
                        // sent. After destroy the default listener is null, so nothing is
                        // forwarded on this path.
                        if (getProtocolVersion() <= 1) {
                            if (defaultButtonStateListener != null && defaultButtonStateListener.hashCode() == buttonListenerId
                                    && buttonState2 == ITEM_STATE_PUSH && buttonStateListener != null) {
                                buttonStateListener.onStateChange(this, itemId2, buttonIndex2, isCheck2);
                            }
                        }
                        else {
                            // Only a push-state event whose id equals the current listener's hash
                            // code reaches that listener.
                            if (buttonStateListener != null && buttonStateListener.hashCode() == buttonListenerId
                                    && buttonState2 == ITEM_STATE_PUSH) {
                                buttonStateListener.onStateChange(this, itemId2, buttonIndex2, isCheck2);
                            }
                        }
                        return offset;
                    case 3:
                        // Item id, then checked flag: 5 + 2 = 7 bytes. Only the stored selection
                        // changes; no listener is called.
                        if (CommandBuffer.readType(command, offset) != 3) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        itemId = CommandBuffer.readInt(command, offset);
                        offset += 4;

                        if (CommandBuffer.readType(command, offset) != 1) {
                            Log.e("CUP", "Command interpreter error. " + classId + ", " + methodId);
                            return ++offset;
                        }
                        offset++;
                        isCheck = CommandBuffer.readByte(command, offset) != 0;
                        offset++;

                        listItem = items.get(itemId);
                        if (listItem != null) {
                            listItem.selected = isCheck;
                        }
                        return offset;

                    // Unknown method ids are logged and consume no bytes.
                    default:
                        Log.e("CUP", "Command interpreter error.(func id is invalid) " + classId + ", " + methodId);
                        break;
                }
                break;

            default:
                Log.e("CUP", "Dispatch failed. classId = 5, dispatch classId = " + classId);
                break;
        }
        return offset;
    }

    // Resends the stored state of the list box and all of its items.
    @Override
    void syncState() {
        // The base state goes first, then list-wide settings and listeners, then items. Every item
        // is re-added before its details are resent, so each detail command names an id already
        // sent in this pass.
        super.syncState();
        // refresh=true sends the stored color even though it equals the field.
        setItemMainTextColorInternal(mainTextColor, true);
        setItemSubTextColorInternal(subTextColor, true);
        setItemBackgroundImageInternal(backgroundImage, true);
        setItemMainTextSizeInternal(mainTextSize, true);
        setItemSubTextSizeInternal(subTextSize, true);
        setItemBackgroundColor(backgroundColors);
        setItemClickListener(itemClickListener);
        // Mirrors the constructor: with one widget or fewer, the default listener's id is
        // registered instead of the user's.
        if (getProtocolVersion() <= 1)
            registerDefaultListener();
        else
            setItemButtonStateChangeListener(buttonStateListener);
        // SparseArray iterates in ascending key order, so items are re-added by id, not in the
        // order or position they were inserted.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.valueAt(i);
            int key = items.keyAt(i);
            if (item != null) {
                // force skips the 128 limit and the duplicate check, and it keeps the existing
                // ListItem.
                addItemInternal(key, item.mainText, true);
                if (item.subText != null) {
                    setItemSubTextInternal(key, item.subText, true);
                }
                // Only values that differ from the ListItem defaults are resent.
                if (!item.enabled) {
                    setItemEnabledInternal(key, item.enabled, true);
                }
                if (item.buttonType != 0) {
                    setItemButtonTypeInternal(key, item.buttonType, true);
                }
                if (item.buttonText != null) {
                    setItemButtonTextInternal(key, item.buttonText, true);
                }
            }
        }
        // Icons follow the first pass, so every icon's item has been re-added. An entry stored as
        // null is resent as a null bitmap.
        for (int i : itemIcons.keySet()) {
            setItemIconInternal(i, itemIcons.get(i), true);
        }
        // Second pass: selection, button enabled state, type, text and group. Type and text are
        // sent a second time here.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.valueAt(i);
            int key = items.keyAt(i);
            if (item != null) {
                // force skips the group clearing, so each stored flag is restored as it is.
                if (item.selected) {
                    setItemButtonSelectedInternal(key, item.selected, true);
                }
                if (!item.buttonEnabled) {
                    setItemButtonEnabledInternal(key, item.buttonEnabled, true);
                }
                if (item.buttonType != 0) {
                    setItemButtonTypeInternal(key, item.buttonType, true);
                }
                if (item.buttonText != null) {
                    setItemButtonTextInternal(key, item.buttonText, true);
                }
                if (item.group != -1) {
                    setItemButtonGroupInternal(key, item.group, true);
                }
            }
        }
        // The stored array itself is passed back. Without force it would match itself and send
        // nothing.
        for (int i : buttonImages.keySet()) {
            Bitmap[] bitmaps = buttonImages.get(i);
            setItemButtonImageInternal(i, bitmaps, true);
        }
    }
}
