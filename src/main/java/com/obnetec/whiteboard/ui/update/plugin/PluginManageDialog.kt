/*
 * Shares PluginManageViewModel with the host activity, observes its plugin list and asks for a
 * fresh load each time the view is created. Each row checks at bind time whether its package is
 * installed. Installed rows show the installed version and a disabled button. Other rows get an
 * enabled install button that goes through PluginManage.install.
 */
package com.obnetec.whiteboard.ui.update.plugin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.databinding.DialogPluginManageBinding
import com.obnetec.whiteboard.databinding.LayoutPluginManagerItemBinding
import com.obnetec.whiteboard.ui.update.common.data.PluginInfo

/** Lists the server's plugins with their installed state; a missing one can be installed. */
class PluginManageDialog : DialogFragment() {

    private lateinit var binding: DialogPluginManageBinding
    private val adapter = Adapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogPluginManageBinding.inflate(inflater, container, false)
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        binding.closeBu.setOnClickListener { dismiss() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so the loaded list survives the dialog being closed and
        // reopened.
        val vm = ViewModelProvider(requireActivity())[PluginManageViewModel::class.java]
        // Observing first delivers the list already held (empty at start) before the new load
        // replaces it.
        vm.plugins.observe(viewLifecycleOwner) { adapter.submit(it) }
        // A failed load leaves the list as it was.
        vm.loadPlugins()
    }

    override fun onResume() {
        super.onResume()
        // back from the installer: the installed states may have changed
        adapter.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        /**
         * Replaced whole on each submit with no diffing, so every row is rebound.
         */
        private var items: List<PluginInfo> = emptyList()

        fun submit(list: List<PluginInfo>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutPluginManagerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val info = items[position]
            // Asked on every bind rather than cached, which is why the full rebind in onResume is
            // enough to refresh the rows.
            val installed = AppUtils.isAppInstalled(info.packageName)
            holder.binding.name.text = info.name
            holder.binding.version.text = info.versionName
            // an installed plugin shows its installed version instead of the install button's word
            holder.binding.install.text = if (installed) {
                getString(com.obnetec.umind.R.string.version) + " " + AppUtils.getAppVersionName(info.packageName)
            } else {
                getString(R.string.app_install)
            }
            holder.binding.install.isEnabled = !installed
            // Set even on disabled buttons, where it does not fire.
            holder.binding.install.setOnClickListener { PluginManage.install(requireActivity(), info) }
        }
    }

    private class Holder(val binding: LayoutPluginManagerItemBinding) : RecyclerView.ViewHolder(binding.root)
}
