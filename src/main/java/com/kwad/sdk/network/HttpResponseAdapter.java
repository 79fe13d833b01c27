/*
 * Routes ApiClient calls to OkHttpRequests, which returns null instead of throwing on failure, so
 * a null response can reach toResult.
 */
package com.kwad.sdk.network;

import com.kwad.sdk.export.api.ApiClient;
import com.kwad.sdk.export.api.ApiResult;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Adapts OkHttp calls to ApiClient: the request methods return a raw Response, and toResult later
 * turns it into an ApiResult.
 */
public class HttpResponseAdapter implements ApiClient {

  @Override
  public ApiResult toResult(Object response) {
    // The cast selects the Response overload; any other type throws ClassCastException.
    return toResult((Response) response);
  }

  public ApiResult toResult(Response response) {
    ApiResult result = new ApiResult();
    // A null response yields a fresh ApiResult with no fields set; if reading the body fails, code
    // is set but message is left unset.
    if (response != null) {
      result.code = response.code();
      try {
        result.message = OkHttpRequests.readBody(response);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  @Override
  public Object request(String url, Map headers) {
    return get(url, headers);
  }

  @Override
  public Object requestWithBody(String url, Map headers, JSONObject body) {
    return postJson(url, headers, body);
  }

  public Response get(String url, Map headers) {
    return OkHttpRequests.fetch(url, headers);
  }

  public Response postJson(String url, Map headers, JSONObject body) {
    return OkHttpRequests.postJson(url, headers, body);
  }
}
