/*
 * Identifies an ad position to request: posId, which getSceneFullId also returns as a string, and
 * adNum ads, 1 unless changed. toJson writes both under the posId and adNum keys.
 */
package com.kwad.sdk.protocol.model;

import com.kwad.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * An ad position to request ads for.
 */
public class AdScene implements JsonModel {

  public long posId;
  public int adNum = 1;

  public AdScene(long posId) {
    this.posId = posId;
  }

  public String getSceneFullId() {
    return String.valueOf(posId);
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    JsonUtil.putLong(json, "posId", posId);
    JsonUtil.putInt(json, "adNum", adNum);
    return json;
  }
}
