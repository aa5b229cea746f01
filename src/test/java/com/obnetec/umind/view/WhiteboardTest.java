package com.obnetec.umind.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.entity.UserAction;
import com.obnetec.umind.page_manager.PageManager;
import com.obnetec.umind.page_manager.PageManagerKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Faults under the board's jobs, driven by touches on a Whiteboard in an activity: undo to an
 * empty board, a second finger's stroke, strokes meeting floating windows. The jobs themselves
 * run from the app's start in BoardJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h300dp-land-mdpi")
public class WhiteboardTest {

    /** Contact size of a fine pen (size x 1000 classifies the pen). */
    private static final float FINE = 0.005f;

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
    public void undoToAnEmptyBoardLeavesNothingForTheEraserToBringBack() {
        stroke(FINE, 40, 100, 360, 100);
        board.undo();
        assertTrue(board.getAllList().isEmpty());
        board.setStatus(Whiteboard.EDIT_ERASER);
        stroke(FINE, 200, 60, 200, 140);
        assertTrue(board.getAllList().isEmpty());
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
