/*
 * Template carrying the ad list. getDefaultAdInfo returns the first ad and throws
 * IndexOutOfBoundsException when the list is empty.
 */
package com.kwad.sdk.protocol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of the server's impAdInfo.
 */
public class AdTemplateSsp extends AdTemplateBase {

  public List<AdInfo> adInfo = new ArrayList<>();

  public AdInfo getDefaultAdInfo() {
    return adInfo.get(0);
  }
}
