/*
 * Reads a scene's description from its folder and puts its background on a whiteboard.
 * getSceneById builds a Document from the config file in the folder named by the id, taking the
 * scene element's name attribute and the background element's text. drawScene then resolves that
 * file name against the folder, decodes it and hands the bitmap to the board.
 */
package com.obnetec.umind.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.scene.entity.Document;
import com.obnetec.umind.view.Whiteboard;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Scenes live in SCENE_PATH/&lt;id&gt;/, each described by a config.xml of the form
 * {@code <scene name="..."><background>file.png</background></scene>}.
 */
public class SceneManager {

    /**
     * Returns null when the config is not a file or when reading or parsing it throws. A missing
     * element leaves its value null instead of failing, so a config without a background element
     * gives a Document that drawScene ignores.
     */
    public static Document getSceneById(int id) {
        File folder = new File(Constant.SCENE_PATH, String.valueOf(id));
        File config = new File(folder, Constant.SCENE_CONFIG_NAME);
        if (!config.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(config)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            String background = null;
            // Only start tags are looked at; if an element appears more than once, the last one
            // wins.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("scene".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "name");
                } else if ("background".equals(parser.getName())) {
                    // nextText reads the element's text and moves past its end tag; trim drops the
                    // whitespace that indented XML puts around the file name.
                    background = parser.nextText().trim();
                }
            }
            return new Document(id, name, folder, background);
        } catch (Exception e) {
            return null;
        }
    }

    /** Puts the scene's background under the board's drawing and redraws the board. */
    public static void drawScene(Document scene, Whiteboard whiteboard) {
        String path = scene.getAbsoluteBackgroundPath();
        // A null path, or a file that BitmapFactory cannot decode, leaves the board untouched.
        Bitmap background = path == null ? null : BitmapFactory.decodeFile(path);
        if (background == null) {
            return;
        }
        // The path is stored together with the bitmap, and the board is redrawn only after both
        // are set.
        whiteboard.setBgBitmap(background, path);
        whiteboard.drawBitmapAndbgToCanvas();
        whiteboard.invalidate_();
    }
}
