/*
 * Shows a popup menu of AI actions for the shapes currently selected on the whiteboard and sends
 * the chosen request on as an event. The menu items depend on the kind of selection, and each
 * click picks a default tip and prompt for that action. Text and formula selections are sent as
 * their joined text. Other selections are drawn to a PNG, uploaded, and sent as the returned
 * download URI. Either way an AiEventShapeOption is posted on the default EventBus while a
 * progress dialog is shown, and both windows close once the request is posted or the export fails.
 * Dismissing the popup cancels the coroutine scope, so work still in flight is dropped.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.R
import com.obnetec.umind.base.AiMenuItemsModel
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.base.ProgressDialog
import com.obnetec.umind.base.ShapeAiOption
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.databinding.DialogShapeActionAiBinding
import com.obnetec.umind.dms.NetUtil
import com.obnetec.umind.events.AiEventOption
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.isBaseShape
import com.obnetec.umind.manager.select.isBitmapShape
import com.obnetec.umind.manager.select.isDrawLineShape
import com.obnetec.umind.manager.select.isFormulaShape
import com.obnetec.umind.manager.select.isTextOrFormulaShape
import com.obnetec.umind.manager.select.isTextShape
import com.obnetec.umind.manager.select.is3DShape
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.actionmenu.base.AiOptionMenusAdapter
import com.obnetec.umind.shape.AiTextShape
import com.obnetec.umind.shape.FormulaShape
import com.obnetec.umind.shape.TextEditShape
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.lang.kit.LangKit

import java.io.File
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Popup anchored under a selection. It reads the selection through selectorShapeManager both when
 * building the menu and when an item is clicked.
 */
class ShapeActionAiMoreDialog(
    val context: Context,
    private val selectorShapeManager: SelectorShapeManager
) : PopupWindow(context) {
    private var binding: DialogShapeActionAiBinding
    /**
     * Coroutine that closes the progress dialog and this popup; a new call to onHideLoading
     * cancels the previous one.
     */
    private var pJob: Job? = null
    /**
     * Shown while a request is prepared; closing it also closes this popup, through the listener
     * set in init.
     */
    private val progressDialog: ProgressDialog
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; Main means every launch
     * touches views on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Work of the current menu action; starting a new action cancels it first.
     */
    private var job: Job? = null

    init {
        binding = DialogShapeActionAiBinding.inflate(LayoutInflater.from(context), null, false)
        progressDialog = ProgressDialog(context)

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        isFocusable = true
        isOutsideTouchable = true

        //宽度根据内容生成
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Only the height is fixed; the width wraps the menu, so showDialog measures it before
        // placing the popup.
        height = getDp(150)

        contentView = binding.root
        // A background drawable is set so that outside touches can dismiss the popup.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The menu is filled once here, so it reflects the selection at the time the popup is
        // built.
        initView()
        // Closing the progress dialog by any path also closes this popup and cancels its scope.
        progressDialog.setDismissListener {
            this.dismiss()
        }
    }

    /**
     * Called at the start of every action: it drops any pending hide and any earlier action, so
     * only the latest click can post an event.
     */
    private fun onShowLoading() {
        pJob?.cancel()
        job?.cancel()
        progressDialog.show()
        // The text comes from the whiteboard's resources rather than from the constructor's
        // context.
        val loadingText =
            Constant.GlobalConstant.whiteboard.context.resources.getString(R.string.status_load)
        progressDialog.setText(loadingText)
    }

    /**
     * Posts the closing of both windows as a separate coroutine, so it runs after the calling code
     * has returned to the main dispatcher.
     */
    private fun onHideLoading() {
        pJob?.cancel()
        pJob = scope.launch {
            progressDialog.hide()
            progressDialog.dismiss()
            // Closing the progress dialog may already have dismissed this popup through the init
            // listener; this check keeps it from being dismissed again.
            if (this@ShapeActionAiMoreDialog.isShowing) {
                this@ShapeActionAiMoreDialog.dismiss()
            }
        }
    }

    /**
     * Places the popup centred under rect and 8 dp below its bottom edge, in the coordinates of
     * the window that holds view.
     */
    fun showDialog(view: View, rect: Rect) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // width is WRAP_CONTENT, a negative constant, so the measured width is used; e.g. centerX
        // 500 and measured width 300 give x = 350.
        var x = rect.centerX() - (if (this.width > 0) this.width else contentView.measuredWidth) / 2
        val y = rect.bottom + getDp(8)
        showAtLocation(view, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * Cancelling the jobs and then the scope ends any upload or hide still running; launches on
     * the scope after this do not run.
     */
    override fun dismiss() {

        super.dismiss()
        pJob?.cancel()
        pJob = null
        job?.cancel()
        job = null
        scope.cancel()

    }

    /**
     * Picks the menu for the selection. The checks run in a fixed order and the first that holds
     * wins: draw line, text, formula, bitmap, 3D, base shape, then a fallback.
     */
    private fun getCurrMenuItems(): List<AiMenuItemsModel> {
        // Draw-line, text and fallback selections all get the same eight items.
        return if (selectorShapeManager.pageShapeSelectedList.isDrawLineShape) {
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
                AiMenuItemsModel(ShapeAiOption.ID_FORMULA_EXPLAIN, "Formula Explain"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_FORM, "Generate Form"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_MIND_MAP, "Generate Mind Map"),
                AiMenuItemsModel(ShapeAiOption.ID_REVIEW_HOMEWORK, "Review Homework"),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        } else if (selectorShapeManager.pageShapeSelectedList.isTextShape) {
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
                AiMenuItemsModel(ShapeAiOption.ID_FORMULA_EXPLAIN, "Formula Explain"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_FORM, "Generate Form"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_MIND_MAP, "Generate Mind Map"),
                AiMenuItemsModel(ShapeAiOption.ID_REVIEW_HOMEWORK, "Review Homework"),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        } else if (selectorShapeManager.pageShapeSelectedList.isFormulaShape) {
            // Formula selections get five items, with no Explain This, Generate Form or Mind Map.
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_FORMULA_EXPLAIN, "Formula Explain"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_REVIEW_HOMEWORK, "Review Homework"),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        } else if (selectorShapeManager.pageShapeSelectedList.isBitmapShape) {
            // Bitmap selections get nine items, the only list that includes Summary Image.
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
                AiMenuItemsModel(ShapeAiOption.ID_SUMMARY_IMAGE, "Summary Image"),
                AiMenuItemsModel(ShapeAiOption.ID_FORMULA_EXPLAIN, "Formula Explain"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_FORM, "Generate Form"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_MIND_MAP, "Generate Mind Map"),
                AiMenuItemsModel(ShapeAiOption.ID_REVIEW_HOMEWORK, "Review Homework"),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        } else if (selectorShapeManager.pageShapeSelectedList.is3DShape) {
            // 3D and base shapes share the same four items.
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        } else if (selectorShapeManager.pageShapeSelectedList.isBaseShape) {
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        } else {
            // Any selection that matches none of the checks above, including an empty one, gets
            // the eight-item list.
            listOf(
                AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This"),
                AiMenuItemsModel(ShapeAiOption.ID_FORMULA_EXPLAIN, "Formula Explain"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_QUIZ, "Generate Quiz"),
                AiMenuItemsModel(
                    ShapeAiOption.ID_GENERATE_LESSON_PLAN,
                    "Generate Lesson"
                ),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_FORM, "Generate Form"),
                AiMenuItemsModel(ShapeAiOption.ID_GENERATE_MIND_MAP, "Generate Mind Map"),
                AiMenuItemsModel(ShapeAiOption.ID_REVIEW_HOMEWORK, "Review Homework"),
                AiMenuItemsModel(ShapeAiOption.ID_AI_CONVERSATION, "Ai Conversation")
            )
        }

    }

    /**
     * Wires each menu id to its handler; every handler is called with its default tip and prompt.
     */
    private fun initView() {
        val adapter = AiOptionMenusAdapter(object : AiOptionMenusAdapter.OnMenuItemClickListener {

            override fun onMenuItemClick(item: AiMenuItemsModel) {
                // Ids without a branch here are ignored, so an item added to a list also needs a
                // case.
                when (item.id) {
                    ShapeAiOption.ID_AI_CONVERSATION -> {
                        aiConversation()
                    }

                    ShapeAiOption.ID_FORMULA_EXPLAIN -> {
                        aiFormulaExplain()
                    }

                    ShapeAiOption.ID_SUMMARY_IMAGE -> {
                        aiSummaryImage()
                    }

                    ShapeAiOption.ID_REVIEW_HOMEWORK -> {
                        aiReviewHomework()
                    }

                    ShapeAiOption.ID_GENERATE_QUIZ -> {
                        aiGenerateQuiz()
                    }

                    ShapeAiOption.ID_GENERATE_LESSON_PLAN -> {
                        aiGenerateLessonPlan()
                    }

                    ShapeAiOption.ID_GENERATE_MIND_MAP -> {
                        aiGenerateMindMap()
                    }

                    ShapeAiOption.ID_GENERATE_FORM -> {
                        aiGenerateForm()
                    }

                    ShapeAiOption.ID_EXPLAIN_THIS -> {
                        aiExplainThis()
                    }
                }

            }
        },
        )
        binding.menuList.adapter = adapter

        // The list is submitted once; a later change to the selection does not rebuild the menu.
        adapter.submitList(getCurrMenuItems())

    }

    /**
     * The tip is sent as the user message and the prompt as instructions; default arguments are
     * evaluated on each call.
     */
    private fun aiGenerateMindMap(
        tip: String = "Please generate a mind map in Mermaid format based on this content,if the bitmap has a clear mind map,please use its format.",
        prompt: String = """Analyze this content and generate a mind map structure in Mermaid format following these rules:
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

Provide a well-structured Mermaid mindmap that accurately represents the content and can be rendered directly."""
    ) {
        // Always goes through the bitmap path, even for text selections, and is sent without user
        // input.
        conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)
    }

    /**
     * The prompt's language line uses the device locale's display name, read when the handler is
     * called, e.g. "English" under an English locale.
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

        // Only this handler checks the network first; it returns before the loading dialog is
        // shown, so the popup stays open.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(context, LangKit.getString("network_not_connection"), 0).show()
            return
        }
        // Text and formula selections send their text; every other selection is exported as an
        // image.
        if (selectorShapeManager.pageShapeSelectedList.isTextOrFormulaShape) {
            conversationWithText(tip, prompt, AiEventOption.INPUT_BOX_AND_LESSON)
        } else {
            conversationWithBitmap(tip, prompt, AiEventOption.INPUT_BOX_AND_LESSON)
        }
    }

    /**
     * Same default tip and prompt as the lesson plan, but with the quiz option and without the
     * network check.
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
        if (selectorShapeManager.pageShapeSelectedList.isTextOrFormulaShape) {
            conversationWithText(tip, prompt, AiEventOption.INPUT_BOX_AND_QUIZ)
        } else {
            conversationWithBitmap(tip, prompt, AiEventOption.INPUT_BOX_AND_QUIZ)
        }
    }

    /**
     * Always sent as an image, so handwriting and layout reach the model as drawn.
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
     * Always sent as an image and without user input.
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
     * Same text-or-image choice as lesson plan and quiz, but sent directly.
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
        if (selectorShapeManager.pageShapeSelectedList.isTextOrFormulaShape) {
            conversationWithText(tip, prompt, AiEventOption.SEND_DIRECTLY)
        } else {
            conversationWithBitmap(tip, prompt, AiEventOption.SEND_DIRECTLY)

        }
    }

    /**
     * Offered only for bitmap selections and always sent as an image.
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
     * Always sent as an image, even when the selection is a formula shape.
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
     * Empty tip and prompt mean the event carries only the selection; the input-box option leaves
     * the question to the receiver.
     */
    private fun aiConversation(tip: String = "", prompt: String = "") {
        if (selectorShapeManager.pageShapeSelectedList.isTextOrFormulaShape) {
            conversationWithText(tip, prompt, AiEventOption.INPUT_BOX)
        } else {
            conversationWithBitmap(tip, prompt, AiEventOption.INPUT_BOX)
        }
    }


    //发送选择的内容图片/或者文本
    private fun conversationWithText(tip: String, prompt: String, aiEventOption: AiEventOption) {
        // The loading dialog opens before the launch, so it shows even though the text is gathered
        // in one step.
        onShowLoading()
        job = scope.launch {
            // E.g. two text shapes "a" and "b" with tip "T" give "a\nb\n\nT"; with an empty
            // selection the content is "\n" plus the tip.
            val content = getText() + "\n" + tip
            // A list holding Uri.EMPTY marks that no image is attached; the text path uses a
            // different model constant from the image path.
            EventBus.getDefault().post(
                AiEventShapeOption(
                    content,
                    prompt,
                    listOf(Uri.EMPTY),
                    AiModel.QWEN_DEEPSEEK,
                    aiEventOption
                )
            )
            onHideLoading()
        }

    }

    /**
     * Renders the selection, uploads it and posts the download URI. Every branch that is not
     * cancelled ends in onHideLoading, so the windows close on success and on failure alike.
     */
    private fun conversationWithBitmap(
        tip: String,
        prompt: String,
        aiEventOption: AiEventOption
    ) {
        onShowLoading()
        job = scope.launch {
            // Suspends until the selection manager delivers the selection bounds.
            val bitmap = selectedShapesToBitmap()
            // When the bitmap is null, nothing is posted and the loading dialog is hidden.
            if (bitmap != null) {
                val uri = getBitmapUri(bitmap)
                // If a newer action or dismiss cancelled this job during the upload, this throws
                // and nothing is posted or hidden here.
                ensureActive()
                if (uri != null) {
                    EventBus.getDefault().post(
                        AiEventShapeOption(
                            tip,
                            prompt,
                            listOf(uri),
                            AiModel.QWEN_OMINI,
                            aiEventOption
                        )
                    )
                    onHideLoading()
                } else {
                    // An upload or save failure gives a null URI; the user sees a retry message
                    // and both windows close.
                    ToastUtils.showShort(R.string.try_again)
                    onHideLoading()
                }

            } else {
                onHideLoading()
            }

        }

    }

    /**
     * Joins the text of text, text-edit and formula shapes in list order, one per line; other
     * shapes add nothing.
     */
    private fun getText(): String {
        var text = ""
        // Each matching shape adds a trailing newline, so n text shapes give n newlines before the
        // tip is appended.
        selectorShapeManager.pageShapeSelectedList.forEachIndexed { index, shape ->
            text += when (shape) {
                is AiTextShape -> {
                    shape.text + "\n"
                }

                is TextEditShape -> {
                    shape.text + "\n"
                }

                is FormulaShape -> {
                    shape.formula.formula + "\n"
                }

                else -> {
                    ""
                }

            }
        }
        return text
    }

    /**
     * Saves the bitmap as a PNG in the cache, then suspends until the upload reports back; success
     * gives the parsed download URL, and a failed save, upload or exception gives null.
     */
    private suspend fun getBitmapUri(bitmap: Bitmap): Uri? {
        try {
            val imageFile = createBitmapCacheFile()
            // The last argument false leaves the bitmap unrecycled.
            val isSuccess = ImageUtils.save(bitmap, imageFile, Bitmap.CompressFormat.PNG, false)
            if (isSuccess) {
                // Turns the callback-based upload into a suspend call; each callback resumes the
                // coroutine exactly once.
                return suspendCoroutine { cont ->
                    val context = Constant.GlobalConstant.whiteboard.context
                    ossServerUpdateFile(
                        context,
                        imageFile,
                        { _, dowUrl ->
                            cont.resume(Uri.parse(dowUrl))
                        },
                        {
                            // Upload failures are already printed by ossServerUpdateFile, so this
                            // path only reports null.
                            cont.resume(null)
                        }
                    )
                }
            } else {
                return null
            }
        } catch (e: Exception) {
            // Covers errors from creating the file, clearing the cache and saving; upload errors
            // arrive through the callback instead.
            LogUtils.e("Error getting bitmap URI: ${e.message}")
            return null
        }
    }

    /**
     * Empties the app's internal cache directory and returns a new PNG path there named by the
     * current time in milliseconds.
     */
    private fun createBitmapCacheFile(): File {
        // listFiles gives null when the directory is missing or cannot be read; then nothing is
        // deleted.
        val cacheDir = File(PathUtils.getInternalAppCachePath()).listFiles()
        if (cacheDir != null) {
            cacheDir.forEach { file ->
                file.delete()
            }
        }
        // Millisecond names keep exports distinct, and the cleanup above leaves at most the newest
        // file after each export.
        var fileName = System.currentTimeMillis().toString()
        fileName = "$fileName.png"
        return File(PathUtils.getInternalAppCachePath(), fileName)
    }

    /**
     * Suspends until calculateSelectionRange delivers the selection's bounds, then draws the
     * selected shapes on white at that size. A null range gives null.
     */
    private suspend fun selectedShapesToBitmap(): Bitmap? {
        // Width and height are truncated to Int and raised to at least 1 because createBitmap
        // rejects a zero size; e.g. 0.6 becomes 1 and 250.9 becomes 250.
        return suspendCoroutine { cont ->
            selectorShapeManager.calculateSelectionRange { range ->
                cont.resume(range?.let { rect ->
                    val bitmap = Bitmap.createBitmap(
                        rect.width().toInt().coerceAtLeast(1), rect.height().toInt().coerceAtLeast(1),
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    // White is filled first so that transparent areas of the shapes come out white
                    // in the PNG.
                    canvas.drawColor(Color.WHITE)
                    // Shifts drawing so the selection's top-left becomes the origin; with left 120
                    // and top 80, a point at (130, 90) lands at (10, 10).
                    canvas.translate(-rect.left, -rect.top)
                    // Shapes draw in list order, so later shapes paint over earlier ones.
                    selectorShapeManager.pageShapeSelectedList.forEach { it.baleDraw(canvas, it.cPaint) }
                    bitmap
                })
            }
        }
    }

    /**
     * Adapts the upload client's callback interface to two lambdas; the caller uses only the
     * download URL passed to onSuccess.
     */
    private fun ossServerUpdateFile(
        context: Context,
        file: File,
        onSuccess: (String, String) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        val dorrivanOSS = DorrivanOSS(context)
        // The value from NetUtil.getMacAddress is passed along with the file and a fixed name
        // string.
        val network = NetUtil.getMacAddress()
        dorrivanOSS.simpleUploadFile(
            file,
            network,
            "UMind",
            object : DorrivanOSS.OnSimpleUploadFileCall {
                // Both values from the client are forwarded unchanged.
                override fun onSuccess(etag: String, dowUrl: String) {
                    onSuccess.invoke(etag, dowUrl)
                }

                // The stack trace is printed before the failure is handed to the caller.
                override fun onFailure(e: Exception) {
                    e.printStackTrace()
                    onFailure.invoke(e)
                }
            }
        )
    }

}
