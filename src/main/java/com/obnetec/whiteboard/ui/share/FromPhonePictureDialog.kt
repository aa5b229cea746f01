/*
 * Dialog that shows a QR code, a short address and a code taken from ShareFileViewModel.
 * onViewCreated observes three view model streams and then calls connect. Scan state fills the QR
 * views. Each shared file path is posted on the EventBus as a PhoneShareAction. Load status drives
 * the status view and the background. onDestroyView calls exitWebSocket and then drops the
 * binding.
 */
package com.obnetec.whiteboard.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.obnetec.umind.util.QRCode
import com.obnetec.umind.widget.CommonPopup
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.DialogFromPhoneShareBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.base.LoadStatus
import com.obnetec.whiteboard.ui.share.vm.ScanShareFileUiState
import com.obnetec.whiteboard.ui.share.vm.ShareFileViewModel
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.greenrobot.eventbus.EventBus

class FromPhonePictureDialog : DialogFragment() {

    companion object {
        private val TAG = FromPhonePictureDialog::class.simpleName

        /**
         * The class simple name is used as the fragment tag.
         */
        fun showDialog(fm: FragmentManager) {
            FromPhonePictureDialog().show(fm, TAG)
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so every later use goes through ?. and
     * does nothing once the view is gone.
     */
    private var binding: DialogFromPhoneShareBinding? = null
    private val vm: ShareFileViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFromPhoneShareBinding.inflate(layoutInflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        vm.scanFileUiState.observe(viewLifecycleOwner, this@FromPhonePictureDialog::setScanView)
        vm.shareFilePathUiState.observe(viewLifecycleOwner) {
            EventBus.getDefault().post(MessageEvent.PhoneShareAction(it.filePath))
        }
        vm.status.observe(viewLifecycleOwner) {
            binding?.statusView?.setStatus(it)
            // The background is hidden only for STATUS_FINISH and shown for every other status.
            binding?.viewBg?.visibility = if (it == LoadStatus.STATUS_FINISH) View.GONE else View.VISIBLE
        }
        // The retry action calls connect again.
        binding?.statusView?.setOnResetClick {
            vm.connect()
        }

        vm.connect()
    }


    fun setScanView(uiState: ScanShareFileUiState) {
        binding?.let {
            // The same bitmap is shown in scanMax and passed to the popup on click.
            val bitmap = QRCode.createQRCode(uiState.url, getDp(200))
            Glide.with(it.scanMax).load(bitmap).into(it.scanMax)
            // OkHttp's toHttpUrl throws on a string that is not a valid http or https URL.
            val url = uiState.url.toHttpUrl()
            it.scanAddress.text = "${url.scheme}://${url.host}"
            it.scanCode.text = uiState.code
            it.scanMax.setOnClickListener {
                CommonPopup(bitmap!!)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The websocket is closed before the binding is cleared.
        vm.exitWebSocket()
        binding = null
    }


}
