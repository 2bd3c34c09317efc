/*
 * Static reporters for the steps of the attribution funnel; each builds an SDKParams carrying
 * ascribe_version "2.0", logs it and sends it through MARPlatform.UmCustomEvent under its own
 * action name, and reportOAIDComplete also attaches the OAID source code.
 */
package com.torlavio.sdk.track;

import android.util.Log;

import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.platform.MARPlatform;

public class AscribeFunnelManager {
    private static final String TAG = "AscribeFunnelManager";

    /**
     * Event names passed to UmCustomEvent, one per funnel step.
     */
    public static final String ASCRIBE_ACTIVE_INIT_ACTION = "ascribe_active_init_action";
    public static final String ASCRIBE_ACTIVE_OA_ID_COMPLETE_ACTION = "ascribe_oa_id_complete_action";
    public static final String ASCRIBE_ACTIVE_COMPLETE_ACTION = "ascribe_active_complete_action";
    public static final String ASCRIBE_USER_AUTH_INIT_ACTION = "ascribe_user_auth_init_action";
    public static final String ASCRIBE_DEVICE_REPORT_SERVER_ACTION = "ascribe_device_report_server_action";
    public static final String ASCRIBE_USER_BIND_SERVER_ACTION = "ascribe_user_bind_server_action";

    /**
     * Parameter keys: the funnel version sent with every event and the OAID source sent only with
     * the OAID step.
     */
    public static final String ASCRIBE_VERSION = "ascribe_version";
    public static final String ASCRIBE_OA_ID_SOURCE = "ascribe_oa_id_source";

    /**
     * Private so the class is used only through its static methods.
     */
    private AscribeFunnelManager() {

    }

    /**
     * Builds a fresh params object per call holding only the version, so no two reports share one
     * map.
     */
    private static SDKParams getNullParams() {
        SDKParams nullParams = new SDKParams();
        nullParams.put(ASCRIBE_VERSION, "2.0");
        return nullParams;
    }

    public static void reportActiveInit() {
        SDKParams params = getNullParams();
        Log.d(TAG, "reportActiveInit params:" + params.toString());
        MARPlatform.getInstance().UmCustomEvent(ASCRIBE_ACTIVE_INIT_ACTION, params);
    }

    public static void reportActiveComplete() {
        SDKParams params = getNullParams();
        Log.d(TAG, "reportActiveComplete params:" + params.toString());
        MARPlatform.getInstance().UmCustomEvent(ASCRIBE_ACTIVE_COMPLETE_ACTION, params);
    }

    /**
     * Builds its own params instead of using getNullParams so it can add the source; Activate
     * passes the OAIDManager source code, 1 or 2, from cache or lookup.
     */
    public static void reportOAIDComplete(int source) {
        SDKParams params = new SDKParams();
        params.put(ASCRIBE_VERSION, "2.0");
        params.put(ASCRIBE_OA_ID_SOURCE, source);
        Log.d(TAG, "reportOAIDComplete: params:" + params.toString());
        MARPlatform.getInstance().UmCustomEvent(ASCRIBE_ACTIVE_OA_ID_COMPLETE_ACTION, params);
    }

    public static void reportDeviceServer() {
        SDKParams params = getNullParams();
        Log.d(TAG, "reportDeviceServer params:" + params.toString());
        MARPlatform.getInstance().UmCustomEvent(ASCRIBE_DEVICE_REPORT_SERVER_ACTION, params);
    }

    public static void reportAuthUserInit() {
        SDKParams params = getNullParams();
        Log.d(TAG, "reportAuthUserInit params:" + params.toString());
        MARPlatform.getInstance().UmCustomEvent(ASCRIBE_USER_AUTH_INIT_ACTION, params);
    }

    public static void reportChannelUser() {
        SDKParams params = getNullParams();
        Log.d(TAG, "reportChannelUser params:" + params.toString());
        MARPlatform.getInstance().UmCustomEvent(ASCRIBE_USER_BIND_SERVER_ACTION, params);
    }


}
