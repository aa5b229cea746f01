/*
 * Turns whiteboard touch events into strokes that are drawn on the whiteboard's bitmap canvas and
 * pushed into its shape history. onTouchEvent dispatches on the action. A down runs
 * setPointStatus, which classifies the contact, configures a paint and stores a new shape in the
 * per-pointer shapes slot. A move feeds points to that shape, and up, pointer-up or cancel
 * finishes it, bakes it and pushes it to history. Stroke steps are posted to handler h so they run
 * in event order, and each per-type draw helper clamps the shape's dirty rect and hands it to
 * PaintView.handle with the bitmap and a lazily built special background. Touches inside a
 * selection, finger, eraser and intercepted contacts go to the selector, eraser and anti-mistouch
 * managers instead, and AI-pen strokes are recognized 600 ms after the last one ends.
 */
package com.obnetec.umind.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.tallavan.jnidrawfb.DrawFrameBuffer;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.entity.UserAction;
import com.obnetec.umind.manager.ocr.AiManager;
import com.obnetec.umind.manager.ocr.OnAutoSearchCallback;
import com.obnetec.umind.mvvm.common.PenInfoState;
import com.obnetec.umind.mvvm.common.PenType;
import com.obnetec.umind.mvvm.vm.PenManagerKit;
import com.obnetec.umind.mvvm.vm.TouchInterceptorKit;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.shape.AiShape;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.shape.Marker;
import com.obnetec.umind.shape.Mask;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.shape.NewCurvHandWriting;
import com.obnetec.umind.shape.pressurebrush.PressureBrush;
import com.obnetec.umind.util.BitmapUtil;
import com.obnetec.umind.view.PaintView;
import com.obnetec.umind.view.Whiteboard;

public class DrawManager {

    /*****************************
     *  定义
     *****************************/

    private final Whiteboard whiteboard;
    /**
     * Canvas and bitmap of the whiteboard, re-read at the start of every onTouchEvent; the posted
     * draw tasks read these fields when they run, not when they were posted.
     */
    private Canvas mCanvas;
    private Bitmap mDarwBitmap;
    /**
     * A no-argument Handler binds to the looper of the constructing thread; every stroke step
     * (creation, point updates, finishing) is posted here, so steps run in the order their events
     * arrived.
     */
    public Handler h = new Handler();

    // AI 画笔
    private AiManager aiManager;

    // 统一管理
    private final BaseShape[] shapes;
    /**
     * Stamped into each new shape by getShape and then incremented, so shapes are numbered 0, 1, 2
     * and so on in creation order.
     */
    private int createIndex = 0;
    public boolean needToRebuildHill = false;
    private AntiMistouchManager antiMistouchManager = AntiMistouchManager.Companion.getInstance();
    /**
     * Background bitmap handed to PaintView.handle; built lazily by getSpecialBg and set back to
     * null on pointer-up and cancel so the next draw rebuilds it.
     */
    public Bitmap specialBg = null;
    /**
     * Reapplied to the marker and mask paints when a pointer lifts, restoring source-over blending
     * on those shared paints.
     */
    private final PorterDuffXfermode pdModeSRC_OVER = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private final FingerManagerKt fingerManagerKt = new FingerManagerKt();


    /**
     * Debounce for AI-pen recognition: aiPenDrawEndCall schedules aiRunnable 600 ms after a stroke
     * ends, and a new down or any later AI-pen draw step removes it, so recognition runs only once
     * the pen has stayed up that long.
     */
    private final Handler aiHandler = new Handler();
    /**
     * Dereferences aiManager when it runs, so it depends on initAiManager having been called.
     */
    private final Runnable aiRunnable = () -> aiManager.strokeManager.recognize();

    /**
     * Must be set through setEraserManagerKt before touch events arrive, because onTouchEvent,
     * setPointStatus and setPointsCurrent call it without a null check.
     */
    private EraserManagerKt eraserManagerKt;


    /*****************************
     *  方法
     *****************************/
    public DrawManager(Whiteboard whiteboard) {
        this.whiteboard = whiteboard;

        // Holds each pointer's in-progress shape, indexed by pointer id. A slot is filled on down
        // or pointer-down and cleared on up, pointer-up or cancel, so an empty slot means that
        // pointer has no stroke; the move loop caps the pointer count at the same 40.
        shapes = new BaseShape[40];
    }

    /**
     * Builds the background once and reuses it until a pointer-up or cancel clears specialBg.
     */
    public Bitmap getSpecialBg() {
        if (specialBg == null) {
            specialBg = BitmapUtil.createJinDrawBg();
        }
        return specialBg;
    }

    public void setEraserManagerKt(EraserManagerKt eraserManagerKt) {
        this.eraserManagerKt = eraserManagerKt;
    }

    /**
     * Creates the AI manager over the whiteboard's shape manager and starts its OCR. setAiShape,
     * setAiOCR, setAiAutoDraw, the recognition runnable and the AI-pen branches of onTouchEvent
     * use aiManager without a null check, so this must run first.
     */
    public void initAiManager() {
        aiManager = new AiManager(whiteboard.getShapeManager());
        aiManager.initMLKitOcr();
    }


    public void setAiShape() {
        aiManager.setShapeActiveModel();
    }

    public void setAiOCR() {
        aiManager.setTargetLangActiveModel();
    }

    public void setAiAutoDraw() {
        aiManager.setShapeAutoDrawModel();
    }


    /**
     * Unlike the mode setters, this does nothing when initAiManager has not run yet.
     */
    public void setAiSearchCallback(OnAutoSearchCallback onAutoSearchCallback) {
        if (aiManager != null) {
            aiManager.setOnSearchCallback(onAutoSearchCallback);
        }
    }

    /**
     * Forwards an auto-draw request for a URL and target rect to the AI manager, and is ignored
     * while no manager exists.
     */
    public void drawAutoDrawShape(String url, SerRectF rectF) {
        if (aiManager != null) {
            aiManager.drawAutoDrawShape(url, rectF);
        }
    }

    /**
     * Entry point for whiteboard touches. Down and pointer-down start a stroke per pointer id,
     * move extends each active pointer's stroke, and up, pointer-up and cancel finish it. Pointers
     * without a stroke are routed to the selector, eraser or anti-mistouch handling, and stroke
     * drawing is posted to h rather than done inline.
     */
    public void onTouchEvent(MotionEvent event) {
        final int eventAction = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        // Bounds the move loop to the 40 slots of shapes.
        if (pointerCount > 40) {
            pointerCount = 40;
        }
        mCanvas = whiteboard.getCanvas();
        mDarwBitmap = whiteboard.getBitmap();
        // The action index and its pointer id identify the pointer that went down or up; the move
        // case ignores them and walks all pointers.
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);

        // AI 画笔 采集用户当前笔迹
        if (UserAction.shape == 36) {
            aiManager.strokeManager.addNewTouchEvent(event);
        }

        // Lets the eraser take only the first stroke-less pointer of each move event; it is
        // cleared after one onEraserMove call.
        boolean eraserFormat = true;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN: {

                final float x = event.getX(index);
                final float y = event.getY(index);
                final float pressure = event.getPressure();
                final int fingerId = event.getPointerId(0);
                // Contact size scaled by 1000. setPointStatus gives it to getPenType, which asks
                // TouchInterceptorKit for the PenType that decides finger, eraser or pen handling.
                final float curp = event.getSize(0) * 1000;

                // With anti-mistouch on, a down that the manager rejects is dropped before any
                // selector or stroke work.
                if (Constant.GlobalConstant.isMistoucch) {
                    if (antiMistouchManager.shouldInterceptTouch(fingerId, x, y))
                        return;
                }

                // A null range means nothing is selected. A down inside the selection bounds drags
                // the selection instead of drawing; a down outside it closes the selection (posted
                // to the view) and starts a new stroke.
                final RectF selectionRangeOld = whiteboard.mSelectorManager.selectorShapeManager.calculateSelectionRange();
                if (null != selectionRangeOld && selectionRangeOld.contains(x, y)) {
                    fingerManagerKt.setInFingerSelector(true);
                    whiteboard.mSelectorManager.onTouchEvent(event);
                } else {
                    if (null != selectionRangeOld) {
                        whiteboard.post(new Runnable() {
                            @Override
                            public void run() {
                                whiteboard.mSelectorManager.exitSelector();
                            }
                        });
                    }

                    // Passing true here and false on pointer-down means only the gesture's first
                    // pointer can take the surface lock in setPointStatus's drawing path.
                    setPointStatus(event, eventAction, fingerId, x, y, pressure, curp, h, true);
                }

                // 新笔迹开始，取消待执行的识别
                if (UserAction.shape == 36) {
                    aiHandler.removeCallbacks(aiRunnable);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                try {
                    final float x = event.getX(index);
                    final float y = event.getY(index);
                    final float pressure = event.getPressure(index);
                    // The slot is read and cleared at once, before the posted finish runs, so a
                    // later down that reuses this pointer id starts a fresh shape instead of
                    // extending this one.
                    final BaseShape shape = shapes[pointerId];
                    shapes[pointerId] = null;

                    if (UserAction.shape == 13) {
                        whiteboard.getMarkerPaint().setXfermode(pdModeSRC_OVER);
                    }

                    if (UserAction.shape == 16) {
                        whiteboard.getMaskPaint().setXfermode(pdModeSRC_OVER);
                    }

                    // 有笔迹 做笔迹的处理 不是笔迹 可能是移动选择框后的收
                    if (null != shape) {
                        // Runs on h after any earlier posted move steps, so the lift point is the
                        // last point the shape receives.
                        h.post(() -> {
                            shape.setCurrent(x, y, eventAction, pressure);
                            final SerPaint strokePaint = whiteboard.getStrokePaint();

                            // The same mode dispatch as the move path draws the final segment and
                            // refreshes its area. baleDraw then commits the shape with a paint
                            // chosen by its class: the shape's own cache paint for a Marker, the
                            // stroke paint for a PressureBrush, and null otherwise.
                            if (UserAction.shape == 0) {
                                if (shape instanceof PressureBrush) { // 压感笔
                                    drawPressureBrush(shape, mCanvas, strokePaint, mDarwBitmap);
                                } else { // 正常笔迹
                                    drawCurv(shape, mCanvas, strokePaint, mDarwBitmap);
                                }
                            } else if (UserAction.shape == 13) {
                                drawMarker(shape, mCanvas, null, mDarwBitmap);

                            } else if (UserAction.shape == 16) {
                                drawMask(shape, mCanvas, null, mDarwBitmap);
                            } else if (UserAction.shape == 15) {
                                drawHandWriting(shape, mCanvas, mDarwBitmap);

                            } else if (UserAction.shape == 36) {
                                drawAiPenShape(shape, mCanvas, mDarwBitmap);
                                aiHandler.removeCallbacks(aiRunnable);
                            } else {
                                shape.draw(whiteboard.getCanvas(), whiteboard.getStrokePaint());
                            }

                            /**
                             * AI画笔 新增
                             */
                            if (shape instanceof AiShape) {
                                aiPenDrawEndCall();
                            }
                            /**
                             * 标记笔 新增
                             */
                            else if (shape instanceof Marker) {
                                shape.baleDraw(mCanvas, shape.getCachePaint());
                            } else if (shape instanceof PressureBrush) {
                                shape.baleDraw(mCanvas, strokePaint);
                            } else {
                                shape.baleDraw(mCanvas, null);
                            }

                            // Push the stroke to history, then show it and release the surface
                            // lock taken on down. The pointer-up path below pushes the stroke but
                            // redraws and unlocks only for a cancel.
                            whiteboard.getShapeManager().push(shape);
                            whiteboard.drawToSurface(whiteboard.getHolder());
                            DrawFrameBuffer.lockSurfaceFlinger(false);

                        });
                    } else {
                        /**
                         * 如果是直接在选择框内做框选操作
                         */
                        if (fingerManagerKt.inFingerSelector()) {
                            whiteboard.mSelectorManager.onTouchEvent(event);

                            fingerManagerKt.setInFingerSelector(false);
                            whiteboard.setPrevStatus(5);

                        } else if (eraserManagerKt.enableEraser()) {
                            eraserManagerKt.onEraserUp(event.getAction(), eraserManagerKt.getEraserHandler());
                        } else if (Constant.GlobalConstant.isMistoucch) {
                            whiteboard.drawToSurface(whiteboard.getHolder());
                            DrawFrameBuffer.lockSurfaceFlinger(false);
                        }
                    }
                    // Releases this finger from anti-mistouch tracking and resets the manager,
                    // since ACTION_UP ends the whole gesture.
                    if (Constant.GlobalConstant.isMistoucch) {
                        antiMistouchManager.onFingerUp(pointerId);
                        antiMistouchManager.reset();
                    }

                    // Uses the first pointer's coordinates; only ACTION_UP can press a form
                    // shape's add button.
                    onClickIsContainFormShape(event.getX(), event.getY(), eventAction);
                    break;

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // 出现异常时按指针抬起继续处理

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                // Drops the cached background so the next PaintView.handle call rebuilds it
                // through getSpecialBg.
                specialBg = null;
                final float x = event.getX(index);
                final float y = event.getY(index);
                final float pressure = event.getPressure(index);
                final BaseShape shape = shapes[pointerId];
                // The stroke paint is read at event time here, whereas the ACTION_UP case reads it
                // inside its posted task.
                final SerPaint strokePaint = whiteboard.getStrokePaint();
                shapes[pointerId] = null;

                if (UserAction.shape == 13) {
                    whiteboard.getMarkerPaint().setXfermode(pdModeSRC_OVER);
                }

                if (UserAction.shape == 16) {
                    whiteboard.getMaskPaint().setXfermode(pdModeSRC_OVER);
                }

                if (null != shape) {
                    h.post(() -> {
                        shape.setCurrent(x, y, eventAction, pressure);

                        if (UserAction.shape == 0) {
                            if (shape instanceof PressureBrush) { // 压感笔
                                drawPressureBrush(shape, mCanvas, strokePaint, mDarwBitmap);
                            } else { // 正常笔迹
                                drawCurv(shape, mCanvas, strokePaint, mDarwBitmap);
                            }
                        } else if (UserAction.shape == 13) {
                            drawMarker(shape, mCanvas, null, mDarwBitmap);
                        } else if (UserAction.shape == 16) {
                            drawMask(shape, mCanvas, null, mDarwBitmap);
                        } else if (UserAction.shape == 15) {
                            drawHandWriting(shape, mCanvas, mDarwBitmap);
                        } else if (UserAction.shape == 36) {
                            drawAiPenShape(shape, mCanvas, mDarwBitmap);
                            aiHandler.removeCallbacks(aiRunnable);
                        } else {
                            shape.draw(whiteboard.getCanvas(), whiteboard.getStrokePaint());
                        }

                        // AiShape and PressureBrush are baked with the stroke paint and every
                        // other shape with null. Unlike ACTION_UP, AI strokes do not schedule
                        // recognition here, and a plain pointer-up does not redraw or unlock the
                        // surface.
                        if (!(shape instanceof AiShape) && !(shape instanceof PressureBrush)) {
                            shape.baleDraw(mCanvas, null);
                        } else {
                            shape.baleDraw(mCanvas, strokePaint);
                        }

                        whiteboard.getShapeManager().push(shape);
                    });
                }
                // Only a cancel ends the eraser pass or redraws and unlocks the surface. The
                // redraw is posted to h, so it runs after the stroke's finish task above.
                if (eventAction == MotionEvent.ACTION_CANCEL) {
                    if (eraserManagerKt.enableEraser()) {
                        eraserManagerKt.onEraserUp(eventAction, eraserManagerKt.getEraserHandler());
                    } else {
                        h.post(() -> {
                            whiteboard.drawToSurface(whiteboard.getHolder());
                            DrawFrameBuffer.lockSurfaceFlinger(false);
                        });
                    }
                }
                if (Constant.GlobalConstant.isMistoucch) {
                    antiMistouchManager.onFingerUp(pointerId);
                    // True only when ACTION_UP reached this case after an exception in its own
                    // case, so the manager is still reset as on a normal up.
                    if (eventAction == MotionEvent.ACTION_UP) {
                        antiMistouchManager.reset();
                    }
                }

                onClickIsContainFormShape(event.getX(), event.getY(), eventAction);
                break;
            }

            // Each pointer is handled on its own. Its pressure is used only when the first
            // pointer's touch major is 0; otherwise a fixed 1 is used.
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < pointerCount; i++) {
                    int pid = event.getPointerId(i);
                    BaseShape shape1 = shapes[pid];
                    final float pprrress = (event.getTouchMajor() == 0) ? event.getPressure(i) : 1;
                    final float curpX = event.getX(i);
                    final float curpY = event.getY(i);

                    // Fingers that anti-mistouch has intercepted are skipped, and the others
                    // update their tracked position.
                    if (Constant.GlobalConstant.isMistoucch) {
                        if (antiMistouchManager.isFingerIntercepted(pid))
                            continue;
                        else
                            antiMistouchManager.updateFingerPosition(pid, curpX, curpY);
                    }

                    if (null != shape1) {
                        // One task is posted per pointer, so within a single event the points are
                        // applied in pointer order.
                        h.post(() -> {
                            shape1.setCurrent(curpX, curpY, eventAction, pprrress);
                            final SerPaint strokePaint1 = whiteboard.getStrokePaint();

                            if (UserAction.shape == 0) {
                                if (shape1 instanceof PressureBrush) { // 压感笔
                                    drawPressureBrush(shape1, mCanvas, strokePaint1, mDarwBitmap);
                                } else { // 正常笔迹
                                    drawCurv(shape1, mCanvas, strokePaint1, mDarwBitmap);
                                }


                            } else if (UserAction.shape == 13) {
                                drawMarker(shape1, mCanvas, null, mDarwBitmap);

                            } else if (UserAction.shape == 16) {
                                drawMask(shape1, mCanvas, null, mDarwBitmap);
                            } else if (UserAction.shape == 15) {
                                drawHandWriting(shape1, mCanvas, mDarwBitmap);

                            } else if (UserAction.shape == 36) {
                                drawAiPenShape(shape1, mCanvas, mDarwBitmap);
                                aiHandler.removeCallbacks(aiRunnable);
                            } else {
                                shape1.draw(whiteboard.getCanvas(), whiteboard.getStrokePaint());
                            }
                        });
                    } else {

                        if (eraserManagerKt.enableEraser()) {
                            if (eraserFormat) {
                                eraserManagerKt.onEraserMove(curpX, curpY, eraserManagerKt.getEraserHandler());
                                eraserFormat = false;
                            }
                        }

                        // A drag that started inside the selection keeps feeding the whole event
                        // to the selector for every pointer without a stroke.
                        if (fingerManagerKt.inFingerSelector()) {
                            whiteboard.mSelectorManager.onTouchEvent(event);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // While a selection drag is running, extra fingers are ignored entirely.
                if (fingerManagerKt.inFingerSelector()) {
                    return;
                }

                final float x = event.getX(index);
                final float y = event.getY(index);

                // curpX carries the pointer's pressure and curpY its contact size times 1000, in
                // the same argument positions as pressure and curp in the ACTION_DOWN call to
                // setPointStatus.
                final float curpX = event.getPressure(index);
                final float curpY = event.getSize(index) * 1000;
                // ioid is the pointer id of the new finger, the slot index MOVE and POINTER_UP
                // look the stroke up by.
                final int ioid = event.getPointerId(event.getActionIndex());
                if (Constant.GlobalConstant.isMistoucch) {
                    if (antiMistouchManager.shouldInterceptTouch(ioid, x, y)) {
                        return;
                    }
                }

                // hasUpdateSelectMode is false, so an added finger does not take the surface lock.
                setPointStatus(event, eventAction, ioid, x, y, curpX, curpY, h, false);
                break;
        }
    }

    // 通用画线
    private void drawCurv(BaseShape baseShape, Canvas canvas, SerPaint strokePaint, Bitmap blurDarwBitmap) {
        if (baseShape.getCachePaint() == null) {
            return;
        }

        if (baseShape instanceof NewCurv) {
            baseShape.draw(canvas, strokePaint);
            Rect rect = ((NewCurv) baseShape).getRect();
            rect = limitTheDrawingRange(rect);
            PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, blurDarwBitmap, getSpecialBg());
        }
    }


    // 压感画笔落笔
    private void drawPressureBrush(BaseShape baseShape, Canvas canvas, SerPaint strokePaint, Bitmap bitmap) {
        baseShape.draw(canvas, strokePaint);
        if (baseShape.getCachePaint() == null) return;

        if (baseShape instanceof PressureBrush) {
            Rect rect = ((PressureBrush) baseShape).getRect();
            rect = limitTheDrawingRange(rect);
            PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, bitmap, getSpecialBg());
        }
    }

    /**
     * Draws an AiShape with the whiteboard's stroke paint, read when the posted task runs, then
     * refreshes its clamped rect like the other helpers.
     */
    private void drawAiPenShape(BaseShape baseShape, Canvas canvas, Bitmap bitmap) {
        if (baseShape.getCachePaint() == null) return;

        if (baseShape instanceof AiShape) {
            AiShape aiShape = (AiShape) baseShape;
            baseShape.draw(canvas, whiteboard.getStrokePaint());
            Rect rect = aiShape.getRect();
            rect = limitTheDrawingRange(rect);
            PaintView.handle(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom,
                    bitmap,
                    getSpecialBg()
            );
        }
    }

    /**
     * Same flow for NewCurvHandWriting, drawn with the whiteboard's current stroke paint.
     */
    private void drawHandWriting(BaseShape baseShape, Canvas canvas, Bitmap bitmap) {
        if (baseShape.getCachePaint() == null) return;

        if (baseShape instanceof NewCurvHandWriting) {
            NewCurvHandWriting writting = (NewCurvHandWriting) baseShape;
            baseShape.draw(canvas, whiteboard.getStrokePaint());
            Rect rect = writting.getRect();
            rect = limitTheDrawingRange(rect);
            PaintView.handle(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom,
                    bitmap,
                    getSpecialBg(
                    )
            );
        }
    }

    /**
     * onTouchEvent passes null as strokePaint, and the Mask is drawn with that argument before its
     * rect is clamped and refreshed.
     */
    private void drawMask(BaseShape baseShape, Canvas canvas, SerPaint strokePaint, Bitmap bitmap) {
        if (baseShape.getCachePaint() == null) return;

        if (baseShape instanceof Mask) {
            Mask mask = (Mask) baseShape;
            baseShape.draw(canvas, strokePaint);
            Rect rect = mask.getRect();
            rect = limitTheDrawingRange(rect);
            PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, bitmap, getSpecialBg());
        }
    }

    /**
     * Same as drawMask for a Marker; callers also pass null as strokePaint here.
     */
    private void drawMarker(BaseShape baseShape, Canvas canvas, SerPaint strokePaint, Bitmap bitmap) {
        if (baseShape.getCachePaint() == null) return;

        if (baseShape instanceof Marker) {
            Marker marker = (Marker) baseShape;
            baseShape.draw(canvas, strokePaint);
            Rect rect = marker.getRect();
            rect = limitTheDrawingRange(rect);
            PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, bitmap, getSpecialBg());
        }
    }

    /**
     * Any pending run is removed before aiRunnable is scheduled 600 ms ahead, so strokes in quick
     * succession lead to a single recognition.
     */
    private void aiPenDrawEndCall() {
        aiHandler.removeCallbacks(aiRunnable);
        aiHandler.postDelayed(aiRunnable, 600L);
    }

    /**
     * 范围限定 - 限制在画布尺寸内
     *
     * @param rect 原始范围
     * @return 修正范围
     */
    private static Rect limitTheDrawingRange(Rect rect) {
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right >= Constant.GlobalConstant.WIDTH) {
            rect.right = Constant.GlobalConstant.WIDTH - 1;
        }
        if (rect.bottom >= Constant.GlobalConstant.HEIGHT) {
            rect.bottom = Constant.GlobalConstant.HEIGHT - 1;
        }
        return rect;
    }

    /**
     * Starts a stroke whose paint comes from getShapePaint. When no shape can be built, because
     * there is no paint or getShape does not handle the mode, a down starts the eraser instead.
     * The posted task takes a history snapshot only on ACTION_DOWN and then adds the first point.
     */
    private void setPointsCurrent(int eventAction, int ioid, float curpX, float curpY, float curp, float curp1, Handler h) {
        if (eraserManagerKt.enableEraser()) {
            return;
        }
        SerPaint serPaint = getShapePaint(curp1);
        final BaseShape shape = getShape(serPaint);
        if (shape != null) {
            shapes[ioid] = shape;
            h.post(() -> {
                if (shape != null) {
                    if (shape instanceof AiShape) {
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            whiteboard.getShapeManager().makeHistory();
                        }
                    } else if (eventAction == MotionEvent.ACTION_DOWN) {
                        whiteboard.getShapeManager().makeHistory();
                    }
                    shape.setCurrent(curpX, curpY, eventAction, curp);
                }
            });
        } else {
            if (eventAction == MotionEvent.ACTION_DOWN) {
                eraserManagerKt.onEraserInit(curpX, curpY, curp1);
            }
        }
    }


    /**
     * Decides what a new contact does from its PenType. A finger down starts a selector gesture,
     * and an eraser contact locks the surface and starts the eraser on down. Fine or thick
     * contacts, and a finger on pointer-down treated as a thick pen, draw with that pen's
     * settings. The mode's shared paint is configured, a new shape is stored in the pointer's
     * slot, and a posted task snapshots history on ACTION_DOWN before adding the first point.
     */
    private void setPointStatus(MotionEvent event, int eventAction, int ioid, float curpX, float curpY, float curp,
        float curp1, Handler h, Boolean hasUpdateSelectMode) {
        if (eraserManagerKt.enableEraser()) {
            return;
        }
        SerPaint serPaint = null;
        SerPaint markerPaint = null;
        PenInfoState penInfo = null;
        PenType penType = getPenType(curp1);
        // A PenType without a case here leaves penInfo null, so the method returns at the paint
        // step without drawing.
        switch (penType) {
            case TYPE_FINGER:                   // 手指 窗口操作区域
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    fingerManagerKt.setInFingerSelector(true);
                    whiteboard.mSelectorManager.onTouchEvent(event);
                    return;
                } else {
                    penInfo = PenManagerKit.INSTANCE.getPenInfo(PenType.TYPE_THICK);
                }
                break;
            case TYPE_ERASER:                   // 橡皮擦
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    DrawFrameBuffer.lockSurfaceFlingerNow(true);
                    eraserManagerKt.onEraserInit(curpX, curpY, curp1);
                }
                return;
            case TYPE_FINE:                     // 细画笔
            case TYPE_THICK:                    // 粗画笔
                penInfo = PenManagerKit.INSTANCE.getPenInfo(penType);
                break;
        }
        // Reached only by drawing contacts; the finish tasks of ACTION_UP and of cancel later call
        // lockSurfaceFlinger(false).
        if (hasUpdateSelectMode) {
            DrawFrameBuffer.lockSurfaceFlingerNow(true);
        }
        // Any mode other than 0, 36, 13, 16 or 15 leaves serPaint null, so no stroke is started.
        if (UserAction.shape == 0) {
            serPaint = whiteboard.getStrokePaint();
        } else if (UserAction.shape == 36) {
            serPaint = whiteboard.getStrokePaint();
        } else if (UserAction.shape == 13) {
            markerPaint = whiteboard.getMarkerPaint();
            serPaint = markerPaint;
        } else if (UserAction.shape == 16) {
            serPaint = whiteboard.getMaskPaint();
        } else if (UserAction.shape == 15) {
            serPaint = whiteboard.getStrokePaint();
        }


        // 为笔添加参数
        if (penInfo != null && serPaint != null) {
            // A positive color is treated as a color resource id and resolved. Zero or negative
            // values are used as packed ARGB, so opaque black 0xFF000000, which is negative as an
            // int, passes through unchanged.
            int color = penInfo.getColor() > 0 ? ContextCompat.getColor(Utils.getApp(), penInfo.getColor()) : penInfo.getColor();
            serPaint.setColor(color);
            serPaint.setStrokeWidth((penInfo.getSize()));
            // getPenAlpha replaces the pen's alpha with fixed values in modes 16 and 13.
            serPaint.setAlpha(getPenAlpha((int) (penInfo.getAlpha())));

        } else {
            return;
        }

        // The shape receives a new SerPaint built from the shared whiteboard paint, which later
        // contacts reconfigure.
        final SerPaint serPaintN = new SerPaint(serPaint);
        final BaseShape shape = getShape(serPaintN);
        if (shape != null) {
            shapes[ioid] = shape;
            h.post(() -> {
                if (shape != null) {
                    if (shape instanceof AiShape) {
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            whiteboard.getShapeManager().makeHistory();
                        }
                    } else if (eventAction == MotionEvent.ACTION_DOWN) {
                        whiteboard.getShapeManager().makeHistory();
                    }
                    shape.setCurrent(curpX, curpY, eventAction, curp);
                }
            });
        }

    }


    /**
     * Returns the live array that onTouchEvent reads and writes, not a snapshot of it.
     */
    public BaseShape[] getShapes() {
        return shapes;
    }


    /**
     * Same paint selection as setPointStatus, but the pen settings come from the PenInfoState that
     * TouchInterceptorKit returns for the size value. Returns a new SerPaint built from the
     * configured shared paint, or null when either the paint or the pen info is missing.
     */
    private SerPaint getShapePaint(float curp1) {
        SerPaint serPaint = null;
        SerPaint markerPaint = null;
        if (UserAction.shape == 0) {
            serPaint = whiteboard.getStrokePaint();
        } else if (UserAction.shape == 36) {
            serPaint = whiteboard.getStrokePaint();
        } else if (UserAction.shape == 13) {
            markerPaint = whiteboard.getMarkerPaint();
            serPaint = markerPaint;
        } else if (UserAction.shape == 16) {
            serPaint = whiteboard.getMaskPaint();
        } else if (UserAction.shape == 15) {
            serPaint = whiteboard.getStrokePaint();
        }

        PenInfoState penInfo = TouchInterceptorKit.INSTANCE.onTouchPenInterceptor(curp1);

        // 为笔添加参数
        if (penInfo != null && serPaint != null) {
            int color = penInfo.getColor() > 0 ? ContextCompat.getColor(Utils.getApp(), penInfo.getColor()) : penInfo.getColor();
            serPaint.setColor(color);
            serPaint.setStrokeWidth((penInfo.getSize()));
            serPaint.setAlpha(getPenAlpha((int) (penInfo.getAlpha())));
            return new SerPaint(
                    serPaint
            );
        } else {
            return null;
        }
    }

    /**
     * Passes the size value as both arguments of the interceptor's two-argument overload.
     */
    private PenType getPenType(float curp1) {
        return TouchInterceptorKit.INSTANCE.onTouchPenInterceptor(curp1, curp1);
    }


    /**
     * Example: a pen alpha of 255 stays 255 in mode 0 and in unlisted modes, becomes 125 in mode
     * 16 and becomes 200 in mode 13.
     */
    private int getPenAlpha(int alpha) {

        switch (UserAction.shape) {

            case 0:
                return alpha;
            case 16:
                return 125;
            case 13:
                return 200;
        }

        return alpha;
    }


    /**
     * Builds the shape class for UserAction.shape, each with the same 2.0f first argument; in mode
     * 0 the pressure flag picks PressureBrush over NewCurv. A null paint or an unhandled mode
     * yields null. New shapes get a fresh id, the next createIndex and the current erase group id.
     */
    private BaseShape getShape(SerPaint serPaint) {
        if (serPaint == null) {
            return null;
        }
        BaseShape baseShape = null;

        switch (UserAction.shape) {
            case 0:  // 画笔
                if (Constant.GlobalConstant.isPressure) {
                    baseShape = new PressureBrush(2.0f, serPaint);
                } else {
                    baseShape = new NewCurv(2.0f, serPaint);
                }
                break;
            case 16:
                baseShape = new Mask(2.0f, serPaint);
                break;
            case 13:
                baseShape = new Marker(2.0f, serPaint);
                break;
            case 15: // 手写
                baseShape = new NewCurvHandWriting(2.0f, serPaint);
                break;
            case 36:  // AI 画笔
                baseShape = new AiShape(2.0f, serPaint);
                break;
        }
        if (baseShape != null) {
            baseShape.setId(BaseShape.bulidId());
            baseShape.createIndex = createIndex++;
            baseShape.groupID = Constant.EraseActionStat.groupID;
        }
        return baseShape;
    }

    //点击形状区域的交互，比如添加按钮
    private void onClickIsContainFormShape(float x, float y, int eventAction) {
        if (whiteboard.mShapeManager.isFormShape()) {
            FormShape formShape = whiteboard.mShapeManager.isContainsFormShape(x, y);
            if (formShape != null && eventAction == MotionEvent.ACTION_UP) {
                formShape.onClickAddButton(x, y, () -> {
                    return null;
                });
            }
        }
    }
}
