/*
 * Builds three fixed lists of BaseShapeData once, at construction, and hands out one of them by a
 * group constant. getData returns the internal mutable list itself, so any change a caller makes
 * to it stays in this manager. Entries carry their own group constant, which matches the list they
 * are placed in.
 */
package com.obnetec.whiteboard.ui.windows.shape

import com.obnetec.umind.R

class ShapeDataManager {
    private var baseShapeData: MutableList<BaseShapeData> = mutableListOf() // 基础图形
    private var base3dShapeData: MutableList<BaseShapeData> = mutableListOf() // 3D图形
    private var baseSpecShapeData: MutableList<BaseShapeData> = mutableListOf() // 特殊图形
    /**
     * For example, getData(1) returns the 8 3D entries. Any value without its own branch,
     * including TYPE_FORM, TYPE_FORM_LEFT and TYPE_FORM_RIGHT, returns the 12 base entries.
     */
    fun getData(type: Int) = when (type) {
        TYPE_BASE_SHAPE -> baseShapeData
        TYPE_3D_SHAPE -> base3dShapeData
        TYPE_SPEC_SHAPE -> baseSpecShapeData
        else -> baseShapeData
    }

    /**
     * Adds 12 flat shapes using icon resources only, so baseShapeRes keeps its default of -1.
     */
    private fun loadBaseShape() {
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_LINE,R.drawable.selector_flat_shape_line))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_ARROW,R.drawable.selector_flat_shape_arrow))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_RECTANGLE,R.drawable.selector_flat_shape_rectangle))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_TRIANGLE,R.drawable.selector_flat_shape_triangle))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_DIAMOND,R.drawable.selector_flat_shape_diamond))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_OVAL,R.drawable.selector_flat_shape_oval))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_DOTTED_LINE,R.drawable.selector_flat_shape_dotted_line))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_CIRCLE,R.drawable.selector_flat_shape_circle))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_HEXAGON,R.drawable.selector_flat_shape_hexagon))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_TRAPEZOIDAL,R.drawable.selector_flat_shape_trapezoidal))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_SEMICIRCLE,R.drawable.selector_flat_shape_semicircle))
        baseShapeData.add(BaseShapeData(TYPE_BASE_SHAPE, ShapeType.SHAPE_PARALLELOGRAMS,R.drawable.selector_flat_shape_parallelograms))
    }
    /**
     * Fills baseSpecShapeData, not the 3D list, with 12 entries. All of them are SHAPE_SPEC, so
     * they differ only by icon and second drawable, and getShapeType_2 gives each of them 1.
     */
    private fun load3dShape() {
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_nail,R.drawable.shape_nail))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_sphere,R.drawable.shape_sphere))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_moon,R.drawable.shape_moon))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_star,R.drawable.shape_star))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_sun,R.drawable.shape_sun))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_crown,R.drawable.shape_crown))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_ladle,R.drawable.shape_ladle))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_diamon1,R.drawable.shape_diamond))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_polygon,R.drawable.shape_polygon))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_stationery,R.drawable.shape_stationery))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_balloon,R.drawable.shape_balloon))
        baseSpecShapeData.add(BaseShapeData(TYPE_SPEC_SHAPE, ShapeType.SHAPE_SPEC,R.drawable.selector_flat_shape_mountain,R.drawable.shape_mountain))
    }

    /**
     * Fills base3dShapeData with the 8 solid shapes, which getShapeType_2 maps to codes 22 to 29.
     */
    private fun loadSpecShape() {
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_SPHERE,R.drawable.selector_flat_tool_sphere))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_HALF_SPHERE,R.drawable.selector_flat_tool_half_sphere))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_CYLINDER,R.drawable.selector_flat_tool_cylinder))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_CIRCULAR_TRUNCATED_CONE,R.drawable.selector_flat_tool_circular_truncated_cone))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_CONE,R.drawable.selector_flat_tool_cone))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_RECTANGULAR_PYRAMID,R.drawable.selector_flat_tool_rectangular_pyramid))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_FOUR_FACE_VOL,R.drawable.selector_flat_tool_four_face_vol))
        base3dShapeData.add(BaseShapeData(TYPE_3D_SHAPE, ShapeType.SHAPE_CUBIC,R.drawable.selector_flat_tool_cubic))
    }
    /**
     * Values 0 to 2 select a list in getData; 3 to 5 have no list of their own here.
     */
    companion object {
        const val TYPE_BASE_SHAPE = 0
        const val TYPE_3D_SHAPE = 1
        const val TYPE_SPEC_SHAPE = 2
        const val TYPE_FORM = 3
        const val TYPE_FORM_LEFT = 4
        const val TYPE_FORM_RIGHT = 5
    }
    /**
     * The list properties are declared above this block, so they are already initialized when it
     * runs; if they were moved below it, the adds would hit uninitialized fields. Each new
     * instance builds its own fresh lists.
     */
    init {
        loadBaseShape()
        load3dShape()
        loadSpecShape()
    }
}
