/*
 * Stand-in for the device's service, the one the SDK binds by the action
 * com.samsung.android.sdk.cup.ScupService. It keeps what the app sends it, answers the device's
 * figures, and hands the app messages through its callback as the device does.
 */
package stubs;

import com.samsung.android.sdk.cup.IcupIPCCallback;
import com.samsung.android.sdk.cup.IcupIPCInterface;
import com.samsung.android.sdk.cup.IpcMessage;

import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceService extends IcupIPCInterface.Stub {
    /** The one device paired with the phone. */
    public static final DeviceService DEVICE = new DeviceService();

    public int versionCode;
    public float width;
    public float height;
    public float dpi;
    public int widthPixel;
    public int heightPixel;
    public int dialogSizeLimit;
    public String majorVersion;
    public String minorVersion;
    public String patchVersion;

    /** Each command received, in order. */
    public final List<Command> received = new ArrayList<Command>();
    private final Set<String> registered = new HashSet<String>();
    private IcupIPCCallback callback;
    /** The package of the app whose callback the device holds, or null. */
    public String callbackPackage;

    private DeviceService() {
        reset();
    }

    /** Forgets what was received and registered, and takes the device's own figures again. */
    public void reset() {
        received.clear();
        registered.clear();
        versionCode = 2;
        width = 127f;
        height = 37.6f;
        dpi = 245f;
        widthPixel = 432;
        heightPixel = 128;
        dialogSizeLimit = 1048576;
        majorVersion = "1";
        minorVersion = "2";
        patchVersion = "0";
    }

    @Override
    public int sendMessage(IpcMessage message) throws RemoteException {
        switch (message.getType()) {
            case 2:
                registered.add(message.getPackageName());
                return 1;
            case 4:
                registered.remove(message.getPackageName());
                return 1;
            case 10:
                return registered.contains(message.getPackageName()) ? 1 : 0;
            default:
                Command command = new Command(message.getData());
                received.add(command);
                if (command.mode == 2 && command.type == 0) {
                    // A dialog registers: the device creates it.
                    send(event(command.dialogId, command.dialogId, 2, 5));
                }
                return 1;
        }
    }

    @Override
    public String query(String request) {
        switch (request) {
            case "VERSIONCODE": return String.valueOf(versionCode);
            case "WIDTH": return String.valueOf(width);
            case "HEIGHT": return String.valueOf(height);
            case "DPI": return String.valueOf(dpi);
            case "WIDTHPIXEL": return String.valueOf(widthPixel);
            case "HEIGHTPIXEL": return String.valueOf(heightPixel);
            case "DIALOGSIZELIMIT": return String.valueOf(dialogSizeLimit);
            case "MAJORVERSION": return majorVersion;
            case "MINORVERSION": return minorVersion;
            case "PATCHVERSION": return patchVersion;
            default: return "";
        }
    }

    @Override
    public void registerCallback(IcupIPCCallback callback, String packageName) {
        this.callback = callback;
        callbackPackage = callback == null ? null : packageName;
    }

    /** Hands the app a message through its callback, as the device does; returns the app's answer. */
    public IpcMessage send(int type, byte[] data) throws RemoteException {
        return callback.onMessage(new IpcMessage(type, data, data.length));
    }

    /** Hands the app a command, such as one made by {@link #event}. */
    public void send(byte[] command) throws RemoteException {
        send(0, command);
    }

    /**
     * A command as the device writes it: dialog id, widget id, class or mode, type, then the
     * values, each behind its tag (Byte, Boolean, Integer, Float, String), and the terminator.
     */
    public static byte[] event(int dialogId, int widgetId, int mode, int type, Object... values) {
        ByteBuffer buffer = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) dialogId).putShort((short) widgetId).put((byte) mode).put((byte) type);
        for (Object value : values) {
            if (value instanceof Boolean) {
                buffer.put((byte) 0xC1).put((byte) ((Boolean) value ? 1 : 0));
            } else if (value instanceof Byte) {
                buffer.put((byte) 0xC1).put((Byte) value);
            } else if (value instanceof Integer) {
                buffer.put((byte) 0xC3).putInt((Integer) value);
            } else if (value instanceof Float) {
                buffer.put((byte) 0xC5).putFloat((Float) value);
            } else if (value instanceof byte[]) {
                buffer.put((byte[]) value);
            } else {
                String text = (String) value;
                buffer.put((byte) 0xC7).putShort((short) text.length()).put(text.getBytes(StandardCharsets.UTF_16LE));
            }
        }
        buffer.put((byte) 0xC0);
        byte[] command = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, command, 0, command.length);
        return command;
    }

    /** The commands received for one dialog or widget id and type. */
    public List<Command> commands(int widgetId, int type) {
        List<Command> found = new ArrayList<Command>();
        for (Command command : received) {
            if (command.widgetId == widgetId && command.type == type) {
                found.add(command);
            }
        }
        return found;
    }

    /** The last command received for that id and type, or null. */
    public Command last(int widgetId, int type) {
        List<Command> found = commands(widgetId, type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** One command from the app: its header, its raw values, and the values read by their tags. */
    public static class Command {
        public final int dialogId;
        public final int widgetId;
        public final int mode;
        public final int type;
        public final byte[] payload;
        public final List<Object> values = new ArrayList<Object>();

        Command(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            dialogId = buffer.getShort();
            widgetId = buffer.getShort();
            mode = buffer.get() & 0x7f;
            type = buffer.get() & 0x3f;
            payload = new byte[buffer.remaining()];
            buffer.slice().get(payload);
            // Reads tagged values until the terminator, the end, or bytes without a tag.
            try {
                while (buffer.remaining() > 0) {
                    int tag = buffer.get() & 0xff;
                    if ((tag & 0xC0) != 0xC0 || (tag & 0x7) == 0) {
                        return;
                    }
                    switch (tag & 0x7) {
                        case 1: values.add(buffer.get()); break;
                        case 2: values.add(buffer.getShort()); break;
                        case 3: values.add(buffer.getInt()); break;
                        case 5: values.add(buffer.getFloat()); break;
                        case 7:
                            byte[] text = new byte[buffer.getShort() * 2];
                            buffer.get(text);
                            values.add(new String(text, StandardCharsets.UTF_16LE));
                            break;
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // Raw bytes ran past the end: the values read so far stay.
            }
        }

        @Override
        public String toString() {
            return "dialog " + dialogId + ", widget " + widgetId + ", class/mode " + mode + ", type " + type + ": " + values;
        }
    }
}
