/*
 * Adapts a producer returning Any? into a ViewModelStoreOwner supplier by casting each result.
 */
package com.obnetec.whiteboard.ui.windows.background

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> Any?
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
