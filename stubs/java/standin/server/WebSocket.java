package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** One WebSocket connection of the local stand-in server (RFC 6455 frames, server side). */
public final class WebSocket {
    public final Request request;
    private final InputStream in;
    private final OutputStream out;
    private boolean open = true;

    WebSocket(Request request, InputStream in, OutputStream out) {
        this.request = request;
        this.in = in;
        this.out = out;
    }

    public boolean isOpen() {
        return open;
    }

    public void send(String text) throws IOException {
        frame(1, text.getBytes(StandardCharsets.UTF_8));
    }

    public void close() throws IOException {
        if (open) {
            frame(8, new byte[]{3, (byte) 0xE8});
            open = false;
        }
    }

    private synchronized void frame(int opcode, byte[] payload) throws IOException {
        if (!open) {
            throw new IOException("WebSocket closed");
        }
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        int n = payload.length;
        if (n < 126) {
            f.write(n);
        } else if (n < 65536) {
            f.write(126);
            f.write(n >> 8);
            f.write(n);
        } else {
            f.write(127);
            for (int i = 7; i >= 0; i--) {
                f.write((int) ((long) n >> (8 * i)));
            }
        }
        f.write(payload);
        out.write(f.toByteArray());
        out.flush();
    }

    /** A whole message: opcode 1 (text) or 2 (binary) and its data. */
    static final class Message {
        final int opcode;
        final byte[] data;

        Message(int opcode, byte[] data) {
            this.opcode = opcode;
            this.data = data;
        }
    }

    /** Reads the next text or binary message, answering pings; null when the peer closes. */
    Message read() throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        int msgOpcode = -1;
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                open = false;
                return null;
            }
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            long len = b1 & 0x7F;
            if (len == 126) {
                len = (in.read() << 8) | in.read();
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | in.read();
                }
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                readFully(mask);
            }
            byte[] data = new byte[(int) len];
            readFully(data);
            if ((b1 & 0x80) != 0) {
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
            }
            if (opcode == 8) {
                if (open) {
                    frame(8, data.length >= 2 ? new byte[]{data[0], data[1]} : new byte[0]);
                }
                open = false;
                return null;
            } else if (opcode == 9) {
                frame(10, data);
                continue;
            } else if (opcode == 10) {
                continue;
            }
            if (opcode != 0) {
                msgOpcode = opcode;
            }
            msg.write(data);
            if (fin) {
                return new Message(msgOpcode, msg.toByteArray());
            }
        }
    }

    private void readFully(byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            int r = in.read(b, off, b.length - off);
            if (r < 0) {
                throw new IOException("connection closed in a frame");
            }
            off += r;
        }
    }
}
