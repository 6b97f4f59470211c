package app.map4;

import app.util.Session;

/**
 * The 3D view's source of map actions. The 3D view offers none of its own (the vector view's are
 * in MapActionMenu), so there is no picked action for a pause to clear.
 */
class MapCommandHandler implements SourceProvider {
  MapCommandHandler(Map3DView host) {
  }

  void clearActive() {
  }

  @Override
  public Session[] getSources() {
    return new Session[0];
  }
}
