/*
 * Keeps two newest-first linked lists of Visit records, one for fire records and one for all
 * others, and turns them into per-wave danger estimates. Each Wave queried for danger gets a
 * GuessStats, built on first use and kept in the stats map, which bins every record by guess
 * factor, weighted by how closely the record's fields match the wave's. Lookups smooth those bins
 * with a Gaussian kernel around the queried bin. prune caps both lists and recomputes the hit-rate
 * flags, which decide whether the wave-list bins are built and whether refreshStats runs.
 */
package soltetor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import robocode.Rules;
import robocode.TeamRobot;

public class WaveSurfer {
   TeamRobot robot;

   EnemyState enemy;

   public int binCount = 10;

   boolean enabled = false;

   private int maxWaves = 6000;

   private int maxVisits = 1000;

   public int waveCount = 0;

   public int visitCount = 0;

   private Visit oldestWave;

   private Visit newestWave;

   private Visit oldestVisit;

   private Visit newestVisit;

   public HashMap stats;

   private double hitSum = 0;

   private double waveTotal = 0;

   public boolean lowHitRate = true;

   public boolean isDangerous = false;

   public boolean useSmoothing = true;

   public boolean useLinear = true;

   public boolean useSecondary = true;

   public double flattenWeight = 1.0D;

   public double kernelWidth = 1.0D;

   public double mixWeight = 0.5D;

   public double avgPower = 0;

   public double avgDistance = 0;

   public double avgLateral = 0;

   public double binWidthScale = 0;

   public double decayFactor = 0;

   public WaveSurfer(TeamRobot r, EnemyState e, int bins, int bcount,
         boolean en) {
      robot = r;
      enemy = e;
      stats = new HashMap();
      binCount = bcount;
      enabled = en;
      if (enabled) {
         updateFlags();
         afterPrune();
      }
   }

   public void addWave(long time, double bulletPower, double enemyX,
         double enemyY, double heading, double enemyDistance,
         double enemyVelocity, double enemyAcceleration, double diffAngle,
         double offsetAngle, boolean friendlyFire, boolean selfFire) {
      // Acceleration is clamped to ±500 and the angle difference stored as a magnitude before the
      // record is filed.
      Visit v = new Visit(time, bulletPower, enemyX, enemyY, heading,
         enemyDistance, enemyVelocity, Math.min(500, Math.max(-500,
            enemyAcceleration)), Math.abs(diffAngle), offsetAngle);
      // Only friendlyFire records raise hitSum, by power / 30; selfFire records join the same list
      // without adding to it.
      if (friendlyFire || selfFire) {
         if (friendlyFire)
            hitSum = hitSum + bulletPower / 30;
         // The first record becomes both ends of the list; later ones are pushed onto the newest
         // end, so walking next goes from newest to oldest.
         if (visitCount == 0) {
            newestVisit = v;
            oldestVisit = v;
         } else {
            v.next = newestVisit;
            newestVisit = v;
         }
         visitCount++;
      } else {
         // waveTotal counts every non-fire record ever added and, unlike waveCount, is not lowered
         // by prune, so the hit rate uses the full history.
         waveTotal++;
         if (waveCount == 0) {
            newestWave = v;
            oldestWave = v;
         } else {
            v.next = newestWave;
            newestWave = v;
         }
         waveCount++;
      }
   }

   /**
    * Skipped while isDangerous. Each call rebuilds the visit bins from the current visit list.
    */
   public void refreshStats() {
      if (isDangerous)
         return;
      for (GuessStats s : (Collection<GuessStats>) stats.values()) {
         s.updateBins();
      }
   }

   /**
    * The stats map is keyed by the Wave object, so each wave's histograms are built once and
    * reused by every later danger query on it. Without any visit or any recorded enemy fire it
    * falls back to a score from RobotMath.penalty on the offset alone.
    */
   public double getFlattenedDanger(Wave wave, double offsetAngle) {
      if (!stats.containsKey(wave)) {
         stats.put(wave, new GuessStats(wave));
      }
      GuessStats s = (GuessStats) stats.get(wave);
      if ((newestVisit != null) && (enemy.fireCount != 0)) {
         return s.combinedScore(offsetAngle);
      } else
         return 1.0 / RobotMath.penalty(Math.abs(offsetAngle) + 1);
   }

   /**
    * Same lazy lookup as getFlattenedDanger, but only needs one visit record and uses waveScore
    * rather than the mixed score.
    */
   public double getDanger(Wave wave, double offsetAngle) {
      if (!stats.containsKey(wave)) {
         stats.put(wave, new GuessStats(wave));
      }
      GuessStats s = (GuessStats) stats.get(wave);
      if ((newestVisit != null))
         return s.waveScore(offsetAngle);
      else
         return 1.0 / RobotMath.penalty(Math.abs(offsetAngle) + 1);
   }

   /**
    * Guarded by the wave list; hitScore also reads the bins built from visits.
    */
   public double getRawDanger(Wave wave, double offsetAngle) {
      if (!stats.containsKey(wave)) {
         stats.put(wave, new GuessStats(wave));
      }
      GuessStats s = (GuessStats) stats.get(wave);
      if ((newestWave != null))
         return s.hitScore(offsetAngle);
      else
         return 1.0 / RobotMath.penalty(Math.abs(offsetAngle) + 1);
   }

   /**
    * Flags are refreshed before trimming. Trimming walks maxWaves - 1 links from the newest node
    * and cuts after it; with 6005 waves, the newest 6000 remain.
    */
   public void prune() {
      updateFlags();
      if (waveCount > maxWaves) {
         Visit temp = newestWave;
         for (int i = 1; i < maxWaves; i++)
            temp = temp.next;
         temp.next = null;
         waveCount = maxWaves;
      }

      if (visitCount > maxVisits) {
         Visit temp = newestVisit;
         for (int i = 1; i < maxVisits; i++)
            temp = temp.next;
         temp.next = null;
         visitCount = maxVisits;
      }
      afterPrune();
   }

   /**
    * With hits recorded, a hit ratio below 0.06 marks lowHitRate and above 0.07 marks isDangerous;
    * a ratio in between clears both. For example hitSum 3 over waveTotal 40 is 0.075, which is
    * dangerous and not low.
    */
   public void updateFlags() {
      if (enemy.hitCount == 0) {
         lowHitRate = true;
         isDangerous = false;
      } else {
         lowHitRate = (hitSum / waveTotal) < .06;
         isDangerous = (hitSum / waveTotal) > .07;
      }
   }

   public void afterPrune() {
   }

   /**
    * Maps a guess factor in -1..1 to a bin, clamped to 0..bins-1. With 43 bins, 0 gives round(22)
    * - 1 = 21, the center; -1 gives round(0.5) - 1 = 0; 1 gives 44 - 1 = 43, clamped to 42.
    */
   private int getBinIndex(double offsetAngle, int bins) {
      return Math.max(0, Math.min(bins - 1, (int) Math.round(((offsetAngle + 1)
            / 2 * bins) + .5) - 1));
   }

   /**
    * A list node; next points to the next older record.
    */
   public class Visit {
      public long time;

      public double bulletPower;

      public double enemyX;

      public double enemyY;

      public double heading;

      public double distance;

      public double velocity;

      public double lateralVelocity;

      public double bearing;

      public double guessFactor;

      public Visit next;

      /**
       * Stores each argument as given, with the acc argument held in lateralVelocity.
       */
      public Visit(long t, double power, double ex, double ey, double head,
            double dis, double vel, double acc, double bear, double gf) {
         time = t;
         bulletPower = power;
         enemyX = ex;
         enemyY = ey;
         heading = head;
         distance = dis;
         velocity = vel;
         lateralVelocity = acc;
         bearing = bear;
         guessFactor = gf;
      }
   }

   /**
    * Histograms for one wave: waveBins and hitBins come from the wave list, visitBins and
    * hitVisitBins from the visit list, and the hit variants hold only the newest records. Its own
    * binCount, sized from the wave's escape angle, is used here instead of the outer one.
    */
   public class GuessStats {
      double maxEscapeAngle;

      double binWidth;

      int halfBins;

      int binCount;

      double[] waveBins;

      double[] hitBins;

      double[] visitBins;

      double[] hitVisitBins;

      int[][] spareTable1;

      int[][] spareTable2;

      int[][] spareTable3;

      int[][] spareTable4;

      int[][] spareTable5;

      int[][] spareTable6;

      int[][] spareTable7;

      int[][] spareTable8;

      int[][] spareTable9;

      int[][] spareTable10;

      double waveWeight = 0;

      double hitWeight = 0;

      double visitWeight = 0;

      double hitVisitWeight = 0;

      Wave wave;

      double waveScale;

      double visitScale;

      double spareValue1;

      double spareValue2;

      double spareValue3;

      double spareValue4;

      double spareValue5;

      public GuessStats(Wave w) {
         wave = w;
         // Maximum escape angle in radians. bulletSpeed is at least 11 for power up to 3, so the
         // asin argument stays below 1.
         maxEscapeAngle = Math.asin(Rules.MAX_VELOCITY / wave.bulletSpeed);
         // The robot's width over its distance from the source is an approximate angular
         // width. With width 36 at 400 px it is 0.09. For a power 2 wave (speed 14) the escape
         // angle is 0.608, so halfBins = ceil(1.824 / 0.09) = 21 and binCount = 43.
         binWidth = robot.getWidth() / wave.distanceToSource;
         halfBins = (int) Math.ceil((3 * maxEscapeAngle) / binWidth);
         binCount = (halfBins * 2) + 1;
         waveBins = new double[binCount];
         visitBins = new double[binCount];
         hitBins = new double[binCount];
         hitVisitBins = new double[binCount];
         // These scales multiply every normalized difference before it goes to penalty in the
         // weight sums below.
         waveScale = 100;
         visitScale = 100;
         updateBins();
         // When the hit rate is low, waveBins stay empty and waveWeight stays 0; combinedScore
         // and waveScore check this to fall back to binsScore.
         if (!lowHitRate)
            updateWaveBins();
      }

      public void updateBins() {
         // rebuilt from the whole visit list, so each visit counts once
         Arrays.fill(visitBins, 0);
         Arrays.fill(hitVisitBins, 0);
         visitWeight = hitVisitWeight = 0;
         Visit temp = newestVisit;
         int count = 0;
         double weight;
         while (temp != null) {
            // Weight is 1 plus penalties on five field pairs, each difference divided by its own
            // scale: bulletPower against flight time (distance over speed), bearing against
            // offsetAngle, enemyX against velocity, distance against enemyDistance,
            // lateralVelocity against distanceLeft.
            weight = (1 + RobotMath
               .penalty(Math
                  .abs((temp.bulletPower - (wave.distanceToSource / wave.bulletSpeed)))
                  / 50 * visitScale)
               + RobotMath.penalty(Math.abs(temp.bearing - wave.offsetAngle) / 180
                  * visitScale)
               + RobotMath.penalty(Math.abs(temp.enemyX - wave.velocity) / Rules.MAX_VELOCITY
                  * visitScale)
               + RobotMath.penalty(Math.abs(temp.distance - wave.enemyDistance) / 100
                  * visitScale) + RobotMath.penalty(Math.abs(temp.lateralVelocity
               - wave.distanceLeft) / 1000 * visitScale));
            // Each record adds 1 / weight to its bin and the same amount to visitWeight, so
            // dividing a smoothed bin by visitWeight gives its share of the total.
            visitBins[getBinIndex(temp.guessFactor, binCount)] += 1 / weight;

            visitWeight += 1 / weight;
            // Only the 100 newest visits feed the secondary histogram, so it reflects recent
            // behaviour.
            if (useSecondary && (count < 100)) {
               hitVisitBins[getBinIndex(temp.guessFactor, binCount)] += 1 / weight;
               hitVisitWeight += 1 / weight;
            }
            count++;
            temp = temp.next;
         }
      }

      /**
       * The kernel weight exp(-(i - index)² / 3) is 0.72 one bin away, 0.26 two away and 0.05
       * three away. The result sums the normalized wave and visit densities.
       */
      public double waveScore(double offsetAngle) {
         if (waveWeight == 0)
            return binsScore(offsetAngle);
         double dangerRaw = 0;
         double dangerNorm = 0;
         int index = getBinIndex(offsetAngle, binCount);
         for (int i = 0; i < binCount; i++) {
            double coef = Math.exp(Math.pow(i - index, 2) / -3);
            dangerRaw += (coef * waveBins[i]);
            dangerNorm += (coef * visitBins[i]);
         }
         return dangerRaw / waveWeight + dangerNorm / visitWeight;
      }

      /**
       * Smoothed visit density alone, used whenever the wave bins carry no weight.
       */
      public double binsScore(double offsetAngle) {
         double dangerNorm = 0;
         int index = getBinIndex(offsetAngle, binCount);
         for (int i = 0; i < binCount; i++) {
            double coef = Math.exp(Math.pow(i - index, 2) / -3);
            dangerNorm += (coef * visitBins[i]);
         }
         return dangerNorm / visitWeight;
      }

      /**
       * Adds onto the wave bins without clearing them; in the shown code it is only called from
       * the constructor, so each record counts once.
       */
      public void updateWaveBins() {
         Visit temp = newestWave;
         double weight;
         int count = 0;
         double min = Double.POSITIVE_INFINITY;
         while (temp != null) {
            weight = (1 + RobotMath
               .penalty(Math
                  .abs((temp.bulletPower - (wave.distanceToSource / wave.bulletSpeed)))
                  / 50 * waveScale)
               + RobotMath.penalty(Math.abs(temp.bearing - wave.offsetAngle) / 180
                  * waveScale)
               + RobotMath.penalty(Math.abs(temp.enemyX - wave.velocity) / Rules.MAX_VELOCITY
                  * waveScale)
               + RobotMath.penalty(Math.abs(temp.distance - wave.enemyDistance) / 100
                  * waveScale) + RobotMath.penalty(Math.abs(temp.lateralVelocity
               - wave.distanceLeft) / 1000 * waveScale));
            if (weight < min)
               min = weight;
            waveBins[getBinIndex(temp.guessFactor, binCount)] += 1 / weight;

            waveWeight += 1 / weight;

            // The newest 500 wave records also go into hitBins.
            if (useSecondary && (count < 500)) {
               hitBins[getBinIndex(temp.guessFactor, binCount)] += 1 / weight;
               hitWeight += 1 / weight;
            }
            count++;
            temp = temp.next;
         }
      }

      public double combinedScore(double offsetAngle) {
         // waveWeight is 0 only when updateWaveBins added nothing.
         if (waveWeight == 0)
            return binsScore(offsetAngle);
         double dangerRaw = 0;
         double dangerNorm = 0;
         double dangerRawH = 0;
         double dangerNormH = 0;
         int index = getBinIndex(offsetAngle, binCount);
         for (int i = 0; i < binCount; i++) {
            double coef = Math.exp(Math.pow(i - index, 2) / -3);
            dangerRaw += (coef * waveBins[i]);
            dangerNorm += (coef * visitBins[i]);
            dangerRawH += (coef * hitBins[i]);
            dangerNormH += (coef * hitVisitBins[i]);
         }
         // With mixWeight 0.5 the full-history score and the recent-only score count equally.
         return (1 - mixWeight)
            * (dangerRaw / waveWeight + dangerNorm / visitWeight)
            + (mixWeight * ((dangerRawH / hitWeight + dangerNormH
               / hitVisitWeight)));

      }

      /**
       * Reads only the recent-only histograms, each normalized by its own total.
       */
      public double hitScore(double offsetAngle) {
         double dangerRawH = 0;
         double dangerNormH = 0;
         int index = getBinIndex(offsetAngle, binCount);
         for (int i = 0; i < binCount; i++) {
            double coef = Math.exp(Math.pow(i - index, 2) / -3);
            dangerRawH += (coef * hitBins[i]);
            dangerNormH += (coef * hitVisitBins[i]);
         }
         // A histogram with no weight yet adds nothing.
         return (hitWeight == 0 ? 0 : dangerRawH / hitWeight)
            + (hitVisitWeight == 0 ? 0 : dangerNormH / hitVisitWeight);
      }
   }
}
