/*
 * Callbacks through which NetworkConnector reports a request's outcome: by response status, no
 * network, timeout, or any other error.
 */
package in.co.lanvelio.network_connector;

import java.io.InterruptedIOException;

import org.json.JSONObject;

public interface Listener
{
	public void onSuccess(JSONObject res);

	public void onFailure(JSONObject res);

	public void onError(Exception e);

	public void onOffline();

	public void onTimeout(InterruptedIOException e);

	public void onNotModified(JSONObject res);
}
