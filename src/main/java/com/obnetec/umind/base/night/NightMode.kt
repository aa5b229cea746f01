package com.obnetec.umind.base.night

/** The app's two themes. */
enum class NightMode {
    LIGHT,
    NIGHT
}
