/*
 * A floating browser window that wraps a web view with an address and search bar, back, forward
 * and refresh buttons, a search-engine picker, input typed on a phone through a QR code, dragging
 * of page images out of the window, and screenshot capture. Construction wires the web view
 * clients, the buttons and listeners that never expire on the shared phone-input states. load()
 * then opens the start address and picks the engine that matches it. Image drags arrive from the
 * web view through callBack and move a floating image on the parent FloatingGroupView, and on
 * release the image is posted on EventBus. onDestroy closes the phone-input server, removes every
 * observer and destroys the web view.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obnetec.umind.base.SearchEngine
import com.obnetec.umind.base.SearchEngineAdapter
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.ktx.setOnPlusDoubleClickListener
import com.obnetec.umind.manager.text.ServerInfo
import com.obnetec.umind.manager.text.ShareServerState
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.manager.text.TextChange
import com.obnetec.umind.util.QRCode
import com.obnetec.umind.widget.CommonPopup
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.FloatingBrowserBinding
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.plug.web.data.ImageAction

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import org.greenrobot.eventbus.EventBus

/**
 * uri is the start address; when onLinePreviewURL is not null, loadUri opens it instead of uri.
 */
class WebBrowserFloating(
    private val uri: Uri, context: Context,
    private val onLinePreviewURL: String? = null
) : AbsFloatingBase(context) {

    /**
     * Inflated without attaching; initLayout adds the root to the container it is given.
     */
    private val binding = FloatingBrowserBinding.inflate(LayoutInflater.from(context), this, false)
    internal var webView = binding.browserWebview
    /**
     * Starts as Bing; load() replaces it with the engine found in the start address, and
     * changeEngin uses it to strip that engine's prefix from the bar.
     */
    private var searchEngin: SearchEngine = SearchEngine.Bing()

    // The observers are kept so that onDestroy can take them off the shared phone-input states.
    private val serverTextObserver = Observer<TextChange> {
        // Empty text is skipped, so an empty update from the phone does not clear the bar; the
        // cursor goes to the end of the new text.
        if (it.text.isNotEmpty()) {
            binding.etUrl.setText(it.text)
            binding.etUrl.setSelection(it.text.length)
        }
    }
    private val serverInfoObserver = Observer<ServerInfo> {
        // The QR code carries the share page address with the server code and the current bar text
        // URL-encoded, so a bar holding "a b" is sent as "a+b". The same image result is shown and
        // opened full size in a popup on click.
        binding.etUrl.post {
            val text = URLEncoder.encode(binding.etUrl.text.toString(), "UTF-8")
            val toUrl = "https://transfer.example/#/text-transfer?code=" + it.code + "&text="
            val url = QRCode.createQRCode(toUrl + text, getDp(200))
            Glide.with(context).load(url).into(binding.ivEditTextUrl)
            binding.ivEditTextUrl.setOnClickListener {
                CommonPopup(url!!)
            }
        }
    }
    private val serverUiObserver = Observer<ShareServerState> {
        // A failed server shows the network-error image. While the state is ServerStart the image
        // is hidden and the ring spins; any other state shows the image and hides the ring.
        if (it is ShareServerState.ServerFail) {
            Glide.with(context).load(com.obnetec.umind.R.drawable.ic_oss_neterr)
                .into(binding.ivEditTextUrl)
        }
        val isStart = it is ShareServerState.ServerStart
        binding.ivEditTextUrl.visibility = if (isStart) INVISIBLE else VISIBLE
        binding.progressRing.visibility = if (isStart) VISIBLE else GONE
    }

    /**
     * The clients are set before load() runs. The forever observers begin here, so phone text can
     * reach the bar from construction on.
     */
    init {
        initWebView(webView)
        initView()
        setListener()

        // Page clicks hide the engine list and the QR image.
        webView.callback = ::callBack

        webView.clickAction = ::hideEngin
    }

    private fun initView() {
        // The engine list is shown in this order, and picking a row calls changeEngin.
        binding.enginList.adapter = SearchEngineAdapter().apply {
            submitList(listOf(
                SearchEngine.Google(),
                SearchEngine.Bing(),
                SearchEngine.Youtube(),
                SearchEngine.WikiPedia(),
                SearchEngine.Yahoo(),
                SearchEngine.Yandex(),
                SearchEngine.Baidu())
            )
            setOnSelectEngin {
                changeEngin(it)
            }
        }
        // Returns true for every action, so the keyboard's default handling never runs; only the
        // search action starts a search.
        binding.etUrl.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
            }
            true
        }
        // Also called from onThemeChanged, which re-resolves these drawables and colours for the
        // new theme.
        setTitleMenu()
        binding.inputFromPhone.setOnClickListener {
            inputFromPhone()
        }
        binding.enter.setOnClickListener {
            doEnter()
        }

        binding.search.setOnClickListener {
            doSearch()
        }

        binding.pagePre.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }

        binding.pageNext.setOnClickListener {
            if (webView.canGoForward()) {
                webView.goForward()
            }
        }

        binding.refreshBtn.setOnClickListener {
            webView.reload()
        }

        // Compared with INVISIBLE because hideEngin hides the list with INVISIBLE, not GONE.
        binding.enginIc.setOnClickListener {
            if (binding.enginList.visibility == INVISIBLE) {
                showEngin()
            } else {
                hideEngin()
            }
        }
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        setTitleMenu()
        webView.onThemeChanged()
        // Rebinds the engine rows so they pick up the new theme.
        binding.enginList.adapter?.notifyDataSetChanged()
    }

    private fun setTitleMenu() {
        setTitleCustom(com.obnetec.umind.R.drawable.ic_tools_browser_def) {
            showMenu(binding.menu)
        }
        binding.menu.background = AppCompatResources.getDrawable(
            context, R.drawable.ic_floating_browser_menu_bg)
        binding.editBar.background = AppCompatResources.getDrawable(
            context, R.drawable.floating_browser_edit_bg)
        binding.etUrl.background = AppCompatResources.getDrawable(
            context, R.drawable.ic_browser_url_edit_bg)
        binding.etUrl.setTextColor(context.getColor(R.color.text_color_style))
        binding.inputFromPhone.setImageResource(R.drawable.floating_browser_input)
        binding.enginList.background = AppCompatResources.getDrawable(
            context, R.drawable.ic_search_engin_list_bg)
    }

    private fun inputFromPhone() {
        // Each tap flips the QR image. When the image becomes visible, the server UI state is
        // observed and the server connects; when it is hidden, the server closes.
        binding.ivEditTextUrl.visibility =
            if (binding.ivEditTextUrl.visibility == INVISIBLE) VISIBLE else INVISIBLE
        if (binding.ivEditTextUrl.visibility == VISIBLE) {
            // open the server
            // The same observer each time, so showing the image again adds no second one.
            ShareTextManger.vm?.serverUiState?.observe(ShareTextManger.owner, serverUiObserver)
            ShareTextManger.connect()
        } else {
            // close the server
            ShareTextManger.close()
        }
    }

    private fun setListener() {
        // observeForever has no lifecycle owner, so these updates also arrive while the window is
        // not visible, until onDestroy removes them.
        ShareTextManger.serverTextState.observeForever(serverTextObserver)
        ShareTextManger.serverInfoState.observeForever(serverInfoObserver)
    }

    private fun doSearch() {
        // Text that is empty after trimming does nothing. Otherwise the query is wrapped in the
        // current engine's URL, shown in the bar and loaded, and then the keyboard, the cursor and
        // the engine list are hidden.
        val text = binding.etUrl.text.toString().trim()
        if (text.isEmpty()) return
        val url = searchEngin.createEnginUrl(text)
        binding.etUrl.setText(url)
        loadUrl(url)
        KeyboardUtils.hideSoftInput(this)
        binding.etUrl.isCursorVisible = false

        hideEngin()
    }

    private fun doEnter() {
        // Unlike doSearch, the trimmed text is loaded exactly as typed, with no engine URL added.
        val text = binding.etUrl.text.toString().trim()
        if (text.isEmpty()) return
        loadUrl(text)
        KeyboardUtils.hideSoftInput(this)
        binding.etUrl.isCursorVisible = false

        hideEngin()
    }

    private fun exeInput() {
        var text = binding.etUrl.text.toString().trim()
        if (text.isEmpty()) return
        if (!text.matches(Regex("([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"))) {
            val url = searchEngin.createEnginUrl(text)
            text = url
            binding.etUrl.setText(url)
        }
        loadUrl(text)
        KeyboardUtils.hideSoftInput(this)
        binding.etUrl.isCursorVisible = false

        hideEngin()
    }

    private fun changeEngin(engine: SearchEngine) {
        // If the bar holds the old engine's URL followed by a query, the prefix is removed and the
        // rest is decoded, so "a+b" becomes "a b". If nothing was removed (a plain query or
        // another site), str equals text and is kept unchanged. A bad escape such as "%zz" makes
        // decode throw, and the stripped text is kept raw.
        val text = binding.etUrl.text.toString().trim()

        // The old engine's URL prefix is stripped before searchEngin is reassigned, so the bare
        // query can be sent again through the new engine; a query stripped from the address is
        // decoded where it decodes, as the search encodes it again.
        val str = when(searchEngin) {
            is SearchEngine.Google -> text.replace(SearchEngine.Google().url, "")
            is SearchEngine.Bing -> text.replace(SearchEngine.Bing().url, "")
            is SearchEngine.Baidu -> text.replace(SearchEngine.Baidu().url, "")
            is SearchEngine.Yahoo -> text.replace(SearchEngine.Yahoo().url, "")
            is SearchEngine.Yandex -> text.replace(SearchEngine.Yandex().url, "")
            is SearchEngine.Youtube -> text.replace(SearchEngine.Youtube().url, "")
            is SearchEngine.WikiPedia -> text.replace(SearchEngine.WikiPedia().url, "")
        }
        searchEngin = engine
        binding.enginIc.setImageResource(engine.getEnginIconResId())
        binding.etUrl.setText(if (str == text) str else runCatching { URLDecoder.decode(str, "UTF-8") }.getOrDefault(str))

        // doSearch reads the restored query and wraps it in the new engine's URL; if the bar is
        // empty it returns without loading.
        doSearch()
        hideEngin()
    }

    /**
     * Used as the web view's clickAction and from liftMe; it also hides the QR image.
     */
    internal fun hideEngin() {
        binding.enginList.visibility = INVISIBLE
        binding.ivEditTextUrl.visibility = INVISIBLE
    }

    private fun showEngin() {
        binding.enginList.visibility = VISIBLE
    }

    override fun onStop() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun max() {

    }

    override fun min() {

    }

    override fun liftMe() {
        super.liftMe()
        // Raising the window also closes the engine list and the QR image.
        hideEngin()
    }

    override fun initLayout(container: FrameLayout) {
        Log.d("Floating", "WebBrowserFloating initLayout")

        container.addView(binding.root)
        // Sets a fixed border of 5 dp on the left and right edges of the window.
        setLeftBorderFix(getDp(5))
        setRightBorderFix(getDp(5))
    }

    override fun load() {
        setTitle(LangKit.getString("browser"))
        // Only queues the load on the web view, so it runs after this method returns.
        loadUri(uri)

        searchEngin = searchEngin.getFromUrlToEngin(uri.toString()) as SearchEngine
        // The same engine is passed in, so its own prefix is stripped and the query in the bar is
        // searched again; with an empty bar doSearch returns early and only the start address
        // loads.
        changeEngin(searchEngin)
    }

    override suspend fun cut(): Bitmap? {
        // Returns null when the web view has no size yet.
        return getWebViewBitmap()
    }

    override fun onDestroy() {
        // The phone-input server is closed first so it does not outlive the window, and its
        // observers are removed. The web view is then emptied and destroyed last.
        ShareTextManger.close()
        ShareTextManger.serverTextState.removeObserver(serverTextObserver)
        ShareTextManger.serverInfoState.removeObserver(serverInfoObserver)
        ShareTextManger.vm?.serverUiState?.removeObserver(serverUiObserver)
        webView.onPause()
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.destroy()
    }

    /**
     * The URL is read on the web view's thread from a post; a null URL gives an empty string.
     */
    override suspend fun onQrcodeLink(): String {
        return suspendCancellableCoroutine { cont ->
            webView.post { cont.resume(webView.url.orEmpty()) }
        }
    }

    /**
     * Size of the bitmap currently being dragged, used to centre the drag image on the finger and
     * to shift the release point.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0

    /**
     * dispatch the drag actions of the browser
     */
    internal fun callBack(action: BrowserActionType) {
        // A drag runs in order: ImageActionEvent adds the image, UpdateEvent moves it,
        // ReleaseEvent hands it off and removes it.
        when (action) {
            is BrowserActionType.ImageActionEvent -> {
                addDragView(action.action)
            }

            is BrowserActionType.UpdateEvent -> {
                upDateDragView(action.x, action.y)
            }

            is BrowserActionType.ReleaseEvent -> {
                removeDragView(action.action)
            }
        }
    }

    /**
     * Created once and reused for every drag. The second listener removes it from its
     * FloatingGroupView parent; the first does nothing.
     */
    private val dragView by lazy {
        ImageView(context).apply {
            setOnPlusDoubleClickListener({

            }) {
                val container = parent as? FloatingGroupView
                container?.removeView(this)
            }
        }
    }

    /**
     * drag the image
     */
    private fun addDragView(action: ImageAction) {
        // A load starts only when no drag image is showing. onResourceReady checks again because
        // the load is asynchronous and the view may have been attached in the meantime.
        if (!dragView.isAttachedToWindow) {
            Glide.with(dragView.context).asBitmap().load(action.extra)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        // check the view is aleady here
                        if (!dragView.isAttachedToWindow) {
                            dragView.setImageBitmap(resource)
                            changeLocation(resource)
                            val container =
                                this@WebBrowserFloating.parent as FloatingGroupView?
                            container?.addView(dragView)
                        }
                    }

                    private fun changeLocation(resource: Bitmap) {
                        bitmapWidth = resource.width
                        bitmapHeight = resource.height
                        // Centres the image on the touch point: a touch at (300, 400) with a
                        // 100×60 bitmap puts the view at (250, 370).
                        dragView.x = (action.x.toInt() - bitmapWidth / 2).toFloat()
                        dragView.y = (action.y.toInt() - bitmapHeight / 2).toFloat()
                    }
                })
        }
    }

    /**
     * follow the touch event of user
     */
    private fun upDateDragView(x: Float, y: Float) {
        // Uses the stored size, which is 0 or left over from the last drag until the new bitmap is
        // ready.
        dragView.x = (x.toInt() - bitmapWidth / 2).toFloat()
        dragView.y = (y.toInt() - bitmapHeight / 2).toFloat()
    }

    /**
     * release the browser drag action , restort from the view manger
     */
    private fun removeDragView(action: ImageAction) {
        // The release point is shifted to the image's top-left corner, the same way as the view:
        // (300, 400) with a 100×60 bitmap gives (250, 370). extra and type are unchanged.
        val newAction = action.copy(
            extra = action.extra,
            type = action.type,
            x = action.x - bitmapWidth / 2,
            y = action.y - bitmapHeight / 2
        )
        sendImageExtra(newAction)
        if (dragView.isAttachedToWindow) {
            val container = parent as FloatingGroupView?
            container?.removeView(dragView)
        }
        // A second removal after 1000 ms catches a bitmap that finished loading after release and
        // attached the view late.
        postDelayed({
            if (dragView.isAttachedToWindow) {
                val container = parent as FloatingGroupView?
                container?.removeView(dragView)
            }
        }, 1000)
    }

    private fun sendImageExtra(action: ImageAction) {
        EventBus.getDefault().post(MessageEvent.DragImage(action))
    }

    /**
     * load the online URl
     */
    private fun loadUrl(website: String) {
        // Posted so the load runs on the web view's thread after any pending work.
        webView.post { webView.loadUrl(website) }
    }

    /**
     * filter load url
     */
    private fun loadUri(website: Uri) {
         // A preview URL takes priority over the start uri.
         if (onLinePreviewURL != null) {
             webView.post { webView.loadUrl(onLinePreviewURL) }
         } else {
             webView.post { webView.loadUrl(website.toString()) }
        }
    }

    /**
     * get the show image of the browser
     */
    internal fun getWebViewBitmapDefault(): Bitmap? {
        // The fallback capture draws the web view into an ARGB_8888 bitmap of its current size. A
        // zero size or any exception gives null.
        return try {
            val width = webView.width
            val height = webView.height

            if (width > 0 && height > 0) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    webView.draw(canvas)
                }
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * get the webview bitmap
     */
    private suspend fun getWebViewBitmap(): Bitmap? {
        val width = webView.width
        val height = webView.height
        // A width or height of 0 gives null, so no zero-sized bitmap is created.
        return if (width > 0 && height > 0) {
            getWebViewBitmapPixelCopy(width, height)
        } else {
            null
        }
    }

    /**
     * get webview bit by pixelCopy
     */
    private suspend fun getWebViewBitmapPixelCopy(width: Int, height: Int): Bitmap? =
        suspendCancellableCoroutine { continuation ->
            val cancel = AtomicBoolean(true)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val window = (webView.context as? AppCompatActivity)?.window

            val location = IntArray(2)
            webView.getLocationInWindow(location)
            val leftStart = location[0]
            val topStart = location[1]
            val leftEnd = leftStart + webView.width
            val topEnd = topStart + webView.height
            // The source rect spans the web view's bounds in its window, so the copy holds only the
            // page area and not the title bar or edit bar.
            val rect = Rect(leftStart, topStart, leftEnd, topEnd)

            if (window == null) {
                if (cancel.get()) continuation.resume(null)
            } else {
                // The copy is asynchronous, and its result arrives on the web view's handler. A
                // failed copy falls back to drawing the view with getWebViewBitmapDefault.
                PixelCopy.request(
                    window, rect, bitmap,
                    { copyResult ->
                        if (cancel.get()) {
                            continuation.resume(
                                if (copyResult == PixelCopy.SUCCESS) bitmap else getWebViewBitmapDefault()
                            )
                        }
                    },
                    webView.handler)
                continuation.invokeOnCancellation { cancel.set(false) }
            }
        }

    /**
     * init my web view
     */
    private fun initWebView(webView: WebView) {
        // A plain WebViewClient keeps link navigation inside this web view instead of passing it
        // to another app.
        webView.webViewClient = object : WebViewClient() {}

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar shows only while progress is below 100.
                binding.progressBar.visibility =
                    if (newProgress < 100) VISIBLE else GONE
                binding.progressBar.progress = newProgress
            }

            override fun onJsAlert(
                view: WebView?, url: String?,
                message: String?, result: JsResult
            ): Boolean {
                // Alerts appear as a long toast and are confirmed at once, so page scripts never
                // block; returning true marks them handled.
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }

            override fun onJsConfirm(
                view: WebView?, url: String?,
                message: String?, result: JsResult
            ): Boolean {
                // Every confirm() dialog is answered as confirmed after the toast, so the page
                // receives true.
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }

            override fun onJsPrompt(
                view: WebView?, url: String?, message: String?,
                defaultValue: String?, result: JsPromptResult
            ): Boolean {
                // Prompts are confirmed with no value, so neither defaultValue nor typed text is
                // returned to the page.
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }
        }
    }

}
