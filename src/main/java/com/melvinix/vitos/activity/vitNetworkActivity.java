/*
 * Screen that loads the device's network settings from the server, lets the user switch between
 * DHCP and static addressing, and applies the change. initData fills the fields and isDhcp, and
 * btnType flips isDhcp through a small popup. btnApply builds the request, checking the four
 * static fields first. toApply sends it, and when the server accepts it, toTest probes the address
 * returned in the reply; a passing test stores that address and reloads, while a failing one calls
 * toRecover to roll back. setViewEnabled locks the page while a request is in flight, and onStop
 * cancels whichever of the four calls exist.
 */
package com.melvinix.vitos.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.info.InfoNetwork;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonNetwork;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.Tool;
import com.melvinix.vitos.tools.ToolSave;

import retrofit2.Call;

public class vitNetworkActivity extends VitHttpActivity {

    /**
     * Handles of the last request of each kind, kept so onStop can cancel them; each is
     * overwritten when that request is sent again.
     */
    private Call<String> callData;
    private Call<String> callApply;
    private Call<String> callTest;
    private Call<String> callRecover;

    private PopupWindow mTypePopup;

    /**
     * Localized labels read once in initView; the type text shows the current mode and the popup
     * shows the other one.
     */
    private String typeDhcp;
    private String typeStatic;

    private TextView mTypeText;
    private View mTypeIcon;
    private EditText mEditIp;
    private EditText mEditNetmask;
    private EditText mEditGateway;
    private EditText mEditDns;
    private View mStatusLayout;
    private TextView mStatus;
    private TextView mBtn;
    /**
     * Current mode as shown on the page: set from the server in initData and flipped by the popup;
     * it picks the request btnApply builds and whether the static fields may be edited.
     */
    private boolean isDhcp;
    /**
     * Stays null until the first onFinish of initData, which looks it up and hides it; later
     * reloads find it non-null and leave it alone.
     */
    private View progress;
    private TextView popupText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_network);
        showToolbarBack();
        // initView must run first, because initData's callback writes into the view fields it
        // assigns.
        initView();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null checks cover requests that were never started, for example apply, test and
        // recover when the user only viewed the page.
        if (callData != null) callData.cancel();
        if (callApply != null) callApply.cancel();
        if (callTest != null) callTest.cancel();
        if (callRecover != null) callRecover.cancel();
    }

    //获取数据
    private void initData() {
        callData = Http.getInfo("network", "all", new AppCallback<JsonNetwork>() {
            @Override
            public void onSuccess(JsonNetwork json) {
                InfoNetwork network = json.getNetwork();
                // true is treated as DHCP here, so the address fields are disabled in that mode
                // and only editable for static settings.
                isDhcp = network.getType();
                mTypeText.setText(isDhcp ? typeDhcp : typeStatic);
                mEditIp.setText(network.getIp());
                mEditNetmask.setText(network.getNetmask());
                mEditGateway.setText(network.getGateway());
                mEditDns.setText(network.getDns());
                setEditEnabled(!isDhcp);
            }

            @Override
            public void onFinish() {
                if (progress == null) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    //初始化
    private void initView() {
        typeDhcp = getString(R.string.vit_network_dhcp);
        typeStatic = getString(R.string.vit_network_static);

        mTypeText = findViewById(R.id.vit_network_type);
        mTypeIcon = findViewById(R.id.vit_network_type_icon);
        mEditIp = findViewById(R.id.vit_network_ip);
        mEditNetmask = findViewById(R.id.vit_network_netmask);
        mEditGateway = findViewById(R.id.vit_network_gateway);
        mEditDns = findViewById(R.id.vit_network_dns);
        mEditDns.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on any editor action of the DNS field; returning false leaves
                // the default handling of the action in place.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        mStatusLayout = findViewById(R.id.vit_network_status_layout);
        mStatus = findViewById(R.id.vit_network_status);
        mBtn = findViewById(R.id.vit_network_btn);

    }

    //网络设置方式按钮
    public void btnType(final View view) {
        // The popup is built lazily on the first tap, sized to the tapped view, and reused
        // afterwards.
        if (mTypePopup == null) {
            View customView = getLayoutInflater().inflate(R.layout.vit_popup_network, null);
            mTypePopup = new PopupWindow(view.getWidth(), view.getHeight());
            mTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTypeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vit_rotate_right_90_back));
                }
            });
            mTypePopup.setAnimationStyle(R.style.VitPopupByTop);
            mTypePopup.setContentView(customView);
            mTypePopup.setFocusable(true);
            mTypePopup.setOutsideTouchable(true);
            mTypePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.vitGray));

            showTypePopup(view);

            popupText = customView.findViewById(R.id.vit_popup_network_text);
            // The popup always offers the opposite mode: while DHCP is selected it shows the
            // static label, and tapping it switches.
            popupText.setText(isDhcp ? typeStatic : typeDhcp);
            popupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTypePopup.dismiss();
                    // Only the local state and labels change here; nothing is sent until btnApply.
                    isDhcp = !isDhcp;
                    mTypeText.setText(isDhcp ? typeDhcp : typeStatic);
                    popupText.setText(isDhcp ? typeStatic : typeDhcp);
                    setEditEnabled(!isDhcp);
                }
            });
        } else {
            showTypePopup(view);
            // Refreshed on every show because isDhcp may have changed since the popup was built,
            // for example after a reload.
            popupText.setText(isDhcp ? typeStatic : typeDhcp);
        }
    }

    private void showTypePopup(View view) {
        mTypePopup.showAsDropDown(view);
        // The icon turns when the popup opens and turns back in the dismiss listener set when it
        // was built.
        mTypeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vit_rotate_right_90));
    }

    //点击应用
    public void btnApply(View view) {
        // DHCP sends only the mode key; static mode adds ip, netmask, gateway and dns and stops at
        // the first empty one.
        AppMap postData = new AppMap();
        if (isDhcp) {
            postData.put("network_manage", "set_dhcp");
            toApply(postData, true);
        } else {
            postData.put("network_manage", "set_static");

            String ip = mEditIp.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(ip)) {
                errorDialog(getErrorString(100));
                return;
            }
            postData.put("ip", ip);

            String netmask = mEditNetmask.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(netmask)) {
                errorDialog(getErrorString(200));
                return;
            }
            postData.put("netmask", netmask);

            String gateway = mEditGateway.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(gateway)) {
                errorDialog(getErrorString(300));
                return;
            }
            postData.put("gateway", gateway);

            String dns = mEditDns.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(dns)) {
                errorDialog(getErrorString(400));
                return;
            }
            postData.put("dns", dns);

            // The mode flag travels with the request so that a 609 failure can be reported
            // differently for DHCP.
            toApply(postData, false);
        }
    }

    //提示错误码
    private void errorDialog(String error) {
        showErrorDialog(getString(R.string.vit_network_status1), error);
    }

    //网络设置
    private void toApply(AppMap postData, final boolean dhcp) {
        // onStart runs before the response: it shows the applying status and locks the page until
        // one of the paths below unlocks it.
        callApply = Http.getInfoLong(postData, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                int status = manage.getStatus();
                String message = manage.getMessage();
                // On status 0 the message is taken as the new address and passed to toTest; the
                // page stays locked through the test.
                if (status == 0) {    //网络应用成功
                    mStatus.setText(R.string.vit_network_testing);
                    toTest(message);
                } else {
                    mStatusLayout.setVisibility(View.GONE);
                    // Status 88 puts the server's message text into the dialog; any other non-zero
                    // status parses the message as a numeric code.
                    if (88 == status) {
                        errorDialog(String.format(getString(R.string.vit_network_error88), message));
                    } else {
                        int code = Tool.getInt(message);
                        // In DHCP mode 609 becomes 6090, which picks its own text while the dialog
                        // still shows 609.
                        if (609 == code && dhcp) code *= 10;
                        errorDialog(getErrorString(code));
                    }

                    setViewEnabled(true);
                }
            }

            @Override
            public void onStart() {
                mStatus.setText(R.string.vit_network_applying);
                mStatusLayout.setVisibility(View.VISIBLE);
                setViewEnabled(false);
            }

            @Override
            public void onError(int code, String error) {
                // The base callback handles the error first, then the status row is hidden and the
                // page unlocked.
                super.onError(code, error);
                mStatusLayout.setVisibility(View.GONE);
                setViewEnabled(true);
            }
        });
    }

    //设置页面view可否点击
    private void setViewEnabled(boolean enabled) {
        // The edit fields are touched only in static mode, so in DHCP they stay disabled even when
        // the page is unlocked; the button is hidden as INVISIBLE, which keeps its space in the
        // layout.
        mTypeText.setEnabled(enabled);
        if (!isDhcp) setEditEnabled(enabled);
        mBtn.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    //静态模式设置输入框可否点击
    private void setEditEnabled(boolean enabled) {
        mEditIp.setEnabled(enabled);
        mEditNetmask.setEnabled(enabled);
        mEditGateway.setEnabled(enabled);
        mEditDns.setEnabled(enabled);
    }

    //获取错误码
    private String getErrorString(int code) {
        // Each known code selects a format string and is inserted into it; 101/102 share one text
        // and 501 to 505 another. Any other value, such as a message that parses to an unlisted
        // number, falls back to the generic text without a code.
        switch (code) {
            case 100:
                return String.format(getString(R.string.vit_network_error100), code);
            case 101:
            case 102:
                return String.format(getString(R.string.vit_network_error101), code);
            case 103:
                return String.format(getString(R.string.vit_network_error103), code);
            case 104:
                return String.format(getString(R.string.vit_network_error104), code);
            case 200:
                return String.format(getString(R.string.vit_network_error200), code);
            case 201:
                return String.format(getString(R.string.vit_network_error201), code);
            case 202:
                return String.format(getString(R.string.vit_network_error202), code);
            case 300:
                return String.format(getString(R.string.vit_network_error300), code);
            case 301:
                return String.format(getString(R.string.vit_network_error301), code);
            case 400:
                return String.format(getString(R.string.vit_network_error400), code);
            case 401:
                return String.format(getString(R.string.vit_network_error401), code);
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
                return String.format(getString(R.string.vit_network_error501), code);
            case 601:
                return String.format(getString(R.string.vit_network_error601), code);
            case 602:
                return String.format(getString(R.string.vit_network_error602), code);
            case 603:
                return String.format(getString(R.string.vit_network_error603), code);
            case 609:
                return String.format(getString(R.string.vit_network_error609), code);
            case 6090:
                // 6090 exists only through the DHCP remapping in toApply, so the user sees 609.
                return String.format(getString(R.string.vit_network_error6090), 609);
        }
        return getString(R.string.vit_network_error);
    }

    //网络设置成功，测试新IP
    private void toTest(final String message) {
        callTest = Http.toTestNewIp(message, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                //测试通过则保存新IP，否则执行恢复操作
                if (manage.getStatus() == 0) {
                    // The tested address replaces the stored device IP before the reload, and the
                    // success text is shown through the same dialog helper as errors.
                    InfoDevices infoDevice = ToolSave.getInfoDevice(context);
                    infoDevice.setIp(message);
                    ToolSave.putInfoDevice(infoDevice);
                    initData();
                    errorDialog(getString(R.string.vit_network_success));
                    mStatusLayout.setVisibility(View.GONE);
                    setViewEnabled(true);
                } else {
                    toRecover();
                }
            }

            @Override
            public void onError(int code, String error) {
                // A failed test call is logged and shown as failed, then takes the same rollback
                // path as a test that returns a non-zero status.
                L.e(code + "++网络测试结果++" + error);
                mStatus.setText(R.string.vit_network_failed);
                toRecover();
            }
        });
    }

    //测试不通过执行恢复操作
    private void toRecover() {
        // The view is re-enabled and the status row hidden in onFinish, so the page unlocks
        // whether the rollback request succeeds or fails; a failed one shows the error dialog.
        callRecover = Http.getInfo("network_manage", "set_recover", new AppCallback<JsonManage>() {
            @Override
            public void onFinish() {
                mStatusLayout.setVisibility(View.GONE);
                setViewEnabled(true);
            }

            @Override
            public void onSuccess(JsonManage manage) {
                // A successful rollback still ends in the generic error text, since the new
                // settings were not kept.
                errorDialog(getString(R.string.vit_network_error));
            }
        });
    }
}
