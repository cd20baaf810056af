/*
 * Screen for choosing a uac mode: it asks the device for "uac_mode" info, builds one radio button
 * per reported level with ids 0 to level-1, and checks the button whose id equals the current
 * mode. The apply button sends the checked id as "mode" with "manage" set to "uac_mode". A status
 * of 0 shows a dialog whose button closes the screen. Any other status shows a failure message,
 * and one shared handler and runnable hide it after five seconds.
 */
package com.melvinix.vitos.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonUac;
import com.melvinix.vitos.tools.ToolSize;

public class VitUacActivity extends VitHttpActivity {

    private RadioGroup mRadio;
    private TextView mStatus;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_uac);
        showToolbarBack();

        // Set before any request starts, because the apply callbacks post and remove this runnable
        // and onStop removes it too.
        runnableStatus = () -> mStatus.setVisibility(View.INVISIBLE);
        initView();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending hide of the failure message so it does not run after the screen has
        // stopped.
        handler.removeCallbacks(runnableStatus);
    }

    private void initData() {
        Http.getInfo("device", "uac_mode", new AppCallback<JsonUac>() {
            @Override
            public void onSuccess(JsonUac data) {
                int level = data.getUac_level();
                int mode = data.getUac_mode();
                for (int i = 0; i < level; i ++) {
                    RadioButton radio = new RadioButton(context);
                    // The id equals the index, so the checked id is the mode that apply sends;
                    // with level 3 the ids are 0, 1 and 2, and mode 2 checks the third button.
                    radio.setId(i);
                    radio.setButtonDrawable(R.drawable.vit_apps_radio);
                    int paddingHorizontal = ToolSize.getSize(6);
                    int paddingVertical = ToolSize.getSize(3);
                    radio.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                    radio.setTextSize(12);
                    radio.setTextColor(Color.BLACK);
                    if (i == 0) {
                        radio.setText(R.string.vit_uac_level1);
                    } else {
                        // Only index 0 gets the fixed label; the others fill their index into the
                        // format, e.g. 2 for the third button.
                        radio.setText(String.format(getString(R.string.vit_uac_level2), i));
                    }
                    mRadio.addView(radio);
                }
                mRadio.check(mode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // progress stays null until the first finish, so the lookup and hide happen only
                // once.
                if (progress == null) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {
        mRadio = findViewById(R.id.vit_uac_radio);
        View apply = findViewById(R.id.vit_uac_apply);
        mStatus = findViewById(R.id.vit_uac_status);
        apply.setOnClickListener(view -> {
            // This reads -1 when no button is checked, as when the level list failed to load;
            // then there is no mode to send.
            int mode = mRadio.getCheckedRadioButtonId();
            if (-1 == mode) return;
            AppMap map = new AppMap();
            map.put("manage", "uac_mode");
            map.put("mode", mode);
            Http.getInfo(map, new AppCallback<JsonManage>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Apply stays disabled until onFinish so a second click cannot start another
                    // request; hiding the old message and cancelling its hide lets the next
                    // failure start a fresh five-second timer.
                    apply.setEnabled(false);
                    mStatus.setVisibility(View.INVISIBLE);
                    handler.removeCallbacks(runnableStatus);
                }

                @Override
                public void onSuccess(JsonManage data) {
                    int status = data.getStatus();
                    if (status == 0) {
                        showDialog(getString(R.string.vit_uac_success_title), getString(R.string.vit_uac_success), v -> finish());
                    } else {
                        mStatus.setText(String.format(getString(R.string.vit_uac_failed), status));
                        mStatus.setVisibility(View.VISIBLE);
                        // For example, status 3 shows the failure text with 3, and runnableStatus
                        // hides it 5000 ms later.
                        handler.postDelayed(runnableStatus, 5000);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    apply.setEnabled(true);
                }
            });
        });
    }


    /**
     * One handler serves both the failure-message timer and onStop's removal of it.
     */
    private Handler handler = new Handler();
    private Runnable runnableStatus;


}
