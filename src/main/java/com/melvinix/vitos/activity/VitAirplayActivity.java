/*
 * Sets up the shared apps screen for one app. initParameter returns the pair of identifiers for
 * this screen, and initViewDifference runs the base setup and then swaps in this app's icons and
 * shows its extra notice. showWhatDifference fills the info dialog with its own layout and an
 * underlined license link that opens a fixed web page.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinix.vitos.R;

public class VitAirplayActivity extends VitAppsActivity {
    @Override
    String[] initParameter() {
        return new String[]{"airplay", "airplay_manage"};
    }

    @Override
    protected void initViewDifference() {
        // The base setup runs first, so only the icons and the notice visibility change here.
        super.initViewDifference();

        ((ImageView) findViewById(R.id.vit_apps_not_icon)).setImageResource(R.mipmap.vit_airplay);
        ((ImageView) findViewById(R.id.vit_apps_icon)).setImageResource(R.mipmap.vit_airplay);
        findViewById(R.id.vit_apps_not_airplay).setVisibility(View.VISIBLE);
    }

    @Override
    protected void showWhatDifference(final Window window) {
        window.setContentView(R.layout.dialog_vit_airplay_what);
        TextView license = window.findViewById(R.id.vit_dialog_apps_what_license);
        license.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        license.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://github.com/mikebrady/shairport-sync/blob/master/LICENSES"));
            startActivity(intent);
        });
    }
}
