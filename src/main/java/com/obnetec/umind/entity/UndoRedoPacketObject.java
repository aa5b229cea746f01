package com.obnetec.umind.entity;

import com.obnetec.umind.shape.BaseShape;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * A page as it is saved: its shapes with their undo and redo history.
 */
public class UndoRedoPacketObject implements Serializable {
    public ArrayList<BaseShape> mAllList = new ArrayList<>();
    public Stack<ArrayList<BaseShape>> historyStack = new Stack<>();
    public Stack<ArrayList<BaseShape>> undoAndRedoStack = new Stack<>();
    public Queue<History> invalidateQueue = new LinkedList<>();
}
