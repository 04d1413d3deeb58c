/*
 * Starts ShopFinderService on each broadcast it receives, so the service's start() checks the
 * settings and pending items again.
 */
package in.co.lanvelio.exceptional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShopFinderServiceStarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("notify", "tefffting");
        Intent startServiceIntent = new Intent(context, ShopFinderService.class);
        context.startService(startServiceIntent);
    }
}
