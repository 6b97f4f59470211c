package app.map4;

import app.util.Session;

/**
 * The 3D view's source of map actions. The view offers no actions of its own; a pause clears the
 * one picked.
 */
class MapCommandHandler implements SourceProvider {
  private final Map3DView host;
  private Session active;

  MapCommandHandler(Map3DView host) {
    this.host = host;
  }

  void clearActive() {
    active = null;
  }

  @Override
  public Session[] getSources() {
    return active == null ? new Session[0] : new Session[] {active};
  }
}
