/*
 * Shared keys and codes; the request codes are distinct so result and permission callbacks can
 * tell their callers apart.
 */
package com.valratro.gaudesigns.common;

public class Constants {

    public static final String fcmTokenKey = "fcm_token";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final long timeoutMillis = 24 * 60 * 60 * 1000L;

    // storage permission requests
    public static final int permissionRequestGallery = 101;
    public static final int permissionRequestDashboard = 102;
    public static final int permissionRequestShayari = 103;
    public static final int permissionRequestText = 104;
    public static final int requestCodeStoragePermission = 105;

    // activity results
    public static final int requestCodeGallery = 201;
    public static final int requestCodeDashboard = 202;
    public static final int shareRequestCode = 301;
    public static final int requestCodeAppSettings = 401;
    /**
     * DashboardActivity runs processAd on a result with this code.
     */
    public static final int requestCodeChooser = 501;
    public static final int requestCodeUnlock = 601;
}
