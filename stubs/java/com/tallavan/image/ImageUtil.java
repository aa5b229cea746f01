package com.tallavan.image;

/**
 * Stand-in for the maker's image library: pixel arithmetic for the framebuffer drawing.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Lays top over bottom pixel by pixel by top's alpha, like DrawFrameBuffer.eraserUse; the
     * result is opaque. Both arrays hold packed 0xAARRGGBB pixels of the same rectangle.
     */
    public static int[] pixelsCombine(int[] top, int[] bottom) {
        int n = Math.min(top.length, bottom.length);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            int t = top[i];
            int b = bottom[i];
            float a = ((t >>> 24) & 255) / 255.0f;
            float rest = 1.0f - a;
            int r = (int) (((t >> 16) & 255) * a + ((b >> 16) & 255) * rest);
            int g = (int) (((t >> 8) & 255) * a + ((b >> 8) & 255) * rest);
            int bl = (int) ((t & 255) * a + (b & 255) * rest);
            out[i] = 0xFF000000 | (r << 16) | (g << 8) | bl;
        }
        return out;
    }
}
