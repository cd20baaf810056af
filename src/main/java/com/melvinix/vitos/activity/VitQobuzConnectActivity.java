/*
 * Specialises the shared app-detail screen for the Qobuz Connect service, adding a stop hint and a
 * help dialog with two inline links. Start, restart and install first request the device's
 * dac_info and then decide whether to run the inherited action. With no DAC name, start and
 * restart show an explanatory dialog instead. With a DAC user present, a confirmation dialog runs
 * the action only on OK, and otherwise it runs at once. Start skips this check when mStatus is 0,
 * and install skips it when mStatus is 2.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoAppsDetails;
import com.melvinix.vitos.json.JsonApps;
import com.melvinix.vitos.json.JsonAudio;

public class VitQobuzConnectActivity extends VitAppsActivity {

    private View mStopHint;

    @Override
    String[] initParameter() {
        return new String[]{"qobuz-connect", "qobuz-connect"};
    }

    @Override
    protected void initViewDifference() {
        // Here the inherited setup runs first, and the service-specific icons and panel are
        // layered on top of it.
        super.initViewDifference();
        ImageView icon = findViewById(R.id.vit_apps_not_icon);
        ImageView logo = findViewById(R.id.vit_apps_icon);
        icon.setImageResource(R.mipmap.vit_qobuz_connect);
        logo.setImageResource(R.mipmap.vit_qobuz_connect);

        findViewById(R.id.vit_apps_not_qobuz_connect).setVisibility(View.VISIBLE);

        // Kept for showDetails, which toggles the hint after every details update.
        mStopHint = findViewById(R.id.vit_qobuz_connect_stop_hint);
    }

    @Override
    protected void showWhatDifference(Window window) {
        window.setContentView(R.layout.dialog_vit_qobuz_connect_what);
        TextView urlText = window.findViewById(R.id.vit_dialog_spotify_what_url);
        SpannableString url = new SpannableString(getString(R.string.vit_qobuz_connect_what_url));
        // The whole phrase is a link to the learn-more handler, drawn in the link colour without
        // an underline.
        url.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            btnLearnMore(widget);
                        }
                    }
                , 0
                , url.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        urlText.setText(R.string.vit_qobuz_connect_what10);
        urlText.append(url);
        urlText.append(getString(R.string.vit_qobuz_connect_what12));
        urlText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView hereText;
        hereText = window.findViewById(R.id.vit_dialog_spotify_what_here);
        SpannableString here = new SpannableString(getString(R.string.vit_spotify_connect_what_here));
        here.setSpan(new ClickableSpan() {
                         @Override
                         public void onClick(View widget) {
                             // Tries to launch the installed app. If that throws, for example
                             // because the package is not installed, the store's market: URI is
                             // tried. If that also throws, the same listing is opened as a web
                             // page.
                             try {
                                 Intent qobuz = context.getPackageManager().getLaunchIntentForPackage("com.qobuz.music");
                                 context.startActivity(qobuz);
                             } catch (Exception e) {
                                 try {
                                     Intent apps;
                                     apps = new Intent(Intent.ACTION_VIEW);
                                     apps.setData(Uri.parse("market://details?id=com.qobuz.music"));
                                     startActivity(apps);
                                 } catch (Exception e2) {
                                     Intent web = new Intent(Intent.ACTION_VIEW);
                                     web.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qobuz.music"));
                                     startActivity(web);
                                 }
                             }
                         }
                     }
                , 0
                , here.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the phrase with the app's accent colour.
        here.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, here.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hereText.setText(R.string.vit_qobuz_connect_what20);
        hereText.append(here);
        hereText.append(getString(R.string.vit_qobuz_connect_what22));
        hereText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void showDetails(JsonApps json, InfoAppsDetails data) {
        super.showDetails(json, data);
        // The hint shows only when mStatus is 1 and dacName is empty. For example, status 1 with a
        // named DAC keeps it hidden.
        if (1 == mStatus && TextUtils.isEmpty(dacName)) {
            mStopHint.setVisibility(View.VISIBLE);
        } else {
            mStopHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void btnStart() {
        // Status 0 starts without the DAC check, and any other value queries dac_info first.
        if (mStatus == 0) {
            super.btnStart();
        } else {
            Http.getInfo("device", "dac_info", new AppCallback<JsonAudio>() {
                @Override
                public void onSuccess(JsonAudio json) {
                    // There are three outcomes. No DAC name shows showNoDacDialog and nothing
                    // starts. A DAC with no user starts at once. A DAC with a user asks for
                    // confirmation first.
                    if (TextUtils.isEmpty(json.getDac_name())) {
                        showNoDacDialog();
                    } else if (TextUtils.isEmpty(json.getDac_user())) {
                        // A qualified super call is required because this code runs inside an
                        // anonymous AppCallback, not in the activity itself.
                        VitQobuzConnectActivity.super.btnStart();
                    } else {
                        showInstallDialog(R.string.vit_qobuz_connect_start_dialog_msg, R.string.vit_qobuz_connect_start_dialog_ok, v -> VitQobuzConnectActivity.super.btnStart());
                    }
                }
            });
        }
    }

    @Override
    protected void btnRestart() {
        // Same three-way check as btnStart, but it always runs, whatever the value of mStatus.
        Http.getInfo("device", "dac_info", new AppCallback<JsonAudio>() {
            @Override
            public void onSuccess(JsonAudio json) {
                if (TextUtils.isEmpty(json.getDac_name())) {
                    showNoDacDialog();
                } else if (TextUtils.isEmpty(json.getDac_user())) {
                    VitQobuzConnectActivity.super.btnRestart();
                } else {
                    showInstallDialog(R.string.vit_qobuz_connect_start_dialog_msg, R.string.vit_qobuz_connect_start_dialog_ok, v -> VitQobuzConnectActivity.super.btnRestart());
                }
            }
        });
    }

    @Override
    protected void btnInstall() {
        // Status 2 installs directly. Otherwise only the DAC user is checked, so an empty DAC name
        // does not block installing, unlike start and restart.
        if (2 == mStatus) {
            super.btnInstall();
        } else {
            Http.getInfo("device", "dac_info", new AppCallback<JsonAudio>() {
                @Override
                public void onSuccess(JsonAudio json) {
                    if (TextUtils.isEmpty(json.getDac_user())) {
                        VitQobuzConnectActivity.super.btnInstall();
                    } else {
                        showInstallDialog(R.string.vit_qobuz_connect_install_dialog_msg, R.string.vit_qobuz_connect_install_dialog_ok, v -> VitQobuzConnectActivity.super.btnInstall());
                    }
                }
            });
        }
    }

    public void showNoDacDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Back presses and outside touches are ignored, so only the button closes this dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window gets the custom layout. If there is no window, the
        // dialog is cancelled at once.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window == null) {
            alertDialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_error);
        window.setGravity(Gravity.CENTER);
        ((TextView) window.findViewById(R.id.vit_dialog_error_title)).setText(R.string.vit_qobuz_connect_stop_dialog_title);
        ((TextView) window.findViewById(R.id.vit_dialog_error_text)).setText(R.string.vit_qobuz_connect_stop_dialog_msg);
        TextView ok = window.findViewById(R.id.vit_dialog_error_btn);
        ok.setText(R.string.vit_qobuz_connect_stop_dialog_btn);
        ok.setOnClickListener(v -> alertDialog.cancel());
    }

    /**
     * message and btn are string resource ids. Cancel only closes the dialog, and listener runs
     * only when OK is pressed.
     */
    public void showInstallDialog(int message, int btn, View.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window == null) {
            alertDialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_firmware_reboot);
        window.setGravity(Gravity.CENTER);
        ((TextView) window.findViewById(R.id.vit_dialog_firmware_reboot_title)).setText(R.string.vit_qobuz_connect_install_dialog_title);
        ((TextView) window.findViewById(R.id.vit_dialog_firmware_reboot_message)).setText(message);

        TextView cancel = window.findViewById(R.id.vit_dialog_firmware_reboot_cancel);
        cancel.setText(R.string.vit_roon_cancel);
        cancel.setBackgroundResource(R.drawable.vit_press_dark_oval);
        cancel.setOnClickListener(v -> alertDialog.cancel());
        TextView ok = window.findViewById(R.id.vit_dialog_firmware_reboot_ok);
        ok.setText(btn);
        ok.setOnClickListener(v -> {
            // The dialog is closed before listener runs, so the inherited action proceeds with the
            // confirmation already gone.
            alertDialog.cancel();
            listener.onClick(v);
        });
    }
}
