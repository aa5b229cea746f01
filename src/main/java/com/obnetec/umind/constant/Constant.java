/*
 * Central constants and shared static state for the app, split into nested holder classes. Paths
 * come from the app cache directory, and server URL templates come from server(). There are also
 * key strings, file-browser, shape and action codes, and live UI references kept in
 * GlobalConstant. Static fields initialise in textual order when the class is first loaded. So
 * APP_DATA_PATH, UPLOAD_PHOTO, the upload URLs and isInteractiveFlatPanel are each computed once
 * at that moment. Reassigning one non-final field later does not rebuild any field derived from
 * it.
 */
package com.obnetec.umind.constant;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.obnetec.umind.App;
import com.obnetec.umind.MainActivity;
import com.obnetec.umind.R;
import com.obnetec.umind.view.OpenGLRenderer;
import com.obnetec.umind.view.OpenGLSurfaceView;
import com.obnetec.umind.view.Whiteboard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Constant {
    public static boolean debug;

    public static final String APP_ROOT_PATH = "/mnt/sdcard";// 应用根目录
    public static final String APP_BASE = "Umind"; // 应用目录
    /**
     * Ends with a separator, so the paths below append a bare folder name, giving
     * <cacheDir>/Umind/scene and similar.
     */
    public static final String APP_DATA_PATH = Utils.getApp().getCacheDir().getPath() + File.separator + APP_BASE + File.separator;// 应用目录
    public static final String SCENE_PATH = APP_DATA_PATH + "scene";
    public static final String CACHE_PATH = APP_DATA_PATH + "cache";
    public static final String AI_TESS_DATA_PATH = APP_DATA_PATH + "tessdata";
    public static final String Model_3D_DATA_PATH = APP_DATA_PATH + "models3d";
    public static final String LOG_DATA_PATH = APP_DATA_PATH + "LogData";//  异常日志
    public static final String SCENE_CONFIG_NAME = "config.xml";
    /**
     * A String.format template whose single %s takes the scene id.
     */
    public static final String NETWORK_SCENE_INFO = "http://api.scene.example/client/scene_detail?id=%s";
    /**
     * The single %s takes the page number; the page size and resolution are fixed inside the
     * string.
     */
    public static final String NETWORK_SCENE_LIST = "http://api.scene.example/client/scene_list?page=%s&pageSize=50&resolution=1920x1080";
    /**
     * Resolved once during class loading, from the system property or the fallback. It must stay
     * above UPLOAD_URL and UPLOAD_EXCEPTION, which read it while initialising. Assigning it later
     * leaves those two strings unchanged.
     */
    public static String UPLOAD_PHOTO = server();
    /**
     * The %s takes the device MAC.
     */
    public static String UPLOAD_URL = "http://" + UPLOAD_PHOTO + "/upload?mac=%s&appName=UMind";
    /**
     * The first %s takes the MAC and the second the file ids, in that order.
     */
    public static String UPLOAD_EXCEPTION= "http://" + UPLOAD_PHOTO + "/show-file?mac=%s&fileids=%s";
    public static String UPLOAD_FROM_NAME = "ApiUploadFrom[uploadfile]";

    /**
     * The server setting: the system property umind.server (host:port) points the app's servers at
     * another host; null without it.
     */
    public static String serverSetting() {
        return System.getProperty("umind.server");
    }

    /** host:port of the app's server: the server setting, else the upload server. */
    public static String server() {
        // Only a null setting triggers the fallback; any other value of the property is used as
        // given.
        String setting = serverSetting();
        return setting != null ? setting : "203.0.113.10:6552";
    }
    public static String DEFAULT_PATH = "/storage/emulated/0";
    public static final String BACK_GROUND_CACHE_PATH = APP_DATA_PATH + "background";
    public static final String AUTO_DRAW_RES_CACHE_PATH = APP_DATA_PATH + "autoDrawResData";
    /**
     * The string values, not the field names, are the keys callers share. Editing a value makes
     * every caller use a different key.
     */
    public static String DEFAULT_SAVE_PATH = "default_save_path";//保存路径
    public static String TAG_REDRAW_FILEPATH = "evg_filepath";
    public static String TAG_REDRAW_FILENAME = "evg_filename";
    public static String BACKGROUND_POSITION = "background_position";
    public static String PEN_STYLE_POSITION = "pen_style_position";
    public static String STROKE_SIZE = "stroke_size";
    public static String COLOR_POSITION = "color_position";
    public static String TOOL_POSITION_SET = "tool_position_set";
    public static String SHAPE = "shape";
    public static String THRESHOLD = "THRESHOLD";
    public static String ISSAVED = "isSaved";
    public static String RECLICK_SELECTOR = "RECLICK_SELECTOR";
    public static String WRITE_WHILE_ERASE = "WriteWhileErase";
    public static String FINGER_SELECT = "fingerSelect";
    public static String MISTOUCH_SELECT = "mistouchSelect";
    public static String ISSSL = "isssl";

    public static String ISSIGNED = "isSigned";
    public static final String SELECT_BG_RES = "select_bg_res";
    public static final String SELECT_LAST_RESTORE = "select_last_restore";
    public static final String SELECT_BG_TAB = "select_bg_tab";
    public static final String SELECT_BG_COLOR_RES = "select_bg_color_res";
    public static final String SELECT_BG_COLOR = "select_bg_color";
    public static final String SELECT_BG_IMAGE_RES = "select_bg_image_res";
    public static final String SELECT_BG_SHAPE_RES = "select_bg_shape_res";
    public static final String SELECT_BG_IMAGE_PATH = "select_bg_image_path";
    public static final String COLOR_PALETTE_POSITION_X = "color_palette_position_x";
    public static final String COLOR_PALETTE_POSITION_Y = "color_palette_position_y";

    public static String PACKAGE_WHITEBOARD = "com.obnetec.umind";
    public static String PACKAGE_VIP = "com.obnetec.vip";
    public static String PACKAGE_MEET = "meet.house.keeper";

    public static String ACTION_NOTIFICATION_CENTER_SHOW = "com.android.systemui.action.NOTIFICATION_CENTER_SHOW";
    public static String ACTION_NOTIFICATION_CENTER_HIDE = "com.android.systemui.action.NOTIFICATION_CENTER_HIDE";

    public static int TYPE_LOCAL = 0;//本地
    public static int TYPE_USB = 1;

    public static int PAINT_WEIGHT_TYPE_OF_PEN = 0;
    public static int PAINT_WEIGHT_TYPE_OF_GRAPHICS = 1;


    public static int CLIENT = 0;
    public static final int PUBLIC_VERSION = 0;

    public static final int PAGE_MAX = 20;

    /**
     * Callers compare these codes for equality, so each must stay distinct; the sequence 0–6 is
     * followed by 100 and 110.
     */
    public final static int FILEBROWSER_SAVE = 0, FILEBROWSER_OPEN = 1, FILEBROWSER_INSERT = 2,
            FILEBROWSER_EXPORT = 3, FILEBROWSER_EXPORT_PDF = 4, FILEBROWSER_INSERT_PDF = 5, FILEBROWSER_INSERT_IMAGE_VIDEO = 6,
            FILEBROWSER_SAVE_CLOUD = 100, FILEBROWSER_SAVE_EMAIL = 110;

    public static String ACTION_CUT = "com.obnetec.umind.cut";
    public static int FILE = 0, FOLDER = 1, DZD = 2, PDF = 3, IMAGE_OR_VIDEO = 4;
    /**
     * PASS is 0 and sits between START (1) and END (2), so the numeric order does not follow the
     * declaration order.
     */
    public static int START = 1, PASS = 0, END = 2;
    public static int MAX_IMAGE_NUMBER = 9;


    public static float JUDGE_AREA_INTERACTIVE_FLAT_PANEL = 100f;
    public static String MODEL_NAME_INTERACTIVE_FLAT_PANEL = "Interactive Flat Panel";

    /**
     * A case-sensitive substring test on Build.MODEL, run once at class load.
     */
    public static boolean isInteractiveFlatPanel = Build.MODEL.contains(MODEL_NAME_INTERACTIVE_FLAT_PANEL);

    public static float JUDGE_AREA_881 = 10f;

    /**
     * Starts at the flat-panel value, 100f, whatever isInteractiveFlatPanel is. The value is
     * copied, so changing JUDGE_AREA_INTERACTIVE_FLAT_PANEL afterwards does not change JUDGE_AREA.
     */
    public static float JUDGE_AREA = JUDGE_AREA_INTERACTIVE_FLAT_PANEL;

    public static boolean isDevelopmentUi;

    public static final int MAX_TOUCH_POINT = 40;

    public static final class OpenFileConstant {
        public static String FILE_ACTION = "com.dorrivan.action.OPEN_FILE_PICKER";
        public static String FILE_PACKAGE = "com.dorrivan.file";
        /**
         * The leading dot makes this a class name relative to FILE_PACKAGE, unlike the fully
         * qualified CLS_UCUT.
         */
        public static String FILE_CLASS = ".ExplorerActivity";

    }

    public static final class OpenUcutConstant {
        public static String PKG_UCUT = "com.dorrivan.ucut";
        public static String CLS_UCUT = "com.dorrivan.ucut.MainCutActivity";
    }

    /**
     * Prefers the app-specific external files directory. It falls back to the shared external
     * storage root only when getExternalFilesDir returns null. The fallback path is read before
     * that check, on every call.
     */
    public static String getPath() {
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File externalCacheDir = App.getInstance().getExternalFilesDir(null);
        if (externalCacheDir != null) {
            return externalCacheDir.getAbsolutePath();
        }
        return internalPath;
    }

    /**
     * Static references to the activity and live views, which keep those objects reachable until
     * they are reset. width/height hold the current canvas size and targetWidth/targetHeight the
     * size compared against it.
     */
    public static final class GlobalConstant {
        public static List<View> viewList = new ArrayList<>();
        public static View viewGroup;
        public static ViewGroup toolView;
        public static int width = 3840;
        public static int height = 2160;
        public static int WIDTH = 3840;
        public static int HEIGHT = 2160;
        public static FrameLayout flFormContainer = null;
        public static MainActivity mainActivity = null;
        public static Whiteboard whiteboard = null;
        public static TextView thresholdText = null;
        public static ViewGroup triangularView = null;
        public static ViewGroup compassesDrawView = null;
        public static ViewGroup rulerView = null;
        public static ViewGroup protractorView = null;

        public static int targetWidth = 3840;

        public static int targetHeight = 2160;

        public static boolean checkWriteWhileErase = true;
        public static boolean fingerSelect = false;

        public static boolean isMistoucch = false;
        public static boolean isPressure = false;
        public static boolean isMultiWindowLeft = true;

        public static boolean isAiDraw = false;

        /**
         * True when either dimension differs. At the defaults, 3840 by 2160 against 3840 by 2160,
         * it is false.
         */
        public static boolean isCanvasChange() {
            return width != targetWidth || height != targetHeight;
        }

        /**
         * A signed difference. Example: width 3840 and targetWidth 1920 give 1920, and the reverse
         * gives -1920.
         */
        public static int getOffsetX() {
            return width - targetWidth;
        }

        public static int getOffsetY() {
            return height - targetHeight;
        }

        /**
         * 手动将资源置空
         */
        public static void close() {
            // Only toolView, flFormContainer, mainActivity, whiteboard, thresholdText and viewList
            // are reset. The other static views and the flags keep their values.
            toolView = null;
            flFormContainer = null;
            mainActivity = null;
            whiteboard = null;
            thresholdText = null;
            if (!viewList.isEmpty()) {
                viewList.clear();
            }
        }
    }

    public static final class EraseActionStat {
        public static long groupID;
        public static long eraseID;
        public static long eraseTimes;
    }

    //图形
    public static final class SHAP {
        /**
         * Codes are not contiguous: 5 and 8 are unassigned here, and PEN_AI is 36. Any new code
         * must avoid every existing value.
         */
        public static final int CURV = 0; //曲线
        public static final int LINE = 1; //直线
        public static final int RECT = 2; //矩形
        public static final int OVAL = 3; //椭圆

        public static final int ERASER = 4; //橡皮擦
        public static final int TRIANGLE = 6; //三角形
        public static final int DIAMOND = 7; //菱形

        public static final int PEN_AI = 36; //笔迹
        public static final int ARROW = 9; //箭头
        public static final int RANGE_ERASER = 10; //范围遮挡的橡皮擦

        public static final int PHOTO = 12;
        public static final int DASH = 11; //虚线
        public static final int MARKER = 13; //重点笔

        public static final int SELECT = 14; //选择

        public static final int HAND_WRITING = 15;

        public static final int MASK = 16; //遮罩橡皮擦

        public static final int HEXAGON = 17; //六边形
        public static final int TRAPEZOIDAL = 18; //梯型
        public static final int SEMICIRCLE = 19; //半圆
        public static final int PARALLELOGRAMS = 20; //平行四边形
        public static final int CIRCLE = 21; //圆

        public static final int SPHERE = 22; //球体
        public static final int HALF_SPHERE = 23; //半球
        public static final int CYLINDER = 24; //圆柱体

        public static final int CIRCULAR_TRUNCATED_CONE = 25; //圆台
        public static final int CONE = 26; //圆锥
        public static final int RECTANGULAR_PYRAMID = 27; //四棱锥
        public static final int FOUR_FACE_VOL = 28; //四面体
        public static final int CUBIC = 29; //立方体


    }

    //操作 用户操作
    public static final class USERACTION {
        /**
         * Each code is an offset from ACTION_SHAP, giving SHAP 0, IMAGE 1, TEXT 2, RULE 3, CF 4,
         * ERASER 5 and SELECT 6. Changing ACTION_SHAP shifts them all.
         */
        public static final int ACTION_SHAP = 0; //画图形
        public static final int ACTION_TEXT = ACTION_SHAP + 2; //添加文本
        public static final int ACTION_RULE = ACTION_SHAP + 3; //添加尺子
        public static final int ACTION_IMAGE = ACTION_SHAP + 1; //添加图片
        public static final int ACTION_CF = ACTION_SHAP + 4; //添加按键 查找
        public static final int ACTION_ERASER = ACTION_SHAP + 5; //橡皮擦类型
        public static final int ACTION_SELECT = ACTION_SHAP + 6; //选择类型
    }

    public static final class AppConfig {
        public static final int DEFAULT_STROKE_SIZE = 3;
        public static final float DRAW_IMAGE_MAX_SCALE = 0.75f;
        /**
         * These hold resource ids, not ARGB colours. They must be resolved through Resources
         * before drawing.
         */
        public static final int DEFAULT_STROKE_COLOR = R.color.pen_8;
        public static final int DEFAULT_BACKGROUND = R.color.bg_14;
    }

    public static final class OpenGLConstant {
        public static float glScale = 2.0f;
        public static OpenGLSurfaceView openGLSurfaceView;
        public static OpenGLRenderer openGLRenderer;
    }

}
