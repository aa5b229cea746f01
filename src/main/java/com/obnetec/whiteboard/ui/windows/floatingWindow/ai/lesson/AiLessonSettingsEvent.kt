/*
 * Pairs one lesson setting with its chosen value as a string.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

data class AiLessonSettingsEvent(val setting: LessonSettings, val value: String)
