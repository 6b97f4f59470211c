/*
 * Builds tile URLs as base, zoom, row and column joined by "/", with the suffix appended only for
 * cache keys. Cache keys themselves come from formatting the constructor's template with row,
 * column and zoom.
 */
package app.map4;

import app.util.Template;
import fendelor.map.descriptor.MapDescriptor;

public class TileUrlBuilder2 extends MapSourceFactory {
  private Template pathBuilder;
  private int zoom;
  private String suffix = ".npg";

  public TileUrlBuilder2(MapDescriptor map, String template, int zoom) {
    this.zoom = zoom;
    pathBuilder = new Template(template);
  }

  private void appendPath(StringBuffer sb, String baseName, int row, int column, boolean cacheKey) {
    sb.append(baseName);
    // No separator is added after the base, e.g. base "tiles/", zoom 12, row 5, column 7 with
    // cacheKey set gives "tiles/12/5/7.npg".
    sb.append(zoom);
    sb.append("/");
    sb.append(row);
    sb.append("/");
    sb.append(column);
    if (cacheKey)
      sb.append(suffix);
  }

  @Override
  public String tileUrl(String baseUrl, int row, int column, boolean cacheKey) {
    StringBuffer sb = new StringBuffer();
    appendPath(sb, baseUrl, row, column, cacheKey);
    return sb.toString();
  }

  @Override
  public String getCacheKey(int row, int column) {
    // The template receives arguments in the order row, column, zoom.
    return pathBuilder.format(row, column, zoom);
  }

  public int getZoom() {
    return this.zoom;
  }

  public TileUrlBuilder2 setSuffix(String suffix) {
    this.suffix = suffix;
    return this;
  }

}
