/*
 * Loads points of interest from an online JSON API and keeps the last bounding-box result in
 * memory. fetchInto reuses that cache when a new request has nearly the same area, the same
 * cluster level and matching categories; otherwise it fetches and replaces the cache. addCachedTo
 * adds cached points around a centre without a request, and lookup runs a text search.
 */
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

public class OnlinePoiSearch extends BoundedPoiSearch {
    private ObjectList<PoiDto> cachedPois;
    private PoiSearchDto cachedSearch;
    /**
     * The URL is built through a ValueProvider rather than stored as a fixed string.
     */
    private HttpJsonClient<PoiDto> poiLoader = new HttpJsonClient<>(new ValueProvider<String>() {
        @Override
        public String getValue() {
            return ServiceUrls.getInstance().buildUrl(ServiceUrls.poiApi);
        }
    }, PoiDto.class);

    public OnlinePoiSearch() {
        super("Online");
    }

    private ObjectList<PoiBase> toResults(ObjectList<PoiDto> dtos) {
        ObjectList<PoiBase> results = new ObjectList<>();
        for (PoiDto poiDto : dtos) {
            results.append(PoiMapper.toPoi(poiDto));
        }
        return results;
    }

    private ObjectList<PoiDto> filterByCategories(ObjectList<PoiDto> pois, int[] categories) {
        ObjectList<PoiDto> result = new ObjectList<>();
        if (pois != null) {
            for (PoiDto poiDto : pois) {
                if (CollectionUtils.contains(categories, poiDto.getCategory())) {
                    result.append(poiDto);
                }
            }
        }
        return result;
    }

    /**
     * Returns null on a cache miss so fetchInto fetches again; e.g. a different cluster level, or
     * a box edge off by 20% or more of the smaller span, is a miss.
     */
    private ObjectList<PoiDto> cachedResultsFor(PoiSearchDto poiSearchDto) {
        if (this.cachedSearch == null || this.cachedPois == null) {
            return null;
        }
        if (!isSameArea(poiSearchDto.getBoundingBox(), this.cachedSearch.getBoundingBox(), 0.2d)) {
            return null;
        }
        if (poiSearchDto.getClusterlevel() != this.cachedSearch.getClusterlevel()) {
            return null;
        }
        if (!CollectionUtils.sameContents(this.cachedSearch.getCategories(), poiSearchDto.getCategories())) {
            return null;
        }
        // When the lengths match, the cached list is reused as is; otherwise it is reduced to the
        // requested categories.
        if (poiSearchDto.getCategories().length == this.cachedSearch.getCategories().length) {
            return this.cachedPois;
        }
        return filterByCategories(this.cachedPois, poiSearchDto.getCategories());
    }

    private boolean isSameArea(BoundingBox boundingBox, BoundingBox boundingBox2, double tolerance) {
        return withinTolerance(boundingBox.getSouth(), boundingBox.getNorth(), boundingBox2.getSouth(), boundingBox2.getNorth(), tolerance) && withinTolerance(boundingBox.getWest(), boundingBox.getEast(), boundingBox2.getWest(), boundingBox2.getEast(), tolerance);
    }

    private boolean withinTolerance(double min1, double max1, double min2, double max2, double tolerance) {
        // Edge differences are measured against the smaller span; e.g. with spans 1.0 and 1.1,
        // south edges 0.15 apart pass (0.15 < 0.2) but 0.25 apart fail. A zero span makes the
        // quotient infinite or NaN, so the check fails and the cache is not used.
        double span = Math.min(Math.abs(max1 - min1), Math.abs(max2 - min2));
        return Math.abs(min1 - min2) / span < tolerance && Math.abs(max1 - max2) / span < tolerance;
    }

    @Override
    public LandmarkCursor lookup(String phrase) throws Exception {
        // Lowercases the phrase before sending; each result DTO is mapped to a Poi and walked with
        // the database cursor type.
        return new DatabasePoiSearch.ResultCursor(toResults(this.poiLoader.fetchList(new PoiSearchDto(phrase.toLowerCase()))));
    }

    @Override
    public void fetchInto(BoundingBox boundingBox, ObjectList<Integer> categories, int level, PoiSet poiSet) throws Exception {
        PoiSearchDto poiSearchDto = new PoiSearchDto(level, boundingBox, categories);
        ObjectList<PoiDto> pois = cachedResultsFor(poiSearchDto);
        if (pois == null) {
            pois = this.poiLoader.fetchList(poiSearchDto);
            // The search DTO and its full result are cached together for the next comparison.
            this.cachedSearch = poiSearchDto;
            this.cachedPois = pois;
        }
        if (poiSet != null) {
            for (PoiDto poiDto : pois) {
                // A cached result can cover a slightly different area, so each point is checked
                // against the requested box before it is added.
                if (boundingBox.containsPoint(new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0.0f))) {
                    poiSet.add(PoiMapper.toPoi(poiDto));
                }
            }
        }
    }

    public void addCachedTo(PoiSet poiSet, ObjectList<Integer> categories, Coordinate coordinate) {
        int[] categoryIds = CollectionUtils.toIntArray(categories);
        ObjectList<PoiDto> cachedPois = this.cachedPois;
        // computeArea also updates the stored centre and reload distance; when it returns null, as
        // with no map view, no area filter is applied.
        BoundingBox computeArea = computeArea(coordinate);
        if (cachedPois != null) {
            for (PoiDto poiDto : cachedPois) {
                if (CollectionUtils.contains(categoryIds, poiDto.getCategory())) {
                    // contains takes longitude first, then latitude.
                    if (computeArea == null || computeArea.contains(poiDto.getLongitue(), poiDto.getLatitude())) {
                        poiSet.add(PoiMapper.toPoi(poiDto));
                    }
                }
            }
        }
    }
}
