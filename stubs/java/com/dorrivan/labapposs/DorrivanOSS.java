package com.dorrivan.labapposs;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the maker's object-storage client (com.dorrivan.labapposs): uploads a file over HTTP
 * to the object storage of the local stand-in server (PUT /oss/{bucket}/{folder}/{name}) and
 * reports the object's key and download URL. The server is host:port from the system property
 * "umind.server", 127.0.0.1:6552 without it. The upload runs on its own thread, and the callback
 * is called there, once.
 */
public class DorrivanOSS {
    private static final String SETTING = "umind.server";
    private static final String DEFAULT_SERVER = "127.0.0.1:6552";

    public interface OnSimpleUploadFileCall {
        /** key: the object's key in the bucket; url: where it is downloaded from. */
        void onSuccess(String key, String url);

        void onFailure(Exception e);
    }

    public DorrivanOSS(Context context) {
    }

    /** Uploads file into bucket under the folder (the device's id). */
    public void simpleUploadFile(File file, String folder, String bucket, OnSimpleUploadFileCall call) {
        new Thread(() -> {
            String key;
            String url;
            try {
                String dir = folder == null || folder.isEmpty() ? "device" : folder;
                String name = System.currentTimeMillis() + "_" + file.getName();
                key = dir + "/" + name;
                url = "http://" + System.getProperty(SETTING, DEFAULT_SERVER) + "/oss/" + enc(bucket) + "/" + enc(dir) + "/" + enc(name);
                put(url, Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                call.onFailure(e);
                return;
            }
            call.onSuccess(key, url);
        }, "oss-upload").start();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static void put(String url, byte[] data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setFixedLengthStreamingMode(data.length);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream i = in) {
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = i.read(b)) > 0) {
                        body.write(b, 0, n);
                    }
                }
            }
            if (code / 100 != 2) {
                throw new IOException("upload failed: HTTP " + code + " " + body.toString("UTF-8"));
            }
        } finally {
            c.disconnect();
        }
    }
}
