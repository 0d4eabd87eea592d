/*
 * Checks that MainActivity still works when no Equalizer can be built. The HeldEqualizer shadow is
 * registered through @Config, so it applies to every test in the class. The activity starts and
 * shows a dialog that mentions the equalizer. Its button opens the system Settings screen and
 * closes the dialog. Afterwards the volume slider still sets stream volumes.
 */
package wait.what.speaker.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Another app holds the equalizer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerBusyTest.HeldEqualizer.class)
public class EqualizerBusyTest {

    /** An Equalizer that can't be made, as when another app holds the effect. */
    @Implements(Equalizer.class)
    public static class HeldEqualizer {
        /**
         * Robolectric runs this in place of Equalizer's (int, int) constructor, so each attempt by
         * the activity to create an equalizer throws before any effect exists.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("effect held by another app");
        }
    }

    @Test
    public void dialogSendsToSettingsAndTheScreenKeepsWorking() {
        Context app = RuntimeEnvironment.getApplication();
        // Access is granted before start. In MainActivityTest's access test, a start without it
        // queues a request for the do-not-disturb access settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        TextView text = busy.findViewById(R.id.textView1);
        assertTrue(text.getText().toString().contains("equalizer"));
        busy.findViewById(R.id.gotItButton).performClick();
        // The Settings screen is started for a result, so it is read from the for-result queue
        // rather than the plain started-activity queue.
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(busy.isShowing());

        ((SeekBar) activity.findViewById(R.id.volumeSeekbar)).setProgress(50);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This matches the mapping MainActivityTest checks, where progress 30 gives alarm volume
        // 3, so 50 gives 5 even though there is no equalizer.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
