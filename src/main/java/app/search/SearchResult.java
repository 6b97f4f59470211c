/*
 * Keeps a tour search's settings together with the tours it returned and gives both back
 * unchanged; the constructor also walks the results to measure each tour's distance from the query
 * position.
 */
package app.search;

import app.geo.Coordinate;
import app.tour.Tour;
import app.util.ObjectList;
import tour.search.TourSearchSettings;

public class SearchResult
{
	public SearchResult(TourSearchSettings query, ObjectList<Tour> results)
	{
		this.query = query;
		this.results = results;

		// A null result list skips the walk, and so does a query with no position.
		if(results != null)
		{
			Coordinate position = query.getPosition();
			double farthest = Double.MIN_VALUE;
			
			if(position != null)
			{
				for(Tour i:results)
				{
					double current = position.distanceTo(i.schedule); 
					if(current > farthest) farthest = current;
				}
			}
		}
	}
	
	public Coordinate getSearchContext()
	{
		// Builds a new Coordinate from the query position on every call.
		return new Coordinate(query.getPosition());
	}
	
	public TourSearchSettings getQuery()
	{
		return query;
	}

	public ObjectList<Tour> getResults() 
	{
		return results;
	}

	private TourSearchSettings query;
	private ObjectList<Tour> results;
}
