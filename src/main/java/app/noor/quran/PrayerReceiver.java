/*
 * Receives the alarms that Scheduler registers. On app.noor.quran.PRAYER it posts the event's
 * notification (title, or the label when the title is empty, and body) with a Stop action that
 * broadcasts to StopReceiver, and for a "prayer" with the stored adhan flag on it starts
 * AdhanService. On BOOT_COMPLETED it registers the stored plan again through Scheduler.reschedule.
 */
package app.noor.quran;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Turns a fired prayer or reminder alarm into a notification and, for prayers, the adhan. */
public class PrayerReceiver extends BroadcastReceiver {

    static final String CHANNEL = "prayer";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context c, Intent i) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())) {
            Scheduler.reschedule(c);
            return;
        }
        if (!"app.noor.quran.PRAYER".equals(i.getAction())) return;
        String title = i.getStringExtra("title");
        if (title == null || title.isEmpty()) title = i.getStringExtra("label");
        String body = i.getStringExtra("body");
        c.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification(c, title, body));
        if (Scheduler.prefs(c).getBoolean("adhan", true) && "prayer".equals(i.getStringExtra("kind"))) {
            Intent s = new Intent(c, AdhanService.class).putExtra("title", title).putExtra("body", body);
            if (Build.VERSION.SDK_INT >= 26) c.startForegroundService(s); else c.startService(s);
        }
    }

    /** The event's notification: opens MainActivity when tapped and carries the Stop action. */
    static Notification notification(Context c, String title, String body) {
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            c.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, c.getString(R.string.channel), NotificationManager.IMPORTANCE_HIGH));
            b = new Notification.Builder(c, CHANNEL);
        } else {
            b = new Notification.Builder(c);
        }
        PendingIntent open = PendingIntent.getActivity(c, 0, new Intent(c, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stop = PendingIntent.getBroadcast(c, 0, new Intent(c, StopReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        return b.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(open)
            .setAutoCancel(true)
            .addAction(android.R.drawable.ic_media_pause, c.getString(R.string.stop), stop)
            .build();
    }
}
