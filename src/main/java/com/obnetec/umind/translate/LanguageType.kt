package com.obnetec.umind.translate

/** Whether a language's translation model is on the device. */
enum class LanguageType {
    Not, Downloading, Downloaded
}
