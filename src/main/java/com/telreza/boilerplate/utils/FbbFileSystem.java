package com.telreza.boilerplate.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its external files dir. The sync writes each contact's pictures to
 * SAVED_DP_IMAGES_FOLDER_PATH/&lt;mobile number&gt;/ and their online events to
 * ONLINE_HISTORY_FOLDER_PATH/&lt;mobile number&gt;.txt.
 */
public class FbbFileSystem {
    public static String LOG_FOLDER_PATH;
    public static String SAVED_DP_IMAGES_FOLDER_PATH;
    public static String ONLINE_HISTORY_FOLDER_PATH;

    /**
     * Sets the folder paths and creates the folders that are missing.
     */
    public static void initializePathVariables(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        LOG_FOLDER_PATH = createFolder(root, "Logs");
        SAVED_DP_IMAGES_FOLDER_PATH = createFolder(root, "SavedDpImages");
        ONLINE_HISTORY_FOLDER_PATH = createFolder(root, "OnlineHistory");
    }

    private static String createFolder(File parent, String name) {
        File folder = new File(parent, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
