/*
 * Runs one ad request off the calling thread: start submits execute to the executor inherited from
 * BaseTask. execute creates the request through the provider, posts its JSON with params to the
 * URL it names, and passes the parsed result to the callback.
 */
package com.kwad.sdk.protocol.request.task;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.api.ApiClient;
import com.kwad.sdk.export.api.ApiResult;
import com.kwad.sdk.log.ErrorReporter;
import com.kwad.sdk.network.BaseTask;
import com.kwad.sdk.protocol.request.BaseRequest;

public class RequestTask extends BaseTask {

    private final RequestProvider provider;
    private final RequestCallback callback;
    /**
     * Created lazily on the first execute and then kept, so a task started twice reuses the same
     * request.
     */
    private SceneRequest request;
    private boolean async;

    public RequestTask(RequestProvider provider, RequestCallback callback, boolean async) {
        this.provider = provider;
        this.callback = callback;
        this.async = async;
    }

    private void execute() {
        try {
            if (null == request && null != provider) {
                // The cast requires a SceneRequest for getUrl; any other BaseRequest throws here,
                // the exception is printed, and request stays null.
                request = (SceneRequest) provider.create();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When creation failed, the callback is never called.
        if (request == null) {
            return;
        }

        try {
            if (ErrorReporter.isEnabled()) {
                ErrorReporter.log("KsAdSDK", "request start scene =" + request.getScene().getSceneFullId());
            }

            String url = request.getUrl();
            final ApiClient api = KsAdSDK.getProxyForHttp();
            ApiResult result = api.toResult(api.requestWithBody(url, request.getParams(), request.getJson()));
            if (ErrorReporter.isEnabled()) {
                // A null result is logged as null, and the callback receives null.
                ErrorReporter.log("KsAdSDK", "request end scene =" + request.getScene().getSceneFullId() + " ,result==" + (result != null ? result.message : null));
            }

            // Exceptions from the network call or from the callback itself are caught below and
            // only printed.
            if (callback != null) {
                callback.onResponse(request, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    public interface RequestProvider {
        BaseRequest create();
    }

    public interface RequestCallback {
        void onResponse(BaseRequest request, ApiResult result);
    }
}
