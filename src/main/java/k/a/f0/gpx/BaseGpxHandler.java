/*
 * Collects the attribute values and character data that a SAX parser reports for GPX elements into
 * protected string fields, then turns them into TrackPoint objects on the target Track's recorder.
 * A subclass's element callbacks fill the lat, lon, ele, time and name fields and call startTrack,
 * startSegment, buildTrackPoint, emitPoint or finishWaypoint in document order. parse must be the
 * entry point, because it sets target before any callback runs. startTrack must come before any
 * track point, because buildTrackPoint and emitPoint use the per-track ParseState it creates.
 */
package k.a.f0.gpx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.geo.Coordinate;
import app.track.QueryOptions;
import app.track.Track;
import app.track.TrackPoint;
import app.track.PointFields;
import app.util.DateUtils;
import app.util.TextUtils2;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler that turns GPX elements into track points.
 */
abstract class BaseGpxHandler extends DefaultHandler {

   /**
    * Per-track counters and the last built point. startTrack replaces it, so segment and point
    * counts restart with each track.
    */
   static class ParseState {
      TrackPoint current;
      int segments = 0;
      int pointCount = 0;
      Track track;
      public ParseState(QueryOptions cp) {
         System.currentTimeMillis();
         // startTrack overwrites this Track with target right after construction.
         this.track = new Track(cp,"Trackname");
      }
   }

   /**
    * Names of finished tracks and routes. Once it is non-empty, each later startTrack marks that
    * track's first emitted point as a track start.
    */
   ArrayList<String> names = new ArrayList<String>();
   protected String name;
   protected String desc;
   protected String type;
   /**
    * Raw strings for the point being read, where null means absent. buildPoint parses them.
    */
   protected String lat;
   protected String lon;
   protected String ele;
   protected String heartRate;
   protected String time;
   /**
    * Character data gathered since it was last set to null. characters may deliver one element's
    * text in several chunks.
    */
   protected String text;
   /**
    * Pending markers that the next emitPoint applies and clears.
    */
   boolean newSegment;
   boolean newTrack;
   protected Track target;
   ParseState state;
   private QueryOptions context;


   protected BaseGpxHandler(QueryOptions c) {
      context=c;
   }

   /**
    * parses the state variables to create a TrackPoint
    */
   private TrackPoint buildPoint() throws SAXException {
      // A missing latitude or longitude yields null instead of an error.
      if ((lat == null) || (lon == null)) {
         return null;
      }
      double longitude;
      double latitude;
      double altitude;
      int cadence;
      try {
         longitude = Double.parseDouble(lon);
         latitude = Double.parseDouble(lat);
         // Absent elevation and heart rate default to 0. For example, a trkpt with only lat and
         // lon attributes gets altitude 0 and cadence 0.
         if (ele != null) {
            altitude = Double.parseDouble(ele);
         } else {
            altitude = 0;
         }
         // Heartfrequency
         if (heartRate != null) {
            // The heart rate string is stored as the point's cadence.
            cadence = Integer.parseInt(heartRate);
         } else {
            cadence = 0;
         }
      } catch (NumberFormatException e) {
         // Any malformed number aborts the whole parse, and the message quotes all three
         // coordinate strings.
         String msg = "Unable to parse longitude latitude altitude: " + lon + "," + lat + "," + ele;
         reportError(msg);
         throw new SAXException(msg);
      }
      long time1;
      // A missing time becomes 0 ms.
      if (time == null) {
         time1 = 0;
      } else {
         try {
            Date d = DateUtils.parseIsoDateTime(time);
            // A null date follows the same failure path as an unparsable string.
            if (d == null) {
               throw new IllegalArgumentException("createDateFromXml()==null");
            }
            time1 = d.getTime();
         } catch (IllegalArgumentException e) {
            String msg = "Unable to parse time: " + time;
            logParseError(msg, e);
            throw new SAXException(msg);
         }
      }
      TrackPoint tp = makePoint(latitude, longitude, altitude, time1, cadence);

      return tp;
   }

   /**
    * Creates a track point from the parsed values.
    */
   private TrackPoint makePoint(double latitude, double longitude, double altitude, long time, int cadence) {
      // Altitude is narrowed to float here.
      Coordinate c = new Coordinate(latitude, longitude, (float)altitude);
      TrackPoint tp = new TrackPoint(c,null,null);
      tp.cadence = cadence;
      tp.setTimeMillis(time);
      return tp;
   }


   /**
    * Builds a waypoint at the current lat and lon, labelled with name and desc joined by " - ". It
    * goes to pausedPoints, not to points, so start and end never see it.
    */
   protected void finishWaypoint() throws SAXException {
      TrackPoint tp;
      Coordinate loc = buildPoint();
      if (!loc.isValid()) {
         String msg = "Invalid location detected: " + loc;
         reportError(msg);
         throw new SAXException(msg);
      }
      String name2 = TextUtils2.joinNonEmpty(name,desc," - ");
      String tn = target.getName();
      tp = new TrackPoint(loc,name2,tn);
      target.data.pausedPoints.append(tp);
   }

   /**
    * Logs through logParseError and hands the message back for use in an exception.
    */
   protected String reportError(String msg) {
      logParseError(msg,null);
      return msg;
   }

   @Override
   /**
    * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
    */
   public void characters(char[] ch, int start, int length) {
      // Chunks are appended, so split text reaches endElement whole.
      String s = new String(ch,start,length);
      if (this.text == null) {
         this.text = s;
      } else {
         this.text = text + s;
      }
   }

   /**
    * Checks validity and records the point as state.current before returning it.
    */
   protected TrackPoint buildTrackPoint() throws SAXException {
      TrackPoint tp;
      TrackPoint loc = buildPoint();
      if (!loc.isValid()) {
         String msg = "Invalid location detected: " + loc;
         reportError(msg);
         throw new SAXException(msg);
      }
      tp = loc;
      state.current = tp;
      return tp;
   }

   protected void emitPoint(TrackPoint tp) {
      state.pointCount++;
      // A segment marker is set only once the current track has more than one segment, so its
      // first trkseg gets none. With segments at 2, the second segment's first point gets
      // "#CMDNewSegment". If both markers are pending, the segment marker wins and newTrack waits
      // for a later point.
      if (newSegment&&(state.segments>1)) {
         tp.fields = PointFields.of("#CMDNewSegment");
         newSegment=false;
      } else if (newTrack) {
         // The track marker carries the value of name at emission time.
         tp.fields = new PointFields(new String[]{"#CMDNewTrack",name});
         newTrack=false;
      }
      // just add all tracks to that one route.
      target.data.start.extendMin(tp);
      target.data.end.extendMax(tp);
      target.data.points.append(tp);
   }

   /**
    * Sets target, then runs a SAX parser with this object as handler. Failures leave parse
    * unchecked through sneakyThrow.
    */
   public void parse(Track org,InputStream in) {
      try {
         target=org;
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         try {
            try {
               // External entities are turned off where the parser supports it. Parsers without
               // the feature are used as they are.
               parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities",false);
               parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities",false);
            } catch (SAXNotRecognizedException e) {
               // parser has no external entity support to switch off
            } catch (SAXNotSupportedException e) {
               // parser has no external entity support to switch off
            }
            // Namespace processing is off, so the qName argument holds prefixed names such as
            // "gpxtpx:hr", which subclasses compare literally.
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces",false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes",false);
            parser.parse(in,this);
         } catch (SAXException e) {
            throw e;
         } catch (IOException e) {
            logException(e);
            throw e;
         }
      } catch (Throwable t) {
         // Rethrows any throwable without wrapping it, so checked exceptions leave parse
         // unchanged.
         throw sneakyThrow(t);
      }
   }

   private void logException(Exception e) {
      e.printStackTrace();
   }

   protected void addTrackName() {
      if (name != null) {
         names.add(name);
      }
   }

   protected void startSegment() {
      // Clearing current means no point from the previous segment remains recorded.
      state.segments++;
      newSegment = true;
      state.current = null;
   }

   protected void startTrack() {
      state = new ParseState(context);
      // Only a track that follows a named track or route gets a new-track marker.
      if (names.size()>0) {
         newTrack=true;
      }
      state.track = target;
   }

   /**
    * Returns the message unchanged and does nothing else.
    */
   protected String logParseError(String msg, Exception ex) {
      return msg;
   }

   /**
    * Called when document XML ends.
    */
   protected void finishDocument() {
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
