/*
 * Plays the adhan in the foreground. onStartCommand shows the event's notification (with its Stop
 * action) as the foreground notification and starts AdhanPlayer; when playback completes the
 * notification is left in place and the service stops itself. onDestroy stops the player, so
 * StopReceiver's stopService silences it.
 */
package app.noor.quran;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/** Foreground service that keeps the adhan playing while the app is in the background. */
public class AdhanService extends Service {

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        android.app.Notification n = PrayerReceiver.notification(this,
            i == null ? null : i.getStringExtra("title"), i == null ? null : i.getStringExtra("body"));
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(PrayerReceiver.NOTIFICATION_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(PrayerReceiver.NOTIFICATION_ID, n);
        }
        AdhanPlayer.play(this, () -> {
            stopForeground(STOP_FOREGROUND_DETACH);
            stopSelf();
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AdhanPlayer.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }
}
