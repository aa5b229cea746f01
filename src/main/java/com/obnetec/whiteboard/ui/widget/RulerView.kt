/*
 * Shows a ruler overlay that the user can drag and rotate on the whiteboard. Dragging the ruler
 * body goes through a GestureDetector, which moves the whole view by the finger's raw offset.
 * Rotation comes from a handle: RotateTouchListener turns finger movement around centerX/centerY
 * into angle deltas and adds them to currentRotation. Setup waits for the first global layout, and
 * only then are the listeners attached and the view centered within the size saved by onMeasure.
 * When a drag or rotation ends, setPivot recomputes the rotation center and asks the shared
 * whiteboard to redraw.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnetec.umind.constant.Constant
import com.obnetec.whiteboard.databinding.ViewMianRulerBinding
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.sqrt

class RulerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Called with this view when the exit button is tapped; if it is null, the tap does nothing.
     */
    var onClickExit: ((RulerView) -> Unit)? = null
    /**
     * Sizes taken from the parent's measure specs by onMeasure; initLocation reads them to center
     * the ruler.
     */
    private var mWidth = 0
    private var mHeight = 0
    private var sX = 0f
    private var sY = 0f
    private var eX = 0f
    private var eY = 0f
    /**
     * Rotation center for the rotate handle, set by setPivot from the ruler's global visible
     * rectangle.
     */
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Angle in degrees of the last rotate-handle touch around the center, from calculateAngle; the
     * difference from the next touch gives the rotation step.
     */
    private var lastAngle = 0f
    /**
     * Total rotation applied so far. It is not wrapped, so after several turns it can grow past
     * 360 or fall below -360.
     */
    private var currentRotation = 0f

    private val binding: ViewMianRulerBinding = ViewMianRulerBinding.inflate(LayoutInflater.from(context), this, true)
    private val moveListener = MoveGestureListener()
    private val moveGestureDetector = GestureDetector(context, moveListener, null, true)
    private val rotateTouchListener = RotateTouchListener()

    init {
        tag = RulerView::class.simpleName
        // The listener removes itself on its first call, so the setup in onGlobalLayout runs only
        // once.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun setListener() {
        binding.exit.setOnClickListener {
            onClickExit?.invoke(this)
        }

        // Every ACTION_UP ends a drag by resetting the pivot, even when no scroll happened; the
        // touch listener returns the detector's result.
        binding.rulerView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                moveListener.actionUp()
            }
            moveGestureDetector.onTouchEvent(event)
        }

        binding.rotate.setOnTouchListener(rotateTouchListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取父布局传来的最大宽高
        val parentWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeightSize = MeasureSpec.getSize(heightMeasureSpec)

        mWidth = parentWidthSize
        mHeight = parentHeightSize
    }

    override fun onGlobalLayout() {
        // Child sizes are only known after layout, which is why listeners and the starting
        // position are set here.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        setListener()
        initLocation()
    }

    private fun initLocation() {
        val width = binding.rulerView.width
        val height = binding.rulerView.height
        // Centers the ruler in the parent. For example, a parent 1000 wide and a ruler 400 wide
        // give x = 500 - 200 = 300.
        updateLocation(mWidth / 2f - width / 2f, mHeight / 2f - height / 2f)
        setPivot()
    }

    /**
     *  获取控件在屏幕中的中心点，作为默认旋转中心点
     */
    private fun setPivot() {
        val pos = IntArray(2)
        binding.rulerView.getLocationInWindow(pos)
        centerX = binding.rulerView.width / 2f
        centerY = (binding.rulerView.height + 30) / 2f

        // A local pivot makes View.rotation turn the view around this point.
        pivotX = centerX
        pivotY = centerY

        val rect = Rect()
        binding.rulerView.getGlobalVisibleRect(rect)
        // Replaces the local values with the center of the ruler's global visible rectangle; the
        // rotate handle measures its touch angles against this point.
        centerX = rect.centerX().toFloat()
        centerY = rect.centerY().toFloat()

        Constant.GlobalConstant.whiteboard.drawBitmapAndbgToCanvas()
    }

    private fun updateLocation(cX: Float, cY: Float) {
        x = cX
        y = cY
    }

    // 通过触摸计算叠加旋转角度
    private fun updateRotateByDelta(deltaAngle: Float) {
        updateRotate(currentRotation + deltaAngle)
    }

    // 更新旋转角度
    private fun updateRotate(rotate: Float) {
        currentRotation = rotate
        this.rotation = rotate
        // Passes the same angle to drawLine, so it stays in step with the view's rotation.
        binding.drawLine.setRotate(rotation)
    }

    private fun calculateAngle(centerX: Float, centerY: Float, lastX: Float, lastY: Float): Float {
        // atan2(dy, dx) gives -180..180 degrees from the positive x axis. Because screen y grows
        // downward, a rising angle means a clockwise turn.
        val radians = atan2((lastY - centerY).toDouble(), (lastX - centerX).toDouble())
        return Math.toDegrees(radians).toFloat()
    }

    /**
     * 计算两条线段之间的角度
     */
    private fun calculateAngleBetweenLines(
        startX: Float, startY: Float,
        endX: Float, endY: Float,
        centerX: Float, centerY: Float
    ): Float {
        val center = PointF(centerX, centerY)
        val start = PointF(startX, startY)
        val end = PointF(endX, endY)

        val vector1 = PointF(start.x - center.x, start.y - center.y)
        val vector2 = PointF(end.x - center.x, end.y - center.y)

        val dotProduct = vector1.x * vector2.x + vector1.y * vector2.y
        val crossProduct = vector1.x * vector2.y - vector1.y * vector2.x

        val magnitude1 = sqrt((vector1.x * vector1.x + vector1.y * vector1.y).toDouble()).toFloat()
        val magnitude2 = sqrt((vector2.x * vector2.x + vector2.y * vector2.y).toDouble()).toFloat()

        val angle = acos(dotProduct / (magnitude1 * magnitude2)).let { acosAngle ->
            abs(Math.toDegrees(acosAngle.toDouble()).toFloat()).let {
                it * if (crossProduct > 0) { 1f } else { -1f }
            }.run { if (isNaN()) 0f else this }
        }

        // 确保角度为正数
        return angle.let { clampAngle(it) }
    }

    // 限制角度在0到360度之间
    private fun clampAngle(angle: Float): Float {
        // Kotlin's % keeps the sign of the dividend, so -30 stays -30 and is then lifted to 330;
        // 725 becomes 5.
        var clampedAngle = angle % 360
        if (clampedAngle < 0) {
            clampedAngle += 360
        }
        return clampedAngle
    }

    // 监听移动事件
    inner class MoveGestureListener : GestureDetector.SimpleOnGestureListener() {

        private var targetX = 0F
        private var targetY = 0F

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Raw coordinates are screen-based and do not shift when the view moves. Adding the
            // total offset since e1 (the down event) to the position at down therefore avoids
            // drift.
            val x = targetX + (e2.rawX - e1.rawX)
            val y = targetY + (e2.rawY - e1.rawY)
            updateLocation(x, y)
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            // The start position is saved once per gesture, so onScroll always adds the full
            // offset to it instead of piling up steps.
            targetX = this@RulerView.x
            targetY = this@RulerView.y
            return true
        }

        fun actionUp() {
            setPivot()
        }
    }

    //监听旋转事件
    inner class RotateTouchListener : OnTouchListener {

        private var currentAngle = 0f
        private var deltaAngle = 0f

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            // Touches with more than one finger on the handle are neither handled nor consumed.
            if (event.pointerCount > 1) {
                return false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    sX = event.rawX
                    sY = event.rawY
                    // Stores the finger's starting angle; nothing rotates on down.
                    lastAngle = calculateAngle(centerX, centerY, sX, sY)
                }
                MotionEvent.ACTION_UP -> {
                    setPivot()
                }
                MotionEvent.ACTION_MOVE -> {
                    eX = event.rawX
                    eY = event.rawY
                    currentAngle = calculateAngle(centerX, centerY, eX, eY)

                    // 计算角度变化
                    deltaAngle = currentAngle - lastAngle
                    // 更新上一次的角度值
                    lastAngle = currentAngle
                    // 限制角度变化范围为 -180 到 180
                    if (deltaAngle > 180) {
                        deltaAngle -= 360
                    } else if (deltaAngle < -180) {
                        deltaAngle += 360
                    }
                    updateRotateByDelta(deltaAngle)
                }
            }
            return true
        }
    }
}
