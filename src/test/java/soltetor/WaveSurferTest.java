/*
 * Drives a WaveSurfer with sample level 1 straight through addWave, as EnemyStats.record does, and
 * checks list limits under prune, the hit-rate flags, finite danger scores, and that refreshStats
 * counts each visit once. The last two flags of addWave mark a hit and a broken bullet, so plain
 * waves pass both false.
 */
package soltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveSurferTest {

   private EnemyState enemy = new EnemyState();

   private TestRobot robot = new TestRobot();

   private WaveSurfer surfer = new WaveSurfer(robot, enemy, 1, 10, true);

   private void add(int count, boolean friendlyFire, boolean selfFire) {
      for (int i = 0; i < count; i++)
         surfer.addWave(i, 3, 8, 0, 1, 400, 8, 100, 45, 0, friendlyFire, selfFire);
   }

   /** A power 2 shot from 200 px north of us, as we drive east. */
   private Wave wave() {
      return new Wave(robot, 0, 400, 500, 2, 400, 300, 90, 8, 8, 2, 100, 0, 200);
   }

   @Test
   public void pruneTrimsEachListToItsLimit() {
      // 6001 plain waves and 1000 broken ones: prune must cut waves to 6000 and leave 1000 visits
      // as they are.
      add(6001, false, false);
      add(1000, false, true);
      surfer.prune();
      assertEquals(6000, surfer.waveCount);
      assertEquals(1000, surfer.visitCount);
      // One more hit makes 1001 visits, cut back to 1000.
      add(1, true, false);
      surfer.prune();
      assertEquals(1000, surfer.visitCount);
   }

   @Test
   public void flagsFollowTheHitRate() {
      // power 3 hits add 0.1 each to the hit sum, over 20 waves: 11 hits make .055
      add(20, false, false);
      add(11, true, false);
      surfer.updateFlags();
      // While enemy.hitCount is 0 the rate counts as low whatever the records hold.
      assertTrue("no hit counted yet", surfer.lowHitRate);
      enemy.hitCount = 11;
      surfer.updateFlags();
      assertTrue(surfer.lowHitRate);
      assertFalse(surfer.isDangerous);
      // 13 hits make 1.3 / 20 = .065: no longer low, not yet dangerous.
      add(2, true, false);
      surfer.updateFlags();
      assertFalse(".065", surfer.lowHitRate);
      assertFalse(surfer.isDangerous);
      // 15 hits make .075, so the danger line lies between .065 and .075.
      add(2, true, false);
      surfer.updateFlags();
      assertFalse(surfer.lowHitRate);
      assertTrue(surfer.isDangerous);
   }

   @Test
   public void scoresStayNumbersWhileAHistogramIsEmpty() {
      // while the hit rate is low the wave histograms stay empty
      surfer.addWave(0, 2, 8, 0, 1, 200, 8, 100, 45, .5, false, false);
      // One plain and one broken wave, both at guess factor .5, the tenth argument.
      surfer.addWave(1, 2, 8, 0, 1, 200, 8, 100, 45, .5, false, true);
      Wave w = wave();
      double near = surfer.getDanger(w, .5);
      assertTrue(near + " > " + surfer.getDanger(w, -.5), near > surfer.getDanger(w, -.5));
      // The raw score must stay a number even with an empty histogram.
      assertFalse(Double.isNaN(surfer.getRawDanger(w, .5)));
   }

   @Test
   public void refreshCountsEachVisitOnce() {
      Wave w = wave();
      surfer.addWave(0, 2, 8, 0, 1, 200, 8, 100, 45, .5, false, true);
      // A danger is asked for before the refresh, so the first visit is already in the scores.
      surfer.getDanger(w, 0);
      surfer.refreshStats();
      surfer.addWave(1, 2, 8, 0, 1, 200, 8, 100, 45, -.5, false, true);
      surfer.refreshStats();
      // A new Wave and the earlier one must score alike: the second refresh adds only the new
      // visit.
      assertEquals(surfer.getDanger(wave(), .5), surfer.getDanger(w, .5), 1e-12);
   }
}
