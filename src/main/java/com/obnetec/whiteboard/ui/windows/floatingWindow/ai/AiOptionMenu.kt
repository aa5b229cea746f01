/*
 * Shows a popup list of AI actions next to an anchor view; picking one gets a picture, uploads it
 * and posts an AI request on the event bus. The adapter's click listener maps each menu id to a
 * method that only chooses a tip, a prompt and an event option and passes them to
 * conversationWithBitmap. That method shows the progress dialog and gets the bitmap from
 * aiFetchBitmap or from the bitmap given to edit. It saves the bitmap to the cache as PNG, uploads
 * it and posts an AiEventShapeOption that carries the returned URI. All work runs in one
 * main-thread scope, with job holding the request and pJob the teardown, and dismiss cancels both.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.R
import com.obnetec.umind.base.AiMenuItemsModel
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.base.ProgressDialog
import com.obnetec.umind.base.ShapeAiOption
import com.obnetec.umind.databinding.DialogShapeActionAiBinding
import com.obnetec.umind.dms.NetUtil
import com.obnetec.umind.events.AiEventOption
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.ktx.dp
import com.obnetec.umind.ktx.mimeType
import com.obnetec.umind.ktx.setMyMimeType
import com.obnetec.umind.manager.select.actionmenu.base.AiOptionMenusAdapter
import com.dorrivan.labapposs.DorrivanOSS
import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

/**
 * Popup that takes focus and closes on an outside touch; its coroutine scope outlives a single
 * showing, because dismiss cancels only the scope's children.
 */
class AiOptionMenu(private val context: Context) : PopupWindow(context, null) {

    /**
     * Inflated without a parent so the root can become the popup's content view; its menuList gets
     * the adapter in the second init block.
     */
    private val binding = DialogShapeActionAiBinding.inflate(LayoutInflater.from(context), null, false )

    /**
     * Single loading dialog: onShowLoading shows it and onHideLoading hides and dismisses it.
     * Dismissing it closes the popup through the listener set in init.
     */
    private val progressDialog = ProgressDialog(context)

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, and dismiss uses
     * cancelChildren, which leaves the scope active. Later option clicks can therefore still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Teardown coroutine started by onHideLoading; it is kept so that a new request or a second
     * teardown can cancel it.
     */
    private var pJob: Job? = null
    /**
     * The running fetch-and-upload request. onShowLoading cancels the previous one, so at most one
     * request is tracked.
     */
    private var job: Job? = null
    /**
     * Supplies the picture for the menu options. It is read when an option is tapped, because it
     * is the default value of conversationWithBitmap's fetchBitmap. If it is null or returns null,
     * the user sees a retry toast and the popup closes.
     */
    var aiFetchBitmap: (suspend () -> Bitmap?)? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Fixed popup height; showDialog places the popup using the content's measured height
        // instead.
        height = 150.dp
        contentView = binding.root
        // Transparent, so only the root background loaded in onThemeChange is visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Closing the progress dialog, including by the user, also closes the popup; that cancels
        // any upload still waiting.
        progressDialog.setDismissListener {
            dismiss()
        }
    }

    private fun onShowLoading(){
        // Cancelling a pending teardown first keeps it from closing the dialog and popup while the
        // new request loads.
        pJob?.cancel()
        job?.cancel()
        progressDialog.show()
        progressDialog.setText(ContextCompat.getString(context, R.string.status_load))
    }

    private fun onHideLoading(){
        pJob?.cancel()
        // The teardown is launched on the main scope rather than run inline. When called from
        // inside job, it is queued and runs after that coroutine has returned, so the dismiss it
        // triggers does not cancel job partway through.
        pJob = scope.launch {
            progressDialog.hide()
            progressDialog.dismiss()
            // The progress dialog's dismiss listener may already have closed the popup; this check
            // avoids a second dismiss.
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Reloads the root background for the current theme and rebinds every row of the list.
     */
    fun onThemeChange() {
        binding.root.background = AppCompatResources.getDrawable(context, R.drawable.bg_circle_all_shape)
        adapter.notifyDataSetChanged()
    }

    /**
     * Properties and init blocks run in declaration order, so the second init block must stay
     * below this declaration to see the adapter.
     */
    private val adapter = AiOptionMenusAdapter(object : AiOptionMenusAdapter.OnMenuItemClickListener {
        override fun onMenuItemClick(item: AiMenuItemsModel) {
            // Ids with no branch are ignored. Each branch calls its method with default arguments,
            // so the prompt text, including the locale language line, is built at click time.
            when (item.id) {
                ShapeAiOption.ID_AI_CONVERSATION -> aiConversation()
                ShapeAiOption.ID_FORMULA_EXPLAIN -> aiFormulaExplain()
                ShapeAiOption.ID_SUMMARY_IMAGE -> aiSummaryImage()
                ShapeAiOption.ID_REVIEW_HOMEWORK -> aiReviewHomework()
                ShapeAiOption.ID_GENERATE_QUIZ -> aiGenerateQuiz()
                ShapeAiOption.ID_GENERATE_LESSON_PLAN -> aiGenerateLessonPlan()
                ShapeAiOption.ID_GENERATE_MIND_MAP -> aiGenerateMindMap()
                ShapeAiOption.ID_GENERATE_FORM -> aiGenerateForm()
                ShapeAiOption.ID_EXPLAIN_THIS -> aiExplainThis()
            }
         }
    })

    init {
        binding.menuList.adapter = adapter
    }

    /**
     * Replaces the listed items; tapping an item does something only when its id matches a branch
     * of the click listener.
     */
    fun submitMenuItems(menus: List<AiMenuItemsModel>) {
        adapter.submitList(menus)
    }

    fun showDialog(
        view: View,
        direction: Direction,
        offset: Int = 0
    ) {
        // Measuring with an unspecified spec gives the content's natural size, which the cases
        // below use as popWidth and popHeight.
        contentView ?: return
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popWidth = contentView.measuredWidth
        val popHeight = contentView.measuredHeight
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val anchorX = location[0]
        val anchorY = location[1]
        val anchorWidth = view.width
        val anchorHeight = view.height

        val x: Int
        val y: Int

        when (direction) {
            Direction.UP -> {
                // Centers the popup horizontally on the anchor. For example, anchor x 100, anchor
                // width 200 and popup width 80 give x = 100 + (200 - 80) / 2 = 160; a popup wider
                // than the anchor starts left of anchorX.
                x = anchorX + (anchorWidth - popWidth) / 2
                // The popup's bottom edge sits offset pixels above the anchor: anchorY 500, popup
                // height 120 and offset 10 give y = 370.
                y = anchorY - popHeight - offset
            }

            Direction.DOWN -> {
                x = anchorX + (anchorWidth - popWidth) / 2
                y = anchorY + anchorHeight + offset
            }

            Direction.LEFT -> {
                // The popup's right edge sits offset pixels left of the anchor, and it is centered
                // vertically in the same way as the horizontal centering above.
                x = anchorX - popWidth - offset
                y = anchorY + (anchorHeight - popHeight) / 2
            }

            Direction.RIGHT -> {
                x = anchorX + anchorWidth + offset
                y = anchorY + (anchorHeight - popHeight) / 2
            }
        }

        // START or TOP makes x and y offsets from the top-left corner, matching the screen
        // coordinates from getLocationOnScreen.
        showAtLocation(view, Gravity.START or Gravity.TOP, x, y)
    }

    /**
     * Sends the request directly and asks for Mermaid mindmap text; unlike the other fixed
     * prompts, this prompt has no response-language line.
     */
    private fun aiGenerateMindMap(
        tip: String = "Please generate a mind map in Mermaid format based on this content.",
        prompt: String = """
            Analyze this content and generate a mind map structure in Mermaid format following these rules:
            1. If the content is already a mind map:
               - Accurately transcribe the structure and relationships
               - Preserve the hierarchy and connections
               - Maintain the original organization
               
            2. If the content is not a mind map:
               - Analyze and summarize the key points
               - Create a logical hierarchical structure
               - Group related concepts together
               
            3. General formatting requirements:
               - Use standard Mermaid mindmap syntax
               - Start with 'mindmap' keyword
               - Use proper indentation for hierarchy
               - Use parentheses () for regular nodes
               - Use double parentheses (()) for root nodes
               - Use brackets [] for nodes with special characters
               - Escape special characters properly
               - Choose appropriate flow direction (LR, RL, TB, BT)
               
            Example format:
            mindmap
                root((Main Topic))
                    branch1(First Category)
                        detail1[Point 1: Special & Characters]
                        detail2(Point 2)
                    branch2(Second Category)
                        detail3(Point 3)
                        detail4(Point 4)

            Provide a well-structured Mermaid mindmap that accurately represents the content and can be rendered directly.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }

    /**
     * Same tip and prompt as aiGenerateQuiz; only the event option sent with them differs.
     */
    private fun aiGenerateLessonPlan(
        tip: String = "Please provide a detailed analysis and interpretation of the content in the attached file.",
        prompt: String = """
            You are a professional content analysis tool for images/videos/audio.
            Now the user needs you to analyze these contents,
            Describe the contents in as much detail as possible using precise descriptive words.
            
            Must respond in ${Locale.getDefault().displayLanguage} language.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.INPUT_BOX_AND_LESSON)
    }

    /**
     * Opens the input box with the quiz option; the prompt asks only for a detailed description of
     * the content.
     */
    private fun aiGenerateQuiz(
        tip: String = "Please provide a detailed analysis and interpretation of the content in the attached file.",
        prompt: String = """
            You are a professional content analysis tool for images/videos/audio.
            Now the user needs you to analyze these contents,
            Describe the contents in as much detail as possible using precise descriptive words.
            
            Must respond in ${Locale.getDefault().displayLanguage} language.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.INPUT_BOX_AND_QUIZ)
    }

    /**
     * The language line uses displayLanguage of the default locale, so the model is asked to
     * answer in the device language each time the option is tapped.
     */
    private fun aiReviewHomework(
        tip: String = "Please review this homework.",
        prompt: String = """
            Review this homework submission comprehensively:
            1. Check for correctness and accuracy
            2. Identify any errors or areas for improvement
            3. Provide constructive feedback
            4. Suggest specific ways to improve
            5. Give an overall assessment
            6. Using Homework display language to response.
            
            Must respond in ${Locale.getDefault().displayLanguage} language.
            
            Provide detailed feedback that helps understand the strengths and areas for improvement.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }
    /**
     * Asks for a Markdown table, and trimIndent strips the common leading whitespace from the
     * example rows inside the raw string.
     */
    private fun aiGenerateForm(
        tip: String = "Please generate a table based on this content.",
        prompt: String = """
            Analyze this handwritten table or content and convert it to a Markdown table:
            1. If the image contains a table:
               - Accurately transcribe all table content
               - Maintain the original table structure and relationships
               - Preserve column headers and row organization
               - Use proper Markdown table syntax
            
            2. If the image does not contain a table:
               - Analyze the content and organize it into a logical table structure
               - Create relevant column headers based on the content
               - Group related information into rows
               - Present the information clearly and systematically
            
            3. General formatting requirements:
               - Use standard Markdown table syntax with | separators
               - Include descriptive column headers
               - Align columns appropriately (:---) based on content type
               - Ensure consistent formatting and spacing
               - Escape any special characters that could break formatting
            
            Example format:
            | Header 1 | Header 2 | Header 3 |
            |:---------|:--------:|----------:|
            | Data     | Data     | Data     |
            | Content  | Content  | Content  |
            
            Must respond in ${Locale.getDefault().displayLanguage} language.

            Provide a well-structured table that accurately represents the original content.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }
    /**
     * General explanation request, sent directly with the locale language line.
     */
    private fun aiExplainThis(
        tip: String = "Please explain what this is.",
        prompt: String = """
            Analyze this content comprehensively:
            1. Describe what it represents or depicts
            2. Explain its purpose and significance
            3. Identify key components or features
            4. Note any relationships or patterns
            5. Suggest potential applications or use cases
            
            Must respond in ${Locale.getDefault().displayLanguage} language.
            
            Provide a clear and structured explanation that helps understand the meaning and context.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }

    /**
     * Image summary request, sent directly with the same tip-and-prompt pattern.
     */
    private fun aiSummaryImage(
        tip: String = "Please analyze and summarize this image.",
        prompt: String = """
            Analyze this image comprehensively:
            1. Describe the main content and key elements
            2. Identify any text, symbols, or notable features
            3. Explain the context and purpose if apparent
            4. Note any important details or patterns
            5. Suggest potential improvements or alternatives if relevant
            
            Must respond in ${Locale.getDefault().displayLanguage} language.
            
            Provide a clear and structured analysis that helps understand the image's meaning and significance.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }

    /**
     * Formula request whose prompt asks the model to correct likely recognition errors before
     * explaining.
     */
    private fun aiFormulaExplain(
        tip: String = "Please explain this formula.",
        prompt: String = """
            Analyze this mathematical formula comprehensively, considering potential recognition errors:
            1. First check if the formula is correct, if not, Provide the most likely correct formula
            2. Explain the overall meaning and purpose
            3. Describe real-world applications and examples
            4. Highlight key mathematical concepts involved
            5. Discuss any conditions or limitations
            6. Provide step-by-step solution process if applicable
            
            Must respond in ${Locale.getDefault().displayLanguage} language.
            
            If there seem to be recognition errors or unclear parts, Analyze based on the most likely correct interpretation while noting the assumptions made.
            Explain in clear, accessible language.
        """.trimIndent()
    ) {
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }

    /**
     * Opens an AI conversation on a picture already captured from the window.
     */
    fun edit(bitmap: Bitmap) {
        // Wrapping the given bitmap in a lambda makes it replace aiFetchBitmap. Empty tip and
        // prompt open the input box with no preset text.
        conversationWithBitmap("", "", AiEventOption.INPUT_BOX) { bitmap }
    }

    private fun aiConversation(
        tip: String = "",
        prompt: String = ""
    ) {
        // Empty defaults mean the event carries no preset question or instructions.
        conversationWithBitmap(tip, prompt, AiEventOption.INPUT_BOX)
    }

    private fun ossServerUpdateFile(
        context: Context,
        file: File,
        onSuccess: (String, String) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Uploads with NetUtil.getMacAddress() and a fixed "UMind" string as arguments, and
        // forwards the etag and download URL, or the exception, to the given lambdas.
        DorrivanOSS(context).simpleUploadFile(
            file,
            NetUtil.getMacAddress(),
            "UMind",
            object : DorrivanOSS.OnSimpleUploadFileCall {
                override fun onSuccess(etag: String, dowUrl: String) {
                    onSuccess.invoke(etag, dowUrl)
                }
                override fun onFailure(e: Exception) {
                    e.printStackTrace()
                    onFailure.invoke(e)
                }
            })
    }

    /**
     * Returns the uploaded file's download URL as a Uri with the file's mime type attached, or
     * null if saving or uploading fails.
     */
    private suspend fun getBitmapUri(bitmap: Bitmap): Uri? {
        try {
            // Creating the file first empties the cache directory, so an earlier upload image is
            // already deleted at this point.
            val imageFile = createBitmapCacheFile()

            // false keeps the bitmap usable after saving because it is not recycled; a failed save
            // returns null before any upload starts.
            if (!ImageUtils.save(bitmap, imageFile, Bitmap.CompressFormat.PNG, false)) {
                return null
            }

            // 使用suspendCancellableCoroutine将回调包装为协程，等待上传完成
            return suspendCancellableCoroutine { continuation ->
                ossServerUpdateFile(
                    context,
                    imageFile,
                    onSuccess = { _, dowUrl ->
                        LogUtils.e("AiOption上传成功", dowUrl)
                        val uri = dowUrl.toUri()
                        uri.setMyMimeType(imageFile.mimeType())

                        // 上传成功，恢复协程并返回结果
                        continuation.resume(uri)
                    },
                    onFailure = { e ->
                        LogUtils.e("Failed to upload bitmap: ${e.message}")
                        // 上传失败，恢复协程并返回null
                        continuation.resume(null)
                    }
                )
            }
        } catch (e: Exception) {
            // Cancellation from dismiss or a newer request must propagate rather than turn into a
            // null result and a retry toast. A cancelled continuation ignores a later resume from
            // the upload callback.
            if (e is CancellationException) throw e
            LogUtils.e("Error getting bitmap URI: ${e.message}")
            return null
        }
    }

    private fun createBitmapCacheFile(): File {
        // 清理旧的缓存文件
        val cacheDir = File(PathUtils.getInternalAppCachePath())
        // Deletes every entry directly in the app's internal cache directory; File.delete does not
        // remove subdirectories that still hold files.
        cacheDir.listFiles()?.forEach { it.delete() }

        // 创建新的缓存文件
        val timestamp = System.currentTimeMillis()
        // The name is the current time in milliseconds, so two calls in the same millisecond get
        // the same name.
        val fileName = "$timestamp.png"
        return File(PathUtils.getInternalAppCachePath(), fileName)
    }

    private fun conversationWithBitmap(
        tip: String,
        prompt: String,
        aiEventOption: AiEventOption,
        fetchBitmap: (suspend () -> Bitmap?)? = aiFetchBitmap
    ) {
        // Cancels any earlier request and teardown, then shows the loading dialog before the new
        // job starts.
        onShowLoading()
        job = scope.launch {
            // 确保在协程内获取和处理数据
            val bitmap = fetchBitmap?.let { it() } ?: run {
                ToastUtils.showShort(R.string.try_again)
                onHideLoading()
                return@launch
            }
            // Suspends until the upload finishes; dismiss, or a newer request through
            // onShowLoading, can cancel the wait.
            val uri = getBitmapUri(bitmap)
            if (uri != null) {
                // The event carries the tip as the user's text, the prompt, the single image URI,
                // a fixed model value and the option passed in by the calling method.
                EventBus.getDefault().post(
                    AiEventShapeOption(
                        userInputText = tip,
                        prompt = prompt,
                        uris = listOf(uri),
                        aiModel = AiModel.QWEN_OMINI,
                        type = aiEventOption
                    )
                )
                // Every path through this coroutine ends in onHideLoading, which also closes the
                // popup.
                onHideLoading()
            }else {
                ToastUtils.showShort(R.string.try_again)
                onHideLoading()
            }
        }
    }

    /**
     * Cancels the running requests; the scope stays usable, so the popup can be shown again.
     */
    override fun dismiss() {
        // The popup is closed first. cancelChildren then stops every coroutine in the scope, and
        // both references are cleared so a later onShowLoading does not act on finished jobs.
        super.dismiss()
        scope.coroutineContext.cancelChildren()  // 取消所有协程
        pJob?.cancel()
        pJob = null
        job?.cancel()
        job = null
    }
}
