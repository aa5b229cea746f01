/*
 * Builds the popup action menu for selected text shapes by wiring each button in the bound layout
 * to base-class dialogs or to SelectorShapeManager actions. The search, translate and speech
 * buttons show a highlighted icon while their dialog is open and restore the normal icon through
 * the onExitDialog callback. setListener also decides, once, whether the speech-to-text button is
 * shown.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.speech.SpeechRecognizer
import android.view.View
import android.widget.PopupWindow
import com.obnetec.umind.R
import com.obnetec.umind.databinding.LayoutBaseTextShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel

data class TextShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseTextShapeActionMenuBinding,
    override val width: Int,
    override val height: Int
) : BaseShapeActionMenuView(selectorShapeManager, binding.root, width, height) {
    override fun setListener(popupWindow: PopupWindow) {
        binding.apply {
            // Visibility is fixed when the listeners are set: if the device reports no speech
            // recognition service, the audio button is hidden and its listener below never fires.
            btnAudio.visibility = if (SpeechRecognizer.isRecognitionAvailable(view.context)) View.VISIBLE else View.GONE
            btnColor.setOnClickListener {
                onShowColorPalette(btnColor)
            }
            btnDel.setOnClickListener {
                onClickDelete(popupWindow)
            }
            btnCopy.setThrottleClickListener {
                onClickCopy()
            }
            btnTop.setOnClickListener {
                onTop()
            }
            btnSearch.setOnClickListener {
                // The selected icon is set before the dialog opens, and only the exit callback
                // switches it back.
                binding.btnSearch.setImageResource(R.drawable.ic_shape_action_menu_search_sel)
                onShowSearch(binding.btnSearch,onExitDialog = {
                    binding.btnSearch.setImageResource(R.drawable.ic_shape_action_menu_search)
                })
            }
            btnTextTransform.setOnClickListener {
                selectorShapeManager.onTextTransform()
            }
            btnFontSize.setOnClickListener {
                selectorShapeManager.onShowEditText()
            }
            btnTranslate.setOnClickListener {
                binding.btnTranslate.setImageResource(R.drawable.ic_shape_action_menu_translate_sel)
                // Unlike search and speech, the translate dialog is anchored to the whole menu
                // root, not to its own button.
                onShowTranslate(binding.root,onExitDialog = {
                    binding.btnTranslate.setImageResource(R.drawable.ic_shape_action_menu_translate)
                })
            }
            btnAi.setOnClickListener {
                onAiOption(btnAi)
            }
            btnAudio.setOnClickListener {
                selectorShapeManager.onSpeechToText(it.context)
            }
            btnSpeech.setOnClickListener {
                // Without an installed TTS engine the tap only starts the download and returns, so
                // no dialog opens and the icon stays as it is. initTTS runs only while TTS is not
                // yet enabled, before the dialog opens.
                if (!TTSManagerPanel.isInstallTTS()) {
                    TTSManagerPanel.onDownloadTTS()
                    return@setOnClickListener
                }
                if (!TTSManagerPanel.isTtsEnabled) {
                    TTSManagerPanel.initTTS()
                }
                binding.btnSpeech.setImageResource(R.drawable.ic_shape_action_menu_speech_sel)
                onShowSpeech(binding.btnSpeech,onExitDialog = {
                    binding.btnSpeech.setImageResource(R.drawable.ic_shape_action_menu_speech)
                })
            }
        }
    }
}
