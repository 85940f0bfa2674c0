/*
 * Gates the SDK on two checks run in order: the phone's maker, then whether any installed service
 * answers the action. Passing both sets a static flag that every instance and the dialogs read,
 * and nothing shown here clears it.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Checks that the SDK can run on this phone. ScupDevice and ScupDialog refuse to start until
 * initialize has passed.
 */
public class Scup {
    private static boolean initialized = false;

    /**
     * @throws SsdkUnsupportedException type 0 when the phone is not made by Samsung, type 2 when
     * no installed service answers the action com.samsung.android.sdk.cup.ScupService.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        // Case is ignored, so SAMSUNG passes; a null maker fails and appears as null in the
        // message.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported.", 0);
        }
        Intent intent = new Intent("com.samsung.android.sdk.cup.ScupService");
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            throw new SsdkUnsupportedException("The service is not installed.", 2);
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
