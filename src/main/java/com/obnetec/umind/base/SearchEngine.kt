/*
 * Web search engines as subclasses of one base. Each subclass fixes a query-prefix url, a display
 * name and an icon. The base class builds search addresses and maps an address back to its engine.
 * isSel is mutable selection state that the list adapter sets.
 */
package com.obnetec.umind.base

import com.obnetec.umind.R
import java.net.URLEncoder

/**
 * Web search engines: each one's search address, to which the query is appended, encoded.
 */
sealed class SearchEngine(val url: String, private val name: String, private val iconResId: Int) : EngineBase() {
    /**
     * Each instance has its own flag, and new instances start unselected.
     */
    var isSel: Boolean = false

    class Google : SearchEngine("https://www.google.com/search?q=", "Google", R.drawable.ic_google)
    class Bing : SearchEngine("https://www.bing.com/search?q=", "Bing", R.drawable.ic_microsoft_bing)
    class Baidu : SearchEngine("https://www.baidu.com/s?wd=", "Baidu", R.drawable.ic_baidu)
    class Yahoo : SearchEngine("https://search.yahoo.com/search?p=", "Yahoo", R.drawable.ic_yahoo)
    class Yandex : SearchEngine("https://yandex.com/search/?text=", "Yandex", R.drawable.ic_yandex)
    class Youtube : SearchEngine("https://www.youtube.com/results?search_query=", "Youtube", R.drawable.ic_youtube)
    class WikiPedia : SearchEngine("https://en.wikipedia.org/w/index.php?search=", "Wikipedia", R.drawable.ic_wikipedia)

    override fun createEnginUrl(content: String): String = url + URLEncoder.encode(content, "UTF-8")

    override fun getEnginIconResId(): Int = iconResId

    override fun getEnginName(): String = name

    override fun isSelStatus(): Boolean = isSel

    /**
     * The engine whose search address the url starts with; this engine when none does.
     */
    fun getFromUrlToEngin(url: String): SearchEngine =
        listOf(Google(), Bing(), Baidu(), Yahoo(), Yandex(), Youtube(), WikiPedia())
            .firstOrNull { url.startsWith(it.url) } ?: this
}
