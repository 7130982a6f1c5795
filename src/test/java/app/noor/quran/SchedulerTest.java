/*
 * Scheduler's rules: past events take no alarm, notify off registers none, bad JSON keeps the plan.
 */
package app.noor.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    @Test
    public void onlyFutureEventsOfANotifyingPlanTakeAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        String plan = "{\"times\":[{\"at\":" + (now - 60_000) + "},{\"at\":" + (now + 1000) + "},{\"at\":" + (now + 60_000) + "}]}";
        Scheduler.saveAndSchedule(app, plan);
        Scheduler.saveAndSchedule(app, "{not json");
        // One event beside the widget's tick.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        assertEquals(plan, Scheduler.prefs(app).getString("schedule", null));

        Scheduler.saveAndSchedule(app, plan.replace("{\"times\"", "{\"notify\":false,\"times\""));
        // Only the widget's tick is left.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }
}
