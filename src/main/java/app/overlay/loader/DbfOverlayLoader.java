/*
 * Reads a shape file record by record, with an optional .dbf attribute file beside it, and turns
 * each record into one or more map overlays that next() hands out one at a time. The constructor
 * opens the reader, sets the projection and, when a mapping file exists, loads the names of the
 * attributes used for titles and style selection. next() refills the shared shapes buffer from one
 * record whenever the index next passes its end, and addShapes fills it. Each call returns the
 * next buffered overlay, and it returns null once the reader has no more records.
 */
package app.overlay.loader;

import java.io.InputStream;
import java.io.OutputStream;

import app.airspace.overlay.Airspace;
import app.airspace.overlay.LineOverlay;
import app.airspace.overlay.Overlay;
import app.airspace.overlay.Polygon;
import shapefile.reader.ShapeFileReader;
import map.style.StyleSheet;
import map.style.StyleSource;
import app.archive.ConnectionInput;
import app.archive.FileOperation;
import app.geo.Placemark;
import app.geo.Projection;
import app.util.ObjectList;
import app.util.PropertyMap2;

public class DbfOverlayLoader extends AbstractLoader implements FeatureSource {

  /**
   * Factory to generate polylines.
   */
  private static ObjectConverter polylineFactory = new ObjectConverter() {
    @Override
    public Overlay convert(Object newone) {
      // The argument is ignored, so each call returns a new empty LineOverlay for convertFeature
      // to use with the record.
      return new LineOverlay();
    }
  };

  /**
   * Factory to generate polygons.
   */
  private static ObjectConverter polygonFactory = new ObjectConverter() {
    @Override
    public Overlay convert(Object newone) {
      return new Polygon();
    }
  };

  /**
   * Factory to generate airspaces for point shapes.
   */
  private static ObjectConverter circleFactory = new ObjectConverter() {
    @Override
    public Overlay convert(Object newone) {
      return new Airspace();
    }
  };

  /**
   * Attribute holding the object name.
   */
  private String objectNameKey = null;

  /**
   * Attribute holding the object type used for style selection.
   */
  private String objectTypeKey = null;

  /**
   * Result of last shape file reading task.
   */
  private ObjectList<Overlay> shapes = new ObjectList<Overlay>();

  /**
   * Index of next shape to return.
   */
  private int next = 0;

  /**
   * Drawing styles to apply as set on loader creation.
   */
  private StyleSource styles;

  /**
   * The reader over the shape file and its optional attribute stream; next() reads one record from
   * it each time the buffer runs out.
   */
  private ShapeFileReader shapes_dbf;

  /**
   * Create loader connected to given document.
   */
  public DbfOverlayLoader(StyleSource symbolStyles, String fileName,
      Projection projection) throws Exception {
    this.styles = symbolStyles;

    // Locate optional attribute file
    {
      // The attribute file uses the shape file's base name with a .dbf extension; when it is
      // absent, null is passed so that records are read without attributes.
      String attributes = FileOperation.stripExtension(fileName) + ".dbf";
      ConnectionInput attStream = FileOperation.exists(attributes)
          ? new ConnectionInput(attributes)
          : null;
      shapes_dbf = new ShapeFileReader(new ConnectionInput(fileName), attStream);
    }
    // The projection is set here, before next() can read any record.
    shapes_dbf.setTransform(projection);

    // attribute field names for labels and drawing styles
    String tagsName = FileOperation.stripExtension(fileName) + ".prop.mf";
    if (!FileOperation.existsSafe(tagsName)) {
      // When there is no per-file mapping, global.prop.mf in the same directory is used instead.
      tagsName = FileOperation.joinPath(FileOperation.parentPath(fileName), "global.prop.mf");
    }
    if (FileOperation.exists(tagsName)) {
      try {
        final PropertyMap2 tagMappings = new PropertyMap2();
        new FileOperation(tagsName) {
          @Override
          protected void process(InputStream sourceStream, OutputStream targetStream, Object source) {
            // The mapping is loaded inside process, which runs from execute, so tagMappings is
            // filled before the keys are read below.
            tagMappings.load(sourceStream);
          }
        }.execute();
        // Both keys are required. If no mapping file exists at all, both stay null, and overlays
        // get no title and no style.
        objectNameKey = tagMappings.getRequiredString("ObjectNameField");
        objectTypeKey = tagMappings.getRequiredString("ObjectTypeField");
      }
      catch (Exception ex) {
        // Any failure, including a missing required key, is rethrown as a plain Exception whose
        // message adds the mapping file name.
        throw new Exception(ex.getMessage() + " in File \"" + tagsName + "\"");
      }

    }

  }

  /**
   * Translate one shape file record to a number of overlay symbols.
   */
  private ObjectList<Overlay> addShapes(ShapeFileReader.ShapeRecord shape,
      ObjectList<Overlay> drawables) throws Exception {
    // next() always passes its own buffer, so a new list is only made for a null argument.
    if (drawables == null) {
      drawables = new ObjectList<Overlay>();
    }

    String title = (objectNameKey != null)
        ? shape.getAttribute(objectNameKey)
        : null;
    String style = (objectTypeKey != null)
        ? shape.getAttribute(objectTypeKey)
        : null;
    // Every attribute is joined with newlines, and this text becomes the subtitle of each overlay
    // made from this record.
    String info = shape.formatAttributes("\n");

    if (shape instanceof ShapeFileReader.PolyLine) {
      ShapeFileReader.PolyLine line = (ShapeFileReader.PolyLine) shape;
      // Each part becomes its own LineOverlay. Part s runs from partStarts[s] up to the next
      // part's start, or to the end of points for the last part. For example, partStarts {0,3}
      // with 5 points gives indices 0..2 and 3..4.
      for (int s = 0; s < line.partStarts.length; s++) {
        int segStart = line.partStarts[s];
        int segEnd = (s < line.partStarts.length - 1
            ? line.partStarts[s + 1]
            : line.points.length);
        int segSize = segEnd - segStart;
        LineOverlay ovl = (LineOverlay) convertFeature(LineOverlay.class,
            DbfOverlayLoader.polylineFactory, shape);
        ovl.points = new Placemark[segSize];
        for (int i = segStart; i < segEnd; i++) {
          // The record's y is passed as createPoint's x and its x as y, so the axes are swapped on
          // purpose.
          double x = line.points[i].y;
          double y = line.points[i].x;
          int target = i - segStart;
          // This is true only for the final point of the current part.
          boolean last = (segEnd - i == 1);
          ovl.points[target] = this.createPoint(ovl, target, last, x, y, 0);
        }
        ovl.title = title;
        ovl.subtitle = info;
        if (style != null) {
          ovl.geometry = StyleSheet.getLineStyle(styles, style);
        }
        drawables.add(ovl);
      }
    }
    else if (shape instanceof ShapeFileReader.PointRecord) {
      ShapeFileReader.PointRecord point = (ShapeFileReader.PointRecord) shape;
      double x = point.point.y;
      double y = point.point.x;
      Airspace ovl = (Airspace) convertFeature(Airspace.class,
          circleFactory, shape);
      ovl.points = new Placemark[1];
      ovl.points[0] = this.createPoint(ovl, 0, true, x, y, 0);
      // A point record becomes an Airspace with both limits fixed at 20.
      ovl.minLimit = 20;
      ovl.maxLimit = 20;
      ovl.title = title;
      ovl.subtitle = info;
      if (style != null) {
        ovl.geometry = StyleSheet.getLineStyle(styles, style);
      }
      drawables.add(ovl);
    }
    else if (shape instanceof ShapeFileReader.Polygon) {
      ShapeFileReader.Polygon side = (ShapeFileReader.Polygon) shape;
      // Polygon parts are split exactly as polyline parts are, and each ring becomes a separate
      // Polygon.
      for (int s = 0; s < side.partStarts.length; s++) {
        int segStart = side.partStarts[s];
        int segEnd = (s < side.partStarts.length - 1
            ? side.partStarts[s + 1]
            : side.points.length);
        int segSize = segEnd - segStart;
        Polygon ovl = (Polygon) convertFeature(Polygon.class,
            DbfOverlayLoader.polygonFactory, shape);
        ovl.points = new Placemark[segSize];
        for (int i = segStart; i < segEnd; i++) {
          double x = side.points[i].y;
          double y = side.points[i].x;
          int target = i - segStart;
          boolean last = (segEnd - i == 1);
          ovl.points[target] = this.createPoint(ovl, target, last, x, y, 0);
        }
        ovl.title = title;
        ovl.subtitle = info;
        if (style != null) {
          // A polygon gets only a line style from the type attribute; no fill style is set here.
          ovl.geometry = StyleSheet.getLineStyle(styles, style);
        }
        drawables.add(ovl);
      }
    }
    else {
      // Any other record type aborts, and the exception passes out of next().
      throw new Exception("Unsupported shape \"" + shape.getClass().getName());
    }

    return drawables;
  }

  /**
   * Fetch next overlay.
   */
  @Override
  public Overlay next() throws Exception {
    // The buffer is used up, so it is cleared, the index reset and exactly one new record read.
    if (next >= shapes.size()) {
      next = 0;
      shapes.clear();
      ShapeFileReader.ShapeRecord shape = shapes_dbf.readRecord();
      if (shape != null) {
        addShapes(shape, shapes);
        if (shapes.size() > next) {
          Overlay aim = shapes.elementAt(next);
          next++;
          return aim;
        }
        else {
          // A record that produced no overlays, such as one with zero parts, is skipped and the
          // following record is read.
          return next();
        }
      }
      else {
        // A null record means the reader has reached the end.
        return null;
      }
    }
    else {
      Overlay aim = shapes.elementAt(next);
      next++;
      return aim;
    }
  }

}
