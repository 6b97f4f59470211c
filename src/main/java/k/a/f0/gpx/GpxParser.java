/*
 * Handles SAX callbacks for a GPX document by comparing each element's qualified name.
 * startElement opens tracks, routes and segments and reads lat and lon attributes. endElement
 * stores trimmed text into the field named by the element and, when a trkpt, rtept or wpt closes,
 * builds the point and emits it. Routes are treated exactly like tracks. Inside extensions only
 * gpxtpx:hr is kept. Attributes of a properties element inside metadata extensions go into a
 * property map, which is applied to the track when a trk or rte closes.
 */
package k.a.f0.gpx;

import app.log2.Log2;
import app.track.QueryOptions;
import app.track.TrackPoint;
import app.util.PropertyMap2;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for GPX documents.
 */
public class GpxParser extends BaseGpxHandler {

   /**
    * Created at each metadata start and null before that. addTrackName applies it only when it is
    * non-null.
    */
   private PropertyMap2 properties;
   private boolean inMetadata;
   private boolean inExtensions=false;

   /**
    * number of track points processed so far
    */
   int trackPointCount=0;

   public GpxParser(QueryOptions c) {
      super(c);
   }

   private void endMetadata() {
      inMetadata=false;
   }

   private void startMetadata(Attributes atts) {
      inMetadata=true;
      properties=new PropertyMap2();
   }

   private void readProperties(Attributes atts) {
      // Only attributes of a properties element inside both metadata and extensions are kept.
      if (inMetadata&&inExtensions) {
         for (int i=0;i<atts.getLength();i++) {
            String name = atts.getLocalName(i);
            properties.put(name,atts.getValue(name));
         }
      }
   }

   /**
    * The counter rises before the point is built.
    */
   private void addTrackPoint() throws SAXException {
      trackPointCount++;
      TrackPoint loc = buildTrackPoint();
      if (loc==null) return;
      emitPoint(loc);
   }

   /**
    * Elevation is reset to "0" and time to null, so a point without ele or time children does not
    * inherit the previous point's values.
    */
   private void readPointAttributes(Attributes attributes) {
      // attributes
      lat = attributes.getValue("lat");
      lon = attributes.getValue("lon");
      ele = "0";
      time=null;
   }

   private void endWaypoint() throws SAXException {
      finishWaypoint();
   }

   private void startWaypoint(Attributes attributes) {
      // Clearing name, desc and type keeps a previous waypoint's label from carrying over.
      name = desc = type = null;
      lat = attributes.getValue("lat");
      lon = attributes.getValue("lon");
      ele = "0";
      time=null;
   }

   /**
    * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
    */
   @Override
   public void endElement(String uri, String localName, String name) throws SAXException {
      // Inside extensions, only the heart rate and the closing tag are handled, and text is
      // cleared after each element.
      if (inExtensions) {
         // Prefixes are part of the compared name, because namespace processing is off.
         if (name.equals("gpxtpx:hr")) {
            if (text!=null) heartRate=text.trim();
         }
         text=null;
         if (name.equals("extensions")) {
            inExtensions=false;
            // Closing extensions leaves text as an empty string, so later characters append to it.
            text="";
         }
         return;
      }
      // metadata is checked outside the chain below, so its closing tag still passes through that
      // chain without matching.
      if (name.equals("metadata")) {
         endMetadata();
      }
      if (name.equals("gpx")) {
         finishDocument();
      } else if (name.equals("wpt")) {
         endWaypoint();
      } else if (name.equals("trk")) {
         addTrackName();
      } else if (name.equals("trkpt")) {
         addTrackPoint();
      } else if (name.equals("rte")) {
         addTrackName();
      } else if (name.equals("rtept")) {
         addTrackPoint();
      } else if (name.equals("name")) {
         if (text != null) {
            this.name = text.trim();
         }
      } else if (name.equals("desc")) {
         if (text != null) {
            this.desc = text.trim();
         }
      } else if (name.equals("type")) {
         if (text != null) {
            this.type = text.trim();
         }
      } else if (name.equals("time")) {
         if (text != null) {
            this.time = text.trim();
         }
      } else if (name.equals("ele")) {
         if (text != null) {
            this.ele = text.trim();
         }
      } else if (name.equals("cmt")) {
         if (text != null) {
            text.trim();
         }
      } else if (name.equals("gpxx:rpt")) {
         addTrackPoint();
      }
      // Text is cleared after every element, so one element's content cannot become the next
      // element's value.
      text = null;
   }

   @Override
   protected void addTrackName() {
      super.addTrackName();
      // Applies the latest metadata properties to state.track, which startTrack set to target.
      if (properties!=null) state.track.data.setPainter(properties);
   }

   @Override
   protected void startTrack() {
      super.startTrack();
      // Clearing name lets the track's own name element set it, and emitPoint's new-track marker
      // then uses that value.
      name=null;desc=null;type=null;
   }

   /**
    * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String uri, String localName, String name, Attributes atts) {
      if (name.equals("metadata")) {
         startMetadata(atts);
      }
      if (name.equals("properties")) {
         readProperties(atts);
      }
      if (name.equals("wpt")) {
         startWaypoint(atts);
      } else if (name.equals("trk")) {
         startTrack();
      } else if (name.equals("trkseg")) {
         startSegment();
      } else if (name.equals("trkpt")) {
         readPointAttributes(atts);
      } else if (name.equals("rte")) {
         startTrack();
      } else if (name.equals("rtept")) {
         readPointAttributes(atts);
      } else if (name.equals("extensions")) {
         inExtensions=true;
      } else if (name.equals("gpxx:rpt")) {
         // A gpxx:rpt point is emitted straight from its attributes. The enclosing point's lat,
         // lon, ele and time are saved and restored, so the surrounding rtept still gets its own
         // values when it closes. A failure here is logged and does not abort the parse.
         String pLat=lat, pLon=lon, pEle=ele, pTime=time;
         readPointAttributes(atts);
         try {
            addTrackPoint();
         } catch (Exception e) {
            Log2.printError(e.getMessage(),e);
         }
         lat=pLat; lon=pLon; ele=pEle; time=pTime;
      }
   }

}
