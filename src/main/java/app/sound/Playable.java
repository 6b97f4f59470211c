package app.sound;

/**
 * Something that can be played.
 */
public interface Playable
{
  /**
   * Starts playback; how failures are handled is left to the implementation.
   */
  public abstract void play();
}
