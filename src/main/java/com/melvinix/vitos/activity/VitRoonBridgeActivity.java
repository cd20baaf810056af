/*
 * Shows the state of a bridge service on the device and lets the user install it, cancel its
 * download, or start, stop and restart it. initData fetches the status, stores it in mStatus and
 * switches between two panels: mRoonWhat for the installed states 0, 1 and 6, and mNot for every
 * other state. After each response it reposts runnable on handler, so the screen keeps polling
 * while it is visible. Every button handler sends a manage request and calls initData on success,
 * so what is shown comes from the next status reply rather than from the click itself. onStart
 * begins polling and onStop cancels all pending calls and the posted refresh.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoRoon;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonRoon;
import com.melvinix.vitos.tools.Tool;

import retrofit2.Call;

public class VitRoonBridgeActivity extends VitHttpActivity {
    /**
     * Looked up lazily in the first onFinish of a status request and hidden there; once set it is
     * never touched again, so the indicator only covers the first load.
     */
    private View          progress;
    /**
     * Panel for states other than 0, 1 and 6: a status line plus one button that either installs
     * or cancels.
     */
    private View          mNot;
    private TextView      mNotStatus;
    private TextView      mNotBtn;

    /**
     * Panel for the installed states 0, 1 and 6; tapping it opens the explanation dialog.
     */
    private View          mRoonWhat;
    private TextView      mRoonVersion;
    private TextView      mRoonStatus;
    private TextView      mRoonBtn1;
    private TextView      mRoonBtn2;

    /**
     * Built with no Looper argument while the activity is created, so it posts to the main thread
     * and every refresh runs there.
     */
    private Handler       handler = new Handler();
    private Runnable      runnable;
    /**
     * Each pending request is kept so onStop can cancel it; a new request of the same kind
     * replaces the older reference.
     */
    private Call<String>  callData;
    private Call<String>  callInstall;
    private Call<String>  callCancel;
    private Call<String>  callRoon;
    private Call<String>  callRestart;

    /**
     * Last status from the server; it picks which panel and texts are shown and which request the
     * buttons send.
     */
    private int            mStatus;

    /**
     * Built on the first tap and reused afterwards.
     */
    private AlertDialog    dialogWhat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_roon_bridge);
        showToolbarBack();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Skips the refresh when isActive is false, so a callback that was posted earlier
                // does nothing.
                if (!isActive){ return; }
                initData();
            }
        };
        // Views must be bound before the first status reply arrives, since the callbacks write
        // into them.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground starts a fresh request and, through its reply, a new
        // polling chain.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling keeps replies from updating a stopped screen; removing the runnable ends
        // polling until onStart restarts it.
        if (null != callData)             { callData.cancel();             }
        if (null != callInstall)          { callInstall.cancel();          }
        if (null != callCancel)           { callCancel.cancel();           }
        if (null != callRoon)             { callRoon.cancel();             }
        if (null != callRestart)          { callRestart.cancel();          }
        handler.removeCallbacks(runnable);
    }

    private void initData(){
        // Drops the already scheduled refresh, so a refresh triggered by a button replaces the
        // timer instead of adding a second one.
        handler.removeCallbacks(runnable);
        callData = Http.getInfo("roon_bridge", "all", new AppCallback<JsonRoon>() {
            @Override
            public void onSuccess(JsonRoon jsonRoon) {
                InfoRoon info = jsonRoon.getRoon();
                mStatus = info.getStatus();
                String msg = info.getMessage();
                // For these states msg carries the version text. Status 0 shows Running, labels
                // button 1 Stop and enables restart; status 1 shows Stopped, labels it Start and
                // disables restart.
                if (0 == mStatus || 1 == mStatus){//     0  运行 1 停止
                    mRoonVersion.setText(String.format(getString(R.string.vit_roon_version), msg));
                    if (0 == mStatus){//     0   运行
                        mRoonStatus.setText(R.string.vit_roon_running);
                        mRoonBtn1.setText(R.string.vit_roon_stop);
                        mRoonBtn2.setEnabled(true);
                    }else {
                        mRoonStatus.setText(R.string.vit_roon_stopped);
                        mRoonBtn1.setText(R.string.vit_roon_start);
                        mRoonBtn2.setEnabled(false);
                    }
                    // Shown again after status 6 hid them.
                    mRoonBtn1.setVisibility(View.VISIBLE);
                    mRoonBtn2.setVisibility(View.VISIBLE);
                    mNot.setVisibility(View.GONE);
                    mRoonWhat.setVisibility(View.VISIBLE);
                }else if (6 == mStatus){//     6  已安装 准备启动
                    mRoonStatus.setText(R.string.vit_roon_ready);
                    mRoonVersion.setText(String.format(getString(R.string.vit_roon_version), msg));
                    // Both action buttons are hidden but keep their space while the bridge is
                    // getting ready; the next refresh in status 0 or 1 shows them again.
                    mRoonBtn1.setVisibility(View.INVISIBLE);
                    mRoonBtn2.setVisibility(View.INVISIBLE);
                    mNot.setVisibility(View.GONE);
                    mRoonWhat.setVisibility(View.VISIBLE);
                }else {
                    // Here msg carries different data per state: for 2 it is a percentage, so "42"
                    // is shown as "42%"; for 3 and 5 it is a numeric sub-code.
                    switch (mStatus){
                        case 2:     //     2  下载中
                            showStatus(getString(R.string.vit_roon_downloading), msg + "%");
                            mNotBtn.setText(R.string.vit_roon_cancel);
                            break;
                        case 3:
                            // Status 3 gives the user no action: the button is hidden below while
                            // the text shows the sub-code's meaning.
                            showStatus3(msg);
                            break;
                        case 5:     //     5  失败
                            showStatus(getString(R.string.vit_roon_error), getString5(msg));
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                        default:    //     未安装
                            // Any other status lands here; a null tail makes showStatus hide the
                            // status line and leaves only the Install button.
                            showStatus(null, null);
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                    }
                    // INVISIBLE rather than GONE keeps the panel's layout steady between polls.
                    mNotBtn.setVisibility(3 != mStatus ? View.VISIBLE : View.INVISIBLE);
                    mNot.setVisibility(View.VISIBLE);
                    mRoonWhat.setVisibility(View.GONE);
                }
                // Poll every second while downloading (2), in progress (3) or ready to start (6),
                // since these states change quickly; otherwise poll once a minute. Each successful
                // refresh schedules exactly one further refresh, and a failed one retries a second
                // later.
                handler.postDelayed(runnable, 2 != mStatus && 3 != mStatus && 6 != mStatus ? 60 * 1000 : 1000);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null == progress){
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView(){
        mNot                = findViewById(R.id.vit_roon_not);
        mNotStatus          = findViewById(R.id.vit_roon_not_status);
        mNotBtn             = findViewById(R.id.vit_roon_not_btn);
        mNotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onFinish so repeated taps cannot send several requests while one
                // is out.
                mNotBtn.setEnabled(false);
                // In status 2 this button is labelled Cancel and stops the download; in every
                // other state of this panel it starts an install.
                if (2 == mStatus){
                    callCancel = Http.getInfo("roon_bridge_manage", "install_cancel", new AppCallback<JsonManage>() {
                        @Override
                        public void onSuccess(JsonManage manage) {
                            // The screen is refreshed whatever the outcome; a non-zero manage
                            // status means the cancel did not take effect.
                            initData();
                            if (0 != manage.getStatus()){
                                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFinish() {
                            mNotBtn.setEnabled(true);
                        }
                    });
                }else {
                    callInstall = Http.getInfo("roon_bridge_manage", "install", new AppCallback<JsonManage>() {
                        @Override
                        public void onSuccess(JsonManage manage) {
                            initData();
                            // An install result of 1 shows the same message as failure sub-code
                            // 507.
                            if (1 == manage.getStatus()){
                                showErrorDialog(getString(R.string.vit_roon_507));
                            }
                        }
                        @Override
                        public void onFinish() {
                            mNotBtn.setEnabled(true);
                        }
                    });
                }
            }
        });

        TextView notMoreInfo = findViewById(R.id.vit_roon_not_introduce);
        notMoreInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        notMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRoonWeb();
            }
        });

        mRoonWhat           = findViewById(R.id.vit_roon_what);
        mRoonWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWhat();
            }
        });
        mRoonVersion        = findViewById(R.id.vit_roon_version);
        mRoonStatus         = findViewById(R.id.vit_roon_status);
        mRoonBtn1           = findViewById(R.id.vit_roon_btn1);
        mRoonBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action follows mStatus: 0 (running) sends stop, any other value sends start.
                // The button is hidden in status 6 and its panel is hidden outside 0, 1 and 6, so
                // in practice the choice is between those two.
                callRoon = Http.getInfo("roon_bridge_manage", 0 == mStatus ? "stop" : "start", new AppCallback<JsonManage>() {
                    @Override
                    public void onSuccess(JsonManage manage) {
                        initData();
                        int status = manage.getStatus();
                        if (0 != status){
                            // mStatus is read when the reply arrives to choose the stop or start
                            // message, and the non-zero result code is formatted into it.
                            showErrorDialog(String.format(getString(0 == mStatus ? R.string.vit_roon_bridge_stop_failed : R.string.vit_roon_bridge_start_failed), status));
                        }
                    }
                });
            }
        });
        mRoonBtn2           = findViewById(R.id.vit_roon_btn2);
        mRoonBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reachable while running, because button 2 is enabled in status 0 and
                // disabled in status 1.
                callRestart = Http.getInfo("roon_bridge_manage", "restart", new AppCallback<JsonManage>() {
                    @Override
                    public void onSuccess(JsonManage manage) {
                        initData();
                        int status = manage.getStatus();
                        // 0 means the restart succeeded; any other code is shown inside the
                        // failure message.
                        if (0 == status){
                            showDialog(getString(R.string.vit_roon_bridge_restart_title), getString(R.string.vit_roon_bridge_restart_success));
                        }else {
                            showErrorDialog(String.format(getString(R.string.vit_roon_bridge_restart_failed), status));
                        }
                    }
                });
            }
        });
    }

    private void showWhat(){
        // The first call builds the dialog and wires its views; later calls only show it again.
        if (null == dialogWhat){
            dialogWhat = new AlertDialog.Builder(context).create();
            dialogWhat.show();
            Window window = dialogWhat.getWindow();
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            //下面这行一定要位于show之后，否则无效
            window.setContentView(R.layout.dialog_vit_roon_bridge_what);
            window.setGravity(Gravity.CENTER);
            TextView tvMore = window.findViewById(R.id.vit_dialog_roon_what_more);
            tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toRoonWeb();
                }
            });
            TextView tvHere = window.findViewById(R.id.vit_dialog_roon_what_here);
            // The whole what21 text becomes one tappable, accent-coloured link placed between the
            // plain what20 and what22 strings.
            String what21 = getString(R.string.vit_roon_what21);
            SpannableString styledText = new SpannableString(what21);
            styledText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the companion app by package name; if that throws, it falls back to
                    // the store app's page for the package, and if that also throws, to the
                    // store's web page.
                    try {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.roon.mobile");
                        context.startActivity(intent);
                    }catch (Exception e){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.roon.mobile"));
                            startActivity(intent);
                        }catch (Exception e1){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.roon.mobile"));
                            startActivity(intent);
                        }
                    }
                }
            }, 0, what21.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan addSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent));
            styledText.setSpan(addSpan, 0, what21.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHere.setText(R.string.vit_roon_bridge_what20);
            tvHere.append(styledText);
            tvHere.append(getString(R.string.vit_roon_what22));
            // Without LinkMovementMethod the ClickableSpan would receive no taps.
            tvHere.setMovementMethod(LinkMovementMethod.getInstance());
            window.findViewById(R.id.vit_dialog_roon_what_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel only hides the dialog; the instance stays in dialogWhat for reuse.
                    dialogWhat.cancel();
                }
            });
        }else {
            dialogWhat.show();
        }
    }

    /**
     * Opens an external explanation page through ACTION_VIEW; used by both the panel link and the
     * dialog link.
     */
    private void toRoonWeb(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://kb.roonlabs.com/What_is_Roon%3F"));
        startActivity(intent);
    }

    /**
     * An empty tail hides the line but keeps its space. With no head, the tail is shown alone in
     * the accent colour. Otherwise head and tail are joined in gray, with the head bold and black:
     * for an 11-character head the spans cover characters 0 to 10 and the tail stays gray.
     */
    private void showStatus(String head, String tail){
        if (TextUtils.isEmpty(tail)){
            mNotStatus.setVisibility(View.INVISIBLE);
        }else {
            mNotStatus.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(head)){
                mNotStatus.setText(tail);
                mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }else {
                mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                Spannable spannable = new SpannableString(head + tail);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, head.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, head.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mNotStatus.setText(spannable);
            }
        }
    }

    private void showStatus3(String msg){
        // Sub-codes 301 to 303 are all shown as downloading at "0%", 304 and 305 have their own
        // texts, and any other value falls back to the 306 text.
        switch (Tool.getInt(msg)){
            case 301: case 302: case 303:
                showStatus(getString(R.string.vit_roon_downloading), "0%");
                break;
            case 304:
                showStatus(null, context.getString(R.string.vit_roon_304));
                break;
            case 305:
                showStatus(null, getString(R.string.vit_roon_305));
                break;
            default:
                showStatus(null, getString(R.string.vit_roon_306));
                break;
        }
    }

    private String getString5(String msg){
        // An empty msg returns null, so showStatus hides the status line for a failure that
        // carries no code.
        if (TextUtils.isEmpty(msg)){ return null; }
        String result;
        // Codes 501 to 506 map to their own strings; any other value, including one that does not
        // match, uses the 507 text.
        switch (Tool.getInt(msg)){
            case 501:
                result = getString(R.string.vit_roon_501);
                break;
            case 502:
                result = getString(R.string.vit_roon_502);
                break;
            case 503:
                result = getString(R.string.vit_roon_503);
                break;
            case 504:
                result = getString(R.string.vit_roon_504);
                break;
            case 505:
                result = getString(R.string.vit_roon_505);
                break;
            case 506:
                result = getString(R.string.vit_roon_506);
                break;
            default:
                result = getString(R.string.vit_roon_507);
                break;
        }
        return result;
    }
}
