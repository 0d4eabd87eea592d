/*
 * Drives a volume-boost screen. A seek bar sets five audio streams together, an Equalizer pushes
 * every band to its upper limit once the bar hits 100, and an optional LoudnessEnhancer adds gain
 * from a check box. onCreate wires the audio manager, preferences, dialogs and controls; onResume
 * builds a looping MediaPlayer from a bundled asset and rebuilds the equalizer, while onPause
 * releases both and sets FIRSTLOAD. Boost state lives in the boosted field and in the "boosted"
 * and "isMaxSeekerValue" preferences, and updateNotification reads only the preferences to post or
 * cancel a status-bar notification.
 */
package wait.what.speaker.booster.pro;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Application-wide helper, used here only to set up the frame in onCreate.
     */
    BoosterApplication helper = BoosterApplication.getInstance();
    Vibrator vibrator = null;


    /**
     * Per-stream maximum volumes, filled by readMaxVolumes in onCreate. Until then the placeholder
     * 1s give a scale of 1.0 in applyStreamVolume.
     */
    private int[] streamMaxVolumes = {1, 1, 1, 1, 1};
    private final int numBands = 5;
    /**
     * Indexed like streamTypes. setVolumeLevel skips any stream whose entry is false.
     */
    private boolean[] streamEnabled = {true, true, true, true, true};

    /**
     * In-memory boost flag, loaded from the "boosted" preference in onCreate. The seek-bar handler
     * and onResume use it to decide whether to boost or re-apply band levels.
     */
    private Boolean boosted = false;
    /**
     * Smallest maximum seen by readMaxVolumes; it starts at 1000 so that the first stream read
     * below that value replaces it.
     */
    private int minStreamVolume = 1000;
    /**
     * Seek-bar progress used when no "volume" preference has been saved yet.
     */
    private int defaultVolume = 45;
    private boolean pendingFlag = false;
    /**
     * The order matches streamMaxVolumes and streamEnabled: index 0 alarm, 1 music, 2 ring, 3
     * system, 4 notification.
     */
    private int[] streamTypes = {AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_NOTIFICATION};
    /**
     * Set by updateVolumeState only when every stream sits at the exact values it tests.
     */
    private boolean allStreamsMax = false;
    /**
     * True once onPause has run in an earlier session; then onCreate lets updateVolumeState count
     * a launch for RatePrompt.
     */
    private boolean firstLoad = false;
    private int progress = 1;
    private AudioManager audioManager;
    private SharedPreferences prefs;
    private DiscreteSeekBar volumeSeekBar;

    private Integer systemMaxVolume = 0;
    private Integer mediaMaxVolume = 0;
    private Integer notifyMaxVolume = 0;

    private Equalizer equalizer = null;
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Two minutes; after this delay a posted runnable sets calibrationAllowed again.
     */
    private long boostDelayMillis = 120000;
    /**
     * Static, so it outlives this activity instance. CalibrationTask's constructor clears it, and
     * while it is false, reaching 100 boosts at once without the progress dialog.
     */
    private static boolean calibrationAllowed = true;

    private AdSplash adSplash = null;
    private ImageView playIcon = null;
    private ImageView stopIcon = null;
    private CheckBox boostCheckBox = null;

    private MediaPlayer mediaPlayer = null;
    private Boolean headsetChecked = false;
    /**
     * Session of the current MediaPlayer. It stays 0 until onResume first reads it, so the
     * equalizer built in onCreate uses session 0.
     */
    private int audioSessionId = 0;
    private Handler delayHandler;
    private Runnable delayRunnable;

    private Dialog headsetDialog = null;
    private Dialog equalizerDialog = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playButton:
                togglePlayback(view);
                break;
            case R.id.stopButton:
                togglePlayback(view);
                break;
            case R.id.boost:
                // A short haptic tap on every boost check-box click.
                vibrator.vibrate(50);
                if (null != loudnessEnhancer) {
                    if (boostCheckBox.isChecked()) {
                        loudnessEnhancer.setEnabled(true);
                        try {
                            Random rand = new Random();
                            // Picks a gain in millibels from 2000 to 3999; for example, nextInt
                            // returning 500 gives 2500. Any exception from setTargetGain is
                            // dropped, and the enhancer stays enabled.
                            int targetGain = rand.nextInt(2000) + 2000;
                            loudnessEnhancer.setTargetGain(targetGain);
                        } catch (Exception e) {

                        }
                    }
                }
                // Unchecking turns the enhancer off. When loudnessEnhancer is null (before KitKat,
                // or when its creation failed), both branches do nothing.
                if (!boostCheckBox.isChecked() && null != loudnessEnhancer) {
                    loudnessEnhancer.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * init the equalizer object
     */
    private void initEqualizer() {
        // An existing equalizer is released before a new one is made, so only one is held at a
        // time.
        if (null != equalizer) {
            releaseEqualizer();
        }
        try {
            // Priority 5 on the current audioSessionId. If creating or enabling it throws, the
            // catch shows a dialog whose button opens system Settings, and the method returns
            // before the listeners are attached.
            equalizer = new Equalizer(5, audioSessionId);
            equalizer.setEnabled(true);
        } catch (Exception e) {

            equalizerDialog = new Dialog(this, R.style.CustomAlertDialog);
            equalizerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            equalizerDialog.setContentView(R.layout.eq_dialog);
            TextView textView1 = equalizerDialog.findViewById(R.id.textView1);
            textView1.setText(Html.fromHtml(getString(R.string.stop_other_apps)));
            equalizerDialog.show();
            TextView gotItButton = equalizerDialog.findViewById(R.id.gotItButton);
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    if (equalizerDialog != null) {
                        equalizerDialog.dismiss();

                    }
                }
            });
            return;
        }
        equalizer.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener() {
            @Override
            public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {

            }
        });

        equalizer.setEnableStatusListener(new AudioEffect.OnEnableStatusChangeListener() {
            @Override
            public void onEnableStatusChange(AudioEffect effect, boolean enabled) {

            }
        });

        equalizer.setParameterListener(new Equalizer.OnParameterChangeListener() {
            @Override
            public void onParameterChange(Equalizer effect, int status, int param1, int param2, int value) {

            }
        });
    }



    /**
     * Release the equalizer object
     */
    private void releaseEqualizer() {
        if (null == equalizer) {
            return;
        }
        // Listeners are cleared before the effect is released, and the field is nulled so callers
        // can test it for null.
        equalizer.setControlStatusListener(null);
        equalizer.setEnableStatusListener(null);
        equalizer.setParameterListener((Equalizer.OnParameterChangeListener) null);
        equalizer.release();
        equalizer = null;
    }

    @Override
    protected void onResume() {
        // A fresh player on every resume, since onPause releases the previous one.
        mediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            // The bundled asset plays on a loop as the test sound. Any failure while opening or
            // preparing it is only printed, which can leave the player unprepared.
            afd = getAssets().openFd("1.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // The session id is read before prepare. It is the id that initEqualizer attaches to
            // below.
            audioSessionId = mediaPlayer.getAudioSessionId();
            afd.close();

            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds, on the new player's session, the equalizer that onPause released or one that
        // has lost control to another app, and boosts it again. While the busy dialog shows, it
        // is not tried again.
        if (equalizer == null ? equalizerDialog == null || !equalizerDialog.isShowing() : !equalizer.hasControl()) {
            initEqualizer();
            if (boosted) {
                applyBandLevels();
            }
        }

        super.onResume();
    }

    private void togglePlayback(View view) {
        vibrator.vibrate(50);
        // The stop button pauses only a playing player, and the play button always starts it; a
        // stop press while paused changes nothing.
        if (mediaPlayer.isPlaying() && view.getId() == R.id.stopButton) {
            mediaPlayer.pause();
            stopIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        } else {
            if (view.getId() == R.id.playButton) {
                mediaPlayer.start();
                stopIcon.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
            }
        }
        // The headset check runs once per activity instance, on the first play or stop press.
        if (!headsetChecked) {
            checkWiredHeadset();
        }
    }

    /**
     * Returns true when a wired headset is on; otherwise it shows the headset advice dialog and
     * returns false. Either way headsetChecked is set, so togglePlayback does not call this again.
     */
    protected Boolean checkWiredHeadset() {
        headsetChecked = true;
        if (!audioManager.isWiredHeadsetOn()) {
            headsetDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Apply the band levels, oversaturation.
     */
    protected void applyBandLevels() {
        try {
            // Sets every band to the top of the level range (its second element, in millibels);
            // for example, a range of {-1500, 1500} puts all bands at 1500. Any exception,
            // including one from a null equalizer, is swallowed and leaves the earlier levels in
            // place.
            short numBands = equalizer.getNumberOfBands();
            for (short band = 0; band < numBands; band++) {
                short[] bandLevelRange = equalizer.getBandLevelRange();

                equalizer.setBandLevel(band, bandLevelRange[1]);
            }
            equalizer.setEnabled(true);
        } catch (Exception e) {

        }
    }

    /**
     * Check whether all streams are at their maximum and refresh the notification.
     */
    private void updateVolumeState(boolean fromSeekerChanged) {

        // Counts a launch for the rate prompt only on calls not made from the seek bar, and only
        // after an earlier session has ended.
        if (firstLoad && !fromSeekerChanged) {
            RatePrompt.shouldShowRatePrompt(this);
        }

        int musicValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int alarmValue = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int ringValue = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int systemValue = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int notifyValue = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Tests exact levels: 15 for music and 7 for the other four streams. Any other combination
        // leaves allStreamsMax false.
        if (musicValue == 15 && alarmValue == 7 && ringValue == 7 && systemValue == 7 && notifyValue == 7) {
            allStreamsMax = true;
        } else {
            allStreamsMax = false;
        }

        // Refreshes the notification from the stored preferences on every call.
        updateNotification();

    }

    private void initAudioManager() {
        try {
            // Below N the manager is taken directly. From N on it is taken only when
            // notification-policy access is granted; otherwise Settings is opened and the result
            // is handled in onActivityResult.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //initialize AudioManager
                audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //ask for access on Android N
                requestPolicyAccess();

            }
        } catch (java.lang.SecurityException e) {

        }
    }

    private void requestPolicyAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        } else {
            // Open Settings screen if the permission was not allowed
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // 13432 is the request code matched in onActivityResult.
            startActivityForResult(intent, 13432);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On return from the policy-access screen, granted access runs requestPolicyAccess again
        // to obtain the manager, and refused access closes the activity. The SDK test is strictly
        // greater than N, so on N itself the result is not handled.
        if (requestCode == 13432 && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                requestPolicyAccess();
            } else {
                finish();
            }
        }
    }

    /**
     * Sets up the main screen.
     *
     * @param savedInstanceState standard parameters
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash and ad start before the layout is set, and AdSplash keeps this activity in a
        // static field.
        adSplash = new AdSplash(MainActivity.this, (ViewGroup) getWindow().
                getDecorView());

        setContentView(R.layout.activity_main);
        //activity init
        helper.setupFrame(this);

        // Built once here and shown by checkWiredHeadset; its button only dismisses it.
        headsetDialog = new Dialog(this, R.style.CustomAlertDialog);
        headsetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        headsetDialog.setContentView(R.layout.popup_dialog);
        TextView textView1 = headsetDialog.findViewById(R.id.textView1);
        textView1.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

        TextView gotItButton = headsetDialog.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headsetDialog.dismiss();
            }
        });

        initAudioManager();
        //vibration service
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Assigned again whatever initAudioManager did, so the reads below have a manager even
        // while policy access is pending.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Runs before onResume sets audioSessionId, so this equalizer attaches to session 0.
        initEqualizer();
        //get preferences
        prefs = getSharedPreferences("SpeakerBooster.pro", Context.MODE_PRIVATE);
        // Both flags default to false on a fresh install.
        firstLoad = prefs.getBoolean("FIRSTLOAD", false);
        boosted = prefs.getBoolean("boosted", false);

        // Must follow the preference reads, because it uses firstLoad and because
        // updateNotification reads prefs.
        updateVolumeState(false);
        systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d("mediaMax", " value : " + mediaMaxVolume);
        notifyMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // Fills streamMaxVolumes before any seek-bar change can call setVolumeLevel.
        readMaxVolumes();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        int prefsvolume = prefs.getInt("volume", defaultVolume);


        volumeSeekBar = this.findViewById(R.id.volumeSeekbar);
        // Restored before the listener is attached, so this does not reach onProgressChanged or
        // change any stream volume.
        volumeSeekBar.setProgress(prefsvolume);
        if (volumeSeekBar != null) {
            volumeSeekBar
                    .setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                                      boolean fromUser) {
                            progress = value;
                            SharedPreferences.Editor editor = prefs.edit();
                            // This false is written only if one of the branches below commits;
                            // otherwise the editor is dropped and nothing is stored.
                            editor.putBoolean("isMaxSeekerValue", false);
                            // Progress is divided by 10 and truncated, with 0 raised to 1 for any
                            // progress above 1. So 7 gives 1, 45 gives 4 and 100 gives 10, while a
                            // progress of 0 or 1 gives 0.
                            int newvolume = (int) (value / 10.0);
                            if (newvolume == 0 && value > 1) {
                                newvolume = 1;
                            }
                            setVolumeLevel(newvolume);
                            // Saves the raw progress, not the derived level.
                            saveVolume(progress);
                            updateVolumeState(true);
                            // Reaching 100 while not boosted posts a two-minute runnable that
                            // re-allows calibration, then either starts CalibrationTask or, when
                            // calibration is not allowed, boosts at once. Each such change posts
                            // another runnable.
                            if (value >= 100 && !boosted) {
                                delayHandler = new Handler();
                                delayRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        calibrationAllowed = true;
                                    }
                                };
                                delayHandler.postDelayed(delayRunnable, boostDelayMillis);
                                // CalibrationTask's constructor clears calibrationAllowed, so
                                // reaching 100 again within two minutes skips the dialog. The task
                                // writes the boost to preferences but not to the boosted field, so
                                // that later reach takes the immediate-boost branch.
                                if (calibrationAllowed) {
                                    new CalibrationTask(MainActivity.this).execute();
                                } else {
                                    boosted = true;
                                    editor.putBoolean("boosted", true);
                                    editor.putBoolean("isMaxSeekerValue", true);
                                    editor.commit();
                                    applyBandLevels();
                                    Toast.makeText(MainActivity.this, MainActivity.this.
                                            getResources().getString(R.string.boost_message), Toast.LENGTH_SHORT).show();

                                }
                            }
                            // At 35 or below, the boost is cleared in both the field and
                            // preferences; the equalizer band levels are not reset here.
                            if (value <= 35) {
                                boosted = false;
                                editor.putBoolean("boosted", false);
                                editor.putBoolean("isMaxSeekerValue", false);
                                editor.commit();
                            }
                            if (value <= 0) {
                                vibrator.vibrate(20);
                            }
                            // Runs after the commits above, so the notification matches the new
                            // flags; the earlier updateVolumeState call ran before them.
                            updateNotification();
                        }

                    });
        }
        volumeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // The bubble shows the raw progress value.
                return value;
            }
        });

        // A boost saved in an earlier session is re-applied to the equalizer.
        if (boosted) {
            applyBandLevels();
        }

        short bands = equalizer == null ? 0 : equalizer.getNumberOfBands();

        for (short i = 0; i < bands; i++) {
            equalizer.getBandLevelRange();
        }

        playIcon = findViewById(R.id.playButton);
        playIcon.setOnClickListener(this);
        stopIcon = findViewById(R.id.stopButton);
        stopIcon.setOnClickListener(this);

        boostCheckBox = findViewById(R.id.boost);
        boostCheckBox.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Enhancer on session 0. If its creation throws, the boost check box is hidden;
                // before KitKat the enhancer stays null and the box keeps its layout visibility.
                loudnessEnhancer = new LoudnessEnhancer(0);
                boostCheckBox.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                boostCheckBox.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = prefs.edit();
        // Marks that a session has ended, which turns on the rate-prompt count in the next
        // onCreate.
        editor.putBoolean("FIRSTLOAD", true);
        editor.commit();
        if (null != equalizer) {
            // The effect and the player are released on every pause, and onResume rebuilds both.
            releaseEqualizer();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Update (or remove) the notification, depending on the stored boost settings.
     */
    public void updateNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Posted only when both stored flags are true; otherwise the same id 710927 is cancelled,
        // so each call either posts or removes it.
        if (prefs.getBoolean("boosted", false) && prefs.getBoolean("isMaxSeekerValue", false)) {
            NotificationCompat.Builder mBuilder;
            String CHANNEL_ID;
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder = mBuilder.setAutoCancel(false).
                    setContentTitle("Volume Booster").
                    setContentText("enabled")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O and later need a channel; its id is the package name followed by
                // "-channel".
                CHANNEL_ID = getApplicationContext().getPackageName() + "-channel";
                CharSequence name = getApplicationContext().getPackageName();
                Log.v("Notification", "ORED in");
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel.setSound(null, null);
                mBuilder.setChannelId(CHANNEL_ID);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.mipmap.status_bar_icon)
                        .setColor(getResources().getColor(R.color.primary_dark));
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }
            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();

            // Builds the notification and issues it.
            mNotifyMgr.notify(710927, notification);
        } else {
            NotificationManager mNotifyMgr = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(710927);
        }
    }

    protected void readMaxVolumes() {
        // Reads all five maximums in streamTypes order and keeps the smallest in minStreamVolume;
        // for example, maximums {7, 15, 7, 7, 7} leave it at 7.
        for (int indexStream = 0; indexStream < 5; indexStream++) {
            streamMaxVolumes[indexStream] = audioManager.getStreamMaxVolume(streamTypes[indexStream]);
            if (minStreamVolume > streamMaxVolumes[indexStream]) {
                minStreamVolume = streamMaxVolumes[indexStream];
            }
        }
    }

    protected void applyStreamVolume(int streamIndex, int levelUnscaled, int flags) {
        // scale the level for devices with 25 or 15 volume steps
        float volumeScale = 1.0f;
        // Only 25-step and 15-step streams are scaled. Level 4 becomes 10 on a 25-step stream (4 ×
        // 2.5) and 8 on a 15-step one (4 × 2.15 = 8.6, truncated); any other maximum keeps the
        // level unchanged.
        if (streamMaxVolumes[streamIndex] == 25.0f) {
            volumeScale = 2.5f;
        } else if (streamMaxVolumes[streamIndex] == 15.0f) {
            volumeScale = 2.15f;
        }
        int newVolume = (int) (levelUnscaled * volumeScale);
        audioManager.setStreamVolume(streamTypes[streamIndex], newVolume, flags);
    }

    protected void setVolumeLevel(int newvolume) {
        int flag = AudioManager.FLAG_PLAY_SOUND;
        for (int streamIndex = 0; streamIndex < 5; streamIndex++) {
            if (streamEnabled[streamIndex]) {
                // only the first stream gets the flag
                applyStreamVolume(streamIndex, newvolume, flag);
                flag = 0;
            }
        }
    }

    protected void saveVolume(int volume) {
        // Writes synchronously with commit; the seek bar calls this on every progress change.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", volume);
        editor.commit();
    }

    /**
     * Shows a progress dialog through about twelve seconds of timed steps, applies the band levels
     * midway, then stores the boost in preferences. It clears calibrationAllowed as soon as it is
     * constructed.
     */
    private class CalibrationTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog progressDialog;
        private MainActivity owner;

        public CalibrationTask(MainActivity mainActivity) {
            MainActivity.calibrationAllowed = false;
            owner = mainActivity;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown on the main thread before the background work starts.
            progressDialog = ProgressDialog.show(owner, "", "Checking your hardware ...", true);
            super.onPreExecute();
        }

        /**
         * Runs on the background thread: six 2-second sleeps with stages 1 to 5 published between
         * them, returning 1 after about 12 seconds.
         */
        protected Integer runCalibration(Void... paramsUnused) {
            SystemClock.sleep(2000);
            publishProgress(1);
            SystemClock.sleep(2000);
            publishProgress(2);
            SystemClock.sleep(2000);
            publishProgress(3);
            SystemClock.sleep(2000);
            publishProgress(4);
            SystemClock.sleep(2000);
            publishProgress(5);
            SystemClock.sleep(2000);
            return 1;
        }

        /**
         * Runs on the main thread through onProgressUpdate, so stage 3 applies the band levels
         * there. Stage 5 has no case, so the stage-4 message stays.
         */
        protected void updateProgress(Integer... values) {
            Integer value = values[0];
            switch (value) {
                case 1:
                    this.progressDialog.setMessage("Checking your current settings ...");
                    break;
                case 2:
                    this.progressDialog.setMessage("Calibrating your audio level ...");
                    break;
                case 3:
                    applyBandLevels();
                    this.progressDialog.setMessage("Finishing ...");
                    break;
                case 4:
                    this.progressDialog.setMessage("Your audio settings are now optimized. Enjoy!");
                    break;
            }
        }

        /**
         * Dismisses the dialog, counts a launch for the rate prompt, and stores the boost flags
         * along with the three stream maximums read in onCreate. The boosted field itself is left
         * unchanged.
         */
        protected void finishCalibration(Integer result) {
            this.progressDialog.dismiss();
            RatePrompt.shouldShowRatePrompt(owner);


            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("boosted", true);
            editor.putBoolean("isMaxSeekerValue", true);
            editor.putInt("systemVolume", systemMaxVolume);
            editor.putInt("mediaVolume", mediaMaxVolume);
            editor.putInt("notifyVolume", notifyMaxVolume);
            editor.commit();
            updateNotification();
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            updateProgress(values);
        }

        @Override
        protected Integer doInBackground(Void[] params) {
            return runCalibration(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            finishCalibration(integer);
        }

    }

}
