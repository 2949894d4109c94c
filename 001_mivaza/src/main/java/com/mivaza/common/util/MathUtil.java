/*
 * Integer-only geometry and trigonometry helpers in which fractional quantities are carried as
 * whole numbers scaled by MULTIPLE. Sine and cosine are read from per-degree lookup tables, and
 * getAngleByCosValue searches the cosine table in reverse. Distances use the integer sqrt, which
 * itself relies on the rounding division div. Circle tests compare distances or squared distances,
 * and segment tests first check bounding rectangles with isRectCut, built on isPointInRect, before
 * using cross-product signs or interpolated coordinates. The only shared state is the two public
 * static tables, which every trigonometric method reads.
 */
package com.mivaza.common.util;

/**
 * 数据类型倍数:万倍.这样就可以在不使用浮点类型的前提下保证精度
 */
public class MathUtil {

    /**
     * The same value is the rounding base in div: the quotient is formed at this scale, and its
     * last four digits decide whether to round up.
     */
    public static final int MULTIPLE = 10000;//限定所有计算的精度和需要四舍五入的计算都使用此常量的值作为乘数.

    /**
     * 以角度为下标的sin缓存表
     */
    public static int[] SIN = {0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588,
            2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 4999, 5150, 5299, 5446,
            5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771,
            7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335,
            9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986,
            9993, 9998, 10000, 9998, 9993, 9986, 9975, 9961, 9945, 9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659,
            9612, 9563, 9510, 9455, 9396, 9335, 9271, 9205, 9135, 9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386,
            8290, 8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431, 7313, 7193, 7071, 6946, 6819, 6691, 6560, 6427, 6293,
            6156, 6018, 5877, 5735, 5591, 5446, 5299, 5150, 4999, 4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583,
            3420, 3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079, 1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523,
            348, 174, 0, -174, -348, -523, -697, -871, -1045, -1218, -1391, -1564, -1736, -1908, -2079, -2249, -2419,
            -2588, -2756, -2923, -3090, -3255, -3420, -3583, -3746, -3907, -4067, -4226, -4383, -4539, -4694, -4848,
            -5000, -5150, -5299, -5446, -5591, -5735, -5877, -6018, -6156, -6293, -6427, -6560, -6691, -6819, -6946,
            -7071, -7193, -7313, -7431, -7547, -7660, -7771, -7880, -7986, -8090, -8191, -8290, -8386, -8480, -8571,
            -8660, -8746, -8829, -8910, -8987, -9063, -9135, -9205, -9271, -9335, -9396, -9455, -9510, -9563, -9612,
            -9659, -9702, -9743, -9781, -9816, -9848, -9876, -9902, -9925, -9945, -9961, -9975, -9986, -9993, -9998,
            -10000, -9998, -9993, -9986, -9975, -9961, -9945, -9925, -9902, -9876, -9848, -9816, -9781, -9743, -9702,
            -9659, -9612, -9563, -9510, -9455, -9396, -9335, -9271, -9205, -9135, -9063, -8987, -8910, -8829, -8746,
            -8660, -8571, -8480, -8386, -8290, -8191, -8090, -7986, -7880, -7771, -7660, -7547, -7431, -7313, -7193,
            -7071, -6946, -6819, -6691, -6560, -6427, -6293, -6156, -6018, -5877, -5735, -5591, -5446, -5299, -5150,
            -5000, -4848, -4694, -4539, -4383, -4226, -4067, -3907, -3746, -3583, -3420, -3255, -3090, -2923, -2756,
            -2588, -2419, -2249, -2079, -1908, -1736, -1564, -1391, -1218, -1045, -871, -697, -523, -348, -174};//此表从0°到360°
    /**
     * 以角度为下标的cos缓存表
     */
    public static int[] COS = {10000, 9998, 9993, 9986, 9975, 9961, 9945, 9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659, 9612, 9563, 9510, 9455,
            9396, 9335, 9271, 9205, 9135, 9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386, 8290, 8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431, 7313, 7193,
            7071, 6946, 6819, 6691, 6560, 6427, 6293, 6156, 6018, 5877, 5735, 5591, 5446, 5299, 5150, 5000, 4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583,
            3420, 3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079, 1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523, 348, 174, 0, -174, -348, -523, -697, -871,
            -1045, -1218, -1391, -1564, -1736, -1908, -2079, -2249, -2419, -2588, -2756, -2923, -3090, -3255, -3420, -3583, -3746, -3907, -4067, -4226, -4383,
            -4539, -4694, -4848, -4999, -5150, -5299, -5446, -5591, -5735, -5877, -6018, -6156, -6293, -6427, -6560, -6691, -6819, -6946, -7071, -7193, -7313,
            -7431, -7547, -7660, -7771, -7880, -7986, -8090, -8191, -8290, -8386, -8480, -8571, -8660, -8746, -8829, -8910, -8987, -9063, -9135, -9205, -9271,
            -9335, -9396, -9455, -9510, -9563, -9612, -9659, -9702, -9743, -9781, -9816, -9848, -9876, -9902, -9925, -9945, -9961, -9975, -9986, -9993, -9998,
            -10000, -9998, -9993, -9986, -9975, -9961, -9945, -9925, -9902, -9876, -9848, -9816, -9781, -9743, -9702, -9659, -9612, -9563, -9510, -9455, -9396,
            -9335, -9271, -9205, -9135, -9063, -8987, -8910, -8829, -8746, -8660, -8571, -8480, -8386, -8290, -8191, -8090, -7986, -7880, -7771, -7660, -7547,
            -7431, -7313, -7193, -7071, -6946, -6819, -6691, -6560, -6427, -6293, -6156, -6018, -5877, -5735, -5591, -5446, -5299, -5150, -5000, -4848, -4694,
            -4539, -4383, -4226, -4067, -3907, -3746, -3583, -3420, -3255, -3090, -2923, -2756, -2588, -2419, -2249, -2079, -1908, -1736, -1564, -1391, -1218,
            -1045, -871, -697, -523, -348, -174, 0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255,
            3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946,
            7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335,
            9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998};//此表从0°到360°

    /**
     * @param angle 角度
     * @return 返回以传入的MULTIPLE倍为精度的该角度的sin下
     */
    public static int sin(int angle) {
        // sin(-a) equals -sin(180 - a), so a negative angle is moved into the table's range and
        // its entry negated. Angles below -180 or past the table's last index throw
        // ArrayIndexOutOfBoundsException.
        if (angle < 0) {
            // For -30 this reads index 150, which holds the same value as index 30, and the
            // negated result is about -5000.
            angle = 180 + angle;
            return -SIN[angle];
        } else
            return SIN[angle];
    }

    /**
     * @param angle 角度
     * @return 返回以传入的MULTIPLE倍为精度的该角度的cos下
     */
    public static int cos(int angle) {
        // cos(-a) equals cos(a), so only the magnitude is used to index the table.
        if (angle < 0)
            angle = -angle;
        return COS[angle];
    }


    /**
     * circle1 lies inside circle2 when the distance between the centres is at most r2 - r1. For
     * example, centres (0,0) and (3,4) with radii 5 and 10 give a distance of 5, which is at most
     * 5, so the result is true.
     */
    public static boolean isCircle1InCircle2(int[] circle1CentralPosition, int circle1Radius,
                                             int[] circle2CentralPosition, int circle2Radius) {
        // A larger circle1 can never fit, and returning early keeps r2 - r1 non-negative for the
        // comparison below.
        if (circle2Radius < circle1Radius)
            return false;
        // The distance comes from the integer sqrt, so points exactly on the boundary are decided
        // at whole-unit precision.
        if (countDistanceBetweenTwoPoint(circle1CentralPosition, circle2CentralPosition)
                <= (circle2Radius - circle1Radius))
            return true;
        return false;
    }

    /**
     * 判断两个圆形是否相交或内含
     *
     */
    public static boolean isCircleCut(int[] circle1CentralPosition, int[] circle2CentralPosition, int radius1,
                                      int radius2) {
        // Squared values are compared, so no square root is needed, and square widens to long. For
        // example, centres (0,0) and (6,8) with radii 4 and 6 give 100 <= 100, so the circles
        // touch and the result is true.
        if (square(circle1CentralPosition[0] - circle2CentralPosition[0]) + square(
                circle1CentralPosition[1] - circle2CentralPosition[1])
                <= square(radius1 + radius2)) {//两点之间的距离是否小于两个半径之和应说，若小于等于则相交或有超过一点的公共点,如果是等于,则有且只有一个公共点
            return true;
        }
        return false;
    }

    /**
     * 判断线段与线段是否有交点;
     * 先判断两条线段的外接矩形是否相交,若相交,再用叉积判断第一条线段的两个端点是否位于第二条线段的两侧
     *
     * @return -1 无交点; 0 端点在另一条线段所在直线上; 1 两个端点分别位于另一条线段的两侧
     */
    public static byte isLineCut(int[] line1StartPosition, int[] line1EndPosition, int[] line2StartPosition,
                                 int[] line2EndPosition) {
        // Each rectangle is normalised so that its start corner holds the minimum x and y and its
        // end corner holds the maximum, which is the form isPointInRect expects.
        int[] rect1StartPosition = new int[2];
        int[] rect1EndPosition = new int[2];
        rect1StartPosition[0] = min(line1StartPosition[0], line1EndPosition[0]);
        rect1StartPosition[1] = min(line1StartPosition[1], line1EndPosition[1]);
        rect1EndPosition[0] = max(line1StartPosition[0], line1EndPosition[0]);
        rect1EndPosition[1] = max(line1StartPosition[1], line1EndPosition[1]);
        int[] rect2StartPosition = new int[2];
        int[] rect2EndPosition = new int[2];
        rect2StartPosition[0] = min(line2StartPosition[0], line2EndPosition[0]);
        rect2StartPosition[1] = min(line2StartPosition[1], line2EndPosition[1]);
        rect2EndPosition[0] = max(line2StartPosition[0], line2EndPosition[0]);
        rect2EndPosition[1] = max(line2StartPosition[1], line2EndPosition[1]);
        // If the bounding rectangles do not overlap, the segments cannot meet, so the sign tests
        // run only when they do.
        if (isRectCut(rect1StartPosition, rect1EndPosition, rect2StartPosition, rect2EndPosition)) {
            int[] line1StartMinusline2Start = new int[2];
            line1StartMinusline2Start[0] = line1StartPosition[0] - line2StartPosition[0];
            line1StartMinusline2Start[1] = line1StartPosition[1] - line2StartPosition[1];
            int[] line2EndMinusLine2Start = new int[2];
            line2EndMinusLine2Start[0] = line2EndPosition[0] - line2StartPosition[0];
            line2EndMinusLine2Start[1] = line2EndPosition[1] - line2StartPosition[1];

            // multiply1 is the cross product of (line1 start - line2 start) with line2's
            // direction, so its sign says which side of line2's line that endpoint lies on. Only
            // line1's endpoints are classified against line2. For (0,0)-(4,4) against (0,4)-(4,0)
            // it is 0*(-4) - 4*(-4) = 16, multiply2 is also 16, and the product 256 gives 1.
            int multiply1 = (line1StartMinusline2Start[0] * line2EndMinusLine2Start[1])
                    - (line2EndMinusLine2Start[0] * line1StartMinusline2Start[1]);
            int[] line1EndMinusline2Start = new int[2];
            line1EndMinusline2Start[0] = line1EndPosition[0] - line2StartPosition[0];
            line1EndMinusline2Start[1] = line1EndPosition[1] - line2StartPosition[1];
            int multiply2 = (line2EndMinusLine2Start[0] * line1EndMinusline2Start[1])
                    - (line1EndMinusline2Start[0] * line2EndMinusLine2Start[1]);
            // With the reversed operand order, a product above 0 means line1's endpoints straddle
            // line2. A product below 0 means both endpoints are on the same side. The product is
            // taken in long: with coordinates in the hundreds it no longer fits in an int.
            if ((long) multiply1 * multiply2 > 0)
                return 1;
            // A zero product means at least one endpoint of line1 lies exactly on the infinite
            // line through line2.
            if ((long) multiply1 * multiply2 == 0)//有交点
                return 0;
            else
                return -1;
        }
        // Reached when the bounding rectangles are disjoint.
        return -1;
    }

    /**
     * @param xCoordinate 已知交点的x坐标
     */
    public static boolean isLineCutByKnownXCoordinate(int xCoordinate, int line1StartX, int line1StartY, int line1EndX,
                                                      int line1EndY, int line2StartX, int line2StartY, int line2EndX, int line2EndY) {
        // The caller supplies the x of a candidate crossing. The method checks that both segments,
        // evaluated at that x, give a y that lies within both segments' y ranges. The parameters
        // are locals, so the swaps below do not affect the caller.
        boolean isCut = false;
        int temp = line1EndY;
        // X and Y are swapped together so that each endpoint stays intact. Afterwards line1StartY
        // <= line1EndY, which the range checks below rely on.
        if (line1StartY > line1EndY) {
            line1EndY = line1StartY;
            line1StartY = temp;
            temp = line1EndX;
            line1EndX = line1StartX;
            line1StartX = temp;
        }
        temp = line2EndY;
        if (line2StartY > line2EndY) {
            line2EndY = line2StartY;
            line2StartY = temp;
            temp = line2EndX;
            line2EndX = line2StartX;
            line2StartX = temp;
        }
        int line2CutY;
        // The three blocks below split on which segments are vertical: line1 vertical, only line2
        // vertical, or neither. At most one of them can set isCut.
        if (line1EndX == line1StartX) {//line1是垂直线
            if (line2EndX == line2StartX) {//若line2也是垂直线
                if (line2StartY <= line1EndY && line1StartY <= line2EndY)//x坐标已相等,只需判断y坐标即可
                    isCut = true;
            } else {
                //根据已知点的x坐标,求出line2在y轴上的近似值
                int signedDeltaY = (line2EndY - line2StartY) * 10000 / (line2EndX - line2StartX);
                // The slope is scaled by 10000, and both divisions truncate toward zero. For line2
                // (0,0)-(4,2), signedDeltaY is 5000, and at x = 3 the y is 15000/10000 = 1.
                line2CutY = line2StartY + signedDeltaY * (xCoordinate - line2StartX) / 10000;
                if (line2CutY >= line1StartY && line2CutY <= line1EndY && line2CutY >= line2StartY && line2CutY <= line2EndY) {
                    isCut = true;
                }
            }
        }
        int line1CutY;
        // The extra condition on line1 excludes the both-vertical case, which the block above has
        // already decided.
        if (line2EndX == line2StartX && line1EndX != line1StartX) {//line2是垂直线(两条都垂直时上面已判断)
            //根据已知点的x坐标,求出line1在y轴上的近似值
            int signedDeltaY = (line1EndY - line1StartY) * 10000 / (line1EndX - line1StartX);
            line1CutY = line1StartY + signedDeltaY * (xCoordinate - line1StartX) / 10000;
            if (line1CutY >= line2StartY && line1CutY <= line2EndY && line1CutY >= line1StartY && line1CutY <= line1EndY) {
                isCut = true;
            }
        }
        // For (0,0)-(2,2) and (0,2)-(2,0) at x = 1, the second segment is swapped to start at
        // (2,0). Its slope is -10000, its y is 0 + (-10000)*(-1)/10000 = 1, and line1 also gives
        // 1, so the segments cross.
        if (line1EndX != line1StartX && line2EndX != line2StartX) {//两条线都不是垂直线
            //根据已知点的x坐标,求出line1在y轴上的近似值
            int signedDeltaY = (line1EndY - line1StartY) * 10000 / (line1EndX - line1StartX);
            line1CutY = line1StartY + signedDeltaY * (xCoordinate - line1StartX) / 10000;
            //根据已知点的x坐标,求出line2在y轴上的近似值
            signedDeltaY = (line2EndY - line2StartY) * 10000 / (line2EndX - line2StartX);
            line2CutY = line2StartY + signedDeltaY * (xCoordinate - line2StartX) / 10000;
            // The interpolated y values must match exactly. Because of truncation, an x that is
            // not exactly on both segments can produce values one unit apart.
            if (line1CutY == line2CutY && line1CutY >= line1StartY && line1CutY <= line1EndY && line2CutY >= line2StartY
                    && line2CutY <= line2EndY) {
                isCut = true;
            }
        }
        return isCut;
    }

    /**
     * @param yCoordinate 已知交点的y坐标
     */
    public static boolean isLineCutByKnownYCoordinate(int yCoordinate, int line1StartX, int line1StartY, int line1EndX,
                                                      int line1EndY, int line2StartX, int line2StartY, int line2EndX, int line2EndY) {
        // This mirrors isLineCutByKnownXCoordinate with the roles of x and y swapped. Endpoints
        // are ordered so that StartX <= EndX, and x is interpolated at the given y.
        boolean isCut = false;
        int temp = line1EndX;
        if (line1StartX > line1EndX) {
            line1EndX = line1StartX;//令 line1StartX不大于line1EndX
            line1StartX = temp;
            temp = line1EndY;
            line1EndY = line1StartY;
            line1StartY = temp;
        }
        temp = line2EndX;
        if (line2StartX > line2EndX) {
            line2EndX = line2StartX;//同上
            line2StartX = temp;
            temp = line2EndY;
            line2EndY = line2StartY;
            line2StartY = temp;
        }
        int line2CutX;
        // Horizontal segments play the part that vertical ones play in the x version; the three
        // blocks are again mutually exclusive.
        if (line1EndY == line1StartY) {//line1是水平线
            if (line2EndY == line2StartY) {//若line2也是水平线
                if (line2StartX <= line1EndX && line1StartX <= line2EndX) //y坐标已相等,只需判断x坐标即可
                    isCut = true;
            } else {
                //根据已知点的y坐标,求出line2在x轴上的近似值
                int signedDeltaX = (line2EndX - line2StartX) * 10000 / (line2EndY - line2StartY);
                // For line2 (0,0)-(2,4), signedDeltaX is 2*10000/4 = 5000, and at y = 3 the x is
                // 15000/10000 = 1 after truncation.
                line2CutX = line2StartX + signedDeltaX * (yCoordinate - line2StartY) / 10000;
                if (line2CutX >= line1StartX && line2CutX <= line1EndX && line2CutX >= line2StartX && line2CutX <= line2EndX) {
                    isCut = true;
                }
            }
        }
        int line1CutX;
        if (line2EndY == line2StartY && line1EndY != line1StartY) {//line2是水平线(两条都水平时上面已判断)
            //根据已知点的y坐标,求出line1在x轴上的近似值
            int signedDeltaX = (line1EndX - line1StartX) * 10000 / (line1EndY - line1StartY);
            line1CutX = line1StartX + signedDeltaX * (yCoordinate - line1StartY) / 10000;
            if (line1CutX >= line2StartX && line1CutX <= line2EndX && line1CutX >= line1StartX && line1CutX <= line1EndX) {
                isCut = true;
            }
        }
        // Both segments are sloped, so both x values are interpolated and must be equal and lie
        // within both x ranges.
        if (line1EndY != line1StartY && line2EndY != line2StartY) {//两条线都不是水平线
            //根据已知点的y坐标,求出line1在x轴上的近似值
            int signedDeltaX = (line1EndX - line1StartX) * 10000 / (line1EndY - line1StartY);
            line1CutX = line1StartX + signedDeltaX * (yCoordinate - line1StartY) / 10000;
            //根据已知点的y坐标,求出line2在x轴上的近似值
            signedDeltaX = (line2EndX - line2StartX) * 10000 / (line2EndY - line2StartY);
            line2CutX = line2StartX + signedDeltaX * (yCoordinate - line2StartY) / 10000;
            if (line1CutX == line2CutX && line1CutX >= line1StartX && line1CutX <= line1EndX && line2CutX >= line2StartX
                    && line2CutX <= line2EndX) {
                isCut = true;
            }
        }
        return isCut;
    }

    /**
     * The bounds are inclusive, so a point on an edge counts as inside. The start corner must hold
     * the minima; with reversed corners, no point can be inside.
     */
    public static boolean isPointInRect(int[] pointPosition, int[] rectStartPosition, int[] rectEndPosition) {
        if (pointPosition[0] >= rectStartPosition[0] && pointPosition[0] <= rectEndPosition[0] && pointPosition[1] >= rectStartPosition[1]
                && pointPosition[1] <= rectEndPosition[1]) {
            return true;
        }
        return false;
    }

    /**
     * The method returns true when the two normalised rectangles overlap or touch. It first looks
     * for a corner of either rectangle inside the other, then falls back to an overlap test on
     * each axis.
     */
    public static boolean isRectCut(int[] rect1StartPosition, int[] rect1EndPosition, int[] rect2StartPosition, int[] rect2EndPosition) {
        // One scratch array is refilled for each of the eight corners; each isPointInRect call
        // finishes reading it before it is overwritten.
        int[] point = new int[2];
        point[0] = rect2StartPosition[0];
        point[1] = rect2StartPosition[1];
        if (isPointInRect(point, rect1StartPosition, rect1EndPosition))
            return true;
        point[0] = rect2EndPosition[0];
        point[1] = rect2StartPosition[1];
        if (isPointInRect(point, rect1StartPosition, rect1EndPosition))
            return true;
        point[0] = rect2StartPosition[0];
        point[1] = rect2EndPosition[1];
        if (isPointInRect(point, rect1StartPosition, rect1EndPosition))
            return true;
        point[0] = rect2EndPosition[0];
        point[1] = rect2EndPosition[1];
        if (isPointInRect(point, rect1StartPosition, rect1EndPosition))
            return true;

        // The first four checks catch rect2 inside or overlapping rect1; these catch rect1 lying
        // wholly inside rect2.
        point[0] = rect1StartPosition[0];
        point[1] = rect1StartPosition[1];
        if (isPointInRect(point, rect2StartPosition, rect2EndPosition))
            return true;
        point[0] = rect1EndPosition[0];
        point[1] = rect1StartPosition[1];
        if (isPointInRect(point, rect2StartPosition, rect2EndPosition))
            return true;
        point[0] = rect1StartPosition[0];
        point[1] = rect1EndPosition[1];
        if (isPointInRect(point, rect2StartPosition, rect2EndPosition))
            return true;
        point[0] = rect1EndPosition[0];
        point[1] = rect1EndPosition[1];
        if (isPointInRect(point, rect2StartPosition, rect2EndPosition))
            return true;
        // Two rectangles crossing like a plus sign have no corner inside each other, yet they
        // overlap on both axes.
        return rect1StartPosition[0] <= rect2EndPosition[0] && rect2StartPosition[0] <= rect1EndPosition[0]
                && rect1StartPosition[1] <= rect2EndPosition[1] && rect2StartPosition[1] <= rect1EndPosition[1];
    }

    public static int min(int number1, int number2) {
        return number1 <= number2 ? number1 : number2;
    }

    public static int max(int number1, int number2) {
        return number1 >= number2 ? number1 : number2;
    }

    /**
     * Like Math.abs, negating Integer.MIN_VALUE overflows, so for that input the result stays
     * negative.
     */
    public static int abs(int number) {
        return number > 0 ? number : -number;
    }

    /**
     * 根据给定MULTIPLE倍cos值,求它的度数.
     *
     * @return -1 异常
     */
    public static int getAngleByCosValue(int cosValue) {
        // The exact values 0 and MULTIPLE are answered before the search. The loops below never
        // return 0° for the value MULTIPLE.
        if (cosValue == 0)
            return 90;
        if (cosValue == MULTIPLE)
            return 0;
        // Values outside -MULTIPLE..MULTIPLE throw instead of returning -1.
        if (!(cosValue <= MULTIPLE && cosValue >= -MULTIPLE))
            throw new IllegalArgumentException("Cos value must between -" + MULTIPLE + " and " + MULTIPLE + ".Cos value is:" + cosValue);
        // COS falls steadily from 0° to 180°, so the search returns the i where COS[i] >= value >
        // COS[i+1], which is the angle rounded down. For example, 8000 lies between COS[36] = 8090
        // and COS[37] = 7986, so the result is 36.
        if (cosValue > 0) {
            for (int i = 0; i < 88; i++) {
                if (cosValue <= COS[i] && cosValue > COS[i + 1])
                    return i;
            }
            // Positive values not matched in the loop, the smallest ones at or below COS[88], give
            // 89.
            return 89;
        } else if (cosValue < 0) {
            // Negative values are searched from 90° onward with the same bracketing rule.
            for (int i = 90; i < 178; i++) {
                if (cosValue <= COS[i] && cosValue > COS[i + 1])
                    return i;
            }
            // Values at or below COS[178], including -MULTIPLE, are not matched by the loop and
            // give 179.
            return 179;
        }
        return -1;
    }

    /**
     * 计算两点之间的距离
     *
     * @return 两点间的距离
     */
    public static int countDistanceBetweenTwoPoint(int[] point1, int[] point2) {
        // For (0,0) and (3,4) the squared sum is 25, and sqrt returns 5.
        int xDistance = point1[0] - point2[0];
        int yDistance = point1[1] - point2[1];
        return sqrt(xDistance * xDistance + yDistance * yDistance);
    }

    /**
     * 根据圆上点,圆半径,圆周角,计算出圆心坐标
     *
     * @param pointPosition 已知点的坐标
     * @param angle         点的经过角
     * @param circleRadius  点所在圆的半径
     * @return 圆心坐标
     */
    public static int[] countCircleCentralByCircleEdgePoint(int[] pointPosition, int angle, int circleRadius) {
        // The centre is the point shifted back by the radius along the angle, with x taking r·cos
        // and y taking r·sin. The angle must be a valid index for the sin and cos tables.
        int[] centralPoint = new int[2];
        // The product is r times cos at MULTIPLE scale, and div rounds it half away from zero back
        // to whole units. For example, radius 100 at 30° gives a sin product of 100*4999 = 499900,
        // which becomes 50, and at 150° a cos product of -866000, which becomes -87.
        int deltaX = div(circleRadius * cos(angle), MULTIPLE);//四舍五入
        int deltaY = div(circleRadius * sin(angle), MULTIPLE);
        // Subtracting deltaX and adding deltaY means the given point sits at (centre x + r·cos,
        // centre y - r·sin).
        centralPoint[0] = pointPosition[0] - deltaX;
        centralPoint[1] = pointPosition[1] + deltaY;
        return centralPoint;
    }

    /**
     * The argument is widened to long, so the squares of int differences and radius sums cannot
     * overflow.
     */
    public static long square(long a) {
        return a * a;
    }

    /**
     * 四舍五入的整数除法
     */
    public static int div(long dividend, long divisor) {
        // Multiplying the dividend first keeps four decimal digits of the quotient, and the
        // remainder of that value decides the rounding. For example, div(25, 10) gives 25000, the
        // remainder 5000 reaches the half, and the result is 3. A zero divisor throws
        // ArithmeticException.
        long result = dividend * MULTIPLE / divisor;//商的万倍数
        // In Java the remainder takes the sign of the dividend, so a negative quotient is rounded
        // by its own threshold: -17 / 10 gives -2, as 17 / 10 gives 2.
        if (result % MULTIPLE >= (MULTIPLE/2))
            return (int) (result / MULTIPLE + 1);
        else if (result % MULTIPLE <= -(MULTIPLE/2))
            return (int) (result / MULTIPLE - 1);
        else
            return (int) (result / MULTIPLE);
    }

    /**
     * 牛顿逼近法　(Newton approximation)
     */
    public static int sqrt(int n) {
        // ret starts at n, so the first pass always lowers it once the guess is below n.
        int ret = n;
        int div;
        // Besides rejecting negatives, this prevents n = 0 from choosing 0 as the first guess,
        // which would make div divide by zero.
        if (n <= 0)
            return 0;
        // The first guess is picked by magnitude: bits above 24, bits above 16, bits in the second
        // byte, or else 7. For n <= 4, n itself is used.
        if ((n & (~(0xffff))) > 0)
            if ((n & (~(0xffffff))) > 0)
                div = 0x3fff;
            else
                div = 0x3ff;
        else if ((n & 0xff00) > 0)
            div = 0x3f;
        else
            div = (n > 4) ? 7 : n;
        // Each pass averages div and n/div, n/div rounded by div() and the half rounded up. The loop
        // stops as soon as a pass no longer lowers the estimate, so ret keeps the last estimate that
        // still decreased.
        for (; ; ) {
            int next_div = div(n, div);
            next_div += div;
            div = next_div / 2;
            // Adding the low bit rounds the halving up, so 11 becomes 6 rather than 5.
            div += next_div & 1;
            if (ret <= div)
                break;
            ret = div;
        }
        // For n = 25 the passes give 6 and 5, then stop, and the result is 5. For n = 12 the
        // estimate settles at 4, and 12 / 4 = 3 exactly, so 3 is returned. The result is corrected
        // downward when n = ret·(ret-1).
        if (div(n, ret) == ret - 1 && n % ret == 0)
            return ret - 1;
        return ret;
    }
}
