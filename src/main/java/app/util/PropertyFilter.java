package app.util;

/**
 * Picks which declared options a settings view shows.
 */
public interface PropertyFilter {
    /**
     * True shows the option; MenuEntry accepts no null option.
     */
    boolean accept(OptionSpec option);
}
