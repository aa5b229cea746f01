/*
 * Places a bitmap on a canvas or an OpenGL surface and keeps it in step with move, scale, rotate
 * and mirror edits. Each transform is post-applied to cacheMatrix, which both drawing paths read.
 * points and rawPoints hold an axis-aligned box, and mPath outlines that box as a closed
 * rectangle. range is refreshed from the bitmap's matrix-mapped corners on translate, scale and
 * getRange. The bitmap and its paint are transient, so bytes holds the PNG encoding that is
 * serialized instead.
 */
package com.obnetec.umind.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.blankj.utilcode.util.LogUtils;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerRectF;

import java.io.ByteArrayOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class BitmapShape extends BaseShape{

    /**
     * PNG encoding of cacheBitmap; it stays null when a loadBytes constructor is given false,
     * until setBytes is called.
     */
    public byte[] bytes;
    public SerMatrix cacheMatrix;
    public float scaleX;
    public float scaleY;

    public SerRectF scaleRect = null;
    /**
     * Box as left, top, right, bottom; its elements stay null until setPoints or setRotate fills
     * them, which is why translate checks element 0 first.
     */
    public Float[] points = new Float[4];
    public Float[] rawPoints = new Float[4];
    /**
     * Nine values in Android Matrix order, written by every transform and by clone.
     */
    public float[] mImageMatrix = new float[9];

    public transient Paint bitmapPaint = new Paint(1);
    public transient Bitmap cacheBitmap;

    public BitmapShape(Bitmap cacheBitmap) {
        this.cacheBitmap = cacheBitmap;
        cacheMatrix = new SerMatrix();
        mPath = new SerPath();
        scaleRect = new SerRectF();
        LogUtils.i("调用了待优化方法");
        // Encodes the whole bitmap to PNG during construction, so the cost grows with image size;
        // the loadBytes constructors can defer this to setBytes.
        bytes = getBytesFromBitmap(cacheBitmap);
        bitmapPaint.setAntiAlias(true);
    }

    public BitmapShape(Bitmap cacheBitmap,Matrix matrix) {
        this.cacheBitmap = cacheBitmap;
        cacheMatrix = new SerMatrix(matrix);
        mPath = new SerPath();
        scaleRect = new SerRectF();
        bytes = getBytesFromBitmap(cacheBitmap);
        bitmapPaint.setAntiAlias(true);
    }

    public BitmapShape(Bitmap cacheBitmap,Matrix matrix,Boolean loadBytes) {
        this.cacheBitmap = cacheBitmap;
        cacheMatrix = new SerMatrix(matrix);
        mPath = new SerPath();
        scaleRect = new SerRectF();
        // loadBytes is unboxed, so it must not be null.
        if (loadBytes)
            bytes = getBytesFromBitmap(cacheBitmap);
        bitmapPaint.setAntiAlias(true);
    }

    public BitmapShape(byte[] bytes) {
        // BitmapFactory returns null for data it cannot decode, which leaves cacheBitmap null
        // while bytes still holds the input.
        this.cacheBitmap = getBitmapFromArrayBytes(bytes);
        cacheMatrix = new SerMatrix();
        mPath = new SerPath();
        scaleRect = new SerRectF();
        this.bytes = bytes;
        bitmapPaint.setAntiAlias(true);
    }

    public BitmapShape(Bitmap cacheBitmap,Boolean loadBytes) {
        this.cacheBitmap = cacheBitmap;
        cacheMatrix = new SerMatrix();
        mPath = new SerPath();
        scaleRect = new SerRectF();
        if (loadBytes)
            bytes = getBytesFromBitmap(cacheBitmap);
        bitmapPaint.setAntiAlias(true);
    }

    @Deprecated
    public BitmapShape(byte[] bytes,Matrix matrix) {
        this.cacheBitmap = getBitmapFromArrayBytes(bytes);
        cacheMatrix = new SerMatrix(matrix);
        mPath = new SerPath();
        scaleRect = new SerRectF();
        this.bytes = bytes;
        bitmapPaint.setAntiAlias(true);
    }

    public void setBytes() {
        this.bytes = getBytesFromBitmap(cacheBitmap);
    }

    private byte[] getBytesFromBitmap(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0 and the image is not
        // degraded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0,out);
        return out.toByteArray();
    }

    private Bitmap getBitmapFromArrayBytes(byte[] bytes){
        Bitmap bt=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bt;
    }

    /**
     * Sets both boxes to the same rectangle; scale and mirror unbox these elements, so they need
     * this call (or setRotate for points) first.
     */
    public void setPoints(float left, float top, float right, float bottom) {
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = bottom;
        rawPoints[0] = left;
        rawPoints[1] = top;
        rawPoints[2] = right;
        rawPoints[3] = bottom;
        // The outline runs from top-left round to top-left and is closed, so its exact bounds put
        // scaleRect equal to the box.
        mPath.reset();
        mPath.moveTo(left, top);
        mPath.lineTo(right, top);
        mPath.lineTo(right, bottom);
        mPath.lineTo(left,bottom );
        mPath.lineTo(left, top);
        mPath.close();
        mPath.computeBounds(scaleRect,true);
    }

    @Override
    public void translate(float dx, float dy) {
        // Every transform snapshots the matrix into mImageMatrix (the last step), which is what a
        // reload restores.
        cacheMatrix.postTranslate(dx,dy);
        if (points[0]!=null){
            points[0] += dx;
            points[1] += dy;
            points[2] += dx;
            points[3] += dy;
        }
        if (rawPoints[0]!=null){
            rawPoints[0] += dx;
            rawPoints[1] += dy;
            rawPoints[2] += dx;
            rawPoints[3] += dy;
        }
        // Uses the bitmap corners mapped through the updated matrix, not points, so any rotation
        // already in the matrix is included.
        scaleRect.set(getMatrixBitmapRect());
        this.range.set(scaleRect);
        this.dx += dx;
        this.dy += dy;
        if (points[0]!=null)
            drawPath();
        cacheMatrix.getValues(mImageMatrix);
    }

    @Override
    public void mirror(boolean flag, float mx, float my) {
        // The pivot is the centre of rawPoints, not mx and my; rawPoints must be set, since these
        // elements are unboxed.
        float centerX = (rawPoints[0] + rawPoints[2]) / 2;
        float centerY = (rawPoints[1] + rawPoints[3]) / 2;
        Matrix matrix = new Matrix();
        if(flag) {
            // flag true negates y (top to bottom); false negates x (left to right).
            matrix.setScale(1, -1, centerX, centerY);
        } else {
            matrix.setScale(-1, 1, centerX, centerY);
        }
        cacheMatrix.postConcat(matrix);
        mPath.transform(matrix);
        mPath.computeBounds(scaleRect,false);
        // A flip about the box's own centre maps that box onto itself, and this method leaves
        // points unchanged, so drawPath rebuilds the outline from them.
        drawPath();
        cacheMatrix.getValues(mImageMatrix);
    }

    @Override
    public void setRotate(float angles, float mx, float my) {
        cacheMatrix.postRotate(angles,mx,my);
        // points become the axis-aligned bounds of the rotated bitmap; rawPoints keep the previous
        // box, and mPath and range are left as they were.
        SerRectF serRectF = getMatrixBitmapRect();
        points[0] = serRectF.left;
        points[1] = serRectF.top;
        points[2] = serRectF.right;
        points[3] = serRectF.bottom;
        cacheMatrix.getValues(mImageMatrix);
    }

    @Override
    public void scale(float scaleWidth, float scaleHeight, float mx, float my) {
        // Only a pivot of exactly 0,0 selects the pivot-relative box update; any other pivot
        // selects setPointsScale.
        scale(scaleWidth,scaleHeight,mx,my,(mx == 0 && my == 0));
    }

    public void scale(float scaleWidth, float scaleHeight, float mx, float my,boolean isCenterScale) {
        cacheMatrix.postScale(scaleWidth,scaleHeight,mx,my);
        if (isCenterScale){
            setPointsCenterScale(scaleWidth,scaleHeight,mx,my);
        }else{
            setPointsScale(scaleWidth,scaleHeight,mx,my);
        }
        // The outline follows the new points, then range is taken from the matrix, so the drawn
        // bitmap and its range are based on the same scale.
        drawPath();
        scaleRect.set(getMatrixBitmapRect());
        this.range.set(scaleRect);
        cacheMatrix.getValues(mImageMatrix);
    }

    /**
     * Scales the box about the pivot, as the matrix does. For example, 0,0,100,50 at factor 2
     * about its centre becomes -50,-25,150,75. rawPoints are overwritten with the same box.
     */
    private void setPointsCenterScale(float scaleWidth, float scaleHeight, float mx, float my){
        float d_x = 0,d_y = 0;
        RectF rawPoint = new RectF(points[0],
                points[1],
                points[2],
                points[3]);
        PointF centerPoint = new PointF(rawPoint.centerX(),rawPoint.centerY());
        // The centre moves away from the pivot by the scale.
        d_x = (centerPoint.x - mx) * (scaleWidth - 1);
        d_y = (centerPoint.y - my) * (scaleHeight - 1);
        // Example about pivot 0,0 at factor 2: box 10,10,30,20 has centre 20,15, so d_x is 20, d_y
        // is 15, half sizes are 20 and 10, and the box becomes 20,20,60,40.
        float width = rawPoint.width() * scaleWidth / 2;
        float height = rawPoint.height() * scaleHeight / 2;
        points[0] = centerPoint.x - width + d_x;
        points[1] = centerPoint.y - height + d_y;
        points[2] = centerPoint.x + width + d_x;
        points[3] = centerPoint.y + height + d_y;
        rawPoints[0] = centerPoint.x - width + d_x;
        rawPoints[1] = centerPoint.y - height + d_y;
        rawPoints[2] = centerPoint.x + width + d_x;
        rawPoints[3] = centerPoint.y + height + d_y;
    }

    private void setPointsScale(float scaleWidth, float scaleHeight, float mx, float my){
        // Pins the box's left edge to mx and its bottom to my, with the scaled height extending
        // upward. For example, box 0,0,100,50 at factor 2 with pivot 10,60 becomes 10,-40,210,60.
        float width = points[2] - points[0];
        float height = points[3] - points[1];

        points[0] = mx;
        points[1] = my - height * scaleHeight;
        points[2] = mx + width * scaleWidth;
        points[3] = my;

        width = rawPoints[2] - rawPoints[0];
        height = rawPoints[3] - rawPoints[1];

        rawPoints[0] = mx;
        rawPoints[1] = my - height * scaleHeight;
        rawPoints[2] = mx + width * scaleWidth;
        rawPoints[3] = my;
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint cPaint) {
        // Bounds are taken from mPath before drawing, so scaleRect follows the outline rather than
        // the matrix here.
        super.baleDraw(canvas, cPaint);
        mPath.computeBounds(scaleRect,true);
        canvas.drawBitmap(cacheBitmap,cacheMatrix,bitmapPaint);
    }

    /**
     * Axis-aligned bounds of the bitmap under cacheMatrix, found as the min and max of its four
     * mapped corners. For a 100 by 50 bitmap rotated 90 degrees about 0,0, the corners map to 0,0,
     * 0,100, -50,100 and -50,0, giving -50,0,0,100. The int casts truncate toward zero, so 10.9
     * becomes 10 and -0.7 becomes 0.
     */
    private SerRectF getMatrixBitmapRect() {
        SerRectF rect = new SerRectF();
        float[] matrixBitmapPoints = {
                0,0,
                cacheBitmap.getWidth(),0,
                cacheBitmap.getWidth(),cacheBitmap.getHeight(),
                0,cacheBitmap.getHeight()
        };
        cacheMatrix.mapPoints(matrixBitmapPoints);
        rect.left =(int)Math.min(
                Math.min(
                Math.min(matrixBitmapPoints[0],matrixBitmapPoints[2]),
                matrixBitmapPoints[4]),
                matrixBitmapPoints[6]);
        rect.top = (int) Math.min(
                Math.min(
                        Math.min(matrixBitmapPoints[1],matrixBitmapPoints[3]),
                        matrixBitmapPoints[5]),
                matrixBitmapPoints[7]);
        rect.right = (int)Math.max(
                Math.max(
                        Math.max(matrixBitmapPoints[0],matrixBitmapPoints[2]),
                        matrixBitmapPoints[4]),
                matrixBitmapPoints[6]);
        rect.bottom = (int)Math.max(
                Math.max(
                        Math.max(matrixBitmapPoints[1],matrixBitmapPoints[3]),
                        matrixBitmapPoints[5]),
                matrixBitmapPoints[7]);
        return rect;
    }

    /**
     * Rebuilds the outline from points as a closed rectangle; every element of points must be set.
     */
    private void drawPath() {
        mPath.reset();
        mPath.moveTo(points[0],points[1]);
        mPath.lineTo(points[2],points[1]);
        mPath.lineTo(points[2],points[3]);
        mPath.lineTo(points[0],points[3]);
        mPath.lineTo(points[0],points[1]);
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        // Draws only the bitmap through the matrix, with no outline.
        canvas.drawBitmap(cacheBitmap,cacheMatrix,bitmapPaint);
    }

    @Override
    public String toString() {
        return "BitmapShape{" +
                "id:" + getId() +
                ",index:" + getIndex() +
                ", cacheMask=" + cacheMatrix +
                ", dx=" + dx +
                ", dy=" + dy +
                ", range=" + range +
                '}';
    }

    @Override
    public void drawTo(GL10 gl) {
        // The GL quad is built once from the matrix at first draw; later draws only reload the
        // texture when it is not yet loaded.
        if (glBitmap==null){
            float[] values = new float[9];
            cacheMatrix.getValues(values);
            glBitmap = new GLBitmap(getRectF(values));
            glBitmap.loadGLTexture(gl,cacheBitmap);
        }else{
            if (!glBitmap.loadTextured)
                glBitmap.loadGLTexture(gl,cacheBitmap);
        }

        // Texturing is turned on around the quad and the vertex and colour arrays are switched
        // back on afterwards.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        glBitmap.draw(gl);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    }

    private RectF getRectF(float[] values){
        Path path = new Path();
        // Entries 2 and 5 are the matrix translation, so the bitmap-sized rectangle starts at the
        // shape's offset.
        float x0 = 0f + values[2], y0 = 0 + values[5],
                x1 = x0 + cacheBitmap.getWidth(),y1 = y0,
                x2 = x1,y2 = y1 + cacheBitmap.getHeight(),
                x3 = x0,y3 = y2;

        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x0, y0);

        Matrix matrix = new Matrix();
        // Entries 0 and 4 are the x and y scale, applied about the top-left corner; rotation and
        // skew entries are not read. For example, translation 10,20, scale 2 and a 100 by 50
        // bitmap give 10,20,210,120.
        matrix.postScale(values[0],values[4],values[2],values[5]);
        path.transform(matrix);

        Matrix matrix2 = new Matrix();
        // Then scales the whole rectangle by half of glScale about the screen centre.
        matrix2.postScale(Constant.OpenGLConstant.glScale / 2.0F, Constant.OpenGLConstant.glScale / 2.0F,
                Constant.GlobalConstant.WIDTH / 2.0F, Constant.GlobalConstant.HEIGHT / 2.0F);
        path.transform(matrix2);

        RectF rectF = new RectF();
        path.computeBounds(rectF,false);
        return rectF;
    }


    @Override
    public void rebuildGLLine() {
        float[] values = new float[9];
        cacheMatrix.getValues(values);
        // Replaces the quad with one built from the current matrix; drawTo loads its texture while
        // loadTextured is false.
        glBitmap = new GLBitmap(getRectF(values));
    }

    @Override
    public SerRectF getRange() {
        // The field is kept in step, so what callers write through it is kept until the next call.
        range = getMatrixBitmapRect();
        return range;
    }

    @Override
    public BaseShape clone() {
        // The copy shares cacheBitmap and skips the PNG encode, so its bytes stay null until
        // setBytes; it gets a fresh id from bulidId.
        BitmapShape cShape = new BitmapShape(cacheBitmap,cacheMatrix,false);
        cShape.setId(bulidId());
        cShape.setRange(getRange());
        cShape.dx = this.dx;
        cShape.dy = this.dy;
        // New arrays so later transforms on one shape do not move the other's box.
        Float[] pCopy = new Float[4];
        Float[] rPCopy = new Float[4];
        pCopy[0] = points[0];
        pCopy[1] = points[1];
        pCopy[2] = points[2];
        pCopy[3] = points[3];
        rPCopy[0] = rawPoints[0];
        rPCopy[1] = rawPoints[1];
        rPCopy[2] = rawPoints[2];
        rPCopy[3] = rawPoints[3];
        cShape.points = pCopy;
        cShape.rawPoints = rPCopy;
        cShape.cacheMatrix.getValues(cShape.mImageMatrix);
        return cShape;
    }
}
