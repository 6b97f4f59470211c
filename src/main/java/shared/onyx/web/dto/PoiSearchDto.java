/*
 * Describes a POI search: a cluster level, a latitude/longitude window, category numbers, a search
 * name, and the licensed contents set through the LicenseListener method.
 */
package shared.onyx.web.dto;

import app.geo.BoundingBox;
import app.license.LicenseListener;
import app.util.ObjectList;

public class PoiSearchDto implements LicenseListener {

	/**
	 * Filled through setLicensedContents.
	 */
	public String[] licensedContents;
	public int clusterlevel;
	public double latStart;
	public double latEnd;
	public double lonStart;
	public double lonEnd;
	public int[] categories;
	public String searchName;

	/**
	 * Only the name is set; numbers stay 0 and arrays null.
	 */
	public PoiSearchDto (String searchName) {
		this.setSearchName(searchName);
	}
	
	
	/**
	 * Builds a new box on each call from lonStart, latStart, lonEnd and latEnd, the west, south,
	 * east and north values that the BoundingBox constructor below stores.
	 */
	public BoundingBox getBoundingBox() {
		return new BoundingBox(lonStart, latStart, lonEnd, latEnd);
	}


	public int[] getCategories() {
		return categories;
	}


	public int getClusterlevel() {
		return clusterlevel;
	}


	public double getLatEnd() {
		return latEnd;
	}


	public double getLatStart() {
		return latStart;
	}


	public String[] getLicensedContents() {
		return licensedContents;
	}


	public double getLonEnd() {
		return lonEnd;
	}


	public double getLonStart() {
		return lonStart;
	}


	public String getSearchName() {
		return searchName;
	}


	public void setCategories(int[] categories) {
		this.categories = categories;
	}


	public void setClusterlevel(int clusterlevel) {
		this.clusterlevel = clusterlevel;
	}


	public void setLatEnd(double latEnd) {
		this.latEnd = latEnd;
	}


	public void setLatStart(double latStart) {
		this.latStart = latStart;
	}


	@Override
	public void setLicensedContents(String[] licensedContents) {
		this.licensedContents = licensedContents;
	}


	public void setLonEnd(double lonEnd) {
		this.lonEnd = lonEnd;
	}


	public void setLonStart(double lonStart) {
		this.lonStart = lonStart;
	}


	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();

		if (categories != null) {
			for (int i : categories) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(i);
			}
		}

		// Example: level 3 with categories {2, 9} ends in categories: "2, 9"; null categories give
		// an empty quoted list.
		return clusterlevel + "/" + this.getBoundingBox() + " categories: \"" + sb + "\"";

	}
	/**
	 * The window is copied edge by edge from aoi and each Integer in categories is unboxed, so
	 * aoi, categories and every element must be non-null.
	 */
	public PoiSearchDto(int clusterlevel, BoundingBox aoi, ObjectList<Integer> categories) {
		this.clusterlevel = clusterlevel;
		this.latStart = aoi.getSouth();
		this.latEnd = aoi.getNorth();
		this.lonStart = aoi.getWest();
		this.lonEnd = aoi.getEast();

		this.categories = new int[categories.size()];
		for (int i = 0; i < this.categories.length; i++) {
			this.categories[i] = categories.elementAt(i).intValue();
		}

	}

	public PoiSearchDto() {

	}

}
