/*
 * Wrappers over org.json puts that swallow JSONException, so a rejected value such as a NaN or
 * infinite double is not written and no error is raised. putModelList turns each JsonModel into
 * JSON through toJson, collects the results in a new array and stores it under the key.
 */
package com.kwad.sdk.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.kwad.sdk.protocol.model.JsonModel;

public class JsonUtil {


  public static void addJsonObject(JSONArray array, JSONObject jsonObject) {
    array.put(jsonObject);
  }

  public static void putDouble(JSONObject rootJSON, String key, double value) {
    try {
      rootJSON.put(key, value);
    } catch (JSONException e) {
    }
  }

  public static void putInt(JSONObject jsonObject, String key, int value) {
    try {
      jsonObject.put(key, value);
    } catch (JSONException e) {
    }
  }

  public static void putLong(JSONObject jsonObject, String key, long value) {
    try {
      jsonObject.put(key, value);
    } catch (JSONException e) {
    }
  }

  public static void putModel(JSONObject jsonObject, String key, JsonModel model) {
    try {
      // A null model throws NullPointerException here, which the catch does not cover.
      jsonObject.put(key, model.toJson());
    } catch (JSONException e) {
    }
  }

  public static void putModelList(JSONObject jsonObject, String key,
      List<? extends JsonModel> modelList) {
    // A null list writes nothing; an empty list writes an empty array.
    if (modelList == null) {
      return;
    }
    JSONArray jsonArray = new JSONArray();
    // A null element throws NullPointerException during the loop.
    for (JsonModel model : modelList) {
      addJsonObject(jsonArray, model.toJson());
    }
    putArray(jsonObject, key, jsonArray);
  }

  public static void putArray(JSONObject jsonObject, String key, JSONArray jsonArray) {
    try {
      jsonObject.put(key, jsonArray);
    } catch (JSONException e) {
    }
  }

  public static void putString(JSONObject jsonObject, String key, String value) {
    try {
      jsonObject.put(key, value);
    } catch (JSONException e) {
    }
  }

  public static void putJsonObject(JSONObject rootJSON, String key, JSONObject value) {
    try {
      rootJSON.put(key, value);
    } catch (JSONException e) {
    }
  }

  public static void putBoolean(JSONObject rootJSON, String key, boolean value) {
    try {
      rootJSON.put(key, value);
    } catch (JSONException e) {
    }
  }
}
