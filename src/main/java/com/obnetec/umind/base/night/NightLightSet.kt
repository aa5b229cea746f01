package com.obnetec.umind.base.night

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.obnetec.umind.App

/**
 * Light/dark theme of the app. The choice is kept in the preferences and applied through
 * AppCompat's night mode, which recreates or reconfigures the activities.
 */
object NightLightSet {
    private const val PREFS = "night_light_set"
    private const val KEY = "night_mode"

    private val prefs get() = App.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    init {
        val saved = prefs.getString(KEY, null)
        if (saved != null) apply(NightMode.valueOf(saved))
    }

    fun isNightMode(): Boolean = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES

    fun setNightMode(mode: NightMode) {
        prefs.edit().putString(KEY, mode.name).apply()
        apply(mode)
    }

    private fun apply(mode: NightMode) {
        AppCompatDelegate.setDefaultNightMode(
            if (mode == NightMode.NIGHT) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
