// Stand-in for the open-source OAID library (see DeviceID): nothing to register on this device.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {

    public static void register(Application application) {
    }
}
