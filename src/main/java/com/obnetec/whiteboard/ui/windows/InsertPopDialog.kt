/*
 * Builds the insert popup: a fixed panel of insert actions plus a grid of tool cells, shown above
 * an anchor view. Each action click posts an event on the default EventBus, opens a link or
 * launches an app, and hands a RecentUseData entry that holds the same action to
 * sendInsert().send(); most actions then close the popup. Values set on the companion's shared
 * LiveData are copied into a shared queue, and the horizontal recent list is redrawn from that
 * queue while the popup is attached. The constructor calls setPopupView, initView, setListener and
 * loadData, in that order.
 */
package com.obnetec.whiteboard.ui.windows

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.AppUtils
import com.obnetec.umind.R
import com.obnetec.umind.base.DownloadPluginTips
import com.obnetec.umind.base.OpenBrowser
import com.obnetec.umind.ktx.openLink
import com.obnetec.umind.ktx.setLangString
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.common.SignalSource
import com.obnetec.whiteboard.constant.Constant
import com.obnetec.whiteboard.databinding.LayoutUmindInsertPopViewBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.base.LimitedQueue
import com.obnetec.whiteboard.ui.menu.RecentUseData
import com.obnetec.whiteboard.ui.menu.RecentUseInsertAdapter
import com.obnetec.whiteboard.ui.menu.SpaceItemDecoration
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.windows.shape.BaseShapeData
import com.obnetec.whiteboard.ui.windows.shape.ShapeType
import com.obnetec.whiteboard.ui.windows.tools.BaseToolsBean
import com.obnetec.whiteboard.ui.windows.tools.ToolsItemAdapter
import com.obnetec.whiteboard.utill.SmallWindowKit
import com.dorrivan.lang.kit.LangKit
import org.greenrobot.eventbus.EventBus

/**
 * Extends BasePopupWindow, whose showType, width, height and isShowing are read by the click
 * handlers and by showPop.
 */
class InsertPopDialog(context: Context) : BasePopupWindow(context) {

    companion object {
        /**
         * Lives in the companion, so every InsertPopDialog instance shares it and recent entries
         * outlive any single popup; it is built with a limit argument of 5.
         */
        val recentUseQueue = LimitedQueue<RecentUseData>(5)
        /**
         * Shared source of new recent-use entries; each attached popup observes it and copies
         * non-null values into recentUseQueue.
         */
        val recentUseData = MutableLiveData<RecentUseData?>()
    }

    /**
     * Public and mutable; the recent list's layout manager and the app-launch calls in the llWps
     * handler read it.
     */
    var context = context

    /**
     * Inflated without a parent and not attached, so its root can become the popup content in
     * init; every view in this class is reached through it.
     */
    private val binding: LayoutUmindInsertPopViewBinding =
        LayoutUmindInsertPopViewBinding.inflate(
            LayoutInflater.from(context),
            null,
            false
        )

    private var recentUseAdapter: RecentUseInsertAdapter = RecentUseInsertAdapter()
    private var toolsAdapter = ToolsItemAdapter()
    /**
     * Adds an entry only when it is non-null and is not the same object (a reference check, not
     * equals) as the first item of the queue, then resubmits the whole queue. Example: if the
     * LiveData re-delivers entry A, which is already first, nothing is added and the list is only
     * redrawn.
     */
    private val recentUseObserver = Observer<RecentUseData?> {
        if (it != null && recentUseQueue.getItems().firstOrNull() !== it) recentUseQueue.add(it)
        recentUseAdapter.submitList(recentUseQueue.getItems())
    }

    init {
        // Passes a 305 by 380 dp size and the binding root as the popup's content.
        setPopupView(305.getDp(), 380.getDp(), binding.root)
        initView()
        setListener()
        loadData()
    }

    private fun initView() {
        //更新列表
        binding.recyclerView.adapter = toolsAdapter
        // A tool-cell click forwards its type as a ToolsItemEvent and closes the popup; tool cells
        // are not recorded as recent entries.
        toolsAdapter.setOnItemClick { type ->
            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(type))
            dismiss()
        }

        // The three signal-source views share one visibility check, so they appear or hide
        // together.
        binding.tvSignalSource.visibility = if (isTvInputServer()) View.VISIBLE else View.GONE
        binding.hdmi.visibility = if (isTvInputServer()) View.VISIBLE else View.GONE
        binding.ops.visibility = if (isTvInputServer()) View.VISIBLE else View.GONE

        // Hidden, so the speed click handler in setListener cannot be reached from this panel.
        binding.speed.visibility = View.GONE
        //recentUseData
        binding.recentUseList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        binding.recentUseList.addItemDecoration(SpaceItemDecoration(5.getDp()))
        binding.recentUseList.adapter = recentUseAdapter

        // Each label is set from a language key through setLangString rather than from an Android
        // string resource.
        binding.tvAll.setLangString("AllFile")
        binding.tvDiagram.setLangString("diagram")
        binding.tvBrowser.setLangString("browser")
        binding.tvTable.setLangString("table")
        binding.tvShape.setLangString("shape")
        binding.tvMind.setLangString("mind")
        binding.tvFile.setLangString("insert_file")
        binding.tvPhoneShare.setLangString("from_phone_share")
        binding.tvPhoto.setLangString("photo_video")
        binding.tvPpt.setLangString("ppt")
        binding.tvWord.setLangString("word")
        binding.tvExcel.setLangString("excel")
        binding.tvPdf.setLangString("pdf")
        binding.tvDwg.setLangString("dwg")
        binding.tvSignalSource.setLangString("insert_signal_source")
        binding.tvOps.setLangString("ops")
        binding.tvHdmi.setLangString("hdmi")
        binding.tvSpeed.setLangString("fast_delivery")
        binding.tvRecentList.setLangString("insert_recently_used")
        binding.tvWebPicture.setLangString("Web_Picture")
        binding.tvWebVideo.setLangString("Web_Video")
    }

    private fun setListener() {
        // The recent-use adapter's callback closes the popup.
        recentUseAdapter.setCallback {
            dismiss()
        }
        binding.ops.setOnClickListener {
            // Most handlers below follow this pattern: build a RecentUseData from a label, an icon
            // and a lambda that repeats the action, pass it to sendInsert().send(), then perform
            // the action directly and dismiss. The direct call is what acts on this click; the
            // lambda only carries the same action inside the entry.
            RecentUseData(
                "ops",
                R.drawable.insert_ops
            ) {
                EventBus.getDefault()
                    .post(
                        MessageEvent.ToolsItemEvent(14, SignalSource.OPS.source)
                    )
            }.sendInsert().send()

            // Tool type 14 carries the OPS source; the HDMI handler posts the same type with
            // HDMI_1.
            EventBus.getDefault()
                .post(
                    MessageEvent.ToolsItemEvent(14, SignalSource.OPS.source)
                )
            dismiss()
        }
        binding.hdmi.setOnClickListener {
            RecentUseData(
                "hdmi",
                R.drawable.insert_hdmi
            ) {
                EventBus.getDefault()
                    .post(
                        MessageEvent.ToolsItemEvent(14, SignalSource.HDMI_1.source)
                    )
            }.sendInsert().send()

            EventBus.getDefault()
                .post(
                    MessageEvent.ToolsItemEvent(14, SignalSource.HDMI_1.source)
                )
            dismiss()
        }

        binding.photo.setOnClickListener {
            RecentUseData(
                "photo_video",
                R.drawable.insert_image
            ) {
                EventBus.getDefault().post(MessageEvent.InsertImagerOrVideoEvent(OfficeType.PVMIX))
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.InsertImagerOrVideoEvent(OfficeType.PVMIX))
            dismiss()
        }

        binding.mind.setOnClickListener {
            RecentUseData(
                "mind",
                R.drawable.insert_mind
            ) {
                EventBus.getDefault().post(MessageEvent.MindToolsEvent())
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.MindToolsEvent())
            dismiss()
        }
        binding.shape.setOnClickListener {
            // Maps the popup's current showType to 3, 4 or 5 for BaseShapeData. The when has no
            // else branch, so a new ShowType value needs a branch here and in the table handler.
            val showTypeData = when (showType) {
                ShowType.SHOW_DEF -> 3
                ShowType.SHOW_LEFT -> 4
                ShowType.SHOW_RIGHT -> 5
            }

            RecentUseData(
                "shape",
                R.drawable.insert_shape
            ) {
                // The entry's lambda passes the fixed value 3, while the direct post below passes
                // showTypeData.
                EventBus.getDefault()
                    .post(
                        MessageEvent.InsertShapeDialogEvent(
                            BaseShapeData(
                                3,
                                ShapeType.SHAPE_FORM,
                                -1
                            )
                        )
                    )
            }.sendInsert().send()

            EventBus.getDefault()
                .post(
                    MessageEvent.InsertShapeDialogEvent(
                        BaseShapeData(
                            showTypeData,
                            ShapeType.SHAPE_FORM,
                            -1
                        )
                    )
                )
            dismiss()
        }
        binding.table.setOnClickListener {
            val showTypeData = when (showType) {
                ShowType.SHOW_DEF -> 3
                ShowType.SHOW_LEFT -> 4
                ShowType.SHOW_RIGHT -> 5
            }

            RecentUseData(
                "table",
                R.drawable.insert_form
            ) {
                // Same layout as the shape handler, but it posts InsertMoreShapeEvent; the entry's
                // lambda again passes the fixed value 3.
                EventBus.getDefault()
                    .post(
                        MessageEvent.InsertMoreShapeEvent(
                            BaseShapeData(
                                3,
                                ShapeType.SHAPE_FORM,
                                -1
                            )
                        )
                    )
            }.sendInsert().send()

            EventBus.getDefault()
                .post(
                    MessageEvent.InsertMoreShapeEvent(
                        BaseShapeData(
                            showTypeData,
                            ShapeType.SHAPE_FORM,
                            -1
                        )
                    )
                )
            dismiss()
        }

        binding.speed.setOnClickListener {
            // Unlike the other entries, the label here is the result of LangKit.getString, not the
            // raw key.
            RecentUseData(
                LangKit.getString("fast_delivery"),
                R.drawable.ic_fast_delivery
            ) {
                EventBus.getDefault().post(MessageEvent.FastFileTransferEvent())
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.FastFileTransferEvent())
            dismiss()
        }

        // There is no explicit dismiss in this handler: the private openLink posts OpenBrowser and
        // dismisses the popup itself. The web video handler below works the same way.
        binding.webPicture.setOnClickListener {
            RecentUseData(
                "Web_Picture",
                R.drawable.ic_web_picture
            ) {
                openLink("https://www.bing.com/image/")
            }.sendInsert().send()

            openLink("https://www.bing.com/image/")
        }

        binding.webVideo.setOnClickListener {
            RecentUseData(
                "Web_Video",
                R.drawable.ic_web_video
            ) {
                openLink("https://www.youtube.com/")
            }.sendInsert().send()

            openLink("https://www.youtube.com/")
        }

        binding.webPhet.setOnClickListener {
            RecentUseData(
                "Phet",
                R.drawable.ic_insert_phet
            ) {
                EventBus.getDefault().post(MessageEvent.PhetAction(true))
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.PhetAction(true))
            dismiss()
        }
        binding.periodicTable.setOnClickListener {
            RecentUseData(
                "periodic table",
                R.drawable.ic_insert_periodic_table
            ) {
                EventBus.getDefault().post(MessageEvent.PeriodicTable())
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.PeriodicTable())
            dismiss()
        }

        //手机分享
        binding.phoneShare.setOnClickListener {
            RecentUseData(
                "from_phone_share",
                R.drawable.ic_insert_phone_share
            ) {
                EventBus.getDefault().post(MessageEvent.ShowPhoneShareAction())
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.ShowPhoneShareAction())
            dismiss()
        }


        binding.browser.setOnClickListener {
            RecentUseData(
                "browser",
                R.drawable.selector_tools_browser
            ) {
                EventBus.getDefault().post(MessageEvent.ToolsItemEvent(4))
            }.sendInsert().send()

            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(4))
            dismiss()
        }

        //最近使用列表添加
        // A popup observes the shared LiveData only while it is shown. Each show delivers the
        // latest entry again, so an entry already at the head of the shared queue is not added
        // twice.
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = recentUseData.observeForever(recentUseObserver)
            override fun onViewDetachedFromWindow(v: View) = recentUseData.removeObserver(recentUseObserver)
        })

        // Each office-format button goes through testOpenOffice, which builds the entry and posts
        // OpenOfficeFileData for its OfficeType.
        binding.all.setOnClickListener {
            testOpenOffice(OfficeType.ALL)
        }
        binding.pdf.setOnClickListener {
            testOpenOffice(OfficeType.PDF)
        }
        binding.ppt.setOnClickListener {
            testOpenOffice(OfficeType.PPT)
        }
        binding.word.setOnClickListener {
            testOpenOffice(OfficeType.Word)
        }
        binding.excel.setOnClickListener {
            testOpenOffice(OfficeType.Excel)
        }
        binding.dwg.setOnClickListener {
            testOpenOffice(OfficeType.DWG)
        }
        binding.excel.setOnClickListener {
            testOpenOffice(OfficeType.Excel)
        }
        binding.pdf.setOnClickListener {
            testOpenOffice(OfficeType.PDF)
        }

        binding.llWps.setOnClickListener {
            RecentUseData(
                "WPS",
                R.drawable.ic_insert_wps
            ) {

                // Launches the app named by the first package constant when it is installed,
                // otherwise the second. The entry's lambda captures this popup, so running it
                // later also calls dismiss on this instance.
                if (AppUtils.isAppInstalled(SmallWindowKit.wps))
                    SmallWindowKit.startAppByPackageName(context, SmallWindowKit.wps)
                else
                    SmallWindowKit.startAppByPackageName(context, SmallWindowKit.wps2)
                dismiss()
            }.sendInsert().send()

            if (AppUtils.isAppInstalled(SmallWindowKit.wps))
                SmallWindowKit.startAppByPackageName(context, SmallWindowKit.wps)
            else
                SmallWindowKit.startAppByPackageName(context, SmallWindowKit.wps2)
            dismiss()

        }

        binding.model3d.setOnClickListener {
            // A call with two arguments (a URL and a trailing lambda) does not match the private
            // one-parameter openLink, so it resolves to the imported openLink. Its callback posts
            // DownloadPluginTips with the value it receives, and this handler creates no recent
            // entry.
            openLink("https://online.corinth3d.com/app/models/p_clov") {
                EventBus.getDefault().post(DownloadPluginTips(it))
            }
            dismiss()
        }
    }

    /**
     * Label: ALL becomes "AllFile" and any other type uses its enum name, so OfficeType.Word is
     * stored as "Word". Icon: VIDEO and IMAGE share the image icon, and any type without a branch
     * falls back to the all-files icon.
     */
    private fun testOpenOffice(type: OfficeType) {
        RecentUseData(
            when (type) {
                OfficeType.ALL -> "AllFile"
                else -> type.name
            },

            when (type) {
                OfficeType.ALL -> R.drawable.insert_all
                OfficeType.PDF -> R.drawable.insert_pdf
                OfficeType.PPT -> R.drawable.insert_ppt
                OfficeType.Word -> R.drawable.insert_word
                OfficeType.Excel -> R.drawable.insert_excel
                OfficeType.VIDEO -> R.drawable.insert_image
                OfficeType.AUDIO -> R.drawable.insert_audio
                OfficeType.DWG -> R.drawable.insert_dwg
                OfficeType.IMAGE -> R.drawable.insert_image
                else -> R.drawable.insert_all
            }
        ) {
            EventBus.getDefault().post(MessageEvent.OpenOfficeFileData(type))
        }.sendInsert().send()

        EventBus.getDefault().post(MessageEvent.OpenOfficeFileData(type))
        dismiss()
    }

    /**
     * Each one-argument openLink call in this class lands here, so the link opens through an
     * OpenBrowser event and the popup closes without the caller dismissing it.
     */
    private fun openLink(url: String) {
        EventBus.getDefault().post(OpenBrowser(url))
        dismiss()
    }

    override fun showPop(v: View) {
        // Acts as a toggle: calling it while the popup is shown closes the popup instead of
        // showing it again.
        if (this.isShowing) {
            this.dismiss()
        } else {
            // Center horizontally on the anchor, shifted right by 36dp
            val offsetX: Int = (0 - this.width / 2 + v.width / 2) + 36.getDp()
            // Place the popup above the anchor with a 16dp gap
            val offsetY: Int = (0 - this.height - v.height) - 16.getDp()
            // Worked example at density 2: popup 610 by 760 px and anchor 100 by 100 px give
            // offsetX = -305 + 50 + 72 = -183 and offsetY = -760 - 100 - 32 = -892. The y offset
            // moves the popup from below the anchor to above it.
            PopupWindowCompat.showAsDropDown(this, v, offsetX, offsetY, Gravity.TOP)
        }
    }

    /**
     * Builds the tool grid in display order: ask-AI, ruler, compasses, triangle and protractor,
     * then the optional tools, with the comment tool last.
     */
    private fun loadData() {
        val list = ArrayList<BaseToolsBean>()
        list.add(
            BaseToolsBean(
                R.drawable.selector_tools_ai,
                LangKit.getString("ask_ai"),
                102
            )
        )

        // The third argument is left out here, so the ruler takes BaseToolsBean's default value
        // for it.
        list.add(
            BaseToolsBean(
                R.drawable.selector_tools_ruler,
                LangKit.getString("ruler"),
            )
        )
        list.add(
            BaseToolsBean(
                R.drawable.selector_tools_compasses,
                LangKit.getString("compasses"),
                1
            )
        )
        list.add(
            BaseToolsBean(
                R.drawable.selector_tools_triangular,
                LangKit.getString("triangular"),
                2
            )
        )
        list.add(
            BaseToolsBean(
                R.drawable.selector_tools_protractor,
                LangKit.getString("protractor"),
                3
            )
        )

        // Both a null result and an empty result hide the calendar tool; the calculator, timepiece
        // and vote checks below follow the same rule.
        val calendar = Constant.isCalendar()
        if (calendar != null && calendar.isNotEmpty()) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_calendar,
                    LangKit.getString("calendar"),
                    5
                )
            )
        }

        // Shown only if this package is installed. The same check applies to the spotlight and
        // multi-screen tools below.
        if (AppUtils.isAppInstalled("com.dorrivan.plug.curtain")) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_screen,
                    LangKit.getString("screen"),
                    7
                )
            )
        }
        val calculator = Constant.isCalculator()
        if (calculator != null && calculator.isNotEmpty()) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_the_reckoner,
                    LangKit.getString("the_reckoner"),
                    8
                )
            )
        }

        val timePiece = Constant.isTimePiece()
        if (timePiece != null && timePiece.isNotEmpty()) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_timepiece,
                    LangKit.getString("timepiece"),
                    9
                )
            )
        }
        if (AppUtils.isAppInstalled("com.dazzleviewtech.spotlight")) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_spot_light,
                    LangKit.getString("spot_light"),
                    10
                )
            )
        }


        val vote = Constant.isVote()
        if (vote != null && vote.isNotEmpty()) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_voting_machine,
                    LangKit.getString("voting_machine"),
                    12
                )
            )
        }

        if (AppUtils.isAppInstalled("com.dazzleviewtech.multiscreen")) {
            list.add(
                BaseToolsBean(
                    R.drawable.selector_tools_multi_screen,
                    LangKit.getString("multi_screen"),
                    13
                )
            )
        }
        list.add(
            BaseToolsBean(
                R.drawable.selector_comment,
                LangKit.getString("main_tools_comment"),
                19
            )
        )

        // Submits the whole list at once. loadData runs only from init, so a tool whose condition
        // changes after construction does not show up or vanish until a new popup is created.
        toolsAdapter.submitList(list)
    }

    private fun isTvInputServer(): Boolean {
        return true
    }
}
