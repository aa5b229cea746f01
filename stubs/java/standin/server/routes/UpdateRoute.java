package standin.server.routes;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Request;
import standin.server.Response;
import standin.server.Route;
import standin.server.Store;

/**
 * Stands in for the servers of the updater and the board's plugin and office-preview features
 * (the update server, the plugin server, the update-notes pages and the online office preview).
 * It serves what lies in the server's folder "update":
 *   app/<package>/<channel>/<versionCode>_<versionName>.apk (+ same name .txt: the release notes),
 *   app/<package>/name.txt (the app's name),
 *   plugin/<package>/<versionCode>_<versionName>.apk, plugin/<package>/name.txt,
 *   notes/<page>.html (update notes).
 * Lists, versions and MD5s are read from the files on each request.
 */
public class UpdateRoute implements Route {
    private static final String[] PATHS = {"/app/update_list", "/app/query", "/plugin/list", "/update_notes/", "/update_files/", "/onlinePreview"};

    private final Gson gson = new Gson();

    @Override
    public boolean matches(Request request) {
        for (String p : PATHS) {
            if (request.path.equals(p) || p.endsWith("/") && request.path.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        File root = request.server.dir("update");
        String base = request.server.baseUrl() + "/";
        String p = request.path.substring(1);
        String pkg = request.param("packageName") == null ? "" : request.param("packageName");
        if (p.equals("app/update_list")) {
            response.sendJson(200, gson.toJson(Map.of("updateList", builds(root, pkg, base))));
        } else if (p.equals("app/query")) {
            List<Map<String, Object>> builds = builds(root, pkg, base);
            if (builds.isEmpty()) {
                response.sendText(404, "no such app");
            } else {
                response.sendJson(200, gson.toJson(builds.stream().max(Comparator.comparingInt(b -> (Integer) b.get("versionCode"))).get().get("apk")));
            }
        } else if (p.equals("plugin/list")) {
            response.sendJson(200, gson.toJson(Map.of("pluginList", plugins(root, base))));
        } else if (p.startsWith("update_notes/")) {
            file(response, root, new File(root, "notes/" + p.substring("update_notes/".length())), "text/html", request.method);
        } else if (p.startsWith("update_files/")) {
            file(response, root, new File(root, p.substring("update_files/".length())), "application/octet-stream", request.method);
        } else {
            preview(response, root, request.param("url") == null ? "" : request.param("url"));
        }
    }

    private List<Map<String, Object>> builds(File root, String pkg, String base) throws IOException {
        File dir = new File(root, "app/" + pkg);
        String appName = text(new File(dir, "name.txt"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (File channel : sorted(dir.listFiles(File::isDirectory))) {
            for (File apk : apks(channel)) {
                Map<String, Object> build = new LinkedHashMap<>();
                build.put("channel_name", channel.getName());
                build.put("app_name", appName);
                build.put("versionCode", code(apk));
                build.put("versionName", versionName(apk));
                File notes = new File(apk.getPath().replaceAll("\\.apk$", ".txt"));
                build.put("msg", notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8) : null);
                build.put("apk", appInfo(root, apk, appName == null ? pkg : appName, base));
                out.add(build);
            }
        }
        return out;
    }

    private List<Map<String, Object>> plugins(File root, String base) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (File dir : sorted(new File(root, "plugin").listFiles(File::isDirectory))) {
            List<File> apks = apks(dir);
            if (apks.isEmpty()) {
                continue;
            }
            File apk = apks.get(apks.size() - 1);
            String name = text(new File(dir, "name.txt"));
            Map<String, Object> plugin = new LinkedHashMap<>();
            plugin.put("name", name == null ? dir.getName() : name);
            plugin.put("package_name", dir.getName());
            plugin.put("versionCode", code(apk));
            plugin.put("versionName", versionName(apk));
            plugin.put("apk", appInfo(root, apk, name == null ? dir.getName() : name, base));
            out.add(plugin);
        }
        return out;
    }

    /** The <code>_<name>.apk files of dir, by version code. */
    private static List<File> apks(File dir) {
        List<File> out = new ArrayList<>();
        for (File f : sorted(dir.listFiles(f -> f.getName().endsWith(".apk")))) {
            if (code(f) != null) {
                out.add(f);
            }
        }
        out.sort(Comparator.comparingInt(UpdateRoute::code));
        return out;
    }

    private static Integer code(File apk) {
        try {
            return Integer.parseInt(apk.getName().split("_", 2)[0].replaceAll("\\.apk$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String versionName(File apk) {
        String stem = apk.getName().substring(0, apk.getName().length() - 4);
        return stem.substring(stem.indexOf('_') + 1);
    }

    private static Map<String, Object> appInfo(File root, File apk, String name, String base) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("md5", Store.md5(Files.readAllBytes(apk.toPath())));
        info.put("url", base + "update_files/" + root.toPath().relativize(apk.toPath()).toString().replace(File.separatorChar, '/'));
        info.put("versionName", versionName(apk));
        info.put("name", name);
        info.put("versionCode", code(apk));
        return info;
    }

    private static List<File> sorted(File[] files) {
        List<File> list = new ArrayList<>(files == null ? List.of() : List.of(files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    private static String text(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    private static void file(Response response, File root, File f, String type, String method) throws IOException {
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            response.sendText(404, "not found");
            return;
        }
        response.send(200, type, method.equals("HEAD") ? new byte[0] : Files.readAllBytes(f.toPath()));
    }

    /** The preview page of the file whose URL comes Base64-encoded. */
    private static void preview(Response response, File root, String encoded) throws IOException {
        String url;
        try {
            url = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            response.sendText(400, "bad url");
            return;
        }
        int at = url.indexOf("/update_files/");
        File local = at < 0 ? null : new File(root, url.substring(at + "/update_files/".length()));
        String last = url.substring(url.lastIndexOf('/') + 1);
        String name = last.substring(last.indexOf('_') + 1);
        response.sendHtml(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.html(name) + "</title></head><body>"
                + "<h1>" + Store.html(name) + "</h1>" + (local != null && local.isFile() ? "<p>" + local.length() + " bytes</p>" : "")
                + "<a href=\"" + Store.html(url) + "\">" + Store.html(url) + "</a></body></html>");
    }
}
