/*
 * Lists the lesson settings, each tied to a placeholder key wrapped in double hashes, which
 * toString returns in place of the constant's name.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

enum class LessonSettings(val key: String) {
    TEACHER_NAME("##TeacherName##"),
    SUBJECT("##Subject##"),
    TOPIC("##Topic##"),
    LANGUAGE("##Language##"),
    LESSON_TIME("##LessonTime##"),
    GRADE("##Grade##"),
    DESIRE_OUTCOME("##DesireOutcome##"),
    LESSON_STRUCTURE("##LessonStructure##"),
    STANDARDS("##Standards##"),

    TOTAL_PAGE("##TotalPage##"),
    IMAGE_COUNT("##ImageCount##"),
    INCLUDE_VIDEO("##IncludeVideo##"),
    INCLUDE_IMAGE("##IncludeImage##"),
    INCLUDE_QUIZ("##IncludeQuiz##"),
    INCLUDE_VOTE("##IncludeVote##"),
    GENERATE_NEW("##GenerateNew##");


    /**
     * Returning the key means string templates and concatenation insert the placeholder, such as
     * ##Topic##, not TOPIC.
     */
    override fun toString(): String {
        return key
    }
}
