/*
 * Specialises the shared app-detail screen for the network audio service: it shows an
 * introduction, a connection-status panel and a panel for stopping another user of the audio
 * output. Connection status arrives in two ways, from the details payload through
 * setDataDifference and from the refresh button's status_connect request, and both end in
 * showStatusConnect. A single Handler runs runnableAudio for delayed audio refreshes.
 * audioDataAuto and failed panel updates schedule it, while onStop and automatic mode remove it.
 */
package com.melvinix.vitos.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoAppsDetails;
import com.melvinix.vitos.json.JsonAudio;
import com.melvinix.vitos.json.JsonManage;

import retrofit2.Call;

public class VitNaaActivity extends VitAppsActivity {
    private final Handler handler = new Handler();
    private Runnable runnableAudio;

    private Call<String> callConnectStatus;

    private TextView mNaaConnectStatus, mStopUser;
    private View mStopBtn;

    @Override
    String[] initParameter() {
        return new String[]{"networkaudio", "networkaudio"};
    }

    @Override
    protected void initViewDifference() {
        ImageView icon = findViewById(R.id.vit_apps_not_icon);
        ImageView logo = findViewById(R.id.vit_apps_icon);
        icon.setImageResource(R.mipmap.vit_naa);
        logo.setImageResource(R.mipmap.vit_naa);

        findViewById(R.id.vit_apps_not_player).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.vit_apps_not_player_message)).setText(R.string.vit_naa_introduce);

        findViewById(R.id.vit_apps_naa_connect).setVisibility(View.VISIBLE);
        TextView connectRefreshStatus = findViewById(R.id.vit_apps_naa_connect_refresh_status);
        findViewById(R.id.vit_apps_naa_connect_refresh).setOnClickListener(v -> {
            // The call is kept so onDestroy can cancel it. The button is disabled from onStart to
            // onFinish, so normally only one request is in flight at a time.
            callConnectStatus = Http.getInfo("networkaudio", "status_connect", new AppCallback<JsonManage>() {
                @Override
                public void onSuccess(JsonManage json) {
                    // Clears the "refreshing" text before the result is shown.
                    connectRefreshStatus.setText(null);
                    showStatusConnect(json.getMessage());
                }

                @Override
                public void onError(int code, String message) {
                    connectRefreshStatus.setText(R.string.vit_audio_refresh_failed);
                }

                @Override
                public void onStart() {
                    connectRefreshStatus.setText(R.string.vit_audio_refresh_ing);
                    v.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    v.setEnabled(true);
                }
            });
            // This runs alongside the status request rather than after it, so the audio panel
            // refreshes even when the status call fails.
            refreshAudioData(true);
        });
        mNaaConnectStatus = findViewById(R.id.vit_apps_naa_connect_status);

        findViewById(R.id.vit_apps_naa_stop).setVisibility(View.VISIBLE);
        mStopUser = findViewById(R.id.vit_apps_naa_stop_user);
        mStopBtn = findViewById(R.id.vit_apps_naa_stop_btn);
        // Asks the device to stop the other user of the output. Success shows nothing itself,
        // because onFinish refreshes audio data after both success and failure, so the stop panel
        // reflects the outcome.
        mStopBtn.setOnClickListener(v -> Http.getInfo("networkaudio", "stop_other", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, "failed code: " + code + "  msg: " + message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                v.setEnabled(false);
            }

            @Override
            public void onFinish() {
                v.setEnabled(true);
                refreshAudioData(true);
            }
        }));

        runnableAudio = () -> {
            // The refresh runs only while isActive is set, so a delayed post that fires after the
            // screen is no longer active does nothing.
            if (isActive) refreshAudioData(true);
        };

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending refresh so it cannot fire while the screen is stopped.
        handler.removeCallbacks(runnableAudio);
    }

    @Override
    protected void audioDataAuto(boolean auto) {
        super.audioDataAuto(auto);
        // Automatic updates replace the timed one. Otherwise a single refresh is scheduled 10000
        // ms later.
        if (auto) {
            handler.removeCallbacks(runnableAudio);
        } else {
            handler.postDelayed(runnableAudio, 10000);
        }
    }

    @Override
    protected void setDataDifference(InfoAppsDetails json) {
        showStatusConnect(json.getStatus_connect());
    }

    @Override
    protected void setAudioDat(JsonAudio json) {
        super.setAudioDat(json);
        try {
            // The stop button is enabled only when dacUserIndex is neither -1 nor 5. For example,
            // index 2 enables it and shows the user text, while index 5 disables it and hides the
            // label.
            mStopBtn.setEnabled(-1 != dacUserIndex && 5 != dacUserIndex);
            if (audioUsing == null || -1 == dacUserIndex || 5 == dacUserIndex) {
                mStopUser.setVisibility(View.GONE);
            } else {
                mStopUser.setVisibility(View.VISIBLE);
                mStopUser.setText(String.format(getString(R.string.vit_naa_dac_using), audioUsing.getText()));
            }
        } catch (Exception e) {
            // Any exception while filling the panel schedules another refresh in 10000 ms instead
            // of propagating.
            handler.postDelayed(runnableAudio, 10000);
        }
    }

    public void showStatusConnect(String status) {
        // Matching ignores case. Null, empty and "stopped" show the stopped text, and "waiting",
        // "connected" and "streaming" map to their own strings. Any other value, such as "PAUSED",
        // is shown exactly as received.
        if (TextUtils.isEmpty(status) || "STOPPED".equalsIgnoreCase(status)) {
            mNaaConnectStatus.setText(R.string.vit_naa_server_stop);
        } else if ("WAITING".equalsIgnoreCase(status)) {
            mNaaConnectStatus.setText(R.string.vit_naa_server_waiting);
        } else if ("CONNECTED".equalsIgnoreCase(status)) {
            mNaaConnectStatus.setText(R.string.vit_naa_server_connected);
        } else if ("STREAMING".equalsIgnoreCase(status)) {
            mNaaConnectStatus.setText(R.string.vit_naa_server_streaming);
        } else {
            mNaaConnectStatus.setText(status);
        }
    }

    @Override
    protected void showWhatDifference(Window window) {
        window.setContentView(R.layout.dialog_vit_naa_what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a status request still in flight, so its callback does not write to views of a
        // destroyed screen.
        if (null != callConnectStatus) callConnectStatus.cancel();
    }
}
