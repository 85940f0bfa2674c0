/*
 * Checks each refusal type of Scup.initialize. This class does not extend OnDevice, so the phone
 * is not installed unless a test does it.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.samsung.android.sdk.SsdkUnsupportedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the refusal type; the -1 is never reached, because fail throws.
     */
    private int refusal() {
        try {
            new Scup().initialize(app);
        } catch (SsdkUnsupportedException e) {
            return e.getType();
        }
        fail("initialize passed");
        return -1;
    }

    @Test
    public void refusesAPhoneOfAnotherMaker() {
        // The service is installed, so only the maker check can refuse.
        Phone.installService(app);
        ShadowBuild.setManufacturer("Google");

        assertEquals(0, refusal());
    }

    @Test
    public void refusesAPhoneWithoutTheDeviceService() {
        ShadowBuild.setManufacturer("samsung");

        assertEquals(2, refusal());
    }
}
