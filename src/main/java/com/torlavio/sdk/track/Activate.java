/*
 * Reports the device's activation to the tracking server once an OAID lookup finishes, whether it
 * found an id or failed. track sends the funnel events on its first call per instance, posts
 * device identifiers, channel ids, the OAID and a signed JSON block to domain +
 * "/track/mobile/activateMulti", and turns each outcome into an ActivateListener result: a boolean
 * with the server's data string or a short error message.
 */
package com.torlavio.sdk.track;

import android.app.Activity;
import android.text.TextUtils;

import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.oaid.OAIDManager;
import com.torlavio.sdk.utils.Des3Util;
import com.torlavio.sdk.utils.PassWordCreate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activate {
    private final String TAG = "MARSDK-Activate";

    final private String channelId;
    final private String appKey;
    final private String domain;

    /**
     * Set by the first track call so the funnel events go out once per Activate instance, however
     * many times activate runs.
     */
    private boolean isOAIDInit;

    public Activate(String channelId, String appKey, String domain) {
        this.channelId = channelId;
        this.appKey = appKey;
        this.domain = domain;
    }

    /**
     * Only a null listener stops the call; an OAID failure still reaches track with source -1 and
     * an empty id, so activation is attempted without it.
     */
    public void activate(OAIDManager oaidManager, Activity activity, ActivateListener listener) {
        if (listener == null) {
            Log.d(TAG, "activate fail, activity or listener is null");
            return;
        }
        oaidManager.getOAID(new OAIDManager.OnOAIDManagerListener() {
            @Override
            public void onResultSuccess(int idSource, String oaIdStr) {
                track(activity,idSource,oaIdStr,listener);
            }

            @Override
            public void onFail(String msg) {
                track(activity,-1,"",listener);
            }
        });
    }

    private void track(Activity activity,int idSource,String oaIdStr,ActivateListener listener){
        if (!isOAIDInit){
            AscribeFunnelManager.reportActiveComplete();
            isOAIDInit = true;

            // The OAID step is counted only when a non-empty id with a known source came back,
            // whether from cache or from a lookup.
            if (!TextUtils.isEmpty(oaIdStr) && idSource!=-1){
                AscribeFunnelManager.reportOAIDComplete(idSource);
            }
        }

        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(appKey)) {
            try {
                String imei = DeviceInfo.getImei(activity);
                Map<String, String> param = new HashMap<>();
                // Takes the first four characters of the first comma-separated channel id, e.g.
                // "12345678,9999" gives "1234"; an entry shorter than four characters throws and
                // is reported as "Exception error".
                String appId = channelId.split(",")[0].substring(0, 4);
                param.put("androidid", DeviceInfo.getAndroidId(activity));
                param.put("channelIds", channelId);
                param.put("gameAppId", appId);
                param.put("mac", DeviceInfo.getMacAddress(activity));
                param.put("userAgent", DeviceInfo.getUserAgent(activity));
                param.put("oaid", oaIdStr);
                param.put("osType", "1");
                param.put("phoneModel", DeviceInfo.getDeviceModel());

                if (imei != null && !TextUtils.isEmpty(imei)) {
                    param.put("imei", imei);
                }

                // appKey travels only inside the signature, never as a form field of its own.
                JSONObject json = new JSONObject();
                json.put("channelIds", channelId);
                json.put("osType", 1);
                json.put("appKey", appKey);

                final String sign = getSign(json.toString());
                param.put("sign", sign);

                MARHttp.postRequest(domain + "/track/mobile/activateMulti", param, new HttpListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "http thread2:" + Thread.currentThread().getName());
                        Log.d(TAG, "track init result:" + result);
                        if (TextUtils.isEmpty(result)) {
                            listener.onActivateResult(false, "response error");
                            Log.d(TAG, "init fail,result is null");
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("status");
                            // The status is read from the response body; only 200 passes the data
                            // string on as the success message.
                            if (status == 200) {
                                listener.onActivateResult(true, json.getString("data"));
                            } else {
                                listener.onActivateResult(false, "other error");
                                Log.d(TAG, "init fail");
                            }
                        } catch (Exception e) {
                            listener.onActivateResult(false, "activate exception");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail() {
                        Log.d(TAG, "track init fail");
                        listener.onActivateResult(false, "request fail");
                    }
                });
            } catch (Exception e) {
                listener.onActivateResult(false, "Exception error");
                e.printStackTrace();
            }
        } else {
            // A missing channel id or app key fails at once with a null message and sends no
            // request.
            listener.onActivateResult(false, null);
            Log.d(TAG, "params is null");
        }
    }

    /**
     * The sign is the key from createPassWord(24) followed by the content encrypted by Des3Util
     * under that same key.
     */
    private String getSign(String content) {
        PassWordCreate passWordCreate = new PassWordCreate();
        String key = passWordCreate.createPassWord(24);
        return key + Des3Util.encrypt(content, key);
    }
}
