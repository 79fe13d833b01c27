/*
 * Base for JSON request bodies: construction fills json with the SDK version, protocol version,
 * app, device, network and geo info. Subclasses then add their own fields through the chainable
 * put methods.
 */
package com.kwad.sdk.protocol.request;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.request.info.DeviceInfoBuilder;
import com.kwad.sdk.protocol.request.info.GeoInfoProvider;
import com.kwad.sdk.protocol.request.info.NetworkInfoProvider;
import com.kwad.sdk.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Query parameters sent with the body; nothing here adds to it, so it starts empty, and
     * getParams returns this same map.
     */
    public final Map<String, String> params = new HashMap<>();
    public final JSONObject json;
    protected AdScene scene;

    public BaseRequest() {
        init();

        // json must exist before addCommonParams, which writes into it; subclass constructors run
        // after this, so their fields are added on top of the common ones.
        json = new JSONObject();

        addCommonParams();
    }

    private void init() {

    }

    private void addCommonParams() {
        putString("SDKVersion", SdkConfig.SDK_VERSION);
        putString("protocolVersion", "3.0");
        putObject("appInfo", KsAdSDK.getProductInfo().toJson());
        putObject("deviceInfo", new DeviceInfoBuilder().build());
        putObject("networkInfo", NetworkInfoProvider.getInstance().getInfo());
        putObject("geoInfo", GeoInfoProvider.getInstance().getInfo());
    }

    public BaseRequest putString(String name, String value) {
        JsonUtil.putString(json, name, value);
        return this;
    }

    public BaseRequest putArray(String name, JSONArray value) {
        JsonUtil.putArray(json, name, value);
        return this;
    }

    public BaseRequest putObject(String name, JSONObject value) {
        JsonUtil.putJsonObject(json, name, value);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public JSONObject getJson() {
        return json;
    }

    public AdScene getScene() {
        return scene;
    }
}
