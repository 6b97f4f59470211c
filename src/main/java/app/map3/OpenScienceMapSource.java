/*
 * Online vector tile source: each getDataSource() call builds a new UrlTileDataSource that decodes
 * tiles with the oscimap4 TileDecoder and fetches them through a VectorResource for tileUrl.
 */
package app.map3;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.UrlTileSource;
import org.oscim.tiling.source.oscimap4.TileDecoder;

import app.map4.VectorResource;

public class OpenScienceMapSource extends UrlTileSource {
	private String tileUrl;
	
	public OpenScienceMapSource() {
		this("http://opensciencemap.org/tiles/vtm");
	}
	
	public OpenScienceMapSource(final String value) {
		super(value, "");
		tileUrl = value;
	}


	@Override
	public ITileDataSource getDataSource() {
		return new UrlTileDataSource(this, new TileDecoder(), new VectorResource(tileUrl));
	}
}
