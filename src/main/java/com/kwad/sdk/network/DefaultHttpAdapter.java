/*
 * Routes ApiClient GET and JSON POST calls to HttpUrlClient and returns its ApiResult objects as
 * the opaque response.
 */
package com.kwad.sdk.network;

import com.kwad.sdk.export.api.ApiClient;
import com.kwad.sdk.export.api.ApiResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * ApiClient backed by HttpUrlClient; the request methods already return ApiResult, so toResult only
 * casts.
 */
public class DefaultHttpAdapter implements ApiClient {
    public ApiResult identity(ApiResult apiResult) {
        return apiResult;
    }

    @Override
    public ApiResult toResult(Object response) {
        // Any response not built by this adapter's request methods fails the cast with
        // ClassCastException.
        return identity((ApiResult) response);
    }

    @Override
    public Object request(String url, Map headers) {
        return get(url, headers);
    }

    @Override
    public Object requestWithBody(String url, Map headers, JSONObject body) {
        return postJson(url, headers, body);
    }

    public ApiResult get(String apiUrl, Map<String, String> headers) {
        return HttpUrlClient.get(apiUrl, headers);
    }

    public ApiResult postJson(String url, Map<String, String> headers, JSONObject requestData) {
        // A null body becomes a null string, which HttpUrlClient treats as empty, so no request
        // body is sent; true selects the JSON content type.
        return HttpUrlClient.postJson(url, headers, requestData != null ? requestData.toString() : null, true);
    }
}
