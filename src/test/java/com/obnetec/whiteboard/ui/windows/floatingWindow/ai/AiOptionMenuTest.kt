package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.base.AiMenuItemsModel
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.base.ShapeAiOption
import com.obnetec.umind.events.AiEventOption
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.ktx.getMyMimeType
import java.net.URL
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiOptionMenuTest {
    val events = mutableListOf<AiEventShapeOption>()

    @Subscribe
    fun onEvent(event: AiEventShapeOption) {
        events.add(event)
    }

    @Test
    fun windowSnapshotIsUploadedAndSentEachTimeTheMenuIsUsed() {
        AiStandin.start()
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val anchor = FrameLayout(activity).also { activity.setContentView(it) }
        val snapshot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val menu = AiOptionMenu(activity)
        menu.aiFetchBitmap = { snapshot }
        menu.submitMenuItems(listOf(AiMenuItemsModel(ShapeAiOption.ID_EXPLAIN_THIS, "Explain This")))

        repeat(2) { round ->
            menu.showDialog(anchor, Direction.UP, 10)
            val list = menu.contentView.findViewById<RecyclerView>(com.obnetec.umind.R.id.menu_list)
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 400, 400)
            Thread.sleep(1100) // a menu row takes a tap only a second after it is shown
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (events.size > round) break
                Thread.sleep(50)
            }
            assertEquals(round + 1, events.size)
            shadowOf(Looper.getMainLooper()).idle()
        }
        EventBus.getDefault().unregister(this)

        val event = events.last()
        assertEquals(AiEventOption.SEND_DIRECTLY, event.type)
        assertEquals(AiModel.QWEN_OMINI, event.aiModel)
        assertEquals("image/png", event.uris.single().getMyMimeType())
        val uploaded = URL(event.uris.single().toString()).readBytes()
        assertTrue(uploaded.copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
    }
}
