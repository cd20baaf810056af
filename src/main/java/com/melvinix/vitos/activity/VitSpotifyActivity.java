/*
 * Adapts the shared apps screen to one streaming app by supplying its two parameter strings,
 * swapping in its icons and building its help dialog. The base class calls initParameter,
 * initViewDifference (which runs the base setup first) and showWhatDifference with a dialog
 * window. The dialog gets a layout whose two text views each embed a tappable span between a
 * prefix and a suffix string.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;

@SuppressWarnings({"FieldCanBeLocal"})
public class VitSpotifyActivity extends VitAppsActivity {
    @Override
    String[] initParameter() {
        // A new two-element array is returned on each call; how the names are used is up to
        // VitAppsActivity.
        return new String[]{"spotify", "spotify_manage"};
    }

    @Override
    protected void initViewDifference() {
        // The base setup runs first, so the icons and notice set below override its defaults.
        super.initViewDifference();
        ImageView imageNot = findViewById(R.id.vit_apps_not_icon);
        imageNot.setImageResource(R.mipmap.vit_spotify);
        ImageView image = findViewById(R.id.vit_apps_icon);
        image.setImageResource(R.mipmap.vit_spotify);
        findViewById(R.id.vit_apps_not_spotify).setVisibility(View.VISIBLE);

    }

    @Override
    protected void showWhatDifference(Window window) {
        window.setContentView(R.layout.dialog_vit_spotify_what);

        TextView textUrl = window.findViewById(R.id.vit_dialog_spotify_what_url);
        SpannableString url = new SpannableString(getString(R.string.vit_spotify_connect_what_url));
        // The span covers the whole link string; updateDrawState keeps the link colour but removes
        // the underline.
        url.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                btnLearnMore(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

        }, 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is built as prefix, span, then suffix. LinkMovementMethod is required, because
        // without it taps never reach a ClickableSpan.
        textUrl.setText(R.string.vit_spotify_connect_what10);
        textUrl.append(url);
        textUrl.append(getString(R.string.vit_spotify_connect_what12));
        textUrl.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textHere = window.findViewById(R.id.vit_dialog_spotify_what_here);
        SpannableString here = new SpannableString(getString(R.string.vit_spotify_connect_what_here));
        here.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The installed app is launched first. If it is missing, getLaunchIntentForPackage
                // returns null and startActivity throws, so the market: URI is tried next. If
                // nothing handles that, the web store URL is used.
                try {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.spotify.music");
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.spotify.music"));
                        startActivity(intent);
                    } catch (Exception e2) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"));
                        startActivity(intent);
                    }
                }
            }
        }, 0, here.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The accent colour is applied across the whole word; this span's ClickableSpan keeps its
        // default underline.
        here.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, here.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textHere.setText(R.string.vit_spotify_connect_what20);
        textHere.append(here);
        textHere.append(getString(R.string.vit_spotify_connect_what22));
        textHere.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
