package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.CRC32;

/**
 * The ScupDialog class displays a dialog box window.
 * This class can be used to display toast popup, multiple layout resource and
 * multiple actions in the popup UI such as button and radio button.
 */
public class ScupDialog {
    private static final String logTag = ScupDialog.class.getSimpleName();

    public static final int TITLE_BORDER_MAX = 5;
    public static final int TITLE_BORDER_NONE = 0;
    public static final int TITLE_BORDER_UNDERLINE = 4;
    public static final float TITLE_TEXT_SIZE_MAX = 12.5F;

    public static final int WIDGET_ALIGN_HORIZONTAL_CENTER = 2;
    public static final int WIDGET_ALIGN_NONE = 0;
    public static final int WIDGET_ALIGN_VERTICAL_CENTER = 1;

    /**
     * Show the text for a short period of time.
     */
    public static final int TOAST_DURATION_SHORT = 0;
    /**
     * Show the text for a long period of time.
     */
    public static final int TOAST_DURATION_LONG = 1;

    /**
     * Shared across all dialogs in registration order. The last element is the top-level dialog
     * that resume() requires.
     */
    private static ArrayList<ScupDialog> openDialogs = null;
    private static CommandBuffer communicator = null;
    private static int connectionCount = 0;
    /**
     * A static short counter that is never reset. Past 32767 it wraps to -32768.
     */
    private static short nextDialogId = 100;
    /**
     * Widget ids are counted per dialog, so two dialogs can hand out the same widget id;
     * dispatchCommand tells them apart by the dialog id first.
     */
    private short nextWidgetId = 10001;
    private short dialogId = 0;

    // ListenerS
    private ActionButtonClickListener actionButtonClickListener = null;
    /**
     * Interface definition for a callback to be invoked when a CUP dialog action button click.
     */
    public interface ActionButtonClickListener {
        public void onClick(ScupDialog dialog);
    }
    private TitleButtonClickListener titleButtonClickListener = null;
    /**
     * Interface definition for a callback to be invoked when a CUP title button(left of title text) click.
     */
    public interface TitleButtonClickListener {
        public void onClick(ScupDialog dialog);
    }
    private BackPressedListener backPressedListener = null;
    /**
     * Interface definition for a callback to be invoked when a CUP dialog back button pressed.
     */
    public interface BackPressedListener {
        public void onBackPressed(ScupDialog dialog);
    }

    private GestureListener gestureListener = null;
    /**
     * Interface definition for a callback to be invoked when the tap and double tap gesture on the location.
     */
    public interface GestureListener {
        public void onSingleTap(ScupDialog dialog, float x, float y);
        public void onDoubleTap(ScupDialog dialog, float x, float y);
    }

    private UpdateCompleteListener updateCompleteListener = null;
    /**
     * Interface definition for a callback to be invoked when dialog's UI update completed on
     * CUP server. You should be careful that only CUP sub dialog can send this callback.
     */
    public interface UpdateCompleteListener {
        /**
         * Interface definition for a callback to be invoked when dialog's UI update completed on
         * CUP server. You should be careful that only CUP sub dialog can send this callback.
         * @param tag tag of updated dialog.
         */
        public void onUpdateComplete(ScupDialog dialog, String tag);
    }

    private final Context context;
    private final Handler handler;
    /**
     * Keyed by the unsigned CRC32 of each encoded bitmap. Entries stay until sendBitmap sends them
     * or the dialog is destroyed.
     */
    private final LongSparseArray<CachedBitmap> bitmapCache = new LongSparseArray<CachedBitmap>();
    private final LinkedList<ScupWidgetBase> widgets = new LinkedList<ScupWidgetBase>();
    private int backgroundColor = 0xff000000;
    private String title = "";
    private int titleTextColor = 0xffffffff;
    private float titleTextSize = 4.63f;
    private boolean titleTransparencyEnabled = false;
    /**
     * Four slots. Only the first three get defaults, and the fourth stays 0.
     */
    private final int[] buttonColors = new int[4];
    private int dialogType;
    private boolean backEnabled = true;
    private boolean destroyed = false;
    private boolean created = false;
    private int titleBorderColor = 0xff48413c;
    private float titleBorderWidth = 0.24f;
    private int titleBorderStyle = TITLE_BORDER_UNDERLINE;
    private long backgroundImageKey = 0;
    private final long[] imageKeys = new long[4];
    private final Bitmap[] images = new Bitmap[4];
    private long actionButtonKey = 0;
    private long titleImageKey = 0;
    private long titleButtonKey = 0;
    private float screenWidthCm;
    private float screenHeightCm;
    private int screenWidthPixel;
    private int screenHeightPixel;
    private float screenDpi;
    private float widgetGap = 0f;
    private Bitmap backgroundImage;
    private Bitmap actionButtonImage;
    private Bitmap titleImage;
    private Bitmap titleButtonImage;
    private int widgetAlignment = WIDGET_ALIGN_NONE;
    private int titleBackgroundColor = 0x00ffffff;

    /**
     * Both 0 and 1 for vibrator.
     * Character "." represents each 0 or 1, and it is valued by 3(ms).
     * The "." displayed in below line is for better readability and don't get it directly.
     */
    /**
     * The pattern({@code 0....................}) of long vibration.
     */
    public static final int VIBRATION_TYPE_LONG = 7;
    /**
     * The pattern({@code .0...................}) of mid vibration.
     */
    public static final int VIBRATION_TYPE_MID = 8;
    /**
     * The pattern({@code .............0.....0.....0}) of short vibration.
     */
    public static final int VIBRATION_TYPE_SHORT = 5;

    /**
     * Holds exactly one 432x128 RGB_565 frame at two bytes per pixel: 432 * 128 * 2 = 110592
     * bytes. Capture segments are accumulated here until the last one arrives.
     */
    private final ByteBuffer captureBuffer = ByteBuffer.allocate(432 * 128 * 2);
    private CaptureListener captureListener;

    /**
     * Interface definition for a callback to be invoked when the captured Bitmap from
     * CUP server is transferred.
     */
    public interface CaptureListener {
        public void onCapture(ScupDialog dialog, Bitmap bm);
    }

    private int protocolVersion = 0;

    private boolean paused = false;

    /**
     * Set only on the communicator created by the first dialog, so a later connect registers that
     * dialog.
     */
    private final CommandBuffer.LifecycleListener communicatorListener = new CommandBuffer.LifecycleListener() {
        @Override
        public int onConnect() {
            registerDialog();
            return 0;
        }

        @Override
        public int onPause() {
            return 0;
        }

        @Override
        public int onResume() {
            return 0;
        }
    };

    /**
     * Create a new Cup Dialog.
     */
    public ScupDialog(Context context) {
        if (!Scup.isInitialized()) {
            throw new IllegalStateException("Scup is not initialized");
        }
        if (context == null)
            throw new IllegalArgumentException("context can not be null.");
        this.context = context;
        this.handler = new Handler();
        this.dialogType = 0;
        if (openDialogs == null)
            openDialogs = new ArrayList<ScupDialog>();
        dialogId = allocateDialogId();
        Log.i(logTag, "New Dialog (" + dialogId + ")");

        // The communicator is shared by all dialogs and created by the first one. When it is
        // already connected the dialog registers at once; otherwise registration waits for
        // onConnect.
        if (communicator == null) {
            communicator = ChannelFactory.create(context);
            communicator.setLifecycleListener(communicatorListener);
            communicator.start("");
            if (communicator.isConnected())
                registerDialog();
        } else {
            if (communicator.isConnected()) {
                registerDialog();
            } else {
                communicator.start("");
            }
        }
        // Counts constructed dialogs. onDestroy and onCreateFailed decrement it, and their deferred
        // disconnect stops the communicator only at zero or below.
        connectionCount++;

        buttonColors[0] = 0xff48413c;
        buttonColors[1] = 0xff635d59;
        buttonColors[2] = 0xffff0000;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Finish a Dialog.
     */
    public void finish() {
        Log.i(logTag, "Finish dialog (" + dialogId + ")");
        // finish() does nothing after the first call. The unregister command goes out before the
        // destroyed flag is set, because requireCommunicator-based paths refuse a destroyed
        // dialog.
        if (destroyed) {
            return;
        }
        unregisterDialog();
        destroyed = true;
        onDestroy();
    }

    protected void onCreate() {
        Log.i(logTag, "Dialog is created (" + dialogId + ")");
        // created must be true before readScreenInfo and setDialogType, because
        // requireCommunicator throws until it is.
        this.created = true;
        readScreenInfo();
        setDialogType(this.dialogType);
    }

    /**
     * Takes the dialog out of openDialogs and, when none remain, schedules the same deferred
     * disconnect as onDestroy. The id is then reset to 0.
     */
    protected void onCreateFailed(String reason) {
        Log.i(logTag, "Dialog is not created (" + dialogId + ") : cause : " + reason);
        if (openDialogs.contains(this)) {
            openDialogs.remove(this);
            connectionCount--;
            if (openDialogs.size() == 0) {
                Handler h = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.i(logTag, "Disconnect communicator");
                        if (connectionCount <= 0) {
                            Log.i(logTag, "Really dsconnect");
                            if (communicator != null) {
                                communicator.stop();
                                communicator = null;
                            }
                        }
                        super.handleMessage(msg);
                    }
                };
                h.sendEmptyMessage(0);
            }
        }
        dialogId = 0;
    }

    private void readScreenInfo() {
        CommandBuffer buffer = requireCommunicator();
        if (buffer == null)
            throw new IllegalStateException("not binded");

        try {
            // If any parse throws, the fields after it keep their previous values. If the version
            // itself fails, protocolVersion stays 0 and the legacy (below 2) paths are used.
            protocolVersion = Integer.parseInt(buffer.query("VERSIONCODE"));
            // Scales the reported value by 2.54 / 72, so a reported 72 becomes 2.54.
            screenWidthCm = Float.parseFloat(buffer.query("WIDTH")) * 2.54f / 72f;
            screenHeightCm = Float.parseFloat(buffer.query("HEIGHT")) * 2.54f / 72f;
            screenDpi = Float.parseFloat(buffer.query("DPI"));
            String width = buffer.query("WIDTHPIXEL");
            // An empty answer falls back to 432 x 128 pixels, the same frame size captureBuffer is
            // sized for.
            if (width.length() > 0)
                screenWidthPixel = Integer.parseInt(width);
            else
                screenWidthPixel = 432;
            String height = buffer.query("HEIGHTPIXEL");
            if (height.length() > 0)
                screenHeightPixel = Integer.parseInt(height);
            else
                screenHeightPixel = 128;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // Older protocol versions take the gap already scaled for the current button count, so it
        // is resent once the version is known.
        if (protocolVersion < 2) {
            resendWidgetGap();
        }
    }

    /**
     * Widgets are detached before the list is cleared. When this was the last open dialog, the
     * disconnect is posted to this thread's looper and so runs after the current call returns.
     */
    protected void onDestroy() {
        Log.i(logTag, "Dialog is destroyed (" + dialogId + ")");
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).detachDialog();
        }
        widgets.clear();
        bitmapCache.clear();
        openDialogs.remove(this);
        connectionCount--;
        if (openDialogs.size() == 0) {
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.i(logTag, "Disconnect communicator");
                    if (connectionCount <= 0) {
                        Log.i(logTag, "Really dsconnect");
                        if (communicator != null) {
                            communicator.stop();
                            communicator = null;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            h.sendEmptyMessage(0);
        }
        destroyed = true;
        dialogId = 0;
    }

    protected void onPause() {
        Log.i(logTag, "Dialog is paused (" + dialogId + ")");
    }

    protected void onResume() {
        Log.i(logTag, "Dialog is resumed (" + dialogId + ")");
    }

    /**
     * @hide
     */
    void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Sends registration (sub-code 0) only for a dialog not yet in openDialogs, so repeated
     * connects do not register twice. On a failed flush, onCreateFailed is posted to run after
     * this call returns instead of inside it.
     */
    void registerDialog() {
        if (!openDialogs.contains(this)) {
            Log.i(logTag, "Add dialog (" + dialogId + ")");
            openDialogs.add(this);
            communicator.writeHeader(dialogId, dialogId, 2, 0);
            communicator.writeTerminator();
            if (communicator.flush() < 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCreateFailed("FAILED_TO_SEND_THE_COMMANND");
                    }
                });
            }
        }
    }

    /**
     * Sends sub-code 1 for the same dialog id pair used at registration. When the communicator is
     * already gone, nothing is sent.
     */
    void unregisterDialog() {
        Log.i(logTag, "Remove dialog (" + dialogId + ")");
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 1);
            communicator.writeTerminator();
            communicator.flush();
        }
    }

    private void requestRecovery() {
        Log.i(logTag, "Dialog recovery is requested");
        if (communicator != null) {
            communicator.writeHeader(dialogId, dialogId, 2, 2);
            // Packs the dialog id into both halves of one int; id 100 gives 0x00640064.
            communicator.writeInt(getId() << 16 | getId(), false);
            communicator.flush();
        }
    }

    /**
     * @hide
     */
    public void setDebugCommand(String key, int value) {
        // A matching key also requests recovery before the debug command itself is sent. key must
        // not be null, since equals is called on it.
        if (key.equals("7bcc81c0-8e43-11e3-baa8-0800200c9a66")) {
            requestRecovery();
        }
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 57);
            buffer.writeString(key, true);
            buffer.writeInt(value, false);
            buffer.flush();
        }
    }

    /**
     * Request to capture a bitmap of dialog
     *
     * @param listener callback listener to receive the result of capture
     * @see CaptureListener
     */
    public void requestCapture(CaptureListener listener) {
        Log.i(logTag, "Capture dialog is requested");
        if (listener == null)
            throw new IllegalArgumentException("listener can not be null.");
        // A later request replaces the pending listener; only the latest one receives the frame.
        this.captureListener = listener;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 55);
            buffer.writeTerminator();
            buffer.flush();
        }
    }

    /**
     * Request to play haptic sound.
     *
     * @param vibrationType It must be one of
     *                      {@link #VIBRATION_TYPE_LONG}, {@link #VIBRATION_TYPE_MID}, or {@link #VIBRATION_TYPE_SHORT}.
     */
    public void vibrate(int vibrationType) {
        Log.i(logTag, "Play haptic vibration is requested");
        // Only the three VIBRATION_TYPE values pass. The type is sent as a single byte.
        if (vibrationType != VIBRATION_TYPE_SHORT &&
                vibrationType != VIBRATION_TYPE_MID &&
                vibrationType != VIBRATION_TYPE_LONG) {
            throw new IllegalArgumentException("vibrationType is invalid.");
        }

        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 58);
            buffer.writeByte((byte)vibrationType, false);
            buffer.flush();
        }
    }

    short allocateDialogId() {
        return nextDialogId++;
    }

    short allocateWidgetId() {
        return nextWidgetId++;
    }

    /**
     * Throws before onCreate and after destruction. It can still return null once the shared
     * communicator has been stopped, which is why every caller checks for null.
     */
    CommandBuffer requireCommunicator() {
        if (!created)
            throw new IllegalStateException("OnCreate is not called");
        if (destroyed)
            throw new IllegalStateException("Dialog is already destroyed");
        return communicator;
    }

    /**
     * @hide
     */
    public short getId() {
        return dialogId;
    }

    String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Throws Resources.NotFoundException when the resource does not decode to a bitmap.
     */
    Bitmap loadBitmap(int resId) {
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), resId);
        if (img == null)
            throw new Resources.NotFoundException("Can't find Bitmap. imgResId - " + resId);
        return img;
    }

    /**
     * Return context.
     * @return the context object associate with ScUp Dialog.
     */
    public Context getContext() {
        return context;
    }

    /**
     * @hide
     */
    public void update() {
        update("Unknown");
    }

    /**
     * @hide
     */
    public void update(String tag) {
        // The tag comes back through the UpdateCompleteListener when the server reports the update
        // done.
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 56);
            buffer.writeString(tag, false);
            buffer.flush();
        }
    }

    /**
     * @hide
     */
    public void resume() {
        // Only the last dialog in openDialogs may resume. With no open dialogs, get(-1) throws
        // IndexOutOfBoundsException.
        if (this != openDialogs.get(openDialogs.size() - 1)) {
            throw new IllegalArgumentException("Only top level dialog can be resumed.");
        }
        // paused is set through setPaused, and resume() refuses to run while it is true.
        if (paused) {
            throw new IllegalStateException("Can not call the resume() method in onPause().");
        }
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 59);
            buffer.writeTerminator();
            buffer.flush();
        }
    }

    /**
     * Set the background color of this dialog.
     *
     * @param color A color value in the form {@code 0xAARRGGBB}. Do not pass a resource ID.
     */
    public void setBackgroundColor(int color) {
        setBackgroundColor(color, false);
    }
    private void setBackgroundColor(int color, boolean force) {
        if (force || backgroundColor != color) {
            backgroundColor = color;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 16);
                buffer.writeInt(color, false);
                buffer.flush();
            }
        }
    }

    /**
     * Return the background color of this dialog.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set the background image of this dialog.
     *
     * @param image The Bitmap of image to set.
     * Note : If the image is different from the easygear, the background effect will not be displayed.
     */
    public void setBackgroundImage(Bitmap image) {
        setBackgroundImage(image, false);
    }
    /**
     * The bitmap is cached before the change check, so a repeated image is still re-encoded even
     * when nothing is sent.
     */
    private void setBackgroundImage(Bitmap image, boolean force) {
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            long key = bitmapKey(image);
            if (force || backgroundImageKey != key) {
                backgroundImage = image;
                backgroundImageKey = key;
                buffer.writeHeader(dialogId, dialogId, 2, 17);
                buffer.writeBitmap(key, image, false);
                buffer.flush();
            }
        }
    }

    /**
     * Set the background image of this dialog.
     *
     * @param imgResId Resource ID of the bitmap.
     * Note : If the image is different from the easygear, the background effect will not be displayed.
     */
    public void setBackgroundImage(int imgResId) {
        setBackgroundImage(loadBitmap(imgResId));
    }

    /**
     * Set the title of this dialog.
     *
     * @param titleString Resource ID of the string.
     */
    public void setTitle(int titleString) {
        setTitle(getString(titleString));
    }

    /**
     * Set the title of this dialog.
     *
     * @param title The text string of title.
     */
    public void setTitle(String title) {
        // The compare handles a null on either side. A null title is stored as null but sent as
        // the empty string.
        if ((this.title == null && title != null) ||
            (this.title != null && title == null) ||
            (this.title != null && title != null && this.title.compareTo(title) != 0)) {
            this.title = title;
            String sendTitle = (title == null) ? "" : title;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 18);
                buffer.writeString(sendTitle, false);
                buffer.flush();
            }
        }
    }

    /**
     * Set the title of this dialog.
     *
     * @param title The text string of title.
     * @param titleIcon Resource ID of the title icon.
     */
    public void setTitle(String title, int titleIcon) {
        setTitle(title, loadBitmap(titleIcon));
    }
    /**
     * Set the title of this dialog.
     *
     * @param title The text string of title.
     * @param titleIcon Bitmap to set.
     */
    public void setTitle(String title, Bitmap titleIcon) {
        // Unlike setTitle(String), this always sends and stores the title even when no
        // communicator is available. A null icon is sent with key 0.
        this.title = title;

        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            long key = bitmapKey(titleIcon);
            titleImageKey = key;
            titleImage = titleIcon;
            String sendTitle = (title == null) ? "" : title;

            buffer.writeHeader(dialogId, dialogId, 2, 19);
            buffer.writeString(sendTitle, true);
            buffer.writeBitmap(key, titleIcon, false);
            buffer.flush();
        }
    }

    /**
     * Return the title of this dialog.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title font's text color of this dialog.
     *
     * @param color A color value in the form {@code 0xAARRGGBB}. Do not pass a resource ID.
     */
    public void setTitleTextColor(int color) {
        setTitleTextColor(color, false);
    }
    private void setTitleTextColor(int color, boolean force) {
        if (force || titleTextColor != color) {
            titleTextColor = color;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 20);
                buffer.writeInt(color, false);
                buffer.flush();
            }
        }
    }

    /**
     * Return the title font's text color of this dialog.
     */
    public int getTitleTextColor() {
        return titleTextColor;
    }

    /**
     * Set the left-top bitmap of title of this dialog.
     * Note : If this function called with bitmap is null, this default icon will show on dialog title.
     * But, if this function is called with resource id, default icon will not show and just title text will show.
     *
     * @param figure Bitmap to set.
     */
    public void setTitleButton(Bitmap figure) {
        setTitleButton(figure, false);
    }
    /**
     * A null figure gets key 0, which the javadoc ties to showing the default icon. An unchanged
     * key returns early unless forced.
     */
    private void setTitleButton(Bitmap figure, boolean force) {
        long key = bitmapKey(figure);
        if (titleButtonKey == key && !force)
            return;
        if (key == titleButtonKey)
            key = bitmapKey(figure);
        titleButtonKey = key;
        titleButtonImage = figure;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 21);
            buffer.writeBitmap(key, figure, false);
            buffer.flush();
        }
    }

    /**
     * Set the left-top bitmap of title of this dialog.
     *
     * @param figResId Resource ID of the title icon.
     */
    public void setTitleButton(int figResId) {
        setTitleButton(loadBitmap(figResId));
    }

    /**
     * Set the right-bottom bitmap of dialog of this dialog.
     *
     * @param figure The Bitmap of image icon of action button.
     * Note : If this function called with bitmap is null, this default icon will show on dialog actionbutton.
     * But, if this function called with resource id, default icon will not show and just text will show.
     */
    public void setActionButton(Bitmap figure) {
        setActionButton(figure, false);
    }
    /**
     * Skips sending when the encoded key is unchanged, unless forced. A null figure is sent as key
     * 0.
     */
    private void setActionButton(Bitmap figure, boolean force) {
        long key = bitmapKey(figure);
        if (actionButtonKey == key && !force)
            return;
        actionButtonImage = figure;
        actionButtonKey = key;

        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 22);
            buffer.writeBitmap(key, figure, false);
            buffer.flush();
        }
    }

    /**
     * Set the right-bottom bitmap of dialog of this dialog.
     *
     * @param figResId Resource ID of the action button image.
     */
    public void setActionButton(int figResId) {
        setActionButton(loadBitmap(figResId));
    }

    /**
     * Requires exactly four colors and copies them into the field, so later changes to the
     * caller's array do not alter the stored state.
     */
    private void setButtonColors(int[] color, boolean force) {
        if (color == null ||
                (color != null && color.length != 4))
            throw new IllegalArgumentException("Array size of color must be 4");
        if (buttonColors[0] == color[0] && buttonColors[1] == color[1] &&
                buttonColors[2] == color[2] && buttonColors[3] == color[3] && !force)
            return; // Do nothing

        System.arraycopy(color, 0, buttonColors, 0, 4);
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 23);
            buffer.writeIntArray(color, false);
            buffer.flush();
        }
    }

    private void setImages(Bitmap[] images, boolean force) {
        if (images == null || (images != null && images.length != 4))
            throw new IllegalArgumentException("Array size of image must be 4");

        // Stays true only while every new key equals the stored one; any difference clears it, and
        // the images are then sent.
        boolean unchanged = true;
        CommandBuffer buffer = requireCommunicator();
        // Keys are narrowed to int here, so only the low 32 bits of each CRC value are stored and
        // sent.
        int[] keys = new int[images.length];
        int[] widths = new int[images.length];
        int[] heights = new int[images.length];
        int[] hasAlphas = new int[images.length];

        for (int i = 0 ; i < images.length ; i++) {
            keys[i] = (int)bitmapKey(images[i]);

            if (images[i] != null) {
                widths[i] = images[i].getWidth();
                heights[i] = images[i].getHeight();
                hasAlphas[i] = images[i].hasAlpha() ? 1 : 0;
            } else {
                widths[i] = heights[i] = hasAlphas[i] = 0;
            }

            if (imageKeys[i] != keys[i])
                unchanged = false;
        }

        if (!force && unchanged)
            return;

        for (int i = 0 ; i < images.length ; i++) {
            imageKeys[i] = keys[i];
            this.images[i] = images[i];
        }

        if (force) {
            for (int i = 0 ; i < images.length ; i++) {
                if (keys[i] == imageKeys[i]) {
                    keys[i] = (int)bitmapKey(images[i]);
                    imageKeys[i] = keys[i];
                }
            }
        }

        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 24);
            buffer.writeBitmaps(keys, images, false);
            buffer.flush();
        }
    }

    /**
     * Register a action button click callback to be invoked when action button is clicked.
     *
     * @see ActionButtonClickListener
     * @param listener The callback that will run.
     */
    public void setActionButtonClickListener(ActionButtonClickListener listener) {
        // Stored even when no communicator is available, so restoreState can resend it later. The
        // listener's hashCode is the key the server echoes back in click events, and 0 is sent
        // when there is no listener.
        actionButtonClickListener = listener;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 25);
            if (listener != null)
                buffer.writeInt(listener.hashCode(), false);
            else
                buffer.writeInt(0, false);
            buffer.flush();
            // On protocol versions below 2, margins and gap depend on the action-button count, so
            // both are resent when the listener changes.
            if (protocolVersion < 2) {
                for (ScupWidgetBase widget : widgets) {
                    widget.applyMargin();
                }
                resendWidgetGap();
            }
        }
    }

    /**
     * Register a title button click callback to be invoked when title button is clicked.
     *
     * @see TitleButtonClickListener
     * @param listener The callback that will run.
     */
    public void setTitleButtonClickListener(TitleButtonClickListener listener) {
        titleButtonClickListener = listener;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 26);
            if (listener != null)
                buffer.writeInt(listener.hashCode(), false);
            else
                buffer.writeInt(0, false);
            buffer.flush();
        }
    }

    /**
     * Register a dialog update complete callback to be invoked when CUP Server is updated.
     *
     * @see UpdateCompleteListener
     * @param listener The callback that will run.
     */
    public void setUpdateCompleteListener(UpdateCompleteListener listener) {
        updateCompleteListener = listener;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 60);
            if (listener != null)
                buffer.writeInt(listener.hashCode(), false);
            else
                buffer.writeInt(0, false);
            buffer.flush();
        }
    }

    /**
     * Answers a server request for a cached bitmap. A header (command 36) goes first, then the
     * pixel data (command 37), and keys that are not in the cache are ignored.
     */
    private void sendBitmap(long key) {
        CommandBuffer buffer = requireCommunicator();
        if (buffer == null)
            return;

        // The key arrives through readInt, so a CRC value above 0x7fffffff comes in sign-extended
        // and negative. Masking restores the unsigned form used in bitmapCache; for example, -1
        // becomes 0xffffffff (4294967295).
        long unsignedKey = key & 0xffffffffL;
        if (bitmapCache.indexOfKey(unsignedKey) == -1)
            return;
        CachedBitmap cached = bitmapCache.get(unsignedKey);
        if (cached == null)
            return;

        int type = cached.getType();
        Bitmap bitmap = cached.getBitmap();
        byte[] data = cached.getData();

        Log.d(logTag, String.format("SSM Send bitmap %8x", unsignedKey));
        buffer.writeHeader(dialogId, dialogId, 2, 36);
        buffer.writeInt((int)unsignedKey, true);
        buffer.writeByte((byte)type, true);
        buffer.writeInt(bitmap.getWidth(), true);
        buffer.writeInt(bitmap.getHeight(), true);
        // The row stride is sent as width * 2, so a 432-pixel-wide bitmap is declared with 864
        // bytes per row.
        buffer.writeInt(bitmap.getWidth() * 2, true);
        buffer.writeInt(data.length, true);
        buffer.writeByte((byte) 0, false);
        buffer.flush();

        int remaining = data.length;

        // Pixel data goes out in chunks of at most 32640 bytes.
        while (remaining > 0) {
            buffer.writeHeader(dialogId, dialogId, 2, 37);
            buffer.writeInt((int)unsignedKey, true);
            // With a 110592-byte payload this sends 32640, 32640, 32640 and a final 12672 bytes,
            // each chunk in its own flush.
            int size = (remaining > 32640) ? 32640 : remaining;
            buffer.writeInt(size, true);
            buffer.writeBytes(data, (data.length - remaining), size);
            remaining -= size;
            buffer.flush();
        }

        // The cache entry is dropped once sent. A later request for the same key sends nothing
        // until bitmapKey caches that bitmap again.
        bitmapCache.remove(unsignedKey);
    }

    /**
     * Each call encodes and caches the bitmap. The setters call it before their change check, so
     * passing an unchanged bitmap still refreshes its cache entry.
     */
    long bitmapKey(Bitmap bitmap) {
        if (bitmap == null)
            return 0;

        return cacheBitmap(bitmap);
    }

    /**
     * With created false this returns the live static list itself, not a copy.
     */
    static ArrayList<ScupDialog> getDialogs(boolean created) {
        ArrayList<ScupDialog> newList;

        if (created) {
            newList = new ArrayList<ScupDialog>();

            for (int i = 0; i < openDialogs.size(); i++) {
                ScupDialog dialog = openDialogs.get(i);
                if (dialog.isCreated()) {
                    newList.add(dialog);
                }
            }
        } else {
            newList = openDialogs;
        }

        return newList;
    }

    boolean isCreated() {
        return created;
    }

    /**
     * Encodes the bitmap and keys it by the CRC32 of the encoded bytes. Identical content
     * therefore maps to one key and overwrites one entry. A failed encode returns 0, the same key
     * a null bitmap gets.
     */
    private long cacheBitmap(Bitmap bitmap) {
        byte[] data = ScupSpiCodec.encode(bitmap, 28);
        if (data == null) {
            Log.e(logTag, "Fail to convert Bitmap to internal format");
            return 0;
        }

        CRC32 crc = new CRC32();
        crc.update(data);
        long key = crc.getValue();

        bitmapCache.put(key, new CachedBitmap(3, bitmap, data));

        return key;
    }

    /**
     * A linear scan that returns the first widget with that id, or null.
     */
    ScupWidgetBase findWidget(int id) {
        for (ScupWidgetBase widget : widgets) {
            if (widget.getId() == id)
                return widget;
        }
        return null;
    }

    /**
     * The widget is listed once, but the add command is sent on every call.
     */
    void addWidget(ScupWidgetBase widget) {
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            if (widgets.indexOf(widget) == -1) {
                widgets.add(widget);
            }
            buffer.writeHeader(dialogId, dialogId, 2, 32);
            buffer.writeInt(widget.getClassId(), true);
            buffer.writeInt(widget.getId(), false);
            buffer.flush();
        }
    }

    /**
     * The widget leaves the local list before requireCommunicator runs, so it is removed even if
     * that call throws.
     */
    void removeWidget(ScupWidgetBase widget) {
        widgets.remove(widget);
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 39);
            buffer.writeInt(widget.getId(), false);
            buffer.flush();
        }
    }

    /**
     * Enables or disables title background color.
     * If this boolean variable is set true, title won't be cut when dialog size is smaller than 30% of screen.
     * But, the shape of title will be changed(with padding) to transparent title.
     *
     * @param enabled If you call with true, title won't be cutted when dialog size is smaller than screen size.
     */
    public void setTitleTransparencyEnabled(boolean enabled) {
        setTitleTransparencyEnabled(enabled, false);
    }
    private void setTitleTransparencyEnabled(boolean enabled, boolean force) {
        if (force || titleTransparencyEnabled != enabled) {
            titleTransparencyEnabled = enabled;
            byte sendEnabled = (enabled) ? (byte)1 : (byte)0;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 33);
                buffer.writeByte(sendEnabled, false);
                buffer.flush();
            }
        }
    }

    /**
     * Return transparency enabled state.
     */
    public boolean isTitleTransparencyEnabled() {
        return titleTransparencyEnabled;
    }

    /**
     * Sets the title text size.
     *
     * @param sizeMM sets this value if you want to change text size. minimum value is 0.1, and maximum value is {@link #TITLE_TEXT_SIZE_MAX}.
     */
    public void setTitleTextSize(float sizeMM) {
        setTitleTextSize(sizeMM, false);
    }
    private void setTitleTextSize(float sizeMM, boolean force) {
        if (sizeMM <= 0 || sizeMM > TITLE_TEXT_SIZE_MAX)
            throw new IllegalArgumentException("size should be 0.1 ~ ScupDialog.TITLE_TEXT_SIZE_MAX value.");

        // Any value above 0 up to TITLE_TEXT_SIZE_MAX passes. Versions below 2 get command 34 with
        // the size multiplied by 1.2666197, so the default 4.63 is sent as about 5.864; newer
        // versions get command 61 with the raw value.
        if (force || titleTextSize != sizeMM) {
            titleTextSize = sizeMM;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                if (protocolVersion < 2) {
                    buffer.writeHeader(dialogId, dialogId, 2, 34);
                    buffer.writeFloat(1.2666197f * titleTextSize, false);
                } else {
                    buffer.writeHeader(dialogId, dialogId, 2, 61);
                    buffer.writeFloat(titleTextSize, false);
                }
                buffer.flush();
            }
        }
    }

    /**
     * Return title text size.
     */
    public float getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * Set the title background color of this dialog.
     *
     * @param color A color value in the form {@code 0xAARRGGBB}. Do not pass a resource ID.
     */
    public void setTitleBackgroundColor(int color) {
        setTitleBackgroundColor(color, false);
    }
    private void setTitleBackgroundColor(int color, boolean force) {
        if (titleBackgroundColor != color || force) {
            titleBackgroundColor = color;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 35);
                buffer.writeInt(color, false);
                buffer.flush();
            }
        }
    }

    /**
     * Return the title background color of this dialog.
     */
    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    /**
     * Set the wdiget gap between widgets..
     *
     * @param percent 0 ~ 100%. Widget gap(it is a ratio for full view height val), this value will be added on top and bottom of every widget(including grid widget)
     */
    public void setWidgetGap(float percent) {
        setWidgetGap(percent, false);
    }

    /**
     * @hide
     */
    void setWidgetGap(float percent, boolean force) {
        // Both 0 and 100 are accepted. Below protocol 2 the value is sent through scaleForLayout
        // with command 38; otherwise the raw value goes with command 62.
        if (percent < 0)
            throw new IllegalArgumentException("gap can not be negative.");
        if (percent > 100)
            throw new IllegalArgumentException("gap can not be over 100%");

        if (this.widgetGap != percent || force) {
            widgetGap = percent;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                if (protocolVersion < 2) {
                    buffer.writeHeader(dialogId, dialogId, 2, 38);
                    buffer.writeFloat(scaleForLayout(this.widgetGap), false);
                } else {
                    buffer.writeHeader(dialogId, dialogId, 2, 62);
                    buffer.writeFloat(widgetGap, false);
                }
                buffer.flush();
            }
        }
    }

    /**
     * Return widget gap.
     */
    public float getWidgetGap() {
        return widgetGap;
    }

    /**
     * Called from onCreate with the type chosen at construction. The type is sent but not resent
     * by restoreState.
     */
    private void setDialogType(int type) {
        if (((type & ~0xff) > 256) || ((type & 0xff) < 0) || ((type & 0xff) > 4)) {
            throw new IllegalArgumentException("type is invalid.");
        }
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 40);
            buffer.writeInt(type, false);
            buffer.flush();
        }
    }

    /**
     * Register a back pressed callback to be invoked when back key is pressed.
     *
     * @see BackPressedListener
     * @param listener The callback that will run.
     */
    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 41);
            if (listener != null)
                buffer.writeInt(listener.hashCode(), false);
            else
                buffer.writeInt(0, false);
            buffer.flush();
        }
    }

    /**
     * Register a gesture callback to be invoked when tab and double tab gesture is detected on touchpanel.
     * This callback provide x/y location of touchpanel.
     *
     * @see GestureListener
     * @param listener The callback that will run.
     */
    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 48);
            if (listener != null)
                buffer.writeInt(listener.hashCode(), false);
            else
                buffer.writeInt(0, false);
            buffer.flush();
        }
    }

    /**
     * Enables or disables back key. If it is false, back key is never work.
     */
    public void setBackEnabled(boolean enabled) {
        setBackEnabled(enabled, false);
    }
    private void setBackEnabled(boolean enabled, boolean force) {
        if (force || backEnabled != enabled) {
            backEnabled = enabled;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                int sendEnabled = enabled ? 1 : 0;
                buffer.writeHeader(dialogId, dialogId, 2, 49);
                buffer.writeByte((byte)sendEnabled, false);
                buffer.flush();
            }
            // Toggling back changes the button count used by scaleForLayout, so on older protocols
            // the widget margins and the gap are resent.
            if (protocolVersion < 2) {
                for (ScupWidgetBase widget : widgets) {
                    widget.applyMargin();
                }
                resendWidgetGap();
            }
        }
    }

    /**
     * Return whether back is allowed or not.
     */
    public boolean isBackEnabled() {
        return backEnabled;
    }

    /**
     * Set the title's either border or side edges.
     * You can set the border color by giving hex value of ARGB.
     * (Ex: 0xffffff00).
     *
     * @param color sets the border color of dialog.
     */
    public void setTitleBorderColor(int color) {
        setTitleBorderColor(color, false);
    }
    private void setTitleBorderColor(int color, boolean force) {
        if (force || titleBorderColor != color) {
            titleBorderColor = color;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 50);
                buffer.writeInt(color, false);
                buffer.flush();
            }
        }
    }

    /**
     * Returns the title's either border(underline) or side edges color.
     */
    public int getTitleBorderColor() {
        return titleBorderColor;
    }

    /**
     * Set the title border's or sidebar's width.
     * Negative value(minus) is not allow.
     *
     * @param widthMM sets the title border or line's width.
     */
    public void setTitleBorderWidth(float widthMM) {
        setTitleBorderWidth(widthMM, false);
    }
    private void setTitleBorderWidth(float widthMM, boolean force) {
        // The width must lie in [0, 50]. Below protocol 2 it is sent scaled by 1.2666197, so the
        // default 0.24 goes out as about 0.304.
        if ((widthMM < 0) || (widthMM > 50)) {
            throw new IllegalArgumentException("width can not be negative or greater than 50.");
        }
        if (force || titleBorderWidth != widthMM) {
            titleBorderWidth = widthMM;
            CommandBuffer buffer = requireCommunicator();
            if (buffer != null) {
                if (protocolVersion < 2) {
                    buffer.writeHeader(dialogId, dialogId, 2, 51);
                    buffer.writeFloat(1.2666197f * titleBorderWidth, false);
                } else {
                    buffer.writeHeader(dialogId, dialogId, 2, 63);
                    buffer.writeFloat(titleBorderWidth, false);
                }
                buffer.flush();
            }
        }
    }

    /**
     * Returns the title border or sidebar's width.
     */
    public float getTitleBorderWidth() {
        return titleBorderWidth;
    }

    /**
     * Sets whether the title's border is drawn none or bottom-edge or left edge.
     *
     * @param style Title border style with one of the values {@link #TITLE_BORDER_NONE}, {@link #TITLE_BORDER_UNDERLINE}, if you pass the invalid other numbers, throws exception.
     */
    public void setTitleBorderStyle(int style) {
        setTitleBorderStyle(style, false);
    }
    private void setTitleBorderStyle(int style, boolean force) {
        // Any style from 0 up to but not including TITLE_BORDER_MAX passes, not only the two
        // documented constants.
        if ((style >= 0) && (style < TITLE_BORDER_MAX)) {
            if (force || titleBorderStyle != style) {
                titleBorderStyle = style;
                CommandBuffer buffer = requireCommunicator();
                if (buffer != null) {
                    buffer.writeHeader(dialogId, dialogId, 2, 52);
                    buffer.writeInt(style, false);
                    buffer.flush();
                }
            }
        } else {
            throw new IllegalArgumentException("Not support style type - " + style);
        }
    }

    /**
     * Returns title border's style.
     */
    public int getTitleBorderStyle() {
        return titleBorderStyle;
    }

    /**
     * Make and show a toast popup containing a title text.
     *
     * @param title A title to show in the toast.
     * @param duration How long to display the toast. either {@link #TOAST_DURATION_SHORT} or {@link #TOAST_DURATION_LONG}.
     */
    public void showToast(String title, int duration) {
        // duration must be TOAST_DURATION_SHORT or TOAST_DURATION_LONG, and the text must not be
        // null.
        if ((duration != TOAST_DURATION_LONG) && (duration != TOAST_DURATION_SHORT))
            throw new IllegalArgumentException("duration is not either TOAST_DURATION_LONG or TOAST_DURATION_SHOW");
        if (title == null)
            throw new IllegalArgumentException("Toast message can not be null");
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 30);
            buffer.writeString(title, true);
            buffer.writeByte((byte)duration, false);
            buffer.flush();
        }
    }

    /**
     * Set the aligning widgets vertical or horizontally.
     * This boolean variable mean that if it is set true, widget size is dual size(width or height), and aligned widgets inside dialog.
     *
     * @param align If you call with {@link #WIDGET_ALIGN_VERTICAL_CENTER} or {@link #WIDGET_ALIGN_HORIZONTAL_CENTER}, widgets aligns on center.
     */
    public void setWidgetAlignment(int align) {
        setWidgetAlignment(align, false);
    }

    private void setWidgetAlignment(int align, boolean force) {
        // 3 is also accepted; it equals WIDGET_ALIGN_VERTICAL_CENTER |
        // WIDGET_ALIGN_HORIZONTAL_CENTER.
        if ((align != WIDGET_ALIGN_NONE) &&
                (align != WIDGET_ALIGN_HORIZONTAL_CENTER) &&
                (align != WIDGET_ALIGN_VERTICAL_CENTER) &&
                (align != 3))
            throw new IllegalArgumentException("align is invalid.");

        CommandBuffer buffer = requireCommunicator();
        if ((widgetAlignment != align) || force) {
            widgetAlignment = align;
            if (buffer != null) {
                buffer.writeHeader(dialogId, dialogId, 2, 53);
                buffer.writeInt(align, false);
                buffer.flush();
            }
        }
    }

    /**
     * Return widget alignment.
     */
    public int getWidgetAlignment() {
        return widgetAlignment;
    }

    /**
     * Resends every stored setting with force set, then syncs each widget, then sends sub-code 3.
     * Widgets are synced only after the dialog state has been resent. Nothing happens before
     * onCreate.
     */
    void restoreState() {
        if (!created)
            return;
        setTitleTransparencyEnabled(titleTransparencyEnabled, true);
        setTitleTextSize(titleTextSize, true);
        setBackgroundColor(backgroundColor, true);
        setBackgroundImage(backgroundImage, true);
        // The two-argument setTitle has no change check, so this always sends the title and icon.
        setTitle(title, titleImage);
        setTitleTextColor(titleTextColor, true);
        setWidgetGap(widgetGap, true);
        setActionButton(actionButtonImage, true);
        setButtonColors(buttonColors, true);
        setImages(images, true);
        // The listener setters always send, so they need no force flag here.
        setActionButtonClickListener(actionButtonClickListener);
        setTitleButtonClickListener(titleButtonClickListener);
        setBackPressedListener(backPressedListener);
        setGestureListener(gestureListener);
        setUpdateCompleteListener(updateCompleteListener);
        setBackEnabled(backEnabled, true);
        setTitleBorderColor(titleBorderColor, true);
        setTitleBorderWidth(titleBorderWidth, true);
        setTitleBorderStyle(titleBorderStyle, true);
        setWidgetAlignment(widgetAlignment, true);
        setTitleBackgroundColor(titleBackgroundColor, true);

        for (ScupWidgetBase widget : widgets) {
            widget.syncState();
        }
        Log.i(logTag, "Dialog recovery is completed");
        communicator.writeHeader(dialogId, dialogId, 2, 3);
        communicator.flush();
    }

    /**
     * @hide
     */
    public float getScreenWidth() {
        return screenWidthCm;
    }

    /**
     * @hide
     */
    public float getScreenHeight() {
        return screenHeightCm;
    }

    /**
     * @hide
     */
    public int getScreenWidthPixel() {
        return screenWidthPixel;
    }

    /**
     * @hide
     */
    public int getScreenHeightPixel() {
        return screenHeightPixel;
    }

    /**
     * @hide
     */
    protected void onScreenChanged(float width, float height, int widthPixel, int heightPixel) {
    }

    /**
     * @hide
     */
    float scaleForLayout(float gap) {
        // Scales the gap by how many of the back and action buttons are active. A gap of 10
        // becomes 12.402318 with neither, 10.584484 with one, and 8.76665 with both.
        int buttons = 0;
        if (backEnabled)
            buttons++;
        if (actionButtonClickListener != null)
            buttons++;
        float scaleFactor = 1.0584484f;
        switch (buttons) {
        case 0:
            scaleFactor = 1.2402318f;
            break;
        case 1:
            break;
        case 2:
            scaleFactor = 0.876665f;
            break;
        }
        return gap * scaleFactor;
    }

    void resendWidgetGap() {
        CommandBuffer buffer = requireCommunicator();
        if (buffer != null) {
            buffer.writeHeader(dialogId, dialogId, 2, 38);
            buffer.writeFloat(scaleForLayout(this.widgetGap), false);
            buffer.flush();
        }
    }

    /**
     * Keeps at most one checked radio button per group by unchecking every other checked member
     * with the same group id.
     */
    void changeWidgetRadio(ScupWidgetBase widget) {
        if (widget instanceof ScupRadioButton) {
            int groupId = ((ScupRadioButton)widget).getGroupId();
            for (ScupWidgetBase w : widgets) {
                if ((w instanceof ScupRadioButton) && (w != widget)) {
                    ScupRadioButton b = (ScupRadioButton)w;
                    if ((b.getGroupId() == groupId) && b.isChecked()) {
                        b.uncheck();
                    }
                }
            }
        }
    }

    /**
     * @hide
     */
    int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * @hide
     */
    int dispatchCommand(int objectId, int type, int command, ByteBuffer buffer, int offset) {
        // Anything not addressed to this dialog as a type-2 command goes to the widget with that
        // id. The returned offset is wherever the widget stopped reading, or unchanged when no
        // widget matches.
        if (objectId != getId() || type != 2) {
            ScupWidgetBase widget = findWidget(objectId);
            if (widget != null)
                offset = widget.dispatch(objectId, type, command, buffer, offset);
            return offset;
        }
        // Value type tags: 1 byte, 3 int, 5 float, 7 string.
        switch (command) {
            case 15: // log message from the server
                try {
                    if (CommandBuffer.readType(buffer, offset) != 1) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    byte level = CommandBuffer.readByte(buffer, offset);
                    offset++;
                    if (CommandBuffer.readType(buffer, offset) != 7) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    String tag = CommandBuffer.readString(buffer, offset);
                    // A string is read as two bytes per character plus two, so a tag of "abc"
                    // advances the offset by 8.
                    offset += (tag.length() * 2) + 2;
                    if (CommandBuffer.readType(buffer, offset) != 7) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    String text = CommandBuffer.readString(buffer, offset);
                    offset += (text.length() * 2) + 2;
                    // Level 0 logs as an error, 1 as a warning, and any other level as debug,
                    // under the tag the server sent.
                    if (level == 0)
                        Log.e(tag, text);
                    else if (level == 1)
                        Log.w(tag, text);
                    else
                        Log.d(tag, text);
                } catch (Exception ex) {
                    Log.d(logTag, "Error while printing received log");
                    ex.printStackTrace();
                }
                break;
            case 16: // screen changed
                try {
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    screenWidthCm = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    screenHeightCm = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    screenDpi = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 3) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    screenWidthPixel = CommandBuffer.readInt(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 3) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    screenHeightPixel = CommandBuffer.readInt(buffer, offset);
                    offset += 4;
                } catch (Exception ex) {
                    Log.d(logTag, "Error while printing received log");
                    ex.printStackTrace();
                }
                // This runs even when parsing stopped early. Fields read before the failure keep
                // their new values and the rest keep their old ones.
                onScreenChanged(screenWidthCm, screenHeightCm, screenWidthPixel, screenHeightPixel);
                break;
            case 2: { // action button clicked
                if (actionButtonClickListener == null) {
                    Log.e(logTag, "Invalid command. Dialog button listener is not set.");
                    break;
                }
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int key = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                if (CommandBuffer.readType(buffer, offset) != 1) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                byte clicked = CommandBuffer.readByte(buffer, offset);
                offset++;
                // Callbacks fire only when the key equals the hashCode this dialog sent for the
                // current listener and the state byte is 0. Events meant for a replaced listener
                // are only logged.
                if ((actionButtonClickListener.hashCode() == key) && (clicked == 0)) {
                    actionButtonClickListener.onClick(this);
                } else {
                    Log.i(logTag, "ScupDialog : Button Click Listener : Id isn't equal. " + actionButtonClickListener.hashCode() + "/" + key);
                }
                break;
            }
            case 11: { // bitmap requested
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                // readInt sign-extends into the long here, and sendBitmap masks it back to 32
                // bits.
                long keyLong = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                sendBitmap(keyLong);
                break;
            }
            case 3: { // back pressed
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int key = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                if (CommandBuffer.readType(buffer, offset) != 1) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                byte clicked = CommandBuffer.readByte(buffer, offset);
                offset++;
                // With no back listener, a back press finishes the dialog. With a listener, the
                // dialog stays open unless the listener closes it.
                if (backPressedListener == null)
                    finish();
                else  if ((backPressedListener.hashCode() == key) && (clicked == 0)) {
                    backPressedListener.onBackPressed(this);
                } else {
                    Log.i(logTag, "ScupDialog : State Back Listener : Id isn't equal. " + backPressedListener.hashCode() + "/" + key);
                }
                break;
            }
            case 13: { // captured bitmap segment
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int segmentOffset = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int dataLen = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                // The segment offset counts the bytes still to come after this segment, so the
                // space left in captureBuffer must equal dataLen plus that offset. For a
                // 110592-byte frame sent in 32640-byte pieces, the segments carry 77952, 45312,
                // 12672 and finally 0. Any mismatch rewinds the buffer and drops the partial
                // frame.
                if (segmentOffset < 0 || dataLen < 0 || dataLen > buffer.limit() - offset
                        || captureBuffer.remaining() != (dataLen + segmentOffset)) {
                    ((Buffer) captureBuffer).rewind();
                    break;
                }
                captureBuffer.put(buffer.array(), offset, dataLen);
                // A segment offset of 0 marks the last piece. The buffer is flipped, copied into a
                // fresh 432x128 bitmap and rewound for the next capture. The listener gets one
                // frame and is then cleared.
                if (segmentOffset == 0) {
                    ((Buffer) captureBuffer).flip();
                    Bitmap bm = Bitmap.createBitmap(432, 128, Bitmap.Config.RGB_565);
                    bm.copyPixelsFromBuffer(captureBuffer);
                    ((Buffer) captureBuffer).rewind();
                    if (captureListener != null) {
                        captureListener.onCapture(this, bm);
                        captureListener = null;
                    }
                }
                offset += dataLen;
                break;
            }
            case 17: { // update complete
                if (updateCompleteListener == null) {
                    Log.e(logTag, "Invalid command. Dialog state listener is not set.");
                    break;
                }
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int key = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                if (CommandBuffer.readType(buffer, offset) != 1) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                byte clicked = CommandBuffer.readByte(buffer, offset);
                offset++;
                if ((updateCompleteListener.hashCode() == key) && (clicked == 0)) {
                    if (CommandBuffer.readType(buffer, offset) != 7) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    String tag = CommandBuffer.readString(buffer, offset);
                    offset += (tag.length() * 2) + 2;
                    updateCompleteListener.onUpdateComplete(this, tag);
                } else {
                    Log.i(logTag, "ScupDialog : Update Complete Listener : Id isn't equal. " + updateCompleteListener.hashCode() + "/" + key);
                }
                break;
            }
            case 10: { // title button clicked
                if (titleButtonClickListener == null) {
                    Log.e(logTag, "Invalid command. Dialog button listener is not set.");
                    break;
                }
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int key = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                if (CommandBuffer.readType(buffer, offset) != 1) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                byte clicked = CommandBuffer.readByte(buffer, offset);
                offset++;
                if ((titleButtonClickListener.hashCode() == key) && (clicked == 0)) {
                    titleButtonClickListener.onClick(this);
                } else {
                    Log.i(logTag, "ScupDialog : Button Click Listener : Id isn't equal. " + titleButtonClickListener.hashCode() + "/" + key);
                }
                break;
            }
            case 4: { // gesture
                if (gestureListener == null) {
                    Log.e(logTag, "Invalid command. Dialog state listener is not set.");
                    break;
                }
                if (CommandBuffer.readType(buffer, offset) != 3) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                int key = CommandBuffer.readInt(buffer, offset);
                offset += 4;
                if (CommandBuffer.readType(buffer, offset) != 1) {
                    Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                    offset++;
                    break;
                }
                offset++;
                byte clicked = CommandBuffer.readByte(buffer, offset);
                offset++;
                // State 0 consumes two int values without a callback. State 1 is a single tap and
                // state 2 a double tap, each carrying float x and y.
                if ((gestureListener.hashCode() == key) && (clicked == 0)) {
                    // Two int values are consumed without notifying the listener.
                    if (CommandBuffer.readType(buffer, offset) != 3) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    CommandBuffer.readInt(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 3) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    CommandBuffer.readInt(buffer, offset);
                    offset += 4;
                } else if ((gestureListener.hashCode() == key) && (clicked == 1)) {
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    float x = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    float y = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    gestureListener.onSingleTap(this, x, y);
                } else if ((gestureListener.hashCode() == key) && (clicked == 2)) {
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    float x = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    if (CommandBuffer.readType(buffer, offset) != 5) {
                        Log.e(logTag, "Command interpreter error. " + type + ", " + command);
                        offset++;
                        break;
                    }
                    offset++;
                    float y = CommandBuffer.readFloat(buffer, offset);
                    offset += 4;
                    gestureListener.onDoubleTap(this, x, y);
                } else {
                    Log.i(logTag, "ScupDialog : Gesture Listener : Id isn't equal. " + gestureListener.hashCode() + "/" + key);
                }
                break;
            }
            default:
                break;
        }
        return offset;
    }

    /**
     * Pairs a bitmap with its encoded bytes until the server asks for them. The bitmap supplies
     * width and height, and type is always 3 from cacheBitmap.
     */
    static class CachedBitmap {
        private final Bitmap bitmap;
        private final byte[] data;
        private final int type;

        CachedBitmap(int type, Bitmap bitmap, byte[] data) {
            this.type = type;
            this.bitmap = bitmap;
            this.data = data;
        }

        int getType() {
            return type;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        byte[] getData() {
            return data;
        }
    }
}
