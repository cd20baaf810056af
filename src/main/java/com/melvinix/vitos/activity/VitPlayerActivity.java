/*
 * Specialises the shared app-detail screen for the player service: it swaps in the player icons,
 * hides the device section and shows a skip button. It also builds the help dialog text with an
 * inline link. The skip button calls toOrbiter(true) and the link calls toOrbiter(false).
 */
package com.melvinix.vitos.activity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinix.vitos.R;

public class VitPlayerActivity extends VitAppsActivity {

    @Override
    String[] initParameter() {
        return new String[]{"vitos_player", "vitos_player"};
    }

    @Override
    protected void initViewDifference() {
        ImageView icon = findViewById(R.id.vit_apps_not_icon);
        ImageView logo = findViewById(R.id.vit_apps_icon);
        icon.setImageResource(R.mipmap.vit_player);
        logo.setImageResource(R.mipmap.vit_player);

        findViewById(R.id.vit_apps_not_player).setVisibility(View.VISIBLE);
        findViewById(R.id.vit_apps_device_layout).setVisibility(View.GONE);
        findViewById(R.id.vit_apps_skip_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.vit_apps_skip_btn).setOnClickListener(v -> toOrbiter(true));
    }

    @Override
    protected void showWhatDifference(Window window) {
        window.setContentView(R.layout.dialog_vit_player_what);
        TextView msgText = window.findViewById(R.id.vit_dialog_apps_what_msg);
        SpannableString url = new SpannableString(getString(R.string.vit_player_what_msg_here));
        // The span covers the whole inserted string, so the entire phrase is clickable.
        url.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Draws the phrase in the theme's link colour but without the default
                            // underline.
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            toOrbiter(false);
                        }
                    }
                , 0
                , url.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is assembled as first message, link phrase, then second message.
        // setMovementMethod is needed, otherwise the span never receives taps.
        msgText.setText(R.string.vit_player_what_msg0);
        msgText.append(url);
        msgText.append(getString(R.string.vit_player_what_msg1));
        msgText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
