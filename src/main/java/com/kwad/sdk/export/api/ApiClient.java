/*
 * Sends requests with headers, optionally with a JSON body, and returns a generic response type
 * that toResult converts into an ApiResult.
 */
package com.kwad.sdk.export.api;

import java.util.Map;

import org.json.JSONObject;

public interface ApiClient<Response> {

  Response request(String url, Map<String, String> headers);

  Response requestWithBody(String url, Map<String, String> headers, JSONObject body);

  ApiResult toResult(Response response);

}
