/*
 * Static mutable fields shared by the whole process. They go back to these values whenever the
 * process starts, because nothing here saves them.
 */
package com.dm.apps.cameratranslator.rs;

/**
 * Shared settings and flags of the app.
 */
public class EUGeneralHelper {
    public static String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    public static boolean is_ad_closed = false;
    public static boolean is_show_open_ad = true;

    public static String ad_mob_banner_rectangle_ad_id = "";

    public static String error_field_require = "This field is required!";
}
