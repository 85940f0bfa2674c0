package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

///
/// ScupButton - Basic Button Widget. It can be extended by users to be used as custom layout and event.
///
public class ScupButton extends ScupWidgetBase
{
    // Class Log Tag
    private static final String logTag = ScupButton.class.getSimpleName();

    /// State Button
    public static final int STATE_NORMAL = 0;               ///< The normal state
    public static final int STATE_PUSH = 1;                 ///< The push state
    public static final int STATE_DISABLE = 2;              ///< The disable state
    /**
     * STATE_MAX is 3; every per-state array is this size, and the array setters reject any other
     * length.
     */
    public static final int STATE_MAX = STATE_DISABLE + 1;  ///< The number of states

    public static final int ICON_POSITION_LEFT = 1;           ///< The left icon position of button
    public static final int ICON_POSITION_RIGHT = 2;          ///< The right icon position of button
    public static final int ICON_POSITION_ABOVE = 3;          ///< The above icon position of button
    public static final int ICON_POSITION_BELOW = 4;          ///< The below icon position of button

    /**
     * 240 is the largest value setAlignment accepts.
     */
    private int alignment = 240;                            ///< The align mode
    private String text = null;                             ///< The text
    private final int[] textColors = new int[STATE_MAX];    ///< The text colors array for each states
    private final int[] backgroundColors = new int[STATE_MAX];    ///< The background colors array for each states
    private final long[] backgroundImageKeys = new long[STATE_MAX];    ///< The background image keys for each states
    private final Bitmap[] backgroundImages = new Bitmap[STATE_MAX];    ///< The background images array for each states
    /**
     * The default lies inside the (0, 70] range that applyTextSize enforces.
     */
    private float textSize = 5.5555f;                       ///< The text size
    private float paddingLeft = 0.5f, paddingTop = 0.5f, paddingRight = 0.5f, paddingBottom = 0.5f;
    private long iconKey;                              ///< The key of the icon bitmap of button
    private Bitmap icon;
    private int iconPosition = ICON_POSITION_LEFT;
    private boolean enabled = true;                         ///< Determines whether the button is enabled
    private boolean continuousClickEnabled = false;         ///< Continuous click mode
    private boolean singleLineModeEnabled = false;         ///< Single line mode
    private ClickListener clickListener;

    /// Click Listener
    public interface ClickListener {
        /**
         * Called when a button is clicked.
         * @param button ScupButton that was clicked.
         */
        void onClick(ScupButton button);
    }

    ///
    /// Constructor.
    /// @param parentDialog ScupDialog which this widget contained.
    ///
    public ScupButton(ScupDialog parentDialog)
    {
        // The 4 passed here must equal getClassId(), the third writeHeader argument used
        // throughout, and the classId that dispatch accepts.
        super(parentDialog, 4);

        // Set default data
        textColors[STATE_DISABLE] = 0xFFFFFFFF;
        textColors[STATE_PUSH] = 0xFFFFFFFF;
        textColors[STATE_NORMAL] = 0xFFFFFFFF;

        backgroundColors[STATE_DISABLE] = 0xFF000000;
        backgroundColors[STATE_PUSH] = 0xFF000000;
        backgroundColors[STATE_NORMAL] = 0xFF000000;

        iconKey = 0;

        // Default margin
        if (getProtocolVersion() < 2) {
            // Field initializers have already run at this point, so the 0.5 default paddings are
            // what applyMargin sends.
            applyMargin();
        }

        // This is forced, so a new button starts with single line mode on and
        // isSingleLineModeEnabled() returns true, even though the field's initial value is false.
        applySingleLineMode(true, true);
    }

    @Override
    public void destroy(){
        // Both arrays have STATE_MAX entries, so this bound covers every bitmap. The keys are left
        // as they are.
        for(int i = 0 ; i < backgroundImageKeys.length; i++){
            backgroundImages[i] = null;
        }
        icon = null;

        super.destroy();
    }

    @Override
    int getClassId() {
        // Must stay equal to the id given to the super constructor and checked in dispatch.
        return 4;
    }

    ///
    /// Set the text of button.
    /// @param textResId String resource ID to display as button text.
    ///
    public void setText(int textResId)
    {
        setText(getString(textResId));
    }

    ///
    /// Set the text of button.
    /// @param text String to display as button text.
    ///
    public void setText(String text)
    {
        applyText(text, false);
    }

    private void applyText(String text, boolean forcApply)
    {
        // Null over null returns even when forced, so syncState sends no text for a button that
        // never had one.
        if (text == null && this.text == null) return;

        if (text == null)
        {
            this.text = text;

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            // The new value is already stored. Returning without a buffer keeps it locally, and
            // syncState sends it later with the force flag. Every setter below follows this order.
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 18); // "String", "bool"
            // A null text is sent as an empty string, which clears the label on the far side.
            commandBuffer.writeString("", false);
            commandBuffer.flush();
        } else if (this.text == null || (this.text != null &&
                (forcApply || (!forcApply && text.compareTo(this.text) != 0)))) {
            this.text = text;

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 18); // "String", "bool"
            commandBuffer.writeString(text, false);
            commandBuffer.flush();
        }
    }

    ///
    /// Get the text of the button.
    /// @return button text
    ///
    public String getText()
    {
        return text;
    }

    ///
    /// Set the color of the text for all states.
    /// @param color Text color for button
    ///
    public void setTextColor(int color)
    {
        // The single-color form is sent as one int under method 23. All three states are stored,
        // so a later syncState sends them as an array under method 19.
        if (textColors[STATE_NORMAL] != color || textColors[STATE_PUSH] != color || textColors[STATE_DISABLE] != color)
        {
            textColors[STATE_NORMAL] = textColors[STATE_PUSH] = textColors[STATE_DISABLE] = color;

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 23); // Integer color
            commandBuffer.writeInt(color, false);
            commandBuffer.flush();
        }
    }

    ///
    /// Set the color of the text per the button's state.
    /// @param colors Text color array for button per each state. Array size must be STATE_MAX.
    ///
    public void setTextColor(int[] colors)
    {
        applyTextColor(colors, false);
    }

    private void applyTextColor(int[] colors, boolean forcApply)
    {
        // The array must be non-null and exactly STATE_MAX (3) long; anything else throws before
        // state changes.
        if (colors == null || colors.length != STATE_MAX)
        {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }

        if (forcApply || this.textColors[STATE_NORMAL] != colors[STATE_NORMAL] || this.textColors[STATE_PUSH] != colors[STATE_PUSH] ||
                this.textColors[STATE_DISABLE] != colors[STATE_DISABLE])
        {
            // Values are copied element by element, so later edits to the caller's array do not
            // alter the stored colors.
            this.textColors[STATE_NORMAL] = colors[STATE_NORMAL];
            this.textColors[STATE_PUSH] = colors[STATE_PUSH];
            this.textColors[STATE_DISABLE] = colors[STATE_DISABLE];

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 19); // Array Integer color;
            commandBuffer.writeIntArray(colors, false);
            commandBuffer.flush();
        }
    }

    ///
    /// Get the color of the text.
    /// @return button text color array, array size is STATE_MAX.
    ///
    public int[] getTextColor()
    {
        // A copy is returned so callers cannot change the stored colors without a send.
        return textColors.clone();
    }

    ///
    /// Set the text size of the button.
    /// @param size Text size for button.
    ///
    public void setTextSize(float size)
    {
        applyTextSize(size, false);
    }

    private void applyTextSize(float textSize, boolean forcApply)
    {
        // Accepts sizes above 0 up to and including 70. For example, 70.0f passes and 70.01f
        // throws.
        if (textSize <= 0 || textSize > TEXT_SIZE_MAX)
        {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        if (forcApply || this.textSize != textSize)
        {
            this.textSize = textSize;

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            if (getProtocolVersion() < 2) {
                commandBuffer.writeHeader(getDialogId(), getId(), 4, 20); // int textSize;
                commandBuffer.writeInt((int) scaleDensity(this.textSize), false);
            } else {
                commandBuffer.writeHeader(getDialogId(), getId(), 4, 30); // float textSize;
                commandBuffer.writeFloat(this.textSize, false);
            }
            commandBuffer.flush();
        }
    }

    ///
    /// Gets the text size of the button.
    /// @return button text size.
    ///
    public float getTextSize()
    {
        return textSize;
    }

    /**
     * Enables or disables single line mode of the button.
     * @param enable True to enable single line mode
     */
    public void setSingleLineModeEnabled(boolean enable) {
        applySingleLineMode(enable, false);
    }

    private void applySingleLineMode(boolean enable, boolean forcApply) {
        if (forcApply || this.singleLineModeEnabled != enable)
        {
            this.singleLineModeEnabled = enable;

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            byte fixWidth = (byte) (enable ? 1 : 0);
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 29); // able(Byte)
            commandBuffer.writeByte(fixWidth, false);
            commandBuffer.flush();
        }
    }

    /**
     * Check if single line mode is enabled.
     * @return True if single line mode is enabled
     */
    public boolean isSingleLineModeEnabled() {
        return this.singleLineModeEnabled;
    }

    ///
    /// Set the background color of the button.
    /// @param backgroundColor Background color for button
    ///
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        // Every state gets the color so that a later syncState, which resends the array, matches
        // what super sent. No comparison is made, so this always reaches super.
        for(int i = 0; i < STATE_MAX ; i++){
            backgroundColors[i] = backgroundColor;
        }

        super.setBackgroundColor(backgroundColor);
    }

    ///
    /// Set the background color array of the button per its state.
    /// @param backgroundColors Background colors for each states. Array size must be STATE_MAX.
    ///
    public void setBackgroundColor(int[] backgroundColors)
    {
        applyBackgroundColor(backgroundColors, false);
    }

    private void applyBackgroundColor(int[] backgroundColors, boolean forcApply)
    {
        if (backgroundColors == null || (backgroundColors != null && backgroundColors.length != STATE_MAX))
        {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }

        if (forcApply || this.backgroundColors[STATE_NORMAL] != backgroundColors[STATE_NORMAL] ||
                this.backgroundColors[STATE_PUSH] != backgroundColors[STATE_PUSH] ||
                this.backgroundColors[STATE_DISABLE] != backgroundColors[STATE_DISABLE])
        {
            // Copies all STATE_MAX entries; the length was checked just above.
            System.arraycopy(backgroundColors, 0, this.backgroundColors, 0, backgroundColors.length);

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 16); // int[]; backgroundColors;
            commandBuffer.writeIntArray(backgroundColors, false);
            commandBuffer.flush();
        }
    }

    ///
    /// Set the background image of the button for all states.
    /// @param backgroundBitmap image of the button
    ///
    @Override
    public void setBackgroundImage(Bitmap backgroundBitmap)
    {
        Bitmap[] backgroundBitmaps = new Bitmap[STATE_MAX];
        for(int i = 0; i < STATE_MAX ; i++){
            backgroundBitmaps[i] = backgroundBitmap;
        }

        applyBackgroundImage(backgroundBitmaps, false);
    }

    ///
    /// Set the background image  of the button per its state.
    /// @param backgroundBitmaps Background images for each states. Array size must be STATE_MAX.
    ///
    public void setBackgroundImage(Bitmap[] backgroundBitmaps)
    {
        applyBackgroundImage(backgroundBitmaps, false);
    }

    private void applyBackgroundImage(Bitmap[] backgroundBitmaps, boolean forcApply)
    {
        if (backgroundBitmaps == null || (backgroundBitmaps != null && backgroundBitmaps.length != STATE_MAX))
        {
            throw new IllegalArgumentException("Array size of bitmap must be " + STATE_MAX);
        }

        // Build an array of the image keys.
        int[] keys = new int[STATE_MAX];
        boolean fSame = true;
        // Every state's bitmap is registered before any comparison, so a change in any single
        // state makes fSame false and resends all three.
        for (int i = 0; i < backgroundBitmaps.length; ++i)
        {
            keys[i] = (int) registerBitmap(backgroundBitmaps[i]);
            if (backgroundImageKeys[i] != keys[i]) fSame = false;
        }

        if (forcApply || !fSame)
        {
            for (int i = 0; i < backgroundBitmaps.length; ++i)
            {
                backgroundImageKeys[i] = keys[i];
                // The bitmaps are kept so syncState can register and send them again; destroy()
                // drops them.
                backgroundImages[i] = backgroundBitmaps[i];
            }

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 17); // long[]; backgroundImages;
            commandBuffer.writeBitmaps(keys, backgroundBitmaps, false);
            commandBuffer.flush();
        }
    }

    ///
    /// Set the background image resource ID of the button for all states.
    /// @param resId image resource ID of the button
    ///
    @Override
    public void setBackgroundImage(int resId)
    {
        int[] backgroundResIds = new int[STATE_MAX];
        for(int i = 0; i < STATE_MAX ; i++){
            backgroundResIds[i] = resId;
        }

        setBackgroundImage(backgroundResIds);
    }

    ///
    /// Set the background image resource ID of the button per its state.
    /// @param resIds Background images for each states. Array size must be STATE_MAX.
    ///
    public void setBackgroundImage(int[] resIds)
    {
        // Same length rule as the Bitmap[] form; it is checked before any bitmap is loaded.
        if (resIds == null || (resIds != null && resIds.length != STATE_MAX))
        {
            throw new IllegalArgumentException("Array size of imgResIds must be " + STATE_MAX);
        }

        Bitmap[] backgroundBitmaps = new Bitmap[STATE_MAX];
        for (int i = 0; i < resIds.length; ++i)
        {
            backgroundBitmaps[i] = getBitmap(resIds[i]);
        }

        setBackgroundImage(backgroundBitmaps);
    }

    ///
    /// Use this function set click listener callback object.
    /// The callback object will be called when click event is occured on the button.
    /// @param clickListener A button callback object
    ///
    public void setClickListener(ClickListener clickListener)
    {
        // The field is stored before the buffer check, so a listener set while no command buffer
        // exists is still sent later by syncState. The send is never skipped for an unchanged
        // listener.
        this.clickListener = clickListener;

        // Check command buffer updates.
        CommandBuffer commandBuffer = getCommand();
        if (commandBuffer == null) return;

        // Send CommandBuffer commands
        commandBuffer.writeHeader(getDialogId(), getId(), 4, 21); // int clickListenerId;
        // The listener is identified by its hashCode, and dispatch compares incoming clicks
        // against it. That hashCode must therefore stay the same from registration until the click
        // arrives. Clearing the listener sends 0.
        commandBuffer.writeInt((clickListener != null) ? clickListener.hashCode() : 0, false);
        commandBuffer.flush();
    }

    ///
    /// Set the image which will be shown in the button.
    /// @param iconBitmap image of the button
    ///
    public void setIcon(Bitmap iconBitmap)
    {
        applyIcon(iconBitmap, false);
    }

    private void applyIcon(Bitmap iconBitmap, boolean forcApply)
    {
        // The bitmap is registered even when the key turns out unchanged and nothing is sent.
        long iconKey = registerBitmap(iconBitmap);
        // Change is judged by the registered key, not by bitmap identity.
        if (forcApply || this.iconKey != iconKey)
        {
            this.iconKey = iconKey;
            this.icon = iconBitmap;

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 22); // long iconBitmap;
            commandBuffer.writeBitmap(iconKey, iconBitmap, false);
            commandBuffer.flush();
        }
    }

    ///
    /// Set the image resource ID which will be shown in the button.
    /// @param resId image resource ID of the button
    ///
    public void setIcon(int resId)
    {
        Bitmap image = getBitmap(resId);
        setIcon(image);
    }

    ///
    /// Set the alignment of the text and images in the button.
    /// @param align Alignment flag, a multiple of 16 from 16 to 240.
    ///
    public void setAlignment(int align)
    {
        applyAlignment(align, false);
    }

    private void applyAlignment(int align, boolean forcApply)
    {
        // Valid values are the 15 multiples of 16 from 16 to 240. For example, 48 passes, while 40
        // (40 % 16 = 8) and 256 throw.
        if (align < 16 || align > 240
                || align % 16 != 0)
        {
            throw new IllegalArgumentException("The align is invalid");
        }

        if (this.alignment == align && !forcApply) return;
        this.alignment = align;

        // Check command buffer updates.
        CommandBuffer commandBuffer = getCommand();
        if (commandBuffer == null) return;

        // Send CommandBuffer commands
        commandBuffer.writeHeader(getDialogId(), getId(), 4, 24); // int align;
        commandBuffer.writeInt(align, false);

        commandBuffer.flush();
    }

    ///
    /// Get the current alignment.
    /// @return Alignment flag
    ///
    public int getAlignment()
    {
        return alignment;
    }

    ///
    /// When the button has image, set its position relative to text. Default is ICON_POSITION_LEFT
    ///
    public void setIconPosition(int position)
    {
        applyIconPosition(position, false);
    }

    private void applyIconPosition(int position, boolean forcApply)
    {
        // Only the four ICON_POSITION_ values, 1 to 4, are accepted.
        if (position < ICON_POSITION_LEFT || position > ICON_POSITION_BELOW){
            throw new IllegalArgumentException("The position is invalid");
        }

        if (this.iconPosition == position && !forcApply) return;
        this.iconPosition = position;

        // Check command buffer updates.
        CommandBuffer commandBuffer = getCommand();
        if (commandBuffer == null) return;

        // Send CommandBuffer commands
        commandBuffer.writeHeader(getDialogId(), getId(), 4, 26); // int position;
        commandBuffer.writeInt(position, false);
        commandBuffer.flush();
    }

    ///
    /// Get the current icon position relative to text
    /// @return Icon position
    ///
    public int getIconPosition()
    {
        return iconPosition;
    }

    ///
    /// Set the internal margin(padding), in percent from 0 to 100.
    /// @param left Padding from left-side of the layout
    /// @param top Padding from top-line of the layout
    /// @param right Padding from right-side of the layout
    /// @param bottom Padding from bottom-line of the layout
    ///
    public void setPadding(float left,float top, float right, float bottom)
    {
        applyPadding(left, top, right, bottom, false);
    }

    @Override
    void applyMargin(){
        super.applyMargin();

        // Check command buffer updates.
        CommandBuffer commandBuffer = getCommand();
        if (commandBuffer == null) return;

        // All-zero padding sends nothing here. Only the base margin from super.applyMargin()
        // applies then.
        if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 25); // left, top, right, bottom;
            // The final flag is true on every value except the last one of a command, which passes
            // false before flush.
            commandBuffer.writeInt((int) toPixels(paddingLeft), true);
            commandBuffer.writeInt((int) toPixels(paddingTop), true);
            commandBuffer.writeInt((int) toPixels(paddingRight), true);
            commandBuffer.writeInt((int) toPixels(paddingBottom), false);
            commandBuffer.flush();
        }
    }

    private void applyPadding(float left, float top, float right, float bottom, boolean forcApply)
    {
        // Each side is a percentage from 0 to 100 inclusive. All four are checked before any field
        // changes, so a bad value leaves the old padding intact.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        if (left > 100 || top > 100 || right > 100 || bottom > 100) {
            throw new IllegalArgumentException("padding value can not be greater than 100%");
        }

        // Skips only when all four sides are unchanged and the call is not forced.
        if (!forcApply && this.paddingLeft == left && this.paddingTop == top &&
                this.paddingRight == right && this.paddingBottom == bottom) return;

        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        // Check command buffer updates.
        CommandBuffer commandBuffer = getCommand();
        if (commandBuffer == null) return;

        // Send CommandBuffer commands
        if (getProtocolVersion() < 2) {
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 25); // int left, top, right, bottom;
            commandBuffer.writeInt((int) toPixels(paddingLeft), true);
            commandBuffer.writeInt((int) toPixels(paddingTop), true);
            commandBuffer.writeInt((int) toPixels(paddingRight), true);
            commandBuffer.writeInt((int) toPixels(paddingBottom), false);
        } else {
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 31); // float left, top, right, bottom;
            commandBuffer.writeFloat(paddingLeft, true);
            commandBuffer.writeFloat(paddingTop, true);
            commandBuffer.writeFloat(paddingRight, true);
            commandBuffer.writeFloat(paddingBottom, false);
        }
        commandBuffer.flush();
    }

    ///
    /// Get left padding properties of the button.
    /// @return left padding properties of the button.
    ///
    public float getPaddingLeft()
    {
        return paddingLeft;
    }

    ///
    /// Get top padding properties of the button.
    /// @return top padding properties of the button.
    ///
    public float getPaddingTop()
    {
        return paddingTop;
    }

    ///
    /// Get right padding properties of the button.
    /// @return right padding properties of the button.
    ///
    public float getPaddingRight()
    {
        return paddingRight;
    }

    ///
    /// Get bottom padding properties of the button.
    /// @return bottom padding properties of the button.
    ///
    public float getPaddingBottom()
    {
        return paddingBottom;
    }

    ///
    /// ScupWidget Method - Enable/Disable the button action.
    /// @param enable True for makes button action enable, false for makes button action disable.
    ///
    public void setEnabled(boolean enable){
        applyEnabled(enable, false);
    }

    private void applyEnabled(boolean enabled, boolean forcApply){
        if(forcApply || this.enabled != enabled){
            this.enabled = enabled;

            // The flag travels as a single byte, 1 for true and 0 for false, as in the other
            // boolean properties.
            byte enable = (byte) (enabled ? 1 : 0);

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 27); // able;
            commandBuffer.writeByte(enable, false);
            commandBuffer.flush();
        }
    }

    ///
    /// ScupWidget Method - Check enablement of button action.
    /// @return True when button is enabled. Otherwise false.
    ///
    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Enables or disables continuous click.
     * By default, this property is false.
     * @param enabled true to enable continuous click
     */
    public void setContinuousClickEnabled(boolean enabled){
        applyContinuousClickEnabled(enabled, false);
    }

    private void applyContinuousClickEnabled(boolean continuousClickEnabled, boolean forcApply) {
        if (forcApply || this.continuousClickEnabled != continuousClickEnabled)
        {
            this.continuousClickEnabled = continuousClickEnabled;
            
            byte enabled = (byte) (continuousClickEnabled ? 1 : 0);

            // Check command buffer updates.
            CommandBuffer commandBuffer = getCommand();
            if (commandBuffer == null) return;

            // Send CommandBuffer commands
            commandBuffer.writeHeader(getDialogId(), getId(), 4, 28); // enable;
            commandBuffer.writeByte(enabled, false);
            commandBuffer.flush();
        }
    }

    /**
     * Check continuous click enabled.
     * @return True if continuous click enabled
     */
    public boolean isContinuousClickEnabled() {
        return continuousClickEnabled;
    }

    @Override
    int dispatch(int instanceId, int classId, int methodId, ByteBuffer buffer, int pos)
    {
        // Messages for another class or instance are logged and skipped without reading the
        // buffer.
        if (classId != 4)
        {
            Log.e(logTag, "Dispatch failed. classId = 4, dispatch classId = " + classId);
        }
        else if (instanceId != getId())
        {
            Log.e(logTag, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
        }
        else
        {
            switch(methodId)
            {
                // Click.
                case 2:
                    // With no listener, nothing is parsed, so pos is returned as it came in.
                    if (clickListener == null)
                    {
                        Log.e(logTag, "Invalid command. Buttonlistener is not set.");
                        break;
                    }

                    // Parse the command: listener id (int) and release flag (byte).
                    if (CommandBuffer.readType(buffer, pos++) != 3)
                    {
                        Log.e(logTag, "Command interpreter error. " + classId + ", " + methodId);
                        break;
                    }

                    // The full click command is 7 bytes: a type tag (1), the int id (Integer.SIZE
                    // / Byte.SIZE = 32 / 8 = 4), a type tag (1) and the flag byte (1).
                    int listenerId = CommandBuffer.readInt(buffer, pos);
                    pos += Integer.SIZE / Byte.SIZE;

                    // Type : Byte
                    if (CommandBuffer.readType(buffer, pos++) != 1)
                    {
                        Log.e(logTag, "Command interpreter error. " + classId + ", " + methodId);
                        break;
                    }

                    byte fReleaseCallback = CommandBuffer.readByte(buffer, pos++);

                    // A click reaches the listener only when the id matches the current listener's
                    // hashCode and the release flag is 0. A click carrying the id of a listener
                    // that has since been replaced or cleared is therefore dropped.
                    if (clickListener.hashCode() != listenerId || fReleaseCallback != 0)
                    {
                        Log.i(logTag, "Button Click Listener : Id isn't equal. " + clickListener.hashCode() + "/" + listenerId);
                        break;
                    }

                    // Do OnClick Callback
                    clickListener.onClick(this);

                    break;

                default:
                    break;
            }
        }

        // The returned position is advanced only past the bytes actually read. It is left
        // unchanged for a wrong class or instance, a missing listener or an unknown method id, and
        // it stops partway on a bad type tag.
        return pos;
    }

    @Override
    void syncState()
    {
        // After the base state, every property is resent with force set to true, so values equal
        // to the stored ones still go out.
        super.syncState();

        // Re-send every property.
        applyAlignment(alignment, true);
        applyIconPosition(iconPosition, true);

        setClickListener(clickListener);

        // Skipped entirely when the text is null; see applyText.
        applyText(text, true);

        // Passing the stored array back in is allowed; the comparison is against itself, and the
        // force flag makes it send.
        applyTextColor(textColors, true);

        applyTextSize(textSize, true);
        applySingleLineMode(singleLineModeEnabled, true);

        applyBackgroundColor(backgroundColors, true);

        // Bitmaps are registered again here, and their keys recomputed, from the kept references.
        applyBackgroundImage(backgroundImages, true);

        applyIcon(icon, true);

        applyPadding(paddingLeft, paddingTop, paddingRight, paddingBottom, true);

        applyEnabled(enabled, true);

        applyContinuousClickEnabled(continuousClickEnabled, true);
    }
}
