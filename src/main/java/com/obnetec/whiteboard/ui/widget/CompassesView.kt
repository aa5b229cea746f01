/*
 * Draws a compass tool whose two legs hinge at a head and whose whole body turns about the tip of
 * the right leg, and reports each gesture to a CompassListener. The legs and their adjust handles
 * rotate about the head center, while rootLayout rotates about the right leg tip. updatePivots
 * recomputes both sets of pivots and shifts rootLayout's translation so that a pivot change does
 * not make the drawing jump. The rotate handle turns rootLayout by the finger's angle change
 * around that tip, the two adjust handles open or close one leg by the finger's angle change
 * around the head, and the head and legs drag the whole body. The pivot math needs measured
 * children, so it runs in posted tasks after construction and after size changes.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.obnetec.whiteboard.databinding.LayoutUmindToolsCompassesBinding
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class CompassesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * With attachToParent set to true, the inflated views become children of this view, so
     * rootLayout's transform moves, turns and offsets the whole tool at once.
     */
    private val binding = LayoutUmindToolsCompassesBinding.inflate(
        LayoutInflater.from(context), this, true)
    private val rootLayout: ConstraintLayout = binding.main
    private val ivCompassesLeft: ImageView = binding.compassesLeft
    private val ivCompassesRight: ImageView = binding.compassesRight
    private val ivHead: ImageView = binding.head
    private val viewRotateHandle: View = binding.rotate
    private val viewAdjustHandle: View = binding.adjustRadius
    private val viewAdjustRightHandle: View = binding.adjustRadiusRight


    /**
     * Raw screen touch and rootLayout translation, captured on ACTION_DOWN by any of the three
     * drag listeners. ACTION_MOVE offsets from these values, not from the previous event, so
     * rounding does not build up over a drag.
     */
    private var initialTouchXForViewDrag = 0f
    private var initialTouchYForViewDrag = 0f
    private var initialRootTranslationX = 0f
    private var initialRootTranslationY = 0f

    /**
     * Rotation-handle state. lastTouchAngleRad is the finger's angle around the right leg tip at
     * the previous event, and currentRootRotation takes rootLayout.rotation when a rotation
     * gesture ends.
     */
    private var initialTouchXForRotation = 0f
    private var initialTouchYForRotation = 0f
    private var currentRootRotation = 0f
    private var lastTouchAngleRad = 0f
    /**
     * Both adjust handles share this field: the finger's angle relative to the reference axis at
     * the previous event, normalized to (-π, π].
     */
    private var lastProcessedRelativeAngleRad = 0f
    /**
     * Angle of the axis from the head center to the right leg tip. It is fixed on ACTION_DOWN and
     * kept for the rest of the gesture.
     */
    private var initialReferenceAngleForRadiusRad = 0f

    /**
     * Cached results in rootLayout-local pixels. The calculate helpers return these while the
     * views they need have zero size, so both points are (0,0) until the first measured layout.
     */
    private var headPivotPointInRootLayout = PointF(0f,0f)
    private var rotationPivotPointInRootLayout = PointF(0f,0f)


    /**
     * Opening angles of the legs, in degrees. The left leg's rotation is visualSeparationRadius
     * and the right leg's is the negative of visualSeparationRadiusRight. Both values are clamped
     * to minRadius..maxRadius, which is 0..180 as written.
     */
    private var visualSeparationRadius = 0f
    private var visualSeparationRadiusRight = 0f
    private var minRadius = 0f
    private val maxRadius = 180f

    /**
     * Every callback is made through ?., so with no listener the gestures still move the tool but
     * nothing is reported.
     */
    private var compassListener: CompassListener? = null
    init {
        // The posted task runs after the first layout pass, when the children have sizes and
        // positions. Until then the pivot helpers only return their stored values.
        post {
            updatePivots()
            updateLeftLegVisualRotation()
        }

        // The listeners are installed right away. They read geometry again on each event, so they
        // do not depend on the posted pivot update having run.
        setupRotation()
        setupRadiusAdjustment()
        setupRightRadiusAdjustment()
        setupViewDrag()
        binding.exit.setOnClickListener {
            compassListener?.onexit()
        }
        // Forcing left-to-right keeps start/end constraints from mirroring in a right-to-left
        // locale, so the left and right legs stay on the sides the pivot math expects.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Children are laid out for the new size after this callback, so the pivots are recomputed
        // in a posted task rather than inline.
        post {
            updatePivots()
            updateLeftLegVisualRotation()
        }
    }

    /**
     * The order of steps matters. The head center must be stored first, because
     * calculateRightLegTipPivotInRootLayout reads headPivotPointInRootLayout. The leg pivots are
     * set after rootLayout's pivot has moved.
     */
    private fun updatePivots() {
        // 1. 计算并存储 headPivotPointInRootLayout (这是 head 在 rootLayout 的 0,0 坐标系下的位置)
        headPivotPointInRootLayout = calculateHeadPivotInRootLayout()

        // 2. 更新 rootLayout 的 pivot，使其旋转中心在 calculateRightLegTipPivotInRootLayout() 处
        val oldRootPivotX = rootLayout.pivotX
        // The old pivot is read before it is overwritten, because the translation correction below
        // needs the difference between the old and new pivots.
        val oldRootPivotY = rootLayout.pivotY
        rotationPivotPointInRootLayout = calculateRightLegTipPivotInRootLayout()
        val newRootPivotX = rotationPivotPointInRootLayout.x
        val newRootPivotY = rotationPivotPointInRootLayout.y
        rootLayout.pivotX = newRootPivotX
        rootLayout.pivotY = newRootPivotY

        // 3. 如果 rootLayout 当前有旋转，则校准 translation 以维持视觉位置
        if (rootLayout.rotation != 0f) {
            // A view is drawn at pivot + R(p − pivot) + translation, so moving the pivot by delta
            // shifts the image by delta − R·delta. Adding that amount to the translation keeps
            // every point in place. Example at 90°: delta (10,0) rotates to (0,10), so the
            // translation grows by (10,−10).
            val angleRad = Math.toRadians(rootLayout.rotation.toDouble()).toFloat()
            val cosTheta = cos(angleRad)
            val sinTheta = sin(angleRad)
            val deltaX = oldRootPivotX - newRootPivotX
            val deltaY = oldRootPivotY - newRootPivotY
            val rotatedDeltaX = deltaX * cosTheta - deltaY * sinTheta
            val rotatedDeltaY = deltaX * sinTheta + deltaY * cosTheta
            rootLayout.translationX += (deltaX - rotatedDeltaX)
            rootLayout.translationY += (deltaY - rotatedDeltaY)
        }

        // 4. 更新子 View (腿部和手柄) 的 pivot，使其都绕 headPivotPointInRootLayout 旋转
        // 子 View 的 pivot 相对于其自身左上角
        if (ivCompassesLeft.width > 0 && ivCompassesLeft.height > 0) {
            val childLeftInRootLayout = ivCompassesLeft.left + ivCompassesLeft.translationX
            val childTopInRootLayout = ivCompassesLeft.top + ivCompassesLeft.translationY
            ivCompassesLeft.pivotX = headPivotPointInRootLayout.x - childLeftInRootLayout
            ivCompassesLeft.pivotY = headPivotPointInRootLayout.y - childTopInRootLayout
        }
        if (ivCompassesRight.width > 0 && ivCompassesRight.height > 0) {
            val childLeftInRootLayout = ivCompassesRight.left + ivCompassesRight.translationX
            val childTopInRootLayout = ivCompassesRight.top + ivCompassesRight.translationY
            ivCompassesRight.pivotX = headPivotPointInRootLayout.x - childLeftInRootLayout
            ivCompassesRight.pivotY = headPivotPointInRootLayout.y - childTopInRootLayout
        }
        if (viewAdjustHandle.width > 0 && viewAdjustHandle.height > 0) {
            val childLeftInRootLayout = viewAdjustHandle.left + viewAdjustHandle.translationX
            val childTopInRootLayout = viewAdjustHandle.top + viewAdjustHandle.translationY
            viewAdjustHandle.pivotX = headPivotPointInRootLayout.x - childLeftInRootLayout
            viewAdjustHandle.pivotY = headPivotPointInRootLayout.y - childTopInRootLayout
        }
        if (viewAdjustRightHandle.width > 0 && viewAdjustRightHandle.height > 0) {
            val childLeftInRootLayout = viewAdjustRightHandle.left + viewAdjustRightHandle.translationX
            val childTopInRootLayout = viewAdjustRightHandle.top + viewAdjustRightHandle.translationY
            viewAdjustRightHandle.pivotX = headPivotPointInRootLayout.x - childLeftInRootLayout
            viewAdjustRightHandle.pivotY = headPivotPointInRootLayout.y - childTopInRootLayout
        }
    }

    // 计算 head 中心在 rootLayout (0,0坐标系) 中的位置
    private fun calculateHeadPivotInRootLayout(): PointF {
        // Example: left 30, translationX 0 and width 40 give x = 50. Because left and top are
        // relative to rootLayout, the result ignores rootLayout's own rotation.
        return if (ivHead.width > 0 && ivHead.height > 0) {
            // head 的中心 = head.left/top + head.translationX/Y + (head.width/height)/2
            // 因为 head.left/top 是相对于 rootLayout 的原点，translation 也是 rootLayout 坐标系下的偏移
            val headCenterXInRoot = ivHead.left + ivHead.translationX + ivHead.width / 2f
            val headCenterYInRoot = ivHead.top + ivHead.translationY + ivHead.height / 2f
            PointF(headCenterXInRoot, headCenterYInRoot)
        } else {
            // Fallback: 如果 ivHead 尺寸不可用，使用上一次的值
            headPivotPointInRootLayout
        }
    }

    // 计算右腿尖在 rootLayout (0,0坐标系) 中的位置，它将作为新的旋转中心
    private fun calculateRightLegTipPivotInRootLayout(): PointF {
        // The tip is the bottom-center of the right leg, (width/2, height) from its top-left
        // corner. The helper takes the vector from the head center to that point, rotates it the
        // way the leg is rotated, and adds it back to the head center.
        if (ivCompassesRight.width > 0 && ivCompassesRight.height > 0 &&
            ivHead.width > 0 && ivHead.height > 0 && (headPivotPointInRootLayout.x != 0f || headPivotPointInRootLayout.y != 0f || ivHead.width != 0)) { // 确保 head 的数据已初始化

            val currentHeadPivot = headPivotPointInRootLayout

            val rightLegWidthBeforeRotation = ivCompassesRight.width / 2f
            val rightLegHeightBeforeRotation = ivCompassesRight.height.toFloat()

            // 获取 ivCompassesRight 在 rootLayout 坐标系下的左上角
            val rightLegLeftInRoot = ivCompassesRight.left + ivCompassesRight.translationX
            val rightLegTopInRoot = ivCompassesRight.top + ivCompassesRight.translationY

            // 计算 right leg pivot (currentHeadPivot) 相对于其左上角的相对坐标
            val relPivotX = currentHeadPivot.x - rightLegLeftInRoot
            val relPivotY = currentHeadPivot.y - rightLegTopInRoot

            // 计算右腿尖端（底部中心）相对于 right leg pivot 的初始向量 (未旋转时)
            val vecOffX = rightLegWidthBeforeRotation - relPivotX
            val vecOffY = rightLegHeightBeforeRotation - relPivotY

            // 旋转角度：-visualSeparationRadiusRight，与右腿的视觉旋转一致
            val angleRad = Math.toRadians(-visualSeparationRadiusRight.toDouble()).toFloat()
            val cosAngle = cos(angleRad)
            val sinAngle = sin(angleRad)

            // 应用旋转到向量
            val rotatedVecX = vecOffX * cosAngle - vecOffY * sinAngle
            val rotatedVecY = vecOffX * sinAngle + vecOffY * cosAngle

            val rightLegTipX = currentHeadPivot.x + rotatedVecX
            val rightLegTipY = currentHeadPivot.y + rotatedVecY

            return PointF(rightLegTipX, rightLegTipY)
        }
        // Fallback: 如果无法精确计算，返回上一次的旋转中心
        return rotationPivotPointInRootLayout
    }


    // 将 rootLayout (0,0坐标系) 中的点转换为应用 rootLayout 旋转和平移后在 CompassesView 中的坐标
    private fun getPointInYuanGuiViewCoordinates(pointInRootLayout: PointF): PointF {
        // Applies rootLayout's rotation about its current pivot, then adds rootLayout's left/top
        // and translation. The result is where a rootLayout-local point appears inside
        // CompassesView.
        val angleRad = Math.toRadians(rootLayout.rotation.toDouble()).toFloat()
        val cosTheta = cos(angleRad)
        val sinTheta = sin(angleRad)

        val px = pointInRootLayout.x
        val py = pointInRootLayout.y

        // 点 (px,py) 相对于 pivot (rootLayout.pivotX, rootLayout.pivotY) 的向量
        val relToNewPivotX = px - rootLayout.pivotX
        val relToNewPivotY = py - rootLayout.pivotY

        // 旋转这个向量
        val rotatedRelToNewPivotX = relToNewPivotX * cosTheta - relToNewPivotY * sinTheta
        val rotatedRelToNewPivotY = relToNewPivotX * sinTheta + relToNewPivotY * cosTheta

        // 加回 pivot 自身的位置，得到在 rootLayout 坐标系下的结果
        val rotatedAbsX = rotatedRelToNewPivotX + rootLayout.pivotX
        val rotatedAbsY = rotatedRelToNewPivotY + rootLayout.pivotY

        // 转换到 CompassesView 坐标系
        val viewX = rootLayout.left + rootLayout.translationX + rotatedAbsX
        val viewY = rootLayout.top + rootLayout.translationY + rotatedAbsY

        return PointF(viewX, viewY)
    }

    // head 中心在 CompassesView 中的实际位置
    private fun calculateActualHeadPivotInYuanGuiView(): PointF {
        // Uses the live head center, not the cached field, so it reflects the layout at the time
        // of the call.
        return getPointInYuanGuiViewCoordinates(calculateHeadPivotInRootLayout())
    }

    // 右腿尖在 CompassesView 中的实际位置
    private fun calculateActualRightLegTipPivotInYuanGuiView(): PointF {
        // The right leg tip is also rootLayout's pivot, so the rotation leaves this point where it
        // is and only left/top and translation move it.
        return getPointInYuanGuiViewCoordinates(calculateRightLegTipPivotInRootLayout())
    }


    /**
     * The rotation start passes screen coordinates. Rotation updates pass per-event degree
     * changes, and the radius callbacks pass the new leg angle in degrees. Each touch sequence
     * from the rotate handle, an adjust handle or a draggable part ends with onFingerUp.
     */
    interface CompassListener {
        fun onRotationStart(center: PointF, startPoint: PointF)
        fun onRotationUpdate(deltaAngle: Float)
        fun onRotationStop()
        fun onFingerUp()
        fun onRadiusChanged(currentAngle: Float)
        fun onRightRadiusChanged(currentAngle: Float)
        fun onexit()
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    fun setCompassListener(listener: CompassListener?) {
        this.compassListener = listener
    }

    private fun setupRotation() {
        // Raw screen coordinates are used because rootLayout turns under the finger, so
        // coordinates local to the handle would change as it rotates.
        viewRotateHandle.setOnTouchListener { _, event ->
            val rawTouchX = event.rawX
            val rawTouchY = event.rawY

            // 获取旋转中心的屏幕坐标
            val dividerCenterInScreen = getScreenRotationPivotPoint()

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchXForRotation = rawTouchX
                    initialTouchYForRotation = rawTouchY
                    // The drawing start is the left leg tip, converted from CompassesView to
                    // screen coordinates.
                    val startPoint = getScreenPoint(calculateDrawingStartPoint());
                    // 校验数据有效性（必须同时满足：非NaN + 非无穷大）
                    val isCenterPointValid = dividerCenterInScreen.x.isFinite() && dividerCenterInScreen.y.isFinite()
                    val isDrawingStartPointValid = startPoint.x.isFinite() && startPoint.y.isFinite()
                    if (!isCenterPointValid || !isDrawingStartPointValid) {
                        return@setOnTouchListener false // 数据无效，终止触摸处理（不更新角度、不回调）

                    }
                    // The finger's starting angle around the right leg tip; every ACTION_MOVE
                    // measures its change from this angle.
                    lastTouchAngleRad = dividerCenterInScreen?.let {
                        calculateAngleRad(it.x, it.y, initialTouchXForRotation, initialTouchYForRotation)
                    }!!

                    compassListener?.onRotationStart(dividerCenterInScreen, startPoint!!)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only the center is checked here. An invalid center drops this event but
                    // keeps the gesture.
                    val isCenterPointValid = dividerCenterInScreen.x.isFinite() && dividerCenterInScreen.y.isFinite()

                    if (!isCenterPointValid) {
                        return@setOnTouchListener false // 数据无效，终止触摸处理（不更新角度、不回调）
                    }

                    // 当前触摸点相对于旋转中心的角度
                    val angleRadians = calculateAngleRad(
                        dividerCenterInScreen.x, // 第1个参数
                        dividerCenterInScreen.y, // 第2个参数
                        rawTouchX,               // 第3个参数
                        rawTouchY                // 第4个参数
                    )
                    // Wraps the change into (-π, π] so crossing the ±π seam is not read as nearly
                    // a full turn. Example: last 3.1 and current −3.1 give −6.2, which becomes
                    // about 0.083 rad.
                    var currentFrameActualDeltaRad = angleRadians - lastTouchAngleRad
                    while (currentFrameActualDeltaRad <= -Math.PI) currentFrameActualDeltaRad += (2.0 * Math.PI).toFloat()
                    while (currentFrameActualDeltaRad > Math.PI) currentFrameActualDeltaRad -= (2.0 * Math.PI).toFloat()

                    val currentFrameActualRotationDeg =
                        Math.toDegrees(currentFrameActualDeltaRad.toDouble()).toFloat()
                    // The rotation builds up from the per-event deltas. Because the pivot is the
                    // right leg tip, that tip stays fixed on screen while the body turns.
                    rootLayout.rotation += currentFrameActualRotationDeg
                    lastTouchAngleRad = angleRadians

                    compassListener?.onRotationUpdate(currentFrameActualRotationDeg)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // onRotationStop is called before onFingerUp.
                    currentRootRotation = rootLayout.rotation
                    compassListener?.onRotationStop()
                    compassListener?.onFingerUp()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The loops handle any number of turns. Example: 3.5 becomes 3.5 − 2π ≈ −2.783, and −π becomes
     * π.
     */
    private fun normalizeAngleRad(angleRad: Float): Float { // 确保角度在 -PI 到 PI 之间
        var normalizedAngle = angleRad

        // 循环，直到角度大于 -PI
        // 这个 while 循环确保了如果角度太小（例如 -180.2度），它会被正确地加上 2*PI 来调整
        while (normalizedAngle <= -Math.PI) {
            normalizedAngle += (2.0 * Math.PI).toFloat()
        }

        // 循环，直到角度不大于 PI
        // 这个 while 循环确保了如果角度太大（例如 190度），它会被正确地减去 2*PI 来调整
        while (normalizedAngle > Math.PI) {
            normalizedAngle -= (2.0 * Math.PI).toFloat()
        }

        return normalizedAngle
    }

    /**
     * The left adjust handle changes visualSeparationRadius by the finger's angular movement
     * around the head center.
     */
    private fun setupRadiusAdjustment() {

        viewAdjustHandle.setOnTouchListener { v, event ->
            var headPivotInCompassesView = calculateActualHeadPivotInYuanGuiView()
            // !(abs(v) <= MAX_VALUE) is true for NaN as well as for ±Infinity, since any
            // comparison with NaN is false. On a bad value, updatePivots runs once and the point
            // is computed again before the event is dropped.
            if (!(Math.abs(headPivotInCompassesView.x) <= Float.MAX_VALUE) ||
                !(Math.abs(headPivotInCompassesView.y) <= Float.MAX_VALUE)) { updatePivots()
                headPivotInCompassesView = calculateActualHeadPivotInYuanGuiView()
                // 如果还是获取无效数据，就跳过
                if (!(Math.abs(headPivotInCompassesView.x) <= Float.MAX_VALUE) ||
                    !(Math.abs(headPivotInCompassesView.y) <= Float.MAX_VALUE)
                ) {
                    return@setOnTouchListener false
                }

            }
            var rightLegTipPivotInCompassesView = calculateActualRightLegTipPivotInYuanGuiView()
            if (!(Math.abs(rightLegTipPivotInCompassesView.x) <= Float.MAX_VALUE )||
                !(Math.abs(rightLegTipPivotInCompassesView.y) <= Float.MAX_VALUE)){
                updatePivots()
                rightLegTipPivotInCompassesView = calculateActualRightLegTipPivotInYuanGuiView()
                if (!(Math.abs(rightLegTipPivotInCompassesView.x) <= Float.MAX_VALUE) ||
                    !(Math.abs(rightLegTipPivotInCompassesView.y) <= Float.MAX_VALUE)
                ) {
                    return@setOnTouchListener false
                }
            }
            // The touch is converted to CompassesView-local coordinates to match the frame of both
            // pivots.
            val touchPointInCompassesView = convertRawToLocal(event.rawX, event.rawY)


            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // initialReferenceAngle 是从 headPivotInCompassesView 到 rightLegTipPivotInCompassesView 的向量角度
                    initialReferenceAngleForRadiusRad = calculateAngleRad(
                        headPivotInCompassesView.x, headPivotInCompassesView.y,
                        rightLegTipPivotInCompassesView.x, rightLegTipPivotInCompassesView.y
                    )

                    // lastProcessedRelativeAngleRad 是从这个参考轴到初始触摸点的相对角度
                    val initialTouchVectorAngleRad = calculateAngleRad(
                        headPivotInCompassesView.x, headPivotInCompassesView.y, // 中心点不变
                        touchPointInCompassesView.x, touchPointInCompassesView.y
                    )
                    // Normalized so that the first MOVE compares values in the same (-π, π] range.
                    var initialRelativeRad = initialTouchVectorAngleRad - initialReferenceAngleForRadiusRad
                    initialRelativeRad = normalizeAngleRad(initialRelativeRad)
                    lastProcessedRelativeAngleRad = initialRelativeRad

                    // Keeps the parent from taking over the gesture while the handle is dragged;
                    // it is released on ACTION_UP or ACTION_CANCEL.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // "当前手指位置" 向量的角度，仍然是相对于 headPivotInCompassesView
                    val currentTouchVectorAngleRad = calculateAngleRad(
                        headPivotInCompassesView.x, headPivotInCompassesView.y, // 中心点不变
                        touchPointInCompassesView.x, touchPointInCompassesView.y
                    )
                    // 手指相对于参考轴的当前角度差
                    var currentRelativeRad = currentTouchVectorAngleRad - initialReferenceAngleForRadiusRad
                    // The relative angle and its per-event change are each normalized. Example:
                    // last 3.0 and current −3.0 give −6.0, which becomes about 0.283 rad, or
                    // 16.2°.
                    currentRelativeRad = normalizeAngleRad(currentRelativeRad)

                    // 手指从上一帧相对角度到当前帧相对角度的实际变化量
                    var currentFrameActualRelativeDeltaRad = currentRelativeRad - lastProcessedRelativeAngleRad
                    currentFrameActualRelativeDeltaRad = normalizeAngleRad(currentFrameActualRelativeDeltaRad)

                    val currentFrameActualRelativeDeltaDeg = Math.toDegrees(currentFrameActualRelativeDeltaRad.toDouble()).toFloat()

                    // atan2 with the y axis pointing down makes a clockwise finger move positive,
                    // which opens the left leg. The sum is clamped: 178 plus 5 gives 180.
                    val radiusDeltaToApply = currentFrameActualRelativeDeltaDeg
                    // 手指沿顺时针方向移动 (currentFrameActualRelativeDeltaDeg 为正)，visualSeparationRadius 增加
                    // 手指沿逆时针方向移动 (currentFrameActualRelativeDeltaDeg 为负)，visualSeparationRadius 减小
                    // 所以，visualSeparationRadius 的增量应该等于 currentFrameActualRelativeDeltaDeg

                    val newVisualRadius = (visualSeparationRadius + radiusDeltaToApply).coerceIn(minRadius, maxRadius)

                    // At a limit the value does not change, so there is no relayout and no
                    // callback.
                    if (newVisualRadius != visualSeparationRadius) {
                        visualSeparationRadius = newVisualRadius
                        updateLeftLegVisualRotation()
                        compassListener?.onRadiusChanged(visualSeparationRadius)
                    }

                    // This is updated even when the value was clamped, so movement past a limit is
                    // discarded and moving back starts taking effect at once.
                    lastProcessedRelativeAngleRad = currentRelativeRad
                    true
                }
                // Returns interception to the parent and reports that the finger has lifted.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    compassListener?.onFingerUp()
                    true
                }
                else -> false
            }
        }
    }
    /**
     * The handle is given the same rotation so it stays on the leg. updatePivots then refreshes
     * the child pivots about the head center.
     */
    private fun updateLeftLegVisualRotation() {
        ivCompassesLeft.rotation = visualSeparationRadius

        // 让手柄跟随左腿旋转
        viewAdjustHandle.rotation = visualSeparationRadius
        updatePivots()
    }

    /**
     * Negated so the right leg opens the opposite way from the left. The right leg tip moves, so
     * updatePivots moves rootLayout's pivot and corrects its translation.
     */
    private fun updateRightLegVisualRotation() {
        ivCompassesRight.rotation = -visualSeparationRadiusRight

        // 同步更新右手柄角度
        viewAdjustRightHandle.rotation = -visualSeparationRadiusRight

        updatePivots()
    }


    // 旋转轴（右腿尖）在屏幕上的位置
    fun getScreenRotationPivotPoint(): PointF {
        val viewLocationOnScreen = IntArray(2)
        this.getLocationOnScreen(viewLocationOnScreen) // CompassesView 左上角在屏幕的位置

        // calculateActualRightLegTipPivotInYuanGuiView() 返回的点在 CompassesView 坐标系中
        val pivotInComponentsView = calculateActualRightLegTipPivotInYuanGuiView()

        return PointF(
            viewLocationOnScreen[0] + pivotInComponentsView.x,
            viewLocationOnScreen[1] + pivotInComponentsView.y
        )
    }
    /**
     * Returns the left leg tip in CompassesView coordinates. While either leg has no size, or the
     * head point is not finite, it returns the right leg tip instead.
     */
    private fun calculateDrawingStartPoint(): PointF {
        // 1. 获取关键点在CompassesView中的最终坐标
        var headPivot = calculateActualHeadPivotInYuanGuiView()
        var rightLegTipPivot = calculateActualRightLegTipPivotInYuanGuiView()

        // 检查两腿尺寸是否可用，以及 head 坐标是否有效（非NaN/无穷大）
        val isLeftReady = ivCompassesLeft.width > 0 && ivCompassesLeft.height > 0
                && ivCompassesRight.width > 0 && ivCompassesRight.height > 0 // 右腿是旋转中心，必须有效
                && (headPivot.x.isFinite()&& headPivot.y.isFinite())
        if (!isLeftReady) {
            // 左腿未准备好时，终点就是right leg tip pivot
            return rightLegTipPivot
        }

        // 2. 计算关键点在【rootLayout(0,0)坐标系】中的值
        var headPivotInRoot = calculateHeadPivotInRootLayout()
        var rightLegTipPivotInRoot = calculateRightLegTipPivotInRootLayout() // 右腿尖是整体旋转中心

        var leftLegTipPivotInRoot: PointF
        // 计算左腿尖（绘制路径的起点）坐标
        if (ivCompassesLeft.width > 0 && ivCompassesLeft.height > 0) {
            // 计算left leg在rootLayout中的实际位置
            val leftLegLeftInRoot = ivCompassesLeft.left + ivCompassesLeft.translationX
            val leftLegTopInRoot = ivCompassesLeft.top + ivCompassesLeft.translationY
            val leftLegWidth = ivCompassesLeft.width.toFloat()
            val leftLegHeight = ivCompassesLeft.height.toFloat()

            // 计算左腿右下角相对于 head pivot 的偏移
            val relTipX = leftLegWidth - (headPivotInRoot.x - leftLegLeftInRoot)
            val relTipY = leftLegHeight - (headPivotInRoot.y - leftLegTopInRoot)

            // 应用left腿旋转，得到在rootLayout中的终点坐标
            val angleRad = Math.toRadians(ivCompassesLeft.rotation.toDouble()).toFloat()
            val cosTheta = cos(angleRad)
            val sinTheta = sin(angleRad)

            val rotatedRelTipX = relTipX * cosTheta - relTipY * sinTheta
            val rotatedRelTipY = relTipX * sinTheta + relTipY * cosTheta

            leftLegTipPivotInRoot = PointF(
                headPivotInRoot.x + rotatedRelTipX,
                headPivotInRoot.y + rotatedRelTipY
            )
        } else {
            // 左腿宽高无效时，终点用右腿尖
            leftLegTipPivotInRoot = rightLegTipPivotInRoot
        }
        // Converts to CompassesView coordinates so getScreenPoint can add the screen origin.
        return getPointInYuanGuiViewCoordinates(leftLegTipPivotInRoot)
    }

    /**
     * A NaN or infinite input falls back to the view's own screen origin and prints a warning, so
     * no invalid value reaches the listener.
     */
    private fun getScreenPoint(localPoint: PointF): PointF {
        val viewLocationOnScreen = IntArray(2)
        getLocationOnScreen(viewLocationOnScreen) // 获取CompassesView自身左上角在屏幕的位置

        // 输入的localPoint已经是CompassesView内的绝对坐标（无需转换）
        val localX = localPoint.x
        val localY = localPoint.y

        // 校验输入点有效性（避免NaN/无穷大累加到结果）
        if (!(Math.abs(localX) <= Float.MAX_VALUE) || !(Math.abs(localY) <= Float.MAX_VALUE)) {
            // 无效时返回CompassesView自身左上角
            println( "Warning: Invalid localPoint in getScreenPoint: ($localX, $localY)")
            return PointF(
                viewLocationOnScreen[0].toFloat(),
                viewLocationOnScreen[1].toFloat()
            )
        }

        // 屏幕坐标 = CompassesView左上角屏幕坐标 + 局部点绝对坐标
        return PointF(
            viewLocationOnScreen[0] + localX,
            viewLocationOnScreen[1] + localY
        )
    }

    /**
     * atan2(dy, dx) in radians, in (-π, π]. With screen y pointing down, larger values turn
     * clockwise; 0 points right and π/2 points down.
     */
    private fun calculateAngleRad(centerX: Float, centerY: Float, pointX: Float, pointY: Float): Float {
        return atan2(
            (pointY - centerY).toDouble(),
            (pointX - centerX).toDouble()
        ).toFloat()
    }

    // 事件坐标转换（rawX转相对于CompassesView的本地坐标）
    private fun convertRawToLocal(rawX: Float, rawY: Float): PointF {
        // Subtracts this view's screen origin; transforms on this view itself are not taken into
        // account.
        val viewLocation = IntArray(2)
        getLocationOnScreen(viewLocation) // 获取CompassesView自身在屏幕的左上角坐标
        return PointF(
            rawX - viewLocation[0], // 触摸点X - CompassesView左上角X = 相对于CompassesView的X
            rawY - viewLocation[1]
        )
    }

    /**
     * The right adjust handle shares the reference axis and relative-angle fields with the left
     * handle, since only one gesture is handled at a time.
     */
    private fun setupRightRadiusAdjustment() {
        viewAdjustRightHandle.setOnTouchListener { v, event ->
            var headPivotInYuanGui = calculateActualHeadPivotInYuanGuiView()
            if (!(Math.abs(headPivotInYuanGui.x) <= Float.MAX_VALUE) ||
                !(Math.abs(headPivotInYuanGui.y) <= Float.MAX_VALUE)) { // 任一坐标无效
                updatePivots() // 尝试更新pivots
                headPivotInYuanGui = calculateActualHeadPivotInYuanGuiView() // 再次尝试获取
                if (!(Math.abs(headPivotInYuanGui.x) <= Float.MAX_VALUE) ||
                    !(Math.abs(headPivotInYuanGui.y) <= Float.MAX_VALUE)) { // 仍然无效
                    return@setOnTouchListener false // 如果仍然无效，则不消耗事件
                }
            }
            // 右腿尖作为参考点 (在 CompassesView 坐标系中)
            var actualRightLegTipPivotInCompassesView = calculateActualRightLegTipPivotInYuanGuiView()
            // 校验值：不能是 NaN，也不能是无穷大
            if (!(Math.abs(actualRightLegTipPivotInCompassesView.x) <= Float.MAX_VALUE) ||
                !(Math.abs(actualRightLegTipPivotInCompassesView.y) <= Float.MAX_VALUE)){
                updatePivots()
                actualRightLegTipPivotInCompassesView = calculateActualRightLegTipPivotInYuanGuiView()
                if (!(Math.abs(actualRightLegTipPivotInCompassesView.x) <= Float.MAX_VALUE) ||
                    !(Math.abs(actualRightLegTipPivotInCompassesView.y) <= Float.MAX_VALUE)
                ) {
                    return@setOnTouchListener false
                }
            }
            val touchPointInProtractor = convertRawToLocal(event.rawX, event.rawY)


            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // initialReferenceAngle 是从 head 中心 到 旋转轴(右腿尖) 的向量角度
                    initialReferenceAngleForRadiusRad = calculateAngleRad(
                        headPivotInYuanGui.x, headPivotInYuanGui.y,
                        actualRightLegTipPivotInCompassesView.x,
                        actualRightLegTipPivotInCompassesView.y
                    )
                    val initialTouchVectorAngleRad = calculateAngleRad(
                        headPivotInYuanGui.x, headPivotInYuanGui.y, // 中心点不变
                        touchPointInProtractor.x, touchPointInProtractor.y
                    )
                    var initialRelativeRad = initialTouchVectorAngleRad - initialReferenceAngleForRadiusRad
                    initialRelativeRad = normalizeAngleRad(initialRelativeRad)
                    lastProcessedRelativeAngleRad = initialRelativeRad
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val currentTouchVectorAngleRad = calculateAngleRad(
                        headPivotInYuanGui.x, headPivotInYuanGui.y, // 中心点不变
                        touchPointInProtractor.x, touchPointInProtractor.y
                    )
                    var currentRelativeRad = currentTouchVectorAngleRad - initialReferenceAngleForRadiusRad
                    currentRelativeRad = normalizeAngleRad(currentRelativeRad)

                    var currentFrameActualRelativeDeltaRad = currentRelativeRad - lastProcessedRelativeAngleRad
                    currentFrameActualRelativeDeltaRad = normalizeAngleRad(currentFrameActualRelativeDeltaRad)
                    val currentFrameActualRelativeDeltaDeg = Math.toDegrees(currentFrameActualRelativeDeltaRad.toDouble()).toFloat()

                    // 右腿的旋转方向与左腿相反，因此减去角度增量
                    val radiusDeltaToApply = currentFrameActualRelativeDeltaDeg
                    // Subtracting here is the mirror of the right leg's negated rotation, so the
                    // leg's rotation still rises by the finger's delta. Example: a +3° move takes
                    // the value from 40 to 37, and the rotation from −40 to −37.
                    val newVisualRadiusRight = (visualSeparationRadiusRight - radiusDeltaToApply).coerceIn(minRadius, maxRadius)
                    if (newVisualRadiusRight != visualSeparationRadiusRight) {
                        visualSeparationRadiusRight = newVisualRadiusRight
                        // The tip, and so rootLayout's pivot, moves here. The reference axis from
                        // ACTION_DOWN is kept anyway, so the relative angles stay consistent
                        // within the gesture.
                        updateRightLegVisualRotation() // 更新右腿视觉 (并间接影响右腿尖的pivot计算)
                        compassListener?.onRightRadiusChanged(visualSeparationRadiusRight)
                    }
                    // As with the left handle, this is stored even when the value was clamped, so
                    // motion past a limit is not saved up.
                    lastProcessedRelativeAngleRad = currentRelativeRad
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    compassListener?.onFingerUp()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Each drag moves rootLayout by the raw screen offset from ACTION_DOWN, whatever the current
     * rotation.
     */
    private fun setupViewDrag() {
        // ivHead 的拖拽（限制向左移动的范围）
        ivHead.setOnTouchListener { _, event ->
            val rawTouchX = event.rawX
            val rawTouchY = event.rawY

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchXForViewDrag = rawTouchX
                    initialTouchYForViewDrag = rawTouchY
                    initialRootTranslationX = rootLayout.translationX
                    initialRootTranslationY = rootLayout.translationY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = rawTouchX - initialTouchXForViewDrag
                    val dy = rawTouchY - initialTouchYForViewDrag
                    // When the new translationX would fall below −1920, it is set to −1900
                    // instead; the Y translation is not limited.
                    if (initialRootTranslationX + dx < -1920) {
                        rootLayout.translationX = -1900f
                    } else {
                        rootLayout.translationX = initialRootTranslationX + dx
                    }
                    rootLayout.translationY = initialRootTranslationY + dy
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Recomputes the pivots once the drag ends and then reports that the finger
                    // has lifted.
                    updatePivots()
                    compassListener?.onFingerUp()
                    true
                }
                else -> false
            }
        }

        // Dragging the left leg moves the whole body the same way as dragging the head, but with
        // no limit on X.
        ivCompassesLeft.setOnTouchListener { _, event ->
            val rawTouchX = event.rawX
            val rawTouchY = event.rawY

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchXForViewDrag = rawTouchX
                    initialTouchYForViewDrag = rawTouchY
                    initialRootTranslationX = rootLayout.translationX
                    initialRootTranslationY = rootLayout.translationY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = rawTouchX - initialTouchXForViewDrag
                    val dy = rawTouchY - initialTouchYForViewDrag
                    rootLayout.translationX = initialRootTranslationX + dx
                    rootLayout.translationY = initialRootTranslationY + dy
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    updatePivots()
                    compassListener?.onFingerUp()
                    true
                }
                else -> false
            }
        }

        // Dragging the right leg also moves the whole body, with no limit, using the same shared
        // drag fields.
        ivCompassesRight.setOnTouchListener { _, event ->
            val rawTouchX = event.rawX
            val rawTouchY = event.rawY
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchXForViewDrag = rawTouchX
                    initialTouchYForViewDrag = rawTouchY
                    initialRootTranslationX = rootLayout.translationX
                    initialRootTranslationY = rootLayout.translationY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = rawTouchX - initialTouchXForViewDrag
                    val dy = rawTouchY - initialTouchYForViewDrag
                    rootLayout.translationX = initialRootTranslationX + dx
                    rootLayout.translationY = initialRootTranslationY + dy

                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    updatePivots()
                    compassListener?.onFingerUp()
                    true
                }
                else -> false
            }
        }
    }

}
