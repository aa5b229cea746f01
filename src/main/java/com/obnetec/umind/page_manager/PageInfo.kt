/*
 * Holds one whiteboard page (its shape list, background bitmap, scale data and a thumbnail) and
 * renders that thumbnail from the shapes. setBackground keeps the page's bitmap and its first
 * BackgroundShape in step, and drawShapeToThumbnail reads the background back from that shape, so
 * a page without one falls back to the whiteboard's background.
 */
package com.obnetec.umind.page_manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.entity.ScaleInfo
import com.obnetec.umind.shape.BackgroundShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.util.BitmapUtil

data class PageInfo(

    val shapeList: MutableList<BaseShape>,

    var bitmap: Bitmap?,

    val scaleInfo: ScaleInfo,

    val scale: Float,

    //缩略图
    var thumbnail: Bitmap = Bitmap.createBitmap(GlobalConstant.WIDTH, GlobalConstant.HEIGHT, Bitmap.Config.RGB_565),

    //是否选中
    var sel: Boolean = false

) {
    /**
     * Gives the first BackgroundShape both the bitmap and its byte form; if the list has none,
     * only the bitmap field changes.
     */
    fun setBackground(bitmapBg: Bitmap){
        bitmap = bitmapBg
        val backgroundShape = shapeList.filterIsInstance<BackgroundShape>().firstOrNull()
        backgroundShape?.setBitmap(bitmapBg)
        backgroundShape?.setBgBitmap(BitmapUtil.getBytes(bitmapBg))
    }

    fun drawShapeToThumbnail() {
        val canvas = Canvas(thumbnail)
        val backgroundShape = shapeList.filterIsInstance<BackgroundShape>().firstOrNull()
        val bgBitmap = backgroundShape?.getBitmap()
        // Background order is the page's own BackgroundShape, then the whiteboard's background,
        // then a flat colour; bitmaps are drawn unscaled from the top-left corner.
        if (bgBitmap != null) {
            //1.先绘制背景图片，如果缩略图不存在背景图需要先获取白板的背景
            canvas.drawBitmap(bgBitmap, 0f, 0f, null)
        } else if (GlobalConstant.whiteboard.getBgBitmap() != null) {
            canvas.drawBitmap(GlobalConstant.whiteboard.getBgBitmap(), 0f, 0f, null)
        } else {
            //2.如果没图片就用纯色填充
            canvas.drawColor(Color.parseColor("#7e89a5"))
        }
        //3.使用缓存画笔绘制各图形
        shapeList.forEach { baseShape->
            val paint = baseShape.cachePaint
            // Shapes with no cachePaint are left out of the thumbnail.
            if (paint != null){
                if (baseShape is FormShape){
                    // The form's image is decoded from its bytes once and cached in addBitmap, so
                    // later thumbnails reuse it.
                    if (baseShape.addBitmap == null) {
                        baseShape.addBitmapBty?.let {
                            val bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
                            baseShape.addBitmap = bitmap
                        }
                    }
                }
                baseShape.baleDraw(canvas,paint)
            }
        }
    }
}
