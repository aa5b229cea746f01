package com.obnetec.umind.page_manager;

import android.graphics.Bitmap;

import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.shape.BackgroundShape;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.view.Whiteboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The board's pages. Each page holds the shapes of the whiteboard when it was left (its
 * BackgroundShape first), its background and its zoom. Page indexes count from 1; the page shown
 * on the whiteboard is always a page, so there is at least one.
 */
public class PageManager {

    private final List<PageInfo> pages = new ArrayList<>();
    private int pageIndex = 1;

    public List<PageInfo> getPages() {
        return pages;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int index) {
        pageIndex = Math.max(1, Math.min(index, getPageCount()));
    }

    public int getPageCount() {
        return Math.max(1, pages.size());
    }

    /**
     * The current page, null before the whiteboard was first stored.
     */
    public PageInfo getPage() {
        return getPage(pageIndex);
    }

    public PageInfo getPage(int index) {
        if (index < 1 || index > pages.size()) {
            return null;
        }
        return pages.get(index - 1);
    }

    public void clearPage() {
        pages.clear();
        pageIndex = 1;
    }

    /**
     * Adds a page from a loaded shape list (a BackgroundShape at its head); the first page put
     * becomes the current one.
     */
    public void putPage(Whiteboard whiteboard, ArrayList<BaseShape> shapeList, Boolean isFirst) {
        Bitmap bitmap = null;
        for (BaseShape shape : shapeList) {
            if (shape instanceof BackgroundShape) {
                bitmap = ((BackgroundShape) shape).getBitmap();
                break;
            }
        }
        if (bitmap == null) {
            bitmap = whiteboard.getBgBitmap();
        }
        pages.add(new PageInfo(new ArrayList<>(shapeList), bitmap, whiteboard.bulidScaleInfo(), 1.0f,
                newThumbnail(), false));
        if (Boolean.TRUE.equals(isFirst)) {
            pageIndex = pages.size();
        }
    }

    /**
     * Stores the whiteboard into the current page.
     */
    public void updatePage(Whiteboard whiteboard) {
        editPage(whiteboard);
    }

    public void editPage(Whiteboard whiteboard) {
        if (whiteboard == null) {
            return;
        }
        whiteboard.saveScaleInfo(pageIndex);
        PageInfo info = buildPage(whiteboard);
        if (pageIndex <= pages.size()) {
            pages.set(pageIndex - 1, info);
        } else {
            pages.add(info);
            pageIndex = pages.size();
        }
    }

    /**
     * Stores the whiteboard into the current page, then adds an empty page with the same
     * background after the last one and makes it current.
     */
    public void newPage(Whiteboard whiteboard) {
        editPage(whiteboard);
        List<BaseShape> shapes = new ArrayList<>();
        BaseShape background = whiteboard.cloneAllList().get(0);
        if (background != null) {
            shapes.add(background);
        }
        pages.add(new PageInfo(shapes, whiteboard.getBgBitmap(), whiteboard.bulidScaleInfo(), 1.0f,
                newThumbnail(), false));
        pageIndex = pages.size();
    }

    public void firstPage() {
        pageIndex = 1;
    }

    public void prevPage(Boolean isDouble) {
        setPageIndex(pageIndex - (Boolean.TRUE.equals(isDouble) ? 2 : 1));
    }

    public void nextPage(Boolean isDouble) {
        setPageIndex(pageIndex + (Boolean.TRUE.equals(isDouble) ? 2 : 1));
    }

    public void lastPage() {
        pageIndex = getPageCount();
    }

    /**
     * Takes the pages in a new order; the page on the whiteboard stays the current one.
     */
    public void flushPageList(List<PageInfo> newPageList) {
        int current = newPageList.indexOf(getPage());
        pages.clear();
        pages.addAll(newPageList);
        setPageIndex(current >= 0 ? current + 1 : pageIndex);
    }

    public void delPage(int index) {
        if (index < 1 || index > pages.size()) {
            return;
        }
        pages.remove(index - 1);
        setPageIndex(pageIndex > index ? pageIndex - 1 : pageIndex);
    }

    public void delAllPage() {
        clearPage();
    }

    private PageInfo buildPage(Whiteboard whiteboard) {
        return new PageInfo(new ArrayList<>(whiteboard.cloneAllList()), whiteboard.getBgBitmap(),
                whiteboard.bulidScaleInfo(), whiteboard.mScale, newThumbnail(), false);
    }

    private static Bitmap newThumbnail() {
        return Bitmap.createBitmap(GlobalConstant.WIDTH, GlobalConstant.HEIGHT, Bitmap.Config.RGB_565);
    }
}
