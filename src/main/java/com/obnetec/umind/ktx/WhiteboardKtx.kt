package com.obnetec.umind.ktx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.shape.BackgroundShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.view.Whiteboard

/** The shapes on their page background, framed to hold them all. */
fun Whiteboard.createShareBitmap(shapes: List<BaseShape>): Bitmap = getUploadBitmap(shapes)

/** The page's strokes and shapes alone, on white, at the board's size. */
fun Whiteboard.createContrastPageBitmap(shapes: List<BaseShape>): Bitmap {
    val bitmap = Bitmap.createBitmap(GlobalConstant.WIDTH.coerceAtLeast(1), GlobalConstant.HEIGHT.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    shapes.filter { it !is BackgroundShape && !it.isDel }.forEach { it.draw(canvas, it.cPaint) }
    return bitmap
}
