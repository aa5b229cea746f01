/*
 * Extension helpers that classify, edit and measure a selection of whiteboard shapes, and that
 * pick and size the action menu for it. Most "is…" checks are all-of tests written as `size ==
 * filter{...}.size`, so they are true for an empty list, while the `any`/`none` checks look for at
 * least one or for no match. The menu builders in `SelectorShapeManager` run these checks on
 * `pageShapeSelectedList` in a fixed order, so the first check that matches decides the menu.
 * Paint changes write `cachePaint` and `cPaint` together, so the two paints keep the same color
 * and stroke width.
 */
package com.obnetec.umind.manager.select

import android.graphics.RectF
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.View
import com.obnetec.umind.databinding.LayoutBase3dShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseActionMenuLeftTableBinding
import com.obnetec.umind.databinding.LayoutBaseActionMenuTopTableBinding
import com.obnetec.umind.databinding.LayoutBaseBitmapShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseDrawLineShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseFormulaShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseOtherShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseRightShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseShapeActionMenuBinding
import com.obnetec.umind.databinding.LayoutBaseTextShapeActionMenuBinding
import com.obnetec.umind.entity.CacheFormShape
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.actionmenu.menus.Base3DShapeMenu
import com.obnetec.umind.manager.select.actionmenu.menus.BaseShapeActionMenuView
import com.obnetec.umind.manager.select.actionmenu.menus.BaseShapeMenu
import com.obnetec.umind.manager.select.actionmenu.menus.BitmapShapeMenu
import com.obnetec.umind.manager.select.actionmenu.menus.DrawLineShapeMenu
import com.obnetec.umind.manager.select.actionmenu.menus.FormulaShapeMenu
import com.obnetec.umind.manager.select.actionmenu.menus.GroupShapeMenu
import com.obnetec.umind.manager.select.actionmenu.menus.RightActionMenuView
import com.obnetec.umind.manager.select.actionmenu.menus.TextShapeMenu
import com.obnetec.umind.manager.select.actionmenu.table.LeftTableActionMenu
import com.obnetec.umind.manager.select.actionmenu.table.TableShapeActionMenuData
import com.obnetec.umind.manager.select.actionmenu.table.TopTableActionMenu
import com.obnetec.umind.shape.AiTextShape
import com.obnetec.umind.shape.Arrow
import com.obnetec.umind.shape.Base3DShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.umind.shape.CircleShape
import com.obnetec.umind.shape.CompassesShape
import com.obnetec.umind.shape.Dash
import com.obnetec.umind.shape.DiamondShape
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.FormulaShape
import com.obnetec.umind.shape.HexagonShape
import com.obnetec.umind.shape.LineShape
import com.obnetec.umind.shape.Marker
import com.obnetec.umind.shape.Mask
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.Oval
import com.obnetec.umind.shape.ParallelogramsShape
import com.obnetec.umind.shape.ProtractorShape
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.SemiCircleShape
import com.obnetec.umind.shape.TableNode
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.shape.TrapezoidalShape
import com.obnetec.umind.shape.TriangleShape
import com.obnetec.umind.shape.pressurebrush.PressureBrush

/**
 * True only when every shape is a Mask, Marker, NewCurv or PressureBrush; an empty list also gives
 * true because 0 == 0.
 */
val List<BaseShape>.isDrawLineShape
    get() : Boolean {
        return size == filter { it is Mask || it is Marker || it is NewCurv || it is PressureBrush }.size
    }

val List<BaseShape>.isTextShape
    get() : Boolean {
        return size == filter { it is AiTextShape || it is TextEditShape }.size
    }

val List<BaseShape>.isFormulaShape
    get() : Boolean {
        return size == filter { it is FormulaShape }.size
    }

val List<BaseShape>.isTextOrFormulaShape
    get() : Boolean {
        return size == filter { it is AiTextShape || it is TextEditShape || it is FormulaShape }.size
    }

/**
 * Unlike the all-of checks above, this is true if at least one shape matches, and false for an
 * empty list.
 */
val List<BaseShape>.isProtractorShape
    get() : Boolean {
        return any { it is ProtractorShape }
    }

val List<BaseShape>.isFormShape
    get() : Boolean {
        return any { it is FormShape }
    }


val List<BaseShape>.isTextEditShape
    get() : Boolean {
        return any { it is TextEditShape }
    }

/**
 * All-of test, unlike `isFormShape`, which needs only one match: a list of one FormShape and one
 * Rectangle gives false here but true there.
 */
val List<BaseShape>.isOnlyFormShape
    get() : Boolean {
        return size == filter { it is FormShape }.size
    }

val List<BaseShape>.notFormShape
    get() : Boolean {
        return none { it is FormShape }
    }

val List<BaseShape>.getFormShapeCount
    get() : Int {
        return count { it is FormShape }
    }


/**
 * True only when the list holds no FormShape, ProtractorShape or TextEditShape and is not made up
 * entirely of text shapes. An empty list gives false, because `isOnlyFormShape` and `isTextShape`
 * are both true for it.
 */
val List<BaseShape>.notDrawRotationButton
    get() : Boolean {
        return !isOnlyFormShape && !isTextShape && !isProtractorShape && !isFormShape && !isTextEditShape
    }

/**
 * All-of test over the simple geometric types; the menu code later hides the fill button when the
 * first shape is a LineShape, CompassesShape or Arrow.
 */
val List<BaseShape>.isBaseShape
    get() : Boolean {
        return filter {
            it is Dash || it is LineShape || it is Arrow || it is Rectangle || it is Oval ||
                    it is TriangleShape || it is DiamondShape || it is CircleShape ||
                    it is HexagonShape || it is TrapezoidalShape || it is SemiCircleShape || it is ParallelogramsShape ||
                    it is CompassesShape
        }.size == size
    }

val List<BaseShape>.is3DShape: Boolean
    get() {
        return size == filter { it is Base3DShape }.size
    }


val List<BaseShape>.isBitmapShape: Boolean
    get() {
        return filter { it is BitmapShape }.size == size
    }

/**
 * Returns a new list and leaves the receiver unchanged. `remove` drops only the first occurrence
 * of each given shape, and then all given shapes are added at the end in their given order. A
 * shape that was not in the receiver is still added. Example: [A,B,C].moveTop([A]) gives [B,C,A].
 */
fun List<BaseShape>.moveTop(shapes: ArrayList<BaseShape>): List<BaseShape> {
    val list = toMutableList()
    shapes.forEach {
        list.remove(it)
    }
    list.addAll(shapes)
    return list
}

/**
 * Applies only to a single-shape selection; larger selections return at once. An empty list
 * reaches `first()`, which throws NoSuchElementException, so callers must pass exactly one shape.
 */
fun List<BaseShape>.changeFillColor(color: Int) {
    if (size > 1) {
        return
    }
    first().isFill = true
    first().cachePaint.color = color
    first().cPaint.color = color
}

/**
 * Sets `isFill` to false on every shape, so choosing a border color also turns off any fill set by
 * `changeFillColor`.
 */
fun List<BaseShape>.changeBorderColor(color: Int) {
    forEach {
        it.isFill = false
        it.cachePaint.color = color
        it.cPaint.color = color
    }
}

fun List<BaseShape>.changeBorderSize(size: Int) {
    forEach {
        it.cachePaint.strokeWidth = size.toFloat()
        it.cPaint.strokeWidth = size.toFloat()
    }
}


val List<BaseShape>.formShape
    get() : List<FormShape> {
        return filterIsInstance(FormShape::class.java)
    }

/**
 * Flattens the cell shapes (`nodeShapes`) of every FormShape in the list into one new list; shapes
 * that are not forms add nothing.
 */
val List<BaseShape>.formShapeInTheShapes
    get() : List<BaseShape> {
        val formShape = filterIsInstance(FormShape::class.java)
        val shapes: ArrayList<BaseShape> = arrayListOf()
        formShape.forEach {
            shapes.addAll(it.nodeShapes)
        }
        return shapes
    }


/**
 * Runs only when the whole list is text shapes; a mixed selection calls `onTransform` on none of
 * them.
 */
fun List<BaseShape>.onTextTransform() {
    if (isTextShape) {
        forEach {
            when (it) {
                is TextEditShape -> {
                    it.onTransform()
                }
                is AiTextShape -> {
                    it.onTransform()
                }
            }
        }
    }
}


/**
 * The getter reads `aiText` for the two text types, but the setter writes `text` and clears
 * `isDraw`. FormulaShape reads and writes `formula.formula`. Any other shape reads as "" and
 * ignores writes.
 */
var BaseShape.singleText: String
    get() {
        return when (this) {
            is AiTextShape -> {
                this.aiText
            }
            is TextEditShape -> {
                this.aiText
            }
            is FormulaShape -> {
                formula.formula
            }
            else -> {
                ""
            }
        }
    }
    set(text) {
        when (this) {
            is AiTextShape -> {
                this.text = text
                isDraw = false
            }
            is TextEditShape -> {
                this.text = text
                this.isDraw = false
            }
            is FormulaShape -> {
                formula.formula = text
            }
            else -> {}
        }
    }


/**
 * For an empty list `isTextShape` is true, `firstOrNull` is null and the result is "". The formula
 * branch is reached only when the list is not all text.
 */
val List<BaseShape>.firstText
    get() : String {
        if (isTextShape) {
            val shape = firstOrNull()
            return when (shape) {
                is AiTextShape -> {
                    shape.aiText
                }
                is TextEditShape -> {
                    shape.aiText
                }
                else -> {
                    ""
                }
            }
        }
        if (isFormulaShape) {
            val shape = firstOrNull()
            return when (shape) {
                is FormulaShape -> {
                    shape.formula.formula
                }
                else -> {
                    ""
                }
            }
        }
        return ""
    }


/**
 * Only changes text-only selections. A formula-only selection is left unchanged, even though
 * `firstText` can read from one.
 */
fun List<BaseShape>.setFirstText(text: String) {
    if (isTextShape) {
        val shape = firstOrNull()
        when (shape) {
            is AiTextShape -> {
                shape.text = text
                shape.isDraw = false
            }
            is TextEditShape -> {
                shape.text = text
                shape.isDraw = false
            }
            else -> {

            }
        }
    }
}

/**
 * Skips shapes that are not text, so the result can be shorter than the list, and it keeps list
 * order.
 */
val List<BaseShape>.texts
    get() : List<String> {
        val list = arrayListOf<String>()
        forEach {
            if (it is AiTextShape) {
                list.add(it.aiText)
            } else if (it is TextEditShape) {
                list.add(it.aiText)
            }
        }
        return list
    }

/**
 * The start value RectF() is empty. `RectF.union` replaces an empty rectangle with the argument
 * instead of growing it, so the origin is not pulled into the result. Example: (10,10,50,40) then
 * (30,0,80,20) gives (10,0,80,40). An empty list returns (0,0,0,0).
 */
val List<BaseShape>.totalRectF: RectF
    get() {
        var rectF = RectF()

        forEach {
            // For bitmaps, `points[0..3]` are used as left, top, right, bottom; every other shape
            // uses `range`, and the `!!` below throws if that is null.
            val newRectF = if (it is BitmapShape) {
                RectF(it.points[0], it.points[1], it.points[2], it.points[3])
            } else {
                it.range
            }
            // Unions into a fresh copy each time, so the returned rectangle never shares an object
            // with a shape's own `range`.
            rectF = RectF(rectF)
            rectF.union(newRectF!!)
        }

        return rectF
    }


// Order: loose shapes first, then the cells of each form, then the forms themselves
fun List<BaseShape>.toCacheFormBox(): List<CacheFormShape> {
    // Works on a copy so the receiver is not changed.
    val pageShapeList = arrayListOf<BaseShape>()
    pageShapeList.addAll(this)
    val list: ArrayList<CacheFormShape> = ArrayList()
    val formShapes = formShape
    // Removes every occurrence of each form's cells, and then of the forms themselves, so the
    // loose-shape section holds each of those shapes nowhere.
    formShapes.forEach {
        pageShapeList.removeAll(it.nodeShapes.toSet())
    }
    pageShapeList.removeAll(formShapes.toSet())
    pageShapeList.forEach {
        list.add(
            CacheFormShape(
                null,
                it
            )
        )
    }
    // Each cell is paired with its owning form. Every cell in `nodeShapes` is added, even one that
    // was not in the receiver.
    formShapes.forEach { formShape ->
        formShape.nodeShapes.forEach {
            val cacheFormShape = CacheFormShape(
                formShape,
                it
            )
            list.add(cacheFormShape)
        }
    }
    formShapes.forEach {
        list.add(
            CacheFormShape(
                null,
                it
            )
        )
    }
    return list
}

fun SelectorShapeManager.getChooseFormShapeMenu(
    shape: FormShape,
    rectF: RectF,
    tableNode: TableNode,
    isTop: Boolean
): TableShapeActionMenuData {
    // Top menu: width is the table rect's width plus getDp(15) and height is getDp(15). Left menu:
    // the sizes are swapped. Example: a 200-pixel-wide rect gives a top menu 200 + getDp(15) wide.
    // Bindings are inflated with no parent and not attached.
    val menuView = if (isTop) {
        val topTableBinding = LayoutBaseActionMenuTopTableBinding.inflate(
            LayoutInflater.from(whiteboard.context),
            null,
            false
        )
        TopTableActionMenu(
            this,
            shape,
            tableNode,
            topTableBinding,
            rectF.width().toInt() + getDp(15),
            getDp(15)
        )
    } else {
        LeftTableActionMenu(
            this,
            shape,
            tableNode,
            LayoutBaseActionMenuLeftTableBinding.inflate(
                LayoutInflater.from(whiteboard.context),
                null,
                false
            ),
            getDp(15),
            rectF.height().toInt() + getDp(15)
        )
    }
    return menuView
}

/**
 * Fixed size of getDp(26) by getDp(90), whatever the selection holds.
 */
fun SelectorShapeManager.getChooseRightMenu(): BaseShapeActionMenuView {
    val menuView =
        RightActionMenuView(
            this,
            LayoutBaseRightShapeActionMenuBinding.inflate(
                LayoutInflater.from(whiteboard.context),
                null,
                false
            ),
            getDp(26),
            getDp(90)
        )
    return menuView
}

/**
 * The checks overlap, so their order decides the result. An empty selection passes the first
 * all-of check and gets DrawLineShapeMenu. A selection that mixes types fails every check and
 * falls through to GroupShapeMenu.
 */
fun SelectorShapeManager.getChooseShapeMenuType(): BaseShapeActionMenuView {
    var actionMenuView: BaseShapeActionMenuView

    if (pageShapeSelectedList.isDrawLineShape) {
        actionMenuView =
            DrawLineShapeMenu(
                this,
                LayoutBaseDrawLineShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                getDp(if (pageShapeSelectedList.size > 1) 246 else 276),
                getDp(26)
            )
        // The fill button is hidden for multi-selections, matching `changeFillColor`, which
        // ignores lists larger than one. The menu width above is 246 in that case instead of 276.
        if (pageShapeSelectedList.size > 1) {
            actionMenuView.binding.btnFill.visibility = View.GONE
        }

        // The size check keeps `last()` from throwing; a selection ending with a PressureBrush
        // also hides fill.
        if (pageShapeSelectedList.size > 0 && pageShapeSelectedList.last() is PressureBrush) {
            actionMenuView.binding.btnFill.visibility = View.GONE
        }


    } else if (pageShapeSelectedList.isTextShape) {
        // With speech recognition unavailable on the device the menu is getDp(30) narrower:
        // getDp(240) - getDp(30).
        val width = getDp(240)
        actionMenuView =
            TextShapeMenu(
                this,
                LayoutBaseTextShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                if (SpeechRecognizer.isRecognitionAvailable(whiteboard.context)) {
                    width
                } else {
                    width - getDp(30)
                },
                getDp(26)
            )
    } else if (pageShapeSelectedList.isFormulaShape) {
        actionMenuView =
            FormulaShapeMenu(
                this,
                LayoutBaseFormulaShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                getDp(156),
                getDp(26)
            )
    } else if (pageShapeSelectedList.isBitmapShape) {
        actionMenuView =
            BitmapShapeMenu(
                this,
                LayoutBaseBitmapShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                getDp(120),
                getDp(26)
            )
    } else if (pageShapeSelectedList.is3DShape) {
        actionMenuView =
            Base3DShapeMenu(
                this,
                LayoutBase3dShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                getDp(130),
                getDp(26)
            )
    } else if (pageShapeSelectedList.isBaseShape) {
        actionMenuView =
            BaseShapeMenu(
                this,
                LayoutBaseOtherShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                if (pageShapeSelectedList.size > 1) getDp(126) else getDp(156),
                getDp(26)
            )
        // As with the draw-line menu, multi-selection hides fill and narrows the width from 156 to
        // 126.
        if (pageShapeSelectedList.size > 1) {
            actionMenuView.binding.btnFill.visibility = View.GONE
        }

        // The fill button is hidden when the first selected shape is a LineShape, CompassesShape
        // or Arrow.
        if (pageShapeSelectedList.size > 0 && (pageShapeSelectedList.first() is LineShape || pageShapeSelectedList.first() is CompassesShape || pageShapeSelectedList.first() is Arrow)) {
            actionMenuView.binding.btnFill.visibility = View.GONE
        }
    } else {
        actionMenuView =
            GroupShapeMenu(
                this,
                LayoutBaseShapeActionMenuBinding.inflate(
                    LayoutInflater.from(whiteboard.context),
                    null,
                    false
                ),
                getDp(30),
                getDp(26)
            )
    }
    return actionMenuView
}

/**
 * Text, draw-line, 3D and base selections take the first shape's `cachePaint.color`. Formula
 * selections take `formula.color`. Mixed selections and empty lists return null (an empty list
 * passes `isDrawLineShape`, but `firstOrNull` gives null).
 */
fun SelectorShapeManager.getBorderColor(): Int? {
    val shape = if (pageShapeSelectedList.isDrawLineShape || pageShapeSelectedList.is3DShape || pageShapeSelectedList.isBaseShape || pageShapeSelectedList.isTextShape) {
        pageShapeSelectedList.firstOrNull()
    } else if (pageShapeSelectedList.isFormulaShape) {
        pageShapeSelectedList.firstOrNull()
    } else {
        null
    }
    shape?.let {
        if (it is FormulaShape) {
            return it.formula.color
        } else {
            return it.cachePaint.color
        }
    }
    return null
}

/**
 * Same selection rules as `getBorderColor`, except that formula-only selections are not included
 * and return null.
 */
fun SelectorShapeManager.getBorderSize(): Float? {
    val shape = if (pageShapeSelectedList.isDrawLineShape || pageShapeSelectedList.is3DShape || pageShapeSelectedList.isBaseShape || pageShapeSelectedList.isTextShape) {
        pageShapeSelectedList.firstOrNull()
    } else {
        null
    }
    shape?.let {
        return it.cachePaint.strokeWidth
    }
    return null
}
