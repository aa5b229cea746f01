/*
 * Stand-in for libJNIdrawFbLib_4k.so, the framebuffer library DrawFrameBuffer loads on 4K
 * devices: the same in-memory frame as JNIdrawFbLib.c.
 */
#include "JNIdrawFbLib.c"
