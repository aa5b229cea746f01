/*
 * Models a table as a grid of cells linked to each other through top, left, right and bottom
 * references, where each cell holds a rectangle and the shapes drawn inside it. Operations over
 * the whole table start at the receiver and go through rightNodeChange. That walk covers each
 * column from top to bottom and then moves one column right, so from the top-left head cell it
 * reaches every cell once, in column-major order. Inserting or deleting a row or column rewires
 * the neighbour links, shifts the cells beyond the change by 160 (row) or 300 (column), and hands
 * a head or first new cell back through a callback. Adding a shape places it in the cell under its
 * start point, and reDrawTable then grows that cell and pushes its row and column neighbours
 * outward so the grid stays aligned.
 */
package com.obnetec.umind.shape

import android.graphics.RectF
import android.util.Log
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.manager.select.getTotalRectF
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.pressurebrush.getDp
import java.io.Serializable

/**
 * A single cell. The four neighbour references have to stay mutual (a.right.left is a, and so on),
 * because insertion, deletion and the layout walks follow them in both directions. rectF is the
 * cell's area; every shift applied to it is also applied to the shapes in the cell's list.
 */
data class TableNode(
    var top: TableNode? = null,
    var left: TableNode? = null,
    var right: TableNode? = null,
    var bottom: TableNode? = null,
    var shapes: MutableList<BaseShape> = mutableListOf(),
    var rectF: SerRectF = SerRectF(),
): Serializable {

    /**
     * A cell is the head when it has no left or top neighbour but links to at least one other
     * cell, so a lone unlinked cell doesn't qualify. The deletion code, findHeadNode and onScale
     * write the same test out inline.
     */
    private fun isHeadNode(): Boolean {
        return this.left == null && this.top == null && (this.bottom != null || this.right != null)
    }

    /**
     * Counts this cell plus every cell below it, so from any first-row cell it gives the row
     * count; three links down yield 4.
     */
    fun getRowCount(): Int {
        var count = 1
        var node: TableNode = this
        while (node.bottom != null) {
            node = node.bottom!!
            count++
        }
        return count
    }

    /**
     * Counts this cell plus every cell to its right; from the head this is the column count.
     */
    fun getColumnCount(): Int {
        var count = 1
        var node: TableNode = this
        while (node.right != null) {
            node = node.right!!
            count++
        }
        return count
    }

    /**
     * Sums the widths of this cell and every cell to its right, e.g. 300 + 300 + 300 = 900 for
     * three columns. Gaps or overlaps between cells are not taken into account.
     */
    fun getWidth(): Float {
        var widths = 0f
        var node: TableNode? = this
        while (node != null) {
            widths += node.rectF.width()
            node = node.right
        }
        return widths
    }

    /**
     * Sums the heights down this cell's column, in the same way getWidth sums along the row.
     */
    fun getHeight(): Float {
        var heights = 0f
        var node: TableNode? = this
        while (node != null) {
            heights += node.rectF.height()
            node = node.bottom
        }
        return heights
    }

    /**
     * Follows right links to the last cell in this row; returns this cell when it has no right
     * neighbour.
     */
    fun getEndRowNode(): TableNode {
        var node: TableNode = this
        var childNode: TableNode? = this
        while (childNode != null) {
            node = childNode
            childNode = node.right
        }
        return node
    }

    /**
     * Follows bottom links to the last cell in this column; returns this cell when nothing lies
     * below it.
     */
    fun getEndColNode(): TableNode {
        var node: TableNode = this
        var childNode: TableNode? = this
        while (childNode != null) {
            node = childNode
            childNode = node.bottom
        }
        return node
    }

    /**
     * Visits every reachable cell in column-major order and returns the last one whose rect wholly
     * contains the given rect, or null when none does. If cells overlap, the later column wins.
     */
    fun isContains(rectF: RectF): TableNode? {
        var containsNode: TableNode? = null
        this.rightNodeChange(this) { node: TableNode?, _: MutableList<BaseShape> ->
            if (node != null && node.rectF.contains(rectF)) {
                containsNode = node
            }
        }
        return containsNode
    }

    /**
     * Copies layout and content from this table into cloneNode, which must already be linked as a
     * grid of the same shape. The two grids are walked in lockstep, and the walk stops wherever
     * either one lacks a neighbour. Each cell gets the source's coordinates (absent ones become 0)
     * and deep copies of its shapes; the copies are flagged as in a form and pushed onto the
     * whiteboard shape manager. Returns cloneNode itself.
     */
    fun clone(cloneNode: TableNode): TableNode {
        this.cloneRightNode(cloneNode, this) { clone, source ->
            clone?.apply {
                // A new SerRectF instance, so later edits to the clone's rect fields leave the
                // source cell untouched.
                val rect = SerRectF().apply {
                    left = source?.rectF?.left?:0f
                    top = source?.rectF?.top?:0f
                    right = source?.rectF?.right?:0f
                    bottom = source?.rectF?.bottom?:0f
                }
                this.rectF = rect
                this.shapes = cloneShape(source?.shapes)
                this.shapes.forEach {
                    it.isInForm = true
                    GlobalConstant.whiteboard.mShapeManager.push(it)
                }
            }
        }
        return cloneNode
    }

    /**
     * Calls clone() on each shape; a null list gives an empty list.
     */
    private fun cloneShape(shapes: MutableList<BaseShape>?): MutableList<BaseShape>{
        val cloneList = mutableListOf<BaseShape>()
        shapes?.forEach {
            val s = it.clone()
            cloneList.add(s)
        }
        return cloneList
    }

    /**
     * Handles the pair, then the whole column below it, then recurses one column right, matching
     * the order of rightNodeChange.
     */
    private fun cloneRightNode(cloneNode: TableNode?, sourceNode: TableNode?,
                               onChange: (TableNode?, TableNode?) -> Unit){
        if (cloneNode == null || sourceNode == null) return
        onChange.invoke(cloneNode, sourceNode)
        cloneBottomNode(cloneNode.bottom, sourceNode.bottom, onChange)
        cloneRightNode(cloneNode.right, sourceNode.right, onChange)
    }

    /**
     * Walks down the column in pairs and stops at the first row where either grid ends.
     */
    private fun cloneBottomNode(cloneNode: TableNode?, sourceNode: TableNode?,
                                onChange: (TableNode?, TableNode?) -> Unit){
        if (cloneNode == null || sourceNode == null) return
        onChange.invoke(cloneNode, sourceNode)
        cloneBottomNode(cloneNode.bottom, sourceNode.bottom, onChange)
    }

    /**
     * Removes every cell's shapes from the whiteboard shape manager. The cells keep their own
     * lists, unlike removeAllShapes, which clears the lists but leaves the manager alone.
     */
    fun onDel() {
        this.rightNodeChange(this) { _: TableNode?, shapes: MutableList<BaseShape> ->
            GlobalConstant.whiteboard.mShapeManager.removeAll(shapes)
        }
    }

    /**
     * In every reachable cell that holds a shape equal to baseShape, replaces it with
     * updateShapes. The replacements are appended at the end, and then the first equal entry is
     * removed; that entry is the original, since it sits before the appended ones.
     */
    fun onPutBaseShape(baseShape: BaseShape, updateShapes: List<BaseShape>) {
        this.rightNodeChange(this) { _: TableNode?, shapes: MutableList<BaseShape> ->
            val del = shapes.find { it == baseShape }
            if (del != null) {
                shapes.addAll(updateShapes)
                shapes.remove(del)
            }
        }
    }

    /**
     * Works on this cell only. The old shape, if found, is flagged isDel and dropped, and
     * updateShape is appended in any case, so a missing baseShape still adds the new one.
     */
    fun updateShape(baseShape: BaseShape, updateShape: BaseShape) {
        val delShape = this.shapes.find { it == baseShape }
        if (delShape != null) {
            delShape.isDel = true
            this.shapes.remove(delShape)
        }

        this.shapes.add(updateShape)
    }

    /**
     * 插入新的节点
     */
    fun insertRowTableNode(node: TableNode, isEnd: Boolean = false, onBack: ((TableNode) -> Unit)) {
        // Builds one new cell for each cell from node rightward and passes back the leftmost one.
        // With isEnd the row is appended right below node's row; otherwise it goes above that row,
        // and node's row plus everything below it shifts down by 160.
        onBack(this.createInsertRowNodes(node, isEnd).first())
    }

    /**
     * Column counterpart: one new cell for each cell from node downward, with the topmost passed
     * back. With isEnd the column is added right of node's column; otherwise it goes to the left,
     * and node's column plus all columns to its right move right by 300.
     */
    fun insertColTableNode(node: TableNode, isEnd: Boolean = false, onBack: ((TableNode) -> Unit)) {
        onBack(this.createInsertColNodes(node, isEnd).first())
    }

    /**
     * 删除节点
     */
    fun delRowTableNode(node: TableNode, onBack: ((TableNode, List<BaseShape>) -> Unit)) {
        // Collects node and every cell to its right, together with all their shapes; the shapes
        // are handed to onBack.
        val allRightNodes = mutableListOf<TableNode>()
        val delShapes = mutableListOf<BaseShape>()
        var tempNode: TableNode? = node
        while (tempNode != null) {
            allRightNodes.add(tempNode)
            delShapes.addAll(tempNode.shapes)
            tempNode = tempNode.right
        }

        // Chooses the head that remains after deletion. When node is itself the head, the cell
        // below it takes over. Otherwise findHeadNode walks up from node, which finds a head only
        // when node is in the first column. If no head is found, onBack is never called.
        var headNode: TableNode? = null
        if (node.left == null && node.top == null && (node.bottom != null || node.right != null)) {
            headNode = node.bottom
            if (headNode == null && node.right == null) {
                headNode = this.findHeadNode(node, true)
            }
        } else {
            headNode = this.findHeadNode(node, true)
        }

        // Unlinks each removed cell vertically by joining its upper and lower neighbours. The
        // removed cells keep their own pointers, so node.bottom is still reachable for the shift
        // below.
        allRightNodes.forEach {
            it.top?.bottom = it.bottom
            it.bottom?.top = it.top
        }

        // Cells from node.bottom downward, and in every column to its right, move up by the
        // deleted row's height as measured at node, shapes included; a 160-high row lifts them by
        // 160.
        val offsetY = -node.rectF.height()
        node.bottom?.apply { calculateNodeRect(this, 0f, offsetY) }
        headNode?.let { onBack(it, delShapes) }
    }

    /**
     * Mirror of delRowTableNode for a column: gathers node and every cell below it, with their
     * shapes, for onBack.
     */
    fun delColTableNode(node: TableNode, onBack: ((TableNode, List<BaseShape>) -> Unit)) {
        val allBottomNodes = mutableListOf<TableNode>()
        val delShapes = mutableListOf<BaseShape>()
        var tempNode: TableNode? = node
        while (tempNode != null) {
            allBottomNodes.add(tempNode)
            delShapes.addAll(tempNode.shapes)
            tempNode = tempNode.bottom
        }

        var headNode: TableNode? = null
        // When node is the head, the cell to its right becomes the new head. Otherwise
        // findHeadNode walks left, which finds one only when node is in the first row, and onBack
        // is skipped if none is found.
        if (node.left == null && node.top == null && (node.bottom != null || node.right != null)) {
            headNode = node.right
        } else {
            headNode = this.findHeadNode(node, false)
        }
        // Joins each removed cell's left and right neighbours so the column drops out of every
        // row.
        allBottomNodes.forEach {
            it.left?.right = it.right
            it.right?.left = it.left
        }

        // Cells from node.right down, and in all further columns, slide left by node's width, e.g.
        // 300.
        val offsetX = -node.rectF.width()
        node.right?.apply { calculateNodeRect(this, offsetX,0f) }
        headNode?.let { onBack(it, delShapes) }
    }

    /**
     * Calls reRectF on every reachable cell's rect and on the range of each of its shapes.
     */
    fun reNodeRectF() {
        this.rightNodeChange(this) { node: TableNode?, shapes: MutableList<BaseShape> ->
            node?.apply { this.rectF.reRectF() }
            shapes.forEach { it.range.reRectF() }
        }
    }

    /**
     * Steps up (isRow) or left from node until a cell passes the head test. Returns null when the
     * walk runs off the grid without finding one.
     */
    private fun findHeadNode(node: TableNode?, isRow: Boolean): TableNode? {
        var currentNode = node
        while (currentNode != null) {
            if (currentNode.left == null && currentNode.top == null && (currentNode.bottom != null || currentNode.right != null)) {
                return currentNode
            }
            currentNode = if (isRow) currentNode.top else currentNode.left
        }
        return null
    }

    /**
     * Sizes the new row at one cell per cell from node to the row's end. It first links the new
     * cells left to right, then splices them into the grid top to bottom. Only an insertion above
     * pushes node's part of the grid down by 160, because the new cells take the old top positions
     * of node's row.
     */
    private fun createInsertRowNodes(node: TableNode, isEnd: Boolean): MutableList<TableNode> {
        var rowCount = 1
        var rightNode = node
        while (rightNode.right != null) {
            rightNode = rightNode.right!!
            rowCount++
        }
        val rowNodes = mutableListOf<TableNode>()
        for (i in 0 until rowCount) {
            rowNodes.add(TableNode())
        }
        this.buildRowLeftRightRelationships(rowNodes, rowCount)
        if (isEnd) {
            this.buildRowTopBottomRelationshipsEnd(node, rowNodes)
        } else {
            this.buildRowTopBottomRelationships(node, rowNodes)
            this.calculateNodeRect(node, 0f, 160f)
        }
        return rowNodes
    }

    /**
     * Chains the new cells left to right; the first has no left neighbour and the one at
     * columnCount - 1 has no right neighbour.
     */
    private fun buildRowLeftRightRelationships(colForm: MutableList<TableNode>, columnCount: Int) {
        colForm.forEachIndexed { index, node ->
            node.left = if (index == 0) null else colForm[index - 1]
            node.right = if (index == columnCount - 1) null else colForm[index + 1]
        }
    }

    /**
     * Splices each new cell above the matching cell of node's row. The new cell inherits that
     * cell's old upper neighbour, the old neighbour points down to it, and the cell points up to
     * it. The new rect keeps the x range and runs 160 down from the cell's current top, e.g. a
     * cell at top 320 yields 320 to 480 before the old row is moved. colForm needs one entry per
     * cell from node rightward, as createInsertRowNodes builds it.
     */
    private fun buildRowTopBottomRelationships(node: TableNode?, colForm: MutableList<TableNode>) {
        var currentNode = node
        var index = 0
        while (currentNode != null) {
            val newNode = colForm[index]
            newNode.top = currentNode.top
            newNode.bottom = currentNode
            currentNode.top?.bottom = newNode
            currentNode.top = newNode

            newNode.rectF.apply {
                top = currentNode!!.rectF.top
                left = currentNode.rectF.left
                right = currentNode.rectF.right
                bottom = top + 160f
            }

            index++
            currentNode = currentNode.right
        }
    }

    /**
     * Hangs each new cell below the matching cell of node's row, 160 high, starting at that cell's
     * bottom. An existing bottom neighbour is replaced as the link and is not rewired to the new
     * cell.
     */
    private fun buildRowTopBottomRelationshipsEnd(node: TableNode?, colForm: MutableList<TableNode>) {
        var currentNode = node
        var index = 0
        while (currentNode != null) {
            val newNode = colForm[index]
            newNode.top = currentNode
            currentNode.bottom = newNode

            newNode.rectF.apply {
                top = currentNode!!.rectF.bottom
                left = currentNode.rectF.left
                right = currentNode.rectF.right
                bottom = top + 160f
            }

            index++
            currentNode = currentNode.right
        }
    }

    /**
     * Chains the new cells top to bottom; the first has no top neighbour and the one at rowCount -
     * 1 has no bottom neighbour.
     */
    private fun buildColTopBottomRelationships(rowForm: MutableList<TableNode>, rowCount: Int) {
        rowForm.forEachIndexed { index, node ->
            node.top = if (index == 0) null else rowForm[index - 1]
            node.bottom = if (index == rowCount - 1) null else rowForm[index + 1]
        }
    }

    /**
     * Splices each new cell to the left of the matching cell in node's column. It is 300 wide from
     * that cell's current left edge and spans the cell's top and bottom; the caller then moves the
     * column right.
     */
    private fun buildColLeftRightRelationships(node: TableNode?, colForm: MutableList<TableNode>) {
        var currentNode = node
        var index = 0
        while (currentNode != null) {
            val newNode = colForm[index]
            newNode.left = currentNode.left
            newNode.right = currentNode
            currentNode.left?.right = newNode
            currentNode.left = newNode

            newNode.rectF.apply {
                left = currentNode!!.rectF.left
                top = currentNode.rectF.top
                bottom = currentNode.rectF.bottom
                right = left + 300f
            }

            index++
            currentNode = currentNode.bottom
        }
    }

    /**
     * Attaches each new cell to the right of the matching cell in node's column, starting at that
     * cell's right edge and 300 wide. An existing right neighbour is replaced as the link and is
     * not rewired.
     */
    private fun buildColLeftRightRelationshipsEnd(node: TableNode?, colForm: MutableList<TableNode>) {
        var currentNode = node
        var index = 0
        while (currentNode != null) {
            val newNode = colForm[index]
            newNode.left = currentNode
            currentNode.right = newNode

            newNode.rectF.apply {
                left = currentNode!!.rectF.right
                top = currentNode.rectF.top
                bottom = currentNode.rectF.bottom
                right = left + 300f
            }

            index++
            currentNode = currentNode.bottom
        }
    }

    /**
     * Counts node and the cells below it to size the new column and links the new cells
     * vertically. It then splices them left of node's column, or right of it for isEnd; only the
     * left insertion shifts node's column and those to its right by 300.
     */
    private fun createInsertColNodes(node: TableNode, isEnd: Boolean = false): MutableList<TableNode> {
        var columnCount = 1
        var bottomNode = node
        while (bottomNode.bottom != null) {
            bottomNode = bottomNode.bottom!!
            columnCount++
        }
        val colNodes = mutableListOf<TableNode>()
        for (i in 0 until columnCount) {
            colNodes.add(TableNode())
        }
        this.buildColTopBottomRelationships(colNodes, columnCount)
        if (isEnd) {
            this.buildColLeftRightRelationshipsEnd(node, colNodes)
        } else {
            this.buildColLeftRightRelationships(node, colNodes)
            this.calculateNodeRect(node, 300f, 0f)
        }
        return colNodes
    }

    /**
     * Shifts node, the cells below it, and the cells from node's row down in every column to its
     * right by the offset, translating their shapes as well. Cells above node's row are not
     * touched.
     */
    private fun calculateNodeRect(node: TableNode, offsetX: Float, offsetY: Float) {
        this.rightNodeChange(node) { node: TableNode?, shapes: MutableList<BaseShape> ->
            if (node != null) {
                node.rectF.apply {
                    top += offsetY
                    bottom += offsetY
                    left += offsetX
                    right += offsetX
                }
            }
            shapes.forEach {
                it.translate(offsetX, offsetY)
            }
        }
    }

     /**
      * Moves every reachable cell rect by (x, y). The shapes move too, unless isGlobalScale is
      * set, in which case only the rects change.
      */
     fun onTranslate(x: Float, y: Float, isGlobalScale: Boolean = false) {
        this.rightNodeChange(this) { node: TableNode?, shapes: MutableList<BaseShape> ->
            if (node != null) {
                node.rectF.apply {
                    left += x
                    right += x
                    top += y
                    bottom += y
                }
                node.rectF.set(node.rectF)
            }
            if (!isGlobalScale) {
                shapes.forEach { it.translate(x, y) }
            }
        }
    }

    /**
     * Runs in two passes. The first moves every cell so that this cell's top-left lands on
     * scaleRect's top-left and, unless isGlobalScale is set, scales the shapes about (px, py). The
     * second resizes each cell by sx and sy and re-derives its position from neighbours that have
     * already been processed.
     */
    fun onScale(sx: Float, sy: Float, px: Float, py: Float, scaleRect: SerRectF, isGlobalScale: Boolean = false) {
        // The offset is taken once from this cell, so every cell moves by the same amount; with
        // this cell at (100, 50) and scaleRect at (120, 40), everything moves by (20, -10).
        val offsetX = scaleRect.left - this.rectF.left
        val offsetY = scaleRect.top - this.rectF.top

        this.rightNodeChange(this) { node: TableNode?, shapes: MutableList<BaseShape> ->
            if (node != null) {
                node.rectF.apply {
                    left += offsetX
                    right += offsetX
                    top += offsetY
                    bottom += offsetY
                }
                node.rectF.set(node.rectF)
            }

            if (!isGlobalScale) {
                shapes.forEach {
                    it.scale(sx, sy, px, py)
                }
            }
        }

        // Column-major order matters here. A cell's top neighbour is in the same column and its
        // left neighbour in the previous one, so both already hold final rects when the cell is
        // reached. With sx = 2 and sy = 1.5, a head at 0,0,300,160 becomes 0,0,600,240, and a
        // 160-high cell under it becomes 0,240,600,480.
        this.rightNodeChange(this) { node: TableNode?, shapes: MutableList<BaseShape> ->
            node?.also {
                val width = it.rectF.width() * sx
                val height = it.rectF.height() * sy

                // Head cell: keeps its top-left corner and takes the scaled size.
                if (it.left == null && it.top == null &&
                    (it.bottom != null || it.right != null)) {
                    it.rectF.right = it.rectF.left+width
                    it.rectF.bottom = it.rectF.top+height
                }

                // First-column cell: copies its x range from the cell above and stacks under it
                // with the scaled height.
                if (it.left == null && it.top != null) {
                    it.rectF.left = it.top!!.rectF.left
                    it.rectF.right = it.top!!.rectF.right
                    it.rectF.top = it.top!!.rectF.bottom
                    it.rectF.bottom = it.rectF.top+height
                }

                // First-row cell: starts at its left neighbour's right edge with the scaled width
                // and copies that neighbour's vertical span.
                if (it.top == null && it.left != null) {
                    it.rectF.left = it.left!!.rectF.right
                    it.rectF.right = it.rectF.left+width
                    it.rectF.top = it.left!!.rectF.top
                    it.rectF.bottom = it.left!!.rectF.bottom
                }

                // Inner cell: takes its x range from the cell above and its y range from that
                // cell's bottom to the left neighbour's bottom, so its size follows the first row
                // and first column.
                if (it.top != null && it.left != null) {
                    it.rectF.left = it.top!!.rectF.left
                    it.rectF.right = it.top!!.rectF.right
                    it.rectF.top = it.top!!.rectF.bottom
                    it.rectF.bottom = it.left!!.rectF.bottom
                }
            }
        }
    }

    /**
     * Visits node, then every cell below it, then recurses into node.right and repeats, so from
     * the head each cell is reached once, column by column. Recursion depth grows with the number
     * of rows plus columns. The callback gets the cell's own shape list, so changes to that list
     * change the cell.
     */
    private fun rightNodeChange(node: TableNode?, onChange: (TableNode?, MutableList<BaseShape>) -> Unit) {
        node?.apply {
            onChange(this, this.shapes)
            bottomNodeChange(this.bottom, onChange)
            rightNodeChange(this.right, onChange)
        }
    }

    /**
     * Visits node and each cell beneath it, top to bottom.
     */
    private fun bottomNodeChange(node: TableNode?, onChange: (TableNode?, MutableList<BaseShape>) -> Unit) {
        node?.apply {
            onChange(this, this.shapes)
            bottomNodeChange(this.bottom, onChange)
        }
    }

    /**
     * Keeps the shape in this cell if its start point lies inside the rect; otherwise it searches
     * the grid from this cell. Whichever cell takes the shape flags it as in a form and grows to
     * fit through reDrawTable.
     */
    fun addShape(shape: BaseShape) {
        if (this.rectF.contains(shape.start.x, shape.start.y)) {
            this.shapes.add(shape)
            shape.isInForm = true
            reDrawTable(this)
        } else {
            rightFindNode(this, shape)
        }
    }

    /**
     * Gathers the shapes of every reachable cell into a new list, column by column; the list is
     * new but holds the same shape objects.
     */
    fun getAllShapes(): MutableList<BaseShape> {
        val shapes = mutableListOf<BaseShape>()
        rightNodeChange(this) { _: TableNode?, s ->
            shapes.addAll(s)
        }
        return shapes
    }

    /**
     * Acts on the given node, not on this cell: it appends the shapes, flags them, and lets
     * reDrawTable grow the node and push its neighbours.
     */
    fun addBaseShapes(shapes: List<BaseShape>, node: TableNode) {
        node.shapes.addAll(shapes)
        shapes.forEach { it.isInForm = true }
        reDrawTable(node)
    }

    /**
     * Returns this cell if it contains the point, otherwise the cell found by the column-then-row
     * search, or null.
     */
    fun findNodeRect(x: Float, y: Float): TableNode? {
        return if (this.rectF.contains(x, y)) {
            this
        } else {
            rightFindNode(this, x, y)
        }
    }

    /**
     * Walks right to the first column whose x span strictly contains x, then searches only that
     * column. A point lying exactly on the edge between two cells matches neither of them.
     */
    private fun rightFindNode(node: TableNode, x: Float, y: Float): TableNode? {
        if (node.rectF.left < x && node.rectF.right > x) {
            return bottomFindNode(node, x, y)
        }
        return node.right?.let { rightFindNode(it, x, y) }
    }

    /**
     * Walks down the column to the first cell whose y span strictly contains y; returns null if
     * there is none.
     */
    private fun bottomFindNode(node: TableNode, x: Float, y: Float): TableNode? {
        if (node.rectF.top < y && node.rectF.bottom > y) {
            return node
        }
        return node.bottom?.let { bottomFindNode(it, x, y) }
    }

    /**
     * Same search as the point version, keyed on the shape's start point. If no cell matches, the
     * shape is added nowhere and nothing is reported.
     */
    private fun rightFindNode(node: TableNode, shape: BaseShape) {
        if (node.rectF.left < shape.start.x && node.rectF.right > shape.start.x) {
            bottomFindNode(node, shape)
        } else {
            node.right?.apply { rightFindNode(this, shape) }
        }
    }

    /**
     * On a match the shape joins this cell, is flagged, and the cell is regrown.
     */
    private fun bottomFindNode(node: TableNode, shape: BaseShape) {
        if (node.rectF.top < shape.start.y && node.rectF.bottom > shape.start.y) {
            node.shapes.add(shape)
            shape.isInForm = true
            reDrawTable(node)
        } else {
            node.bottom?.apply { bottomFindNode(this, shape) }
        }
    }

    /**
     * Sets this cell's row height from the tallest shape group in that row, and its column width
     * from the widest group in that column, by moving edges only. Every cell in the row gets the
     * same change to its bottom, and every cell in the column the same change to its right. Other
     * cells and all shapes stay where they are.
     */
    fun reNodeTable() {
        // Both searches start from this cell's own group; getTotalRectF is applied to each cell's
        // shape list in the row and column.
        val totalRectF = this.shapes.getTotalRectF()

        var tn = this.left
        var maxHeightRectF = totalRectF
        while (tn != null) {
            val tnh = tn.shapes.getTotalRectF()
            if (tnh.height() > maxHeightRectF.height()) {
                maxHeightRectF = tnh
            }
            tn = tn.left
        }

        tn = this.right
        while (tn != null) {
            val tnh = tn.shapes.getTotalRectF()
            if (tnh.height() > maxHeightRectF.height()) {
                maxHeightRectF = tnh
            }
            tn = tn.right
        }

        var tmpNode = this.top
        var maxWidthRectF = totalRectF
        while (tmpNode != null) {
            val tnh = tmpNode.shapes.getTotalRectF()
            Log.e("tt", "topRect : $tnh")
            if (tnh.width() > maxWidthRectF.width()) {
                maxWidthRectF = tnh
            }
            tmpNode = tmpNode.top
        }

        tmpNode = this.bottom
        while (tmpNode != null) {
            val tnh = tmpNode.shapes.getTotalRectF()
            Log.e("tt", "bottomRect : $tnh")
            if (tnh.width() > maxWidthRectF.width()) {
                maxWidthRectF = tnh
            }
            tmpNode = tmpNode.bottom
        }
        Log.e("tt", "Node Rect : $rectF")
        Log.e("tt", "maxWidthRect : $maxWidthRectF")
        Log.e("tt", "maxHeightRect : $maxHeightRectF")
        // Content up to 160 high leaves the row alone. Otherwise offsetY is this cell's height
        // minus the tallest content height: 160 - 200 = -40 moves each bottom in the row down by
        // 40, while a 250-high cell with 200 of content shrinks by 50.
        val offsetY = if (maxHeightRectF.height() <= 160f) {
            0f
        } else {
            this.rectF.height() - maxHeightRectF.height()
        }
        Log.e("tt", "offsetY : $offsetY")
        // Same rule for width, with a 300 threshold: a 300-wide cell whose widest column content
        // is 340 gets offsetX = -40, and every right edge in the column moves 40 to the right.
        val offsetX = if (maxWidthRectF.width() <= 300f) {
            0f
        } else {
            this.rectF.width() - maxWidthRectF.width()
        }
        Log.e("tt", "offsetX : $offsetX")
        // The left walk includes this cell, so the right walk starts at this.right to avoid
        // adjusting it twice; the column pair is split the same way.
        nodeSelfLeftHeight(this, 0f, -offsetY)
        nodeSelfRightHeight(this.right, 0f, -offsetY)

        nodeSelfTopWidth(this, 0f, -offsetX)
        nodeSelfBottomWidth(this.bottom, 0f, -offsetX)
    }

    /**
     * Grows node to enclose all its shapes with an 8 dp margin, then keeps the grid aligned. Cells
     * in its row take the same top and bottom changes, and cells in its column take the same left
     * and right changes. Whole rows above or below, and whole columns left or right, are shifted
     * by the matching edge change, shapes included.
     */
    private fun reDrawTable(node: TableNode) {
        // The union starts from an empty RectF, so the first union simply takes node's rect.
        // RectF.union ignores empty rects, so a shape with zero width or height adds nothing.
        var rectF = RectF()
        rectF = RectF(rectF).apply {
            union(node.rectF)
        }

        node.shapes.forEach { baseShape ->
            if (baseShape is BitmapShape) {
                val shape = baseShape as BitmapShape
                val sLeft = shape.points[0]
                val sTop = shape.points[1]
                val sRight = shape.points[2]
                val sBottom = shape.points[3]
                rectF = RectF(sLeft,
                    sTop,
                    sRight,
                    sBottom)?.let {
                    RectF(rectF).apply {
                        union(it)
                    }
                }!!
            } else {
                rectF = RectF(baseShape.start.x,
                    baseShape.start.y,
                    baseShape.range.right,
                    baseShape.range.bottom)?.let {
                    val r = it
                    // Other shapes use their range, unless its left and top are both 0; then a
                    // rect from the start point to the range's right and bottom is used instead.
                    if (baseShape.range.left == 0f && baseShape.range.top == 0f) {
                        RectF(rectF).apply {
                            union(r)
                        }
                    } else {
                        RectF(rectF).apply {
                            union(baseShape.range)
                        }
                    }
                }!!
            }
        }

        // Nothing changes while the shapes fit; the margin is only added once content crosses the
        // cell's edge.
        if (node.rectF.contains(rectF)) {
            return
        }

        // The negative inset enlarges every side by getDp(8f), including sides the content never
        // crossed.
        rectF.inset(getDp(-8f), getDp(-8f))

        // Each offset is how far that edge moved. With a margin m, a rect 0,0,300,160 and a shape
        // reaching x = 320 give offsets of top -m, left -m, right 20 + m and bottom +m.
        var offsetTop = rectF.top - node.rectF.top
        var offsetLeft = rectF.left - node.rectF.left
        var offsetRight = rectF.right - node.rectF.right
        var offsetBottom = rectF.bottom - node.rectF.bottom

        node.rectF.left = rectF.left
        node.rectF.top = rectF.top
        node.rectF.right = rectF.right
        node.rectF.bottom = rectF.bottom
        node.rectF.set(rectF)

        // Row neighbours take the same top and bottom change, and column neighbours the same left
        // and right change, so the row and column stay flush with node.
        nodeSelfLeftHeight(node.left, offsetTop, offsetBottom)
        nodeSelfRightHeight(node.right, offsetTop, offsetBottom)

        nodeSelfTopWidth(node.top, offsetLeft, offsetRight)
        nodeSelfBottomWidth(node.bottom, offsetLeft, offsetRight)

        // Neighbouring rows and columns are then translated so they don't overlap the grown cell.
        // A negative top moves everything above up, a positive bottom moves everything below down,
        // and left and right work the same way.
        if (offsetTop != 0f) {
            moveOffsetTop(node.top, offsetTop)
        }

        if (offsetBottom != 0f) {
            moveOffsetBottom(node.bottom, offsetBottom)
        }

        if (offsetLeft != 0f) {
            moveOffsetLeft(node.left, offsetLeft)
        }

        if (offsetRight != 0f) {
            moveOffsetRight(node.right, offsetRight)
        }
    }

    /**
     * Adds the offsets to the left and right of node and of every cell above it.
     */
    private fun nodeSelfTopWidth(node: TableNode?, offsetLeft: Float, offsetRight: Float) {
        if (node == null) {
            return
        }
        node.rectF.left += offsetLeft
        node.rectF.right += offsetRight
        node.rectF.set(node.rectF)

        nodeSelfTopWidth(node.top, offsetLeft, offsetRight)
    }

    /**
     * Adds the offsets to the top and bottom of node and of every cell to its left.
     */
    private fun nodeSelfLeftHeight(node: TableNode?, offsetTop: Float, offsetBottom: Float) {
        if (node == null) {
            return
        }
        node.rectF.top += offsetTop
        node.rectF.bottom += offsetBottom
        node.rectF.set(node.rectF)

        nodeSelfLeftHeight(node.left, offsetTop, offsetBottom)
    }

    /**
     * Adds the offsets to the top and bottom of node and of every cell to its right.
     */
    private fun nodeSelfRightHeight(node: TableNode?, offsetTop: Float, offsetBottom: Float) {
        if (node == null) {
            return
        }
        node.rectF.top += offsetTop
        node.rectF.bottom += offsetBottom
        node.rectF.set(node.rectF)

        nodeSelfRightHeight(node.right, offsetTop, offsetBottom)
    }

    /**
     * Adds the offsets to the left and right of node and of every cell below it.
     */
    private fun nodeSelfBottomWidth(node: TableNode?, offsetLeft: Float, offsetRight: Float) {
        if (node == null) {
            return
        }
        node.rectF.left += offsetLeft
        node.rectF.right += offsetRight
        node.rectF.set(node.rectF)

        nodeSelfBottomWidth(node.bottom, offsetLeft, offsetRight)
    }


    /**
     * Moves node's whole column (the cell and everything above and below it) sideways by left,
     * together with the shapes, then repeats for each column further left.
     */
    private fun moveOffsetLeft(node: TableNode?, left: Float) {
        node?.also {
            node.rectF.left += left
            node.rectF.right += left
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(left, 0f)
            }
            moveOffsetTopNodeLeft(node.top, left)
            moveOffsetBottomNodeLeft(node.bottom, left)
            moveOffsetLeft(node.left, left)
        }
    }

    /**
     * Moves node and every cell above it sideways, shapes included.
     */
    private fun moveOffsetTopNodeLeft(node: TableNode?, left: Float) {
        node?.also {
            node.rectF.left += left
            node.rectF.right += left
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(left, 0f)
            }
            moveOffsetTopNodeLeft(node.top, left)
        }
    }

    /**
     * Moves node and every cell below it sideways, shapes included.
     */
    private fun moveOffsetBottomNodeLeft(node: TableNode?, left: Float) {
        node?.also {
            node.rectF.left += left
            node.rectF.right += left
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(left, 0f)
            }
            moveOffsetBottomNodeLeft(node.bottom, left)
        }
    }

    /**
     * Right-hand counterpart: shifts node's whole column, and then each column further right.
     */
    private fun moveOffsetRight(node: TableNode?, right: Float) {
        node?.also {
            node.rectF.left += right
            node.rectF.right += right
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(right, 0f)
            }
            moveOffsetTopNodeRight(node.top, right)
            moveOffsetBottomNodeRight(node.bottom, right)
            moveOffsetRight(node.right, right)
        }
    }

    /**
     * Moves node and every cell above it sideways by right.
     */
    private fun moveOffsetTopNodeRight(node: TableNode?, right: Float) {
        node?.also {
            node.rectF.left += right
            node.rectF.right += right
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(right, 0f)
            }
            moveOffsetTopNodeRight(node.top, right)
        }
    }

    /**
     * Moves node and every cell below it sideways by right.
     */
    private fun moveOffsetBottomNodeRight(node: TableNode?, right: Float) {
        node?.also {
            node.rectF.left += right
            node.rectF.right += right
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(right, 0f)
            }
            moveOffsetBottomNodeRight(node.bottom, right)
        }
    }

    /**
     * Moves node's whole row (the cell and everything to its left and right) vertically by
     * offsetTop, with the shapes, then each row further up.
     */
    private fun moveOffsetTop(node: TableNode?, offsetTop: Float) {
        node?.also {
            node.rectF.top += offsetTop
            node.rectF.bottom += offsetTop
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(0f, offsetTop)
            }
            moveOffsetLeftNodeTop(node.left, offsetTop)
            moveOffsetRightNodeTop(node.right, offsetTop)
            moveOffsetTop(node.top, offsetTop)
        }
    }
    /**
     * Moves node and every cell to its left vertically.
     */
    private fun moveOffsetLeftNodeTop(node: TableNode?, top: Float) {
        node?.also {
            node.rectF.top += top
            node.rectF.bottom += top
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(0f, top)
            }
            moveOffsetLeftNodeTop(node.left, top)
        }
    }

    /**
     * Moves node and every cell to its right vertically.
     */
    private fun moveOffsetRightNodeTop(node: TableNode?, top: Float) {
        node?.also {
            node.rectF.top += top
            node.rectF.bottom += top
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(0f, top)
            }
            moveOffsetRightNodeTop(node.right, top)
        }
    }

    /**
     * Downward counterpart: shifts node's whole row, and then each row further down.
     */
    private fun moveOffsetBottom(node: TableNode?, offsetBottom: Float) {
        node?.also {
            node.rectF.top += offsetBottom
            node.rectF.bottom += offsetBottom
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(0f, offsetBottom)
            }
            moveOffsetLeftNodeBottom(node.left, offsetBottom)
            moveOffsetRightNodeBottom(node.right, offsetBottom)
            moveOffsetBottom(node.bottom, offsetBottom)
        }
    }

    /**
     * Moves node and every cell to its left by offsetBottom.
     */
    private fun moveOffsetLeftNodeBottom(node: TableNode?, offsetBottom: Float) {
        node?.also {
            node.rectF.top += offsetBottom
            node.rectF.bottom += offsetBottom
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(0f, offsetBottom)
            }
            moveOffsetLeftNodeBottom(node.left, offsetBottom)
        }
    }

    /**
     * Moves node and every cell to its right by offsetBottom.
     */
    private fun moveOffsetRightNodeBottom(node: TableNode?, offsetBottom: Float) {
        node?.also {
            node.rectF.top += offsetBottom
            node.rectF.bottom += offsetBottom
            node.rectF.set(node.rectF)
            node.shapes.forEach {
                it.translate(0f, offsetBottom)
            }
            moveOffsetRightNodeBottom(node.right, offsetBottom)
        }
    }

    /**
     * Empties every reachable cell's shape list without touching the whiteboard shape manager;
     * onDel is the call that removes the shapes from the manager.
     */
    fun removeAllShapes() {
        this.rightNodeChange(this) { node: TableNode?, shapes: MutableList<BaseShape> ->
            node?.apply { this.shapes.clear() }
            shapes.clear()
        }
    }
}
