/*
 * Sends JSON or query-string requests to a URL fetched from a ValueProvider and turns the text
 * replies into objects. The public fetch methods build request text from a query object and pass
 * it to sendWithRetry. sendWithRetry calls sendRequest until a call succeeds or it runs out of
 * attempts or time. The body is then parsed as an ObjectNode, an ArrayNode or a long.
 * forPathAndType makes a child client whose URL comes from this client's provider plus a path
 * segment.
 */
package shared.onyx.web;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import lombok.SneakyThrows;

import app.archive.FileOperation;
import app.license.LicenseContentsRelay;
import app.serial.ArrayNode;
import app.serial.BeanConverter;
import app.serial.ObjectNode;
import app.util.ObjectList;
import app.util.PrefixedValue;
import app.util.ValueProvider;

public class HttpJsonClient<DtoType> {

	/**
	 * Target type given to the BeanConverter when reading each reply object; DtoType is only a
	 * cast, so the two must agree.
	 */
	private Class dtoClass;
	private ValueProvider<String> urlProvider;
	private BeanConverter mapper = new BeanConverter();
	/**
	 * Upper bound on attempts per call; with 2, a failed first request is tried once more.
	 */
	private int retryCount = 2;
	/**
	 * Elapsed-time limit in milliseconds, checked only after a failed attempt; 0 or less turns the
	 * check off.
	 */
	private int timeoutMillis = 5000;
	private String httpMethod = "POST";


	public HttpJsonClient(ValueProvider<String> urlProvider, Class dtoClass, boolean isPost) {
		this.urlProvider = urlProvider;
		this.dtoClass = dtoClass;
		// Only these two literals are ever stored, and sendRequest compares against them.
		this.httpMethod = isPost ? "POST" : "GET";
	}
	
	
	public HttpJsonClient(ValueProvider<String> urlProvider, Class dtoClass) {
		this(urlProvider, dtoClass, true);
	}
	
	

	/**
	 * Reads the whole response stream into memory and decodes it as UTF-8; the stream is closed in
	 * finally even if the copy fails, while the connection is left for the caller to close.
	 */
	private static String readResponseBody(HttpConnection connection) throws IOException {
		DataInputStream dis = connection.openDataInputStream();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileOperation.transfer(dis, baos);
			return new String(baos.toByteArray(), "UTF-8");
		} finally {
			dis.close();
		}
	}

	/**
	 * Best-effort read of a failed response's body; any error gives an empty string, so the
	 * status-code exception is still thrown and not replaced.
	 */
	private static String readErrorBody(HttpConnection connection) {
		try {
			return readResponseBody(connection);
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Performs one HTTP exchange and returns the body of a 200 reply; any other status raises
	 * ResponseException carrying the status and the error body.
	 */
	private String sendRequest(String jsonParam, String httpMethod)
			throws IOException {

		// The provider is asked on every request, so a changed base URL takes effect on the next
		// call.
		String baseUrl = urlProvider.getValue();

		String url = baseUrl;
		OutputStream output = null;
		HttpConnection connection = null;
		try {
			if (jsonParam != null && httpMethod != "POST") {
				url += jsonParam;
			}

			// The true flag asks the connector to raise timeout exceptions.
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE, true);

			connection.setRequestMethod(httpMethod);

			connection.setRequestProperty("Content-Type",
					"application/json");

			// Send JSON as Input..
			if (httpMethod != "GET" && jsonParam != null
					&& jsonParam.length() > 0) {
				// A body is written only for non-GET methods with non-empty text, and it must be
				// written before getResponseCode sends the request.
				output = connection.openOutputStream();
				output.write(jsonParam.getBytes("UTF-8"));
			}

			// Read Response..
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new ResponseException("HTTP response code: "
						+ responseCode, readErrorBody(connection));
			} else {

				String r = readResponseBody(connection);
				return r;
			}

		} finally {
			// Both are closed with errors swallowed, so a close failure cannot hide the returned
			// body or an exception already in flight.
			if (output != null)
				try {
					output.close();
				} catch (Exception ignore) {
				}

			if (connection != null)
				try {
					connection.close();
				} catch (Exception ignore) {
				}
		}
	}

	// Retries until the attempts are used up or the time limit has passed.
	@SneakyThrows
	private String sendWithRetry(String jsonParam, String httpMethod,
			int retryCount, int timeoutMillis) {
		// Example with retryCount 2 and timeoutMillis 5000: a first failure after 6000 ms is
		// rethrown at once. A first failure after 1000 ms leads to a second attempt, and if that
		// fails the loop ends and it is rethrown. @SneakyThrows lets the checked exception pass
		// without a throws clause.
		long start = System.currentTimeMillis();
		Exception last = null;
		for (int i = 0; i < retryCount; i++) {
			try {

				return this.sendRequest(jsonParam, httpMethod);

			} catch (Exception e) {
				last = e;
				if (i < retryCount) {
					long _now = System.currentTimeMillis();
					if (timeoutMillis > 0 && (_now - start) > timeoutMillis)
						throw last;

					continue;
				}
			}
		}
		if (last != null)
			throw last;

		// Reached only when retryCount is zero or less, since then no attempt is made.
		throw new Exception("Post failed!");
	}
	
	
	/**
	 * Turns a query object into request text: null becomes an empty string and a UrlSource
	 * supplies its own URL text. Anything else gets licensed contents applied and is written as
	 * JSON.
	 */
	private <TQuery> String toQueryString(TQuery queryDto) throws Exception {
		if (queryDto == null) {
			return "";
		} else if (queryDto instanceof UrlSource) {
			return ((UrlSource) queryDto).getUrl();
		} else {
			LicenseContentsRelay.applyLicensedContents(queryDto);
			return mapper.writeObject(queryDto,
					queryDto.getClass()).toString();

		}
	}
	

	public <TQuery> ObjectList<DtoType> fetchList(TQuery queryDto)
			throws Exception {
		
		// queryDto must not be null here, since its class is read to serialise it.
		LicenseContentsRelay.applyLicensedContents(queryDto);

		String json = mapper.writeObject(queryDto,
				queryDto.getClass()).toString();

		long start = System.currentTimeMillis();
		ObjectList<DtoType> response = new ObjectList<DtoType>();

		
		String data = sendWithRetry(json, this.httpMethod, this.retryCount, this.timeoutMillis);
		
		long end = System.currentTimeMillis();

		// The reply must be a JSON array; each element is mapped to dtoClass in turn, so the list
		// keeps the server's order.
		ArrayNode array = new ArrayNode(data);

		for (int i = 0, m = array.size(); i < m; i++) {

			ObjectNode node = array.get(i);

			response.append((DtoType) this.mapper.readObject(node, dtoClass));

		}

		return response;
	}

	
	public <TQuery> long fetchLong(TQuery queryDto)  throws Exception {
		String jsonParam = toQueryString(queryDto);	
		String rawData = sendWithRetry(jsonParam, this.httpMethod, this.retryCount, this.timeoutMillis);					
		// The body must be the bare decimal text of a long; anything else throws
		// NumberFormatException.
		return Long.valueOf(rawData);
	}
	
	
	/**
	 * Reads one object reply through fetchReader and maps it to dtoClass.
	 */
	public <TQuery> DtoType fetchOne(TQuery queryDto) throws Exception {
		return (DtoType) this.mapper.readObject(this.fetchReader(queryDto), dtoClass);		 		
	}
	
	public <TQuery> ObjectNode fetchReader(TQuery queryDto) throws Exception {
		String jsonParam = this.toQueryString(queryDto);
		String rawData = sendWithRetry(jsonParam, this.httpMethod, this.retryCount, this.timeoutMillis);		
		return new ObjectNode(rawData);
	}
	
	public <T> HttpJsonClient<T> forPathAndType(String path, Class type) {
		// The child URL is built from this client's provider and "/" + path. The method carries
		// over, while the converter, retry count and timeout start from their defaults.
		return new HttpJsonClient<T>(new PrefixedValue(this.urlProvider, "/" + path), type, "post".equalsIgnoreCase(this.httpMethod));
	}	
	
	/**
	 * Untyped variant whose replies are mapped to Object.
	 */
	public HttpJsonClient<Object> forPath(String path) {
		return this.forPathAndType(path, Object.class);
	}	
	

}
