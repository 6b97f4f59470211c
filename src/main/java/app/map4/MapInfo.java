/*
 * Holds one map's settings as read from a property file and exposes them through getters.
 * fromProperties fills the fields from a PropertyMap2, and readFrom loads that map from a stream
 * and can override the file entry. toProperties lists the fields as key/value pairs under the same
 * keys. writeProperties and isSameAs both use toProperties, so its key order sets the order of
 * comparison.
 */
package app.map4;

import java.io.InputStream;

import app.airspace.LayerKey;
import app.airspace.LevelRange;
import app.airspace.Placeholder;
import app.core.KeyValue;
import app.geo.BoundingBox;
import app.util.PropertyMap2;

public class MapInfo extends Placeholder {
  private String name;
  private String nickname;
  private String relatedName;
  private int minZoom;
  private int minZoomVirtual;
  private int maxZoom;
  private String url;
  private int tileSize;
  private String file;
  private boolean hd;
  /**
   * Replaced in fromProperties, where it also supplies the defaults for tilesize and hd.
   */
  private ScaleMode virtualHd = ScaleMode.NONE_MODE;
  /**
   * Kept when encryptionMode is missing, because fromProperties passes the current value as the
   * default.
   */
  private int encryptionMode = 5;
  private LevelRange alphaBlending;
  private BoundingBox boundingBox;
  private boolean overlay;
  private boolean vector;
  private String styleUrl;
  private int minZoomImage;
  /**
   * Built lazily by getSource and cleared by fromProperties, so each reload gets a fresh key.
   */
  private LayerKey source;
  private String description;
  private boolean netFolder;
  private String keyTemplate;
  private int type;

  /**
   * Keys match those read in fromProperties. A missing alphaBlending or boundingBox becomes an
   * empty string, and overlay, vector and netfolder are written as "true"/"false". The fixed order
   * lets isSameAs compare two instances index by index.
   */
  private KeyValue[] toProperties() {
	return new KeyValue[] {
		new KeyValue("name", name),
		new KeyValue("nickname", nickname),
		new KeyValue("relatedname", relatedName),
		new KeyValue("description", description),
		new KeyValue("minzoom", minZoom),
		new KeyValue("maxzoom", maxZoom),
		new KeyValue("url", url),
		new KeyValue("tilesize", tileSize),
		new KeyValue("file", file),
		new KeyValue("hd", hd),
		new KeyValue("virtualHd", virtualHd.getValue()),
		new KeyValue("minzoomVirtual", minZoomVirtual),
		new KeyValue("encryptionMode", encryptionMode),
		new KeyValue("alphaBlending", alphaBlending != null ? alphaBlending.toString() : ""),
		new KeyValue("boundingBox", boundingBox != null ? boundingBox.toString() : ""),
		new KeyValue("overlay", overlay ? "true" : "false"),
		new KeyValue("vector", vector ? "true" : "false"),
		new KeyValue("styleUrl", styleUrl),
		new KeyValue("minzoomImage", minZoomImage),
		new KeyValue("netfolder", netFolder ? "true" : "false"),
		new KeyValue("keyTpl", keyTemplate),
		new KeyValue("type", type)
	};
  }

  /**
   * Appends one line, reason - 'k'='v' / 'k'='v', when a builder is given; a null builder means no
   * report is wanted.
   */
  private void appendDiff(StringBuilder sb, KeyValue property, KeyValue property1, String reason) {
	if (sb == null) {
	  return;
	}
	sb.append(reason);
	sb.append(" - ");
	sb.append("'").append(property.getKey()).append("'").append("=").append("'").append(property.getValue()).append("'").append(" / ");
	sb.append("'").append(property1.getKey()).append("'").append("=").append("'").append(property1.getValue()).append("'");
	sb.append("\n");
  }

  public String getKeyTemplate() {
	return keyTemplate;
  }

  public LayerKey getSource() {
	// Only vector maps have a source. The LayerKey is built once from nickname, styleUrl, url and
	// minZoomImage and then reused.
	if (!vector) {
	  return null;
	}
	if (source == null) {
	  source = new LayerKey(nickname, styleUrl, url, minZoomImage);
	}
	return source;
  }

  public int getMaxZoom() {
	return maxZoom;
  }

  public int getMinZoom() {
	return minZoom;
  }

  public int getMinZoomVirtual() {
	return minZoomVirtual;
  }

  public String getName() {
	return name;
  }

  public String getDisplayName() {
	// Falls back to name when the nickname is null or only whitespace.
	return (nickname == null || nickname.trim().length() == 0) ? name : nickname;
  }

  public String getRelatedName() {
	return relatedName;
  }

  public int getTileSize() {
	return tileSize;
  }

  public int getType() {
	return type;
  }

  public String getUrl() {
	return url;
  }

  public boolean isHd() {
	return hd;
  }

  public boolean isNetFolder() {
	return netFolder;
  }

  public boolean isOverlay() {
	return overlay;
  }

  public ScaleMode getVirtualHd() {
	return virtualHd;
  }

  public void writeProperties(PropertyMap2 target) {
	KeyValue.addAll(target, toProperties());
  }

  /**
   * Compares the two property lists pair by pair and stops at the first difference, described in
   * sb when given; two null values count as equal. The file entry is skipped, so maps read from
   * different files can still match.
   */
  public boolean isSameAs(MapInfo other, StringBuilder sb) {
	KeyValue[] p1 = toProperties();
	KeyValue[] p2 = other.toProperties();
	if (p1.length != p2.length) {
	  return false;
	}
	for (int i = 0; i < p1.length; i++) {
	  // the file entry is not compared
	  if (",file,".contains("," + p1[i].getKey() + ",")) {
		continue;
	  }
	  String v1 = p1[i].getValue();
	  String v2 = p2[i].getValue();
	  if (v1 == null && v2 != null) {
		appendDiff(sb, p1[i], p2[i], "1st null");
		return false;
	  } else if (v1 != null && v2 == null) {
		appendDiff(sb, p1[i], p2[i], "2nd null");
		return false;
	  } else if (v1 != null && !v1.equals(v2)) {
		appendDiff(sb, p1[i], p2[i], "values different");
		return false;
	  }
	}
	return true;
  }

  /**
   * The file argument replaces the file property only when non-empty; otherwise the value from the
   * stream stays.
   */
  public void readFrom(InputStream fis, String file) {
	PropertyMap2 p = new PropertyMap2();
	p.load(fis);
	fromProperties(p);
	if (file != null && file.length() > 0) {
	  this.file = file;
	}
  }

  /**
   * name, url, minzoom and maxzoom use required getters; the other keys have defaults. virtualHd
   * is read first because tilesize and hd take their defaults from it, and minzoomVirtual defaults
   * to 99. A missing boundingBox leaves the previous box in place, while alphaBlending always gets
   * a new LevelRange built from the read string, which may be null.
   */
  public MapInfo fromProperties(PropertyMap2 props) {
	name = props.getRequiredString("name");
	nickname = props.getString("nickname");
	relatedName = props.getString("relatedname");
	description = props.getString("description");
	virtualHd = ScaleMode.fromValue(props.getString("virtualHd"));
	tileSize = props.getIntOr("tilesize", virtualHd.getMaxSize());
	hd = props.getBooleanOr("hd", virtualHd.isCacheable());
	minZoom = props.getIntRequired("minzoom");
	maxZoom = props.getIntRequired("maxzoom");
	url = props.getRequiredString("url");
	file = props.getString("file");
	minZoomVirtual = props.getIntOr("minzoomVirtual", 99);
	encryptionMode = props.getIntOr("encryptionMode", encryptionMode);
	String alpha = props.getString("alphaBlending");
	alphaBlending = new LevelRange(alpha);
	String bb = props.getString("boundingBox");
	if (bb != null && bb.length() > 0) {
	  boundingBox = new BoundingBox(bb);
	}
	overlay = props.getBoolean("overlay");
	vector = props.getBoolean("vector");
	styleUrl = props.getString("styleUrl");
	minZoomImage = props.getInt("minzoomImage");
	source = null;
	netFolder = props.getBoolean("netfolder");
	keyTemplate = props.getString("keyTpl");
	type = props.getInt("type");
	return this;
  }

  /**
   * Null only before the first fromProperties call, since that call always assigns alphaBlending.
   */
  public Integer getAlphaAt(int zoom) {
	if (alphaBlending != null) {
	  return alphaBlending.getLimit(zoom);
	}
	return null;
  }

  public BoundingBox getBoundingBox() {
	return boundingBox;
  }

  public String getDescription() {
	return description;
  }

  public int getEncryptionMode() {
	return encryptionMode;
  }

  public String getFile() {
	return file;
  }
}
