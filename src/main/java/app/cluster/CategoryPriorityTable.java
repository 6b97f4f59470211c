/*
 * Maps category ids to their search priority. One instance, created when the class loads, builds a
 * hash map from a fixed list of registry categories. Lookups by id, or by a POI's category id,
 * fall back to a shared default with priority 99 and no boost, so callers never get null.
 */
package app.cluster;

import java.util.HashMap;

import app.poi.PoiBase;
import app.poi.model.PoiCategoryRegistry;

public class CategoryPriorityTable{
    /**
     * Built eagerly, so PoiCategoryRegistry.getInstance() and its category fields must already be
     * usable when this class is first touched.
     */
    public static CategoryPriorityTable instance = new CategoryPriorityTable();   
    
    // used for categories without an entry in the table
    private CategoryPriority defaultPriority   = new CategoryPriority(null, 99, 0.0, false);
    private HashMap<Integer, CategoryPriority> byCategoryId;
    
    private CategoryPriorityTable(){
        PoiCategoryRegistry catReg = PoiCategoryRegistry.getInstance();
        
        // Lower numbers rank higher in search; boost is set for peaks, huts, cities, towns,
        // villages and hamlets. Several categories share a priority, such as all food and drink
        // places at 20, and SearchScorer treats those as equal.
        CategoryPriority[] prioDefs  = {
            new CategoryPriority(catReg.peak,         1, 0.0, true),            
            new CategoryPriority(catReg.hut,          2, 0.0, true),
            new CategoryPriority(catReg.city,         2, 0.0, true), 
            new CategoryPriority(catReg.town,        10, 1000, true),            
            new CategoryPriority(catReg.camera,      15, 0.0, false),
            new CategoryPriority(catReg.village,     18, 500, true),
            new CategoryPriority(catReg.hamlet,      18, 100, true),
            new CategoryPriority(catReg.bar,         20, 50),
            new CategoryPriority(catReg.beerGarden,  20, 50),            
            new CategoryPriority(catReg.cafe,        20, 50),
            new CategoryPriority(catReg.fastFood,    20, 50),
            new CategoryPriority(catReg.iceCream,    20, 50),
            new CategoryPriority(catReg.nightclub,   20, 50),
            new CategoryPriority(catReg.pub,         20, 50),
            new CategoryPriority(catReg.restaurant,  20, 50),
            new CategoryPriority(catReg.theater,     21, 50),
            new CategoryPriority(catReg.cinema,      21, 50),
            new CategoryPriority(catReg.atm,         22, 50), 
            new CategoryPriority(catReg.busStop,     23, 50),
            new CategoryPriority(catReg.fuelStation, 23, 50),
            new CategoryPriority(catReg.hospital,    23, 50),
            new CategoryPriority(catReg.taxi,        23, 50),
            new CategoryPriority(catReg.toilet,        24, 25.0)            
        };                
        
        // store in hash map for fast lookup
        byCategoryId = new HashMap<Integer, CategoryPriority>();
        
        // Every registry field listed must be non-null, because its id is read here. If two
        // entries share an id, the later one replaces the earlier.
        for(int i = 0; i < prioDefs.length; i++){
            CategoryPriority prio = prioDefs[i];
            byCategoryId.put(prio.getCategory().getId(), prio);
        }
    }
    
    /**
     * Ids without an entry get defaultPriority, e.g. any category not in the list above scores as
     * priority 99.
     */
    public CategoryPriority forId(int categoryId){
        CategoryPriority p = byCategoryId.get(categoryId);
        if(p == null){
            p = defaultPriority;
        }
        return p;
    }
    
    public CategoryPriority forPoi(PoiBase poi){
        return forId(poi.getCategoryId());
    }
}
