/*
 * Shows a status dashboard for one device and keeps it current by polling over HTTP. onCreate
 * picks the device, either from a launch URI's ip/mac query or from the record saved through
 * ToolSave, then inflates the layout and builds three runnables that share one Handler. onStart
 * calls initData, which fetches the full device info, plus firmware status when the device is
 * neither remote nor a Pi. Each response repaints its sections and reposts its own runnable: 1
 * second while something is in progress (isQuick), otherwise 60 seconds, with audio on a separate
 * 10-second timer. Firmware and storage responses both write the settings rows, so each reads the
 * visibility the other left; onDestroy cancels the requests and removes the runnables.
 */
package com.melvinix.vitos.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvinix.vitos.R;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoApps;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.info.InfoFirmware;
import com.melvinix.vitos.info.InfoNetwork;
import com.melvinix.vitos.info.InfoRoon;
import com.melvinix.vitos.info.InfoSata;
import com.melvinix.vitos.info.InfoSataItem;
import com.melvinix.vitos.info.InfoUsb;
import com.melvinix.vitos.json.JsonDevice;
import com.melvinix.vitos.json.JsonFirmware;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonSata;
import com.melvinix.vitos.storage.ProgressView;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.Tool;
import com.melvinix.vitos.tools.ToolSave;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * context, isActive, licenseStartByMain, showErrorDialog, exitApp, initAudioView, setAudioDat and
 * refreshAudioData are used here but not declared in this class, so they come from the superclass
 * chain.
 */
public class VitMainActivity extends MainLicenseActivity
{
    /**
     * The three runnables all post to this Handler. Each request method first removes its
     * runnable's pending posts, so a manual refresh replaces the schedule instead of adding a
     * second one.
     */
    private final Handler handler = new Handler();
    private boolean isPI;
    private boolean remote; //远控版
    /**
     * Main polling tick, built in onCreate. It runs getData or initData depending on isQuick as
     * the last successful response left it.
     */
    private Runnable runnable;
    private Runnable runnableAudio;
    private Runnable runnableFirmware;
    private InfoDevices infoDevice;
    private TextView mTextTitle;
    private TextView mTextVersion;

    private View mSerialLayout;
    private TextView mSerialText;
    private View mMemoryLayout;
    private TextView mMemoryText;
    private TextView mTextIp;
    private TextView mTextMac;
    private TextView mTextRunning;

    private View mStorageFill;
    private TextView mStorageStatus;
    private View mStorageRefresh;

    private View mSsdLine; //for z1plus
    private TextView mSsd; //for z1plus
    private TextView mSda;
    private TextView mSdaAvailable;
    private ProgressView mSdaProgress;
    private View mSdbLayout;
    private View mSdbLayout1;
    private TextView mSdb;
    private TextView mSdbAvailable;
    private ProgressView mSdbProgress;
    private View mSdbLayout2;
    private TextView mSdbText3;
    private LinearLayout mE1Layout;


    private View audioLine;
    private View audioLayout;

    /**
     * Armed by the first back press and cleared by exitTimer after 2 seconds; a second press while
     * armed finishes the activity.
     */
    private boolean exitFlag = false;
    private Timer exitTimer;

    /**
     * In-flight requests are kept so a newer request of the same kind, or onDestroy, can cancel
     * them.
     */
    private Call<String> callInfo;
    private Call<String> callFirmware;
    private Call<String> callNewIp;
    private Call<String> callRecover;
    private View appsLayout;
    private TextView appsMinimserverStatus;
    private TextView appsMinidlnaStatus;

    private TextView appsQobuzConnectStatus;
    private View appsQobuzConnectLine;
    private View appsQobuzConnectLayout;
    private TextView appsPlayerStatus;
    private View appsPlayerLine;
    private View appsPlayerLayout;


    private TextView roonText0;
    private TextView roonText1;
    private View roonLayout;
    private TextView roonTitle;
    private TextView appsRoonStatus;

    private TextView appsNaaStatus;
    private View appsNaaLine;
    private View appsNaaLayout;
    private View appsRoonLine;
    private View appsRoonLayout;
    private View appsMinimserverLine;
    private View appsMinimserverLayout;
    private View appsMinidlnaLine;
    private View appsMinidlnaLayout;
    private TextView appsMpdStatus;
    private View appsMpdLine;
    private View appsMpdLayout;

    private TextView appsSpotifyStatus;
    private View appsSpotifyConnectLine;
    private View appsSpotifyConnectLayout;
    private TextView appsAirplayStatus;
    private View appsAirplayLayout;

    private View backupLayout;
    private TextView backupText0;
    private View backupText1Layout;
    private View backupText1Title;
    private TextView backupText1;

    private View importerLayout;
    private TextView importerText0;
    private View importerText1Layout;
    private View importerText1Title;
    private TextView importerText1;

    private View settingsText0;
    private TextView settingsText1;
    private View settingsText1Layout;
    private View settingsText2Layout;
    private View settingsText3;


    /**
     * Set by the show methods while some shown item is mid-operation (downloading, installing,
     * scanning, importing and similar states). It shortens the next info poll to 1 second and
     * makes that poll call only getData; getData clears it before each request.
     */
    private boolean isQuick;
    private String mDeviceName;
    private boolean isZ1PlusOrZ1C;
    private String deviceModel;

    private boolean isOrbiter;
    /**
     * True from a URI launch until the first successful info response. While it is true, onFinish
     * leaves the progress overlay up, so a failed first request keeps the overlay on screen.
     */
    private boolean isOrbiterData;
    /**
     * Looked up lazily. Both hide paths check for null first, so the overlay is found and hidden
     * at most once.
     */
    private View progress;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher below must be registered here, because the Activity Result API only accepts
        // registration before the activity is STARTED; btnSettings can use it later in this same
        // call.
        super.onCreate(savedInstanceState);

        //结果处理
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    //处理返回结果
                    if (Activity.RESULT_OK == result.getResultCode()) {
                        // Settings signals a reload with RESULT_OK. A fresh instance of this
                        // screen is started and this one finished, with both transitions zeroed so
                        // the swap is not animated. Any other result leaves the screen unchanged.
                        startActivity(new Intent(context, VitMainActivity.class));
                        finish();
                        // From API 34 overrideActivityTransition is the call for this; older
                        // versions use overridePendingTransition. Both get 0, 0 so no animation
                        // plays.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
                        } else {
                            overridePendingTransition(0, 0);
                        }
                    }
                }
        );

        //支持多语言
        if(VitApplication.isIsLanguageChange2()){
            // The flag is cleared first so settings opens only once after a language change. This
            // runs before setContentView, which works because btnSettings touches no views, only
            // the launcher and deviceModel, and deviceModel is still null at this point.
            VitApplication.setIsLanguageChange2(false);
            btnSettings(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
            } else {
                overridePendingTransition(0, 0);
            }
        }

        //外部唤起时候
        InfoDevices infoDevices = null;
        // Any launch URI marks the external path and sets both Orbiter flags, even without an ip
        // parameter. Only a non-empty ip builds a device record, saves it and uses it for this
        // screen; mac may be null.
        Uri uri = getIntent().getData();
        if(uri != null){
            isOrbiter = true;
            isOrbiterData = true;
            String ip = uri.getQueryParameter("ip");
            if(!TextUtils.isEmpty(ip)){
                String mac = uri.getQueryParameter("mac");
                infoDevices = new InfoDevices();
                infoDevices.setIp(ip);
                infoDevices.setMac(mac);
                ToolSave.putInfoDevice(infoDevices);

                // skip=player or skip=firmware, compared case-insensitively, opens that screen on
                // top immediately. Any other value just stays on the dashboard.
                String skip = uri.getQueryParameter("skip");
                if("player".equalsIgnoreCase(skip)){
                    toPlayer();
                } else if("firmware".equalsIgnoreCase(skip)) {
                    toFirmware();
                }
            }
        }

        setContentView(R.layout.activity_vit_main);

        // Without a URI device the saved record is required; if there is none the activity closes
        // before any view or runnable exists. Only this path reads remote and isPI from storage. A
        // URI device leaves both false until getData reports a Pi.
        if(infoDevices == null){
            infoDevice = ToolSave.getInfoDevice(context);
            if(infoDevice == null){
                finish();
                return;
            }

            // H05 and Z1Plus models run the license check from the saved model; getData repeats it
            // from the live model.
            if(infoDevice.isH05() || infoDevice.isZ1Plus()){
                licenseStartByMain();
            }

            remote = infoDevice.isRemote();
            isPI = infoDevice.isPi();
        } else {
            infoDevice = infoDevices;
        }

        // The isActive check keeps the ticks from fetching when the screen is not active. The
        // runnables keep being posted, though.
        runnable = () -> {
            if(isActive){
                if(isQuick){
                    getData();
                } else {
                    initData();
                }
            }
        };
        runnableFirmware = () -> {
            if(isActive){
                getDataFirmware();
            }
        };
        runnableAudio = () -> {
            if(isActive){
                refreshAudioData(true);
            }
        };
        // initView must follow the device choice because it reads infoDevice's name for the title
        // and the remote and isPI flags.
        initView();

        // Back presses go through the double-press exit check instead of closing straight away.
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        backPressed();
                    }
                });


    }

    private void toFirmware() {
        startActivity(new Intent(context, vitFirmwareActivity.class));
    }

    @Override
    protected void onStart() {
        // Each return to the foreground fetches again. The request methods cancel and unschedule
        // earlier work first, so repeated onStart calls do not stack polls.
        super.onStart();

        //获取数据
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending calls and removing every runnable stops late callbacks and timers
        // from touching this finished activity's views.
        if(callInfo != null){
            callInfo.cancel();
        }
        if(callFirmware != null){
            callFirmware.cancel();
        }
        if(callNewIp != null){
            callNewIp.cancel();
        }
        if(callRecover != null){
            callRecover.cancel();
        }

        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableFirmware);
        handler.removeCallbacks(runnableAudio);
    }

    /**
     * Firmware is skipped for remote and Pi devices. getData can still start firmware polling
     * later if a device stops reporting as a Pi.
     */
    private void initData(){
        getData();
        getDataApp();
        if(!remote && !isPI){
            getDataFirmware();
        }
    }

    private void getData(){
        // Both the main and audio ticks are unscheduled here; the success branch reposts them, and
        // the error branch reposts only the main tick.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableAudio);
        // The show methods called during this response may set isQuick again, and its value at the
        // postDelayed call below picks the delay. Example: one app downloading gives 1000 ms,
        // otherwise 60000 ms.
        isQuick = false;
        if(callInfo != null){
            callInfo.cancel();
        }
        callInfo = Http.getInfo("device", "all", new AppCallback<JsonDevice>() {
            @Override
            public void onSuccess(JsonDevice jsonDevice) {
                // A null context skips every view update and all rescheduling for this response.
                if(context == null){
                    return;
                }

                deviceModel = jsonDevice.getModel();
                isZ1PlusOrZ1C = jsonDevice.isZ1Plus() || jsonDevice.isZ1C();

                //z1Plus验证
                if(jsonDevice.isH05() || jsonDevice.isZ1Plus()){
                    licenseStartByMain();
                }

                //roon相关
                if(!isZ1PlusOrZ1C){
                    // Z1Plus and Z1C devices skip Pi detection. For others, a change in the
                    // reported Pi flag updates isPI and the Roon section title. Switching to
                    // non-Pi also starts firmware polling, which initData would otherwise have
                    // skipped.
                    boolean isPiStatus = jsonDevice.isPI();
                    if(isPI != isPiStatus){
                        isPI = isPiStatus;
                        if(!isPiStatus){
                            getDataFirmware();
                        }
                        roonTitle.setText(isPI? R.string.vit_roon_bridge: R.string.vit_main_roon);
                    }
                }

                // A non-empty new_ip asks the app to try that address; toTestNewIp saves it on
                // success or asks the device to recover otherwise.
                String newIp = jsonDevice.getNew_ip();
                if(!TextUtils.isEmpty(newIp)){
                    toTestNewIp(newIp);
                }

                //保存相关数据
                boolean dateSet = jsonDevice.getDate_setting();
                int dacSet = jsonDevice.getDac_show();
                String model = jsonDevice.getModel();
                // The saved record is rewritten only when model, date setting or DAC flag differs,
                // or no MAC is stored yet, so most polls do not write storage. H05 devices are
                // saved under the fixed mode "h05" instead of the reported model string.
                if(
                        !TextUtils.equals(model, infoDevice.getDevice_mode())
                                || TextUtils.isEmpty(infoDevice.getMac())
                                || dateSet != infoDevice.isDate()
                                || dacSet != infoDevice.getDac_show()
                ){
                    InfoNetwork infoNetwork = jsonDevice.getNetwork();
                    infoDevice.setMac(infoNetwork.getMac());
                    infoDevice.setDate(dateSet);
                    infoDevice.setDac_show(dacSet);
                    if(jsonDevice.isH05()){
                        infoDevice.setDevice_mode("h05");
                    } else {
                        infoDevice.setDevice_mode(model);
                    }
                    ToolSave.putInfoDevice(infoDevice);
                }
                //显示数据
                showData(jsonDevice);

                // isShowDac switches between two layouts: audio card, apps list and storage
                // status/refresh controls, or the single Roon block with the storage fill row.
                boolean show = jsonDevice.isShowDac();
                audioLine.setVisibility(show? View.VISIBLE : View.GONE);
                audioLayout.setVisibility(show? View.VISIBLE : View.GONE);
                if(show){
                    //显示声卡
                    setAudioDat(jsonDevice);
                    //显示Apps
                    showAppsInfo(jsonDevice.getApps());
                } else {
                    //显示roon
                    showRoonInfo(jsonDevice.getRoon());
                }
                appsLayout.setVisibility(show? View.VISIBLE : View.GONE);
                roonLayout.setVisibility(show? View.GONE : View.VISIBLE);
                mStorageFill.setVisibility(show? View.GONE : View.VISIBLE);
                mStorageStatus.setVisibility(show? View.VISIBLE : View.GONE);
                mStorageRefresh.setVisibility(show? View.VISIBLE : View.GONE);

                //显示硬盘信息
                boolean manyE1 = showE1(jsonDevice.getE1());
                // manyE1 is true when the raw E1 list has more than one entry, counting entries
                // showE1 skipped. It is handed to the USB record only when one came back.
                InfoUsb usb = jsonDevice.getUsb();

                if(usb != null){
                    usb.setManyE1(manyE1);
                }
                // The show methods run before the delay below is chosen, so any in-progress state
                // they find switches the next tick to 1 second.
                showSataInfo(jsonDevice.getSata(), usb, jsonDevice.getBackup());

                //自动刷新
                handler.postDelayed(runnable, isQuick? 1000 : 60000);
                // Audio data refreshes on its own 10-second timer, independent of the 1 s or 60 s
                // info poll posted just above.
                handler.postDelayed(runnableAudio, 10000);

                // For a URI launch the overlay is hidden here, on the first success, and the flag
                // is cleared so later finishes need not hide it again.
                if(isOrbiterData){
                    isOrbiterData = false;
                    if(progress == null){
                        progress = findViewById(R.id.vit_progress);
                        progress.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onFinish() {
                // On the normal path the overlay is hidden after the first request ends, whatever
                // its outcome. On the URI path it waits for a success.
                if(isOrbiterData){
                    return;
                }
                if(progress == null){
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }

            private void showData(JsonDevice jsonDevice) {
                //Version
                String version = jsonDevice.getVersions_local();
                // The version line is set on every response. The title changes only when name or
                // version differs from the stored record, and the record is saved in that same
                // case.
                mTextVersion.setText(version);
                mDeviceName = jsonDevice.getDevice_name();
                if(infoDevice != null){
                    if(
                            !TextUtils.equals(mDeviceName, infoDevice.getName())
                                    || !TextUtils.equals(version, infoDevice.getVersion())
                    ){
                        mTextTitle.setText(mDeviceName);
                        infoDevice.setName(mDeviceName);
                        infoDevice.setVersion(version);
                        ToolSave.putInfoDevice(infoDevice);
                    }
                }

                //z1Plus and Z1C
                if(jsonDevice.isZ1Plus() || jsonDevice.isZ1C()){
                    //serial number
                    String serialNumber = jsonDevice.getSerial_number();
                    // Serial number and memory rows exist only for Z1Plus and Z1C, and each is
                    // hidden when its value is empty. All other models always hide both rows.
                    if(!TextUtils.isEmpty(serialNumber)){
                        mSerialLayout.setVisibility(View.VISIBLE);
                        mSerialText.setText(serialNumber);
                    } else {
                        mSerialLayout.setVisibility(View.GONE);
                    }

                    //Memory
                    String memory = jsonDevice.getMemory();
                    if(!TextUtils.isEmpty(memory)){
                        mMemoryLayout.setVisibility(View.VISIBLE);
                        mMemoryText.setText(memory);
                    } else {
                        mMemoryLayout.setVisibility(View.GONE);
                    }
                } else {
                    mSerialLayout.setVisibility(View.GONE);
                    mMemoryLayout.setVisibility(View.GONE);
                }

                //Network address
                InfoNetwork infoNetwork = jsonDevice.getNetwork();
                // IP and MAC shown here come from the live response, not from the saved record.
                mTextIp.setText(infoNetwork.getIp());
                mTextMac.setText(infoNetwork.getMac());

                //Running time
                long runTime = jsonDevice.getRun_time();
                // run_time is split as seconds into days, hours and minutes. Example: 93784 gives
                // 93784/86400 = 1 day, 7384/3600 = 2 hours, and 184/60 = 3 minutes; leftover
                // seconds are dropped.
                String runningTime = String.format(getString(R.string.vit_information_running_time)
                        , runTime/(3600*24)
                        , runTime%(3600*24)/3600
                        , runTime%3600/60);
                // Label and value get separate spans so one TextView shows the label in vitBlack
                // and the running time in vitGray.
                Spannable wordtoSpan = new SpannableString(getString(R.string.vit_information_running));
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack))
                        , 0, wordtoSpan.length()
                        , Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextRunning.setText(wordtoSpan);
                wordtoSpan = new SpannableString(runningTime);
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitGray))
                        , 0, wordtoSpan.length()
                        , Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextRunning.append(wordtoSpan);

            }

            @Override
            public void onError(int code, String message) {
                // Code 2018 gets a dialog whose button exits the app; other codes use the
                // superclass handling. The retry below is posted in both cases.
                if(2018 == code){
                    showErrorDialog("Data parsing failed. (code:2018)", view -> exitApp());
                } else {
                    super.onError(code, message);
                }
                // A failed request is tried again a second later; its success hides the overlay.
                handler.postDelayed(runnable, 1000);
            }
        });

    }

    @Override
    protected void audioDataAuto(boolean auto) {
        // Auto mode stops this screen's 10-second audio tick; leaving auto mode restarts it 10
        // seconds out.
        super.audioDataAuto(auto);
        if(auto){
            handler.removeCallbacks(runnableAudio);
        } else {
            handler.postDelayed(runnableAudio, 10000);
        }
    }

    //获取数据2
    private void getDataFirmware() {
        // The pending firmware tick is removed and an older request cancelled, so calls from
        // initData and from getData's Pi switch leave only one schedule.
        handler.removeCallbacks(runnableFirmware);
        if(callFirmware != null){
            callFirmware.cancel();
        }
        callFirmware = Http.getFirmware(1, new AppCallback<JsonFirmware>() {
            @Override
            public void onSuccess(JsonFirmware jsonFirmware) {
                // Statuses 1 to 4 show the firmware row. Status 4 shows the reboot text; 1 to 3
                // show the new-version text built from version_info's thunder version, which may
                // be null.
                int status = jsonFirmware.getStatus();
                if(
                        1 == status || 2 == status
                                || 3 == status
                                || 4 == status
                ){
                    if(4 == status){
                        settingsText1.setText(R.string.vit_main_settings_reboot);
                    } else {
                        String version = null;
                        InfoFirmware infoFirmware = jsonFirmware.getVersion_info();
                        if(infoFirmware != null){
                            version = infoFirmware.getThunder_version();
                        }
                        settingsText1.setText(String.format(getString(R.string.vit_main_settings_new)
                                , version));
                    }
                    // Shared rule with showSataInfo: settingsText0 shows only when neither the
                    // firmware row nor the disk-status row is visible. settingsText3 hides only
                    // when both are visible. Each writer reads the other row's current visibility
                    // to keep this.
                    settingsText0.setVisibility(View.GONE);
                    settingsText1Layout.setVisibility(View.VISIBLE);
                    if(settingsText2Layout.getVisibility() == View.VISIBLE){
                        settingsText3.setVisibility(View.GONE);
                    } else {
                        settingsText3.setVisibility(View.VISIBLE);
                    }
                } else {
                    noFirmwareInfo();
                }
                // Statuses 2 and 3 poll every second; any other status polls every minute.
                // Example: status 3 reposts after 1000 ms, status 1 after 60000 ms.
                handler.postDelayed(runnableFirmware, (2 == status || 3 == status)? 1000 : 60 * 1000);
            }

            @Override
            public void onError(int code, String message) {
                // A failed firmware request clears the row and retries after a second.
                noFirmwareInfo();
                handler.postDelayed(runnableFirmware, 1000);
            }

            private void noFirmwareInfo() {
                // Keeps the settings rule above with the firmware row now gone: settingsText0
                // depends only on the disk-status row, and settingsText3 always shows.
                if(settingsText2Layout.getVisibility() == View.VISIBLE){
                    settingsText0.setVisibility(View.GONE);
                } else {
                    settingsText0.setVisibility(View.VISIBLE);
                }

                settingsText1Layout.setVisibility(View.GONE);
                settingsText3.setVisibility(View.VISIBLE);
            }
        });

    }

    private void getDataApp(){
    }

    private void showAppsInfo(ArrayList<InfoApps> apps){
        // Each flag starts false, so any known app missing from the list has its row hidden.
        // Unknown ids are ignored. If an id appears twice, the later entry's status wins.
        boolean showMinimserver = false;
        boolean showMinidlna = false;
        boolean showMpd = false;
        boolean showPlayer = false;
        boolean showNaa = false;
        boolean showRoon = false;
        boolean showSpotify = false;
        boolean showAirplay = false;
        boolean showQobuzConnect = false;

        // Ids are matched exactly against fixed service names, and each match fills that service's
        // status view.
        for(InfoApps app : apps){
            String id = app.getId();
            if(TextUtils.equals(id, "roonserver")){
                setAppsItem(appsRoonStatus, app);
                showRoon = true;
            } else if(TextUtils.equals(id, "spotify-connect")){
                setAppsItem(appsSpotifyStatus, app);
                showSpotify = true;
            } else if(TextUtils.equals(id, "qobuz-connect")){
                setAppsItem(appsQobuzConnectStatus, app);
                showQobuzConnect = true;
            }else if(TextUtils.equals(id, "shairport-sync")){
                setAppsItem(appsAirplayStatus, app);
                showAirplay = true;
            } else if(TextUtils.equals(id, "minimserver")){
                setAppsItem(appsMinimserverStatus, app);
                showMinimserver = true;
            } else if(TextUtils.equals(id, "minidlna")){
                setAppsItem(appsMinidlnaStatus, app);
                showMinidlna = true;
            } else if(TextUtils.equals(id, "mpd")){
                setAppsItem(appsMpdStatus, app);
                showMpd = true;
            }else if(TextUtils.equals(id, "vitos_player")){
                setAppsItem(appsPlayerStatus, app);
                showPlayer = true;
            } else if(TextUtils.equals(id, "networkaudio")){
                setAppsItem(appsNaaStatus, app);
                showNaa = true;
            }
        }

        // Each known app has a row and, except AirPlay, a separator line; both are toggled
        // together.
        appsMinimserverLine.setVisibility(showMinimserver? View.VISIBLE : View.GONE);
        appsMinimserverLayout.setVisibility(showMinimserver? View.VISIBLE : View.GONE);

        appsMinidlnaLine.setVisibility(showMinidlna? View.VISIBLE : View.GONE);
        appsMinidlnaLayout.setVisibility(showMinidlna? View.VISIBLE : View.GONE);

        appsMpdLine.setVisibility(showMpd? View.VISIBLE : View.GONE);
        appsMpdLayout.setVisibility(showMpd? View.VISIBLE : View.GONE);

        appsPlayerLayout.setVisibility(showPlayer? View.VISIBLE : View.GONE);
        appsPlayerLine.setVisibility(showPlayer? View.VISIBLE : View.GONE);

        appsNaaLayout.setVisibility(showNaa? View.VISIBLE : View.GONE);
        appsNaaLine.setVisibility(showNaa? View.VISIBLE : View.GONE);

        appsRoonLayout.setVisibility(showRoon? View.VISIBLE : View.GONE);
        appsRoonLine.setVisibility(showRoon? View.VISIBLE : View.GONE);

        appsSpotifyConnectLayout.setVisibility(showSpotify? View.VISIBLE : View.GONE);
        appsSpotifyConnectLine.setVisibility(showSpotify? View.VISIBLE : View.GONE);

        appsAirplayLayout.setVisibility(showAirplay? View.VISIBLE : View.GONE);

        appsQobuzConnectLayout.setVisibility(showQobuzConnect? View.VISIBLE : View.GONE);
        appsQobuzConnectLine.setVisibility(showQobuzConnect? View.VISIBLE : View.GONE);
    }

    private void setAppsItem(TextView status, InfoApps apps){
        // The status code picks the text, and message adds detail: a percentage while downloading,
        // or an error code after a failed install.
        int running = apps.getStatus();
        String message = apps.getMessage();

        // Codes 0, 1 and 6 are steady states drawn in gray. Every other code, including unknown
        // ones, is drawn in the accent colour.
        status.setTextColor(ContextCompat.getColor(context, (
                (0 == running || 1 == running
                        || 6 == running)? R.color.vitGray : R.color.colorAccent)));

        switch (running){
            case 0: //运行中
                status.setText(R.string.vit_roon_running);
                break;
            case 1: //已停止
                status.setText(R.string.vit_roon_stopped);
                break;
            case 2: //下载中
                status.setText(R.string.vit_roon_install_status);
                // message is taken as a bare percentage. Example: message "45" gives the
                // downloading text filled with "45%".
                status.append(String.format(getString(R.string.vit_main_roon_downloading), message + "%"));
                break;
            case 3: //安装失败
                status.setText(R.string.vit_roon_install_status);
                status.append(getRoonInstallString(message));
                break;
            case 6: //Ready
                status.setText(R.string.vit_roon_ready);
                break;
            case 7: //正在删除
                status.setText(R.string.vit_roon_uninstall_ing);
                break;
            default:
                status.setText(R.string.vit_roon_install_not);
                break;
        }

        // Downloading, install failure, ready and removing all switch the next poll to 1 second.
        if((2 == running) || (3 == running) || (6 == running) || (7 == running)){
            isQuick = true;
        }
    }

    private void showRoonInfo(InfoRoon infoRoon) {
        // Same status codes as setAppsItem. It also sets the second line: the version text for
        // states 0, 1 and 6, and INVISIBLE otherwise so the line keeps its space.
        int running = infoRoon.getStatus();
        switch (running){
            case 0: //运行中
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                roonText1.setVisibility(View.VISIBLE);
                roonText0.setText(R.string.vit_roon_running);
                roonText1.setText(getString(R.string.vit_roon_version, infoRoon.getMessage()));
                break;
            case 1: //已停止
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                roonText1.setVisibility(View.VISIBLE);
                roonText0.setText(R.string.vit_roon_stopped);
                roonText1.setText(getString(R.string.vit_roon_version, infoRoon.getMessage()));
                break;
            case 2: //下载中
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                roonText1.setVisibility(View.INVISIBLE);
                roonText0.setText(R.string.vit_roon_install_status);
                roonText0.append(String.format(getString(R.string.vit_main_roon_downloading), infoRoon.getMessage() + "%"));
                isQuick = true;
                break;
            case 3: //安装失败
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                roonText1.setVisibility(View.INVISIBLE);
                roonText0.setText(R.string.vit_roon_install_status);
                roonText0.append(getRoonInstallString(infoRoon.getMessage()));
                isQuick = true;
                break;
            case 6: //Ready
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                roonText1.setVisibility(View.VISIBLE);
                roonText0.setText(R.string.vit_roon_ready);
                roonText1.setText(getString(R.string.vit_roon_version, infoRoon.getMessage()));
                isQuick = true;
                break;
            case 7: //正在删除
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                roonText1.setVisibility(View.INVISIBLE);
                roonText0.setText(R.string.vit_roon_uninstall_ing);
                isQuick = true;
                break;
            default:
                roonText0.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                roonText1.setVisibility(View.INVISIBLE);
                roonText0.setText(R.string.vit_roon_install_not);
                break;
        }
    }

    private String getRoonInstallString(String message) {
        String string = null;
        // message is parsed with Tool.getInt. 304 and 305 have their own texts; 301 to 303 are
        // shown as downloading at 0%. Any other value falls to the generic 306 text.
        switch (Tool.getInt(message)){
            case 304:
                string = context.getString(R.string.vit_roon_304);
                break;
            case 305:
                string = getString(R.string.vit_roon_305);
                break;
            case 301:
            case 302:
            case 303: //缺省到0%
                string = String.format(getString(R.string.vit_main_roon_downloading), "0%");
                break;
            default:
                string = getString(R.string.vit_roon_306);
                break;
        }
        return string;
    }


    /**
     * Fills the storage card. sda is always read; sdb may be absent. usb and backupUsb may be
     * null, as refreshSataData passes, and then the importer and backup texts keep their earlier
     * content.
     */
    private void showSataInfo(InfoSata infoSata, InfoUsb usb, InfoUsb backupUsb) {
        //sda
        InfoSataItem infoSataItem = infoSata.getSda();
        // On Z1Plus and Z1C an extra SSD line shows sda's block size, and the size uses
        // getSizeShow with the z1p format. Other models use getSize.
        String ratio = infoSataItem.getRatio();
        if(isZ1PlusOrZ1C){
            mSsd.setVisibility(View.VISIBLE);
            mSsdLine.setVisibility(View.VISIBLE);
            mSsd.setText(infoSataItem.getBlockSize());
            mSda.setText(String.format(getString(R.string.vit_storage_sda_z1p), infoSataItem.getSizeShow()));
        } else {
            mSsd.setVisibility(View.GONE);
            mSsdLine.setVisibility(View.GONE);
            mSda.setText(String.format(getString(R.string.vit_storage_sda), infoSataItem.getSize()));
        }
        mSdaAvailable.setText(String.format(getString(R.string.vit_storage_available3), infoSataItem.getAvailable()));
        // The bar shows free space as 100 minus the ratio. Example: a ratio that parses to 37
        // fills the bar to 63.
        mSdaProgress.setProgress(100 - Tool.getInt(ratio));
        //sdb
        infoSataItem = infoSata.getSdb();

        // No sdb hides the sdb, importer and backup sections and clears the disk-status settings
        // row. settingsText0 and settingsText3 then follow the rule shared with the firmware
        // callback.
        if(infoSataItem == null){
            mSdbLayout.setVisibility(View.GONE);
            importerLayout.setVisibility(View.GONE);
            backupLayout.setVisibility(View.GONE);

            if(settingsText1Layout.getVisibility() == View.VISIBLE){
                settingsText0.setVisibility(View.GONE);
            } else {
                settingsText0.setVisibility(View.VISIBLE);
            }
            settingsText2Layout.setVisibility(View.GONE);
            settingsText3.setVisibility(View.VISIBLE);
        } else {
            mSdbLayout.setVisibility(View.VISIBLE);

            if(isZ1PlusOrZ1C){
                mSdb.setText(String.format(getString(R.string.vit_storage_sdb_z1p), infoSataItem.getSizeShow()));
            } else {
                mSdb.setText(String.format(getString(R.string.vit_storage_sdb), infoSataItem.getSize()));
            }
            int status = infoSataItem.getStatus();
            // Status 0 means sdb is usable, so capacity is shown and the importer section is
            // enabled. Backup is shown only when the response also carried backup data.
            if(status == 0){
                mSdbLayout1.setVisibility(View.VISIBLE);
                mSdbLayout2.setVisibility(View.GONE);
                //状态可用
                ratio = infoSataItem.getRatio();
                mSdbAvailable.setText(String.format(getString(R.string.vit_storage_available3), infoSataItem.getAvailable()));
                mSdbProgress.setProgress(100 - Tool.getInt(ratio));
                //usb
                importerLayout.setVisibility(View.VISIBLE);
                if(usb != null){
                    showUsbInfo(usb);

                    //是否使用备份功能
                    if(backupUsb == null){
                        backupLayout.setVisibility(View.GONE);
                    } else {
                        showBackupInfo(backupUsb);
                        backupLayout.setVisibility(View.VISIBLE);
                    }
                }

                // A usable disk needs no disk-status row; settingsText0 then depends only on the
                // firmware row.
                if(settingsText1Layout.getVisibility() == View.VISIBLE){
                    settingsText0.setVisibility(View.GONE);
                } else {
                    settingsText0.setVisibility(View.VISIBLE);
                }
                settingsText2Layout.setVisibility(View.GONE);
                settingsText3.setVisibility(View.VISIBLE);
            } else {
                mSdbLayout1.setVisibility(View.GONE);
                mSdbLayout2.setVisibility(View.VISIBLE);
                importerLayout.setVisibility(View.GONE);
                backupLayout.setVisibility(View.GONE);

                // Status 6 shows the ready text; every other non-zero status shows the generic
                // disk status text.
                mSdbText3.setText(
                        (6 == status)
                                ? R.string.vit_roon_ready
                                : R.string.vit_storage_status0
                );
                if(6 == status){
                    if(settingsText1Layout.getVisibility() == View.VISIBLE){
                        settingsText0.setVisibility(View.GONE);
                    } else {
                        settingsText0.setVisibility(View.VISIBLE);
                    }
                    settingsText2Layout.setVisibility(View.GONE);
                    settingsText3.setVisibility(View.VISIBLE);
                } else {
                    // For statuses other than 0 and 6 the disk-status row appears in settings.
                    // settingsText3 is hidden if the firmware row is also showing.
                    settingsText0.setVisibility(View.GONE);
                    settingsText2Layout.setVisibility(View.VISIBLE);
                    if(settingsText1Layout.getVisibility() == View.VISIBLE){
                        settingsText3.setVisibility(View.GONE);
                    } else {
                        settingsText3.setVisibility(View.VISIBLE);
                    }
                }
                // Statuses 2 and 6 switch the next info poll to 1 second.
                if((2 == status) || (6 == status)){
                    isQuick = true;
                }
            }
        }
    }

    //显示E1硬盘
    private boolean showE1(List<InfoSataItem> e1List) {
        // Rows are rebuilt from scratch each time, so the layout always matches the latest list.
        mE1Layout.removeAllViews();
        for(InfoSataItem infoSataItem : e1List) {
            // Entries with status 9 get no row, though they still count toward the list size.
            if(9 == infoSataItem.getStatus()){
                continue;
            }

            // Inflating with a null parent means the row's root layout params are ignored; addView
            // then applies the container's defaults.
            View view = LayoutInflater.from(context).inflate(R.layout.item_vit_e1, null);
            TextView title = view.findViewById(R.id.vit_main_e1_title);
            TextView msg = view.findViewById(R.id.vit_main_e1_msg);
            ProgressView progressView = view.findViewById(R.id.vit_main_e1_progress);
            // The single-disk flag passed to getE1Title uses the whole list size, so one row can
            // still be titled as one of several when others were skipped.
            title.setText(infoSataItem.getE1Title(context, 1 == e1List.size()));

            String ratio = infoSataItem.getRatio();
            msg.setText(String.format(getString(R.string.vit_storage_available3), infoSataItem.getAvailable()));

            progressView.setProgress(100 - Tool.getInt(ratio));

            mE1Layout.addView(view);
        }
        // The result uses the raw size. Example: two entries with one at status 9 draw one row but
        // return true.
        return e1List.size() > 1;
    }

    private void showUsbInfo(InfoUsb infoUsb) {
        int status = infoUsb.getStatus();

        // Status 0 shows the source with its model; 1 adds the last result; 2 scanning; 3
        // importing with percentage and the current message in accent; 4 report. Other statuses
        // are told apart by message: "910", "911", "905", or a generic hint.
        switch(status){
            case 0:
                importerText0.setText(R.string.vit_importer_source);
                importerText0.append(String.format(getString(R.string.vit_importer_name), infoUsb.getModel()));
                // INVISIBLE rather than GONE keeps the detail line's space, so the card height
                // does not jump between states.
                importerText1Layout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                importerText0.setText(R.string.vit_importer_source);
                importerText0.append(String.format(getString(R.string.vit_importer_name), infoUsb.getModel()));
                showUsbInfoStatus1(infoUsb);
                break;
            case 2:
                importerText0.setText(R.string.vit_importer_scanning);
                importerText1Layout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                importerText0.setText(R.string.vit_importer_importing);
                // Progress is appended as a bare number plus "%"; the detail title is shown only
                // in this importing state.
                importerText0.append(infoUsb.getProgress() + "%");
                importerText1.setText(infoUsb.getMessage());
                importerText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                importerText1Title.setVisibility(View.VISIBLE);
                importerText1Layout.setVisibility(View.VISIBLE);
                break;
            case 4:
                importerText0.setText(R.string.vit_importer_report);
                importerText1Layout.setVisibility(View.INVISIBLE);
                break;
            default:
                // The importer's default branch reuses vit_importer_is_backup for "910" and "911",
                // with "911" adding the last-run result. "905" shows the ready text.
                String message = infoUsb.getMessage();
                if(TextUtils.equals("910", message)){
                    importerText0.setText(R.string.vit_importer_is_backup);
                    importerText1Layout.setVisibility(View.INVISIBLE);
                } else if(TextUtils.equals("911", message)){
                    importerText0.setText(R.string.vit_importer_is_backup);
                    showUsbInfoStatus1(infoUsb);
                } else if(TextUtils.equals("905", message)){
                    importerText0.setText(R.string.vit_roon_ready);
                    importerText1Layout.setVisibility(View.INVISIBLE);
                } else {
                    importerText0.setText(R.string.vit_main_importer_hint);
                    importerText1Layout.setVisibility(View.INVISIBLE);
                }
                break;

        }

        // Scanning, importing and report states switch the next info poll to 1 second.
        if((2 == status) || (3 == status) || (4 == status)){
            isQuick = true;
        }
    }

    private void showUsbInfoStatus1(InfoUsb infoUsb) {
        // Hides the detail title and writes "last" plus the outcome. Failed code "410" shows
        // cancelled. Otherwise a failed count of exactly "0" shows finished in gray, and any other
        // count shows the failed text with that number.
        importerText1Title.setVisibility(View.GONE);
        importerText1.setText(R.string.vit_main_importer_last);
        if(TextUtils.equals("410", infoUsb.getFailed_code())){
            importerText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            importerText1.append(getString(R.string.vit_importer_cancelled));
        } else {
            String num = infoUsb.getFailed_num();
            if(TextUtils.equals("0", num)){
                importerText1.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                importerText1.append(getString(R.string.vit_importer_finished));
            } else {
                importerText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                importerText1.append(String.format(getString(R.string.vit_importer_failed), num));
            }
        }
        importerText1Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showUsbInfo for the backup drive with backup strings. "905" shows a waiting text
     * instead of ready.
     */
    private void showBackupInfo(InfoUsb infoUsb) {
        int status = infoUsb.getStatus();

        switch(status){
            case 0:
                backupText0.setText(R.string.vit_backup_status_ready);
                backupText1Layout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                backupText0.setText(R.string.vit_backup_status_ready);
                showUsbBackupStatus1(infoUsb);
                break;
            case 2:
                backupText0.setText(R.string.vit_backup_scanning);
                backupText1Layout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                backupText0.setText(R.string.vit_backup_backup);
                backupText0.append(infoUsb.getProgress() + "%");
                backupText1.setText(infoUsb.getMessage());
                backupText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                backupText1Title.setVisibility(View.VISIBLE);
                backupText1Layout.setVisibility(View.VISIBLE);
                break;
            case 4:
                backupText0.setText(R.string.vit_backup_report);
                backupText1Layout.setVisibility(View.INVISIBLE);
                break;
            default:
                String message = infoUsb.getMessage();
                // "910" and "911" show the is-importer text; "911" also adds the last backup
                // result.
                if(TextUtils.equals("910", message)){
                    backupText0.setText(R.string.vit_backup_is_importer);
                    backupText1Layout.setVisibility(View.INVISIBLE);
                } else if(TextUtils.equals("911", message)){
                    backupText0.setText(R.string.vit_backup_is_importer);
                    showUsbBackupStatus1(infoUsb);
                } else if(TextUtils.equals("905", message)){
                    backupText0.setText(R.string.vit_backup_waiting);
                    backupText1Layout.setVisibility(View.INVISIBLE);
                } else {
                    backupText0.setText(R.string.vit_main_backup_hint);
                    backupText1Layout.setVisibility(View.INVISIBLE);
                }
                break;

        }

        if((2 == status) || (3 == status) || (4 == status)){
            isQuick = true;
        }
    }

    private void showUsbBackupStatus1(InfoUsb infoUsb) {
        backupText1Title.setVisibility(View.GONE);
        backupText1.setText(R.string.vit_main_backup_last);
        if(TextUtils.equals("410", infoUsb.getFailed_code())){
            backupText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            backupText1.append(getString(R.string.vit_backup_cancelled));
        } else if(TextUtils.equals("420", infoUsb.getFailed_code())) {
            backupText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            backupText1.append(getString(R.string.vit_importer_unplugged));
        } else {
            String num = infoUsb.getFailed_num();
            if(TextUtils.equals("0", num)){
                backupText1.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                backupText1.append(getString(R.string.vit_backup_finished));
            } else {
                backupText1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                backupText1.append(String.format(getString(R.string.vit_backup_failed), num));
            }
        }
        // The time text from getTimeStr is appended after whichever outcome was written.
        backupText1.append(infoUsb.getTimeStr(context));
        backupText1Layout.setVisibility(View.VISIBLE);
    }

    //刷新Sata
    protected void refreshSataData() {

        // Fetches only the sata section and redraws storage. This request is not stored, so
        // onDestroy does not cancel it.
        Http.getInfo("sata", "all", new AppCallback<JsonSata>() {
            @Override
            public void onSuccess(JsonSata jsonSata) {
                //状态
                mStorageStatus.setText(null);

                //E1盘
                List<InfoSataItem> e1List = jsonSata.getE1();
                // A null E1 list keeps the rows already drawn. showSataInfo then gets null USB and
                // backup data, so importer and backup keep earlier text; isQuick set there also
                // steers the next tick.
                if(e1List != null){
                    showE1(e1List);
                }

                //显示Sata盘
                showSataInfo(jsonSata.getSata(), null, null);
            }

            @Override
            public void onStart() {
                super.onStart();
                // While the request runs, the status shows the refreshing text in accent and the
                // refresh button is disabled so it cannot be pressed again.
                mStorageStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                mStorageStatus.setText(R.string.vit_audio_refresh_ing);
                mStorageRefresh.setEnabled(false);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                mStorageStatus.setTextColor(Color.RED);
                mStorageStatus.setText(R.string.vit_audio_refresh_failed);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The button is re-enabled in onFinish, the step that runs after both the success
                // and the error case.
                mStorageRefresh.setEnabled(true);
            }
        });
    }


    private void initView() {
        // infoDevice must be set before this runs; the title starts from the stored name until
        // getData brings the live one.
        mTextTitle = findViewById(R.id.title);
        mTextTitle.setText(infoDevice.getName());


        SwipeRefreshLayout mSwipe = findViewById(R.id.vit_main_swipe);
        mSwipe.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));
        // A pull runs the full initData, and the spinner is stopped at once instead of waiting for
        // responses.
        mSwipe.setOnRefreshListener(() -> {
            initData();

            //执行动画结束代码
            mSwipe.setRefreshing(false);
        });

        mTextVersion = findViewById(R.id.vit_main_version);
        mSerialLayout = findViewById(R.id.vit_main_serial_layout);
        mSerialText = findViewById(R.id.vit_main_serial);
        mMemoryLayout = findViewById(R.id.vit_main_memory_layout);
        mMemoryText = findViewById(R.id.vit_main_memory);
        mTextIp = findViewById(R.id.vit_main_ip);
        mTextMac = findViewById(R.id.vit_main_mac);
        mTextRunning = findViewById(R.id.vit_main_running);

        mStorageFill = findViewById(R.id.vit_main_storage_fill);
        View mStorage = findViewById(R.id.vit_main_storage);
        // Tapping the storage card opens the storage screen; the refresh icon below reloads only
        // the sata data in place.
        mStorage.setOnClickListener(v -> startActivity(new Intent(context, VitStorageActivity.class)));
        mStorageStatus = findViewById(R.id.vit_main_storage_status);
        mStorageRefresh = findViewById(R.id.vit_main_storage_refresh);
        mStorageRefresh.setOnClickListener(v -> refreshSataData());

        mSsd = findViewById(R.id.vit_main_storage_ssd);
        mSsdLine = findViewById(R.id.vit_main_storage_ssd_line);
        mSda = findViewById(R.id.vit_main_storage_sda);
        mSdaAvailable = findViewById(R.id.vit_main_storage_sda_available);
        mSdaProgress = findViewById(R.id.vit_main_storage_sda_progress);

        mSdbLayout = findViewById(R.id.vit_main_storage_sdb_layout);
        mSdbLayout1 = findViewById(R.id.vit_main_storage_sdb_layout1);
        mSdbLayout2 = findViewById(R.id.vit_main_storage_sdb_layout2);
        mSdbText3 = findViewById(R.id.vit_main_storage_sdb_status);
        mSdb = findViewById(R.id.vit_main_storage_sdb);
        mSdbAvailable = findViewById(R.id.vit_main_storage_sdb_available);
        mSdbProgress = findViewById(R.id.vit_main_storage_sdb_progress);

        //E1盘
        mE1Layout = findViewById(R.id.vit_main_e1_layout);

        roonText0 = findViewById(R.id.vit_roon_text0);
        roonText1 = findViewById(R.id.vit_roon_text1);

        backupLayout = findViewById(R.id.vit_backup_layout);
        backupText0 = findViewById(R.id.vit_backup_text0);
        backupText1Layout = findViewById(R.id.vit_backup_text1_layout);
        backupText1Title = findViewById(R.id.vit_backup_text1_title);
        backupText1 = findViewById(R.id.vit_backup_text1);

        importerLayout = findViewById(R.id.vit_importer_layout);
        importerText0 = findViewById(R.id.vit_importer_text0);
        importerText1Layout = findViewById(R.id.vit_importer_text1_layout);
        importerText1Title = findViewById(R.id.vit_importer_text1_title);
        importerText1 = findViewById(R.id.vit_importer_text1);

        settingsText0 = findViewById(R.id.vit_settings_text0);
        settingsText1Layout = findViewById(R.id.vit_settings_text1_layout);
        settingsText1 = findViewById(R.id.vit_settings_text1);
        settingsText2Layout = findViewById(R.id.vit_settings_text2_layout);
        settingsText3 = findViewById(R.id.vit_settings_text3);


        roonTitle = findViewById(R.id.vit_roon_title);

        // Remote devices hide the storage card entirely.
        if(remote){
            mStorage.setVisibility(View.GONE);
        }

        // A Pi known from storage shows the bridge title from the start; getData updates it if the
        // live status differs.
        if(isPI){
            roonTitle.setText(R.string.vit_roon_bridge);
        }

        audioLine = findViewById(R.id.vit_main_audio_line);
        audioLayout = findViewById(R.id.vit_main_audio_layout);
        // Audio views are set up by the superclass after the two audio containers are found.
        initAudioView();  //audio

        roonLayout = findViewById(R.id.vit_roon_layout);
        appsLayout = findViewById(R.id.vit_main_apps);
        appsQobuzConnectStatus = findViewById(R.id.vit_apps_qobuz_connect_status);
        appsQobuzConnectLine = findViewById(R.id.vit_apps_qobuz_connect_line);
        appsQobuzConnectLayout = findViewById(R.id.vit_apps_qobuz_connect_layout);
        appsPlayerStatus = findViewById(R.id.vit_apps_player_status);
        appsPlayerLine = findViewById(R.id.vit_apps_player_line);
        appsPlayerLayout = findViewById(R.id.vit_apps_player_layout);

        appsRoonStatus = findViewById(R.id.vit_apps_roon_status);
        appsSpotifyStatus = findViewById(R.id.vit_apps_spotify_status);
        appsAirplayStatus = findViewById(R.id.vit_apps_airplay_status);
        appsMinimserverLine = findViewById(R.id.vit_apps_minimserver_line);
        appsMinimserverLayout = findViewById(R.id.vit_apps_minimserver_layout);
        appsMinimserverStatus = findViewById(R.id.vit_apps_minimserver_status);
        appsMinidlnaStatus = findViewById(R.id.vit_apps_minidlna_status);
        appsMinidlnaLine = findViewById(R.id.vit_apps_minidlna_line);
        appsMinidlnaLayout = findViewById(R.id.vit_apps_minidlna_layout);
        appsMpdStatus = findViewById(R.id.vit_apps_mpd_status);
        appsMpdLine = findViewById(R.id.vit_apps_mpd_line);
        appsMpdLayout = findViewById(R.id.vit_apps_mpd_layout);

        appsNaaLine = findViewById(R.id.vit_apps_naa_line);
        appsNaaLayout = findViewById(R.id.vit_apps_naa_layout);
        appsNaaStatus = findViewById(R.id.vit_apps_naa_status);

        appsRoonLayout = findViewById(R.id.vit_apps_roon_layout);
        appsRoonLine = findViewById(R.id.vit_apps_roon_line);

        appsSpotifyConnectLayout = findViewById(R.id.vit_apps_spotify_layout);
        appsSpotifyConnectLine = findViewById(R.id.vit_apps_spotify_line);

        appsAirplayLayout = findViewById(R.id.vit_apps_airplay_layout);


    }

    public void btnPlayer(View view) {
        toPlayer();
    }

    private void toPlayer(){
        startActivity(new Intent(context, VitPlayerActivity.class));
    }

    public void btnNaa(View view) {
        startActivity(new Intent(context, VitNaaActivity.class));
    }
    public void btnRoon(View view) {
        // Pi devices open the bridge screen; others open the full Roon screen. isPI may change
        // after getData runs.
        startActivity(new Intent(context, isPI? VitRoonBridgeActivity.class : VitRoonActivity.class));
    }

    public void btnQobuzConnect(View view) {
        startActivity(new Intent(context, VitQobuzConnectActivity.class));
    }
    public void btnSpotify(View view) {
        startActivity(new Intent(context, VitSpotifyActivity.class));
    }
    public void btnAirplay(View view) {
        startActivity(new Intent(context, VitAirplayActivity.class));
    }
    public void btnMinimserver(View view) {
        startActivity(new Intent(context, VitMinimserverActivity.class));
    }

    public void btnMinidlna(View view) {
        // MiniDLNA reuses the MinimServer screen, selected by the isMinidlna extra, with the
        // Z1Plus/Z1C flag passed along.
        Intent intent = new Intent(context, VitMinimserverActivity.class);
        intent.putExtra("isMinidlna", true);
        intent.putExtra("isZ1Plus", isZ1PlusOrZ1C);
        startActivity(intent);
    }

    public void btnMpd(View view) {
        startActivity(new Intent(context, VitMpdActivity.class));
    }

    //备份U盘
    public void btnBackup(View view) {
        startActivity(new Intent(context, VitBackupActivity.class));
    }

    //导入U盘
    public void btnImporter(View view) {
        startActivity(new Intent(context, VitImporterActivity.class));
    }

    //设置
    public void btnSettings(View view) {
        // deviceModel is null until the first info response arrives. Launching through the result
        // launcher lets settings trigger the reload handled in onCreate.
        Intent intent = new Intent(context, VitSettingsActivity.class);
        intent.putExtra("deviceModel", deviceModel);
        activityResultLauncher.launch(intent);

    }


    //////////////////////New Ip/////////////////////////////////
    private void toTestNewIp(String ipNew){
        // This request is stored so onDestroy can cancel it, but a second new_ip report replaces
        // the field without cancelling the first request.
        callNewIp = Http.toTestNewIp(ipNew, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                try {
                    // Status 0 means the new address answered, so the saved device's IP is
                    // replaced. Any other status asks the device to recover its network settings.
                    // Any exception inside this block is caught and nothing else happens.
                    if(jsonManage.getStatus() == 0){
                        //设备切换，并且保存
                        InfoDevices device = ToolSave.getInfoDevice(context);
                        device.setIp(ipNew);
                        ToolSave.putInfoDevice(device);
                    } else {
                        toRecover();
                    }
                } catch (Exception e){

                }
            }

            @Override
            public void onError(int code, String message) {
                // A failed test is logged with its code and message, then handled like a non-zero
                // status.
                L.e(code + "++新IP测试结果++" + message);
                toRecover();

            }
        });
    }

    private void toRecover(){
        // The reply body is not used; only the request itself matters.
        callRecover = Http.getInfo("network_manage", "set_recover", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {

            }
        });
    }

    private void backPressed(){
        exitInquiry();
    }

    //退出询问
    private void exitInquiry(){
        // The first press shows a toast and arms the flag. A press within 2 seconds of the last
        // one finishes the activity.
        if(exitFlag) {
            finish();
        } else {
            //弹出提示
            Toast.makeText(this, getString(R.string.vit_hra_exit_confirm), Toast.LENGTH_SHORT).show();
        }

        //2秒后重置退出标记
        if(exitTimer != null){
            // Each press cancels the previous timer and starts a new one, so the 2-second window
            // restarts from the latest press.
            exitTimer.cancel();
            exitTimer = null;
        }
        // The reset runs on the Timer's own thread, not on the main thread.
        exitTimer = new Timer();
        exitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                exitFlag = false;
            }
        }, 2000);
        // The flag is armed after the timer starts, so the window begins with this press.
        exitFlag = true;
    }
}
