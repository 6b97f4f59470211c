/*
 * Offers map travel-mode choices as menu items that forward a mode index to the host view. Each
 * item records itself in the shared `selectedAction` field when invoked, and the items' `isDebug`
 * results are computed from that field. Only three of the items are returned by `getSources`.
 */
package app.map4;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.util.MenuItem2;
import app.util.Session;

class MapActionMenu implements SourceProvider {

  private VectorMapView host;

  private AbstractMenuItem selectedAction;

  /**
   * `isDebug` is false while nothing has been chosen or this item is the choice. The other items
   * report false only once they themselves are selected.
   */
  private AbstractMenuItem mode0Action = new AbstractMenuItem(MenuItem2.vectorNormalItem, Level.LOW) {

    @Override
    public boolean isDebug() {
      return selectedAction != null && selectedAction != this;
    }

    @Override
    public Object invoke(KeyValuePair pair, Session session) {
      setMode0();
      selectedAction = this;
      return null;
    }
  };

  private AbstractMenuItem mode1Action = new AbstractMenuItem(MenuItem2.vectorLineItem, Level.LOW) {

    @Override
    public boolean isDebug() {
      return selectedAction != this;
    }

    @Override
    public Object invoke(KeyValuePair pair, Session session) {
      setMode1();
      selectedAction = this;
      return null;
    }
  };


  private AbstractMenuItem mode2Action = new AbstractMenuItem(MenuItem2.vectorAreaItem, Level.LOW) {

    @Override
    public boolean isDebug() {
      return selectedAction != this;
    }

    @Override
    public Object invoke(KeyValuePair pair, Session session) {
      setMode2();
      selectedAction = this;
      return null;
    }
  };


  MapActionMenu(VectorMapView menu) {
    new AbstractMenuItem(MenuItem2.vectorPointItem, Level.LOW) {

      @Override
      public boolean isDebug() {
        return selectedAction != this;
      }

      @Override
      public Object invoke(KeyValuePair pair, Session session) {
        setMode3();
        selectedAction = this;
        return null;
      }
    };
    host = menu;
  }


  /**
   * The item built in the constructor is not part of this array.
   */
  @Override
  public Session[] getSources() {
    return new Session[]{mode0Action, mode1Action, mode2Action};
  }

  /**
   * Every mode setter passes the same first argument, 1000; only the mode index 0–3 differs.
   */
  public void setMode1() {
    host.setTravelMode(1000, 1);
  }

  public void setMode0() {
    host.setTravelMode(1000, 0);
  }

  public void setMode3() {
    host.setTravelMode(1000, 3);
  }

  public void setMode2() {
    host.setTravelMode(1000, 2);
  }
}
