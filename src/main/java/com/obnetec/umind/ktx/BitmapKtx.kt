/*
 * Scale, crop, PNG-encode and colour-matrix helpers on Bitmap, each built on the platform's
 * createBitmap, createScaledBitmap, compress or a filtered Paint draw. The source bitmap is only
 * read.
 */
package com.obnetec.umind.ktx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * change touch scale
 */
fun Bitmap.touchScaleChange(touchMajor: Float?): Bitmap {
    var newBitmap = this
    if (touchMajor != null) {
        // max means the bitmap is only ever enlarged: a touchMajor below the height leaves scale
        // 1.
        val realHeight: Float = max(touchMajor, height.toFloat())
        val scaleMatrix = Matrix()
        // Example: height 50, touchMajor 100 gives resizeScale 2, so a 40x50 bitmap becomes
        // 80x100.
        val resizeScale = realHeight / height
        // 缩放图片动作
        scaleMatrix.postScale(resizeScale, resizeScale)
        newBitmap = Bitmap.createBitmap(
            this, 0, 0, width,
            height, scaleMatrix, false
        )

    }
    // With a null touchMajor the receiver itself is returned.
    return newBitmap
}


/**
 * 屏幕截取矩形
 */
fun Bitmap.screenshotsRect(rect: Rect): Bitmap {
    return Bitmap.createBitmap(
        this,
        rect.left,
        rect.top,
        rect.width(),
        rect.height()
    )
}

/**
 * 调整到相同的比例
 */
fun Bitmap.scaleToWidth(
    targetWidth: Int
): Bitmap {/*
      计算原始宽高比
     */
    val aspectRatio =
        (this.height.toFloat() / this.width.toFloat())/*
      计算目标高度，使得宽高比与原始宽高比相同
     */
    val targetHeight = (targetWidth * aspectRatio).toInt()/*
      缩放图像至目标尺寸
     */
    return Bitmap.createScaledBitmap(this, targetWidth, targetHeight, true)
}


/**
 * image to bytearray
 */
fun Bitmap.toByteArray(): ByteArray {
    val outputStream = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument has no effect here.
    compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    val result = outputStream.toByteArray()
    return result
}


/**
 * 定义一个函数来调整图像的对比度
 */
fun Bitmap.adjustContrast(contrast: Float): Bitmap {
    val width = this.width
    val height = this.height
    val config = this.config
    // A bitmap whose config is null yields no target, and the final !! then throws
    // NullPointerException.
    val bmpAdjusted = config?.let { Bitmap.createBitmap(width, height, it) }
    val canvas = bmpAdjusted?.let { Canvas(it) }
    val paint = Paint()
    val colorMatrix = ColorMatrix()
    // Each of R, G and B is multiplied by contrast and alpha kept: 1.5 turns 100 into 150, with
    // results clamped at 255.
    colorMatrix.setScale(contrast, contrast, contrast, 1f)
    paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
    canvas?.drawBitmap(this, 0f, 0f, paint)
    return bmpAdjusted!!
}
