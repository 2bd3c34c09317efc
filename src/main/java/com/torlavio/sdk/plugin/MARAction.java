/*
 * Singleton that passes custom events to one pluggable IAction; with no plugin set it only logs
 * the event value.
 */
package com.torlavio.sdk.plugin;

import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.log.Log;

public class MARAction {
    private static final String TAG = "MARAction";

    private static MARAction instance;

    private IAction actionPlugin;

    public static synchronized MARAction getInstance() {
        if (instance == null) {
            instance = new MARAction();
        }
        return instance;
    }

    public void setActionPlugin(IAction actionPlugin) {
        this.actionPlugin = actionPlugin;
    }

    public void customEvent(String eventValue, SDKParams params) {
        // Events sent before setActionPlugin are logged and lost, not kept for a later plugin.
        if (actionPlugin == null) {
            Log.i(TAG, "no action plugin, customEvent " + eventValue);
            return;
        }
        actionPlugin.customEvent(eventValue, params);
    }
}
