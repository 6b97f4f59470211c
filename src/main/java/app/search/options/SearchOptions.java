/*
 * Holds three search-source flags (online, offline and Pk2) that default to all on, and converts
 * them to and from a comma-separated setting string. copy and the copy constructor duplicate the
 * flags, and equals compares all three.
 */
package app.search.options;

public class SearchOptions
{
	private boolean searchOffline;
	private boolean searchOnline;
	private boolean searchPk2;
	
	static public SearchOptions fromString(String settingString) 
	{
		SearchOptions options = new SearchOptions();
		
		// A null string keeps the all-true defaults; any other string starts from all false and
		// turns on only the flags it names, ignoring unknown tokens, so "searchPk2," yields Pk2
		// alone.
		if(settingString != null)
		{
			options.searchOnline = false;
			options.searchOffline = false;
			options.searchPk2 = false;
			String [] flags = settingString.split(",");
			
			for(String i:flags)
			{
				if(i.equals("searchOnline")) options.searchOnline = true;
				else if(i.equals("searchOffline")) options.searchOffline = true;
				else if(i.equals("searchPk2")) options.searchPk2 = true;
			}
		}
		return options;
	}

	public SearchOptions() 
	{
		this.searchOnline = true;
		this.searchOffline = true;
		this.searchPk2 = true;
	}


	public SearchOptions copy() 
	{
		return new SearchOptions(this);
	}

	public boolean isSearchOffline() 
	{
		return searchOffline;
	}

	public boolean isSearchOnline()
	{
		return searchOnline;
	}

	public boolean isSearchPk2() 
	{
		return searchPk2;
	}

	@Override
	public boolean equals(Object obj) 
	{
		boolean equal = false;
		
		if(obj instanceof SearchOptions)
		{
			SearchOptions other = (SearchOptions)obj;
			if(searchOnline == other.searchOnline)
				if(searchOffline == other.searchOffline)
					if(searchPk2 == other.searchPk2)
						equal = true;
		}
		return equal;
	}

	public String toSettingString() 
	{
		// Produces the comma-terminated form fromString reads back, e.g.
		// "searchOnline,searchPk2,"; not ';', which separates the stored settings.
		String text = "";
		
		if(searchOnline) text = text + "searchOnline,";
		if(searchOffline) text = text + "searchOffline,";
		if(searchPk2) text = text + "searchPk2,";
		return text;
	}

	public void setSearchOffline(boolean searchOffline) 
	{
		this.searchOffline = searchOffline;
	}

	public void setSearchOnline(boolean searchOnline)
	{
		this.searchOnline = searchOnline;
	}

	public void setSearchPk2(boolean searchPk2)
	{
		this.searchPk2 = searchPk2;
	}


	/**
	 * Reads the other object's flags through its getters, so a null argument throws
	 * NullPointerException.
	 */
	public SearchOptions(SearchOptions other) 
	{
		this.searchOnline = other.isSearchOnline();
		this.searchOffline = other.isSearchOffline();
		this.searchPk2 = other.isSearchPk2();
	}

	@Override
	public int hashCode()
	{
		// Every instance returns the same hash, which stays consistent with equals for any flag
		// values.
		return 0;
	}
}
