/*
 * Provides a protractor overlay that the user can move and rotate and whose two arms can be
 * tilted. It shows the angle between the arms and can stamp that angle onto the shared whiteboard.
 * Dragging mainView moves the whole overlay through a GestureDetector. The rotate handle turns it
 * about a pivot near the protractor's base. A horizontal drag on either arm tilts it within
 * -90..90 degrees. setPivot keeps centerX/centerY in parent coordinates, and both rotation and
 * drawLine rely on them, so it runs again after every move or rotation ends. The first global
 * layout centres the view once.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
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
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.shape.ProtractorShape
import com.obnetec.umind.shape.ProtractorTextData
import com.obnetec.whiteboard.databinding.ViewMainProtractorBinding
import com.obnetec.whiteboard.ktx.dp
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class ProtractorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {
    private val binding: ViewMainProtractorBinding =
        ViewMainProtractorBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * These are the sizes from the latest measure specs. initLocation uses them to centre
     * mainView.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    var onClickExit: ((ProtractorView) -> Unit)? = null
    private val moveListener = MoveGestureListener()
    private val moveGestureDetector =
        GestureDetector(context, moveListener, null, true)
    private val rotateTouchListener = RotateTouchListener()
    private val drawPaint = SerPaint()
    private val path = SerPath()
    /**
     * This radius is passed to ProtractorTextData when the angle is stamped onto the whiteboard.
     */
    private val drawRadius = 100f.dp


    init {
        tag = ProtractorView::class.simpleName
        // 背景设置为透明色
        background = ColorDrawable(android.graphics.Color.TRANSPARENT)
        viewTreeObserver.addOnGlobalLayoutListener(this)
        initPaint()
        setListener()
    }

    private fun setListener() {
        binding.exit.setOnClickListener { onClickExit?.invoke(this) }
        binding.mainView.setOnTouchListener { v, event ->
            when (event.action) {
                // ACTION_UP is checked before the detector sees the event, so the pivot is
                // recomputed for the overlay's new position once a drag ends.
                MotionEvent.ACTION_UP -> {
                    moveListener.actionUp()

                }
            }
            // The detector's result is returned. Because onDown returns true, the rest of the
            // gesture keeps arriving here.
            moveGestureDetector.onTouchEvent(event)
        }
        binding.rotate.setOnTouchListener(rotateTouchListener)
        binding.arrowStart.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    arrowStartStartX = event.x
                    arrowStartStartY = event.y
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val xL = event.x - arrowStartStartX
                    // The distance is taken from the ACTION_DOWN point, not from the last move, so
                    // each move event adds another step. The step is 10 degrees beyond 100 px (not
                    // dp) and 0.1 degrees otherwise. For example, at rotation 85 a finger 150 px
                    // to the right gives 95, which is clamped to 90.
                    if (Math.abs(xL) > 6.dp) {
                        val cosR = if (Math.abs(xL) > 100f) 10f else 0.1f
                        val cos = if (xL > 0) 1 * cosR else -1 * cosR
                        var newR = binding.arrowStart.rotation + cos
                        if (newR > 90) newR = 90f
                        if (newR < -90) newR = -90f
                        binding.arrowStart.rotation = newR
                        showRotationText()
                    }
                    true
                }
                else -> false
            }
        }
        // This follows the same stepping and clamping rules as arrowStart, applied to the other
        // arm.
        binding.arrowEnd.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    arrowEndStartX = event.x
                    arrowEndStartY = event.y
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val xL = event.x - arrowEndStartX
                    if (Math.abs(xL) > 6.dp) {
                        val cosR = if (Math.abs(xL) > 100f) 10f else 0.1f
                        val cos = if (xL > 0) 1 * cosR else -1 * cosR
                        var newR = binding.arrowEnd.rotation + cos
                        if (newR > 90) newR = 90f
                        if (newR < -90) newR = -90f
                        binding.arrowEnd.rotation = newR
                        showRotationText()
                    }
                    true
                }
                else -> false
            }
        }
        binding.drawView.setOnClickListener {
            // The angle is drawn before exit is invoked, so the owner may remove the view
            // afterwards.
            drawLine()
            onClickExit?.invoke(this)
        }
    }

    private fun showRotationText() {
        // The arm spread is the larger rotation minus the smaller one. For example, arrowEnd at 30
        // and arrowStart at -45 show 75.0°.
        val angle =
            binding.arrowEnd.rotation.coerceAtLeast(binding.arrowStart.rotation) - kotlin.math.min(
                binding.arrowEnd.rotation,
                binding.arrowStart.rotation
            )
        binding.textInfo.text = "${String.format("%.1f", angle)}°"
    }

    /**
     * centerX/centerY hold the rotation centre in parent coordinates, set by setPivot. sX/sY and
     * eX/eY are the down and latest touch points of a rotate gesture.
     */
    private var centerX = 0f
    private var centerY = 0f
    private var sX = 0f
    private var eX = 0f
    private var sY = 0f
    private var eY = 0F
    private var hasDraw = false
    private var downRotation = 0f
    /**
     * Each move sets rotation to the rotation at ACTION_DOWN plus the angle swept since then,
     * around the point that setPivot stored.
     */
    inner class RotateTouchListener : OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates are offset by parentOriginOnScreen, so the touch
                    // points can be compared with centerX/centerY.
                    val origin = parentOriginOnScreen()
                    sX = event.rawX - origin[0]
                    sY = event.rawY - origin[1]
                    // The rotation at touch-down is kept, so each move applies the total angle
                    // swept since then instead of accumulating small deltas.
                    downRotation = rotation
                    hasDraw = true
                }

                MotionEvent.ACTION_MOVE -> {
                    val origin = parentOriginOnScreen()
                    eX = event.rawX - origin[0]
                    eY = event.rawY - origin[1]
                    val k = calculateAngleBetweenLines(sX, sY, eX, eY, centerX, centerY)

                    updateRotate(downRotation + k)
                }

                MotionEvent.ACTION_UP -> {
                    // Recomputes the centre and refreshes the whiteboard once the rotation ends.
                    setPivot()
                    hasDraw = false
                }
            }
            return true

        }
    }

    /**
     * Returns the signed angle from center→start to center→end. The size comes from acos of the
     * normalised dot product and the sign from the cross product. For example, center (0,0), start
     * (10,0) and end (0,10) give dot 0 and cross 100, so the result is +90. With y pointing down
     * that is clockwise, the same direction as View.rotation.
     */
    private fun calculateAngleBetweenLines(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        centerX: Float,
        centerY: Float
    ): Float {
        // 计算点积
        val center = PointF(centerX, centerY);
        val start = PointF(startX, startY)
        val end = PointF(endX, endY)
        val vector1 = PointF(start.x - center.x, start.y - center.y);
        val vector2 = PointF(end.x - center.x, end.y - center.y);
        val dotProduct = vector1.x * vector2.x + vector1.y * vector2.y
        val crossProduct = vector1.x * vector2.y - vector1.y * vector2.x
        val length1 = sqrt((vector1.x * vector1.x + vector1.y * vector1.y).toDouble()).toFloat()
        val length2 = sqrt((vector2.x * vector2.x + vector2.y * vector2.y).toDouble()).toFloat()
        val angle =
            abs(Math.toDegrees(acos(dotProduct / (length1 * length2)).toDouble()).toFloat())
        // 计算夹角的正方向
        var result = 0f
        // When the cross product is exactly 0, the angle is given a negative sign, so a half turn
        // comes out as -180.
        if (crossProduct > 0) {
            result = angle * 1f;
        } else {
            result = angle * -1f;
        }
        // A zero-length vector, or a cosine pushed past ±1 by float rounding, makes acos yield
        // NaN. Such cases become 0, so the overlay does not rotate.
        return if (!result.isNaN()) result else 0f
    }

    /**
     * The stroke, colour and text size set here are used by ProtractorShape when the angle is
     * stamped.
     */
    private fun initPaint() {
        drawPaint.style = Paint.Style.STROKE
        drawPaint.strokeWidth = 1f.dp
        drawPaint.color = Color.WHITE
        drawPaint.textSize = 10f.dp
        drawPaint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 记录控件的宽高，供初始定位使用
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun onGlobalLayout() {
        // The listener removes itself, so initLocation runs only on the first layout pass.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        initLocation()
    }

    private fun updateLocation(tX: Float, tY: Float) {
        x = tX
        y = tY
    }

    private fun updateRotate(rotate: Float) {
        this.rotation = rotate
    }

    private fun initLocation() {
        val width = binding.mainView.width
        val height = binding.mainView.height
        // For example, mWidth 1000 and a mainView width of 400 place the view at x = 300.
        val x = mWidth / 2f - width / 2f
        val y = mHeight / 2f - height / 2f
        updateLocation(x, y)
        setPivot()
        setArrowStartViewPivot()
        setArrowEndViewPivot()
    }

    private fun setPivot() {
        // Assumes protractorView is centred vertically in mainView. With heights 600 and 400, top
        // is 100 and centerY is 500 minus 10dp.
        val top = (binding.mainView.height - binding.protractorView.height) / 2f
        // 设置为中心点
        centerX = binding.mainView.width / 2f
        // 设置旋转中心点
        centerY = top + binding.protractorView.height - 10.dp
        // The pivot is local to this view. centerX/centerY are then shifted by x/y to give the
        // same point in parent coordinates.
        pivotX =
            centerX
        pivotY =
            centerY
        // 转化屏幕坐标系定义为中心点
        centerX += x
        centerY += y
        // Redraws the shared whiteboard after each reposition.
        Constant.GlobalConstant.whiteboard.drawBitmapAndbgToCanvas()
    }

    private fun setArrowStartViewPivot() {
        // Each arm turns about its horizontal middle, 10dp above its bottom edge.
        val pivotX = binding.arrowStart.width / 2f
        val pivotY = binding.arrowStart.height - 10f.dp
        binding.arrowStart.pivotX = pivotX
        binding.arrowStart.pivotY = pivotY
    }

    private fun setArrowEndViewPivot() {
        val pivotX = binding.arrowEnd.width / 2f
        val pivotY = binding.arrowEnd.height - 10f.dp
        binding.arrowEnd.pivotX = pivotX
        binding.arrowEnd.pivotY = pivotY
    }

    private var arrowStartStartX = 0F
    private var arrowStartStartY = 0F
    private var arrowEndStartX = 0F
    private var arrowEndStartY = 0F

    /**
     * onDown records the overlay position. onScroll then sets the position to that value plus the
     * total raw displacement since the first event, ignoring distanceX/distanceY, so rounding
     * errors do not build up over the drag.
     */
    inner class MoveGestureListener : GestureDetector.SimpleOnGestureListener() {
        private var targetX = 0f
        private var targetY = 0f
        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            val xL = e2.rawX - e1.rawX
            val yL = e2.rawY - e1.rawY

            val tX = targetX + xL
            val tY = targetY + yL
            updateLocation(tX, tY)
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            targetX = x
            targetY = y
            return true
        }

        fun actionUp() {
            setPivot()
        }

    }


    private fun drawLine() {
        val whiteboard =  Constant.GlobalConstant.whiteboard
        val canvas = whiteboard.canvas
        // An arm's rotation minus 90 plus the overlay's rotation gives its canvas angle. For
        // example, an arm at 0 on an overlay rotated 30 gives -60.
        val startAngle =  binding.arrowStart.rotation - 90f + rotation
        val endAngle =  binding.arrowEnd.rotation - 90f + rotation
        val maxValue = max(startAngle,endAngle)
        val minValue = min(startAngle, endAngle)
        // This equals the spread shown by showRotationText, because the same overlay rotation is
        // added to both angles.
        val offsetAngle = maxValue - minValue
        val text = "${String.format("%.1f", offsetAngle)}°"
        val data = ProtractorTextData(
            text, centerX, centerY, startAngle, endAngle, drawRadius, binding.arrowStart.height.toFloat()
        )
        val shape = ProtractorShape( data,drawPaint)
        shape.paint = drawPaint
        shape.drawLine()
        // A history entry is made before the shape is pushed, then the shape is drawn onto the
        // whiteboard canvas and the canvas is copied to its surface.
        whiteboard.shapeManager.makeHistory()
        whiteboard.shapeManager.push(shape)
        shape.draw(canvas!!, drawPaint)
        whiteboard.drawToSurface(whiteboard.holder)
    }
}
