/*
 * Handles a broadcast by stopping AdhanService and AdhanPlayer and cancelling all of the app's
 * notifications, swallowing any failure.
 */
package app.noor.quran;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stops the adhan service and any playing audio, and clears all notifications. */
public class StopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        try { c.stopService(new Intent(c, AdhanService.class)); } catch (Throwable ig) {}
        try {
            // Shares one try with the cancel, so a failing stop skips clearing notifications.
            AdhanPlayer.stop();
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.cancelAll();
        } catch (Throwable ig) {}
    }
}
