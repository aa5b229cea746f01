/*
 * Freehand stroke shape. setCurrent turns touch events into an mPath of smoothed quadratic
 * segments, records raw points in mPath.pathPoints, keeps the newest segment in drawPath for draw,
 * and feeds DOWN and MOVE points to an ML Kit Ink stroke builder. translate, scale, mirror and
 * setRotate all reuse cacheMatrix to move mPath and pathStart together and to refresh the points
 * bounds. getAllowFill sets pathStart from the path, and baleDraw closes filled paths back to it.
 * pathToPoint, AddNewTouchEvent and buildPathAll convert between the path and point lists.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPointF;
import com.obnetec.umind.serialization.SerRectF;
import com.google.mlkit.vision.digitalink.Ink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewCurv extends BaseShape {
    public SerRectF scaleRect = new SerRectF();
    public SerPaint reDrawPaint;

    /**
     * Holds left, top, right and bottom of the path bounds. The values are boxed, so null means
     * not yet set, which translate and getRange check.
     */
    public Float[] points = new Float[4];
    private SerRectF beforeRectF = null;
    /**
     * Holds the start of the path's first contour, set from the path only by getAllowFill and
     * moved by every transform.
     */
    float[] pathStart = new float[2];
    float[] pathEnd = new float[2];
    //预处理绘制路径
    public List<float[]> data = new ArrayList<>();
    public SerPath drawPath;//当前绘制的路径片段
    protected transient Ink.Stroke.Builder strokeBuilder;
    /**
     * Float.MIN_VALUE marks that no event has been accepted yet, so the first MOVE is never
     * filtered.
     */
    float lastX = Float.MIN_VALUE, lastY = Float.MIN_VALUE;
    public SerPointF mPoint;

    public ArrayList<float[]> cachePoints;
    public ArrayList<SerPath> paths;
    //忽略一些无用点的阈值
    protected float touchSlop;
    /**
     * Shared scratch matrix; each transform replaces its contents before use.
     */
    public SerMatrix cacheMatrix;

    public NewCurv(float touchSlop) {
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        drawPath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPaint = new SerPaint();
        paths = new ArrayList<>();
        cachePoints = new ArrayList<>();
    }

    public NewCurv(float touchSlop, SerPaint paint) {
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        drawPath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPaint = new SerPaint(paint);
        paths = new ArrayList<>();
        cachePoints = new ArrayList<>();
    }

    /// 曲线
    public static SerPaint initPaint(SerPaint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(SerPaint.Style.STROKE);
        paint.setStrokeJoin(SerPaint.Join.ROUND);
        paint.setStrokeCap(SerPaint.Cap.ROUND);
        paint.setStrokeMiter(1.4f);
        return paint;
    }


    int targetPointCount = 10;

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        if (beforeRectF == null) {
            beforeRectF = new SerRectF();
            mPath.computeBounds(beforeRectF, false);
        }
        if (mPath == null) {
            return;
        }
        cacheMatrix.setTranslate(dx, dy);
        mPath.transform(cacheMatrix);
        mPath.computeBounds(scaleRect, false);
        // A tap dot from drawWork has exactly five points, so it lands here. Once points is set,
        // it is shifted by the delta rather than re-read from the bounds: (10,20,30,40) moved by
        // (5,-5) becomes (15,15,35,35). Both branches add the delta to dx and dy and move
        // pathStart.
        if (mPath.pathPoints.size() <=5 && points[0] != null) {
            points[0] += dx;
            points[1] += dy;
            points[2] += dx;
            points[3] += dy;
            this.dx += dx;
            this.dy += dy;
            cacheMatrix.mapPoints(pathStart);
            return;
        }
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
        this.dx += dx;
        this.dy += dy;
        cacheMatrix.mapPoints(pathStart);

    }
    private void setPoint() {
        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] =  scaleRect.top;
        points[2] =  scaleRect.right;
        points[3] =  scaleRect.bottom;
    }
    @Override
    public void mirror(boolean isHorizontal, float px, float py) {
        setPoint();
        float x1 = points[0];
        float x2 = points[2];
        float y1 = points[1];
        float y2 = points[3];
        Matrix mirrorMatrix = new Matrix();
        cacheMatrix.reset();
        // true flips y around py and false flips x around px; with py 100, y 80 maps to 120.
        if (isHorizontal) {
            mirrorMatrix.setScale(1, -1, px, py);
        } else {
            mirrorMatrix.setScale(-1, 1, px, py);
        }
        cacheMatrix.postConcat(mirrorMatrix);
        mPath.transform(cacheMatrix);
        setPoint();
        cacheMatrix.mapPoints(pathStart);
    }


    @Override
    public void scale(float sx, float sy, float px, float py) {
        super.scale(sx, sy, px, py);
        if (beforeRectF == null) {
            beforeRectF = new SerRectF();
            mPath.computeBounds(beforeRectF, false);
        }

        // Pivot (0,0) scales about the origin, so (10,4) with sx 2 and sy 3 goes to (20,12).
        if (px == 0 && py == 0) {
            cacheMatrix.setScale(sx, sy);
        } else {
            cacheMatrix.setScale(sx, sy, px, py);
        }
        mPath.transform(cacheMatrix);
        setPoint();
        cacheMatrix.mapPoints(pathStart);
    }
    @Override
    public void setRotate(float degrees,float px,float py) {
        // Rotation moves the path and pathStart, and points takes the turned path's bounds. It
        // leaves dx and dy as they were.
        cacheMatrix.setRotate(degrees,px,py);
        mPath.transform(cacheMatrix);
        setPoint();
        cacheMatrix.mapPoints(pathStart);

    }



    /**
     * 获取更新区域
     */
    public Rect getRect() {
        // The result is the current segment's bounds grown by half the stroke width plus 5 px, so
        // stroke width 10 gives an inset of 10; the int casts truncate the edges.
        int inset = (int) (cPaint.getActualStrokeWidth() / 2 + 5);

        RectF bounds = new RectF();
        drawPath.computeBounds(bounds, true);
        return new Rect((int) bounds.left - inset, (int) bounds.top - inset,
                (int) bounds.right + inset, (int) bounds.bottom + inset);
    }

    @Override
    public void setCurrent(float touchX, float touchY, int action, float strokeWidth) {
        // Drops a MOVE that is under 2 px from the last accepted point on both axes, such as
        // (101.5,99) after (100,100); other actions pass this check.
        if (lastX != Float.MIN_VALUE  && lastY != Float.MIN_VALUE && action == MotionEvent.ACTION_MOVE
                && Math.abs(touchX-lastX) < 2 && Math.abs(touchY-lastY) < 2) {
            return;
        }
        onInkAddNewTouchEvent(touchX, touchY, action);
        if (!isStart()) {
            super.setCurrent(touchX, touchY, action, strokeWidth);

            mPath.moveTo(touchX, touchY);
            mPath.addPathPoints(new float[]{touchX, touchY});

        } else {

            mPath.addPathPoints(new float[]{touchX, touchY});
            // Clearing drawPath leaves it holding only this new segment, which draw and getRect
            // use.
            drawPath.reset();
            paths.add(drawPath);
            super.setCurrent(touchX, touchY, action, strokeWidth);
            // Midpoint smoothing: the segment starts at the stored mid point, uses getLast as its
            // control point and ends halfway to the touch. For example, last (0,0) and touch
            // (10,4) end at (5,2). Storing that midpoint in getMid makes it the start of the next
            // segment, so the segments join smoothly.
            float x1 = getLast().x;
            float y1 = getLast().y;
            float x2 = (touchX + x1) / 2;
            float y2 = (touchY + y1) / 2;

            //重置当前片段的起点
            float tmpX = getMid().x;
            float tmpY = getMid().y;
            //保持与x2 y2在一个绘图片段
            getMid().x = x2;
            getMid().y = y2;

            drawPath.moveTo(tmpX, tmpY);

            //最后一个点,仅需要画直线，即可
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_UP) {
                drawPath.lineTo(touchX, touchY);
                mPath.lineTo(touchX, touchY);
            } else {
                drawPath.quadTo(x1, y1, x2, y2);
                mPath.quadTo(x1, y1, x2, y2);
            }


        }
        lastX = touchX;
        lastY = touchY;
    }
    /**
     * Rebuilds the Ink stroke from mPath alone using 10 samples spaced length/9 apart, so length
     * 90 gives 0, 10, … 90. The first sample starts a new builder as DOWN and the rest are MOVE. A
     * sample whose getPosTan returns false, as on an empty path, is skipped.
     */
    public void AddNewTouchEvent() {
        PathMeasure pathMeasure = new PathMeasure(mPath, false);
        float pathLength = pathMeasure.getLength();

        // 创建一个数组来保存从路径中获取的点
        List<float[]> pathPoints = new ArrayList<>();

        // 计算每个点之间的距离
        float distanceBetweenPoints = pathLength / (targetPointCount - 1);

        // 遍历路径并收集点
        for (int i = 0; i < targetPointCount; i++) {
            float pos[] = new float[2];
            if (pathMeasure.getPosTan(i * distanceBetweenPoints, pos, null)) {
                pathPoints.add(pos);
            }
        }
        for (int i = 0; i < pathPoints.size(); i++) {
            if (i == 0) {
                onInkAddNewTouchEvent(pathPoints.get(0)[0], pathPoints.get(0)[1], MotionEvent.ACTION_DOWN);
            } else {
                onInkAddNewTouchEvent(pathPoints.get(i)[0], pathPoints.get(i)[1], MotionEvent.ACTION_MOVE);
            }
        }

    }


    public void pathToPoint(){
        // Only the first contour is measured. A zero length returns early and leaves data
        // untouched; otherwise the samples replace mPath.pathPoints.
        PathMeasure measure = new PathMeasure(mPath, false);
        float totalLength = measure.getLength();
        if (totalLength == 0) return;
        data.clear();

        // 步长决定采样密度（像素）：数值越小 → 点越多
        float step;
        // The step grows with length to limit the sample count. A 450 px path uses step 2: the
        // start point twice, samples up to 448, then the end, for 227 entries.
        if (totalLength < 200) {
            step = 1.0f;
        } else if (totalLength < 500) {
            step = 2.0f;
        } else if (totalLength < 1000) {
            step = 5.0f;
        } else if (totalLength < 3000) {
            step = 10.0f;
        } else {
            step = 20.0f;
        }

        // 从起点开始
        float[] startPoint = new float[2];
        measure.getPosTan(0f, startPoint, null);
        data.add(startPoint);

        // 沿路径采样（从 0 到 totalLength）
        for (float dist = 0f; dist < totalLength; dist += step) {
            float[] point = new float[2];
            measure.getPosTan(dist, point, null);
            data.add(point);
        }

        // 添加终点
        float[] endPoint = new float[2];
        measure.getPosTan(totalLength, endPoint, null);
        data.add(endPoint);
        mPath.pathPoints.clear();
        mPath.pathPoints.addAll(data);
    }
    public void pointToPath(){

    }
    /**
     * DOWN starts a new Ink stroke and MOVE appends only when a stroke exists. Other actions, UP
     * included, add nothing.
     */
    private void onInkAddNewTouchEvent(float touchX, float touchY, int action) {
        final long timestamp = System.currentTimeMillis();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                strokeBuilder = Ink.Stroke.builder();
                strokeBuilder.addPoint(Ink.Point.create(touchX, touchY, timestamp));
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokeBuilder != null) {
                    strokeBuilder.addPoint(Ink.Point.create(touchX, touchY, timestamp));
                }
                break;

        }
    }

    public Ink.Stroke.Builder getInkStroke() {
        return strokeBuilder;
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint Paint) {
        super.baleDraw(canvas, Paint);
        // cPaint wins when set; otherwise the existing reDrawPaint is kept, or one is built from
        // the argument.
        if (cPaint != null) {
            reDrawPaint = cPaint;
        } else if (reDrawPaint == null) {
            reDrawPaint = new SerPaint(Paint);
        }
        // range is the path bounds widened by the full stroke width on every side, so bounds
        // (10,10,50,50) with width 4 give (6,6,54,54).
        range = new SerRectF();
        mPath.computeBounds(range, false);
        range.left -= reDrawPaint.getActualStrokeWidth();
        range.right += reDrawPaint.getActualStrokeWidth();
        range.top -= reDrawPaint.getActualStrokeWidth();
        range.bottom += reDrawPaint.getActualStrokeWidth();
        if (comparisonDistance(touchSlop / 2)) {
            // The fill closes a copy back to pathStart so mPath keeps its shape. Even-odd fill
            // leaves areas that self-crossing loops enclose twice unpainted.
            if (isFill) {
                SerPaint p = new SerPaint(cPaint);
                p.setStyle(SerPaint.Style.FILL);
                SerPath fillP = new SerPath(mPath);
                fillP.lineTo(pathStart[0], pathStart[1]);
                fillP.setFillType(SerPath.FillType.EVEN_ODD);
                canvas.drawPath(fillP, p);
            } else {
                canvas.drawPath(mPath, reDrawPaint);
            }
        }
    }



    @Override
    public void draw(Canvas canvas, SerPaint serPaint) {
        if (cPaint != null) {
            drawWork(canvas, cPaint);
        } else {
            drawWork(canvas, serPaint);
        }
    }
    @Override
    public boolean getAllowFill() {//通过面积计算
        PathMeasure pathMeasure = new PathMeasure(mPath, false);
        // Overwrites pathStart and pathEnd as a side effect, and baleDraw then fills toward this
        // pathStart. Fill is allowed only when the area exceeds 5 square px.
        pathMeasure.getPosTan(0f, pathStart, null);
        pathMeasure.getPosTan(pathMeasure.getLength(), pathEnd, null);
        double area = calcuateAreaAfterClose(mPath, pathStart, pathEnd);
        return area > 5; // 设置一个阈值
    }
    public double calcuateAreaAfterClose(SerPath path, float[] start, float[] end) {
        // 创建一个新的路径，以便不修改原始路径
        SerPath closedPath = new SerPath(path);
        closedPath.lineTo(start[0], start[1]);
        double area = 0;
        List<float[]> pointsAll = extractPointsFromPath(closedPath);

        // Shoelace formula, wrapping from the last sample to the first, computed in double; abs
        // drops the winding sign. The samples (0,0), (10,0), (0,10) sum to 100, giving 50. A
        // closed outline of 5 px or less yields two samples, so the area is 0.
        if (pointsAll.size() < 3) {
            return area; // 如果点数小于三个，面积为零
        }
        // 计算多边形面积
        for (int i = 0, n = pointsAll.size(); i < n; i++) {
            float[] current = pointsAll.get(i);
            float[] next = pointsAll.get((i + 1) % n); // 目标点下一个点
            area += (double) current[0] * next[1] - (double) next[0] * current[1];
        }
        return Math.abs(area) / 2.0;
    }
    /**
     * Samples every 5 px plus the exact end. pos is reused, so each entry is a fresh copy.
     */
    private static List<float[]> extractPointsFromPath(SerPath path) {
        List<float[]> points = new ArrayList<>();
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        float[] pos = new float[2];

        float step = 5f;

        for (float distance = 0f; distance < length; distance += step) {
            pathMeasure.getPosTan(distance, pos, null);
            points.add(new float[]{pos[0], pos[1]});
        }

        // 添加终点
        pathMeasure.getPosTan(length, pos, null);
        points.add(new float[]{pos[0], pos[1]});

        return points;
    }

    private void drawWork(Canvas canvas, SerPaint serPaint) {
        super.draw(canvas, serPaint);

        SerRectF r = new SerRectF();

        drawPath.computeBounds(r, true);

        //绘制现有的轨迹
        if (mPath.pathPoints.size() > 1) {
            if (isFill) {
                SerPaint p = new SerPaint(serPaint);
                p.setStyle(SerPaint.Style.FILL);
                canvas.drawPath(drawPath, p);
            } else {
                canvas.drawPath(drawPath, serPaint);
            }

        } else {
            // A lone point gets four more points offset 0.2 to 0.5 px and a tiny diagonal contour,
            // so a tap shows as a dot. The list then holds five points, so later calls take the
            // branch above.
            if (!mPath.pathPoints.isEmpty() && mPath.pathPoints.get(0) != null) {
                //画个点
                float[] fs = mPath.pathPoints.get(0);
                mPath.addPathPoints(new float[]{fs[0] + 0.2f, fs[1] + 0.2f});
                mPath.addPathPoints(new float[]{fs[0] + 0.3f, fs[1] + 0.3f});
                mPath.addPathPoints(new float[]{fs[0] + 0.4f, fs[1] + 0.4f});
                mPath.addPathPoints(new float[]{fs[0] + 0.5f, fs[1] + 0.5f});

                mPath.moveTo(fs[0], fs[1]);
                mPath.lineTo(fs[0] + 0.2f, fs[1] + 0.2f);
                mPath.lineTo(fs[0] + 0.3f, fs[1] + 0.3f);
                mPath.lineTo(fs[0] + 0.4f, fs[1] + 0.4f);
                mPath.lineTo(fs[0] + 0.5f, fs[1] + 0.5f);
                if (isFill) {
                    SerPaint p = new SerPaint(serPaint);
                    p.setStyle(SerPaint.Style.FILL);
                    canvas.drawPath(mPath, p);
                } else {
                    canvas.drawPath(mPath, serPaint);
                }
            }
        }

    }


    @Override
    public SerRectF getRange() {
        SerRectF rectF = new SerRectF();
        if (mPath == null || mPath.pathPoints.isEmpty()) {
            if (points[0] != null) {
                rectF.set(points[0], points[1], points[2], points[3]);
            }
            return rectF;
        }

        mPath.computeBounds(rectF, false);
        //避免路径空白区域不能点击
        if ((int)rectF.left == (int) rectF.right) {
            rectF.left = rectF.left - 10;
            rectF.right = rectF.right + 10;
        }
        if ((int)rectF.top == (int) rectF.bottom) {
            rectF.top = rectF.top - 10;
            rectF.bottom = rectF.bottom + 10;
        }
        return rectF;
    }

    public void buildPathAll() {
        if (cachePoints.isEmpty()) return;
        float[] first = cachePoints.get(0);
        float[] last = cachePoints.get(cachePoints.size() - 1);
        // A last point equal in content to the first is dropped, so the replay does not end on its
        // own start.
        if (cachePoints.size() > 1 && Arrays.equals(first, last)) {
            cachePoints.remove(last);
        }

        int size = cachePoints.size();
        // The first point is sent as DOWN, the last as UP, and the rest as 2
        // (MotionEvent.ACTION_MOVE), all with stroke width 1. A single point is sent only as DOWN.
        for (int i = 0; i < size; i++) {
            float[] xys =  cachePoints.get(i);
            int state = 2;
            if (i == 0) {//起点
                state = MotionEvent.ACTION_DOWN;
            } else if (i == size - 1) {//终点
                state = MotionEvent.ACTION_UP;
            }
            setCurrent(xys[0], xys[1], state, 1);
        }
    }

    /**
     * Copies the shape with touchSlop 2, a SerPaint built from cPaint, and a new bulidId id. Path,
     * points, segments, bounds, pathStart and isFill are all copied; strokeBuilder is shared. A
     * point or path whose copy throws is skipped.
     */
    @Override
    public BaseShape clone() {
        NewCurv v = new NewCurv(2,cPaint);
        v.setId(bulidId());
        v.setRange(getRange());
        v.dx = dx;
        v.dy = dy;

        v.mPath.addPath(mPath);
        v.strokeBuilder = strokeBuilder;
        for (float[] floats : mPath.pathPoints) {
            try {
                float[] f = new float[]{floats[0], floats[1]};
                v.mPath.pathPoints.add(f);
            } catch (Exception ignore) {}
        }
        for (SerPath path : paths) {
            try {
                SerPath p = new SerPath();
                p.addPath(path);
                v.paths.add(p);
            } catch (Exception ignore) {}
        }
        v.points[0] =points[0];
        v.points[1] = points[1];
        v.points[2] =points[2];
        v.points[3] = points[3];
        v.pathStart[0] = pathStart[0];
        v.pathStart[1] = pathStart[1];
        v.isFill = this.isFill;
        return v;
    }
}
