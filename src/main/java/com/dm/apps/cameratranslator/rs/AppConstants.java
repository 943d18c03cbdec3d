/*
 * Holds mutable static folder names and image URIs that the app shares as global state.
 */
package com.dm.apps.cameratranslator.rs;

import android.net.Uri;

public class AppConstants {
    public static String folder_name = "CameraLanguageTranslator";
    public static String crop_folder_name = ".Cropped";
    public static Uri final_image_uri;
    public static Uri gallery_pick_uri;
}
