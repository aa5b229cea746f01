/*
 * Supplies the ViewModelStore of a lazily resolved owner, which is computed on the first invoke
 * and then reused.
 */
package com.obnetec.whiteboard.ui.windows.background

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

private class ViewModelStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
