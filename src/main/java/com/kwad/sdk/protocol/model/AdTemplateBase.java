/*
 * Serializable base that gives every template two booleans, both false on creation.
 */
package com.kwad.sdk.protocol.model;

import java.io.Serializable;

/**
 * The report-once flags kept with each template.
 */
public class AdTemplateBase implements Serializable {

  public boolean mPvReported;

  public boolean mDownloadFinishReported;
}
