/*
 * Serves bundled vector tiles from app resources through the tile HTTP engine interface.
 * sendRequest must run before read, because it sets the path that read uses. read loads the whole
 * file into memory and returns null on any failure.
 */
package app.map4;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.archive.FileOperation;
import org.oscim.core.Tile;
import org.oscim.tiling.source.HttpEngine;

public class VectorResource implements HttpEngine {
    private String resourcePath;

    public VectorResource(String resPath) {
		this.resourcePath = resPath;
	}

	@Override
	public InputStream read() {
		try {
			byte[] fullArray = FileOperation.readAllBytes(this.resourcePath);
			return new ByteArrayInputStream(fullArray);
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	public void sendRequest(Tile tile) {
		// Bundled vector tiles exist only up to zoom level 4
		if(tile.zoomLevel > 4) {
			this.resourcePath = null;
			return;
		}

		this.resourcePath = "res://vec_" + tile.zoomLevel + "_" + tile.tileX + "_" + tile.tileY + ".vtm";
	}

	@Override
	public boolean requestCompleted(boolean success) {
		return true;
	}

	@Override
	public void close() {}

	@Override
	public void setCache(OutputStream out) {}
}
