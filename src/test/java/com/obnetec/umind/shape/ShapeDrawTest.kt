package com.obnetec.umind.shape

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import com.obnetec.umind.serialization.SerPaint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapeDrawTest {

    private val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(bitmap)

    private fun pen(width: Float = 4f) = SerPaint().apply {
        color = Color.RED
        strokeWidth = width
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private fun inked(): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.count { Color.alpha(it) != 0 }
    }

    /** Down at (100,100), a move, up at (300,260), drawing as the board's shape tool does. */
    private fun drag(shape: BaseShape, paint: SerPaint) {
        shape.setCurrent(100f, 100f, MotionEvent.ACTION_DOWN, 1f)
        shape.setCurrent(200f, 180f, MotionEvent.ACTION_MOVE, 1f)
        shape.draw(canvas, paint)
        shape.setCurrent(300f, 260f, MotionEvent.ACTION_UP, 1f)
        shape.draw(canvas, paint)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> reload(shape: T): T {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(shape) }.toByteArray()
        return ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as T
    }

    @Test
    fun movedAndScaledOutlinesReloadWhereTheyWere() {
        val makers: List<(SerPaint) -> BaseShape> = listOf(
            { CircleShape(2f, it) }, { TriangleShape(2f, it) }, { DiamondShape(2f, it) }, { HexagonShape(2f, it) },
            { TrapezoidalShape(2f, it) }, { SemiCircleShape(2f, it) }, { ParallelogramsShape(2f, it) })
        for (make in makers) {
            val shape = make(pen())
            drag(shape, pen())
            shape.translate(20f, 10f)
            shape.scale(1.5f, 1.5f, 200f, 180f)
            val before = android.graphics.RectF(shape.getRange())
            val loaded = reload(shape)
            loaded.javaClass.getMethod("deserializationReDraw", Canvas::class.java, BaseShape::class.java).invoke(loaded, canvas, loaded)
            val after = loaded.getRange()
            val name = shape.javaClass.simpleName
            assertEquals(name, before.left, after.left, 0.5f)
            assertEquals(name, before.bottom, after.bottom, 0.5f)
            assertEquals(name, Color.RED, loaded.cPaint.color)
        }
    }

    @Test
    fun movedRotatedSolidReloadsWhereItWas() {
        val shape = Cubic3DShape(2f, pen())
        drag(shape, pen())
        shape.translate(20f, 10f)
        shape.scale(1.5f, 1.5f, 200f, 180f)
        shape.setRotate(30f, 200f, 180f)
        val before = shape.getRange().let { android.graphics.RectF(it) }

        val loaded = reload(shape)
        bitmap.eraseColor(Color.TRANSPARENT)
        loaded.deserializationReDraw(canvas, loaded)
        val after = loaded.getRange()
        assertEquals(before.left, after.left, 0.5f)
        assertEquals(before.top, after.top, 0.5f)
        assertEquals(before.right, after.right, 0.5f)
        assertEquals(before.bottom, after.bottom, 0.5f)
        assertEquals(Color.RED, loaded.cPaint.color)
        assertTrue(inked() > 100)

        // A copy moved aside reloads where the copy was.
        val copy = shape.clone() as Cubic3DShape
        copy.translate(150f, 150f)
        val copyBefore = android.graphics.RectF(copy.getRange())
        val copyLoaded = reload(copy)
        copyLoaded.deserializationReDraw(canvas, copyLoaded)
        assertEquals(copyBefore.left, copyLoaded.getRange().left, 0.5f)
        assertEquals(copyBefore.bottom, copyLoaded.getRange().bottom, 0.5f)
    }
}
