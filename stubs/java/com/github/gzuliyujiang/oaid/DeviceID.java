// Stand-in for the open-source OAID library, not its code: the device's OAID is the Java system
// property "oaid" (unset: an error), answered later on the main looper as the device does.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        String oaid = System.getProperty("oaid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (oaid != null) {
                getter.onOAIDGetComplete(oaid);
            } else {
                getter.onOAIDGetError(new UnsupportedOperationException("OAID not supported"));
            }
        });
    }
}
