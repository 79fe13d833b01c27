/*
 * Supplies the network part of a request as a JSON object with one connectionType value, read from
 * NetworkUtil for the SDK's context. The shared instance is stateless, so each call reads the
 * value afresh.
 */
package com.kwad.sdk.protocol.request.info;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.util.JsonUtil;
import com.kwad.sdk.util.NetworkUtil;

import org.json.JSONObject;

public class NetworkInfoProvider {

  private static final NetworkInfoProvider instance = new NetworkInfoProvider();

  public static NetworkInfoProvider getInstance() {
    return instance;
  }

  public JSONObject getInfo() {
    JSONObject json = new JSONObject();
    JsonUtil.putInt(json, "connectionType", NetworkUtil.getNetworkType(KsAdSDK.getContext()));
    return json;
  }
}
