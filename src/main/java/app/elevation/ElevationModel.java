/*
 * Looks up terrain heights from gzip tiles addressed by normalized longitude and colatitude (90
 * minus latitude), each tile spanning 500 steps of 1/3600 degree per side. A query turns a
 * coordinate into a tile index and a sample position, builds a path with tilePath (inside a region
 * file when findRegion finds one) and loads it with loadTile into a cached buffer that is reused
 * while consecutive queries stay in the same tile. findIndex returns one sample; getOffsets
 * interpolates four neighbours and reports their spread, which setTiles uses to decide whether to
 * overwrite a coordinate's altitude. Listeners added here are called for each tile passed to
 * addTile.
 */
package app.elevation;

import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import app.archive.FileOperation;
import app.archive.LimitedInputStream;
import app.archive.ResourceOpener;
import app.geo.Coordinate;
import app.util.ObjectList;

/**
 * Elevation source backed by gzip-compressed tiles of 501x501 16-bit samples.
 **/
public class ElevationModel extends ElevationLoader implements ElevationSource {


	/**
	 * Decompressed samples of the tile at (tileX, tileY), two bytes each and 501 per row; null
	 * until a load succeeds, and shared by findIndex and getOffsets.
	 */
	private byte[] elevationData;

	/**
	 * Index of the cached tile; each query compares its own tile index with this pair to decide
	 * whether elevationData must be reloaded.
	 */
	private int tileX;

	private int tileY;

	private String basePath;

	/**
	 * Root for tile paths, set by configure to baseDir joined with WorldElevationModel30.
	 */
	private String dataDir;

	/**
	 * Region name from the latest findRegion call, or null; while it is non-null tilePath leaves
	 * out the base directory.
	 */
	private String lastRegion;

	private ObjectList<ElevationListener> listeners;

    /**
     * Names filled by configure; findRegion reads integer bounds out of each one.
     */
    private ObjectList<String> regionNames = new ObjectList<String>();

    /** Open mode passed to the resource opener: 16 for compressed loading, 0 otherwise; 2 is kept as is. */
    private int mode = 16;


	/**
	 * Fills buffer with the gunzipped tile, allocating 501·501·2 = 502002 bytes when it is null,
	 * and reads until the buffer is full or the stream ends, so a short stream leaves the tail
	 * unchanged. Returns null when the opener yields no stream; any exception is rethrown
	 * unchecked.
	 */
	private byte[] loadTile(String path, byte[] buffer) {
		LimitedInputStream in = null;
		GZIPInputStream gzipIn = null;
		int offset = 0;
		try {
			if (buffer == null)
            {
                buffer = new byte[501 * 501 * 2];
            }

			// Paths inside a region file (containing .pk) always open with mode 2, whatever the
			// compressed setting is.
			if (path.indexOf(".pk") != -1)
            {
                in = ResourceOpener.openStreamDefault(path, null, 2);
            }
			else
            {
                in = ResourceOpener.openStreamDefault(path, null, this.mode);
            }
            if (in == null)
            {
                return null;
            }
            if (buffer == null)
            {
                in.close();
                return null;
            }
            gzipIn = new GZIPInputStream(in);
            // A single read may return fewer bytes than asked for, so the loop keeps reading at
            // the advancing offset.
            while (offset < buffer.length) {
				int n = gzipIn.read(buffer, offset, buffer.length - offset);
				if (n < 0)
                {
                    break;
                }
				offset += n;
			}
		} catch (Exception t) {
			throw sneakyThrow(t);
		} finally {
            // Closing in finally releases the stream on success and on failure; errors from close
            // are dropped so they cannot replace the result or the original exception.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                { }
            }
		}

		return buffer;
	}

	/**
	 * Example: tile (2588, 324) with the extension gives elevation_2588_324.npg.
	 */
	private String tileFileName(int tileX, int tileY, boolean useCompressedExtension) {
		StringBuffer sb = new StringBuffer();
		sb.append("elevation_").append(tileX).append("_").append(tileY);
        if (useCompressedExtension)
        {
            sb.append(".npg");
        }
        return sb.toString();
	}

	/**
	 * Example with no matching region and dataDir /d: tile (2588, 324) maps to
	 * /d/25_3/129_16/elevation_2588_324.npg, grouping tiles into folders by index/100 and then by
	 * index/20. With a matching region, the region name takes the place of the base directory as
	 * the prefix.
	 */
	private String tilePath(String baseDir, int tileX, int tileY, boolean useCompressedExtension, boolean allowRegionLookup) {
        StringBuffer sb = new StringBuffer();
		if (allowRegionLookup) {
			String region = findRegion(baseDir, tileX, tileY);
			// Stored even when null, so lastRegion always reflects this lookup; when lookup is
			// disabled, the previous lookup's result decides whether baseDir is added.
			lastRegion = region;
            if (region != null)
            {
                sb.append(region).append("/");
            }
        }
		if (lastRegion == null) {
            sb.append(baseDir);
            if (!baseDir.endsWith("/"))
            {
                sb.append("/");
            }
        }
        sb.append(tileX / 100 + "_" + tileY / 100 + "/")
          .append(tileX / 20 + "_" + tileY / 20 + "/")
          .append(tileFileName(tileX, tileY, useCompressedExtension));
        return sb.toString();
	}

	/**
	 * The ±1000000 sentinels are replaced by real values on the first element; for {100, 120, 140,
	 * 160} the result is {100, 160}.
	 */
	private int[] minMax(int[] values) {
		int min = 1000000;
		int max = -1000000;

		for (int i = 0; i < values.length; i++) {
            if (values[i] < min)
            {
                min = values[i];
            }
            if (values[i] > max)
            {
                max = values[i];
            }
        }

		return new int[] { min, max };
	}

	/**
	 * Rounds lng and lat to the nearest sample within the tile (modulo 500) and reads a
	 * little-endian 16-bit value whose high byte is signed. Example: lng 1234.6 and lat 100.2 give
	 * column 235, row 100 and byte offset (235 + 100·501)·2 = 100670.
	 */
	private int readElevation(byte[] data, double lng, double lat, int rowSize) {

		int offset = ((int) (lng % 500 + 0.5) + (int) (lat % 500 + 0.5) * rowSize) * 2;
		int elevation = -1;

		// Read elevation from tile
		for (int i = 0; elevation < 0 || elevation > 10000; i++) {
            // Values below 0 or above 10000 are skipped by stepping to the next sample in the row,
            // with at most four reads; if all four fail, the last value read is returned.
            if (i > 3)
            {
                break;
            }
            elevation = (data[offset + 1] << 8 | data[offset] & 0xFF);
			offset += 2;
		}

		return elevation;
	}

	/**
	 * Each name is split on _ and .; its first four integer tokens, if it has at least four, form
	 * an inclusive box minX, minY, maxX, maxY. Example: r_0_0_1000_500.pk covers tiles x 0..1000
	 * and y 0..500 and is returned whole. The first matching name wins, and null is returned when
	 * none match.
	 */
	private String findRegion(String dataDir, int tileX, int tileY) {

		int[] bounds = new int[4];
		for (String file : this.regionNames) {

			StringTokenizer tokens = new StringTokenizer(file, "_.");
			int i = 0;
			while (tokens.hasMoreTokens()) {

				String token = tokens.nextToken();
				try {
					// Tokens that are not numbers fail to parse and are skipped without being
					// counted.
					bounds[i] = Integer.parseInt(token.trim());
					i++;
				} catch (Exception e) {
				}
			}

			if (i == 4 && tileX >= bounds[0] && tileX <= bounds[2] && tileY >= bounds[1] && tileY <= bounds[3]) {
				return file;
			}
		}

		return null;
	}

	/**
     * Switches between compressed and uncompressed loading, unless mode 2 is active.
     */
    public void setCompressed(boolean compressed) {
        // Because 2 lacks bit 0x10, isLoading reports false for as long as mode 2 is active.
        if (2 == this.mode) {
            this.mode = 2;
        } else {
            if (compressed) {
                this.mode = 16;
            } else {
                this.mode = 0;
            }
        }
    }

    /**
     * Loads and decompresses the tile at the given path.
     *
     * @param path the tile path
     * @return decompressed tile bytes, or {@code null} if the tile cannot be opened
     */
    @Override
    public byte[] loadData(String path) {
        return loadTile(path, null);
    }

	/**
     * Returns the elevation at the given coordinate, temporarily switching the loading mode if needed.
     */
    @Override
    public int findIndex(Coordinate coord, boolean compressed) {
		// Example: longitude -0.5 becomes 359.5 and latitude 45 becomes colatitude 45; dividing by
		// 500/3600 degree gives tile (2588, 324), and dividing by 1/3600 gives absolute sample
		// positions 1294200 and 162000.
		double longitude = this.normalizeLongitude(coord.getLongitude());
		double colatitude = this.toColatitude(coord.getLatitude());

		int tileX = (int) (longitude / 0.1388888888888889);
		int tileY = (int) (colatitude / 0.1388888888888889);

		double longitudePixel = longitude / 0.0002777777777777778;
		double colatitudePixel = colatitude / 0.0002777777777777778;

		boolean original = isLoading();
		// The mode is switched only for the load below and is restored afterwards, so the caller's
		// setting is unchanged; under mode 2 both calls leave it as it is.
		if (original != compressed) {
            setCompressed(compressed);
        }

		// A failed load leaves elevationData null, so the next query tries the load again.
		if (this.elevationData == null || this.tileX != tileX || this.tileY != tileY) {

			this.elevationData = loadTile(tilePath(this.dataDir, tileX, tileY, true, true), new byte[501 * 501 * 2]);
			this.tileX = tileX;
			this.tileY = tileY;
		}

		if (original != compressed) {
            setCompressed(original);
        }

		// -1 signals that no tile could be opened for this coordinate.
		if (this.elevationData != null) {
			return readElevation(this.elevationData, longitudePixel, colatitudePixel, 501);
		} else {
            return -1;
        }
	}

	/**
     * Sets the altitude of the given coordinates from the elevation data, unless a coordinate
     * already has a positive altitude and lies in uneven terrain.
     */
    @Override
    public void setTiles(ObjectList<Coordinate> tiles) {
		try {
            // Lists with fewer than two coordinates are left untouched.
            if (tiles == null || tiles.size() <= 1)
            {
                return;
            }
            for (Coordinate tile : tiles) {
                float elevationRange = tile.getAltitude();
                // If no tile can be loaded, getOffsets returns null; the exception from reading
                // that result ends the loop and is printed below.
                int[] result = getOffsets(tile);
                int elevationMinimum = result[0];
                int elevationAmplitude = result[1];
                // An existing positive altitude is kept only where the four samples differ by 40
                // or more.
                if (elevationRange <= 0.0F || elevationAmplitude < 40) {
                    tile.setAltitude(elevationMinimum);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
     * Builds the tile path for the given tile indices and enqueues a tile request for it.
     */
    @Override
    public String formatKey(int x, int y) {
        // Resolving the path also refreshes lastRegion.
        String path = tilePath(this.dataDir, x, y, true, true);
        enqueue(new ElevationTile(x, y, path));
        return path;
    }

    @Override
    public void setActive(boolean active) {
        cancel(active);
    }

	@Override
	public int[] getIndices(Coordinate coord) {

		double longitude = this.normalizeLongitude(coord.getLongitude());
		double colatitude = this.toColatitude(coord.getLatitude());
		// Uses the same tile math as findIndex without loading anything; latitude 45 and longitude
		// -0.5 give {2588, 324}.
		int tileX = (int) (longitude / 0.1388888888888889);
		int tileY = (int) (colatitude / 0.1388888888888889);

		return new int[] { tileX, tileY };
	}

	@Override
	public void setLimits(int x, int y) {
		// The loaded bytes are discarded: a new buffer is allocated on each call, and the cached
		// tile stays as it was.
		loadTile(tilePath(this.dataDir, x, y, true, true), null);
	}

	@Override
	public String describeRange(int tileX, int tileY) {
		return tilePath(this.dataDir, tileX, tileY, true, true);
	}

	/**
     * Converts tile indices back to a coordinate.
     */
    @Override
    public Coordinate getTile(int x, int y) {
		// Inverts the tile math: x·500/3600 is a longitude in [0, 360) mapped back to ±180, and
		// y·500/3600 is a colatitude turned into a latitude. Tile (2588, 324) gives latitude 45
		// and longitude about -0.56, the tile's corner.
		return new Coordinate(toLatitude(y * 0.1388888888888889), toLongitude(x * 0.1388888888888889), 0f);
	}

	@Override
	public void addListener(ElevationListener listener) {

        if (listeners == null)
        {
            listeners = new ObjectList<ElevationListener>();
        }
        // Duplicates are ignored, so each listener is called at most once per tile.
        if (!listeners.contains(listener))
        {
            listeners.addItem(listener);
        }
	}

	/**
     * Returns whether compressed loading is enabled.
     */
    @Override
    public boolean isLoading() {
        // Mode 16 sets this bit; modes 0 and 2 do not.
        return (this.mode & 0x10) != 0;
    }

	@Override
	public void configure(String baseDir, String initialUrl) {

		this.basePath = baseDir;
		this.dataDir = FileOperation.joinPath(baseDir, "WorldElevationModel30");

		// Without a URL the region list is left as it is, and while it stays empty every tile path
		// starts at dataDir.
		if (initialUrl != null) {
			try {
				FileOperation.listInto(initialUrl, this.regionNames, ".pk", ".tmp");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
     * Returns the tile indices of the given coordinate.
     */
    @Override
    public int[] getLevels(Coordinate coord) {

		double longitude = this.normalizeLongitude(coord.getLongitude());
		double colatitude = this.toColatitude(coord.getLatitude());

		int tileX = (int) (longitude / 0.1388888888888889);
		int tileY = (int) (colatitude / 0.1388888888888889);
		return new int[] { tileX, tileY };
	}

	/**
     * Returns the elevation at the given coordinate using the current loading mode.
     */
    @Override
    public int getSize(Coordinate coord) {
        return findIndex(coord, isLoading());
    }

	@Override
	public int[] getOffsets(Coordinate geoPoint) {

		// Returns {interpolated height, max minus min of the four corner samples}, or null when
		// the tile cannot be loaded; it shares the tile cache with findIndex.
		double longitude = this.normalizeLongitude(geoPoint.getLongitude());
		double colatitude = this.toColatitude(geoPoint.getLatitude());

		int tileX = (int) (longitude / 0.1388888888888889);
		int tileY = (int) (colatitude / 0.1388888888888889);

		double longitudePixel = longitude / 0.0002777777777777778;
		double colatitudePixel = colatitude / 0.0002777777777777778;

		this.basePath = new StringBuilder().append(this.basePath).append("WorldElevationModel30").toString();

		if (this.elevationData == null || this.tileX != tileX || this.tileY != tileY) {

			this.elevationData = loadTile(tilePath(this.dataDir, tileX, tileY, true, true), new byte[501 * 501 * 2]);
			this.tileX = tileX;
			this.tileY = tileY;
		}

		if (this.elevationData != null) {

			int rowSize = 501;
			// The integer parts select the upper-left sample, and the fractional parts become the
			// interpolation weights.
			int longitudeCell = (int) longitudePixel;
			int colatitudeCell = (int) colatitudePixel;

			double deltaLongitude = longitudePixel - longitudeCell;
			double coeff1 = 1 - deltaLongitude;
			double deltaColatitude = colatitudePixel - colatitudeCell;
			double coeff2 = 1 - deltaColatitude;

			int v00 = readElevation(this.elevationData, longitudeCell, colatitudeCell, rowSize);
			int v10 = v00;
			int v01 = v00;
			int v11 = v00;

			boolean crossesLongitudeCell = tileX == (longitudeCell + 1) / 500;
			boolean crossesColatitudeCell = tileY == (colatitudeCell + 1) / 500;

			// Neighbours are read only when neither the next column nor the next row is a multiple
			// of 500; otherwise all four corners stay v00, which gives v00 with a spread of 0.
			if (((longitudeCell + 1) % 500 != 0 && (colatitudeCell + 1) % 500 != 0) && (crossesLongitudeCell || crossesColatitudeCell)) {

				v10 = readElevation(this.elevationData, longitudeCell + 1, colatitudeCell, rowSize);
				v01 = readElevation(this.elevationData, longitudeCell, colatitudeCell + 1, rowSize);
				v11 = readElevation(this.elevationData, longitudeCell + 1, colatitudeCell + 1, rowSize);
			}

			// IMPORTANT
			// We assume bilinear interpolation
			double elevationInterpolated = (v00 * coeff1 + v10 * deltaLongitude) * coeff2 + (v01 * coeff1 + v11 * deltaLongitude) * deltaColatitude;

			// Example: weights of 0.25 across and 0.5 down with corners 100, 120, 140 and 160 give
			// (75 + 30)·0.5 + (105 + 40)·0.5 = 125, with a spread of 160 - 100 = 60.
			int[] range = minMax(new int[] { v00, v10, v01, v11 });

			// The cast truncates toward zero, so 125.9 becomes 125.
			return new int[] { (int) elevationInterpolated, range[1] - range[0] };
		}

		return null;
	}

	/**
     * Notifies all registered listeners about the given tile.
     */
    @Override
    public void addTile(ElevationTile tile) {

        // No listener has ever been added, so there is nothing to notify.
        if (this.listeners == null)
        {
            return;
        }
        // Each listener is called on the calling thread before addTile returns.
        for (ElevationListener listener : this.listeners) {
            listener.onTileLoaded(tile);
        }
    }

	@Override
	public void removeListener(ElevationListener listener) {
        if (listeners != null)
        {
            listeners.removeItem(listener);
        }
	}

	@Override
	public String toString() {
		return ElevationModel.class.getName();
	}

	private double toLongitude(double lng) {
        // Example: 200 becomes -160; values below 180 are unchanged.
        return (lng < 180) ? lng : -(360 - lng);
    }

	/**
	 * Latitude = 90 − colatitude is the same formula as the forward conversion, so it is reused
	 * here.
	 */
	private double toLatitude(double colatitude) {
		return toColatitude(colatitude);
	}

	private double toColatitude(double latitude) {
        return 90 - latitude;
    }

	private double normalizeLongitude(double lng) {
        // Maps [-180, 0) onto [180, 360); for example -0.5 becomes 359.5.
        return (lng >= 0) ? lng : (lng + 360);
    }

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked, so the original throwable propagates unchanged even when it is a
		// checked exception.
		throw (T) thrown;
	}
}
