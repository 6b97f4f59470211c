/*
 * Fuses position fixes and an orientation sensor into one heading, kept in static state so every
 * caller shares a single tracker. processSample takes each fix and uses its bearing, or a bearing
 * derived from movement. It records squared distances and bearings to the last three stored
 * positions and grades their consistency in selectMode. It then passes that grade to updateWindow
 * and updateHistory, which keep the trend counters and the clustered filteredHeading.
 * updateHeading smooths sensor readings into targetHeading, which chooseTarget, reached through
 * findSector when no heading is passed, only uses while active is set by applyState(true). Samples
 * are ignored until setEnabled(true).
 */
package app.location2;

import app.geo.AngleUtil;
import app.geo.Coordinate;
import app.geo.Fix;

public class HeadingTracker extends AngleUtil {
   /**
    * Set once chooseTarget has reset the history for the sensor heading, so the reset runs once
    * per stable period; cleared when stableCount falls to 0.
    */
   private static boolean resetPending;
   private static int resetCount;
   /**
    * Held in 0..3 by processSample from the fix accuracy.
    */
   public static int stableCount;
   /**
    * Ring slot 0..2 of the sample being processed; headings, fixHistory and the rows of distances
    * and accuracies all share it.
    */
   private static int currentIndex;
   private static int historyHead;
   private static float cachedValue;
   private static int storedHeading;
   private static int lastHeading;
   private static int filteredHeading;
   private static int rawHeading;
   private static int previousHeading;
   public static int targetHeading;
   /**
    * Rises by 2 on mode 1 and by 1 on modes 2 and 3, and drops on mode 4; updateHistory only
    * records once it exceeds 6.
    */
   private static int trendScore;
   /**
    * Samples since the last mode 1 or 2; at 3 or more it shrinks windowSize to 8.
    */
   private static int stallCount;
   private static boolean enabled;
   /**
    * True when the heading came from smoothAngle instead of the fix bearing; it loosens mode 2 and
    * lowers windowSize.
    */
   private static boolean useFallback;
   private static Coordinate referenceFix;
   private static long referenceTime;
   public static int state;
   public static boolean active;
   private static Coordinate[] fixHistory;
   private static final String[] directionNames;
   private static int[] history;
   private static int[] headings;
   /**
    * One row per ring slot; column 0 holds the squared distance to the oldest stored fix, 1 the
    * middle one and 2 the newest, as filled in processSample.
    */
   private static int[][] distances;
   /**
    * Same layout as distances, but each cell is the bearing from that stored fix to the current
    * position.
    */
   private static int[][] accuracies;
   private static int windowSize;
   /**
    * While above 0, modes 3 and 4 report storedHeading as lastHeading instead of the sample
    * heading.
    */
   private static int consecutiveCount;
   public static int scale;

   public static boolean isActive() {
      return active;
   }

   /**
    * Clears the fix ring and the heading history and seeds all three headings, filteredHeading and
    * rawHeading with the given heading; trendScore, stallCount and consecutiveCount keep their
    * values.
    */
   private static void resetState(int heading) {
      distances = new int[3][3];
      accuracies = new int[3][3];
      currentIndex = 0;
      historyHead = 0;

      int i;
      for(i = 0; i < history.length; ++i) {
         history[i] = 0;
      }

      for(i = 0; i < headings.length; ++i) {
         fixHistory[i] = null;
         headings[i] = heading;
         filteredHeading = heading;
         rawHeading = heading;
      }

      ++resetCount;
   }

   /**
    * Averages each sensor reading with the one before; a previousHeading of 0 or less counts as no
    * earlier reading. Example: previous 350 and new 10 give delta 340, previousHeading becomes -10
    * and targetHeading is (-10 + 10) / 2 = 0.
    */
   public static void updateHeading(float value) {
      int heading = (int)value;
      int previous = previousHeading;
      if(previous > 0) {
         int delta = previous - heading;
         if(delta < -180) {
            previousHeading -= 360;
         }

         if(delta > 180) {
            previousHeading -= 360;
         }

         targetHeading = (previousHeading + heading) / 2;
      } else {
         targetHeading = heading;
      }

      previousHeading = heading;
   }

   /**
    * With no provider instance nothing changes. Turning on sets state to 1 even when the provider
    * is unavailable, but active only becomes true when it is available.
    */
   public static void applyState(boolean on) {
      LocationProvider provider = LocationProvider.instance;
      if(provider != null) {
         if(on) {
            if(provider.isAvailable()) {
               LocationProvider.instance.setOrientation(true);
               active = true;
            }

            state = 1;
         } else {
            provider.setOrientation(false);
            active = false;
            state = 0;
         }

      }
   }

   public static void setScale(int value) {
      scale = value;
   }

   public static void setState(int value) {
      state = value;
   }

   /**
    * Only forwards to applyState; it does not touch the enabled flag that processSample checks.
    */
   public static void applyEnabled(boolean on) {
      applyState(on);
   }

   public static boolean isStateOn() {
      return state > 0;
   }

   /**
    * Grades from 1 to 5 how well heading matches three angles; when not reversed, index 2 is first
    * and 0 is last. Gives 1 within 30 of the first/middle mean, 2 within 45 of the three-way mean,
    * and 5 when far from the middle, both pair means and the last value. Gives 4 when far only
    * from the middle side, else 3. Means are plain integer averages, so 350 and 10 average to 180.
    */
   private static int classifyByAngle(int heading, int[] values, boolean reversed) {
      int first = 0;
      int last;
      if(!reversed) {
         last = 0;
         first = 2;
      } else {
         last = 2;
      }

      if(angularDistance(heading, (values[first] + values[1]) / 2) <= 30) {
         return 1;
      }

      if(angularDistance(heading, (values[first] + values[1] + values[last]) / 3) <= 45) {
         return 2;
      }

      if(angularDistance(heading, values[1]) > 45 && angularDistance(heading, (values[first] + values[1]) / 2) > 45
            && angularDistance(heading, (values[1] + values[last]) / 2) > 30) {
         if(angularDistance(heading, values[last]) > 45 && angularDistance(heading, (values[first] + values[last]) / 2) > 45) {
            return 5;
         }

         return 4;
      }

      return 3;
   }

   /**
    * Grades how three angles agree within 30: 1 when first matches both others, 2 first and middle
    * only, 3 first and last only, 4 middle and last only, 5 none.
    */
   private static int classifyTriple(int[] values, boolean reversed) {
      int first;
      int last;
      if(!reversed) {
         first = 2;
         last = 0;
      } else {
         last = 2;
         first = 0;
      }

      boolean firstNearMiddle = angularDistance(values[first], values[1]) <= 30;
      boolean firstNearLast = angularDistance(values[first], values[last]) <= 30;
      boolean middleNearLast = angularDistance(values[1], values[last]) <= 30;

      int result;
      if(firstNearMiddle && firstNearLast) {
         result = 1;
      } else if(firstNearMiddle) {
         result = 2;
      } else if(firstNearLast) {
         result = 3;
      } else if(middleNearLast) {
         result = 4;
      } else {
         result = 5;
      }

      return result;
   }

   /**
    * With descending false each next value may rise by at most 9 and any drop passes; with true
    * each may drop by at most 9. Example: {100, 108, 120} has steps -8 and -12 and fails the
    * ascending check.
    */
   private static boolean isSteady(int[] values, boolean descending) {
      int firstStep = values[0] - values[1];
      int secondStep = values[1] - values[2];
      if(descending) {
         return firstStep < 10 && secondStep < 10;
      }

      return firstStep > -10 && secondStep > -10;
   }

   /**
    * False only when the two steps turn at least 30 in opposite directions by angleDiff. Example:
    * {0, 40, 0} gives 40 then -40, so false.
    */
   private static boolean isAligned(int[] values) {
      int first = angleDiff(values[0], values[1]);
      int second = angleDiff(values[1], values[2]);
      boolean aligned;
      if((first <= -30 || second <= -30) && (first >= 30 || second >= 30)) {
         aligned = false;
      } else {
         aligned = true;
      }

      return aligned;
   }

   /**
    * Gives grade 5 when the first column differs by 6000 or more from the same column of the
    * previous slot's row. Otherwise larger values grade better, and grade 1 needs first over 30,
    * middle over 60 and last over 100.
    */
   private static int classifyMagnitude(int[] values, boolean reversed) {
      int first = 0;
      int last;
      if(!reversed) {
         last = 0;
         first = 2;
      } else {
         last = 2;
      }

      int delta = values[first] - distances[relativeIndex(1)][first];
      // Because && binds tighter than ||, grade 4 means first over 10, or middle over 30 together
      // with last over 100.
      return delta < 6000 && delta > -6000?(values[first] > 30 && values[1] > 60 && values[last] > 100?1:(values[first] > 30?2:(values[first] > 10 && values[1] > 30 && values[last] > 100?3:(values[first] > 10 || values[1] > 30 && values[last] > 100?4:5)))):5;
   }

   /**
    * Same grading as classifyTriple, but positions pass through relativeIndex, so with reversed
    * true first is the current slot and last the oldest.
    */
   private static int classifyPattern(int[] values, boolean reversed) {
      int first;
      int last;
      if(!reversed) {
         first = 2;
         last = 0;
      } else {
         first = 0;
         last = 2;
      }

      boolean firstNearMiddle = angularDistance(values[relativeIndex(first)], values[relativeIndex(1)]) <= 30;
      boolean firstNearLast = angularDistance(values[relativeIndex(first)], values[relativeIndex(last)]) <= 30;
      boolean middleNearLast = angularDistance(values[relativeIndex(1)], values[relativeIndex(last)]) <= 30;

      int result;
      if(firstNearMiddle && firstNearLast) {
         result = 1;
      } else if(firstNearMiddle) {
         result = 2;
      } else if(firstNearLast) {
         result = 3;
      } else if(middleNearLast) {
         result = 4;
      } else {
         result = 5;
      }

      return result;
   }

   /**
    * The same test as isAligned in negated form, read in ring order current, previous, oldest:
    * false only when one step is -30 or less and the other 30 or more.
    */
   private static boolean isAlignedIndexed(int[] values) {
      int first = angleDiff(values[relativeIndex(0)], values[relativeIndex(1)]);
      int second = angleDiff(values[relativeIndex(1)], values[relativeIndex(2)]);
      return first > -30 && second > -30 || first < 30 && second < 30;
   }

   public static void setEnabled(boolean on) {
      enabled = on;
   }

   /**
    * Returns 1 (best) to 4 from the four grades of the current slot. It gives 4 when the heading
    * is -1, when the distance row does not break its non-decreasing order from column 0 to 2, or
    * when no steadiness check holds. Example: magnitude 4, pattern 4, triple 2 and angle 1 fail
    * modes 1 and 2 and sum to 11. That gives 3 while windowSize is 12 and 4 once it is 8.
    */
   private static int selectMode(Fix fix) {
      boolean steady = isSteady(distances[currentIndex], false);
      boolean alignedIndexed = isAlignedIndexed(headings);
      boolean aligned = isAligned(accuracies[currentIndex]);
      int[] row = distances[currentIndex];
      boolean unordered;
      if(row[2] >= row[1] && row[2] >= row[0] && row[1] >= row[0]) {
         unordered = false;
      } else {
         unordered = true;
      }

      int magnitude = classifyMagnitude(distances[currentIndex], false);
      int pattern = classifyPattern(headings, true);
      int triple = classifyTriple(accuracies[currentIndex], false);
      int angle = classifyByAngle(headings[currentIndex], accuracies[currentIndex], false);
      if(headings[currentIndex] != -1 && unordered && (steady || alignedIndexed || aligned)) {
         if(magnitude < 4 && pattern < 3 && angle < 3 && triple < 4) {
            return 1;
         }

         if(magnitude < 5 && pattern < 4 && triple < 5 && (angle < 3 || !useFallback && angle < 4)) {
            return 2;
         }

         if((steady || magnitude < 5) && magnitude + pattern + triple + angle < windowSize) {
            return 3;
         }
      }

      return 4;
   }

   // Stores the heading and takes the average of the largest group of close recent headings.
   private static void updateHistory(int mode, int heading) {
      // Only runs for modes 1 to 3 once trendScore exceeds 6. Grouping uses absDiff with no wrap,
      // so 355 and 5 are 350 apart; on equal counts the first group found wins.
      if(mode < 4 && trendScore > 6) {
         history[historyHead] = heading;
         historyHead = (historyHead + 1) % history.length;
         int bestCount = 0;

         for(int i = 0; i < history.length; ++i) {
            int count = 0;
            int sum = 0;

            for(int j = 0; j < history.length; ++j) {
               if(absDiff(history[i], history[j]) < 30) {
                  ++count;
                  sum += history[j];
               }
            }

            if(count > bestCount) {
               heading = sum / count;
               bestCount = count;
            }
         }

         // Needs a group of at least 5 of the 10 slots, and a zero average is rejected unless
         // rawHeading is 0. Example: one 90 among nine cleared zeros forms a group of 9 averaging
         // 0, which is ignored while rawHeading is 90.
         if(bestCount >= 5 && (heading != 0 || rawHeading == 0)) {
            filteredHeading = heading;
         }
      }

   }

   public static void processSample(Fix fix) {
      if(enabled && fix != null) {
         Coordinate position = fix.getPosition();
         if(position != null) {
            if(position.isValid()) {
               float bearing = fix.getBearing();
               // A getAccuracy of at least 0.2 raises stableCount up to 3; lower values bring it
               // down toward 0.
               if(fix.getAccuracy() >= 0.2F) {
                  if(stableCount < 3) {
                     ++stableCount;
                  }
               } else if(stableCount > 0) {
                  --stableCount;
               }

               // A NaN or negative bearing falls back to smoothAngle; a NaN there becomes -1,
               // which selectMode treats as no heading.
               if(!Float.isNaN(bearing) && bearing >= 0.0F) {
                  useFallback = false;
               } else {
                  bearing = smoothAngle(position);
                  if(Float.isNaN(bearing)) {
                     bearing = -1.0F;
                  }

                  useFallback = true;
               }

               int heading = (int)bearing;
               rawHeading = heading;
               headings[currentIndex] = heading;
               // fixHistory[currentIndex] holds the last stored position. A sample at the same
               // spot returns here after rawHeading and headings are updated, but before the rows,
               // mode and ring index change.
               if(fixHistory[currentIndex] != null) {
                  if(position.squaredDistanceMicro(fixHistory[currentIndex]) == 0) {
                     return;
                  }
               }

               // i = 0 reaches the oldest stored fix, 1 the middle and 2 the newest; a zero
               // distance leaves the old cell in place.
               for(int i = 0; i < headings.length; ++i) {
                  int slot = (currentIndex + i + 1) % 3;
                  if(fixHistory[slot] != null) {
                     int distance = position.squaredDistanceMicro(fixHistory[slot]);
                     if(distance > 0) {
                        distances[currentIndex][i] = distance;
                        accuracies[currentIndex][i] = (int)fixHistory[slot].bearingTo(position);
                     }
                  }
               }

               int mode = selectMode(fix);
               updateWindow(mode, headings[currentIndex]);
               updateHistory(mode, headings[currentIndex]);
               // The ring advances only after grading, and the position goes into the new current
               // slot, where the next sample's duplicate check finds it.
               currentIndex = (currentIndex + 1) % 3;
               fixHistory[currentIndex] = position;
            }
         }
      }

   }

   /**
    * Mode 1 adds 2 to trendScore and, once trendScore is above 3, saves the heading as
    * storedHeading; mode 2 adds 1. Both clear stallCount and ease consecutiveCount. Modes 3 and 4
    * raise stallCount and report storedHeading while consecutiveCount is above 0. Mode 4 also
    * resets a positive trendScore to 0 or pushes it further below 0.
    */
   private static void updateWindow(int mode, int heading) {
      if(mode != 1) {
         if(mode != 2) {
            if(mode != 3) {
               if(mode == 4) {
                  if(consecutiveCount > 0) {
                     heading = storedHeading;
                  }

                  if(trendScore > 0) {
                     trendScore = 0;
                  } else {
                     --trendScore;
                  }

                  ++consecutiveCount;
                  ++stallCount;
               }
            } else {
               if(consecutiveCount > 0) {
                  heading = storedHeading;
               }

               ++trendScore;
               ++stallCount;
            }
         } else {
            if(trendScore < 0) {
               trendScore = 0;
            }

            if(trendScore > 3) {
               consecutiveCount = 0;
            } else if(consecutiveCount > 0) {
               --consecutiveCount;
            }

            ++trendScore;
            stallCount = 0;
         }
      } else {
         if(trendScore < 0) {
            trendScore = 0;
         }

         if(trendScore > 3) {
            storedHeading = heading;
            consecutiveCount = 0;
         } else if(consecutiveCount > 0) {
            --consecutiveCount;
         }

         trendScore += 2;
         stallCount = 0;
      }

      // windowSize caps the grade sum for mode 3: 12, or 10 on fallback bearings, dropping to 8
      // after three stalled samples.
      if(useFallback) {
         int size;
         if(stallCount <= 2) {
            size = 10;
         } else {
            size = 8;
         }

         windowSize = size;
      } else {
         int size;
         if(stallCount <= 2) {
            size = 12;
         } else {
            size = 8;
         }

         windowSize = size;
      }

      lastHeading = heading;
   }

   public static int getFilteredHeading() {
      return filteredHeading;
   }

   /**
    * When referenceFix.isNear(position), the bearing from the reference becomes cachedValue and
    * the reference moves forward. It returns -1 once 40 s pass without such an update;
    * referenceTime starts at 0, so it returns -1 before the first update.
    */
   private static float smoothAngle(Coordinate position) {
      if(referenceFix == null) {
         referenceFix = position;
      }

      long now = System.currentTimeMillis();
      if(referenceFix.isNear(position)) {
         cachedValue = referenceFix.bearingTo(position);
         referenceFix = position;
         referenceTime = now;
      }

      return (now - referenceTime > 40000L?-1:cachedValue);
   }

   public static int getLastHeading() {
      return lastHeading;
   }

   public static int getRawHeading() {
      return rawHeading;
   }

   public static int getRawReading() {
      return rawHeading;
   }

   /**
    * While active with stableCount above 0, it uses filteredHeading if angleDiff of raw and target
    * is under 45 (any negative value passes) or stableCount is 3. It then resets the history once
    * to targetHeading; otherwise it returns targetHeading. With stableCount 0 it copies
    * targetHeading into filteredHeading.
    */
   private static int chooseTarget() {
      if(active) {
         if(stableCount > 0) {
            if(angleDiff(rawHeading, targetHeading) < 45 || resetPending || stableCount == 3) {
               if(!resetPending) {
                  resetPending = true;
                  resetState(targetHeading);
               }

               return filteredHeading;
            }

            return targetHeading;
         }

         resetPending = false;
         filteredHeading = targetHeading;
      }

      return filteredHeading;
   }

   public static int getDisplayHeading() {
      // Same preference as chooseTarget but with no side effects: the filter when fixes are
      // stable, else the sensor if active.
      return stableCount > 0?getFilteredHeading():(active?targetHeading:getFilteredHeading());
   }

   public static int getScale() {
      return scale;
   }

   public static String getDirectionName(int index) {
      // A negative index leaves a negative remainder and throws ArrayIndexOutOfBoundsException.
      return directionNames[index % 4];
   }

   // 0 is the current slot, 1 the previous one, 2 the oldest one.
   private static int relativeIndex(int offset) {
      return offset == 1?(currentIndex + 2) % 3:(offset == 2?(currentIndex + 1) % 3:currentIndex);
   }

   /**
    * Snaps a heading to a multiple of sectorSize, keeping current while the angle stays near it;
    * -1 means take chooseTarget. Example with 90: half is 45 and lastSector 7, so angle 140 is
    * half-sector 3 and rounds to 180. If current is 90, the keep band 22.5 to 157.5 holds 140 and
    * 90 is returned.
    */
   public static int findSector(int sectorSize, int current, int heading) {
      float size = (float)sectorSize;
      float quarter = size / 4.0F;
      float half = size / 2.0F;
      int lastSector = (int)(360.0F / half) - 1;
      float angle;
      if(heading == -1) {
         angle = (float)chooseTarget();
      } else {
         angle = (float)heading;
      }

      int sector = (int)(angle / half);
      // Half-sectors 0 and lastSector both map to 0; odd ones round up, so 3 becomes 2.
      int rounded = sector != 0 && sector != lastSector?sector / 2 + sector % 2:0;
      float base = (float)current;
      float lower = base - half - quarter;
      if(angle > (lower < 0.0F?lower + 360.0F:lower) && angle < base + half + quarter) {
         return current;
      }

      return rounded * sectorSize;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   private static int absDiff(int first, int second) {
      return first > second?first - second:second - first;
   }

   // Signed difference of two angles, folded into -180..180.
   public static int angleDiff(int first, int second) {
      // The result is second minus first: angleDiff(10, 20) is 10 and angleDiff(10, 350) is -20.
      int delta = first - second;
      int sign;
      if(delta < 0) {
         delta *= -1;
         sign = -1;
      } else {
         sign = 1;
      }

      if(delta > 180) {
         return (360 - delta) * sign;
      } else {
         return delta * sign * -1;
      }
   }

   public static void reserved(boolean flag) {
   }

   public static int identity(int value) {
      return value;
   }

   static {
      fixHistory = new Coordinate[3];
      directionNames = new String[]{"N", "O", "S", "W"};
      history = new int[10];
      headings = new int[3];
      distances = new int[3][3];
      accuracies = new int[3][3];
      windowSize = 12;
      // Starting at 1 makes modes 3 and 4 report storedHeading, which is 0 until a mode 1 stores
      // one.
      consecutiveCount = 1;
      scale = 0;
   }
}
