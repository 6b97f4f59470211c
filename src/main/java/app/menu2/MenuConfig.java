/*
 * Carries the SelectionListener that a MenuController takes as its screen.
 */
package app.menu2;

import app.scene.SelectionListener;

public class MenuConfig
{
  private SelectionListener screen;

  public MenuConfig(int i, int j, SelectionListener aFormList)
  {
    screen = aFormList;
  }

  public SelectionListener getScreen() {
    return screen;
  }
}
