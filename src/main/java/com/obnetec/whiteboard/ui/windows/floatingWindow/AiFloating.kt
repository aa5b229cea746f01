/*
 * Runs a floating AI window with three areas: a top container holding the chat view, a draggable
 * menu bar, and a middle container that shows either a web browser, a quiz generator or a lesson
 * generator. The public load, sendMessageDirectly, genQuiz and genLesson calls push text and
 * attachments into the chat view and the view models. The selected search engine turns the stored
 * input into a URL for the embedded web view. Engine choices flow from two list adapters into
 * LiveData, and observers tied to this window's own lifecycle apply them to the chat view model
 * and the menu labels. Images dragged out of the web page are followed by a floating ImageView and
 * posted on the event bus when released.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.base.SearchEngine
import com.obnetec.umind.base.SearchEngineAdapter
import com.obnetec.umind.base.night.NightLightSet
import com.obnetec.umind.widget.AdvanceToast
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.ActivityAiTestBinding
import com.obnetec.whiteboard.databinding.FloatingAiBinding
import com.obnetec.whiteboard.databinding.FloatingBrowserBinding
import com.obnetec.whiteboard.ktx.dp
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.LessonView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.LessonViewModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.ChatView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.GenerateQAViewModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiEngine
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.vm.ChatViewModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.browser.BrowserWebView
import com.dorrivan.plug.web.data.ImageAction
import java.net.URLDecoder
import kotlin.math.abs
import kotlin.ranges.coerceIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A floating window that is also its own LifecycleOwner, so the LiveData observers in initObserver
 * can bind to it. input keeps the last text handed in, used both as the search query and as chat
 * text. attachment keeps the last attached Uri.
 */
class AiFloating(
    context: Context,
    private var input: String? = null,
    private var attachment: Uri? = null
) : AbsFloatingBase(context), LifecycleOwner {

    /**
     * Convenience constructor that leaves both input and attachment null.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Both bindings are inflated at construction. Their roots are attached to the window later, in
     * initLayout.
     */
    private val binding: FloatingAiBinding = FloatingAiBinding.inflate(LayoutInflater.from(context))
    private val bBinding: FloatingBrowserBinding =
        FloatingBrowserBinding.inflate(LayoutInflater.from(context))

    /**
     * Lazy, but initView already touches it during init, so in practice it is inflated when the
     * window is constructed.
     */
    private val qABinding: ActivityAiTestBinding by lazy {
        ActivityAiTestBinding.inflate(LayoutInflater.from(context))
    }
    private val viewModel: ChatViewModel = ChatViewModel(true, true)
    private val qaVM: GenerateQAViewModel = GenerateQAViewModel()
    private val lessonVM: LessonViewModel = LessonViewModel()
    /**
     * The lesson panel shares lessonVM with this class. Its callbacks are wired in initListener.
     */
    private val lessonView: LessonView = LessonView(context, lessonVM)

    private val chatView: ChatView = ChatView(context, viewModel)

    /**
     * The search engine that doSearch and changeEngin use to build URLs. The adapter in initLayout
     * replaces it through postValue.
     */
    private var searchEngin: MutableLiveData<SearchEngine> = MutableLiveData(SearchEngine.Bing())
    /**
     * Starts from the chat view model's current AiModel. The mapping is the inverse of
     * changeAiModel, and a null model falls back to the same engine variant as the last branch.
     */
    private var aiEngin: MutableLiveData<AiEngine> =
        MutableLiveData(
            when (viewModel.aiModel.value) {
                AiModel.QWEN_TEXT2IMG -> AiEngine.QwenT2I()
                AiModel.QWEN_TEXT2VIDEO -> AiEngine.QwenT2V()
                AiModel.QWEN_DEEPSEEK -> AiEngine.QwenDeepSeek()
                AiModel.QWEN_IOP -> AiEngine.QwenIOP()
                AiModel.QWEN_OMINI -> AiEngine.QwenOMINI()
                AiModel.QWEN_KNOWLEDGE -> AiEngine.QwenKnowledge()
                AiModel.DEEPSEEK -> AiEngine.DeepSeek()
                AiModel.OPENAI -> AiEngine.OpenAi()
                null -> AiEngine.OpenAi()
            }
        )

    /**
     * Backed by lifecycleRegistry. The init block moves it to STARTED, which is what lets the
     * LiveData observers receive values.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
    private val lifecycleRegistry = LifecycleRegistry(this)

    private var webView: BrowserWebView = bBinding.browserWebview


    /**
     * Floating copy of an image being dragged out of the web page. It is attached to the parent
     * view only while a drag is in progress.
     */
    private val dragView by lazy {
        ImageView(context)
    }

    /**
     * Pixel size of the last image loaded into dragView. The drag methods subtract half of it so
     * the image stays centred on the touch point. It stays 0 until the first image finishes
     * loading.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0


    private val menuBar = binding.containerMenu

    private val topBar = binding.containerTop
    private val middleBar = binding.containerMiddle

    /**
     * Top-bar height and raw Y captured on ACTION_DOWN. Every later MOVE and UP measures from
     * these values.
     */
    private var initialTopBarHeight: Int = 0
    private var initialRawY: Float = 0.0f
    private val swipeThreshold = 10f.dp

    /**
     * Assumes the menu bar's parent is a ConstraintLayout. animateToPosition and the height
     * arithmetic all rely on that parent.
     */
    private val parentLayout by lazy {
        menuBar.parent as ConstraintLayout
    }

    /**
     * Delegates to lessonVM, so the flag survives only as long as that view model's state does.
     */
    var isInAiLessonMode: Boolean
        get() = lessonVM.isInAiLessonMode
        set(value) {
            lessonVM.isInAiLessonMode = value
        }

    /**
     * Set by the public load and send methods, so that the overridden load() does not
     * re-initialise the chat with stale input.
     */
    private var isLoaded = false

    /**
     * One toast shared by every genLesson call. Each call replaces its listener.
     */
    private val genLessonToast = AdvanceToast(context, null, false)

    init {
        // Registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Order matters here: the lifecycle events come first so the observers added in
        // initObserver start receiving at once. The views are built before listeners and observers
        // refer to them.
        floatingMinWidth = 320.dp
        initView()
        initListener()
        initObserver()
    }


    private fun initView() {
        initWebView(webView)
        topBar.addView(chatView)
        // Browser drag events and taps are routed back into this class.
        webView.callback = this::webActionCallback
        webView.clickAction = this::hideMenuOptions

        // Before generating, the QA request takes its content from whatever text is in the chat
        // input, and it runs with the currently selected engine.
        qABinding.generateQaView.onGenerate = {
            it.content = chatView.getUserInput()
            qaVM.onGenerateQA(it, aiEngin.value)
        }
        setHideQrIcon()
    }

    private fun initListener() {
        menuBar.setOnRootClick(this::hideMenuOptions)

        // Toggles the model list and always hides the engine list, so at most one list is open.
        // The list is anchored above or below the menu each time it opens.
        menuBar.getContainerMenuSwitchModel().setOnClickListener {
            val isVisible =
                binding.modelList.visibility == View.GONE || binding.modelList.visibility == View.INVISIBLE
            binding.enginList.visibility = View.GONE
            binding.modelList.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (binding.modelList.visibility == View.VISIBLE) {
                setPosition(binding.modelList)
            }

        }

        menuBar.getContainerMenuSwitchSearchEngin().setOnClickListener {
            val isVisible =
                binding.enginList.visibility == View.GONE || binding.enginList.visibility == View.INVISIBLE
            binding.modelList.visibility = View.GONE
            binding.enginList.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (binding.enginList.visibility == View.VISIBLE) {
                setPosition(binding.enginList)
            }
        }

        menuBar.getContainerMenuQa().setOnClickListener {
            onShowQa()
        }

        menuBar.getContainerLesson().setOnClickListener {
            onShowLesson()
        }

        // Drag handling for the menu bar. DOWN records the start point, MOVE resizes the top
        // container live, and UP snaps it to a rest position through handleActionUp.
        menuBar.setUpdatePosition {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialRawY = it.rawY
                    initialTopBarHeight = topBar.height

                }

                MotionEvent.ACTION_UP -> {
                    handleActionUp(menuBar.height, it.rawY - initialRawY)
                }

                MotionEvent.ACTION_MOVE -> {
                    val totalHeight = parentLayout.height
                    val deltaY = it.rawY - initialRawY

                    val newTopBarHeight = initialTopBarHeight + deltaY

                    // The resize is applied only after the finger has moved by swipeThreshold, and
                    // only while the new height lies between half and all of the free space. For
                    // example, with a parent of 1000 and a menu of 100, heights from 450 to 900
                    // are accepted; anything outside that range is ignored rather than clamped.
                    if (abs(deltaY) >= swipeThreshold && (totalHeight - menuBar.height) / 2 <= newTopBarHeight.toInt() && newTopBarHeight.toInt() <= totalHeight - menuBar.height) {

                        val params = topBar.layoutParams
                        params.height = (initialTopBarHeight + deltaY).toInt()
                        topBar.layoutParams = params
                    }
                }
            }
        }

        // Sends the current chat input once with the text-to-image model, then switches back to
        // the engine held in aiEngin. If aiEngin is empty, it seeds the default engine instead,
        // which its observer then applies.
        menuBar.getContainerModelT2i().setOnClickListener {
            changeAiModel(AiEngine.QwenT2I())
            chatView.sendButton.performClick()
            aiEngin.value?.let { changeAiModel(it) } ?: aiEngin.setValue(AiEngine.OpenAi())
        }

        // Same one-shot switch as above, using the text-to-video model.
        menuBar.getContainerModelT2v().setOnClickListener {
            changeAiModel(AiEngine.QwenT2V())
            chatView.sendButton.performClick()
            aiEngin.value?.let { changeAiModel(it) } ?: aiEngin.setValue(AiEngine.OpenAi())
        }
        // Leaving the answer preview returns the QA area to the generator form.
        qABinding.answerPreview.setOnExit {
            qABinding.generateQaView.visibility = View.VISIBLE
            qABinding.answerPreview.visibility = View.GONE
        }

        // The QA view model pulls its generation parameters and settings from the form through
        // these callbacks, rather than holding views itself.
        qaVM.getPreParams = {
            qABinding.generateQaView.getPreParams()
        }

        qABinding.generateQaView.setUserInput = {
            chatView.initChat(it)
        }

        qaVM.settingCallback = { type, value ->
            qABinding.generateQaView.onSetting(type, value)
        }

        // The lesson panel reads and writes the same chat input as the QA form.
        lessonView.onExit = this::hideMenuOptions
        lessonView.getUserInput = { chatView.getUserInput() }
        lessonView.setUserInput = { chatView.initChat(it) }
    }

    private fun initObserver() {
        // Each engine selection re-runs the search, closes the menus and updates the menu icon and
        // label.
        searchEngin.observe(this) {
            changeEngin(it)
            hideMenuOptions()

            menuBar.getContainerMenuSwitchSearchEnginIcon().setImageResource(it.getEnginIconResId())
            menuBar.getContainerMenuSwitchSearchEnginText().text = it.getEnginName()

        }

        // Each model selection is forwarded to the chat view model and shown in the menu.
        aiEngin.observe(this) {
            changeAiModel(it)
            hideMenuOptions()

            menuBar.getContainerMenuSwitchModelIcon().setImageResource(it.getEnginIconResId())
            menuBar.getContainerMenuSwitchModelText().text = it.getEnginName()

        }

        // Null or empty lists are dropped. Any list that gets past the check replaces the form
        // with the answer preview.
        qaVM.topicDataList.observe(this) {
            if (it.isNullOrEmpty()) return@observe
            qABinding.generateQaView.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            qABinding.answerPreview.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            qABinding.answerPreview.setData(it)
        }

        // Only the latest non-user message is used. Its markdown becomes the chat input, and the
        // chat attachments are cleared because the media has already been parsed.
        qaVM.parseMediaList.observe(this) { data ->
            val msg = data.lastOrNull() ?: return@observe
            if (msg.senderType == SenderType.USER) {
                return@observe
            }
            chatView.initChat(msg.content.mdContent)
            chatView.cleanAttachments()
        }

        // Once the settings reply for a quiz has fully arrived, generation is triggered
        // automatically. The click is posted so that it runs after the current layout pass.
        qaVM.parseSettingList.observe(this) { data ->
            val msg = data.lastOrNull() ?: return@observe
            if (msg.senderType != SenderType.USER) {
                if (msg.status == MessageStatus.RECEIVED) {
                    qABinding.generateQaView.post {
                        qABinding.generateQaView.btnGenerate.performClick()
                    }
                }
            }
        }

        qaVM.generateStatus.observe(this) {
            qABinding.generateQaView.setButtonStatus(it)
        }

        lessonVM.parseMediaList.observe(this) { data ->
            val msg = data.lastOrNull() ?: return@observe
            if (msg.senderType == SenderType.USER) {
                return@observe
            }
            chatView.initChat(msg.content.mdContent)
            chatView.cleanAttachments()
        }

        // After any non-user settings message that is no longer RECEIVING, the shared toast
        // switches to a countdown. When the countdown finishes, the listener set in genLesson
        // clicks generate.
        lessonVM.parseSettingList.observe(this) { data ->
            val msg = data.lastOrNull() ?: return@observe
            if (msg.senderType != SenderType.USER) {
                if (msg.status != MessageStatus.RECEIVING) {
                    genLessonToast.changeMessage("AI lesson will be generated automatically. Click to cancel.")
                    genLessonToast.startCountDown()
                }
            }
        }

    }

    /**
     * Shows or toggles the QA panel. If the menu already rests between 40% and 60% of the free
     * height and force is false, it flips QA visibility and shows the browser whenever QA ends up
     * hidden. Otherwise it animates to the middle and shows QA once the animation ends. For
     * example, with a parent of 1000 and a menu of 100, a menu top of 360 to 540 toggles, and any
     * other value animates the top container to 450.
     */
    fun onShowQa(force: Boolean = false) {
        hideMenuOptions()
        val maxQAHeight = (parentLayout.height - menuBar.height) * 0.4
        val minQAHeight = (parentLayout.height - menuBar.height) * 0.6
        val top = menuBar.top.toDouble()
        val height = (parentLayout.height - menuBar.height) / 2
        if (!force && top in maxQAHeight..minQAHeight) {
            qABinding.root.visibility =
                if (qABinding.root.visibility != View.INVISIBLE) View.INVISIBLE else View.VISIBLE
            bBinding.root.visibility =
                if (qABinding.root.visibility != View.INVISIBLE) View.INVISIBLE else View.VISIBLE
            lessonView.visibility = View.INVISIBLE
        } else {
            animateToPosition(height) {
                qABinding.root.visibility = View.VISIBLE
                bBinding.root.visibility = View.INVISIBLE
                lessonView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Lesson counterpart of onShowQa, using the same 40% to 60% toggle band and the same
     * animate-to-middle fallback.
     */
    fun onShowLesson(force: Boolean = false) {
        hideMenuOptions()

        val maxHeight = (parentLayout.height - menuBar.height) * 0.4
        val minHeight = (parentLayout.height - menuBar.height) * 0.6
        val top = menuBar.top.toDouble()
        val height = (parentLayout.height - menuBar.height) / 2
        if (!force && top in maxHeight..minHeight) {
            lessonView.visibility = if (lessonView.visibility != View.INVISIBLE) View.INVISIBLE else View.VISIBLE
            bBinding.root.visibility = if (lessonView.visibility != View.INVISIBLE) View.INVISIBLE else View.VISIBLE
            qABinding.root.visibility = View.INVISIBLE
        } else {
            animateToPosition(height) {
                lessonView.visibility = View.VISIBLE
                bBinding.root.visibility = View.INVISIBLE
                qABinding.root.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Opens a dropdown list above the menu when the menu sits in the lowest fifth of the free
     * height, so the list stays on screen. Otherwise the list opens below. Setting a constraint to
     * -1 clears it, and reassigning layoutParams requests a new layout.
     */
    private fun setPosition(v: View) {
        val layoutParams = v.layoutParams as ConstraintLayout.LayoutParams
        if (menuBar.top > (parentLayout.height - menuBar.height) * 0.8) {
            layoutParams.bottomToTop = menuBar.id
            layoutParams.topToBottom = -1
        } else {
            layoutParams.topToBottom = menuBar.id
            layoutParams.bottomToTop = -1
        }
        v.layoutParams = layoutParams
    }

    /**
     * When the window height changes, the top container keeps whichever snap position it was
     * closer to. For example, with an old height of 900 and a menu of 100, the snaps are 400 and
     * 800. A top container at 420 is nearer 400, so after growing to 1100 it becomes 500. Open
     * lists are then re-anchored.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The title bar is excluded from the heights, so all the maths covers only the content
        // area.
        val totalHeight = h - getTitleHeight()
        val oldHeight = oldh - getTitleHeight()

        if (oldHeight != totalHeight && parentLayout.isAttachedToWindow) {

            val menuBarHeight = menuBar.height
            val topBarHeight = topBar.height

            val target = if (abs(topBarHeight - (oldHeight - menuBarHeight) / 2) < abs(topBarHeight - (oldHeight - menuBarHeight))) (totalHeight - menuBarHeight) / 2
                else totalHeight - menuBarHeight


            topBar.layoutParams = topBar.layoutParams.also {
                // Clamps the snap to the range 0 up to the free height.
                it.height = target.coerceIn(0, totalHeight - menuBarHeight)
            }

            if (binding.modelList.visibility == View.VISIBLE) {
                setPosition(binding.modelList)
            }

            if (binding.enginList.visibility == View.VISIBLE) {
                setPosition(binding.enginList)
            }
        }
    }

    /**
     * Snaps after a drag. A swipe longer than a ninth of the parent height goes to the bottom when
     * moving down, or to the middle when moving up. Shorter swipes settle by menu position. For
     * example, with a parent of 900 and a menu of 90, the maximum is 810 and the threshold is 100.
     * A top between 324 and 607 settles at 405, a top from 607.5 to 810 settles at 810, and
     * anything else settles at 405.
     */
    private fun handleActionUp(menuHeight: Int, deltaY: Float) {
        val maxHeight = parentLayout.height - menuHeight
        val swipeUpThreshold = parentLayout.height / 9
        if (deltaY > 0 && abs(deltaY) > swipeUpThreshold) {
            // 向下滑动超过阈值，菜单滑到底部
            animateToPosition(maxHeight)
        } else if (deltaY < 0 && abs(deltaY) > swipeUpThreshold) {
            // 向上滑动超过阈值，菜单滑到中心位置
            animateToPosition(maxHeight / 2)
        } else {
            // 如果滑动距离未超过阈值，弹回到当前最近的位置
            // 判断当前位置，选择弹回到中心位置或者底部
            if (maxHeight * 0.4 <= menuBar.top.toFloat() && menuBar.top.toFloat() <= maxHeight * 0.75) {
                animateToPosition(maxHeight / 2)
            } else if (maxHeight * 0.75 <= menuBar.top.toFloat() && menuBar.top.toFloat() <= maxHeight) {
                animateToPosition(maxHeight)
            } else {
                animateToPosition(maxHeight / 2)
            }
        }
    }

    /**
     * Animates the top container to the given height by cloning the parent's constraints and
     * changing only that height. The callback runs only when the transition ends, not when it is
     * cancelled.
     */
    private fun animateToPosition(height: Int, callBack: (() -> Unit)? = null) {

        val constraintSet = ConstraintSet()
        constraintSet.clone(parentLayout)
        constraintSet.constrainHeight(R.id.container_top, height)

        val parent = parentLayout
        val transition = ChangeBounds().apply {
            duration = 300 // 动画时间，可以根据需要调整
            interpolator = AccelerateDecelerateInterpolator()
        }

        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}

            override fun onTransitionEnd(transition: Transition) {
                callBack?.invoke()
            }

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        })

        // This must come before applyTo. The transition records the current bounds here, and the
        // constraint change that follows is what it animates.
        TransitionManager.beginDelayedTransition(parent, transition)

        // Apply the constraint changes
        constraintSet.applyTo(parentLayout)
    }

    /**
     * Dispatches the three browser drag phases: image picked up, moved, and released.
     */
    internal fun webActionCallback(action: BrowserActionType) {

        if (action is BrowserActionType.ImageActionEvent) {
            addDragView(action.action)
        } else if (action is BrowserActionType.UpdateEvent) {

            upDateDragView(action.x, action.y)
        } else if (action is BrowserActionType.ReleaseEvent) {

            removeDragView(action.action)
        }

    }

    /**
     * Loads the dragged image through Glide and adds the floating copy centred on the touch point.
     * The attach check is repeated inside the callback because several loads can be in flight and
     * only the first result to arrive should add the view.
     */
    private fun addDragView(action: ImageAction) {

        if (dragView.isAttachedToWindow.not()) {
            Glide.with(dragView.context)
                .asBitmap().load(action.extra)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        if (dragView.isAttachedToWindow.not()) {

                            dragView.setImageBitmap(resource)

                            changeLocation(resource)

                            (parent as FloatingGroupView?)?.addView(dragView)
                        }
                    }

                    private fun changeLocation(resource: Bitmap) {
                        bitmapWidth = resource.width
                        bitmapHeight = resource.height
                        dragView.x = (action.x.toInt() - bitmapWidth / 2).toFloat()
                        dragView.y = (action.y.toInt() - bitmapHeight / 2).toFloat()
                    }
                })
        }
    }

    /**
     * Keeps the floating image centred on the touch point, using the size of the last loaded
     * bitmap. The coordinates are truncated to whole pixels.
     */
    private fun upDateDragView(x: Float, y: Float) {

        dragView.x = (x.toInt() - bitmapWidth / 2).toFloat()
        dragView.y = (y.toInt() - bitmapHeight / 2).toFloat()
    }

    /**
     * Posts the release point converted to the image's top-left corner. For example, a release at
     * x 300 with a 100 px wide image is sent as 250. The floating copy is then removed at once,
     * and again after a second, which also catches a load that attaches the view after the
     * release.
     */
    private fun removeDragView(action: ImageAction) {
        sendImageExtra(
            action.copy(
                extra = action.extra,
                type = action.type,
                x = action.x - bitmapWidth / 2,
                y = action.y - bitmapHeight / 2
            )
        )
        if (dragView.isAttachedToWindow) {

            (parent as FloatingGroupView?)?.removeView(dragView)
        }
        postDelayed({
            if (dragView.isAttachedToWindow) {

                (parent as FloatingGroupView?)?.removeView(dragView)
            }
        }, 1000)
    }

    /**
     * Delivered to every DragImage subscriber on the default EventBus.
     */
    private fun sendImageExtra(action: ImageAction) {
        EventBus.getDefault().post(MessageEvent.DragImage(action))
    }

    /**
     * Called by the base class to build the content. It hides the browser's own toolbar parts,
     * fills both selection lists, and stacks the browser, QA and lesson views in the middle
     * container with QA and lesson hidden, so the browser shows first.
     */
    override fun initLayout(container: FrameLayout) {
        Log.d("Floating", "Ai initLayout")
        bBinding.enginList.visibility = View.GONE
        bBinding.progressRing.visibility = View.GONE
        bBinding.ivEditTextUrl.visibility = View.GONE
        bBinding.menu.visibility = View.GONE

        binding.modelList.also {
            val adapter = AiEngineAdapter()
            adapter.submitList(
                listOf(
                    AiEngine.QwenKnowledge(),
                    AiEngine.OpenAi(),
                    AiEngine.QwenDeepSeek(),
                    AiEngine.QwenOMINI()
                )
            )
            // postValue delivers the choice later on the main thread. The aiEngin observer then
            // applies it and closes the menus.
            adapter.setOnSelectEngin {
                aiEngin.postValue(it)
            }
            it.adapter = adapter
        }

        binding.enginList.also {
            val adapter = SearchEngineAdapter()
            adapter.submitList(
                listOf(
                    SearchEngine.WikiPedia(),
                    SearchEngine.Google(),
                    SearchEngine.Bing(),
                    SearchEngine.Youtube(),
                    SearchEngine.Yahoo(),
                    SearchEngine.Yandex(),
                    SearchEngine.Baidu()
                )
            )
            adapter.setOnSelectEngin {
                searchEngin.postValue(it)
            }
            it.adapter = adapter
        }

        middleBar.addView(bBinding.root)
        // The QA root is added with -1 and -1, which means MATCH_PARENT in both directions.
        middleBar.addView(qABinding.root, ConstraintLayout.LayoutParams(-1, -1))
        qABinding.root.visibility = View.INVISIBLE
        middleBar.addView(lessonView)
        lessonView.visibility = View.INVISIBLE
        container.addView(binding.root)
    }

    override fun max() {

    }

    override fun min() {

    }

    /**
     * Bringing the window forward or losing focus also closes any open lists, the QR code and the
     * keyboard.
     */
    override fun liftMe() {
        super.liftMe()
        hideMenuOptions()
    }


    override fun clearFocus() {
        super.clearFocus()
        hideMenuOptions()
    }

    /**
     * Dismisses every transient piece of UI: focus in the teacher-name field, both lists, the QR
     * code and the soft keyboard.
     */
    internal fun hideMenuOptions() {
        lessonView.editTeacherName.clearFocus()
        binding.modelList.visibility = View.GONE
        binding.enginList.visibility = View.GONE
        chatView.hideQrCode()
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * A null input returns before isLoaded is set, so a later load() still initialises the chat
     * from the constructor input.
     */
    fun load(userInput: String?) {
        LogUtils.v("load(userInput: String?)", userInput)
        if (userInput == null) {
            return
        }
        isLoaded = true
        this.input = userInput
        clearViewFocus()
        chatView.initChat(userInput)
    }

    /**
     * Unlike the single-argument overload, this accepts a null userInput and still marks the
     * window loaded.
     */
    fun load(userInput: String?, uri: Uri, prompt: String? = null) {
        LogUtils.v("load(userInput: String?, uri: Uri)", userInput, uri)
        isLoaded = true
        input = userInput
        attachment = uri
        clearViewFocus()
        chatView.initChat(userInput, uri, prompt)
    }

    /**
     * Only the first Uri is remembered as the attachment, but the whole list goes to the chat
     * view.
     */
    fun sendMessageDirectly(
        userInput: String,
        prompt: String? = null,
        aiModel: AiModel,
        uris: List<Uri>
    ) {
        LogUtils.v(
            "sendMessageDirectly(userInput: String, aiModel: AiModel, uris: List<Uri>)",
            userInput,
            aiModel,
            uris.size
        )
        this.input = userInput
        isLoaded = true
        attachment = uris.firstOrNull()
        clearViewFocus()
        chatView.sendMessageDirectly(userInput, prompt, aiModel, uris)
    }

    /**
     * The attachments appear in the chat immediately. After a one-second delay, the QA panel is
     * forced open, any earlier answers are hidden, and parsing starts. It uses media parsing when
     * the first Uri is a real one, and parses the text for settings when the list is empty or
     * starts with Uri.EMPTY. A null prompt becomes an empty string.
     */
    fun genQuiz(
        userInput: String,
        prompt: String? = null,
        aiModel: AiModel,
        uris: List<Uri>
    ) {
        binding.root.postDelayed(object : Runnable {
            override fun run() {
                onShowQa(true)
                if (qABinding.answerPreview.visibility == View.VISIBLE) {
                    qABinding.answerPreview.visibility = View.GONE
                }
                if (uris.isNotEmpty() && uris.first() != Uri.EMPTY) {
                    qaVM.onStartMediaParse(userInput, prompt ?: "", aiModel, uris)
                } else {
                    qaVM.onStartSettings(userInput)
                }
            }
        }, 1000)
        chatView.addAttachment(uris)
    }

    /**
     * Lesson counterpart of genQuiz. It also shows the shared toast and rewires its listener: a
     * finished countdown clicks the lesson generate button, and cancelling the toast cancels the
     * lesson view model.
     */
    fun genLesson(
        userInput: String,
        prompt: String,
        aiModel: AiModel,
        uris: List<Uri>
    ) {
        binding.root.postDelayed(object : Runnable {
            override fun run() {
                onShowLesson(true)
                if (uris.isNotEmpty() && uris.first() != Uri.EMPTY) {
                    lessonVM.onStartMediaParse(userInput, prompt, aiModel, uris)
                } else {
                    lessonVM.onStartSettings(userInput)
                }
            }
        }, 1000)
        chatView.addAttachment(uris)
        genLessonToast.setlListener(object : AdvanceToast.AdvanceToastListener {
            override fun onToastFinished() {
                lessonView.btnGenerate.performClick()
            }

            override fun onToastCancelled() {
                lessonVM.onCancel()
            }

        })
        genLessonToast.changeMessage("Ai Thinking ...")
        genLessonToast.show()
    }

    /**
     * Page changes are forwarded only while lesson mode is on.
     */
    fun aiLessonOnNewPage() {
        if (isInAiLessonMode) {
            lessonVM.onPageChanged()
        }
    }

    fun onCleanAll() {
        isInAiLessonMode = false
        lessonVM.onCleanAll()
    }

    /**
     * Declared for Any, so EventBus also offers this method other event types. Everything except
     * the two lesson events falls through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Any) {
        if (event is AiLessonImageShowed) {
            lessonVM.aiLessonOnImageShowed(event.imageId)
        } else if (event is AiLessonVideoShowed) {
            lessonVM.aiLessonOnVideoShowed()
        }
    }

    /**
     * Always searches with the stored input, using an empty string when it is null. The chat is
     * initialised only if none of the public load or send methods has already done so, and the
     * stored attachment is included when present.
     */
    override fun load() {
        doSearch(input ?: "")
        if (isLoaded) return
        attachment?.let {
            chatView.initChat(input, it)
        } ?: chatView.initChat(input)
    }

    /**
     * Renders the window content onto a background that matches night mode. Any exception, such as
     * createBitmap rejecting a zero width or height before layout, is caught and returns null.
     */
    override suspend fun cut(): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = Bitmap.createBitmap(
                binding.root.width,
                binding.root.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            if (NightLightSet.isNightMode()) {
                canvas.drawColor(Color.BLACK)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            binding.root.draw(canvas)

        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = null
        }
        return bitmap
    }

    override suspend fun onQrcodeLink(): String {
        return input ?: ""
    }

    override fun onPause() {

    }

    override fun onStop() {
    }


    override fun onResume() {

    }

    /**
     * Cancels the view models and releases the chat view before unregistering from the event bus
     * that init joined.
     */
    override fun onDestroy() {
        viewModel.clearChatList()
        viewModel.onDestroy()
        lessonVM.onCancel()
        qaVM.onCancel()
        chatView.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Maps each engine variant to the AiModel the chat view model expects. It is the inverse of
     * the mapping that seeds aiEngin.
     */
    private fun changeAiModel(engine: AiEngine) {
        when (engine) {
            is AiEngine.QwenT2V -> {
                viewModel.changeAiModel(AiModel.QWEN_TEXT2VIDEO)
            }

            is AiEngine.QwenT2I -> {
                viewModel.changeAiModel(AiModel.QWEN_TEXT2IMG)
            }

            is AiEngine.QwenDeepSeek -> {
                viewModel.changeAiModel(AiModel.QWEN_DEEPSEEK)
            }

            is AiEngine.QwenIOP -> {
                viewModel.changeAiModel(AiModel.QWEN_IOP)
            }

            is AiEngine.QwenOMINI -> {
                viewModel.changeAiModel(AiModel.QWEN_OMINI)
            }

            is AiEngine.QwenKnowledge -> viewModel.changeAiModel(AiModel.QWEN_KNOWLEDGE)
            is AiEngine.DeepSeek -> {
                viewModel.changeAiModel(AiModel.DEEPSEEK)
            }

            is AiEngine.OpenAi -> {
                viewModel.changeAiModel(AiModel.OPENAI)
            }
        }
    }

    /**
     * Builds the query for the newly chosen engine. If stripping changed nothing, the input passes
     * through untouched, so a literal percent sign is never decoded. If decoding fails on a
     * malformed escape, the stripped text is kept.
     */
    private fun changeEngin(engine: SearchEngine) {
        doSearch(
            when (engine) {
                is SearchEngine.Google -> {
                    // Removes this engine's base URL text from input, so createEnginUrl is given
                    // the remaining query, decoded where it decodes, instead of a nested URL.
                    input?.replace(SearchEngine.Google().url, "") ?: ""
                }

                is SearchEngine.Bing -> {
                    input?.replace(SearchEngine.Bing().url, "") ?: ""
                }

                is SearchEngine.Baidu -> {
                    input?.replace(SearchEngine.Baidu().url, "") ?: ""
                }

                is SearchEngine.Yahoo -> {
                    input?.replace(SearchEngine.Yahoo().url, "") ?: ""
                }

                is SearchEngine.Yandex -> {
                    input?.replace(SearchEngine.Yandex().url, "") ?: ""
                }

                is SearchEngine.Youtube -> {
                    input?.replace(SearchEngine.Youtube().url, "") ?: ""
                }

                is SearchEngine.WikiPedia -> {
                    input?.replace(SearchEngine.WikiPedia().url, "") ?: ""
                }
            }.let { if (it == input) it else runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
        )
    }

    /**
     * Does nothing while no engine is set. The parameter shadows the input property.
     */
    private fun doSearch(input: String) {
        searchEngin.value?.createEnginUrl(input)?.let {
            loadUrl(it)
            KeyboardUtils.hideSoftInput(this)
        }
    }

    /**
     * Posted to the web view so the load runs on its handler after any pending work there.
     */
    private fun loadUrl(website: String) {
        webView.post {
            webView.loadUrl(website)
        }
    }

    private fun initWebView(webView: WebView) {
        webView.webViewClient = object : WebViewClient() {
            // Keep navigation inside this web view
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request returns false, which leaves the navigation to the WebView itself.
                val url = request?.url ?: return false
                webView.loadUrl(url.toString())
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // The bar stays visible until progress reaches 100.
                bBinding.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                bBinding.progressBar.progress = newProgress
            }

            // Page dialogs are shown as toasts and confirmed at once. Returning true tells the
            // WebView that the dialog was handled, so the page continues without waiting for the
            // user.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm() // 确认弹框
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm() // 确认弹框
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult
            ): Boolean {
                // The prompt is confirmed without any user input.
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }
        }
    }

    /**
     * Re-fetches every theme-dependent drawable and colour so they resolve against the new theme.
     * Notifying the adapters rebinds the list rows, and the child views re-theme themselves.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        binding.containerTop.background =
            AppCompatResources.getDrawable(context, R.drawable.floating_ai_container_bg)
        binding.containerMiddle.background =
            AppCompatResources.getDrawable(context, R.drawable.floating_ai_container_bg)
        binding.modelList.background =
            AppCompatResources.getDrawable(context, R.drawable.ic_search_engin_list_bg)
        binding.enginList.background =
            AppCompatResources.getDrawable(context, R.drawable.ic_search_engin_list_bg)
        binding.modelList.adapter?.notifyDataSetChanged()
        binding.enginList.adapter?.notifyDataSetChanged()
        binding.containerMenu.onThemeChanged()
        lessonView.onThemeChanged()
        chatView.onThemeChanged()
        qABinding.answerPreview.setBackGround()
        qABinding.generateQaView.setBackGround()

        bBinding.progressBar.progressDrawable = AppCompatResources.getDrawable(
            context,
            R.drawable.shape_progress_bar
        )

        bBinding.menu.background =
            AppCompatResources.getDrawable(context, R.drawable.ic_floating_browser_menu_bg)
        // 工具栏
        bBinding.editBar.background =
            AppCompatResources.getDrawable(context, R.drawable.floating_browser_edit_bg)
        bBinding.etUrl.background = AppCompatResources.getDrawable(
            context,
            R.drawable.ic_browser_url_edit_bg
        )
        bBinding.etUrl.setTextColor(context.getColor(R.color.text_color_style))
        bBinding.enginList.background = AppCompatResources.getDrawable(context, R.drawable.ic_search_engin_list_bg)
    }

}
