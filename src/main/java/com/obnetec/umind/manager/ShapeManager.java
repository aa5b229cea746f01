/*
 * Holds the whiteboard's live shape list and its undo/redo snapshots, and registers every added
 * shape with the whiteboard's mHillManager. Each push numbers the shape from a running counter,
 * adds it to mAllList, and links it to a table (FormShape) when its start point falls inside one.
 * makeHistory saves a snapshot on historyStack before an edit. undo and redo swap whole lists
 * between historyStack, mAllList and undoAndRedoStack, then rebuild the mHillManager index and the
 * table-node delete flags. The reDraw overloads rebuild the paths and paints of restored shapes
 * type by type, then either push them back or return them.
 */
package com.obnetec.umind.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.obnetec.umind.App;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.entity.CacheFormShape;
import com.obnetec.umind.entity.History;
import com.obnetec.umind.entity.UndoRedoPacketObject;
import com.obnetec.umind.manager.select.SelectorShapeKtxKt;
import com.obnetec.umind.manager.select.actionmenu.FormulaInfo;
import com.obnetec.umind.serialization.SerBitmap;
import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPointF;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.shape.AiShape;
import com.obnetec.umind.shape.AiTextShape;
import com.obnetec.umind.shape.Arrow;
import com.obnetec.umind.shape.Base3DShape;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.BitmapShape;
import com.obnetec.umind.shape.CircleShape;
import com.obnetec.umind.shape.CompassesShape;
import com.obnetec.umind.shape.Dash;
import com.obnetec.umind.shape.DiamondShape;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.shape.FormulaShape;
import com.obnetec.umind.shape.HexagonShape;
import com.obnetec.umind.shape.IMarker;
import com.obnetec.umind.shape.IMask;
import com.obnetec.umind.shape.LineShape;
import com.obnetec.umind.shape.Marker;
import com.obnetec.umind.shape.Mask;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.shape.NewCurvHandWriting;
import com.obnetec.umind.shape.Oval;
import com.obnetec.umind.shape.ParallelogramsShape;
import com.obnetec.umind.shape.ProtractorShape;
import com.obnetec.umind.shape.Rectangle;
import com.obnetec.umind.shape.SemiCircleShape;
import com.obnetec.umind.shape.TableNode;
import com.obnetec.umind.shape.TextEditShape;
import com.obnetec.umind.shape.TrapezoidalShape;
import com.obnetec.umind.shape.TriangleShape;
import com.obnetec.umind.shape.pressurebrush.DrawPathAndPaint;
import com.obnetec.umind.shape.pressurebrush.PressureBrush;
import com.obnetec.umind.util.LogUtils;
import com.obnetec.umind.util.SharedPreferencesUtil;
import com.obnetec.umind.util.Util;
import com.obnetec.umind.view.Whiteboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

/***
 * 绘图基础提留类
 */
public class ShapeManager {
    /**
     * Shapes whose saved index is copied onto restored shapes with the same id during reDraw. The
     * canvas overload of reDraw empties this list when it finishes; the list-returning overload
     * leaves it as it is.
     */
    public List<BaseShape> waitToRestoreList;
    /**
     * Filled only by undo and emptied by redo. push, makeHistory and clear empty it, so any new
     * edit after an undo removes the chance to redo.
     */
    public Stack<ArrayList<BaseShape>> undoAndRedoStack;  // 重做栈
    /**
     * Each entry is a full list of shapes from before one edit. makeHistory adds entries and trims
     * the oldest, undo pops them, and redo pushes the list that was current.
     */
    public Stack<ArrayList<BaseShape>> historyStack;  // 历史快照栈,用于撤销
    /**
     * Keyed by page number. switchPage stores a copy of historyStack here, and reHistoryStack puts
     * it back when the page is shown again.
     */
    public HashMap<Integer, Stack<ArrayList<BaseShape>>> pageHistoryStack; //每页的历史栈
    /**
     * Upper bound on historyStack. makeHistory removes the oldest snapshot once the size exceeds
     * it, so at most 30 undo steps stay available.
     */
    private final int MAX_SIZE = 30;
    private String TAG = getClass().getName();
    /**
     * Next shape number, used as both the string id and createIndex. It starts at 1 and grows
     * after every push; clear does not reset it, so numbers are never reused within one manager.
     */
    private int count;
    private int undoCount;
    private List<BaseShape> mUndoList;
    /**
     * undo and redo replace this reference with a popped list rather than filling it. A list
     * obtained earlier from getAllList can therefore stop being the one that is drawn.
     */
    private List<BaseShape> mAllList;  //所有的画笔集合
    private List<BaseShape> tempchangeShapes;
    private Queue<History> invalidateQueue; //重绘队列
    /**
     * Starts true, and resetSaved sets it back to true. push does not change this field; it writes
     * the ISSAVED shared preference instead.
     */
    private boolean isSaved;

    /**
     * With count at 1, the first shape pushed gets id "1" and createIndex 1. Every stack and list
     * starts out empty.
     */
    public ShapeManager() {
        count = 1;
        undoCount = 0;
        mAllList = new ArrayList<>();
        mUndoList = new ArrayList<>();
        waitToRestoreList = new LinkedList<>();
        pageHistoryStack = new HashMap<>();
        undoAndRedoStack = new Stack<>();
        historyStack = new Stack<>();
        invalidateQueue = new LinkedBlockingQueue<>();
        tempchangeShapes = new ArrayList<>();
        isSaved = true;  //标记是否保存
    }

    /**
     * 将baseshape添加到paintlist中
     * 1. 将笔画放入集合
     * 2. 将笔画位置加入hill
     * 3. 将笔画添加到对应的表格中
     *
     * @param shape
     */
    public void push(BaseShape shape) {
        // The preference is set to false before anything else, so any added shape marks the
        // document as changed, even if a later step fails.
        SharedPreferencesUtil.put(App.getContext(), Constant.ISSAVED, false);
        // The id and createIndex come from the same counter. For example, the third push on a
        // fresh manager gives id "3" and createIndex 3, and count then becomes 4.
        shape.setId(String.valueOf(count));
        shape.createIndex = count;
        // 这个集合用于渲染所有集合
        mAllList.add(shape);

        //判断是否存在表格组件
        if (isFormShape()) {
            //判断是否是表格图形,如果不是但是在表格图形的包含关系中,那么就加进去,并且进行表格内的hill树的更新
            if (!(shape instanceof FormShape || shape instanceof AiShape)) {
                // Tables and AiShape instances are never placed inside a table. Other shapes are
                // matched only by their start point, and the first table in mAllList order whose
                // range contains that point wins.
                FormShape formShape = isContainsFormShape(shape);
                // A shape already flagged isInForm is registered plainly. This keeps it from being
                // added to a second table's node list.
                if (formShape != null && !((BaseShape) shape).isInForm) {
                    //将图形加入表格
                    formShape.addBaseShape(shape);
                    // The CacheFormShape pairs the table with the shape so that mAllList's index
                    // entry for the shape carries its table.
                    Constant.GlobalConstant.whiteboard.mHillManager.addLocationToHill(shape.mPath, (int) shape.createIndex, (SerPaint) shape.cPaint, shape, new CacheFormShape(formShape, shape));
                } else {
                    //如果所有表格都不包含当前扫描的点,则按普通添加进去
                    //将路径数据加入到hill中
                    Constant.GlobalConstant.whiteboard.mHillManager.addLocationToHill(shape.mPath, (int) shape.createIndex, (SerPaint) shape.cPaint, shape);
                }
            } else {
                //将路径数据加入到hill中
                Constant.GlobalConstant.whiteboard.mHillManager.addLocationToHill(shape.mPath, (int) shape.createIndex, (SerPaint) shape.cPaint, shape);
            }
        } else {
            //将路径数据加入到hill中
            Constant.GlobalConstant.whiteboard.mHillManager.addLocationToHill(shape.mPath, (int) shape.createIndex, (SerPaint) shape.cPaint, shape);
        }
        // 将撤销栈的前进后退及时清空
        undoAndRedoStack.clear();
        // The counter advances only after the shape is listed and registered. If an earlier step
        // throws, the same number is handed to the next shape.
        count += 1;
    }

    /**
     * Re-adds a shape, such as a restored one from reDraw, with a table supplied by the caller and
     * no lookup. Unlike push(BaseShape), it does not call formShape.addBaseShape, so the table's
     * node list is left unchanged.
     */
    public void push(BaseShape shape, FormShape formShape) {
        SharedPreferencesUtil.put(App.getContext(), Constant.ISSAVED, false);
        shape.setId(String.valueOf(count));
        shape.createIndex = count;
        // 这个集合用于渲染所有集合
        mAllList.add(shape);
        // When a table is given, the shape is registered once with the table link here and then
        // registered again without it below. With a null table, only the plain registration runs.
        if (formShape != null) {
            //将路径数据加入到hill中
            Constant.GlobalConstant.whiteboard.mHillManager.addLocationToHill(shape.mPath, (int) shape.createIndex, (SerPaint) shape.cPaint, shape, new CacheFormShape(formShape, shape));
        }
        //将路径数据加入到hill中
        Constant.GlobalConstant.whiteboard.mHillManager.addLocationToHill(shape.mPath, (int) shape.createIndex, (SerPaint) shape.cPaint, shape);
        // 将撤销栈的前进后退及时清空
        undoAndRedoStack.clear();
        count += 1;

    }

    /**
     * 是否存在表格图形
     */
    public boolean isFormShape() {
        // Linear scan that stops at the first FormShape; an empty list gives false. push calls
        // this after adding the new shape, so pushing a table makes it true at once.
        boolean isFormShape = false;
        for (BaseShape baseShape : mAllList) {
            if (baseShape instanceof FormShape) {
                isFormShape = true;
                break;
            }
        }
        return isFormShape;
    }

    /**
     * @param shape 图形
     * @return 是否包含在表格图形内
     */
    private FormShape isContainsFormShape(BaseShape shape) {
        // Returns the first table in list order whose range contains the shape's start point, or
        // null. For example, with a table range of (0,0,100,100) and a start of (50,120), it
        // returns null, even if the stroke later crosses into the table.
        FormShape formShape = null;
        for (BaseShape baseShape : mAllList) {
            if (baseShape instanceof FormShape) {
                // Only the start point is tested, so the rest of the stroke's extent plays no part
                // in choosing the table.
                boolean isContains = baseShape.getRange().contains(shape.getStart().x, shape.getStart().y);
                if (isContains) {
                    formShape = (FormShape) baseShape;
                    break;
                }
            }
        }
        return formShape;
    }

    /**
     * @param x 横坐标
     * @param y 纵坐标
     * @return 返回是否存在在表格图形内
     */
    public FormShape isContainsFormShape(float x, float y) {
        // Same first-match scan as the shape-based lookup, but for a raw point such as a touch
        // location. It returns null when no table range contains (x, y).
        FormShape formShape = null;
        for (BaseShape baseShape : mAllList) {
            if (baseShape instanceof FormShape) {
                boolean isContains = baseShape.getRange().contains(x, y);
                if (isContains) {
                    formShape = (FormShape) baseShape;
                    break;
                }
            }
        }
        return formShape;
    }

    /**
     * Reports only the in-memory flag. It does not read the ISSAVED preference that push writes.
     */
    public boolean isSaved() {
        return isSaved;
    }

    /**
     * Marks the in-memory state as saved; it does not touch the shared preference.
     */
    public void resetSaved() {
        isSaved = true;
    }

    /**
     * @param shape 移出一个图形
     */
    public void remove(BaseShape shape) {
        // Removes the shape from the render list only. The mHillManager index, table node lists
        // and history stay as they are, so call makeHistory first if the removal must be undoable.
        mAllList.remove(shape);
    }

    /**
     * Bulk form of remove with the same limits. Every element equal to one in shapes is dropped
     * from mAllList.
     */
    public void removeAll(List<BaseShape> shapes) {
        mAllList.removeAll(shapes);
    }

    /***
     * 撤销一步:
     * 历史栈不为空时,将当前图形存入重做栈,并恢复上一个历史快照;
     * 否则若当前存在图形,则存入重做栈后清空画布
     */
    public boolean undo() {
        // Undo is whole-list replacement. The current list is saved for redo and the newest
        // snapshot becomes mAllList, so one call reverts everything done since the matching
        // makeHistory.
        if (!historyStack.isEmpty()) {   //如果历史栈不为空
            //将当前栈的图形存入 前进栈,等待返回
            ArrayList<BaseShape> currShapes = new ArrayList<>();
            // A copy is needed because mAllList is about to be reassigned. The copy holds the same
            // shape objects, not clones.
            currShapes.addAll(mAllList);
            undoAndRedoStack.add(currShapes);
            //当前图形为历史图形弹栈
            mAllList = historyStack.pop();
            // Delete flags are refreshed against the restored list, and the index is then rebuilt
            // from it. Without these two steps, table cells and hit tests would still reflect the
            // list that was replaced.
            setShapeDel();
            //重绘hill
            Constant.GlobalConstant.whiteboard.mHillManager.reBuild(mAllList);
            return true;
        } else { //历史栈为空,则应当初始画布
            // With no snapshots but shapes on the board, undo empties the board. For example,
            // makeHistory on a blank page stores nothing; after one stroke is pushed, undo takes
            // this branch and clears it, and redo brings the stroke back.
            if (!mAllList.isEmpty()) {
                //将当前栈的图形存入 前进栈,等待返回
                ArrayList<BaseShape> currShapes = new ArrayList<>();
                currShapes.addAll(mAllList);
                undoAndRedoStack.add(currShapes);
                //清空当前图形
                mAllList.clear();
                setShapeDel();
                Constant.GlobalConstant.whiteboard.mHillManager.reBuild(mAllList);
                return true;
            } else {
                // False means there was nothing to undo, so the caller can skip redrawing.
                return false;
            }
        }
    }

    /**
     * Mirrors undo. The current list goes onto historyStack so that a later undo returns to it,
     * and the most recent redo snapshot becomes mAllList.
     */
    public boolean redo() {
        if (!undoAndRedoStack.isEmpty()) {
            ArrayList<BaseShape> currShapes = new ArrayList<>();
            currShapes.addAll(mAllList);
            // The shape objects are shared with the list that stays current; only the list
            // container is new.
            historyStack.add(currShapes);
            //当前图形为重做栈弹栈
            mAllList = undoAndRedoStack.pop();
            //重绘hill
            Constant.GlobalConstant.whiteboard.mHillManager.reBuild(mAllList);
            // Here the index is rebuilt before delete flags are refreshed, the reverse of undo's
            // order. Both finish before returning.
            setShapeDel();
            return true;
        } else {
            // With an empty redo stack but shapes present, the list is not changed. Only table
            // delete flags are refreshed, and true is still returned.
            if (!mAllList.isEmpty()) {
                ArrayList<BaseShape> currShapes = new ArrayList<>();
                currShapes.addAll(mAllList);
                setShapeDel();
                return true;
            } else
                return false;
        }
    }

    /**
     * The background is drawn first, then every shape in list order, so later shapes paint over
     * earlier ones. Each shape uses its own cache paint.
     */
    public void invalidate(Canvas canvas, Whiteboard whiteboard) {
        whiteboard.drawBackground(); //重新绘制背景笔迹
        // An index loop over the live field, so the list must not be replaced by undo or redo
        // while this runs.
        for (int i = 0; i < mAllList.size(); i++) {
            BaseShape baseShape = mAllList.get(i);
            baseShape.baleDraw(canvas, baseShape.getCachePaint());
        }
    }

    /**
     * Returns the live list itself. Callers that add or remove through it bypass push, so no
     * numbering, mHillManager registration or redo clearing takes place.
     */
    public List<BaseShape> getAllList() {
        return mAllList;
    }

    /**
     * Saves a new Stack with the same snapshot lists under the given page number. historyStack
     * itself is not cleared, so the caller decides what the next page starts with.
     */
    public void switchPage(int page) {
        Stack<ArrayList<BaseShape>> stack = new Stack<ArrayList<BaseShape>>();
        stack.addAll(historyStack);
        pageHistoryStack.put(page, stack);
    }

    /**
     * Restores a page's stored stack only when it exists and is not empty. Otherwise the current
     * historyStack stays, so a page never saved keeps the history in force before the switch.
     */
    public void reHistoryStack(int page) {
        Stack<ArrayList<BaseShape>> stack = pageHistoryStack.get(page);
        // The stored Stack object itself becomes historyStack, so later makeHistory and undo calls
        // change the entry in pageHistoryStack until switchPage stores a new copy.
        if (stack != null && !stack.isEmpty()) {
            historyStack = stack;
        }
    }

    /**
     * Empties the render list and both stacks in place. count, pageHistoryStack and the
     * mHillManager index are left as they are.
     */
    public void clear() {
        if (undoAndRedoStack != null) {
            undoAndRedoStack.clear();
        }
        if (historyStack != null) {
            historyStack.clear();
        }
        // Cleared in place, so any list obtained earlier from getAllList is emptied as well.
        mAllList.clear();
        mUndoList.clear();
        invalidateQueue.clear();
        tempchangeShapes.clear();
    }

    /**
     * 在每次绘制下笔之前构建一个历史快照,为了去switch栈的历史操作事件
     */
    public void makeHistory() {
        //每次的新一波历史记录
        Constant.EraseActionStat.groupID = Constant.EraseActionStat.groupID + 1;
        //首先判断全局数组表格是否存在,将构建当前画过的图形的集合
        if (!tempchangeShapes.isEmpty()) {
            // Reset at the start of each snapshot round.
            tempchangeShapes.clear();
        }
        // No snapshot is made for an empty board. An undo right after the first stroke therefore
        // takes undo's clearing branch instead of popping.
        if (mAllList != null && !mAllList.isEmpty()) {
            //首先形成一个历史记录栈快照,那么就呈现两个数据,一个是表格数据,一个是其他互斥图形数据,其中有表格内集合的互斥图形
            List<BaseShape> array3 = new ArrayList<>(); //用于存放表格图形数据,则代表不用作任何的浅拷贝
            // Working copy of the current order; the snapshot keeps the same order as mAllList.
            ArrayList<BaseShape> array = new ArrayList<>(mAllList); //另存为之前的快照
            for (BaseShape shape : array) {
                // First pass: collect every table, so that the shapes inside tables can be found
                // before cloning.
                if (shape instanceof FormShape) {
                    array3.add(shape); //添加互斥形状的图形
                }
            }
            List<BaseShape> array4 = new ArrayList<>(); //用于存放表格图形集合的表格数据,则代表不用作任何的浅拷贝
            // Second pass: gather every shape held in any table's node list, so they can be left
            // uncloned below.
            for (BaseShape formShape : array3) {
                FormShape form = (FormShape) formShape;
                array4.addAll(form.getNodeShapes()); //添加互斥下的表格图形
            }
            ArrayList<BaseShape> array2 = new ArrayList<>();
            // Tables and shapes inside tables go into the snapshot as the live objects, and every
            // other shape as a clone(). Later edits to a free shape leave the saved copy alone,
            // while changes to tables and their contents also show up in older snapshots.
            for (BaseShape shape : array) {
                BaseShape baseShape;
                if (shape instanceof FormShape) {
                    baseShape = shape;
                } else {
                    //判断是否未浅拷贝集合下
                    if (array4.contains(shape)) {
                        baseShape = shape;
                    } else {
                        // The snapshot holds the clone, so the live shape can keep changing after
                        // this point.
                        baseShape = shape.clone();
                    }
                }
                array2.add(baseShape);
            }
            // Pushed after the full list is built, so undo pops a list in the same order as
            // mAllList at call time.
            historyStack.add(array2);
        }
        // Pending entries are dropped whenever a new snapshot round starts.
        if (invalidateQueue != null && !invalidateQueue.isEmpty()) {

            invalidateQueue.clear();
        }
        // The check runs after the push, so one removal per call is enough. For example, a 31st
        // snapshot drops the one at index 0 and leaves 30.
        if (historyStack.size() > MAX_SIZE) {
            historyStack.remove(historyStack.get(0));
        }
        // A new edit starts a new branch, so the redo snapshots are thrown away.
        if (!undoAndRedoStack.isEmpty()) //清理了撤销历史
            undoAndRedoStack.clear();
    }

    /**
     * 将需要的画板的内容重新绘制
     */
    @Deprecated
    public synchronized void reDraw(Canvas canvas, UndoRedoPacketObject object, boolean isTrack) {

        // These locals come from the packet and hide the fields of the same names. Nothing in this
        // method reads or writes the manager's own stacks.
        ArrayList<BaseShape> mAllList = object.mAllList;

        Stack<ArrayList<BaseShape>> safeHistoryStack = object.historyStack;

        Stack<ArrayList<BaseShape>> undoHistoryStack = object.undoAndRedoStack;

        Queue<History> historyQueue = object.invalidateQueue;
        // Nothing is rebuilt or drawn when the packet's current list is empty, even if its stacks
        // hold shapes.
        if (!mAllList.isEmpty()) {

            List<BaseShape> allShapeList = new ArrayList<>();

            // Collects each distinct shape from the current list and from every snapshot in both
            // stacks, so each object is rebuilt once. The contains checks make this quadratic in
            // the total number of shapes.
            allShapeList.addAll(mAllList);

            //提取两个栈里的所有笔迹
            if (safeHistoryStack != null && !safeHistoryStack.isEmpty()) {
                // Snapshots are walked from oldest (index 0) to newest, and a shape seen earlier
                // is skipped.
                for (int i = 0; i < safeHistoryStack.size(); i++) {
                    List<BaseShape> safeList = safeHistoryStack.get(i);
                    for (BaseShape baseShape : safeList) {
                        if (!allShapeList.contains(baseShape)) {
                            allShapeList.add(baseShape);
                        }
                    }
                }
            }

            // Redo snapshots are merged the same way, so shapes that exist only in redo states are
            // also rebuilt.
            if (undoHistoryStack != null && !undoHistoryStack.isEmpty()) {
                for (int i = 0; i < undoHistoryStack.size(); i++) {
                    List<BaseShape> undoList = undoHistoryStack.get(i);
                    for (BaseShape baseShape : undoList) {
                        if (!allShapeList.contains(baseShape)) {
                            allShapeList.add(baseShape);
                        }
                    }
                }
            }

            // Every collected shape is rebuilt, including ones that will not be drawn now, so that
            // a later undo or redo finds them ready.
            for (int i = 0; i < allShapeList.size(); i++) {
                BaseShape baseShape = allShapeList.get(i);
                /**
                 * 重建图形数据
                 */
                rebuildBaseShapeInfo(baseShape);
            }
            // Only the packet's current list is drawn, and only when isTrack is set.
            if (isTrack) {
                if (!mAllList.isEmpty()) {
                    //首先在最后一次绘制历史中,重新绘制BaseShape
                    for (BaseShape shape : mAllList) {
                        Log.i("reDraw", "重绘中");
                        // NewCurv is drawn with its own cPaint; every other type uses its cache
                        // paint. The log calls make no difference to the result.
                        if (shape instanceof NewCurv) {
                            Log.i("二维码分享", "NewCurv");
                            shape.baleDraw(canvas, shape.cPaint);
                        } else if (shape instanceof IMarker) {
                            Log.i("二维码分享", "Marker");
                            shape.baleDraw(canvas, shape.getCachePaint());
                        } else if (shape instanceof IMask) {
                            Log.i("二维码分享", "Marker");
                            shape.baleDraw(canvas, shape.getCachePaint());
                        } else if (shape instanceof NewCurvHandWriting) {
                            Log.i("二维码分享", "书法效果");
                            shape.baleDraw(canvas, shape.getCachePaint());
                        } else {
                            shape.baleDraw(canvas, shape.getCachePaint());

                        }
                    }
                }

            }

        }
    }

    /**
     * 将需要的画板的内容重新绘制
     */
    public void reDraw(Canvas canvas, ArrayList<BaseShape> baseShapes, boolean isTrack) {
        // Pairs each restored shape with the table it belonged to. The loop then rebuilds each
        // shape by concrete type, draws it when isTrack is set (some branches draw regardless),
        // and pushes it back with that table.
        List<CacheFormShape> cacheFormBox = SelectorShapeKtxKt.toCacheFormBox(baseShapes);
        for (CacheFormShape clipBounds : cacheFormBox) {
            //恢复待还原图形的层级索引
            BaseShape baseShape = clipBounds.getBaseShape();
            // Copies the saved index from every waitToRestoreList entry whose id matches. When
            // several entries match, the last one wins. SerBitmap instances are matched by getmXId
            // and updated through setmIndex.
            if (!waitToRestoreList.isEmpty()) {
                for (BaseShape shape : waitToRestoreList) {
                    // SerBitmap keeps its own id and index accessors, so it is matched separately
                    // from other shapes.
                    if (baseShape instanceof SerBitmap) {
                        SerBitmap serBitmap = (SerBitmap) baseShape;
                        if (serBitmap.getmXId() != null)
                            if (serBitmap.getmXId().equals(shape.getId())) {
                                serBitmap.setmIndex(shape.getIndex());
                            }
                    } else {
                        if (baseShape.getId() != null)
                            if (baseShape.getId().equals(shape.getId())) {
                                baseShape.setIndex(shape.getIndex());
                            }
                    }
                }
            }

            // The branch order decides the result when a shape matches more than one type. Only
            // the first matching branch runs.
            if (baseShape instanceof FormulaShape) {
                //公式重绘
                FormulaShape formulaShape = (FormulaShape) baseShape;
                // The stored points are read as left, top, right, bottom. For example, 10, 20,
                // 110, 60 gives a centre of (60, 40).
                SerRectF centerRect = new SerRectF();
                centerRect.left = (formulaShape.points[0]);
                centerRect.top = (formulaShape.points[1]);
                centerRect.right = (formulaShape.points[2]);
                centerRect.bottom = (formulaShape.points[3]);
                // If the bytes cannot be decoded, BitmapFactory returns null and that null is
                // passed on in FormulaInfo.
                Bitmap bitmap = BitmapFactory.decodeByteArray(formulaShape.bytes, 0, formulaShape.bytes.length);
                FormulaInfo formulaInfo = new FormulaInfo(formulaShape.getFormula().getFormula(), bitmap, formulaShape.getFormula().getColor(), formulaShape.getFormula().getFontSize());
                SerMatrix cacheMatrixes = new SerMatrix();
                // The new formula shape is placed by translating to the centre of the stored
                // rectangle, not by its corner.
                cacheMatrixes.postTranslate(centerRect.centerX(), centerRect.centerY());
                // A new FormulaShape is built from the stored formula text, colour and font size.
                // The new object, not the restored one, is pushed, so it takes a fresh id and
                // createIndex.
                FormulaShape baseShape2 = new FormulaShape(formulaInfo, cacheMatrixes);
                baseShape2.initLocation(centerRect.centerX(), centerRect.centerY());
                if (isTrack)
                    baseShape2.draw(canvas, null);
                // Every branch re-pushes through the two-argument push, so each restored shape
                // gets a new id and createIndex from count and joins the live list.
                push(baseShape2, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof BitmapShape) {
                //图片重绘
                BitmapShape bitmapShape = (BitmapShape) baseShape;
                // The image matrix is rebuilt from the stored matrix values, and the bitmap is
                // decoded again from the stored bytes, because only these serialised forms come
                // back with a restored shape.
                SerMatrix cacheMatrix = new SerMatrix();
                // setValues expects the nine entries of a 3x3 matrix.
                cacheMatrix.setValues(bitmapShape.mImageMatrix);
                bitmapShape.cacheMatrix = cacheMatrix;
                // The decoded bitmap may be null if the bytes cannot be decoded; it is assigned as
                // is.
                bitmapShape.cacheBitmap = BitmapFactory.decodeByteArray(bitmapShape.bytes, 0, bitmapShape.bytes.length);
                bitmapShape.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bitmapShape.bitmapPaint.setAntiAlias(true);
                if (isTrack)
                    bitmapShape.baleDraw(canvas, null);
                // The restored object itself is pushed after its paint, matrix and bitmap are
                // rebuilt.
                push(baseShape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof FormShape) {
                //对表格进行重绘
                FormShape formShape = (FormShape) baseShape;
                // The head node is read before the rectangles are reset, then set back on the
                // table after setBitmap.
                TableNode cacheFormNodeShape = formShape.getHeadNode();

                //初始化
                SerRectF rectF = baseShape.getRange();
                // reRectF is called on each of the table's control rectangles and on the head
                // node, and reNodeRectF on the head node, before the table is drawn again.
                formShape.getAddRightRect().reRectF();
                formShape.getAddBottomRect().reRectF();
                formShape.getOffsetTopRect().reRectF();
                formShape.getOffsetLeftRect().reRectF();
                cacheFormNodeShape.getRectF().reRectF();
                cacheFormNodeShape.reNodeRectF();
                //重置表格画笔
                Paint cachePaint = formShape.getCachePaint();
                // Paints are reset to fixed colours instead of being read from the stored shape.
                cachePaint.setColor(Color.WHITE);
                Paint formButtonPaint = formShape.getFormButtonPaint();
                formButtonPaint.setColor(Color.parseColor("#DAE0E6"));
                Paint formSelectButtonPaint = formShape.getFormSelectButtonPaint();
                formSelectButtonPaint.setColor(Color.parseColor("#5AADFF"));

                Paint formPaint = formShape.getFormPaint();
                formPaint.setColor(Color.WHITE);
                formPaint.setStrokeWidth(formPaint.getStrokeWidth());
                formPaint.setStyle(Paint.Style.STROKE);

                //初始化表格完毕
                formShape.setBitmap();
                // The head node read earlier is attached again after setBitmap.
                formShape.setHeadNode(cacheFormNodeShape);
                // The table's start point is set to the top-left corner of its range.
                SerPointF serPointF = new SerPointF();
                serPointF.x = rectF.left;
                serPointF.y = rectF.top;
                formShape.setStart(serPointF);
                if (isTrack)
                    formShape.draw(canvas, formShape.cPaint);
                // The table is re-pushed like any other shape. Because push(shape, form) skips the
                // lookup, a table is never placed inside another table here.
                push(formShape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof ProtractorShape) {
                // A fresh paint replaces the stored one. Only the stroke width is kept, and the
                // colour is opaque white with a 10dp text size.
                SerPaint serPaint = new SerPaint();
                ProtractorShape shape = (ProtractorShape) baseShape;
                /**
                 * 校正原有的画笔数据
                 */
                serPaint.setStrokeWidth(shape.cPaint.getStrokeWidth());
                serPaint.setStyle(Paint.Style.STROKE);//设置空心效果
                // In ARGB, 0xFFFFFFFF is fully opaque white.
                serPaint.setColor(0xFFFFFFFF);
                serPaint.setTextSize(Util.dp2px(10));
                serPaint.setAntiAlias(true);//抗锯齿
                shape.setPaint(serPaint);
                // drawLine runs after setPaint so that the protractor's geometry is rebuilt with
                // the new paint before any draw.
                shape.drawLine();
                if (isTrack)
                    shape.baleDraw(canvas, serPaint);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof IMarker) {
                // The paint comes from Marker.initPaint, then takes the stored colour and width,
                // with alpha fixed at 200 of 255.
                SerPaint temPaint = new SerPaint();
                Marker marker = (Marker) baseShape;
                /**
                 * 覆盖原来的图形
                 */
                temPaint = Marker.initPaint(temPaint);
                //设置画笔类型
                temPaint.setActualColor();
                //设置宽度
                temPaint.setStrokeWidth();
                //设置颜色
                temPaint.setColor(marker.cPaint.getColor());
                temPaint.setStrokeWidth(marker.cPaint.getStrokeWidth());
                // The fixed alpha is applied after the colour, because setting a colour also sets
                // alpha.
                temPaint.setAlpha(200);
                marker.cPaint = temPaint;
                // The path is rebuilt from the stored points, then shifted by the shape's saved
                // offset dx, dy.
                marker.mPath.loadPathPointsAsQuadTo();
                // The offset is applied before the scaling below, so the bounds measured there
                // already include the move.
                marker.mPath.offset(marker.dx, marker.dy);
                // When a scaled size was stored, the path's current bounds are mapped onto that
                // rectangle with FILL, which scales x and y on their own. For example, bounds
                // (0,0,100,50) mapped onto (0,0,200,50) double x and leave y unchanged.
                if (marker.scaleRect != null && marker.points[0] != null) {
                    RectF boundsRect = new RectF();
                    marker.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    marker.scaleRect.left = (marker.points[0]);
                    marker.scaleRect.top = (marker.points[1]);
                    marker.scaleRect.right = (marker.points[2]);
                    marker.scaleRect.bottom = (marker.points[3]);
                    Matrix serMatrix = marker.cacheMatrix;
                    // The shape's own cacheMatrix is overwritten here, so it ends up holding the
                    // last fit applied.
                    serMatrix.setRectToRect(boundsRect, marker.scaleRect, Matrix.ScaleToFit.FILL);
                    marker.mPath.transform(serMatrix);
                }
                if (isTrack)
                    marker.draw(canvas, temPaint);
                push(marker, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof IMask) {
                // Same rebuild as the marker, but the paint starts from a copy of the stored paint
                // and alpha is fixed at 125.
                SerPaint temPaint = new SerPaint();
                Mask mask = (Mask) baseShape;
                /**
                 * 覆盖原来的图形
                 */
                temPaint = Mask.initPaint(new SerPaint(mask.cPaint));
                //设置画笔类型
                temPaint.setActualColor();
                //设置宽度
                temPaint.setStrokeWidth();
                //设置颜色
                temPaint.setStrokeWidth(mask.cPaint.getStrokeWidth());
                temPaint.setColor(mask.cPaint.getColor());
                // Alpha is set after the colour, so the colour's own alpha does not carry over.
                temPaint.setAlpha(125);
                mask.cPaint = temPaint;
                mask.mPath.loadPathPointsAsQuadTo();
                mask.mPath.offset(mask.dx, mask.dy);
                if (mask.scaleRect != null && mask.points[0] != null) {
                    RectF boundsRect = new RectF();
                    mask.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    mask.scaleRect.left = (mask.points[0]);
                    mask.scaleRect.top = (mask.points[1]);
                    mask.scaleRect.right = (mask.points[2]);
                    mask.scaleRect.bottom = (mask.points[3]);
                    Matrix serMatrix = mask.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, mask.scaleRect, Matrix.ScaleToFit.FILL);
                    mask.mPath.transform(serMatrix);
                }
                if (isTrack)
                    mask.draw(canvas, temPaint);
                push(mask, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof NewCurv) {
                // Freehand strokes are rebuilt by replaying the saved points, not by loading the
                // stored path.
                NewCurv newCurv = (NewCurv) baseShape;
                /**
                 * 覆盖原来的图形
                 */
                SerPaint temPaint = NewCurv.initPaint(newCurv.cPaint);
                //设置画笔类型
                temPaint.setActualColor();
                //设置宽度
                temPaint.setStrokeWidth();
                newCurv.cPaint = temPaint;
                //按保存的点集重建路径
                if (!newCurv.mPath.pathPoints.isEmpty()) {
                    // The points are copied before mPath is replaced, because they belong to the
                    // old path object.
                    int size = newCurv.mPath.pathPoints.size();
                    ArrayList<float[]> floats = new ArrayList<>();
                    floats.addAll(newCurv.mPath.pathPoints);
                    newCurv.setStart(false);
                    newCurv.mPath = new SerPath();
                    for (int i = 0; i < size; i++) {
                        float[] floats1 = floats.get(i);
                        // Phase codes are 0 for the first point, 1 for the last and 2 otherwise,
                        // with pressure fixed at 1. For example, three points are replayed as 0,
                        // 2, 1, and a single point as 0 only.
                        newCurv.setCurrent(floats1[0], floats1[1], i == 0 ? 0 : (i == size - 1 ? 1 : 2), 1);
                    }
                }
                newCurv.cPaint = temPaint;
                // The scale fit runs on the replayed path. No dx/dy offset is applied to NewCurv
                // here, unlike the marker and mask branches.
                if (newCurv.scaleRect != null && newCurv.points[0] != null) {
                    RectF boundsRect = new RectF();
                    newCurv.mPath.computeBounds(boundsRect, false);
                    newCurv.scaleRect.set(newCurv.points[0], newCurv.points[1], newCurv.points[2], newCurv.points[3]);
                    Matrix serMatrix = newCurv.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, newCurv.scaleRect, Matrix.ScaleToFit.FILL);
                    newCurv.mPath.transform(serMatrix);
                }
                if (isTrack)
                    newCurv.draw(canvas, temPaint);
                push(newCurv, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof Dash) {
                // The stored paint is copied and given round joins and caps, then a line-type path
                // effect sized to the stroke width.
                SerPaint cacheNewPaint = new SerPaint();
                Dash dash = (Dash) baseShape;
                cacheNewPaint = new SerPaint(dash.cPaint);
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                cacheNewPaint.setStrokeWidth(dash.cPaint.getStrokeWidth());
                cacheNewPaint.setColor(dash.cPaint.getColor());
                cacheNewPaint.setAlpha(dash.cPaint.getAlpha());
                // The path effect is set on the copy, so the stored paint stays as it was.
                dash.setLineTypePathEffect(cacheNewPaint, cacheNewPaint.getStrokeWidth());
                /**
                 * 由路径范围的两个端点重建虚线
                 */
                float[] pathPointRange = dash.mPath.getPathPointRange();
                // The dash is replayed from the two endpoints of the stored path range: phase 0
                // starts it and phase 1 ends it.
                dash.setStart(false);
                dash.setCurrent(pathPointRange[0], pathPointRange[1], 0, 1);
                dash.setCurrent(pathPointRange[2], pathPointRange[3], 1, 1);
                // This draw runs whether or not isTrack is set, and it uses the path as it stands
                // before the scale fit below.
                dash.draw(canvas, cacheNewPaint);
                // The fit uses the replayed path. No dx/dy offset is applied to the dash here.
                if (dash.scaleRect != null && dash.points[0] != null) {
                    LogUtils.d(TAG, "重绘的Translate : " + Arrays.toString(pathPointRange) + " , " + dash.dx + " , " + dash.dy);
                    RectF boundsRect = new RectF();
                    dash.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    dash.scaleRect.left = (dash.points[0]);
                    dash.scaleRect.top = (dash.points[1]);
                    dash.scaleRect.right = (dash.points[2]);
                    dash.scaleRect.bottom = (dash.points[3]);
                    Matrix serMatrix = dash.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, dash.scaleRect, Matrix.ScaleToFit.FILL);
                    dash.mPath.transform(serMatrix);
                }
                push(dash, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof LineShape) {
                // Straight lines use a copied paint that keeps the stored width, colour and alpha.
                SerPaint cacheNewPaint = new SerPaint();
                LineShape lineShape = (LineShape) baseShape;
                cacheNewPaint = new SerPaint(lineShape.cPaint);
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                cacheNewPaint.setStrokeWidth(lineShape.cPaint.getStrokeWidth());
                cacheNewPaint.setColor(lineShape.cPaint.getColor());
                cacheNewPaint.setAlpha(lineShape.cPaint.getAlpha());
                /**
                 * 进行基准数据判断,在转移到oPath中
                 */
                float[] floats = lineShape.mPath.getPathPointRange();
                // The segment is appended to the existing path from the range's two endpoints; the
                // path is not reset first.
                lineShape.mPath.moveTo(floats[0], floats[1]);
                lineShape.mPath.lineTo(floats[2], floats[3]);
                // The saved offset is applied before the scale fit so that the measured bounds
                // include it.
                lineShape.mPath.offset(lineShape.dx, lineShape.dy);
                if (lineShape.scaleRect != null && lineShape.points[0] != null) {
                    LogUtils.d(TAG, "重绘的Translate : " + Arrays.toString(floats) + " , " + lineShape.dx + " , " + lineShape.dy);
                    RectF boundsRect = new RectF();
                    lineShape.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    lineShape.scaleRect.left = (lineShape.points[0]);
                    lineShape.scaleRect.top = (lineShape.points[1]);
                    lineShape.scaleRect.right = (lineShape.points[2]);
                    lineShape.scaleRect.bottom = (lineShape.points[3]);
                    Matrix serMatrix = lineShape.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, lineShape.scaleRect, Matrix.ScaleToFit.FILL);
                    lineShape.mPath.transform(serMatrix);
                }
                // The line is drawn whether or not isTrack is set.
                lineShape.baleDraw(canvas, cacheNewPaint);
                push(lineShape, ((CacheFormShape) clipBounds).getFormShape());
                // rebuildGLLine runs after push here, but before push in the rectangle branch.
                lineShape.rebuildGLLine();
            } else if (baseShape instanceof Arrow) {
                // The arrow's own cPaint is changed in place instead of being copied, so the style
                // settings stay on the shape.
                Arrow arrow = (Arrow) baseShape;
                // The paint's colour and width are left as stored; only style, join, cap and
                // colour mode are set.
                SerPaint cacheNewPaint = arrow.cPaint;
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                /**
                 * 进行基准数据判断,在转移到oPath中
                 */
                float[] floats = arrow.mPath.getPathPointRange();
                // Arrow geometry: (x, y) lies arrowSize units back from the tip along the
                // tail-to-tip direction. If tail and tip are the same point, base is 0 and the
                // divisions give NaN coordinates.
                float dx = floats[2] - floats[0];
                float dy = floats[3] - floats[1];
                double base = Math.sqrt(dx * dx + dy * dy);
                //箭头长度
                float arrowSize = 20;
                // Worked example: tail (0,0), tip (100,0), so dx = 100 and base = 100, which gives
                // (x, y) = (80, 0).
                float x = (float) (floats[2] - dx * arrowSize / base);
                float y = (float) (floats[3] - arrowSize * dy / base);
                // The shaft from the tail to (x, y) gives the direction for the wings. In the
                // example, dx2 = 80, dy2 = 0 and v = 80.
                float dx2 = x - floats[0];
                float dy2 = y - floats[1];
                double v = Math.sqrt(dx2 * dx2 + dy2 * dy2);
                arrow.mPath.moveTo(floats[0], floats[1]);
                arrow.mPath.lineTo(x, y);
                arrow.mPath.moveTo(x, y);
                //箭头半宽
                float wingSize = 6;
                // The wings lie wingSize units either side of (x, y), at right angles to the
                // shaft. In the example, they are (80, -6) and (80, 6), and the head runs from
                // (80, -6) to the tip (100, 0) to (80, 6).
                arrow.mPath.lineTo((float) (x + dy2 * wingSize / v), (float) (y - wingSize * dx2 / v));
                arrow.mPath.lineTo(floats[2], floats[3]);
                arrow.mPath.lineTo((float) (x - dy2 * wingSize / v), (float) (y + wingSize * dx2 / v));
                // close joins the last wing back to (x, y), the start of the current contour,
                // which completes the head as a triangle.
                arrow.mPath.close();
                arrow.mPath.offset(arrow.dx, arrow.dy);
                if (arrow.scaleRect != null && arrow.points[0] != null) {
                    RectF boundsRect = new RectF();
                    arrow.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    arrow.scaleRect.left = (arrow.points[0]);
                    arrow.scaleRect.top = (arrow.points[1]);
                    arrow.scaleRect.right = (arrow.points[2]);
                    arrow.scaleRect.bottom = (arrow.points[3]);
                    Matrix serMatrix = arrow.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, arrow.scaleRect, Matrix.ScaleToFit.FILL);
                    arrow.mPath.transform(serMatrix);
                }
                if (isTrack)
                    arrow.baleDraw(canvas, cacheNewPaint);
                push(arrow, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof Rectangle) {
                // The rectangle's own paint is adjusted in place, as in the arrow branch.
                Rectangle rectangle = (Rectangle) baseShape;
                SerPaint cacheNewPaint = rectangle.cPaint;
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                /**
                 * 进行基准数据判断,在转移到oPath中
                 */
                float[] floats = rectangle.mPath.getPathPointRange();
                // Corners are added as (l,t), (l,b), (r,b), (r,t), then closed. For example, range
                // (0,0,40,30) traces (0,0) to (0,30) to (40,30) to (40,0) and back.
                rectangle.mPath.moveTo(floats[0], floats[1]);
                rectangle.mPath.lineTo(floats[0], floats[3]);
                rectangle.mPath.lineTo(floats[2], floats[3]);
                rectangle.mPath.lineTo(floats[2], floats[1]);
                rectangle.mPath.close();
                // The offset comes before the scale fit, so the fit measures the moved rectangle.
                rectangle.mPath.offset(rectangle.dx, rectangle.dy);
                if (rectangle.scaleRect != null && rectangle.points[0] != null) {
                    RectF boundsRect = new RectF();
                    rectangle.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    rectangle.scaleRect.left = (rectangle.points[0]);
                    rectangle.scaleRect.top = (rectangle.points[1]);
                    rectangle.scaleRect.right = (rectangle.points[2]);
                    rectangle.scaleRect.bottom = (rectangle.points[3]);
                    Matrix serMatrix = rectangle.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, rectangle.scaleRect, Matrix.ScaleToFit.FILL);
                    rectangle.mPath.transform(serMatrix);
                }
                if (isTrack)
                    rectangle.baleDraw(canvas, cacheNewPaint);
                // rebuildGLLine runs after the path is final and before push.
                rectangle.rebuildGLLine();
                push(rectangle, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof Oval) {
                // The oval is rebuilt as a full 360-degree arc inside the stored range, then
                // offset and fitted like the other outlines.
                Oval oval = (Oval) baseShape;
                SerPaint cacheNewPaint = oval.cPaint;
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                /**
                 * 进行基准数据判断,在转移到oPath中
                 */
                float[] floats = oval.mPath.getPathPointRange();
                RectF rectF = new RectF();
                rectF.set(floats[0], floats[1], floats[2], floats[3]);
                // addArc starts at 0 degrees, the rightmost point, and sweeps the whole ellipse.
                oval.mPath.addArc(rectF, 0, 360);
                oval.mPath.offset(oval.dx, oval.dy);
                if (oval.scaleRect != null && oval.points[0] != null) {
                    RectF boundsRect = new RectF();
                    oval.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    oval.scaleRect.left = (oval.points[0]);
                    oval.scaleRect.top = (oval.points[1]);
                    oval.scaleRect.right = (oval.points[2]);
                    oval.scaleRect.bottom = (oval.points[3]);
                    Matrix serMatrix = oval.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, oval.scaleRect, Matrix.ScaleToFit.FILL);
                    oval.mPath.transform(serMatrix);
                }
                if (isTrack)
                    oval.baleDraw(canvas, cacheNewPaint);
                push(oval, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof TriangleShape) {
                // These types rebuild themselves through deserializationReDraw, which runs only
                // when isTrack is set. When it is not, the shape is pushed without that call.
                TriangleShape shape = (TriangleShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof DiamondShape) {
                DiamondShape shape = (DiamondShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof CircleShape) {
                CircleShape shape = (CircleShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof CompassesShape) {
                CompassesShape compassesShape = (CompassesShape) baseShape;
                if (isTrack)
                    compassesShape.deserializationReDraw(canvas, compassesShape);
                push(compassesShape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof HexagonShape) {
                HexagonShape shape = (HexagonShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof TrapezoidalShape) {
                TrapezoidalShape shape = (TrapezoidalShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof SemiCircleShape) {
                SemiCircleShape shape = (SemiCircleShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof ParallelogramsShape) {
                ParallelogramsShape shape = (ParallelogramsShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, shape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof Base3DShape) {
                Base3DShape shape = (Base3DShape) baseShape;
                if (isTrack)
                    shape.deserializationReDraw(canvas, baseShape);
                push(shape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof AiTextShape) {
                AiTextShape aiTextShape = (AiTextShape) baseShape;
                if (isTrack)
                    aiTextShape.deserializationReDraw(canvas, aiTextShape);
                push(aiTextShape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof TextEditShape) {
                TextEditShape textEditShape = (TextEditShape) baseShape;
                if (isTrack)
                    textEditShape.deserializationReDraw(canvas, textEditShape);
                push(textEditShape, ((CacheFormShape) clipBounds).getFormShape());
            } else if (baseShape instanceof PressureBrush) {
                //压感笔迹。
                PressureBrush pressureStyle = (PressureBrush) baseShape;
                // Any exception in this branch is logged and the stroke is skipped, so it is not
                // pushed back.
                try {
                    // A copy of the stored paint is used, so the stored cPaint is not changed.
                    SerPaint cacheNewPaint = new SerPaint(pressureStyle.cPaint);
                    cacheNewPaint.setAntiAlias(true);
                    cacheNewPaint.setStyle(Paint.Style.STROKE);
                    cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                    cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                    cacheNewPaint.setStrokeMiter(10);
                    cacheNewPaint.setStrokeWidth(pressureStyle.cPaint.getStrokeWidth());
                    cacheNewPaint.setColor(pressureStyle.cPaint.getColor());
                    // The per-point path is used only when both the points and the pressures are
                    // present; otherwise the stroke is rebuilt from its saved segments.
                    if (pressureStyle.mPath.pathPoints != null && !pressureStyle.mPath.pathPoints.isEmpty() && pressureStyle.mPath.pathPointsPressure != null && !pressureStyle.mPath.pathPointsPressure.isEmpty()) {
                        List<float[]> pathList = new ArrayList<>();
                        List<Float> pressureList = new ArrayList<>();
                        pressureList.addAll(pressureStyle.mPath.pathPointsPressure);
                        pathList.addAll(pressureStyle.mPath.pathPoints);
                        pressureStyle.setStart(false);
                        pressureStyle.mPath = new SerPath();
                        // Each point is replayed with its own pressure. If there are fewer
                        // pressures than points, get throws and the stroke is dropped through the
                        // catch.
                        for (int i = 0; i < pathList.size(); i++) {
                            float[] floats = pathList.get(i);
                            float pressure = 1;
                            // This check always passes here, because the outer condition already
                            // requires a non-empty pressure list.
                            if (!pressureList.isEmpty()) {
                                pressure = pressureList.get(i);
                            }
                            pressureStyle.setCurrent(floats[0], floats[1], i == 0 ? 0 : (i == pathList.size() - 1 ? 1 : 2), pressure);
                            if (i != 0) {
                                pressureStyle.draw(canvas, cacheNewPaint);
                            }
                        }
                    } else {
                        // draw appends the replayed segments, so the stored ones are walked from a copy.
                        List<DrawPathAndPaint> segments = new ArrayList<>(pressureStyle.getDrawPathList());
                        // The live segment list is emptied before replay. The copy just above
                        // keeps the originals, and the draw calls fill the list again.
                        pressureStyle.getDrawPathList().clear();
                        for (int i = 0; i < segments.size(); i++) {
                            SerPath path = segments.get(i).getPath();
                            //绘制
                            for (int j = 0; j < path.pathPoints.size(); j++) {
                                float[] floats = path.pathPoints.get(j);
                                float pressure = path.pathPointsPressure.get(j);
                                // The first point of the first segment is given phase 0 and the
                                // last point of the last segment phase 1; every other point is 2.
                                // For example, segments of 3 and 2 points give 0,2,2,2,1.
                                pressureStyle.setCurrent(floats[0], floats[1], i == 0 && j == 0 ? 0 : (i == segments.size() - 1 && j == path.pathPoints.size() - 1 ? 1 : 2), pressure);
                                // The stroke's first point is drawn only when it is the whole
                                // stroke, meaning one segment with one point. In the 3+2 example,
                                // four draws happen.
                                if (i != 0 || j != 0 || (segments.size() == 1 && path.pathPoints.size() == 1)) {
                                    pressureStyle.draw(canvas, cacheNewPaint);
                                }
                            }
                        }
                    }
                    // The scale fit needs no scaleRect null check here, only stored points. The
                    // same matrix is also applied to every rebuilt segment so that they stay
                    // aligned with mPath.
                    if (pressureStyle.getPoints()[0] != null) {
                        RectF boundsRect = new RectF();
                        pressureStyle.mPath.computeBounds(boundsRect, false);
                        //去除掉缩放带来的数值
                        pressureStyle.getScaleRect().set(pressureStyle.getPoints()[0], pressureStyle.getPoints()[1], pressureStyle.getPoints()[2], pressureStyle.getPoints()[3]);
                        RectF rectF = new RectF();
                        rectF.set(pressureStyle.getPoints()[0], pressureStyle.getPoints()[1], pressureStyle.getPoints()[2], pressureStyle.getPoints()[3]);
                        Matrix serMatrix = pressureStyle.getCacheMatrix();
                        // FILL maps each axis on its own, so segment paths are stretched exactly
                        // like the main path.
                        serMatrix.setRectToRect(boundsRect, rectF, Matrix.ScaleToFit.FILL);
                        pressureStyle.mPath.transform(serMatrix);
                        /**
                         * 微调畸变
                         */
                        for (int index = 0; index < pressureStyle.getDrawPathList().size(); index++) {
                            // Null segment entries are skipped.
                            DrawPathAndPaint drawPathAndPaint = pressureStyle.getDrawPathList().get(index);
                            if (drawPathAndPaint != null) {
                                SerPath path = drawPathAndPaint.getPath();
                                path.transform(serMatrix);
                            }
                        }
                    }
                    // The stroke is pushed only if the rebuild above finished without throwing.
                    push(pressureStyle, ((CacheFormShape) clipBounds).getFormShape());
                } catch (Exception e) {
                    // The failure is logged with the exception; the loop then goes on to the next
                    // shape.
                    com.blankj.utilcode.util.LogUtils.e("tt", "redraw pressureBrush = " + e);
                }
            }
        }
        Log.e("tt", ">>>>>>>>>>>>>>>>>>>>>>>>>reDraw  for end >>>>>>>>>>>>>>>>>>>> ");
        // The restore list is emptied once, after the whole batch, so every shape in this call
        // could match against it.
        if (!waitToRestoreList.isEmpty()) {
            waitToRestoreList.clear();
        }

    }

    /**
     * Rebuilds restored shapes without pushing them. Each one is processed and collected in input
     * order, and the new list is returned. A shape that matches no listed type, or a stroke whose
     * rebuild throws, is left out of the result.
     */
    public List<BaseShape> reDraw(List<BaseShape> baseShapes) {
        // This Canvas has no bitmap set, so the draw calls below leave nothing on the board.
        Canvas canvas = new Canvas();
        // A new list, so the input list is not changed in size, although many of its shapes are
        // changed in place.
        List<BaseShape> resultAllList = new ArrayList<>();
        for (BaseShape baseShape : baseShapes) {

            // Index restoration works as in the canvas overload, but this overload does not empty
            // waitToRestoreList afterwards.
            if (!waitToRestoreList.isEmpty()) {
                for (BaseShape shape : waitToRestoreList) {
                    if (baseShape instanceof SerBitmap) {
                        SerBitmap serBitmap = (SerBitmap) baseShape;
                        if (serBitmap.getmXId() != null) {
                            if (serBitmap.getmXId().equals(shape.getId())) {
                                serBitmap.setmIndex(shape.getIndex());
                            }
                        }
                    } else {
                        if (baseShape.getId() != null) {
                            if (baseShape.getId().equals(shape.getId())) {
                                baseShape.setIndex(shape.getIndex());
                            }
                        }
                    }
                }
            }

            // There is no FormulaShape branch in this overload.
            if (baseShape instanceof BitmapShape) {
                BitmapShape bitmapShape = (BitmapShape) baseShape;
                SerMatrix cacheMatrix = new SerMatrix();
                cacheMatrix.setValues(bitmapShape.mImageMatrix);
                bitmapShape.cacheMatrix = cacheMatrix;
                bitmapShape.cacheBitmap = BitmapFactory.decodeByteArray(bitmapShape.bytes, 0, bitmapShape.bytes.length);
                bitmapShape.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bitmapShape.bitmapPaint.setAntiAlias(true);
                resultAllList.add(baseShape);
            } else if (baseShape instanceof ProtractorShape) {
                SerPaint serPaint = new SerPaint();
                ProtractorShape shape = (ProtractorShape) baseShape;
                serPaint.setStrokeWidth(shape.cPaint.getStrokeWidth());
                serPaint.setStyle(Paint.Style.STROKE);//设置空心效果
                serPaint.setColor(0xFFFFFFFF);
                serPaint.setTextSize(Util.dp2px(10));
                serPaint.setAntiAlias(true);//抗锯齿
                shape.setPaint(serPaint);
                shape.drawLine();
                resultAllList.add(shape);
            } else if (baseShape instanceof IMarker) {
                Marker marker = (Marker) baseShape;
                // Unlike the canvas overload, the marker paint here starts from a copy of the
                // stored paint before initPaint.
                SerPaint temPaint = new SerPaint(marker.cPaint);
                temPaint = Marker.initPaint(temPaint);
                temPaint.setActualColor();
                temPaint.setStrokeWidth();
                temPaint.setColor(marker.cPaint.getColor());
                temPaint.setStrokeWidth(marker.cPaint.getStrokeWidth());
                temPaint.setAlpha(200);
                marker.cPaint = temPaint;
                marker.mPath.loadPathPointsAsQuadTo();
                marker.mPath.offset(marker.dx, marker.dy);
                if (marker.scaleRect != null && marker.points[0] != null) {
                    RectF boundsRect = new RectF();
                    marker.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    marker.scaleRect.left = (marker.points[0]);
                    marker.scaleRect.top = (marker.points[1]);
                    marker.scaleRect.right = (marker.points[2]);
                    marker.scaleRect.bottom = (marker.points[3]);
                    Matrix serMatrix = marker.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, marker.scaleRect, Matrix.ScaleToFit.FILL);
                    marker.mPath.transform(serMatrix);
                }
                resultAllList.add(marker);
            } else if (baseShape instanceof IMask) {
                Mask mask = (Mask) baseShape;
                // Same fixed alpha of 125 as the canvas overload.
                SerPaint temPaint = Mask.initPaint(new SerPaint(mask.cPaint));
                temPaint.setActualColor();
                temPaint.setStrokeWidth();
                temPaint.setStrokeWidth(mask.cPaint.getStrokeWidth());
                temPaint.setColor(mask.cPaint.getColor());
                temPaint.setAlpha(125);
                mask.cPaint = temPaint;
                mask.mPath.loadPathPointsAsQuadTo();
                mask.mPath.offset(mask.dx, mask.dy);
                if (mask.scaleRect != null && mask.points[0] != null) {
                    RectF boundsRect = new RectF();
                    mask.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    mask.scaleRect.left = (mask.points[0]);
                    mask.scaleRect.top = (mask.points[1]);
                    mask.scaleRect.right = (mask.points[2]);
                    mask.scaleRect.bottom = (mask.points[3]);
                    Matrix serMatrix = mask.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, mask.scaleRect, Matrix.ScaleToFit.FILL);
                    mask.mPath.transform(serMatrix);
                }
                resultAllList.add(mask);
            } else if (baseShape instanceof NewCurv) {
                NewCurv newCurv = (NewCurv) baseShape;
                // As in the canvas overload, the paint is set up before the points are replayed,
                // and cPaint is replaced afterwards.
                SerPaint temPaint = NewCurv.initPaint(newCurv.cPaint);
                temPaint.setActualColor();
                temPaint.setStrokeWidth();
                //按保存的点集重建路径
                if (!newCurv.mPath.pathPoints.isEmpty()) {
                    int size = newCurv.mPath.pathPoints.size();
                    ArrayList<float[]> floats = new ArrayList<>();
                    floats.addAll(newCurv.mPath.pathPoints);
                    newCurv.setStart(false);
                    newCurv.mPath = new SerPath();
                    for (int i = 0; i < size; i++) {
                        float[] floats1 = floats.get(i);
                        newCurv.setCurrent(floats1[0], floats1[1], i == 0 ? 0 : (i == size - 1 ? 1 : 2), 1);
                    }
                }
                newCurv.cPaint = temPaint;
                if (newCurv.scaleRect != null && newCurv.points[0] != null) {
                    RectF boundsRect = new RectF();
                    newCurv.mPath.computeBounds(boundsRect, false);
                    newCurv.scaleRect.set(newCurv.points[0], newCurv.points[1], newCurv.points[2], newCurv.points[3]);
                    Matrix serMatrix = newCurv.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, newCurv.scaleRect, Matrix.ScaleToFit.FILL);
                    newCurv.mPath.transform(serMatrix);
                }
                resultAllList.add(newCurv);
            } else if (baseShape instanceof Dash) {
                SerPaint cacheNewPaint = new SerPaint();
                Dash dash = (Dash) baseShape;
                cacheNewPaint = new SerPaint(dash.cPaint);
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                cacheNewPaint.setStrokeWidth(dash.cPaint.getStrokeWidth());
                cacheNewPaint.setColor(dash.cPaint.getColor());
                cacheNewPaint.setAlpha(dash.cPaint.getAlpha());
                dash.setLineTypePathEffect(cacheNewPaint, cacheNewPaint.getStrokeWidth());
                float[] pathPointRange = dash.mPath.getPathPointRange();
                dash.setStart(false);
                dash.setCurrent(pathPointRange[0], pathPointRange[1], 0, 1);
                dash.setCurrent(pathPointRange[2], pathPointRange[3], 1, 1);
                // The dash is drawn on the bitmap-less canvas; the scale fit follows on the
                // replayed path.
                dash.draw(canvas, cacheNewPaint);
                if (dash.scaleRect != null && dash.points[0] != null) {
                    LogUtils.d(TAG, "重绘的Translate : " + Arrays.toString(pathPointRange) + " , " + dash.dx + " , " + dash.dy);
                    RectF boundsRect = new RectF();
                    dash.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    dash.scaleRect.left = (dash.points[0]);
                    dash.scaleRect.top = (dash.points[1]);
                    dash.scaleRect.right = (dash.points[2]);
                    dash.scaleRect.bottom = (dash.points[3]);
                    Matrix serMatrix = dash.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, dash.scaleRect, Matrix.ScaleToFit.FILL);
                    dash.mPath.transform(serMatrix);
                }
                resultAllList.add(dash);
            } else if (baseShape instanceof LineShape) {
                SerPaint cacheNewPaint = new SerPaint();
                LineShape lineShape = (LineShape) baseShape;
                cacheNewPaint = new SerPaint(lineShape.cPaint);
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                cacheNewPaint.setStrokeWidth(lineShape.cPaint.getStrokeWidth());
                cacheNewPaint.setColor(lineShape.cPaint.getColor());
                cacheNewPaint.setAlpha(lineShape.cPaint.getAlpha());
                float[] floats = lineShape.mPath.getPathPointRange();
                lineShape.mPath.moveTo(floats[0], floats[1]);
                lineShape.mPath.lineTo(floats[2], floats[3]);
                lineShape.mPath.offset(lineShape.dx, lineShape.dy);
                if (lineShape.scaleRect != null && lineShape.points[0] != null) {
                    RectF boundsRect = new RectF();
                    lineShape.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    lineShape.scaleRect.left = (lineShape.points[0]);
                    lineShape.scaleRect.top = (lineShape.points[1]);
                    lineShape.scaleRect.right = (lineShape.points[2]);
                    lineShape.scaleRect.bottom = (lineShape.points[3]);
                    Matrix serMatrix = lineShape.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, lineShape.scaleRect, Matrix.ScaleToFit.FILL);
                    lineShape.mPath.transform(serMatrix);
                }
                // The line is drawn on the bitmap-less canvas. rebuildGLLine is not called in this
                // overload.
                lineShape.baleDraw(canvas, cacheNewPaint);
                resultAllList.add(lineShape);
            } else if (baseShape instanceof Arrow) {
                Arrow arrow = (Arrow) baseShape;
                SerPaint cacheNewPaint = arrow.cPaint;
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                float[] floats = arrow.mPath.getPathPointRange();
                float dx = floats[2] - floats[0];
                float dy = floats[3] - floats[1];
                double base = Math.sqrt(dx * dx + dy * dy);
                //箭头长度
                float arrowSize = 20;
                float x = (float) (floats[2] - dx * arrowSize / base);
                float y = (float) (floats[3] - arrowSize * dy / base);
                float dx2 = x - floats[0];
                float dy2 = y - floats[1];
                double v = Math.sqrt(dx2 * dx2 + dy2 * dy2);
                arrow.mPath.moveTo(floats[0], floats[1]);
                arrow.mPath.lineTo(x, y);
                arrow.mPath.moveTo(x, y);
                //箭头半宽
                float wingSize = 6;
                arrow.mPath.lineTo((float) (x + dy2 * wingSize / v), (float) (y - wingSize * dx2 / v));
                arrow.mPath.lineTo(floats[2], floats[3]);
                arrow.mPath.lineTo((float) (x - dy2 * wingSize / v), (float) (y + wingSize * dx2 / v));
                arrow.mPath.close();
                arrow.mPath.offset(arrow.dx, arrow.dy);
                if (arrow.scaleRect != null && arrow.points[0] != null) {
                    RectF boundsRect = new RectF();
                    arrow.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    arrow.scaleRect.left = (arrow.points[0]);
                    arrow.scaleRect.top = (arrow.points[1]);
                    arrow.scaleRect.right = (arrow.points[2]);
                    arrow.scaleRect.bottom = (arrow.points[3]);
                    Matrix serMatrix = arrow.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, arrow.scaleRect, Matrix.ScaleToFit.FILL);
                    arrow.mPath.transform(serMatrix);
                }
                resultAllList.add(arrow);
            } else if (baseShape instanceof Rectangle) {
                Rectangle rectangle = (Rectangle) baseShape;
                SerPaint cacheNewPaint = rectangle.cPaint;
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                float[] floats = rectangle.mPath.getPathPointRange();
                rectangle.mPath.moveTo(floats[0], floats[1]);
                rectangle.mPath.lineTo(floats[0], floats[3]);
                rectangle.mPath.lineTo(floats[2], floats[3]);
                rectangle.mPath.lineTo(floats[2], floats[1]);
                rectangle.mPath.close();
                rectangle.mPath.offset(rectangle.dx, rectangle.dy);
                if (rectangle.scaleRect != null && rectangle.points[0] != null) {
                    RectF boundsRect = new RectF();
                    rectangle.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    rectangle.scaleRect.left = (rectangle.points[0]);
                    rectangle.scaleRect.top = (rectangle.points[1]);
                    rectangle.scaleRect.right = (rectangle.points[2]);
                    rectangle.scaleRect.bottom = (rectangle.points[3]);
                    Matrix serMatrix = rectangle.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, rectangle.scaleRect, Matrix.ScaleToFit.FILL);
                    rectangle.mPath.transform(serMatrix);
                }
                // Only the rectangle calls rebuildGLLine in this overload.
                rectangle.rebuildGLLine();
                resultAllList.add(rectangle);
            } else if (baseShape instanceof Oval) {
                Oval oval = (Oval) baseShape;
                SerPaint cacheNewPaint = oval.cPaint;
                cacheNewPaint.setAntiAlias(true);
                cacheNewPaint.setDither(true);
                cacheNewPaint.setStyle(Paint.Style.STROKE);
                cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                cacheNewPaint.setActualColor();
                float[] floats = oval.mPath.getPathPointRange();
                RectF rectF = new RectF();
                rectF.set(floats[0], floats[1], floats[2], floats[3]);
                oval.mPath.addArc(rectF, 0, 360);
                oval.mPath.offset(oval.dx, oval.dy);
                if (oval.scaleRect != null && oval.points[0] != null) {
                    RectF boundsRect = new RectF();
                    oval.mPath.computeBounds(boundsRect, false);
                    //去除掉缩放带来的数值
                    oval.scaleRect.left = (oval.points[0]);
                    oval.scaleRect.top = (oval.points[1]);
                    oval.scaleRect.right = (oval.points[2]);
                    oval.scaleRect.bottom = (oval.points[3]);
                    Matrix serMatrix = oval.cacheMatrix;
                    serMatrix.setRectToRect(boundsRect, oval.scaleRect, Matrix.ScaleToFit.FILL);
                    oval.mPath.transform(serMatrix);
                }
                resultAllList.add(oval);
            } else if (baseShape instanceof TriangleShape) {
                TriangleShape shape = (TriangleShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof DiamondShape) {
                DiamondShape shape = (DiamondShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof CircleShape) {
                CircleShape shape = (CircleShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof CompassesShape) {
                CompassesShape compassesShape = (CompassesShape) baseShape;
                compassesShape.deserializationReDraw(canvas, compassesShape);
                resultAllList.add(compassesShape);
            } else if (baseShape instanceof HexagonShape) {
                HexagonShape shape = (HexagonShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof TrapezoidalShape) {
                TrapezoidalShape shape = (TrapezoidalShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof SemiCircleShape) {
                SemiCircleShape shape = (SemiCircleShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof ParallelogramsShape) {
                ParallelogramsShape shape = (ParallelogramsShape) baseShape;
                shape.deserializationReDraw(canvas, shape);
                resultAllList.add(shape);
            } else if (baseShape instanceof FormShape) {
                // Same table reset as the canvas overload, without isTrack and without push.
                FormShape formShape = (FormShape) baseShape;
                TableNode cacheFormNodeShape = formShape.getHeadNode();
                SerRectF rectF = baseShape.getRange();
                formShape.getAddRightRect().reRectF();
                formShape.getAddBottomRect().reRectF();
                formShape.getOffsetTopRect().reRectF();
                formShape.getOffsetLeftRect().reRectF();
                cacheFormNodeShape.getRectF().reRectF();
                cacheFormNodeShape.reNodeRectF();

                //重置表格画笔
                Paint cachePaint = formShape.getCachePaint();
                cachePaint.setColor(Color.WHITE);
                Paint formButtonPaint = formShape.getFormButtonPaint();
                formButtonPaint.setColor(Color.parseColor("#DAE0E6"));
                Paint formSelectButtonPaint = formShape.getFormSelectButtonPaint();
                formSelectButtonPaint.setColor(Color.parseColor("#5AADFF"));
                Paint formPaint = formShape.getFormPaint();
                formPaint.setColor(Color.WHITE);
                formPaint.setStrokeWidth(formPaint.getStrokeWidth());
                formPaint.setStyle(Paint.Style.STROKE);

                //初始化表格完毕
                formShape.setBitmap();
                formShape.setHeadNode(cacheFormNodeShape);
                SerPointF serPointF = new SerPointF();
                serPointF.x = rectF.left;
                serPointF.y = rectF.top;
                formShape.setStart(serPointF);
                // The table's path is rebuilt on the bitmap-less canvas, not on the live board.
                formShape.draw(canvas, formShape.cPaint);
                // The restored table object itself is returned; its head node is the one read
                // before the reset.
                resultAllList.add(formShape);
            } else if (baseShape instanceof Base3DShape) {
                Base3DShape shape = (Base3DShape) baseShape;
                shape.deserializationReDraw(canvas, baseShape);
                resultAllList.add(shape);
            } else if (baseShape instanceof AiTextShape) {
                AiTextShape aiTextShape = (AiTextShape) baseShape;
                aiTextShape.deserializationReDraw(canvas, aiTextShape);
                resultAllList.add(aiTextShape);
            } else if (baseShape instanceof TextEditShape) {
                TextEditShape textEditShape = (TextEditShape) baseShape;
                textEditShape.deserializationReDraw(canvas, textEditShape);
                resultAllList.add(textEditShape);
            } else if (baseShape instanceof PressureBrush) {
                //压感笔迹。
                PressureBrush pressureStyle = (PressureBrush) baseShape;
                // As in the canvas overload, an exception drops this stroke from the result and is
                // only logged.
                try {
                    // Here the stored cPaint itself is changed, not a copy, and the same paint
                    // object goes into the new brush.
                    SerPaint cacheNewPaint = pressureStyle.cPaint;
                    cacheNewPaint.setAntiAlias(true);
                    cacheNewPaint.setStyle(Paint.Style.STROKE);
                    cacheNewPaint.setStrokeJoin(Paint.Join.ROUND);
                    cacheNewPaint.setStrokeCap(Paint.Cap.ROUND);
                    cacheNewPaint.setStrokeMiter(10);
                    cacheNewPaint.setStrokeWidth(pressureStyle.cPaint.getStrokeWidth());
                    cacheNewPaint.setColor(pressureStyle.cPaint.getColor());
                    // The stroke is replayed into a new PressureBrush, and that new object is
                    // returned instead of the stored one. Only the rebuilt paths and paint carry
                    // over.
                    PressureBrush newPressureStyle = new PressureBrush(2, cacheNewPaint);
                    // Points and pressures are read directly from the stored path, so the stored
                    // brush keeps its path.
                    if (pressureStyle.mPath.pathPoints != null && !pressureStyle.mPath.pathPoints.isEmpty() && pressureStyle.mPath.pathPointsPressure != null && !pressureStyle.mPath.pathPointsPressure.isEmpty()) {

                        for (int i = 0; i < pressureStyle.mPath.pathPoints.size(); i++) {
                            float[] floats = pressureStyle.mPath.pathPoints.get(i);
                            float pressure = 1;
                            if (!pressureStyle.mPath.pathPointsPressure.isEmpty()) {
                                pressure = pressureStyle.mPath.pathPointsPressure.get(i);
                            }
                            // Phase codes follow the usual scheme: 0 for the first point, 1 for
                            // the last and 2 in between. Each point after the first is drawn into
                            // the new brush.
                            newPressureStyle.setCurrent(floats[0], floats[1], i == 0 ? 0 : (i == pressureStyle.mPath.pathPoints.size() - 1 ? 1 : 2), pressure);
                            if (i != 0) {
                                newPressureStyle.draw(canvas, cacheNewPaint);
                            }
                        }

                    } else {
                        for (int i = 0; i < pressureStyle.getDrawPathList().size(); i++) {
                            SerPath path = pressureStyle.getDrawPathList().get(i).getPath();
                            for (int j = 0; j < path.pathPoints.size(); j++) {
                                float[] floats = path.pathPoints.get(j);
                                float pressure = path.pathPointsPressure.get(j);
                                newPressureStyle.setCurrent(floats[0], floats[1], i == 0 && j == 0 ? 0 : (i == pressureStyle.getDrawPathList().size() - 1 && j == path.pathPoints.size() - 1 ? 1 : 2), pressure);
                                // The very first point is drawn only when the stroke is one
                                // segment of one point, the same rule as in the canvas overload.
                                if (i != 0 || j != 0 || (pressureStyle.getDrawPathList().size() == 1 && path.pathPoints.size() == 1)) {
                                    newPressureStyle.draw(canvas, cacheNewPaint);
                                }
                            }
                        }
                    }
                    // The bounds are measured on the stored brush's path but applied to the new
                    // brush's path and segments. The stored scaleRect is updated as well.
                    if (pressureStyle.getPoints()[0] != null) {
                        RectF boundsRect = new RectF();
                        pressureStyle.mPath.computeBounds(boundsRect, false);
                        pressureStyle.getScaleRect().set(pressureStyle.getPoints()[0], pressureStyle.getPoints()[1], pressureStyle.getPoints()[2], pressureStyle.getPoints()[3]);
                        Matrix serMatrix = pressureStyle.getCacheMatrix();
                        RectF rectF = new RectF();
                        rectF.set(pressureStyle.getPoints()[0], pressureStyle.getPoints()[1], pressureStyle.getPoints()[2], pressureStyle.getPoints()[3]);
                        serMatrix.setRectToRect(boundsRect, pressureStyle.getScaleRect(), Matrix.ScaleToFit.FILL);
                        // Every segment of the new brush gets the same matrix so that they line up
                        // with its main path.
                        newPressureStyle.mPath.transform(serMatrix);
                        for (int index = 0; index < newPressureStyle.getDrawPathList().size(); index++) {
                            DrawPathAndPaint drawPathAndPaint = newPressureStyle.getDrawPathList().get(index);
                            if (drawPathAndPaint != null) {
                                SerPath path = drawPathAndPaint.getPath();
                                path.transform(serMatrix);
                            }
                        }
                    }
                    // The new brush is added only when no exception occurred.
                    resultAllList.add(newPressureStyle);
                } catch (Exception e) {
                    // Logged and skipped, so the result can have fewer entries than the input.
                    com.blankj.utilcode.util.LogUtils.e("tt", "redraw pressureBrush = " + e);
                }
            }
        }
        // Shapes come back in input order, except for any that were skipped.
        return resultAllList;
    }

    /**
     * 将canvas画笔重新赋值
     *
     * @param baseShape
     */
    @Deprecated
    public void rebuildBaseShapeInfo(BaseShape baseShape) {
        // Rebuilds paints and paths of a single shape in place for the packet-based reDraw. It
        // does not draw or push anything.
        if (baseShape instanceof SerBitmap) {   //重绘位图
            SerBitmap serBitmap = (SerBitmap) baseShape;
            /**
             * 图片的重绘——以RGB_565解码
             */
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            // The bitmap is decoded for the device's screen density.
            factoryOptions.inTargetDensity = App.getContext().getResources().getDisplayMetrics().densityDpi;
            factoryOptions.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and keeps no alpha channel, so transparent areas
            // decode as opaque.
            factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmapTmp = BitmapFactory.decodeByteArray(serBitmap.getBitmapBytes(), 0, serBitmap.getBitmapBytes().length, factoryOptions);
            SerMatrix matrix = new SerMatrix();
            // The new BitmapShape gets its id, index, offset, range and matrix from the serialised
            // bitmap's fields.
            BitmapShape bitmapShape = new BitmapShape(bitmapTmp, matrix);
            bitmapShape.dx += serBitmap.getDx();
            bitmapShape.dy += serBitmap.getDy();
            bitmapShape.setId(serBitmap.getmXId());
            bitmapShape.setIndex(serBitmap.getmIndex());
            SerMatrix serMatrix = bitmapShape.cacheMatrix;
            bitmapShape.getRange().left = (serBitmap.getmLeft());
            bitmapShape.getRange().top = (serBitmap.getmTop());
            bitmapShape.getRange().right = (serBitmap.getmRight());
            bitmapShape.getRange().bottom = (serBitmap.getmBottom());
            bitmapShape.mImageMatrix = serBitmap.getmImageMatrix();
            serMatrix.setValues(bitmapShape.mImageMatrix);
        } else if (baseShape instanceof BitmapShape) {   //重绘位图
            // The BitmapShape is rebuilt from its stored bytes and matrix, with a newly generated
            // id and the old range and offset.
            BitmapShape bitmapShape1 = (BitmapShape) baseShape;
            byte[] bytes = bitmapShape1.bytes;
            SerMatrix matrix = bitmapShape1.cacheMatrix;
            BitmapShape bitmapShape = new BitmapShape(bytes, matrix);
            bitmapShape.setId(BaseShape.bulidId());
            bitmapShape.getRange().set(bitmapShape1.getRange());
            //设置偏移量
            bitmapShape.dx = bitmapShape1.dx;
            bitmapShape.dy = bitmapShape1.dy;
            // The path rectangle starts at the saved offset and is sized to the decoded bitmap.
            // For example, dx 10, dy 20 and a 300x200 bitmap give (10,20,310,220).
            bitmapShape.mPath.addRect(new RectF((float) bitmapShape1.dx, (float) bitmapShape1.dy, (float) bitmapShape1.dx + bitmapShape.cacheBitmap.getWidth(), (float) bitmapShape1.dy + bitmapShape.cacheBitmap.getHeight()), Path.Direction.CW);
        } else if (baseShape instanceof NewCurv) {  //重绘画笔
            // The existing paint is set up for round-capped strokes. The printed width is only
            // diagnostic output.
            NewCurv newCurv = (NewCurv) baseShape;
            System.out.println("---------------------恢复的画笔大小------------" + newCurv.cPaint.getStrokeWidth());
            newCurv.cPaint.setAntiAlias(true);
            newCurv.cPaint.setDither(true);
            newCurv.cPaint.setStyle(Paint.Style.STROKE);
            newCurv.cPaint.setStrokeJoin(Paint.Join.ROUND);
            newCurv.cPaint.setStrokeCap(Paint.Cap.ROUND);
            newCurv.cPaint.setActualColor();
            /*重新绘制的时候要刷新path和加载的点集合*/
            List<float[]> pathPoints = newCurv.mPath.pathPoints;
            /*向画笔中加入点位*/
            newCurv.mPath = new SerPath();
            // Old segment data is cleared so that the replay below starts from an empty stroke.
            newCurv.paths.clear();
            newCurv.drawPath = new SerPath();

            newCurv.setStart(false);
            // Replay uses phase codes 0 (first), 2 (middle) and 1 (last), with pressure 1. An
            // empty point list leaves an empty path.
            if (!pathPoints.isEmpty()) {
                int size = pathPoints.size();
                for (int i = 0; i < size; i++) {
                    float[] floats1 = pathPoints.get(i);
                    newCurv.setCurrent(floats1[0], floats1[1], i == 0 ? 0 : (i == size - 1 ? 1 : 2), 1);
                }
            }
            // The fit uses the replayed path; no dx/dy offset is applied here.
            if (newCurv.scaleRect != null && newCurv.points[0] != null) {
                RectF boundsRect = new RectF();
                newCurv.mPath.computeBounds(boundsRect, false);
                newCurv.scaleRect.left = (newCurv.points[0]);
                newCurv.scaleRect.top = (newCurv.points[1]);
                newCurv.scaleRect.right = (newCurv.points[2]);
                newCurv.scaleRect.bottom = (newCurv.points[3]);
                Matrix serMatrix = newCurv.cacheMatrix;
                serMatrix.setRectToRect(boundsRect, newCurv.scaleRect, Matrix.ScaleToFit.FILL);
                newCurv.mPath.transform(serMatrix);
            }
        } else if (baseShape instanceof IMarker) {
            // reDrawPaint is created on first use, and both it and cPaint get square caps and
            // alpha 125.
            Marker marker = (Marker) baseShape;
            if (marker.reDrawPaint == null) {
                marker.reDrawPaint = new SerPaint();
            }
            marker.reDrawPaint.setAntiAlias(true);//抗锯齿
            marker.reDrawPaint.setDither(true);// 防抖动
            marker.reDrawPaint.setStyle(Paint.Style.STROKE);
            marker.reDrawPaint.setStrokeCap(Paint.Cap.SQUARE);
            marker.reDrawPaint.setActualColor();
            // The alpha follows setActualColor so that it is not overwritten by the colour step.
            marker.reDrawPaint.setAlpha(125);

            marker.cPaint.setAntiAlias(true);//抗锯齿
            marker.cPaint.setDither(true);// 防抖动
            marker.cPaint.setStyle(Paint.Style.STROKE);
            marker.cPaint.setStrokeCap(Paint.Cap.SQUARE);
            marker.cPaint.setActualColor();
            marker.cPaint.setAlpha(125);

            // The path is rebuilt from the stored points, then moved by the saved offset before
            // the optional scale fit.
            marker.mPath.loadPathPointsAsQuadTo();
            marker.mPath.offset(marker.dx, marker.dy);
            if (marker.scaleRect != null && marker.points[0] != null) {
                RectF boundsRect = new RectF();
                marker.mPath.computeBounds(boundsRect, false);
                //去除掉缩放带来的数值
                marker.scaleRect.left = (marker.points[0]);
                marker.scaleRect.top = (marker.points[1]);
                marker.scaleRect.right = (marker.points[2]);
                marker.scaleRect.bottom = (marker.points[3]);
                Matrix serMatrix = marker.cacheMatrix;
                serMatrix.setRectToRect(boundsRect, marker.scaleRect, Matrix.ScaleToFit.FILL);
                marker.mPath.transform(serMatrix);
            }
        } else if (baseShape instanceof IMask) {
            /*重绘填色*/
            Mask mask = (Mask) baseShape;
            // reDrawPaint is created if missing and then replaced by what Mask.initPaint returns.
            // cPaint is left unchanged.
            if (mask.reDrawPaint == null) {
                mask.reDrawPaint = new SerPaint();
            }
            // The offset and the fit then follow the same order as the marker branch.
            mask.reDrawPaint = Mask.initPaint(mask.reDrawPaint);
            mask.mPath.loadPathPointsAsQuadTo();
            mask.mPath.offset(mask.dx, mask.dy);
            if (mask.scaleRect != null && mask.points[0] != null) {
                RectF boundsRect = new RectF();
                mask.mPath.computeBounds(boundsRect, false);
                //去除掉缩放带来的数值
                mask.scaleRect.left = (mask.points[0]);
                mask.scaleRect.top = (mask.points[1]);
                mask.scaleRect.right = (mask.points[2]);
                mask.scaleRect.bottom = (mask.points[3]);
                Matrix serMatrix = mask.cacheMatrix;
                serMatrix.setRectToRect(boundsRect, mask.scaleRect, Matrix.ScaleToFit.FILL);
                mask.mPath.transform(serMatrix);
            }
        } else if (baseShape instanceof NewCurvHandWriting) {  //重绘画笔
            // Calligraphy strokes are replayed into a temporary shape, and its built state is
            // copied back onto the stored one.
            Log.i("ShapeManager", "reDraw函数，书法画笔");
            NewCurvHandWriting newCurv = (NewCurvHandWriting) baseShape;
            SerPaint cPaint = newCurv.cPaint;
            cPaint.setAntiAlias(true);
            cPaint.setDither(true);
            cPaint.setStyle(Paint.Style.STROKE);
            cPaint.setStrokeJoin(Paint.Join.ROUND);
            cPaint.setStrokeCap(Paint.Cap.ROUND);
            cPaint.setActualColor();
            cPaint.setAlpha(255);
            cPaint.setStrokeWidth();
            /*重新绘制的时候要刷新path和加载的C点集合*/
            List<float[]> pathPoints = newCurv.mPath.pathPoints;
            /*向画笔中加入C点位*/
            NewCurvHandWriting curv = new NewCurvHandWriting(2, cPaint);
            // The temporary shape shares the stored matrix, scale rectangle and points, so the
            // replay uses the same transform data.
            curv.cacheMatrix = newCurv.cacheMatrix;
            curv.scaleRect = newCurv.scaleRect;
            curv.points = newCurv.points;
            // isFirst marks the first point, which gets phase 0 and no draw. Every later point is
            // drawn, with phase 1 for the last and 2 otherwise.
            boolean isFirst = false;
            // For example, four points give phases 0, 2, 2, 1 and three draw calls. A single point
            // only starts the stroke.
            for (int i = 0; i < pathPoints.size(); i++) {
                float[] floats1 = pathPoints.get(i);
                if (!isFirst) {
                    curv.setCurrent(floats1[0], floats1[1], 0, 1);
                    isFirst = true;
                } else {
                    if (i < pathPoints.size() - 1) {
                        curv.setCurrent(floats1[0], floats1[1], 2, 1);
                        // draw receives a null canvas, so only the stroke's internal paths are
                        // built.
                        curv.draw(null, cPaint);
                    } else {
                        curv.setCurrent(floats1[0], floats1[1], 1, 1);
                        curv.draw(null, cPaint);
                    }
                }
            }
            // The temporary shape's built segments, paths, paint and transform fields are moved
            // onto the stored object, which stays the one held in lists.
            newCurv.drawPathAndPaintList = curv.drawPathAndPaintList;
            newCurv.mPath = curv.mPath;
            newCurv.drawPath = curv.drawPath;
            newCurv.paths = curv.paths;
            newCurv.cacheMatrix = curv.cacheMatrix;
            newCurv.cPaint = curv.cPaint;
            newCurv.cachePoints = curv.cachePoints;
            newCurv.points = curv.points;
            newCurv.scaleRect = curv.scaleRect;
        }
    }

    /**
     * 标记表格内已不在当前图形集合中的笔迹为已删除
     */
    public void setShapeDel() {
        // For each table in the current list, every shape in its node list is marked deleted
        // exactly when it is missing from mAllList. For example, undoing back to before a stroke
        // inside a table marks that stroke deleted, and redo clears the mark again.
        for (BaseShape baseShape : mAllList) {
            if (baseShape instanceof FormShape){
                FormShape formShape = (FormShape) baseShape;
                List<BaseShape> nodeShapes = formShape.getNodeShapes();
                for (BaseShape shape : nodeShapes) {
                    // The flag is set both ways, so a shape that returns after undo or redo is
                    // shown again.
                    if (!mAllList.contains(shape)){
                        shape.isDel = true;
                    }else{
                        shape.isDel = false;
                    }
                }
            }
        }
    }

    /**
     * The order matters. The snapshot is taken before anything changes, so undo brings the shapes
     * back. Selected tables are told first, then removed, so the cell cleanup that follows
     * searches only the tables that remain.
     */
    public void onDeleteSelectShapes(List<BaseShape> touchBaseShapes) {
        // 1. 创建删除前的历史记录
        makeHistory();
        // 2. 通知选中的表格图形被删除
        onDeleteSelectFormShape(touchBaseShapes);
        // 3. 删除顶层所有选中的图形
        this.removeAll(touchBaseShapes);
        // 4. 从表格节点中移除被选中的图形
        onDeleteSelectShapeInFormShape(touchBaseShapes);
    }

    /**
     * Calls onDel on each selected table; non-table shapes are ignored here.
     */
    private void onDeleteSelectFormShape(List<BaseShape> touchBaseShapes) {
        for (BaseShape baseShape : touchBaseShapes) {
            if (baseShape instanceof FormShape) {
                FormShape formShape = (FormShape) baseShape;
                formShape.onDel();
            }
        }
    }

    /**
     * For each remaining table, every selected non-table shape in its node list is removed from
     * the cell that contains the shape's start point.
     */
    private void onDeleteSelectShapeInFormShape(List<BaseShape> touchBaseShapes) {
        for (BaseShape baseShape : mAllList) {
            if (baseShape instanceof FormShape) {
                FormShape formShape = (FormShape) baseShape;
                List<BaseShape> nodeShapes = formShape.getNodeShapes();
                for (BaseShape shape : touchBaseShapes) {
                    // Tables are skipped, since they were handled by onDeleteSelectFormShape.
                    if (!(shape instanceof FormShape)) {
                        if (nodeShapes.contains(shape)) {
                            // The cell is found from the shape's start point. If no cell contains
                            // it, the shape stays in whatever cell holds it.
                            TableNode tableNode = formShape.getHeadNode().findNodeRect(shape.getStart().x, shape.getStart().y);
                            if (tableNode != null) {
                                // A cell with no shapes is left alone; otherwise the shape is
                                // removed from that cell's list.
                                if (!tableNode.getShapes().isEmpty()) {
                                    tableNode.getShapes().remove(shape);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
