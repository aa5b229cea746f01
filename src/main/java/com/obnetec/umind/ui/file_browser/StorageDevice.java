package com.obnetec.umind.ui.file_browser;

/**
 * A storage root shown as a tab of the file browser: type 1 is the internal storage, 2 a USB disk.
 */
public class StorageDevice {
    private final int type;
    private final String path;

    public StorageDevice(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
