/*
 * Sends the SDK's requests over OkHttp and hands results to a ResponseCallback. execute sends a
 * QueryRequest as a GET and an ApiRequest as a POST. Both paths check connectivity, skip cancelled
 * requests and add the access token from SessionStore as an access_token query parameter. When no
 * token is stored, executeAfterAuth gets one on an AsyncTask through an authorize-then-token
 * exchange, stores it, and reruns the waiting request. A 200 body is parsed with Gson into the
 * request's success class, and any other body into its error class. Most results are posted to the
 * main thread through a Handler.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.priralor.android.Config;
import com.priralor.android.PriraLor;
import com.priralor.android.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ApiClient {

	/**
	 * Content type of every POST body, in both executePost and executePostSync.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * One client is shared by every call, so each send path sets its read timeout from the
	 * request's getTimeoutSeconds just before building the call.
	 */
	private final OkHttpClient httpClient = new OkHttpClient();
	/**
	 * Used for the connectivity check and to load error strings from resources.
	 */
	private Context context;

	public ApiClient(Context context) {
		this.context = context;
	}

    /**
     * Any CancellableRequest that is neither a QueryRequest nor an ApiRequest is dropped, with no
     * callback.
     */
    public void execute(CancellableRequest cancellableRequest, final ResponseCallback callback) {
        if (cancellableRequest instanceof QueryRequest) {
            executeQuery((QueryRequest) cancellableRequest, callback);
        } else if (cancellableRequest instanceof ApiRequest) {
            executePost((ApiRequest) cancellableRequest, callback);
        }
    }

    /**
     * OkHttp cancels every queued or running call carrying this tag, so requests that share a tag
     * are cancelled together. The request's own cancelled flag is not set here.
     */
    public void cancelRequest(CancellableRequest request) {
        httpClient.cancel(request.getTag());
    }

	private void executeQuery(final QueryRequest request, final ResponseCallback callback) {
		// With no network, the error is delivered at once on the caller's thread, not through the
		// Handler.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			callback.onError(new NoConnectionError());
			return;
		}

		// A request marked cancelled before sending is dropped quietly, and no callback fires.
		if (request.isCancelled()) {
			return;
		}

		String token = SessionStore.getAccessToken();

		if (token == null) {

			// A null post request tells executeAfterAuth to rerun this query after the token
			// fetch.
			executeAfterAuth(null, request, callback);

			return;
		}

		httpClient.setReadTimeout(request.getTimeoutSeconds(), TimeUnit.SECONDS);
		// Adds the request's params and then the token, so the token is always the last query
		// parameter.
		HttpUrl httpUrl = buildQueryUrl(request, token);

		// The tag is what cancelRequest matches to find this call.
		Request okRequest = new Request.Builder()
		                               .url(httpUrl)
		                               .tag(request.getTag())
		                               .build();

		NetworkLogger.log("NetworkRequest", "Request -------> " + okRequest.toString());

		// enqueue runs the call on an OkHttp worker thread. The Handler on the main looper moves
		// callbacks back to the UI thread.
		httpClient.newCall(okRequest).enqueue(new Callback() {
			Handler handler = new Handler(Looper.getMainLooper());

			@Override
			public void onFailure(Request request, final IOException e) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onError(new ErrorResult(e.getMessage()));
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				try {

					// Read response message
					if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {

						final String responseString = response.body().string();

						NetworkLogger.log("NetworkRequest", "Response -------> " + responseString);

						if (responseString == null) {
							deliverResponse(responseString, request.getErrorClass(), callback);
							return;
						}

						Gson gson = new Gson();
						try {
							// The success class must implement ApiResponse for this cast. Gson
							// returns null for a blank body, and that null then reaches onSuccess.
							final ApiResponse apiResponse = (ApiResponse) gson.fromJson(responseString, request.getDataClass());
							handler.post(new Runnable() {

								@Override
								public void run() {
									callback.onSuccess(apiResponse);
								}
							});
						} catch (JsonSyntaxException e) {
							// Malformed JSON becomes an ErrorResult carrying the parser's message,
							// posted to the main thread.
							postError(handler, e.getMessage(), callback);
						}

					} else {

						// For a non-200 status the body is still read and then parsed as the
						// request's error class on the main thread.
						final String responseString = response.body().string();

						NetworkLogger.log("NetworkRequest", "Response -------> " + responseString);

						handler.post(new Runnable() {

							@Override
							public void run() {
								deliverResponse(responseString, request.getErrorClass(), callback);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					postError(handler, e.getMessage(), callback);
				}
			}
		});
	}

	/**
	 * The POST counterpart of executeQuery. The checks and response handling are the same, but the
	 * body is the request's JSON params and success is parsed with getResponseClass.
	 */
	private void executePost(final ApiRequest postRequest, final ResponseCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			callback.onError(new NoConnectionError());
			return;
		}

		if (postRequest.isCancelled()) {
			return;
		}

		String accessToken = SessionStore.getAccessToken();

		// Passing a null query request makes executeAfterAuth rerun this POST once a token
		// arrives.
		if (accessToken == null) {
			executeAfterAuth(postRequest, null, callback);
			return;
		}

		String url = postRequest.getUrl();
		// The token is joined with "?", so the request URL must not already hold a query string.
		// For example, a URL ending /validate with token abc becomes /validate?access_token=abc.
		url = url + "?access_token=" + accessToken;
		HttpUrl link = HttpUrl.parse(url);
		// The string from getPostParams is sent as-is as the JSON body.
		RequestBody requestBody = RequestBody.create(JSON, postRequest.getPostParams());

		httpClient.setReadTimeout(postRequest.getTimeoutSeconds(), TimeUnit.SECONDS);

		final Request request = new Request.Builder()
                                           .url(link)
		                                   .post(requestBody)
                                           .tag(postRequest.getTag())
		                                   .build();

		NetworkLogger.log("NetworkRequest", "Request --------->" + request.toString());
		NetworkLogger.log("NetworkRequest", "Request Param -------> " + postRequest.getPostParams());

		httpClient.newCall(request).enqueue(new Callback() {
			Handler handler = new Handler(Looper.getMainLooper());

			@Override
			public void onFailure(Request request, final IOException e) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(new ErrorResult(e.getMessage()));
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				try {

					// Read response message
					if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {

						final String responseString = response.body().string();

						NetworkLogger.log("NetworkRequest", "Response -------> " + responseString);

						if (responseString == null) {
							deliverResponse(responseString, postRequest.getErrorClass(), callback);
							return;
						}

						Gson gson = new Gson();

						try {
							final ApiResponse apiResponse = (ApiResponse) gson.fromJson(responseString, postRequest.getResponseClass());
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess(apiResponse);
								}
							});
						} catch (JsonSyntaxException e) {
							postError(handler, e.getMessage(), callback);
						}

					} else {

						final String responseString = response.body().string();

						NetworkLogger.log("NetworkRequest", "Response -------> " + responseString);

						handler.post(new Runnable() {
							@Override
							public void run() {
								deliverResponse(responseString, postRequest.getErrorClass(), callback);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					postError(handler, e.getMessage(), callback);
				}
			}
		});
	}

	/**
	 * Callers pass exactly one non-null request: the POST, or else the query. The non-null one is
	 * resent after a token is stored.
	 */
	private void executeAfterAuth(final ApiRequest postRequest, final QueryRequest queryRequest, final ResponseCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			callback.onError(new NoConnectionError());
			return;
		}

		// doInBackground runs the two blocking HTTP calls off the main thread. onPostExecute then
		// calls handleResult on the main thread.
		new AsyncTask<String, String, String>() {

			// A non-null token is stored first, so when the request is sent again it finds the
			// token and goes straight to the network.
			protected void handleResult(String s) {
				if (s != null) {
					SessionStore.setAccessToken(s);
					if (postRequest != null) {
						executePost(postRequest, callback);
					} else {
						executeQuery(queryRequest, callback);
					}
				} else {
					// A null result means a step of the exchange failed, and the caller gets one
					// generic error string.
					callback.onError(new ErrorResult(context.getString(R.string.cannot_get_access_token)));
				}
			}

			@Override
			protected String doInBackground(String... strings) {
				Config config = PriraLor.getConfig();
				final String appId = config.getClientId();
				final String appSecret = config.getClientSecret();
				String authorizeUrl = ApiUrls.getAuthBaseUrl() + "authorize";
				String tokenUrl = ApiUrls.getAuthBaseUrl() + "token";

				// Step one is a GET to the authorize URL carrying the client credentials and
				// response_type=code, sent without any access token.
				ExpiringSessionRequest expiringSessionRequest = new ExpiringSessionRequest(authorizeUrl);
				expiringSessionRequest.putParam("client_id", appId);
				expiringSessionRequest.putParam("client_secret", appSecret);
				expiringSessionRequest.putParam("response_type", "code");
				expiringSessionRequest.putParam("state", "alive");

				// Holds the raw body whatever the HTTP status, or null on an IOException. Success
				// is judged only by the parsed status field.
				String codeResponse = executeGetSync(expiringSessionRequest);
				if (codeResponse != null) {
					Gson gson = new Gson();
					// A body that is not JSON, or that lacks the status or data, fails the fetch.
					try {
						CodeResponse response = gson.fromJson(codeResponse, CodeResponse.class);
						// Only a "success" status with data present goes on to the token step.
						// Anything else ends with a null result.
						if (response != null && "success".equals(response.getStatus()) && response.getData() != null) {
							String code = response.getData().getCode();
							// Step two POSTs the code from step one together with the client
							// credentials under grant_type authorization_code.
							ExpiringUserRequest tokenRequest = new ExpiringUserRequest(tokenUrl);
							tokenRequest.addPostParam("grant_type", "authorization_code");
							tokenRequest.addPostParam("code", code);
							tokenRequest.addPostParam("client_id", appId);
							tokenRequest.addPostParam("client_secret", appSecret);

							String tokenResponse = executePostSync(tokenRequest);
							if (tokenResponse != null) {
								AccessTokenResponse accessTokenResponse = gson.fromJson(tokenResponse, AccessTokenResponse.class);
								// The token is returned only when this reply also has status
								// "success" and non-null data.
								if (accessTokenResponse != null && "success".equals(accessTokenResponse.status) && accessTokenResponse.data != null) {
									return accessTokenResponse.data.accessToken;
								}
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				handleResult(s);
			}

		}.execute();
	}

	/**
	 * A blocking POST with no token and no tag, so cancelRequest cannot reach it. It returns the
	 * body for any status, or null on an IOException.
	 */
	private String executePostSync(ApiRequest apiRequest) {
		RequestBody body = RequestBody.create(JSON, apiRequest.getPostParams());
		httpClient.setReadTimeout(apiRequest.getTimeoutSeconds(), TimeUnit.SECONDS);
		final Request request = new Request.Builder()
		                                   .url(apiRequest.getUrl())
		                                   .post(body)
		                                   .build();
		NetworkLogger.log("NetworkRequest", "Request -------> " + request.toString());

		try {
			Response response = httpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A blocking GET. Passing a null token keeps access_token out of the URL.
	 */
	private String executeGetSync(QueryRequest queryRequest) {
		httpClient.setReadTimeout(queryRequest.getTimeoutSeconds(), TimeUnit.SECONDS);
		HttpUrl httpUrl = buildQueryUrl(queryRequest, null);
		final Request request = new Request.Builder()
		                                   .url(httpUrl)
		                                   .build();
		NetworkLogger.log("NetworkRequest", "Request -------> " + request.toString());
		try {
			Response response = httpClient.newCall(request).execute();
			if (response != null) {
				return response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Params come out in the map's iteration order, followed by the token. For example, base
	 * /token, param k=v and token t give /token?k=v&access_token=t.
	 */
	private HttpUrl buildQueryUrl(QueryRequest queryRequest, String token) {
		HttpUrl.Builder uriBuilder = HttpUrl.parse(queryRequest.getUrl()).newBuilder();

		Set<Map.Entry<String, String>> entries = queryRequest.getParams().entrySet();
		for (Map.Entry<String, String> entry : entries) {
			uriBuilder
					.addQueryParameter(entry.getKey(), entry.getValue());
		}

		if (token != null) {
			uriBuilder.addQueryParameter("access_token", token);
		}

		return uriBuilder.build();
	}

	/**
	 * A null or blank body becomes a generic connection error. Otherwise the body is parsed as the
	 * error class, and if it is not valid JSON an ErrorResult carries the parser message instead.
	 */
	private void deliverResponse(String responseString, Class<ApiError> errorClass, ResponseCallback callback) {

		if (responseString == null || responseString.trim().equals("")) {
			callback.onError(new ErrorResult(context.getString(R.string.cannot_connect_to_konga_pay)));
			return;
		}

		Gson gson = new Gson();
		try {
			ApiError apiError = gson.fromJson(responseString, errorClass);
			callback.onError(apiError);
		} catch (JsonSyntaxException e) {
			callback.onError(new ErrorResult(e.getMessage()));
		}
	}

	/**
	 * Wraps the message in an ErrorResult and delivers it on the Handler's thread.
	 */
	private void postError(Handler handler, final String message, final ResponseCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(new ErrorResult(message));
			}
		});
	}
}
