package com.telreza.sync_contact_images.models;

import android.app.Activity;

import com.telreza.boilerplate.media.FileIconLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One saved picture of a contact. The sync names a picture "&lt;time it was set, ms UTC&gt;.jpg";
 * the contact's previous photo, kept before it was replaced, is named "backup_&lt;anything&gt;.jpg".
 * The file's modification time is when it was downloaded.
 */
public class TrimmedDpImageInfo {
    public static final String BACKUP_FILE_PREFIX = "backup_";
    private final File file;

    public TrimmedDpImageInfo(File file) {
        this.file = file;
    }

    /**
     * The pictures in the folder, newest downloaded first.
     */
    public static TrimmedDpImageInfo[] listNewestFirst(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new TrimmedDpImageInfo[0];
        }
        TrimmedDpImageInfo[] infos = new TrimmedDpImageInfo[files.length];
        for (int i = 0; i < files.length; i++) {
            infos[i] = new TrimmedDpImageInfo(files[i]);
        }
        Arrays.sort(infos, new Comparator<TrimmedDpImageInfo>() {
            @Override
            public int compare(TrimmedDpImageInfo a, TrimmedDpImageInfo b) {
                return Long.compare(b.getDownloadedAtTimestampInUtc(), a.getDownloadedAtTimestampInUtc());
            }
        });
        return infos;
    }

    public File getFile() {
        return file;
    }

    public boolean isFromBackupImageFile() {
        return file.getName().startsWith(BACKUP_FILE_PREFIX);
    }

    /**
     * The time in the file name, 0 when the name has none.
     */
    public long getWaUpdatedAtTimestampInUtc() {
        String name = file.getName();
        int dot = name.indexOf('.');
        try {
            return Long.parseLong(dot < 0 ? name : name.substring(0, dot));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getDownloadedAtTimestampInUtc() {
        return file.lastModified();
    }

    public void getThumbnailAsync(Activity activity, FileIconLoader.OnFileIconLoaderListener listener) {
        FileIconLoader.loadAsync(activity, file.getAbsolutePath(), FileIconLoader.DEFAULT_SIZE_IN_PX, listener);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrimmedDpImageInfo && ((TrimmedDpImageInfo) obj).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
