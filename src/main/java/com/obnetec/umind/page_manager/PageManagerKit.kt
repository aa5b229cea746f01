/*
 * Gives single-object access to the page list behind the whiteboard, moving the board's shapes
 * into and out of the PageManager when pages are created, switched, deleted or exported. Before
 * the current page changes, the board is stored by calling mShapeManager.switchPage with the
 * current index and then editPage. After the index changes, the new page's shapes go onto the
 * cleared board, its scale is applied and the caller is told the new index and count. The switch
 * checks treat indices as running from 1 to the page count, while getHashPage numbers pages from
 * 0.
 */
package com.obnetec.umind.page_manager

import android.graphics.Bitmap
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.events.OnPageChanged
import com.obnetec.umind.ktx.createContrastPageBitmap
import com.obnetec.umind.ktx.createShareBitmap
import com.obnetec.umind.shape.BackgroundShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.umind.shape.Marker
import com.obnetec.umind.shape.Mask
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.ui.page_menu.PagePresenter
import com.obnetec.umind.util.BitmapUtil
import com.obnetec.umind.view.Whiteboard
import com.dorrivan.lang.kit.LangKit
import org.greenrobot.eventbus.EventBus

/**
 *@description 通过该工具类把上一页下一页封装起来
 */
object PageManagerKit {

    /**
     * Replaceable; every method reads this field at call time, so assigning a new manager
     * redirects all of them.
     */
    var pageManager = PageManager()

    /**
     * 获取页面数据
     *
     * 将内部的数据放入到presenter中
     */
    fun getPagePresenter(pagePresenter: PagePresenter){
        // Stores the board into the current page first, so the snapshot below includes unsaved
        // strokes.
        updatePage()

        val hashMapPage = getHashPage()
        pagePresenter.setTotalIndex(pageManager.getPageCount())
        pagePresenter.setCurrentIndex(pageManager.getPageIndex())
        pagePresenter.setCacheDataList(hashMapPage)
    }

    /**
     * 设置页面数据
     *
     * 将传入的页面数据放入页面管理器，第一页作为首页
     */
    fun setPage(whiteboard: Whiteboard, hashMap : HashMap<Int, ArrayList<BaseShape>>){
        pageManager.clearPage()
        //遍历要设置的页面数据

        var isFirst = true
        // isFirst is true only for the first entry forEach visits, whatever its key; putPage
        // receives it as its third argument.
        hashMap.forEach { (_, list) ->
            // 开始将数据放入到集合中; the first page is rebuilt on the board, the others here, keeping their background
            pageManager.putPage(whiteboard, if (isFirst) list else ArrayList(list.filterIsInstance<BackgroundShape>() + whiteboard.mShapeManager.reDraw(list)), isFirst)
            isFirst = false
        }
    }

    fun updatePage(){
        val whiteboard = GlobalConstant.whiteboard
        pageManager.updatePage(whiteboard)
    }

    /**
     * 新建页面
     */
    fun onNewPage(whiteboard: Whiteboard, onCallBack: OnCallBack){
        // Called with the index of the page being left, before newPage changes the index.
        whiteboard.mShapeManager.switchPage(pageManager.getPageIndex())

        pageManager.newPage(whiteboard)
        //清空白板
        whiteboard.clear()
        whiteboard.resetScale(pageManager.getPageIndex())
        whiteboard.invalidate_()
        //回调当前页面索引和页面总数
        onCallBack.onCallBack(pageManager.getPageIndex(),pageManager.getPageCount())
    }

    /**
     * 页面切换
     */
    fun onSwitchPage(whiteboard: Whiteboard,pageAction: PageAction,onCallBack: OnCallBack){
        val currPageIndex = pageManager.getPageIndex()
        val totalPageCount = pageManager.getPageCount()

        // Only one step is checked: with 3 pages, index 1 blocks PrevPage (1 - 1 < 1) and index 3
        // blocks NextPage (3 + 1 > 3); FirstPage, LastPage and SelectPage pass unchecked.
        if (currPageIndex - 1 < 1 && pageAction is PageAction.PrevPage){
            ToastUtils.showShort(LangKit.getString("already_first"))
            return
        }

        if (currPageIndex + 1 > totalPageCount && pageAction is PageAction.NextPage){
            ToastUtils.showShort(LangKit.getString("already_end"))
            return
        }

        // switchPage and then editPage store the board under the old index before the when block
        // moves the index.
        whiteboard.mShapeManager.switchPage(pageManager.getPageIndex())

        //编辑当前页面
        pageManager.editPage(whiteboard)
        when(pageAction){
            //首页
            is PageAction.FirstPage -> {
                pageManager.firstPage()
            }
            //上一页
            is PageAction.PrevPage -> {
                pageManager.prevPage(pageAction.isDouble())
            }
            //下一页
            is PageAction.NextPage -> {
                pageManager.nextPage(pageAction.isDouble())
            }
            //尾页
            is PageAction.LastPage -> {
                pageManager.lastPage()
            }
            //选择某个页面
            is PageAction.SelectPage -> {
                pageManager.setPageIndex(pageAction.getPageIndex())
            }
        }

        //获取页面进行相应展示
        val pageInfo = pageManager.getPage()
        // When no page is found the board is left as is and onCallBack is not called, but the
        // OnPageChanged event below is still posted.
        pageInfo?.let { info ->
            whiteboard.clear()

            //从图形集合中将背景图分离
            val backgroundShape = info.shapeList.filterIsInstance<BackgroundShape>().firstOrNull()
            // The background moves from the page's list to the board, so this PageInfo no longer
            // holds it after the switch.
            if (backgroundShape != null){
                whiteboard.setBbBitmap(backgroundShape.getBitmap())
                info.shapeList.remove(backgroundShape)
            }

            //将集合重新放入担任绘制
            whiteboard.mShapeManager.getAllList().addAll(info.shapeList)

            //设置缩放比
            whiteboard.mScale = info.scale
            // The page's stored scale is put on the board before resetScale runs for the new
            // index.
            whiteboard.resetScale(pageManager.getPageIndex())

            whiteboard.invalidate_()
            //校正碰撞区域
            whiteboard.mHillManager.reBuild(info.shapeList)
            whiteboard.mShapeManager.reHistoryStack(pageManager.getPageIndex())
            //回调当前页面索引和页面总数
            onCallBack.onCallBack(pageManager.getPageIndex(),pageManager.getPageCount())
        }
        EventBus.getDefault().post(OnPageChanged(getCurrPageIndex(),pageManager.getPageCount()))
    }

    /**
     * 设置所有页面的背景图
     */
    fun setAllBackground(bitmap: Bitmap){
        // A page without a BackgroundShape gets only its bitmap field set, so its thumbnail still
        // uses the whiteboard background or the flat colour.
        pageManager.getPages().forEach {
            it.setBackground(bitmap)
            it.drawShapeToThumbnail()
        }
    }

    /**
     * 获取所有页面信息
     */
    fun getPages(): List<PageInfo>{
        return pageManager.getPages()
    }

    /**
     * 获取当前页面
     */
    fun getCurrPage(): PageInfo?{
        // Every read also stores the board into the current page first.
        updatePage()
        return pageManager.getPage()
    }

    /**
     * 获取当前页面索引
     */
    fun getCurrPageIndex(): Int{
        return pageManager.getPageIndex()
    }

    /**
     * Prepares shapes for saving by filling missing background and bitmap bytes and turning paths
     * into points, changing the shapes in place; keys run from 0 in page order, and each list is
     * new but holds the page's own shape objects.
     */
    private fun getHashPage(): HashMap<Int,ArrayList<BaseShape>>{
        var hashMapPage : HashMap<Int,ArrayList<BaseShape>> = hashMapOf()
        getPages().forEachIndexed { index, pageInfo ->
            val arrayList: ArrayList<BaseShape> = arrayListOf()
            pageInfo.shapeList.forEach { baseShape ->
                if (baseShape is BackgroundShape){
                    if (baseShape.getBitmap() != null && baseShape.getBgBitmap() == null){
                        baseShape.setBgBitmap(BitmapUtil.getBytes(baseShape.getBitmap()!!))
                    }
                }
                if (baseShape is BitmapShape){
                    if(baseShape.bytes == null || baseShape.bytes.isEmpty()){
                        baseShape.setBytes()
                    }
                }
                // The cast requires Mask and Marker to be NewCurv subtypes; otherwise it throws
                // ClassCastException.
                if (baseShape is NewCurv || baseShape is Mask || baseShape is Marker){
                    //将路径转换为点数据
                    (baseShape as NewCurv).pathToPoint()
                }
                arrayList.add(baseShape)
            }
            hashMapPage[index] = arrayList
        }
        return hashMapPage
    }

    /**
     * 根据shape生成bitmap
     * @param shapeList 形状列表
     * @return 返回合并后的Bitmap
     */
    private fun createBitmapFromShapes(shapeList: MutableList<BaseShape>): Bitmap {
        val whiteboard = GlobalConstant.whiteboard
        return whiteboard.createShareBitmap(shapeList)
    }

    /**
     * 根据shape生成对比图
     * @param shapeList 形状列表
     * @return Bitmap对比图
     */
    private fun createContrastPageBitmap(shapeList: MutableList<BaseShape>): Bitmap{
        val whiteboard = GlobalConstant.whiteboard
        return whiteboard.createContrastPageBitmap(shapeList)
    }

    /**
     * 刷新页面列表
     */
    fun flushPageList(newPageList: MutableList<PageInfo>){
        pageManager.flushPageList(newPageList)
    }

    fun delPage(index: Int, block: (PageInfo, Int, Int) -> Unit){
        // The board is stored into its page first, as a page switch does, so its latest strokes stay.
        val whiteboard = GlobalConstant.whiteboard
        whiteboard.mShapeManager.switchPage(pageManager.getPageIndex())
        pageManager.editPage(whiteboard)
        pageManager.delPage(index)
        // The undo histories follow their pages: the deleted page's goes, the ones after it move up.
        val history = whiteboard.mShapeManager.pageHistoryStack
        history.remove(index)
        // Keys move in ascending order so none is overwritten: deleting 2 from keys 1 to 4 drops
        // 2, then moves 3 to 2 and 4 to 3.
        history.keys.filter { it > index }.sorted().forEach { history[it - 1] = history.remove(it)!! }
        val pageInfo = pageManager.getPage()
        // block runs only if a current page remains after the deletion.
        pageInfo?.let {
            block.invoke(it,pageManager.getPageIndex(),pageManager.getPageCount())
        }
    }

    /**
     * 清空全部页面
     */
    fun delAllPage(onCallBack: OnCallBack){
        pageManager.delAllPage()
        // Reports the index and count as PageManager leaves them after clearing.
        onCallBack.onCallBack(pageManager.getPageIndex(),pageManager.getPageCount())
    }

    /**
     * 直接编辑页面信息
     */
    fun editPage(whiteboard: Whiteboard){
        pageManager.editPage(whiteboard)
    }

    /**
     * 获取当前页面的bitmap
     */
    fun getCurrPageBitmap(): Bitmap?{
        // getCurrPage stores the board first, so the image includes unsaved strokes.
        val pageInfo = getCurrPage()?: return null
        return createBitmapFromShapes(pageInfo.shapeList)
    }


    /**
     * 获取当前页面的对比图
     */
    fun getCurrPage2ContrastBitmap(): Bitmap?{
        val pageInfo = getCurrPage()?: return null
        return createContrastPageBitmap(pageInfo.shapeList)
    }

    /**
     * 获取所有页面的图片，按给定宽度缩放（宽度为 0 时保持原尺寸）
     */
    fun getBitmapList(width: Int): List<Bitmap> {
        updatePage()
        return getPages().map { page ->
            val bitmap = createBitmapFromShapes(page.shapeList)
            // Keeps the aspect ratio with integer division: a 1920x1080 page at width 480 becomes
            // 480x270.
            if (width <= 0) bitmap else Bitmap.createScaledBitmap(bitmap, width, bitmap.height * width / bitmap.width, true)
        }
    }

    /**
     * 删除缓存文件
     */
    fun deleteCacheFile(path: String) {
        // The Boolean result of delete is ignored, so a file that cannot be deleted gives no
        // error.
        java.io.File(path).delete()
    }

    /**
     * 刷新所有页面的缩略图; with [store] the board is stored into the current page first
     */
    fun updatePreview(store: Boolean = true) {
        // With store false, thumbnails are redrawn from the stored pages without copying the board
        // in.
        if (store) updatePage()
        getPages().forEach { it.drawShapeToThumbnail() }
    }
}
