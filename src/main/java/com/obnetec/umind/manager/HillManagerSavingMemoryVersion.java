/*
 * Keeps a spatial index of drawn strokes, sampled at one-unit steps along each shape's path, so an
 * eraser can cut strokes and the shape list can be rebuilt from what survives. Each sample is a
 * HillUnit linked to its neighbours in a chain whose first unit is listed in lineHeads; units are
 * also filed in per-pixel cells, a dense array for the canvas area and a sparse map for points up
 * to one canvas size beyond it. reBuild fills the index from a shape list, eraser cuts chains,
 * empties the cells inside a rectangle and raises a flag, and getBaseShapes then replaces the
 * stroke shapes in the caller's list with shapes rebuilt from the surviving chains, putting table
 * cell shapes back into their tables. The Path overloads of addLocationToHill, reBuild,
 * getBaseShapes and eraser hold hillManagerLock; the other methods do not take it.
 */
package com.obnetec.umind.manager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.entity.BaseShapeBox;
import com.obnetec.umind.entity.CacheFormShape;
import com.obnetec.umind.entity.HillUnit;
import com.obnetec.umind.manager.select.SelectorShapeKtxKt;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPointF;
import com.obnetec.umind.shape.AiTextShape;
import com.obnetec.umind.shape.Arrow;
import com.obnetec.umind.shape.Base3DShape;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.BitmapShape;
import com.obnetec.umind.shape.CircleShape;
import com.obnetec.umind.shape.CompassesShape;
import com.obnetec.umind.shape.Dash;
import com.obnetec.umind.shape.DiamondShape;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.shape.HexagonShape;
import com.obnetec.umind.shape.IMarker;
import com.obnetec.umind.shape.IMask;
import com.obnetec.umind.shape.LineShape;
import com.obnetec.umind.shape.Marker;
import com.obnetec.umind.shape.Mask;
import com.obnetec.umind.shape.NewCurv;
import com.obnetec.umind.shape.NewCurvHandWriting;
import com.obnetec.umind.shape.Oval;
import com.obnetec.umind.shape.ParallelogramsShape;
import com.obnetec.umind.shape.ProtractorShape;
import com.obnetec.umind.shape.Rectangle;
import com.obnetec.umind.shape.SemiCircleShape;
import com.obnetec.umind.shape.TableNode;
import com.obnetec.umind.shape.TextEditShape;
import com.obnetec.umind.shape.TrapezoidalShape;
import com.obnetec.umind.shape.TriangleShape;
import com.obnetec.umind.shape.pressurebrush.DrawPathAndPaint;
import com.obnetec.umind.shape.pressurebrush.PressureBrush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HillManagerSavingMemoryVersion {
    /**
     * The accepted area spans three canvas widths and heights: stored coordinates are canvas
     * coordinates plus startx and starty, so canvas x from -WIDTH to 2*WIDTH is kept.
     */
    private final int width = Constant.GlobalConstant.WIDTH * 3;
    private final int height = Constant.GlobalConstant.HEIGHT * 3;

    /**
     * Offset added to every canvas coordinate before storing, so the canvas itself occupies stored
     * x from WIDTH up to 2*WIDTH-1.
     */
    private final int startx = Constant.GlobalConstant.WIDTH;
    private final int starty = Constant.GlobalConstant.HEIGHT;

    /**
     * Dense cells for the canvas area only, indexed by stored coordinate minus startx and starty;
     * cell lists are created on first use and set back to null by clear.
     */
    private List<HillUnit>[][] currentHill;
    /**
     * First unit of every chain; erasing splits chains and adds the first surviving unit of each
     * new piece here.
     */
    private List<HillUnit> lineHeads = new ArrayList<>();
    /**
     * Sparse cells keyed by stored x, then stored y, for points outside the dense block but inside
     * the accepted area.
     */
    private Map<Integer, Map<Integer, List>> outRange = new HashMap<>();
    private Object hillManagerLock = new Object();
    /**
     * Last unit added, kept between calls so the next non-head point links onto it; a stroke's
     * head must be added before its other points, and strokes must be added one at a time.
     */
    private HillUnit prevUnit = null;
    public SerPaint testPaint = new SerPaint();
    /**
     * Set by eraser when it visits an existing cell and cleared by getBaseShapes, which does
     * nothing while it is false.
     */
    private boolean isCoveredPoint=false;
    private long lastGetShapeTime = 0;
    /**
     * Tables whose node shapes were already taken out during the current getBaseShapes call.
     */
    private final Set<FormShape> clearedFormShapes = new HashSet<>();

    public HillManagerSavingMemoryVersion() {

        // Replaces the field's initial paint with an anti-aliased, dithered red stroke paint 2
        // wide with round joins and caps.
        testPaint = new SerPaint();
        testPaint.setAntiAlias(true);
        testPaint.setDither(true);
        testPaint.setStyle(Paint.Style.STROKE);
        testPaint.setStrokeJoin(Paint.Join.ROUND);
        testPaint.setStrokeCap(Paint.Cap.ROUND);
        testPaint.setColor(Color.RED);
        testPaint.setStrokeWidth(2f);
        // Sized to the canvas, not to the three-times area; points off the canvas go to outRange
        // instead.
        currentHill = new List[Constant.GlobalConstant.WIDTH][Constant.GlobalConstant.HEIGHT];
    }

    private int threadDecrease;

    /**
     * Returns the cell list for a stored coordinate, or null when no point was ever filed there;
     * the dense test uses startx + width / 3, which is the canvas's right edge in stored
     * coordinates.
     */
    private List<HillUnit> getUnitList(int x, int y) {

        if (x >= startx && x < startx + width / 3 && y >= starty && y < height / 3 + starty) {
            return currentHill[x - startx][y - starty];
        } else {
            if (outRange.get(x) == null) {
                return null;
            }
            return outRange.get(x).get(y);
        }
    }

    private void putUnit(int x, int y, HillUnit hillUnit) {

        // After clearHill the grid is null and every point, in or out of the canvas, is dropped
        // here.
        if (currentHill == null) {
            return;
        }
        // Lists are created lazily, so a cell holds a list only once a unit has landed in it.
        if (x >= startx && x < startx + width / 3 && y >= starty && y < height / 3 + starty) {

            if (currentHill[x - startx][y - starty] == null) {
                currentHill[x - startx][y - starty] = new LinkedList<>();
            }
            currentHill[x - startx][y - starty].add(hillUnit);

        } else {

            // Example: canvas point (-5, 10) is stored as (WIDTH-5, HEIGHT+10); its x is below
            // startx, so it lands in outRange under key WIDTH-5.
            if (outRange.get(x) == null) {
                outRange.put(x, new HashMap<>());
            }
            if (outRange.get(x).get(y) == null) {
                outRange.get(x).put(y, new LinkedList<>());
            }
            outRange.get(x).get(y).add(hillUnit);
        }
    }

    /**
     * Casting truncates toward zero, so 3.9 becomes 3 and -0.7 becomes 0 before the offset is
     * added.
     */
    public void addLocationToHill(float x, float y, float p, int lineNum, SerPaint serPaint, BaseShape baseShape, boolean isHead, CacheFormShape cacheFormShape) {
        addLocationToHill((int) x, (int) y, p, lineNum, serPaint, baseShape, isHead, cacheFormShape);
    }

    public void addLocationToHill(int x, int y, float p, int lineNum, SerPaint serPaint, BaseShape baseShape, boolean isHead, CacheFormShape cacheFormShape) {

            x = x + startx;
            y = y + starty;

            // Both bounds are inclusive: stored x equal to width is kept, one more is dropped.
            // Dropped points leave prevUnit alone, so the next accepted point links to the last
            // accepted one.
            if (x < 0 || x > width)
                return;

            if (y < 0 || y > height)
                return;

            // Handwriting strokes never enter the index.
            if (baseShape instanceof NewCurvHandWriting)
                return;

            // A head starts a new chain and becomes the link target for the following points.
            if(isHead){

                HillUnit hillUnit=new HillUnit();
                hillUnit.lineNum = lineNum;
                hillUnit.serPaint = serPaint;
                hillUnit.shape = baseShape;
                hillUnit.x = x;
                hillUnit.y = y;
                hillUnit.pressure = p;
                hillUnit.cacheFormShape=cacheFormShape;
                prevUnit=hillUnit;
                putUnit(x, y, hillUnit);
                lineHeads.add(hillUnit);

            }else {

                HillUnit hillUnit = new HillUnit();
                hillUnit.lineNum = lineNum;
                hillUnit.serPaint = serPaint;
                hillUnit.shape = baseShape;
                hillUnit.x = x;
                hillUnit.y = y;
                hillUnit.pressure = p;
                hillUnit.cacheFormShape=cacheFormShape;

                // serialNum counts up by one per sample from the head's value;
                // rebuildShapesProccess reads it as a distance along the source path.
                if (prevUnit != null) {

                    hillUnit.serialNum= prevUnit.serialNum+1;
                    prevUnit.nextUnit = hillUnit;
                    hillUnit.prevUnit = prevUnit;
                    prevUnit = hillUnit;
                }
                putUnit(x, y, hillUnit);
            }
    }

    /**
     * Samples the path at every 1.0 of length into one chain, padding very short paths first so
     * they still yield several samples; lineTo calls add segments to the caller's path object
     * itself.
     */
    public void addLocationToHill(Path path, int lineNum, SerPaint serPaint, BaseShape shape) {

        if (path == null) {
            return;
        }
        synchronized (hillManagerLock) {

            if (shape instanceof NewCurvHandWriting)
                return;

            if(shape instanceof BitmapShape)
                return;

            // PathMeasure is built without forcing closure, so an open path is measured as drawn.
            PathMeasure pathMeasure = new PathMeasure(path, false);
            float lenght = pathMeasure.getLength();

            // Paths of zero length are left untouched and give a single head sample below.
            if (lenght < 3) {

                if (lenght != 0) {

                    boolean isAdd = true;

                    // Example: a 0.5-long segment between two distinct points is bounced back to
                    // its start, then to its end, gaining 0.5 per step, and reaches 3 after five
                    // steps; at most seven steps are taken.
                    if (lenght > 0.00001f && lenght < 2) {

                        float[] startF = new float[2];
                        float[] endF = new float[2];

                        pathMeasure.getPosTan(0, startF, null);
                        pathMeasure.getPosTan(lenght, endF, null);

                        // A closed tiny path ends where it starts, so lineTo to either end would
                        // add nothing; the end is nudged by half a unit and the loop begins with
                        // that nudged point.
                        if (endF[0] == startF[0] && endF[1] == startF[1]) {
                            endF[0] = endF[0] + 0.5f;
                            endF[1] = endF[1] + 0.5f;
                            isAdd = false;
                        }

                        int cout = 0;
                        while (cout < 7 && pathMeasure.getLength() < 3) {
                            cout += 1;
                            if (isAdd) {
                                path.lineTo(startF[0], startF[1]);
                            } else {
                                path.lineTo(endF[0], endF[1]);
                            }
                            isAdd = !isAdd;
                            // The measure is rebuilt after each lineTo because a PathMeasure does
                            // not see segments added after it was created.
                            pathMeasure = new PathMeasure(path, false);
                        }

                    } else {
                        // Lengths from 2 up to 3, and lengths at or below 0.00001, get one extra
                        // segment back to the midpoint; a straight 2.4-long line grows by 1.2 to
                        // 3.6.
                        float[] posxy = new float[2];
                        float mid = lenght / 2f;
                        pathMeasure.getPosTan(mid, posxy, null);

                        path.lineTo(posxy[0], posxy[1]);
                    }
                }
                // Re-measures so the sampling loop sees the padded length.
                pathMeasure = new PathMeasure(path, false);
            }

            // Sampling runs from 0 through the full length inclusive, e.g. a 3.6-long path gives
            // samples at 0, 1, 2 and 3, four units with the first as head.
            float pos = 0.0f;
            float[] posxy = new float[2];
            while (pos <= pathMeasure.getLength()) {
                pathMeasure.getPosTan(pos, posxy, null);
                boolean isHead = (pos == 0.0f);

                addLocationToHill(posxy[0], posxy[1], 1.0f, lineNum, serPaint, shape, isHead,null);
                pos += 1.0f;
            }
        }
    }

    /**
     * Same sampling as the other Path overload but without short-path padding, and each unit
     * carries the table link, so a stroke shorter than 1 yields a single head unit.
     */
    public void addLocationToHill(Path path, int lineNum, SerPaint serPaint, BaseShape shape,CacheFormShape cacheFormShape) {

        if (path == null) {
            return;
        }
        synchronized (hillManagerLock) {

            if (shape instanceof NewCurvHandWriting)
                return;

            if(shape instanceof BitmapShape)
                return;

            PathMeasure pathMeasure = new PathMeasure(path, false);

            float pos = 0.0f;
            float[] posxy = new float[2];
            while (pos <= pathMeasure.getLength()) {
                pathMeasure.getPosTan(pos, posxy, null);
                boolean isHead = (pos == 0.0f);
                addLocationToHill(posxy[0], posxy[1], 1.0f, lineNum, serPaint, shape, isHead,cacheFormShape);
                pos += 1.0f;
            }
        }
    }

    /**
     * Only the first head whose lineNum matches is walked and removed; other pieces of the same
     * stroke, split off by erasing, keep their own heads and units.
     */
    public void removeLine(BaseShape baseShape) {

        // Compared with the truncated createIndex, the same value reBuild passes as lineNum.
        int remove = (int) baseShape.createIndex;
        for (int i = 0; i < lineHeads.size(); i++) {

            HillUnit head = lineHeads.get(i);
            if (head.lineNum == remove) {
                HillUnit tmp = head;
                while (tmp != null) {
                    // Units whose cell list is missing are skipped; the walk still follows
                    // nextUnit to the end of the chain.
                    List<HillUnit> unitList = getUnitList(tmp.x, tmp.y);
                    if (unitList != null) {
                        unitList.remove(tmp);
                    }
                    tmp = tmp.nextUnit;
                }
                lineHeads.remove(i);
                break;
            }
        }
    }

    /**
     * Drops only the first head pointing at this exact shape object; its units stay in their cells
     * and links.
     */
    public void removeShape(BaseShape baseShape) {

        for (int i = 0; i < lineHeads.size(); i++) {

            HillUnit head = lineHeads.get(i);
            if (head.shape == baseShape) {

                lineHeads.remove(i);
                break;
            }
        }
    }

    /**
     * Draws every chain as one path through its units, shifted back to canvas coordinates, using
     * the head's paint; it does not take hillManagerLock.
     */
    public void drawToCanvas(Canvas canvas) {

        for (HillUnit lineHead : lineHeads) {

            HillUnit tmp = lineHead;
            Path path = new Path();
            path.moveTo(tmp.x - startx, tmp.y - starty);
            int count=0;
            while (tmp != null) {
                if(count++ % 8 == 0){
                    path.lineTo(tmp.x - startx, tmp.y - starty);
                    tmp = tmp.nextUnit;
                }
            }
            canvas.drawPath(path, lineHead.serPaint);
        }
    }

    /**
     * Empties the sparse cells and the head list, then nulls every dense cell; units are released
     * rather than unlinked.
     */
    public void clear() {

        outRange.clear();
        lineHeads.clear();
        // With the grid already dropped by clearHill, only outRange and lineHeads are reset.
        if (currentHill == null)
            return;
        for (int i = 0; i < width / 3; i++) {
            for (int j = 0; j < height / 3; j++) {
                if (currentHill[i][j] != null) {
                    currentHill[i][j].clear();
                    currentHill[i][j] = null;
                }
            }
        }
        // Requests a garbage collection after releasing the whole index.
        System.gc();
    }

    /**
     * After this, putUnit discards every point and clear skips the grid.
     */
    public void clearHill(){
        currentHill = null;
    }

    /**
     * Rebuilds the whole index from a shape list under the lock, tagging table cell shapes with
     * their table so later rebuilds can put them back into the same cell.
     */
    public void reBuild(List<BaseShape> baseShapeList) {

        synchronized (hillManagerLock) {

            clear();
            List<BaseShape> shapes = new ArrayList<>();
            shapes.addAll(baseShapeList);
            // Shapes reported by getFormShapeInTheShapes are removed so they enter the index only
            // through their table below.
            List<BaseShape> formList = SelectorShapeKtxKt.getFormShapeInTheShapes(baseShapeList);
            shapes.removeAll(formList);

            List<FormShape> formShapeList = SelectorShapeKtxKt.getFormShape(baseShapeList);

            for (FormShape formShape : formShapeList) {
                List<BaseShape> nodeShapes = formShape.getNodeShapes();
                for (BaseShape shape : nodeShapes) {
                    // Node shapes marked deleted or without a path are not indexed.
                    if (shape.mPath != null && shape.isDel == false) {
                        RectF rectF = new RectF();
                        shape.mPath.computeBounds(rectF, false);

                        // The unpadded overload is used here, and each unit carries a
                        // CacheFormShape pairing the table with the node shape.
                        addLocationToHill(shape.mPath, (int) (shape.createIndex), shape.cPaint, shape,new CacheFormShape(formShape,shape));
                    }
                }
            }
            for (int i = 0; i < shapes.size(); i++) {
                BaseShape bs = shapes.get(i);
                if (bs.mPath != null) {

                    RectF rectF = new RectF();
                    bs.mPath.computeBounds(rectF, false);

                    // The padded overload can lengthen bs.mPath itself when it is shorter than 3.
                    addLocationToHill(bs.mPath, (int) (bs.createIndex), bs.cPaint, bs);
                }
            }
        }
    }

    /**
     * Rewrites the caller's list in place: shapes without a path stay first in their original
     * order, followed by kept and rebuilt shapes ordered by their original position. A stroke
     * whose units were all erased has no head left and is absent from the result.
     */
    public void getBaseShapes(List<BaseShape> shapes) {

        synchronized (hillManagerLock) {


            // Returns without touching the list unless eraser visited an existing cell since the
            // previous call.
            if(!isCoveredPoint)

                return;
            isCoveredPoint=false;
            clearedFormShapes.clear();

                    List<BaseShape> formList = new ArrayList<>();
                    List<BaseShape> pressureList = new ArrayList<>();

                    for (int i = 0; i < shapes.size(); i++) {

                        BaseShape baseShape = shapes.get(i);
                        if (baseShape.mPath != null) {

                            // Pressure brushes are collected so rebuilt pieces can copy draw data
                            // from the shape they came from.
                            if(baseShape instanceof PressureBrush){
                                pressureList.add(baseShape);
                            }

                            // These kinds are not rebuilt from units; they are kept whole and put
                            // back at their original position.
                            if (baseShape instanceof Base3DShape || baseShape instanceof BitmapShape
                                    || baseShape instanceof AiTextShape || baseShape instanceof TextEditShape || baseShape instanceof FormShape
                                    || baseShape instanceof Oval || baseShape instanceof CircleShape || baseShape instanceof Rectangle
                                    || baseShape instanceof TriangleShape || baseShape instanceof DiamondShape || baseShape instanceof HexagonShape
                                    || baseShape instanceof TrapezoidalShape || baseShape instanceof SemiCircleShape
                                    || baseShape instanceof ParallelogramsShape || baseShape instanceof ProtractorShape
                                    || baseShape instanceof CompassesShape || baseShape instanceof NewCurvHandWriting){
                                // Handwriting strokes are not in the hill (addLocationToHill
                                // skips them), so they are kept as they are.
                                formList.add(baseShape);
                            }
                        }
                    }

                    List<BaseShape> queryList = new ArrayList<>();
                    // 设置z
                    for (int i = 0; i < shapes.size(); i++) {
                        BaseShape bs = shapes.get(i);
                        // z records each shape's original position; rebuilt shapes copy it from
                        // the shape their head points to, so pieces return to the slot of their
                        // source.
                        bs.z=i;
                    }
                    int originalSize=shapes.size();

                    // Removes every shape that has a path, leaving only path-less shapes in the
                    // list.
                    shapes.removeIf(baseShape ->{

                        return baseShape.mPath!=null;
                    });

                    List<List<BaseShape>> realList = new LinkedList<>();
                    // Example: 130 heads give length 32 and ranges [0,32), [32,64), [64,96) and
                    // [96,130); the last range takes the remainder. The ranges run one after
                    // another on this thread.
                    int count_real = lineHeads.size();
                    int length = count_real / 4;

                    if(lineHeads.size()>64){

                        for (int i = 0; i < 4; i++) {
                            if (i == 3)
                                realList.add(rebuildShapesProccess(i * length, count_real, pressureList));
                            else {
                                realList.add(rebuildShapesProccess(i * length, (i + 1) * length, pressureList));
                            }
                        }
                    }else {
                            realList.add(rebuildShapesProccess(0, count_real, pressureList));
                    }

                    for(List<BaseShape> shapeList :realList){
                        queryList.addAll(shapeList);
                    }
                    realList.clear();

                    // One bucket per original position; a z outside 0 to originalSize-1 would fail
                    // the get below.
                    for(int i=0;i<originalSize;i++){
                        realList.add(new ArrayList<>());
                    }

                    // Rebuilt shapes go in before kept shapes in the same bucket, so pieces of a
                    // stroke sit under a kept shape with the same z.
                    for(BaseShape bs :queryList){
                        realList.get(bs.z).add(bs);
                    }
                    for(BaseShape bs :formList){
                        realList.get(bs.z).add(bs);
                    }
                    for(int i=0;i<realList.size();i++){
                        shapes.addAll(realList.get(i));
                    }

                    // Logs the final list size at error level under the tag "tt".
                    Log.e("tt", "allList size " + shapes.size());
        }
    }


    /**
     * Builds shapes for heads in [start, top): lone units give clones, longer chains give a new
     * shape whose path is the matching stretch of the source path. It also collects table cell
     * placements, wipes rebuilt kinds from each table's cells once per getBaseShapes call, and
     * puts the new shapes into their cells.
     */
    private List<BaseShape> rebuildShapesProccess(int start, int top, List<BaseShape> pressureLists) {

        List<BaseShape> baseShapeList = new LinkedList<>();
        List<BaseShapeBox> baseShapeBoxes = new ArrayList<>();
        HashMap<FormShape, List> formShapeListHashMap = new HashMap<>();

        for (int count = start; count < top; count++) {

            try {
                HillUnit head = lineHeads.get(count);
                if (head == null)
                    continue;

                // A table met as a head is registered so its cells are wiped even when no cell
                // shape is rebuilt in this pass.
                if(head.shape instanceof FormShape){
                    if(formShapeListHashMap.containsKey((FormShape)head.shape)==false){
                        ArrayList arrayList = new ArrayList();
                        formShapeListHashMap.put((FormShape) head.shape,arrayList);
                    }
                }

                // A single surviving sample cannot give a path stretch, so curves, markers and
                // masks keep a clone of the shape the unit points to; other kinds with a lone unit
                // are dropped from the result.
                if (head.nextUnit == null) {

                    if (head.shape instanceof NewCurv) {
                        BaseShape newCurv = (BaseShape) head.shape.clone();
                        baseShapeList.add(newCurv);
                        boxLoneUnit(head, newCurv, formShapeListHashMap, baseShapeBoxes);
                    } else if(head.shape instanceof IMarker) {

                        BaseShape newCurv = (BaseShape) head.shape.clone();
                        baseShapeList.add(newCurv);
                        boxLoneUnit(head, newCurv, formShapeListHashMap, baseShapeBoxes);
                    }else if(head.shape instanceof IMask) {

                        BaseShape newCurv = (BaseShape) head.shape.clone();
                        baseShapeList.add(newCurv);
                        boxLoneUnit(head, newCurv, formShapeListHashMap, baseShapeBoxes);
                    }else if (head.shape instanceof NewCurvHandWriting) {
                        Log.i("板擦", "书法效果1");
                    }
                    continue;
                }

                BaseShape baseShape = null;
                BaseShape temp_base_shape = null;
                // The checks run in this order and the first matching kind decides the new shape;
                // kinds matching none leave baseShape null.
                if (head.shape instanceof IMarker) {
                    baseShape = new Marker(2f, head.serPaint);
                }else if(head.shape instanceof IMask){

                    baseShape = new Mask(2f, head.serPaint);
                }else if(head.shape instanceof NewCurv){

                    baseShape = new NewCurv(2f, head.serPaint);
                }else if(head.shape instanceof PressureBrush){

                    // The source brush is found by comparing path bounds; the last matching brush
                    // in the list wins, and with no match no draw data is copied.
                    RectF rectF = new RectF();
                    head.shape.mPath.computeBounds(rectF,false);

                    for(BaseShape shape:pressureLists){

                        RectF rectF_0 = new RectF();
                        shape.mPath.computeBounds(rectF_0,false);
                        if(rectF.equals(rectF_0)){
                            temp_base_shape = shape;
                        }
                    }

                    baseShape =new PressureBrush(2.0f, head.serPaint);
                }else {
                    if (head.shape instanceof Dash) {
                        baseShape = new Dash(2f, head.serPaint);
                    } else if (head.shape instanceof LineShape) {
                        baseShape = new LineShape(2f, head.serPaint);
                    } else if (head.shape instanceof Arrow) {
                        baseShape = new Arrow(2f, head.serPaint);
                    }
                }
                // Copies the source's original position so getBaseShapes can put the piece back in
                // its slot.
                if(baseShape!=null){
                    baseShape.z=head.shape.z;
                }

                // 这些图形不重建路径
                if(head.shape instanceof Rectangle||head.shape instanceof Oval ||head.shape instanceof TriangleShape ||head.shape instanceof DiamondShape||
                        head.shape instanceof HexagonShape ||head.shape instanceof TrapezoidalShape||head.shape instanceof SemiCircleShape
                        ||head.shape instanceof ParallelogramsShape||head.shape instanceof Base3DShape||head.shape instanceof FormShape){
                }else {

                    // Closed outlines, 3D shapes and tables keep their path; the branch below runs
                    // for every other head.
                    baseShape.createIndex = head.lineNum;
                    baseShape.mPath = new SerPath();
                    SerPath tempPath = new SerPath();
                    SerPath source_path = null;
                    BaseShape source_shape = null;

                    HillUnit hillUnit = head;
                    int count_index = 0;
                    float start_n = 0;
                    float end_n = 0;
                    // Walks the whole chain once, sampling points for pathPoints and reading the
                    // serial range to cut from the source path.
                    while (hillUnit != null) {

                        boolean isPressure = hillUnit.shape instanceof PressureBrush;
                        // The head fixes the source path and where the stretch starts along it.
                        if (count_index == 0) {
                            source_path = hillUnit.shape.mPath;
                            source_shape = hillUnit.shape;
                            start_n = hillUnit.serialNum;
                        }
                        // Every 40th unit and the last one are recorded, e.g. a 95-unit chain
                        // records units 0, 40, 80 and 94; pressure brushes record none.
                        if (count_index % 40f == 0) {
                            if (!isPressure)
                                tempPath.pathPoints.add(new float[]{hillUnit.x - startx, hillUnit.y - starty});
                            if (hillUnit.nextUnit == null) {
                                end_n =hillUnit.serialNum;
                            }
                        } else {
                            if (hillUnit.nextUnit == null) {

                                if (!isPressure)
                                    tempPath.pathPoints.add(new float[]{hillUnit.x - startx, hillUnit.y - starty});
                                end_n = hillUnit.serialNum;
                            }
                        }

                        // Units now point at the new shape and are renumbered from 0, so a later
                        // erase and rebuild measures positions along this new path rather than the
                        // old one.
                        hillUnit.shape = baseShape;
                        hillUnit.serialNum=count_index;
                        hillUnit = hillUnit.nextUnit;
                        count_index++;
                    }

                    if (source_path != null) {
                        PathMeasure pathMeasure = new PathMeasure(source_path, false);
                        // Copies the part of the source path between distances start_n and end_n
                        // into tempPath, starting with a move; with serials counted from 0,
                        // erasing samples 40 to 60 of a 100-long stroke leaves a piece cut from 61
                        // to 100.
                        pathMeasure.getSegment(start_n, end_n, tempPath, true);
                        baseShape.mPath = tempPath;

                        if(baseShape instanceof NewCurv){
                            ((NewCurv)baseShape).AddNewTouchEvent();
                        }else if(baseShape instanceof IMarker){
                            ((Marker)baseShape).AddNewTouchEvent();
                        }else if(baseShape instanceof IMask){
                            ((Mask)baseShape).AddNewTouchEvent();
                        }else if (baseShape instanceof NewCurvHandWriting) {
                            Log.i("板擦", "书法效果1");
                        }
                    }


                    if(source_path!=null)
                    {
                        if(baseShape instanceof NewCurvHandWriting){

                            NewCurvHandWriting newCurvHandWriting_source = ( NewCurvHandWriting)source_shape;
                            NewCurvHandWriting newCurvHandWriting = (NewCurvHandWriting) baseShape;
                            PathMeasure pathMeasure = new PathMeasure(newCurvHandWriting_source.mPath, false);
                            PathMeasure pathMeasure_1 = new PathMeasure(newCurvHandWriting.mPath, false);
                            Log.i("差别",String.format("之前mPath长度: %f, 现在mPath长度: %f",pathMeasure.getLength(),pathMeasure_1.getLength()));

                        }

                        // The new brush's bounds decide which draw entries of the source brush it
                        // keeps.
                        if (baseShape instanceof PressureBrush) {

                            PressureBrush pressureBrush = (PressureBrush) baseShape;
                            RectF rectF_target = new RectF();
                            pressureBrush.mPath.computeBounds(rectF_target,false);

                            if(temp_base_shape!=null&& temp_base_shape instanceof PressureBrush) {

                                PressureBrush pressureBrush_sourse = (PressureBrush) temp_base_shape;
                                ArrayList<DrawPathAndPaint> pathAndPaints = new ArrayList<>();
                                for(DrawPathAndPaint drawPathAndPaint: pressureBrush_sourse.getDrawPathList()){
                                    SerPath serPath = drawPathAndPaint.getPath();
                                    if(serPath!=null)
                                    {
                                        RectF rectF = new RectF();
                                        serPath.computeBounds(rectF,false);

                                        // Only entries whose bounds lie fully inside the new
                                        // stroke's bounds are kept; if none qualify, the brush
                                        // keeps the draw list it was constructed with.
                                        if(rectF_target.contains(rectF)){
                                            pathAndPaints.add(drawPathAndPaint);
                                        }
                                    }
                                }
                                if(pathAndPaints.isEmpty()==false){
                                    pressureBrush.setDrawPathList(pathAndPaints);
                                }
                            }
                        }

                        baseShapeList.add(baseShape);
                    }

                }

                // Units added through reBuild's table branch carry the table and the cell shape
                // they came from.
                if(head.cacheFormShape!=null) {

                    FormShape formShape=head.cacheFormShape.getFormShape();
                    if (formShapeListHashMap.containsKey(formShape) == false) {
                        formShapeListHashMap.put(formShape, new ArrayList<>());
                    }

                    if (head.cacheFormShape.getBaseShape() != null) {

                        BaseShape oldBaseShape = head.cacheFormShape.getBaseShape();
                        formShapeListHashMap.get(formShape).add(baseShape);

                        // The top-left corner of the new shape's range selects the table cell it
                        // is put into.
                        PointF tempPoint = new PointF(baseShape.getRange().left, baseShape.getRange().top);

                        TableNode node = head.cacheFormShape.getFormShape().findNodeRectNode(tempPoint.x, tempPoint.y);

                        BaseShapeBox baseShapeBox = new BaseShapeBox(head.cacheFormShape.getFormShape(),
                                head.cacheFormShape.getBaseShape(), baseShape, node);
                        baseShapeBoxes.add(baseShapeBox);

                        SerPointF tempCurrent = new SerPointF();
                        tempCurrent.set(baseShape.getRange().left, baseShape.getRange().top);
                        baseShape.setCurrent(tempCurrent);
                        baseShape.setStart(tempCurrent);
                        // For rebuilt kinds head.shape was set to baseShape during the walk, so
                        // the cache now names the new shape and the next rebuild records it as the
                        // old one.
                        if (head.shape != oldBaseShape && head.shape == baseShape){
                            head.cacheFormShape.setBaseShape(baseShape);
                        }
                    }
                }
            }catch (Exception e){
                // A failure on one head is printed and the loop moves on; shapes added before the
                // failure stay in the result.
                e.printStackTrace();
            }
        }

        // Node shapes of each touched table are removed once per getBaseShapes call before the
        // boxes put the rebuilt shapes back; putting first would let this removal wipe them.
        // Node shapes that no chain rebuilds stay in their cells. Tables met only as heads are
        // handled the same way.
        formShapeListHashMap.forEach((formShape, baseShapes) -> {
            // 去除原有formshape中形状
            formShape.getHeadNode().getShapes();
            // add returns false for a table already wiped earlier in this getBaseShapes call, so
            // shapes put back by an earlier range are not removed again.
            if (clearedFormShapes.add(formShape)) {
                // Reaches every cell by going right along the head row for columns, then down each
                // column.
                for (TableNode column = formShape.getHeadNode(); column != null; column = column.getRight()) {
                    for (TableNode cell = column; cell != null; cell = cell.getBottom()) {
                        // Only kinds the rebuild recreates are removed; other shapes in the cells
                        // stay.
                        cell.getShapes().removeIf(HillManagerSavingMemoryVersion::isRebuiltKind);
                    }
                }
            }

        });
        if(baseShapeBoxes.isEmpty()==false){
            for(BaseShapeBox baseShapeBox :baseShapeBoxes){
                FormShape formShape = baseShapeBox.getFormShape();
                BaseShape shape =baseShapeBox.getTwoShape();

                // The rebuilt shape is passed as both shape arguments.
                formShape.putNodeShape(baseShapeBox.getNode(),shape,shape);
            }

        }
        return baseShapeList;
    }

    /**
     * True for the kinds rebuildShapesProccess recreates from chains; handwriting is excluded
     * first, even if it also matches one of the other kinds.
     */
    private static boolean isRebuiltKind(BaseShape shape) {
        return !(shape instanceof NewCurvHandWriting)
                && (shape instanceof NewCurv || shape instanceof IMarker || shape instanceof IMask
                || shape instanceof PressureBrush || shape instanceof Dash || shape instanceof LineShape
                || shape instanceof Arrow);
    }

    /**
     * Records a table placement for a lone-unit clone, and registers its table so its cells are
     * wiped before the clone goes back in; units without a table link or without a cell shape are
     * ignored.
     */
    private static void boxLoneUnit(HillUnit head, BaseShape clone, HashMap<FormShape, List> formShapeListHashMap, List<BaseShapeBox> baseShapeBoxes) {
        if (head.cacheFormShape == null || head.cacheFormShape.getBaseShape() == null)
            return;
        FormShape formShape = head.cacheFormShape.getFormShape();
        if (formShapeListHashMap.containsKey(formShape) == false) {
            formShapeListHashMap.put(formShape, new ArrayList<>());
        }
        // The clone's top-left corner selects the cell, as for rebuilt shapes.
        TableNode node = formShape.findNodeRectNode(clone.getRange().left, clone.getRange().top);
        baseShapeBoxes.add(new BaseShapeBox(formShape, head.cacheFormShape.getBaseShape(), clone, node));
    }

    /**
     * Passes each stored point and the pressure at the same index to addPathPoints and
     * addPathPointsPressure, then returns the same path object; nothing is done when either list
     * is empty, and the pressure list must be at least as long as the point list.
     */
    private static SerPath getSerPath(SerPath mPath) {

        if (!mPath.pathPointsPressure.isEmpty() && !mPath.pathPoints.isEmpty()) {

            for (int i = 0; i < mPath.pathPoints.size(); i++) {
                float[] temp = mPath.pathPoints.get(i);
                float pre = mPath.pathPointsPressure.get(i);
                mPath.addPathPoints(temp);
                mPath.addPathPointsPressure(pre);
            }
        }
        return mPath;
    }


    /**
     * Cuts every chain where it crosses the rectangle, clears the cells inside it and sets
     * isCoveredPoint so the next getBaseShapes rebuilds shapes from what is left.
     */
    public void eraser(RectF rectF) {
        synchronized (hillManagerLock) {
            // The rectangle is moved into stored coordinates; casts truncate toward zero, so left
            // 10.7 becomes 10.
            Rect rect = new Rect((int) rectF.left + startx, (int) rectF.top + starty, (int) rectF.right + startx, (int) rectF.bottom + starty);
            // i-- re-tests the slot the next head shifted into after a removal.
            for (int i = 0; i < lineHeads.size(); i++) {

                HillUnit head = lineHeads.get(i);
                if (rect.contains(head.x, head.y)) {
                    lineHeads.remove(i);
                    i--;
                }
            }

            // Both edges are scanned inclusively, although Rect.contains treats the right and
            // bottom edges as outside.
            for (int y = rect.top; y <= rect.bottom; y++) {

                // Stored row and column 0 are skipped.
                if (y > 0) {
                    for (int x = rect.left; x <= rect.right; x++) {

                        if (x > 0) {
                            List<HillUnit> hillUnitList = getUnitList(x, y);
                            if (hillUnitList != null) {
                                // Set for any existing cell list, even one emptied by an earlier
                                // erase.
                                isCoveredPoint=true;
                                // Top and bottom edge cells, corners excluded, cut units in both
                                // directions and promote a neighbour outside the rectangle to
                                // head; these cells also reach the interior branch below, which
                                // finds the links already cut.
                                if ((y == rect.top || y == rect.bottom) && x != rect.left && x != rect.right) {

                                    for (int i = 0; i < hillUnitList.size(); i++) {

                                        HillUnit hillUnit = hillUnitList.get(i);
                                        if (hillUnit != null) {


                                            if (hillUnit.nextUnit != null) {

                                                hillUnit.nextUnit.prevUnit = null;
                                                // Example: a stroke along canvas y 50 crossing a
                                                // rectangle from x 10 to 20, drawn left to right, is
                                                // cut at 10 without promotion because 11 lies
                                                // inside; at 20 its next unit at 21 lies outside and
                                                // becomes a new head.
                                                if (rect.contains(hillUnit.nextUnit.x, hillUnit.nextUnit.y) == false) {
                                                    lineHeads.add(hillUnit.nextUnit);
                                                }
                                            }

                                            if (hillUnit.prevUnit != null) {
                                                hillUnit.prevUnit.nextUnit = null;
                                            }
                                            lineHeads.remove(hillUnit);
                                        }

                                    }
                                }
                                // Left and right edge columns, corners included, use the same
                                // cut-and-promote step.
                                if (x == rect.left || x == rect.right) {

                                    for (int i = 0; i < hillUnitList.size(); i++) {

                                        HillUnit hillUnit = hillUnitList.get(i);
                                        if (hillUnit != null) {


                                            if (hillUnit.nextUnit != null) {

                                                hillUnit.nextUnit.prevUnit = null;
                                                if (rect.contains(hillUnit.nextUnit.x, hillUnit.nextUnit.y) == false) {
                                                    lineHeads.add(hillUnit.nextUnit);
                                                }
                                            }

                                            if (hillUnit.prevUnit != null) {
                                                hillUnit.prevUnit.nextUnit = null;
                                            }
                                            lineHeads.remove(hillUnit);
                                        }

                                    }
                                } else {
                                    // Interior cells only cut links; their neighbours are either
                                    // inside the rectangle or handled at the edges.
                                    for (int i = 0; i < hillUnitList.size(); i++) {

                                        HillUnit hillUnit = hillUnitList.get(i);
                                        if (hillUnit != null) {

                                            if (hillUnit.nextUnit != null) {

                                                hillUnit.nextUnit.prevUnit = null;
                                            }

                                            if (hillUnit.prevUnit != null) {

                                                hillUnit.prevUnit.nextUnit = null;
                                            }
                                            lineHeads.remove(hillUnit);
                                        }
                                    }
                                }
                                // The cell is emptied but stays non-null, so its units leave the
                                // index while the list remains for later erases.
                                hillUnitList = getUnitList(x, y);
                                hillUnitList.clear();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes from lineHeads the head of each image, 3D shape, closed outline or text whose
     * outline intersects the region; cells and links are left as they are, other kinds are
     * skipped, and the lock is not taken.
     */
    public void eraserShape(Region region) {

        List<HillUnit> hillUnitList_Remove = new ArrayList<>();

        for (int i = 0; i < lineHeads.size(); i++) {

            HillUnit hillUnit = lineHeads.get(i);
            SerPath serPath = null;
            BaseShape baseShape = hillUnit.shape;

            // Images use their range rectangle as outline.
            if (baseShape instanceof BitmapShape) {

                serPath = new SerPath();
                serPath.addRect(baseShape.getRange(), Path.Direction.CW);

            }else if(baseShape instanceof Base3DShape){
                serPath = baseShape.mPath;
            } else if (baseShape instanceof Oval || baseShape instanceof Rectangle || baseShape instanceof TriangleShape
                    || baseShape instanceof DiamondShape || baseShape instanceof HexagonShape || baseShape instanceof TrapezoidalShape
                    || baseShape instanceof SemiCircleShape|| baseShape instanceof ParallelogramsShape|| baseShape instanceof AiTextShape|| baseShape instanceof TextEditShape) {

                serPath = baseShape.mPath;
            } else {
                continue;
            }

            // The outline is turned into a region clipped to its bounds truncated to whole pixels.
            Region region1 = new Region();
            RectF rectF = new RectF();
            serPath.computeBounds(rectF, true);
            region1.setPath(serPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            // op replaces region1 with the intersection and returns true when it is not empty; the
            // passed region is left unchanged.
            if (region1.op(region, Region.Op.INTERSECT))
                hillUnitList_Remove.add(hillUnit);
        }
        // Heads are collected first and removed after the loop so removal does not shift the
        // indices being walked.
        lineHeads.removeAll(hillUnitList_Remove);
    }
}
