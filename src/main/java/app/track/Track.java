/*
 * Holds one track: an ordered point list (data.points), a separate waypoint list
 * (data.pausedPoints), bounding start and end points, an attribute map and spatial indexes, all
 * kept in the TrackRecorder held in data. Loading runs through load and loadFile, which picks a
 * mirror file name when one exists and then parses GPX with loadGpx or the line-based text format
 * with readText; the stream constructor can also read text, GPX or a binary layout directly. Live
 * input enters through addFix and addPoint, which trim to maxPoints, insert segment markers and
 * may start a background save; writeTrack writes the text layout, and after the first save it can
 * write only what was added since. setProjection refreshes per-point view state through
 * refreshPoint and may build a thinned copy with its own index, which getPointList and findSamples
 * prefer unless frozen. beginAccess and releaseAccess bracket point-list edits with the cache
 * lock, but only while autoSaveEnabled is set.
 */
package app.track;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import lombok.SneakyThrows;

import app.util.ChunkedList;
import app.util.DateUtils;
import app.util.ElementId;
import app.util.LoadingLock;
import app.util.MessageException;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.util.TaskExecutor;
import app.util.TextUtils2;

import app.archive.FileOperation;
import app.archive.LineReader;
import app.airspace.MapView;
import app.profile.ActivityType;
import app.elevation.ElevationSource;
import app.geo.Coordinate;
import app.log2.Log2;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi.model.PoiCategoryRegistry;
import k.a.service.Named;
import k.a.service.ServiceEventListener;
import k.a.f0.gpx.GpxParser;
import k.a.f0.gpx.GpxWriter;
import k.a.f0.grid.SegmentIndex;
import app.route.trend.TrackMath;
import app.route.trend.TrendSet;
import app.route.trend.TrendTracker;

import org.xml.sax.SAXException;

import shared.onyx.lang.StringTable;

/**
 * As a ServiceEventListener only onTick does anything: it stores the tick value in pendingFix, and
 * applyFixMarker copies it into the next point that is added. onError and onStateChanged are
 * empty.
 */
public class Track implements ServiceEventListener, TrackSource {
    /**
     * Every path that sets this flag does so only while it is false, so once true it stays true:
     * merging a segmented track, first and last points within 600 time units, or a "handmade" type
     * header.
     */
    public boolean segmented;
    public boolean frozen;
    private String originalName;
    protected TrackPoint pendingStart;
    public TrackPoint finalPoint;
    public Coordinate lastPosition;
    protected TrackPoint highlight;
    /**
     * startNewSegment(false) sets this to 10. addPoint then lowers it for each new point that lies
     * within 200.0 of the previous point by distanceTo, and inserts a #CMDNewSegment marker at the
     * first point that is farther away.
     */
    private int segmentCountdown;
    /**
     * Set by startNewSegment(true). The next point added gets a #CMDNewSegment marker no matter
     * how far it is from the previous one.
     */
    private boolean newSegmentPending;
    /**
     * Point index filled in by snapTo through nearestProjection's one-element out array, or set
     * directly with setMatchIndex.
     */
    private int matchIndex;
    /**
     * Count of points already written to the file. writeTrack resumes from here on incremental
     * saves, and both readers set it so that loaded points are not written out again.
     */
    private int savedCount;
    /**
     * Waypoint counterpart of savedCount, used in the same way by writeTrack.
     */
    private int savedWaypointCount;
    /**
     * Throttle state for maybeAutoSave: points added since the last scheduled save, and the time
     * of that save in milliseconds.
     */
    private int pointsSinceSave;
    private long lastSaveTime;
    protected int loadCount;
    /**
     * Zero or negative means unlimited. Otherwise addPoint drops points from the front until there
     * is room for the new one.
     */
    private int maxPoints;
    private boolean autoSave;
    private boolean finished;
    public boolean mirrored;
    /**
     * When set, saves skip TrackTools.renameWithStats.
     */
    boolean detached;
    /**
     * A one-shot request: recomputeSegments or readText calls data.finish once and then clears it.
     */
    private boolean finishPending;
    private ElevationSource sensorData;
    /**
     * Milliseconds when startPause was called. Zero means not paused; resume resets it to 0.
     */
    private long pauseStart;
    private boolean stopped;
    public Fix pendingFix;
    public Coordinate point;
    public TrackPoint anchor;
    public TrackPoint firstPoint;
    public TrackPoint lastPoint;
    public boolean flagged;
    public boolean readFailed;
    public boolean dirty;
    public boolean autoSaveEnabled;
    /**
     * Milliseconds at construction. resume divides it by 1000 to compare it with point times,
     * which are in seconds.
     */
    public long createdTime = System.currentTimeMillis() ;
    public TrackRecorder data = new TrackRecorder(this);
    /**
     * Only its size matters here: a size of 0 or 1 marks the fresh or warm-up case in
     * recomputeSegments and readText.
     */
    public ObjectList<Integer> recentPoints = new ObjectList<Integer>();
    public int lastIndex = -1;
    /**
     * Acquired and released only when autoSaveEnabled is set; see beginAccess and releaseAccess.
     */
    public final LoadingLock cache = new LoadingLock();
    public TrackStatistics stats = new TrackStatistics(this);
    public NearestTrackCache eventHandler = new NearestTrackCache(this);
    protected MapView projection = null;
    protected String name = null;
    protected String shortName = null;
    private boolean listening = true;
    protected boolean simplified = true;
    /**
     * Running minimum of projection scales seen by setProjection. A scale at or above it builds a
     * thinned point copy; a smaller scale lowers it and triggers a reload. It starts at
     * Double.MAX_VALUE, so the first real scale always takes the reload path.
     */
    private double minSpeedDistance = Double.MAX_VALUE;
    /**
     * Passed to TrackPoint.format as pathKind on every write; save and saveWithFormat overwrite
     * it.
     */
    private int renderMode = 4;
    protected int waypointLimit = 50;
    /**
     * Scratch array handed to TrackTools.applyResult by refreshPoint, so each refresh needs no new
     * allocation.
     */
    private final int[] segmentBounds = new int[2];
    /**
     * -1 means not yet computed; resume fills it in on its first call, in seconds.
     */
    private long duration = -1L;
    /**
     * Options from construction. merge reuses them for the merged track and loadGpx hands them to
     * GpxParser.
     */
    private final QueryOptions config;

    /**
     * name may be null, as in the stream constructor; getName, getShortName and getDirectoryPath
     * then return null or "".
     */
    public Track(QueryOptions query, String name) {
        config = query;
        autoSaveEnabled = query.isExtraNumbers();
        data.painter = new PropertyMap2();
        this.name = name;
        waypointLimit = query.getLimit();
        if (name != null) {
            name.indexOf(".pk");
        }
    }

    /**
     * Binary layout: one mode byte checked by TrackTools.checkMode, an int count, then that many
     * TrackPoint records read straight from the stream. A record whose constructor throws is
     * logged, and the loop moves on to the next index.
     */
    private synchronized void readBinary(InputStream in) throws IOException, MessageException {
        // -1 clears any selected point, since it would refer to the old list.
        data.selectedIndex = -1;
        DataInputStream dat;
        // Reuses a DataInputStream the caller already passed in instead of wrapping it twice.
        if (in instanceof DataInputStream) {
            dat = (DataInputStream)in;
        } else {
            dat = new DataInputStream(in);
        }
        data.mode = dat.readByte();
        TrackTools.checkMode(data.mode);
        int size = dat.readInt();
        for (int i = 0; i < size; ++i) {
            try {
                data.points.append(new TrackPoint(dat));
            } catch (Exception e) {
                Log2.printError(StringTable.BINARY_POINT_ERROR, e);
            }
        }
        // Marks all loaded points and waypoints as saved, so an incremental writeTrack starts
        // after them.
        savedCount = getPointCount();
        savedWaypointCount = data.pausedPoints.size();
    }

    /**
     * SneakyThrows lets IOException and parser exceptions pass through without being declared.
     * With check set the whole stream is buffered in memory before parsing.
     */
    @SneakyThrows
    private synchronized void loadGpx(InputStream in, boolean check) {
        // Clears the recorder first, so the parser appends to an empty point list.
        this.resetState(true);
        GpxParser gpx = new GpxParser(this.config);
        if (check) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];

            int l;
            // Copies the stream in chunks of 2048 bytes; the loop ends on the first read that
            // returns 0 or -1.
            while ((l = in.read(buf)) > 0) {
                bout.write(buf, 0, l);
            }

            byte[] data = bout.toByteArray();
            int dataStart = -1;

            // bytes outside 7-bit ASCII and '&' become spaces; parsing starts at the first kept byte
            for (int i = 0; i < data.length; ++i) {
                byte b = data[i];
                if (b < 0 || b > 127 || b == 38) {
                    data[i] = 32;
                } else if (dataStart < 0) {
                    dataStart = i;
                }
            }

            // Example: input beginning with the bytes EF BB BF has three negative signed bytes,
            // which become spaces, so dataStart is 3 and parsing starts at the fourth byte.
            gpx.parse(this, new ByteArrayInputStream(data, dataStart, data.length - dataStart));
        } else {
            gpx.parse(this, in);
        }

        // segmentCount records how many points this load produced. loadFile compares it later to decide
        // whether a GPX reload is needed.
        this.data.segmentCount = this.data.points.size();
    }

    /**
     * Reads the file at path. Only the stored name may switch to a mirror copy. replace, check and
     * add steer the parser choice, as traced below.
     */
    private void loadFile(
        String path, final boolean replace, final TrackMarker marker, final boolean check, final boolean add
    ) {
        // The parser is chosen from the requested path's extension, even when name later points to
        // a mirror file.
        final boolean isGpx = path.toLowerCase().endsWith(".gpx");
        String filename = TrackTools.toMirrorPath(path, false);
        filename = FileOperation.findMatch(filename);
        // A mirror name is used only when a file matching the mirror path exists and its name
        // contains ".mirror"; otherwise name stays the requested path.
        if (FileOperation.existsSafe(filename) && filename.contains(".mirror")) {
            name = filename;
            mirrored = true;
        } else {
            name = path;
        }

        // Keeps the name chosen here; relocate can change name later, but not this value.
        originalName = name;
        new FileOperation(path) {
            @Override
            protected void process(InputStream in, OutputStream out, Object relation) {
                if (isGpx) {
                    if (replace) {
                        Track.this.loadGpx(in, check);
                    } else {
                        // Without replace, GPX is only parsed again when segmentCount is 0 (nothing
                        // loaded yet) or exceeds the current point count.
                        if (Track.this.data.segmentCount > Track.this.data.points.size() || Track.this.data.segmentCount == 0) {
                            Track.this.loadGpx(in, check);
                        }

                        // Rebuilds derived data after a non-replacing GPX pass, whether or not it
                        // parsed anything again.
                        Track.this.recomputeSegments(false);
                    }
                } else {
                    // Text files go to readText, with replace as its reset flag and add as its
                    // append flag.
                    Track.this.readText(in, replace, marker, add);
                }
            }
        }.execute();
        // Rebuilds the spatial index over the loaded points once execute returns. findSamples uses
        // it whenever no thinned index exists.
        data.cache = new SegmentIndex(data.points);
    }

    /**
     * Loads once; query.isTableOutput() becomes the replace flag, which for text files turns on
     * point thinning in readText.
     */
    public static Track open(QueryOptions query, String name) {
        Track track = new Track(query, name);
        track.load(name, query.isTableOutput(), null, false);
        return track;
    }

    /**
     * Loads the same path twice with the append flag set: first replacing, then without replace.
     * For text files the second pass adds non-command points to the waypoint list.
     */
    public static Track openWithMirror(QueryOptions query, String name) {
        Track track = new Track(query, name);
        track.load(name, true, null, true);
        track.load(name, false, null, true);
        return track;
    }

    /**
     * The merged track takes projection and attributes from the first source. The points are the
     * same objects as in the sources, so the #CMDNewTrack fields set here also change the source
     * tracks' first points.
     */
    private void mergeFrom(Track[] tracks) {
        ObjectList<TrackPoint> nodes = new ObjectList<TrackPoint>();
        projection = tracks[0].projection;
        data.painter = tracks[0].data.painter;

        for (Track track : tracks) {
            // The merged track is segmented if any source track is.
            if (!segmented) {
                segmented = track.segmented;
            }

            if (track.data.points.size() > 0) {
                TrackPoint pos = track.data.points.first();
                pos.fields = new PointFields(new String[]{"#CMDNewTrack", track.shortName});
            }
            nodes.addAll(track.data.points);
        }

        // Feeds every point through processPoint in source order, so bounds and derived data are
        // built as if the points had been added one by one.
        for (TrackPoint pos : nodes) {
            data.processPoint(pos, false);
        }
    }

    /**
     * The file name joins the sources' short names with "_" in the first track's directory.
     * Example: "a/x.trk" and "a/y.trk" give short names "x" and "y" and the name "a/x_y.trk". An
     * empty array returns null.
     */
    public static Track merge(Track[] tracks) {
        if (tracks.length > 0) {
            String pathName = "";

            for (Track track : tracks) {
                if (pathName.length() > 0) {
                    pathName = pathName + "_";
                }

                pathName = pathName + track.getShortName();
            }

            Track track = new Track(tracks[0].config, tracks[0].getDirectoryPath() + pathName + ".trk");
            track.mergeFrom(tracks);
            return track;
        } else {
            return null;
        }
    }

    /**
     * Every line ends in CRLF no matter which platform writes it.
     */
    private static void writeLine(OutputStreamWriter writer, String text) throws IOException {
        writer.write(text, 0, text.length());
        writer.write("\r\n", 0, 2);
    }

    /**
     * Called for each added point. The first call only starts the clock, so the ten-minute
     * interval counts from the first point, not from construction.
     */
    private void maybeAutoSave(boolean write) {
        ++pointsSinceSave;
        if (lastSaveTime == 0L) {
            lastSaveTime = System.currentTimeMillis();
        }

        try {
            // Saves after more than 600 seconds and more than 20 points. Example: 700 s and 25
            // points saves; 700 s and 20 points waits for one more point.
            boolean doSave = (int)(System.currentTimeMillis() - lastSaveTime) / 1000 > 600 && pointsSinceSave > 20;
            if ((write || doSave) && name != null && name.trim().length() > 0) {
                // Passing 1 makes writeTrack hold back the newest point, and scheduleSave does
                // nothing unless the track has more than 3 items.
                scheduleSave(1);
                pointsSinceSave = 0;
                lastSaveTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Log2.error(StringTable.AUTOSAVE_ERROR + e);
        }
    }

    /**
     * Adds markers only when the filter accepts this track. The first marker is replaced by the
     * track's start waypoint when fromTrack returns one.
     */
    private void addOverlayItems(PoiSet items, PointFilter test) {
        if (test != null && test.acceptsTrack(this)) {
            Object[] nodes = data.markers.items();
            int size = data.markers.size();
            Poi startPoint = TrackWaypoint.fromTrack(this);
            boolean showAll = test.accepts(this);

            for (int i = 0; i < size; ++i) {
                Poi point = TrackWaypoint.getOrCreate(this, (TrackPoint)nodes[i]);
                if (point != null) {
                    point.setLoaded(true);
                    if (i == 0 && startPoint != null) {
                        point = startPoint;
                    }

                    items.add(point);
                }

                // without showAll only every other marker is shown
                if (!showAll) {
                    ++i;
                }
            }
        }
    }

    /**
     * Writes the same layout readText parses: type header, lower bound, upper bound, attribute
     * entries, "--start--", then point lines and finally waypoint lines. It runs on the save
     * thread and on callers of saveWithFormat, so it is synchronized with the readers.
     */
    @SneakyThrows
    private synchronized void writeTrack(OutputStream out, int pathKind, int checksum, boolean formatDate, int order) {
        // readFailed is set when readText thinned the points, so this stops a partial list from
        // overwriting the file.
        if (readFailed) {
            throw new RuntimeException(StringTable.TRACK_NOT_WRITABLE);
        }

        // ISO-8859-1 maps each char to one byte; characters outside that set cannot be written as
        // themselves.
        OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
        int i = 0;
        int fullWrite;
        // An order of 3 writes every point. Otherwise the last checksum points are held back,
        // which scheduleSave uses to skip the newest point.
        if (3 == order) {
            fullWrite = 1;
        } else {
            fullWrite = 0;
        }

        int pointEnd;
        if (fullWrite != 0) {
            pointEnd = data.points.size();
        } else {
            pointEnd = data.points.size() - checksum;
        }

        int waypointStart;
        // Incremental case: with autoSave on and something already saved, the header is skipped
        // and writing resumes after the saved points and waypoints. Example: 50 points, checksum
        // 1, savedCount 40 writes points 40 to 48, then savedCount becomes 49.
        if (fullWrite == 0 && autoSave && savedCount > 0) {
            i = savedCount;
            waypointStart = savedWaypointCount;
        } else {
            if (formatDate) {
                writeLine(writer, TrackTools.typeName(2));
            } else {
                writeLine(writer, TrackTools.typeName(2));
            }

            // These two lines are the lower and upper bounds that readText reads in its modes 2
            // and 3.
            writeLine(writer, data.start.format(2) + "            ");
            writeLine(writer, data.end.format(2) + "            ");
            data.painter.store(writer);
            writeLine(writer, "--start--");
            waypointStart = 0;
        }

        for (; i < pointEnd; ++i) {
            writeLine(writer, data.points.elementAt(i).format(pathKind));
        }

        int waypointCount = data.pausedPoints.size();
        Object[] waypoints = data.pausedPoints.items();

        for (; waypointStart < waypointCount; ++waypointStart) {
            TrackPoint point = (TrackPoint)waypoints[waypointStart];
            // Waypoints for which isNotStartEnd is false are left out of the file.
            if (point.isNotStartEnd()) {
                writeLine(writer, point.format(pathKind));
            }
        }

        // Records what is now on disk, so the next incremental write starts here.
        savedCount = pointEnd;
        savedWaypointCount = waypointCount;
        writer.flush();
    }

    /**
     * i is passed on as writeTrack's checksum, the number of newest points to hold back. Example:
     * getSize() of 3 with i of 1 gives 2, which is not above 2, so nothing is scheduled.
     */
    private void scheduleSave(int i) {
        if (getSize() - i > 2) {
            TaskExecutor.executeOn(new FileOperation(this.name, 3) {
                @Override
                protected void process(InputStream in, OutputStream out, Object relation) {
                    Track.this.writeTrack(out, Track.this.renderMode, i, false, this.mode);
                }
            }
            , ElementId.SAVE_THREAD_ALT);
        }
    }

    /**
     * Copies the last onTick value into the point's cadence. Nothing changes until a tick has
     * arrived.
     */
    private void applyFixMarker(TrackPoint point) {
        if (point != null && pendingFix != null) {
            point.cadence = pendingFix.index;
        }

    }

    /**
     * Blank lines and lines starting with ';' are skipped by readText. Because of this check, the
     * later first-character tests never see an empty line.
     */
    private boolean isCommentLine(String line) {
        return line.length() == 0 || line.charAt(0) == ';';
    }

    private boolean isPointLine(String line) {
        return line.charAt(0) == '(';
    }

    /**
     * Bounds are widened before the lock is taken. A TrackPoint argument is reused and renamed;
     * any other Coordinate is wrapped in a new TrackPoint. Any exception inside the locked block
     * is swallowed, and the lock is still released.
     */
    private synchronized TrackPoint addPoint(Coordinate position, String suffix, boolean end, boolean autoSaveAllowed) {
        boolean detachBefore = data.start.extendMin(position);
        boolean detachAfter = data.end.extendMax(position);
        TrackPoint point;
        if (position instanceof TrackPoint) {
            point = (TrackPoint)position;
            PointFields fields = point.fields;
            if (fields != null) {
                fields.name = name;
            }
        } else {
            point = new TrackPoint(position, suffix, name);
        }

        boolean startedSegment = false;

        try {
            beginAccess();

            // getPointCount includes finalPoint. Example: maxPoints 100 with 100 counted points
            // removes one from the front, so after the append the count is back to 100.
            while (maxPoints > 0 && getPointCount() >= maxPoints) {
                data.points.removeAt(0);
            }

            // Only bounds that actually moved are projected again, and only when a projection is
            // set.
            if (projection != null) {
                if (detachBefore) {
                    refreshPoint(data.start);
                }

                if (detachAfter) {
                    refreshPoint(data.end);
                }
            }

            if (data.points.size() > 0) {
                if (newSegmentPending) {
                    newSegmentPending = false;
                    segmentCountdown = 0;
                    point.fields = PointFields.of("#CMDNewSegment");
                    startedSegment = true;
                    end = false;
                } else if (segmentCountdown > 0) {
                    TrackPoint last = data.points.last();
                    if (segmentCountdown <= 10 && last.distanceTo(point) < 200.0D) {
                        --segmentCountdown;
                        startedSegment = false;
                    } else {
                        segmentCountdown = 0;
                        point.fields = PointFields.of("#CMDNewSegment");
                        startedSegment = true;
                    }

                    // A point handled by segment logic never runs the speed-outlier filter below.
                    end = false;
                }

                // Runs only when earlier points exist, so the very first point gets no speed
                // applied.
                data.applySpeed(3);
            }

            applyFixMarker(point);
            data.processPoint(point, true);
            if (end) {
                TrackTools.filterSpeedOutliers(data);
            }
        } catch (Exception ignored) {
            ;
        } finally {
            releaseAccess();
        }

        // startedSegment forces an immediate save; otherwise maybeAutoSave applies its time and
        // count throttle.
        if (autoSaveAllowed && autoSave) {
            maybeAutoSave(startedSegment);
        }

        return point;
    }

    private boolean isStartLine(String line) {
        return line.startsWith("--start--");
    }

    private boolean isHandmadeLine(String line) {
        return line.contains("handmade");
    }

    /**
     * Turns a POI into a waypoint point at its location. The field values are an empty string, the
     * name, the category id as text and the tags' toString.
     */
    private static TrackPoint fixToPoint(Poi fix) {
        TrackPoint point = new TrackPoint(fix.getLocation().getPoint(), "", "");
        String details = fix.getTags().toString();
        String[] values = new String[]{"", fix.getName(), String.valueOf(fix.getCategoryId()), details};
        point.setFields(new PointFields(values, 4, 0));
        return point;
    }

    private boolean isHeaderLine(String line) {
        return line.charAt(0) == '[';
    }

    /**
     * Returns null when the attribute map has no "activityType" entry.
     */
    public ActivityType getActivityType() {
        return data.painter.containsKey("activityType") ? ActivityType.fromId(data.painter.getInt("activityType")) : null;
    }

    /**
     * Returns true whenever a name exists, even if loading threw; the exception is only logged.
     * With alternative set, autoSaveEnabled is true during the load, so access is locked through
     * the cache.
     */
    public boolean reload(boolean alternative) {
        if (name != null) {
            try {
                boolean wasAuto = autoSaveEnabled;
                if (alternative) {
                    autoSaveEnabled = true;
                }

                load(name, false, null, false);
                if (alternative) {
                    autoSaveEnabled = wasAuto;
                }
            } catch (Exception e) {
                Log2.printError("load Track Err:", e);
            }

            return true;
        }

        return false;
    }

    public TrackPoint getEndPoint() {
        return data.end;
    }

    public TrackPoint getFinalPoint() {
        return finalPoint;
    }

    /**
     * Returns the first waypoint only if the projection is null or contains it, and its category
     * index is the waypointOther id; otherwise null.
     */
    public TrackPoint findFirstPoint(String type, MapView projection) {
        TrackPoint first = getWaypoint(0);
        return first != null && (projection == null || projection.contains(first)) && first.getFields() != null
                && first.getFields().getIndex() == PoiCategoryRegistry.getInstance().waypointOther.getId() ? first
                : null;
    }

    public TrackPoint getHighlight() {
        return highlight;
    }

    /**
     * Rebuilds derived data from the point list: the recorder is reset, totalDistance is zeroed,
     * then every point is processed again in order.
     */
    public void recomputeSegments(boolean clearWork) {
        if (data.points.size() > 0) {
            TrackPoint first = data.points.first();
            TrackPoint last = data.points.last();
            if (!segmented) {
                // First and last points within 600 time units of each other mark the track as
                // segmented.
                segmented = sameSegment(first, last);
            }
        }

        int i;
        if (clearWork) {
            recentPoints.clear();
        }

        Object[] nodes = data.points.items();
        boolean fresh = recentPoints.size() <= 1;
        stats.totalDistance = 0.0F;
        data.reset(false);

        // Null slots in the backing array are skipped.
        for (i = 0; i < nodes.length; ++i) {
            TrackPoint point = (TrackPoint) nodes[i];
            if (point != null) {
                data.processPoint(point, false);
            }
        }

        if (data.points.size() > 1) {
            // Only in the fresh case are pending finish work and the closing profile point (total
            // distance, last altitude) applied.
            if (fresh) {
                if (finishPending) {
                    finishPending = false;
                    data.finish();
                }

                TrackPoint finishPoint = data.points.last();
                data.lines.append(new ProfilePoint(stats.totalDistance, finishPoint.getAltitude()));
            }
        }

        if (fresh) {
            isFinished();
        }

        TrackTools.interpolatePoints(this, fresh);
    }

    /**
     * Returns the path before the last '/' (char 47), without the slash. A null name throws;
     * getDirectoryPath returns "" instead.
     */
    public String getDirectory() {
        String trackPath = getName();
        if (trackPath == null) {
            throw new RuntimeException("Track.getDirectory() must not be called for tracks without a name url!");
        } else {
            return trackPath.substring(0, trackPath.lastIndexOf(47));
        }
    }

    /**
     * Line-based reader, driven by the mode counter below. With reset set, points are thinned,
     * readFailed is set and parse errors propagate. Otherwise points are processed normally, or,
     * with append set, split between waypoints and command points.
     */
    @SneakyThrows
    public synchronized void readText(InputStream in, boolean reset, TrackMarker marker, boolean append) {
        LineReader reader = new LineReader(in);
        TrackPoint loadPoint = new TrackPoint();
        boolean isWarmup = recentPoints.size() <= 1;
        if (reset) {
            loadCount = 0;
        }

        // The placeholder becomes both bound points, so hasSegmentBounds turns true during warm-up
        // loads.
        if (isWarmup) {
            firstPoint = loadPoint;
            lastPoint = loadPoint;
        }

        resetState(true);
        stats.totalDistance = 0.0F;
        // Cleared before each read; only the thinning branch sets it again.
        readFailed = false;
        String canvas = null;
        TrackPoint nextPoint = null;
        // 1: header, 2: lower bound, 3: upper bound, 4: attributes, 5: points
        int mode = 1;
        int repeat = 0;

        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!isCommentLine(line)) {
                switch(mode) {
                    case 1:
                        if (isHeaderLine(line)) {
                            // Converts the header to a type name and back, so canvas holds the
                            // form that writeTrack's header would produce.
                            canvas = TrackTools.typeName(TrackTools.typeFromName(line));
                            mode = 2;
                        }
                        break;
                    case 2:
                        if (isPointLine(line)) {
                            TrackPoint lower = new TrackPoint(line, name);
                            // A bound that fails these checks is dropped, and data.start keeps the
                            // value resetState left.
                            if (lower.isValid() && lower.getLongitude() != 179.0D) {
                                data.start = lower;
                            }

                            mode = 3;
                        }
                        break;
                    case 3:
                        if (isPointLine(line)) {
                            TrackPoint replacement = new TrackPoint(line, name);
                            if (replacement.isValid() && replacement.getLongitude() != -179.0D) {
                                data.end = replacement;
                            }

                            // A fresh map is created once both bounds are read, so the mode 4
                            // entries replace any earlier attributes.
                            data.painter = new PropertyMap2();
                            mode = 4;
                        }
                        break;
                    case 4:
                        if (isStartLine(line)) {
                            // A "handmade" type header makes the track segmented; an already
                            // segmented track stays so.
                            segmented = !segmented ? isHandmadeLine(canvas) : segmented;
                            mode = 5;
                        } else {
                            data.painter.setEntry(line);
                        }
                        break;
                    case 5:
                        // A line starting with the type name is treated as a repeated header: it
                        // and the next three lines are skipped.
                        if (canvas != null && line.startsWith(canvas)) {
                            reader.readLine();
                            reader.readLine();
                            reader.readLine();
                        } else {
                            if (isPointLine(line)) {
                                try {
                                    nextPoint = new TrackPoint(line, name);
                                    if (nextPoint.getFields() != null && nextPoint.isNewTrack()) {
                                        nextPoint.getDescription();
                                    }

                                    // Counts every point line parsed, kept or not; loadFile
                                    // compares it with the list size.
                                    ++data.segmentCount;
                                    if (projection != null) {
                                        loadPoint = data.processPoint(nextPoint, false);
                                    } else if (reset) {
                                        // nearly identical points are dropped; after a kept point lines are skipped
                                        double distance = loadPoint.squaredDistance(nextPoint);
                                        if (distance > 1.0E-4D || repeat == 0 || repeat >= 100) {
                                            data.points.append(nextPoint);
                                            data.start.extendMin(nextPoint);
                                            data.end.extendMax(nextPoint);
                                            if (distance > 3.0E-4D || repeat == 0) {
                                                repeat = 1;
                                            }

                                            int skipped = 0;

                                            while (skipped < repeat && reader.readLine() != null) {
                                                ++skipped;
                                                ++loadCount;
                                            }

                                            loadPoint = nextPoint;
                                        } else {
                                            ++repeat;
                                        }

                                        // Skipped lines and each point line both count in
                                        // loadCount, which later gates the sameSegment test.
                                        ++loadCount;
                                        readFailed = true;
                                    } else if (!append) {
                                        loadPoint = data.processPoint(nextPoint, false);
                                    } else if (nextPoint.isNotCommand()) {
                                        data.pausedPoints.append(nextPoint);
                                    } else {
                                        data.points.append(nextPoint);
                                    }
                                } catch (Exception e) {
                                    // In reset mode a bad point aborts the whole read; otherwise
                                    // it is logged and skipped.
                                    if (reset) {
                                        throw e;
                                    }

                                    Log2.printError(StringTable.TEXT_POINT_ERROR, e);
                                }
                            }
                        }
                }
            }
        }

        // With at least two points, any pending finish runs. On a reset load whose counter passed
        // 1, first and last times decide segmentation; a non-reset load gets a closing profile
        // point.
        if (data.points.size() > 1) {
            if (finishPending) {
                finishPending = false;
                data.finish();
            }

            TrackPoint firstPoint = data.points.first();
            TrackPoint lastPoint = data.points.last();
            if (reset && loadCount > 1 && data.points.size() > 0) {
                segmented = !segmented ? sameSegment(firstPoint, lastPoint) : segmented;
            }

            if (!reset) {
                data.lines.append(new ProfilePoint(stats.totalDistance, lastPoint.getAltitude()));
            }
        } else if (reset && nextPoint != null && !nextPoint.equals(loadPoint)) {
            data.points.append(nextPoint);
            data.start.extendMin(nextPoint);
            data.end.extendMax(nextPoint);
        }

        if (isWarmup) {
            TrackTools.updateStats(this);
        }

        // A negative ascent is clamped to 0, and interpolation is skipped in that case.
        if (stats.ascent < 0.0F) {
            stats.ascent = 0.0F;
        } else {
            TrackTools.interpolatePoints(this, isWarmup);
        }

        // nextPoint differs from loadPoint when the last parsed point was not the last one
        // processed. It is projected, added when it is a start or end point, and gets the total
        // distance as an int in altitude2.
        if (nextPoint != null && nextPoint != loadPoint) {
            refreshPoint(nextPoint);
            if (!nextPoint.isNotStartEnd()) {
                data.points.append(nextPoint);
            }

            nextPoint.altitude2 = (int)stats.totalDistance;
        }

        if (projection != null) {
            refreshPoint(data.start);
            refreshPoint(data.end);
        }

        // Marks everything read as already saved for incremental writes.
        savedCount = getPointCount();
        savedWaypointCount = data.pausedPoints.size();
    }

    public TrackPoint getFirstPoint() {
        return data.points.first();
    }

    public TrackPoint getLastPoint() {
        return data.points.last();
    }

    public String getOriginalName() {
        return originalName;
    }

    public MapView getProjection() {
        return projection;
    }

    public ElevationSource getSensorSource() {
        return sensorData;
    }

    /**
     * Switches between the original file and a ".mirror" copy. When no mirror exists yet, the data
     * is finished, interpolated and saved under the mirror name. When mirrored, the mirror file is
     * deleted only if the original can be found; otherwise the track stays mirrored.
     */
    public void relocate() {
        if (!mirrored) {
            String extension = FileOperation.extension(name);
            String mirrorPath = TrackTools.toMirrorPath(name, true);
            String existing = FileOperation.findMatch(mirrorPath);
            if (existing == null) {
                data.finish();
                TrackTools.interpolatePoints(this, true);
                name = mirrorPath + extension;
                this.save(4);
            } else {
                name = existing;
            }

            mirrored = true;
        } else {
            String restored = TrackTools.stripMirror(name);
            restored = FileOperation.findMatch(restored);
            if (restored != null) {
                FileOperation.delete(name);
                name = restored;
                mirrored = false;
            }
        }

    }

    public String getName() {
        return name;
    }

    public void startPause() {
        pauseStart = System.currentTimeMillis();
    }

    public int getMatchIndex() {
        return matchIndex;
    }

    /**
     * On the first call duration becomes the creation time in seconds minus the last point's time,
     * or 0 with no points. Each call then adds the paused span. Example: paused at 100000 ms and
     * resumed at 160000 ms adds 60.
     */
    public void resume() {
        if (duration < 0L) {
            if (data.points.size() > 0) {
                TrackPoint last = data.points.last();
                duration = createdTime / 1000L - last.time;
            } else {
                duration = 0L;
            }
        }

        if (pauseStart > 0L) {
            duration += (System.currentTimeMillis() - pauseStart) / 1000L;
        }

        stopped = true;
        pauseStart = 0L;
    }

    /**
     * Prefers a trend base position from the nearby samples. Only when there is none does it
     * project onto the nearest point of getPointList and record that index in matchIndex.
     */
    public Coordinate snapTo(Coordinate position) {
        TrendSet trend = TrackMath.computeTrend(position, findSamples(position));
        if (trend != null) {
            return trend.getBase().getPosition();
        } else {
            int[] index = new int[1];
            Coordinate located = TrackTools.nearestProjection(position, getPointList(), index);
            matchIndex = index[0];
            return located;
        }
    }

    public void clearStopped() {
        stopped = false;
    }

    /**
     * Returns null when the nearest-track cache finds nothing for this position.
     */
    public TrendTracker getSegmentInfo(Coordinate position) {
        TrendSet set = eventHandler.nearestPosition(position, IdSequence.first);
        return set != null ? set.getBase() : null;
    }

    /**
     * Returns the directory including its trailing '/', or "" when there is no name or no slash.
     */
    public String getDirectoryPath() {
        if (name == null) {
            return "";
        } else {
            int lastSlash = name.lastIndexOf(47);
            return lastSlash == -1 ? "" : name.substring(0, lastSlash + 1);
        }
    }

    /**
     * Waypoints plus points, where points include finalPoint.
     */
    public final int getSize() {
        return getWaypointCount() + getPointCount();
    }

    /**
     * Must pair with beginAccess; both do nothing unless autoSaveEnabled, so the flag must not
     * change between the two calls.
     */
    public void releaseAccess() {
        if (autoSaveEnabled) {
            cache.release(this);
        } 
    }

    /**
     * Overlay markers come first. When TrackTools.hasDocument is false, waypoints follow if they
     * are a special category, categories is null or it contains their id. Loaded is set only for
     * tracks that are neither frozen nor autoSaveEnabled.
     */
    public void addFilteredItems(PoiSet result, PointFilter test, ObjectList<Integer> categories) {
        addOverlayItems(result, test);
        if (TrackTools.hasDocument(this)) {
        } else {
            ObjectList<TrackPoint> nodes = getSampleStore();

            for (TrackPoint node : nodes) {
                Poi poi = TrackWaypoint.getOrCreate(this, node);
                if (poi != null && (poi.isSpecialCategory() || categories == null || categories.contains(poi.getCategoryId()))) {
                    poi.setLoaded(!frozen && !autoSaveEnabled);
                    result.add(poi);
                }
            }
        }
    }

    public void addItems(PoiSet result, ObjectList<Integer> categories) {
        addFilteredItems(result, PointFilter.ENABLED, categories);
    }

    /**
     * Dropping the spatial index makes findSamples fall back to an unindexed list until loadFile
     * builds a new one.
     */
    public void resetState(boolean flag) {
        data.reset(flag);
        data.segmentCount = 0;
        data.cache = null;
    }

    /**
     * getPoint may return finalPoint here, because getPointCount counts it. Returns null for an
     * empty track.
     */
    public String getEndDate() {
        if (getPointCount() > 0) {
            long time = getPoint(getPointCount() - 1).getTimeMillis();
            return DateUtils.formatGermanDateTime(new Date(time));
        } else {
            return null;
        }
    }

    public void save(int renderMode) {
        saveWithFormat(renderMode, false);
    }

    /**
     * Cached after the first call, and setName does not clear it. The result is the text between
     * the last '/' (47) and the first '#' (35), or the last '.' (46) when there is no '#'.
     * Example: "dir/run#2.trk" gives "run". Without a slash, or a marker after it, the whole name
     * is used.
     */
    public String getShortName() {
        if (shortName == null) {
            if (name == null) {
                return "";
            }

            int lastSlash = name.lastIndexOf(47);
            int period = name.indexOf(35);
            if (period == -1) {
                period = name.lastIndexOf(46);
            }

            if (lastSlash != -1 && period > lastSlash) {
                shortName = name.substring(lastSlash + 1, period);
            } else {
                shortName = name;
            }
        }

        return shortName;
    }

    /**
     * Names containing ".pk" throw; an empty track deletes its file instead of writing it. GPX
     * names go to GpxWriter; other names are written in full through writeTrack. Only the text
     * path recomputes derived data and renames afterwards.
     */
    @SneakyThrows
    public void saveWithFormat(int mode, final boolean append) {
        boolean isGpx = name.toLowerCase().endsWith(".gpx");
        this.renderMode = mode;

        if (name.indexOf(".pk") != -1) {
            throw new Exception("Touren sind nicht speicherbar!");
        }
        if (getSize() < 1) {
            FileOperation.delete(name);
        } else {
            if (isGpx) {
                new GpxWriter().save(this);
            } else {
                new FileOperation(name, 3) {
                    @Override
                    protected void process(InputStream in, OutputStream out, Object relation) {
                        Track.this.writeTrack(out, Track.this.renderMode, 0, append, this.mode);
                    }
                }.execute();
                if (!autoSave) {
                    this.recomputeSegments(false);
                    if (!detached) {
                        TrackTools.renameWithStats(this, true);
                    }
                }
            }
        }
    }

    public String getStartDate() {
        if (getPointCount() > 0) {
            long time = getPoint(0).getTimeMillis();
            return DateUtils.formatGermanDateTime(new Date(time));
        } else {
            return null;
        }
    }

    public PropertyMap2 getAttributes() {
        return data.painter;
    }

    public void scheduleSaveNow() {
        scheduleSave(0);
    }

    public long getDuration() {
        return duration;
    }

    public long getPauseStart() {
        return pauseStart;
    }

    /**
     * Only one save runs at a time, because listening is cleared here. It is restored in finish
     * once the write has completed.
     */
    public void saveAsync(final Runnable onComplete) {
        if (getSize() > 0 && listening) {
            listening = false;
            // Stamps the last point with the current time in seconds before writing.
            if (data.points.size() > 0) {
                data.points.last().time = System.currentTimeMillis() / 1000L;
            }

            final Track track = this;
            TaskExecutor.executeOn(new FileOperation(name, 3) {
                @Override
                public void finish() {
                    // Recomputes and renames only when total distance is still zero and autoSave
                    // is off.
                    if (track.stats.totalDistance == 0.0F) {
                        if (!Track.this.autoSave) {
                            try {
                                Track.this.recomputeSegments(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!Track.this.detached) {
                                TrackTools.renameWithStats(track, true);
                            }
                        }

                    }

                    // The save gate reopens before onComplete runs. When the track is empty or a
                    // save is already running, nothing is scheduled and onComplete is never
                    // called.
                    Track.this.listening = true;
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }

                @Override
                protected void process(InputStream in, OutputStream out, Object relation) {
                    Track.this.writeTrack(out, Track.this.renderMode, 0, false, this.mode);
                }
            }
            , ElementId.SAVE_THREAD_ALT);
        }
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * null removes the entry, so getActivityType returns null afterwards.
     */
    public void setActivityType(ActivityType type) {
        if (type == null) {
            data.painter.remove("activityType");
        } else {
            data.painter.put("activityType", type.getId());
        }
    }

    /**
     * Returns the thinned copy built by setProjection unless the track is frozen or no copy
     * exists.
     */
    public ObjectList<TrackPoint> getPointList() {
        return !frozen && data.lastPoints != null ? data.lastPoints : data.points;
    }

    public void setMatchIndex(boolean value, int index) {
        matchIndex = index;
    }

    @Override
    public void onTick(long pos, int data) {
        // Only the int value is kept; the position argument is dropped by Fix.
        pendingFix = new Fix(data, pos);
    }

    public TrackPoint getStartPoint() {
        return data.start;
    }

    public void setHighlight(TrackPoint selected) {
        highlight = selected;
    }

    @Override
    public ChunkedList<TrackPoint> findSamples(Coordinate position) {
        if (!frozen && data.extraCache != null) {
            return new ChunkedList<>(data.lastPoints, data.extraCache.findNearby(position.getLatitude(), position.getLongitude(), null), false);
        } else {
            return data.cache != null ? new ChunkedList<>(data.points, data.cache.findNearby(position.getLatitude(), position.getLongitude(), null), false) : new ChunkedList<>(data.points, null, false);
        }
    }

    public TrackPoint getPoint(int i) {
        try {
            beginAccess();
            // Any index at or past the list size returns finalPoint when one is set. Example: 10
            // points plus finalPoint give a count of 11 and getPoint(10) returns finalPoint.
            // Without finalPoint the error names the index and the last valid one.
            if (i >= data.points.size()) {
                if (finalPoint == null) {
                    throw new IllegalArgumentException(TextUtils2.substitute(StringTable.POINT_INDEX_ERROR, new String[]{"" + i, "" + (getPointCount() - 1)}));
                } else {
                    return finalPoint;
                }
            } else {
                return data.points.elementAt(i);
            }
        } finally {
            releaseAccess();
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public ObjectList<TrackPoint> getSampleStore() {
        return data.pausedPoints;
    }

    /**
     * finalPoint counts as one extra point after the list.
     */
    public final int getPointCount() {
        return finalPoint != null ? data.points.size() + 1 : data.points.size();
    }

    /**
     * Returns false only for a null projection. A changed projection projects every point,
     * waypoint, finalPoint and both bounds again, except on the reload path.
     */
    public synchronized boolean setProjection(MapView projection) {
        if (projection == null) {
            return false;
        } else {
            MapView old = this.projection;
            this.projection = projection;
            if (projection != old && data.points != null) {
                int i;
                if (!autoSaveEnabled) {
                    double scale = projection.getScale();
                    // A scale at or above the running minimum builds a thinned copy. When the
                    // simplified flag is set and the list has more than 300 points,
                    // removeCollinearPoint runs after each append. A new index is then built over
                    // the copy.
                    if (old != null && !(scale < minSpeedDistance)) {
                        int count = data.points.size();

                        Object[] nodes = data.points.items();
                        data.lastPoints = new ObjectList<TrackPoint>();

                        for (i = 0; i < count; ++i) {
                            TrackPoint node = (TrackPoint) nodes[i];
                            refreshPoint(node);
                            if (node != null) {
                                data.lastPoints.append(node);
                                if (simplified && count > 300 ) {
                                    TrackTools.removeCollinearPoint(data.lastPoints);
                                }
                            }
                        }

                        data.extraCache = new SegmentIndex(data.lastPoints);
                    } else {
                        // A smaller scale, or the first projection, drops the copy and reloads
                        // from file; when reload succeeds the method returns before the refreshes
                        // below.
                        minSpeedDistance = scale;
                        data.lastPoints = null;
                        data.extraCache = null;
                        if (reload(false)) {
                            return true;
                        }
                    }
                } else {
                    // With autoSaveEnabled no thinned copy is built; each point is only projected
                    // again.
                    i = data.points.size();
                    Object[] nodes = data.points.items();

                    for (int j = 0; j < i; ++j) {
                        refreshPoint((TrackPoint)nodes[j]);
                    }
                }

                i = data.pausedPoints.size();
                Object[] points = data.pausedPoints.items();

                for (int j = 0; j < i; ++j) {
                    refreshPoint((TrackPoint) points[j]);
                }

                if (finalPoint != null) {
                    refreshPoint(finalPoint);
                }

                refreshPoint(data.start);
                refreshPoint(data.end);
                return true;
            } else {
                return true;
            }
        }
    }

    @Override
    public NearestTrackCache getNearestCache() {
        return eventHandler;
    }

    public ObjectList<TrackPoint> getPoints() {
        return data.points;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    @Override
    public void onError(int kind, String message) {
    }

    /**
     * Returns null for an index past the end rather than throwing.
     */
    public TrackPoint getWaypoint(int i) {
        return data.pausedPoints != null && data.pausedPoints.size() > i ? data.pausedPoints.elementAt(i) : null;
    }

    public void setSimplified(boolean simplified) {
        this.simplified = simplified;
    }

    public int getWaypointCount() {
        return data.pausedPoints != null ? data.pausedPoints.size() : 0;
    }

    public void setSensorSource(ElevationSource source) {
        sensorData = source;
    }

    /**
     * True once a warm-up readText has set both bound placeholders.
     */
    public boolean hasSegmentBounds() {
        return firstPoint != null && lastPoint != null;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    /**
     * Returns true when any item gathered by addItems carries the waypointFlag category id.
     */
    public boolean hasHeartRateData() {
        PoiSet items = new PoiSet();
        addItems(items, null);
        ObjectList<Poi> pois = items.getPois();

        for (int i = 0; i < pois.size(); ++i) {
            if (pois.elementAt(i).getCategoryId() == PoiCategoryRegistry.getInstance().waypointFlag.getId()) {
                return true;
            }
        }

        return false;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * lastIndexOf finds the last occurrence when the same point appears more than once.
     */
    public int indexOfPoint(TrackPoint point) {
        try {
            beginAccess();
            return data.points.lastIndexOf(point);
        } finally {
            releaseAccess();
        }
    }

    public boolean isSaveAllowed() {
        return config.isErrorSpeed();
    }

    /**
     * Unlike addPoint this neither widens bounds nor trims to maxPoints nor adds segment markers;
     * it only inserts and projects.
     */
    public void insertPoint(TrackPoint point, int index) {
        try {
            beginAccess();
            data.points.insertAt(point, index);
            refreshPoint(point);
        } finally {
            releaseAccess();
        }
    }

    /**
     * Does nothing on an empty track. With flush, finalPoint is first added as a real point
     * without autosave, the next point gets a segment marker and lastPosition is cleared. Without
     * flush, the next ten nearby points may continue the segment.
     */
    public void startNewSegment(boolean flush) {
        if (data.points.size() > 0) {
            if (flush) {
                if (finalPoint != null) {
                    this.addPoint(finalPoint, null, false, false);
                }

                newSegmentPending = true;
                lastPosition = null;
            } else {
                segmentCountdown = 10;
            }
        }
    }

    /**
     * The cache lock is taken only while autoSaveEnabled is set. Callers pair this with
     * releaseAccess in finally.
     */
    public void beginAccess() {
        if (autoSaveEnabled) {
            cache.acquire(this);
        } 
    }

    /**
     * A TrackWaypoint stores its own state first; every POI is then added as a converted waypoint
     * point.
     */
    public void addWaypoint(Poi poi) {
        if (poi instanceof TrackWaypoint) {
            ((TrackWaypoint)poi).saveToStore();
        }

        getSampleStore().append(fixToPoint(poi));
    }

    /**
     * Ignores finalPoint, so a track holding only a final point counts as empty.
     */
    public boolean isEmpty() {
        return data.points.isEmpty() && data.pausedPoints.isEmpty();
    }

    /**
     * Skips the bounds, lock, trimming and segment handling that addPoint applies.
     */
    public TrackPoint appendPoint(TrackPoint point) {
        applyFixMarker(point);
        return data.processPoint(point, false);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The third argument becomes addPoint's end flag, which runs speed-outlier filtering unless
     * segment handling cleared it.
     */
    public TrackPoint addFix(Coordinate position, String kind, boolean newSegment) {
        return addPoint(position, kind, newSegment, true);
    }

    /**
     * Times are compared in seconds. Example: 1000 and 1500 differ by 500 and match; 1000 and 1600
     * differ by exactly 600 and do not.
     */
    public boolean sameSegment(TrackPoint a, TrackPoint b) {
        return Math.abs(a.time - b.time) < 600L;
    }

    public void appendFix(Coordinate position) {
        addFix(position, null, false);
    }

    /**
     * Any ".pk" in the name counts; saveWithFormat refuses such names.
     */
    public boolean isBinaryFile() {
        return name != null && name.indexOf(".pk") != -1;
    }

    public void appendFixNamed(Coordinate position, String kind) {
        addFix(position, kind, false);
    }

    public void addPointRaw(TrackPoint point) {
        try {
            beginAccess();
            data.points.append(point);
            refreshPoint(point);
        } finally {
            releaseAccess();
        }
    }

    /**
     * A null source is ignored; otherwise the recorder's points are handed to it.
     */
    public void attachSensor(ElevationSource source) {
        if (source != null) {
            setSensorSource(source);
            if (data != null && source != null) {
                data.addPointsTo(source);
            }
        }
    }

    public boolean hasReadFailed() {
        return readFailed;
    }

    /**
     * Samples only the middle point. Example: 7 points check index 3. It is true when that point's
     * getAltitude is above 0.1.
     */
    public boolean hasSpeed() {
        int count = getPointCount();
        if (count > 0) {
            TrackPoint node = getPoint(count / 2);
            float speed = node.getAltitude();
            return speed != -1.0F && speed > 0.1F;
        } else {
            return false;
        }
    }

    public boolean isPaused() {
        return pauseStart > 0L;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void removePoint(TrackPoint point) {
        try {
            beginAccess();
            // Clears the selection, since the removed point may be the selected one.
            data.selectedIndex = -1;
            data.points.removeItem(point);
        } finally {
            releaseAccess();
        }
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * True only for one point and no waypoint, one of each, or no point and one waypoint;
     * finalPoint is ignored.
     */
    public boolean hasFewPoints() {
        int size = data.points.size();
        int waypoints = data.pausedPoints.size();
        return size == 1 && waypoints == 0 || size == 1 && waypoints == 1 || size == 0 && waypoints == 1;
    }

    /**
     * Projects the point with the current projection, reusing the segmentBounds scratch array.
     * Every mutator here calls it after changing a point.
     */
    public void refreshPoint(TrackPoint point) {
        TrackTools.applyResult(point, projection, segmentBounds);
    }

    public boolean hasMaxPoints() {
        return maxPoints > 0;
    }

    public void setFinishPending(boolean flag) {
        finishPending = flag;
    }

    /**
     * saxMode is passed as loadFile's add flag, which becomes readText's append flag. A caught
     * SAXException retries with check set, so loadGpx sanitizes the bytes before parsing.
     */
    public void load(String path, boolean replace, TrackMarker marker, boolean saxMode) {
        try {
            if (false) {
                throw new SAXException();
            } else {
                loadFile(path, replace, marker, false, saxMode);
            }
        } catch (SAXException e) {
            loadFile(path, replace, marker, true, saxMode);
        }
    }

    /**
     * The format from config picks the reader: string format uses readText with isTableOutput as
     * the reset flag, GPX uses loadGpx with byte sanitizing, and anything else uses the binary
     * reader. The name stays null.
     */
    public Track(QueryOptions config, InputStream in) throws IOException, MessageException {
        this(config, (String)null);
        if (config.getFormat() == ExportFormat.FORMAT_STRING) {
            readText(in, config.isTableOutput(), null, false);
        } else if (config.getFormat() == ExportFormat.FORMAT_GPX) {
            loadGpx(in, true);
        } else {
            readBinary(in);
        }
    }

    @Override
    public void onStateChanged(Named named, boolean deleted) {

    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Holds the int delivered by onTick until applyFixMarker copies it into a point.
     */
    private class Fix {
        public int index;

        public Fix(int value, long ignored) {
            index = value;
        }
    }
}
