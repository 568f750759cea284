/*
 * Runs a real 4-round battle on an 800 x 600 field and watches every turn end: our output, whether
 * we moved, and each TrackFire bullet. It then expects no exception in the output, motion in over
 * 90% of each round's turns, and a TrackFire hit rate under 10% over more than 20 shots. The
 * robocode.home system property must name the Robocode folder.
 */
package soltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;

import org.junit.Test;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A battle in the real engine against sample.TrackFire, with the robot loaded from the jar that
 * the build makes in Robocode's robots folder.
 */
public class SurferBotIT {

   private static final int ROUNDS = 4;

   @Test
   public void fightsTrackFireWithoutBeingHitOften() {
      RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
      // The listener reads snapshot index 0 as our robot and 1 as TrackFire, following the order
      // of these names.
      RobotSpecification[] robots = engine.getLocalRepository("soltetor.SurferBot,sample.TrackFire");
      assertEquals(2, robots.length);
      final StringBuilder output = new StringBuilder();
      final int[] turns = new int[ROUNDS];
      final int[] moving = new int[ROUNDS];
      // A bullet shows up in many turn snapshots; keying the sets by bullet id counts each shot
      // once.
      final HashSet fired = new HashSet();
      final HashSet hits = new HashSet();
      engine.addBattleListener(new BattleAdaptor() {
         public void onTurnEnded(TurnEndedEvent e) {
            IRobotSnapshot me = e.getTurnSnapshot().getRobots()[0];
            output.append(me.getOutputStreamSnapshot());
            int round = e.getTurnSnapshot().getRound();
            // Rounds are numbered from 0, so they index these ROUNDS-long arrays directly.
            turns[round]++;
            if (me.getVelocity() != 0)
               moving[round]++;
            for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
               if (b.getOwnerIndex() != 1)
                  continue;
               fired.add(b.getBulletId());
               if (b.getState() == BulletState.HIT_VICTIM)
                  hits.add(b.getBulletId());
            }
         }
      });
      engine.runBattle(new BattleSpecification(ROUNDS, new BattlefieldSpecification(800, 600),
            robots), true);
      engine.close();
      assertFalse(output.toString(), output.toString().contains("Exception"));
      for (int i = 0; i < ROUNDS; i++)
         assertTrue("round " + i + ": moving " + moving[i] + " of " + turns[i],
               moving[i] > turns[i] * 0.9);
      // Over 20 shots are needed for the hit rate below to mean something.
      assertTrue(fired.size() > 20);
      assertTrue(hits.size() + " of " + fired.size(), hits.size() < fired.size() * 0.1);
   }
}
