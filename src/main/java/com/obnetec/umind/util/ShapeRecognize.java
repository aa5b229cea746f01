/*
 * Turns a freehand gesture into a clean triangle, rectangle, circle or diamond on the whiteboard.
 * onTouch draws each move segment onto a private full-screen bitmap and grows a bounding
 * rectangle. actionUp crops that bitmap to the padded rectangle and hands it to recogine, which
 * shrinks it to 50x50, turns it into 0/1 inputs and scores it with four networks loaded from
 * assets. The winning shape is rebuilt inside the rectangle as a sampled NewCurv and pushed to the
 * shape manager. All state is static and shared, and every exit from actionUp resets it;
 * ACTION_DOWN must come before moves so that paint exists.
 */
package com.obnetec.umind.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.view.Whiteboard;
import com.test.bpNeuronNetworkVer2.BPDualLayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.IntBuffer;

/**
 * 图形识别
 */
@SuppressWarnings("ALL")
public class ShapeRecognize {
    /**
     * The order of these constants is the index order of the scores in recogine, so reordering
     * them changes which score maps to which shape.
     */
    public enum Shapes {
        TRANIGLE, RECTANGLE, CIRCLE, DIAMON
    }

    /**
     * Loaded lazily by init; recogine checks only bpnnTriangle for null, so all four are expected
     * to load together.
     */
    private static BPDualLayer bpnnTriangle, bpnnRectangle, bpnnCircle, bpnnDiamon;
    /**
     * Holds only the strokes of the current gesture, apart from the whiteboard's own bitmap;
     * replaced with a blank bitmap after every attempt.
     */
    private static Bitmap fakeScreen = Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
    private static Canvas fakeScrCanvas = new Canvas(fakeScreen);
    private static Path path;
    private static Paint paint;
    /**
     * Union of the bounds of every segment drawn since the last reset; null until the first move.
     */
    private static RectF shapeRectF = null;
    /**
     * Null at the start of a stroke, so the first move only records a point and draws nothing.
     */
    private static PointF prevTouchPoint;

    /**
     * Reads the four networks in a fixed order; if one fails, the exception is printed and that
     * network and the ones after it stay null. The finally block closes only the last stream
     * opened.
     */
    private static void init(Context context) {
        InputStream inputStream = null;
        try {
            ObjectInputStream objectInputStream;
            inputStream = context.getAssets().open("neuroNetworkObject_TRANGLE_1545989197921_neuronCount_28.bp");
            objectInputStream = new ObjectInputStream(inputStream);
            bpnnTriangle = (BPDualLayer) objectInputStream.readObject();
            objectInputStream.close();

            inputStream = context.getAssets().open("neuroNetworkObject_RECTANGLE_1545989321426_neuronCount_30.bp");
            objectInputStream = new ObjectInputStream(inputStream);
            bpnnRectangle = (BPDualLayer) objectInputStream.readObject();
            objectInputStream.close();

            inputStream = context.getAssets().open("neuroNetworkObject_CIRCLE_1545989439786_neuronCount_28.bp");
            objectInputStream = new ObjectInputStream(inputStream);
            bpnnCircle = (BPDualLayer) objectInputStream.readObject();
            objectInputStream.close();

            inputStream = context.getAssets().open("neuroNetworkObject_DIAMON_1545989538108_neuronCount_28.bp");
            objectInputStream = new ObjectInputStream(inputStream);
            bpnnDiamon = (BPDualLayer) objectInputStream.readObject();
            objectInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the best-scoring shape, or null with a toast when even the best score is under 0.1.
     */
    public static Shapes recogine(Context context, Bitmap shapeBitmap) {
        //识别
        if (bpnnTriangle == null)
            init(context);
        // The crop is stretched to 50x50 whatever its aspect ratio, e.g. 300x200 becomes 50x50,
        // giving 2500 inputs.
        shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, 50, 50, true);
        int[] pixels = new int[50 * 50];
        double[] testData = new double[50 * 50];
        shapeBitmap.copyPixelsToBuffer(IntBuffer.wrap(pixels));
        for (int i = 0; i < 50 * 50; ++i) {
            int pix, blue, green, red, gray;
            pix = pixels[i];
            // Takes the low byte as blue, the next as green and the next as red; the top byte is
            // ignored.
            blue = pix & 0xFF;
            green = (pix >> 8) & 0xFF;
            red = (pix >> 16) & 0xFF;

            // Averages the channels and thresholds at 127: a white stroke pixel (255,255,255)
            // gives 255 and input 1, while an empty pixel gives 0.
            gray = (red + green + blue) / 3;
            if (gray >= 127)
                testData[i] = 1;
            else
                testData[i] = 0;
        }

        int shapeCount = Shapes.values().length;
        double[] testRes = new double[shapeCount];
        double[] tmp;
        // Only the first output of each network is used as its score.
        tmp = bpnnTriangle.test(testData);
        testRes[0] = tmp[0];
        // The 0.5 checks only log; they do not affect the choice.
        if (tmp[0] >= 0.5)
            Log.i("识别结果", "三角形");
        tmp = bpnnRectangle.test(testData);
        testRes[1] = tmp[0];
        if (tmp[0] >= 0.5)
            Log.i("识别结果", "矩形");

        tmp = bpnnCircle.test(testData);
        testRes[2] = tmp[0];
        if (tmp[0] >= 0.5)
            Log.i("识别结果", "圆形");

        tmp = bpnnDiamon.test(testData);
        // The diamond score is scaled by 1.5 before comparison, e.g. raw 0.4 becomes 0.6 and beats
        // a triangle at 0.55.
        testRes[3] = tmp[0] * 1.5;
        if (tmp[0] >= 0.5)
            Log.i("识别结果", "菱形");

        double res = 0.0;
        Shapes kind = Shapes.TRANIGLE;
        // Strict greater-than means a tie goes to the earlier shape; if every score is 0 or less,
        // res stays 0 and the check below rejects it.
        for (int i = 0; i < shapeCount; ++i) {
            Log.i("置信度:", Shapes.values()[i].name() + ": " + testRes[i]);
            if (testRes[i] > res) {
                res = testRes[i];
                kind = Shapes.values()[i];
            }
        }

        if (res < 0.1) {
            Toast.makeText(context, "识别失败", Toast.LENGTH_SHORT).show();
            kind = null;
        }
        return kind;
    }

    public static void onTouch(Whiteboard whiteboard, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // A fresh white paint with a 4 px stroke for each gesture, used only on the private
            // bitmap.
            case MotionEvent.ACTION_DOWN: {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4f);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (shapeRectF == null)
                    shapeRectF = new RectF();
                if (prevTouchPoint != null) {
                    // Each segment is its own two-point path, so its bounds are just its
                    // endpoints, e.g. (10,10)-(50,20) then (50,20)-(40,90) unite to 10,10,50,90.
                    path = new Path();
                    path.moveTo(prevTouchPoint.x, prevTouchPoint.y);
                    path.lineTo(motionEvent.getX(), motionEvent.getY());
                    RectF tmpRect = new RectF();
                    path.computeBounds(tmpRect, false);
                    shapeRectF.union(tmpRect);
                    fakeScrCanvas.drawPath(path, paint);
                    // Copies the whole private bitmap onto the whiteboard's canvas, then posts the
                    // whiteboard bitmap to the surface.
                    whiteboard.getCanvas().drawBitmap(fakeScreen, 0, 0, null);
                    Canvas canvas = whiteboard.getHolder().lockCanvas();
                    canvas.drawBitmap(whiteboard.getBitmap(), 0, 0, null);
                    whiteboard.getHolder().unlockCanvasAndPost(canvas);
                }
                // Recorded after drawing so the next move continues from this point.
                prevTouchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only the point is cleared; the rectangle and bitmap survive, so several strokes
                // build one shape until actionUp runs.
                prevTouchPoint = null;
                //路径已经完成
                break;
            }
        }
    }

    /**
     * Separate from ACTION_UP in onTouch; recognition happens only when this is called.
     */
    public static void actionUp(Whiteboard whiteboard) {
        long curtime = System.currentTimeMillis();
        // Rejects a gesture smaller than 100 px in either direction, e.g. 150x80, and resets all
        // gesture state.
        if (shapeRectF == null || shapeRectF.width() < 100 || shapeRectF.height() < 100) {
            fakeScreen = Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
            fakeScrCanvas = new Canvas(fakeScreen);
            whiteboard.invalidate_();
            shapeRectF = null;
            prevTouchPoint = null;
            Toast.makeText(whiteboard.getContext(), "图案书写面积太小了", Toast.LENGTH_SHORT).show();
            return;
        }
        // Pads 12 px on each side so the 4 px stroke is not clipped, then clamps to the screen,
        // e.g. a left edge of 5 becomes -7 and then 0.
        shapeRectF.left -= 12;
        shapeRectF.top -= 12;
        shapeRectF.right += 12;
        shapeRectF.bottom += 12;
        if (shapeRectF.left < 0)
            shapeRectF.left = 0;
        if (shapeRectF.top < 0)
            shapeRectF.top = 0;
        if (shapeRectF.right > Constant.GlobalConstant.WIDTH)
            shapeRectF.right = Constant.GlobalConstant.WIDTH;
        if (shapeRectF.bottom > Constant.GlobalConstant.HEIGHT)
            shapeRectF.bottom = Constant.GlobalConstant.HEIGHT;
        // Width and height are truncated to ints here and in the calls below, so the array size
        // matches the pixels read.
        int[] p = new int[(int) shapeRectF.width() * (int) shapeRectF.height()];
        fakeScreen.getPixels(p, 0, (int) shapeRectF.width(), (int) shapeRectF.left, (int) shapeRectF.top, (int) shapeRectF.width(), (int) shapeRectF.height());
        Bitmap shapeBitmap = Bitmap.createBitmap(p, (int) shapeRectF.width(), (int) shapeRectF.height(), Bitmap.Config.ARGB_8888);
        //识别
        Shapes res = recogine(whiteboard.getContext(), shapeBitmap);
        if (res == null) {
            fakeScreen = Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
            fakeScrCanvas = new Canvas(fakeScreen);
            whiteboard.invalidate_();
            shapeRectF = null;
            prevTouchPoint = null;
            return;
        }
        Log.i("识别用时", (System.currentTimeMillis() - curtime) + "");
        //识别完成
        whiteboard.getShapeManager().makeHistory();
        switch (res) {
            case TRANIGLE: {
                // Base along the bottom edge, apex at the top center, closed back to the start
                // corner.
                NewCurv newCurv = new NewCurv(2, whiteboard.getStrokePaint());
                SerPath _path = newCurv.mPath;
                _path.moveTo(shapeRectF.left, shapeRectF.bottom);
                _path.lineTo(shapeRectF.right, shapeRectF.bottom);
                _path.lineTo(shapeRectF.left + shapeRectF.width() / 2, shapeRectF.top);
                _path.lineTo(shapeRectF.left, shapeRectF.bottom);
                // Adds a point every 1 unit along the path, so an outline of length 600 gives 600
                // points.
                PathMeasure pl = new PathMeasure(_path, false);
                for (float i = 0; i < pl.getLength(); i += 1) {
                    float[] pos = new float[2];
                    pl.getPosTan(i, pos, null);
                    _path.pathPoints.add(pos);
                }
                whiteboard.getShapeManager().push(newCurv);
                break;
            }
            case RECTANGLE: {
                NewCurv newCurv = new NewCurv(2, whiteboard.getStrokePaint());
                SerPath _path = newCurv.mPath;
                // The rectangle is the padded bounding box itself.
                _path.addRect(shapeRectF, Path.Direction.CCW);
                PathMeasure pl = new PathMeasure(_path, false);
                for (float i = 0; i < pl.getLength(); i += 1) {
                    float[] pos = new float[2];
                    pl.getPosTan(i, pos, null);
                    _path.pathPoints.add(pos);
                }
                whiteboard.getShapeManager().push(newCurv);
                break;
            }
            case CIRCLE: {
                NewCurv newCurv = new NewCurv(2, whiteboard.getStrokePaint());
                SerPath _path = newCurv.mPath;
                // Centered in the box with a radius of half the shorter side, e.g. a 300x200 box
                // gives radius 100.
                _path.addCircle(shapeRectF.left + shapeRectF.width() / 2, shapeRectF.top + shapeRectF.height() / 2, Math.min(shapeRectF.width(), shapeRectF.height()) / 2, Path.Direction.CCW);
                PathMeasure pl = new PathMeasure(_path, false);
                for (float i = 0; i < pl.getLength(); i += 1) {
                    float[] pos = new float[2];
                    pl.getPosTan(i, pos, null);
                    _path.pathPoints.add(pos);
                }
                whiteboard.getShapeManager().push(newCurv);
                break;
            }
            case DIAMON: {
                NewCurv newCurv = new NewCurv(2, whiteboard.getStrokePaint());
                SerPath _path = newCurv.mPath;
                // The four vertices are the midpoints of the box's edges, starting at the top and
                // going clockwise.
                _path.moveTo(shapeRectF.left + shapeRectF.width() / 2, shapeRectF.top);
                _path.lineTo(shapeRectF.right, shapeRectF.top + shapeRectF.height() / 2);
                _path.lineTo(shapeRectF.left + shapeRectF.width() / 2, shapeRectF.bottom);
                _path.lineTo(shapeRectF.left, shapeRectF.top + shapeRectF.height() / 2);
                _path.lineTo(shapeRectF.left + shapeRectF.width() / 2, shapeRectF.top);
                PathMeasure pl = new PathMeasure(_path, false);
                for (float i = 0; i < pl.getLength(); i += 1) {
                    float[] pos = new float[2];
                    pl.getPosTan(i, pos, null);
                    _path.pathPoints.add(pos);
                }
                whiteboard.getShapeManager().push(newCurv);
                break;
            }
        }
        // Same reset as the two failure paths, so the next gesture starts with a blank bitmap and
        // no rectangle.
        fakeScreen = Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
        fakeScrCanvas = new Canvas(fakeScreen);
        whiteboard.invalidate_();
        shapeRectF = null;
        prevTouchPoint = null;
    }

    /**
     * Pairs a total similarity score with the shape it belongs to.
     */
    private static class SimilarityInfo {
        public float totalSimilarity;
        public Shapes kind;
    }
}
