/*
 * Runs the floating AI chat panel: it inflates its layout, binds the message list and attachment
 * strip to their adapters, and wires the send button, input box and phone-input QR code. Messages
 * and the request status come from ChatViewModel through LiveData observers. The send button's tag
 * mirrors that status and decides whether a click sends or stops. Text typed on a phone arrives
 * through ShareTextManger's states and replaces the input box contents. Callers fill the panel
 * through the initChat overloads or sendMessageDirectly, and call onDestroy when the window
 * closes.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.obnetec.umind.R
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.text.ServerInfo
import com.obnetec.umind.manager.text.ShareServerState
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.manager.text.TextChange
import com.obnetec.umind.util.QRCode
import com.obnetec.umind.widget.CommonPopup
import com.obnetec.whiteboard.databinding.FloatingAiChatViewBinding
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.Status
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.MessageListAdapter
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.vm.ChatViewModel
import com.dorrivan.lang.kit.LangKit
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A FrameLayout that inflates its own binding and takes its ChatViewModel from the caller; every
 * listener is attached once, from init.
 */
class ChatView(
    context: Context, private val viewModel: ChatViewModel,
) : FrameLayout(context) {
    private val adapter = MessageListAdapter()
    private val attachmentAdapter = AttachmentListAdapter(context)
    private val binding = FloatingAiChatViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val inputBox = binding.userInputBox
    /**
     * Public; its tag holds the Status (INIT or RUNNING) set by the responseStatus observer, and
     * both the click handler and add2AttachmentList branch on that tag.
     */
    val sendButton = binding.send
    private val inputFromPhone = binding.inputFromPhone
    private val layoutManager = LinearLayoutManager(context)
    /**
     * True while the list sits at its bottom; the scroll listener updates it and sendMessage sets
     * it back to true, so new messages scroll into view only when the user has not scrolled up.
     */
    private val isAutoRoll = AtomicBoolean(true)
    /**
     * Last attachment count reported by the adapter, compared with the new count to choose between
     * the show and hide animations.
     */
    private var flag = 0
    /**
     * Extra prompt passed to sendMessage on every send; the initChat overloads that take a prompt
     * replace it, null included.
     */
    private var prompt: String? = null

    // The observers are kept so that onDestroy can take them off the shared phone-input states.
    private val serverTextObserver = Observer<TextChange> {
        // Empty phone text is ignored, so an empty shared state does not wipe what is already in
        // the box.
        if (it.text.isNotEmpty()) {
            inputBox.setText(it.text)
        }
    }
    private val serverInfoObserver = Observer<ServerInfo> {
        // Posted so the box text is read after pending updates; that text is URL-encoded and
        // appended as the text parameter of the link carrying the server code.
        inputBox.post {
            val text = URLEncoder.encode(inputBox.text.toString(), "UTF-8")
            val url = "https://transfer.example/#/text-transfer?code=${it.code}&text="
            // The bitmap is shown through Glide and reused for the enlarged popup opened by a
            // click on the code.
            val qrCodeBitmap = QRCode.createQRCode(
                url + text,
                getDp(200)
            )
            Glide.with(context).load(qrCodeBitmap).into(binding.ivEditFromPhoneQrCode)
            binding.ivEditFromPhoneQrCode.setOnClickListener {
                CommonPopup(qrCodeBitmap!!)
            }
        }
    }
    /**
     * Only ServerFail swaps the QR image for the network-error drawable; for every state,
     * ServerStart shows the progress ring and hides the QR view, and any other state does the
     * reverse.
     */
    private val serverUiObserver = Observer<ShareServerState> {
        when (it) {
            is ShareServerState.ServerFail -> {
                Glide.with(context).load(R.drawable.ic_oss_neterr)
                    .into(binding.ivEditFromPhoneQrCode)
            }

            else -> {
            }
        }
        binding.ivEditFromPhoneQrCode.visibility =
            if (it is ShareServerState.ServerStart) View.INVISIBLE else View.VISIBLE
        binding.progressRing.visibility =
            if (it is ShareServerState.ServerStart) View.VISIBLE else View.GONE
    }

    init {
        binding.chatMsgList.adapter = this@ChatView.adapter
        binding.attachmentList.adapter = this@ChatView.attachmentAdapter
        // Attachment items change without animation.
        binding.attachmentList.itemAnimator = null
        binding.chatMsgList.layoutManager = layoutManager
        // DefaultItemAnimator is itself a SimpleItemAnimator, so the default animator takes the
        // first branch; with change animations off, an updated message redraws in place instead of
        // cross-fading.
        when (val animator = binding.chatMsgList.itemAnimator) {
            is DefaultItemAnimator -> {
                animator.supportsChangeAnimations = false
                animator.changeDuration = 0L
            }

            is SimpleItemAnimator -> {
                animator.supportsChangeAnimations = false
                animator.changeDuration = 0L
            }
        }
        initListener()
    }

    private fun initListener() {
        // 刷新消息列表
        viewModel.chatList.observeForever {
            adapter.submitList(it)
            if (isAutoRoll.get()) {
                // Posted so the scroll runs after the list has laid out the new items.
                binding.chatMsgList.post {
                    // 找到最后一条消息，并且滚动到列表底部
                    val position = adapter.itemCount - 1
                    if (position >= 0) {
                        // findViewByPosition returns null when the last item is not laid out, and
                        // then nothing scrolls. Example: a 1200px item in an 800px list gets
                        // offset 800 − 1200 = −400, moving its top 400px above the list so its
                        // bottom meets the list bottom; a 300px item gets offset 0.
                        layoutManager.findViewByPosition(position)?.let { view ->
                            val itemHeight = view.height
                            val listHeight = binding.chatMsgList.height
                            val offset = if (itemHeight < listHeight) {
                                0
                            } else {
                                // 消息高度不小于列表高度时，从底部开始排列
                                if (!layoutManager.stackFromEnd) {
                                    // stackFromEnd is switched on the first time an item is at
                                    // least as tall as the list and stays on for all later
                                    // layouts.
                                    layoutManager.stackFromEnd = true
                                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                                }
                                listHeight - itemHeight
                            }
                            layoutManager.scrollToPositionWithOffset(position, offset)
                        }
                    }
                }
            }
        }
        viewModel.responseStatus.observeForever {
            when (it) {
                // A null status leaves the button as it was.
                null -> return@observeForever
                Status.INIT -> {
                    sendButton.setImageResource(R.drawable.floating_ai_send_bu)
                    sendButton.tag = Status.INIT
                }

                Status.RUNNING -> {
                    sendButton.setImageResource(R.drawable.floating_ai_sending)
                    sendButton.tag = Status.RUNNING
                }
            }
        }

        // 附件列表的数据变化
        attachmentAdapter.setOnDataChangeListener { size ->
            if (flag == 0 && size == 1) {
                attachmentShow()
            } else if (size == 0) {
                attachmentHide()
            }
            flag = size
        }

        // The IME send action hides the keyboard and, for non-blank text, goes through the send
        // button's click so both paths share one logic; the action is always reported as handled.
        inputBox.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                KeyboardUtils.hideSoftInput(sendButton)

                val text = inputBox.text ?: return@setOnEditorActionListener true
                if (text.isBlank() || text.isEmpty()) return@setOnEditorActionListener true
                sendButton.performClick()
            }
            true
        }
        sendButton.setOnClickListener {
            KeyboardUtils.hideSoftInput(sendButton)
            if (NetworkUtils.isConnected().not()) {
                Toast.makeText(context, LangKit.getString("network_not_connection"), Toast.LENGTH_SHORT).show()
                // 也让流程走下去
            }
            // With tag INIT a click sends the box text with the stored prompt and clears the box;
            // with RUNNING it asks the view model to stop the response.
            if (sendButton.tag == Status.INIT) {
                val text = inputBox.text ?: return@setOnClickListener
                if (text.isBlank() || text.isEmpty()) return@setOnClickListener

                // 发送消息
                sendMessage("$text", prompt)
                inputBox.setText(null)
            } else if (sendButton.tag == Status.RUNNING) {
                viewModel.stopResponse()
            }
            // After either branch the button is dimmed and disabled for 200 ms, so a second tap
            // inside that window is ignored.
            sendButton.alpha = 0.6f
            sendButton.isEnabled = false
            sendButton.postDelayed({
                sendButton.isEnabled = true
                sendButton.alpha = 1.0f
            }, 200)
        }

        inputFromPhone.setOnClickListener {
            inputFromPhone()
        }

        ShareTextManger.serverTextState.observeForever(serverTextObserver)

        ShareTextManger.serverInfoState.observeForever(serverInfoObserver)

        // canScrollVertically(1) is false only at the bottom, so auto-scroll stays on exactly
        // while the user is at the end of the list.
        binding.chatMsgList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isAutoRoll.set(!recyclerView.canScrollVertically(1))
            }
        })
        binding.chatMsgList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // A press on empty list space, with no child under the finger, hides the keyboard and
            // the QR code and consumes the gesture; presses on items pass through.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN &&
                    rv.findChildViewUnder(e.x, e.y) == null
                ) {
                    KeyboardUtils.hideSoftInput(binding.chatMsgList)
                    hideQrCode()
                    return true
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }

    private fun sendMessage(
        userInputBox: String, prompt: String? = null
    ) {
        // Sending happens inside the callback, which receives the pending attachments from the
        // adapter, so text and attachments go out together.
        attachmentAdapter.fetchAndCleanAttachments {
            viewModel.sendMessage(userInputBox, prompt, it)
            isAutoRoll.set(true)
        }
    }


    private fun inputFromPhone() {
        // Each call flips the QR code between visible and invisible; showing it starts the share
        // server with connect, hiding it closes the server.
        binding.ivEditFromPhoneQrCode.visibility =
            if (binding.ivEditFromPhoneQrCode.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE

        if (binding.ivEditFromPhoneQrCode.visibility == View.VISIBLE) {

            // The same observer each time, so showing the code again adds no second one.
            ShareTextManger.vm?.serverUiState?.observe(ShareTextManger.owner, serverUiObserver)
            ShareTextManger.connect()
        } else {
            ShareTextManger.close()
        }
    }

    /**
     * 附件列表显示
     */
    private fun attachmentShow() {
        // The strip gets a 40dp height, starts shifted down by that height, and slides up to 0
        // while its background fades to transparent, both over 300 ms.
        binding.attachmentList.isVisible = true
        val layoutParams = binding.attachmentList.layoutParams
        layoutParams.height = getDp(40)
        binding.attachmentList.layoutParams = layoutParams
        binding.attachmentList.translationY = layoutParams.height.toFloat()
        val animator =
            ObjectAnimator.ofFloat(binding.attachmentList, "translationY", layoutParams.height.toFloat(), 0f)
                .setDuration(300)

        val colorAnimator =
            ObjectAnimator.ofArgb(binding.attachmentList, "backgroundColor", Color.parseColor("#26FFFFFF"), Color.TRANSPARENT)
                .setDuration(300)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, colorAnimator)
        animatorSet.start()
    }

    /**
     * 附件列表隐藏
     */
    private fun attachmentHide() {
        // Slides the strip down by its own height, then hides it and sets its height to 0 so it
        // takes no space.
        binding.attachmentList.animate().translationY(binding.attachmentList.height.toFloat())
            .setDuration(300).withEndAction {
                binding.attachmentList.isVisible = false
                val layoutParams = binding.attachmentList.layoutParams
                layoutParams.height = getDp(0)
                binding.attachmentList.layoutParams = layoutParams
            }.start()
    }

    /**
     * 将 Uri 添加到附件列表
     * @param uri Uri
     * @return Unit
     */
    private fun add2AttachmentList(uri: Uri) {
        // Uri.EMPTY is skipped, and while a response is running, as read from the send button's
        // tag, a toast is shown and the attachment is refused.
        if (uri == Uri.EMPTY) return
        if (sendButton.tag == Status.RUNNING) {
            ToastUtils.showLong("Ai working, please wait or stop it before adding attachments.")
            return
        }
        attachmentAdapter.addItem(AttachmentData(uri))
    }

    /**
     * 初始化对话
     */
    fun initChat(input: String?) {
        // Null input changes nothing and empty input leaves the box as it was. Non-empty input is
        // trimmed into the box and, after layout, scrolled to its last line: 10 lines of 40px in a
        // 200px box give 400 − 200 = 200, while 3 lines give −80, clamped to 0.
        if (input == null) return

        if (input.isNotEmpty()) {
            inputBox.setText(input.trim())
            inputBox.post {
                val bottom = (inputBox.lineCount * inputBox.lineHeight) - inputBox.height
                val scrollY = bottom.coerceAtLeast(0)
                inputBox.scrollTo(0, scrollY)
            }
        }
    }

    fun initChat(input: String?, attachment: Uri, prompt: String? = null) {
        // The prompt is stored before the text and attachment are applied.
        this.prompt = prompt
        initChat(input)
        add2AttachmentList(attachment)
    }

    fun initChat(input: String?, attachments: List<Uri>, prompt: String? = null) {
        this.prompt = prompt
        initChat(input)
        attachments.forEach {
            add2AttachmentList(it)
        }
    }

    fun addAttachment(attachments: List<Uri>) {
        attachments.forEach {
            add2AttachmentList(it)
        }
    }

    fun cleanAttachments() {
        attachmentAdapter.clean()
    }

    fun sendMessageDirectly(
        input: String, prompt: String? = null, aiModel: AiModel, attachments: List<Uri>
    ) {
        attachments.forEach {
            add2AttachmentList(it)
        }
        // The delays set the order: switch to aiModel now, send at 1000 ms, restore the previous
        // model at 2000 ms, using QWEN_DEEPSEEK when none was set; attachments are queued before
        // any of that.
        val oldModel = this.viewModel.aiModel.value ?: AiModel.QWEN_DEEPSEEK
        this.viewModel.changeAiModel(aiModel)
        this.postDelayed({
            sendMessage(input, prompt)
        }, 1000)

        this.postDelayed({
            this.viewModel.changeAiModel(oldModel)
        }, 2000)
    }

    /** The window is closing: the shared phone-input states no longer reach this view. */
    fun onDestroy() {
        ShareTextManger.serverTextState.removeObserver(serverTextObserver)
        ShareTextManger.serverInfoState.removeObserver(serverInfoObserver)
        ShareTextManger.vm?.serverUiState?.removeObserver(serverUiObserver)
    }

    /**
     * Closes the share server but keeps its observers, so showing the code again through
     * inputFromPhone reconnects it.
     */
    fun hideQrCode() {
        binding.ivEditFromPhoneQrCode.visibility = View.INVISIBLE
        inputBox.clearFocus()
        ShareTextManger.close()
    }

    /**
     * 获取用户输入
     * @return String
     */
    fun getUserInput(): String {
        // Copies the current box contents into a plain String.
        return "${inputBox.text}"
    }

    /**
     * Reapplies the theme-dependent backgrounds and text colour from the whiteboard resources and
     * rebinds every message item so it picks up the new theme.
     */
    fun onThemeChanged() {
        binding.chatMsgList.adapter?.notifyDataSetChanged()
        binding.userOptionBar.background =
            AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.floating_ai_input_area)
        binding.userInputBox.background =
            AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.floating_ai_input_edit_bg)
        binding.userInputBox.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.text_color_style))
    }
}
