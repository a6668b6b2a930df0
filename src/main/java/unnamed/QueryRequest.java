/*
 * Base for GET requests. It holds the URL, the query params that ApiClient appends, and a
 * cancelled flag, while subclasses name the success and error classes.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class QueryRequest<T, W> implements CancellableRequest {

	private       Map<String, String> params;
	private       String              url;
	private       boolean             cancelled;

	public QueryRequest(String url) {
		this.url = url;
		// Because this is a HashMap, putting a key again replaces its value, and params come out
		// in no fixed order.
		params = new HashMap<>();
	}

	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public abstract Class<T> getDataClass();

	public abstract Class<W> getErrorClass();
}
