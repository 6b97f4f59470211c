/*
 * Sorts and filters tour search results and looks up one tour by its id. sortResults picks one of
 * five static comparators from the settings' sort value and sorts the list in place; matchesFilter
 * applies a name or distance test, then activity, difficulty, duration and id tests; findFirst
 * builds a one-result query and runs it through a TourSource.
 */
package app.search;

import java.io.IOException;

import app.geo.Coordinate;
import app.search.options.SearchOptions;
import app.tour.Tour;
import app.tour.level.Accessibility;
import app.tour.level.Activity2;
import app.tour.level.Level;
import app.tour.level.Range;
import app.tour.level.Season;
import app.tour.level.Status;
import app.util.ObjectList;
import app.util.ValueComparator;
import tour.search.TourSearchSettings;

public final class SearchUtil
{
	private static ValueComparator byDistance;
	private static ValueComparator byName;
	private static ValueComparator byLevel;
	private static ValueComparator byPriority;
	private static ValueComparator byIndexDescending;
	/**
	 * Built once when the class loads; each comparator casts both arguments to Tour, so any list
	 * sorted with them must hold only tours.
	 */
	static
	{
		byDistance = new ValueComparator() 
		{
			@Override
			public int compare(Object o1, Object o2) 
			{
				Tour t1 = (Tour)o1;
				Tour t2 = (Tour)o2;
				return Double.compare(t1.distanceToPoint, t2.distanceToPoint);
			}
		};
		byName = new ValueComparator() 
		{
			@Override
			public int compare(Object o1, Object o2) 
			{
				Tour t1 = (Tour)o1;
				Tour t2 = (Tour)o2;
				return t1.name.compareTo(t2.name);
			}
		};
		byLevel = new ValueComparator() 
		{
			@Override
			public int compare(Object o1, Object o2) 
			{
				Tour t1 = (Tour)o1;
				Tour t2 = (Tour)o2;
				return t1.difficulty - t2.difficulty;  
			}
		};
		byPriority = new ValueComparator() 
		{
			@Override
			public int compare(Object o1, Object o2) 
			{
				Tour t1 = (Tour)o1;
				Tour t2 = (Tour)o2;
				return t1.altitude - t2.altitude;
			}
		};
		byIndexDescending = new ValueComparator() 
		{
			@Override
			public int compare(Object o1, Object o2) 
			{
				Tour t1 = (Tour)o1;
				Tour t2 = (Tour)o2;
				// Operands are reversed so tours with the larger ascent sort first.
				return t2.ascent - t1.ascent;
			}
		};
	}

	
	public static ObjectList<Tour> sortResults(ObjectList<Tour> tours, TourSearchSettings settings)
	{
		// Sorts the given list in place and returns that same list; a null list returns null.
		if(tours == null) return null;
		
		Season sort = settings.sort;

		ValueComparator comparator;
		if(sort == Season.spring) comparator = byName;
		else if(sort == Season.summer) comparator = byLevel;
		else if(sort == Season.autumn) comparator = byPriority;
		else if(sort == Season.winter) comparator = byIndexDescending;
		else
		{
			// Any other sort value, null included, sorts by distance; each tour's distanceToPoint
			// is first computed from the query position, since byDistance only reads that stored
			// value.
			comparator = byDistance;
			Coordinate base = settings.getPosition(); 
			for(Tour tour:tours) tour.computeDistance(base);
		}
		tours.sort(comparator);
		return tours;
	}
	
	/**
	 * Tests if the specified item matches the specified search query.
	 * @param item the item to test
	 * @param query the search query
	 * @return true if the item matches the search query.
	 */
	public static boolean matchesFilter(Tour item, TourSearchSettings query)
	{
		if(query.mode == Status.active)
		{
			if(item.name.toLowerCase().indexOf(query.getLocationName().toLowerCase()) == -1) return false;
		}
		else if(query.distance != Range.none)
		{
			if(item.schedule != null)
			{ 
				Coordinate ctr = query.getPosition();
				if(ctr != null)
				{
					// Dividing by 1000 and truncating turns 12,345.6 into 12, which passes a range
					// whose code is 12; a tour without a schedule or a query without a position
					// skips this test.
					int distance = (int)(ctr.distanceTo(item.schedule) / 1000.0);
					if(distance > query.distance.getCode()) return false;
				}
			}
		}
		
		int mask = Activity2.combineMask(query.types);
		// A zero mask means no type was chosen, so every tour passes; otherwise one shared bit is
		// needed, e.g. mask 0b0101 rejects an activityMask of 0b0010.
		if(mask != 0)
		{
			if((mask & item.activityMask) == 0) return false;
		}
		if(query.difficulty != Level.none) 
		{
			if(item.difficulty > query.difficulty.getCode()) return false;
		}
		if(query.duration != Accessibility.none) 
		{
			if(item.durationMinutes > query.duration.getCode()) return false;
		}
		if(query.getTourId() != null)
		{
			if(!query.getTourId().equals(item.region)) return false;
		}
		return true;
	}

	public static Tour findFirst(TourSource source, String pinId, boolean searchLocal) throws IOException
	{
		TourSearchSettings settings = new TourSearchSettings();
		settings.withTourId(pinId);
		// Besides the id, the query uses the upTo20 range and a single result, enables offline
		// search only when searchLocal is false and turns off Pk2 search.
		settings.distance = Range.upTo20;
		settings.limit = 1;
		settings.source = new SearchOptions();
		settings.source.setSearchOffline(!searchLocal);
		settings.source.setSearchPk2(false);
		
		SearchResult results = source.search(settings);

		// A null result, a null list or an empty list all give null instead of an exception.
		if(results == null || results.getResults() == null || results.getResults().size() ==  0) return null;
		return results.getResults().get(0);
	}
}
