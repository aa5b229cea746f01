package com.obnetec.whiteboard.ui.windows.background

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

/**
 * Supplies the [CreationExtras] for the dialog's view models: the given producer first,
 * otherwise the owner's default extras, otherwise empty extras.
 */
@Suppress("DEPRECATION")
class Background2DialogExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * A non-null producer result wins even when the owner has defaults. An owner without
     * HasDefaultViewModelProviderFactory falls back to CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
