package com.telreza.sync_contact_images.models;

import android.app.Activity;
import android.text.TextUtils;

import com.telreza.boilerplate.media.FileIconLoader;

import org.json.JSONObject;

/**
 * A new version of the app, from the details that the version sync answered.
 */
public class ErpUpdate {
    private final JSONObject details;

    public ErpUpdate(JSONObject newAppVersionDetails) {
        this.details = newAppVersionDetails;
    }

    public String getTitle() {
        return details.optString("title");
    }

    public String getDescription() {
        return details.optString("description");
    }

    public String getPrimaryActionText() {
        return details.optString("primaryActionText");
    }

    public String getLink() {
        return details.optString("link");
    }

    /**
     * The details as JSON text, from which the constructor can make the update again.
     */
    @Override
    public String toString() {
        return details.toString();
    }

    /**
     * Loads the thumbnail from its address; a null size takes the loader's default.
     */
    public void getThumbnailAsync(Activity activity, Integer sizeInPx, FileIconLoader.OnFileIconLoaderListener listener) {
        String thumbnailUrl = details.optString("thumbnailUrl");
        if (TextUtils.isEmpty(thumbnailUrl)) {
            listener.onFileIconLoadingError();
        } else {
            FileIconLoader.loadAsync(activity, thumbnailUrl, sizeInPx == null ? FileIconLoader.DEFAULT_SIZE_IN_PX : sizeInPx, listener);
        }
    }
}
