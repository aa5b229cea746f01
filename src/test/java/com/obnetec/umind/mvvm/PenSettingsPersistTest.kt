package com.obnetec.umind.mvvm

import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.common.PenType
import com.obnetec.umind.mvvm.vm.PenManagerKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pen settings are kept as JSON in the preference pen_info and read back from it after a restart. */
@RunWith(RobolectricTestRunner::class)
class PenSettingsPersistTest {

    @Test
    fun thickMarkerSettingsAndTouchRangesReadBackFromPreferences() {
        val status = PenManagerKit.getPenDataInfo().apply {
            penCategory = PenCategory.TYPE_MAKER
            penType = PenType.TYPE_THICK
        }
        PenManagerKit.setPenDataInfo(status)
        PenManagerKit.setPenDataInfo(PenManagerKit.getPenDataInfo().apply {
            thickColor = 0xFF00FF00.toInt()
            size = 11f
            alphe = 128f
        })
        PenManagerKit.upDateTouchRange(5f, 25f, PenType.TYPE_THICK)

        val saved = PenManagerKit.getSaveInfo()!!
        assertEquals(PenCategory.TYPE_MAKER, saved.penCategory)
        assertEquals(PenType.TYPE_THICK, saved.penType)
        assertEquals(0xFF00FF00.toInt(), saved.makerThickPen.color)
        assertEquals(11f, saved.makerThickPen.size, 0f)
        assertEquals(128f, saved.makerThickPen.alpha, 0f)
        assertEquals(25f, saved.touchRange.baseMaxThickPenRange, 0f)
        assertTrue(saved.touchRange.eraserRange > 25f)
        assertEquals(13, saved.getShapeType())
    }
}
