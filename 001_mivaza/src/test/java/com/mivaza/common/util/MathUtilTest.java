/*
 * Checks the integer geometry helpers in MathUtil: whole-number square roots and distances, angles
 * read back from a scaled cosine, rounded division, a circle centre found from an edge point, and
 * tests of whether two segments cross. There are three crossing tests: one for any two segments,
 * one where both lines are checked at a known X, and one where both are checked at a known Y.
 * Every test calls the static methods directly with small worked inputs, so no state passes
 * between them.
 */
package com.mivaza.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The geometry that billiards' collisions and pockets rest on. */
public class MathUtilTest {

    @Test
    public void sqrtAndAngleOfCos() {
        assertEquals(2, MathUtil.sqrt(4));
        assertEquals(4, MathUtil.sqrt(16));
        // A 3-4-5 right triangle, so the distance comes out exact.
        assertEquals(5, MathUtil.countDistanceBetweenTwoPoint(new int[]{0, 0}, new int[]{3, 4}));
        // Inputs in the tens of millions must still give an exact root: 6000² is 36,000,000.
        assertEquals(6000, MathUtil.sqrt(36000000));
        assertEquals("a small negative cos is just past 90°", 90, MathUtil.getAngleByCosValue(-100));
        // Doubling the negative input moves the result from 90 to 91, so results are whole
        // degrees.
        assertEquals(91, MathUtil.getAngleByCosValue(-200));
    }

    @Test
    public void negativeQuotientsRoundAsPositiveOnes() {
        assertEquals(2, MathUtil.div(17, 10));
        // -17/10 is -1.7, and the result is -2, the mirror of 17/10 giving 2, not the -1 that
        // Java's truncating integer division gives.
        assertEquals(-2, MathUtil.div(-17, 10));
        // Only the first coordinate of the returned point is checked.
        assertEquals("a centre 100 away at 150°: cos -0.866", 87,
                MathUtil.countCircleCentralByCircleEdgePoint(new int[]{0, 0}, 150, 100)[0]);
    }

    @Test
    public void segmentsCut() {
        // The diagonals of a 300 by 300 square meet at (150,150); 1 reports a crossing.
        assertEquals("crossing diagonals in the hundreds", 1,
                MathUtil.isLineCut(new int[]{0, 0}, new int[]{300, 300}, new int[]{0, 300}, new int[]{300, 0}));
        assertEquals("a horizontal and a vertical segment crossing", 1,
                MathUtil.isLineCut(new int[]{0, 50}, new int[]{100, 50}, new int[]{50, 0}, new int[]{50, 100}));
        // Both segments have slope 1 and lie 20 apart, so they never meet; -1 reports that.
        assertEquals(-1, MathUtil.isLineCut(new int[]{0, 0}, new int[]{10, 10}, new int[]{20, 0}, new int[]{30, 10}));
    }

    @Test
    public void segmentsCutAtAKnownX() {
        assertTrue("a half slope", MathUtil.isLineCutByKnownXCoordinate(10, 10, 4, 10, 6, 0, 0, 20, 10));
        assertTrue("a line that starts away from the origin", MathUtil.isLineCutByKnownXCoordinate(110, 110, 9, 110, 11, 100, 0, 120, 20));
        assertTrue("line 1 given from its larger Y", MathUtil.isLineCutByKnownXCoordinate(10, 10, 100, 10, 0, 0, 50, 20, 50));
        assertTrue("line 2 given from its larger Y", MathUtil.isLineCutByKnownXCoordinate(110, 110, 9, 110, 11, 100, 20, 120, 0));
        assertFalse("vertical, line 2 wholly before line 1", MathUtil.isLineCutByKnownXCoordinate(10, 10, 0, 10, 10, 10, -30, 10, -20));
        // On the same x=10 the ranges 0..10 and 5..20 overlap over 5..10.
        assertTrue("vertical and overlapping", MathUtil.isLineCutByKnownXCoordinate(10, 10, 0, 10, 10, 10, 5, 10, 20));
    }

    @Test
    public void segmentsCutAtAKnownY() {
        assertTrue("a half slope", MathUtil.isLineCutByKnownYCoordinate(10, 4, 10, 6, 10, 0, 0, 10, 20));
        assertTrue("a line that starts away from the origin", MathUtil.isLineCutByKnownYCoordinate(110, 9, 110, 11, 110, 0, 100, 20, 120));
        // Both lines lie on y=10, with x ranges 0..10 and -30..-20, so they are apart.
        assertFalse("horizontal, line 2 wholly before line 1", MathUtil.isLineCutByKnownYCoordinate(10, 0, 10, 10, 10, -30, 10, -20, 10));
        assertTrue("horizontal and overlapping", MathUtil.isLineCutByKnownYCoordinate(10, 0, 10, 10, 10, 5, 10, 20, 10));
    }
}
