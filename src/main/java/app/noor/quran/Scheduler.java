/*
 * Turns a JSON plan of timed events into AlarmManager broadcasts to PrayerReceiver, and keeps the
 * plan in shared preferences so it can be registered again later. saveAndSchedule parses and
 * stores the payload with its two flags, then apply cancels every request-code slot before it
 * registers each future event in the next free slot. reschedule replays the stored JSON, and
 * clearAll cancels the slots and drops it. status reports the stored flags and the alarm and
 * notification permission state as JSON. Cancelling works because pi and apply build intents with
 * the same component, action and request codes.
 */
package app.noor.quran;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules all of a saved plan's timed events (prayers and reminders) at once with AlarmManager.
 * Each event gets its own alarm slot so it fires on time independently of the UI.
 */
public class Scheduler {

    static final String PREFS = "islami";
    /**
     * Upper bound on registered alarms. Future events past the 128th are dropped, and both cancel
     * loops cover exactly this range.
     */
    static final int SLOTS = 128;

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * PendingIntent matching ignores extras, so this bare intent with the same component, action
     * and request code matches the alarm apply registered in that slot.
     */
    static PendingIntent pi(Context c, int slot) {
        Intent i = new Intent(c, PrayerReceiver.class);
        i.setAction("app.noor.quran.PRAYER");
        return PendingIntent.getBroadcast(c, slot, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Persist the schedule payload and schedule it. */
    static void saveAndSchedule(Context c, String json) {
        JSONObject o;
        // Unparseable JSON returns before anything is stored, so the previous plan and its alarms
        // stay in place.
        try { o = new JSONObject(json); } catch (Throwable t) { return; }
        prefs(c).edit()
            .putString("schedule", json)
            .putBoolean("adhan", o.optBoolean("adhan", true))
            .putBoolean("notify", o.optBoolean("notify", true))
            .apply();
        apply(c, o);
        // Refresh the home-screen widget.
        try { PrayerWidgetProvider.updateAll(c); PrayerWidgetProvider.scheduleTick(c); } catch (Throwable ig) {}
    }

    /** Cancel the previous set and register the new plan. */
    static void apply(Context c, JSONObject o) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        for (int i = 0; i < SLOTS; i++) {
            try { am.cancel(pi(c, i)); } catch (Throwable ig) {}
        }
        // With notify off the plan's alarms have already been cancelled above, yet saveAndSchedule
        // still keeps the JSON, so reschedule stays consistent with the stored flag.
        if (!o.optBoolean("notify", true)) return;
        JSONArray times = o.optJSONArray("times");
        if (times == null) return;
        long now = System.currentTimeMillis();
        // Counts only events that were actually registered. For example, if events 0 and 1 are in
        // the past, event 2 takes slot 0.
        int slot = 0;
        for (int i = 0; i < times.length() && slot < SLOTS; i++) {
            JSONObject ev = times.optJSONObject(i);
            if (ev == null) continue;
            long at = ev.optLong("at", 0);
            // Events less than two seconds ahead are skipped as well, as is any event with no
            // "at", since it defaults to 0.
            if (at <= now + 2000) continue; // skip moments that have already passed
            Intent intent = new Intent(c, PrayerReceiver.class);
            intent.setAction("app.noor.quran.PRAYER");
            intent.putExtra("key", ev.optString("key", ""));
            intent.putExtra("label", ev.optString("label", ""));
            intent.putExtra("kind", ev.optString("kind", "prayer"));
            intent.putExtra("title", ev.optString("title", ""));
            intent.putExtra("body", ev.optString("body", ""));
            intent.putExtra("at", at);
            // The slot is the request code that keeps each PendingIntent distinct.
            // FLAG_UPDATE_CURRENT replaces the extras of a matching one.
            PendingIntent p = PendingIntent.getBroadcast(c, slot, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                boolean exact;
                // From API 31 exact alarms depend on a grantable permission. Without it,
                // setAndAllowWhileIdle may fire later than "at".
                if (Build.VERSION.SDK_INT >= 31) {
                    try { exact = am.canScheduleExactAlarms(); } catch (Throwable t) { exact = false; }
                } else {
                    exact = true;
                }
                if (exact) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, p);
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, p);
                }
                // Reached only when no exception was thrown, so an alarm that failed to register
                // frees its slot for the next event.
                slot++;
            } catch (Throwable ig) {}
        }
    }

    /** Re-register from the last saved schedule. */
    static void reschedule(Context c) {
        try {
            String s = prefs(c).getString("schedule", null);
            // A corrupt stored string throws inside the try and leaves alarms untouched.
            if (s != null) apply(c, new JSONObject(s));
        } catch (Throwable ig) {}
    }

    /** Cancel every alarm and forget the saved schedule. */
    static void clearAll(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            for (int i = 0; i < SLOTS; i++) {
                try { am.cancel(pi(c, i)); } catch (Throwable ig) {}
            }
        }
        // Only the plan is removed. The adhan and notify flags stay for status to report.
        prefs(c).edit().remove("schedule").apply();
    }

    /** Current preference and permission state as JSON. */
    static String status(Context c) {
        JSONObject o = new JSONObject();
        try {
            SharedPreferences p = prefs(c);
            o.put("adhan", p.getBoolean("adhan", true));
            o.put("notify", p.getBoolean("notify", true));
            boolean exact;
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                // A missing AlarmManager reports exact alarms as unavailable.
                exact = am != null && am.canScheduleExactAlarms();
            } else {
                exact = true;
            }
            o.put("exactAlarm", exact);
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
            // report true.
            boolean notifyOk = Build.VERSION.SDK_INT >= 33
                ? (c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED) : true;
            o.put("notifications", notifyOk);
        } catch (Throwable ig) {}
        // If something throws midway, the partly filled object is returned.
        return o.toString();
    }
}
