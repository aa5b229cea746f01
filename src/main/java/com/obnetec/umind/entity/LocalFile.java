/*
 * A snapshot of a file's name, absolute path, length, modification time and directory flag for the
 * file browser.
 */
package com.obnetec.umind.entity;

import java.io.File;

/**
 * A file listed by the file browser.
 */
public class LocalFile {
    private final String fileName;
    private final String filePath;
    private final long size;
    private final long lastModified;
    private final boolean directory;

    /**
     * Each value is read once here, so later changes on disk are not seen. A path that does not
     * exist gives size 0, lastModified 0 and directory false.
     */
    public LocalFile(File file) {
        fileName = file.getName();
        filePath = file.getAbsolutePath();
        size = file.length();
        lastModified = file.lastModified();
        directory = file.isDirectory();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isDirectory() {
        return directory;
    }
}
