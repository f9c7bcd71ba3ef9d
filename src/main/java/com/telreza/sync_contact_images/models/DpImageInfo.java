package com.telreza.sync_contact_images.models;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telreza.boilerplate.media.FileIconLoader;

import java.io.File;

/**
 * One contact's saved pictures: the folder named after the contact's mobile number under the
 * saved pictures folder.
 */
public class DpImageInfo {
    private final Context context;
    private final File folder;

    public DpImageInfo(Context context, File folder) {
        this.context = context.getApplicationContext();
        this.folder = folder;
    }

    public String getMobileNumber() {
        return folder.getName();
    }

    /**
     * The contact's saved pictures, newest first.
     */
    public TrimmedDpImageInfo[] getSavedDpImageFiles() {
        return TrimmedDpImageInfo.listNewestFirst(folder);
    }

    public int getCountOfSavedDpImageFiles() {
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }

    /**
     * A column (e.g. display_name) of the phone's contact with this number, null when no contact
     * has it.
     */
    public Object getContactDetail(String key) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(getMobileNumber()));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{key}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // No contacts provider or no permission: no details.
        }
        return null;
    }

    /**
     * Loads the newest saved picture.
     */
    public void getThumbnailAsync(Activity activity, FileIconLoader.OnFileIconLoaderListener listener) {
        TrimmedDpImageInfo[] files = getSavedDpImageFiles();
        if (files.length == 0) {
            listener.onFileIconLoadingError();
        } else {
            files[0].getThumbnailAsync(activity, listener);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DpImageInfo && ((DpImageInfo) obj).folder.equals(folder);
    }

    @Override
    public int hashCode() {
        return folder.hashCode();
    }
}
