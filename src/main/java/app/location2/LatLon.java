/*
 * Plain holder of a latitude and longitude pair in public fields that callers read and write
 * directly.
 */
package app.location2;

public class LatLon {
  public double latitude;
  public double longitude;
  
  public LatLon(String title, double latitude, double longitude) {
    this.latitude=latitude;
    this.longitude=longitude;
  }

  @Override
  public String toString() {
    return null;
  }

}
