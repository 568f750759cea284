package soltetor;

import java.util.HashMap;

import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * Keeps one EnemyState per enemy name for the whole battle and names the target: the nearest
 * enemy scanned.
 */
public class Listener {

   /** The enemy to surf, or null until the first scan of a round. */
   public EnemyState target;

   private TeamRobot robot;

   private HashMap enemies;

   public Listener(TeamRobot r) {
      robot = r;
      enemies = new HashMap();
   }

   public void onRoundStart() {
      target = null;
   }

   public void onScannedRobot(ScannedRobotEvent e) {
      EnemyState enemy = (EnemyState) enemies.get(e.getName());
      if (enemy == null)
         enemies.put(e.getName(), enemy = new EnemyState());
      double bearing = robot.getHeading() + e.getBearing();
      enemy.x = robot.getX() + e.getDistance() * RobotMath.sinDeg(bearing);
      enemy.y = robot.getY() + e.getDistance() * RobotMath.cosDeg(bearing);
      enemy.energy = e.getEnergy();
      enemy.time = e.getTime();
      if (target == null
            || e.getDistance() < RobotMath.distanceTo(robot, target.x, target.y))
         target = enemy;
   }

   public void onRobotDeath(RobotDeathEvent e) {
      if (target == enemies.get(e.getName()))
         target = null;
   }
}
