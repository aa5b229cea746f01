package com.obnetec.whiteboard.ui

import android.net.Uri
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.obnetec.umind.base.DownloadPluginTips
import com.obnetec.umind.base.OpenBrowser
import com.obnetec.umind.base.OpenFormulateOnline
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.events.AiEvent
import com.obnetec.umind.events.AiEventAttachment
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.events.HideProgressDialog
import com.obnetec.umind.events.OnPageChanged
import com.obnetec.umind.events.OpenTranslateSetting
import com.obnetec.umind.events.ShowProgressDialog
import com.obnetec.umind.manager.select.AutoDrawEventData
import com.obnetec.umind.manager.select.actionmenu.DownLoadTTSData
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BackgroundShape
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.translate.TranslateLanguageSettingsFragmentDialog
import com.obnetec.umind.translate.TranslateViewModel
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.common.MessageEvent.AskAi
import com.obnetec.whiteboard.common.MessageEvent.AskOtherAi
import com.obnetec.whiteboard.common.MessageEvent.BackgroundEvent
import com.obnetec.whiteboard.common.MessageEvent.ClearSceneEvent
import com.obnetec.whiteboard.common.MessageEvent.CommentEvent
import com.obnetec.whiteboard.common.MessageEvent.DocumentCameraToText
import com.obnetec.whiteboard.common.MessageEvent.DocumentCameraToUri
import com.obnetec.whiteboard.common.MessageEvent.DragImage
import com.obnetec.whiteboard.common.MessageEvent.DrawWriteStatusChangeEvent
import com.obnetec.whiteboard.common.MessageEvent.EraserEvent
import com.obnetec.whiteboard.common.MessageEvent.FastFileTransferEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertBitmapEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertImagerOrVideoEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertMoreShapeEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertPdfEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertShapeDialogEvent
import com.obnetec.whiteboard.common.MessageEvent.Memo
import com.obnetec.whiteboard.common.MessageEvent.MindToolsEvent
import com.obnetec.whiteboard.common.MessageEvent.Open3DCoursewareEvent
import com.obnetec.whiteboard.common.MessageEvent.Open3DModelItemEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenCoursewareDialogEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenCoursewareEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenCoursewareImageEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenOfficeFileData
import com.obnetec.whiteboard.common.MessageEvent.OpenPHETEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenPHETItemEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenPageAllDialogEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenPeriodicTableItemEvent
import com.obnetec.whiteboard.common.MessageEvent.PageChangeEvent
import com.obnetec.whiteboard.common.MessageEvent.PageDeleteAllEvent
import com.obnetec.whiteboard.common.MessageEvent.PageNewEvent
import com.obnetec.whiteboard.common.MessageEvent.PageNextOrPrevEvent
import com.obnetec.whiteboard.common.MessageEvent.PageSelectIndexEvent
import com.obnetec.whiteboard.common.MessageEvent.PageSequenceChangeEvent
import com.obnetec.whiteboard.common.MessageEvent.PanEvent
import com.obnetec.whiteboard.common.MessageEvent.PenThresholdPopupEvent
import com.obnetec.whiteboard.common.MessageEvent.PeriodicTable
import com.obnetec.whiteboard.common.MessageEvent.PhetAction
import com.obnetec.whiteboard.common.MessageEvent.PhoneShareAction
import com.obnetec.whiteboard.common.MessageEvent.RedoEvent
import com.obnetec.whiteboard.common.MessageEvent.RemoveAllPageByAiLesson
import com.obnetec.whiteboard.common.MessageEvent.RqCodeUpdateEvent
import com.obnetec.whiteboard.common.MessageEvent.SelectEvent
import com.obnetec.whiteboard.common.MessageEvent.SetAiAction
import com.obnetec.whiteboard.common.MessageEvent.ShowPhoneShareAction
import com.obnetec.whiteboard.common.MessageEvent.ToolsItemEvent
import com.obnetec.whiteboard.common.MessageEvent.UndoEvent
import com.obnetec.whiteboard.common.MessageEvent.UpDateAction
import com.obnetec.whiteboard.ktx.AppUtilsTtx
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.courseware.view.CoursewareData
import com.obnetec.whiteboard.ui.courseware.view.CoursewareListWebView
import com.obnetec.whiteboard.ui.share.FromPhonePictureDialog
import com.obnetec.whiteboard.ui.update.UpdateViewModel
import com.obnetec.whiteboard.ui.update.common.data.PluginInfo
import com.obnetec.whiteboard.ui.update.plugin.PluginInstallTipsDialog
import com.obnetec.whiteboard.ui.windows.ThresholdSettingDialog
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiLessonVideoShowed
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.AiLessonContentEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.AiLessonImageEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.AiLessonVideoEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.Status
import com.obnetec.whiteboard.ui.windows.page.PageAllPopupDialog
import com.obnetec.whiteboard.vm.AutoDrawResDataViewModel
import com.google.gson.Gson
import com.dorrivan.lib.updater.net.model.AppInfo
import org.greenrobot.eventbus.EventBus
import kotlin.math.max
import kotlin.math.min

class UMindMainActivity : BaseActivity(), IMainView {

    companion object

    lateinit var autoDrawResDataViewModel: AutoDrawResDataViewModel
    /**
     * This holds the AI lesson text shape from its FIRST_TIME event until its RECEIVED event, and
     * is null otherwise.
     */
    private var textEditShape:TextEditShape?=null
    private lateinit var translateViewModel: TranslateViewModel
    private lateinit var upDateViewModel: UpdateViewModel
    /**
     * The last status from DrawWriteStatusChangeEvent. It starts at 1.
     */
    private var drawWriteFlag = 1

    // 将收到的消息事件分发给对应的界面操作
    override fun doMessageEvent(event: Any) {
        val isSelectEvent = event is SelectEvent
        // Any event except a selection closes the action menu while a translate task is running,
        // so the menu is not left over the board during other actions.
        if (!isSelectEvent && TranslatePanel.isTask()) {
            getBinding().whiteboard.dismissActionMenu()
        }
        when (event) {
            is UpDateAction -> {
                upDateViewModel.updateApp()
            }
            is PanEvent -> {
                setPan(event)
            }
            is EraserEvent -> {
                setEraser(event)
            }
            is InsertEvent -> {// 无需处理
            }
            is BackgroundEvent -> {
                setBg(event)
            }
            is UndoEvent -> {
                getBinding().whiteboard.undo()
            }
            is RedoEvent -> {
                getBinding().whiteboard.redo()
            }
            is SelectEvent -> {
                setSelect()
            }
            is ClearSceneEvent ->  {
                setClear()
            }
            is CommentEvent -> {
                addCommentView()
            }
            is Memo -> {// 备忘录
                addMemoView(event)
            }
            is PageNewEvent -> {// 新建页面
                onNewPage()
            }

            is PenThresholdPopupEvent -> {
                ThresholdSettingDialog(context).show()
            }
            is PageNextOrPrevEvent -> {// 上一页 或者 下一页
                onPageNextOrPrev(event)
            }
            is OnPageChanged -> { // 切换页面
                getBinding().floatingGroupView.pageChanged(event)
            }
            is PageSelectIndexEvent -> {// 跳转到对应的页面
                onPageSelect(event)
            }
            is PageDeleteAllEvent -> {// 清空所有页面
                removeAllPage()
            }
            is RemoveAllPageByAiLesson ->{
                // 清空指定Page By AI 生成课程上的内容
                removeAllPageByAiLesson()
            }
            is PageSequenceChangeEvent -> {// 排序对应的页面
                // currPageIndex is zero-based here, while setPageInfoStatus takes the one-based
                // number. Index 0 with 5 pages shows 1 of 5.
                setPageInfoStatus(event.currPageIndex + 1, event.newPageList.size)
            }
            is PageChangeEvent -> {// 切换页面
                // 更换到具体的变化
                val pageInfo = event.pageInfo
                getWhiteboard().clear()
                // The page's background is pulled out of its shape list and set as the board
                // bitmap. It is removed from pageInfo.shapeList before the addAll below, so it is
                // never added as an ordinary shape. Note that this changes the page's own list,
                // not a copy.
                val shape = pageInfo.shapeList.firstOrNull { it is BackgroundShape } as? BackgroundShape
                if (shape != null) {
                    getWhiteboard().setBbBitmap(shape.bitmap)
                    pageInfo.shapeList.remove(shape)
                }
                getWhiteboard().mShapeManager.allList.addAll(pageInfo.shapeList)
                getWhiteboard().mScale = pageInfo.scale
                getWhiteboard().invalidate_()
                setPageInfoStatus(
                    event.index,
                    event.count
                )
            }
            is RqCodeUpdateEvent -> { // 二维码更新
                onRQCodeEvent(event)
            }
            is ToolsItemEvent -> {
                onToolsMenuItem(event)
            }
            // 插入pdf
            is InsertPdfEvent -> {
                // The board opens a file browser rooted at the binding's root view, with mode 5
                // and the flag set to true.
                showFileBrowser(getBinding().root, 5, true)
            }
            // 插入图片或视频
            is InsertImagerOrVideoEvent -> {
                showFilePickerDialog(event.type)
            }

            is InsertBitmapEvent -> {
                // Centres the bitmap on the board. With WIDTH 1920 and a 400 wide bitmap, x = 760.
                getBinding().whiteboard.drawImageToCanvas(
                    event.bitmap,
                    (GlobalConstant.WIDTH - event.bitmap.width) / 2f, (GlobalConstant.HEIGHT - event.bitmap.height) / 2f
                )
                // After the insert, the board switches to select mode so the new image can be
                // moved at once.
                setSelect()
                selectSelStatus()
            }
            is InsertMoreShapeEvent -> {
                insertShape(event.shape)
            }
            is InsertShapeDialogEvent -> {
                insertShapeDialog(event.shape)
            }
            is FastFileTransferEvent -> { // 快速文件传递
                // This launches a separate app by package name. Nothing is opened inside the
                // board.
                AppUtilsTtx.launchApp("com.dorrivan.filetransfer")
            }
            is MindToolsEvent -> {
                addMindView()
            }
            is OpenPageAllDialogEvent -> {
                PageAllPopupDialog().showNow(supportFragmentManager, PageAllPopupDialog.TAG)
            }
            is DrawWriteStatusChangeEvent -> {
                // The flag is stored before drawStatus() runs.
                drawWriteFlag = event.status
                drawStatus()
            }
            is OpenCoursewareDialogEvent -> {
                getBinding().mainSwitchMenu.showCourseware(CoursewareListWebView.COURESEWARE_V2_URL)
            }
            is OpenCoursewareEvent -> {
                val data = Gson().fromJson(event.json, CoursewareData::class.java)
                // Only these four types count as web links, and only when scaling == 1. The string
                // match is exact, so "Audio" must be capitalised. All other cases pass the whole
                // JSON to smartOpen as the Uri.
                val isWebLink =
                    (data.type == "video" && data.scaling == 1)
                            || (data.type == "pic" && data.scaling == 1)
                            || (data.type == "link_url" && data.scaling == 1) || (data.type == "Audio" && data.scaling==1)
                val type =
                    when {
                        isWebLink -> FloatingType.WEB_LINK // 网络链接
                        // Equal height and width fall through to the normal courseware type.
                        data.height > data.width -> FloatingType.COURSEWARE_VERTICAL // 竖版课件
                        else -> FloatingType.COURSEWARE // 普通课件
                    }
                val uri = if (isWebLink)
                    Uri.parse(data.url)
                else Uri.parse(event.json)
                smartOpen(uri, type)
            }
            is OpenCoursewareImageEvent -> {
                addImageReaderViewView(event.url)
            }
            is AiEvent -> {
                // A plain AI request carries no attachment, so Uri.EMPTY is passed with the user
                // input.
                smartOpen(Uri.EMPTY, FloatingType.AI, event.userInput)
            }
            is AiEventAttachment -> {
                smartOpen(event.attachment, FloatingType.AI, event.userInput)
            }
            is Open3DModelItemEvent -> {
                LogUtils.a("uri 3D: ${event.uri}")
                smartOpen(event.uri, FloatingType.THREE_D_SOURCE)
            }
            is Open3DCoursewareEvent -> {
                getBinding().mainSwitchMenu.showCourseware(CoursewareListWebView.COURESEWARE_3D_URL)
            }
            is OpenPHETEvent -> {
                getBinding().mainSwitchMenu.showCourseware(CoursewareListWebView.COURESEWARE_PHET)
            }
            is OpenPeriodicTableItemEvent -> {
                LogUtils.a("uri PeriodicTable: ${event.uri}")
                smartOpen(event.uri, FloatingType.PERIODIC_TABLE)
            }
            is OpenPHETItemEvent -> {
                LogUtils.a("uri phet: ${event.uri}")
                smartOpen(event.uri, FloatingType.PHET_SOURCE)
            }
            is SetAiAction -> {
                doAiAction(event)
            }
            is PhetAction -> {// 插入phet
                addPhetView(event.isOpen)
            }
            is PeriodicTable -> {// 插入元素周期表
                addPeriodicTableView()
            }
            is ShowPhoneShareAction -> {// 手机图片分享
                FromPhonePictureDialog.showDialog(supportFragmentManager)
            }
            is PhoneShareAction -> {// 手机图片分享下载完成
                insetFromPhonePicture(event.filePath)
            }
            is OpenOfficeFileData -> {
                showFilePickerDialog(event.type)
            }
            is OpenTranslateSetting -> {
                TranslateLanguageSettingsFragmentDialog.show(supportFragmentManager,translateViewModel);
            }
            is DownloadPluginTips -> {
                PluginInstallTipsDialog(context,event.pageName).show()
            }
            is OpenFormulateOnline -> {
                smartOpen(Uri.parse(event.formula), FloatingType.FORMULA)
            }
            is OpenBrowser -> {
                smartOpen(Uri.parse(event.url), FloatingType.BROWSER)
            }
            is ShowProgressDialog -> {
                showProgress()
            }
            is HideProgressDialog -> {
                hideProgress()
            }
            is DocumentCameraToUri -> {
                // The insert and the switch to select mode are posted to the UI thread. This
                // branch does not rely on the thread the event was delivered on.
                runOnUiThread {
                    getBinding().whiteboard.insertImage(event.uri)
                    setSelect()
                }
            }
            is DocumentCameraToText -> {
                // History is recorded before the new text shape is pushed, so the pre-insert state
                // is what gets stored.
                getBinding().whiteboard.shapeManager.makeHistory()
                val fpos = getBinding().floatingGroupView.fetchDocCamFloatingPos()
                val text = event.text.text
                val box = event.text.box
                val rect = SerRectF()
                var x = GlobalConstant.width/2f
                // Vertically, the box is centred on the screen by its own height.
                val y = GlobalConstant.height/2f - box.height()/2f
                var width = 0
                var height = 0
                // The text goes beside the document camera window, on whichever side has more
                // room. A tie goes to the left. For example, on a 1920 wide screen with the window
                // at left 1000 and right 1600, left space is 1000 and right space is 320, so x =
                // 20 and the width is capped at 1000 - 20 = 980. With the window at left 200 and
                // right 800, right space is 1120, so x = 820 and the cap is 1100.
                if (fpos != null) {
                    // 文档悬浮窗左侧空间更大，文字放在屏幕左侧
                    if (fpos.left >= GlobalConstant.width - fpos.right) {
                        height = fpos.left.toInt()
                        x = 20f
                    } else {
                        // 文档悬浮窗右侧空间更大，文字放在悬浮窗右侧
                        width = (GlobalConstant.width-fpos.right).toInt()
                        x = fpos.right + 20f
                    }
                }
                // The rect width is the smaller of the recognised box width and the larger side
                // space minus a 20 margin.
                rect.set(x,y,x + min(box.width(), max(width,height) - 20),y+box.height())
                val editShape = TextEditShape(text,rect, 32f, getBinding().whiteboard.getStrokePaint())
                editShape.draw(getBinding().whiteboard.canvas,getBinding().whiteboard.getStrokePaint())
                getBinding().whiteboard.shapeManager.push(editShape)
                getBinding().whiteboard.invalidate_()
            }
            is DragImage -> {
                // A drag with null data is ignored.
                event.data?.apply {
                    // The image is loaded as a bitmap from extra. DragImageTarget receives both
                    // the drag data and this activity.
                    Glide.with(this@UMindMainActivity).asBitmap().load(extra).into(DragImageTarget(this,this@UMindMainActivity))
                }
            }
            is AutoDrawEventData -> {
                autoDrawResDataViewModel.getSearchItems(event.text, event.rect, false, event.shapes)
            }
            is DownLoadTTSData -> {
                showDownLoadTTS(
                    PluginInfo(
                        event.name,
                        null,
                        null,
                        event.packageName,
                        null,
                        1,
                        "v1.0.0",
                        AppInfo(
                            event.md5,
                            event.url,
                            "${event.name} v1.0.0",
                            ""
                        )
                    )
                )
            }
            is AskAi -> {// 发起ai的请求
                getBinding().floatingGroupView.openResource(Uri.EMPTY, FloatingType.AI, event.text)
            }
            is AskOtherAi -> {// 发起其他ai的请求
                getBinding().floatingGroupView.openResource(Uri.EMPTY, event.type, "")
            }
            is MessageEvent.AiEventAttachment -> {
                getBinding().floatingGroupView.openResource(
                    event.attachment,
                    FloatingType.AI,
                    event.userInput
                )
            }
            is AiLessonVideoEvent -> {
                getBinding().floatingGroupView.generateAiLessonVideo(event)
                // AiLessonVideoShowed is posted with the topic after the video window is
                // generated.
                EventBus.getDefault().post(AiLessonVideoShowed(event.topic))
            }
            is AiLessonImageEvent -> {
                // The image is decoded at the size given by the lesson position.
                Glide.with(this).asBitmap().load(event.uri).override(event.pos.sizeX,event.pos.sizeY).into(AiLessonImageTarget(event,this))
            }
            is AiLessonContentEvent -> {
                val x = event.pos.positionX
                val y = event.pos.positionY
                val w = event.pos.sizeX
                val h = event.pos.sizeY
                val box = SerRectF()
                box.set(x,y,x + w,y + h);
                // AI lesson text arrives in pieces. FIRST_TIME records history and creates one
                // TextEditShape. Later events reuse that shape and only replace its text and
                // redraw it. RECEIVED drops the reference, so the next FIRST_TIME starts a new
                // shape. If no shape is held, the text and draw calls do nothing because of the ?.
                // calls, but the board is still invalidated.
                if (event.status == Status.FIRST_TIME) {
                    getBinding().whiteboard.shapeManager.makeHistory()
                    textEditShape = TextEditShape(event.content,box,50f,getBinding().whiteboard.getStrokePaint())
                }
                textEditShape?.setText(event.content)
                textEditShape?.draw(getBinding().whiteboard.canvas,getBinding().whiteboard.getStrokePaint())
                if (event.status == Status.FIRST_TIME)
                    // The shape is pushed to the shape manager only once, on FIRST_TIME. Later
                    // updates change the same pushed instance in place.
                    getBinding().whiteboard.shapeManager.push(textEditShape)
                if (event.status == Status.RECEIVED)
                    textEditShape = null
                getBinding().whiteboard.invalidate_()
            }
            is AiEventShapeOption -> {
                getBinding().floatingGroupView.aiShapeOption(event)
            }
        }
    }

}
