/*
 * Lists the shape kinds: flat shapes, then solid shapes, then the SHAPE_SPEC and SHAPE_FORM
 * groups.
 */
package com.obnetec.whiteboard.ui.windows.shape

enum class ShapeType {
    SHAPE_LINE,SHAPE_ARROW, SHAPE_RECTANGLE, SHAPE_TRIANGLE, SHAPE_DIAMOND, SHAPE_OVAL, SHAPE_DOTTED_LINE,
    SHAPE_CIRCLE,
    SHAPE_HEXAGON,
    SHAPE_TRAPEZOIDAL,
    SHAPE_SEMICIRCLE,
    SHAPE_PARALLELOGRAMS,

    SHAPE_SPHERE, // 球
    SHAPE_HALF_SPHERE, // 半球
    SHAPE_CYLINDER, // 圆柱
    SHAPE_CIRCULAR_TRUNCATED_CONE,
    SHAPE_CONE, // 圆锥
    SHAPE_RECTANGULAR_PYRAMID,
    SHAPE_FOUR_FACE_VOL, // 四面体
    SHAPE_CUBIC, // 正方体
    /**
     * These two kinds have no explicit code in getShapeType_2, so it returns 1 for them.
     */
    SHAPE_SPEC,
    SHAPE_FORM,
}
