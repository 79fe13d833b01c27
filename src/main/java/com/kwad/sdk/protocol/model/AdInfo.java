/*
 * Serializable model of one ad. The nested classes hold base text and URLs, conversion targets,
 * tracking URLs per type, and the material list. Every nested object and list starts non-null, so
 * readers can chain into them when a section was never filled.
 */
package com.kwad.sdk.protocol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the server sends it; field names are the server's JSON keys.
 */
public class AdInfo implements Serializable {

  public AdBaseInfo adBaseInfo = new AdBaseInfo();
  public AdConversionInfo adConversionInfo = new AdConversionInfo();
  public List<AdTrackInfo> adTrackInfoList = new ArrayList<>();
  public AdMaterialInfo adMaterialInfo = new AdMaterialInfo();

  public boolean isDownloadType() {
    // Only an adOperationType of 1 counts as a download ad; every other value, including the
    // default 0, does not.
    return adBaseInfo.adOperationType == 1;
  }

  public static class AdBaseInfo implements Serializable {
    public String showUrl;
    public String clickUrl;
    public String convUrl;
    // seconds
    public int adShowDuration;
    public String adDescription;
    public String appName;
    public String appPackageName;
    // 1 = download
    public int adOperationType;
  }

  public static class AdConversionInfo implements Serializable {
    public String h5Url;
    public String appDownloadUrl;
  }

  public static class AdTrackInfo implements Serializable {
    public int type;
    public List<String> urls;
  }

  public static class AdMaterialInfo implements Serializable {
    public List<MaterialFeature> materialFeature = new ArrayList<>();

    /**
     * The first video material, or null.
     */
    public MaterialFeature getVideoMaterial() {
      // Returns the first feature in list order with featureType 1, so later video entries are
      // ignored, and an empty list gives null.
      for (MaterialFeature feature : materialFeature) {
        if (feature.featureType == 1) {
          return feature;
        }
      }
      return null;
    }

    public String getDefaultImg() {
      // The default image is the cover of that first video, so an ad without a video material has
      // no default image even if other features carry covers.
      MaterialFeature video = getVideoMaterial();
      return video == null ? null : video.coverUrl;
    }

    public static class MaterialFeature implements Serializable {
      // 1 = video
      public int featureType;
      public String materialUrl;
      public String coverUrl;
    }
  }
}
