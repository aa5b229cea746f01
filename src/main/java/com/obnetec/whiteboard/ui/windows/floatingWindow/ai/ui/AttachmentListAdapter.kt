/*
 * Keeps the pending attachments in memory and shows one row per file. Images get a Glide thumbnail
 * and other files a file icon. Each add, remove or clear reports the new count to onDataChange.
 * fetchAndCleanAttachments passes on the URIs and empties the list in one call.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnetec.umind.ktx.getMyMimeType
import com.obnetec.whiteboard.R

/**
 * The attachments of the message being written: a thumbnail each, with a button that removes it.
 */
class AttachmentListAdapter(private val context: Context) : RecyclerView.Adapter<AttachmentListAdapter.AttachmentViewHolder>() {

    /**
     * Changed only through these methods, so the adapter notifications always match its contents.
     */
    private val items = mutableListOf<AttachmentData>()
    private var onDataChange: ((Int) -> Unit)? = null

    class AttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val close: View = view.findViewById(R.id.close_bu)
    }

    fun setOnDataChangeListener(listener: (size: Int) -> Unit) {
        onDataChange = listener
    }

    fun addItem(item: AttachmentData) {
        items.add(item)
        notifyItemInserted(items.size - 1)
        onDataChange?.invoke(items.size)
    }

    /** Hands the attached files over and empties the list. */
    fun fetchAndCleanAttachments(callback: (List<Uri>) -> Unit) {
        // The URIs are mapped into a new list before clean() empties items, so the callback still
        // gets them.
        val uris = items.map { it.uri }
        clean()
        callback(uris)
    }

    fun clean() {
        items.clear()
        notifyDataSetChanged()
        onDataChange?.invoke(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.floating_ai_attachment, parent, false))

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val uri = items[position].uri
        // Only a MIME type starting with "image/" loads a thumbnail; a null or other type shows
        // the file icon.
        if (uri.getMyMimeType()?.startsWith("image/") == true) {
            Glide.with(context).load(uri).into(holder.icon)
        } else {
            holder.icon.setImageResource(com.obnetec.umind.R.drawable.ic_whiteboard_file)
        }
        holder.close.setOnClickListener {
            // The position is read at click time because earlier removals shift rows; NO_POSITION,
            // during a pending layout update, is ignored.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            items.removeAt(index)
            notifyItemRemoved(index)
            onDataChange?.invoke(items.size)
        }
    }

    override fun getItemCount() = items.size
}
