/*
 * A zero-argument function that returns the same wrapped Fragment on each call.
 */
package com.obnetec.whiteboard.ui.windows.background

import androidx.fragment.app.Fragment

private class FragmentOwnerProvider(
    private val fragment: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
