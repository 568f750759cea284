package soltetor;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.TeamRobot;

/**
 * A part of the robot that is driven by the robot's run loop and events.
 */
public abstract class BaseRobot {

   protected TeamRobot robot;

   /** Knows the enemies and names the target. */
   protected Listener targeting;

   public BaseRobot(TeamRobot r, Listener l) {
      robot = r;
      targeting = l;
   }

   public abstract void onRoundStart();

   public abstract void onHitByBullet(HitByBulletEvent e);

   public abstract void onBulletHitBullet(BulletHitBulletEvent e);

   /** Called once every tick, before the robot executes. */
   public abstract void tick();

   public abstract void onRoundEnd();
}
