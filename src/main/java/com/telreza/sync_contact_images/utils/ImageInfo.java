/*
 * Holds an image's path, its added time in milliseconds and an optional section header, and lazily
 * builds a File whose absolute path serves as both its text form and its equality key.
 */
package com.telreza.sync_contact_images.utils;

import java.io.File;

public class ImageInfo {
    public String filePath;
    public long dateAdded;
    private File file;
    public SectionHeader sectionHeader;

    public ImageInfo(String filePath, String dateAdded) {
        this.filePath = filePath;
        // The text is read as seconds and scaled to milliseconds, so "1700" becomes 1700000;
        // non-numeric text throws NumberFormatException.
        this.dateAdded = Long.parseLong(dateAdded) * 1000;
    }

    public ImageInfo(String filePath, long dateAdded) {
        this.filePath = filePath;
        this.dateAdded = dateAdded;
    }

    public File getFile() {
        if (file == null)
            file = new File(filePath);
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return getFile().getAbsolutePath();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when toString matches, that is the same absolute path.
        return obj.toString().equals(this.toString());
    }
}
