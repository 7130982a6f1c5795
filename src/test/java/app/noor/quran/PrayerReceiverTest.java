/*
 * The alarm path: a saved plan's alarm fires into PrayerReceiver, which notifies and starts the
 * adhan; Stop silences it; a reboot registers the plan again.
 */
package app.noor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PrayerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = app.getSystemService(AlarmManager.class);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private static String plan(boolean adhan, String kind) {
        long t = System.currentTimeMillis() + 3_600_000;
        return "{\"adhan\":" + adhan + ",\"times\":[{\"at\":" + t + ",\"label\":\"Asr\",\"kind\":\"" + kind
            + "\",\"title\":\"Time for Asr\",\"body\":\"Pray\"}]}";
    }

    /** The alarms held for PrayerReceiver, leaving out the widget's tick. */
    private List<ScheduledAlarm> prayerAlarms() {
        List<ScheduledAlarm> held = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (PrayerReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                held.add(a);
            }
        }
        return held;
    }

    private void fireNextPrayerAlarm() {
        shadowOf(am).fireAlarm(prayerAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void prayerAlarmNotifiesAndPlaysAdhanUntilStopped() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
            new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Scheduler.saveAndSchedule(app, plan(true, "prayer"));
        fireNextPrayerAlarm();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Time for Asr", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.stop), n.actions[0].title.toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdhanService.class.getName(), started.getComponent().getClassName());
        AdhanService service = Robolectric.buildService(AdhanService.class, started).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf());

        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdhanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void reminderOrAdhanOffNotifiesWithoutService() {
        Scheduler.saveAndSchedule(app, plan(true, "reminder"));
        fireNextPrayerAlarm();
        Scheduler.saveAndSchedule(app, plan(false, "prayer"));
        fireNextPrayerAlarm();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootRegistersTheStoredPlanAgain() {
        Scheduler.saveAndSchedule(app, plan(true, "prayer"));
        // A reboot drops every alarm.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prayerAlarms().size());
    }
}
