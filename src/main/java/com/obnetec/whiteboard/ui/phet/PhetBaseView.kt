package com.obnetec.whiteboard.ui.phet

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.courseware.view.CoursewareListWebView
import org.greenrobot.eventbus.EventBus

/**
 * The PhET simulation list over the board; a simulation picked on it opens in a window of its own,
 * the exit button posts PhetAction(false).
 */
@SuppressLint("SetJavaScriptEnabled")
class PhetBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        tag = PhetBaseView::class.java.simpleName
        LayoutInflater.from(context).inflate(R.layout.layout_phet_main, this, true)
        val web = findViewById<WebView>(R.id.phet_view)
        web.settings.javaScriptEnabled = true
        web.loadUrl(CoursewareListWebView.COURESEWARE_PHET)
        findViewById<View>(R.id.exit).setOnClickListener {
            EventBus.getDefault().post(MessageEvent.PhetAction(false))
        }
    }
}
