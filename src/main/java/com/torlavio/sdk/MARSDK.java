/*
 * Process-wide singleton that holds the application context and passes ad results to one
 * registered listener; getContext returns null until setContext has run.
 */
package com.torlavio.sdk;

import android.content.Context;

import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.IAdResult;

public class MARSDK {
    private static MARSDK instance;

    private Context context;
    private IAdResult adListener;

    public static synchronized MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    /**
     * 游戏启动时调用
     */
    public void setContext(Context context) {
        // Keeps the application context, not the one passed in, so an Activity handed in is not
        // held; a null argument throws.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setAdListener(IAdResult adListener) {
        this.adListener = adListener;
    }

    /**
     * 广告插件回调广告结果
     */
    public void onAdResult(int code, AdEvent adEvent) {
        // Results that arrive before setAdListener are dropped, not queued.
        if (adListener != null) {
            adListener.onAdResult(code, adEvent);
        }
    }
}
