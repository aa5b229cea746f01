package standin.server;

import java.io.IOException;

/**
 * A part of the local stand-in server: answers the requests it matches. Put a public class with a
 * no-argument constructor in package standin.server.routes and every LocalServer registers it at
 * start; or hand one to LocalServer.add.
 */
public interface Route {
    /** True when this route answers the request. */
    boolean matches(Request request);

    /** Answers the request through response. */
    void handle(Request request, Response response) throws IOException;
}
