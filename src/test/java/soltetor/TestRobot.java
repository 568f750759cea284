package soltetor;

import java.awt.Color;

import robocode.TeamRobot;

/**
 * A robot outside the engine, on an 800 x 600 field: the test sets its state and reads the
 * orders it was given.
 */
public class TestRobot extends TeamRobot {

   public double x = 400, y = 300, heading, velocity, ahead, turnRight;

   public long time;

   public double getX() { return x; }

   public double getY() { return y; }

   public double getHeading() { return heading; }

   public double getVelocity() { return velocity; }

   public long getTime() { return time; }

   public double getWidth() { return 36; }

   public double getBattleFieldWidth() { return 800; }

   public double getBattleFieldHeight() { return 600; }

   public double getGunCoolingRate() { return .1; }

   public double getTurnRemaining() { return turnRight; }

   public void setTurnRight(double degrees) { turnRight = degrees; }

   public void setAhead(double distance) { ahead = distance; }

   public void setMaxVelocity(double v) { }

   public void setColors(Color body, Color gun, Color radar) { }
}
