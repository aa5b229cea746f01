/*
 * Immutable bundle of user text, prompt, URIs, AI model and event type.
 */
package com.obnetec.umind.events

import android.net.Uri
import com.obnetec.umind.base.AiModel

data class AiEventShapeOption(
    val userInputText: String,
    val prompt: String,
    val uris: List<Uri>,
    val aiModel: AiModel,
    val type: AiEventOption
)
