/*
 * Plain public fields for the login answer: a status code, a token, numeric settings, ids as
 * strings, positions, a category id, a list of other apps and update fields.
 */
package com.android.objects;

import java.util.ArrayList;

// Answer of device/login
public class ResponseApp {
    public int statuscode;
    public String token;
    public int add_data;
    public int rotate_data;
    public int show_progress;
    public int direct_add;
    public int direct_add_progress;
    public int set_cancelable;
    public int photo_ideas;
    public String google_app_id;
    public String google_banner_id;
    public String google_interstitial_id;
    public String google_native_id;
    public String facebook_banner_id;
    public String facebook_interstitial_id;
    public String facebook_native_id;
    public int interstitial_position;
    public int direct_position;
    public int rotate_position;
    public String category_id;
    // JSON text of a MetaDataCategory
    public String meta_data;
    /**
     * Each entry pairs a package name with its icon url.
     */
    public ArrayList<MoreAppData> moreAppDatas;
    public int update_app;
    public int current_version_code;
    public String update_url;
}
