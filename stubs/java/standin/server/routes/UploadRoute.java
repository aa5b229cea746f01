package standin.server.routes;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.Request;
import standin.server.Response;
import standin.server.Route;
import standin.server.Store;

/**
 * Stand-in for the app's upload server (Constant.UPLOAD_URL / UPLOAD_EXCEPTION).
 * <ul>
 * <li>POST /upload?mac=M&amp;appName=A, multipart/form-data: stores each file part under M and answers
 * {"code":0,"fileid":"ID","url":"..."} (ids of several files joined by commas).</li>
 * <li>GET /upload/file?mac=M&amp;id=ID: the stored file.</li>
 * <li>GET /show-file?mac=M&amp;fileids=ID1,ID2: a page showing those files (the page a phone opens).</li>
 * </ul>
 */
public class UploadRoute implements Route {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    @Override
    public boolean matches(Request request) {
        return request.path.equals("/upload") || request.path.equals("/upload/file") || request.path.equals("/show-file");
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        String mac = request.param("mac");
        File macDir = mac == null ? null : Store.resolve(request.server.dir("upload"), mac);
        if (macDir == null) {
            response.sendText(400, "mac missing");
            return;
        }
        switch (request.path) {
            case "/upload":
                upload(request, response, mac, macDir);
                break;
            case "/upload/file":
                Store.serve(response, find(macDir, request.param("id")));
                break;
            default:
                show(request, response, mac, macDir);
        }
    }

    private void upload(Request request, Response response, String mac, File macDir) throws IOException {
        if (!"POST".equals(request.method)) {
            response.sendText(405, "POST only");
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Request.Part p : request.parts()) {
            if (p.fileName == null) {
                continue;
            }
            String id = String.valueOf(NEXT.incrementAndGet());
            String name = new File(p.fileName).getName();
            Store.write(new File(new File(macDir, id), name.isEmpty() ? "file" : name), p.data);
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        if (ids.length() == 0) {
            response.sendJson(400, "{\"code\":1,\"message\":\"no file\"}");
            return;
        }
        String first = ids.toString().split(",")[0];
        response.sendJson(200, "{\"code\":0,\"fileid\":" + Store.json(ids.toString()) + ",\"url\":"
                + Store.json(fileUrl(request, mac, first)) + "}");
    }

    private void show(Request request, Response response, String mac, File macDir) throws IOException {
        String ids = request.param("fileids");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Files</title></head><body>");
        int shown = 0;
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            File f = find(macDir, id.trim());
            if (f == null) {
                continue;
            }
            String url = Store.html(fileUrl(request, mac, id.trim()));
            String type = java.net.URLConnection.guessContentTypeFromName(f.getName());
            if (type != null && type.startsWith("image/")) {
                html.append("<p><img style=\"max-width:100%\" src=\"").append(url).append("\"></p>");
            } else {
                html.append("<p><a href=\"").append(url).append("\">").append(Store.html(f.getName())).append("</a></p>");
            }
            shown++;
        }
        response.sendHtml(shown == 0 ? 404 : 200, html.append("</body></html>").toString());
    }

    private static String fileUrl(Request request, String mac, String id) {
        return request.server.baseUrl() + "/upload/file?mac=" + java.net.URLEncoder.encode(mac) + "&id=" + id;
    }

    private static File find(File macDir, String id) {
        File d = Store.resolve(macDir, id);
        File[] files = d == null ? null : d.listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }
}
