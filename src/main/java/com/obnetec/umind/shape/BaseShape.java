/*
 * Holds the state shared by the drawn shapes: setCurrent records each touch point as start, last
 * and current and grows the bounding range, while draw and baleDraw cache a copy of the paint. The
 * transform methods are empty, for subclasses to override. rebuildGLLine samples mPath at a
 * spacing set by the stroke width into GL coordinates held by glLine, which drawTo renders. Public
 * fields hold links to other shapes (mother, brothers, children), ids and boolean flags.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.entity.PathPoint;
import com.obnetec.umind.inter.Shapable;
import com.obnetec.umind.inter.ShapesInterface;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPathMeasure;
import com.obnetec.umind.serialization.SerPointF;
import com.obnetec.umind.serialization.SerRectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class BaseShape implements ShapesInterface, Shapable,Serializable, Cloneable
{
    protected final static long serialVersionUID = 1l;
    protected final String TAG = getClass().getName();
    private boolean isStart = false;
    private int action, mIndex;
    public String mId;
    public String tag = "";
    public int color,id;
    /**
     * mid and end are set only on the first touch; last takes the previous current on each call.
     */
    private SerPointF start = new SerPointF();
    private SerPointF last = new SerPointF();
    private SerPointF current = new SerPointF();
    private SerPointF mid = new SerPointF();
    private SerPointF end = new SerPointF();
    /**
     * Starts as an empty rect at the origin. The first touch point collapses it onto that point,
     * and handleRange then only widens it.
     */
    protected SerRectF range = new SerRectF();

    public SerPaint cPaint;

    public SerPath mPath;


    List<PathPoint> pathMeasureList = new ArrayList<PathPoint>();
    List<SerPath> pathList = new ArrayList<SerPath>();
    SerPathMeasure pathMeasure = new SerPathMeasure();

    //标记是否能继续删除
    public boolean canContinueRemove = false;
    public BaseShape mother = null;
    public BaseShape leftBrother = null;
    public BaseShape rightBrother = null;
    public boolean isMother = false;
    public List<BaseShape> childsList = new ArrayList<BaseShape>();

    public long times = Long.MIN_VALUE;


    public long eraseIDtag = Long.MIN_VALUE;

    public long createIndex = Long.MIN_VALUE;

    public long groupID = Long.MIN_VALUE;
    public boolean isDel = false;
    public boolean isFill = false;

    // 标记该笔迹属于第几层
    public int z = 0;

    public boolean isInForm = false;

    // 绘制轨迹点的间隔
    int PATH_MEASURE_SPACE = 10;


    /**
     * Shallow copy from Object.clone: the copy shares range, mPath, the touch points and every
     * list with this shape.
     */
    public @Override BaseShape clone() {
        BaseShape line = null;
        try{
            line = (BaseShape) super.clone();
        }catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return line;
    }

    /**
     * Stores the reference itself, so later handleRange calls on this shape widen the caller's
     * rect.
     */
    public void setRange(SerRectF range){
        this.range = range;
    }

    /**
     * Passing false makes the next setCurrent treat its point as the first touch.
     */
    public void setStart(boolean s)
    {
        this.isStart = s;
    }

    @Override
    public void translate(float cx, float cy)
    {

    }

    @Override
    public void scale(float cx, float cy , float centerx ,float centery){

    }

    @Override
    public void setRotate(float degrees, float px, float py) {

    }

    @Override
    public void mirror(boolean vertical, float px, float py){

    }

    @Override
    public void draw(Canvas canvas, SerPaint cPaint)
    {
        if (cPaint != null)
        {
            // 设置缓存画笔
            if (this.cPaint != cPaint)
            {
                this.cPaint = new SerPaint(cPaint);
            }
        }
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint cPaint)
    {
        if (cPaint != null)
        {
            // 设置缓存画笔
            if (this.cPaint != cPaint)
            {
                this.cPaint = new SerPaint(cPaint);
            }
        }
    }

    public SerPaint getCachePaint()
    {
        return cPaint;
    }


    @Override
    public void setCurrent(float x, float y, int action, float density)
    {
        this.action = action;
        // Seeds start, mid and end and collapses range onto the first point; later calls only
        // widen range. Points (10,20) then (5,30) give left 5, top 20, right 10, bottom 30.
        if (!isStart)
        {
            start.set(x, y);
            mid.set(x, y);
            end.set(x, y);
            range.left = x;
            range.top = y;
            range.right = x;
            range.bottom = y;
            isStart = true;
        }
        // On the first call last takes the old current, which is (0,0) for a new shape.
        last.set(current.x, current.y);
        current.set(x, y);
        handleRange(x, y);
    }



    public int getAction()
    {
        return action;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    @Override
    public boolean getAllowFill()
    {
        return false;
    }

    @Override
    public SerPointF getCurrent()
    {
        return this.current;
    }

    /**
     * Replaces the object itself; later setCurrent calls write into the given point.
     */
    public void setCurrent(SerPointF tmp){
        this.current = tmp;
    }

    @Override
    public PointF getLast()
    {
        return this.last;
    }

    @Override
    public SerPointF getStart()
    {
        return this.start;
    }

    public void setStart(SerPointF tmp){
        this.start = tmp;
    }

    @Override
    public boolean isStart()
    {
        return this.isStart;
    }




    @Override
    public SerRectF getRange()
    {
        return this.range;
    }

    @Override
    public boolean comparisonDistance(float dp)
    {
        // 范围的对角线长度不小于dp时才绘制
        double mLength = Math.sqrt(Math.pow(range.right - range.left, 2) + Math.pow(range.bottom - range.top, 2));
        // A 3 by 4 range has a diagonal of 5, so dp 5 passes and dp 5.1 fails.
        return mLength >= dp;
    }

    @Override
    public PointF getMid()
    {
        return mid;
    }

    public SerPointF getEnd()
    {
        return end;
    }

    /**
     * Uses <= and >= so each edge only moves outward; a point inside range changes nothing.
     */
    private void handleRange(float x, float y)
    {
        if (x <= this.range.left)
        {
            this.range.left = x;
        }
        if (y <= this.range.top)
        {
            this.range.top = y;
        }
        if (x >= this.range.right)
        {
            this.range.right = x;
        }
        if (y >= this.range.bottom)
        {
            this.range.bottom = y;
        }
    }

    /**
     * Samples mPath into a new GLLineSavingMemory: the paint comes from cPaint, else from the
     * current glLine; with neither, it returns and keeps the old glLine.
     */
    public void rebuildGLLine() {
        SerPaint curr = null;
        if (cPaint != null) {
            curr = new SerPaint(cPaint);
        } else if (glLine != null && glLine.paint != null) {
            curr = new SerPaint(glLine.paint);
        }
        if (curr == null){
            return;
        }
        glLine = new GLLineSavingMemory();
        glLine.setPaint(curr);

        Path outPut = new Path();
        Matrix matrix = new Matrix();
        // Scales a copy of mPath by glScale/2 about the screen centre into outPut; mPath itself is
        // not changed.
        matrix.postScale(Constant.OpenGLConstant.glScale / 2, Constant.OpenGLConstant.glScale / 2, Constant.GlobalConstant.WIDTH/2, Constant.GlobalConstant.HEIGHT/2);
        mPath.transform(matrix, outPut);
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(outPut, false);
        float mLength = pathMeasure.getLength();

        float PATH_MEASURE_SPACE;
        // Spacing is 15/strokeWidth when that exceeds 1, else 2: width 5 gives 3, while width 20
        // gives 0.75, so 2 is used. A width of 0 gives infinity, so only the point at 0 is
        // sampled.
        if (15 / curr.getStrokeWidth() > 1) {
            PATH_MEASURE_SPACE = 15 / curr.getStrokeWidth();
        } else {
            PATH_MEASURE_SPACE = 2;
        }

        // 按间隔沿曲线取点，转换为GL坐标
        float[] position = new float[2];
        // An empty path has length 0 and adds no points.
        for (float i = 0; i < mLength; i += PATH_MEASURE_SPACE) {
            float start = i;
            pathMeasure.getPosTan(start, position, null);

            // Both axes divide by HEIGHT, which keeps the aspect ratio, and y is negated since
            // screen y grows downward. HEIGHT 1000, position (500,250) and zero renderer offsets
            // give (2,-1).
            float glX = position[0] / Constant.GlobalConstant.HEIGHT * 4 - Constant.OpenGLConstant.openGLRenderer.dx;
            float glY = -position[1] / Constant.GlobalConstant.HEIGHT * 4 + Constant.OpenGLConstant.openGLRenderer.dy;
            glLine.drawLine(glX, glY);
        }
    }

    ////////**glline相关  start***////////////
    public GLLineSavingMemory glLine = null;

    public GLBitmap glBitmap = null;

    ////////**glline相关 end***////////////
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int id) {
        mIndex = id;
    }


    public Float dx = 0f, dy = 0f;
    public int miniMargin = Integer.MIN_VALUE;

    public boolean moved = true, deleted = true, copied = true, zoom = true
            , rotate = true,movedCopy = false;


    public int getMiniMargin() {
        return miniMargin;
    }

    public void setMiniMargin(int miniMargin) {
        this.miniMargin = miniMargin;
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isCopied() {
        return copied;
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
    }

    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void  drawTo (GL10 gl) {
        // Draws nothing until a glLine exists.
        if(glLine != null){
            glLine.drawTo(gl);
        }
    }

    public static String bulidId() {
        // Millisecond time joined with a random number in [1000,1010): time 123 and random 0.5
        // give "123" + "1004.5" = "1231004.5".
        return System.currentTimeMillis()+""+(Math.random()*9+1000);
    }
}
