/*
 * Shows the audio-output (DAC) panel of an activity: what device is attached, which audio app
 * currently holds it, and two dialogs, one for device details and one for switching the app that
 * uses it. initAudioView must run first, because it binds the panel views and wires their clicks
 * to refreshAudioData, showDialogAudioDetails and showDialogAudioUser. A successful dac_info
 * refresh goes through setAudioDat, which fills the panel and stores dacUserIndex and dacAppsList.
 * The switch dialog later reads both of these. Each dialog is built once, kept in a field, and
 * shown again on later calls, with its data requested again on every open.
 */
package com.melvinix.vitos.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoApps;
import com.melvinix.vitos.json.JsonAudio;
import com.melvinix.vitos.json.JsonDetails;

import java.util.ArrayList;

import retrofit2.Call;

public class VitAudioActivity extends VitHttpActivity
{

    protected TextView audioTitle;
    protected TextView audioStatus;
    protected TextView audioUsing;

    private TextView audioName;
    private TextView audioDetail;
    private TextView audioChange;

    /**
     * Holds the one dac_info request in flight, so a new refresh or onDestroy can cancel it.
     */
    private Call<String> callAudio;

    private AlertDialog dialogAudioUser;
    private AlertDialog dialogAudioDetails;

    private View audioRefresh;
    private View audioDetailsLayout;

    private TextView audioDetailsStatus;
    private TextView audioDetailsName;
    private TextView audioDetailsVendorName;
    private TextView audioDetailsProductName;
    private TextView audioDetailsVendorId;
    private TextView audioDetailsProductId;
    private TextView audioDetailsSerial;

    private ArrayList<InfoApps> dacAppsList;
    /**
     * Null or empty means no device; setAudioDat then shows a placeholder name and disables the
     * detail link.
     */
    protected String dacName;
    /**
     * Index of the app that holds the device. Values 0 to 4 match slots of audioAppsView and the
     * indices changeAudioUser turns back into app ids. 5 and 6 have no slot, and -1 means none, so
     * no row is checked for them.
     */
    protected int dacUserIndex;
    /**
     * Filled when the switch dialog is first built, so entries stay null before then;
     * showDialogAudioUser checks slots 0 and 4 for null.
     */
    private final LinearLayout[] audioAppsView = new LinearLayout[5];
    /**
     * Rows are icon sets indexed by imgIndex in setAudioUserDataItem; column 0 is used for an
     * installed app, column 1 for one that is not.
     */
    private final int[][] audioAppsImage = {
            {R.mipmap.vit_audio_player_on, R.mipmap.vit_audio_player_off},
            {R.mipmap.vit_audio_roon_on, R.mipmap.vit_audio_roon_off},
            {R.mipmap.vit_audio_spotify_on, R.mipmap.vit_audio_spotify_off},
            {R.mipmap.vit_audio_airplay_on, R.mipmap.vit_audio_airplay_off},
            {R.mipmap.vit_audio_mpd_on, R.mipmap.vit_audio_mpd_off}
    };

    @Override
    protected void onDestroy()
    {
        // Cancelling stops the pending dac_info callback from touching views of a destroyed
        // activity. The details and switch requests are not held in fields, so they are not
        // cancelled here.
        super.onDestroy();
        if (null != callAudio)
        {
            callAudio.cancel();
        }
    }

    /**
     * With auto true, the request runs quietly: onStart, onError and onFinish return at once.
     * onSuccess still updates the panel either way.
     */
    protected void refreshAudioData(boolean auto)
    {
        // Subclasses are told a request starts; they are told again with false only after a
        // success. An error leaves them at true.
        audioDataAuto(true);
        if (null != callAudio)
        {
            // A newer refresh replaces an older one, so a late reply cannot overwrite fresher
            // data.
            callAudio.cancel();
        }
        callAudio = Http.getInfo("device", "dac_info", new AppCallback<JsonAudio>()
        {
            @Override
            public void onSuccess(JsonAudio jsonAudio)
            {
                audioStatus.setText(null);
                setAudioDat(jsonAudio);
                audioDataAuto(false);
            }

            @Override
            public void onStart()
            {
                if (auto)
                {
                    return;
                }
                audioRefresh.setEnabled(false);
                audioStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                audioStatus.setText(R.string.vit_audio_refresh_ing);
                // These two stay disabled until setAudioDat sets them again after a successful
                // reply.
                audioDetail.setEnabled(false);
                audioChange.setEnabled(false);
            }

            @Override
            public void onError(int code, String msg)
            {
                if (auto)
                {
                    return;
                }
                audioStatus.setTextColor(Color.RED);
                audioStatus.setText(R.string.vit_audio_refresh_failed);
            }

            @Override
            public void onFinish()
            {
                if (auto)
                {
                    return;
                }
                audioRefresh.setEnabled(true);
            }
        });
    }

    // Hook for subclasses; does nothing here
    protected void audioDataAuto(boolean playerRun)
    {

    }

    protected void setAudioDat(JsonAudio jsonAudio)
    {
        // A value above 2 switches to the second title and hides the switch link. For example, 3
        // gives vit_audio2 with no link, while 2 gives vit_audio with the link shown.
        int audioShow = jsonAudio.getDac_show();
        audioTitle.setText((audioShow > 2) ? R.string.vit_audio2 : R.string.vit_audio);
        audioChange.setVisibility((audioShow > 2) ? View.GONE : View.VISIBLE);
        dacName = jsonAudio.getDac_name();
        audioName.setText(TextUtils.isEmpty(dacName) ? getString(R.string.vit_audio_name) : dacName);
        audioDetail.setEnabled(!TextUtils.isEmpty(dacName));

        String dacUser = jsonAudio.getDac_user();
        // The app id is mapped to the slot order of the switch dialog. For example, "mpd" gives 4,
        // which is the slot holding the mpd row, so that row gets the checked mark.
        if (TextUtils.equals(dacUser, "roonserver"))
        {
            dacUserIndex = 1;
            audioUsing.setText(R.string.vit_audio_user_roon);
        }
        else if (TextUtils.equals(dacUser, "qobuz-connect"))
        {
            dacUserIndex = 6;
            audioUsing.setText(R.string.vit_audio_user_qobuz_connect);
        }
        else if (TextUtils.equals(dacUser, "spotify-connect"))
        {
            dacUserIndex = 2;
            audioUsing.setText(R.string.vit_audio_user_spotify_connect);
        }
        else if (TextUtils.equals(dacUser, "shairport-sync"))
        {
            dacUserIndex = 3;
            audioUsing.setText(R.string.vit_audio_user_airplay);
        }
        else if (TextUtils.equals(dacUser, "mpd"))
        {
            dacUserIndex = 4;
            audioUsing.setText(R.string.vit_audio_user_mpd);
        }
        else if (TextUtils.equals(dacUser, "vitos_player"))
        {
            dacUserIndex = 0;
            audioUsing.setText(R.string.vit_audio_user_player);
        }
        else if (TextUtils.equals(dacUser, "networkaudio"))
        {
            dacUserIndex = 5;
            audioUsing.setText(R.string.vit_apps_naa);
        }
        else
        {
            dacUserIndex = -1;
            audioUsing.setText(R.string.vit_audio_none);
        }

        // Switching only makes sense with a choice: an app count of 1 or 0 leaves the link
        // disabled.
        audioChange.setEnabled(jsonAudio.getDac_apps_sum() > 1);
        // Kept for showDialogAudioUser, which iterates it; the dialog opens only after a
        // successful refresh.
        dacAppsList = jsonAudio.getDac_apps_list();
    }

    protected void initAudioView()
    {
        audioTitle = findViewById(R.id.vit_view_audio_title);
        audioStatus = findViewById(R.id.vit_view_audio_status);

        audioRefresh = findViewById(R.id.vit_view_audio_refresh);
        audioRefresh.setOnClickListener(v -> refreshAudioData(false));

        audioName = findViewById(R.id.vit_view_audio_name);
        audioDetail = findViewById(R.id.vit_view_audio_detail);
        audioDetail.setOnClickListener(v -> showDialogAudioDetails());

        audioUsing = findViewById(R.id.vit_view_audio_using);
        audioChange = findViewById(R.id.vit_view_audio_change);
        audioChange.setOnClickListener(v -> showDialogAudioUser());
    }

    /**
     * Builds the details dialog on first use and reopens it after that. On every call,
     * initDetailsData then fetches the details again.
     */
    public void showDialogAudioDetails()
    {
        if (null == dialogAudioDetails)
        {
            dialogAudioDetails = new AlertDialog.Builder(context).create();
            // The dialog is shown before its window is set up, and the content view is set on that
            // window, not through the builder.
            dialogAudioDetails.show();
            Window detailsWin = dialogAudioDetails.getWindow();
            if (null == detailsWin)
            {
                dialogAudioDetails.cancel();
                return;
            }
            // getAttributes returns WindowManager.LayoutParams, so the cast back when setting them
            // holds.
            ViewGroup.LayoutParams params = detailsWin.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            detailsWin.setAttributes((WindowManager.LayoutParams) params);

            detailsWin.setBackgroundDrawableResource(R.drawable.vitTran);
            detailsWin.setContentView(R.layout.dialog_vit_audio_details);
            detailsWin.setGravity(Gravity.CENTER);

            audioDetailsStatus = detailsWin.findViewById(R.id.vit_audio_details_status);
            audioDetailsLayout = detailsWin.findViewById(R.id.vit_audio_details_layout);

            audioDetailsName = detailsWin.findViewById(R.id.vit_audio_details_name);
            audioDetailsVendorName = detailsWin.findViewById(R.id.vit_audio_details_vendor_name);
            audioDetailsProductName = detailsWin.findViewById(R.id.vit_audio_details_product_name);
            audioDetailsVendorId = detailsWin.findViewById(R.id.vit_audio_details_vendor_id);
            audioDetailsProductId = detailsWin.findViewById(R.id.vit_audio_details_product_id);
            audioDetailsSerial = detailsWin.findViewById(R.id.vit_audio_details_serial);

            detailsWin.findViewById(R.id.vit_audio_details_btn).setOnClickListener(v -> dialogAudioDetails.cancel());
        }
        else if (!dialogAudioDetails.isShowing())
        {
            dialogAudioDetails.show();
        }
        initDetailsData();
    }

    private void initDetailsData()
    {
        Http.getInfo("device", "dac_details", new AppCallback<JsonDetails>()
        {
            @Override
            public void onSuccess(JsonDetails jsonDetails)
            {
                // A non-zero status shows the failure text, and the field layout stays invisible
                // because onStart hid it.
                if (0 != jsonDetails.getStatus())
                {
                    audioDetailsStatus.setText(R.string.vit_audio_details_failed);
                    return;
                }
                audioDetailsStatus.setText("");
                audioDetailsLayout.setVisibility(View.VISIBLE);
                audioDetailsName.setText(jsonDetails.getName());
                audioDetailsVendorName.setText(jsonDetails.getVendor_name());
                audioDetailsProductName.setText(jsonDetails.getProduct_name());
                audioDetailsVendorId.setText(jsonDetails.getVendor_id());
                audioDetailsProductId.setText(jsonDetails.getProduct_id());
                audioDetailsSerial.setText(jsonDetails.getSerial());
            }

            @Override
            public void onStart()
            {
                super.onStart();
                audioDetailsStatus.setText(R.string.vit_audio_details_ing);
                // Invisible rather than gone, so the dialog keeps its size while the text says
                // details are loading.
                audioDetailsLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int code, String msg)
            {
                // A failed request closes the dialog instead of leaving it empty.
                dialogAudioDetails.cancel();
                super.onError(code, msg);
            }
        });
    }

    public void showDialogAudioUser()
    {
        // Before the first successful refresh there is no app list to choose from.
        if (null == dacAppsList)
        {
            return;
        }
        // The first call builds the dialog and binds five rows. Later calls only reshow it and
        // refresh the rows from the stored list.
        if (null == dialogAudioUser)
        {
            dialogAudioUser = new AlertDialog.Builder(context).create();
            dialogAudioUser.show();
            Window userWin = dialogAudioUser.getWindow();
            if (null == userWin)
            {
                dialogAudioUser.cancel();
                return;
            }
            ViewGroup.LayoutParams params = userWin.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            userWin.setAttributes((WindowManager.LayoutParams) params);

            userWin.setBackgroundDrawableResource(R.drawable.vitTran);
            userWin.setContentView(R.layout.dialog_vit_audio_user);
            userWin.setGravity(Gravity.CENTER);

            userWin.findViewById(R.id.vit_audio_user_closed).setOnClickListener(v -> dialogAudioUser.cancel());

            // Slot order is player, Roon, Spotify, AirPlay, MPD. The layout ids are offset, so
            // slot 0 takes app4 and slots 1 to 4 take app0 to app3.
            audioAppsView[0] = userWin.findViewById(R.id.vit_audio_user_app4);
            audioAppsView[1] = userWin.findViewById(R.id.vit_audio_user_app0);
            audioAppsView[2] = userWin.findViewById(R.id.vit_audio_user_app1);
            audioAppsView[3] = userWin.findViewById(R.id.vit_audio_user_app2);
            audioAppsView[4] = userWin.findViewById(R.id.vit_audio_user_app3);

            for (int x = 0; x < audioAppsView.length; x++)
            {
                // The loop variable is copied into an effectively final local so each listener
                // captures its own slot.
                int finalX = x;
                audioAppsView[x].setOnClickListener(v -> changeAudioUser(finalX));
            }
        }
        else if (!dialogAudioUser.isShowing())
        {
            dialogAudioUser.show();
        }
        // The player and MPD rows start hidden and show only when the list names them. The other
        // three rows keep their layout visibility.
        int playerState = View.GONE;
        int mpdState = View.GONE;

        // Rows whose app is missing from the list keep the state from the last time the dialog was
        // opened. Ids without a slot, such as qobuz-connect and networkaudio, are skipped.
        for (InfoApps infoApp : dacAppsList)
        {
            String appId = infoApp.getId();
            if (TextUtils.equals(appId, "roonserver"))
            {
                setAudioUserDataItem(1, infoApp);
            }
            else if (TextUtils.equals(appId, "spotify-connect"))
            {
                setAudioUserDataItem(2, infoApp);
            }
            else if (TextUtils.equals(appId, "shairport-sync"))
            {
                setAudioUserDataItem(3, infoApp);
            }
            else if (TextUtils.equals(appId, "mpd"))
            {
                mpdState = View.VISIBLE;
                setAudioUserDataItem(4, infoApp);
            }
            else if (TextUtils.equals(appId, "vitos_player"))
            {
                playerState = View.VISIBLE;
                setAudioUserDataItem(0, infoApp);
            }
        }
        if (null != audioAppsView[0])
        {
            audioAppsView[0].setVisibility(playerState);
        }
        if (null != audioAppsView[4])
        {
            audioAppsView[4].setVisibility(mpdState);
        }
    }

    /**
     * Expects each row to hold a radio image at child 0, an app icon at child 1, and a third child
     * that follows the installed state. The whole row is disabled when the app is not installed.
     */
    private void setAudioUserDataItem(int index, InfoApps infoApp)
    {
        try
        {
            boolean install = infoApp.isInstall();
            audioAppsView[index].setEnabled(install);
            ImageView audioAppsRadio = (ImageView) audioAppsView[index].getChildAt(0);
            // There are four marks: checked or unchecked, each in an enabled or disabled style.
            // For example, if the current app is not installed, its row shows
            // vit_check_disable_on.
            if (index == dacUserIndex)
            {
                audioAppsRadio.setImageResource(install ? R.mipmap.vit_language_check_on : R.mipmap.vit_check_disable_on);
            }
            else
            {
                audioAppsRadio.setImageResource(install ? R.mipmap.vit_language_check_off : R.mipmap.vit_check_disable_off);
            }

            String appId = infoApp.getId();
            int imgIndex;
            if (TextUtils.equals(appId, "qobuz-connect"))
            {
                imgIndex = 6;
            }
            else if (TextUtils.equals(appId, "spotify-connect"))
            {
                imgIndex = 2;
            }
            else if (TextUtils.equals(appId, "shairport-sync"))
            {
                imgIndex = 3;
            }
            else if (TextUtils.equals(appId, "mpd"))
            {
                imgIndex = 4;
            }
            else if (TextUtils.equals(appId, "vitos_player"))
            {
                imgIndex = 0;
            }
            else
            {
                // Any other id, in practice roonserver from the dialog, uses the Roon icon row.
                imgIndex = 1;
            }

            ImageView audioAppsImg = (ImageView) audioAppsView[index].getChildAt(1);
            // For example, Spotify that is not installed gives audioAppsImage[2][1], the off icon.
            audioAppsImg.setImageResource(audioAppsImage[imgIndex][install ? 0 : 1]);
            audioAppsView[index].getChildAt(2).setEnabled(install);
        }
        catch (Exception e)
        {
            // Missing views or icons leave the item as it is
        }
    }

    /**
     * Index is the dialog slot, so this mapping must stay in step with audioAppsView and with the
     * dacUserIndex values in setAudioDat.
     */
    private void changeAudioUser(int index)
    {
        // The dialog closes at once; progress and the result appear in the panel's status text.
        dialogAudioUser.cancel();
        String appId;
        if (0 == index)
        {
            appId = "vitos_player";
        }
        else if (1 == index)
        {
            appId = "roonserver";
        }
        else if (2 == index)
        {
            appId = "spotify-connect";
        }
        else if (3 == index)
        {
            appId = "shairport-sync";
        }
        else if (4 == index)
        {
            appId = "mpd";
        }
        else
        {
            // Only slots 0 to 4 have listeners, so an empty id is sent only if this method gets
            // another index.
            appId = "";
        }

        // The request carries manage=dac_user plus the chosen app id, and the reply is parsed as a
        // JsonAudio.
        AppMap appMap = new AppMap();
        appMap.put("manage", "dac_user");
        appMap.put("app_id", appId);

        Http.getInfo(appMap, new AppCallback<JsonAudio>()
        {
            @Override
            public void onSuccess(JsonAudio jsonAudio)
            {
                // The panel is refilled before the status is checked, so it shows the state the
                // server reports even when the switch failed.
                setAudioDat(jsonAudio);
                int status = jsonAudio.getStatus();
                if (0 != status)
                {
                    audioStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    // The status number goes into the failure text, so status 3 appears as 3 in
                    // the message.
                    audioStatus.setText(String.format(getString(R.string.vit_audio_user_failed), status));
                    return;
                }
                audioStatus.setText(null);
            }

            @Override
            public void onStart()
            {
                super.onStart();
                audioStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                audioStatus.setText(R.string.vit_audio_user_ing);
                // As with a manual refresh, setAudioDat re-enables these only after a successful
                // reply, so they stay disabled after an error.
                audioDetail.setEnabled(false);
                audioChange.setEnabled(false);
            }

            @Override
            public void onError(int code, String msg)
            {
                super.onError(code, msg);
                audioStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                // The request's error code is put into the same failure text used for a non-zero
                // status.
                audioStatus.setText(String.format(getString(R.string.vit_audio_user_failed), code));
            }
        });
    }
}
