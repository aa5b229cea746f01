/*
 * Holds the shapes picked on the whiteboard and carries out the selection actions on them: moving,
 * scaling, rotating, mirroring, copying, deleting, restyling and reordering. It also turns
 * strokes, images and text into other shapes through ink recognition, OCR, formula, speech and
 * translation services. Many edits follow one path: record history on the shape manager, change
 * the shapes in pageShapeSelectedList, repaint, then call reSelectionRange, which recomputes
 * baseRect, redraws the frame and places the bottom and right menus. Scaling, formula capture, OCR
 * placement and ink-to-text all read baseRect, so it must come from an earlier range calculation.
 * Recognition results arrive in callbacks, which swap the selection for the new shape through
 * addSelectShape.
 */
package com.obnetec.umind.manager.select

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.R
import com.obnetec.umind.base.ProgressDialog
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.dms.NetUtil
import com.obnetec.umind.ktx.adjustContrast
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.ktx.screenshotsRect
import com.obnetec.umind.ktx.scaleToWidth
import com.obnetec.umind.ktx.toByteArray
import com.obnetec.umind.manager.ocr.DigitalInkRecognizerKit
import com.obnetec.umind.manager.select.actionmenu.FormulaInfo
import com.obnetec.umind.manager.select.actionmenu.FormulaManager
import com.obnetec.umind.manager.select.actionmenu.ShapeListTTSData
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.manager.select.actionmenu.TranslateTaskData
import com.obnetec.umind.manager.select.actionmenu.base.LeftShapeActionMenu
import com.obnetec.umind.manager.select.actionmenu.base.RightShapeActionMenu
import com.obnetec.umind.manager.select.actionmenu.base.ShapeActionMenu
import com.obnetec.umind.manager.select.actionmenu.base.TopShapeActionMenu
import com.obnetec.umind.manager.select.actionmenu.menus.BaseShapeActionMenuView
import com.obnetec.umind.manager.select.actionmenu.table.TableShapeActionMenuData
import com.obnetec.umind.manager.text.EditTextDialog
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.AiTextShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.umind.shape.CircleShape
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.FormulaShape
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.TableNode
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.shape.TriangleShape
import com.obnetec.umind.shape.pressurebrush.PressureBrush
import com.obnetec.umind.view.Whiteboard
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.text.TextRecognizer
import com.dorrivan.labapposs.DorrivanOSS
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.stream.Collectors
import kotlin.math.max
import kotlin.math.min

/**
 * Takes the board, its selection frame, an ML Kit text recognizer and four menu popups. The bottom
 * and right menus follow the selection bounds, while the left and top ones are shown and dismissed
 * together as the table menus.
 */
class SelectorShapeManager(
    val whiteboard: Whiteboard,
    val selectorBoardManager: SelectorBoardManager,
    private val recognizer: TextRecognizer,
    val actionMenu: ShapeActionMenu,
    private val leftActionMenu: LeftShapeActionMenu,
    private val topActionMenu: TopShapeActionMenu,
    val rightActionMenu: RightShapeActionMenu
) {


    /**
     * The rotation handler is registered here, before the fields below are initialised; this works
     * because the lambda reads pageShapeSelectedList only when the frame reports a rotation.
     */
    init {
        selectorBoardManager.onRotating = { degree, cx, cy ->
            rotationShapes(degree, cx, cy)
        }
    }

    /**
     * One dialog is reused for every edit, and each onShowEditText call replaces its onEditText
     * handler.
     */
    private var editTextDialog = EditTextDialog(whiteboard.context)
    /**
     * Current selection, in pick order. chooseShapes swaps in a new list, and several actions
     * remove table-related shapes from it or append them to it.
     */
    var pageShapeSelectedList = arrayListOf<BaseShape>()
    /**
     * Union of the selected ranges, written only by the callback form of calculateSelectionRange;
     * readers get the bounds from that last call, even if the selection changed since.
     */
    private var baseRect: SerRectF? = SerRectF()

    /**
     * Clones made by the last copy, kept so reBuildGlLine can refresh them along with the
     * selection; emptied at the start of each copy.
     */
    private val pageShapeCopyList = arrayListOf<BaseShape>()

    val hasUseSelectShape get() = pageShapeSelectedList.isNotEmpty()

    private val canvas: Canvas get() = whiteboard.canvas

    fun clearCopyShapes() {
        if (pageShapeCopyList.isNotEmpty()) {
            pageShapeCopyList.clear()
        }
    }

    /**
     * After a copy the selection holds the same clones as this list, so those shapes are rebuilt
     * twice.
     */
    fun reBuildGlLine() {
        pageShapeCopyList.forEach { shape ->
            shape.rebuildGLLine()
        }
        pageShapeSelectedList.forEach {
            it.rebuildGLLine()
        }
    }

    /**
     * Shapes from formShapeInTheShapes are removed from the selection for good, not only for this
     * move, before the rest are offset by (x, y).
     */
    fun translateShapesSelected(x: Float, y: Float) {
        val baseFormShapes = pageShapeSelectedList.formShapeInTheShapes
        pageShapeSelectedList.removeAll(baseFormShapes.toSet())
        pageShapeSelectedList.forEach { shape ->
            shape.translate(x, y)
        }
    }

    /**
     * Works on a copy so the selection is untouched. It drops the node shapes owned by any
     * selected FormShape but keeps the FormShape itself, then hands each remaining shape to
     * onBack.
     */
    private fun translateNotInFormShapes(onBack:(BaseShape)->Unit){
        val temp = arrayListOf<BaseShape>()
        temp.addAll(pageShapeSelectedList)
        val formShapes = temp.mapNotNull { if(it is FormShape) it else null }
        val formNodes = formShapes.flatMap { it.nodeShapes }
        formNodes.forEach { node ->
            temp.remove(node)
        }
        temp.forEach { onBack(it) }
    }

    /**
     * History is taken before the flip so undo restores the unflipped shapes. Every shape mirrors
     * about the centre of the selection union, so a group flips as one piece. With an empty
     * selection the range callback never runs and nothing is repainted.
     */
    fun mirrorShapes(isVertical: Boolean) {
        whiteboard.mShapeManager.makeHistory()
        calculateSelectionRange {
            it?.let { selectionRange ->
                pageShapeSelectedList.forEach { shape ->
                    shape.mirror(isVertical, selectionRange.centerX(), selectionRange.centerY())
                }
            }
            whiteboard.invalidate_()
            reSelectionRange()
        }
    }

    /**
     * return@forEach skips only the current shape, so text, AI text and FormShape entries keep
     * their angle while the others still rotate about (cx, cy).
     */
    private fun rotationShapes(degree: Float, cx: Float, cy: Float) {
        pageShapeSelectedList.forEach { shape ->
            //当前有翻译的文本或文本编辑文本时，
            //不支持文本旋转
            if(shape is AiTextShape || shape is TextEditShape || shape is FormShape){
                return@forEach
            }
            shape.setRotate(degree, cx, cy)
        }
    }

    /**
     * The old list is cleared first, then a new ArrayList filled from the shape manager's lasso
     * hit test takes its place, and the bottom menu layout for it is returned.
     */
    fun chooseShapes(selectPath: SerPath): BaseShapeActionMenuView {
        clearSelectShape()
        pageShapeSelectedList = ArrayList(whiteboard.mShapeManager.chooseShapes(selectPath))
        return getChooseShapeMenuType()
    }

    fun chooseFormShape(formShape: FormShape,rectF: RectF,tableNode: TableNode,isTop: Boolean): TableShapeActionMenuData {
        return getChooseFormShapeMenu(formShape,rectF,tableNode,isTop)
    }

    fun chooseRightShape(): BaseShapeActionMenuView {
        return getChooseRightMenu()
    }

    fun clearSelectShape() {
        pageShapeSelectedList.clear()
    }

    /**
     * Returns without calling onBackRange when nothing is selected. Before measuring, it appends
     * any formShapeInTheShapes entries not yet selected, so the frame covers whole tables.
     */
    fun calculateSelectionRange(onBackRange: (RectF?) -> Unit) {
        if (pageShapeSelectedList.isEmpty()) return
        pageShapeSelectedList.addAll(pageShapeSelectedList.formShapeInTheShapes.filterNot { it in pageShapeSelectedList })
        // The loop widens this rect to the union of all ranges. For example, (0,0,10,10) and
        // (5,-5,20,8) give (0,-5,20,10). It starts as a copy: the board frame pads the rect it is
        // given, which must not grow the first shape's own range.
        baseRect = SerRectF().apply { set(pageShapeSelectedList.first().range) }
        for (it in pageShapeSelectedList) {
            val range = it.range
            baseRect?.left = min(range.left, baseRect?.left ?: 0f)
            baseRect?.top = min(range.top, baseRect?.top ?: 0f)
            baseRect?.right = max(range.right, baseRect?.right ?: 0f)
            baseRect?.bottom = max(range.bottom, baseRect?.bottom ?: 0f)
        }
        onBackRange(baseRect)
    }

    /**
     * Leaves baseRect alone, adds no table shapes and returns null for an empty selection. The
     * first range seeds the bounds and the rest widen them: (0,0,10,10) and (-4,2,6,30) give
     * (-4,0,10,30).
     */
    fun calculateSelectionRange(): RectF? {
        if (pageShapeSelectedList.isEmpty()) return null
        val ranges = pageShapeSelectedList.parallelStream().map { it?.range }
            .filter { it != null }.collect(Collectors.toList())
        if (ranges.isEmpty()) return null
        var left = ranges.first()?.left ?: 0f
        var top = ranges.first()?.top ?: 0f
        var right = ranges.first()?.right ?: 0f
        var bottom = ranges.first()?.bottom ?: 0f
        ranges.drop(1).forEach {
            left = min(left, it?.left ?: 0f)
            top = min(top, it?.top ?: 0f)
            right = max(right, it?.right ?: 0f)
            bottom = max(bottom, it?.bottom ?: 0f)
        }
        return RectF(left, top, right, bottom)
    }

    /**
     * Table edits change the selection's size, so the row and column menus are closed and the
     * frame and menus are laid out again.
     */
    fun onTableChange() {
        dismissTableActionMenu()
        reSelectionRange()
    }

    /**
     * Shared refresh after an edit: recompute baseRect, draw the frame, push the surface, then
     * anchor the bottom menu at the middle of the bottom edge and the right menu at the right
     * edge.
     */
    fun reSelectionRange() {
        calculateSelectionRange {
            it?.let { rect ->
                selectorBoardManager.drawBoard(rect, pageShapeSelectedList.notDrawRotationButton)
                whiteboard.drawToSurface(whiteboard.holder)
                showActionMenu(it.centerX(), it.bottom)
                // When the selection is shorter than the right menu, the menu is lifted by the
                // difference. For example, height 100 with a menu 300 tall gives centerY minus
                // 200.
                val y = if (it.height() < rightActionMenu.height) {
                    it.centerY() - (rightActionMenu.height - it.height())
                } else it.centerY()
                showRightActionMenu(it.right, y)
            }
        }
    }

    /**
     * 触摸手势缩放多选图形时，以 scale 作为比例缩放
     * 选中的表格相关图形先全部排除
     */
    fun scaleSelectedShapeByTouch(scale: Float) {
        // Table shapes are removed from the selection itself, so later actions skip them too.
        // Stroke width grows with the shape: scale 2 turns width 3 into 6. The pivot is the centre
        // of baseRect; if it were null, only the stroke widths would change. Bitmap shapes pass an
        // extra flag to their scale call.
        val baseFormShapes = pageShapeSelectedList.formShapeInTheShapes
        pageShapeSelectedList.removeAll(baseFormShapes.toSet())
        pageShapeSelectedList.forEach {
            it.cachePaint?.apply {
                strokeWidth *= scale
            }
            baseRect?.let { rect ->
                if (it is BitmapShape) {
                    it.scale(scale, scale, rect.centerX(), rect.centerY(), true)
                } else it.scale(scale, scale, rect.centerX(), rect.centerY())
                it.rebuildGLLine()
            }
        }
        // Raises the rebuild flags so the managers recompute mHillManager data from the new
        // geometry.
        changeSelectRangeEnd()
    }

    /**
     * Deletion goes through the shape manager. The selector mode is then left and mHillManager is
     * rebuilt from the remaining board list.
     */
    fun onDeleteShapes() {
        whiteboard.mShapeManager.onDeleteSelectShapes(pageShapeSelectedList)
        whiteboard.mSelectorManager.exitSelector()
        whiteboard.mHillManager.reBuild(whiteboard.allList)
    }

    /**
     * History comes before copying, so one undo removes all the clones. The frame and menus are
     * then placed around the clones, which are now the selection.
     */
    fun onCopyShapes() {
        whiteboard.mShapeManager.makeHistory()
        copySelectShapes()
        whiteboard.mShapeManager.invalidate(whiteboard.canvas, whiteboard)
        calculateSelectionRange {
            it?.let { rect ->
                selectorBoardManager.drawBoard(rect, pageShapeSelectedList.notDrawRotationButton)
                whiteboard.drawToSurface(whiteboard.holder)
                showActionMenu(it.centerX(), it.bottom)
                val y = if (it.height() < rightActionMenu.height) {
                    it.centerY() - (rightActionMenu.height - it.height())
                } else it.centerY()
                showRightActionMenu(it.right, y)
            }
        }
    }

    /**
     * The reordered list is copied back into whiteboard.allList after clearing it, so the board
     * keeps the same list object.
     */
    fun onShapeTop() {
        val allList = whiteboard.allList

        // History is recorded before allList is rebuilt from the reordered list, so history holds
        // the previous order.
        whiteboard.mShapeManager.makeHistory()
        val list = allList.moveTop(pageShapeSelectedList)
        whiteboard.allList.clear()
        whiteboard.allList.addAll(list)
        whiteboard.invalidate_()
    }

    /**
     * These three style setters change the whole selection without a history entry and only
     * repaint the board.
     */
    fun onChangeFillColor(color: Int) {
        pageShapeSelectedList.changeFillColor(color)
        whiteboard.invalidate_()
    }

    fun onChangeBorderColor(color: Int) {
        pageShapeSelectedList.changeBorderColor(color)
        whiteboard.invalidate_()
    }

    fun onChangeShapeSize(size: Int) {
        pageShapeSelectedList.changeBorderSize(size)
        whiteboard.invalidate_()
    }

    /**
     * Only the first text or bitmap shape in the selection is used. Text shapes answer at once
     * with their text. A bitmap is saved as a PNG, named by the current time, in the app cache,
     * then uploaded, and onBack receives the returned URL. A progress dialog covers the wait and
     * is closed on success, on upload failure and when saving fails.
     */
    fun onSearch(onBack:((String)->Unit)? = null) {
        val firstShape = pageShapeSelectedList.firstOrNull {
            it is AiTextShape || it is TextEditShape || it is BitmapShape
        }
        firstShape?.let { baseLine ->
            when (baseLine) {
                is AiTextShape -> onBack?.invoke(baseLine.aiText)
                is TextEditShape -> onBack?.invoke(baseLine.aiText)
                is BitmapShape -> {
                    val progressDialog = ProgressDialog(whiteboard.context)
                    progressDialog.show()
                    progressDialog.setText(whiteboard.context.resources.getString(R.string.status_load))
                    val fileName = "${System.currentTimeMillis()}.png"
                    val filePath = "${PathUtils.getInternalAppCachePath()}/$fileName"
                    val file = File(filePath)
                    val save = ImageUtils.save(baseLine.cacheBitmap, file, Bitmap.CompressFormat.PNG,false)
                    if (save) {
                        val bmp = whiteboard.context
                        ossServerUpdateFile(bmp,file,
                            { _, url ->
                                progressDialog.dismiss()
                                onBack?.invoke(url)
                            },
                            {
                                progressDialog.dismiss()
                                ToastUtils.showShort(R.string.try_again)
                            })
                    } else {
                        progressDialog.dismiss()
                        ToastUtils.showShort(R.string.try_again)
                    }
                }
            }
        }
    }

    /**
     * Adapts the upload client's listener to two lambdas. The file goes to a fixed bucket name,
     * with NetUtil.getMacAddress() passed as an argument.
     */
    private fun ossServerUpdateFile(context:Context,file: File,
                                    onSuccess: (String,String) -> Unit, onFailure: (Exception) -> Unit) {
        val bucketName = "UMind"
        DorrivanOSS(context).simpleUploadFile(
            file, NetUtil.getMacAddress(), bucketName, object : DorrivanOSS.OnSimpleUploadFileCall {
                override fun onSuccess(key: String, url: String) {
                    onSuccess.invoke(key, url)
                }

                override fun onFailure(e: Exception) {
                    onFailure.invoke(e)
                }
            }
        )
    }

    /**
     * 图片识别文字
     */
    fun onImageOcrText() {
        val firstBitmap = pageShapeSelectedList.firstOrNull { it is BitmapShape }
        // Each bitmap in the selection is recognised on its own, and each non-empty result becomes
        // a separate text shape placed from baseRect.
        pageShapeSelectedList.forEach {
            if (it is BitmapShape)
                recognizerBitmap(it, true)
        }
    }

    /**
     * 清空选中集合后添加该图形，并更新操作菜单
     */
    fun addSelectShape(shape: BaseShape) {
        // Both the bottom and right menus are rebuilt for the one-shape selection; the frame is
        // not redrawn here.
        clearSelectShape()
        pageShapeSelectedList.add(shape)
        val chooseShapeMenuType = getChooseShapeMenuType()
        actionMenu.changeMenuUI(chooseShapeMenuType)
        val chooseRightMenu = getChooseRightMenu()
        rightActionMenu.changeMenuUI(chooseRightMenu)
    }

    private var isBtnSpeechEnabled = true

    /**
     * The list extension does the conversion. The frame is then resized because the shapes' ranges
     * may have changed.
     */
    fun onTextTransform() {
        pageShapeSelectedList.onTextTransform()
        whiteboard.invalidate_()
        reSelectionRange()
    }

    fun getCurrText(): String {
        return pageShapeSelectedList.firstText
    }

    /**
     * Opens only when not already showing, filled with the first selected text. An empty result is
     * ignored. Otherwise the first selected shape takes the text and is drawn again with the
     * board's stroke paint before the frame is refreshed.
     */
    fun onShowEditText() {
        if (!editTextDialog.isShowing) {
            editTextDialog.show()
            editTextDialog.setEditText(pageShapeSelectedList.firstText)
            editTextDialog.onEditText = {
                if (it.isNotEmpty()) {
                    pageShapeSelectedList.setFirstText(it)
                    pageShapeSelectedList.firstOrNull()?.baleDraw(whiteboard.canvas,whiteboard.strokePaint)
                    whiteboard.invalidate_()
                    reSelectionRange()
                }
            }
        }
    }

    /**
     * Same dialog flow, but the non-empty text goes to onChange and nothing on the board changes
     * here.
     */
    fun onShowEditText(onChange:(String)->Unit) {
        if (!editTextDialog.isShowing) {
            editTextDialog.show()
            editTextDialog.setEditText(pageShapeSelectedList.firstText)
            editTextDialog.onEditText = {
                if (it.isNotEmpty()) {
                    onChange(it)
                }
            }
        }
    }

    /**
     * 逐条朗读选中图形中的文本
     */
    fun onTextToSpeech() {
        // Texts are handed to TTSManagerPanel one by one, in selection order.
        if (isBtnSpeechEnabled) {
            isBtnSpeechEnabled = false
            pageShapeSelectedList.texts.forEach {
                TTSManagerPanel.onSpeech(it)
            }
            isBtnSpeechEnabled = true
        }
    }

    fun onSpeechStop() {
        TTSManagerPanel.onStop()
    }

    /**
     * The speech panel receives this manager wrapped in ShapeListTTSData; translation below
     * likewise queues a task that holds this manager.
     */
    fun onSpeechToText(context: Context) {
        TTSManagerPanel.askSpeechInput(context, ShapeListTTSData(this))
    }



    fun onTranslate() {
        TranslatePanel.addQueue(TranslateTaskData(this))
    }

    /**
     * Needs baseRect from an earlier range calculation; without it, onFail runs at once. The
     * selection is drawn in white on a blue full-board bitmap. The frame region is cut out, scaled
     * to 768 pixels wide and given 1.5 contrast, then sent for formula recognition with the border
     * colour (white if none) and an 18 dp text size.
     */
    fun onFormula(onSuccess: () -> Unit, onFail: () -> Unit) {
        val range = baseRect
        if (range == null) {
            onFail()
            return
        }
        range.let {
            val c = getBorderColor() ?: Color.WHITE
            val size = getDp(18f)
            val bitmap = Bitmap.createBitmap(
                Constant.GlobalConstant.WIDTH,
                Constant.GlobalConstant.HEIGHT,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.BLUE)
            // The strokes' own paints are whitened for this picture only and get their colours back.
            val colors = pageShapeSelectedList.map { (it.cachePaint ?: it.cPaint).color }
            pageShapeSelectedList.forEach {
                val paint = it.cachePaint ?: it.cPaint
                paint.color = Color.WHITE
                it.baleDraw(canvas, paint)
            }
            pageShapeSelectedList.forEachIndexed { i, it -> (it.cachePaint ?: it.cPaint).color = colors[i] }
            val bmp = bitmap.screenshotsRect(range.toRect()).scaleToWidth(768).adjustContrast(1.5f).toByteArray()
            FormulaManager.onRectBitmapToFormula(
                bmp,
                768,
                c,
                size, { info ->

                    onSuccess()

                    // onSuccess fires before the bitmap check, so it runs even if no image came
                    // back. The formula is centred on the old selection: a 200 by 80 image over a
                    // range centred at (500, 300) starts at (400, 260). The strokes are then
                    // deleted, and the formula becomes the only selected shape.
                    info.bitmap?.let { bitmap ->
                        val shape = createFormulaShape(
                            range.centerX() - bitmap.width / 2,
                            range.centerY() - bitmap.height / 2,
                            info
                        )
                        whiteboard.mShapeManager.onDeleteSelectShapes(
                            pageShapeSelectedList
                        )
                        clearSelectShape()
                        addSelectShape(shape)
                        whiteboard.mShapeManager.push(shape)
                        whiteboard.invalidate_()
                        whiteboard.mHillManager.reBuild(whiteboard.allList)
                        reSelectionRange()
                    }
                }) {
                onFail()
            }
        }
    }

    /**
     * Pairs each formulaInfoList entry with the selected shape at the same index, so the info list
     * may not be longer than the selection. The whole selection is deleted from the board up
     * front. Each FormulaShape gets the new colour, formula and font size and is rendered again,
     * while other shapes are not recreated. onFail runs when nothing was selected or no entry met
     * a formula shape.
     */
    fun onChangeFormula(
        formulaInfoList: List<FormulaInfo>, onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        val deleteShapes = pageShapeSelectedList.toList()
        if(deleteShapes.isNotEmpty()){
            whiteboard.mShapeManager.onDeleteSelectShapes(
                pageShapeSelectedList
            )
            val result = arrayListOf<BaseShape>()
            clearSelectShape()
            var flag = false
            formulaInfoList.forEachIndexed { index, formulaInfo ->
                if(deleteShapes[index] is FormulaShape){
                    val formulaShape = deleteShapes[index] as FormulaShape
                    formulaShape.formula.run {
                        color = formulaInfo.color
                        formula = formulaInfo.formula
                        fontSize = formulaInfo.fontSize
                    }
                    FormulaManager.onChangeFormula(
                        formulaShape.formula,
                        { info ->
                            onSuccess?.invoke()

                            // Each rendered formula goes at the old shape's top-left corner.
                            // addSelectShape makes it the only selection for now; once as many
                            // shapes as info entries have arrived, the selection becomes all of
                            // them and the frame is redrawn.
                            val shape = createFormulaShape(
                                formulaShape.range.left,
                                formulaShape.range.top,
                                info
                            )
                            addSelectShape(shape)
                            whiteboard.mShapeManager.push(shape)
                            whiteboard.invalidate_()
                            whiteboard.mHillManager.reBuild(whiteboard.allList)
                            result.add(shape)
                            if(result.size == formulaInfoList.size){
                                pageShapeSelectedList.run {
                                    clear()
                                    addAll(result)
                                }
                                reSelectionRange()
                            }
                        }) { onFail?.invoke() }
                    flag = true
                }
            }
            if(!flag) onFail?.invoke()
        } else onFail?.invoke()
    }

    /**
     * The matrix and initLocation both take (x, y), the new formula's top-left corner on the
     * board.
     */
    private fun createFormulaShape(x: Float, y: Float, formulaInfo: FormulaInfo): FormulaShape {
        val cMatrix = SerMatrix()
        cMatrix.postTranslate(
            x, y
        )
        return FormulaShape(formulaInfo, cMatrix).apply {
            initLocation(x, y)
        }
    }

    /**
     * The range is in the bitmap's own pixels, from (0,0) to its width and height, while dx, dy,
     * the path and the points carry the board offset. A 100 by 50 image at (20, 30) gets a path
     * from (20,30) to (120,80). History is taken after selecting but before the push.
     */
    fun onFormulaGraph(bitmap: Bitmap, x: Float, y: Float) {
        val matrix = SerMatrix()
        matrix.postTranslate(x, y)
        val bitmapShape = BitmapShape(bitmap, matrix)
        bitmapShape.range.left = 0f
        bitmapShape.range.top = 0f
        bitmapShape.range.right = bitmap.width.toFloat()
        bitmapShape.range.bottom = bitmap.height.toFloat()
        bitmapShape.dx += x
        bitmapShape.dy += y
        bitmapShape.mPath.addRect(
            RectF(x, y, bitmap.width + x, bitmap.height + y), Path.Direction.CW
        )

        bitmapShape.setPoints(
            x, y, bitmap.width + x, bitmap.height + y
        )
        clearSelectShape()
        addSelectShape(bitmapShape as BaseShape)
        whiteboard.mShapeManager.makeHistory()
        whiteboard.mShapeManager.push(bitmapShape)
        whiteboard.invalidate_()
        reSelectionRange()
    }

    fun onDrawToShape(onCallBack: () -> Unit) {
        // 选中内容含非笔迹图形时不做识别
        val getShapeList = pageShapeSelectedList.map {
            // This return inside the inline map leaves onDrawToShape itself, so onCallBack is not
            // called in that case.
            when(it){
                is NewCurv -> it
                is PressureBrush -> it
                else-> return
            }
        }
        // Switches the recognizer to its shape model, then recognises each stroke on its own.
        val identifiers = DigitalInkRecognitionModelIdentifier.SHAPES
        DigitalInkRecognizerKit.changeRecognizerMode(identifiers)
        getShapeList.forEach {
            DigitalInkRecognizerKit.recognizerText(it, { texts ->
                val r = it.range
                // The first label picks the shape: "RECTANGLE" and "ELLIPSE" map to their classes,
                // and any other label gives a triangle. The new shape takes the stroke's range and
                // paint. The stroke is removed from allList directly, before onReDrawNewShape
                // records history and pushes the replacement.
                val newShape = when (texts[0]) {
                    "RECTANGLE" -> {
                        Rectangle(2f, it.cPaint).apply {
                            setCurrent(r.left, r.top, 0, 1f)
                            setCurrent(r.right, r.bottom, 2, 1f)
                            range = r
                        }
                    }
                    "ELLIPSE" -> {
                        CircleShape(2f, it.cPaint).apply {
                            setCurrent(r.left, r.top, 0, 1f)
                            setCurrent(r.right, r.bottom, 2, 1f)
                            range = r
                        }
                    }
                    else -> {
                        TriangleShape(2f, it.cPaint).apply {
                            setCurrent(r.left, r.top, 0, 1f)
                            setCurrent(r.right, r.bottom, 2, 1f)
                            range = r
                        }
                    }
                }
                newShape.draw(whiteboard.canvas,it.cPaint)
                whiteboard.mShapeManager.allList.remove(it)
                clearSelectShape()
                addSelectShape(newShape)
                onReDrawNewShape(newShape)
            }) {
                onCallBack()
            }
        }
        onCallBack()
    }

    /**
     * As in onDrawToShape, any non-stroke shape ends the method with no callback. All strokes go
     * to the autodraw model in one request. The top label, baseRect and the strokes are posted as
     * AutoDrawEventData on EventBus, and the selection is cleared.
     */
    fun onDrawToAutoShape(onCallBack: () -> Unit) {
        val baseShapes = pageShapeSelectedList.map {
            when(it){
                is NewCurv -> it
                is PressureBrush -> it
                else-> return
            }
        }
        val identifiers = DigitalInkRecognitionModelIdentifier.AUTODRAW
        DigitalInkRecognizerKit.changeRecognizerMode(identifiers)
        DigitalInkRecognizerKit.recognizerText(baseShapes, { texts ->
            if(baseShapes.isNotEmpty() || texts.isNotEmpty()){
                baseRect?.let {
                    EventBus.getDefault().post(AutoDrawEventData(texts[0],
                        it,baseShapes))
                    clearSelectShape()
                }
                onCallBack()
            }
        }) {
            onCallBack()
        }
    }

    /**
     * Recognises all strokes together in the default mode and passes on the first result, after
     * clearing the selection; failure yields null. Any non-stroke shape returns early without
     * calling back.
     */
    fun onShapeCallBackText(onCallBack: (String?) -> Unit) {
        val baseShapes = pageShapeSelectedList.map {
            when(it){
                is NewCurv -> it
                is PressureBrush -> it
                else-> return
            }
        }
        DigitalInkRecognizerKit.initRecognizerMode()
        DigitalInkRecognizerKit.recognizerText(baseShapes, { texts ->
            if(baseShapes.isNotEmpty() || texts.isNotEmpty()){
                clearSelectShape()
                onCallBack(texts[0])
            }
        }) {
            onCallBack(null)
        }
    }

    /**
     *  指定 将所有选中线条按照x值从左到右排序，进行识别
     */
    fun onShapeToText(onCallBack: (List<String>?) -> Unit) {
        // Strokes are ordered by their left edge, right to left when the layout direction is RTL,
        // so recognition gets them in reading order. The callback gets null on failure or when
        // there were neither strokes nor texts.
        val baseShapes = pageShapeSelectedList.map {
            when(it){
                is NewCurv -> it
                is PressureBrush -> it
                else-> return
            }
        }
        val baseShapeList = when {
            whiteboard.context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL -> {
                baseShapes.sortedByDescending { it.range.left }
            }
            else -> {
                baseShapes.sortedBy { it.range.left }
            }
        }
        DigitalInkRecognizerKit.initRecognizerMode()
        DigitalInkRecognizerKit.recognizerText(baseShapeList, { texts ->
            if(baseShapeList.isEmpty() && texts.isEmpty()) onCallBack(null)
            else onCallBack(texts)
        }) {
            onCallBack(null)
        }
    }

    /**
     * Replaces the selection with one AI text shape laid out in baseRect; nothing happens if no
     * range has been calculated yet.
     */
    fun onShapeToText(text: String) {

        baseRect?.let {baseRect ->
            val textShape = AiTextShape(text,baseRect,whiteboard.strokePaint)
            textShape.draw(whiteboard.canvas,whiteboard.strokePaint)
            whiteboard.mShapeManager.onDeleteSelectShapes(
                pageShapeSelectedList
            )
            clearSelectShape()
            addSelectShape(textShape)
            onReDrawNewShape(textShape)
        }
    }

    /**
     * Shared tail for conversions: history, push, repaint, then an mHillManager rebuild from the
     * full board list.
     */
    private fun onReDrawNewShape(textShape: BaseShape) {
        whiteboard.mShapeManager.makeHistory()
        whiteboard.mShapeManager.push(textShape)
        whiteboard.invalidate_()
        whiteboard.mHillManager.reBuild(whiteboard.allList)
    }

    /**
     * First table in the selection, or null if there is none.
     */
    fun getFormShape(): FormShape? {
        return pageShapeSelectedList.mapNotNull { if(it is FormShape) it else null }
            .firstOrNull()
    }

    fun showActionMenu(x: Float, y: Float) {
        actionMenu.show(whiteboard, x, y)
    }

    fun showRightActionMenu(x: Float, y: Float) {
        rightActionMenu.show(whiteboard, x, y)
    }

    /**
     * The left menu is raised and the top menu shifted left, each by 7 dp from the given anchor.
     */
    fun showLeftActionMenu(x:Float,y: Float){
        leftActionMenu.show(whiteboard,x,y - getDp(7))
    }

    fun showTopActionMenu(x:Float,y: Float){
        topActionMenu.show(whiteboard,x - getDp(7),y)
    }

    /**
     * Only the bottom and right menus close here; dismissTableActionMenu handles the table menus.
     */
    fun dismissActionMenu() {
        if (actionMenu.isShowing) {
            actionMenu.dismiss()
        }
        if(rightActionMenu.isShowing){
            rightActionMenu.dismiss()
        }
    }

    fun dismissTableActionMenu(){
        if(leftActionMenu.isShowing){
            leftActionMenu.dismiss()
        }
        if(topActionMenu.isShowing){
            topActionMenu.dismiss()
        }
    }

    /**
     * Managers may be null here, so each flag is set only on those that exist; the eraser flag
     * also needs an active eraser action.
     */
    private fun changeSelectRangeEnd() {
        if (whiteboard.mEraserManager != null) {
            if (whiteboard.mEraserManager.mEraserAction != null) {
                whiteboard.mEraserManager.mEraserAction.needToRebuildHill = true
            }
        }
        if (whiteboard.mSelectorManager != null) {
            whiteboard.mSelectorManager.needToRebuildHill = true
        }
        if (whiteboard.mDrawManager != null) {
            whiteboard.mDrawManager.needToRebuildHill = true
        }
        if (whiteboard.mShapeDrawManager != null) {
            whiteboard.mShapeDrawManager.needToRebuildHill = true
        }
    }

    /**
     * Shapes from formShapeInTheShapes leave the selection before cloning. Each clone is drawn
     * with the original's cache paint, and table clones are drawn again with draw. Every clone is
     * then shifted by COPY_RANGE on both axes, so a shape at (10,10) lands at (160,160). The
     * clones are pushed to the board and become the new selection.
     */
    private fun copySelectShapes() {
        clearCopyShapes()
        val baseFormShapes = pageShapeSelectedList.formShapeInTheShapes
        pageShapeSelectedList.removeAll(baseFormShapes.toSet())
        pageShapeSelectedList.forEach { shape ->
            shape.clone().let {
                it.baleDraw(canvas, shape.cachePaint)
                if(it is FormShape){
                    it.draw(canvas,shape.cachePaint)
                }
                it.translate(COPY_RANGE, COPY_RANGE)
                whiteboard.mShapeManager.push(it)
                pageShapeCopyList.add(it)
            }
        }
        clearSelectShape()
        pageShapeSelectedList.addAll(pageShapeCopyList)
    }

    /**
     * Runs the ML Kit recognizer on the cached bitmap at rotation 0. Results come back
     * asynchronously. Empty text and failure show the same toast; otherwise isOcr decides between
     * a new text shape and onBack.
     */
    private fun recognizerBitmap(
        shape: BitmapShape, isOcr: Boolean, onBack: ((String) -> Unit)? = null
    ) {
        val task = recognizer.process(
            InputImage.fromBitmap(shape.cacheBitmap, 0)
        )
        task.addOnSuccessListener {
            if (it.text.isEmpty()) {
                ToastUtils.showShort(R.string.text_not_recognized)
            } else if (isOcr) {
                baseRect?.let { it1 -> drawTextShape(it.text, it1) }
            } else {
                onBack?.invoke(it.text)
            }
        }.addOnFailureListener {
            ToastUtils.showShort(R.string.text_not_recognized)
        }
    }

    /**
     * Works on a copy so baseRect does not move. The text box sits COPY_RANGE up and left of the
     * selection, so a selection at (300,200) gives a box starting at (150,50), with font size 32.
     * The new shape becomes the selection and the frame is redrawn.
     */
    private fun drawTextShape(text: String, rectF: SerRectF) {
        val rectF2 = SerRectF()
        rectF2.set(rectF)
        whiteboard.mShapeManager.makeHistory()
        rectF2.offset(-COPY_RANGE, -COPY_RANGE)
        val textShape = TextEditShape(
            text,
            rectF2,
            fontSize = 32f,
            paint = whiteboard.strokePaint
        )
        textShape.draw(whiteboard.canvas, whiteboard.strokePaint)
        whiteboard.mShapeManager.push(textShape as BaseShape)
        whiteboard.invalidate_()
        addSelectShape(textShape as BaseShape)
        reSelectionRange()
    }

    companion object {
        /**
         * Board-unit offset shared by copying, which moves clones down and right, and OCR text
         * placement, which moves the box up and left.
         */
        const val COPY_RANGE = 150f
    }
}
