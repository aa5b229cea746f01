/*
 * Turns touch events into lasso selection and manipulation of whiteboard shapes, using a two-state
 * mode. In roam mode a drag draws a dashed lasso into a captured background bitmap; on release the
 * enclosed shapes are selected and the mode becomes focused. In focused mode a press on the
 * rotation button rotates the selection through SelectorBoardManager, a press inside the selection
 * region drags it (or pans and scales it with several fingers), and a press elsewhere exits to
 * roam. SelectorShapeManager holds the selection and the menus; this class decides from the touch
 * phase when menus are shown, moved or hidden, and when released shapes go into a table cell.
 * Pinch state (sample queue, centroids, previous spread) is shared across calls within one gesture
 * and reset on every ACTION_UP or ACTION_CANCEL.
 */
package com.obnetec.umind.manager.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;

import com.tallavan.jnidrawfb.DrawFrameBuffer;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.cut.MediaProjectionUtil;
import com.obnetec.umind.manager.select.actionmenu.base.LeftShapeActionMenu;
import com.obnetec.umind.manager.select.actionmenu.base.RightShapeActionMenu;
import com.obnetec.umind.manager.select.actionmenu.base.ShapeActionMenu;
import com.obnetec.umind.manager.select.actionmenu.base.TopShapeActionMenu;
import com.obnetec.umind.manager.select.actionmenu.menus.BaseShapeActionMenuView;
import com.obnetec.umind.manager.select.actionmenu.table.TableShapeActionMenuData;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.shape.PathEffects;
import com.obnetec.umind.shape.TableNode;
import com.obnetec.umind.util.LogUtil;
import com.obnetec.umind.view.PaintView;
import com.obnetec.umind.view.Whiteboard;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

//选择manager类
public class SelectorToGlManager {
    private final Whiteboard mWhiteboard;
    /**
     * ML Kit text recognizer created once here and handed to SelectorShapeManager; this class
     * makes no calls on it itself.
     */
    private final TextRecognizer recognizer;
    public final SelectorShapeManager selectorShapeManager;
    private final SelectorBoardManager selectorBoardManager;
    /**
     * Switched between SELECT_ROAM and SELECT_FOCUSED by the roam release branch, by
     * drawSelectPath and by exitSelector; onTouchEvent dispatches only on these two values.
     */
    private int selectMode = 2; //初始为SELECT_ROAM

    private RightShapeActionMenu rightShapeActionMenu;
    private LeftShapeActionMenu leftTableShapeActionMenu;
    private TopShapeActionMenu topTableShapeActionMenu;
    private ShapeActionMenu shapeActionMenu;


    //mSelectDash对象
    private NewCurv mSelectDash;
    /**
     * Dashed stroke for the lasso path drawn while in roam mode.
     */
    private SerPaint mSelectPaint;
    /**
     * Thicker red dashed stroke used by drawSelectFormRect to outline the table cell under the
     * finger.
     */
    private SerPaint mSelectFormPaint;

    //表示选中图区域模式状态状态
    private final int SELECT_FOCUSED = 1; //选中画板被选图形焦点状态
    private final int SELECT_ROAM = 2;  //选中画板状态
    private final int ACTION_NONE = 0; //无操作
    private final int ACTION_DRAG = 1; //拖动图形
    private final int ACTION_SCALE = 2; //缩放图形
    private final int ACTION_ROTATION = 3; //旋转图形
    /**
     * Chosen on each focused-mode ACTION_DOWN by touchSelectFocus and reset to ACTION_NONE only by
     * exitSelector, so it outlives ACTION_UP until the next press.
     */
    private int actionMode = ACTION_NONE;

    /**
     * Off-screen canvas rebound to backGroundBitmap on each roam ACTION_DOWN; the lasso and the
     * table-cell highlight are drawn into that bitmap.
     */
    private final Canvas tempCanvas = new Canvas();
    private Bitmap backGroundBitmap;
    /**
     * Last processed pointer position; updated after every focused-mode move, so move offsets are
     * per-event deltas rather than totals since the press.
     */
    float downX = 0;   //记录当前点
    float downY = 0;  //记录当前点
    /**
     * Set once a drag move has been handled; on release it triggers the GL line and hill rebuild
     * and is then cleared.
     */
    private boolean actionDraged = false;
    public boolean needToRebuildHill = true;    //需要重建地形

    public Bitmap specialBg = null;

    //计算双指缩放和平移
    private int touchState = -1;//记录一下滑动中的事件序列
    /**
     * Recent pinch spread samples; trimmed to four entries once it reaches that size and cleared
     * on every ACTION_UP or ACTION_CANCEL.
     */
    private final Queue<Float> touchDistanceQueue;
    private PointF prevCurrentCenter;//上一次双指触控的缩放中心
    private PointF currentCenter;//当前双指触控的缩放中心
    /**
     * Float.MIN_VALUE is the smallest positive float and serves as the "no previous sample"
     * sentinel that scaleShape checks.
     */
    private float prevDistance = Float.MIN_VALUE;
    /**
     * Product of every incremental scale factor applied; the gesture-end reset in onTouchEvent
     * does not touch it.
     */
    public float totalScale = 1f;//总共的缩放比例


    /**
     * The board manager is created before the shape manager because the shape manager receives it
     * along with all four menus; init() then builds the two paints.
     */
    public SelectorToGlManager(Whiteboard whiteboard) {
        this.mWhiteboard = whiteboard;
        currentCenter = new PointF();
        touchDistanceQueue = new LinkedBlockingQueue<>();
        Context mContext = whiteboard.getContext();
        recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        shapeActionMenu = new ShapeActionMenu(mContext);
        rightShapeActionMenu = new RightShapeActionMenu(mContext);
        leftTableShapeActionMenu = new LeftShapeActionMenu(mContext);
        topTableShapeActionMenu = new TopShapeActionMenu(mContext);
        selectorBoardManager = new SelectorBoardManager(whiteboard);
        selectorShapeManager = new SelectorShapeManager(whiteboard, selectorBoardManager, recognizer,
                shapeActionMenu, leftTableShapeActionMenu, topTableShapeActionMenu, rightShapeActionMenu);
        init();
    }

    /**
     * Both paints share the dash, round cap/join, dithering and anti-aliasing; only stroke width
     * and colour differ.
     */
    private void init() {
        mSelectPaint = new SerPaint();
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStrokeWidth(2);
        mSelectPaint.setPathEffect(PathEffects.getDashLine(6));
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setColor(Color.parseColor("#F1E684"));
        mSelectPaint.setDither(true);
        mSelectPaint.setStrokeCap(Paint.Cap.ROUND);
        mSelectPaint.setStrokeJoin(Paint.Join.ROUND);

        mSelectFormPaint = new SerPaint();
        mSelectFormPaint.setAntiAlias(true);
        mSelectFormPaint.setStrokeWidth(4);
        mSelectFormPaint.setPathEffect(PathEffects.getDashLine(6));
        mSelectFormPaint.setStyle(Paint.Style.STROKE);
        mSelectFormPaint.setColor(Color.RED);
        mSelectFormPaint.setDither(true);
        mSelectFormPaint.setStrokeCap(Paint.Cap.ROUND);
        mSelectFormPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Only drops copied shapes; the current selection and selectMode are left as they are.
     */
    public void reInit() {
        selectorShapeManager.clearCopyShapes();
    }

    /**
     * Reads the primary pointer and the masked action, so secondary-pointer down/up events reach
     * the mode handlers with masked values that neither handler's switch matches.
     */
    public void onTouchEvent(MotionEvent event) {
        float x = event.getX(); //触摸点X
        float y = event.getY(); //触摸点Y
        int touchAction = event.getActionMasked();
        switch (touchAction) {
            case MotionEvent.ACTION_UP: //离开
            case MotionEvent.ACTION_CANCEL:
                // These pinch resets run on ACTION_UP or ACTION_CANCEL before the mode handler, whatever the mode.
                touchDistanceQueue.clear();
                prevDistance = Float.MIN_VALUE;
                prevCurrentCenter = null;
                mWhiteboard.drawBitmapAndbgToCanvas();
                break;
        }
        // The pinch reset above has already run when the mode handler sees a release, so the
        // handler starts from cleared pinch state.
        if (selectMode == SELECT_ROAM) {   //选中画板状态值为2
            selectRoamTouch(touchAction, x, y);
        } else if (selectMode == SELECT_FOCUSED) {  //选中画板被选图形焦点状态值为1
            selectFocusedTouch(event, touchAction, x, y);
        }
    }
    /**
     * 处理多指缩放与平移：手指中心移动较大时平移选中图形，否则按触控点包围范围缩放选中图形
     *
     * @param event  触摸事件
     * @param deltaX 本次x方向位移
     * @param deltaY 本次y方向位移
     */
    private void disposeZoomAndRoamTouch(MotionEvent event, float deltaX, float deltaY) {
        PointF center1 = new PointF();//用来计算奇数组的手指的中间点
        PointF center2 = new PointF();//用来计算偶数组的手指的中间点
        // currentCenter starts as a zeroed point (from the constructor or the end of the previous
        // call), so summing then dividing gives the centroid; e.g. pointers at (100,100) and
        // (300,200) give (200,150).
        for (int index = 0; index < event.getPointerCount(); index++) {
            currentCenter.x += event.getX(index);
            currentCenter.y += event.getY(index);
        }
        currentCenter.x = currentCenter.x / event.getPointerCount();
        currentCenter.y = currentCenter.y / event.getPointerCount();

        //判断触控点个数
        if (event.getPointerCount() > 1) {
            float sum;
            int oddCount = 0;//单数触控点个数计数
            int evenCount = 0;//双数触控点个数计数
            for (int i = 0; i < event.getPointerCount(); i++) {
                if ((i + 1) % 2 == 0) {//双数触控点计数
                    center2.x += event.getX(i);
                    center2.y += event.getY(i);
                    evenCount++;
                } else {//单数触控点计数
                    center1.x += event.getX(i);
                    center1.y += event.getY(i);
                    oddCount++;
                }
            }
            center2.x = center2.x / evenCount;
            center2.y = center2.y / evenCount;

            center1.x = center1.x / oddCount;
            center1.y = center1.y / oddCount;

            //计算多点触控所有路径长度
            Path path1 = new Path();
            float coordinateX;
            float coordinateY;
            // Joining every pointer to every other pointer yields a path whose bounds are the
            // bounding box of all pointers, so the measure grows as the fingers spread.
            for (int i = 0; i < event.getPointerCount(); i++) {
                //点与点之间组成一个直线
                for (int j = 0; j < event.getPointerCount(); j++) {
                    coordinateX = event.getX(i);
                    coordinateY = event.getY(i);
                    path1.moveTo(coordinateX, coordinateY);
                    coordinateX = event.getX(j);
                    coordinateY = event.getY(j);
                    path1.lineTo(coordinateX, coordinateY);
                }
            }

            RectF rectF = new RectF();

            //获得最大的最新长度
            path1.computeBounds(rectF, false);
            // Spread is bounds width plus height; e.g. pointers at (100,100) and (300,200) give
            // 200 + 100 = 300, queued as 600.
            sum = rectF.width() + rectF.height();
            //入队
            touchDistanceQueue.add(sum * 2);

            //判断当前队列长度
            if (touchDistanceQueue.size() >= 4) {
                float sumDistance = 0;
                //当前长度计算
                for (Float distance : touchDistanceQueue) {
                    // Adding 200 to each sample damps the ratio scaleShape derives: four samples
                    // of 600 average 800, and four of 660 average 860, a factor of 1.075 rather
                    // than the raw 1.1.
                    sumDistance += (distance + 200);
                }
                float avg = sumDistance / touchDistanceQueue.size();
                // Centroid movement since the previous call picks pan or scale: more than 40 px on
                // either axis pans the selection by this event's delta, otherwise the averaged
                // spread goes to scaleShape.
                float distanceX = currentCenter.x - prevCurrentCenter.x;
                float distanceY = currentCenter.y - prevCurrentCenter.y;
                //如果手指的中心点移动距离大于 distance，触发平移效果
                if (Math.abs(distanceX) > 40 || Math.abs(distanceY) > 40) {
                    //更新缩放点
                    selectorShapeManager.translateShapesSelected(deltaX, deltaY);
                } else {
                    //不大于40进行缩放
                    scaleShape(avg);
                    LogUtil.e("mm","得到了缩放值："+avg);
                }

                //保持限度
                while (touchDistanceQueue.size() > 4) {
                    touchDistanceQueue.poll();
                }
            }
        }

        // The current centroid becomes the reference for the next call, and a new zeroed point is
        // allocated for the next sum.
        prevCurrentCenter = currentCenter;
        currentCenter = new PointF();
    }

    /**
     * Roam mode: a press starts a lasso, moves extend and draw it, and a release selects what it
     * encloses and may enter focused mode.
     */
    private void selectRoamTouch(int touchAction, float x, float y) {
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:  //按下
                // Surface composition stays locked from this press until the UP/CANCEL branch
                // below passes false.
                DrawFrameBuffer.lockSurfaceFlingerNow(true);
                mSelectDash = new NewCurv(2, mSelectPaint);
                mSelectDash.setCurrent(x, y, touchAction, 1f);
                // createBackGround may replace backGroundBitmap; tempCanvas binds to whatever the
                // field holds after it returns and is cleared to transparent so no earlier lasso
                // stays.
                createBackGround();
                tempCanvas.setBitmap(backGroundBitmap);
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 整个Canvas被清空

                break;
            case MotionEvent.ACTION_MOVE: //移动
                // A move with no press in this mode, such as after exitSelector switched modes in
                // the middle of a gesture, creates the lasso here.
                if (mSelectDash == null) {
                    mSelectDash = new NewCurv(2, mSelectPaint);
                }
                mSelectDash.setCurrent(x, y, touchAction, 1f);
                mSelectDash.draw(tempCanvas, mSelectPaint);
                // The lasso bounds are clamped to the screen size in Constant before the native
                // handler gets them; e.g. a left of -5 becomes 0 and a right of WIDTH+10 becomes
                // WIDTH.
                Rect rect = mSelectDash.getRect();
                if (rect.left < 0) {
                    rect.left = 0;
                }
                if (rect.top < 0) {
                    rect.top = 0;
                }
                if (rect.right > Constant.GlobalConstant.WIDTH) {
                    rect.right = Constant.GlobalConstant.WIDTH;

                }
                if (rect.bottom > Constant.GlobalConstant.HEIGHT) {
                    rect.bottom = Constant.GlobalConstant.HEIGHT;
                }
                //调用c++函数，用来处理背景
                PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, backGroundBitmap);
                break;
            case MotionEvent.ACTION_UP:  //松开
            case MotionEvent.ACTION_CANCEL: //取消
                if (mSelectDash != null) {
                    // An empty path, such as a press and release with no move, skips shape
                    // selection, so the check below sees the selection unchanged by this gesture.
                    if (!mSelectDash.mPath.isEmpty()) {
                        chooseShapes();
                    }
                    //进入焦点区域 1
                    if (selectorShapeManager.getHasUseSelectShape()) {
                        mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
                        mWhiteboard.drawToSurface(mWhiteboard.getHolder());
                        //绘制选中舞台范围与菜单
                        drawSelectorRange(touchAction);
                        onCheckTable();
                        //切换状态
                        selectMode = SELECT_FOCUSED;
                    } else { //否则没选择任何图形 返回初始状态 2
                        selectMode = SELECT_ROAM;
                        selectorShapeManager.dismissActionMenu();
                        selectorShapeManager.dismissTableActionMenu();
                    }
                } else {
                    selectorShapeManager.dismissActionMenu();
                    selectorShapeManager.dismissTableActionMenu();
                }
                // Background references held by the eraser and draw managers are cleared on every
                // release, whether or not anything was selected.
                if (mWhiteboard.mEraserManager != null && mWhiteboard.mEraserManager.mEraserAction != null) {
                    mWhiteboard.mEraserManager.mEraserAction.specialBg = null;
                }
                if (mWhiteboard.mDrawManager != null) {
                    mWhiteboard.mDrawManager.specialBg = null;
                }
                mSelectDash = null; //路径归空
                //判定是否是表格效果
                onClickIsContainFormShape(x, y, touchAction);
                DrawFrameBuffer.lockSurfaceFlingerNow(false);
                break;
            default:
                break;
        }
    }

    /**
     * Focused mode: the press picks rotate, drag or exit; moves apply that action; the release
     * commits it and may drop the shapes into a table cell.
     */
    private void selectFocusedTouch(MotionEvent event, int touchAction, float x, float y) {
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:  //按下
                //给downX 和 downY 重新赋值（否则直接进入移动，坐标不连续）
                downX = x;
                downY = y;
                touchState = 0;
                drawSelectorRange(touchAction); //增加一次绘制（否则直接进入移动，会出现延时绘制）
                // touchSelectFocus may call exitSelector, after which the rest of this gesture is
                // handled by selectRoamTouch.
                touchSelectFocus(downX, downY, event);
                break;
            case MotionEvent.ACTION_MOVE: //移动
                // Offsets are relative to the previous event, because downX and downY are updated
                // at the end of every move.
                float offsetX = x - downX;
                float offsetY = y - downY;
                if (actionMode == ACTION_ROTATION) {//选择框旋转
                    selectorBoardManager.onTouch(event);
                    mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
                    mWhiteboard.drawToSurface(mWhiteboard.getHolder());
                } else if (actionMode == ACTION_DRAG) {
                    //触控点个数
                    int pointCount = event.getPointerCount();
                    //只在按下后的第一次移动时记录历史
                    if (touchState == 0) {
                        List<BaseShape> form = new ArrayList<>();
                        // History is skipped when any selected shape is a FormShape; e.g. a
                        // selection of two strokes and one table records nothing here.
                        for (BaseShape baseShape : selectorShapeManager.getPageShapeSelectedList()) {
                            if (baseShape instanceof FormShape) {
                                form.add(baseShape);
                            }
                        }
                        //判断中是否包含FormShape 如果不包含 则记录
                        if (form.isEmpty()) {
                            mWhiteboard.mShapeManager.makeHistory();
                        }
                    }
                    // One pointer moves the selection by the per-event offset; two or more go to
                    // the pinch handler, which pans or scales on its own.
                    if (pointCount <= 1) {
                        //根据downx和dwonY
                        selectorShapeManager.translateShapesSelected(offsetX, offsetY);
                    } else {
                        disposeZoomAndRoamTouch(event, offsetX, offsetY);
                    }
                    touchState++;
                    //重新绘制所有图形
                    mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
                    //此处需一直判断是否触碰到Rect判定获得选中范围效果
                    drawSelectorRange(touchAction);
                    actionDraged = true;
                }
                //根据X Y坐标判定是否触碰到Form
                checkIsContainsFormShape(x, y, touchAction);
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:  //松开
            case MotionEvent.ACTION_CANCEL: //取消
                if (actionDraged) {
                    // Exceptions from rebuilding the GL lines are swallowed, so the hill rebuild
                    // and the flag reset still run.
                    try {
                        selectorShapeManager.reBuildGlLine();
                    } catch (Exception e) {
                    }
                    mWhiteboard.mHillManager.reBuild(mWhiteboard.getAllList());
                    actionDraged = false;
                }
                downX = x;
                downY = y;
                //切换图片引用状态
                if (mWhiteboard.mEraserManager != null && mWhiteboard.mEraserManager.mEraserAction != null) {
                    mWhiteboard.mEraserManager.mEraserAction.specialBg = null;
                }
                if (mWhiteboard.mDrawManager != null) {
                    mWhiteboard.mDrawManager.specialBg = null;
                }
                mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
                //在此处判断是否搬运到表格中
                drawSelectorRange(touchAction);
                checkIsContainsFormShape(x, y, touchAction);
                //判定是否是表格效果
                onClickIsContainFormShape(x, y, touchAction);

                break;
            default:
                break;
        }
    }

    /**
     * 判断是否图像被选中
     *
     * @param curX   x数值
     * @param curY   y数值
     * @param action MotionEvent.action值
     * @return 形状类
     */
    private FormShape checkIsContainsFormShape(float curX, float curY, int action) {
        //表格效果逻辑判断
        //判定是否选中SetForm图形
        boolean isD = mWhiteboard.mShapeManager.isFormShape();
        //判定选择图形中是否不包含表格图形
        boolean isM = SelectorShapeKtxKt.getNotFormShape(selectorShapeManager.getPageShapeSelectedList());

        //如果既判定无表格图形，又判定选中无表格图形执行
        if (isD && isM) {
            //判定传入X和Y坐标是否在表格获取矩形中
            FormShape shape = mWhiteboard.mShapeManager.isContainsFormShape(curX, curY);
            //如果获取到表格图形
            if (shape != null) {
                //绘制可选区域
                drawSelectFormRect(curX, curY, shape);
                //调用表格矩形选取获取Node
                TableNode node = shape.findNodeRectNode(curX, curY);
                //松开操作时进行添加操作
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && node != null) {
                    //添加选中图形到表格中
                    shape.addBaseShapes(this.selectorShapeManager.getPageShapeSelectedList(), node);
                    //清空选择图形
                    selectorShapeManager.clearSelectShape();
                    selectorShapeManager.dismissActionMenu();
                }
            }
        }
        // Every path returns null; callers use this method only for its highlight and
        // table-insertion side effects.
        return null;
    }

    /**
     * 判定是否是表格效果
     *
     * @param curX   x
     * @param curY   y
     * @param action 手势触发类型
     */
    private void onClickIsContainFormShape(float curX, float curY, int action) {
        //判定当前画板图形中是否存在表格图形
        boolean isD = mWhiteboard.mShapeManager.isFormShape();
        if (isD) {
            //获取形状
            FormShape shape = mWhiteboard.mShapeManager.isContainsFormShape(curX, curY);
            // Only a release, not a cancel, over a table reaches the table's buttons.
            if (shape != null && action == MotionEvent.ACTION_UP) {
                //绘制图形
                shape.onClickAddButton(curX, curY, () -> {
                    // The add-button callback redraws the selection frame and, because it passes
                    // ACTION_UP, shows the action menus again.
                    drawSelectorRange(MotionEvent.ACTION_UP);
                    return null;
                });
                //行和列设置
                shape.onClickOffsetButton(curX, curY, (rect, tableNode, isTop) -> {
                    // The table hands back a cell rect and node: a top button opens the top table
                    // menu at the rect's top-left corner, any other opens the left one, and the
                    // ordinary action menu is hidden.
                    TableShapeActionMenuData info = selectorShapeManager.chooseFormShape(shape, rect, tableNode, isTop);

                    //如果是是top
                    if (isTop) {
                        topTableShapeActionMenu.setTableNode(info);
                        selectorShapeManager.showTopActionMenu(rect.left, rect.top);
                    } else {
                        leftTableShapeActionMenu.setTableNode(info);
                        selectorShapeManager.showLeftActionMenu(rect.left, rect.top);
                    }
                    selectorShapeManager.dismissActionMenu();
                    return null;
                });
            }
        }
    }

    /**
     * Precondition: mSelectDash is non-null; it is called only from the roam release branch that
     * has just checked this. The lasso path goes to the selected table, and a reported node opens
     * the same top or left menu as a tap does.
     */
    private void onCheckTable() {
        FormShape shape = selectorShapeManager.getFormShape();
        //如果形状不为空
        if (shape != null) {
            shape.onCheckChooseNode(mSelectDash.mPath, (rect, tableNode, isTop) -> {
                TableShapeActionMenuData info = selectorShapeManager.chooseFormShape(shape, rect, tableNode, isTop);

                //如果是是top
                if (isTop) {
                    topTableShapeActionMenu.setTableNode(info);
                    selectorShapeManager.showTopActionMenu(rect.left, rect.top);
                } else {
                    leftTableShapeActionMenu.setTableNode(info);
                    selectorShapeManager.showLeftActionMenu(rect.left, rect.top);
                }
                selectorShapeManager.dismissActionMenu();
                return null;
            });
        }
    }

    /**
     * The outline is drawn into backGroundBitmap through tempCanvas, then the surface is redrawn;
     * nothing is drawn when no cell rect is found.
     */
    private void drawSelectFormRect(float x, float y, FormShape shape) {
        SerRectF rectF = shape.findNodeRect(x, y);
        if (rectF != null) {
            tempCanvas.drawRect(rectF, mSelectFormPaint);
            mWhiteboard.drawToSurface(mWhiteboard.getHolder());
        }
    }

    /**
     * Turns successive averaged spreads into incremental factors: the first call after a reset
     * only stores the value; later calls apply distance/prevDistance (800 then 880 gives 1.1) and
     * multiply it into totalScale.
     */
    private void scaleShape(float distance) {
        if (this.prevDistance == Float.MIN_VALUE) {
            this.prevDistance = distance;
        } else {
            float scale = distance / this.prevDistance;
            this.prevDistance = distance;
            this.totalScale *= scale;
            selectorShapeManager.scaleSelectedShapeByTouch(scale);
        }
    }

    /**
     * 绘制选中舞台范围与菜单
     */
    private void drawSelectorRange(int action) {
        // The rect is the selection bounds from the shape manager; the rotation button is left out
        // when getNotDrawRotationButton says so for the current selection.
        selectorShapeManager.calculateSelectionRange(rect -> {
            boolean notDrawRotationButton = SelectorShapeKtxKt.getNotDrawRotationButton(selectorShapeManager.getPageShapeSelectedList());
            selectorBoardManager.drawBoard(rect, notDrawRotationButton);
            mWhiteboard.drawToSurface(mWhiteboard.getHolder());

            float top = rect.centerY();
            // The right menu is centred vertically on the selection unless the selection is
            // shorter than the menu, in which case it moves up by the difference; e.g. centre 300,
            // height 100 and menu 160 give 240.
            if (rect.height() < rightShapeActionMenu.getHeight()) {
                top = rect.centerY() - (rightShapeActionMenu.getHeight() - rect.height());
            }
            //根据触屏状态，进入焦点状态时，创建菜单
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                selectorShapeManager.showActionMenu(rect.centerX(), rect.bottom);
                selectorShapeManager.showRightActionMenu(rect.right, top);
                selectorShapeManager.dismissTableActionMenu();

            }
            if (action == MotionEvent.ACTION_MOVE) {
                selectorShapeManager.getActionMenu().transform(rect.centerX(), rect.bottom);
                selectorShapeManager.getRightActionMenu().transform(rect.right, top);
                selectorShapeManager.dismissTableActionMenu();
            }
            return null;
        });
    }

    /**
     * 手指触碰画布镜头。
     * （1）判断是否触屏在旋转按钮上，如果是进入旋转模式
     * （2）如果不在，则判断触屏是否在焦点选中区域中，否就退出镜头。
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param event 手指触碰点屏幕
     */
    private void touchSelectFocus(float x, float y, MotionEvent event) {
        // The rotation button is tested before the region, so a button lying inside the region
        // still starts rotation; history is recorded before the rotation begins.
        Region touchRegion = selectorBoardManager.getRegion();
        //判断当前触屏是否在旋转按钮上
        if (selectorBoardManager.isContainRotationButton(x, y)) {
            //进入旋转模式
            mWhiteboard.mShapeManager.makeHistory();
            selectorBoardManager.onTouch(event);
            actionMode = ACTION_ROTATION;
            selectorShapeManager.dismissActionMenu();
            selectorShapeManager.dismissTableActionMenu();

        } else if (touchRegion.contains((int) x, (int) y)) {
            //进入拖动模式
            actionMode = ACTION_DRAG;
        } else {
            //退出镜头，回到选中画板状态
            exitSelector();
        }
    }

    /**
     * Public reset to roam mode: empties the selection and copies, hides every menu, resets both
     * modes, redraws, and resets the board outline path.
     */
    public void exitSelector() {
        selectorShapeManager.clearSelectShape();
        selectorShapeManager.clearCopyShapes();
        //取消按钮菜单
        selectorShapeManager.dismissActionMenu();
        selectorShapeManager.dismissTableActionMenu();

        //更改状态为初始状态
        selectMode = SELECT_ROAM;
        actionMode = ACTION_NONE;
        mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
        mWhiteboard.drawToSurface(mWhiteboard.getHolder());
        selectorBoardManager.getBoardLinePath().reset();
    }

    /**
     * 根据已画出来的路径，选取包含在路径内所有图形
     */
    private void chooseShapes() {
        // Copies are cleared before a new lasso selection; both menus are then rebuilt from the
        // menu info returned by the selection and from the right-menu data.
        selectorShapeManager.clearCopyShapes();
        BaseShapeActionMenuView menuInfo = selectorShapeManager.chooseShapes(mSelectDash.mPath);
        shapeActionMenu.changeMenuUI(menuInfo);
        rightShapeActionMenu.changeMenuUI(selectorShapeManager.chooseRightShape());
    }

    /**
     * The cached capture is used only while the field is still null; each call then requests a new
     * capture and keeps it only when the callback delivers a non-null bitmap. The callback
     * parameter shadows the field, hence the explicit outer-instance reference.
     */
    private void createBackGround() {
        if (backGroundBitmap == null) {
            backGroundBitmap = MediaProjectionUtil.getInstance().getCacheBitmap();
        }
        MediaProjectionUtil.getInstance().cutNew(backGroundBitmap -> {
            if (backGroundBitmap != null) {
                SelectorToGlManager.this.backGroundBitmap = backGroundBitmap;
            }
        });
    }

    /**
     * 有选中图形时进入焦点选中状态，可以进行移动操作；否则回到选中画板状态
     */
    public void drawSelectPath() {
        // Lets callers bring the mode in line with the current selection: a non-empty selection
        // gets the release-style frame and menus plus focused mode; an empty one returns to roam
        // and rebuilds the hill from all shapes.
        if (selectorShapeManager.getHasUseSelectShape()) {

            //重新绘制Shape形状
            mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
            mWhiteboard.drawToSurface(mWhiteboard.getHolder());

            //绘制选中舞台范围与菜单
            drawSelectorRange(MotionEvent.ACTION_UP);

            selectMode = SELECT_FOCUSED;
        } else {
            Log.i("图形选择_已为空", "选择的图形已为空，代表选择图形还有后面的删除等已执行完成");
            selectMode = SELECT_ROAM;
            //重新绘制Shape形状
            mWhiteboard.mShapeManager.invalidate(mWhiteboard.getCanvas(), mWhiteboard);
            mWhiteboard.drawToSurface(mWhiteboard.getHolder());
            mWhiteboard.mHillManager.reBuild(mWhiteboard.getAllList());
        }


    }

    /**
     * Adds to the selection without changing selectMode or redrawing; drawSelectPath is what
     * switches the mode from the selection.
     */
    public void selectShape(BaseShape shape) {
        selectorShapeManager.addSelectShape(shape);
    }
}
