/*
 * Tells which kind of ad placement an ad result refers to; toString of a video event gives
 * AdEvent{instType=video}.
 */
package com.torlavio.sdk.gg;

public class AdEvent {

    public enum InstType {
        splash, banner, inters, intersVideo, nativeBanner, nativeTmpBanner, nativeInters, nativeTmpInters,
        nativeBig, nativeTmpBig, video, nativeSplash, nativeLucency, floatIcon
    }

    public InstType instType;

    public AdEvent(InstType instType) {
        this.instType = instType;
    }

    @Override
    public String toString() {
        return "AdEvent{instType=" + instType + "}";
    }
}
