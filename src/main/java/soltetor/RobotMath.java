package soltetor;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * Static helpers in Robocode's degrees: 0 is north and angles grow clockwise, so x steps by the
 * sine and y by the cosine.
 */
public class RobotMath {

   /** The bearing from (x1, y1) to (x2, y2), in [0, 360). */
   public static double absoluteBearing(double x1, double y1, double x2, double y2) {
      return Utils.normalAbsoluteAngleDegrees(Math.toDegrees(Math.atan2(x2 - x1, y2 - y1)));
   }

   public static double distance(double x1, double y1, double x2, double y2) {
      return Math.hypot(x2 - x1, y2 - y1);
   }

   public static double distanceTo(AdvancedRobot robot, double x, double y) {
      return distance(robot.getX(), robot.getY(), x, y);
   }

   /** An angle in degrees brought into [-180, 180). */
   public static double normalizeBearing(double angle) {
      return Utils.normalRelativeAngleDegrees(angle);
   }

   public static double sinDeg(double angle) {
      return Math.sin(Math.toRadians(angle));
   }

   public static double cosDeg(double angle) {
      return Math.cos(Math.toRadians(angle));
   }

   /** Turns the body the short way round to face heading. */
   public static void turnTo(AdvancedRobot robot, double heading) {
      robot.setTurnRight(normalizeBearing(heading - robot.getHeading()));
   }

   /** A cost that grows with |x|: 0 at 0, 1 at 1 and 4 at 2. */
   public static double penalty(double x) {
      return x * x;
   }
}
