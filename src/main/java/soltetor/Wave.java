/*
 * Records one bullet wave: its source, fire tick, speed, and where its target stood and was
 * heading. The constructor derives the source-to-target distance and bearing, the target's room
 * toward the walls along and against its course (each capped at 400), and its orbit direction
 * around the source. The offset methods then tell how far any point still lies ahead of the
 * expanding wave front.
 */
package soltetor;

import robocode.AdvancedRobot;

public class Wave {

   public double sourceX;

   public double sourceY;

   public double bulletPower;

   public double bulletSpeed;

   public double distanceToSource;

   public double targetX;

   public double targetY;

   public double heading;

   public double velocity;

   public double angleToSource;

   public double offsetAngle;

   public double advancingVelocity;

   public double distanceLeft;

   public double distanceRight;

   public double energyLoss;

   public double startEnergy;

   public double startTime;

   public double enemyDistance;

   public double escapeAngle;

   public double botEnergy;

   public double escapeAngleRight;

   public double escapeDistance;

   public long fireTime;

   public boolean hasHit = false;

   public boolean isBroken = false;

   public boolean isPassed = false;

   public double travelled = 0;

   public Wave(AdvancedRobot robot, long time, double sourceX, double sourceY,
         double bulletPower, double targetX, double targetY, double heading,
         double velocity, double acceleration, double energyLoss,
         double startEnergy, double startTime, double enemyDistance) {
      this.startEnergy = startEnergy;
      this.startTime = startTime;
      this.enemyDistance = enemyDistance;
      fireTime = time;
      this.sourceX = sourceX;
      this.sourceY = sourceY;
      this.bulletPower = bulletPower;
      this.targetX = targetX;
      this.targetY = targetY;
      // Robocode bullet speed rule: power 2 gives 20 - 6 = 14 pixels per tick, power 3 gives 11.
      bulletSpeed = 20 - 3 * this.bulletPower;
      distanceToSource = RobotMath
            .distance(this.targetX, this.targetY, this.sourceX, this.sourceY);
      angleToSource = RobotMath.absoluteBearing(this.sourceX, this.sourceY,
            this.targetX, this.targetY);
      this.heading = heading;
      // A negative acceleration flips the heading, so the wall distances below are measured along
      // the reversed course.
      if (acceleration < 0) {
         this.heading += 180;
      }
      this.heading = this.heading % 360;
      double botDistV = 0;
      double botDistH = 0;
      // Distance along the heading to the top or bottom wall is the vertical gap over the
      // heading's cosine; heading 0 with targetY 200 on a 600-high field gives 400.
      if ((this.heading <= 90) || (this.heading >= 270)) {
         botDistV = (robot.getBattleFieldHeight() - this.targetY)
               / RobotMath.cosDeg(this.heading);
      } else
         botDistV = this.targetY / RobotMath.cosDeg(this.heading - 180);
      if (this.heading <= 180) {
         botDistH = (robot.getBattleFieldWidth() - this.targetX)
               / RobotMath.cosDeg(this.heading - 90);
      } else
         botDistH = this.targetX / RobotMath.cosDeg(this.heading - 180 - 90);
      distanceLeft = Math.min(400, Math.min(botDistV, botDistH));
      // Repeats both wall measurements for the opposite course, giving distanceRight.
      if ((((this.heading + 180) % 360) <= 90)
            || (((this.heading + 180) % 360) >= 270)) {
         botDistV = (robot.getBattleFieldHeight() - this.targetY)
               / RobotMath.cosDeg(this.heading + 180);
      } else
         botDistV = this.targetY / RobotMath.cosDeg(this.heading);
      if (((this.heading + 180) % 360) <= 180) {
         botDistH = (robot.getBattleFieldWidth() - this.targetX)
               / RobotMath.cosDeg(((this.heading + 180) % 360) - 90);
      } else
         botDistH = this.targetX / RobotMath.cosDeg(((this.heading + 180) % 360) - 180
               - 90);
      distanceRight = Math.min(400, Math.min(botDistV, botDistH));
      // Signed angle between the possibly flipped heading and the source-to-target bearing; its
      // sign becomes the orbit direction and its magnitude is kept at the end.
      offsetAngle = RobotMath
            .normalizeBearing(this.heading
                  - RobotMath.absoluteBearing(this.sourceX, this.sourceY, this.targetX,
                        this.targetY));
      // from here on the heading field holds the orbit direction (+1 or -1)
      this.heading = offsetAngle < 0 ? -1 : 1;
      this.velocity = Math.abs(velocity);

      // The unqualified heading here is the constructor argument, untouched by the flip and the
      // sign rewrite above; the int cast drops the fraction.
      advancingVelocity = (int) Math.abs(velocity * RobotMath.cosDeg(heading
            - RobotMath.absoluteBearing(sourceX, sourceY, this.targetX, this.targetY)));

      this.energyLoss = energyLoss;
      offsetAngle = Math.abs(offsetAngle);
   }

   /**
    * Positive while the front has not reached the robot. Fired at tick 100 at speed 14, by tick
    * 110 the radius is 140, so a robot 200 pixels from the source gets 60.
    */
   public double getWaveOffset(AdvancedRobot robot) {
      double distance = (robot.getTime() - fireTime) * bulletSpeed;
      return (RobotMath.distance(robot.getX(), robot.getY(), this.sourceX, this.sourceY) - distance);
   }

   /**
    * Same offset for any point and tick, so a simulated future position can be tested.
    */
   public double getWaveOffsetAt(double X, double Y, long T) {
      double distance = (T - fireTime) * bulletSpeed;
      return (RobotMath.distance(X, Y, this.sourceX, this.sourceY) - distance);
   }

}
