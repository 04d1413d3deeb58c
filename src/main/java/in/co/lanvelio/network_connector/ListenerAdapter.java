/*
 * Empty Listener, so callers override only the callbacks they need.
 */
package in.co.lanvelio.network_connector;

import java.io.InterruptedIOException;

import org.json.JSONObject;

public class ListenerAdapter implements Listener
{
	@Override
	public void onError(Exception e)
	{
	}

	@Override
	public void onFailure(JSONObject res)
	{
	}

	@Override
	public void onSuccess(JSONObject res)
	{
	}

	@Override
	public void onOffline()
	{
	}

	/**
	 * Timeouts are passed to onError, so a subclass that overrides only onError still hears about
	 * them.
	 */
	@Override
	public void onTimeout(InterruptedIOException e)
	{
		onError(e);
	}

	@Override
	public void onNotModified(JSONObject res)
	{
	}
}
