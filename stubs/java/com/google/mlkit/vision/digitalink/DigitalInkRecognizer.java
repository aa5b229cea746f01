package com.google.mlkit.vision.digitalink;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.ocr.Ocr;

/**
 * Stand-in for ML Kit's DigitalInkRecognizer (com.google.mlkit, not runnable here). Handwriting is
 * drawn to an image, black on white, and read by Tesseract. The shape models classify the outline
 * of all points by how much of its bounding box their convex hull fills (rectangle about 1, ellipse
 * about pi/4, triangle about 1/2; a flat outline is a line).
 */
public class DigitalInkRecognizer implements Closeable {
    private static final int TEXT_HEIGHT = 120;
    private static final int PAD = 24;

    private final DigitalInkRecognitionModel model;

    DigitalInkRecognizer(DigitalInkRecognitionModel model) {
        this.model = model;
    }

    public Task<RecognitionResult> recognize(Ink ink) {
        return Tasks.call(() -> {
            DigitalInkRecognitionModelIdentifier id = model.getModelIdentifier();
            if (id == DigitalInkRecognitionModelIdentifier.SHAPES) {
                return shapes(ink, new String[]{"RECTANGLE", "ELLIPSE", "TRIANGLE", "LINE"});
            }
            if (id == DigitalInkRecognitionModelIdentifier.AUTODRAW) {
                return shapes(ink, new String[]{"square", "circle", "triangle", "line"});
            }
            if (!model.isDownloaded()) {
                throw new MlKitException("model " + id.getLanguageTag() + " is not downloaded");
            }
            // Tesseract reads the drawn ink here and at most one unscored candidate comes back,
            // while ML Kit runs its own handwriting model and can return several ranked
            // candidates.
            String text = Ocr.recognize(render(ink), id.getTesseractLanguage()).text.replaceAll("\\s+", " ").trim();
            List<RecognitionCandidate> out = new ArrayList<>();
            if (!text.isEmpty()) {
                out.add(new RecognitionCandidate(text, null));
            }
            return new RecognitionResult(out);
        });
    }

    /** Draws the ink scaled to a line of TEXT_HEIGHT pixels, black strokes on white. */
    static BufferedImage render(Ink ink) {
        float[] box = bounds(ink);
        float w = Math.max(1f, box[2] - box[0]);
        float h = Math.max(1f, box[3] - box[1]);
        float scale = TEXT_HEIGHT / Math.max(h, w / 8f);
        int iw = (int) (w * scale) + 2 * PAD;
        int ih = (int) (h * scale) + 2 * PAD;
        BufferedImage img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, iw, ih);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(Math.max(2f, TEXT_HEIGHT / 16f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (Ink.Stroke s : ink.getStrokes()) {
            List<Ink.Point> p = s.getPoints();
            for (int i = 0; i < p.size(); i++) {
                Ink.Point a = p.get(Math.max(0, i - 1));
                Ink.Point b = p.get(i);
                g.drawLine(x(a, box, scale), y(a, box, scale), x(b, box, scale), y(b, box, scale));
            }
        }
        g.dispose();
        return img;
    }

    private static int x(Ink.Point p, float[] box, float scale) {
        return PAD + Math.round((p.getX() - box[0]) * scale);
    }

    private static int y(Ink.Point p, float[] box, float scale) {
        return PAD + Math.round((p.getY() - box[1]) * scale);
    }

    private static float[] bounds(Ink ink) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Ink.Stroke s : ink.getStrokes()) {
            for (Ink.Point p : s.getPoints()) {
                b[0] = Math.min(b[0], p.getX());
                b[1] = Math.min(b[1], p.getY());
                b[2] = Math.max(b[2], p.getX());
                b[3] = Math.max(b[3], p.getY());
            }
        }
        if (b[0] > b[2]) {
            return new float[]{0, 0, 0, 0};
        }
        return b;
    }

    /** labels: rectangle, ellipse, triangle, line names; candidates best first. */
    private static RecognitionResult shapes(Ink ink, String[] labels) {
        List<float[]> pts = new ArrayList<>();
        for (Ink.Stroke s : ink.getStrokes()) {
            for (Ink.Point p : s.getPoints()) {
                pts.add(new float[]{p.getX(), p.getY()});
            }
        }
        List<RecognitionCandidate> out = new ArrayList<>();
        if (pts.isEmpty()) {
            return new RecognitionResult(out);
        }
        float[] box = bounds(ink);
        float w = box[2] - box[0];
        float h = box[3] - box[1];
        if (Math.min(w, h) < 0.1f * Math.max(w, h) || Math.max(w, h) == 0f) {
            out.add(new RecognitionCandidate(labels[3], 1f));
            return new RecognitionResult(out);
        }
        // Shapes come from hull fill, not ML Kit's model: each score is 1 minus the gap to the
        // ideal fill, so a fill of 0.8 scores ellipse about 0.98, rectangle 0.8 and triangle 0.7,
        // and ellipse comes first.
        double fill = hullArea(pts) / (w * h);
        double[] ideal = {1.0, Math.PI / 4, 0.5};
        for (int i = 0; i < 3; i++) {
            out.add(new RecognitionCandidate(labels[i], (float) (1.0 - Math.abs(fill - ideal[i]))));
        }
        out.sort(Comparator.comparing(RecognitionCandidate::getScore).reversed());
        return new RecognitionResult(out);
    }

    /** Area of the convex hull (monotone chain). */
    private static double hullArea(List<float[]> pts) {
        pts.sort((a, b) -> a[0] != b[0] ? Float.compare(a[0], b[0]) : Float.compare(a[1], b[1]));
        int n = pts.size();
        float[][] hull = new float[2 * n][];
        int k = 0;
        for (int i = 0; i < n; i++) {
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], pts.get(i)) <= 0) k--;
            hull[k++] = pts.get(i);
        }
        for (int i = n - 2, t = k + 1; i >= 0; i--) {
            while (k >= t && cross(hull[k - 2], hull[k - 1], pts.get(i)) <= 0) k--;
            hull[k++] = pts.get(i);
        }
        double area = 0;
        for (int i = 0; i + 1 < k; i++) {
            area += (double) hull[i][0] * hull[i + 1][1] - (double) hull[i + 1][0] * hull[i][1];
        }
        return Math.abs(area) / 2;
    }

    private static double cross(float[] o, float[] a, float[] b) {
        return (double) (a[0] - o[0]) * (b[1] - o[1]) - (double) (a[1] - o[1]) * (b[0] - o[0]);
    }

    @Override
    public void close() {
    }
}
