package com.obnetec.umind.ui.page_menu;

import com.obnetec.umind.shape.BaseShape;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pages as they go to and come from a saved board: the shape list of each page by its
 * 0-based position, the page count and the current page (from 1).
 */
public class PagePresenter {

    private static PagePresenter instance;

    private HashMap<Integer, ArrayList<BaseShape>> cacheDataList = new HashMap<>();
    private int totalIndex = 1;
    private int currentIndex = 1;

    public static synchronized PagePresenter getInstance() {
        if (instance == null) {
            instance = new PagePresenter();
        }
        return instance;
    }

    public HashMap<Integer, ArrayList<BaseShape>> getCacheDataList() {
        return cacheDataList;
    }

    public void setCacheDataList(HashMap<Integer, ArrayList<BaseShape>> cacheDataList) {
        this.cacheDataList = cacheDataList;
    }

    public int getTotalIndex() {
        return totalIndex;
    }

    public void setTotalIndex(int totalIndex) {
        this.totalIndex = totalIndex;
    }

    public void addTotalIndex() {
        totalIndex++;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
