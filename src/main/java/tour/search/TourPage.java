package tour.search;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.tour3.TourResourceProvider;
import app.tour3.TourStringProvider;
import app.archive.FileOperation;
import k.a.p.pk.PkLocator;
import app.track.Track;
import app.tour.Template;
import app.tour.html.ChainedResolver;
import app.tour.html.GpsTourParser;
import app.tour.html.HtmlResolver;
import app.tour.html.Resolver;
import app.resource.ResourceHelper;

/**
 * Renders HTML pages for a tour inside a pack by expanding templates against a chain of resolvers.
 * The constructor finds the tour directory through PkLocator and chains, in this order, the tour's
 * resources with its track, the data parsed from docs/main/tour.txt, and the string provider.
 * renderSearch and renderDetail set the tour API flag on the shared renderer before expanding, so
 * each call depends on the state the previous one left.
 */
public class TourPage {

	private HtmlResolver renderer;

	public TourPage(String favoriteTourPath, Track track) {
		new PkLocator(favoriteTourPath).getPath();
		String tourDirPath = new PkLocator(favoriteTourPath).getPath();
		// Tour data comes from a fixed file inside the tour directory.
		GpsTourParser data = new GpsTourParser(FileOperation.joinPath(tourDirPath, "docs/main/tour.txt"), true);
		ChainedResolver chained = new ChainedResolver( //
				new Resolver[] { createSource(tourDirPath, track), data, new TourStringProvider() });
		this.renderer = new HtmlResolver(chained, false, 0);
	}

	private String readStream(InputStream inputStream) throws UnsupportedEncodingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileOperation.transfer(inputStream, baos);
		// Template text is decoded as UTF-8.
		return new String(baos.toByteArray(), "UTF8");
	}

	/**
	 * Overridable so another resource resolver can head the chain.
	 */
	protected Resolver createSource(String tourDirPath, Track track) {
		return new TourResourceProvider(tourDirPath, track);
	}

	public String renderSearch(boolean isTourApi, String stringSource) throws UnsupportedEncodingException {
		applyFlag(isTourApi);
		// The template name is opened as a resource, read in full and expanded.
		Template template = new Template(readStream(ResourceHelper.openStream(stringSource)));
		return template.expand(this.renderer);
	}

	public String renderDetail(boolean isTourApi, String stringSource) throws UnsupportedEncodingException {
		// The detail image name resolves to a prefix; a source such as that prefix followed by "3"
		// selects image index 3. A non-numeric suffix makes Integer.valueOf throw.
		String prefix = renderer.resolve("detailimage.png");
		if (stringSource.startsWith(prefix)) {
			int index = Integer.valueOf(stringSource.substring(prefix.length()));

			applyFlag(isTourApi);
			setTourIndex(index);

			Template template = new Template(readStream(ResourceHelper.openStream("tourdetailtpl.html")));
			return template.expand(this.renderer);
		}
		// Sources without the prefix produce null, not a page.
		return null;
	}

	public TourPage setTourIndex(int tourIndex) {
		renderer.setImageIndex(tourIndex);
		return this;
	}

	public void applyFlag(boolean tA) {
		renderer.setTourApi(tA);
	}
}
