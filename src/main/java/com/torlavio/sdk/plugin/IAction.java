/*
 * Contract that MARAction.customEvent delegates each custom event to.
 */
package com.torlavio.sdk.plugin;

import com.torlavio.sdk.SDKParams;

/**
 * 行为上报插件(广告平台转化 SDK 适配)
 */
public interface IAction {
    void customEvent(String eventValue, SDKParams params);
}
