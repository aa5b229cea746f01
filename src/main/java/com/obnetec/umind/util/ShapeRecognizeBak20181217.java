/*
 * Recognises a hand-drawn stroke as one of nine template shapes and replaces it on a whiteboard
 * with a clean outline. onTouch takes touch events in order. A down event prepares a white stroke
 * paint, and each move draws a segment onto a static off-screen bitmap, grows the stroke's bounds
 * and copies the bitmap to the whiteboard. The up event crops the bounds out of the off-screen
 * bitmap and hands the crop to recogine, which scores it against nine drawable templates pixel by
 * pixel. onTouch turns the best-scoring shape into a NewCurv, samples it into points and pushes it
 * to the whiteboard's shape manager. All stroke state lives in static fields shared by every
 * caller, and each up event resets it.
 */
package com.obnetec.umind.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.obnetec.umind.R;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.view.Whiteboard;

import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.List;

public class ShapeRecognizeBak20181217 {
    /**
     * The order of these constants must match the order of the drawable ids in recogine, because
     * each template's score is labelled with Shapes.values()[i] by its array index.
     */
    public enum Shapes{
        TRANIGLE, LEFT_ISO_TRANIGLE, RIGHT_ISO_TRANIGLE,
        TOP_LEFT_ISO_TRANIGLE, TOP_RIGHT_ISO_TRANIGLE, RECTANGLE,
        CIRCLE, DIAMON, PENTAGON
    }
    /**
     * Off-screen bitmap that collects the raw stroke segments between down and up; the up event
     * reads its crop from here.
     */
    private static Bitmap fakeScreen = Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
    /**
     * Draws into fakeScreen, and is replaced together with it after a recognised stroke so that
     * the two stay paired.
     */
    private static Canvas fakeScrCanvas = new Canvas(fakeScreen);/**虚拟屏幕**/
    /**
     * Union of all segment bounds in the current stroke; it is null before the first move and
     * after each up event, which is how the up event detects an empty stroke.
     */
    private static RectF shapeRectF = null;/**图形的大小**/
    /**
     * Position of the previous move event; it is null at stroke start, so the first move of a
     * stroke draws nothing and only records the point.
     */
    private static PointF prevTouchPoint;
    /**
     * Created fresh on each down event and used by every move, so a down event has to come before
     * the moves.
     */
    private static Paint paint;
    /**
     * Holds only the latest two-point segment and is rebuilt on every move.
     */
    private static Path path;

    /***
     * 识别获取点之间的图片
     * @param smplShape 待识别的图形
     * @return 最匹配的图形类型
     */
    public static Shapes recogine(Context context, Bitmap smplShape){
        List<SimilarityInfo> infoList = new LinkedList<>();
        Log.i(ShapeRecognizeBak20181217.class.getName(), "开始识别");

        int[] shapeResId = {
                R.drawable.shape_recongize_tranige,
                R.drawable.shape_left_recongize_iso_tranige,
                R.drawable.shape_right_recongize_iso_tranige,
                R.drawable.shape_top_left_recongize_iso_tranige,
                R.drawable.shape_top_right_recongize_iso_tranige,
                R.drawable.shape_recongize_rect,
                R.drawable.shape_recongize_circle,
                R.drawable.shape_recongize_diamon,
                R.drawable.shape_recongize_pentagon,
        };
        // Each template is decoded at its own size and the sample is rescaled to match it, so both
        // pixel buffers have the same length and index j addresses the same pixel in each.
        for(int i = 0; i < shapeResId.length; i++){
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shapeResId[i]);/**选择当前图形**/
            int shapeWidth = bitmap.getWidth();
            int pixels = shapeWidth * bitmap.getHeight();
            int[] shapePixelBuffer = new int[pixels];
            bitmap.copyPixelsToBuffer(IntBuffer.wrap(shapePixelBuffer));/**图形像素值**/

            Log.i(ShapeRecognizeBak20181217.class.getName(), "像素大小：" + pixels);

            // With filtering off the sample is resized by nearest neighbour, and a sample of any
            // aspect ratio is stretched to the template's width and height.
            Bitmap smplShapeScaled = Bitmap.createScaledBitmap(smplShape, bitmap.getWidth(), bitmap.getHeight(), false);
            int[] smplShapePixelBuffer = new int[smplShapeScaled.getWidth() * smplShapeScaled.getHeight()];
            smplShapeScaled.copyPixelsToBuffer(IntBuffer.wrap(smplShapePixelBuffer));/**图形像素值**/

            float totalSimilarity = 0;
            for(int j = 0; j < shapePixelBuffer.length; j++){
                float eachSimilarity = 0;
                // Template pixels whose whole int is zero are skipped, so only the drawn part of a
                // template counts toward its score, and sample ink outside it adds nothing.
                if(shapePixelBuffer[j] == 0){
                    continue;/**模板图形上没有数据**/
                }
                /**转换成RGB值**/
                int shapeR,shapeG,shapeB;
                // Each channel is the 8-bit field at bits 16–23, 8–15 or 0–7 of the pixel int; the
                // shift binds tighter than the mask.
                shapeR = shapePixelBuffer[j] >> 16 & 0xff;
                shapeG = shapePixelBuffer[j] >> 8 & 0xff;
                shapeB = shapePixelBuffer[j] & 0xff;

                /**转换成RGB值**/
                int smplShapeR,smplShapeG,smplShapeB;
                smplShapeR = smplShapePixelBuffer[j] >> 16 & 0xff;
                smplShapeG = smplShapePixelBuffer[j] >> 8 & 0xff;
                smplShapeB = smplShapePixelBuffer[j] & 0xff;

                // Both operands are ints, so each ratio is an integer quotient taken before it is
                // added to the float. A sample channel of 255 over a template channel of 255 adds
                // 1, while 128 over 255 adds 0. Template channels of zero are left out, which also
                // keeps the divisor non-zero.
                if(shapeR > 0){
                    eachSimilarity = eachSimilarity + smplShapeR / shapeR;/**计算每个点的相似度**/
                }
                if(shapeG > 0){
                    eachSimilarity = eachSimilarity + smplShapeG / shapeG;/**计算每个点的相似度**/
                }
                if(shapeB > 0){
                    eachSimilarity = eachSimilarity + smplShapeB / shapeB;/**计算每个点的相似度**/
                }

                // This divides by 3 even when some channels were skipped, so a pixel that scores 1
                // on a single channel contributes 1/3.
                eachSimilarity = eachSimilarity / 3;
                // The total is a sum rather than a mean, so templates with more drawn pixels can
                // reach higher totals.
                totalSimilarity += eachSimilarity;
            }
            SimilarityInfo info = new SimilarityInfo();
            info.totalSimilarity = totalSimilarity;
            // The label comes from the loop index, which ties each drawable to the Shapes constant
            // at the same position.
            info.kind = Shapes.values()[i];
            infoList.add(info);

        }
        /**找出相似度最高的一个**/
        Shapes maxIndex = Shapes.TRANIGLE;/**最匹配的类型**/
        // Because the search starts from 0 and uses a strict greater-than, an all-zero result
        // returns TRANIGLE and a tie keeps the earlier template in list order.
        float maxSimilarity = 0;/**最大相似度**/

        for(SimilarityInfo info : infoList){
            if(info.totalSimilarity > maxSimilarity){
                maxSimilarity = info.totalSimilarity;
                maxIndex = info.kind;
            }
        }
        Log.i("识别结果", maxIndex.name());
        return maxIndex;
    }

    /**
     * Pairs one template's summed score with the shape it is labelled as; recogine fills one per
     * template and then scans them.
     */
    private static class SimilarityInfo{
        public float totalSimilarity;
        public Shapes kind;
    }

    public static void onTouch(Whiteboard whiteboard, MotionEvent event) {
        // Only DOWN, MOVE and UP are handled, so any other action, such as a cancel, leaves the
        // stroke state as it was.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2);
                break;
            case MotionEvent.ACTION_MOVE:
                // The bounds start as an empty RectF at the first move. RectF.union ignores an
                // empty rectangle, so a purely horizontal or vertical segment, whose bounds have
                // zero height or width, does not grow them.
                if(shapeRectF == null){
                    shapeRectF = new RectF();
                }
                if(prevTouchPoint != null) {
                    path = new Path();
                    path.moveTo(prevTouchPoint.x, prevTouchPoint.y);/**初始位置**/
                    path.lineTo(event.getX(), event.getY());/**移动到现在的位置**/
                    RectF rectF = new RectF();
                    path.computeBounds(rectF, false);
                    shapeRectF.union(rectF); /**更新当前总图形大小**/

                    // The segment goes to the off-screen bitmap first. The whole off-screen bitmap
                    // is then drawn onto the whiteboard's canvas, and the whiteboard's bitmap is
                    // drawn to the locked surface and posted, so the surface shows the stroke so
                    // far.
                    fakeScrCanvas.drawPath(path, paint);
                    whiteboard.getCanvas().drawBitmap(fakeScreen, 0, 0, null);/**将整个图像画上去**/

                    /**画到canvas上边**/
                    Canvas canvas = whiteboard.getHolder().lockCanvas();
                    canvas.drawBitmap(whiteboard.getBitmap(), 0, 0, null);
                    whiteboard.getHolder().unlockCanvasAndPost(canvas);
                }
                // Recorded on every move, including the first, so the next move draws its segment
                // from here.
                prevTouchPoint = new PointF(event.getX(), event.getY());

                break;
            case MotionEvent.ACTION_UP:
                long strtT = System.currentTimeMillis();
                // Strokes narrower or shorter than 30 in either direction are not recognised, and
                // this resets the stroke state before returning.
                if(shapeRectF == null /**什么都没有****/
                || shapeRectF.width() < 30 || shapeRectF.height() < 30){
                    fakeScreen.eraseColor(Color.TRANSPARENT);
                    shapeRectF = null;
                    prevTouchPoint = null;
                    return;
                }
                /**避免找不到范围，稍微扩展出一些范围**/
                shapeRectF.left = Math.max(0, shapeRectF.left - 2);
                shapeRectF.top = Math.max(0, shapeRectF.top - 2);
                shapeRectF.right = Math.min(fakeScreen.getWidth(), shapeRectF.right + 2);
                shapeRectF.bottom = Math.min(fakeScreen.getHeight(), shapeRectF.bottom + 2);

                /**将数据读取出来**/
                int [] recognizing = new int[(int) shapeRectF.width() * (int) shapeRectF.height()];
                fakeScreen.getPixels(recognizing, 0,(int) shapeRectF.width(), (int) shapeRectF.left, (int) shapeRectF.top, (int) shapeRectF.width(), (int) shapeRectF.height());
                Bitmap shapeBitmap = Bitmap.createBitmap(recognizing, (int) shapeRectF.width(), (int) shapeRectF.height(), Bitmap.Config.ARGB_8888);
                // The crop keeps its own size, and recogine rescales it for each template.
                Shapes shapes = recogine(whiteboard.getContext(), shapeBitmap);
                long endT = System.currentTimeMillis();
                Log.i("识别用时", "" + (endT - strtT));
                NewCurv newCurv;
                // Called before the switch, so it runs before the recognised shape is pushed.
                whiteboard.getShapeManager().makeHistory();
                /**重新绘制图形**/
                switch (shapes){
                    case TRANIGLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());
                        newCurv.mPath.moveTo(shapeRectF.left, shapeRectF.bottom);/**左下角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.bottom);/**右下角**/
                        newCurv.mPath.lineTo(shapeRectF.left + shapeRectF.width()/2, shapeRectF.top);/**上点**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.bottom);/**左下角**/

                        // The PathMeasure is built only after the outline is complete, because it
                        // measures the path as it stands at construction. For bounds 100 wide and
                        // 60 high the perimeter is 100 + 2·√(50² + 60²) ≈ 256.2, so the loop
                        // stores 257 points, for distances 0 to 256.
                        PathMeasure pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            // Each point gets its own two-element array holding x and y; the
                            // tangent argument is null, so no tangent is computed.
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case LEFT_ISO_TRANIGLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());
                        // The right angle sits at the bottom-left corner, and the hypotenuse runs
                        // from bottom-right back to top-left.
                        newCurv.mPath.moveTo(shapeRectF.left, shapeRectF.top);/**左上角**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.bottom);/**左下角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.bottom);/**右下角**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.top);/**左上角**/

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case RIGHT_ISO_TRANIGLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());
                        // This mirrors the previous case, with the right angle at the bottom-right
                        // corner.
                        newCurv.mPath.moveTo(shapeRectF.right, shapeRectF.top);/**右上角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.bottom);/**右下角**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.bottom);/**左下角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.top);/**右上角**/

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case TOP_LEFT_ISO_TRANIGLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());

                        // The right angle sits at the top-left corner.
                        newCurv.mPath.moveTo(shapeRectF.right, shapeRectF.top);/**右上角**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.top);/**左上角**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.bottom);/**左下角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.top);/**右上角**/

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case TOP_RIGHT_ISO_TRANIGLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());
                        // The right angle sits at the top-right corner.
                        newCurv.mPath.moveTo(shapeRectF.left, shapeRectF.top);/**左上角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.top);/**右上角**/
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.bottom);/**右下角**/
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.top);/**左上角**/

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case RECTANGLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());

                        // The rectangle fills the expanded bounds exactly, as one closed contour.
                        newCurv.mPath.addRect(shapeRectF, Path.Direction.CCW);

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case CIRCLE:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());

                        // The circle sits at the centre of the bounds and fits their shorter side.
                        newCurv.mPath.addCircle(shapeRectF.left + shapeRectF.width()/2,
                                shapeRectF.top + shapeRectF.height()/2,
                                Math.min(shapeRectF.width(), shapeRectF.height())/2,
                                Path.Direction.CCW);

                        // For bounds of 200 by 100 the radius is 50, so the circle touches only
                        // the top and bottom edges, and its length of 2π·50 ≈ 314.2 yields 315
                        // sampled points.
                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case DIAMON:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());

                        // The vertices are the midpoints of the four sides, joined top, right,
                        // bottom, left and back to top.
                        newCurv.mPath.moveTo(shapeRectF.left + shapeRectF.width()/2, shapeRectF.top);//上点
                        newCurv.mPath.lineTo(shapeRectF.right, shapeRectF.top + shapeRectF.height()/2);//右点
                        newCurv.mPath.lineTo(shapeRectF.left + shapeRectF.width()/2, shapeRectF.bottom);//下点
                        newCurv.mPath.lineTo(shapeRectF.left, shapeRectF.top + shapeRectF.height()/2);//左点
                        newCurv.mPath.lineTo(shapeRectF.left + shapeRectF.width()/2, shapeRectF.top);//上点

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                    case PENTAGON:
                        newCurv = new NewCurv(2.0F, whiteboard.getStrokePaint());

                        // Six points make five sides. k = 5 lands at -90 + 360 = 270 degrees, the
                        // same position as k = 0, which closes the outline. The vertices lie on
                        // the ellipse inscribed in the bounds, with radii of half the width and
                        // half the height.
                        for(int k = 0; k <= 5; k++){
                            // -90 degrees puts the first vertex at top centre, because screen y
                            // grows downward and sin(-90°) = -1. For k = 1 the angle is -18°,
                            // giving x = centerX + 0.951·width/2 and y = centerY - 0.309·height/2.
                            double angle = Math.toRadians(-90 + 72 * k);
                            float x = shapeRectF.centerX() + (float) Math.cos(angle) * shapeRectF.width()/2;
                            float y = shapeRectF.centerY() + (float) Math.sin(angle) * shapeRectF.height()/2;
                            if(k == 0){
                                newCurv.mPath.moveTo(x, y);
                            }else{
                                newCurv.mPath.lineTo(x, y);
                            }
                        }

                        pathMeasure = new PathMeasure(newCurv.mPath, false);

                        for(float i = 0; i < pathMeasure.getLength(); i++){
                            float[] vec = new float[2];
                            pathMeasure.getPosTan(i, vec, null);
                            newCurv.mPath.pathPoints.add(vec);
                        }

                        whiteboard.getShapeManager().push(newCurv);
                        break;
                }
                // A new blank bitmap and a canvas over it replace the off-screen buffer, so the
                // next stroke starts empty.
                fakeScreen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                fakeScrCanvas = new Canvas(fakeScreen);
                whiteboard.invalidate_();
                // Clearing these makes the next stroke's first move start new bounds and skip
                // drawing.
                shapeRectF = null;
                prevTouchPoint = null;
                break;
        }
    }
}
