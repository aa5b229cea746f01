package com.obnetec.umind.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.entity.UserAction;
import com.obnetec.umind.page_manager.OnCallBack;
import com.obnetec.umind.page_manager.PageAction;
import com.obnetec.umind.page_manager.PageManager;
import com.obnetec.umind.page_manager.PageManagerKit;
import com.obnetec.umind.shape.Arrow;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.CircleShape;
import com.obnetec.umind.shape.Cone3DShape;
import com.obnetec.umind.shape.Cubic3DShape;
import com.obnetec.umind.shape.Cylinder3DShape;
import com.obnetec.umind.shape.CylinderTruncated3DShape;
import com.obnetec.umind.shape.Dash;
import com.obnetec.umind.shape.DiamondShape;
import com.obnetec.umind.shape.FourFaceVol3DShape;
import com.obnetec.umind.shape.HalfSphere3DShape;
import com.obnetec.umind.shape.HexagonShape;
import com.obnetec.umind.shape.LineShape;
import com.obnetec.umind.shape.Marker;
import com.obnetec.umind.shape.Mask;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.shape.NewCurvHandWriting;
import com.obnetec.umind.shape.Oval;
import com.obnetec.umind.shape.ParallelogramsShape;
import com.obnetec.umind.shape.Rectangle;
import com.obnetec.umind.shape.RectangularPyramid3DShape;
import com.obnetec.umind.shape.SemiCircleShape;
import com.obnetec.umind.shape.Sphere3DShape;
import com.obnetec.umind.shape.TrapezoidalShape;
import com.obnetec.umind.shape.TriangleShape;
import com.obnetec.umind.shape.pressurebrush.PressureBrush;
import com.obnetec.umind.ui.page_menu.PagePresenter;
import com.tallavan.jnidrawfb.DrawFrameBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The board's jobs driven by touches on a Whiteboard in an activity; results read from the
 * board's bitmap and shape list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h300dp-land-mdpi")
public class WhiteboardTest {

    /** Contact sizes (size x 1000 classifies the pen): fine pen, thick pen, palm. */
    private static final float FINE = 0.005f;
    private static final float THICK = 0.025f;
    private static final float PALM = 0.5f;

    private ActivityController<Activity> controller;
    private Whiteboard board;
    private long downTime;

    @Before
    public void setUp() {
        GlobalConstant.WIDTH = 400;
        GlobalConstant.HEIGHT = 300;
        UserAction.shape = 0;
        PageManagerKit.INSTANCE.setPageManager(new PageManager());
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        GlobalConstant.toolView = new FrameLayout(activity);
        GlobalConstant.viewGroup = new FrameLayout(activity);
        // The annotation layer the activity lays over the board.
        OpenGLSurfaceView glView = new OpenGLSurfaceView(activity);
        Constant.OpenGLConstant.openGLSurfaceView = glView;
        Constant.OpenGLConstant.openGLRenderer = new OpenGLRenderer(activity, glView);
        board = new Whiteboard(activity);
        root.addView(board, new FrameLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        GlobalConstant.whiteboard = board;
        board.floatingsPos = ArrayList::new;
        shadowOf(Looper.getMainLooper()).idle();
        board.surfaceCreated(board.getHolder());
        settle();
    }

    @After
    public void tearDown() {
        board.surfaceDestroyed(board.getHolder());
        GlobalConstant.whiteboard = null;
        Constant.OpenGLConstant.openGLRenderer = null;
        Constant.OpenGLConstant.openGLSurfaceView = null;
        controller.pause().stop().destroy();
    }

    @Test
    public void penStrokesTakeTheirSettingsFromTheTouchSizeAndMode() {
        stroke(FINE, 40, 60, 360, 60);
        stroke(THICK, 40, 150, 360, 150);
        UserAction.shape = 13;
        stroke(FINE, 40, 240, 360, 240);
        UserAction.shape = 16;
        stroke(FINE, 40, 30, 100, 30);
        UserAction.shape = 15;
        stroke(FINE, 40, 200, 100, 200);
        UserAction.shape = 0;
        GlobalConstant.isPressure = true;
        stroke(FINE, 40, 270, 100, 270);
        GlobalConstant.isPressure = false;

        List<BaseShape> shapes = board.getAllList();
        assertEquals(6, shapes.size());
        assertTrue(shapes.get(3) instanceof Mask);
        assertTrue(shapes.get(4) instanceof NewCurvHandWriting);
        assertTrue(shapes.get(5) instanceof PressureBrush);
        assertTrue(shapes.get(0) instanceof NewCurv);
        assertTrue(shapes.get(2) instanceof Marker);
        // The thick pen's width is the thick pen setting, not the fine one.
        assertTrue(shapes.get(1).getCachePaint().getStrokeWidth() > shapes.get(0).getCachePaint().getStrokeWidth());
        int fine = shapes.get(0).getCachePaint().getColor();
        assertEquals(fine | 0xFF000000, board.getBitmap().getPixel(200, 60) | 0xFF000000);
        // The live stroke reached the display through the framebuffer.
        assertEquals(fine | 0xFF000000, DrawFrameBuffer.getPixel(200, 60) | 0xFF000000);
        // The marker is see-through: the background shows under it.
        assertTrue(Color.alpha(shapes.get(2).getCachePaint().getColor()) < 255);
        int bg = board.getBgBitmap().getPixel(200, 240);
        assertNotEquals(bg, board.getBitmap().getPixel(200, 240));
        assertNotEquals(shapes.get(2).getCachePaint().getColor() | 0xFF000000, board.getBitmap().getPixel(200, 240));
    }

    @Test
    public void eraserCutsStrokesRangeEraserRemovesEnclosedAndClearEmpties() {
        stroke(FINE, 40, 100, 360, 100);
        stroke(FINE, 40, 200, 120, 200);
        board.setStatus(Whiteboard.EDIT_ERASER);
        stroke(FINE, 200, 60, 200, 140);
        // The first stroke is cut in two where the eraser crossed it; the second is untouched.
        assertEquals(3, board.getAllList().size());
        assertEquals(board.getBgBitmap().getPixel(200, 100), board.getBitmap().getPixel(200, 100));

        board.setStatus(Whiteboard.EDIT_RANGE_ERASER);
        lasso(20, 170, 140, 230);
        assertEquals(2, board.getAllList().size());

        board.clear();
        assertTrue(board.getAllList().isEmpty());
    }

    @Test
    public void palmWhileDrawingErases() {
        stroke(FINE, 40, 100, 360, 100);
        stroke(PALM, 200, 60, 200, 140);
        assertEquals(2, board.getAllList().size());
    }

    @Test
    public void shapeCodesDrawTheirShapesByDrag() {
        board.setShape(2);
        stroke(FINE, 100, 100, 200, 180);
        assertTrue(board.getAllList().get(0) instanceof Rectangle);
        RectF range = board.getAllList().get(0).getRange();
        assertEquals(100f, Math.min(range.left, range.right), 3f);
        assertEquals(180f, Math.max(range.top, range.bottom), 3f);

        int[] codes = {1, 3, 6, 7, 9, 11, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
        Class<?>[] kinds = {LineShape.class, Oval.class, TriangleShape.class, DiamondShape.class, Arrow.class,
                Dash.class, HexagonShape.class, TrapezoidalShape.class, SemiCircleShape.class,
                ParallelogramsShape.class, CircleShape.class, Sphere3DShape.class, HalfSphere3DShape.class,
                Cylinder3DShape.class, CylinderTruncated3DShape.class, Cone3DShape.class,
                RectangularPyramid3DShape.class, FourFaceVol3DShape.class, Cubic3DShape.class};
        for (int i = 0; i < codes.length; i++) {
            board.setShape(codes[i]);
            stroke(FINE, 100, 100, 200, 180);
            List<BaseShape> shapes = board.getAllList();
            assertEquals(i + 2, shapes.size());
            assertEquals(kinds[i], shapes.get(i + 1).getClass());
        }
    }

    @Test
    public void undoAndRedoAcrossStrokesAndAnErase() {
        stroke(FINE, 40, 100, 360, 100);
        stroke(FINE, 40, 200, 360, 200);
        board.setStatus(Whiteboard.EDIT_ERASER);
        stroke(FINE, 200, 60, 200, 240);
        assertEquals(4, board.getAllList().size());

        board.undo();
        assertEquals(2, board.getAllList().size());
        board.undo();
        assertEquals(1, board.getAllList().size());
        board.redo();
        assertEquals(2, board.getAllList().size());
        board.redo();
        assertEquals(4, board.getAllList().size());
    }

    @Test
    public void undoToAnEmptyBoardLeavesNothingForTheEraserToBringBack() {
        stroke(FINE, 40, 100, 360, 100);
        board.undo();
        assertTrue(board.getAllList().isEmpty());
        board.setStatus(Whiteboard.EDIT_ERASER);
        stroke(FINE, 200, 60, 200, 140);
        assertTrue(board.getAllList().isEmpty());
    }

    @Test
    public void pinchZoomsAndRoamsTheBoardAndClosingTakesItBack() {
        stroke(FINE, 150, 150, 250, 150);
        RectF before = new RectF(board.getAllList().get(0).getRange());
        board.setStatus(Whiteboard.EDIT_ROAMING);
        pinch(150, 150, 250, 150, 100, 150, 300, 150);
        RectF zoomed = board.getAllList().get(0).getRange();
        assertEquals(2f, board.mZoomAndRoamManagerMulti.totalScale, 0.01f);
        assertEquals(before.width() * 2, zoomed.width(), 2f);

        board.mZoomAndRoamManagerMulti.closeZoomAndRoam();
        RectF back = board.getAllList().get(0).getRange();
        assertEquals(1f, board.mZoomAndRoamManagerMulti.totalScale, 0.001f);
        assertEquals(before.left, back.left, 1f);
        assertEquals(before.right, back.right, 1f);
    }

    @Test
    public void pagesKeepTheirShapesHistoryAndZoom() {
        stroke(FINE, 40, 100, 360, 100);
        stroke(FINE, 40, 200, 360, 200);
        board.mZoomAndRoamManagerMulti.totalScale = 1.5f;
        int[] reported = new int[2];
        OnCallBack callBack = (index, count) -> {
            reported[0] = index;
            reported[1] = count;
        };

        PageManagerKit.INSTANCE.onNewPage(board, callBack);
        assertEquals(2, reported[0]);
        assertEquals(2, reported[1]);
        assertTrue(board.getAllList().isEmpty());
        assertEquals(1f, board.mZoomAndRoamManagerMulti.totalScale, 0.001f);
        stroke(FINE, 40, 150, 360, 150);
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        board.setBbBitmap(red, Color.RED);

        PageManagerKit.INSTANCE.onSwitchPage(board, new PageAction.PrevPage(), callBack);
        assertEquals(1, reported[0]);
        assertEquals(2, board.getAllList().size());
        assertEquals(1.5f, board.mZoomAndRoamManagerMulti.totalScale, 0.001f);
        assertNotEquals(Color.RED, board.getBgBitmap().getPixel(5, 5));
        board.undo();
        assertEquals(1, board.getAllList().size());

        PageManagerKit.INSTANCE.onSwitchPage(board, new PageAction.SelectPage(2), callBack);
        assertEquals(2, reported[0]);
        assertEquals(1, board.getAllList().size());
        assertEquals(Color.RED, board.getBgBitmap().getPixel(5, 5));
    }

    @Test
    public void backgroundColourAndColourPick() {
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        board.setBbBitmap(red, Color.RED);
        board.invalidate_();
        assertEquals(Color.RED, board.getBitmap().getPixel(10, 10));
        assertEquals(Color.RED, board.getBgColor());

        stroke(THICK, 40, 100, 360, 100);
        int[] picked = new int[2];
        board.mColorPickupManager.setColorChangeListener(color -> {
            picked[0] = color;
            return kotlin.Unit.INSTANCE;
        });
        board.setStatus(Whiteboard.EDIT_BACKGROUND_COLOR);
        stroke(FINE, 10, 10, 10, 10);
        assertEquals(Color.RED, picked[0]);
        stroke(FINE, 200, 100, 200, 100);
        // The colour shown there: the stroke over the red background.
        assertEquals(board.getBitmap().getPixel(200, 100), picked[0]);
        assertNotEquals(Color.RED, picked[0]);
    }

    @Test
    public void savedBoardReloadsWithEqualShapes() throws Exception {
        stroke(FINE, 40, 100, 360, 100);
        board.setShape(2);
        stroke(FINE, 100, 150, 200, 250);
        RectF strokeRange = new RectF(board.getAllList().get(0).getRange());
        RectF rectRange = new RectF(board.getAllList().get(1).getRange());

        // Saved as a .dzd holds it: the pages' shape lists by position, Java-serialized.
        PagePresenter presenter = new PagePresenter();
        PageManagerKit.INSTANCE.getPagePresenter(presenter);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(presenter.getCacheDataList());
        }
        board.clear();
        HashMap<Integer, ArrayList<BaseShape>> model;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            model = (HashMap<Integer, ArrayList<BaseShape>>) in.readObject();
        }
        board.resetScale(1);
        board.reDraw(model.get(0));
        PageManagerKit.INSTANCE.setPage(board, model);
        settle();

        List<BaseShape> shapes = board.getAllList();
        assertEquals(2, shapes.size());
        assertTrue(shapes.get(0) instanceof NewCurv);
        assertTrue(shapes.get(1) instanceof Rectangle);
        assertEquals(strokeRange.left, shapes.get(0).getRange().left, 2f);
        assertEquals(strokeRange.right, shapes.get(0).getRange().right, 2f);
        assertEquals(rectRange.bottom, shapes.get(1).getRange().bottom, 2f);
        assertNotEquals(board.getBgBitmap().getPixel(200, 100), board.getBitmap().getPixel(200, 100));
        assertEquals(1, PageManagerKit.INSTANCE.getPageManager().getPageCount());
    }

    @Test
    public void secondFingerStrokeIsKeptUnderItsPointerId() {
        long t = SystemClock.uptimeMillis();
        downTime = t;
        float[][] down = {{40, 100}};
        send(MotionEvent.ACTION_DOWN, new int[]{0}, down, FINE);
        // The second finger gets pointer id 3 at action index 1.
        float[][] two = {{40, 100}, {40, 200}};
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[]{0, 3}, two, FINE);
        for (int x = 60; x <= 360; x += 20) {
            send(MotionEvent.ACTION_MOVE, new int[]{0, 3}, new float[][]{{x, 100}, {x, 200}}, FINE);
        }
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[]{0, 3},
                new float[][]{{360, 100}, {360, 200}}, FINE);
        send(MotionEvent.ACTION_UP, new int[]{0}, new float[][]{{360, 100}}, FINE);
        settle();
        assertEquals(2, board.getAllList().size());
        assertNotEquals(board.getBgBitmap().getPixel(200, 200), board.getBitmap().getPixel(200, 200));
    }

    @Test
    public void strokesStopAtFloatingWindowsAndNullWindowRectsAreSkipped() {
        board.floatingsPos = () -> {
            ArrayList<Rect> rects = new ArrayList<>();
            rects.add(null);
            rects.add(new Rect(250, 50, 350, 150));
            return rects;
        };
        stroke(FINE, 40, 100, 360, 100);
        assertEquals(1, board.getAllList().size());
        assertEquals(board.getBgBitmap().getPixel(300, 100), board.getBitmap().getPixel(300, 100));
        assertNotEquals(board.getBgBitmap().getPixel(200, 100), board.getBitmap().getPixel(200, 100));
    }

    // ---------------------------------------------------------------------------------------

    private void stroke(float size, float x0, float y0, float x1, float y1) {
        downTime = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(single(MotionEvent.ACTION_DOWN, x0, y0, size));
        for (int i = 1; i <= 10; i++) {
            board.dispatchTouchEvent(single(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, size));
        }
        board.dispatchTouchEvent(single(MotionEvent.ACTION_UP, x1, y1, size));
        settle();
    }

    private void lasso(float l, float t, float r, float b) {
        float[][] pts = {{l, t}, {r, t}, {r, b}, {l, b}, {l, t + 1}};
        downTime = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(single(MotionEvent.ACTION_DOWN, pts[0][0], pts[0][1], FINE));
        for (int i = 1; i < pts.length - 1; i++) {
            board.dispatchTouchEvent(single(MotionEvent.ACTION_MOVE, pts[i][0], pts[i][1], FINE));
        }
        board.dispatchTouchEvent(single(MotionEvent.ACTION_UP, pts[4][0], pts[4][1], FINE));
        settle();
    }

    private void pinch(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, new int[]{0}, new float[][]{{ax, ay}}, FINE);
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[]{0, 1},
                new float[][]{{ax, ay}, {bx, by}}, FINE);
        for (int i = 1; i <= 4; i++) {
            send(MotionEvent.ACTION_MOVE, new int[]{0, 1}, new float[][]{
                    {ax + (cx - ax) * i / 4, ay + (cy - ay) * i / 4}, {bx + (dx - bx) * i / 4, by + (dy - by) * i / 4}}, FINE);
        }
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[]{0, 1},
                new float[][]{{cx, cy}, {dx, dy}}, FINE);
        send(MotionEvent.ACTION_UP, new int[]{0}, new float[][]{{cx, cy}}, FINE);
        settle();
        // Input right after a zoom lift is swallowed; the next gesture comes later.
        board.mZoomAndRoamManagerMulti.lastUpTime = 0;
    }

    private MotionEvent single(int action, float x, float y, float size) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 1f, size, 0, 1f, 1f, 0, 0);
    }

    private void send(int action, int[] ids, float[][] xy, float size) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1f;
            coords[i].size = size;
        }
        board.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, ids.length, props,
                coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /** Runs what the touches posted to the draw and eraser threads and the main thread. */
    private void settle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(board.mDrawManager.h.getLooper()).idle();
            if (board.eraserManagerKt.getEraserHandler() != null) {
                shadowOf(board.eraserManagerKt.getEraserHandler().getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
