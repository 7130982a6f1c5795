/*
 * The home-screen widget: saving a plan draws it at its size and starts the minute tick, each tick
 * redraws and sets the next, and with no plan it still draws.
 */
package app.noor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PrayerWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = app.getSystemService(AlarmManager.class);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final int id = widgets.createWidget(PrayerWidgetProvider.class, R.layout.widget);

    private Bitmap image() {
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_image)).getDrawable()).getBitmap();
    }

    /** The widget's tick, the one alarm that goes to PrayerWidgetProvider. */
    private ScheduledAlarm tick() {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (PrayerWidgetProvider.TICK.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void savingDrawsTheWidgetAndEachTickRedrawsAndSetsTheNext() {
        long now = System.currentTimeMillis();
        Scheduler.saveAndSchedule(app, "{\"times\":[{\"at\":" + (now - 3_600_000) + ",\"label\":\"Dhuhr\"},{\"at\":"
            + (now + 3_600_000) + ",\"label\":\"Asr\"}]}");
        float density = app.getResources().getDisplayMetrics().density;
        Bitmap drawn = image();
        assertEquals(Math.round(250 * density), drawn.getWidth());
        assertEquals(Math.round(110 * density), drawn.getHeight());
        ScheduledAlarm tick = tick();
        assertEquals(now - now % 60_000 + 60_000, tick.triggerAtTime);

        shadowOf(am).fireAlarm(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(drawn, image());
        assertNotNull(tick());
    }

    @Test
    public void widgetWithNoPlanStillDraws() {
        PrayerWidgetProvider.updateAll(app);
        assertEquals(Math.round(250 * app.getResources().getDisplayMetrics().density), image().getWidth());
    }
}
