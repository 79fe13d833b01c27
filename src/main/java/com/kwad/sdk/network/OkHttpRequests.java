/*
 * Sends GET and JSON POST requests through one shared OkHttpClient with a fixed User-Agent, and
 * reads response bodies back as text. fetch and postJson add the User-Agent first and then the
 * caller's headers, so addHeaders can replace it. Both return null instead of throwing when
 * building or executing the request fails. readBody unwraps gzip when the response declares it and
 * decodes with the mutable charset field.
 */
package com.kwad.sdk.network;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpRequests {

  /**
   * Built once when the class loads, from the SDK version and the product id at that moment.
   */
  private static final String userAgent = "ksad-android-"
      + SdkConfig.SDK_VERSION
      + "-" + KsAdSDK.getProductId();

  public static String charset = "UTF-8";

  public static String readBody(Response response) throws IOException {
    StringBuilder body = new StringBuilder();
    GZIPInputStream gis = null;
    InputStream is = null;

    try {
      is = response.body().byteStream();
      List<String> encodings = response.headers("Content-Encoding");
      boolean isGzip = false;
      if (encodings != null) {
        for (String value : encodings) {
          // A single gzip entry among the Content-Encoding values is enough, compared ignoring
          // case.
          if (value != null && "gzip".equalsIgnoreCase(value)) {
            isGzip = true;
            break;
          }
        }
      }

      InputStream input = isGzip ? (gis = new GZIPInputStream(is)) : is;
      BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset), 8);
      // readLine drops line terminators, so a two-line body comes back as the lines joined with no
      // separator.
      for (String line; (line = reader.readLine()) != null; ) {
        body.append(line);
      }
    } finally {
      if (gis != null) {
        gis.close();
      }
      if (is != null) {
        is.close();
      }
    }
    return body.toString();
  }

  /**
   * Shared by every request, with a 3 second connect timeout and a 6 second read timeout.
   */
  public static OkHttpClient client =
      (new OkHttpClient.Builder())
          .connectTimeout(3000L, TimeUnit.MILLISECONDS)
          .readTimeout(6000L, TimeUnit.MILLISECONDS)
          .build();

  public static OkHttpClient getClient() {
    return client;
  }

  public static Response fetch(String url, Map<String, String> headers) {
    try {
      Request.Builder requestBuilder = new Request.Builder().url(url);

      requestBuilder.addHeader("User-Agent", userAgent);

      addHeaders(requestBuilder, headers);

      Request request = requestBuilder.build();

      return getClient().newCall(request).execute();
    } catch (Exception e) {
      return null;
    }
  }

  public static Response postJson(String url, Map<String, String> headers, JSONObject body) {
    try {
      Request.Builder requestBuilder = new Request.Builder().url(url);

      requestBuilder.addHeader("User-Agent", userAgent);

      addHeaders(requestBuilder, headers);

      setJsonBody(requestBuilder, body);

      Request request = requestBuilder.build();

      return getClient().newCall(request).execute();
    } catch (Exception e) {
      return null;
    }
  }

  public static void addHeaders(Request.Builder builder, Map<String, String> headers) {
    if (builder != null && headers != null && !headers.isEmpty()) {
      for (Map.Entry<String, String> next : headers.entrySet()) {
        if (next != null) {
          try {
            // Removing first means a caller header replaces any earlier value, such as the default
            // User-Agent, instead of adding a second one; entries that make the builder throw are
            // skipped.
            builder.removeHeader(next.getKey()).addHeader(next.getKey(), next.getValue());
          } catch (Exception e) {
            // ignore this exception
          }
        }
      }
    }
  }

  public static void setJsonBody(Request.Builder builder, JSONObject body) {
    // A null body throws here, and postJson's catch turns that into a null response.
    RequestBody reqbody = RequestBody.create(
        MediaType.parse("application/json; charset=utf-8"),
        body.toString());
    builder.post(reqbody);
  }
}
