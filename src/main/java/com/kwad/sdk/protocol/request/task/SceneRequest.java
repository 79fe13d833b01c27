/*
 * Builds the ad fetch body for one scene: impInfo holds a single-element array with the scene's
 * JSON, and optional extData is nested under the key productId plus "_ext", so product "p1" gives
 * ext = {"p1_ext": {...}}.
 */
package com.kwad.sdk.protocol.request.task;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.request.BaseRequest;
import com.kwad.sdk.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneRequest extends BaseRequest {

    public SceneRequest(AdScene scene, JSONObject extData) {
        this.scene = scene;

        JSONArray sceneArray = new JSONArray();

        // scene must be non-null, because its toJson is called here.
        JsonUtil.addJsonObject(sceneArray, scene.toJson());

        putArray("impInfo", sceneArray);

        if (extData != null) {
            String extName = KsAdSDK.getProductId() + "_ext";
            JSONObject extWrap = new JSONObject();
            JsonUtil.putJsonObject(extWrap, extName, extData);
            putObject("ext", extWrap);
        }
    }

    public String getUrl() {
        return SdkConfig.getApiUrl();
    }
}
