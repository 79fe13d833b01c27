/*
 * Holds the parsed init JSON; field names match the JSON keys, so a JSON parser fills them by
 * name.
 */
package cn.cymezo.android.ad;

/**
 * The Init JSON: the platform whose adapter is loaded and its ad configs.
 */
public class LeqiAdConfigs {
    public String subAdPlatform;
    public AdConfig[] adConfigs;
}
