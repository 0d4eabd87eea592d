/*
 * Gates entry to MainActivity behind a one-time privacy-policy acceptance. onCreate reads the
 * acceptance flag from its own preference file; if it is already set, MainActivity starts at once
 * and this activity finishes. Otherwise a full-screen dialog shows the policy text with clickable
 * links. Accepting stores the flag and opens MainActivity, while declining, cancelling the dialog
 * or pressing back closes the activity without storing anything, so the dialog returns on the next
 * launch.
 */
package wait.what.speaker.booster.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TOSActivity extends AppCompatActivity {
    /**
     * A preference file named differently from those MainActivity and RatePrompt use; only this
     * activity reads the acceptance key.
     */
    static public String prefsName = "SpeakerBooster.Pro";
    static public String tosAcceptedKey = "TOSAccepted";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        this.showPrivacyPolicy(this, prefs);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity and leaves the policy unaccepted.
        finish();
    }

    public void showPrivacyPolicy(final Context context,
                                  SharedPreferences prefs) {
        final Dialog dialog;
        // Created up front so the accept handler can write through it later.
        SharedPreferences.Editor editor = prefs.edit();
        Boolean isAlreadyAccepted = prefs.getBoolean(tosAcceptedKey, false);
        if (isAlreadyAccepted) {
            this.startActivity(new Intent(TOSActivity.this,
                    MainActivity.class));
            this.finish();
            return;
        }

        dialog = new Dialog(context,
                android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.privacy_policy,
                null);
        TextView ppTextView = dialogLayout.findViewById(R.id.ppText);
        ppTextView.setText(Html.fromHtml(getString(R.string.pp_text)));
        // Makes links in the HTML policy text respond to taps.
        ppTextView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        TextView tv = dialog.findViewById(R.id.ppText);
        tv.setText(Html.fromHtml(getString(R.string.pp_text)));
        Button acceptButton = dialog.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != editor) {
                    // Stored before MainActivity starts, so the next launch skips the dialog.
                    editor.putBoolean(tosAcceptedKey, true);
                    editor.commit();
                    editor.apply();
                }
                dialog.dismiss();
                startActivity(new Intent(TOSActivity.this,
                        MainActivity.class));
                finish();
            }
        });

        Button declineButton = dialog.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Cancelling the dialog, for example with back, ends the activity just as decline does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        dialog.show();
    }
}
