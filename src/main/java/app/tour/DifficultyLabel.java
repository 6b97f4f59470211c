/*
 * Maps a numeric difficulty to a text label: 2 is "middle", 3 is "hard", any other value "easy".
 */
package app.tour;

import app.tour.html.Resolver;

public abstract class DifficultyLabel implements Resolver {

  public static String labelFor(int difficulty) {
    switch (difficulty) {
      case 2: return "middle";
      case 3: return "hard";
      default: return "easy";
    }
  }

}
