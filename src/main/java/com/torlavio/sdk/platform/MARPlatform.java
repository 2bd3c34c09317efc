/*
 * Singleton that sends custom analytics events to Umeng's MobclickAgent with the context stored in
 * MARSDK.
 */
package com.torlavio.sdk.platform;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.umeng.analytics.MobclickAgent;

public class MARPlatform {
    private static MARPlatform instance;

    public static synchronized MARPlatform getInstance() {
        if (instance == null) {
            instance = new MARPlatform();
        }
        return instance;
    }

    /**
     * 友盟自定义事件
     */
    public void UmCustomEvent(String eventId, SDKParams params) {
        // MARSDK.setContext must have run first; otherwise a null context is passed on.
        MobclickAgent.onEventObject(MARSDK.getInstance().getContext(), eventId, params);
    }
}
