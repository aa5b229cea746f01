package com.obnetec.umind.shape;

/**
 * Marks the mask (fill-in) strokes, so managers can pick them out of a shape list.
 */
public interface IMask {
}
