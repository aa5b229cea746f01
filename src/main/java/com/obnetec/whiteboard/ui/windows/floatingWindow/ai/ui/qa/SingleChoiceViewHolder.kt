/*
 * Shows a single-choice question: bind fills the question, puts data.options in optionsContainer
 * through a fresh OptionsAdapter, and writes the answer and solution, which are shown only when
 * isShowAnswer is true.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.view.View
import com.obnetec.whiteboard.databinding.LayoutAnswerSingleChoiceViewBinding

/**
 *
 * 单选题
 * */
class SingleChoiceViewHolder(val binding : LayoutAnswerSingleChoiceViewBinding) : BaseQuestionViewHolder(binding.root) {

    override fun bind(data: TopicData) {
        // 单选题
        binding.includeTopic.tvTopic.text = data.topic

        // 选项
        binding.optionsContainer.apply {
            // A fresh adapter per bind keeps each topic's options apart from those of any earlier
            // topic.
            val optionAdapter = OptionsAdapter()
            this.adapter = optionAdapter
            // The list is submitted after the adapter is attached to the container.
            optionAdapter.submitList(data.options)
        }

        // 标准答案
        binding.includeCorrectAnswer.tvCorrectAnswer.text = data.correctAnswer

        // 解题过程
        binding.includeCorrectAnswer.tvAnalysis.text = data.answerProcess

        // 是否显示答案
        binding.includeCorrectAnswer.root.visibility = if (data.isShowAnswer) View.VISIBLE else View.GONE
    }
}
