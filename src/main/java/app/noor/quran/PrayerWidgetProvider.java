/*
 * The home-screen widget. updateAll finds the stored plan's next future prayer (kind defaults to
 * "prayer" as in Scheduler.apply), its clock time, the time left and the part of the span since the
 * previous prayer that has passed, then draws each widget of this provider at its size with
 * WidgetRenderer into a bitmap on the widget layout's ImageView. scheduleTick sets one alarm at the
 * start of the next minute whose broadcast redraws and sets the next one.
 */
package app.noor.quran;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shows the next prayer with its time, countdown and progress ring. */
public class PrayerWidgetProvider extends AppWidgetProvider {

    static final String TICK = "app.noor.quran.WIDGET_TICK";

    @Override
    public void onReceive(Context c, Intent i) {
        if (TICK.equals(i.getAction())) {
            updateAll(c);
            scheduleTick(c);
        } else {
            super.onReceive(c, i);
        }
    }

    @Override
    public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
        updateAll(c);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context c, AppWidgetManager m, int id, Bundle options) {
        updateAll(c);
    }

    /** Redraw every widget of this provider from the stored plan. */
    static void updateAll(Context c) {
        String name = "—", time = "--:--", countdown = "—";
        float fill = 0f;
        long now = System.currentTimeMillis(), prev = 0, next = Long.MAX_VALUE;
        try {
            JSONArray times = new JSONObject(Scheduler.prefs(c).getString("schedule", "{}")).optJSONArray("times");
            for (int i = 0; times != null && i < times.length(); i++) {
                JSONObject ev = times.optJSONObject(i);
                if (ev == null || !"prayer".equals(ev.optString("kind", "prayer"))) continue;
                long at = ev.optLong("at", 0);
                if (at <= now) {
                    prev = Math.max(prev, at);
                } else if (at < next) {
                    next = at;
                    name = ev.optString("label", "");
                }
            }
        } catch (Throwable ig) {}
        if (next != Long.MAX_VALUE) {
            time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(next));
            long minutes = (next - now + 59999) / 60000;
            countdown = String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
            if (prev > 0) fill = (now - prev) / (float) (next - prev);
        }
        AppWidgetManager m = AppWidgetManager.getInstance(c);
        float density = c.getResources().getDisplayMetrics().density;
        boolean dark = (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
        Typeface sans = Typeface.create("sans-serif", Typeface.NORMAL);
        Typeface sansBold = Typeface.create("sans-serif", Typeface.BOLD);
        for (int id : m.getAppWidgetIds(new ComponentName(c, PrayerWidgetProvider.class))) {
            Bundle o = m.getAppWidgetOptions(id);
            int w = o.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int h = o.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            if (w <= 0 || h <= 0) { w = 250; h = 110; }
            Bitmap b = Bitmap.createBitmap(Math.round(w * density), Math.round(h * density), Bitmap.Config.ARGB_8888);
            WidgetRenderer.draw(new Canvas(b), w, h, density, dark, name, time, countdown, fill, sans, sansBold);
            RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget);
            v.setImageViewBitmap(R.id.widget_image, b);
            m.updateAppWidget(id, v);
        }
    }

    /** One alarm at the start of the next minute that broadcasts TICK to this provider. */
    static void scheduleTick(Context c) {
        Intent i = new Intent(c, PrayerWidgetProvider.class).setAction(TICK);
        PendingIntent p = PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long now = System.currentTimeMillis();
        c.getSystemService(AlarmManager.class).set(AlarmManager.RTC, now - now % 60000 + 60000, p);
    }
}
