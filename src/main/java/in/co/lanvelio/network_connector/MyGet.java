/*
 * Sends GET requests, with the parameters form-encoded into the query string that NetworkConnector
 * appends after "?".
 */
package in.co.lanvelio.network_connector;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

public class MyGet extends NetworkConnector
{
	public MyGet(ApiUri apiUri, Listener listener)
	{
		super(apiUri, listener);
	}

	@Override
	HttpRequestBase getMethod()
	{
		// The request has no URI yet; NetworkConnector.init sets it right after this returns.
		return new HttpGet();
	}

	@Override
	void setData(List<NameValuePair> params)
	{
		// E.g. q="a b" and p="1" give "q=a+b&p=1".
		String query = URLEncodedUtils.format(params, "utf-8");
		setQueryString(query);
	}

}
