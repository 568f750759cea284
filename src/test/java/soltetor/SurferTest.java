/*
 * One Surfer tick with us 40 px from the left wall, driving west at full speed, must order a move
 * backwards (a negative setAhead).
 */
package soltetor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurferTest {

   @Test
   public void reversesRatherThanDriveIntoAWall() {
      TestRobot robot = new TestRobot();
      // full speed west, 40 px from the left wall
      robot.x = 40;
      robot.heading = 270;
      robot.velocity = 8;
      Listener listener = new Listener(robot);
      Surfer surfer = new Surfer(robot, listener);
      surfer.onRoundStart();
      // The target is set directly, since no scan happens in this test.
      listener.target = new EnemyState();
      listener.target.x = 400;
      listener.target.y = 500;
      surfer.tick();
      assertTrue("ahead " + robot.ahead, robot.ahead < 0);
   }
}
