/*
 * Connects ink recognition to the whiteboard. It makes sure the shape, auto-draw and several
 * handwriting models are downloaded, and picks one as the active model according to the pen's AI
 * mode. When StrokeManager reports recognized ink, each result becomes one of three things: a text
 * shape, a drawn geometric shape, or a search request passed to a callback. The `type` field is
 * set by the three model selectors and decides which of these happens. `drawShapeRect` is filled
 * while the trailing AI shapes are scanned and cleared after each result is pushed. `initMLKitOcr`
 * has to run before any recognition, so that the listeners and the active model are in place.
 */
package com.obnetec.umind.manager.ocr

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import com.blankj.utilcode.util.LogUtils
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.manager.ShapeManager
import com.obnetec.umind.mvvm.common.AiType
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.AiShape
import com.obnetec.umind.shape.AiTextShape
import com.obnetec.umind.shape.AutoDrawResShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.CircleShape
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.TriangleShape
import com.obnetec.umind.view.Whiteboard
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.Ink
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Adding and removing shapes goes through `whiteboard.mShapeManager`, but `getAiShapes` scans the
 * `shapeManager` passed to this constructor.
 */
class AiManager(private val shapeManager: ShapeManager) :
    StrokeManager.DownloadedModelsChangedListener,
    StrokeManager.ContentChangedListener {

    /**
     * Read from the global constant once, when the object is built.
     */
    val whiteboard: Whiteboard = Constant.GlobalConstant.whiteboard

    private val remoteModelManager = RemoteModelManager.getInstance()
    @JvmField
    val strokeManager = StrokeManager()
    /**
     * Holds one of the TYPE_ constants below. The three `set*Model` methods write it, and
     * `pushAiTextShape` reads it to choose what to build.
     */
    var type: Int = TYPE_AI_OCR

    /**
     * Range of the newest trailing AiShape, recorded by `getAiShapes`. It is reset to null at the
     * end of every `pushAiTextShape`.
     */
    private var drawShapeRect: SerRectF? = null
    private var autoSearchCallback: OnAutoSearchCallback? = null

    companion object {
        const val TYPE_AI_OCR = 0
        const val TYPE_AI_SHAPE = 1
        const val TYPE_AI_AUTO_DRAW = 2

        const val MAX_BB_HEIGHT = 256
        const val MAX_BB_WIDTH = 256

        const val MIN_BB_HEIGHT = 10
        const val MIN_BB_WIDTH = 10
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化 MLKit OCR
    // 检查所有类型模型 所有地区的
    ///////////////////////////////////////////////////////////////////////////
    fun initMLKitOcr(){
        // Only starts asynchronous checks, so models may still be downloading after this method
        // returns.
        checkNeedDownloadModel()
        strokeManager.setDownloadedModelsChangedListener(this)
        strokeManager.setContentChangedListener(this)
        strokeManager.refreshDownloadedModelsStatus()
        strokeManager.setClearCurrentInkAfterRecognition(true)
        strokeManager.setTriggerRecognitionAfterInput(false)

        // 按当前AI类型激活模型
        initBaseModel()
        // 重置笔迹
        strokeManager.reset()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 检查模型 无就下载
    ///////////////////////////////////////////////////////////////////////////
    private fun checkNeedDownloadModel() {
        val allShapeModel =
            DigitalInkRecognitionModelIdentifier.SHAPES
                .let { identifier -> DigitalInkRecognitionModel.builder(identifier).build() }

        val allAutoDrawModel =
            DigitalInkRecognitionModelIdentifier.AUTODRAW
                .let { identifier -> DigitalInkRecognitionModel.builder(identifier).build() }


        val zhCN =
            DigitalInkRecognitionModelIdentifier.ZH_HANI_CN
                .let { identifier -> DigitalInkRecognitionModel.builder(identifier).build() }

        val enUS = DigitalInkRecognitionModelIdentifier.EN_US
            .let { identifier -> DigitalInkRecognitionModel.builder(identifier).build() }

        val ar =
            DigitalInkRecognitionModelIdentifier.AR
                .let { identifier -> DigitalInkRecognitionModel.builder(identifier).build() }


        val ru =
            DigitalInkRecognitionModelIdentifier.RU.let { identifier ->
                DigitalInkRecognitionModel.builder(identifier).build()
            }


        val ko =
            DigitalInkRecognitionModelIdentifier.KO.let { identifier ->
                DigitalInkRecognitionModel.builder(identifier).build()
            }


        val ja =
            DigitalInkRecognitionModelIdentifier.JA.let { identifier ->
                DigitalInkRecognitionModel.builder(identifier).build()
            }

        //形状分析
        checkDownload(allShapeModel)
        checkDownload(allAutoDrawModel)

        //OCR
        checkDownload(zhCN)
        checkDownload(ar)
        checkDownload(enUS)
        checkDownload(ru)
        checkDownload(ko)
        checkDownload(ja)
    }


    /**
     * Asynchronous. A download starts only when the query succeeds and reports the model as
     * absent. A failed query does nothing, and the download result is only logged.
     */
    private fun checkDownload(model: DigitalInkRecognitionModel) {
        remoteModelManager.isModelDownloaded(model).addOnCompleteListener {
            if (it.isSuccessful && !it.result) {
                remoteModelManager
                    .download(model, DownloadConditions.Builder().build())
                    .addOnSuccessListener {
                        LogUtils.i("AiManager","下载：${model.modelType.name} 完成")
                    }
                    .addOnFailureListener {
                        LogUtils.i("AiManager","下载：${model.modelType.name} 失败")
                    }
            }
        }
    }



    /**
     * If `aiType` matches none of the three branches, the active model and `type` keep their
     * previous values.
     */
    private fun initBaseModel(){
        when(PenManagerKit.penManager.aiType){
            AiType.TYPE_AI_OCR          -> setTargetLangActiveModel()
            AiType.TYPE_AI_SHAPE        -> setShapeActiveModel()
            AiType.TYPE_AI_AUTO_DRAW    -> setShapeAutoDrawModel()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设置OCR语言
    ///////////////////////////////////////////////////////////////////////////
    fun setTargetLangActiveModel() {
        val lang = getLang()
        strokeManager.setActiveModel(lang)
        strokeManager.download()
        type = TYPE_AI_OCR
    }


    /**
     * Builds the tag from the default locale: language zh with country CN gives "zh-CN". With an
     * empty country, only the language is returned, such as "en".
     */
    private fun getLang(): String {
        val lang = Locale.getDefault().language
        val country = Locale.getDefault().country

        if (lang != "" && country != ""){
            return "$lang-$country"
        }

        return lang
    }


    ///////////////////////////////////////////////////////////////////////////
    // 形状分析
    ///////////////////////////////////////////////////////////////////////////
    fun setShapeActiveModel() {
        strokeManager.setActiveModel(DigitalInkRecognitionModelIdentifier.SHAPES.languageTag)
        strokeManager.download()
        type = TYPE_AI_SHAPE
    }

    ///////////////////////////////////////////////////////////////////////////
    // 其他鉴别
    ///////////////////////////////////////////////////////////////////////////
    fun setOnSearchCallback(callback: OnAutoSearchCallback){
        autoSearchCallback = callback
    }


    ///////////////////////////////////////////////////////////////////////////
    // 形状AutoDraw模式
    ///////////////////////////////////////////////////////////////////////////
    fun setShapeAutoDrawModel(){
        strokeManager.setActiveModel(DigitalInkRecognitionModelIdentifier.AUTODRAW.languageTag)
        strokeManager.download()
        type = TYPE_AI_AUTO_DRAW
    }

    /**
     * Walks `allList` backwards from the end and collects AiShape instances until the first shape
     * of another kind. Only the newest unbroken run is returned, newest first. For example, [Rect,
     * Ai1, Ai2] gives [Ai2, Ai1]. The range of the first shape collected is stored in
     * `drawShapeRect` if it is empty.
     */
    private fun getAiShapes(): List<BaseShape> {
        val listIterator = shapeManager.allList.listIterator(shapeManager.allList.size)
        val result = ArrayList<BaseShape>()
        var isSearch = true
        while(listIterator.hasPrevious() && isSearch) {
            val shape: BaseShape = listIterator.previous()
            if (shape !is AiShape){
                isSearch = false
                continue
            }
            result.add(shape)
            if (drawShapeRect == null) {
                drawShapeRect = shape.range
                continue
            }
            if (drawShapeRect != null) {
                RectF(drawShapeRect).apply {
                    union(shape.range as RectF)
                }
            }
        }
        return result
    }

    ///////////////////////////////////////////////////////////////////////////
    // 绘制后
    ///////////////////////////////////////////////////////////////////////////
    override fun onContentChanged() {
        val content = strokeManager.content

        //非AutoDraw模式 每次都清除掉原伴随笔迹Shape
        if (type != TYPE_AI_AUTO_DRAW){
            // In text and shape modes, each new result replaces the trailing run of AI shapes
            // instead of piling up next to it. History is recorded after the removal.
            delAiShape()
        }

        for (recognizedInk in content) {
            pushAiTextShape(recognizedInk)
        }
        strokeManager.reset()
    }

    private fun delAiShape(){
        whiteboard.mShapeManager.removeAll(getAiShapes())
        whiteboard.mShapeManager.makeHistory()
    }


    /**
     * A null recognition text is treated as "".
     */
    private fun pushAiTextShape(recognizedInk: RecognitionTask.RecognizedInk){
        val text: String = recognizedInk.text?:""
        val boundingBox: SerRectF = computeBoundingBox(recognizedInk.ink)
        //will push
        val shape = when(type){
            TYPE_AI_OCR -> drawAiTextShape(text, boundingBox)
            TYPE_AI_SHAPE -> drawShape(text, boundingBox)
            TYPE_AI_AUTO_DRAW -> null
            else -> drawShape(text, boundingBox)
        }

        if (shape == null) {
            // The callback receives the label, the ink's box and the current trailing AI shapes.
            // If no callback is set, the result is dropped.
            autoSearchCallback?.onSearch(text, boundingBox, getAiShapes())
        } else {
            // History is recorded before the push, then the board is redrawn.
            whiteboard.mShapeManager.makeHistory()
            whiteboard.mShapeManager.push(shape)
            whiteboard.invalidate_()
        }

        // Cleared because `getAiShapes`, called above or through `delAiShape`, may have filled it.
        drawShapeRect = null
    }

    /**
     * Builds a resource shape that fills `rectF`. Its matrix is translated to the box's top-left
     * corner and its path is the box outline. The hill manager is rebuilt from `allList` after the
     * push. Any exception is printed and swallowed.
     */
    fun drawAutoDrawShape(path: String, rectF: SerRectF) {
        try {
            val mMatrix = SerMatrix()
            mMatrix.postTranslate(rectF.left, rectF.top)
            val shape = AutoDrawResShape(path, whiteboard.strokePaint, rectF,mMatrix)
            shape.setPoints(rectF.left, rectF.top, rectF.right, rectF.bottom)
            shape.setRange(rectF)
            shape.mPath.addRect(rectF, Path.Direction.CW)
            whiteboard.mShapeManager.makeHistory()
            whiteboard.mShapeManager.push(shape)
            whiteboard.invalidate_()
            whiteboard.mHillManager.reBuild(whiteboard.allList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun drawAiTextShape(text: String, rectF: SerRectF): AiTextShape {
        val textShape = AiTextShape(text, rectF, getPaint())
        textShape.draw(whiteboard.canvas, getPaint())
        return textShape
    }

    /**
     * Maps the recognized label to a shape. Any label other than the three listed falls back to a
     * triangle.
     */
    private fun drawShape(text: String, rectF: SerRectF):BaseShape{
        val baseShape = when(text){
            "TRIANGLE"->{
                drawTriangle()
            }

            "RECTANGLE"->{
                drawRectangle()
            }

            "ELLIPSE"->{
                drawEllipse()
            }

            else -> {
                drawTriangle()
            }
        }

        // Replays a drag from the box's top-left corner to its bottom-right corner, so the shape
        // spans the recognized ink.
        baseShape.setCurrent(rectF.left, rectF.top, MotionEvent.ACTION_DOWN, 1.0f)
        baseShape.setCurrent(rectF.right, rectF.bottom, MotionEvent.ACTION_MOVE, 1.0f)
        baseShape.setRange(rectF)
        baseShape.draw(whiteboard.canvas, getPaint())
        return baseShape
    }

    private fun drawEllipse() = CircleShape(2f, getPaint())

    private fun drawRectangle() = Rectangle(2f, getPaint())

    private fun drawTriangle() = TriangleShape(2f, getPaint())

    /**
     * A fresh copy of the whiteboard stroke paint is made on each call, with its style forced to
     * STROKE so that shapes and text are drawn as outlines.
     */
    private fun getPaint():SerPaint{
        val serPaint = SerPaint(whiteboard.strokePaint)
        serPaint.style = Paint.Style.STROKE
        return serPaint
    }

    /**
     * Takes the min and max over every point of every stroke. It then unions a 10×10 square around
     * the centre, so each side is at least 10. For example, a line from (100,50) to (200,50) has
     * height 0. Its centre is (150,50), so the box becomes top 45, bottom 55.
     */
    private fun computeBoundingBox(ink: Ink): SerRectF {
        var xMin = Float.MAX_VALUE
        var xMax = -Float.MAX_VALUE
        var yMin = Float.MAX_VALUE
        var yMax = -Float.MAX_VALUE

        for (stroke in ink.strokes) {
            for (point in stroke.points) {
                yMin = min(yMin, point.y)
                xMin = min(xMin, point.x)
                yMax = max(yMax, point.y)
                xMax = max(xMax, point.x)
            }
        }

        val centerY = (yMax + yMin) / 2
        val centerX = (xMax + xMin) / 2
        val boundingBox = SerRectF()
        boundingBox.left = xMin
        boundingBox.top = yMin
        boundingBox.right = xMax
        boundingBox.bottom = yMax
        val offset = 5f
        // With ink that has no points, the extremes stay at ±MAX_VALUE and the centre works out to
        // (0,0). RectF.union then replaces the inverted box with (-5,-5,5,5).
        boundingBox.union(centerX - offset, centerY - offset, centerX + offset, centerY + offset)
        return boundingBox
    }

    override fun onDownloadedModelsChanged(downloadedLanguageTags: Set<String>) {

    }


}
