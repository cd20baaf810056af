/*
 * Chooses the app's first screen. On a first launch it shows a consent dialog whose message
 * contains a tappable policy link. Accepting saves the first-open flag and continues; declining
 * closes the app. From then on, with no Wi-Fi it goes to the Wi-Fi screen; with a saved device it
 * opens the reconnect screen in launcher mode; otherwise it opens the device list and finishes
 * itself.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.tools.NetworkUtils;
import com.melvinix.vitos.tools.ToolSave;

public class VitLauncherActivity extends VitBaseActivity {

    private AlertDialog dialogSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press is ignored on the launcher screen
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips everything while the consent dialog is open, for example when returning from the
        // policy page, so onStart does not build a second dialog or navigate past the unanswered
        // consent.
        if (dialogSplash != null && dialogSplash.isShowing()) return;
        if (ToolSave.isFirstOpen(this)) {
            showSplashDialog();
        } else {
            toNextActivity();
        }
    }

    private void toNextActivity() {
        // Without Wi-Fi it hands off to the base class's Wi-Fi screen and returns, so the device
        // routing below and finish() do not run.
        if (!NetworkUtils.isWifiConnect(context)) {
            toWifiActivity();
            return;
        }
        Intent intent;
        if (ToolSave.getInfoDevice(context) != null) {
            intent = new Intent(context, VitReconnectActivity.class);
            intent.putExtra(VitReconnectActivity.MODE_KEY, VitReconnectActivity.MODE_LAUNCHER);
        } else {
            intent = new Intent(context, VitDevicesActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The dialog cannot be closed by back or an outside touch, so the user must press OK or
     * Cancel.
     */
    private void showSplashDialog() {
        dialogSplash = new AlertDialog.Builder(context).create();
        dialogSplash.setCancelable(false);
        dialogSplash.setCanceledOnTouchOutside(false);
        dialogSplash.show();
        Window window = dialogSplash.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.vit_dialog_splash);
        window.setGravity(Gravity.CENTER);

        TextView tvMsg = window.findViewById(R.id.vit_dialog_splash_msg);
        // The clickable span covers the whole middle string, and the message is built as msg0,
        // then the link, then msg2. LinkMovementMethod is required for taps on the span to reach
        // onClick.
        SpannableString ss = new SpannableString(getString(R.string.vit_splash_msg1));
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                toPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMsg.setText(R.string.vit_splash_msg0);
        tvMsg.append(ss);
        tvMsg.append(getString(R.string.vit_splash_msg2));
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        window.findViewById(R.id.vit_dialog_splash_ok).setOnClickListener(view -> {
            // Saving the first-open flag before moving on makes later starts skip this dialog;
            // Cancel finishes without saving it, so the dialog appears again on the next launch.
            ToolSave.changeFirstOpen(view.getContext());
            dialogSplash.cancel();
            toNextActivity();
        });
        window.findViewById(R.id.vit_dialog_splash_cancel).setOnClickListener(view -> {
            dialogSplash.cancel();
            finish();
        });
    }

    /**
     * Opens the policy address from the string resource with an ACTION_VIEW intent, which the
     * system hands to an app that can view it.
     */
    private void toPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.vit_splash_policy)));
        startActivity(intent);
    }
}
