package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * A route that takes WebSocket connections: answers the upgrade handshake, then hands each text
 * message to onText until the peer closes.
 */
public abstract class WebSocketRoute implements Route {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** True for the paths this route serves. */
    protected abstract boolean matchesPath(String path);

    protected void onOpen(WebSocket socket) throws IOException {
    }

    protected abstract void onText(WebSocket socket, String text) throws IOException;

    protected void onClose(WebSocket socket) {
    }

    @Override
    public boolean matches(Request request) {
        return "websocket".equalsIgnoreCase(request.header("upgrade")) && matchesPath(request.path);
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        String key = request.header("sec-websocket-key");
        if (key == null) {
            response.sendText(400, "missing Sec-WebSocket-Key");
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        response.header("Upgrade", "websocket").header("Connection", "Upgrade").header("Sec-WebSocket-Accept", accept);
        response.writeHead(101);
        response.raw().flush();
        WebSocket ws = new WebSocket(request, request.input, response.raw());
        try {
            onOpen(ws);
            WebSocket.Message m;
            while ((m = ws.read()) != null) {
                if (m.opcode == 1) {
                    onText(ws, new String(m.data, StandardCharsets.UTF_8));
                }
            }
        } finally {
            onClose(ws);
        }
    }
}
