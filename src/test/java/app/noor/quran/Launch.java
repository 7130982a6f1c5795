/*
 * The start: runs the app the way Android would, with Robolectric as its host. It takes a plan file
 * (-Dplan=...), launches the manifest's launcher activity, types the plan into its field and clicks
 * Save, then prints the status and the alarms held; fires the next prayer alarm as AlarmManager would
 * and runs the service it starts; sends the notification's Stop action; and writes the widget at two
 * sizes and the screen as PNG under target/. It asserts nothing and is kept out of the test run.
 */
package app.noor.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        String plan = new String(Files.readAllBytes(Paths.get(System.getProperty("plan", "example-plan.json"))), "UTF-8");
        // The device's default alarm sound, one minute long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
            new ShadowMediaPlayer.MediaInfo(60_000, 0));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
            .setup().get();
        ((EditText) a.findViewById(R.id.plan)).setText(plan);
        a.findViewById(R.id.save).performClick();
        System.out.println("status: " + ((android.widget.TextView) a.findViewById(R.id.status)).getText());

        AlarmManager am = app.getSystemService(AlarmManager.class);
        ScheduledAlarm next = null;
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(s.operation).getSavedIntent();
            System.out.println("alarm: " + new Date(s.triggerAtTime) + "  " + (i.hasExtra("label")
                ? i.getStringExtra("label") + " (" + i.getStringExtra("kind") + ")" : i.getAction()));
            if (i.hasExtra("label") && (next == null || s.triggerAtTime < next.triggerAtTime)) next = s;
        }
        if (next == null) {
            System.out.println("no future event in the plan");
        } else {
            shadowOf(am).fireAlarm(next);
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", actions: " + n.actions[0].title);
            }
            Intent started = shadowOf(app).getNextStartedService();
            ServiceController<? extends Service> service = null;
            if (started != null) {
                service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
            }
            System.out.println("AdhanService runs: " + (service != null && !shadowOf(service.get()).isStoppedBySelf()));
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            n.actions[0].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            if (service != null && shadowOf(app).getNextStoppedService() != null) {
                service.destroy();
                service = null;
            }
            System.out.println("after Stop: " + shadowOf(nm).getAllNotifications().size() + " notifications, AdhanService runs: "
                + (service != null));
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PrayerWidgetProvider.class, R.layout.widget);
        // As the home screen does when a widget is added.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, PrayerWidgetProvider.class)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        write(widgets, id, "target/widget-250x110.png");
        Bundle small = new Bundle();
        small.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
        small.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, small);
        write(widgets, id, "target/widget-110x110.png");

        View root = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        write(screen, "target/screen.png");
    }

    private static void write(ShadowAppWidgetManager widgets, int id, String file) throws Exception {
        ImageView v = widgets.getViewFor(id).findViewById(R.id.widget_image);
        write(((BitmapDrawable) v.getDrawable()).getBitmap(), file);
    }

    private static void write(Bitmap b, String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + b.getWidth() + "x" + b.getHeight() + ")");
    }
}
