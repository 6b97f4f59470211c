package app.map4;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.archive.FileOperation;
import vector.core.Tile;
import vector.tiling.cache.TileStream;

/**
 * Tile stream backed by bundled resources, read fully into memory on open.
 */
public class VectorResource implements TileStream {
    private String resourcePath;

    public VectorResource(String resPath) {
		this.resourcePath = resPath;
	}

	@Override
	public InputStream openStream() {
		try {
			byte[] fullArray = FileOperation.readAllBytes(this.resourcePath);
			return new ByteArrayInputStream(fullArray);
		}
		catch (Exception e) {
			// Any read failure yields null instead of an exception.
			return null;
		}
	}

	@Override
	public void updateFromTile(Tile tile) {
		// Bundled vector tiles exist only up to zoom level 4
		if(tile.zoom > 4) {
			return;
		}

		this.resourcePath = "res://vec_" + tile.zoom + "_" + tile.x + "_" + tile.y + ".vtm";
	}

	@Override
	public boolean finish(boolean success) {
		return true;
	}

	@Override
	public void close() {}

	@Override
	public void writeTo(OutputStream out) {}
}
