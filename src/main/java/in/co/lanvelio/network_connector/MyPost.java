package in.co.lanvelio.network_connector;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyPost extends NetworkConnector
{
	private List<NameValuePair>	params;
	private JSONObject			json;

	public MyPost(ApiUri apiUri, Listener listener)
	{
		super(apiUri, listener);
	}

	/**
	 * Sends json as the body instead of form params; call init() after it.
	 */
	public void setJson(JSONObject json)
	{
		this.json = json;
	}

	/**
	 * The body is json if set, else the params UTF-8 form-encoded, else empty.
	 */
	@Override
	HttpRequestBase getMethod() throws UnsupportedEncodingException
	{
		HttpPost post = new HttpPost();
		if (json != null)
		{
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
		}
		else if (params != null)
		{
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		return post;
	}

	/**
	 * Params are only kept for the body; unlike MyGet no query string is set, so they stay out of
	 * the URL.
	 */
	@Override
	void setData(List<NameValuePair> params)
	{
		this.params = params;
	}

}
