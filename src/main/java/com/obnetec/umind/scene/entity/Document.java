package com.obnetec.umind.scene.entity;

import java.io.File;

/**
 * A scene: a folder under the app's scene directory whose picture is drawn as the board's
 * background.
 */
public class Document {
    private final int id;
    private final File folder;
    private final String backgroundPath;

    public Document(int id, File folder, String backgroundPath) {
        this.id = id;
        this.folder = folder;
        this.backgroundPath = backgroundPath;
    }

    public int getId() {
        return id;
    }

    /** The background picture's path inside the scene folder. */
    public String getBackgroundPath() {
        return backgroundPath;
    }

    public String getAbsoluteBackgroundPath() {
        if (backgroundPath == null) return null;
        return new File(folder, backgroundPath).getAbsolutePath();
    }
}
