package com.obnetec.umind.entity;

import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.shape.TableNode;

/**
 * A table cell's shape before and after an erase, with the table and the cell that hold it.
 */
public class BaseShapeBox {
    private final FormShape formShape;
    private final BaseShape oneShape;
    private final BaseShape twoShape;
    private final TableNode node;

    public BaseShapeBox(FormShape formShape, BaseShape oneShape, BaseShape twoShape, TableNode node) {
        this.formShape = formShape;
        this.oneShape = oneShape;
        this.twoShape = twoShape;
        this.node = node;
    }

    public FormShape getFormShape() {
        return formShape;
    }

    public BaseShape getTwoShape() {
        return twoShape;
    }

    public TableNode getNode() {
        return node;
    }
}
