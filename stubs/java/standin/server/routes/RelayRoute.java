package standin.server.routes;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.WebSocket;
import standin.server.WebSocketRoute;

/**
 * Stand-in for the phone-to-board share relay: WebSocket connections to the same /ws/... path form
 * a room, and every text message one member sends goes to all the others.
 */
public class RelayRoute extends WebSocketRoute {
    private static final Map<String, Set<WebSocket>> ROOMS = new ConcurrentHashMap<>();

    @Override
    protected boolean matchesPath(String path) {
        return path.startsWith("/ws/");
    }

    private static Set<WebSocket> room(WebSocket socket) {
        return ROOMS.computeIfAbsent(socket.request.server.port() + socket.request.path, k -> ConcurrentHashMap.newKeySet());
    }

    @Override
    protected void onOpen(WebSocket socket) {
        room(socket).add(socket);
    }

    @Override
    protected void onText(WebSocket socket, String text) {
        for (WebSocket other : room(socket)) {
            if (other != socket && other.isOpen()) {
                try {
                    other.send(text);
                } catch (IOException e) {
                    room(socket).remove(other);
                }
            }
        }
    }

    @Override
    protected void onClose(WebSocket socket) {
        room(socket).remove(socket);
    }
}
