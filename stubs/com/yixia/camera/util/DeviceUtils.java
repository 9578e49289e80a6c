// Stand-in for the Yixia recording SDK's device checks (com.yixia.camera.util.DeviceUtils).
package com.yixia.camera.util;

import android.os.Build;

public class DeviceUtils {

    /** True on a ZTE phone, whose external storage may be mounted at another path. */
    public static boolean isZte() {
        return "zte".equalsIgnoreCase(Build.MANUFACTURER) || "zte".equalsIgnoreCase(Build.BRAND);
    }
}
