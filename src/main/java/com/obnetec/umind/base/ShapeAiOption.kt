/*
 * Lists the AI actions offered for a selection. The string given to each constant is only a
 * constructor parameter, not a stored property, so code reads the constant itself.
 */
package com.obnetec.umind.base

/**
 * 选择框选内容后出现的Ai功能选项
 */
enum class ShapeAiOption(id: String) {
    ID_SUMMARY_IMAGE("summary_image"),
    ID_GENERATE_QUIZ("generate_quiz"),
    ID_GENERATE_LESSON_PLAN("generate_lesson_plan"),
    ID_GENERATE_MIND_MAP("generate_mind_map"),
    ID_GENERATE_FORM("generate_form"),
    ID_AI_CONVERSATION("ai_conversation"),
    ID_FORMULA_EXPLAIN("formula_explain"),
    ID_REVIEW_HOMEWORK("review_homework"),
    ID_EXPLAIN_THIS("explain_this")
}
