/*
 * Base of the quiz cards; AnswerPreviewView's adapter hands each card its TopicData through bind.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A quiz question card.
 */
abstract class BaseQuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: TopicData)
}
