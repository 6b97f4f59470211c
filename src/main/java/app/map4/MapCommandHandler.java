package app.map4;

import java.util.Calendar;
import java.util.TimeZone;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.util.MenuItem2;
import app.util.Session;

/**
 * The 3D view's menu, as MapActionMenu is the vector view's: the camera modes (mountain, angle,
 * binoculars with the orientation sensors), the sun's shade at the present time, and the normal
 * or detailed zoom. An action is offered while it is not the one picked last; a pause clears the
 * pick.
 */
class MapCommandHandler implements SourceProvider {

  private Map3DView host;

  /**
   * The last action picked from the menu; null after clearActive.
   */
  private AbstractMenuItem selectedAction;

  /** Picks the render mode and sub mode given; the other actions do their own step in run. */
  private class ViewAction extends AbstractMenuItem {
    private int mode, sub;

    ViewAction(MenuItem2 item, int mode, int sub) {
      super(item, Level.LOW);
      this.mode = mode;
      this.sub = sub;
    }

    @Override
    public boolean isDebug() {
      return selectedAction != this;
    }

    @Override
    public Object invoke(KeyValuePair pair, Session session) {
      // The mode changes before the action is recorded as picked.
      run();
      // Zoom actions record themselves too, so picking a zoom brings the mountain action back into
      // the menu.
      selectedAction = this;
      return null;
    }

    void run() {
      host.setMapMode(mode, sub);
    }
  }

  private AbstractMenuItem mountainAction = new ViewAction(MenuItem2.mountainViewItem, 1, 0) {
    @Override
    public boolean isDebug() {
      // the view starts in this mode, so it is offered only once another was picked
      return selectedAction != null && selectedAction != this;
    }
  };

  private AbstractMenuItem angleAction = new ViewAction(MenuItem2.angleViewItem, 1, 1);

  // sub mode 2 also switches the orientation sensors on
  private AbstractMenuItem binocularsAction = new ViewAction(MenuItem2.binocularsViewItem, 1, 2);

  /**
   * Sets the render mode first, then the time for the shade.
   */
  private AbstractMenuItem sunAction = new ViewAction(MenuItem2.sunViewItem, 1000, 2) {
    @Override
    void run() {
      super.run();
      // UTC time; Calendar counts months from 0, hence the +1, so March gives 3.
      Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      host.setDateTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
          now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }
  };

  /**
   * mode and sub go unused here because run is replaced.
   */
  private AbstractMenuItem zoomNormalAction = new ViewAction(MenuItem2.zoomNormalItem, 0, 0) {
    @Override
    void run() {
      host.setZoomMode(0);
    }
  };

  private AbstractMenuItem zoomDetailAction = new ViewAction(MenuItem2.zoomDetailItem, 0, 0) {
    @Override
    void run() {
      host.setZoomMode(1);
    }
  };

  MapCommandHandler(Map3DView host) {
    this.host = host;
  }

  void clearActive() {
    selectedAction = null;
  }

  @Override
  public Session[] getSources() {
    // A new array on every call.
    return new Session[]{mountainAction, angleAction, sunAction, binocularsAction, zoomNormalAction, zoomDetailAction};
  }
}
