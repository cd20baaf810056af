/*
 * Shows the about screen: privacy and contact links that open in a viewer app, with alternate
 * addresses when ToolSave.isH05 is true, plus the app version. When ToolLanguage.getLanguageCheck
 * returns 3, the user-terms entry, its divider line and the vit_about_beian link are made visible
 * and wired the same way.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.tools.ToolLanguage;
import com.melvinix.vitos.tools.ToolSave;

public class VitAboutActivity extends VitHttpActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_about);

        showToolbarBack();

        boolean isH05 = ToolSave.isH05(VitAboutActivity.this);
        findViewById(R.id.vit_about_privacy).setOnClickListener(
                v -> toWeb(getString( isH05 ? R.string.vit_splash_policy_h05 : R.string.vit_splash_policy) )
        );
        findViewById(R.id.vit_about_contact).setOnClickListener(
                v -> toWeb(getString( isH05 ? R.string.vit_about_contact_url_h05 : R.string.vit_about_contact_url) )
        );

        // These entries stay hidden for every other language check value.
        if (3 == ToolLanguage.getLanguageCheck(context)) {
            View userView = findViewById(R.id.vit_about_user);
            View lineView = findViewById(R.id.vit_about_user_line);
            userView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            userView.setOnClickListener(
                    v -> toWeb(getString( isH05 ? R.string.vit_about_user_url_h05 : R.string.vit_about_user_url) )
            );
            View beianView = findViewById(R.id.vit_about_beian);
            beianView.setVisibility(View.VISIBLE);
            beianView.setOnClickListener(
                    v -> toWeb(getString(R.string.vit_about_beian_url))
            );
        }

        TextView version = findViewById(R.id.vit_about_version);
        // Falls back to "1.0" if the package can't be found; the value fills the format argument
        // of the version string.
        String ver = "1.0";
        try {
            ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(String.format(getString(R.string.vit_about_version), ver));
    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW for it.
     */
    private void toWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
