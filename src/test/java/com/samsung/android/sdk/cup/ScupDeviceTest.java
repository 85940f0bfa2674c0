/*
 * Checks ScupDevice against the DeviceService: that registering toggles, that the version and size
 * queries are answered from the service's fields, and the order of the connection listener's
 * calls. Each listener call is noted as a word in events, so a test compares the whole order at
 * once.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScupDeviceTest extends OnDevice {
    private final List<String> events = new ArrayList<String>();

    private ScupDevice connect() {
        ScupDevice scupDevice = new ScupDevice(app, new ScupDevice.ConnectionListener() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onConnect() {
                events.add("connect");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnect");
            }
        });
        // The ready call comes only once the main looper has run.
        idle();
        return scupDevice;
    }

    @Test
    public void registersAndAnswersFromTheService() {
        ScupDevice scupDevice = connect();
        assertEquals("[ready]", events.toString());

        assertFalse(scupDevice.isRegistered());
        assertTrue(scupDevice.register());
        assertTrue(scupDevice.isRegistered());
        assertTrue(scupDevice.unregister());
        assertFalse(scupDevice.isRegistered());

        device.versionCode = 3;
        // The three version parts come back joined with dots as the version name.
        device.majorVersion = "2";
        device.minorVersion = "1";
        device.patchVersion = "7";
        device.dialogSizeLimit = 65536;
        assertEquals(3, scupDevice.getVersionCode());
        assertEquals("2.1.7", scupDevice.getVersionName());
        assertEquals(65536, scupDevice.getDialogResourceLimitSize());
    }

    @Test
    public void reportsTheServicesResumeAndPause() throws Exception {
        connect();
        // Works on the same channel ScupDevice uses, because getInstance hands every caller the
        // one shared instance.
        IcupIPCCallback callback = ((ServiceChannel) ChannelFactory.getInstance(app)).callback;

        // Fed straight to the callback, this type yields connect and the next one yields
        // disconnect, as the final assertion shows.
        callback.onMessage(new IpcMessage(-2147483647, new byte[0], 0));
        callback.onMessage(new IpcMessage(-2147483646, new byte[0], 0));

        assertEquals("[ready, connect, disconnect]", events.toString());
    }
}
