/*
 * Classifies a touch contact's size value (major) as fine pen, thick pen, finger or eraser, and
 * gives an eraser scale factor from that size. getTouchType picks one of two classifiers by the
 * global fingerSelect flag. Each widens the configured range fields into boundaries, picks a
 * layout by whether the fine and thick intervals overlap, and tests bands in ascending order. The
 * global checkWriteWhileErase flag decides whether oversized contacts become eraser or stay thick
 * or finger. The setters change the shared range fields, so results depend on which setter calls
 * came first.
 */
package com.obnetec.umind.mvvm.common

import com.obnetec.umind.constant.Constant

class TouchRange {

    var baseMinFinePenRange = 0f//触摸细笔最小值(不指定默认0.0)
    var baseMaxFinePenRange = 9f//触摸细笔最大值(不指定默认9.0)

    var baseMinThickPenRange = 12.71f//触摸粗笔最小值
    var baseMaxThickPenRange = 30f
    /**
     * The finger bounds are read only by the finger-mode classifier, the finger-range helpers and
     * the finger branch of getEraserScale.
     */
    var baseMinFingerRange = 31f
    var baseMaxFingerRange = 50f
    /**
     * Acts as the upper limit in calculateThick and calculateFinger, and as the size at which
     * getEraserScale reaches its maximum of 5.
     */
    var eraserRange = 51f//触摸橡皮范围
    val offset: Float = 0f

    /**
     * 获取触摸面积的类型
     */
    fun getTouchType(major: Float): PenType {
        if (Constant.GlobalConstant.fingerSelect) {
            return getTouchTypeEnableFinger(major)
        }
        return getTouchTypeNotEnableFinger(major)
    }

    private fun getTouchTypeNotEnableFinger(major: Float): PenType {
        val isWrittenOnEraserPart = Constant.GlobalConstant.checkWriteWhileErase
        // The test is strict, so with defaults 9 > 12.71 is false and the non-overlapping layout
        // is used.
        val isOverlapping = areIntervalsOverlapping(
            this.baseMinFinePenRange, this.baseMaxFinePenRange,
            this.baseMinThickPenRange, this.baseMaxThickPenRange
        )
        //细笔与粗笔区间无重合时，按粗笔区间划分细笔和粗笔的边界
        if (!isOverlapping) {
            // The first two branches both return fine, so fine covers the whole span from 0 to
            // minThickRangeLength.
            val minFinePenRangeLength = this.baseMinFinePenRange
            val potentialIntegralPart =
                this.baseMaxThickPenRange - this.baseMinThickPenRange
            // With defaults the thick span is 30 - 12.71 = 17.29, so fine ends at 12.71 + 3.458 =
            // 16.168 and thick ends at 30 + 8.645 = 38.645.
            val minThickRangeLength =
                potentialIntegralPart * 0.2f + this.baseMinThickPenRange
            val maxThickRangeLength = this.baseMaxThickPenRange + potentialIntegralPart * 0.5f
            // Branches are tested in order, so a value on a shared boundary takes the earlier
            // type. A negative or NaN major fails every test and ends as eraser
            // (as thick with palm erase off).
            return if (0.0f <= major && major <= minFinePenRangeLength) {
                PenType.TYPE_FINE
            } else if (minFinePenRangeLength <= major && major <= minThickRangeLength) {
                PenType.TYPE_FINE
            } else if (minThickRangeLength <= major && major <= maxThickRangeLength) {
                PenType.TYPE_THICK
            } else if (major >= 2 * maxThickRangeLength && isWrittenOnEraserPart) {
                PenType.TYPE_ERASER
            } else if (calculateThick(major, maxThickRangeLength) || !isWrittenOnEraserPart) {
                PenType.TYPE_THICK
            } else PenType.TYPE_ERASER
        }
        //区间重合时，以细笔最大值为基础划分边界
        val minFinePenRangeLength = this.baseMinFinePenRange
        val maxFinePenRange = this.baseMaxFinePenRange
        val potentialIntegralPart2 =
            this.baseMaxThickPenRange - this.baseMinThickPenRange
        // Example: fine 0..20 and thick 15..30 overlap. Fine then ends at 20 + 15 * 0.2 = 23, and
        // thick ends at 30 + 15 * 0.9 = 43.5, with eraser needing 87 or more.
        val minThickRangeLength2 = maxFinePenRange + potentialIntegralPart2 * 0.2f
        val fingerRangeLength = this.baseMaxThickPenRange + potentialIntegralPart2 * 0.9f
        return if (0.0f <= major && major <= minFinePenRangeLength) {
            PenType.TYPE_FINE
        } else if (minFinePenRangeLength <= major && major <= minThickRangeLength2) {
            PenType.TYPE_FINE
        } else if (minThickRangeLength2 <= major && major <= fingerRangeLength) {
            PenType.TYPE_THICK
        } else if (major >= 2 * fingerRangeLength && isWrittenOnEraserPart) {
            PenType.TYPE_ERASER
        } else if (calculateThick(major, fingerRangeLength) || !isWrittenOnEraserPart) {
            PenType.TYPE_THICK
        } else PenType.TYPE_ERASER
    }

    private fun getTouchTypeEnableFinger(major: Float): PenType {
        val precisionOfFingertipRange = this.baseMinFingerRange
        val precisionFingerRangeMax = this.baseMaxFingerRange
        // The finger maximum is stretched by half the finger span; defaults give 50 + 19 * 0.5 =
        // 59.5.
        val maxFingerRangeLength =
            precisionFingerRangeMax + (precisionFingerRangeMax - precisionOfFingertipRange) * 0.5f
        val isWrittenOnEraserPart = Constant.GlobalConstant.checkWriteWhileErase
        val isOverlapping = areIntervalsOverlapping(
            this.baseMinFinePenRange, this.baseMaxFinePenRange,
            this.baseMinThickPenRange, this.baseMaxThickPenRange
        )
        if (!isOverlapping) {
            val minFinePenRangeLength = this.baseMinFinePenRange
            val potentialIntegralPart =
                this.baseMaxThickPenRange - this.baseMinThickPenRange
            // The 0.0f factor makes fine end exactly at baseMinThickPenRange, 12.71 with defaults.
            val maxFinePenRangeLength =
                this.baseMinThickPenRange + potentialIntegralPart * 0.0f
            // Thick ends at a 20/80 blend of the thick maximum and the finger minimum: 30 * 0.2 +
            // 31 * 0.8 = 30.8 with defaults, so finger covers 30.8..59.5.
            val thickPenRangeEndLength =
                this.baseMaxThickPenRange * 0.2f + this.baseMinFingerRange * 0.8f
            return if (0.0f <= major && major <= minFinePenRangeLength) {
                PenType.TYPE_FINE
            } else if (minFinePenRangeLength <= major && major <= maxFinePenRangeLength) {
                PenType.TYPE_FINE
            } else if (maxFinePenRangeLength <= major && major <= thickPenRangeEndLength) {
                PenType.TYPE_THICK
            } else if (thickPenRangeEndLength <= major && major <= maxFingerRangeLength) {
                PenType.TYPE_FINGER
            } else if (major >= 3 + maxFingerRangeLength && isWrittenOnEraserPart) {
                PenType.TYPE_ERASER
            } else if (calculateFinger(major, maxFingerRangeLength) || !isWrittenOnEraserPart) {
                PenType.TYPE_FINGER
            } else PenType.TYPE_ERASER
        }
        val minFinePenRangeLength2 = this.baseMinFinePenRange
        val maxFinePenRangeLength2 = this.baseMaxFinePenRange
        val potentialIntegralPart2 =
            this.baseMaxThickPenRange - this.baseMinThickPenRange
        val maxFinePenRangeLengthExtended =
            maxFinePenRangeLength2 + potentialIntegralPart2 * 0.2f
        // If this bound exceeds maxFingerRangeLength, the finger band is empty and larger contacts
        // go straight to the eraser tests.
        val maxThickPenRangeExtended =
            this.baseMaxThickPenRange + potentialIntegralPart2 * 0.9f
        return if (0.0f <= major && major <= minFinePenRangeLength2) {
            PenType.TYPE_FINE
        } else if (minFinePenRangeLength2 <= major && major <= maxFinePenRangeLengthExtended) {
            PenType.TYPE_FINE
        } else if (maxFinePenRangeLengthExtended <= major && major <= maxThickPenRangeExtended) {
            PenType.TYPE_THICK
        } else if (maxThickPenRangeExtended <= major && major <= maxFingerRangeLength) {
            PenType.TYPE_FINGER
        } else if (major >= 3 + maxFingerRangeLength && isWrittenOnEraserPart) {
            PenType.TYPE_ERASER
        } else if (calculateFinger(major, maxFingerRangeLength) || !isWrittenOnEraserPart) {
            PenType.TYPE_FINGER
        } else PenType.TYPE_ERASER
    }

    private fun calculateThick(major: Float, thinkMax: Float): Boolean {
        // The first range lies inside the second, so the result is true exactly when thinkMax <=
        // major <= eraserRange and eraserRange > thinkMax.
        if (this.eraserRange / 2f > thinkMax && thinkMax <= major && major <= this.eraserRange / 2f) return true
        if (this.eraserRange > thinkMax && thinkMax <= major && major <= this.eraserRange) return true
        return false
    }

    private fun calculateFinger(major: Float, maxFinder: Float): Boolean {
        // Same test as calculateThick: true only for maxFinder <= major <= eraserRange when
        // eraserRange exceeds maxFinder.
        if (this.eraserRange / 2f > maxFinder && maxFinder <= major && major <= this.eraserRange / 2f) return true
        if (this.eraserRange > maxFinder && maxFinder <= major && major <= this.eraserRange) return true
        return false
    }


    /**
     * 计算指尖范围
     */
    private fun calculateFingerRange(major: Float, maxThick: Float): Boolean {
        val precisionOfFingertipRange = this.baseMinFingerRange
        val precisionFingerRangeMax = this.baseMaxFingerRange
        val maxFingerRangeLength =
            precisionFingerRangeMax + (precisionFingerRangeMax - precisionOfFingertipRange) * 0.5f
        // When the thick maximum lies below the finger minimum, the gap between them is not
        // finger, while finger minimum up to the stretched finger maximum is.
        if (maxThick < precisionOfFingertipRange) {
            if (maxThick <= major && major <= precisionOfFingertipRange) return false
            if (precisionOfFingertipRange <= major && major <= maxFingerRangeLength) return true
            if (calculateFinger(major, maxFingerRangeLength)) return true
        } else {
            // When the thick maximum reaches into the finger range, sizes up to the thick maximum
            // are excluded first; the true case then applies only above maxThick.
            if (precisionOfFingertipRange <= major && major <= maxThick) return false
            if (precisionOfFingertipRange <= major && major <= maxFingerRangeLength) return true
            if (calculateFinger(major, maxFingerRangeLength)) return true
        }
        return false
    }

    private fun calculateFingerRange(major: Float): Boolean {
        // Doubling major compares it against midpoints: with defaults, true for (30 + 31) / 2 =
        // 30.5 up to (50 + 51) / 2 = 50.5.
        val precisionOfFingertip = this.baseMaxThickPenRange + this.baseMinFingerRange
        val maxFingerRangeLength = this.baseMaxFingerRange + this.eraserRange
        return precisionOfFingertip <= major * 2 && major * 2 <= maxFingerRangeLength
    }


    /**
     * 判断是否位于细笔最大值与粗笔最小值之间靠近细笔的一半
     */
    private fun calculateFindRange(major: Float): Boolean {
        // With defaults the gap is 9..12.71 and the lower half is 9..10.855. Equal bounds give
        // false. If the intervals cross, the half next to the thick minimum is used.
        if (this.baseMinThickPenRange > this.baseMaxFinePenRange) {
            return major <= this.baseMaxFinePenRange + (this.baseMinThickPenRange - this.baseMaxFinePenRange) * 0.5f && this.baseMaxFinePenRange <= major
        } else if (this.baseMinThickPenRange < this.baseMaxFinePenRange) {
            return major <= this.baseMinThickPenRange + (this.baseMaxFinePenRange - this.baseMinThickPenRange) * 0.5f && this.baseMinThickPenRange <= major
        }
        return false
    }

    /**
     * 判断是否位于细笔最大值与粗笔最小值之间靠近粗笔的一半
     */
    private fun calculateThickRange(major: Float): Boolean {
        // The upper half of the same gap, 10.855..12.71 with defaults; the midpoint itself passes
        // both this test and calculateFindRange.
        if (this.baseMinThickPenRange > this.baseMaxFinePenRange) {
            return major <= this.baseMinThickPenRange && this.baseMaxFinePenRange + (this.baseMinThickPenRange - this.baseMaxFinePenRange) * 0.5f <= major
        } else if (this.baseMinThickPenRange < this.baseMaxFinePenRange) {
            return major <= this.baseMaxFinePenRange && this.baseMinThickPenRange + (this.baseMaxFinePenRange - this.baseMinThickPenRange) * 0.5f <= major
        }
        return false
    }

    //粗笔取值范围
    val thickPenRange: Float
        get() = if (this.eraserRange < this.baseMaxThickPenRange) {
            // When eraserRange is at least the thick maximum, the midpoint is used instead:
            // defaults give (51 + 30) / 2 = 40.5.
            this.baseMaxThickPenRange
        } else (this.eraserRange + this.baseMaxThickPenRange) / 2.0f

    /**
     * 设置最小值和最大值
     */
    fun setFineMajor(minMajor: Float, maxMajor: Float) {
        // Zero or negative arguments leave the field unchanged, so a bound can never be set to 0
        // here, and min is not checked against max.
        if (minMajor > 0f) {
            this.baseMinFinePenRange = minMajor
        }
        if (maxMajor > 0f) {
            this.baseMaxFinePenRange = maxMajor
        }
    }

    /**
     * 对粗笔的范围进行设置
     *
     * @param minMajor 粗笔面积最小值
     * @param maxMajor 粗笔面积最大值
     */
    fun setThickMajor(minMajor: Float, maxMajor: Float) {
        // Same rule as setFineMajor: only positive values are stored, each bound independently.
        if (minMajor > 0f) {
            this.baseMinThickPenRange = minMajor
        }
        if (maxMajor > 0f) {
            this.baseMaxThickPenRange = maxMajor
        }
    }

    fun setEraserMajor(major: Float) {
        // A non-positive value keeps the previous eraserRange.
        if (major > 0f) {
            this.eraserRange = major
        }
    }


    //---橡皮部分
    /**
     * 获取橡皮擦放大倍数
     */
    fun getEraserScale(major: Float): Float {
        // Returning here also keeps the later division away from a zero-size contact.
        if (major == 0f) { //为0时没有压力值
            return 1.0f
        }

        val isMajorInFingerRange = Constant.GlobalConstant.fingerSelect
        val eraserMajor = this.eraserRange
        var neutralMajorRange = 0f;

        if (isMajorInFingerRange) {
            // The neutral size matches the finger-mode eraser threshold: defaults give 50 + 9.5 +
            // 3 = 62.5.
            neutralMajorRange =
                this.baseMaxFingerRange + (this.baseMaxFingerRange - this.baseMinFingerRange) * 0.5f + 3
            if (major <= neutralMajorRange) { //不超过该范围时不放大
                return 1.0f
            }
            if (major >= eraserMajor) { //最大取值，最大倍数
                return 5.0f
            }
        } else {
            // This is twice the thick end of the overlapping layout: (30 + 17.29 * 0.9) * 2 =
            // 91.122 with defaults. That exceeds eraserRange 51, so the scale jumps straight from
            // 1 to 5.
            neutralMajorRange =
                this.baseMaxThickPenRange + (this.baseMaxThickPenRange - this.baseMinThickPenRange) * 0.9f
            neutralMajorRange *= 2f
            if (major <= neutralMajorRange) { //不超过该范围时不放大
                return 1.0f
            }
            if (major >= eraserMajor) { //最大取值，最大倍数
                return 5.0f
            }
        }

        //规整比例
        val isWarming =
            ((major - neutralMajorRange) / (eraserMajor - neutralMajorRange) * 4.0f) + 1
        return isWarming
    }


    /**
     * 判断两个区间是否重叠
     */
    fun areIntervalsOverlapping(
        start1: Float,
        end1: Float,
        start2: Float,
        end2: Float
    ): Boolean {
        // Both comparisons are strict, so intervals that only touch, such as 0..9 and 9..30, do
        // not count as overlapping.
        return end1 > start2 && start1 < end2
    }
}
