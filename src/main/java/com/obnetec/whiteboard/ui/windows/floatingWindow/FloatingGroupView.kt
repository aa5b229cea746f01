/*
 * Hosts the whiteboard's floating windows: it creates each window for a file, URI or fixed type,
 * sizes and places it, keeps it in a list shared through the companion object, and runs a drawer
 * that lists the open windows. An open request first passes a memory check and a window-count
 * check on gapTaskSchedulerLoader, then goes to a generateFloating overload that picks the window
 * class. addFloating asks suggestParas for a size and a cascading position, adds the view, and
 * later refreshes its preview. Removing the last window hides the drawer and resets the cascade.
 * Page, lifecycle, theme and USB events are passed on to every listed window.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.SystemProperties
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.ViewUtils
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.events.AiEventOption
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.events.OnPageChanged
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.FloatingContainerBinding
import com.obnetec.whiteboard.ktx.getMimeTypeFromContent
import com.obnetec.whiteboard.ktx.mimetype2OfficeType
import com.obnetec.whiteboard.ktx.path2MimeType
import com.obnetec.whiteboard.ktx.path2OfficeType
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.hwp.HwpFloating
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import java.io.File

class FloatingGroupView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Used only by getRestMen to read system-wide available memory.
     */
    private val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    /**
     * Inflated with attachToParent true, so the drawer views become children of this layout, next
     * to the windows added later.
     */
    private val binding = FloatingContainerBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Backs the horizontal list inside the drawer; remove() and flushFloatingPreview() keep its
     * items in step with the windows.
     */
    private var drawerAdapter = FloatingDrawerAdapter()
    /**
     * Observed in initView; setting it to true or false starts the animated show or hide of the
     * drawer and its button after a short delay.
     */
    private var drawerVisible = MutableLiveData<Boolean>()
    /**
     * Starts true, so the first time drawerVisible turns true both the drawer panel and its button
     * slide in. drawerControl reads this flag but never changes it, so hiding and re-showing the
     * drawer keeps its open or closed state.
     */
    private var isDrawerOpen = true

    // 新窗口的起始位置
    private var fx = 300
    /**
     * fx and fy are the cascade origin that suggestParas moves forward on every call; resetFP puts
     * both back to 300.
     */
    private var fy = 300

    /**
     * Added twice to the content height of fixed-size windows in suggestParas.
     */
    private val floatingTitle = getDp(22)
    /**
     * Maps a window to the page index it belongs to. In this class only generateAiLessonVideo adds
     * entries and remove() deletes them; pageChanged shows such a window only on its own page.
     */
    private val floatingBindingPage = HashMap<AbsFloatingBase, Int>()

    /**
     * floatingArrayList lives in the companion object, so building another group view clears any
     * windows that an earlier instance still listed.
     */
    init {
        initView()
        // 清空浮动窗口列表
        floatingArrayList.clear()
        // 重置新窗口的起始位置
        resetFP()
    }

    /**
     * Position comes from the view's x and y, which already include any translation from the
     * drawer animations.
     */
    fun getDrawerPosition(): FloatingPosition {
        return FloatingPosition(
            binding.drawer.x.toInt(),
            binding.drawer.y.toInt(),
            binding.drawer.width,
            binding.drawer.height
        )
    }

    /**
     * Same as getDrawerPosition, for the drawer button.
     */
    fun getDrawerButtonPosition(): FloatingPosition {
        return FloatingPosition(
            binding.drawerButton.x.toInt(),
            binding.drawerButton.y.toInt(),
            binding.drawerButton.width,
            binding.drawerButton.height
        )
    }

    /**
     * Width of the current window bounds from WindowMetrics, used as the screen width for
     * placement and clamping.
     */
    private fun getScreenX(): Int {
        return context.getSystemService(WindowManager::class.java)
            .currentWindowMetrics.bounds.width()
    }

    /**
     * Height of the current window bounds, used as the screen height.
     */
    private fun getScreenY(): Int {
        return context.getSystemService(WindowManager::class.java)
            .currentWindowMetrics.bounds.height()
    }

    /**
     * Both the closed-state and the opened-state buttons call triggerDrawer with no argument, so
     * each tap toggles the drawer.
     */
    private fun initView() {
        binding.floatingList.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.floatingList.adapter = drawerAdapter
        binding.drawerButton.setOnClickListener { triggerDrawer() }
        binding.drawerButtonOpened.setOnClickListener { triggerDrawer() }
        // The clean button disables itself for 3000 ms so repeated taps inside that time don't
        // start a second cleanup.
        binding.drawerButtonClean.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({
                it.isEnabled = true
            }, 3000)
            // Always forced, so AI windows in lesson mode are closed too.
            cleanAll(true)
        }
        // Showing waits 100 ms and hiding waits 800 ms before drawerControl animates.
        drawerVisible.observeForever {
            postDelayed({ drawerControl(it) }, if (it) 100L else 800L)
        }
        // The drawer and its button start hidden; they only appear once the first window is added.
        binding.drawer.visibility = INVISIBLE
        binding.drawerButton.visibility = INVISIBLE
    }

    /**
     * Walks the windows in reverse order of addition. Every window is closed, except that an
     * AiFloating in lesson mode stays open unless isForce is true.
     */
    fun cleanAll(isForce: Boolean = false) {
        floatingArrayList.asReversed().forEach {
            // AI课堂模式下的AI组件仅在强制清理时关闭
            if (it !is AiFloating || isForce || !it.isInAiLessonMode) {
                it.close()
            }
            // Every AiFloating gets onCleanAll, including one that was just closed and one kept
            // alive by lesson mode.
            if (it is AiFloating) {
                it.onCleanAll()
            }
        }
    }

    // 获取可见的摄像头窗口位置
    fun fetchDocCamFloatingPos(): RectF? {
        // Returns the bounds of the first visible DocCamFloating in this layout's coordinates, or
        // null when none is visible.
        floatingArrayList.forEach {
            if (it is DocCamFloating && it.visibility == VISIBLE) {
                return RectF(it.x, it.y, it.x + it.width, it.y + it.height)
            }
        }
        return null
    }

    /**
     * Reloads the drawer drawables for the new theme, then has each window and every drawer item
     * redraw.
     */
    fun onThemeChanged() {
        // 更新抽屉标志按钮
        binding.drawerButton.setImageResource(com.obnetec.umind.R.drawable.drawer_button)
        binding.drawerButtonClean.setImageResource(com.obnetec.whiteboard.R.drawable.floating_drawer_clean_state)
        binding.drawer.background =
            AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.floating_drawer_bg)

        // 更新浮动组件视图
        floatingArrayList.forEach {
            it.onThemeChanged()
        }
        // Rebinds the whole list, because each item may show theme-dependent resources.
        drawerAdapter.notifyDataSetChanged()
    }

    /**
     * Shared path for new windows: work out size and position, attach, then refresh the preview
     * 500 ms later through the debounced scheduler.
     */
    private fun addFloating(
        floating: AbsFloatingBase, mimeType: String,
        floatingType: FloatingType? = null
    ) {
        val paras = suggestParas(floating, mimeType, floatingType)
        addFloating2Group(paras, floating)
        postDelayed({
            flushItem(floating)
        }, 500)
    }

    /**
     * Applies the suggested size and position without re-checking them; generateAiLessonVideo
     * relies on this to place a window at exact coordinates.
     */
    private fun addFloating2Group(paras: SuggestParas, floating: AbsFloatingBase) {

        floating.layoutParams = LayoutParams(paras.sizeX, paras.sizeY)
        floating.x = paras.pos.x.toFloat()
        floating.y = paras.pos.y.toFloat()
        // The window is added to floatingArrayList inside this log call, so removing or changing
        // the log line would leave the window out of the list.
        LogUtils.w("floating size: ", floatingArrayList.apply { add(floating) }.size, floatingArrayList.size)

        // The first window makes the drawer show; more windows leave it as it is.
        if (floatingArrayList.size == 1) {
            drawerVisible.value = true
        }
        // When the window's bottom edge is below the drawer's top, the drawer is closed after 700
        // ms. Example: y 300 plus height 1000 gives 1300; with the drawer at y 1200 it closes.
        if (paras.sizeY + paras.pos.y > getDrawerPosition().positionY) {
            postDelayed({
                triggerDrawer(false)
            }, 700)
        }
        // 视图创建后才add到父layout
        LogUtils.w("AddView: ", floating.javaClass.simpleName)
        // setDebugInfo is only called when the companion's isDebug flag is on.
        if (isDebug) floating.setDebugInfo()
        // The view is added only after its layout params and position are set.
        this@FloatingGroupView.addView(floating)
        // Keeps the drawer above the window that was just added.
        liftDrawerToTop()
    }

    /**
     * Public access to suggestParas. Each call moves the cascade origin fx and fy forward, even if
     * the result is never used.
     */
    fun fetchSuggestPos(f: AbsFloatingBase, mt: String, ft: FloatingType? = null):
            SuggestParas = suggestParas(f, mt, ft)

    /**
     * Collects the bounds of all visible windows plus the drawer when it is visible. The drawer
     * box is widened by 10 dp on the left and 10 dp at the bottom.
     */
    fun fetchAllFloatingPos(): ArrayList<Rect> {
        val list = ArrayList<Rect>()
        floatingArrayList.forEach {
            if (it.visibility == VISIBLE)
                list.add(
                    Rect(
                        it.x.toInt(), it.y.toInt(),
                        (it.x + it.width).toInt(), (it.y + it.height).toInt()
                    )
                )
        }
        if (binding.drawer.visibility == VISIBLE) {
            list.add(
                Rect(
                    binding.drawer.x.toInt() - getDp(10), binding.drawer.y.toInt(),
                    (binding.drawer.x + binding.drawer.width).toInt(),
                    (binding.drawer.y + binding.drawer.height).toInt() + getDp(10)
                )
            )
        }
        return list
    }

    /**
     * Only visible windows are minimized; the drawer is closed in any case.
     */
    private fun minimizeAll() {
        floatingArrayList.forEach {
            if (it.visibility == VISIBLE) it.minimize()
        }
        // 自动收起
        triggerDrawer(false)
    }

    /**
     * When any AiFloating is outside lesson mode, nothing changes on a page switch. Otherwise a
     * window bound to a page is shown only on that page, an unbound AiFloating is left as it is,
     * and every other window is minimized.
     */
    fun pageChanged(event: OnPageChanged) {
        if (floatingArrayList.any { it is AiFloating && !it.isInAiLessonMode }) return

        floatingArrayList.forEach {
            // floatingBindingPage[it] is nullable, so let runs for every window and the null check
            // decides between page-bound and unbound handling.
            floatingBindingPage[it].let { bindingNum ->
                if (bindingNum != null) {
                    it.visibility = if (bindingNum != event.pageIndex) INVISIBLE else VISIBLE
                    return@forEach
                }
                // AI浮动组件，切页行为不要让组件缩小
                if (it is AiFloating) return@forEach
                // 默认全隐藏
                it.minimize()
            }
        }
    }

    fun onNewPage(event: OnPageChanged) {
        // When an AiFloating exists, only pageChanged and the first AI window's aiLessonOnNewPage
        // run, and the method returns before the other windows are hidden.
        if (floatingArrayList.any { it is AiFloating }) {
            floatingArrayList.forEach {
                if (it is AiFloating) {
                    pageChanged(event)
                    it.aiLessonOnNewPage()
                    return
                }
            }
        }
        // With no AI window, every visible window is made invisible and then minimizeAll runs,
        // which also closes the drawer.
        floatingArrayList.forEach {
            if (it.visibility == VISIBLE)
                it.visibility = INVISIBLE
        }
        minimizeAll()
    }

    // 一旦Floating的状态发生变化，就会通知，通知会推送到当前的item,防抖，频繁调用这些数据更新，也是没有必要的
    private val gapTaskScheduler: GapTaskScheduler = GapTaskScheduler(Dispatchers.Main)
    /**
     * A second scheduler, used only by the openResource overloads, so open requests and preview
     * refreshes go to separate instances.
     */
    private val gapTaskSchedulerLoader: GapTaskScheduler = GapTaskScheduler(Dispatchers.Main)
    /**
     * Asks the window itself to rebuild its preview, through the debounced main-thread scheduler.
     */
    private fun flushItem(absFloatingBase: AbsFloatingBase) {
        gapTaskScheduler.submit { absFloatingBase.flushFloatingPreview() }
    }

    /**
     * Entry point for a window whose preview changed; updates that window's drawer item through
     * the same scheduler as flushItem.
     */
    fun flushFloatingPreview(absFloatingBase: AbsFloatingBase) {
        gapTaskScheduler.submit { drawerAdapter.flushItem(absFloatingBase) }
    }

    fun clearChildFocus() {
        floatingArrayList.forEach {
            it.clearFocus()
        }
    }

    fun requestChildFocus() {
        floatingArrayList.forEach {
            it.requestFocus()
        }
    }

    /**
     * Calls requestDisallowInterceptTouchEvent(false) on each window, so parent views may
     * intercept touches again.
     */
    fun requestChildTouchEvent() {
        floatingArrayList.forEach {
            it.requestDisallowInterceptTouchEvent(false)
        }
    }

    /**
     * A null bitmap is ignored. Otherwise a mutable copy is posted on EventBus, so the receiver
     * does not get the caller's bitmap object.
     */
    fun cut(bitmap: Bitmap?) {
        if (bitmap != null) {
            val copy = bitmap.copy(bitmap.config, true)
            EventBus.getDefault().post(MessageEvent.InsertBitmapEvent(copy))
        }
    }

    /**
     * Resets the cascade, closes every window, then empties the shared list so no window stays
     * listed after exit.
     */
    fun onExit() {
        resetFP()
        floatingArrayList.forEach { it.close() }
        floatingArrayList.clear()
    }

    fun onPause() {
        floatingArrayList.forEach { it.onPause() }
    }

    fun onResume() {
        floatingArrayList.forEach { it.onResume() }
    }

    fun onDestroy() {
        floatingArrayList.forEach { it.onDestroy() }
    }

    fun onStop() {
        floatingArrayList.forEach { it.onStop() }
    }

    // USB插拔事件
    fun onUsbEvent(eject: Boolean) {
        floatingArrayList.forEach {
            if (it is MediaFloating) {
                it.onUsbEvent(eject)
            }
        }
    }

    /**
     * Detaches the view and drawer entry only while it is attached, and drops the window from
     * floatingArrayList.
     */
    @Synchronized
    fun remove(absFloatingBase: AbsFloatingBase) {
        if (absFloatingBase.isAttachedToWindow()) {
            floatingBindingPage.remove(absFloatingBase)
            removeView(absFloatingBase)
            drawerAdapter.remove(absFloatingBase)
        }
        floatingArrayList.remove(absFloatingBase)
        // Removing the last window hides the drawer through drawerVisible and puts the cascade
        // origin back at 300, 300.
        if (floatingArrayList.size == 0) {
            drawerVisible.value = false
            resetFP()
        }
    }

    /**
     * Brings the inflated container root, which holds the drawer, above the windows that were
     * added later.
     */
    private fun liftDrawerToTop() {
        binding.root.bringToFront()
    }

    /**
     * Shows the window, raises it above its sibling windows, then puts the drawer back on top, so
     * the drawer is never covered by a raised window.
     */
    fun liftToTop(absFloatingBase: AbsFloatingBase) {
        absFloatingBase.show()
        // 将视图层级提升到页面最前面
        this@FloatingGroupView.bringChildToFront(absFloatingBase)
        // 总是提前抽屉标志为最顶端
        liftDrawerToTop()
        invalidate()
    }

    fun aiShapeOption(event: AiEventShapeOption) {
        val aiInstances = floatingArrayList.filter { it is AiFloating }
        if (aiInstances.isNotEmpty()) {
            return load2AiInstance(event, aiInstances.first() as AiFloating)
        }
        // 只允许存在一个AI组件
        val newAiFloating = AiFloating(context, event.userInputText)
        addFloating(newAiFloating, "*/*", FloatingType.AI)
        postDelayed({
            flushItem(newAiFloating)
        }, 500)
        load2AiInstance(event, newAiFloating)
    }

    /**
     * Maps the event type to one AiFloating call; in every case the window is shown at the end.
     */
    private fun load2AiInstance(event: AiEventShapeOption, aiFloatingInstance: AiFloating) {
        when (event.type) {
            AiEventOption.SEND_DIRECTLY -> {
                aiFloatingInstance.sendMessageDirectly(
                    event.userInputText, event.prompt, event.aiModel, event.uris)
            }
            AiEventOption.INPUT_BOX -> {
                // INPUT_BOX loads each URI with its own load call; with an empty list nothing is
                // loaded, but the window is still shown.
                event.uris.forEach {
                    aiFloatingInstance.load(event.userInputText, it, event.prompt)
                }
            }
            AiEventOption.INPUT_BOX_AND_LESSON -> {
                aiFloatingInstance.genLesson(
                    event.userInputText, event.prompt, event.aiModel, event.uris)
            }
            AiEventOption.INPUT_BOX_AND_QUIZ -> {
                aiFloatingInstance.genQuiz(
                    event.userInputText, event.prompt, event.aiModel, event.uris)
            }
        }
        // 立即显示组件
        aiFloatingInstance.show()
    }

    /**
     * Runs on gapTaskSchedulerLoader. It refuses when system available memory is below 600 MB. Off
     * an RK3588 board it also refuses once six or more windows are open; on RK3588 it refuses at
     * twelve or more.
     */
    fun openResource(file: File, onLinePreviewCacheUrl: String? = null) {
        gapTaskSchedulerLoader.submit {
            LogUtils.w(getRestMen())

            // getRestMen returns whole megabytes, so 599.9 MB free counts as 599 and is refused.
            if (getRestMen() < 600) {
                ToastUtils.showShort("Insufficient RAM. Windows cannot be added further.")
                return@submit
            }

            // Parsed as (not RK3588 and size >= 6) or size > 11. Example: off RK3588 with 6
            // windows it refuses; on RK3588 with 11 windows it opens a twelfth.
            if (SystemProperties.get("ro.soc.model") != "RK3588" && floatingArrayList.size >= 6 ||
                floatingArrayList.size > 11
            ) {
                ToastUtils.showLong("You can't open any more windows. Please close some existing ones.")
                return@submit
            }

            generateFloating(file, onLinePreviewCacheUrl)
        }
    }

    /**
     * Same gate as the File overload, but off RK3588 it refuses only above six windows, so a
     * seventh window can still open. Example: 6 open off RK3588 passes, 7 open is refused.
     */
    fun openResource(uri: Uri, onLinePreviewCacheUrl: String? = null) {
        gapTaskSchedulerLoader.submit {
            LogUtils.w(getRestMen())

            if (getRestMen() < 600) {
                ToastUtils.showShort("Insufficient RAM. Windows cannot be added further.")
                return@submit
            }

            // Parsed as (not RK3588 and size > 6) or size > 11.
            if (SystemProperties.get("ro.soc.model") != "RK3588" && floatingArrayList.size > 6 ||
                floatingArrayList.size > 11
            ) {
                ToastUtils.showLong("You can't open any more windows. Please close some existing ones.")
                return@submit
            }

            generateFloating(uri, onLinePreviewCacheUrl)
        }
    }

    /**
     * Passes the same memory and count gate as the URI overload, then sends each window type to
     * the generateFloating overload that builds it.
     */
    fun openResource(uri: Uri, floatingType: FloatingType, attachParams: String? = null) {
        gapTaskSchedulerLoader.submit {
            LogUtils.w(getRestMen())

            if (getRestMen() < 600) {
                ToastUtils.showShort("Insufficient RAM. Windows cannot be added further.")
                return@submit
            }

            if (SystemProperties.get("ro.soc.model") != "RK3588" && floatingArrayList.size > 6 ||
                floatingArrayList.size > 11
            ) {
                ToastUtils.showLong("You can't open any more windows. Please close some existing ones.")
                return@submit
            }

            // The when covers every FloatingType without an else, so adding a type to the enum
            // requires a branch here.
            when (floatingType) {
                FloatingType.WEB_LINK, FloatingType.PHET_SOURCE, FloatingType.THREE_D_SOURCE,
                FloatingType.PERIODIC_TABLE, FloatingType.BROWSER, FloatingType.AI,
                FloatingType.AI_Q_A, FloatingType.AI_LESSON ->
                    generateFloating(uri, floatingType, attachParams)
                // DOC_CAM and TV_SOURCE ignore the URI and attachParams.
                FloatingType.DOC_CAM -> generateFloating(floatingType)
                FloatingType.FORMULA, FloatingType.COURSEWARE,
                FloatingType.COURSEWARE_VERTICAL -> generateFloating(uri, floatingType)
                FloatingType.TV_SOURCE -> generateFloating(floatingType)
            }
        }
    }

    /**
     * Opens at most one document camera and one TV source window; the check compares the simple
     * class name as a string. Other types return without doing anything.
     */
    private fun generateFloating(floatingType: FloatingType) {
        val mimeType = "*/*"
        when (floatingType) {
            FloatingType.DOC_CAM -> {
                // Matches on the simple class name, so renaming DocCamFloating without changing
                // this string would allow duplicates.
                if (floatingArrayList.any {
                        it::class.java.simpleName == "DocCamFloating"
                    }) {
                    ToastUtils.showShort("Already opened")
                    return
                }
                val floating = DocCamFloating(context)
                addFloating(floating, mimeType, floatingType)
            }
            FloatingType.TV_SOURCE -> {
                if (floatingArrayList.any {
                        it::class.java.simpleName == "TvSourceFloating"
                    }) {
                    ToastUtils.showShort("Already opened")
                    return
                }
                val floating = TvSourceFloating(context)
                addFloating(floating, mimeType, floatingType)
            }
            else -> return
        }
    }

    /**
     * Builds the window for URI-based types. AI types reuse an existing AiFloating; the rest
     * always create a new window.
     */
    private fun generateFloating(
        uri: Uri,
        floatingType: FloatingType,
        attachParams: String? = null
    ) {

        val floating: AbsFloatingBase
        when (floatingType) {
            FloatingType.AI, FloatingType.AI_Q_A, FloatingType.AI_LESSON -> {
                val aiInstances = floatingArrayList.filter { it is AiFloating }
                // The first existing AiFloating loads the new content and is shown; after 500 ms
                // its preview is refreshed and, for AI_Q_A or AI_LESSON, the matching panel opens.
                if (aiInstances.isNotEmpty()) {
                    (aiInstances.first() as AiFloating).let {
                        it.load(attachParams, uri)
                        it.show()
                        postDelayed({
                            flushItem(it)
                            if (floatingType == FloatingType.AI_Q_A) {
                                it.onShowQa(true)
                            }
                            if (floatingType == FloatingType.AI_LESSON) {
                                it.onShowLesson(true)
                            }
                        }, 500)
                    }
                    return
                }
                // Only reached when no AiFloating is listed yet.
                floating = AiFloating(context, attachParams, uri)
            }
            FloatingType.FORMULA -> {
                floating = OnlineFormulaFloating(uri, context, attachParams)
            }
            FloatingType.BROWSER -> {
                floating = WebBrowserFloating(uri, context, attachParams)
            }
            FloatingType.COURSEWARE, FloatingType.COURSEWARE_VERTICAL -> {
                floating = OnlineCoursewareFloating(uri, context, floatingType, attachParams)
            }
            else -> {
                // PHET_SOURCE
                // THREE_D_SOURCE
                // PERIODIC_TABLE
                // WEB_LINK
                floating = OnlineSourceFloating(uri, context, floatingType, attachParams)
            }
        }
        // The content's mime type is passed on, but suggestParas takes its size from floatingType
        // whenever floatingType is not null.
        val mimeType = getMimeTypeFromContent(uri) ?: "*/*"
        addFloating(floating, mimeType, floatingType)
        // The casts to AiFloating hold because AI_Q_A and AI_LESSON always take the AiFloating
        // branch above.
        postDelayed({
            flushItem(floating)
            if (floatingType == FloatingType.AI_Q_A) {
                (floating as AiFloating).onShowQa(true)
            }
            if (floatingType == FloatingType.AI_LESSON) {
                (floating as AiFloating).onShowLesson(true)
            }
        }, 500)
    }

    /**
     * Picks the window class from the office type of the file path. PDF, video, audio and HWP or
     * HWPX each get their own class; anything else opens in the online preview window with the
     * optional cache URL.
     */
    private fun generateFloating(file: File, onLinePreviewCacheUrl: String? = null) {
        // FILE 对象需要进一步的处理包括OFFICETYPE的判断就不能丢给浏览器
        LogUtils.w(
            "插入Path文件：generateFloating", file.absolutePath,
            file.absolutePath.path2OfficeType()
        )

        val filePath = file.absolutePath
        // floatingType is left null here, so suggestParas sizes the window from the mime type of
        // the path.
        val floating = when (filePath.path2OfficeType()) {
            OfficeType.PDF -> PdfJSFloating(filePath, context)
            OfficeType.VIDEO -> MediaFloating(filePath, context)
            OfficeType.AUDIO -> MediaFloating(filePath, context)
            OfficeType.HWP, OfficeType.HWPX -> {
                LogUtils.w("插入Path文件：generateFloating HWP or HWPX", filePath)
                HwpFloating(filePath, context)
            }
            else -> OnlinePreViewFloating(filePath, context, onLinePreviewCacheUrl)
        }
        // path2MimeType is used for sizing; the office type in the when above decides the window
        // class.
        val mimeType = filePath.path2MimeType()
        addFloating(floating, mimeType)
        postDelayed({
            flushItem(floating)
        }, 500)
    }

    /**
     * http and https URIs open directly in the online preview window; any other scheme is turned
     * into a File and goes through the File overload.
     */
    private fun generateFloating(uri: Uri, onLinePreviewCacheUrl: String? = null) {

        // Scheme matching ignores case, so HTTPS and https are treated the same; a URI with no
        // scheme is not treated as web.
        if (uri.scheme?.equals("http", true) == true ||
            uri.scheme?.equals("https", true) == true
        ) {
            // 非本地文件使用在线预览窗口
            val floating = OnlinePreViewFloating(uri.toString(), context, onLinePreviewCacheUrl)
            addFloating(floating, "text/html")
            postDelayed({
                flushItem(floating)
            }, 500)
            return
        }

        // When the URI cannot be turned into a file, the request is dropped without any message.
        val file = UriUtils.uri2FileNoCacheCopy(uri) ?: return
        generateFloating(file, onLinePreviewCacheUrl)
    }

    /**
     * Short pulse from 1.1 back to 1.0 on both axes over 200 ms, played whenever triggerDrawer
     * changes the drawer state.
     */
    private fun drawerButtonAnimation() {
        val scaleAnimationX =
            ObjectAnimator.ofFloat(binding.drawerButton, "scaleX", 1.1f, 1.0f)
        val scaleAnimationY =
            ObjectAnimator.ofFloat(binding.drawerButton, "scaleY", 1.1f, 1.0f)
        scaleAnimationX.duration = 200
        scaleAnimationY.duration = 200
        scaleAnimationX.start()
        scaleAnimationY.start()
    }

    /**
     * true opens only a closed drawer, false closes only an open one, and null toggles it; a call
     * that would not change anything does not animate.
     */
    private fun triggerDrawer(forceOpen: Boolean? = null) {
        when (forceOpen) {
            true -> {
                if (!isDrawerOpen) {
                    drawerButtonAnimation()
                    openDrawerLeft2Right()
                }
            }
            false -> {
                if (isDrawerOpen) {
                    drawerButtonAnimation()
                    closeDrawerRight2Left()
                }
            }
            null -> {
                if (isDrawerOpen) {
                    drawerButtonAnimation()
                    closeDrawerRight2Left()
                } else {
                    drawerButtonAnimation()
                    openDrawerLeft2Right()
                }
            }
        }
    }

    /**
     * Slides the drawer back to translationX 0 over 300 ms and makes it visible at the start.
     */
    private fun openDrawerLeft2Right() {
        val transAnimation =
            ObjectAnimator.ofFloat(binding.drawer, "translationX", 0f)
        transAnimation.duration = 300
        transAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
                binding.drawer.visibility = VISIBLE
            }

            override fun onAnimationEnd(p0: Animator) {}
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        transAnimation.start()
        // The flag is set as soon as the animation starts, so a second toggle within the 300 ms
        // reverses it at once.
        isDrawerOpen = true
    }

    private fun openDrawerBottom2Top() {
        val transAnimation =
            ObjectAnimator.ofFloat(binding.drawer, "translationY", 0f)
        transAnimation.duration = 200
        transAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
                binding.drawer.visibility = VISIBLE
                binding.drawerButton.visibility = VISIBLE
            }

            override fun onAnimationEnd(p0: Animator) {
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        transAnimation.start()
        isDrawerOpen = true
    }

    /**
     * Slides the drawer off by its width plus its start margin, then hides it when the animation
     * ends.
     */
    private fun closeDrawerRight2Left() {
        val marginX = (binding.drawer.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
        // Example: width 400 and marginStart 20 give -420; in right-to-left layout the sign flips
        // to +420, so the drawer leaves by the start edge.
        var translationX = -(binding.drawer.width + marginX).toFloat()
        if (ViewUtils.isLayoutRtl()) translationX = -translationX
        val transAnimation =
            ObjectAnimator.ofFloat(binding.drawer, "translationX", translationX)
        transAnimation.duration = 300
        transAnimation.start()
        transAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                binding.drawer.visibility = INVISIBLE
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        isDrawerOpen = false
    }

    private fun closeDrawerTop2Bottom() {
        val marginY = (binding.drawer.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
        val translationY = (binding.drawer.height + marginY).toFloat()
        val transAnimation =
            ObjectAnimator.ofFloat(binding.drawer, "translationY", translationY)
        transAnimation.duration = 200
        transAnimation.start()
        transAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                binding.drawer.visibility = INVISIBLE
                binding.drawerButton.visibility = VISIBLE
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        isDrawerOpen = false
    }

    /**
     * Brings the drawer button back to translationX 0 over 100 ms, making it visible at the start.
     */
    private fun showDrawerBottom() {
        val animation = ObjectAnimator.ofFloat(binding.drawerButton, "translationX", 0f)
        animation.duration = 100
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
                binding.drawerButton.visibility = VISIBLE
            }

            override fun onAnimationEnd(p0: Animator) {}
            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                binding.drawerButton.post { }
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        animation.start()
    }

    /**
     * Slides the drawer button off by its width plus 37 dp, flipped for right-to-left layout, and
     * hides it at the end.
     */
    private fun hideDrawerBottom() {
        val marginX = getDp(37)
        // Example: a 60 px button and a 37 dp margin of 111 px give -171, or +171 in right-to-left
        // layout.
        val mTranslationX = -(binding.drawerButton.width + marginX).toFloat()
        val transAnimation =
            ObjectAnimator.ofFloat(
                binding.drawerButton, "translationX",
                if (ViewUtils.isLayoutRtl()) -mTranslationX else mTranslationX
            )
        transAnimation.duration = 100
        transAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                binding.drawerButton.visibility = INVISIBLE
                binding.drawerButton.post { }
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
        })
        transAnimation.start()
    }

    /**
     * Runs the whole-drawer show or hide chosen by drawerVisible. It chains the panel and button
     * animations but never changes isDrawerOpen.
     */
    private fun drawerControl(it: Boolean) {
        // Show: when the drawer is open, the panel slides in over 200 ms and the button follows
        // when it ends; when it is closed, only the button appears.
        if (it) {
            if (isDrawerOpen) {
                val transAnimation =
                    ObjectAnimator.ofFloat(binding.drawer, "translationX", 0f)
                transAnimation.duration = 200
                transAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {
                        binding.drawer.visibility = VISIBLE
                    }

                    override fun onAnimationEnd(p0: Animator) {}
                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}
                })
                transAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {}
                    override fun onAnimationEnd(p0: Animator) {
                        showDrawerBottom()
                    }

                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}
                })
                transAnimation.start()
            } else {
                showDrawerBottom()
            }
        } else {
            // hidden
            if (isDrawerOpen) {
                // Hide: when the drawer is open, the panel slides out over 100 ms using the same
                // width-plus-margin offset as closeDrawerRight2Left, then the button hides.
                val marginX =
                    (binding.drawer.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
                val mTranslationX = -(binding.drawer.width + marginX).toFloat()
                val transAnimation =
                    ObjectAnimator.ofFloat(
                        binding.drawer, "translationX",
                        if (ViewUtils.isLayoutRtl()) -mTranslationX else mTranslationX
                    )
                transAnimation.duration = 100
                transAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {}
                    override fun onAnimationEnd(p0: Animator) {
                        binding.drawer.visibility = INVISIBLE
                        hideDrawerBottom()
                    }

                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}
                })
                transAnimation.start()
            } else {
                hideDrawerBottom()
            }
        }
        // Redraw is requested at once; the animations then update the views on their own.
        invalidate()
    }

    /**
     * Returns a size and a top-left point for a new window. It moves the shared cascade origin
     * forward on every call, then clamps the window into the screen.
     */
    private fun suggestParas(
        floating: AbsFloatingBase,
        mimeType: String,
        floatingType: FloatingType?
    ): SuggestParas {
        requestMeasureSpace()

        // 启发式调整空白merge空间
        if (fy > 500) {
            // Once fy passes 500 the cascade jumps: from the 300..1000 column to 1800, 300; from
            // 2000..3000 to 400, 200; anywhere else back to 300, 300.
            if (fx in 300..1000) {
                fx = 1800
                fy = 300
            } else if (fx in 2000..3000) {
                fx = 400
                fy = 200
            } else resetFP()
        }

        // 呈不规则阶梯状
        if (fx > getScreenX() / 3 * 2) {
            // On a 3840-wide screen the limit is 2560. From 300, 300 the next three calls give
            // 400, 370, then 500, 440, then 600, 510; the call after that starts over from 1800,
            // 300 and steps to 1900, 370.
            fx = 400
        } else {
            fx += 100
            fy += 70
        }

        // 窗口默认大小
        var instanceX = 1500
        // 1500 by 1000 applies unless the mime type or the floatingType branch below sets another
        // value.
        var instanceY = 1000
        val officeX: Int
        // These mime-based sizes matter only when floatingType is null. Every non-null branch
        // below sets its own height, and all of them except FORMULA also set their own width;
        // FORMULA keeps the default width of 1500.
        when (mimeType.mimetype2OfficeType()) {
            OfficeType.PDF -> {
                officeX = 1500
            }
            OfficeType.PPT -> {
                officeX = 2330
                instanceY = 1500
            }
            OfficeType.VIDEO -> {
                officeX = 1500
            }
            OfficeType.AUDIO -> {
                officeX = getDp(310)
                instanceY = getDp(300)
            }
            OfficeType.DWG -> {
                officeX = 1500
                instanceY = 1500
            }
            OfficeType.XMIND -> {
                officeX = 1500
                instanceY = 1500
            }
            else -> {
                officeX = 1205
            }
        }

        // Fixed types set their own size, and some also fix the position. DOC_CAM, PERIODIC_TABLE
        // and FORMULA start at 0, 0; COURSEWARE_VERTICAL starts at 300, 150. These values stay in
        // fx and fy, so the next window cascades on from them.
        when (floatingType) {
            FloatingType.DOC_CAM -> {
                instanceX = getScreenX() / 2
                // Full-height windows leave marginMenuBar free at the bottom for the menu bar.
                instanceY = getScreenY() - marginMenuBar
                fx = 0
                fy = 0
            }
            FloatingType.TV_SOURCE -> {
                instanceX = 1920
                instanceY = floatingTitle * 2 + 1080
            }
            FloatingType.COURSEWARE -> {
                instanceX = 1920
                instanceY = floatingTitle * 2 + 1210
            }
            FloatingType.COURSEWARE_VERTICAL -> {
                fx = 300
                fy = 150
                instanceX = 1120
                instanceY = floatingTitle * 2 + 1730
            }
            FloatingType.PERIODIC_TABLE -> {
                instanceX = getScreenX()
                instanceY = getScreenY() - marginMenuBar
                fx = 0
                fy = 0
            }
            FloatingType.AI, FloatingType.AI_Q_A,
            FloatingType.AI_LESSON -> {
                // AI windows start two thirds of the way across, using the width constant for x,
                // and take a third of the current window width.
                fx = Constant.GlobalConstant.WIDTH / 3 * 2
                fy = 0
                instanceX = getScreenX() / 3
                instanceY = getScreenY() - marginMenuBar
            }
            FloatingType.BROWSER -> {
                instanceX = 1920
                instanceY = floatingTitle * 2 + 1080
            }
            FloatingType.WEB_LINK -> {
                instanceX = 1920
                instanceY = floatingTitle * 2 + 1080
            }
            FloatingType.FORMULA -> {
                fx = 0
                fy = 0
                instanceY = getScreenY() - marginMenuBar
            }
            FloatingType.PHET_SOURCE -> {
                instanceX = 1920
                instanceY = floatingTitle * 2 + 1080
            }
            FloatingType.THREE_D_SOURCE -> {
                instanceX = 1920
                instanceY = floatingTitle * 2 + 1080
            }
            // Only untyped windows, the file and http previews, take their width from the mime
            // type.
            null -> {
                instanceX = officeX
            }
        }

        // Moves the window back so it fits on screen; the size itself is not reduced. Example: fx
        // 3000 with width 1500 on a 3840 screen becomes 2340.
        if (fx + instanceX > getScreenX()) {
            fx = getScreenX() - instanceX
        }
        if (fy + instanceY > getScreenY()) {
            fy = getScreenY() - instanceY
        }

        // fx and fy keep the clamped values, so the next call cascades from the clamped point.
        return SuggestParas(instanceX, instanceY, Point(fx, fy))
    }

    /**
     * Puts the cascade origin back to its starting point of 300, 300.
     */
    private fun resetFP() {
        fx = 300
        fy = 300
    }

    private fun requestMeasureSpace(): SuggestAcrePos {
        return SuggestAcrePos(
            Rect(), Point(getScreenX() / 2, getScreenY() / 2)
        )
    }

    /**
     * Returns the system-wide available memory from ActivityManager.MemoryInfo in whole megabytes;
     * the heap figures from Runtime are only logged.
     */
    private fun getRestMen(): Int { //获取当前可用内存，返回数据以MB为单位。
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        Log.w(javaClass.simpleName, (activityManager.largeMemoryClass / (1024 * 1024)).toString())

        // maxMemory, totalMemory and freeMemory describe this process's heap and have no effect on
        // the result.
        val maxMemory = (Runtime.getRuntime().maxMemory().toDouble() / (1024 * 1024)).toFloat()
        val totalMemory = (Runtime.getRuntime().totalMemory().toDouble() / (1024 * 1024)).toFloat()
        val freeMemory = (Runtime.getRuntime().freeMemory().toDouble() / (1024 * 1024)).toFloat()
        Log.w(this.javaClass.simpleName, "maxMemory: $maxMemory")
        Log.w(this.javaClass.simpleName, "totalMemory: $totalMemory")
        Log.w(this.javaClass.simpleName, "freeMemory: $freeMemory")

        // Integer division drops the remainder. Example: 1,073,741,824 available bytes give 1024.
        return (memoryInfo.availMem / (1024 * 1024)).toInt()
    }

    /**
     * Shared by every FloatingGroupView instance and reachable from the window classes without a
     * reference to the group.
     */
    companion object {

        /**
         * Holds the open windows in the order they were added. addFloating2Group appends to it,
         * and remove() and onExit take windows out.
         */
        val floatingArrayList = ArrayList<AbsFloatingBase>()

        // 窗口的最小宽高
        val floatingMinWidth = getDp(230)

        /**
         * Read outside this class; no code here uses floatingMinWidth or floatingMinHeight.
         */
        val floatingMinHeight = getDp(200)

        // 菜单栏预留高度
        val marginMenuBar = getDp(80)

        /**
         * A var, so it can be switched at runtime; it takes effect for windows added afterwards.
         */
        var isDebug = Constant.debug

    }

    /**
     * Skips suggestParas and the open gate: the size and position from the event are used as
     * given, and the window is bound to the current page.
     */
    fun generateAiLessonVideo(videoInfo: AiLessonContent.AiLessonVideoEvent) {
        val width = videoInfo.pos.sizeX
        val height = videoInfo.pos.sizeY
        val x = videoInfo.pos.positionX
        val y = videoInfo.pos.positionY
        val pos = Point(x, y)
        val paras = SuggestParas(width, height, pos)
        val uri = videoInfo.uri
        val routerUri = videoInfo.topic
        val addGroup = AiLessonVideoFloating(uri, context, routerUri)
        // The page is bound before the window is added, so a later pageChanged shows it only on
        // this page.
        floatingBindingPage[addGroup] = PageManagerKit.getCurrPageIndex()
        // Unlike addFloating, no delayed preview refresh is scheduled here.
        addFloating2Group(paras, addGroup)
    }

    /**
     * Returns the drawer button view, not the drawer panel.
     */
    fun getDrawerView(): View {
        return binding.drawerButton
    }

}
