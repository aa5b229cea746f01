/*
 * Draws an arrow from the first touch point to the latest: setCurrent records the points, and each
 * draw rebuilds mPath as a shaft and a triangular head and fills it once the touch range is big
 * enough. Scale, translate, rotate and mirror transform mPath in place through the shared
 * cacheMatrix. All but rotate then copy the path bounds into scaleRect and points, which getRange
 * can fall back on.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPathEffect;
import com.obnetec.umind.serialization.SerRectF;

public class Arrow extends BaseShape
{
    private SerPaint mPaint;
    private SerPath cachePath;
    public SerMatrix cacheMatrix;
    private float touchSlop = 0;
    private SerPathEffect cPathEffect;
    public SerPaint reDrawPaint;


    /**
     * Running translate totals; these hide BaseShape's dx and dy of the same name.
     */
    public Float   dx = 0.0f, dy= 0.0f;
    public SerRectF scaleRect = new SerRectF();
    /**
     * Set by whichever of scale or translate runs first: scale stores the bounds before its
     * transform, translate the bounds after it.
     */
    private SerRectF beforeRectF = null;
    /**
     * Left, top, right and bottom of mPath's bounds; entries stay null until scale, translate or
     * mirror runs.
     */
    public Float[] points = new Float[4];

    public Arrow(float touchSlop)
    {
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new  SerMatrix();
        cPathEffect = new SerPathEffect();
    }

    public Arrow(float touchSlop, SerPaint cPaint)
    {
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new  SerMatrix();
        cPathEffect = new SerPathEffect();
        this.cPaint = new SerPaint(cPaint);
    }
    @Override
    public void scale(float cx, float cy , float centerx ,float centery) {
        if(beforeRectF == null){
            beforeRectF = new SerRectF();
            mPath.computeBounds(beforeRectF, false);
        }
        // Scales about the pivot, x' = centerx + cx*(x - centerx): cx 2 with centerx 100 moves x
        // 110 to 120.
        cacheMatrix.setScale(cx, cy, centerx, centery);
        mPath.transform(cacheMatrix);
        //TODO 修正图片的图形支持缩放
        mPath.computeBounds(scaleRect, false);

        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
    }
    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        cacheMatrix.setTranslate(dx, dy);
        mPath.transform(cacheMatrix);
        mPath.computeBounds(scaleRect, false);
        //TODO 修正图片的图形支持移动
        if(beforeRectF == null){
            beforeRectF = new SerRectF();
            mPath.computeBounds(beforeRectF, false);
        }

        this.dx+=dx;
        this.dy+=dy;

        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;

    }
    @Override
    public void setRotate(float degrees, float px, float py) {
        // Leaves scaleRect and points unrefreshed.
        cacheMatrix.setRotate(degrees, px, py);
        mPath.transform(cacheMatrix);
        //TODO 修正图片的图形支持旋转

    }

    private void setPoint(){

        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
    }


    @Override
    public void mirror(boolean vertical, float px, float py) {
        setPoint();
        float left  = points[0];
        float right = points[2];
        float top   = points[1];
        float bottom= points[3];

        Matrix copyMatrix = new Matrix();
        // After reset, postConcat leaves cacheMatrix equal to the flip; a horizontal flip about px
        // 50 maps x 70 to 30.
        cacheMatrix.reset();
        if (vertical) {
            copyMatrix.setScale(1, -1, px, py);
        } else {
            copyMatrix.setScale(-1, 1, px, py);
        }
        cacheMatrix.postConcat(copyMatrix);
        mPath.transform(cacheMatrix);
        setPoint();

        //TODO 修正图片的图形支持镜像

    }

    @Override
    public void setCurrent(float x, float y, int action,float density) {


        // First touch: the base call seeds start and range, and mPath restarts at the point.
        // Density is ignored; 1 is passed on.
        if (!isStart())
        {
            super.setCurrent(x, y, action, 1);
            mPath.reset();
            mPath.moveTo(x, y);
            mPath.setPathPoints(new float[]{x, y});

        }
        else
        {
            super.setCurrent(x, y, action, 1);

            float currentX = getCurrent().x;
            float currentY = getCurrent().y;

            mPath.setPathPoints(new float[]{currentX, currentY});
        }
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint)
    {
        super.baleDraw(canvas, paint);
        reDrawPaint = new SerPaint(paint);
        // range now comes from mPath's bounds, not from the touch points that draw uses.
        mPath.computeBounds(range, false);
        if (comparisonDistance(touchSlop / 2))
        {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(mPath, paint.setStrokeWidth());
            paint.setStyle(Paint.Style.STROKE);
        }

    }
    @Override
    public void draw(Canvas canvas, SerPaint paint)
    {
        super.draw(canvas, paint);

        PointF start = getStart();
        PointF current = getCurrent();


        ////////////////构建外框路径//////////////
        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        paint.setPathEffect(PathEffects.getDashLine(2));
        cachePath.reset();
        // Each corner is pushed out by half the stroke width: start (100,100), current (50,40) and
        // width 10 give corners (105,105), (105,35), (45,35), (45,105).
        if(start.x >= current.x){
            if(start.y >= current.y){
                cachePath.moveTo(start.x+strokeWidth/2, start.y+strokeWidth/2);
                cachePath.lineTo(start.x+strokeWidth/2, current.y-strokeWidth/2);
                cachePath.lineTo(current.x-strokeWidth/2, current.y-strokeWidth/2);
                cachePath.lineTo(current.x-strokeWidth/2, start.y+strokeWidth/2);
            }else{
                cachePath.moveTo(start.x+strokeWidth/2, start.y-strokeWidth/2);
                cachePath.lineTo(start.x+strokeWidth/2, current.y+strokeWidth/2);
                cachePath.lineTo(current.x-strokeWidth/2, current.y+strokeWidth/2);
                cachePath.lineTo(current.x-strokeWidth/2, start.y-strokeWidth/2);
            }
        }else{
            if(start.y >= current.y){
                cachePath.moveTo(start.x-strokeWidth/2, start.y+strokeWidth/2);
                cachePath.lineTo(start.x-strokeWidth/2, current.y-strokeWidth/2);
                cachePath.lineTo(current.x+strokeWidth/2, current.y-strokeWidth/2);
                cachePath.lineTo(current.x+strokeWidth/2, start.y+strokeWidth/2);
            }else{
                cachePath.moveTo(start.x-strokeWidth/2, start.y-strokeWidth/2);
                cachePath.lineTo(start.x-strokeWidth/2, current.y+strokeWidth/2);
                cachePath.lineTo(current.x+strokeWidth/2, current.y+strokeWidth/2);
                cachePath.lineTo(current.x+strokeWidth/2, start.y-strokeWidth/2);
            }
        }
        cachePath.close();
        // Swaps the dash for cPathEffect, which the paint keeps after draw returns.
        setLineTypePathEffect(paint);

        //恢复画笔
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        mPath.reset();




        // 箭头长度
        float _40Wight = strokeWidth*2;
        float _20Wight = _40Wight/2;
        if(_40Wight<=40){
            _40Wight = 40;
        }

        // (a, b) is the head's base, _40Wight back from the tip along the shaft. Start (0,0),
        // current (100,0), width 10: D is 100, the base is (60,0), and the wings are (60,-20) and
        // (60,20).
        float L = current.x - start.x;
        float H = current.y - start.y;
        double D = Math.sqrt(L*L + H*H);
        float a = (float) (current.x - _40Wight*L/D);
        float b = (float) (current.y - _40Wight*H/D);
        float A = a - start.x;
        float B = b - start.y;
        double C = Math.sqrt(A*A + B*B);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // With start equal to current, D is 0 and a, b are NaN, so only a moveTo is kept.
        if (D > 0) {
            mPath.moveTo(start.x, start.y);
            mPath.lineTo(a, b);
            mPath.lineTo((float)(a+(_20Wight*2)*B/C), (float)(b-(_20Wight*2)*A/C));
            mPath.lineTo(current.x, current.y);
            mPath.lineTo((float)(a-(_20Wight*2)*B/C), (float)(b+(_20Wight*2)*A/C));
            mPath.lineTo(a,b);
        } else {
            mPath.moveTo(start.x, start.y);
        }


        mPaint = new SerPaint(paint);
        mPaint.setStrokeWidth(paint.getStrokeWidth()/1.5f);

        // range is still the touch-point range here, so drags with a diagonal under touchSlop/2
        // draw nothing.
        if (comparisonDistance(touchSlop / 2))
        {
            canvas.drawPath(mPath, paint.setStrokeWidth());
        }
        paint.setStyle(Paint.Style.STROKE);

    }



    /**
     * Puts this shape's SerPathEffect on the given paint, replacing its effect.
     */
    protected void setLineTypePathEffect(Paint cPaint)
    {
        cPaint.setPathEffect(cPathEffect);
    }

    @Override
    public SerRectF getRange() {
        SerRectF rect = new SerRectF();
        // Each call returns a new rect; without mPath it uses points, or range when no transform
        // has filled them.
        if(mPath != null){
            mPath.computeBounds(rect, false);
            return rect;
        }else{
            if(points[0] == null){
                return range;
            }
            rect.set(points[0], points[1], points[2], points[3]);
            return rect;
        }


    }
    @Override
    public BaseShape clone() {
        // The copy gets a new id, this shape's range, the dx/dy totals, a paint copy and the path
        // geometry; touchSlop is fixed at 2.
        Arrow line = new Arrow(2, cPaint);
        line.setId(BaseShape.bulidId());
        line.setRange(this.getRange());
        line.dx = this.dx;
        line.dy = this.dy;
        line.mPath.addPath(this.mPath);
        return line;
    }
}
