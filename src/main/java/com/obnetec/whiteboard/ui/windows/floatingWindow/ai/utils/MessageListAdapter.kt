/*
 * Lists chat messages in a RecyclerView: a ListAdapter uses MessageDiffCallback to compare
 * submitted lists, and every row is one MessageViewHolder over FloatingAiChatMessageBinding.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.obnetec.whiteboard.databinding.FloatingAiChatMessageBinding
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon

/**
 * 消息列表适配器
 *
 */
class MessageListAdapter : ListAdapter<MessageCommon, MessageViewHolder>(MessageDiffCallback()) {

    /**
     * Inflated with attachToParent false, since the RecyclerView attaches the row itself; there is
     * a single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val binding = FloatingAiChatMessageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return MessageViewHolder(binding)
    }

    /**
     * The holder renders whichever message is at this position of the current list.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
