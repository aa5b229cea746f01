/*
 * Stores a chosen position into each candidate list, plus the topic text, and toAiMessageContent
 * turns them into the quiz prompt. The get methods only store a position. Every position starts at
 * 0, so by default the first entry of each list is used.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

/**
 * The quiz form: the candidate lists of each setting, the chosen positions and the topic text.
 */
class GenerateQAData {
    val subjectList = listOf("Mathematics", "Physics", "Chemistry", "Biology", "Chinese", "English", "History", "Geography")
    val levelList = listOf("Easy", "Medium", "Hard")
    val gradeList = (1..12).map { "Grade $it" }
    val languageList = listOf("English", "Chinese", "Spanish", "French", "German")
    /**
     * These strings go verbatim into the prompt twice, as the quantity and as the array length
     * asked for.
     */
    val quantityList = listOf("1", "3", "5", "10")
    /**
     * dropLast(1) leaves "Mixed" out of the types allowed per item, so each question names a
     * concrete type; lowercased, these match AnswerPreviewView's card types.
     */
    val questionTypeList = listOf("Single Choice", "Multiple Choice", "True or False", "Fill in the Blank", "Essay", "Mixed")

    var content: String = ""
    private var subject = 0
    private var level = 0
    private var grade = 0
    private var language = 0
    private var quantity = 0
    private var questionType = 0

    /**
     * Positions are not checked here; one past the end of its list throws later in
     * toAiMessageContent.
     */
    fun getSubject(pos: Int) { subject = pos }
    fun getLevel(pos: Int) { level = pos }
    fun getGrade(pos: Int) { grade = pos }
    fun getLanguage(pos: Int) { language = pos }
    fun getQuantity(pos: Int) { quantity = pos }
    fun getQuestionType(pos: Int) { questionType = pos }

    /**
     * The quiz request sent to the AI.
     */
    fun toAiMessageContent(): String = """
        Quiz request
        Topic: $content
        Subject: ${subjectList[subject]}
        Level: ${levelList[level]}
        Grade: ${gradeList[grade]}
        Language: ${languageList[language]}
        Quantity: ${quantityList[quantity]}
        Question type: ${questionTypeList[questionType]}
        Write the questions in the language above. Reply with only a JSON array of ${quantityList[quantity]} items, each
        {"type": one of ${questionTypeList.dropLast(1)}, "topic": the question, "options": the choices
        (empty for Fill in the Blank and Essay), "correctAnswer": the answer, "answerProcess": how to get it}.
    """.trimIndent()
}
