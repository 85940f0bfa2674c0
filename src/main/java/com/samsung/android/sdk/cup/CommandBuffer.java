/*
 * Builds outgoing command messages in one fixed little-endian byte array and routes incoming
 * messages to dialogs. A caller starts each message with writeHeader, which resets both positions,
 * then appends tagged values with the write methods and hands the bytes to send through flush.
 * Subclasses override send, query, start and stop to reach a real transport. Incoming buffers go
 * to dispatchMessage, which decodes the same six-byte header, picks the dialogs whose id matches,
 * and either runs a lifecycle callback or passes the payload from offset 6 to the dialog. resume,
 * pause and connect update flags and notify up to two listeners.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

class CommandBuffer {
    private boolean running = false;
    protected boolean connected = false;
    private LifecycleListener lifecycleListener;
    private StateListener stateListener;

    /**
     * The array is 32768 bytes and is shared by direct indexing and by byteBuffer, which wraps
     * this same array. writePos counts the bytes written so far. A message longer than the array
     * makes the next write throw an index exception; the array never grows.
     */
    private byte buffer[] = new byte[65536/2];
    private int writePos = 0;
    private int readPos = 0;
    /**
     * The write methods use only absolute-index puts on this view, so its own position never moves
     * and writePos alone marks the end.
     */
    private ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
    public void setLifecycleListener(LifecycleListener l)
    {
        lifecycleListener = l;
    }
    public void setStateListener(StateListener l)
    {
        stateListener = l;
    }
    CommandBuffer(Context context) {
        // Little-endian order matches the header and length bytes written by hand, so a short
        // 0x0102 is stored as 02 01 on either path.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }
    public void start(Object param) {
    }
    public void stop() {
    }
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * writePos is reset to 0 whatever send returns, so a failed send is not retried from this
     * buffer. readPos is passed as send's mode argument.
     */
    public int flush() {
        int result = send(readPos, buffer, writePos);
        writePos = 0;
        return result;
    }
    int send(int mode, byte[] buffer, int length) {
        // The base version transmits nothing. It returns 1 when unflushed data exists and 0 when
        // the buffer is empty.
        return (writePos == 0) ? 0 : 1;
    }
    public String query(String request)
    {
        return null;
    }
    /**
     * Resetting both positions discards any unflushed data. The six bytes are pid and did as
     * little-endian shorts, then mode cut to 7 bits and type cut to 6 bits. For example, pid
     * 0x0203 becomes 03 02, and mode 0x85 is stored as 0x05. dispatchMessage decodes this layout
     * with the same masks.
     */
    public void writeHeader(short pid, short did, int mode, int type) {
        writePos = 0;
        readPos = 0;
        buffer[writePos++] = (byte)(pid&0xFF);
        buffer[writePos++] = (byte)((pid&0xFF00)  >> 8);
        buffer[writePos++] = (byte)(did&0xFF);
        buffer[writePos++] = (byte)((did&0xFF00) >> 8);
        buffer[writePos++] = (byte)(mode&0x7F) ;
        buffer[writePos++] = (byte)(type&0x3F) ;
    }
    public void writeTerminator() {
        // terminator tag 0xC0
        byteBuffer.put(writePos, (byte)(0xC0));
        writePos += 1;
    }
    /**
     * Writes two bytes, the tag and then the raw value. The tag is 0xC1, or 0xD1 when nullable.
     */
    void writeByte(byte value, boolean nullable) {
        // tag: nullable flag 0x10, marker 0xC0, type in the low three bits
        byte header = (byte)((nullable?0x10:0x00)|(0xC0)|(0x01));
        byteBuffer.put(writePos, header);
        writePos += 1;
        byteBuffer.put(writePos, value);
        writePos += 1;
    }
    /**
     * Copies raw bytes with no tag, so a reader must know their length from context.
     */
    void writeBytes(byte[] values, int offset, int length){
        System.arraycopy(values, offset, buffer, writePos, length);
        writePos += length;
    }
    /**
     * Writes three bytes: tag 0xC2 (0xD2 when nullable), then the short in little-endian order.
     */
    void writeShort(short value, boolean nullable) {
        byte header = (byte)((nullable?0x10:0x00)|(0xC0)|(0x02));
        byteBuffer.put(writePos, header);
        writePos += 1;
        byteBuffer.putShort(writePos, value);
        writePos += 2;
    }
    /**
     * Writes tag 0xC3 or 0xD3 and then four little-endian bytes. writeIntArray uses the same type
     * code 3, so a reader tells them apart only by context.
     */
    void writeInt(int value, boolean nullable) {
        byte header = (byte)((nullable?0x10:0x00)|(0xC0)|(0x03));
        byteBuffer.put(writePos, header);
        writePos += 1;
        byteBuffer.putInt(writePos, value);
        writePos += 4;
    }
    void writeIntArray(int[] values, boolean nullable) {
        byte header = (byte)((nullable?0x10:0x00)|(0xC0)|(0x03));
        byteBuffer.put(writePos, header);
        writePos += 1;
        // Only the low eight bits of the element count are kept. For example, 3 elements give
        // count byte 03 followed by 12 bytes of ints.
        byteBuffer.put(writePos, (byte)values.length);
        writePos += 1;
        for(int i=0; i<values.length; i++) {
            byteBuffer.putInt(writePos, values[i]);
            writePos += 4;
        }
    }
    void writeFloat(float f, boolean nullable) {
        // Writes tag 0xC5 or 0xD5, then the IEEE 754 float in four little-endian bytes.
        byte header = (byte)((nullable?0x10:0x00)|(0xC0)|(0x05));
        byteBuffer.put(writePos, header);
        writePos += 1;
        byteBuffer.putFloat(writePos, f);
        writePos += 4;
    }
    void writeString(String stringValue, boolean nullable) {
        // tag, length in chars (little endian), then UTF-16LE data
        if (stringValue.length() > 1000) {
            throw new IllegalArgumentException("String Length is too long : "+stringValue.length());
        }
        byte header = (byte)((nullable?0x10:0x00)|(0xC0)|(0x07));
        buffer[writePos++] = header;
        if (stringValue.length() > Short.MAX_VALUE) {
            buffer[writePos++] = (byte)0xFF;
            buffer[writePos++] = (byte)0x7F;
        } else {
            // For example, "hi" gives 02 00 and then the four data bytes 68 00 69 00.
            buffer[writePos++] = (byte)(stringValue.length()&0xFF);
            buffer[writePos++] = (byte)((stringValue.length()&0xFF00) >> 8);
        }
        byte[] bytes;
        try {
            bytes = stringValue.getBytes("UTF-16LE");
            for (int i = 0; i < bytes.length; i++) {
                buffer[writePos++] = bytes[i];
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-16LE, so this branch is not expected to run.
            e.printStackTrace();
        }

    }
    /**
     * Only metadata is written, never pixels: four tagged ints for id, width, height and an alpha
     * flag that is 1 when hasAlpha. The id keeps its low 32 bits, and a null bitmap gives zeros
     * for the other three values. Only the last int uses the caller's nullable flag; the first
     * three are always marked nullable.
     */
    void writeBitmap(long id, Bitmap bitmap, boolean nullable) {
        int width = 0;
        int height = 0;
        int alpha = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            alpha = (bitmap.hasAlpha() ? 1 : 0);
        }
        writeInt((int) id, true);
        writeInt(width, true);
        writeInt(height, true);
        writeInt(alpha, nullable);
    }
    /**
     * Writes the same metadata as writeBitmap but by column: four tagged int arrays holding all
     * ids, then all widths, heights and alpha flags. bitmaps must be at least as long as ids, and
     * a null entry gives 0 in its three columns.
     */
    void writeBitmaps(int[] ids, Bitmap[] bitmaps, boolean nullable) {
        int width[] = new int[ids.length];
        int height[] = new int[ids.length];
        int alpha[] = new int[ids.length];
        for(int i=0; i<ids.length; i++) {
            if (bitmaps[i] == null) {
                width[i] = height[i] = alpha[i] = 0;
            } else {
                width[i] = bitmaps[i].getWidth();
                height[i] = bitmaps[i].getHeight();
                alpha[i] = (bitmaps[i].hasAlpha() ? 1 : 0);
            }
        }

        writeIntArray(ids, true);
        writeIntArray(width, true);
        writeIntArray(height, true);
        writeIntArray(alpha, nullable);
    }

    // Reading types
    static int readType(ByteBuffer byteBuffer, int offset) {
        // Returns the type code in the low three bits of a tag byte; for example, 0xD3 gives 3.
        return byteBuffer.get(offset)&0x7;
    }
    static byte readByte(ByteBuffer byteBuffer, int offset) {
        // This reader and the next two take an offset already past the tag and do no bounds checks
        // of their own, so ByteBuffer throws for an offset too near the limit.
        return byteBuffer.get(offset);
    }
    static int readInt(ByteBuffer byteBuffer, int offset) {
        return byteBuffer.getInt(offset);
    }
    static float readFloat(ByteBuffer byteBuffer, int offset) {
        return byteBuffer.getFloat(offset);
    }
    static String readString(ByteBuffer byteBuffer, int offset)
    {
        // Unlike the other readers, this one returns null instead of throwing when data would run
        // past the limit. Here offset points at the two-byte length, not at the tag.
        if (offset < 0 || offset > byteBuffer.limit() - 2) {
            return null;
        }
        int length = byteBuffer.getShort(offset);
        String result = null;
        // For example, a 3-char string at offset 10 needs bytes up to 10+2+6 = 18. The long
        // arithmetic keeps a large offset from overflowing, and a length whose short has its top
        // bit set reads as negative and gives null.
        if (length < 0 || (long) offset + 2 + (long) length * 2 > byteBuffer.limit()) {
            return null;
        }
        try {
            result = new String(byteBuffer.array(), offset + 2, length*2, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    void dispatchMessage(byte buffer[])
    {
        // With no dialog list there is no receiver, so the message is dropped. Buffers shorter
        // than the six-byte header are dropped too.
        ArrayList<ScupDialog> dialogs = ScupDialog.getDialogs(false);
        if(dialogs==null)
            return;
        if(buffer==null || buffer.length < 6)
            return;
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        short pid = byteBuffer.getShort(0);
        short did = byteBuffer.getShort(2);
        int mode = (byteBuffer.get(4) & 0x7f);
        int type = (byteBuffer.get(5) & 0x3F);
        // Looping over a clone keeps callbacks that add or remove dialogs from breaking the
        // iteration. Only dialogs whose id equals pid are considered.
        for(ScupDialog dialog : (ArrayList<ScupDialog>)dialogs.clone()) {
            if(dialog.getId()!= pid)
                continue;
            // event messages end the dispatch at the first matching dialog
            if(mode == 2) {
                switch(type) {
                    // onCreate and update run once only. A repeated create is logged and ignored,
                    // and a create for a destroyed dialog reports failure instead.
                    case 5: // create
                        if(dialog.isDestroyed()==false) {
                            if(dialog.isCreated()==false) {
                                dialog.onCreate();
                                dialog.update("onCreate");
                            } else {
                                Log.i("Communicator", "onCreate() is ignored because the dialog is alread created. ("+dialog.getId()+")");
                            }
                        } else {
                            dialog.onCreateFailed("ALREADY_FINISHED");
                        }
                        return;
                    case 6: // destroy
                        if(dialog.isDestroyed()==false)
                            dialog.onDestroy();
                        return;
                    // The dialog is created first if it never was, so saved state is never
                    // restored into a dialog that was not created.
                    case 9: // recovery
                        if(dialog.isDestroyed()==false) {
                            if(dialog.isCreated()==false) {
                                dialog.onCreate();
                                dialog.update("onCreate");
                            }
                            dialog.restoreState();
                        } else {
                            Log.i("Communicator", "onRecovery() is ignored because the dialog is alread finished. ("+dialog.getId()+")");
                        }
                        return;
                    case 7: // pause
                        // The paused flag is set only for the duration of the onPause call.
                        if(dialog.isDestroyed()==false) {
                            dialog.setPaused(true);
                            dialog.onPause();
                            dialog.setPaused(false);
                        }
                        else
                            Log.i("Communicator", "onPause() is ignored because the dialog is alread finished. ("+dialog.getId()+")");
                        return;
                    case 8: // resume
                        if(dialog.isDestroyed()==false)
                            dialog.onResume();
                        else
                            Log.i("Communicator", "onResume() is ignored because the dialog is alread finished. ("+dialog.getId()+")");
                        return;
                    // Other event types reach the dialog as commands, with the payload starting
                    // after the six-byte header.
                    default:
                        if(dialog.isDestroyed()==false)
                            dialog.dispatchCommand(did, mode, type, byteBuffer, 6);
                        else
                            Log.i("Communicator", "onCommand() is ignored because the dialog is alread finished. ("+dialog.getId()+")");
                        return;
                }
            } else {
                // Messages in other modes keep the loop going, so every dialog sharing this id
                // gets the command.
                if(dialog.isDestroyed()==false)
                    dialog.dispatchCommand(did, mode, type, byteBuffer, 6);
                else
                    Log.i("Communicator", "onCommand() is ignored because the dialog is alread finished. ("+dialog.getId()+")");
            }
        }
    }
    /**
     * resume, pause and connect notify the lifecycle listener before the state listener and skip
     * whichever is null. The listeners' int results are ignored.
     */
    void resume()
    {
        running = true;

        if(lifecycleListener!=null)
            lifecycleListener.onResume();
        if(stateListener!=null)
            stateListener.onResume();
    }
    void pause()
    {
        if(lifecycleListener!=null)
            lifecycleListener.onPause();
        if(stateListener!=null)
            stateListener.onPause();
    }
    void connect()
    {
        // connected is set before the listeners run, so isConnected already returns true inside
        // onConnect.
        connected = true;
        if(lifecycleListener!=null)
            lifecycleListener.onConnect();
        if(stateListener!=null)
            stateListener.onConnect();
    }

    /**
     * A CommandBuffer holds one listener of each type, set independently; both types share the
     * same three callbacks.
     */
    public static abstract class LifecycleListener {
        public abstract int onResume();
        public abstract int onPause();
        public abstract int onConnect();
    }
    public static abstract class StateListener {
        public abstract int onResume();
        public abstract int onPause();
        public abstract int onConnect();
    }
}
