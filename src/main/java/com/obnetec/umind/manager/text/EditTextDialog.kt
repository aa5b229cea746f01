/*
 * A dialog for typing text to share. It shows a QR code built from the current session code and
 * the typed text, and passes the text to onEditText when the user inserts it. setEditText fills
 * the field and connects. ShareTextManger then feeds session codes and remote text into the two
 * observers registered between onStart and onStop. The server state switches between the QR image,
 * a placeholder and a progress bar. Dismissing the dialog disconnects.
 */
package com.obnetec.umind.manager.text

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Toast
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.databinding.DialogEditTextBinding
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.util.QRCode
import com.obnetec.umind.widget.CommonPopup
import com.dorrivan.lang.kit.LangKit
import java.net.URLEncoder

class EditTextDialog(context: Context) : Dialog(context) {

    private lateinit var binding: DialogEditTextBinding

    var onEditText: ((text: String) -> Unit)? = null

    // The shared phone-input states are observed only while the dialog shows, from onStart to
    // onStop. A show delivers their latest values again before setEditText runs.
    private val serverInfoObserver = Observer<ServerInfo> {
        // Posting defers reading the field until after work already queued on the main thread,
        // such as a setEditText call made right after show.
        binding.editText.post {

            // Encoding keeps characters such as spaces and ampersands from breaking the query, so
            // "a b&c" becomes "a+b%26c".
            val encode = URLEncoder.encode(binding.editText.text.toString(), "UTF-8")

            // QR code opens the transfer page for the current session code with the typed text
            val qrUrl = "https://share.example/#/text-transfer?code=${it.code}&text="

            val qrCode = QRCode.createQRCode(qrUrl + encode, 200.getDp())

            Glide.with(context).load(qrCode).into(binding.ivEditTextUrl)
            binding.ivEditTextUrl.setOnClickListener {
                // The popup reuses the bitmap that was loaded into the image view.
                CommonPopup(qrCode!!)
            }

        }
    }

    private val serverTextObserver = Observer<TextChange> {
        // An empty update leaves the field as typed, and any other text replaces it with the
        // cursor moved to the end.
        if (it.text.isNotEmpty()) {
            binding.editText.setText(it.text)
            binding.editText.setSelection(it.text.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogEditTextBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes?.apply {
            // The width is 40 percent of the stored global width, so 1920 gives 768.
            width = (Constant.GlobalConstant.WIDTH * 0.4F).toInt()
        }.let {
            window?.attributes = it
        }

        setListener()
    }

    override fun onStart() {
        super.onStart()
        // observeForever has no lifecycle owner, so onStop must remove both observers or they keep
        // updating the dialog after it closes.
        ShareTextManger.serverInfoState.observeForever(serverInfoObserver)
        ShareTextManger.serverTextState.observeForever(serverTextObserver)
    }

    override fun onStop() {
        ShareTextManger.serverInfoState.removeObserver(serverInfoObserver)
        ShareTextManger.serverTextState.removeObserver(serverTextObserver)
        super.onStop()
    }

    /**
     * binding is only set in onCreate, so this must be called after show, or the lateinit access
     * throws.
     */
    fun setEditText(text: String) {
        binding.editText.setText(text)
        binding.editText.setSelection(text.length)
        ShareTextManger.connect()
    }

    private fun setListener() {
        binding.btnCancel.setOnClickListener {
            dismiss()
        }


        binding.btnInsertText.setOnClickListener {
            val editText = binding.editText.text.toString()
            // Whitespace-only input is rejected, but accepted text is passed on untrimmed.
            if (editText.trim().isEmpty()) {
                Toast.makeText(context, LangKit.getString("please_enter"), Toast.LENGTH_SHORT)
                    .show()
            } else {
                onEditText?.invoke(editText)
                this.dismiss()
            }
        }

        // If vm is null, the whole call is skipped and owner is never read, and init sets vm and
        // owner together. A failure shows a placeholder image, a start shows only the progress
        // bar, and any other state shows the image.
        ShareTextManger.vm?.serverUiState?.observe(ShareTextManger.owner, Observer {
            val isFail = it is ShareServerState.ServerFail

            if (isFail) {
                Glide.with(context).load(R.drawable.ic_not_server).into(binding.ivEditTextUrl)
            }

            val isStart = it is ShareServerState.ServerStart

            binding.ivEditTextUrl.isInvisible = isStart
            binding.progressBar.isVisible = isStart

        })

        setOnDismissListener {
            // This pairs with the connect call in setEditText.
            ShareTextManger.disconnect()
        }

    }

}
