/*
 * Tests the terms screen by starting whatever activity the manifest's launch intent names, as the
 * launcher does. On the first run it shows the privacy policy dialog. Accepting stores TOSAccepted
 * in the "SpeakerBooster.Pro" file and hands over to MainActivity. Declining or cancelling stores
 * nothing and finishes. Once the flag is set, later launches skip the dialog and go straight to
 * MainActivity.
 */
package wait.what.speaker.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The terms screen, started as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
public class TOSActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences tosPrefs =
            app.getSharedPreferences("SpeakerBooster.Pro", Context.MODE_PRIVATE);

    /**
     * Sets the same MediaInfo provider as MainActivityTest, so any MediaPlayer the started screens
     * create can take a data source. The launcher class is resolved from the package manager
     * rather than named, so the test follows the manifest.
     */
    private Activity launch() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    @Test
    public void acceptStoresTheFlagAndOpensTheMainScreen() throws Exception {
        Activity terms = launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        TextView text = policy.findViewById(R.id.ppText);
        assertTrue(text.getText().toString().contains("Privacy policy"));

        // Accepting stores the flag, finishes the terms screen and starts MainActivity.
        policy.findViewById(R.id.acceptButton).performClick();
        assertTrue(tosPrefs.getBoolean("TOSAccepted", false));
        assertTrue(terms.isFinishing());
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the terms screen started is replayed to check that the main screen's layout
        // loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.volumeSeekbar));
        assertNotNull(main.findViewById(R.id.playButton));
    }

    @Test
    public void declineOrCancelStoresNothingAndCloses() throws Exception {
        Activity terms = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.declineButton).performClick();
        // The key must be absent, not just false, so declining writes nothing at all.
        assertFalse(tosPrefs.contains("TOSAccepted"));
        assertTrue(terms.isFinishing());
        assertEquals(null, shadowOf(terms).getNextStartedActivity());

        Activity cancelled = launch();
        // Dialog.cancel delivers its cancel callback through a message on the main looper, so the
        // looper is idled before checking the result.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tosPrefs.contains("TOSAccepted"));
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() throws Exception {
        // With the flag already stored, no dialog is shown, and the launch finishes straight into
        // MainActivity.
        tosPrefs.edit().putBoolean("TOSAccepted", true).commit();
        Activity terms = launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(terms.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }
}
