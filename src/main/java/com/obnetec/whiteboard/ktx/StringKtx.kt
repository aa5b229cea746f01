/*
 * Extension functions that classify and parse strings: MP4 URL checks, file path to MIME type to
 * OfficeType, JSON detection and extraction, and loose boolean parsing. path2OfficeType chains
 * path2MimeType into mimetype2OfficeType, and extractJson uses isJson for its fast path and to
 * validate each candidate substring.
 */
package com.obnetec.whiteboard.ktx

import com.obnetec.umind.ktx.mimeType
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.officetool.toFilterIntentType
import java.io.File
import java.util.Stack
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

fun String?.isValidMp4Url(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    val pattern = Pattern.compile("(?i)\\bhttps?://\\S+(?:\\.mp4)\\b")
    val matcher = pattern.matcher(this)
    return matcher.matches()
}

fun String.path2OfficeType(): OfficeType {
    return this.path2MimeType().mimetype2OfficeType()
}
fun String.path2MimeType():String {
    val file = File(this)
    // Extensions are compared exactly, so "A.DWG" skips these branches and goes to mimeType().
    val mimeType = when(file.extension) {
        "dzd" -> "application/umind-dzd"
        "hwp" -> "application/haansofthwp"
        "hwpx" -> "application/haansofthwpx"
        "dwg" -> "application/acad"
        "psd" -> "application/x-photoshop"
        "svg" -> "*/*"
        "tif" -> "*/*"
        else ->  {
            file.mimeType()
        }
    }
    return mimeType
}

fun String.mimetype2OfficeType(): OfficeType {
    // Each test asks whether a filter entry contains this MIME string, and types are tried in a
    // fixed order, so the first matching type wins; an empty string is contained in every entry
    // and resolves to the first type with a non-empty list.
    if (OfficeType.PDF.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.PDF
    }

    if (OfficeType.PPT.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.PPT
    }

    if (OfficeType.Word.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.Word
    }

    if (OfficeType.Excel.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.Excel
    }

    if (OfficeType.XMIND.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.XMIND
    }

    if (OfficeType.DWG.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.DWG
    }

    if (OfficeType.UMIND.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.UMIND
    }

    if (OfficeType.HWP.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.HWP
    }

    if (OfficeType.HWPX.toFilterIntentType().any { it.contains(this, true) }) {
        return OfficeType.HWPX
    }

    //最后才判断视频 音频 图片
    if (this.contains("video", true)) {
        return OfficeType.VIDEO
    }
    if (this.contains("audio", true)) {
        return OfficeType.AUDIO
    }
    if (this.contains("image", true)) {
        return OfficeType.IMAGE
    }
    return OfficeType.UNKNOWN
}

fun String.isJson(): Boolean {
    try {
        when {
            // The first non-blank character picks the parser; any parse exception, or any other
            // first character, yields false.
            this.trimStart().startsWith('{') -> {
                JSONObject(this)  // 验证JSON对象完整性
            }
            this.trimStart().startsWith('[') -> {
                JSONArray(this)   // 验证JSON数组完整性
            }
            else -> return false
        }
        return true
    } catch (e: Exception) {
        return false
    }
}

/**
 * Returns the whole string if it parses, otherwise the longest top-level bracketed substring that
 * parses, or null.
 */
fun String.extractJson(): String? {
    // 快速路径：整个字符串已是合法JSON
    if (isJson()) return this

    val stack = Stack<Int>()
    val ranges = mutableListOf<Pair<Int, Int>>()

    // 单次遍历找到所有JSON括号匹配
    forEachIndexed { i, c ->
        when (c) {
            '{', '[' -> stack.push(i)
            '}', ']' -> if (stack.isNotEmpty()) {
                // A closer pops whatever opener is on top without checking its kind, so "{]" forms
                // a range that isJson later rejects; closers with an empty stack are ignored.
                val start = stack.pop()
                // If an earlier opener never closes, the stack never empties, so "{ x {"a":1}"
                // records no range and yields null.
                if (stack.isEmpty()) {
                    // For "log {"a":1} end" the brace at index 4 closes at 10, giving (4,10) and
                    // the substring {"a":1}.
                    ranges.add(start to i)
                }
            }
        }
    }

    // 按JSON长度降序排序，优先返回最大的JSON子串
    ranges.sortByDescending { it.second - it.first }

    // 验证并返回第一个有效的JSON子串
    return ranges
        .asSequence()
        .map { (start, end) -> substring(start..end) }
        .firstOrNull { it.isJson() }
}

/**
 * 将字符串解析为布尔值
 *
 * 智能识别规则：
 * 1. 首先检查字符串是否包含 "true"（忽略大小写）
 * 2. 如果不包含 "true"，检查是否包含 "false"（忽略大小写）
 * 3. 如果都不包含或不确定，使用标准 Boolean.parseBoolean() 进行解析
 *
 * 示例：
 * - "is_running: true" -> true
 * - "is_running: false" -> false
 * - "error_msg: true" -> true
 * - "status: false" -> false
 * - "TRUE" -> true
 * - "FALSE" -> false
 * - "other" -> false (调用 Boolean.parseBoolean)
 *
 * @return 解析后的布尔值
 */
fun String.toBooleanFlexible(): Boolean {
    // The "true" test runs first, so "false_true" and "untrue" both give true; input reaching the
    // else branch contains no "true", so toBoolean() returns false there.
    return when {
        this.contains("true", ignoreCase = true) -> {
            // 包含 "true"，返回 true
            true
        }
        this.contains("false", ignoreCase = true) -> {
            // 不包含 "true" 但包含 "false"，返回 false
            false
        }
        else -> {
            // 都不包含，使用标准解析
            this.toBoolean()
        }
    }
}
