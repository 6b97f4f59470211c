/*
 * Persistable snapshot of app state: the open and recording track names, widget state, GPS
 * connection, and the last map, kept both overall and per map kind. Setters return this, so calls
 * can be chained. setLastMap stores each new MapState in mLastOpenedMap and in the per-kind slot,
 * folding 3D into the 2D slot; getLastOpenedMapByType reads the same way and prefers
 * mLastOpenedMap when its kind matches. save does no writing itself and only delegates to the
 * ExternalSaver, whose field is marked SerialIgnore.
 */
package fendelor.apps.common;

import app.enums.EnumUtil;
import app.geo.Coordinate;
import app.serial.SerialIgnore;
import app.track.Track;
import app.util.Logger2;

import shared.onyx.microedition.lcdui.WidgetSystemState;

import app.map4.MapMarker;
import app.map4.MapView2.Kind;

public class ApplicationState {

    public static interface ExternalSaver {
        void save();
    }

    public static class LatLonPair {
        public double mLatitude;
        public double mLongitude;

        public LatLonPair() {
        }

        public LatLonPair(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        public Coordinate toCoordinate() {
            return new Coordinate(mLatitude, mLongitude, 0.0F);
        }
    }

    public static class MapState {
        public Kind mMapType;
        public String mMapId;
        public LatLonPair mLocation;
        /**
         * Holds MapMarker.distance, which getMapLayerState copies back.
         */
        public double mPixel2MeterFactor;
        /**
         * Holds MapMarker.pinned, which getMapLayerState copies back.
         */
        public boolean mMapIsRotating;

        public MapState() {
        }

        public MapState(Kind mapType, String mapId, LatLonPair location, MapMarker state) {
            this.mMapType = mapType;
            this.mMapId = mapId;
            // With a marker, its distance, pinned flag and target are used and location is
            // ignored, so a marker without a target leaves mLocation null. Without a marker only
            // location is kept, and the factor and rotation stay 0 and false.
            if (state != null) {
                this.mPixel2MeterFactor = state.distance;
                this.mMapIsRotating = state.pinned;
                if (state.target != null)
                    this.mLocation = new LatLonPair(state.target.getLatitude(), state.target.getLongitude());
            } else {
                this.mLocation = location;
            }
        }

        private Coordinate getLocation() {
            return mLocation != null ? mLocation.toCoordinate() : null;
        }

        /**
         * Builds a fresh MapMarker on each call; a missing location gives a null target.
         */
        public MapMarker getMapLayerState() {
            MapMarker s = new MapMarker();
            s.target = getLocation();
            s.distance = mPixel2MeterFactor;
            s.pinned = mMapIsRotating;
            return s;
        }
    }

    public String mCurrentlyOpenedTrack;
    public String mCurrentlyRecordingTrack;
    public WidgetSystemState mWidgetSystemState;
    public MapState mLastOpenedMap;
    /**
     * One slot per map kind ordinal, with 3D sharing the 2D slot; ordinals outside the array are
     * not stored.
     */
    public MapState[] mLastOpenedMapByType = new MapState[3];
    public boolean mGpsConnected;
    public boolean mLegacyPoisAlreadyImportet;
    @SerialIgnore
    private ExternalSaver mExternalSave;

    public ApplicationState clearLastMap() {
        mLastOpenedMap = null;
        return this;
    }

    /**
     * Example: a request for 3D looks up 2D; if the last map's kind is 2D it is returned directly,
     * otherwise the slot at the 2D ordinal. Errors are logged and give null.
     */
    public MapState getLastOpenedMapByType(Kind mapType) {
        MapState r = null;
        try {
            if (mapType == Kind.MAP_TYPE_3D) {
                mapType = Kind.MAP_TYPE_2D;
            }
            if (mLastOpenedMap != null && mLastOpenedMap.mMapType == mapType) {
                return mLastOpenedMap;
            }
            int i = EnumUtil.enumOrdinal(Kind.class, mapType);
            return (i >= 0 && i < mLastOpenedMapByType.length) ? mLastOpenedMapByType[i]
                    : null;
        } catch (Exception e) {
            Logger2.logErrorDetail("#getLastOpenedMapByType", e);
        }
        return r;
    }

    public boolean getLegacyPoisAlreadyImportet() {
        return mLegacyPoisAlreadyImportet;
    }

    public ApplicationState reset() {
        clearLastMap();
        mCurrentlyOpenedTrack = null;
        mCurrentlyRecordingTrack = null;
        mGpsConnected = false;
        mWidgetSystemState = null;
        return this;
    }

    public void save() {
        if (mExternalSave != null) {
            mExternalSave.save();
        }
    }

    public ApplicationState setCurrentlyOpenedTrack(Track track) {
        // Tracks of size 1 or less clear the name instead of storing it.
        if (track != null && track.getSize() > 1) {
            mCurrentlyOpenedTrack = track.getName();
        } else {
            mCurrentlyOpenedTrack = null;
        }
        return this;
    }


    public ApplicationState setCurrentlyRecordingTrack(Track track) {
        if (track != null) {
            mCurrentlyRecordingTrack = track.getName();
        } else {
            mCurrentlyRecordingTrack = null;
        }
        return this;
    }

    public void setExternalSaver(ExternalSaver externalSave) {
        mExternalSave = externalSave;
    }

    public ApplicationState setGpsConnected(boolean gpsConnected) {
        mGpsConnected = gpsConnected;
        return this;
    }

    /**
     * Records a newly opened map. Nothing changes when no marker is given and the same kind and id
     * are already last. A null id reuses the last map's id, and when no id is available nothing is
     * stored. The previous location carries over only when the new marker is null.
     */
    public ApplicationState setLastMap(Kind mapType, String mapId, MapMarker s) {
        try {
            LatLonPair loc = null;
            if (mLastOpenedMap != null) {
                if (s == null && mapId != null && mapType == mLastOpenedMap.mMapType && mapId.equals(mLastOpenedMap.mMapId)) {
                    return this;
                }
                if (mapId == null) {
                    mapId = mLastOpenedMap.mMapId;
                }
                if (mLastOpenedMap.getLocation() != null) {
                    loc = new LatLonPair(mLastOpenedMap.getLocation().getLatitude(),
                            mLastOpenedMap.getLocation().getLongitude());
                }
            }
            // Without an id from either source, neither the last map nor any per-kind slot
            // changes.
            if (mapId == null) return this;
            mLastOpenedMap = new MapState(mapType, mapId, loc, s);
            // Folding happens after the MapState is built, so mLastOpenedMap keeps 3D as its kind
            // while being filed under the 2D slot, and a 3D lookup then finds it through the slot.
            if (mapType == Kind.MAP_TYPE_3D) {
                mapType = Kind.MAP_TYPE_2D;
            }
            // An ordinal outside the array leaves the per-kind slots unchanged.
            int i = EnumUtil.enumOrdinal(Kind.class, mapType);
            if (i >= 0 && i < mLastOpenedMapByType.length) {
                mLastOpenedMapByType[i] = mLastOpenedMap;
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("#opOpenMap "
                    + e.getMessage(), e);
        }
        return this;
    }

    public ApplicationState setLegacyPoisAlreadyImportet(boolean legacyPoisAlreadyImportet) {
        this.mLegacyPoisAlreadyImportet = legacyPoisAlreadyImportet;
        return this;
    }

    public ApplicationState setWidgetSystemState(WidgetSystemState widgetSystemState) {
        mWidgetSystemState = widgetSystemState;
        return this;
    }
}
