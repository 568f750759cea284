package soltetor;

import java.util.ArrayList;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.TeamRobot;

/**
 * One enemy's fire: each energy drop between two scans becomes a Wave, and each wave that passes,
 * hits or is broken is recorded in the enemy's WaveSurfer.
 */
public class EnemyStats {

   /** The sample level handed to the WaveSurfer. */
   public int sampleLevel;

   /** Whether the WaveSurfer is enabled. */
   public boolean enabled;

   /** The enemy's bullets in flight. */
   public ArrayList waves;

   /** What has been learned of this enemy's aim, kept for the whole battle. */
   public WaveSurfer waveSurfer;

   private TeamRobot robot;

   private EnemyState enemy;

   /** The enemy's energy at the last scan seen, or -1 when none is tracked. */
   private double lastEnergy = -1;

   private long lastTime;

   private double lastX;

   private double lastY;

   public EnemyStats(TeamRobot r, EnemyState e) {
      robot = r;
      enemy = e;
      waves = new ArrayList();
   }

   /** Forgets what is in flight; the records stay. */
   public void reset() {
      if (waveSurfer == null)
         waveSurfer = new WaveSurfer(robot, enemy, sampleLevel, 10, enabled);
      waves.clear();
      lastEnergy = -1;
   }

   public void update(Radar tracker) {
      if (enemy.time != lastTime) {
         double drop = lastEnergy - enemy.energy;
         // Robocode's bullet power lies between 0.1 and 3; the margins absorb rounding.
         if (lastEnergy >= 0 && drop > 0.099 && drop < 3.001) {
            long fireTime = enemy.time - 1;
            double[] me = tracker.getState(fireTime);
            waves.add(new Wave(robot, fireTime, lastX, lastY, drop, me[1], me[2], me[3],
                  me[4], me[4], drop, lastEnergy, fireTime, RobotMath.distance(lastX,
                        lastY, me[1], me[2])));
            enemy.fireCount++;
            enemy.gunHeat = Rules.getGunHeat(drop);
            enemy.gunHeatTime = fireTime;
         }
         lastEnergy = enemy.energy;
         lastTime = enemy.time;
         lastX = enemy.x;
         lastY = enemy.y;
      }
      for (int i = waves.size() - 1; i >= 0; i--) {
         Wave w = (Wave) waves.get(i);
         // 40 px past us, as the surfing simulation drops it
         if (w.getWaveOffset(robot) < -40) {
            w.isPassed = true;
            record(w, robot.getX(), robot.getY(), false, false);
            waves.remove(i);
         }
      }
   }

   public void onHitByBullet(HitByBulletEvent e) {
      Wave w = findWave(e.getBullet());
      if (w != null) {
         w.hasHit = true;
         enemy.hitCount++;
         record(w, e.getBullet().getX(), e.getBullet().getY(), true, false);
         waveSurfer.refreshStats();
      }
   }

   public void onBulletHitBullet(BulletHitBulletEvent e) {
      Wave w = findWave(e.getHitBullet());
      if (w != null) {
         w.isBroken = true;
         record(w, e.getHitBullet().getX(), e.getHitBullet().getY(), false, true);
         waveSurfer.refreshStats();
      }
   }

   public void onRoundEnd() {
      waveSurfer.prune();
   }

   /** The wave of that power whose front is within 50 px of the bullet, or null. */
   private Wave findWave(Bullet b) {
      for (int i = 0; i < waves.size(); i++) {
         Wave w = (Wave) waves.get(i);
         if (Math.abs(w.bulletPower - b.getPower()) < .001
               && Math.abs(w.getWaveOffsetAt(b.getX(), b.getY(), robot.getTime())) < 50)
            return w;
      }
      return null;
   }

   /**
    * Records where the wave met (x, y), as a guess factor in [-1, 1] the way
    * Surfer.simulateDanger reads it, under the values GuessStats compares.
    */
   private void record(Wave w, double x, double y, boolean friendlyFire, boolean selfFire) {
      double maxEscapeAngle = Math.toDegrees(Math.asin(Rules.MAX_VELOCITY / w.bulletSpeed));
      double bearingOffset = RobotMath.normalizeBearing(RobotMath.absoluteBearing(w.sourceX,
            w.sourceY, x, y)
            - RobotMath.absoluteBearing(w.sourceX, w.sourceY, w.targetX, w.targetY));
      bearingOffset = Math.max(-maxEscapeAngle, Math.min(maxEscapeAngle, bearingOffset));
      waveSurfer.addWave(robot.getTime(), w.distanceToSource / w.bulletSpeed, w.velocity, 0,
            w.heading, w.enemyDistance, w.velocity, w.distanceLeft, w.offsetAngle,
            bearingOffset * w.heading / maxEscapeAngle, friendlyFire, selfFire);
   }
}
