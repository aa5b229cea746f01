/*
 * Picks one update entry from each emitted UpDateApp and publishes it to the view model.
 */
package com.obnetec.whiteboard.ui.update

import com.obnetec.whiteboard.ui.update.common.data.UpDateApp
import kotlinx.coroutines.flow.FlowCollector

class UpdateInfoCollector(private val viewModel: UpdateViewModel): FlowCollector<UpDateApp?> {

    override suspend fun emit(value: UpDateApp?) {
        value?.updateList?.forEach {
            // Every match overwrites the last, so the final match wins, and a null value or no
            // match keeps the old value.
            if (it.channelName == "bate" &&
                it.versionCode > 136) {
                viewModel._updateInfo.value = it
            }
        }
    }
}
