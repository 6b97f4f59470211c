/*
 * Asks a routing web service for a route between two coordinates and turns the JSON reply into a
 * Track. findRoutes builds the request URL from the first and last coordinate, the locale and the
 * vehicle type, then downloads it through a FileOperation. The download callback keeps the raw
 * body, decodes the first path's encoded polyline into track points, and then adds turn waypoints.
 * The routePoints list links those two steps, because each instruction's interval index points
 * into the decoded points in their order.
 */
package app.navigation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.archive.FileOperation;
import app.archive.ServiceUrls;
import app.geo.Coordinate;
import app.nav.NavNode;
import app.nav.turn.TurnIcons;
import app.poi.Poi;
import app.poi.model.PoiCategoryRegistry;
import app.serial.ArrayNode;
import app.serial.JsonInputStream;
import app.serial.ObjectNode;
import k.a.service.ConnectionType;
import k.a.service.RouteProvider;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.track.TrackPoint;
import app.util.Logger2;
import app.util.ObjectList;

/**
 * Downloads a route from a routing web service.
 */
public class RouteFetcher implements RouteProvider {

    /**
     * Holds the last response body as text; it is set in the download callback before the JSON is
     * parsed.
     */
    String rawResponse;

    /**
     * Decode the encoded route string received from the routing service.
     * @param encodedString the string containing the route
     * @param precision the point precision used in encodedString
     * @param track add points to the track
     * @param points the points added to the track
     */
    private static void addPolylinePoints(String encodedString, int precision, Track track, ObjectList<Coordinate> points) {
        int index = 0;
        double lat = 0;
        double lng = 0;
        // Decoded values are integers scaled by 10^precision, so with precision 5 a running total
        // of 3850000 becomes 38.5.
        double multiplier = Math.pow(10, -precision);
        Coordinate last;
        // Each pass reads a latitude delta and then a longitude delta, so the string must hold
        // them in pairs, or charAt throws at the end.
        while (index < encodedString.length()) {
            int f = 0;
            int result = 0;
            int shift = 0;
            // Each char minus 63 gives a 6-bit group. Its low 5 bits are OR-ed in from the least
            // significant end, and a set bit 32 means another group follows. For example 'A' gives
            // 2, which ends the value at once.
            do {
                f = encodedString.charAt(index++) - 63;
                result |= ((byte) f & 31) << shift;
                shift += 5;
            } while ((byte) f >= 32);
            // The lowest bit carries the sign: 2 decodes to +1, while '@' gives 1, which decodes
            // to ~0 = -1. Deltas add to the running totals, so each point is relative to the
            // previous one.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            result = 0;
            shift = 0;
            do {
                f = encodedString.charAt(index++) - 63;
                result |= ((byte) f & 31) << shift;
                shift += 5;
            } while ((byte) f >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            Coordinate item = new Coordinate(lat * multiplier, lng * multiplier, 0f);
            // Points get no fields and time 0, and they go into routePoints in the same order so
            // that instruction indexes can find them.
            track.appendPoint(new TrackPoint(item, null, null, 0L));
            last = item;
            points.add(last);

        }
    }

    /**
     * Add waypoints to track.
     *
     * @param root         the JSON response node
     * @param track        the track we want to add points to
     * @param routePoints  coordinates for the route points to add
     */
    protected static void addTurnPoints(ObjectNode root, Track track, ObjectList<Coordinate> routePoints) {
        try {
            // Only the first path is read. A missing key or a parse failure ends the loop through
            // the catch, and waypoints added before that stay.
            ArrayNode instructions = root.getArray("paths").getObject(0).getArray("instructions");
            for (int i = 0; i < instructions.size(); i++) {
                ObjectNode turnInstruction = instructions.get(i);
                turnInstruction.getString("text").split(";");
                int turnInstructionSign = turnInstruction.getInt("sign");
                TurnType turnType = TurnType.fromCode(turnInstructionSign);
                // The first interval value is the index of the decoded point where the instruction
                // starts.
                int waypointIndex = turnInstruction.getArray("interval").getInt(0);

                // if not a turntype or straight ignore
                if (turnType == null || turnType.getIcon() == null || turnType == TurnType.straight) {
                    continue;
                }

                // An instruction that starts at the last decoded point gets no waypoint.
                if (waypointIndex < routePoints.size() - 1) {
                    Coordinate wpCoordinate = routePoints.elementAt(waypointIndex);
                    Poi waypoint = new Poi("", PoiCategoryRegistry.getInstance().waypointFlag.getId(), wpCoordinate);
                    waypoint.setRichInfoSource(turnType.getIcon());
                    track.addWaypoint(waypoint);
                }
            }

        } catch (Exception e) {
            Logger2.logErrorDetail("loadNavPoint failed " + e.getMessage(), e);
        }
    }

    @Override
    public Track findRoutes(Coordinate[] points, String locale, ConnectionType conn) throws Exception {

        final Track track = new Track(QueryOptionsFactory.getInstance().createDefault(), "file://c:/dev/example/web/maps/mk33.trk");
        track.setFinished(false);
        StringBuffer url = new StringBuffer();
        url.append(ServiceUrls.getInstance().buildUrl(ServiceUrls.routingApi));

        // Only the first and last coordinates go into the request; any points between them are
        // ignored.
        if (points.length < 2) {
            throw new Exception("We need atleast 2 positions to generate a route.");
        }

        Coordinate trackFrom = points[0];
        Coordinate trackTo = points[points.length - 1];
        url.append("point=").append(trackFrom.getLatitude()).append("%2C").append(trackFrom.getLongitude());
        url.append("&point=").append(trackTo.getLatitude()).append("%2C").append(trackTo.getLongitude());

        // A null locale leaves the parameter out, and any code other than EN, DE or IT is sent as
        // EN.
        if (locale != null) {
            if (locale.equals("EN") || locale.equals("DE") || locale.equals("IT")) {
                url.append("&locale=").append(locale);
            } else {
                url.append("&locale=").append("EN");
            }
        }

        // Any other connection type, null included, sends no vehicle parameter.
        if (conn == ConnectionType.primary) {
            url.append("&vehicle=foot");
        } else if (conn == ConnectionType.secondary) {
            url.append("&vehicle=bike");
        } else if (conn == ConnectionType.tertiary) {
            url.append("&vehicle=car");
        }


        String urlRest = url.toString();
        new FileOperation(urlRest) {
            @Override
            protected void process(InputStream in, OutputStream out, Object helper) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                transfer(in, result);
                // The body is buffered once so it can be kept as text and also parsed from a fresh
                // stream.
                rawResponse = new String(result.toByteArray());

                ByteArrayInputStream finalStream = new ByteArrayInputStream(result.toByteArray());
                ObjectNode root = new ObjectNode(new JsonInputStream(finalStream));
                ObjectList<Coordinate> routePoints = new ObjectList<Coordinate>();
                // Points are decoded with precision 5 before the turn step, because that step
                // reads the filled routePoints.
                addPolylinePoints(root.getArray("paths").getObject(0).getString("points"), 5, track, routePoints);
                addTurnPoints(root, track, routePoints);

            }
        }.execute();
        return track;
    }

    /**
     * Maps instruction sign codes to turn icons. Each constructor adds itself to the registry, and
     * lookup scans that registry in order.
     */
    private static class TurnType {
        private static ObjectList<TurnType> registry = new ObjectList<TurnType>();

        public static final TurnType straight = new TurnType(0, TurnIcons.noTurn);

        static {
            // the other turn types register themselves in the constructor
            new TurnType(1, TurnIcons.slightRight);
            new TurnType(2, TurnIcons.turnRight);
            new TurnType(3, TurnIcons.sharpRight);
            new TurnType(-1, TurnIcons.slightLeft);
            new TurnType(-2, TurnIcons.turnLeft);
            new TurnType(-3, TurnIcons.sharpLeft);
        }

        private int code;
        private NavNode icon;

        private TurnType(int code, NavNode navNode) {
            this.code = code;
            this.icon = navNode;
            registry.append(this);
        }

        private static TurnType fromCode(int code) {
            // Returns the first registered type with this code, or null when none matches.
            for (TurnType r : registry) {
                if (r.getCode() == code) {
                    return r;
                }
            }
            return null;
        }

        private NavNode getIcon() {
            return icon;
        }

        private int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "Turntype: " + getCode();
        }


    }
}
