/*
 * Stand-in for the device's native framebuffer library libJNIdrawFbLib.so that
 * com.tallavan.jnidrawfb.DrawFrameBuffer loads. It keeps the frame in memory instead of a
 * display device: what draw and drawPixelRect write, getPixel and getFrame read back. The
 * surface locks (uiLock) do nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define FRAME_W 3840
#define FRAME_H 2160

static jint *frame;
static pthread_mutex_t frame_lock = PTHREAD_MUTEX_INITIALIZER;

static jint *frame_get(void) {
    if (!frame) frame = calloc((size_t) FRAME_W * FRAME_H, sizeof(jint));
    return frame;
}

/* Clips a rectangle to the frame; returns 0 when nothing of it is on the frame. */
static int clip(jint *x, jint *y, jint *w, jint *h, jint *sx, jint *sy) {
    *sx = 0;
    *sy = 0;
    if (*x < 0) { *sx = -*x; *w += *x; *x = 0; }
    if (*y < 0) { *sy = -*y; *h += *y; *y = 0; }
    if (*x + *w > FRAME_W) *w = FRAME_W - *x;
    if (*y + *h > FRAME_H) *h = FRAME_H - *y;
    return *w > 0 && *h > 0;
}

JNIEXPORT void JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_init(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&frame_lock);
    frame_get();
    pthread_mutex_unlock(&frame_lock);
}

JNIEXPORT void JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_close(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&frame_lock);
    free(frame);
    frame = NULL;
    pthread_mutex_unlock(&frame_lock);
}

/* Fills the w*h rectangle at (x, y) with color0; color1 is the colour of its one-pixel border. */
JNIEXPORT void JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_draw(JNIEnv *env, jclass cls,
        jint x, jint y, jint w, jint h, jint color0, jint color1) {
    jint x0 = x, y0 = y, w0 = w, h0 = h, sx, sy;
    if (!clip(&x, &y, &w, &h, &sx, &sy)) return;
    pthread_mutex_lock(&frame_lock);
    jint *f = frame_get();
    for (jint j = 0; j < h; j++) {
        jint *row = f + (size_t) (y + j) * FRAME_W + x;
        for (jint i = 0; i < w; i++) {
            jint px = x + i, py = y + j;
            int edge = px == x0 || py == y0 || px == x0 + w0 - 1 || py == y0 + h0 - 1;
            row[i] = edge ? color1 : color0;
        }
    }
    pthread_mutex_unlock(&frame_lock);
}

/* Copies the w*h pixels of data (row by row) to the rectangle at (x, y). */
JNIEXPORT void JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_drawPixelRect(JNIEnv *env, jclass cls,
        jint x, jint y, jint w, jint h, jintArray data) {
    if (data == NULL) return;
    jint stride = w, sx, sy;
    jsize len = (*env)->GetArrayLength(env, data);
    if (!clip(&x, &y, &w, &h, &sx, &sy)) return;
    jint *src = (*env)->GetIntArrayElements(env, data, NULL);
    if (!src) return;
    pthread_mutex_lock(&frame_lock);
    jint *f = frame_get();
    for (jint j = 0; j < h; j++) {
        size_t from = (size_t) (sy + j) * stride + sx;
        if (from + (size_t) w > (size_t) len) break;
        memcpy(f + (size_t) (y + j) * FRAME_W + x, src + from, (size_t) w * sizeof(jint));
    }
    pthread_mutex_unlock(&frame_lock);
    (*env)->ReleaseIntArrayElements(env, data, src, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_getPixel(JNIEnv *env, jclass cls, jint x, jint y) {
    if (x < 0 || y < 0 || x >= FRAME_W || y >= FRAME_H) return 0;
    pthread_mutex_lock(&frame_lock);
    jint v = frame_get()[(size_t) y * FRAME_W + x];
    pthread_mutex_unlock(&frame_lock);
    return v;
}

/* A copy of the whole frame, FRAME_W * FRAME_H pixels row by row. */
JNIEXPORT jintArray JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_getFrame(JNIEnv *env, jclass cls) {
    jintArray out = (*env)->NewIntArray(env, FRAME_W * FRAME_H);
    if (!out) return NULL;
    pthread_mutex_lock(&frame_lock);
    (*env)->SetIntArrayRegion(env, out, 0, FRAME_W * FRAME_H, frame_get());
    pthread_mutex_unlock(&frame_lock);
    return out;
}

JNIEXPORT void JNICALL Java_com_tallavan_jnidrawfb_DrawFrameBuffer_uiLock(JNIEnv *env, jclass cls, jint lock) {
}
