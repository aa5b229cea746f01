package com.obnetec.umind.serialization

import android.graphics.Canvas
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.Rectangle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** A saved page (shapes in a HashMap, Java serialization) reads back with its points, colour and width. */
@RunWith(RobolectricTestRunner::class)
class PageShapesRoundTripTest {
    @Test
    fun strokeAndRectangleReadBackEqual() {
        val paint = SerPaint().apply { color = Color.BLUE; strokeWidth = 7f }
        val curv = NewCurv(2f, paint)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        curv.setCurrent(10f, 10f, MotionEvent.ACTION_DOWN, 1f)
        curv.setCurrent(40f, 30f, MotionEvent.ACTION_MOVE, 1f)
        curv.setCurrent(80f, 60f, MotionEvent.ACTION_UP, 1f)
        curv.baleDraw(canvas, paint)
        val rect = Rectangle(2f, paint)
        rect.setCurrent(20f, 20f, MotionEvent.ACTION_DOWN, 1f)
        rect.setCurrent(120f, 90f, MotionEvent.ACTION_UP, 1f)
        rect.draw(canvas, paint)
        val page = hashMapOf(0 to arrayListOf<BaseShape>(curv, rect))
        val out = ByteArrayOutputStream()
        ObjectOutputStream(out).use { it.writeObject(page) }
        @Suppress("UNCHECKED_CAST")
        val back = ObjectInputStream(ByteArrayInputStream(out.toByteArray())).use { it.readObject() } as HashMap<Int, ArrayList<BaseShape>>
        val c = back[0]!![0] as NewCurv
        assertEquals(curv.mPath.pathPoints.size, c.mPath.pathPoints.size)
        assertArrayEquals(floatArrayOf(10f, 10f, 80f, 60f), c.mPath.pathPointRange, 0f)
        assertEquals(Color.BLUE, c.cPaint.color)
        assertEquals(7f, c.cPaint.strokeWidth, 0f)
        val r = back[0]!![1] as Rectangle
        assertArrayEquals(floatArrayOf(20f, 20f, 120f, 90f), r.mPath.pathPointRange, 0f)
        assertEquals(120f, r.current.x, 0f)
        assertEquals(20f, r.start.y, 0f)
    }
}
