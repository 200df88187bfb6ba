/*
 * Builds AstronomyCalculator from UTC calendar fields plus longitude, then latitude, in radians,
 * calls calculate(), and reads Julian-day results on its sun and moon. toIntArray turns those
 * results back into calendar fields. The moon checks feed a computed event time into a second
 * calculator and read the azimuth there.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AstronomyCalculatorTest {

    /**
     * Multiplying degrees by this gives the radians the constructor takes; dividing an azimuth by
     * it gives degrees.
     */
    private static final double DEG = Math.PI / 180;

    /**
     * Keeps only hour and minute, so 03:43 becomes 3 * 60 + 43 = 223 minutes after midnight UTC,
     * which the tests compare with a 3-minute tolerance.
     */
    private static int minutes(double julianDay) {
        int[] t = AstronomyCalculator.toIntArray(julianDay);
        return t[3] * 60 + t[4];
    }

    @Test
    public void londonOnTheSummerSolsticeMatchesThePublishedSunTimes() {
        // Published for London, 21 June 2024: sunrise 03:43, solar noon 13:02 BST = 12:02 UTC, sunset 20:21 UTC.
        AstronomyCalculator calculator = new AstronomyCalculator(2024, 6, 21, 12, 0, 0, -0.1278 * DEG, 51.5074 * DEG);
        calculator.calculate();
        assertEquals(3 * 60 + 43, minutes(calculator.sun.rise), 3);
        assertEquals(12 * 60 + 2, minutes(calculator.sun.transit), 3);
        assertEquals(20 * 60 + 21, minutes(calculator.sun.set), 3);
        assertArrayEquals(new int[] {2024, 6, 21}, java.util.Arrays.copyOf(AstronomyCalculator.toIntArray(calculator.sun.rise), 3));
        // a little after noon the sun stands just west of south
        assertEquals(180, calculator.sun.azimuth / DEG, 5);
    }

    @Test
    public void theMoonStandsDueSouthAtItsTransitAndInTheEastAtItsRise() {
        AstronomyCalculator calculator = new AstronomyCalculator(2024, 3, 10, 18, 30, 0, 13.4 * DEG, 52.5 * DEG);
        calculator.calculate();
        int[] t = AstronomyCalculator.toIntArray(calculator.moon.transit);
        // At the transit instant the moon should stand due south at azimuth 180; the 1-degree
        // tolerance covers the fraction of a second that toIntArray drops.
        AstronomyCalculator atTransit = new AstronomyCalculator(t[0], t[1], t[2], t[3], t[4], t[5], 13.4 * DEG, 52.5 * DEG);
        atTransit.calculate();
        assertEquals(180, atTransit.moon.azimuth / DEG, 1);
        t = AstronomyCalculator.toIntArray(calculator.moon.rise);
        AstronomyCalculator atRise = new AstronomyCalculator(t[0], t[1], t[2], t[3], t[4], t[5], 13.4 * DEG, 52.5 * DEG);
        atRise.calculate();
        assertEquals(90, atRise.moon.azimuth / DEG, 45);
    }

    @Test
    public void toIntArrayGivesTheUtcCalendarTime() {
        assertArrayEquals(new int[] {2000, 1, 1, 12, 0, 0}, AstronomyCalculator.toIntArray(2451545.0));
        assertArrayEquals(new int[] {1999, 12, 31, 23, 59, 59}, AstronomyCalculator.toIntArray(2451544.5 - 1 / 86400.0));
    }

    @Test
    public void aSunThatNeverSetsHasNoRiseOrSet() {
        // At this latitude the sun stays up all day, so rise and set come back as NaN; JUnit's
        // delta form of assertEquals counts two NaNs as equal.
        AstronomyCalculator calculator = new AstronomyCalculator(2024, 6, 21, 12, 0, 0, 18.9 * DEG, 78.2 * DEG);
        calculator.calculate();
        assertEquals(Double.NaN, calculator.sun.rise, 0);
        assertEquals(Double.NaN, calculator.sun.set, 0);
    }
}
