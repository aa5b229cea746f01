/*
 * Shows a small fixed-size popup listing translation languages from TranslatePanel.vm.languageList
 * and reports the tapped LanguageInfo through onClick. The list is seeded from the LiveData's
 * current value at construction, then replaced by each later non-empty emission while
 * TranslatePanel.onwer is alive. Tapping a language of type Not also redraws that row as
 * Downloading.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.obnetec.umind.databinding.DialogShapeActionTranslationChooseLangBinding
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.translate.LanguageInfo
import com.obnetec.umind.translate.LanguageType

class ShapeActionChooseLang(
    val context: Context
) : PopupWindow(context) {

    var onClick: ((LanguageInfo) -> Unit)? = null
    private val binding =
        DialogShapeActionTranslationChooseLangBinding.inflate(
            LayoutInflater.from(context),
            null,
            false
        )
    private val adapter = TranslationLangAdapter()
    /**
     * The last language list received. The Downloading mark is applied only to a copy sent to the
     * adapter, so items keeps the original entry until the next emission replaces it.
     */
    private val items = mutableListOf<LanguageInfo>()

    init {
        isFocusable = true
        isOutsideTouchable = true
        setWidth(98.getDp)
        height = 202.getDp
        contentView = binding.root
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    private fun initView() {
        binding.listView.adapter = adapter
        adapter.onClick = { item ->
            onClick?.invoke(item)
            // A language without a downloaded model is shown as downloading once clicked
            if (item.type == LanguageType.Not) {
                val items1 = items.map { info ->
                    if (info.lang.code == item.lang.code) {
                        info.copy(item.lang, LanguageType.Downloading)
                    } else {
                        info
                    }
                }
                adapter.submitList(items1)
            }
        }
        TranslatePanel.vm?.languageList?.value?.let {
            items.addAll(it)
        }
        // A copy is submitted so that later clear and addAll calls on items never change a list
        // the adapter already holds.
        adapter.submitList(items.toList())
        // With no owner, initView returns here and the popup keeps only the initial snapshot.
        TranslatePanel.vm?.languageList?.observe(TranslatePanel.onwer ?: return) {
            if (it.isNotEmpty()) {
                items.clear()
                items.addAll(it)
                adapter.submitList(items.toList())
            }
        }
    }

    fun showDialog(view: View, rect: Rect) {
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + 8.getDp)
    }
}
