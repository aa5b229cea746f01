package com.obnetec.umind.entity;

import java.io.Serializable;

/**
 * A point measured along a shape's path.
 */
public class PathPoint implements Serializable {
    private static final long serialVersionUID = 1L;
}
