package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import androidx.recyclerview.widget.DiffUtil
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon

/**
 * A message is the same row when its id is; streamed snapshots share one content object, so the
 * text and state are compared as well as the object.
 */
class MessageDiffCallback : DiffUtil.ItemCallback<MessageCommon>() {
    override fun areItemsTheSame(oldItem: MessageCommon, newItem: MessageCommon) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: MessageCommon, newItem: MessageCommon) =
        oldItem.status == newItem.status && oldItem.timestamp == newItem.timestamp &&
            oldItem.content.getFullContent() == newItem.content.getFullContent()
}
