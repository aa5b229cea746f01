/*
 * Shows a fill-in-the-blank question: bind writes the question, the reference answer and the
 * solution process from TopicData, then shows the answer block only when isShowAnswer is true.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.view.View
import com.obnetec.whiteboard.databinding.LayoutAnswerFillInTheBlankViewBinding

/**
 *
 * 填空题
 * */
class FillInTheBlankViewHolder(val binding : LayoutAnswerFillInTheBlankViewBinding) :
    BaseQuestionViewHolder(binding.root) {
    override fun bind(data: TopicData) {
        // 填空题
        binding.includeTopic.tvTopic.text = data.topic

        // 标准答案
        binding.includeCorrectAnswer.tvCorrectAnswer.text = data.correctAnswer

        // 解题过程
        binding.includeCorrectAnswer.tvAnalysis.text = data.answerProcess

        // Set on every bind, in both directions, so an earlier topic's visibility is never left
        // behind.
        binding.includeCorrectAnswer.root.visibility = if (data.isShowAnswer) View.VISIBLE else View.GONE
    }
}
