package soltetor;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.TeamRobot;

/**
 * Wave-surfing movement: each tick it simulates keeping, reversing or stopping and picks the
 * choice with the lowest danger.
 */
public class Surfer extends BaseRobot {

   /** The direction we're driving. 1 = forward, -1 = backward */
   private double direction = 1.0;

   /** The angle at which we're trying to drive. */
   private double goAngle = 0;

   /** Our current max velocity. */
   private double maxVel = Rules.MAX_VELOCITY;

   /** The speed at which we like to move. */
   private double moveSpeed = Rules.MAX_VELOCITY;

   /** The distance from our enemy that we like to be. */
   private double comfortDistance = 450;

   /** Our minimum allowed distance from the enemy robot. */
   private double minSafeDistance = 200;

   /**
    * A simulated move that ends up driving within this many degrees of the
    * enemy is rejected.
    */
   private double angleTolerance = 20;

   /** The rate at which the robot turns. */
   private double turnRate = Rules.MAX_TURN_RATE;

   /** One-half the width of the robot. */
   private static double halfWidth;

   /** The distance from a wall at which we start turning away from it. */
   private static double wallDistance;

   /** The sample level handed to the enemy statistics. */
   public int sampleLevel = 1;

   /** Whether the enemy statistics are enabled. */
   public boolean enabled = true;

   /** Our current enemy. */
   private EnemyState currentEnemy;

   private Radar tracker;

   private HashMap enemies;

   private EnemyStats currentStats;

   public Surfer(TeamRobot r, Listener l) {
      super(r, l);
      robot.setColors(Color.darkGray, Color.red.darker(),
            Color.orange.darker().darker().darker());
      tracker = new Radar(robot, 10);
      enemies = new HashMap();
      halfWidth = robot.getWidth() / 2;
      // Wall margin; with a 36 px robot this is 18 + 125 = 143.
      wallDistance = halfWidth + 125;

   }

   @Override
   public void onRoundStart() {
      tracker.reset();
      currentEnemy = null;
      for (EnemyStats stats : (Collection<EnemyStats>) enemies.values())
         stats.reset();
   }

   @Override
   public void onHitByBullet(HitByBulletEvent e) {
      if (currentStats != null)
         currentStats.onHitByBullet(e);
   }

   @Override
   public void onBulletHitBullet(BulletHitBulletEvent e) {
      if (currentStats != null)
         currentStats.onBulletHitBullet(e);
   }

   @Override
   public void tick() {

      // check for a new enemy
      if (targeting.target != null && currentEnemy != targeting.target) {
         // switch to new enemy
         currentEnemy = targeting.target;
         // Stats are kept per enemy across rounds and reset whenever the target switches.
         currentStats = (EnemyStats) enemies.get(currentEnemy);
         if (currentStats == null)
            enemies.put(currentEnemy, currentStats = new EnemyStats(robot,
                  currentEnemy));
         currentStats.sampleLevel = sampleLevel;
         currentStats.enabled = enabled;
         currentStats.reset();
      }

      // do we have an enemy?
      if (currentEnemy != null) {

         tracker.update();

         currentStats.update(tracker);

         // The comparisons use strict <, so on a tie the current direction and speed are kept.
         double[] choice = { direction, moveSpeed,
               simulateDanger(direction, moveSpeed) };

         // reverse?
         double[] reverse = { -direction, moveSpeed,
               simulateDanger(-direction, moveSpeed) };

         if (reverse[2] < choice[2]) {
            choice = reverse;
         }

         // stop?
         double[] stop = { direction, 0,
               simulateDanger(Math.random() > 0.5 ? direction : -direction, 0) };

         if (stop[2] < choice[2])
            choice = stop;

         // estimate the enemy's gun heat
         double gunHeat = currentEnemy.gunHeat
               - (robot.getTime() - currentEnemy.gunHeatTime)
               * robot.getGunCoolingRate();

         // set our new values and go get 'em
         direction = choice[0];
         maxVel = choice[1];
         double aimX = currentEnemy.x;
         double aimY = currentEnemy.y;

         // Steers around the source of the nearest wave not yet arrived, falling back to the enemy
         // position.
         double nearestOffset = Double.POSITIVE_INFINITY;
         for (int i = 0; i < currentStats.waves.size(); i++) {
            Wave w = (Wave) currentStats.waves.get(i);
            double waveOffset = w.getWaveOffset(robot);
            if (waveOffset > 0 && waveOffset < nearestOffset && !w.isBroken
                  && !w.isPassed) {
               nearestOffset = waveOffset;
               aimX = w.sourceX;
               aimY = w.sourceY;
            }
         }
         computeGoAngle(robot.getX(), robot.getY(), robot
               .getHeading(), robot.getVelocity(), aimX, aimY);
      }
      RobotMath.turnTo(robot, goAngle);
      // Slowing to 3 on sharp turns raises the Robocode turn rate from 4 to 7.75 degrees per tick.
      if (Math.abs(robot.getTurnRemaining()) > 22.5) {
         robot.setMaxVelocity(3);
      } else
         robot.setMaxVelocity(maxVel);
      // A fresh 100 px order each tick keeps the robot moving; direction sets the sign.
      robot.setAhead(100 * direction);
   }

   /**
    * Sets goAngle to a course perpendicular to the aim point, bent to keep
    * comfortDistance and turned away from nearby walls.
    */
   private void computeGoAngle(double X, double Y, double head,
         double velocity, double aimX, double aimY) {

      // The aim point is kept 150 px inside the field so the orbit never centres on a wall.
      aimX = Math.max(150, Math.min(robot.getBattleFieldWidth()
         - 150, aimX));
      aimY = Math.max(150, Math.min(robot.getBattleFieldHeight()
         - 150, aimY));
      double bearing, distance, diff;

      bearing = RobotMath.absoluteBearing(X, Y, aimX, aimY);
      distance = RobotMath.distance(X, Y, aimX, aimY);
      diff = RobotMath.normalizeBearing(bearing - head);
      // decide what direction to drive

      if (diff > 0) {
         goAngle = bearing - 90;
      } else
         goAngle = bearing + 90;

      // The bend grows with distance error and is capped at 20 degrees: 100 px off gives 10, 200
      // px gives 20.
      double perpOffset = Math
            .min(Math.abs(distance - comfortDistance) / 10, 20);

      // don't do perp offset if we're basically at the right distance
      if (velocity == 0 || Math.abs(distance - comfortDistance) < 50)
         perpOffset = 0;

      // bend the perpendicular line toward or away from the enemy to keep comfortDistance
      if (diff > 0)
         if (distance > comfortDistance)
            goAngle += perpOffset * direction;
         else
            goAngle -= perpOffset * direction;
      else if (distance > comfortDistance)
         goAngle -= perpOffset * direction;
      else
         goAngle += perpOffset * direction;

      // Normalizes to [0, 360), which the wall checks below assume.
      goAngle = (goAngle) % 360;
      if (goAngle < 0)
         goAngle += 360;
      // avoid walls
      // test if we're driving to hit a wall, and if so vary the angle (up to 90 degrees)
      // goAngle assumes a positive direction.
      double ahead = goAngle;
      // Wall checks work on the actual travel heading, so reversing is flipped here and back at
      // the end.
      if (direction < 0)
         ahead = (goAngle + 180) % 360;
      double orientation = RobotMath.normalizeBearing(bearing - ahead);
      turnRate = Rules.MAX_TURN_RATE;
      if (Y < wallDistance + halfWidth) {
         turnRate = 4;
         // With wallDistance 143 and halfWidth 18, Y = 100 gives (43 + 18) / 143 × 90 ≈ 38 degrees
         // of turn away from the wall.
         double adjust = ((wallDistance - Y) + halfWidth)
               / wallDistance * 90;
         if ((orientation > 0) && (ahead < 270) && (ahead > 90))
            ahead = Math.max(180 + adjust, ahead);
         if ((orientation < 0) && (ahead < 270) && (ahead > 90))
            ahead = Math.min(180 - adjust, ahead);
      }
      if (Y > robot.getBattleFieldHeight() - wallDistance - halfWidth) {
         turnRate = 4;
         double adjust = ((Y + halfWidth) - (robot.getBattleFieldHeight() - wallDistance))
               / wallDistance * 90;
         if (orientation > 0) {
            if (ahead > 270)
               ahead = 0;
            if ((ahead < 90) || (ahead > 270))
               ahead = Math.max(adjust, ahead);
         }
         if (orientation < 0) {

            if (ahead < 90)
               ahead = 360;
            if ((ahead < 90) || (ahead > 270))
               ahead = Math.min(360 - adjust, ahead);
         }
      }
      if (X < wallDistance + halfWidth) {
         turnRate = 4;
         double adjust = ((wallDistance - X) + halfWidth)
               / wallDistance * 90;
         if ((orientation > 0) && (ahead > 180))
            ahead = Math.max(270 + adjust, ahead);
         if ((orientation < 0) && (ahead > 180))
            ahead = Math.min(270 - adjust, ahead);
      }
      if (X > robot.getBattleFieldWidth() - wallDistance - halfWidth) {
         turnRate = 4;
         double adjust = ((X + halfWidth) - (robot.getBattleFieldWidth() - wallDistance))
               / wallDistance * 90;
         if (orientation > 0)
            if (ahead < 180)
               ahead = Math.max(90 + adjust, ahead);
         if (orientation < 0)
            if (ahead < 180)
               ahead = Math.min(90 - adjust, ahead);

      }
      goAngle = ahead;
      if (direction < 0)
         goAngle = (ahead + 180) % 360;
   }

   /**
    * computeGoAngle reads direction and maxVel, so they are overwritten for the simulation. The
    * method has no early return, so they are always restored before returning.
    */
   public double simulateDanger(double newDirection, double newMaxVel) {
      double danger = 0;

      double currentDistance = RobotMath
            .distanceTo(robot, currentEnemy.x, currentEnemy.y);

      double savedGoAngle = goAngle;
      double savedDirection = direction;
      double savedMaxVel = maxVel;

      direction = newDirection;
      maxVel = newMaxVel;

      double vB = robot.getVelocity();
      double xB = robot.getX();
      double yB = robot.getY();
      double headingB = robot.getHeading();
      double xE = currentEnemy.x;
      double yE = currentEnemy.y;
      long tick = robot.getTime();

      int size = currentStats.waves.size();

      Wave[] waves = new Wave[size];
      for (int i = 0; i < size; i++)
         waves[i] = (Wave) currentStats.waves.get(i);

      int wavesLeft = size;

      // Runs until every wave is resolved, and for at least 15 ticks.
      while (wavesLeft > 0 || (tick - robot.getTime()) < 15) {
         xE = currentEnemy.x;
         yE = currentEnemy.y;
         double nearestOffset = Double.POSITIVE_INFINITY;
         for (int i = 0; i < size; i++) {
            if (waves[i] == null)
               continue;
            double waveOffset = waves[i].getWaveOffsetAt(xB, yB, tick);
            // A wave is dropped once it is more than 40 px past the simulated position, or when
            // flagged broken or passed.
            if (waveOffset < -40 || waves[i].isBroken
                  || waves[i].isPassed) {
               waves[i] = null;
               wavesLeft--;
            } else if (waveOffset < 0) {
               // deltaTime is negative, which steps the position back to roughly where the wave
               // front crossed it.
               double deltaTime = waveOffset
                     / waves[i].bulletSpeed;
               double xBN = xB + deltaTime * vB * RobotMath.sinDeg(headingB);
               double yBN = yB + deltaTime * vB * RobotMath.cosDeg(headingB);

               double bearingOffset = RobotMath
                     .normalizeBearing((RobotMath.absoluteBearing(waves[i].sourceX,
                        waves[i].sourceY, xBN, yBN) - RobotMath
                        .absoluteBearing(waves[i].sourceX,
                              waves[i].sourceY,
                              waves[i].targetX,
                              waves[i].targetY)));

               double maxEscapeAngle = Math.toDegrees(Math
                     .asin(Rules.MAX_VELOCITY / waves[i].bulletSpeed));
               // Clamped to the escape angle, then divided by it below to give a guess factor in
               // [-1, 1], signed by the orbit direction.
               bearingOffset = (bearingOffset > 0)
                     ? Math.min(bearingOffset, maxEscapeAngle)
                     : Math.max(bearingOffset, -maxEscapeAngle);

               // Danger scales with bullet power over the squared ticks until the wave reaches the
               // real robot, with a floor of one tick.
               double weight = waves[i].bulletPower
                     / Math.pow(Math.max(waves[i].getWaveOffset(robot)
                           / waves[i].bulletSpeed, 1), 2);
               danger += (weight * currentStats.waveSurfer.getFlattenedDanger(
                  waves[i], bearingOffset * waves[i].heading
                        / maxEscapeAngle));
               waves[i] = null;
               wavesLeft--;
            }
            if (waves[i] != null) {
               if (waveOffset < nearestOffset) {
                  if (waveOffset > 0) {
                     nearestOffset = waveOffset;
                     xE = waves[i].sourceX;
                     yE = waves[i].sourceY;
                  }
               }
            }
         }
         // steer the way the real movement would
         computeGoAngle(xB, yB, headingB, vB, xE, yE);
         // compute turn
         double turnRate = Rules.MAX_TURN_RATE - .75
               * Math.abs(vB);
         double goVec = RobotMath.normalizeBearing(goAngle - headingB);
         double goMax = Math.abs(goVec) > 22.5 ? 3
               : maxVel;
         if (goVec < 0)
            goVec = Math.max(goVec, -turnRate);
         else
            goVec = Math.min(goVec, turnRate);
         headingB += goVec;
         // compute velocity
         double newVelocity;
         // Robocode rules: accelerate by 1 and brake by 2 per tick.
         if (((vB * direction) / goMax) < 0)
            newVelocity = 0;
         else
            newVelocity = direction * goMax;
         if (vB < 0) // if we are going back
            if (vB < newVelocity) // if we need to brake
               vB = Math.min(vB + Rules.DECELERATION, newVelocity); // brake if possible.
            else
               // if we need to go back faster
               vB = Math.max(vB - Rules.ACCELERATION, newVelocity); // speed up if possible
         else
         // if we are going forward
         if (vB > newVelocity)
            vB = Math.max(vB - Rules.DECELERATION, newVelocity);
         else
            vB = Math.min(vB + Rules.ACCELERATION, newVelocity);

         // find new position.
         xB = xB + RobotMath.sinDeg(headingB) * vB;

         // An infinite danger rules the option out against any finite one.
         if ((xB < 15) || (xB > robot.getBattleFieldWidth() - 15)) {
            // prevent hitting the wall
            danger += (Double.POSITIVE_INFINITY);
         }
         yB = yB + RobotMath.cosDeg(headingB) * vB;
         if ((yB < 15) || (yB > robot.getBattleFieldHeight() - 15)) {
            // prevent hitting the wall
            danger += (Double.POSITIVE_INFINITY);
         }
         tick++;
      }

      // reject moves that end up driving straight at the enemy
      if (vB != 0)
         if (Math
               .abs(RobotMath
                     .normalizeBearing(RobotMath.absoluteBearing(xB, yB,
                        currentEnemy.x, currentEnemy.y)
                           - (goAngle + (direction < 0 ? 180
                                 : 0)))) < angleTolerance) {
            danger += (Double.POSITIVE_INFINITY);
         }

      double d = RobotMath.distance(xB, yB, currentEnemy.x, currentEnemy.y);
      // Only penalized when the end point is both inside minSafeDistance and closer than the
      // current distance.
      if (d < minSafeDistance && d < currentDistance) {
         danger += (Double.POSITIVE_INFINITY);
      }

      goAngle = savedGoAngle;
      direction = savedDirection;
      maxVel = savedMaxVel;
      return danger;
   }

   @Override
   public void onRoundEnd() {
      for (EnemyStats stats : (Collection<EnemyStats>) enemies.values())
         stats.onRoundEnd();
   }
}
