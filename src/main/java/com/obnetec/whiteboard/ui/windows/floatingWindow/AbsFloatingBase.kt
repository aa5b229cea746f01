/*
 * Provides the shared frame for floating windows: a title bar, a content container that subclasses
 * fill through initLayout and load, and eight edge and corner handles that resize the view by
 * rewriting its layout params. Moving works two ways: dragging the title bar shifts
 * translationX/Y, and a gesture that starts with four fingers keeps moving while three remain,
 * where five-finger spreads or pinches switch the window to its remembered lastSize. Snapping,
 * maximize, show, minimize and close all pass FloatingPosition targets to addAnimation, and
 * lastPosition holds the floating rectangle to return to. The QR-code and cut actions share one
 * coroutine job on a main-thread scope that close cancels.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.util.AttributeSet
import android.util.Log
import android.view.DragEvent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.base.AiMenuItemsModel
import com.obnetec.umind.base.ShapeAiOption
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.dms.NetUtil
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.util.QRCode
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.ShakeSimpleDetector
import com.obnetec.whiteboard.databinding.FloatingMaxiBaseBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.AiOptionMenu
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.Direction
import com.obnetec.whiteboard.ui.windows.floatingWindow.common.LoadingInView
import com.obnetec.whiteboard.ui.windows.floatingWindow.common.PopupInWindow
import com.dorrivan.labapposs.DorrivanOSS

import java.io.File

import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * JvmOverloads generates the constructor overloads that view inflation from XML expects. The
 * private context parameter is used for every drawable, popup and view this class creates.
 */
abstract class AbsFloatingBase @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated into this FrameLayout on first access. That first access is initListener, which
     * runs in the last init block during construction.
     */
    private val adsBinding by lazy { FloatingMaxiBaseBinding.inflate(LayoutInflater.from(context), this, true) }
    /**
     * Holds the last preview snapshot, written by flushFloatingPreview before the parent is
     * notified. It stays null until a capture succeeds.
     */
    var mBitmap: Bitmap? = null
    /**
     * Lower bounds for every resize path and for the fallback drawer rectangles. They start from
     * FloatingGroupView's values.
     */
    protected var floatingMinWidth: Int = FloatingGroupView.floatingMinWidth
    protected var floatingMinHeight: Int = FloatingGroupView.floatingMinHeight

    /**
     * While there is no FloatingGroupView parent, as during construction, a fixed rectangle at 200
     * by 570 dp is returned instead.
     */
    protected val drawerPosition: FloatingPosition get() = ((parent as FloatingGroupView?)?.getDrawerPosition()) ?: FloatingPosition(
        getDp(200), getDp(570), floatingMinWidth, floatingMinHeight)

    /**
     * Recomputed on every read. Without a parent, the origin is moved one minimum width left and
     * one minimum height up from the 220 by 657 dp offsets. minimize animates into this rectangle.
     */
    protected val drawerButtonPosition: FloatingPosition get() = ((parent as FloatingGroupView?)?.getDrawerButtonPosition()) ?: FloatingPosition(
        -floatingMinWidth + getDp(220), -floatingMinHeight + getDp(657), floatingMinWidth, floatingMinHeight)

    init {
        drawerButtonPosition.apply {
            sizeX = floatingMinWidth
            sizeY = floatingMinHeight
        }
        drawerButtonPosition.apply { positionX += floatingMinWidth / 2 }
        Log.w(javaClass.simpleName, drawerButtonPosition.toString())
        // View.post holds these blocks until the view is attached and then runs them in queue
        // order: layout, content load, then capturing the current rectangle into lastPosition. The
        // preview refresh comes one second later.
        post { initLayout(adsBinding.container) }
        post { load() }
        postDelayed({ flushFloatingPreview() }, 1000)
        // If this runs before the first layout, width and height are still 0. show then treats
        // lastPosition as unset.
        post { lastPosition = FloatingPosition(x.toInt(), y.toInt(), width, height) }
    }
    abstract fun load()
    abstract fun initLayout(container: FrameLayout)
    /**
     * TextView only scrolls a marquee ellipsis while it is selected, so the caption is marked
     * selected before the text is set.
     */
    protected fun setTitle(caption: String) {
        adsBinding.titleTop.caption.isSelected = true
        adsBinding.titleTop.caption.text = caption
    }

    protected fun getTitleHeight(): Int = adsBinding.titleTop.height

    protected fun getTitleWidth(): Int = adsBinding.titleTop.width

    /**
     * Reveals the optional title-bar button and copies the close button's padding onto it, so both
     * icons sit at the same inset.
     */
    protected fun setTitleCustom(@DrawableRes image: Int, onClick: ((View) -> Unit)) {
        adsBinding.titleTop.custom.visibility = VISIBLE
        adsBinding.titleTop.custom.setImageResource(image)
        adsBinding.titleTop.custom.setOnClickListener(onClick)

        adsBinding.titleTop.custom.setPadding(
            adsBinding.titleTop.closeTitle.paddingLeft,
            adsBinding.titleTop.closeTitle.paddingTop,
            adsBinding.titleTop.closeTitle.paddingRight,
            adsBinding.titleTop.closeTitle.paddingBottom)
    }


    protected fun clearViewFocus(){
        (parent as FloatingGroupView?)?.clearChildFocus()
        (parent as FloatingGroupView?)?.clearChildFocus()
    }

    /**
     * Fixed AI actions offered by every window. The ids come from ShapeAiOption and the labels are
     * shown exactly as written here.
     */
    protected fun getAiOptionMenuItems(): List<AiMenuItemsModel> {
        return listOf(
            AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
            AiMenuItemsModel(ShapeAiOption.ID_FORMULA_EXPLAIN, "Formula Explain"),
            AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
            AiMenuItemsModel(ShapeAiOption.ID_GENERATE_LESSON_PLAN, "Generate Lesson"),
            AiMenuItemsModel(ShapeAiOption.ID_GENERATE_FORM, "Generate Form"),
            AiMenuItemsModel(ShapeAiOption.ID_GENERATE_MIND_MAP, "Generate Mind Map"),
            AiMenuItemsModel(ShapeAiOption.ID_REVIEW_HOMEWORK, "Review Homework"),
            AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation"),
        )
    }

    /**
     * Each window creates both popups once. Opening the AI menu dismisses the QR popup first.
     */
    private val aiOptionMenu = AiOptionMenu(context)
    private val popupInWindow = PopupInWindow()
    /**
     * Acts as a toggle. A tap while the menu shows closes it; otherwise the items are resubmitted
     * and the menu opens at the AI button with Direction.UP and a 10 dp offset.
     */
    private fun onShowAiOption(){
        if (aiOptionMenu.isShowing) {
            aiOptionMenu.dismiss()
            return
        }
        aiOptionMenu.submitMenuItems(getAiOptionMenuItems())
        if (popupInWindow.isShowing) popupInWindow.dismiss()
        aiOptionMenu.showDialog(adsBinding.titleTop.ai, Direction.UP, getDp(10))
    }

    /**
     * Produces the content image that the AI menu receives through aiFetchBitmap. It may return
     * null.
     */
    abstract suspend fun cut(): Bitmap?


    private var qrCodeLink: String = ""
    /**
     * Shared by the QR-code action and the cut action, so starting either one cancels whatever the
     * other left running. close cancels it too.
     */
    private var job: Job? = null
    /**
     * Acts as a toggle. A tap while the popup shows closes it and cancels a pending link request.
     * Otherwise a new job fetches the link, encodes it as a 200 dp QR bitmap and shows it over the
     * content container. An empty link shows nothing.
     */
    private fun onShowQrCode() {
        if (popupInWindow.isShowing) {
            popupInWindow.dismiss()
            job?.cancel()
        } else {
            job?.cancel()
            job = scope.launch {
                // PDF and media windows reuse a link they already have
                qrCodeLink =
                    if (qrCodeLink.isEmpty() || !(this@AbsFloatingBase is PdfFloating || this@AbsFloatingBase is PdfJSFloating || this@AbsFloatingBase is MediaFloating)) {
                        onQrcodeLink()
                    } else {
                        qrCodeLink
                    }
                if (qrCodeLink.isNotEmpty().and(qrCodeLink.length > 0)) {
                    val bitmap = QRCode.createQRCode(qrCodeLink, getDp(200))
                    popupInWindow.show(bitmap!!, adsBinding.container)
                }
            }
        }
    }

    /**
     * Suspends on the main-thread scope until this window has a link. An empty result suppresses
     * the popup.
     */
    protected abstract suspend fun onQrcodeLink(): String
    private val loadingView = LoadingInView(context)
    /**
     * Shows the loading overlay over the content, with its text taken from the status string of
     * the app-wide whiteboard context.
     */
    protected fun onShowLoading() {
        loadingView.show(adsBinding.container)
        loadingView.setText(Constant.GlobalConstant.whiteboard.getContext().getResources().getString(com.obnetec.umind.R.string.status_load))
    }

    /**
     * Dismissal is posted to the root view, so it runs on the UI thread after work already queued
     * there.
     */
    protected fun onHideLoading() {
        adsBinding.root.post {
            loadingView.dismiss()
        }
    }

    protected fun setHideQrIcon() {
        adsBinding.titleTop.qrCode.visibility = View.GONE
    }

    /**
     * Waits one second, then snapshots the content container. When the container has zero width or
     * height, the callback is never called. Subclasses may override the capture.
     */
    protected open fun fetchBitmap(callback: (Bitmap?) -> Unit) {
        postDelayed({
            if (adsBinding.container.width > 0 && adsBinding.container.height > 0) {
                val bitmap = ImageUtils.view2Bitmap(adsBinding.container)
                callback(bitmap)
            }
        }, 1000)
    }

    /**
     * SupervisorJob stops one failed child from cancelling its siblings. Only close cancels the
     * scope; after that, every new launch is cancelled immediately.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Wires the title bar, the eight resize handles and the debug layout listener.
     */
    private fun initListener() {
        // The AI menu pulls its image through aiFetchBitmap, so subclasses can change the capture
        // by overriding that method or cut.
        aiOptionMenu.aiFetchBitmap = {
            aiFetchBitmap()
        }
        adsBinding.titleTop.caption.setOnClickListener { liftMe() }
        adsBinding.titleTop.placeholder.setThrottleClickListener { liftMe() }
        adsBinding.titleTop.ai.setThrottleClickListener { onShowAiOption() }
        adsBinding.titleTop.qrCode.setThrottleClickListener { onShowQrCode() }
        // Throttled to one tap per 2000 ms. The overlay is hidden in finally, so it also goes away
        // when the job is cancelled while waiting for fetchBitmap. A non-null bitmap is passed to
        // aiOptionMenu.edit.
        adsBinding.titleTop.cut.setThrottleClickListener(2000) {
            job?.cancel()
            job = scope.launch {
                onShowLoading()
                val bitmap = try {
                    suspendCancellableCoroutine<Bitmap?> { cont ->
                        fetchBitmap { cont.resume(it) }
                    }
                } finally {
                    onHideLoading()
                }
                bitmap?.let { aiOptionMenu.edit(it) }
            }
        }
        // The snap, center and maximize buttons are ignored while isResizable is false. Minimize
        // and close always work.
        adsBinding.titleTop.left_2.setThrottleClickListener { if (!isResizable) return@setThrottleClickListener
            leftMe() }
        adsBinding.titleTop.middle.setThrottleClickListener { if (!isResizable) return@setThrottleClickListener
            middleMe() }
        adsBinding.titleTop.right_2.setThrottleClickListener { if (!isResizable) return@setThrottleClickListener
            rightMe() }
        adsBinding.titleTop.minimize.setThrottleClickListener { minimize() }
        adsBinding.titleTop.maximize.setThrottleClickListener { if (!isResizable) return@setThrottleClickListener
            switchMaximize() }
        adsBinding.titleTop.closeTitle.setThrottleClickListener { close() }
        // Dismissing the loading overlay cancels the shared job, which ends a cut that is still
        // waiting for its snapshot.
        loadingView.setDismissListener {
            job?.cancel()
        }

        // Gesture anchors recorded on ACTION_DOWN by the resize handlers: raw touch coordinates
        // and the size at that moment. The view-position anchors lastX and lastY are class fields
        // that the multi-finger drag also writes.
        var lastXx = 0f
        var lastYy = 0f
        var lastWidth = 0
        var lastHeight = 0
        // One detector serves both title-bar callbacks below. Only the check inside
        // setUpdatePosition acts on a detected shake.
        val shaker = ShakeSimpleDetector()


        // Pixels of window, converted from dp, that must stay on screen horizontally and at the
        // top while the title bar is dragged.
        val border = getDp(100)
        // update position
        adsBinding.titleTop.setUpdatePosition { preX, preY, e ->
            val overlap = border.toFloat()
            var newTranslationX = translationX + preX
            var newTranslationY = translationY + preY
            val newX = x + preX
            val newY = y + preY
            when {
                // to left
                newX < -(width - overlap) -> newTranslationX -= width + newX - overlap

                // to right
                newX > screenX - overlap -> newTranslationX -= newX - (screenX - overlap)
            }

            when {
                //to top
                newY < -(height - overlap) -> newTranslationY -= height + newY - overlap

                //to bottom
                newY > screenY - height -> newTranslationY -= newY - screenY + height
            }

            // 摇动手势恢复上次的尺寸
            if(shaker.detect(e)) {
                restoreSize(Point(e.rawX.toInt(), e.rawY.toInt()))
            }

            // Debug text, visible only after setDebugInfo, shows the proposed position before the
            // limits are applied.
            adsBinding.debugInfo2.text = """
                    newX: $newX
                    newY: $newY
                    """

            this@AbsFloatingBase.translationX = newTranslationX
            this@AbsFloatingBase.translationY = newTranslationY
        }

        // moving
        adsBinding.titleTop.setUpdateOnTouchEvent {
            shaker.detect(it)
        }

        // Top edge: the bottom edge stays fixed. With lastHeight 600 and the finger 50 px higher,
        // additionalLength is -50, the height becomes 650 and y moves up by 50. Heights outside
        // floatingMinHeight to screenY - marginMenuBar are dropped, not clamped, so the last
        // accepted size stays. Returning false while not resizable lets the touch pass on.
        adsBinding.borderTop.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }

            // Cancels the delayed resizing highlight if the finger lifts before rDelay, then
            // restores the default foreground 200 ms later.
            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            // Holding still for rDelay (700 ms) switches to the resizing foreground. The size, raw
            // Y and view Y recorded here are the anchor for every later move.
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastHeight = height
                lastYy = motionEvent.rawY
                lastY = y
            }

            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLength = motionEvent.rawY - lastYy
                newHeight = lastHeight - additionalLength
                if (newHeight < floatingMinHeight || newHeight > screenY - marginMenuBar) return
                y = lastY + additionalLength
                newLayoutParams.height = newHeight.toInt()
                layoutParams = newLayoutParams
            }

            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Bottom edge: y is left alone and the height follows the drag. isSizeChange gets a width
        // of 0, so it only checks that the new bottom edge lies more than 100 dp below the screen
        // top.
        adsBinding.borderBottom.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }

            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastHeight = height
                lastYy = motionEvent.rawY
                lastY = y
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLength = motionEvent.rawY - lastYy
                newHeight = lastHeight + additionalLength
                if (isSizeChange(0, newHeight.toInt()).not()) return
                if (newHeight < floatingMinHeight || newHeight > screenY - marginMenuBar) return
                newLayoutParams.height = newHeight.toInt()
                layoutParams = newLayoutParams
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Left edge: mirrors the top edge on the x axis, keeping the right edge fixed.
        // isSizeChange gets a height of 0 and tests the new right edge and the current x against
        // the 100 dp margin. Widths outside floatingMinWidth to screenX are dropped.
        adsBinding.borderLeft.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }
            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastWidth = width
                lastXx = motionEvent.rawX
                lastX = x
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLength = motionEvent.rawX - lastXx
                newWidth = lastWidth - additionalLength
                if (isSizeChange(newWidth.toInt(), 0).not()) return
                if (newWidth < floatingMinWidth || newWidth > screenX) return
                x = lastX + additionalLength
                newLayoutParams.width = newWidth.toInt()
                layoutParams = newLayoutParams
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Right edge: x stays put and the width follows the drag, under the same width checks as
        // the left edge.
        adsBinding.borderRight.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }

            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastWidth = width
                lastXx = motionEvent.rawX
                lastX = x
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLength = motionEvent.rawX - lastXx
                newWidth = lastWidth + additionalLength
                if (isSizeChange(newWidth.toInt(), 0).not()) return
                if (newWidth < floatingMinWidth || newWidth > screenX) return
                newLayoutParams.width = newWidth.toInt()
                layoutParams = newLayoutParams
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }

        // Top-left corner: both dimensions shrink as the finger moves right or down, and x and y
        // are moved to follow.
        adsBinding.borderTl.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }
            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastWidth = width
                lastHeight = height
                lastXx = motionEvent.rawX
                lastYy = motionEvent.rawY
                lastX = x
                lastY = y
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLengthX = (motionEvent.rawX - lastXx).toInt()
                val additionalLengthY = (motionEvent.rawY - lastYy).toInt()
                // Unlike the edge handlers, corner sizes are clamped to [floatingMinHeight,
                // screenY - marginMenuBar] and [floatingMinWidth, screenX]. For example, lastWidth
                // 500 with a 400 px drag gives 100, which becomes floatingMinWidth. Positions are
                // computed from the view position saved on ACTION_DOWN.
                val newH = max(floatingMinHeight, min((lastHeight - additionalLengthY), (screenY - marginMenuBar)))
                val newW = max(floatingMinWidth, min((lastWidth - additionalLengthX), screenX))
                if (isSizeChange(newW, newH).not()) return
                newLayoutParams.width = newW
                newLayoutParams.height = newH
                layoutParams = newLayoutParams

                // When the height hit a limit, y is derived from the bottom edge saved on
                // ACTION_DOWN instead of the finger. With lastY 200, lastHeight 600 and the height
                // clamped to a minimum of 300, y becomes 500 and the bottom stays at 800. An
                // unclamped height that equals a limit gives the same y by either formula.
                y = when (newH) {
                    floatingMinHeight, screenY - marginMenuBar -> lastY + lastHeight - newH
                    else -> lastY + additionalLengthY
                }
                x = when (newW) {
                    floatingMinWidth, screenX -> lastX + lastWidth - newW
                    else -> lastX + additionalLengthX
                }
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Top-right corner: the height and y follow the top-left rules. The width grows with a
        // rightward drag and x is left alone.
        adsBinding.borderTr.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }
            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastWidth = width
                lastHeight = height
                lastXx = motionEvent.rawX
                lastYy = motionEvent.rawY
                lastX = x
                lastY = y
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLengthX = (motionEvent.rawX - lastXx).toInt()
                val additionalLengthY = (motionEvent.rawY - lastYy).toInt()
                val newH = max(floatingMinHeight, min((lastHeight - additionalLengthY), (screenY - marginMenuBar)))
                val newW = max(floatingMinWidth, min(lastWidth + additionalLengthX, screenX))
                if (isSizeChange(newW, newH).not()) return
                newLayoutParams.width = newW
                newLayoutParams.height = newH
                layoutParams = newLayoutParams
                y = when (newH) {
                    floatingMinHeight, screenY - marginMenuBar -> lastY + lastHeight - newH
                    else -> lastY + additionalLengthY
                }
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Bottom-left corner: the width and x follow the top-left rules. The height grows with a
        // downward drag and y is left alone.
        adsBinding.borderBl.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }
            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastWidth = width
                lastHeight = height
                lastXx = motionEvent.rawX
                lastYy = motionEvent.rawY
                lastX = x
                lastY = y
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLengthX = (motionEvent.rawX - lastXx).toInt()
                val additionalLengthY = (motionEvent.rawY - lastYy).toInt()
                val newW = max(floatingMinWidth, min((lastWidth - additionalLengthX), screenX))
                val newH = max(floatingMinHeight, min(lastHeight + additionalLengthY, (screenY - marginMenuBar)))
                if (isSizeChange(newW, newH).not()) return
                newLayoutParams.height = newH
                newLayoutParams.width = newW
                layoutParams = newLayoutParams
                x = when (newW) {
                    floatingMinWidth, screenX -> lastX + lastWidth - newW
                    else -> lastX + additionalLengthX
                }
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Bottom-right corner: only the size changes. isSizeChange sees the unclamped values;
        // clamping to the minimum and screen limits happens after it.
        adsBinding.borderBr.setOnTouchListener { _, motionEvent ->
            if (!isResizable) { return@setOnTouchListener false }
            fun eventUp() {
                handler.removeCallbacks(resizeFGRunnable)
                resetFG()
            }
            fun eventDown() {
                handler.postDelayed(resizeFGRunnable, rDelay)
                lastWidth = width
                lastHeight = height
                lastXx = motionEvent.rawX
                lastYy = motionEvent.rawY
                lastX = x
                lastY = y
            }
            fun eventMove() {
                setResizeFG()
                val newLayoutParams = layoutParams
                val additionalLengthX = (motionEvent.rawX - lastXx).toInt()
                val additionalLengthY = (motionEvent.rawY - lastYy).toInt()
                var newH = lastHeight + additionalLengthY
                var newW = lastWidth + additionalLengthX
                if (isSizeChange(newW, newH).not()) return
                newW = if (newW < floatingMinWidth) floatingMinWidth else newW
                newH = if (newH < floatingMinHeight) floatingMinHeight else newH
                newH = if (newH > screenY - marginMenuBar) screenY - marginMenuBar else newH
                newW = if (newW > screenX) screenX else newW
                newLayoutParams.width = newW
                newLayoutParams.height = newH
                layoutParams = newLayoutParams
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> eventUp()
                MotionEvent.ACTION_DOWN -> eventDown()
                MotionEvent.ACTION_MOVE -> eventMove()
            }
            return@setOnTouchListener true
        }
        // Refreshes the debug overlay on each layout of the content. It is skipped while
        // debugInfo1 is hidden and throttled to one update per 100 ms.
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (adsBinding.debugInfo1.isVisible) {
                if (System.currentTimeMillis() - startPrintTime < 100) return@OnGlobalLayoutListener
                startPrintTime = System.currentTimeMillis()
                val bg = adsBinding.root.background
                val r1: Float
                val r2: Float
                val r3: Float
                val r4: Float

                // Radii are read from the background's radius array only for a GradientDrawable.
                // Any other background reports 0 for each corner.
                if (bg is GradientDrawable) {
                    val ga = bg as GradientDrawable
                    r1 = ga.cornerRadii[0]
                    r2 = ga.cornerRadii[2]
                    r3 = ga.cornerRadii[7]
                    r4 = ga.cornerRadii[5]
                } else {
                    r1 = 0f
                    r2 = 0f
                    r3 = 0f
                    r4 = 0f
                }


                adsBinding.debugInfo1.text = """
                    Position: ${x} , ${y}
                    windowsSize: ${width}px X ${height}px
                    containerSize: ${adsBinding.container.width}px X ${adsBinding.container.height}px
                    Corner: TL: $r1, TR: $r2, BR: $r3, BL: $r4"
                    Border:
                        Top:    ${adsBinding.borderTop.height}
                        Bottom: ${adsBinding.borderBottom.height}
                        Left:   ${adsBinding.borderLeft.width}
                        Right:  ${adsBinding.borderRight.width}
                """.trimIndent()
            }
        }
        // Kept so close can remove this same listener instance from the container's observer.
        globalLayoutListener = layoutListener
        adsBinding.container.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Exact pixel comparisons. A window one pixel away from the full rectangle does not count as
     * maximized, so switchMaximize maximizes it again instead of restoring it.
     */
    private fun isMaximize() = x == 0f && y == 0f && width == screenX && height == screenY-marginMenuBar
    private fun isMaxWindowSize() = width == screenX && height == screenY-marginMenuBar
    /**
     * Half size means half the screen width and the full usable height, whatever x is.
     */
    private fun isHalfWindowSize() = width == screenX/2 && height == screenY-marginMenuBar
    /**
     * Refuses handle moves that would leave too little of the window reachable. With visibleSize
     * 100, x 50 and newW 40, the right edge would sit at 90, so the move is refused. A newH of 0
     * marks a width-only change, which tests the new right edge and the current x. A newW of 0
     * marks a height-only change, which tests only the new bottom edge.
     */
    private fun isSizeChange(newW: Int, newH: Int): Boolean {
        val visibleSize = getDp(100).toFloat()

        fun heightChange() = newH == 0

        fun widthChange() = newW == 0
        if (heightChange()) {
            return newW + x > visibleSize && screenX - x > visibleSize
        }
        if (widthChange()) {
            return newH + y > visibleSize
        }
        return newW + x > visibleSize
                && newH + y > visibleSize && screenX - x > visibleSize
    }

    /**
     * Snaps to the left half of the usable area. lastPosition is saved only when the window is not
     * already half size, so moving between halves still returns to the original rectangle. Windows
     * already at half size only move; others move and scale.
     */
    private fun leftMe() {
        liftMe()
        val currentPosition = FloatingPosition(x.toInt(), y.toInt(), width, height)
        if (!isHalfWindowSize()) lastPosition = currentPosition
        val floatingPosition = FloatingPosition(0, 0, screenX/2, screenY-marginMenuBar)
        val floatingAnimationType = if (isHalfWindowSize()) FloatingAnimationType.MOVE_SAMPLE_MOVE else FloatingAnimationType.MOVE_ZOOM
        addAnimation(FloatingAnimation(currentPosition, floatingPosition, floatingAnimationType, 300))
    }

    /**
     * Centers a half-width window. With screenX 1920 it spans x 480 to 1440.
     */
    private fun middleMe() {
        liftMe()
        val currentPosition = FloatingPosition(x.toInt(), y.toInt(), width, height)
        if (!isHalfWindowSize()) lastPosition = currentPosition
        val floatingPosition = FloatingPosition(screenX/4, 0, screenX/2, screenY-marginMenuBar)
        val floatingAnimationType = if (isHalfWindowSize()) FloatingAnimationType.MOVE_SAMPLE_MOVE else FloatingAnimationType.MOVE_ZOOM
        addAnimation(FloatingAnimation(currentPosition, floatingPosition, floatingAnimationType, 300))
    }

    /**
     * The right half starts at screenX / 2 with the same size as the left snap.
     */
    private fun rightMe() {
        liftMe()
        val currentPosition = FloatingPosition(x.toInt(), y.toInt(), width, height)
        if (!isHalfWindowSize()) lastPosition = currentPosition
        val floatingPosition = FloatingPosition(screenX/2, 0, screenX/2, screenY-marginMenuBar)
        val floatingAnimationType = if (isHalfWindowSize()) FloatingAnimationType.MOVE_SAMPLE_MOVE else FloatingAnimationType.MOVE_ZOOM
        addAnimation(FloatingAnimation(currentPosition, floatingPosition, floatingAnimationType, 300))
    }

    /**
     * Does nothing while visible. A lastPosition whose width plus height is below twice
     * floatingMinWidth counts as unset and is replaced by the parent's suggested rectangle, or by
     * 1800 by 1200 at 100,100 when there is no FloatingGroupView parent. requestLayout is the
     * trailing block given to addAnimation.
     */
    open fun show() {
        if(isVisible) return
        if (lastPosition.run { sizeX + sizeY } < floatingMinWidth * 2) {
            (parent as? FloatingGroupView)?.fetchSuggestPos(this, "*/*")?.let { suggestPara ->
                val webSize = suggestPara.sizeX
                val webHeight = suggestPara.sizeY
                val webLeft = suggestPara.pos.x
                val webTop = suggestPara.pos.y
                lastPosition = FloatingPosition(webLeft, webTop, webSize, webHeight)
            } ?: run {
                lastPosition = FloatingPosition(100, 100, 1800, 1200)
            }
        }
        addAnimation(FloatingAnimation(null, lastPosition, FloatingAnimationType.ENTRANCE_MOVE_FADE, 200)){
            requestLayout()
        }
    }

    /**
     * Calls the subclass hook max before animating to the full usable area. lastPosition keeps the
     * earlier rectangle unless the window already has the maximum size, which also selects
     * ENTRANCE_NONE.
     */
    private fun maximize() {
        liftMe()
        max()
        val newPosition = FloatingPosition(0, 0, screenX, screenY-marginMenuBar)
        if (!isMaxWindowSize()) lastPosition = FloatingPosition(x.toInt(), y.toInt(), width, height)
        val floatingAnimationType = if (isMaxWindowSize()) {
            FloatingAnimationType.ENTRANCE_NONE
        } else FloatingAnimationType.MOVE_ZOOM
        addAnimation(FloatingAnimation(FloatingPosition(x.toInt(), y.toInt(), width, height), newPosition, floatingAnimationType, 200))
    }

    /**
     * Any window that is not exactly maximized gets maximized. A maximized window animates back to
     * a copy of lastPosition.
     */
    private fun switchMaximize(){
        if (!isMaximize()) {
            maximize()
            return
        }
        val floatingPosition = FloatingPosition(lastPosition.positionX, lastPosition.positionY, lastPosition.sizeX, lastPosition.sizeY)
        addAnimation(FloatingAnimation(null, floatingPosition, FloatingAnimationType.MOVE_ZOOM, 200))
    }

    /**
     * Skipped when already invisible. Saves the rectangle for show and refreshes the preview. When
     * the ro.soc.model system property equals the literal checked here, it animates into
     * drawerButtonPosition with min as addAnimation's trailing block. Otherwise it hides at once
     * and calls min.
     */
    open fun minimize() {
        if (isInvisible) return
        lastPosition = FloatingPosition(x.toInt(), y.toInt(), width, height)
        flushFloatingPreview()
        if(SystemProperties.get("ro.soc.model") == "RK3588") {
            addAnimation(FloatingAnimation(null, drawerButtonPosition, FloatingAnimationType.EXEUNT_MOVE_FADE,200)){
                min()
            }
        } else {
            isInvisible = true
            min()
        }
    }
    /**
     * Both steps happen only after fetchBitmap's one-second delay and only when the content has a
     * size. The parent is notified after mBitmap is updated.
     */
    fun flushFloatingPreview() {
        fetchBitmap { bitmap ->
            mBitmap = bitmap
            (parent as FloatingGroupView?)?.flushFloatingPreview(this@AbsFloatingBase)
        }
    }

    abstract fun onResume()
    abstract fun onPause()
    abstract fun onStop()
    abstract fun onDestroy()
    /**
     * Plays the exit fade at the current rectangle. onDestroy, listener removal and removal from
     * the parent are addAnimation's trailing block. The job and scope are cancelled right away, so
     * pending QR or cut work stops before the fade finishes.
     */
    fun close() {
        lastPosition = FloatingPosition(x.toInt(), y.toInt(), width, height)
        addAnimation(FloatingAnimation(null, lastPosition, FloatingAnimationType.EXEUNT_FADE)){
            onDestroy()
            adsBinding.container.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            (parent as FloatingGroupView?)?.remove(this@AbsFloatingBase)
        }
        job?.cancel()
        job = null
        scope.cancel()
    }

    abstract fun max()
    abstract fun min()
    /**
     * Reloads the frame drawables from resources so they follow the current theme, then forwards
     * the change to the title bar and the AI menu.
     */
    open fun onThemeChanged(){
        adsBinding.root.background = AppCompatResources.getDrawable(context, R.drawable.floating_frame_bg)
        adsBinding.root.foreground = AppCompatResources.getDrawable(context, R.drawable.floating_frame_fg_default)
        adsBinding.titleTop.onThemeChanged()
        aiOptionMenu.onThemeChange()
    }

    /**
     * Raises this window within the parent, clears child focus and hides the soft keyboard. The
     * debug toast needs both a FloatingGroupView parent and FloatingGroupView.isDebug.
     */
    open fun liftMe() {
        (parent as FloatingGroupView?)?.liftToTop(this)
        if (parent is FloatingGroupView) {
            if (FloatingGroupView.isDebug) {
                ToastUtils.showShort("debuginfo: ${adsBinding.titleTop.caption.text}")
            }
        }
        clearViewFocus()
        KeyboardUtils.hideSoftInput(this)
    }






    /**
     * Float sizes written by the edge handlers during a move. The corner handlers use locals
     * instead.
     */
    private var newHeight = 0f
    private var newWidth = 0f


    /**
     * Subtracted from screenY to give the usable height for maximize, snapping and every height
     * limit.
     */
    private val marginMenuBar = FloatingGroupView.marginMenuBar

    /**
     * Timestamp that throttles the debug layout listener.
     */
    private var startPrintTime = System.currentTimeMillis()

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Screen size comes from global constants. All clamping and snapping is measured against these
     * values, not against the parent's size.
     */
    private val screenX = Constant.GlobalConstant.WIDTH
    private val screenY = Constant.GlobalConstant.HEIGHT

    /**
     * Subclasses set this to false to turn off the resize handles and the snap and maximize
     * buttons.
     */
    protected var isResizable = true


    /**
     * Posted with rDelay on each handle's ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL.
     */
    private val resizeFGRunnable = Runnable {
        setResizeFG()
    }
    /**
     * Bound to the looper of the thread that constructs the view. On a thread without a looper,
     * the !! check throws.
     */
    private val handler = Handler(Looper.myLooper()!!)
    /**
     * Restores the default frame foreground 200 ms after the call, posted on this view.
     */
    private fun resetFG() {
        postDelayed({
            adsBinding.root.foreground = AppCompatResources.getDrawable(context, R.drawable.floating_frame_fg_default)
        }, 200)
    }

    /**
     * Each call posts a fresh drawable load to the root view, and the handlers call it on every
     * move event.
     */
    private fun setResizeFG() {
        adsBinding.root.post {
            adsBinding.root.foreground = AppCompatResources.getDrawable(context, R.drawable.floating_frame_fg_resizing)
        }
    }

    /**
     * Milliseconds a handle must be held still before it shows the resizing foreground.
     */
    private val rDelay = 700L

    /**
     * The rectangle that show, snapping and unmaximize return to. The setter updates lastSize only
     * when both width and height differ from it. With lastSize 1800 by 1200, a new 900 by 1200
     * keeps lastSize, while 800 by 600 replaces it. The initial value skips the setter.
     */
    protected var lastPosition = FloatingPosition(100, 100, 1800, 1200)
        set(value) {
            field = value
            if (lastSize.sizeX == value.sizeX || lastSize.sizeY == value.sizeY) return
            lastSize = lastPosition
        }
    /**
     * The size that shake and five-finger gestures switch to. It starts from lastPosition, which
     * is declared above and so already set.
     */
    protected var lastSize: FloatingPosition = lastPosition


    /**
     * True while a multi-finger drag owns the touch stream. It is set by onInterceptTouchEvent and
     * cleared by fewer than three pointers, by lift or cancel, and for 500 ms after a size change.
     */
    private var isMoving = false

    /**
     * Four or more pointers take the gesture from the children. The hull area and the first
     * pointer's raw position become the baseline, and returning true sends the rest of the stream
     * to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.pointerCount >= 4) {
            lastEncloseArea = this.calculateEnclosedAreaConvexHull(ev)
            lastX = ev.getRawX(0)
            lastY = ev.getRawY(0)
            isMoving = true
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Shake response. When lastSize differs from the current size by more than resizeOffset in
     * either dimension, changeSize gets lastSize and the touch point. Its trailing block stores
     * the old size as lastSize, so repeated shakes switch between two sizes.
     */
    private fun restoreSize(p: Point) {
        // The ranges are inclusive: with width 800, a lastSize width from 790 to 810 counts as
        // unchanged.
        val widthRange = width - resizeOffset..width + resizeOffset
        val heightRange = height - resizeOffset..height + resizeOffset
        if (lastSize.sizeX !in widthRange || lastSize.sizeY !in heightRange) {
            setResizeFG()
            val oldPos = FloatingPosition(x.toInt(), y.toInt(), width, height)
            val newPos = FloatingPosition(-1, -1, lastSize.sizeX, lastSize.sizeY)
            changeSize(p, newPos) {
                lastSize = oldPos
                resetFG()
            }
        }
    }

    /**
     * Tolerance in pixels for the size comparisons used by the shake and five-finger responses.
     */
    private val resizeOffset = 10
    /**
     * Five-finger spread. It grows toward lastSize only when the window is more than resizeOffset
     * narrower or shorter than lastSize; otherwise it just clears the highlight it set.
     */
    private fun enlargeToLastSize(touchPoint: Point) {
        setResizeFG()
        if (width < lastSize.sizeX - resizeOffset || height < lastSize.sizeY - resizeOffset) {
            val oldPos = FloatingPosition(x.toInt(), y.toInt(), width, height)
            val newPos = FloatingPosition(-1, -1, lastSize.sizeX, lastSize.sizeY)
            changeSize(touchPoint, newPos) {
                lastSize = oldPos
                resetFG()
            }
        } else {
            resetFG()
        }
    }

    /**
     * Five-finger pinch. It acts only when the window is more than resizeOffset wider or taller
     * than lastSize.
     */
    private fun shrinkToLastSize(touchPoint: Point) {
        setResizeFG()
        if (width > lastSize.sizeX + resizeOffset || height > lastSize.sizeY + resizeOffset) {
            val oldPos = FloatingPosition(x.toInt(), y.toInt(), width, height)
            val newPos = FloatingPosition(-1, -1, lastSize.sizeX, lastSize.sizeY)
            changeSize(touchPoint, newPos) {
                lastSize = oldPos
                resetFG()
            }
        } else {
            resetFG()
        }
    }


    /**
     * Shared anchors: the multi-finger drag stores raw touch coordinates here, and the resize
     * handlers store the view position.
     */
    private var lastX = 0F
    private var lastY = 0F
    /**
     * Drives the multi-finger drag. Each move while isMoving with at least three pointers shifts
     * the translation by the first pointer's raw delta, then refreshes the anchor.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pointerCount = event.pointerCount
        val maskedAction = event.actionMasked
        when (maskedAction) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                lastEncloseArea = this.calculateEnclosedAreaConvexHull(event)
            }

            MotionEvent.ACTION_DOWN -> {
                this.lastEncloseArea = this.calculateEnclosedAreaConvexHull(event)
            }

            MotionEvent.ACTION_MOVE -> {
                // Dropping below three pointers ends the drag. Only onInterceptTouchEvent and the
                // delayed post below set isMoving back to true.
                if (!isMoving || pointerCount < 3) {
                    isMoving = false

                } else {
                    val delX = event.getRawX(0) - lastX
                    val delY = event.getRawY(0) - lastY
                    val border = getDp(100).toFloat()
                    var newTranslationX = translationX + delX
                    var newTranslationY = translationY + delY
                    val newX = x + delX
                    val newY = y + delY
                    // The horizontal limits match the title-bar drag. The top limit keeps the
                    // title bar's height visible instead of the 100 dp border.
                    when {
                        // to left
                        newX < -(width - border) -> newTranslationX -= newX + width - border

                        // to right
                        newX > screenX - border -> newTranslationX -= newX - (screenX - border)
                    }

                    when {
                        //to top
                        newY < -(height - adsBinding.titleTop.height) -> newTranslationY -= newY + height - adsBinding.titleTop.height

                        //to bottom
                        newY > screenY - height -> newTranslationY -= newY - screenY + height
                    }

                    this.translationX = newTranslationX
                    this.translationY = newTranslationY
                    lastX = event.getRawX(0)
                    lastY = event.getRawY(0)
                    val touchPoint = Point(lastX.toInt(), lastY.toInt())
                    // With five or more pointers the hull area is compared with the baseline by a
                    // factor of 2.5. Baseline 10000 with new area 25000 meets 25000 / 2.5 >= 10000
                    // and enlarges; new area 4000 meets 4000 * 2.5 <= 10000 and shrinks. A zero
                    // baseline passes the enlarge test for any area. Either change resets the
                    // baseline and pauses the drag for 500 ms.
                    if (pointerCount >= 5) {
                        val newEnclosingArea = this.calculateEnclosedAreaConvexHull(event)
                        if (newEnclosingArea.toDouble() / 2.5 >= lastEncloseArea) {
                            enlargeToLastSize(touchPoint)
                            lastEncloseArea = newEnclosingArea
                            isMoving = false
                            postDelayed({ isMoving = true }, 500)
                        } else if (newEnclosingArea.toDouble() * 2.5 <= lastEncloseArea) {
                            shrinkToLastSize(touchPoint)
                            lastEncloseArea = newEnclosingArea
                            isMoving = false
                            postDelayed({ isMoving = true }, 500)
                        }
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isMoving = false
            }
        }

        // The class-name comparison makes the online preview subclass consume every touch, even
        // when neither other condition holds.
        return isMoving || super.onTouchEvent(event) || javaClass.simpleName == OnlinePreViewFloating::class.simpleName
    }

    // 用于存储上一次计算的闭包面积
    private var lastEncloseArea = 0f

    /**
     * Area of the convex hull of all pointers, in view coordinates. Fewer than three pointers, or
     * a hull with fewer than three points such as collinear fingers, gives 0.
     */
    private fun calculateEnclosedAreaConvexHull(event: MotionEvent): Float {
        val pointerCount = event.pointerCount
        if (pointerCount < 3) {
            return 0f
        }

        val points = (0 until pointerCount).map { i ->
            Point(event.getX(i).toInt(), event.getY(i).toInt())
        }

        val hullPoints = findConvexHull(points)

        if (hullPoints.size < 3) {
            return 0f
        }

        return calculatePolygonArea(hullPoints)
    }

    // 使用单调链算法找到凸包
    private fun findConvexHull(points: List<Point>): List<Point> {
        val n = points.size
        // Two or fewer points are returned as a copy without hull processing.
        if (n <= 2) return points.toList()

        // 按 x 坐标排序，x 相同时按 y 坐标排序
        val start = points.sortedWith(compareBy({ it.x }, { it.y }))

        val upperHull = mutableListOf<Point>()
        val lowerHull = mutableListOf<Point>()

        // 构建下凸包
        for (point in start) {
            // A cross product of zero or less pops the previous point, so collinear points are
            // dropped from the chain.
            while (lowerHull.size >= 2 && crossProduct(
                    lowerHull[lowerHull.size - 2],
                    lowerHull.last(),
                    point
                ) <= 0
            ) {
                lowerHull.removeAt(lowerHull.size - 1)
            }
            lowerHull.add(point)
        }

        // 构建上凸包
        for (i in n - 1 downTo 0) {
            val point = start[i]
            while (upperHull.size >= 2 && crossProduct(
                    upperHull[upperHull.size - 2],
                    upperHull.last(),
                    point
                ) <= 0
            ) {
                upperHull.removeAt(upperHull.size - 1)
            }
            upperHull.add(point)
        }

        // Each chain ends on the point that starts the other, so the last point of each is removed
        // before joining. For the square (0,0), (10,0), (10,10), (0,10) the result holds the four
        // corners once each.
        lowerHull.removeAt(lowerHull.size - 1)
        upperHull.removeAt(upperHull.size - 1)

        return lowerHull + upperHull
    }

    // 计算叉积
    private fun crossProduct(o: Point, a: Point, b: Point): Int {
        // Positive when o, a, b turn counter-clockwise in standard axes and zero when collinear.
        // The arithmetic is done in Int.
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x)
    }

    // 使用高斯面积公式（鞋带公式）计算多边形面积
    private fun calculatePolygonArea(polygonVertices: List<Point>): Float {
        // Shoelace sum. For (0,0), (10,0), (10,10), (0,10) the terms are 0, 100, 100 and 0, and
        // 200 / 2 gives 100.
        val n: Int = polygonVertices.size
        var area = 0.0
        for (i in 0..<n) {
            val vertex: Point = polygonVertices[i]
            val nextVertex: Point = polygonVertices[(i + 1) % n]
            area += (vertex.x * nextVertex.y - nextVertex.x * vertex.y).toDouble()
        }
        return (abs(area) / 2.0).toFloat()
    }

    /**
     * Sets the top handle's thickness in pixels.
     */
    fun setTopBorderFix(height: Int) {
        adsBinding.borderTop.layoutParams = adsBinding.borderTop.layoutParams.apply {
            this.height = height
        }
    }

    /**
     * Sets the bottom handle's thickness in pixels.
     */
    fun setBottomBorderFix(height: Int) {
        adsBinding.borderBottom.layoutParams = adsBinding.borderBottom.layoutParams.apply {
            this.height = height
        }
    }

    /**
     * Sets the left handle's width in pixels.
     */
    fun setLeftBorderFix(width: Int) {
        adsBinding.borderLeft.layoutParams = adsBinding.borderLeft.layoutParams.apply {
            this.width = width
        }
    }

    /**
     * Sets the right handle's width in pixels.
     */
    fun setRightBorderFix(width: Int) {
        adsBinding.borderRight.layoutParams = adsBinding.borderRight.layoutParams.apply {
            this.width = width
        }
    }

    /**
     * Shows both debug text views and gives the edge handles and the corner handles different
     * colors, so their touch areas are visible.
     */
    fun setDebugInfo() {
        adsBinding.debugInfo1.isVisible = true
        adsBinding.debugInfo2.isVisible = true
        adsBinding.borderTop.background = ColorDrawable(0x55FF6BC7)
        adsBinding.borderBottom.background = ColorDrawable(0x55FF6BC7)
        adsBinding.borderLeft.background = ColorDrawable(0x55FF6BC7)
        adsBinding.borderRight.background = ColorDrawable(0x55FF6BC7)
        adsBinding.borderTl.background = ColorDrawable(0x5554FF45)
        adsBinding.borderTr.background = ColorDrawable(0x5554FF45)
        adsBinding.borderBl.background = ColorDrawable(0x5554FF45)
        adsBinding.borderBr.background = ColorDrawable(0x5554FF45)
    }

    /**
     * The device MAC address from NetUtil is sent with the upload. The upload service reports
     * (object key, URL); the caller's onSuccess gets (URL, object key).
     */
    protected fun ossServerUpdateFile(file: File, onSuccess: (String, String) -> Unit, onFailure: (Exception) -> Unit) {
        // A new upload client is created for every call. The MAC address and a fixed string are
        // passed along with the file.
        val dorrivanOSS = DorrivanOSS(context)
        val macs = NetUtil.getMacAddress()
        LogUtils.a("开始上传")
        dorrivanOSS.simpleUploadFile(file, macs, "UMind", object : DorrivanOSS.OnSimpleUploadFileCall {
            override fun onSuccess(objectKey: String, url: String) {
                onSuccess.invoke(url, objectKey)
            }

            override fun onFailure(e: Exception) {
                onFailure.invoke(e)
            }
        })
    }

    /**
     * Shows a rounded message centered horizontally at a vertical bias of 0.7 in the root, and
     * removes it after duration ms. The padding is in raw pixels, while the corner radius is in
     * dp.
     */
    protected fun showToastInView(message: String, duration: Long = 3000) {
        val context = context
        val backgroundColorRes = R.color.text_color_style_re
        val textColorRes = R.color.text_color_style
        val backgroundColor = ContextCompat.getColor(context, backgroundColorRes)
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(backgroundColor)
            cornerRadius = getDp(8).toFloat()
        }
        val textView = TextView(context).apply {
            this.text = message
            this.background = background
            setTextColor(ContextCompat.getColor(context, textColorRes))
            textSize = 12f
            gravity = Gravity.CENTER
            setPadding(36, 18, 36, 18)
            isClickable = false
            elevation = 8f
        }
        val constraintLayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            verticalBias = 0.7f
        }
        // Posted, so callers on the camera threads do not touch the view tree.
        adsBinding.root.post { adsBinding.root.addView(textView, constraintLayoutParams) }
        // The removal timer runs on the main looper. The child check skips removal when the text
        // view is not a child of root at that moment.
        Handler(Looper.getMainLooper()).postDelayed({
            if (adsBinding.root.indexOfChild(textView) == -1) return@postDelayed
            adsBinding.root.removeView(textView)
        }, duration)
    }

    /**
     * Toggles a menu with a slide. The offset needs the menu's height, so an unmeasured menu
     * (height 0) is started after a post when hidden, or just made invisible when shown.
     */
    protected open fun showMenu(menu: View) {
        if (!menu.isVisible) {
            if (menu.height == 0) {
                menu.post { startMenu(menu) }
            } else {
                startMenu(menu)
            }
        } else {
            if (menu.height == 0) {
                menu.isInvisible = true
            } else {
                hideMenu(menu)
            }
        }
    }

    /**
     * Starts one full height below its resting place and slides up over 250 ms. Any running
     * animation is cancelled first.
     */
    private fun startMenu(menu: View) {
        menu.animate().cancel()
        menu.translationY = menu.height.toFloat()
        menu.isVisible = true
        menu.animate()
            .translationY(0f)
            .setDuration(250)
            .start()
    }

    /**
     * Slides down by 1.5 times its height over 250 ms and only then turns invisible, so it keeps
     * its layout space during the slide.
     */
    private fun hideMenu(menu: View) {
        menu.animate().cancel()
        val hideTranslationY = menu.height.toFloat() * 1.5f
        menu.animate()
            .translationY(hideTranslationY)
            .setDuration(250)
            .withEndAction { menu.isInvisible = true }
            .start()
    }

    /**
     * The AI menu calls this for its image. By default it returns cut.
     */
    protected open suspend fun aiFetchBitmap(): Bitmap? = cut()

    /**
     * Returning false here stops drag events from reaching this window and its children, so
     * nothing inside accepts drops.
     */
    override fun dispatchDragEvent(event: DragEvent?): Boolean = false

    override fun onDragEvent(event: DragEvent?): Boolean = false

    /**
     * Runs after every property initializer in the class, so initListener finds the popups,
     * loading view, handler and scope already created.
     */
    init {
        initListener()
    }
}
