package com.obnetec.umind.entity;

import java.io.Serializable;

/**
 * An entry of the board's redraw queue.
 */
public class History implements Serializable {
    private static final long serialVersionUID = 1L;
}
