package com.obnetec.umind.manager.select.actionmenu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.toByteArray
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import kotlin.math.ceil

/**
 * Formula recognition: a picture of handwriting goes to the formula service, which answers with
 * the formula text; the text is rendered here into the bitmap a FormulaShape shows.
 */
object FormulaManager {

    /** The formula service, at the app's server. */
    private val serverUrl: String
        get() = "http://" + Constant.server()

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var activity: Activity? = null

    fun init(activity: Activity) {
        this.activity = activity
    }

    /**
     * Sends the PNG [bytes] (a picture [width] px wide) for recognition and renders the answer in
     * [color] at [size] px.
     */
    fun onRectBitmapToFormula(
        bytes: ByteArray, width: Int, color: Int, size: Float,
        onSuccess: (FormulaInfo) -> Unit, onFail: () -> Unit
    ) {
        post("$serverUrl/formula?width=$width", bytes) { text ->
            if (text.isNullOrBlank()) onFail()
            else onChangeFormula(FormulaInfo(text.trim(), null, color, size), onSuccess, onFail)
        }
    }

    /** Renders [info]'s formula again with its colour and size. */
    fun onChangeFormula(info: FormulaInfo, onSuccess: (FormulaInfo) -> Unit, onFail: () -> Unit) {
        if (info.formula.isBlank()) {
            onFail()
            return
        }
        info.bitmap = render(info)
        onSuccess(info)
    }

    /** Reads the whole current page; the answer is Markdown with its formulas. */
    fun onPageBitmap2Formula(onBack: (Boolean, String) -> Unit) {
        val whiteboard = Constant.GlobalConstant.whiteboard
        val page = whiteboard?.uploadBitmap
        if (page == null) {
            onBack(false, "")
            return
        }
        post("$serverUrl/formula/page?width=${page.width}", page.toByteArray()) { text ->
            if (text == null) onBack(false, "") else onBack(true, text)
        }
    }

    private fun render(info: FormulaInfo): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = info.color
            textSize = info.fontSize
        }
        val lines = info.formula.lines()
        val lineHeight = paint.fontSpacing
        val w = ceil(lines.maxOf { paint.measureText(it) }).toInt().coerceAtLeast(1)
        val h = ceil(lineHeight * lines.size).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, 0f, i * lineHeight - paint.ascent(), paint)
        }
        return bitmap
    }

    /** Posts [body] as PNG; [onBack] gets the answer text, or null on any failure, on the main thread. */
    private fun post(url: String, body: ByteArray, onBack: (String?) -> Unit) {
        val request = Request.Builder().url(url)
            .post(body.toRequestBody("image/png".toMediaType())).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onBack(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = try {
                    response.use { if (it.isSuccessful) it.body?.string() else null }
                } catch (e: IOException) {
                    null
                }
                mainHandler.post { onBack(text) }
            }
        })
    }
}
