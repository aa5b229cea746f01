package com.obnetec.umind.ui.file_browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnetec.umind.R;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.entity.UserAction;
import com.obnetec.umind.page_manager.PageManager;
import com.obnetec.umind.page_manager.PageManagerKit;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.ui.page_menu.PagePresenter;
import com.obnetec.umind.util.SharedPreferencesUtil;
import com.obnetec.umind.view.Whiteboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Rules of FileBrowserView that no menu of the main screen reaches: a failed save, the quiet save's
 * notices and the browser's own open mode, with files in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h300dp-land-mdpi", shadows = com.obnetec.whiteboard.ui.PdfDocumentHost.class)
public class FileBrowserJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<Activity> controller;
    private Whiteboard board;
    private FileBrowserView view;
    private final Listener listener = new Listener();
    private final ArrayList<String> saved = new ArrayList<>();

    /** Fills the pages for saving and keeps what an open hands back, as the board's activity does. */
    static class Listener implements FileBrowserView.OnFileBrowserViewListener {
        HashMap<Integer, ArrayList<BaseShape>> opened;
        boolean failSave;

        public void onCameraClick() {}
        public void onOpenSuccess(HashMap<Integer, ArrayList<BaseShape>> map) { opened = map; }
        public PagePresenter onSaveClick(String fileName) {
            if (failSave) throw new IllegalStateException("no pages");
            PagePresenter presenter = new PagePresenter();
            PageManagerKit.INSTANCE.getPagePresenter(presenter);
            return presenter;
        }
        public void onOpenClick() {}
        public void onInsertClick(String filePath) {}
        public void exitWhiteboard() {}
        public void onExportClick(String path, String title) {}
        public PagePresenter onExportPdfClick(String path) { return onSaveClick(path); }
        public void onInsertVideoClick(String path) {}
        public void onInsertImagerClick(String path) {}
        public void onInsertPdfClick(String filePath) {}
    }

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
        board = new Whiteboard(activity);
        root.addView(board, new FrameLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        GlobalConstant.whiteboard = board;
        board.floatingsPos = ArrayList::new;
        shadowOf(Looper.getMainLooper()).idle();
        board.surfaceCreated(board.getHolder());
        settle();
        view = new FileBrowserView(activity);
    }

    @After
    public void tearDown() {
        board.surfaceDestroyed(board.getHolder());
        GlobalConstant.whiteboard = null;
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedSaveClosesItsProgressAndAQuietSaveLeavesLaterNoticesOn() {
        listener.failSave = true;
        view.saveDZDFile(listener, tmp.getRoot().getPath(), "board", saved::add);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertTrue(saved.isEmpty());

        // A save without notice (the cloud upload's) leaves the next save's notice on.
        listener.failSave = false;
        String dir = tmp.getRoot().getPath();
        view.savePDFFileWithoutProgress(listener, dir, "quiet", saved::add);
        waitFor(() -> saved.size() == 1);
        assertEquals(0, ShadowToast.shownToastCount());
        view.saveDZDFile(listener, dir, "board", saved::add);
        waitFor(() -> saved.size() == 2);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void boardChosenInTheOpenBrowserOpens() throws Exception {
        stroke(40, 100, 360, 100);
        File dir = tmp.newFolder("boards");
        view.saveDZDFile(listener, dir.getPath(), "big", saved::add);
        waitFor(() -> saved.size() == 1);
        SharedPreferencesUtil.put(controller.get(), Constant.DEFAULT_SAVE_PATH, dir.getPath());

        view.show(board, 1, false, listener);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        RecyclerView list = content.findViewById(R.id.pop_fb_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(list, names(list).indexOf("big.dzd"));
        assertEquals("big", ((TextView) content.findViewById(R.id.pop_fb_fileName)).getText().toString());
        content.findViewById(R.id.pop_fb_confirm).performClick();
        waitFor(() -> listener.opened != null);
        assertEquals(1, listener.opened.size());
        assertEquals(2, listener.opened.get(0).size());
    }

    private static ArrayList<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        ArrayList<String> names = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(((TextView) holder.itemView.findViewById(R.id.adp_fb_filename_thumbnail)).getText().toString());
        }
        return names;
    }

    private static void click(RecyclerView list, int position) {
        names(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    private long downTime;

    private void stroke(float x0, float y0, float x1, float y1) {
        downTime = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++) {
            board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
        settle();
    }

    private MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 1f, 0.005f, 0, 1f, 1f, 0, 0);
    }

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
