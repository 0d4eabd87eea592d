/*
 * Robolectric tests that start MainActivity with its real layout and check each feature through
 * the activity's views and side effects. The features are the ad splash, the slider's mapping onto
 * five audio streams and the saved preference, calibration and boost at the top of the slider, the
 * loudness enhancer box, the test sound and its hint, the do-not-disturb access request, the rate
 * prompt and the screen scale. The fields read the same shared preference files and system
 * services the activity writes to, so each test checks results directly. Preferences persist
 * between start() calls within one test, which several tests rely on.
 */
package wait.what.speaker.booster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen as the app starts it, with its real layout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences("SpeakerBooster.pro", Context.MODE_PRIVATE);
    private final SharedPreferences ratePrefs =
            app.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void describeTheTestSound() {
        // Every data source gets a 1000 ms clip with no preparation delay. Without a MediaInfo,
        // Robolectric's MediaPlayer rejects setDataSource, and the play button's player could not
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Each call builds a new activity through create, start, resume and visible. An earlier
     * activity's views stay reachable.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SeekBar slider(Activity activity) {
        return activity.findViewById(R.id.volumeSeekbar);
    }

    /**
     * Waits in real time, then runs the tasks due on the main looper, so callbacks posted during
     * the wait are delivered.
     */
    private static void idleFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adSplashShowsWhileTheAdLoadsAndClosesAfterIt() throws Exception {
        // Uses create only, so the splash can be seen before the activity resumes.
        // AdSplash.splashDialog is a static field that holds the latest splash.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(AdSplash.splashDialog.isShowing());
        // The first idle delivers the onAdLoaded that the ad stub posts to the main looper. The
        // splash is expected closed after another half-second.
        idleFor(0);
        idleFor(500);
        assertFalse(AdSplash.splashDialog.isShowing());

        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a second create never shows the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).create();
        assertFalse(AdSplash.splashDialog.isShowing());
    }

    @Test
    public void sliderSetsTheFiveStreamsAndIsRestored() {
        SeekBar slider = slider(start());
        // Progress 30 gives 3 on the alarm, ring, system and notification streams but 6 on music.
        // The value is saved under "volume" and restored by a fresh activity.
        slider.setProgress(30);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(30, prefs.getInt("volume", 0));
        assertEquals(30, slider(start()).getProgress());

        // This uses the first activity's slider again. Small values show the rounding: 5 still
        // gives 1, while 1 gives 0.
        slider.setProgress(5);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        slider.setProgress(1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void boostAtTheTopCalibratesOnceThenBoostsAtOnce() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Equalizer equalizer = ReflectionHelpers.getField(activity, "equalizer");
        // Fixes the reported band-level range at -1500 to 1500 millibels, so a fully calibrated
        // band is expected at 1500.
        equalizer.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});

        slider(activity).setProgress(100);
        Dialog calibration = ShadowDialog.getLatestDialog();
        assertTrue(calibration.isShowing());
        // Waits up to 300 × 20 ms, about 6 seconds, for the calibration dialog to close by itself.
        for (int i = 0; i < 300 && calibration.isShowing(); i++) {
            idleFor(20);
        }
        assertFalse(calibration.isShowing());
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            assertEquals(1500, equalizer.getBandLevel(band));
        }
        assertTrue(prefs.getBoolean("boosted", false));
        assertTrue(prefs.getBoolean("isMaxSeekerValue", false));
        Notification posted = shadowOf(notifications).getNotification(710927);
        assertEquals("Volume Booster", posted.extras.getCharSequence(Notification.EXTRA_TITLE));

        // Going back to 100 after calibration only shows the boost toast. The latest dialog is
        // still the calibration one, so calibration happens once.
        slider(activity).setProgress(90);
        slider(activity).setProgress(100);
        assertEquals(app.getString(R.string.boost_message), ShadowToast.getTextOfLatestToast());
        assertEquals(calibration, ShadowDialog.getLatestDialog());

        controller.pause().resume();
        // The field is read again after pause and resume, because the check is on whatever
        // equalizer the activity holds after resuming.
        Equalizer resumed = ReflectionHelpers.getField(activity, "equalizer");
        assertTrue(resumed.getEnabled());

        // Dropping below the top clears "boosted" and cancels notification 710927.
        slider(activity).setProgress(35);
        assertFalse(prefs.getBoolean("boosted", true));
        assertNull(shadowOf(notifications).getNotification(710927));
    }

    @Test
    public void extraBoostBoxTogglesTheLoudnessEnhancer() {
        MainActivity activity = start();
        View box = activity.findViewById(R.id.boost);
        assertEquals(View.VISIBLE, box.getVisibility());
        LoudnessEnhancer enhancer = ReflectionHelpers.getField(activity, "loudnessEnhancer");

        box.performClick();
        assertTrue(enhancer.getEnabled());
        // The enhancer target gain is in millibels and must fall in [2000, 4000) once the box is
        // ticked.
        assertTrue(enhancer.getTargetGain() >= 2000 && enhancer.getTargetGain() < 4000);
        box.performClick();
        assertFalse(enhancer.getEnabled());
    }

    @Test
    public void testSoundPlaysAndStopsWithTheHeadsetHintOnce() {
        MainActivity activity = start();
        View play = activity.findViewById(R.id.playButton);
        View stop = activity.findViewById(R.id.stopButton);

        // The first play starts a looping player, swaps the play and stop buttons, and shows the
        // headset hint.
        play.performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        Dialog hint = ShadowDialog.getLatestDialog();
        TextView hintText = hint.findViewById(R.id.textView1);
        assertTrue(hintText.getText().toString().contains("maximum results"));
        hint.findViewById(R.id.gotItButton).performClick();
        assertFalse(hint.isShowing());

        stop.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        // Stopping shows no new dialog, since the latest dialog is still the hint.
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void doNotDisturbAccessIsRequestedAndRequired() {
        // Access is not granted here, so start-up asks for the notification policy access screen
        // with request code 13432. A cancelled result makes the activity finish.
        MainActivity refused = start();
        ShadowActivity.IntentForResult request =
                shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
        assertEquals(13432, request.requestCode);
        shadowOf(refused).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        // This activity also starts before access is granted, so it too has issued the request
        // that receiveResult matches by intent. The grant is in place by the time RESULT_OK
        // arrives.
        MainActivity granted = start();
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        shadowOf(granted).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(granted.isFinishing());
    }

    @Test
    public void ratePromptFromTheFifthStart() {
        // FIRSTLOAD marks the app as run before. A stored count of 4 makes this start the fifth,
        // which brings up the rate prompt.
        prefs.edit().putBoolean("FIRSTLOAD", true).commit();
        ratePrefs.edit().putLong("launch_count", 4).commit();
        start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.maybe_later).performClick();
        assertFalse(prompt.isShowing());
        // "Maybe later" resets the launch count to 0.
        assertEquals(0, ratePrefs.getLong("launch_count", -1));

        ratePrefs.edit().putLong("launch_count", 4).commit();
        MainActivity rated = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
        Intent market = shadowOf(rated).getNextStartedActivity();
        assertEquals("market://details?id=wait.what.speaker.booster.pro", market.getDataString());

        start();
        // After rating, the latest dialog on a later start is not the rate prompt.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it));
    }

    @Test
    public void screenFrameFollowsTheScreenWidth() {
        MainActivity activity = start();
        BoosterApplication application = (BoosterApplication) activity.getApplication();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // For example, a 320-pixel-wide screen gives scale 0.5 and frameHeight (int) (0.5 × 960) =
        // 480.
        assertEquals(width / 640.0f, application.scale, 0.0001f);
        assertEquals((int) (application.scale * 960.0f), application.frameHeight);
    }
}
