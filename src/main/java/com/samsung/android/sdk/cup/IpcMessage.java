/*
 * Holds one message for the service link and flattens it into an Android Parcel and back.
 * writeToParcel writes type, data, then package name, and CREATOR reads them in that same order,
 * so the two must change together. The package name is never set by the constructors and stays
 * null until setPackageName.
 */
package com.samsung.android.sdk.cup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One message between the SDK and the device's service: a type, its data and the package name of
 * the app that sends it.
 */
public class IpcMessage implements Parcelable {
    private int type;
    private byte[] data;
    private String packageName;

    public IpcMessage() {
        this(0, new byte[0], 0);
    }

    /**
     * Keeps the first length bytes of data.
     */
    public IpcMessage(int type, byte[] data, int length) {
        this.type = type;
        // Arrays.copyOf pads with zero bytes when length exceeds data.length and truncates when it
        // is shorter; it throws on a negative length or null data.
        this.data = Arrays.copyOf(data, length);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        // Returns the held array itself, so the caller's changes show in the message.
        return data;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeByteArray(data);
        out.writeString(packageName);
    }

    public static final Parcelable.Creator<IpcMessage> CREATOR = new Parcelable.Creator<IpcMessage>() {
        @Override
        public IpcMessage createFromParcel(Parcel in) {
            // Starts from the empty message, then overwrites every field from the parcel.
            IpcMessage message = new IpcMessage();
            message.type = in.readInt();
            message.data = in.createByteArray();
            message.packageName = in.readString();
            return message;
        }

        @Override
        public IpcMessage[] newArray(int size) {
            return new IpcMessage[size];
        }
    };
}
