/*
 * Performs blocking HTTP requests with HttpURLConnection and packs the status code and body text
 * into an ApiResult, catching and printing every I/O failure instead of throwing. get collects the
 * body of any readable response. postJson sends a string body with a JSON or form content type and
 * reads the body only for status 200. Both apply caller headers through applyHeaders and
 * disconnect in finally, and the returned ApiResult holds only the fields reached before a
 * failure.
 */
package com.kwad.sdk.network;

import android.text.TextUtils;

import com.kwad.sdk.export.api.ApiResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpUrlClient {
    public static ApiResult get(String apiUrl, Map<String, String> headers) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ApiResult ret = new ApiResult();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(apiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Headers go in before Accept, so a caller's Accept value is replaced by
            // application/json.
            applyHeaders(urlConnection, headers);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // The code is read before the stream; for error statuses getInputStream throws
            // IOException, which leaves message empty but code set.
            ret.code = urlConnection.getResponseCode();
            InputStream apiInputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int apiLength;
            while ((apiLength = apiInputStream.read(buffer)) != -1) {
                result.write(buffer, 0, apiLength);
            }
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // This runs after failures too, so message is at least the empty string; bytes decode with
        // the platform default charset.
        ret.message = result.toString();
        return ret;
    }

    public static ApiResult postJson(String url, Map<String, String> headers, String body, boolean isJson) {
        ApiResult ret = new ApiResult();
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", isJson ? "application/json" : "application/x-www-form-urlencoded");
            // Applied after Content-Type, so a caller-supplied Content-Type overrides the one
            // chosen by isJson.
            applyHeaders(conn, headers);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.connect();
            // A null or empty body writes nothing; body.getBytes uses the platform default
            // charset.
            if (!TextUtils.isEmpty(body)) {
                out = conn.getOutputStream();
                out.write(body.getBytes());
                out.flush();
            }
            ret.code = conn.getResponseCode();
            // For any status other than 200, message stays unset.
            if (ret.code == 200) {
                ret.message = readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Reads the whole stream into a string and closes it; returns null if reading throws.
     */
    private static String readStream(InputStream inputStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            return new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
        // A null map or connection adds nothing; setRequestProperty replaces any existing value
        // for the same key.
        if (headers != null && conn != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> header = iterator.next();
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }

    }
}
