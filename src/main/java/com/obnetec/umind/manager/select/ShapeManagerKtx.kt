/*
 * Selects shapes with a lasso path. The path is first filled into a Region that is clipped to the
 * path's own bounds. Each shape's integer bounds are then tested against that region with
 * quickReject. Any form is dropped from the result when shapes that its head node reports for the
 * selection bounds are also in the result.
 */
package com.obnetec.umind.manager.select

import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region

import com.obnetec.umind.manager.ShapeManager
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.FormShape

/**
 * 使用选择面积筛选图形
 */
fun ShapeManager.chooseShapes(selectPath: SerPath): List<BaseShape> {
    val selectRegion = selectPath.createSelectRegion()

    return getBoxChooseShapes(selectRegion)
}


/**
 * 根据框选范围筛选图形，自动扩展框选范围
 * 如果框选了表单内部节点中的图形，则移除该表单
 */
fun ShapeManager.getBoxChooseShapes(region: Region): MutableList<BaseShape> {

    // A zero-height or zero-width bound, such as a horizontal line with top == bottom == 40, is
    // widened by 5 on each side (to 35..45) so it still has area to test.
    val list = allList.filter {
        val rect = it.range.toRect()
        if (rect.top == rect.bottom) {
            rect.top -= 5
            rect.bottom += 5
        }
        if (rect.left == rect.right) {
            rect.left -= 5
            rect.right += 5
        }
        // quickReject is conservative: it returns false whenever the rect might intersect, so a
        // shape near the lasso can be kept even if it never touches the path.
        !region.quickReject(rect)
    }.toMutableList()
    if (list.formShape.isEmpty()) {
        return list
    } else {
        // 这里列出需要移除的表单
        val addFormList = mutableListOf<FormShape>()
        list.formShape.forEach {
            // The form's head node is queried with the selection's bounding box; a null result or
            // no shared shapes keeps the form.
            val isContains = it.headNode.isContains(RectF(region.bounds))
            if (isContains?.shapes?.let { s -> list.intersect(s.toSet()) }?.isNotEmpty() == true) {
                addFormList.add(it)
            }
        }
        if (addFormList.isNotEmpty()) {
            list.removeAll(addFormList)
        }


        return list
    }
}

/**
 * 通过路径对象，创建Region自然区域
 */
fun SerPath.createSelectRegion(): Region {
    // 计算路径的边界
    val rectF = RectF()
    // With exact = false, the bounds may include control points, so they can be larger than the
    // drawn curve.
    computeBounds(rectF, false)

    // 将RectF转换为Rect
    val rect = Rect(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())

    // 创建 Region 并设置剪切区域
    val region = Region()
    // Clipping to the path's own bounds makes the region equal to the filled interior of the path.
    region.setPath(this, Region(rect.left, rect.top, rect.right, rect.bottom))
    return region
}

fun SerRectF.toRect(): Rect {
    return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

/**
 * The union of the shapes' bounds; the same as [totalRectF].
 */
fun List<BaseShape>.getTotalRectF(): RectF = totalRectF
