/*
 * Holds a list capped at a fixed size: each new item goes to the front and the oldest are dropped
 * off the back. Duplicates are kept.
 */
package com.obnetec.whiteboard.ui.base;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last {@code limit} items added, newest first.
 */
public class LimitedQueue<T> {
    private final int limit;
    private final LinkedList<T> items = new LinkedList<>();

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    /**
     * For example, with a limit of 3, adding a, b, c and d leaves [d, c, b]. A limit of 0 or less
     * leaves the list empty after every add.
     */
    public void add(T item) {
        items.addFirst(item);
        while (items.size() > limit) {
            items.removeLast();
        }
    }

    public List<T> getItems() {
        // Returns a copy, so callers cannot change the queue through it.
        return new ArrayList<>(items);
    }
}
