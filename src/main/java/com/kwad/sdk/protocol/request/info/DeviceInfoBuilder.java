/*
 * Builds the device part of a request as JSON: the identifiers DeviceUtils reads from the SDK's
 * context, each an empty string when unavailable, plus the phone model and the Android release
 * version from Build.
 */
package com.kwad.sdk.protocol.request.info;

import android.content.Context;
import android.os.Build;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.util.DeviceUtils;
import com.kwad.sdk.util.JsonUtil;

import org.json.JSONObject;

public class DeviceInfoBuilder {

  public JSONObject build() {
    Context context = KsAdSDK.getContext();
    JSONObject json = new JSONObject();
    JsonUtil.putString(json, "imei", DeviceUtils.getImei(context));
    JsonUtil.putString(json, "mac", DeviceUtils.getMac(context));
    JsonUtil.putString(json, "androidId", DeviceUtils.getAndroidId(context));
    JsonUtil.putString(json, "model", Build.MODEL);
    JsonUtil.putString(json, "osVersion", Build.VERSION.RELEASE);
    return json;
  }
}
