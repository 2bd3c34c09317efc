/*
 * Counts ads shown per ad type and fires server-configured custom events once their count
 * conditions hold. getbackhaulConfig loads the conditions, only when adswitch is true and
 * trackDeviceId is 2, into customEventConditions keyed "eventValue&customEventName" with a target
 * count per ad type. The ad listener set in the constructor ignores results until that load
 * succeeds; after that each code 1001 result raises one counter, getMetCustomEvents picks entries
 * whose every target equals its counter, and each picked event goes through MARAction once, with a
 * StoreUtils flag under its eventValue blocking repeats. The counters are plain fields, starting
 * from zero per instance.
 */
package com.torlavio.sdk.track;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.IAdResult;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.plugin.MARAction;
import com.torlavio.sdk.utils.StoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCllBackEvent {
    private final String TAG = "AdCllBackEvent";

    private static AdCllBackEvent adCllBackEvent;

    /**
     * Each construction calls setAdListener with a listener bound to this instance's counters and
     * conditions.
     */
    public AdCllBackEvent() {
        MARSDK.getInstance().setAdListener(new IAdResult() {
            @Override
            public void onAdResult(int code, AdEvent adEvent) {
                // Results arriving before a successful config load are not counted, so counting
                // starts only once the conditions are known.
                if (!isConfigLoaded){
                    Log.i(TAG, "未请求到归因条件");
                    return;
                }
                // Only code 1001 is counted; other codes neither raise a counter nor evaluate
                // conditions.
                if (code == 1001) {
                    Log.i(TAG, code + "==" + adEvent.toString());
                    switch (adEvent.instType) {
                        case banner:
                            banner += 1;
                            break;
                        case splash:
                            splash += 1;
                            break;
                        case inters:
                            inters += 1;
                            break;
                        case intersVideo:
                            intersVideo += 1;
                            break;
                        // Native template variants share the counter of their plain native type.
                        case nativeBanner:
                        case nativeTmpBanner:
                            nativeBanner += 1;
                            break;
                        case nativeInters:
                        case nativeTmpInters:
                            nativeInters += 1;
                            break;
                        case nativeBig:
                        case nativeTmpBig:
                            nativeBig += 1;
                            break;
                        case video:
                            video += 1;
                            break;
                        case nativeSplash:
                            nativeSplash += 1;
                            break;
                        case nativeLucency:
                            nativeLucency += 1;
                            break;
                        case floatIcon:
                            floatIcon += 1;
                            break;
                    }

                    // Conditions are checked after every counted ad, so an entry is picked at the
                    // moment its counts match.
                    List<String> customEvent = getMetCustomEvents();

                    for (String eventKey : customEvent) {
                        if (eventKey == null || eventKey.equals("")) continue;
                        try {
                            // An entry with empty eventValue and name yields the key "&", skipped
                            // here; a key with an empty name such as "abc&" splits to one part,
                            // and reading eventParts[1] throws, which the catch below logs without
                            // sending.
                            if (eventKey.equals("&")) continue;
                            // 格式: eventValue&customEventName
                            String[] eventParts = eventKey.split("&");

                            SDKParams sdkParams = new SDKParams();
                            sdkParams.put("customEventName", eventParts[1]);

                            // 每个事件只上报一次
                            if (!StoreUtils.getBoolean(MARSDK.getInstance().getContext(), eventParts[0], false)) {
                                MARAction.getInstance().customEvent(eventParts[0], sdkParams);
                                // Written after customEvent returns; if that call throws, the
                                // event stays unmarked and can fire on a later match.
                                StoreUtils.putBoolean(MARSDK.getInstance().getContext(), eventParts[0], true);
                                Log.i(TAG, "customEvent pull");
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "customEvent pull Exception" + e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls build and
     * register only one.
     */
    public static synchronized AdCllBackEvent getInstance() {
        if (adCllBackEvent == null) {
            adCllBackEvent = new AdCllBackEvent();
        }
        return adCllBackEvent;
    }

    //splash banner inters intersVideo nativeBanner nativeInters nativeBig video nativeSplash nativeLucency floatIcon
    private int splash;
    private int banner;
    private int inters;
    private int intersVideo;
    private int nativeBanner;
    private int nativeInters;
    private int nativeBig;
    private int video;
    private int nativeSplash;
    private int nativeLucency;
    private int floatIcon;

    /**
     * Maps "eventValue&customEventName" to target counts keyed by config field names; only
     * non-zero targets are stored.
     */
    Map<String, Map<String, Integer>> customEventConditions = new HashMap<>();

    /**
     * Set by the first response with status 200 and never cleared, so later getbackhaulConfig
     * calls return early and ad results start counting.
     */
    boolean isConfigLoaded = false;

    /**
     * An entry is met when every listed target equals its counter exactly, not at least: for
     * {banner: 3, splash: 1} the event is picked while banner is 3 and splash is 1, but if splash
     * reaches 2 before banner reaches 3 the pair never matches. Entries with no targets are
     * skipped.
     */
    private List<String> getMetCustomEvents() {
        List<String> customEvent = new ArrayList<>();
        for (String key : customEventConditions.keySet()) {
            Map<String, Integer> map = customEventConditions.get(key);
            if (map != null && map.size() > 0) {
                Boolean isMet = null;
                for (String adType : map.keySet()) {
                    switch (adType) {
                        case "splash":
                            isMet = isMet == null ? (splash == map.get(adType)) : (isMet && (splash == map.get(adType)));
                            break;
                        case "banner":
                            isMet = isMet == null ? (banner == map.get(adType)) : (isMet && (banner == map.get(adType)));
                            break;
                        case "inters":
                            isMet = isMet == null ? (inters == map.get(adType)) : (isMet && (inters == map.get(adType)));
                            break;
                        case "intersVideo":
                            isMet = isMet == null ? (intersVideo == map.get(adType)) : (isMet && (intersVideo == map.get(adType)));
                            break;
                        case "nativeBanner":
                            isMet = isMet == null ? (nativeBanner == map.get(adType)) : (isMet && (nativeBanner == map.get(adType)));
                            break;
                        case "nativeInters":
                            isMet = isMet == null ? (nativeInters == map.get(adType)) : (isMet && (nativeInters == map.get(adType)));
                            break;
                        // Config names differ from counter names here: "bigNative" checks
                        // nativeBig and "rewardVideo" checks video.
                        case "bigNative":
                            isMet = isMet == null ? (nativeBig == map.get(adType)) : (isMet && (nativeBig == map.get(adType)));
                            break;
                        case "rewardVideo":
                            isMet = isMet == null ? (video == map.get(adType)) : (isMet && (video == map.get(adType)));
                            break;
                        case "nativeSplash":
                            isMet = isMet == null ? (nativeSplash == map.get(adType)) : (isMet && (nativeSplash == map.get(adType)));
                            break;
                        case "nativeLucency":
                            isMet = isMet == null ? (nativeLucency == map.get(adType)) : (isMet && (nativeLucency == map.get(adType)));
                            break;
                        case "floatIcon":
                            isMet = isMet == null ? (floatIcon == map.get(adType)) : (isMet && (floatIcon == map.get(adType)));
                            break;
                    }
                }

                Log.d(TAG, "callAdback  bool:" + isMet);
                if (isMet) {
                    customEvent.add(key);
                    Log.d(TAG, "callAdback  result:" + key);
                }
            }
        }
        return customEvent;
    }

    /**
     * 请求归因条件
     */
    public void getbackhaulConfig(String domain, final String channelId, String trackToken, boolean adswitch, int trackDeviceId) {
        // Nothing is requested unless adswitch is true and trackDeviceId is 2.
        if (!adswitch) {
            Log.i(TAG, "开关未开");
            return;
        }
        if (trackDeviceId != 2) {
            Log.i(TAG, "不是买量用户");
            return;
        }

        // The flag is set only in the response callback, so calls made before the first answer
        // each send their own request.
        if (isConfigLoaded) return;
        try {
            Map<String, String> param = new HashMap<>();
            param.put("channelId", channelId);
            MARHttp.postRequest(domain + "/track/mobile/customevent/backhaulConfig", trackToken, param, new HttpListener() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "backhaulConfig  result:" + response);
                    if (response == null || response.equals("")) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        if (status == 200) {
                            // Marked loaded before the data block is parsed, so a malformed block
                            // still counts as loaded and is not requested again.
                            isConfigLoaded = true;
                            json = json.optJSONObject("data");
                            if (json != null) {
                                JSONArray array = json.optJSONArray("backhaulConfigAdvertList");
                                // A missing list counts as empty; each element is cast to
                                // JSONObject, and a non-object element throws, so the catch below
                                // drops it and every later entry.
                                for (int i = 0; i < (array == null ? 0 : array.length()); i++) {
                                    JSONObject data1 = (JSONObject) array.get(i);
                                    if (data1 != null) {
                                        Map<String, Integer> map = new HashMap<>();
                                        // optInt gives 0 for absent fields, so zero and missing
                                        // both mean no condition on that type, and a target of
                                        // zero cannot be expressed.
                                        if (data1.optInt("splash") != 0)
                                            map.put("splash", data1.optInt("splash"));
                                        if (data1.optInt("banner") != 0)
                                            map.put("banner", data1.optInt("banner"));
                                        if (data1.optInt("inters") != 0)
                                            map.put("inters", data1.optInt("inters"));
                                        if (data1.optInt("intersVideo") != 0)
                                            map.put("intersVideo", data1.optInt("intersVideo"));

                                        if (data1.optInt("nativeBanner") != 0)
                                            map.put("nativeBanner", data1.optInt("nativeBanner"));
                                        if (data1.optInt("nativeInters") != 0)
                                            map.put("nativeInters", data1.optInt("nativeInters"));
                                        if (data1.optInt("bigNative") != 0)
                                            map.put("bigNative", data1.optInt("bigNative"));
                                        if (data1.optInt("rewardVideo") != 0)
                                            map.put("rewardVideo", data1.optInt("rewardVideo"));
                                        if (data1.optInt("nativeSplash") != 0)
                                            map.put("nativeSplash", data1.optInt("nativeSplash"));
                                        if (data1.optInt("nativeLucency") != 0)
                                            map.put("nativeLucency", data1.optInt("nativeLucency"));
                                        if (data1.optInt("floatIcon") != 0)
                                            map.put("floatIcon", data1.optInt("floatIcon"));

                                        // Entries with the same eventValue and name overwrite each
                                        // other; the key is split back on "&" when the event
                                        // fires.
                                        customEventConditions.put(data1.optString("eventValue") + "&" + data1.optString("customEventName"), map);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "backhaulConfig Exception:" + e.toString());
                    }
                }

                @Override
                public void onFail() {
                    Log.d(TAG, "backhaulConfig fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "解析异常" + e.toString());
        }
    }
}
