/*
 * Draws a table of cells on the whiteboard and handles the taps, drags and edits made on it. The
 * cells form a grid linked through left, top, right and bottom, starting from headNode in the
 * top-left corner. Construction sets a starting rectangle centred on the board, builds the grid
 * from start, places the add icons and the grey offset strips, then draws. Every structural edit
 * goes through headNode and then changeForm, which recomputes the button rectangles and range from
 * the cells, redraws onto the whiteboard canvas and invalidates it. translate and scale move the
 * path and the cells together, then rebuild the same rectangles.
 */
package com.obnetec.umind.shape

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.ktx.scaleToWidth
import com.obnetec.umind.ktx.toByteArray
import com.obnetec.umind.ktx.dp
import com.obnetec.umind.manager.select.getFormShapeCount
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.pressurebrush.dp as floatDp

import kotlin.jvm.Transient

class FormShape (private var row:Int = 3,private var column: Int=4) :BaseShape() {

    /**
     * Board size read once from GlobalConstant; setRange uses it to centre a new table.
     */
    private val width: Int
    private val height: Int
    @Transient
    private val context: Context
    @Transient
    var addBitmap: Bitmap

    /**
     * Byte copy of addBitmap, which is transient; setBitmap decodes these bytes back into
     * addBitmap.
     */
    var addBitmapBty: ByteArray? = null

    /**
     * Hit area and draw position of the add icon to the right of the table, centred vertically;
     * addBottomRect is the one below it, centred horizontally.
     */
    val addRightRect = SerRectF()
    val addBottomRect = SerRectF()

    /**
     * True only when the last scale call used a pivot of (0,0); it is passed to the cells on the
     * next translate and then cleared.
     */
    private var isGlobalScale: Boolean = false

    /**
     * Grey strips 8dp thick, set 4dp above and to the left of the table; tapping them selects a
     * column or a row.
     */
    val offsetTopRect = SerRectF()
    val offsetLeftRect = SerRectF()

    private val points = arrayOfNulls<Float>(4)

    /**
     * Table bounds; translate and scale take them from mPath, and setOffsetRect then overwrites
     * them with bounds summed from the cells.
     */
    private var scaleRect = SerRectF()

    val formPaint: SerPaint = SerPaint().apply {
        color = Color.WHITE
        strokeWidth = 2f.floatDp
        style = Paint.Style.STROKE
    }

    var formButtonPaint: SerPaint= SerPaint().apply {
        color = Color.parseColor("#DAE0E6")
        strokeWidth = 2f.floatDp
        style = Paint.Style.FILL
    }

    var formSelectButtonPaint: SerPaint= SerPaint().apply {
        color = Color.parseColor("#5AADFF")
        strokeWidth = 2f.floatDp
        style = Paint.Style.FILL
    }

    /**
     * Highlighted strip painted with formSelectButtonPaint; onClickOffsetButton sets it only for
     * its callback and the changeForm redraw, and translate and scale move it if it is set.
     */
    private var selectRect: SerRectF? = null

    /**
     * One matrix reused by every translate and scale; scale also maps selectRect with it so the
     * highlight follows the table.
     */
    private var cacheMatrix: SerMatrix

    private var pathEffect: SerPathEffect

    /**
     * Top-left cell: rows are reached through bottom and columns through right, so it must have no
     * left and no top neighbour.
     */
    var headNode: TableNode

    init {

        // mPath must exist before setRange, because setCurrent resets and writes into it.
        mPath = SerPath()
        width = GlobalConstant.WIDTH
        height = GlobalConstant.HEIGHT
        context = GlobalConstant.whiteboard.context

        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_form_shape_add)
        addBitmap = bitmap.scaleToWidth(14.dp)
        addBitmapBty = addBitmap?.toByteArray()

        cacheMatrix = SerMatrix()
        pathEffect = SerPathEffect()

        setRange()

        // onGraphGenerator lays out the cells from start, so the grid's origin is whatever start
        // holds after setRange. The button and strip rectangles come next because they are
        // measured from this grid.
        headNode = onGraphGenerator(row,column)

        setAddButton()

        setOffsetRect()

        initShape()
    }

    /**
     * Does nothing when no bytes are stored.
     */
    fun setBitmap(){
        if (addBitmapBty != null) {
            addBitmap = BitmapFactory.decodeByteArray(addBitmapBty, 0, addBitmapBty!!.size)
        }
    }

    /**
     * Right edge = left plus the widths along the first row, and bottom = top plus the heights
     * down the first column. Example: left 100 with four 300-wide cells gives right 1300. The
     * right icon sits 4dp past that edge with its centre on the table's middle: top 50, three
     * 160-high rows gives bottom 530, and a 40-high icon then has its top at 530 - 240 - 20 = 270.
     */
    private fun setAddButton(){

        var left = headNode.rectF.left
        var top = headNode.rectF.top
        var right = left
        var bottom = top

        var temp: TableNode? = headNode

        while (temp != null){
            right += temp.rectF.width()
            temp = temp.right
        }

        temp = headNode

        while (temp != null){
            bottom += temp.rectF.height()
            temp = temp.bottom
        }

        if (addBitmap != null){

            // row add
            temp = headNode
            var height = 0f
            while (temp != null){
                height += temp.rectF.height()
                temp = temp.bottom
            }
            top = bottom - height /2 - addBitmap!!.height / 2
            addRightRect.set(
                right + 4.dp,
                top,
                right + 4.dp + addBitmap!!.width,
                top + addBitmap!!.height
            )

            addRightRect.set(addRightRect)

            // column add
            temp = headNode
            var width = 0f
            while (temp != null){
                width += temp.rectF.width()
                temp = temp.right
            }
            left = right - width /2 - addBitmap!!.width / 2
            top = bottom

            addBottomRect.set(
                left,top + 4.dp,left + addBitmap!!.width,top + 4.dp + addBitmap!!.height
            )

            addBottomRect.set(addBottomRect)
        }
    }

    /**
     * Each strip runs 4dp to 12dp outside the table, so a tap there is 4dp to 12dp short of the
     * first cell. range is set to the bare table bounds, without buttons; getRange adds the
     * padding for those.
     */
    private fun setOffsetRect(){

        var left = headNode.rectF.left
        var top = headNode.rectF.top
        var right = left
        var bottom = top

        var temp: TableNode? = headNode

        while (temp != null){
            right += temp.rectF.width()
            temp = temp.right
        }

        temp = headNode

        while (temp != null){
            bottom += temp.rectF.height()
            temp = temp.bottom
        }

        val offsetSize = 8.dp

        offsetTopRect.set(left, top - offsetSize - 4.dp, right, top - 4.dp)

        offsetTopRect.set(offsetTopRect)

        offsetLeftRect.set(left - offsetSize - 4.dp, top, left - 4.dp, bottom)

        offsetLeftRect.set(offsetLeftRect)

        scaleRect.set(left, top, right, bottom)

        this.range.set(scaleRect)
    }

    fun onDel(){
        headNode.onDel()
    }

    /**
     * Collected again from the cells on every read, so changes made to the returned list do not
     * persist.
     */
    val nodeShapes: MutableList<BaseShape>
        get() = headNode.getAllShapes()

    /**
     * Skips a shape already held by a cell or flagged isInForm, so the same shape is never added
     * twice.
     */
    fun addBaseShape(shape: BaseShape){
        if (!nodeShapes.contains(shape) && !shape.isInForm){
            headNode.addShape(shape)
            changeForm()
        }
    }

    fun putNodeShape(baseShape: BaseShape, updateShapes:List<BaseShape>){
        headNode.onPutBaseShape(baseShape, updateShapes)
    }

    fun putNodeShape(node:TableNode, baseShape: BaseShape, updateShape:BaseShape){
        node.updateShape(baseShape, updateShape)
    }

    /**
     * Works on a copy so the caller's list is left unchanged; only shapes without isInForm are
     * passed on to the target node.
     */
    fun addBaseShapes(shapes:List<BaseShape>, node: TableNode){

        val freelyShapes = mutableListOf<BaseShape>()
        freelyShapes.addAll(shapes)
        for (index in shapes.indices){
            if (shapes[index].isInForm){
                freelyShapes.remove(shapes[index])
            }
        }

        headNode.addBaseShapes(freelyShapes, node)
        changeForm()
    }

    /**
     * A drag wider than it is tall picks a column, otherwise a row. Only the part of the drag that
     * overlaps the table counts. Example: columns spanning 100–400 and 400–700 with an overlap
     * starting at 450 skip the first (400 is not > 450) and pick the second. The rectangle handed
     * to onClick is that column's strip, built from the first-row cell.
     */
    fun onCheckChooseNode(path: SerPath, onClick: (rectF: RectF, node: TableNode, isOffsetTop:Boolean) -> Unit){
        val serRectF = SerRectF()
        path.computeBounds(serRectF, false)

        val intersectRectF = getIntersection(serRectF)

        if (serRectF.width() > serRectF.height()){
            if (intersectRectF != null){
                intersectRectF.width()

                var temp:TableNode? = headNode
                while (temp != null){
                    // The first column the drag reaches opens the column menu, as its top strip would.
                    if (temp.rectF.right > intersectRectF.left) {
                        onClick.invoke(SerRectF().apply { set(temp.rectF.left, temp.rectF.top - 12.dp, temp.rectF.right, temp.rectF.top - 4.dp) }, temp, true)
                        break
                    }
                    temp = temp.right
                }
            }
        }
        else{
            if (intersectRectF != null){
                intersectRectF.height()

                var temp:TableNode? = headNode
                while (temp != null){
                    // The first row the drag reaches opens the row menu, as its left strip would.
                    if (temp.rectF.bottom > intersectRectF.top) {
                        onClick.invoke(SerRectF().apply { set(temp.rectF.left - 12.dp, temp.rectF.top, temp.rectF.left - 4.dp, temp.rectF.bottom) }, temp, false)
                        break
                    }
                    temp = temp.bottom
                }
            }
        }
    }

    /**
     * Builds the table bounds the same way setAddButton does and clips the selection to them;
     * returns null when they do not overlap.
     */
    private fun getIntersection(selectRect: RectF): RectF? {
        val intersection = RectF()

        val formGraph = RectF()
        formGraph.left = headNode.rectF.left
        formGraph.top = headNode.rectF.top
        formGraph.right = formGraph.left
        var temp:TableNode? = headNode
        while (temp != null){
            formGraph.right += temp.rectF.width()
            temp = temp.right
        }

        formGraph.bottom = formGraph.top
        temp = headNode
        while (temp != null){
            formGraph.bottom += temp.rectF.height()
            temp = temp.bottom
        }

        return if (RectF.intersects(selectRect, formGraph)) {
            intersection.set(selectRect)  // 先创建矩形1的副本
            intersection.intersect(formGraph) // 与矩形2进行求交集操作
            intersection
        } else {
            null // 如果不相交，则返回null
        }
    }

    /**
     * Both icons are tested independently, and each hit runs onBack after its insert.
     */
    fun onClickAddButton(x:Float, y:Float, onBack: () -> Unit){
        if (addRightRect.contains(x, y)){
            insertRightCol()
            onBack.invoke()
        }
        if (addBottomRect.contains(x, y)){
            insertBottomRow()
            onBack.invoke()
        }
    }

    /**
     * A tap in the top strip lies 4dp to 12dp above the first row, so probing 12dp lower lands 0dp
     * to 8dp inside a first-row cell. The left strip is probed 12dp to the right in the same way.
     * selectRect is set just long enough for changeForm to paint the highlight, then cleared.
     */
    fun onClickOffsetButton(x:Float, y:Float, onClick: (rectF: RectF, node: TableNode, isOffsetTop:Boolean) -> Unit){
        if (offsetTopRect.contains(x, y)){
            val tableNode = headNode.findNodeRect(x, y + 12.dp)

            tableNode?.apply {
                val rectF = SerRectF()
                rectF.left = tableNode.rectF.left
                rectF.right = tableNode.rectF.right
                rectF.top = tableNode.rectF.top - 12.dp
                rectF.bottom = tableNode.rectF.top - 4.dp
                selectRect = rectF
                onClick.invoke(rectF, this, true)
                changeForm()
                selectRect = null
            }
        }

        if (offsetLeftRect.contains(x, y)){
            val tableNode = headNode.findNodeRect(x + 12.dp, y)

            tableNode?.apply {
                val rectF = SerRectF()
                rectF.top = tableNode.rectF.top
                rectF.bottom = tableNode.rectF.bottom
                rectF.left = tableNode.rectF.left - 12.dp
                rectF.right = tableNode.rectF.left - 4.dp
                selectRect = rectF
                onClick.invoke(rectF, this, false)
                changeForm()
                selectRect = null
            }
        }
    }

    /**
     * Walks the first row to its last cell and inserts after it; the true flag and empty callback
     * leave headNode unchanged.
     */
    fun insertRightCol(){

        var temp: TableNode? = headNode
        var lastNode: TableNode? = temp
        while (temp != null){
            lastNode = temp
            temp = temp.right
        }

        lastNode?.apply {
            headNode.insertColTableNode(this,true){

            }
            changeForm()
        }

    }

    /**
     * Same as insertRightCol, but walks down the first column and adds a row under the last one.
     */
    fun insertBottomRow(){
        var temp: TableNode? = headNode
        var lastNode: TableNode? = temp
        while (temp != null){
            lastNode = temp
            temp = temp.bottom
        }

        lastNode?.apply {
            headNode.insertRowTableNode(this,true){

            }
            changeForm()
        }
    }

    /**
     * If the callback reports a cell with no left or top neighbour, it becomes headNode so the
     * grid can still be walked from the corner.
     */
    fun insertRow(node: TableNode){
        headNode.insertRowTableNode(node) {
            if(it.left == null && it.top == null){
                headNode = it
            }
        }
        changeForm()
    }

    /**
     * Besides fixing headNode, the callback's list of shapes is removed from the whiteboard's
     * shape manager along with the row.
     */
    fun delRow(node: TableNode){
        headNode.delRowTableNode(node) {it,mutableList ->
            if(it.left == null && it.top == null){
                headNode = it
            }

            GlobalConstant.whiteboard.mShapeManager.removeAll(mutableList)
        }
        changeForm()
    }

    fun delCol(node: TableNode){
        headNode.delColTableNode(node) { it, mutableList ->
            if(it.left == null && it.top == null){
                headNode = it
            }

            GlobalConstant.whiteboard.mShapeManager.removeAll(mutableList)
        }
        changeForm()
    }

    fun insertCol(node: TableNode){
        headNode.insertColTableNode(node) {
            if(it.left == null && it.top == null){
                headNode = it
            }
        }
        changeForm()
    }

    /**
     * start is moved to the head cell before drawing, because draw builds the table from start.
     * The rectangles are rebuilt first because draw paints them.
     */
    fun changeForm(){
        start.x = headNode.rectF.left
        start.y = headNode.rectF.top
        setAddButton()
        setOffsetRect()
        draw(GlobalConstant.whiteboard.canvas, GlobalConstant.whiteboard.strokePaint)
        GlobalConstant.whiteboard.invalidate_()
    }

    /**
     * Returns null when no cell contains the point.
     */
    fun findNodeRect(x:Float, y:Float): SerRectF? {
         return headNode.findNodeRect(x, y)?.rectF
    }

    fun findNodeRectNode(x:Float, y:Float): TableNode? {
        return headNode.findNodeRect(x, y)
    }

    /**
     * row and column must each be at least 1, since list[0][0] is returned. Each cell is
     * UNIT_WIDTH by UNIT_HEIGHT from start: with start (0,0), cell y=1, x=2 spans left 600, top
     * 160, right 900, bottom 320. The second pass links neighbours, leaving the outer edges null.
     */
    private fun onGraphGenerator(row: Int, column: Int): TableNode {
        val list = mutableListOf<MutableList<TableNode>>()
        for (y in 0 until row){
            val rowList = mutableListOf<TableNode>()
            for (x in 0 until column){
                val left = start.x + x * UNIT_WIDTH
                val right = left + UNIT_WIDTH
                val top = start.y + y * UNIT_HEIGHT
                val bottom = top + UNIT_HEIGHT
                val rectf =SerRectF().apply {
                    this.left = left
                    this.right = right
                    this.top = top
                    this.bottom = bottom
                }
                rectf.set(rectf)

                rowList.add(TableNode(rectF = rectf))
            }
            list.add(rowList)
        }

        for (y in 0 until row){
            for (x in 0 until column){
                val node = list[y][x]
                if (y>0){
                    node.top = list[y-1][x]
                }
                if (x>0){
                    node.left = list[y][x-1]
                }
                if (x < column -1 ){
                    node.right = list[y][x+1]
                }
                if (y < row -1 ){
                    node.bottom = list[y+1][x]
                }
            }
        }
        return list[0][0]
    }

    /**
     * The path and the cells are moved separately, and the buttons, range and points are then
     * derived from the moved cells. isGlobalScale is reset here, so it affects only the first
     * translate after a scale.
     */
    override fun translate(dx: Float, dy: Float) {
        cacheMatrix.setTranslate(dx, dy)
        mPath.transform(cacheMatrix)
        mPath.computeBounds(scaleRect, false)
        scaleRect.set(scaleRect)
        headNode.onTranslate(dx, dy, isGlobalScale)
        setAddButton()
        setOffsetRect()
        setPoint()
        selectRect?.apply {
            top += dy
            bottom += dy
            left += dx
            right += dx
            set(this)
        }

        isGlobalScale = false
    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        // A pivot of (0,0) is treated as a scale of the whole board, and the flag is passed to the
        // cells.
        isGlobalScale = px == 0f && py == 0f
        cacheMatrix.setScale(sx, sy, px, py)
        mPath.transform(cacheMatrix)
        mPath.computeBounds(scaleRect, false)
        scaleRect.set(scaleRect)
        headNode.onScale(sx, sy, px, py, scaleRect, isGlobalScale)
        setAddButton()
        setOffsetRect()
        setPoint()
        selectRect?.apply {
            cacheMatrix.mapRect(this)
        }
        selectRect?.apply {
            set(this)
        }
    }

    /**
     * Before the shape has started, the path is reset to a single point at the first touch, then
     * the base class handles the event.
     */
    override fun setCurrent(x: Float, y: Float, action: Int, pressure: Float) {
        if (!isStart()){
            mPath.reset()
            mPath.moveTo(x, y)
            mPath.setPathPoints(floatArrayOf(x, y))
        }
        super.setCurrent(x, y, action, pressure)
    }

    /**
     * Draws mPath as it stands, whereas draw rebuilds it from the cells first.
     */
    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        canvas.drawPath(mPath, formPaint)
        canvas.drawBitmap(addBitmap!!, addRightRect.left, addRightRect.top, null)
        canvas.drawBitmap(addBitmap!!, addBottomRect.left, addBottomRect.top, null)
        canvas.drawRect(offsetTopRect, formButtonPaint)
        canvas.drawRect(offsetLeftRect, formButtonPaint)

        selectRect?.apply {
            canvas.drawRect(this, formSelectButtonPaint)
        }
    }

    /**
     * The table lines always use formPaint; the paint argument goes only to the base draw.
     */
    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        drawTable(start.x,start.y,canvas,formPaint)
        canvas.drawBitmap(addBitmap!!, addRightRect.left, addRightRect.top, null)
        canvas.drawBitmap(addBitmap!!, addBottomRect.left, addBottomRect.top, null)
        canvas.drawRect(offsetTopRect, formButtonPaint)
        canvas.drawRect(offsetLeftRect, formButtonPaint)
        selectRect?.apply {
            canvas.drawRect(this, formSelectButtonPaint)
        }
    }
    /**
     * Rows are counted down the first column and columns along the first row. The new FormShape
     * runs its own init, which lays out, offsets and draws a default grid, before its headNode is
     * replaced by the clone.
     */
    override fun clone(): FormShape {
        var rowCount = 1
        var columnCount = 1

        //行数
        var tempNode = headNode
        while (tempNode.bottom != null){
            rowCount++
            tempNode = tempNode.bottom!!
        }

        //列数
        tempNode = headNode
        while (tempNode.right != null){
            columnCount++
            tempNode = tempNode.right!!
        }

        val formShape = FormShape(rowCount, columnCount)

        val node = headNode.clone(formShape.headNode)

        formShape.headNode = node

        formShape.row = rowCount
        formShape.column = columnCount

        val serRectF = SerRectF()
        serRectF.left = node.rectF.left
        serRectF.top = node.rectF.top
        serRectF.right = serRectF.left
        var tempNode2:TableNode? = node
        while (tempNode2 != null){
            serRectF.right += tempNode2.rectF.width()
            tempNode2 = tempNode2.right
        }

        serRectF.bottom = serRectF.top
        tempNode2 = node
        while (tempNode2 != null){
            serRectF.bottom += tempNode2.rectF.height()
            tempNode2 = tempNode2.bottom
        }

        formShape.scaleRect = serRectF

        formShape.start.set(serRectF.left, serRectF.top)
        formShape.end.set(serRectF.right, serRectF.bottom)
        // The path is rebuilt from the cloned cells, so scaleRect and range follow those cells.
        formShape.mPath.reset()
        var rowNode: TableNode? = node
        while (rowNode != null) {
            formShape.drawNodeRectPath(rowNode, formShape.mPath)
            rowNode = rowNode.bottom
        }
        formShape.mPath.computeBounds(formShape.scaleRect, false)
        formShape.range.set(formShape.scaleRect)
        return formShape
    }

    /**
     * Returns a new padded rectangle: 16dp on the top and left reach past the 12dp strips, and
     * 20dp on the right and bottom reach past the add icons, which sit 4dp out and are scaled to
     * 14dp wide.
     */
    override fun getRange(): SerRectF {
        return if (range != null) {
            range.reRectF()

            var rectF = SerRectF()
            rectF.left = range.left
            rectF.top = range.top
            rectF.right = range.right
            rectF.bottom = range.bottom

            rectF.top -= 16.dp
            rectF.left -= 16.dp
            rectF.right += 20.dp
            rectF.bottom += 20.dp
            return rectF
        }
        else{
            scaleRect.reRectF()
            scaleRect
        }
    }

    /**
     * Copies scaleRect into points in the order left, top, right, bottom.
     */
    private fun setPoint(){
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    /**
     * Each existing form shape shifts the new one by 40dp, so new tables cascade instead of
     * stacking: with two forms already present, offset is 80dp. The two setCurrent calls use
     * action 0 and 1, the Android down and up codes, at the corners of a rectangle row ×
     * UNIT_HEIGHT high and column × UNIT_WIDTH wide.
     */
    private fun setRange(){
        val shapes = GlobalConstant.whiteboard.mShapeManager.getAllList()

        val formShapeCount = shapes.getFormShapeCount

        val offset = formShapeCount * 40.dp

        setCurrent(width /2f - (column * UNIT_WIDTH) / 2f + offset, height /2f - (row * UNIT_HEIGHT) / 2f + offset,0,1f)

        setCurrent(width /2f + (column * UNIT_WIDTH) / 2f + offset, height /2f + (row * UNIT_HEIGHT) / 2f + offset,1,1f)
    }

    /**
     * Clears any path left by setRange; draw then rebuilds it from the cells.
     */
    private fun initShape(){
        mPath.reset()
        val whiteboard = GlobalConstant.whiteboard
        val canvas = whiteboard.canvas
        val paint = whiteboard.strokePaint
        draw(canvas, paint)
    }

    /**
     * Unlike draw, this uses the whiteboard's stroke paint and leaves the buttons undrawn.
     */
    private fun reDrawForm(startX: Float, startY: Float){
        mPath.reset()
        val canvas = GlobalConstant.whiteboard.canvas
        val paint = GlobalConstant.whiteboard.strokePaint
        drawTable(startX, startY, canvas, paint)
    }

    /**
     * Walks down the first column and adds each row's cells to the path, so mPath always matches
     * the current grid.
     */
    private fun drawTable(startX: Float, startY: Float, canvas: Canvas, paint: SerPaint){
        mPath.reset()
        mPath.moveTo(startX, startY)
        var node: TableNode? = headNode
        do {
            drawNodeRectPath(node, mPath)
            node = node?.bottom
        } while (node != null)
        mPath.close()
        canvas.drawPath(mPath, paint)
    }

    /**
     * Adds one rectangle per cell, from the given cell rightward to the end of its row.
     */
    private fun drawNodeRectPath(node: TableNode?, path: Path) {
        var n = node
        while (n != null) {
            path.addRect(n.rectF, Path.Direction.CW)
            n = n.right
        }
    }

    /**
     * The path starts at the other shape's range corner.
     */
    fun deserializationReDraw(shape: BaseShape) {
        reDrawForm(shape.range.left, shape.range.top)
    }

    fun removeAllNodeShapes(){
        headNode.removeAllShapes()
    }

    companion object{
         /**
          * Default cell size, used by onGraphGenerator to lay out cells and by setRange to size
          * the starting rectangle.
          */
         const val UNIT_WIDTH = 300f
         const val UNIT_HEIGHT = 160f
    }
}
