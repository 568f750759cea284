package soltetor;

import robocode.BulletHitBulletEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * The robot Robocode loads. Robocode makes a new robot object every round, but the Listener and
 * the Surfer, with what they learn, are made in the first round and serve the whole battle.
 */
public class SurferBot extends TeamRobot {

   private static Listener listener;

   private static Surfer surfer;

   public void run() {
      if (surfer == null) {
         listener = new Listener(this);
         surfer = new Surfer(this, listener);
      }
      setAdjustRadarForRobotTurn(true);
      listener.onRoundStart();
      surfer.onRoundStart();
      while (true) {
         // Sweep past the target each tick so it is scanned every tick; spin while it is lost.
         EnemyState t = listener.target;
         if (t == null || t.time < getTime())
            setTurnRadarRight(Double.POSITIVE_INFINITY);
         else
            setTurnRadarRight(2 * RobotMath.normalizeBearing(RobotMath.absoluteBearing(
                  getX(), getY(), t.x, t.y) - getRadarHeading()));
         surfer.tick();
         execute();
      }
   }

   public void onScannedRobot(ScannedRobotEvent e) {
      listener.onScannedRobot(e);
   }

   public void onRobotDeath(RobotDeathEvent e) {
      listener.onRobotDeath(e);
   }

   public void onHitByBullet(HitByBulletEvent e) {
      surfer.onHitByBullet(e);
   }

   public void onBulletHitBullet(BulletHitBulletEvent e) {
      surfer.onBulletHitBullet(e);
   }

   public void onRoundEnded(RoundEndedEvent e) {
      surfer.onRoundEnd();
   }

   /** A robot that dies is sent no RoundEndedEvent: its round ends here. */
   public void onDeath(DeathEvent e) {
      surfer.onRoundEnd();
   }
}
