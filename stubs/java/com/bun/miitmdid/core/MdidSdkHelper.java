// Stand-in for the MSA SDK (a device's identifier service), not its code: the device's OAID is the
// Java system property "oaid" (unset: not supported), answered later on the main looper as the device does.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean isSdkLogOn, IIdentifierListener listener) {
        String oaid = System.getProperty("oaid");
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(oaid != null, () -> oaid));
    }
}
