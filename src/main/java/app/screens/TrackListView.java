/*
 * Selector over activity types whose list comes from ActivityType.values(filter). Shared static
 * converters give each entry its label and a scaled icon with a black-and-white gradient
 * background. The constructor hides images and styles the main widget, and getTrackItem returns
 * the current selection cast back to ActivityType.
 */
package app.screens;

import app.core.IconLoader;
import app.profile.ActivityType;
import app.util.BackgroundStyle;
import app.util.CollectionUtils;
import app.util.Converter;
import app.util.BoxSpec;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.PropertySelector;
import app.ui.BitmapImage;

public class TrackListView extends PropertySelector
{
	/**
	 * Shared by every instance. Both converters cast the item, so only ActivityType entries may be
	 * listed.
	 */
	private static Converter<Object, String> titleConverter = new Converter<Object, String>()
	{
		@Override
		public String convert(Object item)
		{
			return ((ActivityType) item).getLabel();
		}
	};
	private static Converter<Object, BitmapImage> iconConverter = new Converter<Object, BitmapImage>()
	{
		@Override
		public BitmapImage convert(Object item)
		{
			return IconLoader.loadIconFor(IconLoader.defaults.tile.withScale(
					new BoxSpec.ScaleSpec(true, 10)), BackgroundStyle.BLACK_WHITE_GRADIENT,
					((ActivityType) item).getIcon());
		}
	};

	public TrackListView(boolean filter)
	{
		// The filter flag is passed straight to ActivityType.values to choose which types are
		// listed.
		super(StringTable.activityAlt, CollectionUtils.asList(ActivityType.values(filter)),
				titleConverter, iconConverter);
		setShowImage(false);
		getMainWidget().applyDefaultStyle();
		getMainWidget().getView().setBackgroundColor(-1);
		getMainWidget().setCount(-13312);
	}

	public ActivityType getTrackItem()
	{
		// The cast holds because the selector is filled only with ActivityType values.
		return (ActivityType) getSelection();
	}
}
