/*
 * Loads ads for a scene: requestAd runs a RequestTask that posts a SceneRequest, parses the JSON
 * reply into a result code, message and template list, and hands them to an AdListener. loadAd
 * delivers that listener call on the main thread. loadInteractionAd receives it on the task's
 * worker thread instead, wraps each template in AdInteractionData there, and then posts the
 * wrapped list to the main thread.
 */
package com.kwad.sdk.protocol.request;

import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.export.api.ApiResult;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.interaction.AdInteractionData;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateListParser;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.request.task.RequestTask;
import com.kwad.sdk.protocol.request.task.SceneRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdRequestManagerImpl implements IAdRequestManager {

    /**
     * Bound to the main looper and shared by every instance, so all posted callbacks run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * async only chooses how the listener is called; the RequestTask itself is always created with
     * false.
     */
    private void requestAd(final AdScene scene, final AdListener listener, final boolean async) {
        RequestTask requestTask = new RequestTask(new RequestTask.RequestProvider() {
            @Override
            public BaseRequest create() {
                return new SceneRequest(scene, null);
            }
        }, new RequestTask.RequestCallback() {
            @Override
            public void onResponse(BaseRequest request, ApiResult result) {
                if (listener != null) {
                    int code = 0;
                    String msg = "";

                    List<AdTemplateSsp> list = null;
                    // A null result or message gives code 0, an empty message and a null list. If
                    // parsing fails after "result" and "msg" are read, those values are kept but the
                    // list stays null.
                    if (result != null) {

                        try {
                            JSONObject json = new JSONObject(result.message);
                            // optInt gives 0 when "result" is absent, and optString gives an empty
                            // string when "msg" is absent.
                            code = json.optInt("result");
                            msg = json.optString("msg");

                            list = AdTemplateListParser.parse(json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The values are copied into final locals so the posted Runnable can capture
                    // them.
                    if (async) {
                        final int resultCode = code;
                        final String resultMsg = msg;
                        final List<AdTemplateSsp> templates = list;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdLoad(resultCode, resultMsg, templates);
                            }
                        });
                    } else {
                        // Synchronous delivery runs the listener on the RequestTask worker thread.
                        listener.onAdLoad(code, msg, list);
                    }

                }
            }
        }, false);

        requestTask.start();
    }

    @Override
    public void loadAd(final AdScene scene, final AdListener listener) {
        requestAd(scene, listener, true);
    }

    @Override
    public void loadInteractionAd(final AdScene scene, final InteractionAdListener interactionListener) {
        requestAd(scene, new AdListener() {
            @Override
            public void onAdLoad(final int result, final String msg, List<AdTemplateSsp> list) {
                // A null list (a failed request) reaches onInteractionAdLoad as an empty list.
                final List interactionDataList = new ArrayList<>();
                if (null != list) {
                    for (AdTemplateSsp template : list) {
                        AdInteractionData adInteractionData = new AdInteractionData();
                        adInteractionData.setAdTemplate(template);
                        // parseData runs on the worker thread, before the post, so the UI thread
                        // only receives finished objects.
                        adInteractionData.parseData();
                        interactionDataList.add(adInteractionData);
                    }
                }

                // A null interactionListener still builds the list; the list is just never
                // delivered.
                if (null != interactionListener) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            interactionListener.onInteractionAdLoad(result, msg, interactionDataList);
                        }
                    });
                }
            }
        }, false);
    }
}
