package com.samsung.android.sdk.cup;

import com.samsung.android.sdk.cup.IpcMessage;
import com.samsung.android.sdk.cup.IcupIPCCallback;

interface IcupIPCInterface {
    int sendMessage(in IpcMessage message);
    String query(String request);
    void registerCallback(IcupIPCCallback callback, String packageName);
}
