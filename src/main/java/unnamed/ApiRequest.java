package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for a request that carries a URL, a JSON body of string parameters and a cancel flag; T and
 * W are the types the response and error bodies map to.
 */
public abstract class ApiRequest<T, W> implements CancellableRequest {

    @SerializedName("postParams")
    private JSONObject postParams;

    @SerializedName("url")
    private String url;

    private boolean cancelled;

    public ApiRequest(String url) {
        this.url = url;
        postParams = new JSONObject();
    }

    public void addPostParam(String key, String value) {
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPostParams() {
        return postParams.toString();
    }

    public String getUrl() { return url; }

    /**
     * Get the json class data type.
     *
     * @return the Class data type.
     */
    public abstract Class<T> getResponseClass();

    /**
     * Get the json class data type.
     * @return the Class data type.
     */
    public abstract Class<W> getErrorClass();

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
