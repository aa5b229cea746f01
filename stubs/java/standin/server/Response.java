package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The answer to one request of the local stand-in server. */
public final class Response {
    private final Socket socket;
    private final OutputStream out;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean sent;
    private boolean streaming;

    Response(Socket socket, OutputStream out) {
        this.socket = socket;
        this.out = out;
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void send(int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
        headers.put("Content-Length", String.valueOf(body.length));
        writeHead(status);
        out.write(body);
        out.flush();
    }

    public void sendText(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void sendJson(int status, String json) throws IOException {
        send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void sendHtml(int status, String html) throws IOException {
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts a body of unknown length (e.g. server-sent events); it ends when the returned stream
     * is closed, which also closes the connection.
     */
    public OutputStream stream(int status, String contentType) throws IOException {
        headers.put("Content-Type", contentType);
        headers.put("Connection", "close");
        headers.put("Cache-Control", "no-cache");
        streaming = true;
        writeHead(status);
        out.flush();
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                out.flush();
            }

            @Override
            public void close() throws IOException {
                out.flush();
                socket.close();
            }
        };
    }

    boolean isSent() {
        return sent;
    }

    boolean isStreaming() {
        return streaming;
    }

    OutputStream raw() {
        return out;
    }

    void writeHead(int status) throws IOException {
        if (sent) {
            throw new IllegalStateException("response already sent");
        }
        sent = true;
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String reason(int status) {
        switch (status) {
            case 101: return "Switching Protocols";
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status < 400 ? "OK" : "Error";
        }
    }
}
