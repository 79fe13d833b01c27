/*
 * Sends one ad report off the calling thread: start submits sendReport to the executor inherited
 * from BaseTask. sendReport asks the provider for a ReportRequest, requests its built URL, and
 * then requests each matching track URL.
 */
package com.kwad.sdk.protocol.report;

import android.util.Log;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.api.ApiClient;
import com.kwad.sdk.export.api.ApiResult;
import com.kwad.sdk.network.BaseTask;
import com.kwad.sdk.protocol.report.model.ReportRequest;

import java.util.List;

public class ReportTask extends BaseTask {
    private final ReportRequestProvider requestProvider;
    /**
     * Read once when the task is created, so later changes to the debug setting do not affect a
     * queued task.
     */
    private boolean debugLogEnabled = KsAdSDK.isDebugLogEnable();

    public ReportTask(ReportRequestProvider requestProvider) {
        this.requestProvider = requestProvider;
    }

    private void sendReport() {
        // Runs outside the try, so an exception from the provider is not caught here.
        ReportRequest request = requestProvider.createRequest();
        try {
            String reportUrl = request.buildUrl();
            if (debugLogEnabled) {
                Log.d("KsAdSDK", "report fetch start type==" + request.actionType);
            }
            ApiClient api = KsAdSDK.getProxyForHttp();
            ApiResult result = api.toResult(api.request(reportUrl, null));
            // -1 stands for a null result in the debug log; the code is only logged and never
            // checked.
            int code = -1;
            if (result != null) {
                code = result.code;
            }
            if (debugLogEnabled) {
                Log.d("KsAdSDK", "report result== " + code);
            }

            List<String> urls = request.getTrackUrls();
            if (urls != null && urls.size() > 0) {
                for (String u : urls) {
                    api.request(u, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                sendReport();
            }
        });
    }

    public interface ReportRequestProvider {
        ReportRequest createRequest();
    }
}
