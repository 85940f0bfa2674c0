/*
 * Stand-in for the phone under Robolectric: a phone made by Samsung, with the device's service
 * installed (binding it reaches DeviceService.DEVICE) and the device's manager app
 * com.samsung.android.wms installed with a launcher activity.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

public class Phone {
    public static final String SERVICE_ACTION = "com.samsung.android.sdk.cup.ScupService";
    public static final ComponentName SERVICE = new ComponentName("stubs.device", "stubs.device.DeviceService");
    public static final ComponentName MANAGER = new ComponentName("com.samsung.android.wms", "com.samsung.android.wms.Launcher");

    /** The whole phone: maker, device service and manager app. Returns the device, reset. */
    public static DeviceService install(Application app) {
        ShadowBuild.setManufacturer("samsung");
        installService(app);
        installManager(app);
        DeviceService.DEVICE.reset();
        return DeviceService.DEVICE;
    }

    /** Installs the device's service, and lets a bind by its action and package reach the device. */
    public static void installService(Application app) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(SERVICE);
        packageManager.addIntentFilterForService(SERVICE, new IntentFilter(SERVICE_ACTION));
        Intent bind = new Intent(SERVICE_ACTION).setPackage(SERVICE.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, SERVICE, DeviceService.DEVICE);
    }

    /** Installs the manager app with its launcher activity. */
    public static void installManager(Application app) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(MANAGER);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(MANAGER, launcher);
    }
}
