/*
 * The start: MainActivity saves a typed plan through Scheduler and shows its status.
 */
package app.noor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void saveSchedulesThePlanAndShowsStatus() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        EditText plan = a.findViewById(R.id.plan);
        TextView status = a.findViewById(R.id.status);
        long t = System.currentTimeMillis() + 3_600_000;
        plan.setText("{\"times\":[{\"at\":" + t + ",\"label\":\"Asr\"},{\"at\":" + (t + 60_000) + ",\"label\":\"Maghrib\"}]}");
        a.findViewById(R.id.save).performClick();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Two prayer alarms beside the widget's minute tick.
        assertEquals(3, shadowOf(am).getScheduledAlarms().size());
        assertTrue(status.getText().toString().contains("\"adhan\":true"));

        a.findViewById(R.id.clear).performClick();
        plan.setText("");
        status.setText("");
        a.findViewById(R.id.save).performClick();
        assertNull(Scheduler.prefs(app).getString("schedule", null));
        assertFalse(status.getText().toString().isEmpty());
    }
}
