package com.obnetec.umind.shape;

import com.obnetec.umind.serialization.SerPaint;

/**
 * A stroke of the AI pen. It draws like the pen; the AI manager collects the newest run of these
 * strokes to recognise them.
 */
public class AiShape extends NewCurv {

    public AiShape(float touchSlop, SerPaint paint) {
        super(touchSlop, paint);
    }
}
