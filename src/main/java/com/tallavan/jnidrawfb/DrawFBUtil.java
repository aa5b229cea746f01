/*
 * Draws bitmaps and an eraser cursor straight to the framebuffer through DrawFrameBuffer. Before
 * drawPixelRect_ writes a block, argb2abgr usually converts it. All state is static and shared, so
 * the eraser calls depend on order. First, initEraser or initEraserNew resets the position
 * sentinel and binds a logo and a cover image. Then eraser or eraserNew is called once per move:
 * it repaints the cover where the logo last sat and draws the logo centred on the new point.
 * eraserClear, or eraser with lastreal set to 1, paints the cover back over the last spot, and
 * lastActionTime paces drawBitmap against both drawers.
 */
package com.tallavan.jnidrawfb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.util.BitmapUtil;
import com.obnetec.umind.util.LogUtil;
import com.obnetec.umind.util.ThreadUtil;

/**
 * Stateless from the caller's view: every member is static, so one eraser and one cursor cache
 * exist per process.
 */
public class DrawFBUtil {
  /**
   * Cursor cache for drawBitmap: the pixel array is rebuilt only when a different Bitmap instance
   * is passed, compared by identity.
   */
  private static Bitmap prevBitmap;
  private static int[] prevBitmapData;
  private static int prevBitmapWidth;
  private static int prevBitmapHeight;

  /**
   * Screen bounds used for clipping. The cover bitmap is scaled to exactly this size, so cover
   * coordinates equal screen coordinates.
   */
  private static final int SCR_WIDTH = Constant.GlobalConstant.WIDTH;
  private static final int SCR_HEIGHT = Constant.GlobalConstant.HEIGHT;
  /**
   * Top-left corner where the eraser logo was last drawn. Integer.MIN_VALUE in both means nothing
   * is on screen yet, so the next move only records a position.
   */
  public static int prevEraserX = Integer.MIN_VALUE, prevEraserY = Integer.MIN_VALUE;
  /**
   * Identity of the logo whose converted pixels sit in prevEraserLogoData. Passing a new logo
   * rebuilds that array and drops the cover.
   */
  public static Bitmap prevEraserLogo = null;
  public static Bitmap prevEraserCover = null;
  /**
   * Cached logo and cover sizes. The cover size is the bound that getValidEraserPosition clamps
   * against.
   */
  private static int prevEraserLogoWidth=0,prevEraserLogoHeight=0;
  private static int prevEraserCoverWidth=0,prevEraserCoverHeight=0;

  /**
   * Logo pixels already passed through argb2abgr. eraserNew treats null as "not initialised" and
   * returns.
   */
  private static int[] prevEraserLogoData=null;
  /**
   * Scratch buffer for cover pixels. It is reused when its length equals the logo area and is
   * reallocated otherwise.
   */
  private static int[] prevEraserCoverData=null;
  private static int[] prevEraserForceground=null;
  /**
   * Output of the per-pixel logo-over-cover blend in eraser, reused while the logo size stays the
   * same.
   */
  private static int[] blendedData =null;

  /**
   * Time of the last eraser or cursor draw, which drawBitmap uses to space frames.
   */
  private static long lastActionTime =0;

  public static Bitmap specialBg=null;
  /**
   * Reused buffer for drawFBCanvas, reallocated only when the clipped area changes size.
   */
  private static int[] canvasData=null;
  /**
   * Lazily built on first use, and then returned unchanged on every later call.
   */
  public static Bitmap getSpecialBg(){
    if(specialBg == null){
      specialBg =BitmapUtil.createJinDrawBg();
    }
    return  specialBg;
  }

  public static void initEraser() {
    LogUtil.e("initEraser");
    prevEraserX = Integer.MIN_VALUE;
    prevEraserY = Integer.MIN_VALUE;
    // The cover may be a caller's own background (see initEraserNew), so it is dropped, not
    // recycled.
    prevEraserCover = null;
  }

  /**
   * Moves the eraser so its centre lands on (offsetX, offsetY). It repaints from the cover what
   * the old logo hid, then draws the logo blended over the cover at the new spot. The first call
   * after a reset only records the position and draws nothing. lastreal == 1 marks the final move,
   * which wipes the logo and resets the sentinel.
   */
  public static void eraser(Bitmap logo, Bitmap back, int offsetX, int offsetY, int lastreal) {
    if (back == null) {
      return;
    }
    // Pixel conversion is costly, so it runs only when the logo instance changes. Dropping the
    // cover here forces a rescale against the current back.
    if (logo != prevEraserLogo) {
      prevEraserCover = null;
      prevEraserLogo = logo;
      prevEraserLogoWidth = prevEraserLogo.getWidth();
      prevEraserLogoHeight = prevEraserLogo.getHeight();
      prevEraserLogoData = new int[prevEraserLogo.getWidth() * prevEraserLogo.getHeight()];
      logo.getPixels(prevEraserLogoData, 0, logo.getWidth(), 0, 0,
              logo.getWidth(), logo.getHeight());
      DrawFrameBuffer.argb2abgr(prevEraserLogoData);
    }

    // Scaling back to screen size makes cover coordinates match framebuffer coordinates.
    if (prevEraserCover == null) {
      prevEraserCover = Bitmap.createScaledBitmap(back, SCR_WIDTH, SCR_HEIGHT,false);
      prevEraserCoverWidth = prevEraserCover.getWidth();
      prevEraserCoverHeight = prevEraserCover.getHeight();
    }

    // Converts the centre point to a top-left corner. For example, a 60-pixel-wide logo at offsetX
    // 100 gives targX 70.
    int targX = offsetX - prevEraserLogoWidth / 2;
    int targY = offsetY - prevEraserLogoHeight / 2;

    if (prevEraserX != Integer.MIN_VALUE && prevEraserY != Integer.MIN_VALUE) {
      // The incremental path needs both the old and new rectangles strictly inside the screen. A
      // position of exactly 0 fails the > 0 tests and takes the full-redraw branch.
      if (prevEraserX > 0
              && prevEraserX + prevEraserLogo.getWidth() <= SCR_WIDTH
              && prevEraserY > 0
              && prevEraserY + prevEraserLogo.getHeight() <= SCR_HEIGHT
              && targX > 0
              && targX <= SCR_WIDTH
              && targY > 0
              && targY <= SCR_HEIGHT) {
        int absDiffX = Math.abs(targX - prevEraserX);
        int absDiffY = Math.abs(targY - prevEraserY);

        // 一个方向移动范围，最多为橡皮擦的1/3，超过时整体刷新
        if (absDiffX <= (prevEraserLogo.getWidth() / 3)
                && absDiffY <= (prevEraserLogo.getHeight() / 3)) {

          // Horizontal-only move: only a full-height strip |dx| wide is uncovered. When the logo
          // moves left, that strip lies past its new right edge. For example, with width 60, prevX
          // 100 and targX 90, the strip runs from x 150 to 160.
          if (prevEraserY == targY
                  && prevEraserX != targX) {
            int h = prevEraserLogo.getHeight();
            int w = Math.abs(targX - prevEraserX);
            prevEraserCoverData = new int[h * w];

            if (prevEraserX > targX) {
              prevEraserCover.getPixels(prevEraserCoverData, 0, w, targX + prevEraserLogo.getWidth(), prevEraserY, w, h);
              DrawFrameBuffer.argb2abgr(prevEraserCoverData);
              DrawFrameBuffer.drawPixelRect_(targX + prevEraserLogo.getWidth(), prevEraserY, w, h, prevEraserCoverData);
            } else {
              prevEraserCover.getPixels(prevEraserCoverData, 0, w, prevEraserX, prevEraserY, w, h);
              DrawFrameBuffer.argb2abgr(prevEraserCoverData);
              DrawFrameBuffer.drawPixelRect_(prevEraserX, prevEraserY, w, h, prevEraserCoverData);
            }
          } else if (prevEraserY != targY
                  && prevEraserX == targX) {
            // Vertical-only move, mirroring the horizontal case. The uncovered strip is full logo
            // width and |dy| high, above or below the new rectangle.
            int h = Math.abs(targY - prevEraserY);
            int w = prevEraserLogo.getWidth();
            prevEraserCoverData = new int[h * w];
            if (prevEraserY > targY) {
              prevEraserCover.getPixels(prevEraserCoverData, 0, w, prevEraserX, targY + prevEraserLogo.getHeight(), w, h);
              DrawFrameBuffer.argb2abgr(prevEraserCoverData);
              DrawFrameBuffer.drawPixelRect_(prevEraserX, targY + prevEraserLogo.getHeight(), w, h, prevEraserCoverData);
            } else {
              prevEraserCover.getPixels(prevEraserCoverData, 0, w, prevEraserX, prevEraserY, w, h);
              DrawFrameBuffer.argb2abgr(prevEraserCoverData);
              DrawFrameBuffer.drawPixelRect_(prevEraserX, prevEraserY, w, h, prevEraserCoverData);
            }

          } else if (prevEraserY != targY) {
            if (targY > prevEraserY) {
              drawBackground(prevEraserX, prevEraserY, prevEraserLogo.getWidth(), targY - prevEraserY, prevEraserCover);
            } else {
              drawBackground(prevEraserX, targY, prevEraserLogo.getWidth(), prevEraserY + prevEraserLogo.getHeight() - targY, prevEraserCover);
            }

            if (targX < prevEraserX
                    && targY > prevEraserY) {
              drawBackground(targX + prevEraserLogo.getWidth(), targY, prevEraserX - targX, prevEraserY + prevEraserLogo.getHeight() - targY, prevEraserCover);
            } else if (targX > prevEraserX
                    && targY > prevEraserY) {
              drawBackground(prevEraserX, targY, targX - prevEraserX, prevEraserY + prevEraserLogo.getHeight() - targY, prevEraserCover);
            } else if (targX < prevEraserX
                    && targY < prevEraserY) {
              drawBackground(targX + prevEraserLogo.getWidth(), prevEraserY, prevEraserX - targX, targY + prevEraserLogo.getHeight() - prevEraserY, prevEraserCover);
            } else if (targX > prevEraserX
                    && targY < prevEraserY) {
              drawBackground(prevEraserX, prevEraserY, targX - prevEraserX, targY + prevEraserLogo.getHeight() - prevEraserY, prevEraserCover);
            }
          }
        } else {
          // Past the 1/3 limit, the whole old rectangle is repainted from the cover, reusing the
          // buffer when its size still fits.
          if (prevEraserCoverData != null
                  && prevEraserCoverData.length == prevEraserLogo.getWidth() * prevEraserLogo.getHeight()) {
          } else {
            prevEraserCoverData = new int[prevEraserLogo.getWidth() * prevEraserLogo.getHeight()];
          }
          prevEraserCover.getPixels(prevEraserCoverData, 0, prevEraserLogo.getWidth(), prevEraserX, prevEraserY, prevEraserLogo.getWidth(), prevEraserLogo.getHeight());
          DrawFrameBuffer.argb2abgr(prevEraserCoverData);
          DrawFrameBuffer.drawPixelRect_(prevEraserX, prevEraserY, prevEraserLogo.getWidth(), prevEraserLogo.getHeight(), prevEraserCoverData);
        }
      } else {
        // At least one rectangle touches or crosses the screen edge. An old position that
        // straddles an edge is pulled inside before its full logo-size area is repainted.
        int width = prevEraserLogo.getWidth(), height = prevEraserLogo.getHeight();
        if (prevEraserX < 0 && prevEraserX + prevEraserLogo.getWidth() > 0) {
          prevEraserX = 0;
        } else if (prevEraserX < SCR_WIDTH && prevEraserX + prevEraserLogo.getWidth() > SCR_WIDTH) {
          prevEraserX = Constant.GlobalConstant.WIDTH - prevEraserLogoWidth;
        }
        if (prevEraserY < 0 || prevEraserY + prevEraserLogo.getHeight() > SCR_HEIGHT) {
          if (prevEraserY < 0 && prevEraserY + prevEraserLogo.getHeight() > 0) {
            prevEraserY = 0;
          } else if (prevEraserY < SCR_HEIGHT && prevEraserY + prevEraserLogo.getHeight() > SCR_HEIGHT) {
            prevEraserY = Constant.GlobalConstant.HEIGHT - prevEraserLogoHeight;
          }
        }
        if (width > 0 && height > 0) {
          if (prevEraserX <= SCR_WIDTH && prevEraserY <= SCR_HEIGHT) {
            drawBackground(prevEraserX, prevEraserY, width, height, prevEraserCover);
          }
        }
      }
      // The preview rectangle is the target clamped onto the screen, so the logo is always drawn
      // whole even when the centre is near an edge.
      int previewX = Math.max(targX, 0);
      int previewY = Math.max(targY, 0);
      if (previewX + prevEraserLogoWidth > Constant.GlobalConstant.WIDTH) {
        previewX = Constant.GlobalConstant.WIDTH - prevEraserLogoWidth;
      }
      if (previewY + prevEraserLogoHeight > Constant.GlobalConstant.HEIGHT) {
        previewY = Constant.GlobalConstant.HEIGHT - prevEraserLogoHeight;
      }
      // Both scratch buffers must hold exactly one logo's pixels, because getPixels below fills
      // the whole array with stride prevEraserLogoWidth.
      int len =prevEraserLogoWidth*prevEraserLogoHeight;
      if (prevEraserCoverData != null
              && prevEraserCoverData.length == len) {
      }else{
        prevEraserCoverData = new int[len];
      }
      if (null == blendedData || blendedData.length != len) {
        blendedData = new int[len];
      }
      prevEraserCover.getPixels(prevEraserCoverData, 0, prevEraserLogoWidth, previewX, previewY,
              prevEraserLogoWidth, prevEraserLogoHeight);
      DrawFrameBuffer.argb2abgr(prevEraserCoverData);
      // Standard "over" blend driven by the logo's top byte. For example, alpha 128 gives factor
      // about 0.502. A logo channel of 200 over a cover channel of 100 then gives 200*0.502 +
      // 100*0.498, which is about 150.
      for (int i = 0; i < len; i++) {
        int argb1 = prevEraserLogoData[i];
        int argb2 = prevEraserCoverData[i];
        int alpha = (argb1 >> 24) & 0xFF;

        if (alpha == 0) { // 完全透明
          blendedData[i] = argb2;
        } else if (alpha == 255) { // 完全不透明
          blendedData[i] = argb1;
        } else {
          // Each channel is mixed the same way, so the byte order from argb2abgr does not change
          // the result.
          float factor = alpha / 255.0f;
          float inverseFactor = 1.0f - factor;

          // 对RGB通道分别进行混合计算
          float r = (((argb1 >> 16) & 0xFF) * factor + ((argb2 >> 16) & 0xFF) * inverseFactor);
          float g = (((argb1 >> 8) & 0xFF) * factor + ((argb2 >> 8) & 0xFF) * inverseFactor);
          float b = ((argb1 & 0xFF) * factor + (argb2 & 0xFF) * inverseFactor);

          // 设置最终像素颜色，alpha固定为不透明
          blendedData[i] = (0xFF << 24) | ((int) r << 16) | ((int) g << 8) | (int) b;
        }
      }
      // The blended block replaces the old rectangle's area on screen, so it must be drawn after
      // the repaint steps above.
      DrawFrameBuffer.drawPixelRect_(previewX, previewY, prevEraserLogoWidth, prevEraserLogoHeight, blendedData);

      // The unclamped target is stored, not the preview position, so the edge tests above see
      // where the centre really points.
      prevEraserX = targX;
      prevEraserY = targY;
      // Final move: the logo's on-screen part is painted over with cover pixels and the sentinel
      // is reset, so the next call starts fresh.
      if (lastreal == 1) {
          int width;
          int height;
          // Width of the visible part. For example, a 60-wide logo at x -20 leaves 40 columns,
          // drawn from x 0; a logo entirely off screen gives 0 and nothing is drawn.
          if(targX>=0
                  && (targX + prevEraserLogo.getWidth()) <= SCR_WIDTH){
            width = prevEraserLogo.getWidth();
          }else{
            if (prevEraserX < 0 && prevEraserX + prevEraserLogo.getWidth() > 0) {
              width = prevEraserLogo.getWidth() + prevEraserX;
              prevEraserX = 0;
            } else if (prevEraserX < SCR_WIDTH && prevEraserX + prevEraserLogo.getWidth() > SCR_WIDTH) {
              width = SCR_WIDTH - prevEraserX;
            }else{
              width=0;
            }
          }
          // Height is clipped the same way as width, and the top is moved to 0 when the logo
          // straddles the top edge.
          if(prevEraserY >= 0
                  && (prevEraserY + prevEraserLogo.getHeight()) <= SCR_HEIGHT){
            height = prevEraserLogo.getHeight();
          }else if (prevEraserY < 0 && prevEraserY + prevEraserLogo.getHeight() > 0) {
            height = prevEraserLogo.getHeight() + prevEraserY;
            prevEraserY = 0;
          } else if (prevEraserY < SCR_HEIGHT && prevEraserY + prevEraserLogo.getHeight() > SCR_HEIGHT) {
            height = SCR_HEIGHT - prevEraserY;
          }else{
            height =0;
          }

          if (width > 0 && height > 0) {
            if (prevEraserX <= SCR_WIDTH && prevEraserY <= SCR_HEIGHT) {
              prevEraserCoverData = new int[width * height];
              prevEraserCover.getPixels(prevEraserCoverData, 0, width, prevEraserX, prevEraserY, width, height);
              DrawFrameBuffer.argb2abgr(prevEraserCoverData);
              DrawFrameBuffer.drawPixelRect_(prevEraserX, prevEraserY, width, height, prevEraserCoverData);
            }
          }
        prevEraserX = prevEraserY = Integer.MIN_VALUE;
      }
    } else {
      // No earlier position exists, so this call only records one. The logo appears from the
      // second move on.
      prevEraserX = targX;
      prevEraserY = targY;
    }
    lastActionTime = System.currentTimeMillis();
  }

  /**
   * Draws the cursor with its top-left at the offset, waiting first so draws land on a 16 ms grid
   * (1000 / 60 in integer maths).
   */
  public static void drawBitmap(Bitmap cursor, int offsetX, int offsetY) {
    // If less than 16 ms has passed, the call sleeps the rest. For example, 10 ms elapsed gives a
    // 6 ms sleep.
    if ((System.currentTimeMillis() - lastActionTime) < 1000 / 60) {
      long sleepTime = 1000 / 60 - (System.currentTimeMillis() - lastActionTime);
      if (sleepTime > 0) {
        ThreadUtil.sleep(sleepTime);
      }
    } else if ((System.currentTimeMillis() - lastActionTime) % (1000 / 60) != 0) {
      // Otherwise it sleeps the remainder modulo 16. For example, 40 ms elapsed gives 40 % 16 = 8
      // ms.
      ThreadUtil.sleep((System.currentTimeMillis() - lastActionTime) % (1000 / 60));
    }
    // Pixels are cached by bitmap identity, so editing the same Bitmap instance in place is not
    // picked up.
    if (prevBitmap != cursor) {
      prevBitmap = cursor;
      prevBitmapWidth = prevBitmap.getWidth();
      prevBitmapHeight = prevBitmap.getHeight();
      prevBitmapData = new int[prevBitmapWidth * prevBitmapHeight];
      prevBitmap.getPixels(prevBitmapData, 0, cursor.getWidth(), 0, 0, cursor.getWidth(), cursor.getHeight());
      DrawFrameBuffer.argb2abgr(prevBitmapData);
    }
    DrawFrameBuffer.drawPixelRect_(offsetX, offsetY, prevBitmapWidth, prevBitmapHeight, prevBitmapData);
    lastActionTime = System.currentTimeMillis();
  }

  /**
   * Centres the cursor on the point. With an odd width such as 33, integer halving shifts it one
   * pixel right of exact centre.
   */
  public static void drawBitmapCenterPosition(Bitmap cursor, int offsetX, int offsetY) {
    int width = cursor.getWidth();
    int height = cursor.getHeight();

    int targetX = offsetX - width / 2;
    int targetY = offsetY - height / 2;

    drawBitmap(cursor, targetX, targetY);
  }

  /**
   * Copies a rectangle from fb to the same screen coordinates. fb must be screen-aligned, as the
   * cover is.
   */
  public static void drawBackground(int offsetX, int offsetY, int width, int height, Bitmap fb) {
    int len = width * height;

    // A zero-sized area is skipped before any allocation or read.
    if (len <= 0) {
      return;
    }
    // A fresh array is allocated on each call because band sizes vary from move to move.
    int[] data = new int[len];
    fb.getPixels(data, 0, width, offsetX, offsetY, width, height);
    DrawFrameBuffer.argb2abgr(data);
    DrawFrameBuffer.drawPixelRect_(offsetX, offsetY, width, height, data);
  }

  /**
   * Copies a region of a screen-sized bitmap to the same place on screen, first clipping the
   * region against the screen.
   */
  public static void drawFBCanvas(int offsetX, int offsetY, int width, int height, Bitmap bitmap) {
    // 区域超出屏幕时进行裁剪
    if (offsetX < 0 || offsetX + width >= SCR_WIDTH || offsetY < 0 || offsetY + height >= SCR_HEIGHT) {
      // A region wholly beyond either side returns at once. One straddling the left edge is moved
      // to start at 0, and one crossing the right edge has its width cut to SCR_WIDTH - offsetX.
      if (offsetX < 0 && offsetX + width > 0) {
        offsetX = 0;
      } else if (offsetX + width <= 0) {
        return;
      } else if (offsetX + width >= SCR_WIDTH) {
        if (offsetX >= SCR_WIDTH) {
          return;
        }
        width = SCR_WIDTH - offsetX;
      }

      // Vertical clipping follows the same steps. For example, if the screen were 1080 high,
      // offsetY 1000 with height 200 would be cut to 80.
      if (offsetY < 0 && offsetY + height > 0) {
        offsetY = 0;
      } else if (offsetY + height <= 0) {
        return;
      } else if (offsetY + height >= SCR_HEIGHT) {
        if (offsetY >= SCR_HEIGHT) {
          return;
        }
        height = height - (offsetY + height - SCR_HEIGHT);
        offsetX = offsetX < 0 ? 0 : offsetX;
      }
    }

    // The buffer is reused when the clipped area matches the previous call's, which avoids churn
    // during repeated refreshes.
    if (canvasData == null || canvasData.length != width * height) {
      canvasData = new int[width * height];
    }
    if(canvasData == null){
      return;
    }

    bitmap.getPixels(canvasData, 0, width, offsetX, offsetY, width, height);
    DrawFrameBuffer.argb2abgr(canvasData);
    DrawFrameBuffer.drawPixelRect_(offsetX, offsetY, width, height, canvasData);
  }

  /**
   * Sends the same refresh action twice: once to receivers inside this process and once
   * system-wide as the current user.
   */
  public static void sendRequestLauncherRefresh(Context context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.obnetec.control.surfaceflinger.action.refresh"));
    context.sendBroadcastAsUser(new Intent("com.obnetec.control.surfaceflinger.action.refresh"), android.os.Process.myUserHandle());
  }

  /**
   * Binds a logo and background for eraserNew and eraserClear and clears any previous eraser
   * position. Null logo or back still resets state and then returns.
   */
  public static void initEraserNew(Bitmap logo, Bitmap back) {
    LogUtil.e("initEraser");
    // Locks on back when it is given, so callers sharing one background bitmap serialise their
    // setup.
    synchronized (back != null ? back : DrawFBUtil.class){
      prevEraserX = Integer.MIN_VALUE;
      prevEraserY = Integer.MIN_VALUE;
      // The cover may be a caller's own background (see below), so it is dropped, not recycled.
      prevEraserCover = null;
      if(logo ==null){
        return;
      }
      if(back ==null){
        return;
      }

      // Logo pixels are converted once per logo instance, as in eraser.
      if (logo != prevEraserLogo) {
        prevEraserCover = null;
        prevEraserLogo = logo;
        prevEraserLogoWidth = prevEraserLogo.getWidth();
        prevEraserLogoHeight = prevEraserLogo.getHeight();
        prevEraserLogoData = new int[prevEraserLogo.getWidth() * prevEraserLogo.getHeight()];
        prevEraserLogo.getPixels(prevEraserLogoData, 0, prevEraserLogo.getWidth(), 0, 0,
                prevEraserLogo.getWidth(), prevEraserLogo.getHeight());
        DrawFrameBuffer.argb2abgr(prevEraserLogoData);
      }

      if (prevEraserCover == null) {
        prevEraserCover = Bitmap.createScaledBitmap(back, SCR_WIDTH, SCR_HEIGHT, false);
        // These are the bounds getValidEraserPosition clamps against in eraserNew and eraserClear.
        prevEraserCoverWidth = prevEraserCover.getWidth();
        prevEraserCoverHeight = prevEraserCover.getHeight();
      }
      // After the scaled copy has fixed the bounds, the cover becomes the caller's bitmap itself.
      // Later reads then come from back directly, not from the scaled copy.
      if (prevEraserCover != back
              && prevEraserCover != null) {
        prevEraserCover = back;
      }
    }
  }

  /**
   * Moves the eraser centre to (realX, realY). The old spot's cover and special-background pixels
   * go to DrawFrameBuffer.eraserUse, then the unblended logo is drawn at the clamped new spot.
   * initEraserNew must run first.
   */
  public static void eraserNew(int realX, int realY) {

    // prevEraserLogoData is only set by a successful init, so this also guards the logo
    // dereferences below.
    if (prevEraserLogoData == null) {
      return;
    }
    int targX = realX - prevEraserLogoWidth / 2;
    int targY = realY - prevEraserLogoHeight / 2;

    // Only a move from an existing position touches the old area. The first call draws the logo
    // and records it.
    if (prevEraserX != Integer.MIN_VALUE && prevEraserY != Integer.MIN_VALUE) {
      if (prevEraserCoverData != null
              && prevEraserCoverData.length == prevEraserLogo.getWidth() * prevEraserLogo.getHeight()) {
      } else {
        prevEraserCoverData = new int[prevEraserLogo.getWidth() * prevEraserLogo.getHeight()];
      }

      // The cover is read at a clamped copy of the old position so getPixels stays inside the
      // cover. This block is passed on without argb2abgr, unlike in eraserClear.
      Point validEraserPosition = getValidEraserPosition(prevEraserX, prevEraserY, prevEraserLogoWidth, prevEraserLogoHeight,
              prevEraserCoverWidth, prevEraserCoverHeight);
      prevEraserCover.getPixels(prevEraserCoverData, 0, prevEraserLogoWidth, validEraserPosition.x, validEraserPosition.y, prevEraserLogoWidth, prevEraserLogoHeight);
      prevEraserForceground = new int[prevEraserLogo.getWidth() * prevEraserLogo.getHeight()];
      // The old position is pulled inside the special background's bounds before reading the
      // foreground block.
      if (prevEraserY + prevEraserLogoHeight > getSpecialBg().getHeight()) {
        prevEraserY = getSpecialBg().getHeight() - prevEraserLogoHeight;
      }
      if (prevEraserX + prevEraserLogoWidth > getSpecialBg().getWidth()) {
        prevEraserX = getSpecialBg().getWidth() - prevEraserLogoWidth;
      }

      // A fresh foreground array is filled from the special background at the old position. Both
      // blocks then go to eraserUse.
      getSpecialBg().getPixels(prevEraserForceground, 0, prevEraserLogoWidth, prevEraserX, prevEraserY, prevEraserLogoWidth, prevEraserLogoHeight);
      DrawFrameBuffer.eraserUse(prevEraserX, prevEraserY, prevEraserLogoWidth, prevEraserLogoHeight, prevEraserCoverData, prevEraserForceground);
    }

    // The new position is clamped so the whole logo fits on screen. For example, a centre near the
    // right edge gives previewX = WIDTH - logo width.
    int previewX = Math.max(targX, 0);
    int previewY = Math.max(targY, 0);
    if (previewX + prevEraserLogoWidth > Constant.GlobalConstant.WIDTH) {
      previewX = Constant.GlobalConstant.WIDTH - prevEraserLogoWidth;
    }
    if (previewY + prevEraserLogoHeight > Constant.GlobalConstant.HEIGHT) {
      previewY = Constant.GlobalConstant.HEIGHT - prevEraserLogoHeight;
    }
    DrawFrameBuffer.drawPixelRect_(previewX, previewY, prevEraserLogoWidth, prevEraserLogoHeight,prevEraserLogoData);
    // The clamped position is stored, unlike eraser, so later reads always start inside the
    // screen.
    prevEraserX = previewX;
    prevEraserY = previewY;
  }

  /**
   * Paints the cover back over the last eraser spot. The position is kept, so a following
   * eraserNew repaints the same area again.
   */
  public static void eraserClear() {
    // prevEraserLogo must have been set while a position exists, or the size check below has
    // nothing to measure.
    if (prevEraserX != Integer.MIN_VALUE && prevEraserY != Integer.MIN_VALUE) {
      if (prevEraserCoverData != null
              && prevEraserCoverData.length == prevEraserLogo.getWidth() * prevEraserLogo.getHeight()) {
      } else {
        prevEraserCoverData = new int[prevEraserLogo.getWidth() * prevEraserLogo.getHeight()];
      }

      Point validEraserPosition = getValidEraserPosition(prevEraserX, prevEraserY, prevEraserLogoWidth, prevEraserLogoHeight,
              prevEraserCoverWidth, prevEraserCoverHeight);
      prevEraserCover.getPixels(prevEraserCoverData, 0, prevEraserLogoWidth, validEraserPosition.x, validEraserPosition.y, prevEraserLogoWidth, prevEraserLogoHeight);
      DrawFrameBuffer.argb2abgr(prevEraserCoverData);
      DrawFrameBuffer.drawPixelRect_(validEraserPosition.x, validEraserPosition.y, prevEraserLogoWidth, prevEraserLogoHeight, prevEraserCoverData);
    }
  }

  //超出边界后移动橡皮擦
  private static Point getValidEraserPosition(int dx, int dy, int eraserWidth, int eraserHeight,
                                              int bgWidth, int bgHeight) {
    // Each axis is clamped on its own. A start in the first half is only kept non-negative, and a
    // later start is pulled back if the eraser would overflow. With bgWidth 1920 and width 60, dx
    // 1900 becomes 1860 and dx -10 becomes 0.
    Point point = new Point();
    int x = dx, y = dy;
    if (dx < bgWidth / 2) {
      x = dx >= 0 ? dx : 0;
    } else if (dx + eraserWidth > bgWidth) {
      x = bgWidth - eraserWidth;
    }
    if (dy < bgHeight / 2) {
      y = dy >= 0 ? dy : 0;
    } else if (dy + eraserHeight > bgHeight) {
      y = bgHeight - eraserHeight;
    }
    point.set(x, y);
    return point;
  }
  /**
   * Returns the bitmap-sized rectangle centred on the dot, shifted to lie inside the screen. For
   * example, width 60 with the dot at x 10 gives left 0 and right 60.
   */
  public static RectF getEraserRect(float prevDotX, float prevDotY, Bitmap bitmap) {
    float left = prevDotX - bitmap.getWidth() / 2.0f;
    float top = prevDotY - bitmap.getHeight() / 2.0f;
    float right = prevDotX + bitmap.getWidth() / 2.0f;
    float bottom = prevDotY + bitmap.getHeight() / 2.0f;

    if ((prevDotX - bitmap.getWidth() / 2.0f) < 0) {
      right = bitmap.getWidth();
      left = 0f;
    }
    if ((prevDotY - bitmap.getHeight() / 2.0f) < 0) {
      bottom = bitmap.getHeight();
      top = 0f;
    }
    // The right and bottom checks run last, so they decide the result when the bitmap is larger
    // than the screen.
    if ((prevDotX + bitmap.getWidth() / 2.0f) > Constant.GlobalConstant.WIDTH) {
      left = (float) (Constant.GlobalConstant.WIDTH - bitmap.getWidth());
      right = (float) Constant.GlobalConstant.WIDTH;
    }
    if ((prevDotY + bitmap.getHeight() / 2.0f) > Constant.GlobalConstant.HEIGHT) {
      top = (float) (Constant.GlobalConstant.HEIGHT - bitmap.getHeight());
      bottom = (float) Constant.GlobalConstant.HEIGHT;
    }
    return new RectF(left, top, right, bottom);
  }
}
