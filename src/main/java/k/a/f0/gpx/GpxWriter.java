/*
 * Writes a Track's recorded points as GPX 1.1 text in UTF-8 with CRLF line ends. writeGpx walks
 * the recorder's points in order and splits them at new-segment markers into trkseg blocks inside
 * one trk. Points with a non-empty description are moved into a waypoint list, written as wpt
 * elements after the track together with the sample store's points. save derives a .gpx path and
 * runs writeGpx inside a FileOperation.
 */
package k.a.f0.gpx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import app.archive.FileOperation;
import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackRecorder;
import app.util.DateUtils;
import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class GpxWriter {


   public GpxWriter() {
   }


   /**
    * The same routine writes trkpt elements wrapped in trkseg, or bare wpt elements.
    */
   private void writePoints(OutputStreamWriter out, ObjectList<TrackPoint> points, boolean withTrkSeg, boolean writeElevation) throws IOException {
      String name = "wpt";
      if (withTrkSeg) {
         name = "trkpt";
      }
      if (withTrkSeg) {
         writeLine(out,"   <trkseg>");
      }
      int s = points.size();
      for (int i = 0; i < s; i++) {
         TrackPoint tp = points.elementAt(i);
         // Coordinates use Java's default double-to-string conversion.
         writeLine(out,"      <" + name + " lon=\"" + tp.getLongitude() + "\" lat=\"" + tp.getLatitude() + "\">");
         if (writeElevation) {
            writeLine(out,"      <ele>" + tp.getAltitude() + "</ele>");
         }
         // Time is written only when positive, as a UTC date and time joined by 'T' and ending in
         // 'Z'.
         if (tp.time>0) {
            String date = DateUtils.formatUtcDate(tp.getDate(),"-") + "T";
            date += DateUtils.formatUtcTime(tp.getDate(),":") + "Z";
            writeLine(out,"      <time>" + date + "</time>");
         }
         if (tp.hasFields()) {
            if (tp.getDescription().length() > 0) {
               String desc = tp.getDescription();
               writeLine(out,"      <name>" + escapeXml(desc) + "</name>");
            }
         }
         // write heart rate in extension
         int heartRate = tp.getCadence();

         // Heart rate comes from cadence and is written only when positive, in the gpxtpx:hr
         // element that GpxParser reads back into cadence.
         if (heartRate>0) {
            writeLine(out,"          <extensions>");
            writeLine(out,"              <gpxtpx:TrackPointExtension>");
            writeLine(out,"                  <gpxtpx:hr>" + heartRate + "</gpxtpx:hr>");
            writeLine(out,"              </gpxtpx:TrackPointExtension>");
            writeLine(out,"          </extensions>");
         }

         writeLine(out,"      </" + name + ">");
      }
      if (withTrkSeg) {
         writeLine(out,"   </trkseg>");
      }
   }

   private static void writeLine(OutputStreamWriter out, String line) throws IOException {
      out.write(line,0,line.length());
      out.write("\r\n",0,2);
   }

   // Escapes markup characters in element text.
   private static String escapeXml(String text) {
      if (text == null) {
         return null;
      }
      // Ampersands are replaced first, so the entities added afterwards are not escaped twice.
      return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
   }

   /**
    * synchronized allows only one write at a time on a given writer instance.
    */
   private synchronized void writeGpx(final Track track,OutputStream out2) {
      try {
         if (track.hasReadFailed()) {
            throw new RuntimeException(StringTable.W);
         }
         OutputStreamWriter out = new OutputStreamWriter(out2,"UTF-8");

         TrackRecorder recorder = track.data;
         int size = recorder.points.size();

         writeLine(out,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         writeLine(out,"<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"geotrail\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:dklgpx=\"http://na.na.na/GPX/1/1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
         writeLine(out,"<metadata>");
         writeLine(out,"   <name>geotrail track</name>");
         // Painter properties are written as attributes of a properties element in the metadata
         // extensions, the layout GpxParser reads back.
         if (track.data.getPainter().size()>0) {
            writeLine(out,"    <extensions>");
            writeLine(out,"        <properties "+track.data.getPainter().toAttributeString()+"/>");
            writeLine(out,"    </extensions>");
         }
         writeLine(out,"</metadata>");
         writeLine(out,"<trk>");
         writeLine(out,"   <name>" + escapeXml(track.getShortName()) + "</name>");

         ObjectList<TrackPoint> wayPoints = new ObjectList<TrackPoint>();
         ObjectList<TrackPoint> trkPoints = new ObjectList<TrackPoint>();

         //fuegt alle saemtliche Waypoints hinzu.
         if (track.getSampleStore()!=null)
            wayPoints.addAll(track.getSampleStore());

         // Elevation is written only for tracks where hasSpeed is true.
         boolean writeElevation = track.hasSpeed();

         for (int j = 0; j < size; j++) {
            TrackPoint tp = recorder.points.elementAt(j);
            // At each new-segment marker, the points gathered so far are written as one trkseg,
            // and a copy of the marker point without name or track name starts the next list. For
            // example, A, B, S(marker), C gives trkseg{A,B}, then trkseg{S',C}. A marker at index
            // 0 produces an empty first trkseg.
            if (tp.isNewSegment()) {
               writePoints(out,trkPoints,true,writeElevation);
               trkPoints.clear();
               trkPoints.append(new TrackPoint(tp,null, null));
            } else if (tp.hasFields()) {
               if (tp.getDescription().length() > 0) {
                  wayPoints.append(tp);
               } else {
                  trkPoints.append(tp);
               }
            } else {
               trkPoints.append(tp);
            }
         }
         // write the last segment
         writePoints(out,trkPoints,true,writeElevation);
         writeLine(out,"</trk>");
         // Waypoints come after the closing trk tag, so they are not part of the track.
         writePoints(out,wayPoints,false,writeElevation);
         writeLine(out,"</gpx>");
         out.flush();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }


   /**
    * Saves the track as a GPX file under its name with a .gpx extension.
    * 
    * @throws Exception
    */
   public void save(final Track track) throws Exception {
      String path = track.getName();
      // Names containing ".pk" are rejected. An empty track writes no file at all.
      if (path.indexOf(".pk")!=-1) {
         throw new Exception("Touren sind nicht speicherbar!");
      }
      int size = track.getSize();
      if (size>0) {
         String relPath=FileOperation.stripExtension(path)+".gpx";
         new FileOperation(relPath,3) {
            @Override
            protected void process(InputStream in, OutputStream out, Object monitor) {
               writeGpx(track,out);
            }
         }.execute();
      }

   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
