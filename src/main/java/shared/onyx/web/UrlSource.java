package shared.onyx.web;

/**
 * A query that supplies its own URL part instead of being sent as JSON.
 */
public interface UrlSource {
	String getUrl();
}
