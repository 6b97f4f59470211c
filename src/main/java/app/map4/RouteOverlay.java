/*
 * A track overlay that matches the current position against the loaded track, keeps the start, end
 * and selected point indices and the map marker up to date, and turns key and touch input into
 * waypoint steps or into opening a waypoint's document. setAnchor does the matching, and
 * reapplyAnchor re-runs it after zoom changes and map steps. handleCommand dispatches action
 * codes, and isHit turns a tap or swipe into those codes. The track's frozen flag, set by
 * setTrackActive, decides whether directions pan the map or step waypoints. The error-distance
 * setting, read in log, gives the squared off-track threshold.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import app.geo.Coordinate;
import app.track.IdSequence;
import app.track.Track;
import app.track.TrackPoint;
import app.route.trend.TrackMath;
import app.route.trend.TrendSet;
import app.route.trend.TrendTracker;
import app.util.FinishableRunnable;
import app.util.IntRange;
import app.util.Logger;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.ObjectList;
import app.util.OptionSpec;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;
import app.core.PropertyManager;
import app.location2.HeadingTracker;
import app.sound2.SoundManager;
import tour.search.TourTypes;
import app.tour2.TourInfo;
import app.map2.MapPanel;
import fendelor.apps.common.AppContext;

public abstract class RouteOverlay extends MapTrackLayer implements FinishableRunnable, Logger {

	/**
	 * Set from hasFewPoints in setTrack and setEnabled, or when a track with at most one point is
	 * activated. While set, directions pan the map instead of stepping waypoints.
	 */
	private boolean followMode;

	/**
	 * Position stored by pointerReleased; isHit measures the tap or swipe from here.
	 */
	private int downX;

	private int downY;

	/**
	 * Square of the error-distance setting, compared in setAnchor with the density-scaled squared
	 * distance between the marker and the given screen point.
	 */
	private int thresholdSq;

	public int heading;

	/**
	 * 1 while a frozen track draws its traveled part. setAnchor resets it to 0 whenever the track
	 * is not frozen.
	 */
	private int nextStep;

	private int startIndex;

	private int endIndex;

	/**
	 * True while run animates to the selected node; handleCommand skips waypoint steps meanwhile.
	 */
	private boolean running;

	/**
	 * Squared per-axis movement below which isHit treats the input as a tap.
	 */
	private int slopSq;

	public int zoom;

	private int tapRadiusSq;

	public RouteOverlay(MapDataSource model, MapPanel component, int[] anchor) {
		super(model, component, anchor);
		this.slopSq = this.orientation * this.orientation;
		this.zoom = -1;
		IntRange distanceRange = IntRange.create(0, 1000, 50);
		distanceRange.withSuffix("m");
		// The overlay itself is the option's callback object. The direct log call that follows
		// sets thresholdSq from the stored value at construction.
		PropertyManager.getInstance().putWithCallback("trk.error_distance", "100", new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.maxErrorDistanceHint, StringTable.distanceAlarmHint, distanceRange, this));
		log("trk.error_distance");
		IntRange speedRange = IntRange.create(0, 200, 5);
		speedRange.withSuffix("m/s");
		PropertyManager.getInstance().putWithCallback("trk.error_speed", "100", new OptionSpec(MeasureType.NUMBER, 3, 2, StringTable.maxSpeedTrackRecord, StringTable.trackSpeedLimitHint, speedRange, this));
		this.tapRadiusSq = MapComponent.screenHeight / 16;
		this.tapRadiusSq *= this.tapRadiusSq;
	}

	/**
	 * Returns 0.0 when TrackMath throws, so the failure reaches the caller only as a zero index.
	 */
	private static double calcEndIndex(double Si, ObjectList<TrackPoint> pt, int dc) {
		double iEnd = 0.0D;
		try {
			iEnd = TrackMath.distanceIndex(Si, pt, dc);
		} catch (Exception e) {
			Logger2.logErrorDetail("calcEndIndexPreTrackPathPixelNoThrow '" + e.getMessage() + "'", e);
		}

		return iEnd;

	}

	/**
	 * Decides which sequence nearestPosition searches in setAnchor.
	 */
	private boolean hasActiveOverlay() {
		return AppContext.getApp().getMapView() != null && AppContext.getApp().getMapView().isActive();
	}

	/**
	 * Runs under the overlay lock. Returns false when there is no enabled track, the track is
	 * empty, or no start marker is wanted (screen coordinates of -1, keepSelection set, or a
	 * segment break at either end point). An exception is only logged, and the method then returns
	 * true.
	 */
	private boolean setAnchor(int mx, int my, int screenX, int screenY) {
		int SC;

		synchronized (this) {
			try {
				// Cleared first, so every early return leaves no marker.
				this.mapView.clearMarker();
				if (this.trackModel == null || !isEnabled()) {
					return false;
				}
				this.hasStartMarker = (screenX != -1 && screenY != -1 && !this.keepSelection);
				// nextStep survives only while the track is frozen, so drawTraveled can be true
				// only for a frozen track.
				if (this.trackModel.frozen) {
					this.pathBuffer.reset();
				} else {
					this.nextStep = 0;
				}

				ObjectList<TrackPoint> pt = this.trackModel.getPointList();

				this.pathNodes = pt;
				this.projectedPoint[0] = 0;
				this.projectedPoint[1] = pt.size() - 1;
				this.startIndex = this.selectedIndex;
				// endIndex is the next point unless that reaches the last index: with 10 points
				// (last index 9), selected 8 keeps endIndex at 8.
				this.endIndex = (this.selectedIndex + 1 < this.projectedPoint[1]) ? (this.selectedIndex + 1) : this.selectedIndex;
				// Checked after projectedPoint[1] is set, so an empty list leaves it at -1.
				if (pt.size() == 0) {
					return false;
				}
				boolean atEnd = (this.screen.getData() != null) ? this.screen.getData().getRoutingActive() : false;

				boolean drawTraveled = (this.nextStep == 1);
				this.showMarker = !drawTraveled;
				if (this.hasStartMarker) {
					screenX++;
					screenY++;
					// With routing active, the start moves to the last point.
					if (atEnd) {
						this.startIndex = this.projectedPoint[1];
					}
					this.selectedIndex = this.startIndex;
				}
				Coordinate currentPos = this.mapView.getPositionPoint();
				if (currentPos != null) {
					if (drawTraveled) {
						TrendTracker curPosI = this.trackModel.getSegmentInfo(currentPos);
						if (curPosI != null) {
							MapComponent.screenInfo.transform(curPosI.getPosition(), this.markerPoint);
							// Si is a fractional point index. Si 3.4 gives start 3 and end 4,
							// while Si at or below 0.01 keeps the end on point 0, and the end is
							// capped at the last index.
							double Si = curPosI.getIndex();
							int ui = (int) Si;
							ui = (ui >= pt.size()) ? (pt.size() - 1) : ui;
							this.selectedIndex = ui;
							if (!atEnd) {
								this.startIndex = ui;
								this.endIndex = (Si <= 0.009999999776482582D) ? ui : (ui + 1);
								if (this.endIndex > this.projectedPoint[1]) {
									this.endIndex = this.projectedPoint[1];
								}
							} else {
								this.endIndex = this.startIndex = this.projectedPoint[1];
							}
						}
					} else {
						IdSequence sIdx = hasActiveOverlay() ? IdSequence.first : IdSequence.second;
						// showAll skips nearest-position matching and falls through to the plain
						// segment lookup.
						TrendSet ti = this.showAll ? null : this.trackModel.eventHandler.nearestPosition(currentPos, sIdx);
						if (ti != null) {
							this.highlightRed = ti.isReliable();
							// A reliable match takes the lower tracker and sets highlightRed,
							// which also widens the stroke. Otherwise the upper tracker is used.
							TrendTracker curPosI = ti.isReliable() ? ti.getLower() : ti.getUpper();
							if (curPosI.getPosition() != null) {
								MapComponent.screenInfo.transform(curPosI.getPosition(), this.markerPoint);
								double Si = curPosI.getIndex();
								this.preStart = Si;
								// The point after Si, clamped to the last index: Si 4.6 gives 5,
								// and the selected index then becomes 4 with highlightRed set, or
								// 5 without it.
								this.highlightIndex = (int) Si + 1;
								if (this.highlightIndex >= pt.size()) {
									this.highlightIndex = pt.size() - 1;
								}
								// SC is 120 divided by the scale factor (integer division), then
								// passed through MIDlet.scaleInt, and is the distance argument to
								// calcEndIndex.
								SC = 120 / this.zoomLevel;
								SC = MIDlet.scaleInt(SC);
								this.preEnd = calcEndIndex(Si, pt, SC);
								this.selectedIndex = this.highlightRed ? ((this.highlightIndex > 0) ? (this.highlightIndex - 1) : 0) : this.highlightIndex;
								this.wideStroke = this.highlightRed;
								int headingS = curPosI.getSegment();
								HeadingTracker.identity(headingS);
								// reversed travel direction turns the marker around
								this.heading = this.highlightRed ? ((headingS + 180) % 360) : headingS;
								this.markerPoint[2] = this.heading;
								this.trackModel.setMatchIndex(this.highlightRed, this.selectedIndex);
							}
						} else {
							TrendTracker curPosI = this.trackModel.getSegmentInfo(currentPos);
							if (curPosI != null) {
								MapComponent.screenInfo.transform(curPosI.getPosition(), this.markerPoint);
								int ui = (int) curPosI.getIndex();
								this.selectedIndex = (ui >= pt.size()) ? (pt.size() - 1) : ui;
							}
							// Without a nearest-position match, the look-ahead range is cleared.
							this.preEnd = 0.0D;
							this.preStart = 0.0D;
						}
					}
				}
				// -1 here means no marker position, as set by clearAnchor.
				if (this.markerPoint[0] != -1) {
					this.markerPoint[0] = this.markerPoint[0] - mx;
					this.markerPoint[1] = this.markerPoint[1] - my;
					int currentX = screenX - MapComponent.getViewX();
					int currentY = screenY - MapComponent.getViewY();
					// Density squared scales the squared pixel distance before it is compared with
					// the threshold.
					double scale = (MapComponent.density * MapComponent.density);
					int dist2 = MapTrackLayer.squaredDistance(this.markerPoint[0], this.markerPoint[1], currentX, currentY);
					double distance2 = dist2;
					distance2 *= scale;
					// leaving the track switches to the whole-track view, coming back switches back
					if (!this.showAll && distance2 > this.thresholdSq) {
						this.showAll = true;
						// The alert plays only for a scaled distance under 1,000,000, with heading
						// tracking enabled and zoom above 2.
						if (distance2 < 1000000.0D && HeadingTracker.isEnabled() && this.zoom > 2) {
							SoundManager.instance.urgentSound.play();
						}
					} else if (this.showAll && distance2 < (this.thresholdSq / 2)) {
						this.showAll = false;
					}

				}
				TrackPoint traveledStart = pt.elementAt(this.startIndex);
				TrackPoint traveledEnd = pt.elementAt(this.endIndex);

				// A segment break at either end point drops the start marker, so the anchor is
				// cleared below.
				if ((traveledStart != null && traveledStart.isNewSegment()) || (traveledEnd != null && traveledEnd.isNewSegment())) {
					this.hasStartMarker = false;
				}
				// The marker spans the start and end points only when showAll is set or the
				// traveled part is drawn. A kept selection without traveled drawing clears it.
				if (isAnchored2() && !drawTraveled) {
					this.mapView.clearMarker();
				} else if (traveledStart != null && (this.showAll || (drawTraveled && pt.size() > 0))) {
					this.mapView.setMarker(traveledStart.screenX, traveledStart.screenY, true, isAutoFollow(), traveledEnd.screenX, traveledEnd.screenY);
				} else {
					this.mapView.clearMarker();
				}
				if (!this.hasStartMarker) {
					clearAnchor();
					return false;
				}
			} catch (Exception e) {
				Logger2.logErrorDetail("TrackPane.setAnchor '" + e.getMessage() + "'", e);
			}

			return true;
		}
	}

	@Override
	public synchronized boolean setTrack(Track w) {
		// For the same track only the path layer is reset, and the indices are kept.
		if (w == this.trackModel) {
			if (this.pathLayer != null) {
				this.pathLayer.reset();
			}
			return true;
		}
		super.setTrack(w);
		this.selectedIndex = 0;
		this.nextIndex = 0;
		if (this.trackModel != null) {
			// A null track returns false after the base class has already taken it.
			this.followMode = this.trackModel.hasFewPoints();
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void reapplyAnchor() {
		setAnchor(MapComponent.getViewX(), MapComponent.getViewY(), this.mapView.getCenterX(), this.mapView.getCenterY());
	}

	@Override
	public void log(String id) {
		if ("trk.error_distance".equals(id)) {
			int maxDistanceErrorFactor = PropertyManager.getInstance().getInt(id);
			// Values from 1 to 29 are raised to 30, and 0 is kept. A setting of 100 gives
			// thresholdSq 10000.
			if (maxDistanceErrorFactor < 30 && maxDistanceErrorFactor > 0) {
				maxDistanceErrorFactor = 30;
			}
			this.thresholdSq = maxDistanceErrorFactor * maxDistanceErrorFactor;
		}
	}

	public synchronized void clearAnchor() {
		this.markerPoint[0] = -1;
		this.markerPoint[1] = -1;
	}

	@Override
	public boolean handleDrag(int dx, int dy) {
		// Without a track the drag goes straight to the map view.
		if (this.trackModel != null && !this.trackModel.frozen && !this.followMode) {
			// A non-frozen track outside follow mode leaves the drag unhandled.
			return false;
		}
		// While frozen, the marker is redrawn between the start and end points before the map view
		// takes the drag. A startIndex past the point count skips the redraw.
		if (this.trackModel != null && this.trackModel.frozen) {
			int pointCount = this.trackModel.getPointCount();
			if (this.startIndex < pointCount) {
				TrackPoint lastPoint = this.trackModel.getPoint(this.startIndex);
				TrackPoint point2 = this.trackModel.getPoint(this.endIndex);
				this.mapView.setMarker(lastPoint.screenX, lastPoint.screenY, true, true, point2.screenX, point2.screenY);
			}
		}
		return this.mapView.handleDrag(dx, dy);
	}

	public void reset() {
		setTrackActive(false);
		clearAnchor();
		setSelectedIndex(0);
	}

	@Override
	public boolean setAnchor(int x, int y) {
		return setAnchor(x, y, -1, -1);
	}

	/**
	 * Wraps around: stepping past the last point goes to 0, and stepping before 0 goes to the last
	 * point, with startIndex following.
	 */
	protected int advanceIndex(int v) {
		this.selectedIndex += v;
		if (v > 0 && this.selectedIndex >= this.trackModel.getPointCount()) {
			this.selectedIndex = 0;
			this.startIndex = 0;
		}
		if (v < 0 && this.selectedIndex < 0) {
			this.selectedIndex = this.trackModel.getPointCount() - 1;
			this.startIndex = this.selectedIndex;
		}
		return this.selectedIndex;
	}

	public boolean isAutoFollow() {
		return (this.trackModel != null) ? this.trackModel.frozen : false;
	}

	public boolean isAnchored2() {
		return this.keepSelection;
	}

	@Override
	public void setZoomLevel(int ZoomLevel) {
		super.setZoomLevel(ZoomLevel);
		// Screen positions change with zoom, so the anchor and marker are recomputed.
		reapplyAnchor();
	}

	/**
	 * Action 8 selects, and 1, 2, 5 and 6 are directions. Returns -1 when the input is consumed
	 * and 0 otherwise. In frozen or follow mode, directions pan the map; action 8 is consumed only
	 * when the track is frozen. Otherwise 1 and 2 step back and 5 and 6 step forward unless an
	 * animation is running, and 8 opens the waypoint document. Repeat values -6 and -7 are not
	 * consumed in that case.
	 */
	public int handleCommand(int action, int repeated) {
		if (this.trackModel == null) {
			return 0;
		}
		if (this.trackModel.frozen || this.followMode) {
			if (action == 8) {
				if (this.trackModel.frozen) {
					// Selecting while the track is edited latches nextStep to 1, which makes
					// setAnchor draw the traveled part.
					if (this.nextStep == 0) {
						this.nextStep = 1;
					}
					onEndOfTrack();
					return -1;
				}
			} else if (action == 2 || action == 5 || action == 6 || action == 1) {
				this.mapView.moveByStep(action, repeated);
				reapplyAnchor();
				return -1;
			}
		} else if (repeated != -6 && repeated != -7) {
			if (action == 1 || action == 2) {
				if (!this.running) {
					previousWaypoint();
					setCurrentLocation(true);
				}
			} else if (action == 5 || action == 6) {
				if (!this.running) {
					nextWaypoint();
					setCurrentLocation(true);
				}
			} else if (action == 8) {
				return openSelectedLink();
			}
			return -1;
		}

		return 0;
	}

	/**
	 * Scans forward from the point after the selection for one with fields. advanceIndex wraps
	 * past the end to 0, but the scan does not wrap a second time. If nothing is found, the old
	 * selection is restored: with 5 points and selection 4, it scans 0 to 4. A hit also sets
	 * prevIndex for openSelectedLink.
	 */
	public synchronized int nextWaypoint() {
		int startIndex = this.selectedIndex;

		int nextIndex = advanceIndex(1);
		int pointCount = this.trackModel.getPointCount();
		for (; nextIndex < pointCount; nextIndex++) {
			TrackPoint point = this.trackModel.getPoint(nextIndex);
			if (point.hasFields()) {
				this.selectedIndex = nextIndex;
				this.startIndex = nextIndex;
				this.prevIndex = nextIndex;
				return nextIndex;
			}
		}
		this.selectedIndex = startIndex;
		this.startIndex = startIndex;
		return startIndex;
	}

	/**
	 * Mirror of nextWaypoint scanning backwards. Stepping back from 0 starts at the last point.
	 */
	public synchronized int previousWaypoint() {
		int startIndex = this.selectedIndex;

		int nextIndex = advanceIndex(-1);
		while (nextIndex >= 0) {
			TrackPoint point = this.trackModel.getPoint(nextIndex);
			if (point.hasFields()) {
				this.selectedIndex = nextIndex;
				this.startIndex = nextIndex;
				this.prevIndex = nextIndex;
				return nextIndex;
			}

			nextIndex--;
		}

		this.selectedIndex = startIndex;
		this.startIndex = startIndex;
		return startIndex;
	}

	@Override
	public boolean pointerReleased(int clickX, int clickY) {
		this.downX = clickX;
		this.downY = clickY;
		return false;
	}

	/**
	 * Scrolls only when the selected node is outside the viewport, either through the task
	 * executor or on the calling thread. Returns true only when scrolling was started.
	 */
	public synchronized boolean setCurrentLocation(boolean asyncCallback) {
		try {
			TrackPoint selectedNode = getSelectedNode();
			if (selectedNode != null && !isInViewport(selectedNode)) {
				if (asyncCallback) {
					TaskExecutor.executeDefault(this);
				} else {
					run();
				}
				return true;
			}
		} catch (Exception e) {
			Logger2.errorLine("TrackPane.setCurrentLocation() " + e);
		}
		return false;
	}

	public void setTrackActive(boolean active) {
		// Activation freezes the track. With more than one point it turns on traveled drawing.
		// With 0 or 1 points it clears the points, marks the track dirty and turns on follow mode
		// and keepSelection. Deactivation unfreezes the track and drops keepSelection but leaves
		// followMode.
		if (active && this.trackModel != null) {
			if (this.trackModel.getPointCount() > 1) {
				this.trackModel.getName();
				this.followMode = this.keepSelection = false;
				this.nextStep = 1;
			} else {
				this.keepSelection = this.followMode = true;
				this.trackModel.dirty = true;
				this.trackModel.getPoints().clear();
				this.nextStep = 0;
			}
			this.trackModel.frozen = true;
			this.mapView.clearMarker();
			return;
		}
		if (this.trackModel != null) {
			this.trackModel.frozen = false;
		}
		this.keepSelection = false;
	}

	public void setZoom(int v) {
		this.zoom = v;
	}

	@Override
	public void finish() {
		// Enables through the base class directly, so followMode is not recomputed as it is in
		// setEnabled.
		super.setEnabled(true);
	}

	public void setKeepSelection(boolean keepSelection) {
		this.keepSelection = keepSelection;
	}

	public synchronized int openSelectedLink() {
		// prevIndex, set by waypoint stepping, is used over selectedIndex when it is not negative.
		int selector = (this.prevIndex >= 0) ? this.prevIndex : this.selectedIndex;
		if (selector < 0) {
			return 0;
		}
		try {
			TrackPoint selectedNode = this.trackModel.getPointList().elementAt(selector);
			String doc2 = selectedNode.getDoc();
			if (doc2 != null) {
				String trackPath = this.trackModel.getName();
				// The document path is taken relative to the track's directory. A name without '/'
				// makes substring throw, which is logged and gives 0.
				trackPath = trackPath.substring(0, trackPath.lastIndexOf('/'));
				doc2 = TextUtils2.ensureTrailingSlash(trackPath) + doc2;
				// Placement 2 when the node lies less than half a screen height below anchorY,
				// otherwise 1.
				TourInfo.showInfo(doc2, ((selectedNode.screenY - MapComponent.anchorY) < MapComponent.screenHeight / 2) ? 2 : 1, TourTypes.makeTypeItem(this.trackModel.lastIndex, false), TourTypes.typeName(this.trackModel.lastIndex));
				return -1;
			}
		} catch (Exception e) {
			Logger2.logErrorDetail(StringTable.errWaypointDoc, e);
		}
		return 0;
	}

	@Override
	public boolean isHit(int clickX, int clickY) {
		if (this.trackModel == null || (this.followMode && !this.trackModel.frozen)) {
			return false;
		}
		// Offsets from the stored release point to the click. Positive dx gives action 5 and
		// negative gives 2; positive dy gives 6 and negative gives 1. Swipes are ignored while
		// frozen, and the result is false in every case.
		int dx = this.downX - clickX;
		int dy = this.downY - clickY;
		int ddx = dx * dx;
		int ddy = dy * dy;
		// a short tap selects, a swipe moves between waypoints
		if (ddx < this.slopSq && ddy < this.slopSq) {
			handleCommand(8, 0);
		} else if (ddx > ddy && !this.trackModel.frozen) {
			if (dx > 0) {
				handleCommand(5, 0);
			} else {
				handleCommand(2, 0);
			}
		} else if (!this.trackModel.frozen) {
			if (dy > 0) {
				handleCommand(6, 0);
			} else {
				handleCommand(1, 0);
			}
		}
		return false;
	}

	@Override
	public void run() {
		// running covers the whole animation, and it is cleared after an exception too because the
		// catch does not rethrow.
		this.running = true;
		try {
			TrackPoint selectedNode = getSelectedNode();
			// Nodes with a screen coordinate of 0 or less are not animated to.
			if (selectedNode != null && selectedNode.screenX > 0 && selectedNode.screenY > 0) {
				this.mapView.animateTo(selectedNode.screenX, selectedNode.screenY);
				scrollTo(selectedNode.screenX, selectedNode.screenY, false);
			}
		} catch (Exception e) {
			Logger2.error(StringTable.errSetAnchor4, e);
		}
		this.running = false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (this.trackModel != null && enabled) {
			super.setEnabled(enabled);
			// Enabling with a track recomputes followMode from hasFewPoints.
			this.followMode = this.trackModel.hasFewPoints();
		} else {
			super.setEnabled(enabled);
		}
	}

	public abstract void onEndOfTrack();

	@Override
	public String toString() {
		return "TrackPane";
	}

}
