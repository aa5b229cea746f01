package com.obnetec.umind.shape;

/**
 * Marks the translucent marker strokes, so managers can pick them out of a shape list.
 */
public interface IMarker {
}
