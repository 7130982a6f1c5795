/*
 * Plays the device's default alarm sound (RingtoneManager's default alarm URI) once with MediaPlayer
 * on alarm audio attributes; no audio file is bundled. play releases any earlier player first and
 * runs done when playback completes or cannot start. stop releases the player and does nothing when
 * none plays.
 */
package app.noor.quran;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/** The one adhan player shared by AdhanService and StopReceiver. */
public class AdhanPlayer {

    private static MediaPlayer player;

    static synchronized void play(Context c, Runnable done) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
            mp.setDataSource(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            mp.setOnCompletionListener(m -> { stop(); done.run(); });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Throwable t) {
            mp.release();
            done.run();
        }
    }

    static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
