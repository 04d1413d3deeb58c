/*
 * Describes one API endpoint: a path plus whether requests to it must carry an auth token. The two
 * static factories fix that flag at creation, and getUrl puts the server base URL, read from app
 * resources, in front of the path with no separator added.
 */
package in.co.lanvelio.network_connector;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;

public class ApiUri
{
	private boolean	authRequired;
	private String	uri;

	
	private ApiUri(String uri, boolean authRequired)
	{
		setUri(uri);
		setAuthRequired(authRequired);
	}

	public static ApiUri createUnauthorized(String uri)
	{
		return new ApiUri(uri, false);
	}

	public static ApiUri createAuthorized(String uri)
	{
		return new ApiUri(uri, true);
	}

	public boolean isAuthRequired()
	{
		return authRequired;
	}

	public void setAuthRequired(boolean authRequired)
	{
		this.authRequired = authRequired;
	}

	public String getUri()
	{
		return uri;
	}
	
	public String getUrl()
	{
		return MyApp.getResourceString(R.string.server_api_url) + uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

}
