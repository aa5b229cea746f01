/*
 * Static bitmap helpers used across the app: capturing a window, blurring, converting between
 * bitmaps and bytes, sample-decoding files to a target size, loading through Glide, and scaling.
 * byteArrayToBitmap writes numbered JPEGs into FileUtil's cache directory, the same directory
 * FileBrowserModel reads when saving and rebuilds when opening a document. The createJin* methods
 * build a full-board bitmap by drawing the on-screen tool views from GlobalConstant at their
 * screen positions, so the result lines up with the board when the bitmap's origin matches the
 * screen's.
 */
package com.obnetec.umind.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.obnetec.umind.App;
import com.obnetec.umind.constant.Constant.GlobalConstant;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class BitmapUtil {


    /**
     * 获取Activity的快照
     */
    public static WeakReference<Bitmap> takeIndexActivity(Activity at) {
        // Uses the decor view's drawing cache and crops it to the display size from the origin.
        // The drawing cache is destroyed once the crop is made.
        View view = at.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Rect frame = new Rect();
        at.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int widths = at.getWindowManager().getDefaultDisplay().getWidth();
        int height = at.getWindowManager().getDefaultDisplay().getHeight();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, widths, height);
        // Only a weak reference is returned, so the caller must check get() for null before use.
        WeakReference<Bitmap> weak = new WeakReference<>(bitmap);
        view.destroyDrawingCache();
        return weak;
    }

    /**
     * 模糊背景
     */
    public static Bitmap blurBitmap(Bitmap sentBitmap) {
        // The output is a fresh ARGB_8888 bitmap of the same size as the input.
        Bitmap bitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(App.getContext());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, sentBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        theIntrinsic.setRadius(25.f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmap);
        // The input is recycled here, so the caller must not use sentBitmap after this call.
        sentBitmap.recycle();
        rs.destroy();
        return bitmap;
    }
	
	public static byte[] getBytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // Closing the buffered stream flushes it into baos before the bytes are copied out.
        bos.close();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * 反序列化成bitmap
     *
     * @param buf buf是序列化后的byte数组
     */
    public static Bitmap deserializeBitmap(byte[] buf) {
        try {
            ByteArrayInputStream baos = new ByteArrayInputStream(buf);
            // decodeStream returns null for bytes it cannot decode, and that null is passed on to
            // the caller.
            Bitmap bitmap = BitmapFactory.decodeStream(baos);
            baos.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bite组装为图片并添加到缓存文件夹
     */
    public static void byteArrayToBitmap(byte[] byteArray, String fileName) throws IOException {
        Log.i("byteArrayToBitmap", "byteArray.size:" + byteArray.length);
        // Undecodable bytes are logged and skipped with no file written, so the numbering in the
        // cache directory can have gaps.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        if (bitmap == null) {
            Log.e("BitmapUtil", "位图转化发生错误1");
            return;
        }
        // The file is named "<fileName>.jpg" in the cache directory and overwrites any file of
        // that name, and openDZD passes "1", "2" and so on.
        File file = new File(FileUtil.getCachePath() + "/" + fileName + ".jpg");

        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        if (bitmap != null) {
            LogUtils.d("com.obnetec.umind.BitmapUtil", "byteArrayToBitmap() " + byteArray.length);
            // The image is re-encoded as JPEG at the highest quality, so the saved bytes can
            // differ from the input.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        } else {
            Log.e("BitmapUtil", "位图转化发生错误1");
        }
        bos.close();
        fos.close();
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * 读取SD卡中的图片，通过传递文件路径来进行读取
     *
     * @param pathName 图片路径
     */
    public static Bitmap decodeSampleBitMapFromFile(Context context, String pathName, float scale) {
        //参数设置
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, and the second pass decodes using the
        // sampling options built from them.
        options.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(pathName, options);
        // Example: a 4000x3000 image with scale 0.25 asks for 1000x750. The sample size comes out
        // as 2, and then dx = 4000/2/1000 = 2 and dy = 3000/2/750 = 2. With inDensity set to twice
        // the screen density, decoding halves the image again to 1000x750.
        int scaleWidth = (int) (options.outWidth * scale);
        LogUtil.e("insertImage", "outWidth->:" + options.outWidth + "||scaleWidth->:" + scaleWidth);
        int scaleHeight = (int) (options.outHeight * scale);
        LogUtil.e("insertImage", "outHeight->:" + options.outHeight + "||scaleHeight->:" + scaleHeight);
        Bitmap processBitMap = BitmapFactory.decodeFile(pathName, sampleBitmapOptions(context, options, scaleWidth, scaleHeight));
        return processBitMap;
    }

    //对Bitmap进行采样压缩
    private static BitmapFactory.Options sampleBitmapOptions(final Context context,
                                                             BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //此处通过传入的上下文获取屏幕密度
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        //获取到我们的inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        //计算压缩比
        int dx = options.outWidth / options.inSampleSize / Math.max(1, reqWidth);
        // Math.max(1, ...) keeps a zero requested size from dividing by zero. The larger ratio
        // then sets the density scaling.
        int dy = options.outHeight / options.inSampleSize / Math.max(1, reqHeight);
        int scale = dx <= dy ? dy : dx;
        options.inScaled = true;
        options.inDensity = scale * densityDpi;
        options.inTargetDensity = densityDpi;
        options.inJustDecodeBounds = false;//解码图片策略——获取图片。
        // RGB_565 uses two bytes per pixel but drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;//设置图片的格式为RGB565
        return options;
    }

    //计算inSampleSize
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the sample size only while both halved dimensions stay above the request.
        // Example: 4000x3000 for 1000x750 halves to 2000x1500 and stops at 2, because 1500/2 is
        // not above 750.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    /**
     * 根据原图的宽高获取需要显示的最小宽高
     */
    public static float mathMinScale(String pathName, int reqWidth, int reqHeight) {
        //参数设置
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(pathName, options);
        //分别判断宽和高应该的压缩比例
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            float xScale = (float) reqWidth / (float) options.outWidth;
            float yScale = (float) reqHeight / (float) options.outHeight;
            float minScale;
            //我们要保证压缩后图片宽高都小于目标宽高
            if (xScale < yScale) {
                minScale = xScale;
            } else {
                minScale = yScale;
            }
            return minScale;
        }
        return 1;
    }


    /**
     * 根据原图的宽高获取需要显示的最小宽高
     */
    public static float mathMinScale(Bitmap bitmap, int reqWidth, int reqHeight) {
        //分别判断宽和高应该的压缩比例
        if (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight) {
            float xScale = (float) reqWidth / (float) bitmap.getWidth();
            float yScale = (float) reqHeight / (float) bitmap.getHeight();
            float minScale;
            //我们要保证压缩后图片宽高都小于目标宽高
            if (xScale < yScale) {
                minScale = xScale;
            } else {
                minScale = yScale;
            }
            return minScale;
        }
        return 1;
    }

    /**
     * 加载图片生成Bitmap
     */
    public static Bitmap lodinBitmap(String path) {
        // Returns null for an empty path or a missing file.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return lodinBitmap(file);
    }

    public static Bitmap lodinBitmap(File path) {
        Bitmap bitmap = null;
        if (path != null && path.exists()) {

            try {
                // submit().get() blocks until Glide finishes, so this must run off the main
                // thread. A failed or interrupted load is logged and returns null.
                bitmap = Glide.with(App.getContext()).asBitmap().load(path).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 使用uri资源图片生成Bitmap
     */
    public static Bitmap lodinBitmap(Uri uri) {

        /**
         * 先执行清除cache
         */
        Glide.get(App.getContext()).clearDiskCache();
        if (uri == null) {
            return null;
        }
        try {
            return Glide.with(App.getContext()).asBitmap().load(uri).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clear(ClearListener clearListener) {
        // Memory is cleared on the calling thread and the disk cache on a worker thread. The
        // listener is then posted through the app handler, not called on the worker.
        Glide.get(App.getContext()).clearMemory();
        ThreadUtil.submitThread(() -> {
            Glide.get(App.getContext()).clearDiskCache();
            if (clearListener != null) {
                App.getHandler().post(() -> clearListener.onListenerFinish());
            }
        });
    }

    /**
     * 缩放成指定大小 位图
     */
    public static Bitmap scaleImage(Bitmap source, int target_width, int target_height) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the image is stretched to the exact target
        // size and its aspect ratio is not kept.
        float scaleWidth = ((float) target_width) / width;
        float scaleHeight = ((float) target_height) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        // The source is recycled when a new bitmap was made, so callers must only use the returned
        // bitmap.
        if (newBM != source && !source.isRecycled()) {
            source.recycle();
        }
        return newBM;
    }


    /**
     * 生成jin绘制背景
     */
    public static Bitmap createJinDrawBg() {
        // Draw order sets overlap: triangle, compasses, ruler and protractor first, then toolView,
        // then viewGroup, then the view list on top. toolView and viewGroup must not be null.
        Bitmap bitmap = Bitmap.createBitmap(GlobalConstant.WIDTH, GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (GlobalConstant.triangularView != null) {
            BitmapUtil.createBgToolsViews(GlobalConstant.triangularView, canvas);
        }
        if (GlobalConstant.compassesDrawView != null) {
            createBgToolsViews(GlobalConstant.compassesDrawView, canvas);
        }
        if (GlobalConstant.rulerView != null) {
            BitmapUtil.createBgToolsViews(GlobalConstant.rulerView, canvas);
        }
        if (GlobalConstant.protractorView != null) {
            BitmapUtil.createBgToolsViews(GlobalConstant.protractorView, canvas);
        }

        BitmapUtil.createBgToolsViews(GlobalConstant.toolView, canvas);

        if (GlobalConstant.viewGroup.getVisibility() == View.VISIBLE) {
            BitmapUtil.createBgToolsViews(GlobalConstant.viewGroup, canvas);
        }

        BitmapUtil.createViewListBg(canvas);
        return bitmap;
    }

    /**
     * 六面尺橡皮生成背景图
     */
    public static Bitmap createJinEraserBg(Bitmap lastBg) {
        Bitmap bitmap = Bitmap.createBitmap(GlobalConstant.WIDTH, GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Starts from a copy of the previous background and adds only toolView, viewGroup and the
        // view list on top.
        canvas.drawBitmap(lastBg, 0, 0, null);
        BitmapUtil.createBgToolsViews(GlobalConstant.toolView, canvas);
        if (GlobalConstant.viewGroup.getVisibility() == View.VISIBLE) {
            BitmapUtil.createBgToolsViews(GlobalConstant.viewGroup, canvas);
        }

        BitmapUtil.createViewListBg(canvas);

        return bitmap;
    }

    private static void createViewListBg(Canvas canvas) {
        List<View> viewList = GlobalConstant.viewList;
        // Only views that are visible are drawn, in list order.
        if (viewList.isEmpty()) return;
        for (View view : viewList) {
            if (view.getVisibility() == View.VISIBLE) {
                BitmapUtil.createBgToolsViews(view, canvas);
            }
        }
    }

    private static void createBgToolsViews(View viewGroup, Canvas canvas) {
        // 获取View相对于屏幕的坐标
        int[] location = new int[2];
        // Shifting by the view's screen coordinates places it at its on-screen position, which
        // assumes the bitmap's origin is the screen's top-left corner.
        viewGroup.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // Views that are hidden or have no size yet are logged and left out.
        if (viewGroup.getVisibility() != View.VISIBLE || viewGroup.getWidth() <= 0 || viewGroup.getHeight() <= 0) {
            // 记录坐标和尺寸以供调试
            Log.w("BitmapUtil", "Skipping drawing for view: " + viewGroup.getClass().getSimpleName() +
                    ", visibility: " + (viewGroup.getVisibility() == View.VISIBLE) +
                    ", width: " + viewGroup.getWidth() + ", height: " + viewGroup.getHeight() +
                    ", x: " + x + ", y: " + y);
            return;
        }

        // 保存当前画布状态
        canvas.save();

        // 平移画布到目标位置
        canvas.translate(x, y);

        // 绘制View到画布
        viewGroup.draw(canvas);

        // 恢复画布状态
        canvas.restore();
    }

    public interface ClearListener {
        void onListenerFinish();
    }
}
