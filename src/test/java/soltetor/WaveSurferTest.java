package soltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveSurferTest {

   private EnemyState enemy = new EnemyState();

   private WaveSurfer surfer = new WaveSurfer(new TestRobot(), enemy, 1, 10, true);

   private void add(int count, boolean friendlyFire, boolean selfFire) {
      for (int i = 0; i < count; i++)
         surfer.addWave(i, 3, 8, 0, 1, 400, 8, 100, 45, 0, friendlyFire, selfFire);
   }

   @Test
   public void pruneTrimsEachListToItsLimit() {
      add(6001, false, false);
      add(1000, false, true);
      surfer.prune();
      assertEquals(6000, surfer.waveCount);
      assertEquals(1000, surfer.visitCount);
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
      assertTrue("no hit counted yet", surfer.lowHitRate);
      enemy.hitCount = 11;
      surfer.updateFlags();
      assertTrue(surfer.lowHitRate);
      assertFalse(surfer.isDangerous);
      add(2, true, false);
      surfer.updateFlags();
      assertFalse(".065", surfer.lowHitRate);
      assertFalse(surfer.isDangerous);
      add(2, true, false);
      surfer.updateFlags();
      assertFalse(surfer.lowHitRate);
      assertTrue(surfer.isDangerous);
   }
}
