package app.location2;

/**
 * Class converts swiss coordinates to wgs84 coordinates and backwards.
 * That conversion is basically an approximation.
 */
public class SwissGridConverter extends Projection {

   /**
    * Both arguments are ignored for the conversion.
    */
   public SwissGridConverter(String[] projFileU, ReferenceTriangle[] triangles) {
      super(triangles);
      computeOrigin();
   }

   /**
    * Created lazily on first use, without synchronization.
    */
   private static SwissGridConverter instance;

   /**
    * Methode to convert swiss coordinates to wgs84 coordinates.
    * Coordinates are directly converted without iterating or solving
    * differential equations.
    */
   public static double[] toLatLon(double x, double y) {
      if (instance == null) {
         instance = new SwissGridConverter();
      }

      return instance.unproject(x, y);
   }


   /**
    * Methode to convert wgs84 coordinates to calculated swiss coordinates.
    * Coordinates are directly converted without iterating or solving
    * differential equations.
    */
   public static double[] toSwissCoords(double latitude, double longitude) {
      if (instance == null) {
         instance = new SwissGridConverter();
      }

      return instance.project(latitude, longitude);
   }

   /**
    * Methode to get the wgs84 coordinates to calculates swiss coordinates
    * as a string in the following format:  "E XXXXXXX" + divider + "N XXXXXXX"
    */
   public static String toSwissString(double latitude, double longitude, char divider) {
      try {
         double[] coords = toSwissCoords(latitude, longitude);
         // Coordinates are truncated to whole metres; any exception gives a fixed error text
         // instead.
         return "E "+String.valueOf((int)coords[0])+divider+"N "+String.valueOf((int)coords[1]);
      }
      catch(Exception e) {
         return "ERR-CH1903!";
      }
   }

   /**
    * Methode to get the wgs84 coordinates to calculated swiss coordinates
    * divided in a String array as follows:  String[] = {"E","XXXXXXX","N","XXXXXXX"}
    */
   public static String[] toSwissParts(double latitude, double longitude) {
      try {
         double[] coords = toSwissCoords(latitude, longitude);
         return new String[]{"E",String.valueOf((int)coords[0]),"N",String.valueOf((int)coords[1])};
      }
      catch(Exception e) {
         // The error array has two elements rather than the four of the normal result.
         return new String[]{"ERR-CH1903(2)!",""};
      }
   }

   private SwissGridConverter() {}

   @Override
   protected double[] project(double phi, double lambda) {
      // calculate decimal seconds from origin
      phi = (phi * 3600 - 169028.66) / 10000;
      lambda = (lambda * 3600 - 26782.5) / 10000;

      double y = 600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi - 0.36 * lambda * phi * phi - 44.54 * lambda * lambda * lambda;
      double x = 200147.07 + 308807.95 * phi + 3745.25 * lambda * lambda + 76.63 * phi * phi + 119.79 * phi * phi * phi - 194.56 * lambda * lambda * phi;
      // Returned as {easting, northing}, matching the "E", "N" order of the string helpers.
      return new double[]{y, x};
   }

   @Override
   protected double[] unproject(double y, double x) {
      // Offsets from 600000/200000 in units of 1000 km.
      x = (x - 200000.) / 1000000.;
      y = (y - 600000.) / 1000000.;

      double phi = 16.9023892 + 3.238272 * x - 0.270978 * y * y - 0.002528 * x * x - 0.0447 * y * y * x - 0.0140 * x * x * x;
      double lambda = 2.6779094 + 4.728982 * y + 0.791484 * y * x + 0.1306 * y * x * x - 0.0436 * y * y * y;
      // convert from second to degree
      phi = phi * 100 / 36;
      lambda = lambda * 100 / 36;

      return new double[]{phi, lambda};
   }
}
