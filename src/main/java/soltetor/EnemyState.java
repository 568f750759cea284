package soltetor;

/**
 * What the robot knows of one enemy. The same object stands for the enemy for the whole battle.
 */
public class EnemyState {

   /** Absolute position at the last scan. */
   public double x;

   public double y;

   /** Energy at the last scan. */
   public double energy;

   /** Time of the last scan. */
   public long time;

   /** The enemy's gun heat right after its last shot. */
   public double gunHeat;

   /** The time of that last shot. */
   public long gunHeatTime;

   /** The shots seen from this enemy. */
   public int fireCount;

   /** The enemy's bullets that hit us. */
   public int hitCount;
}
