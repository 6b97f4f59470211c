/*
 * Builds tile addresses of the form base/A_B/C_D/map_px_py, where the two directory levels group
 * tiles by 5×delimiter and by delimiter. ".npg" is appended when navFormat is set.
 */
package app.map4;

import fendelor.map.descriptor.MapDescriptor;

public class TileUrlBuilder extends MapSourceFactory {

  private int zoom;
  private String baseUrl;

  public TileUrlBuilder(MapDescriptor mapDesc) {
    this.zoom = mapDesc.getInfo().tiledDelimiter;
    this.baseUrl = mapDesc.getInfo().path;
  }
  
  @Override
  public String tileUrl(String url, int px, int py, boolean navFormat) {
    StringBuffer strBuf = new StringBuffer();
    // When the delimiter is 0, the mask is 0 and the directory levels are skipped, which also
    // avoids dividing by zero. For example, delimiter 4 with px 45 and py 7 gives
    // "2_0/11_1/map_45_7".
    int cacheMask = zoom*5;
    if (url == null)
      url = this.baseUrl;
    strBuf.append(url);
    if(!url.endsWith("/"))
           strBuf.append("/");
    if(cacheMask != 0) {
      strBuf.append(px/(cacheMask) + "_" + py/(cacheMask) + "/");                
      strBuf.append(px/this.zoom + "_" + py/this.zoom + "/");
    }
    strBuf.append("map");
    strBuf.append("_");
    strBuf.append(px);
    strBuf.append("_");
    strBuf.append(py);
    if(navFormat)
      strBuf.append(".npg");
    return strBuf.toString();
  }

  @Override
  public String getCacheKey(int cacheOff, 
                           int poff) {
    // Always returns null.
    return null;
  } 

}
