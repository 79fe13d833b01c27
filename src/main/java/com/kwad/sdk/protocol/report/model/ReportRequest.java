/*
 * Turns an ad template and action type into the report URL and the list of track URLs for that
 * action; both methods read the template's default AdInfo on every call.
 */
package com.kwad.sdk.protocol.report.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.MacroReplacer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportRequest {
    public AdTemplateSsp template;
    public int actionType; // 上报类型（1：曝光，2：点击，其他：转化）
    @Nullable private JSONObject extData;

    public ReportRequest(@NonNull AdTemplateSsp template, int actionType) {
        this(template, actionType, null);
    }

    public ReportRequest(@NonNull AdTemplateSsp template, int actionType, @Nullable JSONObject extData) {
        this.template = template;
        this.actionType = actionType;
        this.extData = extData;
    }

    public String buildUrl() {
        AdInfo adInfo = template.getDefaultAdInfo();
        String reportBaseUrl = "";
        // Type 1 takes showUrl and type 2 takes clickUrl; any other type uses convUrl with its
        // first __ACTION__ replaced by the type, so for type 31 "a=__ACTION__" becomes "a=31".
        switch (actionType) {
            case 1: {
                reportBaseUrl = adInfo.adBaseInfo.showUrl;
                break;
            }
            case 2: {
                reportBaseUrl = adInfo.adBaseInfo.clickUrl;
                break;
            }
            default: {
                // A null convUrl leaves the base URL empty, so the empty check returns it.
                if (adInfo.adBaseInfo.convUrl != null) {
                    reportBaseUrl = adInfo.adBaseInfo.convUrl.replaceFirst("__ACTION__", String.valueOf(this.actionType));
                }
            }
        }
        // A null or empty base URL is returned unchanged, so callers can get null for types 1 and
        // 2, and extData is not appended.
        if (TextUtils.isEmpty(reportBaseUrl)) {
            return reportBaseUrl;
        }

        // 拼接扩展数据
        if (extData != null) {
            try {
                // The encoded JSON is joined with an ampersand directly; if encoding throws, the
                // URL is returned without it.
                reportBaseUrl += "&extData=" + URLEncoder.encode(extData.toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reportBaseUrl;
    }

    public List<String> getTrackUrls() {
        AdInfo adInfo = template.getDefaultAdInfo();
        List<String> result = null;
        AdInfo.AdTrackInfo adTrackInfo = null;
        // Only the first track entry whose type matches and whose urls are non-null is used. With
        // no such entry, or no entries at all, null is returned, while an empty urls list gives an
        // empty result.
        if (adInfo.adTrackInfoList != null && adInfo.adTrackInfoList.size() > 0) {
            for (AdInfo.AdTrackInfo trackInfo : adInfo.adTrackInfoList) {
                if (trackInfo.type == actionType && trackInfo.urls != null) {
                    adTrackInfo = trackInfo;
                    break;
                }
            }

            if (adTrackInfo != null) {
                result = new ArrayList<>();
                for (String u : adTrackInfo.urls) {
                    result.add(MacroReplacer.replaceMacros(u));
                }
            }
        }
        return result;
    }
}
