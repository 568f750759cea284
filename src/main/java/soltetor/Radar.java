package soltetor;

import java.util.LinkedList;

import robocode.AdvancedRobot;

/**
 * The robot's own track: its time, x, y, heading and velocity over the last few ticks, newest
 * first.
 */
public class Radar {

   private AdvancedRobot robot;

   private int length;

   private LinkedList states;

   public Radar(AdvancedRobot r, int ticks) {
      robot = r;
      length = ticks;
      states = new LinkedList();
   }

   public void reset() {
      states.clear();
   }

   /** Records this tick. */
   public void update() {
      states.addFirst(new double[] { robot.getTime(), robot.getX(), robot.getY(),
            robot.getHeading(), robot.getVelocity() });
      if (states.size() > length)
         states.removeLast();
   }

   /**
    * The newest state recorded at or before time, as { time, x, y, heading, velocity }; the
    * oldest kept when all are later.
    */
   public double[] getState(long time) {
      for (int i = 0; i < states.size(); i++) {
         double[] s = (double[]) states.get(i);
         if (s[0] <= time)
            return s;
      }
      return (double[]) states.getLast();
   }
}
