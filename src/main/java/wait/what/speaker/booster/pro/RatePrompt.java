package wait.what.speaker.booster.pro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RatePrompt {
    /**
     * Mirror of the stored count, reloaded from preferences on every call.
     */
    private static long launchCount = 0L;

    public static Boolean shouldShowRatePrompt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
        // Once the user has chosen to rate, the method returns true without counting.
        if (prefs.getBoolean("dontshowagain", false)) {
            return true;
        }
        SharedPreferences.Editor editor = prefs.edit();
        launchCount = prefs.getLong("launch_count", 0L);
        launchCount++;
        editor.putLong("launch_count", launchCount);
        editor.commit();

        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // For example, a stored count of 4 becomes 5 here, which shows the dialog and returns
        // false. Only the buttons change the count, so a dialog closed another way shows again on
        // the next call.
        if (launchCount >= 5) {
            showRateDialog(context, editor);
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
            return false;
        }
        return true;

    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button loveIt = dialog.findViewById(R.id.i_love_it);
        loveIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //rate now , go to marketplace
                try {
                    // Opens the store page for this package. If no app handles the market scheme,
                    // the exception is ignored and the flag is still set.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=wait.what.speaker.booster.pro")));
                } catch (ActivityNotFoundException e) {
                    // no app store on this device
                }
                if (null != editor) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button maybeLater = dialog.findViewById(R.id.maybe_later);
        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the launch counter
                editor.putLong("launch_count", 0);
                editor.commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
