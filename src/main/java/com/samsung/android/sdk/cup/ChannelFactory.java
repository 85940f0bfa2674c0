/*
 * Gives out the channels that carry commands to the device's service: either one lazily made
 * channel shared across the process, or a new one on every call.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;

/**
 * Hands out the channels to the device's service.
 */
class ChannelFactory {
    private static ServiceChannel instance = null;

    /**
     * The one channel shared by every ScupDevice.
     */
    static CommandBuffer getInstance(Context context) {
        // Only the first call's context builds the shared channel; later contexts are ignored, and
        // nothing here resets the field.
        if (instance == null) {
            instance = new ServiceChannel(context);
        }
        return instance;
    }

    /**
     * A new channel, for the dialogs' communicator.
     */
    static CommandBuffer create(Context context) {
        // Each call builds a separate channel that is never stored here.
        return new ServiceChannel(context);
    }
}
