package com.obnetec.whiteboard.ui.windows.shape

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.ItemShapeViewBinding
import com.obnetec.whiteboard.databinding.LayoutUmindShapeMainBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.windows.BasePopupWindow
import org.greenrobot.eventbus.EventBus

/**
 * Shape palette: flat shapes, special shapes and 3D shapes. A tap posts the shape for the board
 * (the next stroke draws it, a special shape is inserted at once) and closes the palette.
 */
class ShapePopDialog(context: Context) : BasePopupWindow(context) {
    private val binding = LayoutUmindShapeMainBinding.inflate(LayoutInflater.from(context), null, false)
    private val data = ShapeDataManager()

    init {
        setPopupView(getDp(300), getDp(260), binding.root)
        binding.baseShape.adapter = Adapter(data.getData(ShapeDataManager.TYPE_BASE_SHAPE))
        binding.flatSpecShape.adapter = Adapter(data.getData(ShapeDataManager.TYPE_SPEC_SHAPE))
        binding.flat3dShape.adapter = Adapter(data.getData(ShapeDataManager.TYPE_3D_SHAPE))
    }

    private inner class Adapter(private val items: List<BaseShapeData>) : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemShapeViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.binding.img.setImageResource(item.resId)
            holder.itemView.setOnClickListener {
                EventBus.getDefault().post(MessageEvent.InsertMoreShapeEvent(item))
                dismiss()
            }
        }
    }

    private class Holder(val binding: ItemShapeViewBinding) : RecyclerView.ViewHolder(binding.root)
}
