package com.samsung.android.sdk.cup;

import com.samsung.android.sdk.cup.IpcMessage;

interface IcupIPCCallback {
    IpcMessage onMessage(in IpcMessage message);
}
