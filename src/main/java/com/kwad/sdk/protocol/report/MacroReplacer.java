/*
 * Fills placeholder macros in tracking URLs with device identifiers and the current time;
 * ReportRequest calls replaceMacros on each track URL.
 */
package com.kwad.sdk.protocol.report;

import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.util.DeviceUtils;
import com.kwad.sdk.util.DigestUtil;

public class MacroReplacer {

    private static String getMac() {
        return DeviceUtils.getMac(KsAdSDK.getContext());
    }

    public static String replaceMacros(String content) {

        // Each identifier group is replaced only when its value is non-empty; otherwise its macros
        // stay in the text. getMac is read again for every use. __MAC3__ hashes the MAC with
        // colons removed, so "aa:bb" is hashed as "aabb".
        if (!TextUtils.isEmpty(getMac())) {
            content = content.replace("__MAC2__", DigestUtil.md5(getMac()))
                    .replace("__MAC3__", DigestUtil.md5(getMac().replace(":", "")))
                    .replace("__MAC__", getMac());
        }

        if (!TextUtils.isEmpty(getImei())) {
            content = content.replace("__IMEI2__", DigestUtil.md5(getImei()))
                    .replace("__IMEI3__", DigestUtil.sha1(getImei()))
                    .replace("__IMEI__", getImei());
        }

        String androidId = getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            content = content.replace("__ANDROIDID2__", DigestUtil.md5(androidId))
                    .replace("__ANDROIDID3__", DigestUtil.sha1(androidId))
                    .replace("__ANDROIDID__", androidId);
        }

        // The timestamp macro is always replaced, in milliseconds since the epoch.
        content = content.replace("__TS__", String.valueOf(System.currentTimeMillis()));

        return content;
    }

    private static String getImei() {
        return DeviceUtils.getImei(KsAdSDK.getContext());
    }

    private static String getAndroidId() {
        return DeviceUtils.getAndroidId(KsAdSDK.getContext());
    }
}
