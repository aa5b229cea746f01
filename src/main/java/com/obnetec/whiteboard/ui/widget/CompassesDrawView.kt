/*
 * Lays the compasses tool out over a circle-drawing view and relays the compass gestures between
 * them. When a rotation starts, the start, update and stop events go to DrawCircleView in that
 * order, so it can build the arc path. On finger up, the shared whiteboard is told to redraw. Exit
 * requests go to whoever set onClickExit. The radius callbacks and the layout callback do nothing
 * here.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnetec.umind.constant.Constant
import com.obnetec.whiteboard.databinding.LayoutUmindToolsCompassesViewBinding

class CompassesDrawView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), CompassesView.CompassListener,
    ViewTreeObserver.OnGlobalLayoutListener {
    private val binding: LayoutUmindToolsCompassesViewBinding =
        LayoutUmindToolsCompassesViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val compassesView: CompassesView = binding.compassesView
    private val drawCircleView: DrawCircleView = binding.drawingCircleView

    init {
        tag = CompassesDrawView::class.simpleName
        viewTreeObserver.addOnGlobalLayoutListener(this)
        // Registers this view as the compass listener, so every rotation and exit callback below
        // is driven by CompassesView.
        compassesView.setCompassListener(this)
    }

    override fun onRadiusChanged(visualRadius: Float) {
    }

    override fun onRightRadiusChanged(currentAngle: Float) {
    }

    override fun onRotationStart(center: PointF, startPoint: PointF) {
        // Begins a new arc around center from startPoint. Later deltas are applied relative to
        // this path until stopPath.
        drawCircleView.startPath(center, startPoint)
    }

    override fun onRotationUpdate(deltaAngle: Float) {
        drawCircleView.updatePathByDelta(deltaAngle)
    }

    override fun onRotationStop() {
        drawCircleView.stopPath()
    }

    override fun onFingerUp() {
        // Redraws the global whiteboard after the gesture ends, so the drawn circle appears on it.
        Constant.GlobalConstant.whiteboard.drawBitmapAndbgToCanvas()
    }

    override fun onGlobalLayout() {

    }

    override fun onexit() {
        onClickExit?.invoke(this)
    }

    /**
     * Set by the owner of this view. While it is null, an exit request is ignored.
     */
    var onClickExit: ((CompassesDrawView) -> Unit)? = null
}
