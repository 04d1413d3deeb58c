/*
 * Runs one HTTP request to the API server on the calling thread and reports its outcome through a
 * Listener. A subclass chooses the request type and turns parameters into the query string. init
 * builds a client with the current timeouts, sets the full URL and calls talkToServer.
 * talkToServer adds the auth token, or logs in first when a required token is missing and then
 * resends the same request object; otherwise it checks connectivity, executes the request and maps
 * the status code to a callback. Timeouts and the postfix must be set before init.
 */
package in.co.lanvelio.network_connector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkConnector
{

	public static final String	LOG_TAG						= "LanveLio"
																	+ NetworkConnector.class
																			.getSimpleName();
	/**
	 * The defaults are 30 s to connect and 180 s of read inactivity. The setters affect only
	 * clients built by later init calls.
	 */
	private static final int	CONNECTION_TIMEOUT_IN_MS	= 30000;
	private static final int	SO_TIMEOUT_IN_MS			= 180000;

	private static final int	HTTP_STATUS_OK				= 200;
	private static final int	HTTP_STATUS_BAD_REQUEST		= 400;
	private static final int	HTTP_STATUS_UNAUTHORIZED	= 401;
	private static final int	HTTP_STATUS_NOT_MODIFIED	= 304;

	private static final String	QUERY_STRING_START_WITH		= "?";

	private DefaultHttpClient	httpClient;
	private HttpRequestBase		httpMethod;
	private String				uriPostfix;
	private String				queryString;

	private int					connectionTimeout			= CONNECTION_TIMEOUT_IN_MS;
	private int					soTimeout					= SO_TIMEOUT_IN_MS;

	private ApiUri				apiUri;
	private Listener			listener;

	protected NetworkConnector(ApiUri apiUri, Listener listener)
	{
		this.apiUri = apiUri;
		this.listener = listener;
	}

	public String getUriPostfix()
	{
		return uriPostfix;
	}

	public void setUriPostfix(String uriPostfix)
	{
		this.uriPostfix = uriPostfix;
	}

	public String getQueryString()
	{
		return queryString;
	}

	protected void setQueryString(String queryString)
	{
		this.queryString = queryString;
	}

	public void init()
	{
		init(null);
	}

	public void setConnectionTimeout(int timeoutInMs)
	{
		connectionTimeout = timeoutInMs;
	}

	public void setSoTimeout(int timeoutInMs)
	{
		soTimeout = timeoutInMs;
	}

	/**
	 * When params is null, setData is skipped, so any query string left from an earlier call stays
	 * in the URL.
	 */
	public void init(List<NameValuePair> params)
	{
		if (params != null)
			setData(params);

		httpClient = new DefaultHttpClient();

		final HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

		try
		{
			httpMethod = getMethod();
			// A path that is not a legal URI throws URISyntaxException here, and the last catch
			// sends it to onError.
			httpMethod.setURI(new URI(getURL()));
			talkToServer();
		}
		catch (SocketTimeoutException e)
		{
			// SocketTimeoutException and ConnectTimeoutException both extend
			// InterruptedIOException, so either one reaches onTimeout.
			Log.i(LOG_TAG, "Got TimeoutException" + e.getClass().getName());
			listener.onTimeout(e);
		}
		catch (ConnectTimeoutException e)
		{
			Log.i(LOG_TAG, "Got n" + e.getClass().getName());
			listener.onTimeout(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			onError(e);
		}
		// A login and the rerun of this request have finished by now, so the client is done.
		httpClient.getConnectionManager().shutdown();
	}

	private void talkToServer() throws Exception
	{
		Log.i(LOG_TAG, "Connecting to server for the URL: " + getURL());
		// setAuth fails only when this URI needs auth and no token exists. That check comes first,
		// so doLogin runs before connectivity is checked.
		if (!setAuth(httpMethod))
		{
			doLogin();
		}
		else if (isOnline())
		{
			Log.v(LOG_TAG, "App is in online.");
			HttpResponse res = httpClient.execute(httpMethod);
			Log.v(LOG_TAG, "@###" + apiUri.getUri());
			process(res);
		}
		else
		{
			listener.onOffline();
		}
	}

	private void process(HttpResponse res) throws ParseException, IOException,
			JSONException
	{
		HttpEntity responseEntity = res.getEntity();
		JSONObject ret;
		// Any body is parsed as a JSON object whatever the status, so a non-JSON body throws
		// JSONException, which init reports through onError. A response with no body gives an
		// empty object.
		if (responseEntity != null)
		{
			String resStr = EntityUtils.toString(responseEntity);
			Log.v(LOG_TAG, "Response from server: " + resStr);
			ret = new JSONObject(resStr);
		}
		else
		{
			ret = new JSONObject();
		}

		// 200, 304 and 400 map to their own callbacks, 401 logs in and resends, and any other
		// code, e.g. 500, goes to onError.
		switch (res.getStatusLine().getStatusCode())
		{
		case HTTP_STATUS_OK:
			listener.onSuccess(ret);
			break;
		case HTTP_STATUS_NOT_MODIFIED:
			listener.onNotModified(ret);
			break;
		case HTTP_STATUS_BAD_REQUEST:
			listener.onFailure(ret);
			break;
		case HTTP_STATUS_UNAUTHORIZED:
			doLogin();
			break;
		default:
			onError(new Exception("This http code is not supporting now."));
			break;
		}
	}

	/**
	 * Synchronized on this connector. A request for the login URI itself reports the error and
	 * ends the process before any Auth call. Otherwise, a successful login reruns talkToServer
	 * with the same request object, and setAuth then reads the token again.
	 */
	private synchronized void doLogin()
	{
		Log.i(LOG_TAG, "Login To get token.");
		// Avoid Login request loop!, Let's halt app after login request
		// failure.
		if (apiUri.getUri().equals(MyUrls.LOGIN_PAGE.getUri()))
		{
			onError(new Exception("Asking autherization for Login"));
			System.exit(0);
		}
		Auth auth = new Auth();
		// Callbacks not overridden here keep ListenerAdapter's bodies. A login failure or
		// not-modified result is dropped, and a login timeout reaches the onError below.
		auth.login(new ListenerAdapter()
		{
			public void onSuccess(JSONObject res)
			{
				try
				{
					// Any exception from the resend, timeouts included, goes to the caller's
					// onError rather than onTimeout.
					talkToServer();
				}
				catch (Exception e)
				{
					onError(e);
				}
			}

			public void onError(Exception e)
			{
				NetworkConnector.this.listener.onError(e);
			}

			public void onOffline()
			{
				NetworkConnector.this.listener.onOffline();
			};
		});
	}

	public void onError(Exception e)
	{
		e.printStackTrace();
		listener.onError(e);
	}

	/**
	 * Returns the base URL of the API server, read from the app resources.
	 */
	public static String getApiUrl()
	{
		return MyApp.getResourceString(R.string.server_api_url);
	}

	private boolean setAuth(HttpRequestBase req)
	{
		if (apiUri.isAuthRequired())
		{
			String token = Auth.getToken();
			if (token == null)
				return false;

			Log.v(LOG_TAG, "Auth Token set.");
			req.setHeader("X-Token", token);
		}
		return true;
	}

	/**
	 * E.g. path "/orders", postfix "/7" and query "page=2" give base + "/orders/7?page=2". The
	 * pieces are joined with no separators added.
	 */
	private String getURL()
	{
		String uri = apiUri.getUri();
		if (getUriPostfix() != null)
			uri += getUriPostfix();
		if (getQueryString() != null)
			uri += QUERY_STRING_START_WITH + getQueryString();
		return getApiUrl() + uri;
	}

	abstract HttpRequestBase getMethod() throws UnsupportedEncodingException;

	/**
	 * init calls this only with non-null params; MyGet stores its result through setQueryString.
	 */
	abstract void setData(List<NameValuePair> params);

	/**
	 * True if any internet connection available
	 */
	public static boolean isOnline()
	{
		ConnectivityManager connMgr = (ConnectivityManager) MyApp
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no active network, which counts as offline.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}
}
