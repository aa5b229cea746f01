package com.obnetec.umind.serialization

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** A saved page is plain Java serialization of what its shapes hold: it must read back equal. */
@RunWith(RobolectricTestRunner::class)
class SerializationRoundTripTest {

    @Suppress("UNCHECKED_CAST")
    private fun <T> roundTrip(value: T): T {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as T
    }

    @Test
    fun pageOfStrokeDataReadsBackEqual() {
        val paint = SerPaint().apply {
            color = Color.RED
            strokeWidth = 6f
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        val path = SerPath().apply {
            addPathPoints(floatArrayOf(10f, 20f))
            addPathPoints(floatArrayOf(30f, 40f))
            addPathPoints(floatArrayOf(50f, 20f))
        }
        val start = SerPointF().apply { set(3f, 4f) }
        val range = SerRectF().apply { set(1f, 2f, 3f, 4f) }
        val matrix = SerMatrix().apply { setScale(2f, 3f) }
        val page = hashMapOf(1 to arrayListOf<Any>(paint, path, start, range, matrix))

        val back = roundTrip(page)[1]!!
        val p = back[0] as SerPaint
        assertEquals(Color.RED, p.color)
        assertEquals(6f, p.strokeWidth, 0f)
        assertEquals(Paint.Style.STROKE, p.style)
        assertEquals(Paint.Cap.ROUND, p.strokeCap)
        val loadedPath = back[1] as SerPath
        assertArrayEquals(floatArrayOf(10f, 20f, 50f, 20f), loadedPath.pathPointRange, 0f)
        loadedPath.loadPathPointsAsQuadTo()
        val bounds = RectF().also { loadedPath.computeBounds(it, true) }
        assertEquals(10f, bounds.left, 0f)
        assertEquals(50f, bounds.right, 0f)
        val point = back[2] as SerPointF
        assertEquals(3f, point.x, 0f)
        assertEquals(4f, point.y, 0f)
        val rect = back[3] as SerRectF
        rect.reRectF()
        assertEquals(RectF(1f, 2f, 3f, 4f), RectF(rect))
        val values = FloatArray(9).also { (back[4] as SerMatrix).getValues(it) }
        assertEquals(2f, values[0], 0f)
        assertEquals(3f, values[4], 0f)
    }
}
