/*
 * Checks board shapes under transforms (translate, scale, rotate, mirror), clone and Java
 * serialization, using Robolectric's native graphics so draw calls really render into an 800 x 600
 * bitmap canvas. The reload helper sends a shape through an in-memory ObjectOutputStream and reads
 * it back as a new instance holding only its serialized state. A test then either calls
 * deserializationReDraw to rebuild the drawing, or reads the stored matrix values, and checks
 * ranges, points or segment lists against the shape before reload.
 */
package com.obnetec.umind.shape

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.obnetec.umind.manager.select.actionmenu.FormulaInfo
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPointF
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.pressurebrush.PressureBrush
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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
class ShapeTransformTest {

    private val canvas = Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888))

    private fun pen() = SerPaint().apply {
        color = Color.BLUE
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> reload(shape: T): T {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(shape) }.toByteArray()
        return ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as T
    }

    @Test
    fun textFormulaAndBitmapShapesTransformAndCopy() {
        // The box is 40 tall, but the range height is expected to follow the text size of 32
        // rather than the box.
        val text = TextEditShape("hello", SerRectF().apply { set(100f, 100f, 300f, 140f) }, 32f, pen())
        text.draw(canvas, pen())
        assertEquals(32f, text.getRange().height(), 0.01f)
        // Traced: translate moves left from 100 to 150, and scaling by 2 about x = 150 keeps it
        // there ((150 − 150) × 2 + 150), while the height doubles from 32 to 64.
        text.translate(50f, 0f)
        text.scale(2f, 2f, 150f, 100f)
        text.draw(canvas, pen())
        assertEquals(150f, text.getRange().left, 0.01f)
        assertEquals(64f, text.getRange().height(), 0.01f)
        assertEquals("hello", (text.clone() as TextEditShape).aiText)

        val image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        // The 100 x 50 image is placed at (10, 20) by its matrix, and the points give the same
        // corners, (10, 20) to (110, 70).
        val bitmapShape = BitmapShape(image, SerMatrix().apply { postTranslate(10f, 20f) })
        bitmapShape.setPoints(10f, 20f, 110f, 70f)
        bitmapShape.translate(5f, 5f)
        bitmapShape.scale(2f, 2f, 15f, 75f, false)
        bitmapShape.setRotate(90f, 115f, 50f)
        bitmapShape.mirror(true, 0f, 0f)
        // Copied before reload, so the later size checks compare against the state the transforms
        // left.
        val moved = RectF(bitmapShape.getRange())
        // scaled about the origin, the outline stays on the picture
        val atOrigin = BitmapShape(image, SerMatrix().apply { postTranslate(10f, 20f) }).apply { setPoints(10f, 20f, 110f, 70f) }
        atOrigin.scale(2f, 2f, 0f, 0f)
        // The four values points[0..3] are read as left, top, right and bottom, and must equal the
        // range after the scale about the origin.
        assertEquals(RectF(atOrigin.getRange()), RectF(atOrigin.points[0], atOrigin.points[1], atOrigin.points[2], atOrigin.points[3]))
        // A reload restores the image matrix from mImageMatrix.
        val loaded = reload(bitmapShape)
        // mImageMatrix holds the nine matrix values that setValues takes back. They must match
        // cacheMatrix within 0.001.
        val restored = SerMatrix().apply { setValues(loaded.mImageMatrix) }
        val values = FloatArray(9).also { bitmapShape.cacheMatrix.getValues(it) }
        assertArrayEquals(values, FloatArray(9).also { restored.getValues(it) }, 0.001f)
        // The image's own 100 x 50 rect is mapped through the restored matrix. Only its width and
        // height are compared to the range, within 1 px, not its position.
        val reloadedRect = RectF(0f, 0f, 100f, 50f).also { restored.mapRect(it) }
        assertEquals(moved.width(), reloadedRect.width(), 1f)
        assertEquals(moved.height(), reloadedRect.height(), 1f)

        val formula = FormulaShape(FormulaInfo("x^2", image, Color.BLACK, 32f), SerMatrix())
        formula.initLocation(200f, 200f)
        val copy = formula.clone() as FormulaShape
        copy.mirror(false, 0f, 0f)
        copy.scale(2f, 2f, 200f, 250f, false)
        // The asserts expect left to stay at 200, because the scale centre's x is 200, and right
        // to become 400, that is 200 + 2 × 100, the image's width.
        assertEquals(200f, copy.points[0]!!, 0.01f)
        assertEquals(400f, copy.points[2]!!, 0.01f)
    }

    @Test
    fun setStartKeepsTheGivenPoint() {
        val shape = Rectangle(2f, pen())
        shape.setCurrent(10f, 10f, MotionEvent.ACTION_DOWN, 1f)
        val start = SerPointF().apply { set(40f, 50f) }
        // The start is set from a separate point after ACTION_DOWN. The later MOVE must not change
        // it, and assertNotSame shows that start and current are different objects.
        shape.setStart(start)
        shape.setCurrent(90f, 90f, MotionEvent.ACTION_MOVE, 1f)
        assertEquals(40f, shape.start.x, 0f)
        assertEquals(50f, shape.start.y, 0f)
        assertNotSame(shape.start, shape.current)
    }

    @Test
    fun scaledProtractorAndCopiedCompassKeepTheirCentre() {
        val data = ProtractorTextData("45.0°", 200f, 200f, 0f, 45f, 80f, 120f)
        val protractor = ProtractorShape(data, pen())
        protractor.drawLine()
        protractor.scale(2f, 2f, 100f, 100f)
        // Built from the same data object after the first protractor was scaled, so the expected
        // arc at 300 shows that the scale wrote the new centre into that shared data.
        val rebuilt = ProtractorShape(data, pen()).apply { drawLine() }
        val arc = RectF().also { rebuilt.mPath.computeBounds(it, false) }
        // The centre (200,200) scaled about (100,100) is (300,300): the edges start there.
        assertEquals(300f, arc.left, 0.5f)
        assertEquals(300f, arc.top, 0.5f)

        val compass = CompassesShape(2f, pen())
        compass.setPointAndAngle(PointF(300f, 250f), 100f, 0f, 90f)
        compass.draw(canvas, pen())
        // The clone goes through a serialization round trip and is redrawn from its stored state.
        // Its range must then not reach left of 250 or above 200.
        val copy = reload(compass.clone() as CompassesShape)
        copy.deserializationReDraw(canvas, copy)
        val bounds = copy.getRange()
        assertTrue("$bounds", bounds.left >= 250f && bounds.top >= 200f)
    }

    @Test
    fun mirroredAndTurnedShapesReloadWhereTheyWereLeft() {
        // A reload fits the rebuilt outline into the stored box, so the box has to follow each turn.
        val triangle = TriangleShape(2f, pen())
        triangle.setCurrent(100f, 100f, MotionEvent.ACTION_DOWN, 1f)
        triangle.setCurrent(200f, 200f, MotionEvent.ACTION_MOVE, 1f)
        triangle.draw(canvas, pen())
        // The box spans x 100 to 200, and the expected left of 400 is 300 + (300 − 200), a flip
        // about x = 300 kept through reload.
        triangle.mirror(false, 300f, 150f)
        val mirrored = reload(triangle).also { it.deserializationReDraw(canvas, it) }
        assertEquals(400f, mirrored.getRange().left, 2f)

        val circle = CircleShape(2f, pen())
        circle.setCurrent(100f, 100f, MotionEvent.ACTION_DOWN, 1f)
        circle.setCurrent(200f, 200f, MotionEvent.ACTION_MOVE, 1f)
        circle.draw(canvas, pen())
        // The circle's centre (150, 150), turned 180° about (300, 300), lands at (450, 450).
        circle.setRotate(180f, 300f, 300f)
        val turned = reload(circle).also { it.deserializationReDraw(canvas, it) }
        assertEquals(450f, turned.getRange().centerX(), 2f)
        assertEquals(450f, turned.getRange().centerY(), 2f)
    }

    @Test
    fun aTappedPressureDotReloads() {
        val dot = PressureBrush(2f, pen())
        // A single ACTION_DOWN with no MOVE, then a draw. The test passes if reload and redraw of
        // this one-point stroke do not throw.
        dot.setCurrent(100f, 100f, MotionEvent.ACTION_DOWN, 0.5f)
        dot.draw(canvas, pen())
        val loaded = reload(dot)
        loaded.deserializationReDraw(canvas, loaded)
    }

    @Test
    fun replayedStrokesRebuildTheSameSegments() {
        val brush = PressureBrush(2f, pen())
        // Seven points 15 px apart along y = 300, with pressure rising from 0.5 to 0.8, drawn
        // after each point except the first.
        for (i in 0..6) {
            brush.setCurrent(20f + i * 15, 300f, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, 0.5f + i * 0.05f)
            if (i > 0) brush.draw(canvas, pen())
        }
        val segments = brush.drawPathList.size
        // Replayed from its points, as a page reload does.
        val points = ArrayList(brush.mPath.pathPoints)
        val pressures = ArrayList(brush.mPath.pathPointsPressure)
        // The start flag and the path are reset so the replay begins like a fresh stroke. The
        // codes 0 and 2 used below are MotionEvent ACTION_DOWN and ACTION_MOVE.
        brush.setStart(false)
        brush.mPath = SerPath()
        points.forEachIndexed { i, p ->
            brush.setCurrent(p[0], p[1], if (i == 0) 0 else 2, pressures[i])
            if (i != 0) brush.draw(canvas, pen())
        }
        assertEquals(segments, brush.drawPathList.size)

        val writing = NewCurvHandWriting(2f, pen())
        for (i in 0..8) {
            // x = 20 + 4i², so the gaps grow by 4(2i − 1), from 4 px to 60 px between the last two
            // points. The ninth point, i = 8, is ACTION_UP (1).
            writing.setCurrent(20f + i * i * 4f, 400f, if (i == 0) 0 else if (i == 8) 1 else 2, 1f)
            if (i > 0) writing.draw(canvas, pen())
        }
        val again = NewCurvHandWriting(2f, writing.cPaint)
        writing.mPath.pathPoints.forEachIndexed { i, p ->
            again.setCurrent(p[0], p[1], if (i == 0) 0 else if (i == 8) 1 else 2, 1f)
            // The replay draws with a null canvas and the first shape's paint. Only the resulting
            // segment widths are compared.
            if (i > 0) again.draw(null, writing.cPaint)
        }
        val widths = writing.drawPathAndPaintList.map { it.paint.strokeWidth }
        assertEquals(widths, again.drawPathAndPaintList.map { it.paint.strokeWidth })
        // Faster (longer) segments come out thinner.
        assertTrue("$widths", widths.first() > widths.last())
    }
}
