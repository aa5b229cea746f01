/*
 * Shows a set-square overlay that is dragged and rotated like the ruler, but turns around a fixed
 * corner. Only touches that the triangle view reports as inside its shape drive the drag
 * GestureDetector. The rotate handle's RotateTouchListener turns finger motion around
 * centerX/centerY into angle deltas. Three line views get the view's rotation plus fixed offsets
 * of 0, 90 and 45 degrees, so they keep those offsets as it turns. Listeners are attached in init,
 * while positioning, pivot and line types wait for the first global layout.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.parentOriginOnScreen
import com.obnetec.whiteboard.databinding.ViewMainTriangularBinding
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.sqrt

class TriangularView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Called with this view when the exit button is tapped; if it is null, the tap does nothing.
     */
    var onClickExit: ((TriangularView) -> Unit)? = null
    /**
     * Sizes from the parent's measure specs; initLocation uses them to center the triangle.
     */
    private var mWidth = 0
    private var mHeight = 0
    private var sX = 0f
    private var sY = 0f
    private var eX = 0f
    private var eY = 0f
    /**
     * Rotation center in the parent's coordinates: the local pivot plus the view's x/y, as set by
     * setPivot.
     */
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Angle of the last rotate-handle touch around the center; the difference from the next touch
     * gives each rotation step.
     */
    private var lastAngle = 0f
    /**
     * Total rotation so far, not wrapped to 0..360.
     */
    private var currentRotation = 0f

    private val binding: ViewMainTriangularBinding = ViewMainTriangularBinding.inflate(LayoutInflater.from(context), this, true)
    private val moveListener = MoveGestureListener()
    private val moveGestureDetector = GestureDetector(context, moveListener, null, true)
    private val rotateTouchListener = RotateTouchListener()

    init {
        tag = TriangularView::class.simpleName
        background = ColorDrawable(Color.TRANSPARENT)
        viewTreeObserver.addOnGlobalLayoutListener(this)
        // The listeners only use binding views, which exist right after inflation, so they can be
        // attached before layout.
        setListener()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取父布局传来的最大宽高
        val parentWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeightSize = MeasureSpec.getSize(heightMeasureSpec)

        mWidth = parentWidthSize
        mHeight = parentHeightSize
    }

    private fun initLocation() {
        val width = binding.triangularView.width
        val height = binding.triangularView.height
        // Centers the triangle. For example, a parent 1200 wide and a triangle 500 wide give x =
        // 600 - 250 = 350.
        updateLocation(mWidth / 2f - width / 2f, mHeight / 2f - height / 2f)
        setPivot()
        // Gives endView and biasView their base angles of 90 and 45 degrees; updateRotate adds the
        // current rotation to these same offsets.
        binding.endView.setRotate(90f)
        binding.biasView.setType(DrawLineView.DrawLineType.Bias)
        binding.biasView.setRotate(45f)

    }

    override fun onGlobalLayout() {
        // Removed on the first call, so the initial setup runs only once, after child sizes are
        // known.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        initLocation()
        binding.endView.setType(DrawLineView.DrawLineType.Vertical)
    }

    /**
     * 以三角尺宽度和顶边高度处作为旋转中心
     */
    private fun setPivot() {
        // Places the pivot at the triangle's width and the height of topView, in this view's local
        // coordinates.
        centerX = binding.triangularView.width.toFloat()
        centerY = binding.topView.height.toFloat()

        pivotX = centerX
        pivotY = centerY

        // Adding the view's offset moves the center into the parent's frame. The rotate handle
        // uses the same frame after subtracting parentOriginOnScreen from raw positions. Because
        // x/y are read here, the center only follows a drag once actionUp calls this.
        centerX += x
        centerY += y

        Constant.GlobalConstant.whiteboard.drawBitmapAndbgToCanvas()
    }

    private fun updateLocation(cX: Float, cY: Float) {
        x = cX
        y = cY
    }

    private fun setListener() {
        binding.exit.setOnClickListener {
            onClickExit?.invoke(this)
        }
        binding.triangularView.setOnTouchListener { _, event ->
            val isTouchInTriangle = binding.triangularView.isTouchInTriangle(event)
            // actionUp runs on every up, whether the touch is inside the triangle or not.
            if (event.action == MotionEvent.ACTION_UP) {
                moveListener.actionUp()
            }
            if (isTouchInTriangle) {
                moveGestureDetector.onTouchEvent(event)
            } else {
                // Outside the shape the event is not consumed, so it can reach views below. An up
                // or cancel still goes to the detector so that it sees the gesture end.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    moveGestureDetector.onTouchEvent(event)
                    false
                } else {
                    false
                }
            }
        }

        binding.rotate.setOnTouchListener(rotateTouchListener)
    }

    // 限制角度在0到360度之间
    private fun clampAngle(angle: Float): Float {
        // The result has the sign of the dividend, so -90 becomes 270 and 400 becomes 40.
        var clampedAngle = angle % 360
        if (clampedAngle < 0) {
            clampedAngle += 360
        }
        return clampedAngle
    }

    // 通过触摸计算叠加旋转角度
    private fun updateRotateByDelta(deltaAngle: Float) {
        updateRotate(currentRotation + deltaAngle)
    }

    // 更新旋转角度
    private fun updateRotate(rotate: Float) {
        currentRotation = rotate
        this.rotation = rotate
        binding.topView.setRotate(rotation)
        // All three lines follow the rotation with their own offsets. For example, a rotation of
        // 30 gives topView 30, endView 120 and biasView 75.
        binding.endView.setRotate(90 + rotation)
        binding.biasView.setRotate(45 + rotation)
    }

    private fun calculateAngle(centerX: Float, centerY: Float, lastX: Float, lastY: Float): Float {
        // atan2(dy, dx) in degrees, from -180 to 180, measured from the positive x axis with y
        // pointing down.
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


    // 监听移动事件
    inner class MoveGestureListener : GestureDetector.SimpleOnGestureListener() {

        private var targetX = 0F
        private var targetY = 0F

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // The position at down plus the total raw offset since e1; raw values do not shift as
            // the view moves.
            val x = targetX + (e2.rawX - e1.rawX)
            val y = targetY + (e2.rawY - e1.rawY)
            updateLocation(x, y)
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            // Saved once per gesture as the base for every onScroll.
            targetX = this@TriangularView.x
            targetY = this@TriangularView.y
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
                    val origin = parentOriginOnScreen()
                    // Shifts the raw screen position by the values from parentOriginOnScreen, so
                    // it is compared with centerX/centerY in the same frame that setPivot uses.
                    sX = event.rawX - origin[0]
                    sY = event.rawY - origin[1]
                    lastAngle = calculateAngle(centerX, centerY, sX, sY)
                }
                MotionEvent.ACTION_UP -> {
                    setPivot()
                }
                MotionEvent.ACTION_MOVE -> {
                    val origin = parentOriginOnScreen()
                    eX = event.rawX - origin[0]
                    eY = event.rawY - origin[1]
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
