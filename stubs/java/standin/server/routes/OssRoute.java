package standin.server.routes;

import java.io.File;
import java.io.IOException;

import standin.server.Request;
import standin.server.Response;
import standin.server.Route;
import standin.server.Store;

/**
 * Stand-in for the object storage the maker's DorrivanOSS uploads to: PUT /oss/{bucket}/{key}
 * stores the body and answers its key, URL and MD5 ETag as JSON; GET /oss/{bucket}/{key} serves
 * it back.
 */
public class OssRoute implements Route {
    @Override
    public boolean matches(Request request) {
        return request.path.startsWith("/oss/");
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        String rel = request.path.substring("/oss/".length());
        File f = Store.resolve(request.server.dir("oss"), rel);
        int slash = rel.indexOf('/');
        if (f == null || slash <= 0) {
            response.sendText(400, "bad object path " + rel);
            return;
        }
        switch (request.method) {
            case "PUT":
            case "POST":
                Store.write(f, request.body);
                String etag = Store.md5(request.body);
                String url = request.server.baseUrl() + "/oss/" + rel;
                response.header("ETag", "\"" + etag + "\"").sendJson(200,
                        "{\"bucket\":" + Store.json(rel.substring(0, slash)) + ",\"key\":" + Store.json(rel.substring(slash + 1))
                                + ",\"url\":" + Store.json(url) + ",\"etag\":" + Store.json(etag) + "}");
                break;
            case "GET":
                Store.serve(response, f);
                break;
            default:
                response.sendText(405, request.method + " not allowed");
        }
    }
}
