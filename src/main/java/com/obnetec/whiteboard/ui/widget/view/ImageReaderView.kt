/*
 * Inflates a layout with an image and an exit button into this frame. setImageUrl loads the
 * address into the image with Glide, and setOnClickExit passes this overlay to the callback so it
 * can be removed.
 */
package com.obnetec.whiteboard.ui.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obnetec.whiteboard.R

/** Shows one picture over the board until its exit button is pressed. */
class ImageReaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val image: ImageView

    init {
        tag = ImageReaderView::class.simpleName
        LayoutInflater.from(context).inflate(R.layout.layout_image_view, this, true)
        image = findViewById(R.id.image)
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        findViewById<View>(R.id.exit).setOnClickListener { onExit(this) }
    }

    fun setImageUrl(url: String) {
        // A new load into the same ImageView replaces the earlier request.
        Glide.with(this).load(url).into(image)
    }
}
