/*
 * Tests EnemyStats on a TestRobot with a 10-tick Radar: energy drops between scans must become
 * waves, a wave well past us must be recorded and dropped, a hit or a bullet collision must mark
 * its wave and count one visit, and reset must empty the waves in flight but keep the WaveSurfer.
 * Each tick scans the enemy (or not), records our state, then updates the stats, in the order
 * Surfer uses.
 */
package soltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;

/**
 * EnemyStats driven as Surfer drives it: we stand at (400, 300) driving east, the enemy at
 * (400, 500).
 */
public class EnemyStatsTest {

   private TestRobot robot = new TestRobot();

   private EnemyState enemy = new EnemyState();

   private Radar tracker = new Radar(robot, 10);

   private EnemyStats stats = new EnemyStats(robot, enemy);

   @Before
   public void setUp() {
      robot.heading = 90;
      robot.velocity = 8;
      enemy.x = 400;
      enemy.y = 500;
      stats.sampleLevel = 1;
      stats.enabled = true;
      // reset is what builds the WaveSurfer, so sampleLevel and enabled must be set before it;
      // they are read only at that first build.
      stats.reset();
   }

   /** The tick at time: a scan of the enemy at that energy when scanned, then the update. */
   private void tick(long time, double energy, boolean scanned) {
      robot.time = time;
      // An unscanned tick leaves enemy.time alone, so update skips the energy check and only ages
      // the waves.
      if (scanned) {
         enemy.time = time;
         enemy.energy = energy;
      }
      // The Radar must record this tick first: update asks it for our state at enemy.time - 1.
      tracker.update();
      stats.update(tracker);
   }

   /** Scans at 100 and then at 98: a power 2 shot fired at time 1. */
   private Wave fire() {
      tick(1, 100, true);
      // A drop of 100 - 98 = 2 gives a wave fired at 2 - 1 = 1, aimed at the state the Radar kept
      // for time 1.
      tick(2, 98, true);
      return (Wave) stats.waves.get(0);
   }

   @Test
   public void eachShotBecomesOneWave() {
      Wave w = fire();
      assertEquals(1, stats.waves.size());
      assertEquals(2, w.bulletPower, 1e-9);
      assertEquals(1, w.fireTime);
      assertEquals(400, w.sourceX, 1e-9);
      assertEquals(500, w.sourceY, 1e-9);
      assertEquals(1, enemy.fireCount);
      assertEquals(1, enemy.gunHeatTime);
      // Rules.getGunHeat(2) = 1 + 2 / 5 = 1.4.
      assertEquals(1.4, enemy.gunHeat, 1e-9);
      tick(3, 98, true);
      // Tick 3 drops 0, under 0.099; tick 4 drops 3.5, over 3.001.
      tick(4, 94.5, true);
      assertEquals("no shot for a drop of 0 or over 3", 1, stats.waves.size());
      // 94.5 - 94.4 = 0.1 and 94.4 - 91.4 = 3.0 both fall inside the margins; waves keep firing
      // order, so index 1 is the 0.1 shot.
      tick(5, 94.4, true);
      tick(6, 91.4, true);
      assertEquals("shots of 0.1 and 3", 3, stats.waves.size());
      assertEquals(0.1, ((Wave) stats.waves.get(1)).bulletPower, 1e-9);
   }

   @Test
   public void aPassedWaveIsRecordedAndDropped() {
      Wave w = fire();
      // A power 2 bullet moves 20 - 3 × 2 = 14 px a tick; from time 1 it has covered 210 px by 16,
      // only 10 past our 200 px, and 266 by 20, beyond the 40 px margin.
      tick(16, 0, false);
      assertEquals("not yet passed", 1, stats.waves.size());
      tick(20, 0, false);
      assertTrue(w.isPassed);
      assertEquals(0, stats.waves.size());
      // A pass counts as a wave but not as a visit.
      assertEquals(1, stats.waveSurfer.waveCount);
      assertEquals(0, stats.waveSurfer.visitCount);
   }

   @Test
   public void aHitRaisesTheDangerWhereTheBulletCame() {
      Wave w = fire();
      // the danger of a wave in flight is computed before the hit
      double before = stats.waveSurfer.getFlattenedDanger(w, .5);
      // The bullet at (460, 300) is about 209 px from the source; findWave needs the wave front
      // within 50 px of it at this time.
      robot.time = 15;
      // east of us, about half way to the escape angle on our orbit
      stats.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, 460, 300, 2, "enemy", "me",
            false, 1)));
      assertTrue(w.hasHit);
      assertEquals(1, enemy.hitCount);
      // A hit is recorded as one visit.
      assertEquals(1, stats.waveSurfer.visitCount);
      double near = stats.waveSurfer.getFlattenedDanger(w, .5);
      double far = stats.waveSurfer.getFlattenedDanger(w, -.5);
      assertTrue(near + " > " + far, near > far);
      assertTrue(near + " > " + before, near > before);
   }

   @Test
   public void aBulletHitBulletBreaksTheWave() {
      Wave w = fire();
      // The hit bullet at (400, 402) is 98 px from the source, 7 ticks of 14 px after time 1.
      robot.time = 8;
      stats.onBulletHitBullet(new BulletHitBulletEvent(new Bullet(0, 400, 400, 1, "me", null,
            false, 1), new Bullet(180, 400, 402, 2, "enemy", null, false, 2)));
      assertTrue(w.isBroken);
      assertFalse(w.hasHit);
      assertEquals(0, enemy.hitCount);
      // A broken wave counts a visit too, though hitCount stays 0.
      assertEquals(1, stats.waveSurfer.visitCount);
   }

   @Test
   public void resetForgetsWhatIsInFlightAndKeepsTheRecords() {
      fire();
      // This unscanned tick passes the first wave into the records.
      tick(20, 98, false);
      WaveSurfer records = stats.waveSurfer;
      // enemy.time goes back to 1, unlike lastTime 20, so the second fire makes a new wave.
      fire();
      stats.reset();
      assertEquals(0, stats.waves.size());
      assertSame(records, stats.waveSurfer);
      assertEquals(1, records.waveCount);
      // A drop of 1 is in range, but reset set lastEnergy to -1, which fails the >= 0 check.
      tick(3, 97, true);
      assertEquals("no shot from the energy before the reset", 0, stats.waves.size());
   }
}
