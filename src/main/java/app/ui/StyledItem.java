/*
 * A list screen whose flags are the visualisation mode's flags ORed with 3, so the two lowest bits
 * are always set.
 */
package app.ui;

import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.VisualisationUtil;

public class StyledItem extends ListScreen
{
    public StyledItem(String title, Visualisation visualisationMode)
    {
        super(title, VisualisationUtil.flagsOf(visualisationMode) | 3);

        setVisualisationMode(visualisationMode);
    }
}
