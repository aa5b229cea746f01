package standin.server.routes;

import java.io.IOException;

import standin.server.Request;
import standin.server.Response;
import standin.server.Route;

/**
 * Stand-in for the courseware web lists (v2, 3d, phet): GET /courseware/LIST/ answers a page of
 * items; tapping one hands it to the app's `courseware` JavaScript object: a courseware item's
 * JSON (type, scaling, width, height, url) to openCourseware, a 3D model's or PhET simulation's
 * address to open3DModel or openPhet. The v2 list links to the 3d and phet lists.
 * GET /courseware/item/LIST/N answers the item's own page.
 */
public class CoursewareRoute implements Route {
    private static final String PREFIX = "/courseware/";

    @Override
    public boolean matches(Request request) {
        return request.path.startsWith(PREFIX);
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        String rest = request.path.substring(PREFIX.length());
        if (rest.startsWith("item/")) {
            response.sendHtml(200, "<html><body><h1>" + escape(rest.substring(5)) + "</h1></body></html>");
            return;
        }
        String list = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
        String base = "http://" + request.header("Host") + PREFIX + "item/" + list + "/";
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (int i = 1; i <= 3; i++) {
            String json = "{\"type\":\"" + list + "\",\"scaling\":100,\"width\":1280,\"height\":720,\"url\":\"" + base + i + "\"}";
            String pick = list.equals("phet") ? "openPhet(\"" + base + i + "\")"
                    : list.equals("3d") ? "open3DModel(\"" + base + i + "\")"
                    : "openCourseware(JSON.stringify(" + json + "))";
            html.append("<li><a href=\"#\" onclick='courseware.").append(pick).append("'>")
                    .append(escape(list)).append(' ').append(i).append("</a></li>");
        }
        if (list.equals("v2")) {
            html.append("<li><a href=\"" + PREFIX + "3d/\">3d</a></li><li><a href=\"" + PREFIX + "phet/\">phet</a></li>");
        }
        response.sendHtml(200, html.append("</ul></body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
