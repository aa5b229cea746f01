/*
 * Drives an eraser stroke on the whiteboard from touch events. ACTION_DOWN locks the surface,
 * resets the DrawFBUtil eraser state, picks the stamp bitmap and records shape history.
 * ACTION_MOVE stamps that bitmap into specialBg and posts the touched rectangle to the hill
 * manager. ACTION_UP or ACTION_CANCEL clears the eraser list and then, on the handler, rebuilds
 * the shapes, redraws and unlocks. Stamp sizes come from five preset drawables picked by a
 * touch-size scale. eraserHandler must be set before a stroke for the whiteboard to receive
 * updates.
 */
package com.obnetec.umind.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.view.MotionEvent
import com.blankj.utilcode.util.LogUtils
import com.tallavan.jnidrawfb.DrawFBUtil
import com.tallavan.jnidrawfb.DrawFrameBuffer
import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.view.Whiteboard
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * 描述:擦除动作管理
 */
class EraserManagerKt(val context: Context, val whiteboard: Whiteboard) {
    // 旋转中心点
    private val centerPoint: PointF = PointF()
    // 上次记录的点
    private val preMovePointF = PointF()
    // 当前的点
    private val curMovePointF = PointF()
    // 擦除图片
    private val defEraserBitmap = loadEraserBitmap(R.drawable.eraser100)
    /**
     * Stamp used by every move; replaced on each onEraserInit.
     */
    private var eraserBitmap: Bitmap
    /**
     * Fallback stamp that touchScaleChange returns for a null touchMajor.
     */
    private var eraserBitmapOrigin: Bitmap
    /**
     * Written only by calculateRotation.
     */
    private var eraserMatrix: Matrix
    /**
     * True from onEraserInit until the up/cancel handling finishes.
     */
    private var enableEraser = false
    private val touchView: Whiteboard
    // 添加不同尺寸的橡皮擦位图
    private val eraserBitmap100 by lazy { loadEraserBitmap(R.drawable.eraser100) }
    private val eraserBitmap150 by lazy { loadEraserBitmap(R.drawable.eraser150) }
    private val eraserBitmap200 by lazy { loadEraserBitmap(R.drawable.eraser200) }
    private val eraserBitmap250 by lazy { loadEraserBitmap(R.drawable.eraser250) }
    private val eraserBitmap300 by lazy { loadEraserBitmap(R.drawable.eraser300) }
    /**
     * Target that DrawFBUtil.eraser stamps into on each move.
     */
    var specialBg: Bitmap = Bitmap.createBitmap(
        Constant.GlobalConstant.WIDTH,
        Constant.GlobalConstant.HEIGHT,
        Bitmap.Config.ARGB_8888
    )//背景
    var drawBitmap: Bitmap = Bitmap.createBitmap(
        Constant.GlobalConstant.WIDTH,
        Constant.GlobalConstant.HEIGHT,
        Bitmap.Config.ARGB_8888
    )

    private fun loadEraserBitmap(resId: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, resId,
            BitmapFactory.Options().apply {
                // inScaled false keeps the drawable's pixel size independent of screen density.
                inScaled = false
                inMutable = false
                inPreferredConfig = Bitmap.Config.ARGB_8888
            })
    }

    init {
        eraserMatrix = Matrix()
        // 加载图片
        eraserBitmap = loadEraserBitmap(R.drawable.eraser100)
        // Reading the lazy property here loads eraser100 at construction.
        eraserBitmapOrigin = eraserBitmap100
        touchView = whiteboard
    }
    fun enableEraser(): Boolean {
        return enableEraser
    }
    /**
     * When null, moves skip the hill manager and up skips the redraw, only unlocking.
     */
    var eraserHandler: Handler? = null
    fun onTouchEvent(event: MotionEvent) {
        // 单指
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The lock taken here is released by onEraserUp on ACTION_UP or ACTION_CANCEL.
                DrawFrameBuffer.lockSurfaceFlingerNow(true)
                // No touchMajor is passed, so this path always uses defEraserBitmap.
                onEraserInit(event.x, event.y)
                //记录中心点
                centerPoint[event.x] = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                onEraserMove(event.x, event.y,eraserHandler)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onEraserUp(event.action,eraserHandler)
            }

        }
    }

    private fun setEraserBitmap(touchMaJor: Float?) {
        // Null keeps the default 100 stamp; otherwise a preset is chosen by scale.
        eraserBitmap = if(touchMaJor==null){
            defEraserBitmap
        }else{
            touchScaleChange(touchMaJor)
        }
    }
    //调整橡皮擦图片
    private fun touchScaleChange(touchMajor: Float?): Bitmap   {
        if (touchMajor == null) {
            return eraserBitmapOrigin // 如果 touchMajor 为 null，返回默认图片
        }
        // getEraserScale converts touch size into a scale factor.
        val finalScale = PenManagerKit.penManager.touchRange.getEraserScale(touchMajor)

        // 根据最终scale选择合适的预设尺寸
        val scaleRange = when {
            finalScale <= 1.0f -> 100
            finalScale <= 2.0f -> 150
            finalScale <= 3.0f -> 200
            finalScale <= 4.0f -> 250
            else -> 300
        }

        LogUtils.d("EraserScale", "finalScale: $finalScale, scaleRange: $scaleRange")
        return getEraserBitmapForScale(scaleRange)
    }

    /**
     * Any size outside the five presets falls back to the 100 stamp.
     */
    private fun getEraserBitmapForScale(scaleRange: Int): Bitmap  {
        LogUtils.d("EraserScale", "Getting eraser bitmap for scale: $scaleRange")
        return when (scaleRange) {
            100 -> eraserBitmap100
            150 -> eraserBitmap150
            200 -> eraserBitmap200
            250 -> eraserBitmap250
            300 -> eraserBitmap300
            else -> eraserBitmap100
        }
    }

    /**
     * 初始化擦除
     */
    fun onEraserInit(x: Float, y: Float, touchMajor: Float? = null) {
        // Clears the cover left by the previous stroke before a new one starts.
        DrawFBUtil.prevEraserCover = null
        DrawFBUtil.initEraser()
        setEraserBitmap(touchMajor)
        enableEraser = true

        // History is recorded before the stroke's first erase changes anything.
        touchView.shapeManager.makeHistory()
    }

    //获取橡皮擦返回的矩形框体
    fun getEraserRect(): Rect {
        return Rect(0, 0, eraserBitmap.width, eraserBitmap.height)
    }
    /**
     * 擦除中
     */
    fun onEraserMove(x: Float, y: Float,handler: Handler?) {
        // Computed from the same point and bitmap as the stamp below, so the posted rectangle
        // matches the erased area.
        val rect: RectF = DrawFBUtil.getEraserRect(
            x,
            y,
            eraserBitmap
        )

        DrawFBUtil.eraser(
            eraserBitmap,
            specialBg,
            x.toInt(), y.toInt(),
            2
        )

        if(handler!=null){
            // Handler.post runs on the handler's looper thread; the lambda captures this move's
            // rect.
            handler.post {
                whiteboard.mHillManager.eraser(rect)
            }
        }
    }

    fun onEraserUp(action: Int, handler: Handler?) {
        //清空重画列表
        DrawFBUtil.eraserClear()
        // With a null handler, the eraser is disabled and the surface lock released right here.
        if(handler!=null){
            // Posted on the same handler as the move updates, so it runs after every queued
            // rectangle has been applied.
            handler.post {
                //刷新结束 显现结果
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    enableEraser = false
                    // Order matters: rebuild allList, repaint the canvas, push it to the surface,
                    // and only then release the lock so the final frame shows.
                    touchView.mHillManager.getBaseShapes(touchView.allList)
                    touchView.shapeManager.invalidate(touchView.canvas, touchView)
                    touchView.drawToSurfaceNoBlur(touchView.holder)
                    DrawFrameBuffer.lockSurfaceFlinger(false)
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            enableEraser = false
            DrawFrameBuffer.lockSurfaceFlinger(false)
        }


    }

    /**
     * 根据两指位置计算旋转角度并旋转橡皮擦矩阵
     */
    private fun calculateRotation(event: MotionEvent) {
        centerPoint[event.x] = event.y
        curMovePointF[event.getX(1)] = event.getY(1)
        val a = distance4PointF(
            centerPoint,
            preMovePointF
        )
        val b = distance4PointF(
            preMovePointF,
            curMovePointF
        )
        val c = distance4PointF(
            centerPoint,
            curMovePointF
        )
        var cosB = (a * a + c * c - b * b) / (2 * a * c)
        // Float rounding can push cosB just above 1, where acos returns NaN.
        if (cosB >= 1) {
            cosB = 1f
        }
        var angleB = radianToDegree(
            acos(cosB.toDouble()).toFloat().toDouble()
        )
        val pVec = PointF(
            preMovePointF.x - centerPoint.x,
            preMovePointF.y - centerPoint.y
        )
        val cVec = PointF(
            curMovePointF.x - centerPoint.x,
            curMovePointF.y - centerPoint.y
        )
        // The cross product's sign gives the turn direction; the example above gives
        // 10·10−0·0=100, so the angle stays positive.
        val r = pVec.x * cVec.y - pVec.y * cVec.x
        if (r < 0) {
            angleB = -angleB
        }
        // A zero a or c makes 0/0, and cosB below −1 gives NaN from acos; both skip the rotation.
        if (!angleB.isNaN()) {
            DrawFrameBuffer.lockSurfaceFlinger(true)
            eraserMatrix.reset()
            eraserMatrix.setRotate((angleB.toFloat()), centerPoint.x, centerPoint.y)
            onEraserInit(event.x, event.y)
            DrawFrameBuffer.lockSurfaceFlingerNow(false)
        }
    }

    /**
     * @return two point`s distance
     */
    private fun distance4PointF(p1: PointF, p2: PointF): Float {
        val disX = p2.x - p1.x
        val disY = p2.y - p1.y
        // Example: (0,0) to (3,4) gives 5.
        return sqrt(disX * disX + disY * disY.toDouble())
            .toFloat()
    }

    /**
     * Radian to Degree
     *
     * @param radian
     * @return degree
     */
    private fun radianToDegree(radian: Double): Double {
        // Example: π radians gives 180.
        return radian * 180.0 / Math.PI
    }
}
