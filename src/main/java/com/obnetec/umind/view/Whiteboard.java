package com.obnetec.umind.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallavan.jnidrawfb.DrawFrameBuffer;
import com.obnetec.umind.App;
import com.obnetec.umind.InfoManager;
import com.obnetec.umind.R;
import com.obnetec.umind.action.UndoRedoAction;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.constant.Constant.AppConfig;
import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.constant.Constant.OpenGLConstant;
import com.obnetec.umind.cut.MediaProjectionUtil;
import com.obnetec.umind.entity.ScaleInfo;
import com.obnetec.umind.entity.UserAction;
import com.obnetec.umind.events.HideProgressDialog;
import com.obnetec.umind.events.ShowProgressDialog;
import com.obnetec.umind.inter.OnGestureListener;
import com.obnetec.umind.inter.OnWhiteBoardSurfaceChangedListener;
import com.obnetec.umind.inter.OnWhiteBoardSurfaceCreatedListener;
import com.obnetec.umind.inter.OnWhiteBoardSurfaceDestroyedListener;
import com.obnetec.umind.manager.ColorPickupManager;
import com.obnetec.umind.manager.DrawManager;
import com.obnetec.umind.manager.EraserManager;
import com.obnetec.umind.manager.EraserManagerKt;
import com.obnetec.umind.manager.GestureManager;
import com.obnetec.umind.manager.HillManagerSavingMemoryVersion;
import com.obnetec.umind.manager.RangeEraserManagerKt;
import com.obnetec.umind.manager.ShapeDrawManager;
import com.obnetec.umind.manager.ShapeManager;
import com.obnetec.umind.manager.ZoomAndRoamManagerMulti;
import com.obnetec.umind.manager.ocr.OnAutoSearchCallback;
import com.obnetec.umind.manager.select.SelectorToGlManager;
import com.obnetec.umind.mvvm.vm.PenManagerKit;
import com.obnetec.umind.scene.SceneManager;
import com.obnetec.umind.scene.entity.Document;
import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.shape.Arrow;
import com.obnetec.umind.shape.BackgroundShape;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.BitmapShape;
import com.obnetec.umind.shape.Dash;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.shape.IMarker;
import com.obnetec.umind.shape.IMask;
import com.obnetec.umind.shape.LineShape;
import com.obnetec.umind.shape.Marker;
import com.obnetec.umind.shape.Mask;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.shape.NewCurvHandWriting;
import com.obnetec.umind.shape.Oval;
import com.obnetec.umind.shape.Rectangle;
import com.obnetec.umind.shape.TriangleShape;
import com.obnetec.umind.ui.background_menu.BackgroundDateUtil;
import com.obnetec.umind.util.BitmapUtil;
import com.obnetec.umind.util.LogUtils;
import com.obnetec.umind.util.SharedPreferencesUtil;
import com.obnetec.umind.util.ThreadUtil;
import com.obnetec.umind.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;

/**
 * init registers the view as its own SurfaceHolder callback. It also registers the view as a
 * one-shot global-layout listener, which onGlobalLayout removes again on the first layout pass.
 */
public class Whiteboard extends SurfaceView implements SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener {

    private final String TAG = getClass().getName();
    /**
     * These are the values of the static surfaceState, which each surface callback overwrites
     * before doing anything else.
     */
    public static final int SURFACE_STATE_CREATED = 1;
    public static final int SURFACE_STATE_CHANGED = 2;
    public static final int SURFACE_STATE_DESTROYED = 3;
    /**
     * These are the values of status. onTouchMulti dispatches only DRAW, SELECT, ZOOM, ROAMING,
     * ERASER, RANGE_ERASER and BACKGROUND_COLOR; with any other value here, a touch reaches no
     * manager in this class.
     */
    public static final int EDIT_NONE = 0;
    public static final int EDIT_DRAW = 1;
    public static final int EDIT_ERASER = 2;
    public static final int EDIT_ZOOM = 3;
    public static final int EDIT_ROAMING = 4;
    public static final int EDIT_SELECT = 5;
    public static final int EDIT_BOARD_ERASER = 6;
    public static final int EDIT_RANGE_ERASER = 8;
    public static final int EDIT_GRAPHICS_RECOGNIZE = 9;
    public static final int EDIT_BACKGROUND_COLOR = 10;
    public static final int EDIT_MULTIPOINT_DRAW = 14;

    /**
     * onTouchMulti calls get() on every event without a null check, so this supplier must be
     * assigned before the first touch. The list it returns may be null, empty or hold null
     * entries; expandRect copes with all three.
     */
    public Supplier<ArrayList<Rect>> floatingsPos;
    /**
     * This field is static, so the state reflects the last surface callback of any Whiteboard, not
     * just this one.
     */
    public static int surfaceState = SURFACE_STATE_DESTROYED;
    /**
     * Scene status values are only stored and returned by setSceneStatus and getSceneStatus here.
     * EDIT_SCENE_DRAW shares the value 1 with EDIT_DRAW.
     */
    public static final int EDIT_SCENE_DRAW = 1;
    public static final int EDIT_SCENE_MOVE = 11;
    public static final int EDIT_SCENE_DRAW_MOVE = 12;
    public static final int EDIT_SCENE_INVALID = 13;
    /**
     * The manager is created once by initZoomAndRoamManager. onTouchMulti drops touches for 300 ms
     * after its lastUpTime. Its totalScale is saved per page by bulidScaleInfo and multiplies the
     * paint widths in resetScale.
     */
    public ZoomAndRoamManagerMulti mZoomAndRoamManagerMulti;
    private OnWhiteBoardSurfaceCreatedListener surfaceCreatedListener;
    private OnWhiteBoardSurfaceChangedListener surfaceChangedListener;
    private OnWhiteBoardSurfaceDestroyedListener surfaceDestroyedListener;
    /**
     * The map goes from page index to the ScaleInfo snapshot taken by saveScaleInfo. It is created
     * in the instance initializer, so it exists before init runs.
     */
    public HashMap<Integer, ScaleInfo> mPageScaleInfoMap;
    /**
     * glDx and glDy are pixel offsets that resetScale divides by the renderer's height. dx and dy
     * are the placement offset used by drawImageToCanvasRight. All four are zeroed for a page
     * without saved info.
     */
    public float glDx, glDy, dx, dy;
    public DrawManager mDrawManager;
    public EraserManager mEraserManager;
    public EraserManagerKt eraserManagerKt;
    public SelectorToGlManager mSelectorManager;
    public ColorPickupManager mColorPickupManager;
    public ShapeDrawManager mShapeDrawManager;
    /**
     * This is the offscreen bitmap all shapes are drawn into. It is created lazily by
     * initDefCanvas, replaced only when the requested size differs, and copied to the surface by
     * doDraw and drawToSurfaceNoBlur.
     */
    private Bitmap mBitmap;
    /**
     * This is the step, in pixels, that getPosition adds to the static cascade position after each
     * placement.
     */
    private static final int OFFSET_Y = 100;
    private static final int OFFSET_X = 100;
    private static final float RESET_THRESHOLD_X = 0.75F;
    private static final float RESET_THRESHOLD_Y = 0.5F;
    /**
     * These fields are static, so the image-placement cascade is shared by every Whiteboard. Each
     * construction resets the start to one eighth of the size last published in GlobalConstant.
     */
    private static int startX;
    private static int startY;
    private static int lastX;
    private static int lastY;
    public ShapeManager mShapeManager;
    /**
     * All three constructors run init after the SurfaceView constructor. Field initializers and
     * the instance initializer have already run by then.
     */
    public Whiteboard(Context context) {
        super(context);
        init();
    }

    public Whiteboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Whiteboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * drawRunnable calls this in a tight loop. The method returns without drawing while mBitmap is
     * not yet created or the surface cannot be locked, so the loop simply spins until the surface
     * is usable.
     */
    private void doDraw() {
        if (mBitmap == null || getHolder() == null) {
            return;
        }

        Canvas canvas = lockSurfaceCanvas(getHolder());
        if (canvas == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * The measured size is taken from the specs whatever their mode, then published to the static
     * GlobalConstant.WIDTH and HEIGHT. Most bitmaps in this class are sized from those statics.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasure()");

        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        GlobalConstant.WIDTH = mWidth;
        GlobalConstant.HEIGHT = mHeight;
        setMeasuredDimension(mWidth, mHeight);
    }

    private void init() {
        getHolder().addCallback(this);
        setZOrderOnTop(false);
        // The threads must be started before the managers below are built: h and eraserHandler are
        // handed to DrawManager and both eraser managers, and would still be null otherwise.
        initDrawThread();
        PaintView.initDraw(EDIT_DRAW);

        // init runs before this view's own onMeasure, so these values come from whatever size
        // GlobalConstant last held, e.g. 240 × 135 for a 1920 × 1080 board.
        startX = GlobalConstant.WIDTH / 8;
        startY = GlobalConstant.HEIGHT / 8;
        lastX = startX;
        lastY = startY;
        // When restore is off, no preference is read. The tab stays 0, the shape resource stays 0
        // and selectBgColor keeps the colour resource id DEFAULT_BACKGROUND, so the solid-colour
        // branch below is taken.
        boolean restoreSelectedBg = SharedPreferencesUtil.getBoolean(App.getContext(), "select_last_restore", false);
        int selectBgTab = 0;
        int selectBgColor = Constant.AppConfig.DEFAULT_BACKGROUND;
        int selectBgRes = 0;
        int selectBgShapeRes = 0;
        try {
            if (restoreSelectedBg) {
                selectBgTab = SharedPreferencesUtil.getInt(getContext(), "select_bg_tab", 0);
                selectBgColor = SharedPreferencesUtil.getInt(getContext(), "select_bg_color", Constant.AppConfig.DEFAULT_BACKGROUND);
                selectBgRes = SharedPreferencesUtil.getInt(getContext(), "select_bg_res", 0);
                selectBgShapeRes = SharedPreferencesUtil.getInt(getContext(), "select_bg_shape_res", 0);
            }
            Bitmap resultBitmap = null;
            // Tabs 0 and 1 both build a patterned colour background. Tab 2 uses a bundled picture
            // and tab 3 uses a picture file. Any other tab leaves resultBitmap null, so the
            // solid-colour fallback applies.
            switch (selectBgTab) {
                case 1:
                case 0:
                    resultBitmap = createShapeBackground(getContext(), selectBgShapeRes, selectBgColor);
                    break;
                case 2:
                    resultBitmap = createPictureBackground(getContext(), selectBgRes);
                    break;
                case 3:
                    resultBitmap = createPicturePathBackground();
                    break;
            }
            if (resultBitmap != null) {
                mBgBitmap = resultBitmap;
                setBbBitmap(mBgBitmap);
            } else {
                // This is the fallback whenever no patterned or picture background could be built:
                // a bitmap of the global size filled with one colour.
                mBgBitmap = Bitmap.createBitmap(GlobalConstant.WIDTH, GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
                if (mBgBitmap != null) {
                    int defaultColor = selectBgColor;
                    // Without restore, selectBgColor is still a colour resource id and must be
                    // resolved through ContextCompat. A restored value is used as stored, as an
                    // already resolved colour.
                    if (!restoreSelectedBg) {
                        try {
                            defaultColor = ContextCompat.getColor(getContext(), selectBgColor);
                        } catch (Resources.NotFoundException e) {
                            defaultColor = ContextCompat.getColor(getContext(), Constant.AppConfig.DEFAULT_BACKGROUND);
                        }
                    }
                    mBgBitmap.eraseColor(defaultColor);
                    setBbBitmap(mBgBitmap);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("PaintView", "内存不足，无法创建Bitmap: " + e.getMessage());
            
            // 降级方案：尝试创建最小尺寸的Bitmap
            try {
                mBgBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                mBgBitmap.eraseColor(Color.WHITE);
                setBbBitmap(mBgBitmap);
            } catch (OutOfMemoryError oom2) {
                Log.e("PaintView", "严重内存不足，无法创建备份背景");
            }
        }
        strokeColor = ContextCompat.getColor(getContext(), AppConfig.DEFAULT_STROKE_COLOR);

        // Each paint starts from its shape class's initPaint, then takes the current colour and
        // the unscaled strokeSize. The marker gets alpha 200 here; the mask gets its 125 only from
        // the colour and size setters and from getMaskPaint.
        strokePaint = new SerPaint();
        strokePaint = NewCurv.initPaint(strokePaint);
        strokePaint.setColor(this.strokeColor);
        strokePaint.setStrokeWidth(strokeSize);

        markerPaint = new SerPaint();
        markerPaint = Marker.initPaint(markerPaint);
        markerPaint.setColor(this.strokeColor);
        markerPaint.setStrokeWidth(strokeSize);
        markerPaint.setAlpha(MARKER_ALPHA);

        maskPaint = new SerPaint();
        maskPaint = Mask.initPaint(maskPaint);
        maskPaint.setStrokeWidth(strokeSize);
        maskPaint.setColor(this.strokeColor);

        // The managers take this view and reach back into it. eraserManagerKt must exist before
        // the DrawManager so it can be attached at the next steps.
        mGestureManager = new GestureManager(getContext(), new ScaleGestureListener());
        mEraserManager = new EraserManager(getContext(), this);
        eraserManagerKt = new EraserManagerKt(getContext(), this);
        eraserManagerKt.setEraserHandler(eraserHandler);
        rangeEraserManagerKt = new RangeEraserManagerKt(this);
        rangeEraserManagerKt.setEraserHandler(eraserHandler);
        mDrawManager = new DrawManager(this);
        mDrawManager.setEraserManagerKt(eraserManagerKt);
        mDrawManager.h = h;
        mShapeDrawManager = new ShapeDrawManager(getContext(), this);
        mShapeManager = new ShapeManager();
        mSelectorManager = new SelectorToGlManager(this);
        mColorPickupManager = new ColorPickupManager(getContext(), this);
        // The hill manager built here is replaced only when surfaceCreated finds it null.
        initHillManager();
        initZoomAndRoamManager(getContext());
        // onGlobalLayout removes this listener on its first call, so initAiManager runs once,
        // after the first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The result is null for resource id 0 or a failed decode, and init then falls back to a solid
     * colour. The colour is painted first so transparent parts of the pattern show it. The result
     * is stretched to the board size by scaleBitmap.
     */
    private Bitmap createShapeBackground(Context context, int shapeResId, int selectBgColor) {
        if (shapeResId == 0) {
            Log.w("PaintView", "无效的形状资源ID");
            return null;
        }

        Bitmap shapeBitmap = null;
        try {
            shapeBitmap = BitmapFactory.decodeResource(context.getResources(), shapeResId);
        } catch (Exception e) {
            Log.e("PaintView", "加载形状资源失败: " + e.getMessage());
        }
        if (shapeBitmap == null) {
            Log.w("PaintView", "形状背景加载失败");
            return null;
        }

        Bitmap withColor = Bitmap.createBitmap(
                shapeBitmap.getWidth(),
                shapeBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(withColor);
        canvas.drawColor(selectBgColor);
        canvas.drawBitmap(shapeBitmap, 0, 0, null);
        return scaleBitmap(withColor);
    }

    /**
     * This works like createShapeBackground without the colour layer. It returns null for id 0 or
     * an undecodable resource.
     */
    private Bitmap createPictureBackground(Context context, int pictureResId) {
        if (pictureResId == 0) {
            Log.w("PaintView", "无效的图片资源ID");
            return null;
        }

        Bitmap bgBitmap = null;
        try {
            bgBitmap = BitmapFactory.decodeResource(context.getResources(), pictureResId);
        } catch (Exception e) {
            Log.e("PaintView", "加载图片资源失败: " + e.getMessage());
        }
        if (bgBitmap == null) {
            Log.w("PaintView", "图片背景加载失败");
            return null;
        }
        return scaleBitmap(bgBitmap);
    }

    /**
     * With no stored path, or an unreadable file, decodeFile yields null. scaleBitmap then fails
     * on null and its catch returns null, so init falls back to a solid colour.
     */
    private Bitmap createPicturePathBackground() {
        String selectBgImagePath = SharedPreferencesUtil.getString(getContext(), "select_bg_image_path", "");
        Bitmap bgBitmap = null;
        try {
            bgBitmap = BitmapFactory.decodeFile(selectBgImagePath);
        } catch (Exception e) {
            Log.e("PaintView", "加载图片资源失败: " + e.getMessage());
        }
        return scaleBitmap(bgBitmap);
    }

    /**
     * The source is stretched independently on each axis to exactly GlobalConstant.WIDTH × HEIGHT,
     * so the aspect ratio is not kept. For example, 1000 × 1000 onto 1920 × 1080 scales by 1.92
     * and 1.08. Any exception, including a null source, returns null.
     */
    private Bitmap scaleBitmap(Bitmap bgBitmap) {
        try {
            float scaleX = (float) GlobalConstant.WIDTH / bgBitmap.getWidth();
            float scaleY = (float) GlobalConstant.HEIGHT / bgBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            return Bitmap.createBitmap(
                    bgBitmap, 0, 0,
                    bgBitmap.getWidth(), bgBitmap.getHeight(),
                    matrix, true
            );
        } catch (Exception e) {
            Log.e("PaintView", "缩放位图失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * This thread, and eraserThread below, run at priority -10, higher than the default 0. Each
     * HandlerThread is started once, from initDrawThread.
     */
    private HandlerThread drawThread = new HandlerThread("drawThread", -10);

    /**
     * getLooper blocks until each thread's looper exists, so both handlers can be used as soon as
     * this returns.
     */
    private void initDrawThread() {
        drawThread.start();
        h = new Handler(drawThread.getLooper());

        eraserThread.start();
        eraserHandler = new Handler(eraserThread.getLooper());

    }

    public void dismissActionMenu() {
        mSelectorManager.exitSelector();
    }

    /**
     * The callback is ignored when the DrawManager is not yet built.
     */
    public void setAiSearchCallback(OnAutoSearchCallback aiSearchCallback) {
        if (this.mDrawManager != null) {
            this.mDrawManager.setAiSearchCallback(aiSearchCallback);
        }
    }

    /**
     * Runs at the end of each surfaceCreated. The special background goes to the DrawManager and
     * the range eraser as is, while drawBitmapAndbgToCanvas gives the stroke eraser a composite
     * that also holds the images and forms.
     */
    public void createBg() {
        Bitmap bitmap = BitmapUtil.createJinDrawBg();
        mDrawManager.specialBg = bitmap;
        drawBitmapAndbgToCanvas();
        rangeEraserManagerKt.setSpecialBg(bitmap);
    }

    public void setOnSurfaceChangedListener(OnWhiteBoardSurfaceChangedListener changedListener) {
        this.surfaceChangedListener = changedListener;
    }

    public void setOnSurfaceCreatedListener(OnWhiteBoardSurfaceCreatedListener createdListener) {
        this.surfaceCreatedListener = createdListener;
    }

    public void setOnSurfaceDestroyedListener(OnWhiteBoardSurfaceDestroyedListener destroyedListener) {
        this.surfaceDestroyedListener = destroyedListener;
    }

    public int getSurfaceState() {
        return surfaceState;
    }

    /**
     * Order matters here. The canvas is prepared at the global size, all shapes are redrawn into
     * it, and it is copied to the surface before the selection outline is drawn.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d(TAG, "surfaceCreated()");
        surfaceState = SURFACE_STATE_CREATED;
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onSurfaceCreated();
        }
        this.initDefCanvas(GlobalConstant.WIDTH, GlobalConstant.HEIGHT);
        this.getShapeManager().invalidate(this.mCanvas, this);
        this.drawToSurface(holder);
        this.mSelectorManager.drawSelectPath();
        // Without the JNI framebuffer the bitmap is re-prepared at the view's size, which creates
        // a blank one if that size differs from the global size. Then the copy loop is started.
        // surfaceDestroyed nulls notJniDrawThread, so after a destroy the null check skips the
        // start.
        if (!DrawFrameBuffer.isRunDraw) {
            this.initDefCanvas(this.getWidth(), this.getHeight());
            this.isDraw = true;
            if (this.notJniDrawThread != null) {
                this.notJniDrawThread.start();
            }
        }

        if (mHillManager == null) {
            initHillManager();
        }
        createBg();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.d(TAG, "surfaceChanged() :" + format + " width : " + width + "height: " + height);
        surfaceState = SURFACE_STATE_CHANGED;
        h.post(() -> {
            this.initDefCanvas(width, height);
            this.changeCanvasWidthHeight(width, height);
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.d(TAG, "surfaceDestroyed()");
        surfaceState = SURFACE_STATE_DESTROYED;
        if (surfaceDestroyedListener != null) {
            surfaceDestroyedListener.onSurfaceDestroyed();
        }
        this.isDraw = false;
        this.drawThread = null;
        this.drawRunnable = null;
        this.notJniDrawThread = null;
    }

    /**
     * A board whose left edge is at screen x 0 is treated as the left window in multi-window mode.
     */
    public void checkBoardLocation() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        GlobalConstant.isMultiWindowLeft = location[0] == 0;
    }

    /**
     * A width below GlobalConstant.width marks a split screen, and the side is then found from the
     * screen position; otherwise the board counts as the left side. The default background is
     * rebuilt at the new size, with mBg drawn unscaled at its origin. This relies on bgCanvas from
     * the initDefCanvas call just before, and on mBg being set.
     */
    private void changeCanvasWidthHeight(int w, int h) {
        GlobalConstant.targetWidth = w;
        GlobalConstant.targetHeight = h;
        boolean shouldChangeBackground = w < GlobalConstant.width;
        if (shouldChangeBackground) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            GlobalConstant.isMultiWindowLeft = location[0] == 0;
        } else {
            GlobalConstant.isMultiWindowLeft = true;
        }

        mBgBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        bgCanvas.setBitmap(mBgBitmap);
        bgCanvas.drawBitmap(mBg, 0, 0, null);

        if (surfaceChangedListener != null) {
            surfaceChangedListener.onSurfaceChanged(shouldChangeBackground);
        }
    }

    /**
     * This places images in a diagonal cascade. The stored position is clamped to [1/8, 3/4] of
     * each dimension and returned. The stored value is reset to the start once the returned spot
     * reaches the lower half (or the image would overflow the bottom) or three quarters of the
     * width, then stepped by 100. For example, with height 1080, start 135 and an image 200 tall,
     * the calls return y = 135, 235, 335, 435, 535 and 635; after 635 the next is 235, because the
     * reset to 135 is stepped as well.
     */
    public Point getPosition(Point p) {
        int x = Whiteboard.lastX;
        int y = Whiteboard.lastY;
        x = Math.max(this.mWidth / 8, Math.min(x, this.mWidth * 3 / 4));
        y = Math.max(this.mHeight / 8, Math.min(y, this.mHeight * 3 / 4));

        if (y >= this.mHeight * 0.5f || (y + p.y) >= this.mHeight) {
            Whiteboard.lastY = startY;
        }

        if (x >= (mWidth * 0.75f)) {
            Whiteboard.lastX = startX;
        }

        Whiteboard.lastX += OFFSET_X;
        Whiteboard.lastY += OFFSET_Y;
        return new Point(x, y);
    }

    /**
     * A bitmap of the same size is kept with its content, and any other size gets a fresh blank
     * one. mCanvas is always rebuilt over it, and bgCanvas is replaced by an unbound canvas that
     * must get a bitmap before use.
     */
    private void initDefCanvas(int width, int height) {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        } else {
            if (mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            }
        }
        this.mCanvas = new Canvas(mBitmap);
        this.bgCanvas = new Canvas();
    }

    public void drawToSurface(SurfaceHolder holder) {
        drawToSurfaceNoBlur(holder);
    }

    /**
     * If the surface cannot be locked, because it is not created yet or already destroyed, the
     * copy is skipped with a warning. mBitmap must already exist.
     */
    public void drawToSurfaceNoBlur(SurfaceHolder holder) {
        Canvas canvas = lockSurfaceCanvas(holder);
        if (canvas == null) {
            com.blankj.utilcode.util.LogUtils.w("canvas为空", holder);
            return;
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * A hardware canvas where the surface offers one, else a plain (software) canvas.
     */
    private static Canvas lockSurfaceCanvas(SurfaceHolder holder) {
        // A null from either lock means the surface is not ready; every caller checks for it and
        // skips the frame.
        try {
            return holder.lockHardwareCanvas();
        } catch (IllegalStateException | UnsupportedOperationException e) {
            return holder.lockCanvas();
        }
    }

    /**
     * mBg is drawn unscaled at the origin into the shape canvas. reDraw relies on this running
     * before shapes are redrawn. Nothing is drawn before the first initDefCanvas.
     */
    public void drawBackground() {
        if (this.mCanvas != null) {
            this.mCanvas.drawBitmap(this.mBg, 0, 0, null);
        }
    }

    @Override
    public void onGlobalLayout() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.mDrawManager.initAiManager();
    }

    /**
     * JUDGE_AREA is a static in Constant, so this threshold is shared with every other reader.
     * onTouchEvent's debug overlay compares touch size against it.
     */
    public float getThreshold() {
        return Constant.JUDGE_AREA;
    }

    public void setThreshold(float threshold) {
        Constant.JUDGE_AREA = threshold;
    }

    /**
     * The file and the writer are both non-null only while debug logging is on. onTouchEvent
     * writes only in that state.
     */
    private File debuginfopFile = null;
    private FileWriter writer = null;

    /**
     * 开启debug信息，把指定信息进行记录，调试用
     */
    public void openDebugInfo() throws IOException {
        // Each call toggles logging. If createNewFile or the FileWriter throws, the file field
        // stays set while the writer stays null, so the next call takes the stop branch.
        if (debuginfopFile != null) {
            ToastUtils.showShort("Stop debug info to file");
            debuginfopFile = null;
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } else {
            ToastUtils.showShort("Start debug info to file");
            debuginfopFile = createTimestampedFile();
            debuginfopFile.createNewFile();
            writer = new FileWriter(debuginfopFile, true);
        }
    }

    /**
     * The name is the local time down to the second plus ".txt", in the external-storage root. Two
     * starts in the same second share one file, and the append-mode writer adds to it.
     */
    public static File createTimestampedFile() {
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = sdf.format(currentDate);
        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        return new File(externalStoragePath, timestamp + ".txt");
    }

    /**
     * An immutable touch sample. The time is the MotionEvent event time in milliseconds, which the
     * speed methods difference.
     */
    public static class TouchPoint {
        private final float x;
        private final float y;
        private final long time;

        public TouchPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public long getTime() {
            return time;
        }

        @NonNull
        @Override
        public String toString() {
            return "TouchPoint{x=" + x + ", y=" + y + ", time=" + time + "}";
        }
    }

    /**
     * Only ACTION_MOVE events in the debug branch add to this list, and it is trimmed to the
     * newest two samples.
     */
    private final List<TouchPoint> touchPoints = new ArrayList<>();

    /**
     * Returns the change in y over the change in time between the two stored samples. For example,
     * y 100 at t 1000 and y 130 at t 1010 give 3 px/ms. Samples with equal times give an infinite
     * or NaN result, since float division does not throw.
     */
    private float calculateSpeedY() {
        if (touchPoints.size() < 2) {
            return 0f; // Not enough data to calculate speed
        }

        float velocity;

        // Take the two most recent points
        TouchPoint lastPoint = touchPoints.get(touchPoints.size() - 2);
        TouchPoint secondLastPoint = touchPoints.get(touchPoints.size() - 1);

        float timeDifference = (float) (secondLastPoint.getTime() - lastPoint.getTime());
        velocity = (secondLastPoint.getY() - lastPoint.getY()) / timeDifference; // Pixels per millisecond

        // Return the most recent calculated velocity
        return velocity;
    }

    /**
     * Same as calculateSpeedY on the x axis. With x 400 at t 1000 and x 380 at t 1005, the result
     * is -4 px/ms.
     */
    private float calculateSpeedX() {
        if (touchPoints.size() < 2) {
            return 0f; // Not enough data to calculate speed
        }

        float velocity;

        // Take the two most recent points
        TouchPoint lastPoint = touchPoints.get(touchPoints.size() - 2);
        TouchPoint secondLastPoint = touchPoints.get(touchPoints.size() - 1);

        float timeDifference = (float) (secondLastPoint.getTime() - lastPoint.getTime());
        velocity = (secondLastPoint.getX() - lastPoint.getX()) / timeDifference; // Pixels per millisecond

        // Return the most recent calculated velocity
        return velocity;
    }

    /**
     * The overlay and file logging run only when a debug text view is set and Constant.debug is
     * on. Every event, debug or not, is then passed to onTouchMulti, and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (GlobalConstant.thresholdText != null && Constant.debug) {
            // The eraser flag shown is true when the larger of touch-major and tool-minor exceeds
            // JUDGE_AREA and checkWriteWhileErase is on. It is only displayed, not acted on.
            boolean enableEraser = Math.max(event.getTouchMajor(), event.getToolMinor()) > Constant.JUDGE_AREA && GlobalConstant.checkWriteWhileErase;
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float currentX = event.getX();
                float currentY = event.getY();
                long currentTime = event.getEventTime();
                touchPoints.add(new TouchPoint(currentX, currentY, currentTime));
                while (touchPoints.size() > 2) {
                    touchPoints.remove(0);
                }
            }

            // The pen ranges are stored multiplied by 1000 and are divided back for display. The
            // speeds include the move just recorded. The hasEraser line is always shown as false.
            String rangeStrInfo = String.format("JUDGE_AREA : %f \ncheckWriteWhileErase : %b \nEnable Eraser ：%b \nfingerSelect : %b \nhasEraser : %b \nPressure : %f \nSize ：%f \nOrientationValue ：%f \nsimulate Pressure: %f\nfine pan range: %f - %f\nthick pan range: %f - %f\ntouch size = %f\nX: %f y: %f\nmajor: %f minor: %f\naX: %f aY: %f",
                    Constant.JUDGE_AREA,
                    GlobalConstant.checkWriteWhileErase,
                    enableEraser,
                    GlobalConstant.fingerSelect,
                    false,
                    event.getPressure(),
                    event.getSize(),
                    event.getOrientation(event.getActionIndex()),
                    simulatePressure(event),
                    PenManagerKit.INSTANCE.getPenManager().getTouchRange().getBaseMinFinePenRange() / 1000f,
                    PenManagerKit.INSTANCE.getPenManager().getTouchRange().getBaseMaxFinePenRange() / 1000f,
                    PenManagerKit.INSTANCE.getPenManager().getTouchRange().getBaseMinThickPenRange() / 1000f,
                    PenManagerKit.INSTANCE.getPenManager().getTouchRange().getBaseMaxThickPenRange() / 1000f,
                    event.getSize() * 1000f,
                    event.getX(),
                    event.getY(),
                    event.getTouchMajor(),
                    event.getTouchMinor(),
                    calculateSpeedX(),
                    calculateSpeedY());
            GlobalConstant.thresholdText.setText(rangeStrInfo);
            if (debuginfopFile != null && writer != null) {
                try {
                    if (!debuginfopFile.exists()) {
                        debuginfopFile.createNewFile();
                    }
                    // One CSV line of event time, x speed and y speed is appended for every event
                    // type. Down and up events reuse the last two move samples.
                    String dataString = String.format("%d,%f,%f\n", event.getEventTime(), calculateSpeedX(), calculateSpeedY());
                    writer.write(dataString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return onTouchMulti(event);
    }

    /**
     * The touch type is the low three bits of the encoded orientation. 0 or any value above 2
     * becomes 2, so the result is 1 or 2; for example, bits ending in 001 give 1. Every call logs
     * at error level.
     */
    public int getTouchType(MotionEvent event) {
        int touchType = 0;
        int orientationBits = this.getOrientationValue(event, event.getActionIndex());
        touchType = orientationBits & 7;
        Log.e("Protocol2Detector", "originTouchType = " + touchType);
        if (touchType == 0 || touchType > 2) {
            return 2;
        }

        Log.e("Protocol2Detector", "getTouchType = " + touchType);
        return touchType;
    }

    /**
     * The negated orientation in radians is mapped to a 16-bit code: -orientation/π × 32768,
     * rounded by adding 0.5 and truncating, with negatives wrapped by 65536. For example, -π/2
     * gives 16384, and π/2 gives (int)(-16383.5) = -16383, which becomes 49153.
     */
    public int getOrientationValue(MotionEvent event, int pointerIndex) {
        int orientationBits;
        double orientation = -event.getOrientation(pointerIndex);
        double b = 32768.0;
        double a = orientation / 3.141592653589793;
        orientationBits = (int) (a * b + 0.5);
        if (orientationBits < 0) {
            orientationBits += 65536;
        }

        Log.e("Protocol2Detector", "getOrientationBits = " + Integer.toBinaryString(orientationBits));
        return orientationBits;
    }

    /**
     * Size × touch-major is mapped linearly from [0.01, 10] to [0.1, 1], with no clamping. For
     * example, size 0.5 and major 4 give product 2, and 0.1 + 1.99/9.99 × 0.9 ≈ 0.279. Products
     * outside the range give pressures outside [0.1, 1].
     */
    public float simulatePressure(MotionEvent event) {
        final float minPressure = 0.1f;
        final float maxPressure = 1f;
        return minPressure + (event.getSize() * event.getTouchMajor() - 0.01f) / (10f - 0.01f) * (maxPressure - minPressure);
    }


    /**
     * Each rectangle grows on every side by the eraser rectangle's centre coordinates, keeping its
     * own centre. The default 4 × 4 rect at the origin adds 2 px, so (100, 100, 200, 160) becomes
     * (98, 98, 202, 162). Null entries stay null at the same index, and a null or empty input
     * gives an empty list.
     */
    public ArrayList<Rect> expandRect(ArrayList<Rect> baseRects) {
        ArrayList<Rect> expandedRects = new ArrayList<>();
        Rect eraserRect = null;
        if (this.status == EDIT_ERASER || this.eraserManagerKt.enableEraser()) {
            eraserRect = this.eraserManagerKt.getEraserRect();
        } else {
            eraserRect = new Rect(0, 0, 4, 4);
        }
        if (baseRects == null || baseRects.isEmpty()) {
            return expandedRects;
        }

        for (Rect baseRect : baseRects) {
            if (baseRect == null) {
                expandedRects.add(null);
            } else {
                int centerX = baseRect.centerX();
                int centerY = baseRect.centerY();

                int expandedLeft = centerX - (baseRect.width() / 2 + eraserRect.centerX());
                int expandedTop = centerY - (baseRect.height() / 2 + eraserRect.centerY());
                int expandedRight = centerX + (baseRect.width() / 2 + eraserRect.centerX());
                int expandedBottom = centerY + (baseRect.height() / 2 + eraserRect.centerY());

                Rect expandedRect = new Rect(expandedLeft, expandedTop, expandedRight, expandedBottom);
                expandedRects.add(expandedRect);
            }
        }
        return expandedRects;
    }

    /**
     * A point inside an expanded rectangle is moved to that rectangle's nearest edge, with ties
     * going left, right, top, bottom in that order. In (98, 98, 202, 162), the point (110, 150) is
     * 12 from the left and 12 from the bottom, so x becomes 98. Later rectangles test the already
     * moved point.
     */
    private Point adjustPoint(Point p, ArrayList<Rect> rectangles) {
        Point adjustedPoint = new Point(p);
        ArrayList<Rect> expandedRects = expandRect(rectangles);

        for (Rect rect : expandedRects) {
            if (rect != null && rect.contains(adjustedPoint.x, adjustedPoint.y)) {
                int distLeft = Math.abs(adjustedPoint.x - rect.left);
                int distRight = Math.abs(adjustedPoint.x - rect.right);
                int distTop = Math.abs(adjustedPoint.y - rect.top);
                int distBottom = Math.abs(adjustedPoint.y - rect.bottom);

                int minDist = Math.min(Math.min(distLeft, distRight), Math.min(distTop, distBottom));

                if (minDist == distLeft) {
                    adjustedPoint.x = rect.left;
                } else if (minDist == distRight) {
                    adjustedPoint.x = rect.right;
                } else if (minDist == distTop) {
                    adjustedPoint.y = rect.top;
                } else {
                    adjustedPoint.y = rect.bottom;
                }
            }
        }

        return adjustedPoint;
    }

    public boolean onTouchMulti(MotionEvent event) {
        int action = event.getAction();
        // On the first event after leaving selection mode, the board is redrawn once so the
        // selection outline disappears.
        if (prevStatus == EDIT_SELECT && prevStatus != this.status) {
            invalidate_();
        }

        // For 400 ms after an eraser lift, and 300 ms after a zoom or roam lift, events are
        // consumed without reaching any manager, including downs and ups.
        if (this.mEraserManager != null
                && this.mEraserManager.mEraserAction != null
                && System.currentTimeMillis() - this.mEraserManager.mEraserAction.lastUp < 400L) {
            return true;
        }

        if (this.mZoomAndRoamManagerMulti != null
                && System.currentTimeMillis() - this.mZoomAndRoamManagerMulti.lastUpTime < 300L) {
            return true;
        }

        // The original coordinates are captured before any setLocation below, so adjustPoint
        // always tests where the finger really is.
        Point current = new Point((int) event.getX(), (int) event.getY());
        ArrayList<Rect> rectangles = floatingsPos.get();

        // The comparisons use the raw getAction value, so pointer-down and pointer-up actions of
        // extra fingers never match these cases.
        if (action == MotionEvent.ACTION_DOWN) {
            relay.set(RELAY.INIT);
        }
        // An ending event of a pinned gesture is moved to the pinned point, so the manager ends
        // the stroke where it was cut. The state then returns to DEFAULT.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
        || action == MotionEvent.ACTION_OUTSIDE) {
            if(relay.get() == RELAY.INTERRUPT){
                event.setLocation(lastRelayX, lastRelayY);
            }
            relay.set(RELAY.DEFAULT);
        }
        
        // After an event has been pinned, every further event of the gesture is swallowed until it
        // ends. The first event after the pin is itself moved to the pinned point and switches the
        // state to INTERRUPT.
        if (relay.get() == RELAY.INTERRUPT) {
            return true;// 事件拦截，不进行后续处理
        } else if (relay.get() == RELAY.RELAY) {
            event.setLocation(lastRelayX, lastRelayY);
            relay.set(RELAY.INTERRUPT);
        }

        Point adjustedPoint = adjustPoint(current, rectangles);

        // Pinning starts only in the INIT state, that is, during a gesture that has not been
        // pinned yet. A stroke entering a floating window's area then stops at the area's edge,
        // and the rest of the gesture is held there until the finger lifts.
        if (!current.equals(adjustedPoint)) {
            // 如果原始点和调整点不同，且此时没有进行拦截没有重定位，则需要进行重定位
            if(relay.get() != RELAY.INTERRUPT&&relay.get() != RELAY.DEFAULT) {
                event.setLocation(adjustedPoint.x, adjustedPoint.y);
                lastRelayX = adjustedPoint.x;
                lastRelayY = adjustedPoint.y;
                relay.set(RELAY.RELAY);
            }
        }

        // The status chooses one handler. Zoom and roam also draw when their manager returns true
        // for the event.
        if (this.status == EDIT_DRAW) {
            this.onDrawWrite(event);
        } else if (this.status == EDIT_SELECT) {
            this.mSelectorManager.onTouchEvent(event);
        } else if (this.status == EDIT_ZOOM || this.status == EDIT_ROAMING) {
            if (mZoomAndRoamManagerMulti.onTouchManager(event)) {
                this.onDrawWrite(event);
            }
        } else if (this.status == EDIT_ERASER) {
            this.eraserManagerKt.onTouchEvent(event);
        } else if (this.status == EDIT_RANGE_ERASER) {
            this.rangeEraserManagerKt.onTouchEvent(event);
        } else if (this.status == EDIT_BACKGROUND_COLOR) {
            this.mColorPickupManager.onTouchEvent(event);
        }
        // Every event is reported as consumed.
        prevStatus = status;
        return true;
    }


    /**
     * Shape mode goes to the shape manager. Freehand errors are printed and swallowed so one
     * failing stroke does not end touch handling.
     */
    private void onDrawWrite(MotionEvent event) {
        if (mShapeDrawManager.isDrawShape()) {
            this.mShapeDrawManager.onTouchEvent(event);
        } else {
            try {
                this.mDrawManager.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A manager is only created when none exists, so the call in resetScale's new-page branch
     * changes nothing.
     */
    public void initZoomAndRoamManager(Context context) {
        if (this.mZoomAndRoamManagerMulti == null) {
            this.mZoomAndRoamManagerMulti = new ZoomAndRoamManagerMulti(context, this);
        }

    }

    /**
     * Any existing hill manager is replaced with an empty one.
     */
    public void initHillManager() {
        mHillManager = new HillManagerSavingMemoryVersion();
    }

    /**
     * Selection state is reset whenever the new status is anything but EDIT_SELECT.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status != Whiteboard.EDIT_SELECT) {
            mSelectorManager.reInit();
        }
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * The board is redrawn and the selection outline drawn before the new previous status is
     * stored.
     */
    public void setPrevStatus(int prevStatus) {
        invalidate_();
        mSelectorManager.drawSelectPath();
        this.prevStatus = prevStatus;
    }

    public int getPrevStatus() {
        return this.prevStatus;
    }

    public int getSceneStatus() {
        return sceneStatus;
    }

    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }

    /**
     * Paint.setColor also replaces alpha with the colour's own, so the marker's 200 and the mask's
     * 125 are set again afterwards.
     */
    public void setStrokeColorId(int strokeColorId) {
        this.strokeColor = ContextCompat.getColor(getContext(), strokeColorId);
        this.strokePaint.setColor(this.strokeColor);
        this.markerPaint.setColor(this.strokeColor);
        this.markerPaint.setAlpha(200);
        this.maskPaint.setColor(this.strokeColor);
        this.maskPaint.setAlpha(125);
    }

    /**
     * Same as setStrokeColorId but takes a resolved ARGB colour. Any alpha set through
     * setStrokeAlpha is replaced by this colour's.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        this.strokePaint.setColor(this.strokeColor);
        this.markerPaint.setColor(this.strokeColor);
        this.markerPaint.setAlpha(200);
        this.maskPaint.setColor(this.strokeColor);
        this.maskPaint.setAlpha(125);
    }

    /**
     * Only the pen paint changes; marker and mask alpha stay fixed by their own setters and
     * getters.
     */
    public void setStrokeAlpha(int alpha) {
        this.strokePaint.setAlpha(alpha);
    }

    public int getStrokeAlpha() {
        return this.strokePaint.getAlpha();
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * Widths become mScale × size. For example, size 5 at mScale 1 gives 5 px. The marker and mask
     * alphas are set again here too.
     */
    public void setStrokeSize(float strokeSize) {
        this.strokeSize = strokeSize;
        this.strokePaint.setStrokeWidth(this.mScale * strokeSize);
        this.markerPaint.setStrokeWidth(this.mScale * this.strokeSize);
        this.markerPaint.setAlpha(200);
        this.maskPaint.setStrokeWidth(this.mScale * this.strokeSize);
        this.maskPaint.setAlpha(125);
    }

    /**
     * The shape code is a static in UserAction, shared with everything that reads it.
     */
    public void setShape(int code) {
        UserAction.shape = code;
    }

    public int getShape() {
        return UserAction.shape;
    }

    public SerPaint getStrokePaint() {
        return this.strokePaint;
    }

    /**
     * Alpha is reset to 200 on every get, so changes made through the returned paint last only
     * until the next call.
     */
    public SerPaint getMarkerPaint() {
        this.markerPaint.setAlpha(200);
        return this.markerPaint;
    }

    /**
     * Alpha is reset to 125 on every get, as with the marker paint.
     */
    public SerPaint getMaskPaint() {
        this.maskPaint.setAlpha(125);
        return this.maskPaint;
    }

    public Canvas getCanvas() {
        return this.mCanvas;
    }

    public Canvas getEraserCanvas() {
        return this.mEraserCanvas;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public ShapeManager getShapeManager() {
        return this.mShapeManager;
    }

    /**
     * The four background setters differ only in the source they record. This one keeps a resource
     * position; setBbBitmap(bg, color) keeps a colour with position -1; setBbBitmap(bg) keeps
     * neither; setBgBitmap(bg, path) keeps a path. The other fields are cleared in each. A null
     * bitmap selects the default mBgBitmap.
     */
    public void setBgBitmap(Bitmap bg, int resId) {
        this.mBgPosition = resId;
        this.mBgColor = 0;
        this.mBgPath = null;
        if (bg == null) {
            this.mBg = this.mBgBitmap;
        } else {
            this.mBg = bg;
        }
    }

    public void setBbBitmap(Bitmap bg, int color) {
        this.mBgPosition = -1;
        this.mBgColor = color;
        this.mBgPath = null;
        if (bg == null) {
            this.mBg = this.mBgBitmap;
        } else {
            this.mBg = bg;
        }
    }

    public void setBbBitmap(Bitmap bg) {
        this.mBgPosition = -1;
        this.mBgColor = 0;
        this.mBgPath = null;
        if (bg == null) {
            this.mBg = this.mBgBitmap;
        } else {
            this.mBg = bg;
        }
    }

    public Bitmap getBbBitmap() {
        return getBgBitmap();
    }

    public void setBgBitmap(Bitmap bg, String path) {
        this.mBgPosition = -1;
        this.mBgColor = 0;
        this.mBgPath = path;
        if (bg == null) {
            this.mBg = this.mBgBitmap;
        } else {
            this.mBg = bg;
        }
    }

    /**
     * Falls back to the default background while no current one is set.
     */
    public Bitmap getBgBitmap() {
        return this.mBg == null ? this.mBgBitmap : this.mBg;
    }

    /**
     * Only the bitmap is swapped; the recorded position, colour and path keep their values.
     */
    public void setDefaultBgBitmap(){
        this.mBg = mBgBitmap;
    }

    public int getBgPosition() {
        return this.mBgPosition;
    }

    public int getBgColor() {
        return this.mBgColor;
    }

    public String getBgPath() {
        return this.mBgPath;
    }

    /**
     * The surface is redrawn only when the manager reports a change. The screen capture is
     * requested either way.
     */
    public void undo() {
        if (this.mShapeManager.undo()) {
            this.invalidate_();
        }
        MediaProjectionUtil.getInstance().cutNew(null);
    }

    public void redo() {
        if (this.mShapeManager.redo()) {
            this.invalidate_();
        }
        MediaProjectionUtil.getInstance().cutNew(null);
    }

    /**
     * All shapes are redrawn into the offscreen canvas on the caller's thread, and the result is
     * then copied to the surface.
     */
    public void invalidate_() {
        this.mShapeManager.invalidate(this.mCanvas, this);
        this.drawToSurface(this.getHolder());
    }

    public List<BaseShape> getAllList() {
        return this.getShapeManager().getAllList();
    }

    /**
     * The background snapshot comes first because reDraw reads a BackgroundShape only at index 0.
     * If building it fails, that first entry is null.
     */
    public List<BaseShape> cloneAllList() {
        List<BaseShape> allShapes = new ArrayList<>();
        allShapes.add(this.getBackgroundShape());
        allShapes.addAll(this.getShapeManager().getAllList());
        return allShapes;
    }

    private BackgroundShape getBackgroundShape() {
        try {
            BackgroundShape backgroundShape = new BackgroundShape();
            backgroundShape.setBgPosition(this.getBgPosition());
            backgroundShape.setBgColor(this.getBgColor());
            backgroundShape.setBgPath(this.getBgPath());
            backgroundShape.setBitmap(this.getBgBitmap());
            return backgroundShape;
        } catch (Exception e) {
            com.blankj.utilcode.util.LogUtils.e(e);
            return null;
        }
    }

    /**
     * Shapes and the hill manager are cleared on the caller's thread, so a rebuild of the hill
     * index that follows is not undone by a later clear.
     */
    public void clear() {
        this.mShapeManager.clear();
        mHillManager.clear();
        long current = System.currentTimeMillis();
        this.invalidate_();
    }

    public float getScale() {
        return this.mScale;
    }

    /**
     * The result is RGB_565, with no alpha. The background is stretched with FILL to the board
     * bitmap's size, e.g. 960 × 540 is doubled onto 1920 × 1080, and the strokes are drawn over it
     * unscaled.
     */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.mBitmap.getWidth(), this.mBitmap.getHeight(), Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0F, 0.0F, (float) this.mBg.getWidth(), (float) this.mBg.getHeight()), new RectF(0.0F, 0.0F, (float) this.mBitmap.getWidth(), (float) this.mBitmap.getHeight()), ScaleToFit.FILL);
        canvas.drawBitmap(this.mBg, matrix, null);
        canvas.drawBitmap(this.mBitmap, 0.0F, 0.0F, null);
        return bitmap;
    }

    /**
     * Before any surface exists, a blank canvas is created at GlobalConstant.width × height so
     * there is something to copy.
     */
    public Bitmap cloneBitmap() {
        if (this.mBitmap == null) {
            int width = GlobalConstant.width;
            int height = GlobalConstant.height;
            this.initDefCanvas(width, height);
        }

        return Bitmap.createBitmap(this.mBitmap);
    }

    /**
     * 保存每页缩放信息
     */
    public void saveScaleInfo(int page) {
        // A later save for the same page replaces the earlier snapshot.
        ScaleInfo pageInfo = bulidScaleInfo();
        mPageScaleInfoMap.put(page, pageInfo);

    }

    public void removeAllScaleInfo() {
        mPageScaleInfoMap.clear();
    }

    /**
     * The scale is read from the zoom manager and glScale from the global constant. bgColorBitmap
     * refers to the current mBg object itself.
     */
    public ScaleInfo bulidScaleInfo() {
        ScaleInfo pageInfo = new ScaleInfo();

        pageInfo.bgPosition = getBgPosition();
        pageInfo.strokeSize = strokeSize;
        pageInfo.glDx = glDx;
        pageInfo.glDy = glDy;
        pageInfo.dx = dx;
        pageInfo.dy = dy;
        pageInfo.bgPath = mBgPath;
        pageInfo.bgColor = mBgColor;
        pageInfo.mScale = this.mZoomAndRoamManagerMulti.totalScale;
        pageInfo.glScale = Constant.OpenGLConstant.glScale;
        pageInfo.bgColorBitmap = mBg;

        return pageInfo;
    }

    /**
     * Returns null when no scene document is set or it has no background path.
     */
    private String getBackgroundPath(){
        if ((mSceneDocument != null) && (mSceneDocument.getAbsoluteBackgroundPath()) != null) {
            return mSceneDocument.getAbsoluteBackgroundPath();
        }
        return null;
    }
    /**
     * For a restored page, the widths become mScale × strokeSize. For a page never saved, the
     * widths fall back to strokeSize and all offsets to zero. Either way the last three lines
     * multiply by totalScale, e.g. 3 × 2 = 6 px at 2× zoom. GL offsets are stored in pixels and
     * passed to the renderer divided by its height: glDx 540 over height 1080 gives 0.5.
     * The annotation layer's offsets are set when OpenGLConstant.openGLRenderer exists.
     */
    public void resetScale(int page) {
        LogUtils.d(TAG, "resetScale()" + page);

        if (this.mPageScaleInfoMap.get(page) != null) {
            ScaleInfo pageInfo = this.mPageScaleInfoMap.get(page);

            this.mBgPosition = pageInfo.bgPosition;
            this.strokePaint.setStrokeWidth(this.mScale * this.strokeSize);
            this.markerPaint.setStrokeWidth(this.mScale * this.strokeSize);
            this.maskPaint.setStrokeWidth(this.mScale * this.strokeSize);
            this.dx = pageInfo.dx;
            this.dy = pageInfo.dy;
            this.glDx = pageInfo.glDx;
            this.glDy = pageInfo.glDy;
            this.mZoomAndRoamManagerMulti.totalScale = pageInfo.mScale;
            // The scale is posted as a percentage, e.g. 1.5 becomes 150.
            InfoManager.INSTANCE.getSceneScale().postValue(pageInfo.mScale * 100f);
            Constant.OpenGLConstant.glScale = pageInfo.glScale;
            if (Constant.OpenGLConstant.openGLRenderer != null) {
                Constant.OpenGLConstant.openGLRenderer.dx = glDx / Constant.OpenGLConstant.openGLRenderer.height;
                Constant.OpenGLConstant.openGLRenderer.dy = glDy / Constant.OpenGLConstant.openGLRenderer.height;
            }
            LogUtils.d(TAG, "pageInfo.bgPosition" + pageInfo.bgPosition);
        } else {
            this.strokePaint.setStrokeWidth(this.strokeSize);
            this.markerPaint.setStrokeWidth(this.strokeSize);
            this.maskPaint.setStrokeWidth(this.strokeSize);
            this.dx = 0.0F;
            this.dy = 0.0F;
            this.glDx = 0.0F;
            this.glDy = 0.0F;
            // The zoom state is reset to its defaults. glScale 2.0 and the default background
            // index are what a never-saved page starts with.
            this.mZoomAndRoamManagerMulti.resetScale();
            this.initZoomAndRoamManager(getContext());
            if (Constant.OpenGLConstant.openGLRenderer != null) {
                Constant.OpenGLConstant.openGLRenderer.dx = 0.0f;
                Constant.OpenGLConstant.openGLRenderer.dy = 0.0f;
            }
            Constant.OpenGLConstant.glScale = 2.0f;
            this.mBgPosition = BackgroundDateUtil.getBackGroundIndex(AppConfig.DEFAULT_BACKGROUND);

        }
        // totalScale must already be restored or reset at this point. The marker and mask getters
        // also reapply alphas 200 and 125 as a side effect.
        this.getStrokePaint().setStrokeWidth(this.getStrokePaint().getStrokeWidth() * this.mZoomAndRoamManagerMulti.totalScale);
        this.getMarkerPaint().setStrokeWidth(this.getMarkerPaint().getStrokeWidth() * this.mZoomAndRoamManagerMulti.totalScale);
        this.getMaskPaint().setStrokeWidth(this.getMaskPaint().getStrokeWidth() * this.mZoomAndRoamManagerMulti.totalScale);
    }

    public void insertImage(String imagePath) {
        File file = new File(imagePath);
        // The count runs on a computation thread. With a limit of N, insertion is refused once N +
        // 1 images exist, and the toast shows N + 1.
        Observable.<File>create(e -> {
            int count = 0;
            for (BaseShape shape : getShapeManager().getAllList()) {
                if (shape instanceof BitmapShape) {
                    count++;
                }
            }
            if (count > Constant.MAX_IMAGE_NUMBER) {
                App.getHandler()
                        .post(() -> ToastUtil
                                .showToast((String.format(getContext()
                                        .getString(R.string.insert_maximum_image_limit), (Constant.MAX_IMAGE_NUMBER + 1) + ""))));
            } else {
                if (e != null) {
                    e.onNext(file);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).
                observeOn(Schedulers.computation()).
                subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        // The file is fully decoded once just to read its size. A decode failure
                        // ends silently.
                        if (file.exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap temp = BitmapFactory.decodeFile(file.getPath(), new BitmapFactory.Options());
                            if (temp == null) {
                                return;
                            }
                            int bitmapWidth = temp.getWidth();
                            int bitmapHeight = temp.getHeight();
                            LogUtils.d(TAG, "b bitmap getRowBytes(): " + temp.getRowBytes() + " getHeight(): " + temp.getHeight() + " Size: " + temp.getByteCount() + "MB" + "   size:" +
                                    bitmapWidth + "*" + bitmapHeight + "  " + temp.getConfig() + "  " +
                                    temp.getAllocationByteCount());
                            // The longer side is capped at 5000 px while keeping the ratio. For
                            // example, 8000 × 4000 gives scale 0.625 and becomes 5000 × 2500.
                            if (bitmapWidth > 5000 || bitmapHeight > 5000) {
                                float scale;
                                if (bitmapWidth > bitmapHeight) {
                                    scale = 5000f/ (float) bitmapWidth;
                                } else {
                                    scale = 5000f / (float) bitmapHeight;
                                }
                                bitmapWidth = (int) (bitmapWidth * scale);
                                bitmapHeight = (int) (bitmapHeight * scale);
                                LogUtils.d(TAG, "Resizing image to: " + bitmapWidth + "*" + bitmapHeight);
                            }
                            // Glide decodes in RGB_565 without the memory cache, downsampling to
                            // at most the capped size.
                            RequestOptions requestOptions = new RequestOptions()
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .skipMemoryCache(true)
                                    .encodeQuality(100)
                                    .downsample(DownsampleStrategy.AT_MOST)
                                    .override(bitmapWidth, bitmapHeight);
                            Glide.with(getContext()).asBitmap().load(file).apply(requestOptions).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // The size in whole MiB is floored, so an image is refused
                                    // only at 51 MiB or more. A 5000 × 5000 RGB_565 bitmap is
                                    // 50,000,000 bytes, which floors to 47, and is accepted.
                                    int size = bitmap.getByteCount() / 1048576;
                                    LogUtils.d(TAG, "a bitmap getRowBytes(): " + bitmap.getRowBytes() + " getHeight(): " + bitmap.getHeight() + "Size:" +
                                            size + "MB" +
                                            "   size:" + bitmap.getWidth() + "*" + bitmap.getHeight() + "  "
                                            + bitmap.getConfig() + "  " + bitmap.getAllocationByteCount());
                                    if (size > 50) {
                                        ToastUtils.showShort("The image was too large!");
                                        bitmap.recycle();
                                        return;
                                    }
                                    drawImageToCanvas(bitmap);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                        }
                    }

                    // The error toast is posted to the main handler because this callback runs on
                    // a computation thread.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        App.getHandler().post(() -> ToastUtil.showToast(R.string.file_not_found_or_not_available));
                    }

                    @Override
                    public void onComplete() {
                    }

                });

    }

    /**
     * A missing file does nothing. Otherwise the file is decoded with sampling on a cached worker
     * thread. If the result still exceeds three quarters of the board, it is recycled and decoded
     * again at full size, then scaled by a factor from mathMinScale. Any exception, including a
     * missing renderer, ends in a toast.
     */
    public void insertImageByuCut(String imagePath) {
        File file = new File(imagePath);

        if (file.exists()) {
            ThreadUtil.submitCachedThread(() -> {
                try {
                    float scale = BitmapUtil.mathMinScale(imagePath, GlobalConstant.WIDTH, GlobalConstant.HEIGHT);
                    Bitmap bitmap = BitmapUtil.decodeSampleBitMapFromFile(getContext(), imagePath, scale);
                    if (bitmap.getWidth() > GlobalConstant.WIDTH * 3 / 4 || bitmap.getHeight() > GlobalConstant.HEIGHT * 3 / 4) {
                        float newScale = BitmapUtil.mathMinScale(bitmap, GlobalConstant.WIDTH * 3 / 4, GlobalConstant.HEIGHT * 3 / 4);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        if (null != bitmap && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        Bitmap target = BitmapFactory.decodeFile(imagePath, options);
                        int newWidth = (int) (options.outWidth * newScale);
                        int newHeight = (int) (options.outHeight * newScale);
                        bitmap = BitmapUtil.scaleImage(target, newWidth, newHeight);
                    }
                    if (bitmap != null) {
                        drawImageToCanvas(bitmap);
                        // Clearing the graphics list and requesting a render makes the GL layer
                        // show the new image.
                        OpenGLConstant.openGLRenderer.setGraphicsList(null);
                        OpenGLConstant.openGLSurfaceView.requestRender();
                    } else {
                        ToastUtil.showToast(R.string.file_not_found_or_not_available);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(R.string.file_not_found_or_not_available);
                }
            });

        }
    }


    public void insertImage(Uri uri) {
        if (uri != null) {
            // Glide's memory cache is cleared on the calling thread and its disk cache on the
            // worker, as Glide needs for each of these calls.
            Glide.get(App.getContext()).clearMemory();
            ThreadUtil.submitCachedThread(() -> {
                try {
                    Glide.get(App.getContext()).clearDiskCache();
                    Bitmap bitmap = BitmapUtil.lodinBitmap(uri);
                    if (bitmap != null) {
                        EventBus.getDefault().post(ShowProgressDialog.INSTANCE);
                        ThreadUtils.runOnUiThread(() -> {
                            Matrix matrix = new Matrix();
                            matrix.postScale(0.5f, 0.5f);
                            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            // The image is halved, centred vertically, and placed 600 px right of
                            // centre. For example, an 800 × 400 result on a 1920 × 1080 board
                            // lands at (1160, 340).
                            float offsetX = 600 + (GlobalConstant.WIDTH - scaledBitmap.getWidth()) / 2.0f;
                            float offsetY = (GlobalConstant.HEIGHT - scaledBitmap.getHeight()) / 2.0f;
                            drawImageToCanvas(scaledBitmap, offsetX, offsetY);
                            OpenGLConstant.openGLRenderer.setGraphicsList(null);
                            OpenGLConstant.openGLSurfaceView.requestRender();
                            EventBus.getDefault().post(HideProgressDialog.INSTANCE);

                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(R.string.file_not_found_or_not_available);
                }
            });
        }
    }

    /**
     * raw is letterboxed into a view-sized transparent canvas. For example, 400 × 200 into 800 ×
     * 800 scales by min(2, 4) = 2 to 800 × 400, 200 px from the top. Both offsets are unboxed, so
     * they must not be null.
     */
    public void insertScaledBitmap(Bitmap raw, int viewWidth, int viewHeight, Float offsetX, Float offsetY) {
        // 1. 根据提供的宽高创建画布
        Bitmap canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        // 2. 计算缩放比例，保持等比缩放
        float scale = Math.min((float) viewWidth / raw.getWidth(), (float) viewHeight / raw.getHeight());
        int scaledWidth = (int) (raw.getWidth() * scale);
        int scaledHeight = (int) (raw.getHeight() * scale);

        // 3. 计算居中偏移量
        int x = (viewWidth - scaledWidth) / 2;
        int y = (viewHeight - scaledHeight) / 2;

        // 4. 绘制缩放后的图片到画布中心
        Rect destRect = new Rect(x, y, x + scaledWidth, y + scaledHeight);
        canvas.drawBitmap(raw, null, destRect, null);

        drawImageToCanvas(canvasBitmap, offsetX, offsetY);

    }


    /**
     * A fixed white 15 px line from (200, 200) to (1720, 200) is pushed, and the offscreen bitmap
     * is then copied to the surface.
     */
    public void drawLinCanvasTest() {

        SerPaint p = new SerPaint();
        p.setStrokeWidth(15.0F);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(Color.WHITE);
        LineShape lineShape = new LineShape(2.0F, p);
        lineShape.setCurrent(200f, 200f, 2, 1.0F);
        lineShape.setCurrent(1200f + 520f, 200f, 2, 1.0F);
        this.getShapeManager().push(lineShape);

        this.drawToSurface(this.getHolder());
    }

    /**
     * 将bitmap画到画布上
     */
    public void drawImageToCanvasPosition(Bitmap bitmap, int x, int y) {
        // History is recorded before the shape is added so undo can remove it. The path is built
        // at the origin and then translated to (x, y). The shape is not selected, and the surface
        // is not refreshed here.
        this.mShapeManager.makeHistory();
        BitmapShape bitmapShape = new BitmapShape(bitmap, Boolean.valueOf(false));
        bitmapShape.mPath.addRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Direction.CW);
        bitmapShape.setPoints(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapShape.translate(x, y);
        bitmapShape.baleDraw(this.mCanvas, null);
        this.getShapeManager().push(bitmapShape);
    }


    public void drawImageToCanvas(Bitmap bitmap, float offX, float offY) {
        // As drawImageToCanvasPosition, but the new image is also selected with its outline drawn.
        // The surface still is not copied.
        this.mShapeManager.makeHistory();
        BitmapShape bitmapShape = new BitmapShape(bitmap, Boolean.valueOf(false));
        bitmapShape.mPath.addRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Direction.CW);
        bitmapShape.setPoints(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapShape.translate(offX, offY);
        bitmapShape.baleDraw(this.mCanvas, null);
        this.getShapeManager().push(bitmapShape);
        this.mSelectorManager.selectShape(bitmapShape);
        this.mSelectorManager.drawSelectPath();
    }

    public void drawCommentToCanvas(Bitmap bitmap, float offX, float offY) {
        // The bitmap is halved first. It is then placed through its image matrix and dx/dy rather
        // than translate, and its range stays in the bitmap's own coordinates.
        this.mShapeManager.makeHistory();

        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        SerMatrix sm = new SerMatrix();
        sm.postTranslate(offX, offY);
        BitmapShape b = new BitmapShape(bitmap, sm);
        sm.getValues(b.mImageMatrix);
        b.getRange().left = 0.0F;
        b.getRange().top = 0.0F;
        b.getRange().right = (float) bitmap.getWidth();
        b.getRange().bottom = (float) bitmap.getHeight();
        b.dx += offX;
        b.dy += offY;
        b.baleDraw(this.mCanvas, null);
        this.getShapeManager().push(b);
        this.mSelectorManager.selectShape(b);
        this.mSelectorManager.drawSelectPath();

        this.drawToSurface(this.getHolder());
    }

    public void drawImageToCanvas(Bitmap bitmap) {

        // A null bitmap is ignored before any history entry is made.
        if (bitmap == null) {
            return;
        }

        this.mShapeManager.makeHistory();
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        float w = GlobalConstant.WIDTH * 0.75f;
        float h = GlobalConstant.HEIGHT * 0.95f;

        // This advances the shared cascade, so each insertion lands one step further along the
        // diagonal.
        Point paintPosition = this.getPosition(new Point(bitmapW, bitmapH));

        // Large images are scaled to fit 75% × 95% of the board. For example, 3000 × 2000 on 1920
        // × 1080 gives min(1440/3000, 1026/2000) = 0.48, i.e. 1440 × 960. Smaller images stay at
        // scale 1.
        float scale = bitmapW >= w || bitmapH >= h ? Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight()) : 1.0F;
        float x = (float) paintPosition.x;
        float y = (float) paintPosition.y;
        BitmapShape bitmapShape = new BitmapShape(bitmap, Boolean.valueOf(false));
        bitmapShape.mPath.addRect(new RectF((float) (bitmapW / 2) + x - (float) (this.mWidth / 2), (float) (bitmapH / 2) + y - (float) (this.mHeight / 2), (float) bitmapW, (float) bitmapH), Direction.CW);
        bitmapShape.setPoints(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapShape.translate(x, y);
        // The scale is applied around the bitmap's centre at its placed position, so the placement
        // point moves while the image's centre stays put.
        bitmapShape.scale(scale, scale, (float) (bitmap.getWidth() / 2) + x, (float) (bitmap.getHeight() / 2) + y, true);
        bitmapShape.baleDraw(this.mCanvas, null);
        this.getShapeManager().push(bitmapShape);
        this.mSelectorManager.selectShape(bitmapShape);
        this.mSelectorManager.drawSelectPath();
        this.drawToSurface(this.getHolder());
        // The eraser composite is rebuilt so it includes the new image.
        this.drawBitmapAndbgToCanvas();
    }

    /**
     * Builds the stroke eraser's background: the current background unscaled at the origin, then
     * only bitmap and form shapes, then a freshly created special overlay. Strokes are left out.
     */
    public void drawBitmapAndbgToCanvas() {
        final Bitmap resultBitmap = Bitmap.createBitmap(
                GlobalConstant.WIDTH,
                GlobalConstant.HEIGHT,
                Bitmap.Config.ARGB_8888
        );
        final Canvas resultCanvas = new Canvas(resultBitmap);

        final Bitmap backgroundBitmap = this.getBgBitmap();
        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, null);

        List<BaseShape> allShapes = getShapeManager().getAllList();
        for (BaseShape shape : allShapes) {
            if (shape instanceof BitmapShape) {
                shape.draw(resultCanvas, null);
            }
            if (shape instanceof FormShape) {
                shape.draw(resultCanvas, getStrokePaint());
            }
        }

        final Bitmap jinsDrawBitmap = BitmapUtil.createJinDrawBg();
        resultCanvas.drawBitmap(jinsDrawBitmap, 0, 0, null);
        eraserManagerKt.setSpecialBg(resultBitmap);
    }

    /**
     * The image is placed at the board's current dx, dy. That offset is applied to the matrix, the
     * shape's dx/dy, the path and the points alike.
     */
    public void drawImageToCanvasRight(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.mShapeManager.makeHistory();
        SerMatrix sm = new SerMatrix();
        sm.postTranslate(dx, dy);
        BitmapShape b = new BitmapShape(bitmap, sm);
        sm.getValues(b.mImageMatrix);
        b.getRange().left = 0.0F;
        b.getRange().top = 0.0F;
        b.getRange().right = (float) bitmap.getWidth();
        b.getRange().bottom = (float) bitmap.getHeight();
        b.dx += dx;
        b.dy += dy;
        b.mPath.addRect(new RectF(dx, dy, dx + bitmap.getWidth(), dy + bitmap.getHeight()), Direction.CW);
        b.setPoints(dx, dy, dx + bitmap.getWidth(), dy + bitmap.getHeight());
        b.baleDraw(this.mCanvas, null);
        this.getShapeManager().push(b);
        this.mSelectorManager.selectShape(b);
        this.mSelectorManager.drawSelectPath();

    }

    /**
     * A leading BackgroundShape restores the position, path and colour. It replaces the bitmap
     * only when serialized bytes exist; otherwise the current mBg is kept. The list is drawn into
     * the canvas, then invalidate_ redraws from the manager and copies to the surface.
     */
    public void reDraw(ArrayList<BaseShape> list) {
        if (list != null && !list.isEmpty()) {

            LogUtils.d(TAG, "reDraw(ArrayList<BaseShape> list) size " + list.size());

            BaseShape base = list.get(0);
            if (base instanceof BackgroundShape) {
                BackgroundShape backgroundShape = (BackgroundShape) base;
                this.mBgPosition = backgroundShape.getBgPosition();
                this.mBgPath = backgroundShape.getBgPath();
                this.mBgColor = backgroundShape.getBgColor();
                if (backgroundShape.getBgBitmap() != null) {
                    this.mBg = BitmapUtil.deserializeBitmap(backgroundShape.getBgBitmap());
                }

            }
            this.drawBackground();
            this.getShapeManager().reDraw(this.mCanvas, list, true);
            this.invalidate_();
        } else {
            LogUtils.d(TAG, "redraw List size == null");
        }
    }

    /**
     * The export canvas is the union of all shape paths, at least the board size, plus 100 px on
     * every side. The virtual origin moves content right or down past that margin. For example, a
     * left bound of -300 gives an x origin of 400.
     */
    public Bitmap getUploadBitmap() {
        SerRectF totalRectF = new SerRectF();
        Log.i("curLayer.allList.size", "" + this.getShapeManager().getAllList().size());

        for (BaseShape curShape : this.getShapeManager().getAllList()) {
            if (curShape != null && curShape.mPath != null && curShape.mPath.pathPoints != null) {
                SerRectF itRange = new SerRectF();
                curShape.mPath.computeBounds(itRange, false);
                Log.i("itRange", itRange.toString());
                totalRectF.union(itRange);
            }
        }
        Log.i("recfF", totalRectF.toString() + ",width:" + totalRectF.width() + ",height:" + totalRectF.height());
        float width = totalRectF.width();
        float height = totalRectF.height();
        if (width < GlobalConstant.WIDTH) {
            width = GlobalConstant.WIDTH;
        }
        if (height < GlobalConstant.HEIGHT) {
            height = GlobalConstant.HEIGHT;
        }
        float offset = 100f;
        Bitmap b2 = null;
        float canvasWidth = width + 2 * offset;
        float canvasHeight = height + 2 * offset;
        float canvasVirtualZeroXPoint = 0f;
        float canvasVirtualZeroYPoint = 0f;
        if (totalRectF.left >= 0f) {
            canvasVirtualZeroXPoint += offset;
        } else {
            canvasVirtualZeroXPoint += (offset + Math.abs(totalRectF.left));
        }
        if (totalRectF.top >= 0f) {
            canvasVirtualZeroYPoint += offset;
        } else {
            canvasVirtualZeroYPoint += offset + Math.abs(totalRectF.top);
        }
        // 如果整体的位置向右下角偏移，而且要画的内容的RectF的范围大于原画布的话，那么需要让虚拟0坐标系也进行一次偏移
        if (totalRectF.right > GlobalConstant.WIDTH && canvasVirtualZeroXPoint == 0f) {
            canvasVirtualZeroXPoint = -(totalRectF.right - GlobalConstant.WIDTH) - offset;
        }
        if (totalRectF.bottom > GlobalConstant.HEIGHT && canvasVirtualZeroYPoint == 0f) {
            canvasVirtualZeroYPoint = -(totalRectF.bottom - GlobalConstant.HEIGHT) - offset;
        } else if (totalRectF.top < 0f) {
            canvasVirtualZeroYPoint = offset + Math.abs(totalRectF.top);
        }
        Log.i("虚拟0线", String.format("虚拟0线x:%f, 虚拟0线y:%f", canvasVirtualZeroXPoint, canvasVirtualZeroYPoint));
        try {
            // ARGB_4444 keeps transparency so the background shows through. The fallback after a
            // GC, RGB_565, has no alpha channel.
            b2 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                b2 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        Canvas c2 = new Canvas(b2);
        for (BaseShape curShape : this.getShapeManager().getAllList()) {
            float dx=0;
            float dy=0;
            SerPath path = new SerPath();
            // Only curves and bitmaps carry their own dx/dy. Paths are offset by dx plus the
            // origin while the canvas is moved by -dx, so the net shift is the virtual origin
            // alone.
            if(curShape instanceof NewCurv){
                NewCurv shape = (NewCurv)curShape;
                dx = shape.dx;
                dy = shape.dy;
            }
            if(curShape instanceof BitmapShape){
                BitmapShape shape = (BitmapShape)curShape;
                 dx = shape.dx;
                 dy = shape.dy;
            }

            // A pathless bitmap shape is moved by its offset plus the origin, drawn, then moved
            // back so the live shape keeps its place. Other pathless shapes are skipped.
            if(curShape.mPath==null){
                if(curShape instanceof BitmapShape){
                    BitmapShape shape = (BitmapShape)curShape;
                    shape.translate(dx+canvasVirtualZeroXPoint, dy+canvasVirtualZeroYPoint);
                    c2.translate(-dx, -dy);
                    shape.draw(c2, curShape.cPaint);
                    c2.translate(dx, dy);
                    shape.translate(-(dx+canvasVirtualZeroXPoint), -(dy+canvasVirtualZeroYPoint));
                }
                continue;
            }

            path.addPath(curShape.mPath, dx + canvasVirtualZeroXPoint, dy + canvasVirtualZeroYPoint);
            if(curShape.cPaint==null){
                continue;
            }
            c2.translate(-dx, -dy);
            c2.drawPath(path, curShape.cPaint);
            c2.translate(dx, dy);

        }
        // The background is stretched with FILL over the whole export size before the content
        // layer is drawn on top.
        Bitmap b3 = Bitmap.createBitmap(b2.getWidth(), b2.getHeight(), Bitmap.Config.RGB_565);
        Canvas c3 = new Canvas(b3);
        Matrix matrix = new Matrix();
        int bgWidth = this.mBg.getWidth();
        int bgHeight = this.mBg.getHeight();
        int b2Width = b2.getWidth();
        int b2Height = b2.getHeight();
        matrix.setRectToRect(new RectF(0.0F, 0.0F, (float) bgWidth, (float) bgHeight), new RectF(0.0F, 0.0F, (float) b2Width, (float) b2Height), ScaleToFit.FILL);
        c3.drawBitmap(this.mBg, matrix, null);
        c3.drawBitmap(b2, 0.0F, 0.0F, null);
        return b3;
    }

    public Document getSceneDocument() {
        return mSceneDocument;
    }

    public void setSceneDocument(Document sceneDocument) {
        this.mSceneDocument = sceneDocument;
    }

    public void drawScene() {
        // The scene is drawn on a worker thread, and a screen capture follows.
        ThreadUtil.submitThread(() -> {
            SceneManager.drawScene(mSceneDocument, this);
            MediaProjectionUtil.getInstance().cutNew(null);
        });
    }

    public void drawScene(Document scene) {
        this.mSceneDocument = scene;
        this.drawScene();
    }

    /**
     * Bounds come from calculateShapesRectF. Unlike the no-argument version, the origin adds no
     * margin, though the canvas is still 200 px larger in each dimension. Content beyond the right
     * or bottom edge with a non-negative left or top shifts the origin back, e.g. a right bound of
     * 2400 on a 1920 board gives -480.
     */
    public Bitmap getUploadBitmap(List<BaseShape> allList) {
        SerRectF totalRectF = new SerRectF();
        calculateShapesRectF(allList, totalRectF);

        Log.i(TAG, totalRectF + ",width:" + totalRectF.width() + ",height:" + totalRectF.height());
        float width = totalRectF.width();
        float height = totalRectF.height();
        if (width < GlobalConstant.WIDTH) {
            width = GlobalConstant.WIDTH;
        }
        if (height < GlobalConstant.HEIGHT) {
            height = GlobalConstant.HEIGHT;
        }
        float offset = 100f;
        Bitmap b2 = null;
        float canvasWidth = width + 2 * offset;
        float canvasHeight = height + 2 * offset;
        float canvasVirtualZeroXPoint = 0f;
        float canvasVirtualZeroYPoint = 0f;
        if (totalRectF.left >= 0f) {
            canvasVirtualZeroXPoint += 0;
        } else {
            canvasVirtualZeroXPoint += Math.abs(totalRectF.left);
        }
        if (totalRectF.top >= 0f) {
            canvasVirtualZeroYPoint += 0;
        } else {
            canvasVirtualZeroYPoint += Math.abs(totalRectF.top);
        }
        // 如果整体的位置向右下角偏移，而且要画的内容的RectF的范围大于原画布的话，那么需要让虚拟0坐标系也进行一次偏移
        if (totalRectF.right > GlobalConstant.WIDTH && canvasVirtualZeroXPoint == 0f) {
            Log.i("二维码分享", "totalRectF.right > Constant.GlobalConstant.WIDTH && canvasVirtualZeroXPoint == 0f");
            canvasVirtualZeroXPoint = -(totalRectF.right - GlobalConstant.WIDTH);
        }
        if (totalRectF.bottom > GlobalConstant.HEIGHT && canvasVirtualZeroYPoint == 0f) {
            canvasVirtualZeroYPoint = -(totalRectF.bottom - GlobalConstant.HEIGHT);
        }
        Log.i("虚拟0线", String.format("虚拟0线x:%f, 虚拟0线y:%f", canvasVirtualZeroXPoint, canvasVirtualZeroYPoint));
        try {
            b2 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                b2 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        Canvas c2 = new Canvas(b2);
        Bitmap originalBgBitmap = null;
        for (int index = 0; (index < allList.size()); index++) {
            BaseShape shape = allList.get(index);
            SerPath path = new SerPath();

            // The background comes from serialized bytes first, then the shape's live bitmap, then
            // the current mBg. Without a BackgroundShape entry, none is drawn.
            if (shape instanceof BackgroundShape) {
                BackgroundShape backgroundShape = (BackgroundShape) shape;
                if (backgroundShape.getBgBitmap() != null) {
                    originalBgBitmap = BitmapUtil.deserializeBitmap(backgroundShape.getBgBitmap());
                } else if (backgroundShape.getBitmap() != null) {
                    originalBgBitmap = backgroundShape.getBitmap();
                } else {
                    originalBgBitmap = this.mBg;
                }
            }
            float dx = 0;
            float dy = 0;
            if (shape instanceof NewCurv) {
                NewCurv newCurv = (NewCurv) shape;
                dx = newCurv.dx;
                dy = newCurv.dy;
            }

            if (shape instanceof NewCurvHandWriting) {
                NewCurvHandWriting handWriting = (NewCurvHandWriting) shape;
                dx = handWriting.dx;
                dy = handWriting.dy;
            }
            if (shape instanceof BitmapShape) {
                BitmapShape bitmapShape = (BitmapShape) shape;
                dx = bitmapShape.dx;
                dy = bitmapShape.dy;
            }

            if (shape instanceof LineShape) {
                LineShape lineShape = (LineShape) shape;
                dx = lineShape.dx;
                dy = lineShape.dy;


            }
            if (shape instanceof Arrow) {
                Arrow oval = (Arrow) shape;
                dx = oval.dx;
                dy = oval.dy;
            }
            if (shape instanceof Dash) {
                Dash oval = (Dash) shape;
                dx = oval.dx;
                dy = oval.dy;
            }
            if (shape instanceof Oval) {
                Oval oval = (Oval) shape;
                dx = oval.dx;
                dy = oval.dy;
            }

            if (shape instanceof Rectangle) {
                Rectangle rect = (Rectangle) shape;
                dx = rect.dx;
                dy = rect.dy;
            }
            if (shape.mPath != null) {
                // Stroke-like shapes are drawn with a paint copy set to their actual stroke width.
                // Handwriting draws itself without the virtual origin. Other shapes draw inside a
                // canvas shifted by the origin and -dx.
                if (shape instanceof NewCurv || shape instanceof IMarker || shape instanceof IMask) {
                    SerPaint p = new SerPaint(shape.cPaint);
                    p.setStrokeWidth(shape.cPaint.getActualStrokeWidth());
                    path.addPath(shape.mPath, dx + canvasVirtualZeroXPoint, dy + canvasVirtualZeroYPoint);
                    c2.translate(-dx, -dy);
                    c2.drawPath(path, p);
                    c2.translate(dx, dy);
                } else if (shape instanceof NewCurvHandWriting) {
                    NewCurvHandWriting handWritingShape = (NewCurvHandWriting) shape;
                    c2.translate(-dx, -dy);
                    handWritingShape.baleDraw(c2, shape.getCachePaint());
                    c2.translate(dx, dy);
                } else {
                    c2.translate(-dx, -dy);
                    c2.translate(canvasVirtualZeroXPoint, canvasVirtualZeroYPoint);
                    shape.baleDraw(c2, shape.getCachePaint());
                    c2.translate(-canvasVirtualZeroXPoint, -canvasVirtualZeroYPoint);
                    c2.translate(dx, dy);
                }
            } else if (shape instanceof BitmapShape) {
                BitmapShape bitmapShape = (BitmapShape) shape;
                bitmapShape.translate(dx + canvasVirtualZeroXPoint, dy + canvasVirtualZeroYPoint);
                c2.translate(-dx, -dy);
                bitmapShape.draw(c2, shape.cPaint);
                c2.translate(dx, dy);
                bitmapShape.translate(-(dx + canvasVirtualZeroXPoint), -(dy + canvasVirtualZeroYPoint));


            }

        }
        // The result is ARGB_8888. When no background bitmap was found, mBg's size still sets the
        // matrix.
        Bitmap b3 = Bitmap.createBitmap(b2.getWidth(), b2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c3 = new Canvas(b3);
        Matrix matrix = new Matrix();
        int bgWidth = originalBgBitmap != null ? originalBgBitmap.getWidth() : mBg.getWidth();
        int bgHeight = originalBgBitmap != null ? originalBgBitmap.getHeight() : mBg.getHeight();
        int b2Width = b2.getWidth();
        int b2Height = b2.getHeight();
        matrix.setRectToRect(new RectF(0, 0, bgWidth, bgHeight), new RectF(0, 0, b2Width, b2Height), ScaleToFit.FILL);
        if (originalBgBitmap != null) {
            c3.drawBitmap(originalBgBitmap, matrix, null);
        }

        c3.drawBitmap(b2, 0f, 0f, null);
        return b3;
    }


    /**
     * 计算形状范围
     */
    private void calculateShapesRectF(List<BaseShape> allList, SerRectF totalRectF) {
        // Bitmap bounds come from the cache matrix's translate (indices 2 and 5) and scale (0 and
        // 4) entries, ignoring skew. For example, translate (100, 50) with scale 0.5 on 800 × 600
        // gives (100, 50, 500, 350). Other shapes use their path bounds.
        float maxX = 0f, maxY = 0f;
        float minX = 0f, minY = 0f;
        for (BaseShape curShape : allList) {
            if (curShape != null) {
                Log.e("tt", " UploadBitmap shape type = " + curShape.getClass().getSimpleName());
                if (curShape instanceof BitmapShape) {
                    BitmapShape bitmapShape = (BitmapShape) curShape;
                    float curRight = 0f;
                    float curBottom = 0f;
                    float[] matrixValues = new float[9];
                    if (bitmapShape.cacheBitmap != null) {
                        int bitmapWidth = bitmapShape.cacheBitmap.getWidth();
                        int bitmapHeight = bitmapShape.cacheBitmap.getHeight();
                        bitmapShape.cacheMatrix.getValues(matrixValues);
                        RectF bitmapShapeRects = new RectF(matrixValues[2],
                                matrixValues[5],
                                matrixValues[2] + bitmapWidth * matrixValues[0],
                                matrixValues[5] + bitmapHeight * matrixValues[4]);
                         curRight = matrixValues[2] + bitmapWidth * (1 - matrixValues[0]);
                         curBottom = matrixValues[5] + bitmapHeight * (1 - matrixValues[4]);
                        totalRectF.union(bitmapShapeRects);
                        Log.i("BitmapShapeFuck1", totalRectF.toString());
                    }
                    if (curRight > maxX && curRight > GlobalConstant.WIDTH) {
                        maxX = curRight;
                    }
                    if (curBottom > maxY) {
                        maxY = curBottom;
                    }
                    if (curRight < minX) {
                        minX = curRight;
                    }
                    if (curBottom < minY) {
                        minY = curBottom;
                    }
                } else {
                    if (curShape.mPath != null && curShape.mPath.pathPoints != null) {
                        SerRectF itRange = new SerRectF();
                        curShape.mPath.computeBounds(itRange, false);

                        if (curShape.dx > maxX && curShape.dx > GlobalConstant.WIDTH) {
                            maxX = curShape.dx;
                        }
                        if (curShape.dy > maxY) {
                            maxY = curShape.dy;
                        }
                        if (curShape.dx < minX) {
                            minX = curShape.dx;
                        }
                        if (curShape.dy < minY) {
                            minY = curShape.dy;
                        }
                        Log.i(TAG, itRange.toString());
                        totalRectF.union(itRange);
                    }
                }
            }
        }
    }


    public void clearShapes() {
        // The undo history is cleared globally. Drawing transparent in SRC mode replaces every
        // pixel, so the offscreen bitmap becomes fully clear, but the surface is not copied here.
        UndoRedoAction.clear();
        this.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        this.getShapeManager().clear();
    }


    /**
     * Both callbacks return false, so every roam and scale gesture is reported as not handled.
     */
    private class ScaleGestureListener implements OnGestureListener {
        private ScaleGestureListener() {
        }

        public boolean onRoaming(GestureManager detector) {
            return false;
        }

        public boolean onScale(GestureManager detector) {
            return false;
        }
    }
/**
 * Shapes that have neither a GL line nor a GL bitmap get their GL data rebuilt. The list is
 * fetched again on each pass.
 */
public void rebuildGLLine() {
        for (int i = 0; i < getAllList().size(); i++) {
                BaseShape shape = (BaseShape)getAllList().get(i);
                if (shape != null) {
                    if (shape != null && ((BaseShape)shape).glLine == null && ((BaseShape)shape).glBitmap == null) {
                        shape.rebuildGLLine();
                    }
                }
            }
        }

/**
 * Only the listed stroke and outline types are rebuilt, so bitmap shapes and other types keep
 * whatever GL data they have.
 */
public void rebuildGLLine(List<BaseShape> allList) {
        if (allList != null) {
                if (allList.size() > 0) {
        for (int i = 0; i < allList.size(); i++) {
                BaseShape shape = (BaseShape)allList.get(i);
                        if (shape != null && ((BaseShape)shape).glLine == null && ((BaseShape)shape).glBitmap == null && (shape instanceof NewCurv || shape instanceof IMarker || shape instanceof IMask || shape instanceof LineShape || shape instanceof Arrow || shape instanceof Rectangle || shape instanceof Oval || shape instanceof NewCurvHandWriting || shape instanceof TriangleShape)) {
                    shape.rebuildGLLine();
                        }
                }
            }
        }
    }

    /**
     * These setters switch the DrawManager's AI mode: shape recognition, text recognition or
     * auto-draw.
     */
    public void setAiShape(){
        this.mDrawManager.setAiShape();
    }

    public void setAiORC(){
        this.mDrawManager.setAiOCR();
    }

    public void setAiAutoDraw(){
        this.mDrawManager.setAiAutoDraw();
    }
    /**
     * The gesture-pinning state used by onTouchMulti. It resets to INIT on each down and to
     * DEFAULT on each up, cancel or outside event.
     */
    private final AtomicReference<RELAY> relay = new AtomicReference<>(RELAY.DEFAULT);

    /**
     * The edge point a gesture was pinned to. Later events of that gesture, and its final one, are
     * moved here.
     */
    private int lastRelayX = 0;
    private int lastRelayY = 0;

    private int prevStatus = EDIT_DRAW;
    private int status = EDIT_DRAW;
    private int sceneStatus = EDIT_SCENE_INVALID;
    /**
     * Field initializers run after the SurfaceView constructor, so getContext() is available. init
     * later assigns the same colour again.
     */
    private int strokeColor = ContextCompat.getColor(this.getContext(), Constant.AppConfig.DEFAULT_STROKE_COLOR);
    public float strokeSize = 3.0F;
    private int mWidth;
    private int mHeight;
    private static final int MARKER_ALPHA = 200;
    private static final int MASK_ALPHA = 125;

    public Object rebuildHillLock = new Object();
    private SerPaint strokePaint;
    private SerPaint markerPaint;
    private SerPaint maskPaint;
    /**
     * This factor multiplies stroke widths in setStrokeSize and resetScale. This class never
     * changes it from 1.0.
     */
    public float mScale = 1.0F;
    /**
     * A resource position is kept here; the other background setters store -1. The default is set
     * in the instance initializer.
     */
    private int mBgPosition;

    private int mBgColor ;
    private String mBgPath;

    /**
     * DEFAULT means outside a gesture and INIT means a gesture is not yet pinned. RELAY means the
     * current event was pinned, and INTERRUPT swallows events until the gesture ends.
     */
    enum RELAY {
        DEFAULT,
        INIT,
        RELAY,
        INTERRUPT,
    }

    /**
     * mBg is the current background and may be null, in which case getBgBitmap falls back.
     * mBgBitmap is the default built in init and rebuilt by changeCanvasWidthHeight.
     */
    private Bitmap mBg;
    private Bitmap mBgBitmap;
    /**
     * initDefCanvas replaces this with an unbound canvas; changeCanvasWidthHeight binds it to the
     * new default background.
     */
    private Canvas bgCanvas;

    private Document mSceneDocument;

    /**
     * The draw thread's handler. The DrawManager gets it, and surfaceChanged posts its resize work
     * to it.
     */
    private Handler h; // for drawManager
    /**
     * The eraser thread's handler, shared by the stroke and range erasers.
     */
    private Handler eraserHandler;
    public RangeEraserManagerKt rangeEraserManagerKt;

    /**
     * Draws into mBitmap, is recreated by each initDefCanvas, and is null until the surface is
     * first created.
     */
    private Canvas mCanvas;
    private Canvas mEraserCanvas;
    private GestureManager mGestureManager;
    public HillManagerSavingMemoryVersion mHillManager;

    private boolean isDraw = false;
    /**
     * Copies the offscreen bitmap to the surface again and again, with no pause, until isDraw is
     * cleared.
     */
    private Runnable drawRunnable = () -> {
        while (isDraw) {
            doDraw();
        }
    };
    /**
     * Created with the view, but started only in surfaceCreated and only when JNI framebuffer
     * drawing is off.
     */
    private Thread notJniDrawThread = new Thread(drawRunnable);
    private HandlerThread eraserThread = new HandlerThread("EraserThread", -10);
    private boolean alreadyTouch = false;

    {
        // This block runs before any constructor body, so the scale map, the offsets and the
        // default background position exist when init runs.
        mPageScaleInfoMap = new HashMap<>();
        glDx = 0;
        glDy = 0;
        dx = 0;
        dy = 0;
        mBgPosition = BackgroundDateUtil.getBackGroundIndex(Constant.AppConfig.DEFAULT_BACKGROUND);
    }
}
