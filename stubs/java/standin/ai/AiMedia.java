package standin.ai;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the image and video generators behind DashScope's text-to-image and text-to-video
 * tasks: draws a picture from the prompt (colours and bands taken from its text) and packs the
 * frames of a short clip into an MP4 file (ftyp + mdat of PNG frames).
 */
public final class AiMedia {
    private AiMedia() {}

    /** A PNG whose colours come from the prompt: one horizontal band per word. */
    public static byte[] png(String prompt, int w, int h) throws IOException {
        String[] words = prompt.trim().isEmpty() ? new String[] {"?"} : prompt.trim().split("\\s+");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            int c = words[y * words.length / h].hashCode();
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int shade = 128 + 127 * x / w;
                raw.write(((c >> 16) & 0xff) * shade / 255);
                raw.write(((c >> 8) & 0xff) * shade / 255);
                raw.write((c & 0xff) * shade / 255);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** An MP4 container holding three frames drawn from the prompt. */
    public static byte[] video(String prompt) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) frames.write(png(prompt + " " + i, 160, 90));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        byte[] brands = "isomiso2mp41".getBytes(StandardCharsets.US_ASCII);
        d.writeInt(8 + 4 + 4 + brands.length);
        d.writeBytes("ftyp");
        d.writeBytes("isom");
        d.writeInt(512);
        d.write(brands);
        d.writeInt(8 + frames.size());
        d.writeBytes("mdat");
        d.write(frames.toByteArray());
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
