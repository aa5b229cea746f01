/*
 * Supplies the MIME type strings for the document, media and mind-map formats the board accepts,
 * each through a static method. The Builder collects the chosen ones in order and turns them into
 * the String array that file-picker intents take. Calls chain as builder(), then add for each
 * type, then buildMimeTypes.
 */
package com.obnetec.whiteboard.ktx;

import java.util.ArrayList;
import java.util.List;

/**
 * MIME types of the files the board opens, gathered into the filters handed to file pickers.
 */
public final class FileTypes {

    /**
     * Private, so only the static members are used.
     */
    private FileTypes() {
    }

    /**
     * Each call returns a fresh, empty builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static String PPT() { return "application/vnd.ms-powerpoint"; }

    public static String PPTX() { return "application/vnd.openxmlformats-officedocument.presentationml.presentation"; }

    public static String DWG() { return "application/acad"; }

    public static String DOC() { return "application/msword"; }

    public static String DOCX() { return "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; }

    public static String XLS() { return "application/vnd.ms-excel"; }

    public static String XLSX() { return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; }

    public static String PDF() { return "application/pdf"; }

    /**
     * HWP word-processor documents, with HWPX below as the XML-based form.
     */
    public static String HWP() { return "application/haansofthwp"; }

    public static String HWPX() { return "application/haansofthwpx"; }

    /**
     * Matches every type. Adding it alongside specific types widens the filter to any file.
     */
    public static String ALL() { return "*/*"; }

    /**
     * This and the next two match any subtype within their top-level type.
     */
    public static String Audio() { return "audio/*"; }

    public static String Video() { return "video/*"; }

    public static String Image() { return "image/*"; }

    public static String XMIND() { return "application/vnd.xmind.workbook"; }

    public static String XMINDMARK() { return "application/x-xmind"; }

    public static String UMIND() { return "application/umind-dzd"; }

    /**
     * Keeps types in the order added. Duplicates are kept, and null is not rejected.
     */
    public static final class Builder {
        private final List<String> types = new ArrayList<>();

        /**
         * Returns this builder so calls can chain.
         */
        public Builder add(String type) {
            types.add(type);
            return this;
        }

        public String[] buildMimeTypes() {
            // An empty builder yields an empty array. Each call copies into a new array, so the
            // builder can keep adding afterwards.
            return types.toArray(new String[0]);
        }
    }
}
