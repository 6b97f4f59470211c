package app.location2;

import app.geo.Coordinate;

/**
 * A grid-based map projection: a pixel step is a fixed number of degrees
 * from the first reference point.
  */
public class GridProjection extends Projection
{
  /**
   * Degrees per pixel.
   */
  public double scale;
  
  
  /** Grid Projection.
   * @param parameters exactly 3 values, the third is the scale in degrees per pixel
    */
  public GridProjection(String[] parameters, ReferenceTriangle[] references) throws Exception
  {
    super(references);
    // The message names GeoProjection. parameters[2] must be a decimal number, otherwise
    // parseDouble throws NumberFormatException.
    if (parameters == null || parameters.length != 3) throw new Exception("GeoProjection requires 3 parameters!");
    scale = Double.parseDouble(parameters[2]);
  }


  @Override
  public Coordinate toCoordinate(int px, int py) {
    ReferencePoint[] references = reference.points;
    ReferencePoint referenceA = references[0];
    ReferencePoint referenceC = references[2];
    // Pixel y grows southward from reference point A and x grows eastward; one pixel is scale
    // degrees. Example: scale 0.01, px 10 gives longitude A+0.1.
    double lat = referenceA.coordinate.getLatitude()-py*scale;
    double lon = referenceA.coordinate.getLongitude()+px*scale;
    // Altitude is always 0.
    return new Coordinate(lat,lon,0);
    }

  /** gibt ein neues array zurück.
   Ergebnis ist Rundung auf ganze Zahl.
   */
  @Override
  public int[] toPixel(Coordinate coordinate) {
    return fillCell(coordinate, null, 1);
  }

  /** Berechnet Punkt und tut ihn in gegebenes array
   @return array mit x und y; das übergebene array, falls nicht null
   */
  @Override
  public int[] toPixelInto(Coordinate coordinate, int[] resultArray) {
    return fillCell(coordinate, resultArray, 1);
  }

  
  /**
   @param zoomSteps cells for each pixel
   @param resultArray will be filled with x and y, if not null. If null then new int[2] is created and filled
   @return always filled result array
   */
  public int[] fillCell(Coordinate coordinate, int[] resultArray, int zoomSteps) {
    double x,y;
    ReferencePoint[] references = reference.points;
    ReferencePoint referenceA = references[0];
    ReferencePoint referenceC = references[2];
    // Abstand in Grad, geteilt durch Grad pro Zelle
    x=(coordinate.getLongitude()-referenceA.coordinate.getLongitude())/(scale/zoomSteps);
    y=(referenceA.coordinate.getLatitude()-coordinate.getLatitude())/(scale/zoomSteps);
    // Rounding is done by Projection.round, so a point maps to the nearest cell rather than the
    // lower one.
    int xi = Projection.round(x);
    int yi = Projection.round(y);
    if (resultArray == null)
      resultArray = new int[]{xi,yi};
    else {
      resultArray[0] = xi;
      resultArray[1] = yi;
    }
    return resultArray;
  }
  



  /**
   * Not supported by this projection, always null.
   */
  @Override
  protected double[] project(double longitude, double latitude) {
    return null;
  }

  /**
   * Not supported by this projection, always null.
   */
  @Override
  protected double[] unproject(double px, double py) {
    return null;
  }

}
