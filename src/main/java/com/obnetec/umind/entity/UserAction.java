package com.obnetec.umind.entity;

/**
 * What the user draws next: the code of the chosen shape (0 is the freehand pen).
 */
public class UserAction {
    public static int shape = 0;
}
