/*
 * Shows a list of LanguageInfo items, one row per language with its name and a status icon chosen
 * by its LanguageType. Lists are submitted through ListAdapter, whose DiffUtil callback matches
 * rows by language code and rebinds a row only when its item changes, so a change of download
 * state updates just that row. Taps on a row go to onClick with that row's item.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.R
import com.obnetec.umind.translate.LanguageInfo
import com.obnetec.umind.translate.LanguageType

/**
 * The language list; a language whose model is not on the device shows a download mark, one being
 * fetched a downloading mark.
 */
class TranslationLangAdapter :
    ListAdapter<LanguageInfo, TranslationLangAdapter.LangViewHolder>(DIFF_CALLBACK) {

    /**
     * Set by the owner of the list; while it is null, taps do nothing.
     */
    var onClick: ((LanguageInfo) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LangViewHolder {
        return LangViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_translation_choose_lang, parent, false)
        )
    }

    /**
     * Each branch sets the icon's visibility itself because a recycled holder keeps the previous
     * row's state; a hidden Downloaded row reused for a Not row would otherwise stay hidden.
     */
    override fun onBindViewHolder(holder: LangViewHolder, position: Int) {
        val item = getItem(position)
        // The name is the string form of item.lang.
        holder.name.text = "${item.lang}"
        when (item.type) {
            LanguageType.Not -> {
                holder.status.visibility = View.VISIBLE
                holder.status.setImageResource(R.drawable.ic_translation_lang_download)
            }
            LanguageType.Downloading -> {
                holder.status.visibility = View.VISIBLE
                holder.status.setImageResource(R.drawable.ic_translation_lang_downloading)
            }
            LanguageType.Downloaded -> holder.status.visibility = View.GONE
        }
        // The listener is replaced on every bind so that a recycled view reports the item it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener { onClick?.invoke(item) }
    }

    class LangViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val status: ImageView = view.findViewById(R.id.iv_status)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LanguageInfo>() {
            override fun areItemsTheSame(oldItem: LanguageInfo, newItem: LanguageInfo) =
                oldItem.lang.code == newItem.lang.code

            // For a row whose code matches, the whole item's equality decides whether it is
            // rebound, for example when its type goes from Not to Downloading.
            override fun areContentsTheSame(oldItem: LanguageInfo, newItem: LanguageInfo) =
                oldItem == newItem
        }
    }
}
