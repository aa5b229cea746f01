package com.obnetec.umind.action;

import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.manager.ShapeManager;

/**
 * The board's undo and redo history.
 */
public class UndoRedoAction {

    /**
     * Forgets every step that undo or redo could go back to.
     */
    public static void clear() {
        if (GlobalConstant.whiteboard == null) {
            return;
        }
        ShapeManager shapeManager = GlobalConstant.whiteboard.getShapeManager();
        shapeManager.historyStack.clear();
        shapeManager.undoAndRedoStack.clear();
    }
}
