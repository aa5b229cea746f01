package com.obnetec.umind.scene.entity;

import java.io.File;

/**
 * A scene: a prepared board background kept in its own folder under the scene folder, described by
 * the folder's config.xml.
 */
public class Document {
    private final int id;
    private final String name;
    private final File folder;
    private final String background;

    public Document(int id, String name, File folder, String background) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.background = background;
    }

    public String getAbsoluteBackgroundPath() {
        return background == null ? null : new File(folder, background).getAbsolutePath();
    }
}
