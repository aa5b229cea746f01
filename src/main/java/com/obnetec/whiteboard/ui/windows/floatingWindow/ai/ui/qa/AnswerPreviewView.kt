/*
 * Lists the generated quiz questions in a RecyclerView and picks a card layout for each from its
 * type string. The answer button toggles every question at once: it sets isShowAnswer on the
 * shared TopicData objects and rebinds all rows. setData replaces the list, and the exit button is
 * delegated to the owner.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.databinding.LayoutAnswerEssayQuestionViewBinding
import com.obnetec.whiteboard.databinding.LayoutAnswerFillInTheBlankViewBinding
import com.obnetec.whiteboard.databinding.LayoutAnswerMultipleChoiceViewBinding
import com.obnetec.whiteboard.databinding.LayoutAnswerSingleChoiceViewBinding
import com.obnetec.whiteboard.databinding.LayoutAnswerTrueOrFalseViewBinding

/**
 * The generated quiz: one card per question, the answers shown or hidden together.
 */
class AnswerPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val questionAdapter = QuestionAdapter()
    private var onExit: (() -> Unit)? = null
    /**
     * The same list object as questionAdapter.items, so changing a flag here also changes what the
     * adapter binds, and the caller's TopicData objects.
     */
    private var data: List<TopicData> = emptyList()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.floating_ai_qa_answer_preview_main, this, true)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = questionAdapter
        }
        findViewById<TextView>(R.id.btn_exit).setOnClickListener { onExit?.invoke() }
        findViewById<TextView>(R.id.tv_answer).setOnClickListener {
            // If any answer is hidden, all are shown; otherwise all are hidden. With 2 shown and 1
            // hidden, all 3 end up shown. An empty list changes nothing.
            val show = data.any { !it.isShowAnswer }
            data.forEach { it.isShowAnswer = show }
            questionAdapter.notifyDataSetChanged()
        }
    }

    fun setOnExit(listener: () -> Unit) {
        onExit = listener
    }

    fun setData(list: List<TopicData>) {
        data = list
        questionAdapter.items = list
        questionAdapter.notifyDataSetChanged()
    }

    fun setBackGround() {
        background = AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)
    }

    private class QuestionAdapter : RecyclerView.Adapter<BaseQuestionViewHolder>() {
        var items: List<TopicData> = emptyList()

        /**
         * Types are compared in lower case, so "True or False" maps to 2; any unlisted type, such
         * as "single choice", falls back to 0.
         */
        override fun getItemViewType(position: Int): Int = when (items[position].type.lowercase()) {
            "multiple choice" -> 1
            "true or false" -> 2
            "fill in the blank" -> 3
            "essay" -> 4
            else -> 0
        }

        /**
         * Each view type gets its own binding; 0 and any other value use the single-choice card.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseQuestionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> MultipleChoiceViewHolder(LayoutAnswerMultipleChoiceViewBinding.inflate(inflater, parent, false))
                2 -> TrueOrFalseViewViewHolder(LayoutAnswerTrueOrFalseViewBinding.inflate(inflater, parent, false))
                3 -> FillInTheBlankViewHolder(LayoutAnswerFillInTheBlankViewBinding.inflate(inflater, parent, false))
                4 -> EssayQuestionViewHolder(LayoutAnswerEssayQuestionViewBinding.inflate(inflater, parent, false))
                else -> SingleChoiceViewHolder(LayoutAnswerSingleChoiceViewBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: BaseQuestionViewHolder, position: Int) = holder.bind(items[position])

        override fun getItemCount() = items.size
    }
}
