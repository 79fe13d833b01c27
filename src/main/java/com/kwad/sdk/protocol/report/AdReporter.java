/*
 * Queues ad event reports: each public method picks an action type and passes the template to
 * reportAction, which wraps it in a ReportTask that builds the ReportRequest later, on the task's
 * executor thread. Show and download-finish reports check and set a flag on the template so each
 * is sent once per template; the other methods send every time they are called.
 */
package com.kwad.sdk.protocol.report;

import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.model.ReportRequest;

public class AdReporter {

    public static void reportShow(AdTemplateBase template) {
        if (!template.mPvReported) {
            reportAction(template, 1);
            template.mPvReported = true;
        }
    }

    public static void reportAction(AdTemplateBase template, final int actionType) {
        ReportTask reportTask = new ReportTask(new ReportTask.ReportRequestProvider() {
            @Override
            public ReportRequest createRequest() {
                // The cast to AdTemplateSsp runs inside createRequest, so it happens when the task
                // runs rather than when reportAction is called.
                return new ReportRequest((AdTemplateSsp) template, actionType);
            }
        });
        reportTask.start();
    }

    public static void reportAction30(AdTemplateBase template) {
        reportAction(template, 30);
    }

    public static void reportAction33(AdTemplateBase template) {
        reportAction(template, 33);
    }

    public static void reportAction34(AdTemplateBase template) {
        reportAction(template, 34);
    }

    public static void reportDownloadFinish(AdTemplateBase template) {
        if (!template.mDownloadFinishReported) {
            template.mDownloadFinishReported = true;
            reportAction(template, 31);
        }
    }

    public static void reportAction35(AdTemplateBase template) {
        reportAction(template, 35);
    }

    public static void reportAction32(AdTemplateBase template) {
        reportAction(template, 32);
    }
}
