/*
 * Contract for models that serialize themselves into a new JSONObject.
 */
package com.kwad.sdk.protocol.model;

import org.json.JSONObject;

public interface JsonModel {

  JSONObject toJson();

}
