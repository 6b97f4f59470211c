/*
 * Lists the long tracks under a folder, groups them by a date period and feeds the groups to a
 * TrackListener. Track summaries are loaded once, lazily, through a TrackInformationStorage kept
 * in "statistic.dat" inside the folder. They are then filtered by the chosen year (region) and
 * activity. load runs the work on the search thread, while a ListenerRelay delivers each callback
 * on the UI thread. The setters only record a choice and report whether it changed; the effect
 * shows with the next load.
 */
package track.info;

import java.util.HashSet;
import java.util.Set;

import app.archive.FileList;
import app.archive.FileList.FileEntry;
import app.archive.FileOperation;
import app.filter.Filter;
import app.index.EntryVisitor;
import app.index.NamedValue;
import app.index.date.DateFormat;
import app.index.date.DateIndex;
import app.log2.Log2;
import app.profile.ActivityType;
import app.util.CollectionUtils;
import app.util.DateExtractor;
import app.util.ElementId;
import app.util.ObjectList;
import app.util.ObjectUtils;
import app.util.PairAction;
import app.util.TaskExecutor;

public class TrackSelector {

	private String path;
	private ObjectList<TrackInfo> tracks;
	private NamedValue region;
	private ActivityType tourFilter;
	
	private DateFormat sortOrder=DateFormat.YEAR;


	private ObjectList<TrackInfo> getFilteredTracks() {
		ObjectList<TrackInfo> list = this.getTracks();
		if (this.region!=null || this.tourFilter!=null) {
			list=CollectionUtils.filter(list, new Filter<TrackInfo>() {

				@Override
				public boolean test(TrackInfo item) {
					if (region!=null) {
						// The region is always compared as a year, whatever sortOrder is, so a
						// finer grouping is narrowed to one year.
						if (!DateFormat.YEAR.convert(item.currentDate()).equals(region))
							return false;
					}
					return item.matchesFilter(tourFilter);
				}
			});
		}
		return list;
	}

	private static boolean isTrackFile(String url) {
		// Paths containing ".mirror" are excluded by a case-sensitive check, before the
		// case-insensitive extension test.
		if (url.contains(".mirror"))
			return false;
		String lcase=url.toLowerCase();
		if (lcase.endsWith(".trk")||lcase.endsWith(".gpx"))
			return true;
		return false;
	}

	private ObjectList<TrackInfo> loadTracks() throws Exception {
		String statPath=FileOperation.joinPath(path, "statistic.dat");

		TrackInformationStorage tis = new TrackInformationStorage(statPath);
		
		final ObjectList<TrackInfo> list = new ObjectList<TrackInfo>();
		FileList fl = new FileList(5, new String[] {path});
		System.out.println(fl.size());
		for (int i=0;i<fl.size();i++) {
			FileEntry item=fl.entryAt(i);
			if (!isTrackFile(item.getUrl()))
				continue;
			TrackInfo info=tis.getTrackInfo(item);
			// Tracks with no result, or that fail isLong, are left out; flush then writes any new
			// summaries in one go.
			if (info!=null && info.isLong())
				list.add(info);
		}
		tis.flush();
		
		return list;
	}
		
	private TrackInfo mergeTracks(ObjectList<TrackInfo> items) {
		return CollectionUtils.reduce(new TrackInfo(), items, new PairAction<TrackInfo, TrackInfo>() {
			@Override
			public void accept(TrackInfo t, TrackInfo item) {
				t.add(item);
			}
		});
	}
	
	private void publish(final TrackListener listener) {
		// Forces loading here, on the search thread, before anything is sent to the listener.
		this.getTracks();
		listener.finish();
		// For orderings other than YEAR with no year chosen, the first year in name order is
		// selected, so only that year's groups are published.
		if (this.getSortOrder()!=DateFormat.YEAR && this.getRegion()==null) {
			ObjectList<NamedValue> regions=this.listRegions(DateFormat.YEAR);
			if (regions.size()>0)
				this.setRegion(regions.elementAt(0));
		}
		new DateIndex<TrackInfo>(sortOrder, new DateExtractor<TrackInfo>()).forEachSorted(this.getFilteredTracks(), new EntryVisitor<TrackInfo>() {
			
			@Override
			public void accept(final NamedValue d, ObjectList<TrackInfo> list) {
				listener.selectRegion(d);
				// The group's sums go out with its track count as category, before the group's
				// single tracks.
				TrackInfo t = mergeTracks(list).withCategory(list.size());  
				listener.showRegion(d, d, t);
				for (TrackInfo t2 : list) {
					listener.addTrack(t2);
				}
			}
		});
		listener.refresh();
	}

	public ObjectList<NamedValue> listRegions(DateFormat order) {
		Set<NamedValue> map=new HashSet<NamedValue>();
		ObjectList<TrackInfo> trackInfos = getTracks();
		for (TrackInfo track : trackInfos) {
			map.add(order.convert(track.currentDate()));
		}
		return CollectionUtils.fromSet(map).sorted(NamedValue.BY_NAME);
	}
	
	public TrackSelector(String path) {
		this.path=path;
	}
	
	public NamedValue getRegion() {
		return region;
	}

	public String describe() {
		StringBuilder sb=new StringBuilder();
		sb.append(sortOrder.label());
		if (region!=null) {
			sb.append(" ");
			sb.append(region.value());
		}
		if (tourFilter!=null) {
			sb.append(" ");
			sb.append(tourFilter.getLabel());
		}
		return sb.toString();
	}
	
	public DateFormat getSortOrder() {
		return sortOrder;
	}

	public ObjectList<TrackInfo> getTracks() {
		if (this.tracks==null) {
			try {
				this.tracks=loadTracks();
			}
			catch (Exception x) {
				Log2.printError("getTrackInformation failed! "+x.getMessage(), x);
				// The failed result is not stored, so the next call tries loading again.
				return new ObjectList<TrackInfo>();
			}
		}
		return tracks;
	}

	public boolean isLoaded() {
		return this.tracks!=null;
	}


	public void load(final TrackListener listener) {
		TaskExecutor.executeOn(new Runnable() {
			
			@Override
			public void run() {
				publish(new ListenerRelay(listener, ElementId.UI_THREAD));
			}
		}, ElementId.SEARCH_THREAD);
	}

	public boolean setTourFilter(ActivityType filter) {
		boolean dirty= !ObjectUtils.equal(this.tourFilter, filter);
		this.tourFilter=filter;
		return dirty;
	}

	public boolean setSortOrder(DateFormat sortOrder) {
		boolean dirty=this.sortOrder!=sortOrder;
		this.sortOrder=sortOrder;
		return dirty;
	}

	public boolean setRegion(NamedValue region) {
		boolean dirty=!ObjectUtils.equal(this.region, region);
		this.region=region;
		return dirty;
	}
}
