/*
 * Contract for a source of server updates: its endpoint, applying a JSON object, a last-modified
 * time and closing.
 */
package in.co.lanvelio.exceptional;

import in.co.lanvelio.network_connector.ApiUri;

import org.json.JSONObject;

public interface ServerToAppUpdate
{
    public final String DATA_FIELD = "data";
    ApiUri getUpdateApiUri();
    public void updateByServerId(JSONObject object);
    public long getLastModified();
    public void close();
}
