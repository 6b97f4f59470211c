/*
 * Ranks text-search hits. Each result gets a numeric rating from how its name matches the query,
 * its category priority and its distance from a location. Results rated 0 or more are then
 * returned highest first. Boosted categories add tiers large enough that a boosted partial match
 * outranks any non-boosted exact match.
 */
package app.cluster;

import app.geo.Coordinate;
import app.poi.PoiBase;
import app.poi.Poi;
import app.util.ObjectList;
import app.util.ValueComparator;

public class SearchScorer {
    
    /**
     * Sorts by rating, highest first. Ratings must already have been set by applyScore.
     */
    public static class ScoreComparator implements ValueComparator{
        @Override
        public int compare(Object a, Object b) {
            PoiBase poiA = (PoiBase)a;
            PoiBase poiB = (PoiBase)b;
            
            // sort in reverse order
            return Double.compare(poiB.getRating(), poiA.getRating());
        }
    }  
    
    /**
     * Only Poi instances are scored. Other PoiBase results get rating 0 and still pass the
     * threshold. Without a location, the distance term takes its maximum of 10.
     */
    private void applyScore(PoiBase poi, Coordinate location, String query){
        double score = 0.0;
        if(poi instanceof Poi){
            double distance = 0.0;
            if(location != null){
                distance = ((Poi)poi).getLocation().getPoint().greatCircleDistance(location);
            }
            CategoryPriority prio    = CategoryPriorityTable.instance.forPoi(poi);
            score = computeScore(poi, query, prio, distance);
        }
        poi.setRating(score);
    }
    
    /**
     * Each match tier is ten times the previous one, and boost adds a thousand times that. For
     * example, a toilet (priority 24) named exactly like the query, at distance 0, scores 10 +
     * 7600 + 10000 + 100000 + 1000000 = 1117610. A boosted peak (priority 1) whose name merely
     * contains the query scores 10 + 9900 + 10000 + 10000000 = 10019910.
     */
    private double computeScore(PoiBase poi, String search, CategoryPriority prio, double distance){
        // numeric rating for each poi, relative to how well it matches the search text
        
        double score = 0.0;
        boolean isEqual    = false;
        boolean startsWith = false;
        boolean contains   = false;
        
        search    = search.toLowerCase();
        
        String poiName = poi.getName() != null ? poi.getName().toLowerCase() : "";
        isEqual    = poiName.equals(search);
        startsWith = isEqual || poiName.startsWith(search);
        contains   = startsWith || poiName.contains(search);
        
        // distance to the search location, relative to the earth radius in meters
        score += 10.0 - ((distance / 6371000.0) * 10.0);
        
        // higher category priority values lower the score
        double prioFactor = (double)(100 - prio.getPriority()); 
        score += 100.0 * prioFactor;
        
        score += contains   ? 10000.0 : 0.0;
        score += prio.isBoost() && contains   ? 10000000.0 : 0.0;
        score += startsWith ? 100000.0 : 0.0;
        score += prio.isBoost() && startsWith ? 100000000.0 : 0.0;
        score += isEqual    ? 1000000.0 : 0.0;
        score += prio.isBoost() && isEqual    ? 1000000000.0 : 0.0;
        return score;
    }
        
    /**
     * Rates every result in place, keeps those rated 0 or more and sorts them with
     * ScoreComparator. Null input gives an empty list.
     */
    ObjectList<PoiBase> sortAndFilter(ObjectList<PoiBase> found, Coordinate location, String query){
        ObjectList<PoiBase> scoredPois = new ObjectList<PoiBase>();
        if(found != null){
            for(PoiBase poi : found){
                applyScore(poi, location, query);
                // skip all search results below threshold
                if(poi.getRating() >= 0.0){
                    scoredPois.add(poi);
                }
            }
            scoredPois.sortBy(new ScoreComparator());
        }
        return scoredPois;
    }
}
