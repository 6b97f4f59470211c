/*
 * Supplies values and streams for a tour's HTML page from one Track, answering a few names itself
 * and passing all others to ResourceResolver. The height-profile image is rendered to PNG on
 * request rather than read from basePath.
 */
package app.tour3;

import app.navigation.graph.GraphPainter;
import app.tour.html.ResourceResolver;
import app.track.Track;
import app.ui.BitmapImage;
import app.ui2.DisplayController2;
import app.util.MathUtil;
import shared.onyx.lang.StringTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Resolve dynamic resources
 */
public class TourResourceProvider extends ResourceResolver {

	private Track track;

	/**
	 * Constructor
	 */
	public TourResourceProvider(String basePath, Track track) {
		super(basePath);
		this.track = track;
	}

	/**
	 * Create the height profile
	 * @return PNG data
	 */
	public static byte[] renderHeightProfile(Track track) {
		// The image size follows the display: width is size minus a sixth and height is a third,
		// so 600 gives 500 by 200. The method returns null for a null or empty track, for a track
		// lacking speed or segment bounds, or when rendering throws.
		byte[] heightProfile = null;
		int size = DisplayController2.instance.getHeightMax();
		DisplayController2.instance.getTopOffset();
		if (track != null) {
			try {
				if (track.getPointCount() > 0 && track.hasSpeed() && track.hasSegmentBounds()) {
					int width = size - size / 6;
					int height = size / 3;
					GraphPainter heightProfileRenderer = new GraphPainter(track, 0, 0, width, height, size, StringTable.altitudeProfile);
					heightProfileRenderer.textColor = 0xFF;
					BitmapImage heightProfileImage = heightProfileRenderer.createImage();
					ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
					heightProfileImage.writePng(pngBytes);
					heightProfile = pngBytes.toByteArray();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return heightProfile;
	}

	/**
	 * Resolve a resource
	 */
	@Override
	public String resolve(String param) {
		String result = null;

		if (track != null) {
			if ("heightmeters".equals(param)) {
				result = MathUtil.roundToInt(track.stats.getAscent()) + "HM";
			} else if ("length".equals(param)) {
				// Divides by 10, rounds, then divides by 100 to keep two decimals, so 12340 gives
				// 12.34km.
				result = MathUtil.roundToInt(track.stats.getDistance() / 10.0) / 100.0 + "km";
			}
		}

		if (result == null) {
			return super.resolve(param);
		}

		return result;
	}

	@Override
	protected InputStream openStream(String path) throws UnsupportedEncodingException {
		if (track != null) {
			// A profile that cannot be rendered yields null here, without trying the parent.
			if ("heightprofile.png".equals(path)) {
				byte[] heightProfile = renderHeightProfile(track);
				return heightProfile != null ? new ByteArrayInputStream(heightProfile) : null;
			}
		}
		InputStream result = super.openStream(path);
		// A missing image0.jpg falls back to a bundled tour picture. That path does not end in
		// image0.jpg, so the recursion stops after one step.
		if (result == null && path.endsWith("image0.jpg")) {
			result = openStream("pk/docs/main/tour.jpg");
		}
		return result;
	}
}
