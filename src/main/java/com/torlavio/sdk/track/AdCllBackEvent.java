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

    public AdCllBackEvent() {
        MARSDK.getInstance().setAdListener(new IAdResult() {
            @Override
            public void onAdResult(int code, AdEvent adEvent) {
                if (!ishttp){
                    Log.i(TAG, "未请求到归因条件");
                    return;
                }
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

                    List<String> customEvent = callAdback();

                    for (String cusstr1 : customEvent) {
                        if (cusstr1 == null || cusstr1.equals("")) continue;
                        try {
                            if (cusstr1.equals("&")) continue;
                            // 格式: eventValue&customEventName
                            String[] cusstr = cusstr1.split("&");

                            SDKParams sdkParams = new SDKParams();
                            sdkParams.put("customEventName", cusstr[1]);

                            // 每个事件只上报一次
                            if (!StoreUtils.getBoolean(MARSDK.getInstance().getContext(), cusstr[0], false)) {
                                MARAction.getInstance().customEvent(cusstr[0], sdkParams);
                                StoreUtils.putBoolean(MARSDK.getInstance().getContext(), cusstr[0], true);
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

    Map<String, Map<String, Integer>> cusmap = new HashMap<>();

    boolean ishttp = false;

    private List<String> callAdback() {
        List<String> customEvent = new ArrayList<>();
        for (String key : cusmap.keySet()) {
            Map<String, Integer> map = cusmap.get(key);
            if (map != null && map.size() > 0) {
                Boolean isbool = null;
                for (String mapkey : map.keySet()) {
                    switch (mapkey) {
                        case "splash":
                            isbool = isbool == null ? (splash == map.get(mapkey)) : (isbool && (splash == map.get(mapkey)));
                            break;
                        case "banner":
                            isbool = isbool == null ? (banner == map.get(mapkey)) : (isbool && (banner == map.get(mapkey)));
                            break;
                        case "inters":
                            isbool = isbool == null ? (inters == map.get(mapkey)) : (isbool && (inters == map.get(mapkey)));
                            break;
                        case "intersVideo":
                            isbool = isbool == null ? (intersVideo == map.get(mapkey)) : (isbool && (intersVideo == map.get(mapkey)));
                            break;
                        case "nativeBanner":
                            isbool = isbool == null ? (nativeBanner == map.get(mapkey)) : (isbool && (nativeBanner == map.get(mapkey)));
                            break;
                        case "nativeInters":
                            isbool = isbool == null ? (nativeInters == map.get(mapkey)) : (isbool && (nativeInters == map.get(mapkey)));
                            break;
                        case "bigNative":
                            isbool = isbool == null ? (nativeBig == map.get(mapkey)) : (isbool && (nativeBig == map.get(mapkey)));
                            break;
                        case "rewardVideo":
                            isbool = isbool == null ? (video == map.get(mapkey)) : (isbool && (video == map.get(mapkey)));
                            break;
                        case "nativeSplash":
                            isbool = isbool == null ? (nativeSplash == map.get(mapkey)) : (isbool && (nativeSplash == map.get(mapkey)));
                            break;
                        case "nativeLucency":
                            isbool = isbool == null ? (nativeLucency == map.get(mapkey)) : (isbool && (nativeLucency == map.get(mapkey)));
                            break;
                        case "floatIcon":
                            isbool = isbool == null ? (floatIcon == map.get(mapkey)) : (isbool && (floatIcon == map.get(mapkey)));
                            break;
                    }
                }

                Log.d("AdCllBackEvent", "callAdback  bool:" + isbool);
                if (isbool) {
                    customEvent.add(key);
                    Log.d("AdCllBackEvent", "callAdback  result:" + key);
                }
            }
        }
        return customEvent;
    }

    /**
     * 请求归因条件
     */
    public void getbackhaulConfig(String domain, final String channelId, String trackToken, boolean adswitch, int trackDeviceId) {
        if (!adswitch) {
            Log.i(TAG, "开关未开");
            return;
        }
        if (trackDeviceId != 2) {
            Log.i(TAG, "不是买量用户");
            return;
        }

        if (ishttp) return;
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
                            ishttp = true;
                            json = json.optJSONObject("data");
                            if (json != null) {
                                JSONArray array = json.optJSONArray("backhaulConfigAdvertList");
                                for (int i = 0; i < (array == null ? 0 : array.length()); i++) {
                                    JSONObject data1 = (JSONObject) array.get(i);
                                    if (data1 != null) {
                                        Map<String, Integer> map = new HashMap<>();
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

                                        cusmap.put(data1.optString("eventValue") + "&" + data1.optString("customEventName"), map);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("AdCllBackEvent", "backhaulConfig Exception:" + e.toString());
                    }
                }

                @Override
                public void onFail() {
                    Log.d("AdCllBackEvent", "backhaulConfig fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "解析异常" + e.toString());
        }
    }
}
