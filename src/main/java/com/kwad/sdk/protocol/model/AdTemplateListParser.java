/*
 * Turns a server response into templates, handing each impAdInfo element's JSON text to Gson as an
 * AdTemplateSsp and keeping server order.
 */
package com.kwad.sdk.protocol.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdTemplateListParser {

  /**
   * Each element of impAdInfo is one template; no impAdInfo gives an empty list.
   */
  public static List<AdTemplateSsp> parse(JSONObject json) {
    List<AdTemplateSsp> list = new ArrayList<>();
    JSONArray array = json.optJSONArray("impAdInfo");
    if (array != null) {
      Gson gson = new Gson();
      for (int i = 0; i < array.length(); i++) {
        // An element that is not a JSON object makes optJSONObject return null and toString then
        // throws, so the whole parse fails instead of skipping that element.
        list.add(gson.fromJson(array.optJSONObject(i).toString(), AdTemplateSsp.class));
      }
    }
    return list;
  }
}
