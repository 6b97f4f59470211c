package app.poi2;

import app.location.LandmarkCursor;

import app.archive.ServiceUrls;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.poi.PoiBase;
import app.poi.PoiMapper;
import app.poi.PoiSet;
import app.util.CollectionUtils;
import app.util.ObjectList;
import app.util.ValueProvider;

import shared.onyx.web.HttpJsonClient;
import shared.onyx.web.dto.PoiDto;
import shared.onyx.web.dto.PoiSearchDto;

/**
 * Point source backed by the online service; it keeps the last response and reuses it when the
 * next request is close enough.
 */
public class OnlinePoiSearch extends BoundedPoiSearch {
    private ObjectList<PoiDto> cachedPois;
    private PoiSearchDto cachedSearch;
    private HttpJsonClient<PoiDto> poiLoader = new HttpJsonClient<>(new ValueProvider<String>() {
        @Override
        public String getValue() {
            return ServiceUrls.getInstance().buildUrl(ServiceUrls.poiApi);
        }
    }, PoiDto.class);

    public OnlinePoiSearch() {
        super("Online");
    }

    private ObjectList<PoiBase> toResults(ObjectList<PoiDto> objectList) {
        ObjectList<PoiBase> objectList2 = new ObjectList<>();
        for (PoiDto poiDto : objectList) {
            objectList2.append(PoiMapper.toPoi(poiDto));
        }
        return objectList2;
    }

    private ObjectList<PoiDto> filterByCategories(ObjectList<PoiDto> objectList, int[] iArr) {
        ObjectList<PoiDto> result = new ObjectList<>();
        if (objectList != null) {
            for (PoiDto poiDto : objectList) {
                if (CollectionUtils.contains(iArr, poiDto.getCategory())) {
                    result.append(poiDto);
                }
            }
        }
        return result;
    }

    private ObjectList<PoiDto> cachedResultsFor(PoiSearchDto poiSearchDto) {
        if (this.cachedSearch == null || this.cachedPois == null) {
            return null;
        }
        // The cache is reused only while both box edges moved under 20% of the smaller span on
        // each axis.
        if (!isSameArea(poiSearchDto.getBoundingBox(), this.cachedSearch.getBoundingBox(), 0.2d)) {
            return null;
        }
        if (poiSearchDto.getClusterlevel() != this.cachedSearch.getClusterlevel()) {
            return null;
        }
        // After this check the category sets match, so the length test below nearly always returns
        // the cached list unfiltered.
        if (!CollectionUtils.sameContents(this.cachedSearch.getCategories(), poiSearchDto.getCategories())) {
            return null;
        }
        if (poiSearchDto.getCategories().length == this.cachedSearch.getCategories().length) {
            return this.cachedPois;
        }
        return filterByCategories(this.cachedPois, poiSearchDto.getCategories());
    }

    private boolean isSameArea(BoundingBox boundingBox, BoundingBox boundingBox2, double d) {
        return withinTolerance(boundingBox.getSouth(), boundingBox.getNorth(), boundingBox2.getSouth(), boundingBox2.getNorth(), d) && withinTolerance(boundingBox.getWest(), boundingBox.getEast(), boundingBox2.getWest(), boundingBox2.getEast(), d);
    }

    private boolean withinTolerance(double d, double d2, double d3, double d4, double d5) {
        double min = Math.min(Math.abs(d2 - d), Math.abs(d4 - d3));
        double d6 = min;
        // Edge shifts are measured against the smaller box span; e.g. spans 1.0 and 0.8 with a 0.1
        // shift give 0.125, under 0.2.
        return Math.abs(d - d3) / d6 < d5 && Math.abs(d2 - d4) / d6 < d5;
    }

    @Override
    public LandmarkCursor lookup(String str) throws Exception {
        // Search terms are lower-cased before being sent.
        return new DatabasePoiSearch.ResultCursor(toResults(this.poiLoader.fetchList(new PoiSearchDto(str.toLowerCase()))));
    }

    @Override
    public void fetchInto(BoundingBox boundingBox, ObjectList<Integer> objectList, int i, PoiSet poiSet) throws Exception {
        PoiSearchDto poiSearchDto = new PoiSearchDto(i, boundingBox, objectList);
        ObjectList<PoiDto> cachedResultsFor = cachedResultsFor(poiSearchDto);
        if (cachedResultsFor == null) {
            cachedResultsFor = this.poiLoader.fetchList(poiSearchDto);
            this.cachedSearch = poiSearchDto;
            // A fresh response replaces the cache together with the request it answered, so later
            // comparisons stay consistent.
            this.cachedPois = cachedResultsFor;
        }
        if (poiSet != null) {
            for (PoiDto poiDto : cachedResultsFor) {
                // Cached results may cover a larger, shifted area, so each point is checked
                // against the requested box.
                if (boundingBox.containsPoint(new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0.0f))) {
                    poiSet.add(PoiMapper.toPoi(poiDto));
                }
            }
        }
    }

    public void addCachedTo(PoiSet poiSet, ObjectList<Integer> objectList, Coordinate coordinate) {
        int[] toIntArray = CollectionUtils.toIntArray(objectList);
        ObjectList<PoiDto> cachedPois = this.cachedPois;
        BoundingBox computeArea = computeArea(coordinate);
        if (cachedPois != null) {
            for (PoiDto poiDto : cachedPois) {
                if (CollectionUtils.contains(toIntArray, poiDto.getCategory())) {
                    // Without an area (no map view) every cached point in the listed categories is
                    // added.
                    if (computeArea == null || computeArea.contains(poiDto.getLongitue(), poiDto.getLatitude())) {
                        poiSet.add(PoiMapper.toPoi(poiDto));
                    }
                }
            }
        }
    }
}
