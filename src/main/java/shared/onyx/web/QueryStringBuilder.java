/*
 * Collects key/value pairs and renders them as a URL-encoded query string starting with '?';
 * HttpJsonClient's toQueryString uses it directly as URL text.
 */
package shared.onyx.web;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import java.net.URLEncoder;

public class QueryStringBuilder implements UrlSource {

	private Map<String, String> params = new HashMap<String, String>();

	public QueryStringBuilder() {

	}
	
	
	@Override
	public String getUrl() {
		
		// Pairs come out in HashMap order, which is not insertion order; with no pairs the result
		// is just "?". Values must be non-null, because URLEncoder.encode rejects null.
		StringBuilder sb = new StringBuilder();
		
		Set<String> keys = this.params.keySet();
		for (String key : keys) {
			if (sb.length() > 0)
				sb.append("&");

			String data = this.params.get(key);
			sb.append(URLEncoder.encode(key));
			sb.append("=");
			sb.append(URLEncoder.encode(data));			
		}
		
		
		return "?" + sb.toString();

	}
	
	
	public QueryStringBuilder addParam(String key, String value) {
		// A repeated key replaces the earlier value.
		this.params.put(key, value);
		return this;
	}

	public QueryStringBuilder addCredentials(UserCredentials credentials) {
		this.addParam("userName", credentials.getUsername());
		this.addParam("password", credentials.getPassword());
		return this;
	}

}
