/*
 * Shows a centred save dialog in a PopupWindow. In it the user picks a file type, enters a name
 * and a directory, and chooses whether to show the result in its folder. show first copies the
 * current option into the views through updateOption and setStatus, then displays the window. The
 * confirm button checks the input and passes a SaveType, the name, the directory and the toggle to
 * saveCallback. The show-in-folder state is kept only as a Boolean in the showInDir view's tag;
 * updateOption writes it and switchCheck flips it.
 */
package com.obnetec.whiteboard.ui.widget.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.ktx.getDp
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.databinding.LayoutSaveTipBinding

class SaveTip(private val context: Context, private val saveCallback: SaveCallback? = null) {
    private val binding = LayoutSaveTipBinding.inflate(LayoutInflater.from(context))
    private val popupWindow =
        PopupWindow(binding.root, getDp(370), getDp(310), false)
    /**
     * Only show reads this, so setting it while the window is open takes effect on the next show.
     */
    var option: SaveTipOption? = null

    init {
        binding.root.layoutParams = ViewGroup.LayoutParams(getDp(370), getDp(310))
        binding.root.isFocusable = true
        popupWindow.isFocusable = true

        //设置 PopupWindow 的背景
        popupWindow.setBackgroundDrawable(ColorDrawable(context.resources.getColor(android.R.color.transparent)))

        //设置 PopupWindow 是否能响应外部点击事件
        popupWindow.isOutsideTouchable = true

        //设置 PopupWindow 是否能响应点击事件
        popupWindow.setTouchModal(false)
        initListener()
    }

    private fun initListener() {
        //点击确认
        binding.confirm.setOnClickListener {
            // RadioGroup returns -1 when no button is checked, for example right after the
            // clearCheck in updateOption.
            val fileType = binding.fileTypes.checkedRadioButtonId
            val fileName = binding.fileName
            if (fileType == -1) {
                ToastUtils.showShort("Please select the file type")
                return@setOnClickListener
            }
            // The check does not trim, so a name made only of spaces passes.
            if (fileName.text.toString().isEmpty()) {
                ToastUtils.showShort("Please enter the file name")
                return@setOnClickListener
            }

            // Every type is sent with both flags true, and an id that matches none of the three
            // radios falls back to DZD. The tag cast needs the tag to hold a Boolean, and the tag
            // is set only by updateOption, which show calls only when option is non-null.
            saveCallback?.apply {
                this.onSave(when (fileType) {
                    binding.fileTypeDzd.id -> SaveType.DZD(true, true)
                    binding.fileTypePdf.id -> SaveType.PDF(true, true)
                    binding.fileTypePng.id -> SaveType.PNG(true, true)
                    else -> SaveType.DZD(true, true)
                },
                    binding.fileName.text.toString(), binding.fileDir.text.toString(), (binding.showInDir.tag as Boolean))
            }
            // The window closes even when no callback was given.
            popupWindow.dismiss()
        }
        //点击取消按钮
        binding.cancel.setOnClickListener {
            saveCallback?.onCancel()
            popupWindow.dismiss()
        }
        //选择保存路径
        binding.fileDirGroup.setOnClickListener {
            // This only launches the directory picker; the field changes only through updateDir or
            // updateOption.
            UFilePicker.startActForPickDir();
        }
        //选择保存后是否在文件目录展示
        binding.showInDir.setOnClickListener { switchCheck() }
        binding.showInDirText.setOnClickListener { switchCheck() }
    }

    /**
     * Applies one SaveType to its matching radio: checked from isSelect, enabled from enable, and
     * gray text when disabled.
     */
    private fun setStatus(saveType: SaveType) {
        when (saveType) {
            is SaveType.DZD -> {
                binding.fileTypeDzd.isChecked = saveType.isSelect
                binding.fileTypeDzd.isEnabled = saveType.enable
                if (!saveType.enable) {
                    binding.fileTypeDzd.setTextColor(Color.GRAY)
                } else {
                    binding.fileTypeDzd.setTextColor(ContextCompat.getColor(context, R.color.text_color_style))
                }
            }
            is SaveType.PDF -> {
                binding.fileTypePdf.isChecked = saveType.isSelect
                binding.fileTypePdf.isEnabled = saveType.enable
                if (!saveType.enable) {
                    binding.fileTypePdf.setTextColor(Color.GRAY)
                } else {
                    binding.fileTypePdf.setTextColor(ContextCompat.getColor(context, R.color.text_color_style))
                }
            }
            is SaveType.PNG -> {
                binding.fileTypePng.isChecked = saveType.isSelect
                binding.fileTypePng.isEnabled = saveType.enable
                if (!saveType.enable) {
                    binding.fileTypePng.setTextColor(Color.GRAY)
                } else {
                    binding.fileTypePng.setTextColor(ContextCompat.getColor(context, R.color.text_color_style))
                }
            }
        }
    }

    private fun updateOption(option: SaveTipOption) {
        option.title?.let {
            binding.title.text = it
        }
        // The same name is also set as the hint, so clearing the field still shows the default.
        binding.fileName.setText(option.fileName)
        binding.fileName.setHint(option.fileName)
        binding.fileDir.setText(option.fileDir)
        // Clears the previous selection first, so only isSelect values from this option stay
        // checked; since the radios share one group, a later selected entry unchecks an earlier
        // one.
        binding.fileTypes.clearCheck()
        option.types.forEach {
            setStatus(it)
        }
        // A null showInDir becomes false, so the tag always holds a Boolean after this line.
        binding.showInDir.tag = option.showInDir ?: false
        binding.showInDir.setImageResource(
            if (binding.showInDir.tag == true) com.obnetec.umind.R.drawable.ic_cb_bg_apply_sel
            else com.obnetec.umind.R.drawable.ic_cb_bg_apply_def
        )

    }

    /**
     * Any tag other than false, including null, turns into false; only false turns into true.
     */
    private fun switchCheck() {
        if (binding.showInDir.tag == false) {
            binding.showInDir.tag = true
            binding.showInDir.setImageResource(com.obnetec.umind.R.drawable.ic_cb_bg_apply_sel)
        } else {
            binding.showInDir.tag = false
            binding.showInDir.setImageResource(com.obnetec.umind.R.drawable.ic_cb_bg_apply_def)
        }
    }

    fun show() {
        option?.apply {
            updateOption(this)
        }
        popupWindow.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
    }

    fun updateDir(path: String) {
        binding.fileDir.setText(path)
    }
}
