package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.server.routes.AiRoute;
import standin.server.routes.AutoDrawRoute;
import standin.server.routes.CoursewareRoute;
import standin.server.routes.FormulaRoute;
import standin.server.routes.OssRoute;
import standin.server.routes.RelayRoute;
import standin.server.routes.UpdateRoute;
import standin.server.routes.UploadRoute;

/**
 * Local stand-in for the servers the app talks to (upload server, object storage, phone-share
 * WebSocket, and what the routes of package standin.server.routes serve): a small
 * HTTP/1.1 and WebSocket server on 127.0.0.1 that stores what is sent to it under its data folder.
 * <p>
 * The app reaches it through the system property {@link #SETTING} ("umind.server"), holding
 * host:port (see {@link #hostPort()}); without it the app uses the addresses its code names.
 * Start from the command line, after a build:
 * {@code mvn -q exec:java -Dexec.mainClass=standin.server.LocalServer -Dexec.args="[port] [dataDir]"}.
 */
public final class LocalServer {
    /** System property naming the stand-in server's host:port to the app. */
    public static final String SETTING = "umind.server";
    /** Port used when the server is started from the command line without one. */
    public static final int DEFAULT_PORT = 6552;

    private final int requestedPort;
    private final File dataDir;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private ExecutorService workers;

    /** A server on a free port, storing under a new temporary folder. */
    public LocalServer() {
        this(0, null);
    }

    /** A server on port (0: a free one), storing under dataDir (null: a new temporary folder). */
    public LocalServer(int port, File dataDir) {
        this.requestedPort = port;
        if (dataDir == null) {
            try {
                dataDir = java.nio.file.Files.createTempDirectory("umind-server").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.dataDir = dataDir;
    }

    /** Registers a route; routes added here are asked before the server's own. */
    public LocalServer add(Route route) {
        routes.add(0, route);
        return this;
    }

    public synchronized LocalServer start() throws IOException {
        if (serverSocket != null) {
            return this;
        }
        Collections.addAll(routes, new AiRoute(), new AutoDrawRoute(), new CoursewareRoute(), new FormulaRoute(),
                new OssRoute(), new RelayRoute(), new UpdateRoute(), new UploadRoute());
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        ServerSocket ss = serverSocket;
        workers.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    open.add(s);
                    workers.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        open.clear();
        workers.shutdownNow();
        serverSocket = null;
    }

    public int port() {
        if (serverSocket == null) {
            throw new IllegalStateException("server not started");
        }
        return serverSocket.getLocalPort();
    }

    /** "127.0.0.1:port", the value for {@link #SETTING}. */
    public String hostPort() {
        return "127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:port". */
    public String baseUrl() {
        return "http://" + hostPort();
    }

    /** The folder the routes store under. */
    public File dataDir() {
        return dataDir;
    }

    /** A folder under the data folder, created when missing. */
    public File dir(String name) {
        File d = new File(dataDir, name);
        d.mkdirs();
        return d;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (!s.isClosed()) {
                Request req = Request.read(this, in, out);
                if (req == null) {
                    break;
                }
                Response res = new Response(s, out);
                dispatch(req, res);
                if (res.isStreaming() || "close".equalsIgnoreCase(req.header("connection"))
                        || "websocket".equalsIgnoreCase(req.header("upgrade"))) {
                    break;
                }
            }
            out.flush();
        } catch (SocketException e) {
            // the peer or stop() closed the connection
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            open.remove(socket);
        }
    }

    private void dispatch(Request req, Response res) throws IOException {
        try {
            for (Route r : routes) {
                if (r.matches(req)) {
                    r.handle(req, res);
                    if (!res.isSent()) {
                        res.send(204, null, new byte[0]);
                    }
                    return;
                }
            }
            res.sendText(404, "no route for " + req.method + " " + req.path);
        } catch (RuntimeException e) {
            if (!res.isSent()) {
                res.sendText(500, String.valueOf(e));
            }
            throw new IOException(e);
        }
    }

    /** Runs the server until the process ends: [port] [dataDir]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = args.length > 1 ? new File(args[1]) : new File("target/standin-server");
        data.mkdirs();
        LocalServer server = new LocalServer(port, data).start();
        System.out.println("local stand-in server at " + server.baseUrl() + ", data in " + data.getAbsolutePath()
                + "; start the app with -D" + SETTING + "=" + server.hostPort());
        Thread.currentThread().join();
    }
}
