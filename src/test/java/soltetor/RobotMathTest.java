/*
 * Checks RobotMath's convention: bearings from north, clockwise, in [0, 360), and relative angles
 * folded into [-180, 180).
 */
package soltetor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RobotMathTest {

   @Test
   public void bearingIsZeroNorthAndClockwise() {
      assertEquals(0, RobotMath.absoluteBearing(100, 100, 100, 200), 1e-9);
      assertEquals(90, RobotMath.absoluteBearing(100, 100, 200, 100), 1e-9);
      assertEquals(270, RobotMath.absoluteBearing(100, 100, 0, 100), 1e-9);
   }

   @Test
   public void normalizeBearingStaysWithinHalfATurn() {
      assertEquals(-90, RobotMath.normalizeBearing(270), 1e-9);
      assertEquals(170, RobotMath.normalizeBearing(-190), 1e-9);
      // 730 is two full turns plus 10.
      assertEquals(10, RobotMath.normalizeBearing(730), 1e-9);
   }
}
