/*
 * One ad as Gson parses it from the server's JSON: fields match JSON keys by name, and keys the
 * server leaves out keep these defaults. trackers maps each playback event to the URLs
 * RewardVideoPlayer requests for it.
 */
package com.galtedor.adsdk.comm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad as the ad server sends it. Strings default to "" because the video screen calls
 * length() on them.
 */
public class AdData {
    public String title = "";
    public String description = "";
    public String icon_url = "";
    public String video_url = "";
    public String cover_url = "";
    public String endcard_url = "";
    public String endcard_html = "";
    public String ad_url = "";
    public String deep_link = "";
    public String package_name = "";
    // 0 = landing page, 1 = download
    public int interact_type = 0;
    // milliseconds
    public int skip_time = 0;
    // keyed start, first_quartile, midpoint, third_quartile, complete, click, close
    public Map<String, List<String>> trackers = new HashMap<>();
}
