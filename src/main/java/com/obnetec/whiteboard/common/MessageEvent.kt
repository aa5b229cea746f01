/*
 * Declares the message types that parts of the whiteboard pass to each other, such as background
 * changes, page navigation, pen settings, tool actions and content to open or insert. Every type
 * is nested inside the MessageEvent base, so a receiver can take one MessageEvent and branch on
 * its concrete class. The data classes compare by their fields. The plain classes, including those
 * with no fields, compare by instance.
 */
package com.obnetec.whiteboard.common

import android.graphics.Bitmap
import android.net.Uri

import com.obnetec.umind.R
import com.obnetec.umind.mvvm.common.PenType
import com.obnetec.umind.page_manager.PageInfo
import com.obnetec.whiteboard.ui.documentcamera.DocumentText
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.windows.background.BackgroundRadius
import com.obnetec.whiteboard.ui.windows.background.BackgroundResBean
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.obnetec.whiteboard.ui.windows.shape.BaseShapeData
import com.dorrivan.plug.web.data.ImageAction

/**
 * The base is open rather than sealed, so a when over its subclasses is never checked for
 * exhaustiveness and needs an else branch.
 */
open class MessageEvent {

    //背景更新
    data class BackgroundEvent(
        var bitmap: Bitmap?,
        var position:Int? = null,
        var applyRadius: BackgroundRadius = BackgroundRadius.APPLY_CURRENT,
        var click:Boolean = false
    ) : MessageEvent()


    //官方背景更新
    data class BackgroundSelect(val item: BackgroundResBean) : MessageEvent()
    //点击背景选择的侧边栏事件
    data class BackgroundSelectAndExit(val item: BackgroundResBean) : MessageEvent()


    // 本地背景更新
    data class BackgroundURIData(var uri: Uri) : MessageEvent()

    //插入图片
    class InsertBitmapEvent(var bitmap: Bitmap) : MessageEvent()

    data class Memo(var bitmap: Bitmap) : MessageEvent()



    data class OpenOfficeFileData(var type: OfficeType): MessageEvent()

    class DrawWriteStatusChangeEvent(val status:Int): MessageEvent()

    /**
     * When the caller leaves isDouble out, it defaults to false.
     */
    class PageNextOrPrevEvent(val id:Int, val isDouble: Boolean = false) : MessageEvent()//isDouble true双指滑动
    /**
     * Nothing here checks that index lies below count; receivers must not assume it does.
     */
    class PageChangeEvent(val pageInfo: PageInfo, val index: Int, val count: Int) : MessageEvent()
    class PageNewEvent() : MessageEvent()
    class PageDeleteAllEvent() : MessageEvent()
    class PageSelectIndexEvent(val position: Int) : MessageEvent()


    class OpenCoursewareEvent(val json: String) : MessageEvent()
    /**
     * newPageList is kept by reference, so changes the sender makes to it after building the event
     * are seen by the receivers.
     */
    class PageSequenceChangeEvent(val currPageIndex: Int, val newPageList: MutableList<PageInfo>) : MessageEvent()

    class OpenCoursewareDialogEvent : MessageEvent()





    //课件的图片
    class OpenCoursewareImageEvent(val url: String) : MessageEvent()

    //cad下拉选项
    class InsertMoreShapeEvent(val shape: BaseShapeData) : MessageEvent()



    class OpenPageAllDialogEvent() : MessageEvent()

    /**
     * The null fields color, strokeSize, alphe and shape stand for "not set". thickColor holds a
     * color resource ID that defaults to R.color.pen_5, and penType defaults to PenType.TYPE_FINE.
     */
    data class PanEvent(
        var color:Int?= null,
        var thickColor: Int = R.color.pen_5,
        var strokeSize: Float?=null,
        var alphe: Float?=null,
        var shape: Int?=null,
        var penType: PenType? = PenType.TYPE_FINE,
        var click:Boolean = false
    ): MessageEvent(){

        // Only color, strokeSize and shape are checked. For example, PanEvent(alphe = 0.5f) still
        // returns true, because alphe, thickColor, penType and click are ignored.
        fun isAllNull():Boolean{
            if (color!=null)return false
            if (strokeSize != null)return false
            if (shape != null)return false
            return true
        }
    }


    class UndoEvent() : MessageEvent()
    class RedoEvent() : MessageEvent()
    class ClearSceneEvent() : MessageEvent()

    class InsertEvent() : MessageEvent()

    class SelectEvent() : MessageEvent()

    class MindToolsEvent() : MessageEvent()

    /**
     * When the caller leaves extend out, it is -1.
     */
    class ToolsItemEvent(val type: Int, val extend: Int=-1) : MessageEvent()

    class PenThresholdPopupEvent() : MessageEvent()


    class RqCodeUpdateEvent(val type: RqCodeUpdateType) : MessageEvent()

    class UpDateAction : MessageEvent()
    class ShowPhoneShareAction : MessageEvent()

    /**
     * type is a var inside a data class, so changing it after the event is put in a hash-based set
     * or map changes its hash code.
     */
    data class EraserEvent(var type: Int): MessageEvent()
    data class AskAi(val text: String):MessageEvent()
    data class AskOtherAi(val type: FloatingType):MessageEvent()

    class PhetAction(val isOpen: Boolean): MessageEvent()

    class PhoneShareAction(val filePath: String): MessageEvent()

    /**
     * userInput and attachment travel together, so one receiver gets both the text and the Uri it
     * refers to.
     */
    data class AiEventAttachment(val userInput: String, val attachment: Uri):MessageEvent()
    data class DragImage(val data: ImageAction):MessageEvent()
    //更新ai的进度
    class SetAiAction(val type: Int): MessageEvent()

    //清空所有页面
    class RemoveAllPageByAiLesson(): MessageEvent()

    class AiPageNewEvent(): MessageEvent()

    //快传
    class FastFileTransferEvent(): MessageEvent()


    class CommentEvent() : MessageEvent()

    class PeriodicTable() : MessageEvent()

    class AutoDrawSearch(val search: String): MessageEvent()

    class InsertPdfEvent(): MessageEvent()

    class InsertShapeDialogEvent(val shape: BaseShapeData): MessageEvent()

    data class DocumentCameraToText(val text: DocumentText): MessageEvent()
    data class DocumentCameraToUri(val uri: Uri): MessageEvent()

    class InsertImagerOrVideoEvent(var type: OfficeType): MessageEvent()

    class Open3DCoursewareEvent(val json: String): MessageEvent()
    class OpenPHETEvent(): MessageEvent()
    /**
     * Like its siblings below, this event carries only a Uri, and the concrete class tells the
     * receiver which kind of item to open.
     */
    class OpenPHETItemEvent(val uri: Uri): MessageEvent()
    class Open3DModelItemEvent(val uri: Uri): MessageEvent()
    class OpenPeriodicTableItemEvent(val uri: Uri): MessageEvent()

}
