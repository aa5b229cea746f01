package com.obnetec.umind.util;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the upload server.
 */
public class UploadUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Posts the file as the multipart part "file" and returns the id of the stored file, the
     * "fileid" of the server's JSON answer; "" when the upload fails.
     */
    public static String uploadNormalFile(String url, File file) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return new JSONObject(response.body().string()).optString("fileid");
            }
            LogUtil.e("UploadUtil", "upload failed: " + response.code());
        } catch (IOException | JSONException e) {
            LogUtil.e("UploadUtil", String.valueOf(e));
        }
        return "";
    }
}
