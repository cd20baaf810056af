/*
 * Lets the user pick transcoding settings for pcm and dsf (labelled dsd when isMinidlna is set)
 * plus dff, or enter a free-text expert string, and then sends them to the server. onCreate reads
 * isMinidlna first, then initView finds and wires the views, then initData fills them from the
 * "transcode" intent extra; initData writes into views that initView sets up, so that order must
 * hold. setRadioCheck turns a setting string into a radio check, and getRadioCheck turns the check
 * back into a string. btnApply builds an AppMap request and the same kind of setting string. If
 * the server returns status 0, that string goes back to the caller as the "tran" result extra.
 * callApply is shared with onStop so that a request still pending can be cancelled.
 */
package com.melvinix.vitos.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterTranscode;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.tools.L;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class VitMinimserverTranscodeActivity extends VitHttpActivity {
    
    private ClipboardManager clipManager;
    /**
     * Holds the latest apply request so that onStop can cancel it.
     */
    private Call<String> callApply;
    private Handler handler = new Handler();
    /**
     * Hides the failure message. It is posted on handler with a delay and removed before each
     * repost.
     */
    private Runnable runnableExpertFailed;

    private View mLayoutOption, mLayoutExpert;
    private RadioGroup mPcmRadio, mDsfRadio, mDffRadio;
    private TextView mPcm31Text, mPcm32Text, mDsf31Text, mDsf32Text;
    private CheckBox mBtnExpert;
    private EditText mExpertEdit;
    private View mBtnPaste, mBtnApply, applyLayout, applyText;
    private TextView mExpertFailed;

    /**
     * In each id array the position is the setting value: positions 0, 1 and 2 stand for "0", "1"
     * and "2" in setRadioCheck and getRadioCheck. Position 3 is the custom choice, whose value has
     * the form "bits;khz".
     */
    private int[] pcmIds = {R.id.vit_minimserver_transcode_pcm0,R.id.vit_minimserver_transcode_pcm0,R.id.vit_minimserver_transcode_pcm2,R.id.vit_minimserver_transcode_pcm3};
    private int[] dsfIds = {R.id.vit_minimserver_transcode_dsf0,R.id.vit_minimserver_transcode_dsf1,R.id.vit_minimserver_transcode_dsf2,R.id.vit_minimserver_transcode_dsf3};
    /**
     * Has only two positions, so dff never takes a custom value, and it is read with null text
     * views.
     */
    private int[] dffIds = {R.id.vit_minimserver_transcode_dff0,R.id.vit_minimserver_transcode_dff1};

    /**
     * Loaded in initData before any setRadioCheck call, because custom values are mapped through
     * mItemsKhz and showPopup lists these entries.
     */
    private String[] mItemsKhz, mItemsBits;
    /**
     * When true, the screen shows only pcm and dsd, and the dsf1, dff and expert controls are
     * hidden.
     */
    private boolean isMinidlna;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_minimserver_transcode);

        // Must be read before initView, which picks titles, messages and visibilities by it.
        isMinidlna = getIntent().getBooleanExtra("isMinidlna",false);

        clipManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);

        initView();
        initData();

        // 隐藏加载进度
        findViewById(R.id.vit_progress).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops an apply request that is still in flight when the screen leaves view.
        if (callApply != null) {
            callApply.cancel();
        }
    }

    private void initData() {
        // pcm=0&dsf=0&dff=0 或 expert=...

        String tran = getIntent().getStringExtra("transcode");

        mItemsKhz = getResources().getStringArray(R.array.vit_transcode_khz);
        mItemsBits = getResources().getStringArray(R.array.vit_transcode_bits);

        // Keys that are missing keep "0", so an absent or empty extra checks position 0 in every
        // group.
        String pcm = "0";
        String dsf = "0";
        String dff = "0";

        if (!TextUtils.isEmpty(tran)) {
            // This format carries "1" where the radio uses position 2, the reverse of the mapping
            // in btnApply. For example "pcm=1&dsd=0" checks pcm position 2 and dsf position 0.
            if (isMinidlna) {
                // pcm=0&dsd=0
                String[] split = tran.split("\\&");
                for (String str : split) {
                    if (str.startsWith("pcm=")) {
                        pcm = str.substring(4);
                        if (TextUtils.equals("1", pcm)) {
                            pcm = "2";
                        }
                    } else if (str.startsWith("dsd=")) {
                        dsf = str.substring(4);
                        if (TextUtils.equals("1", dsf)) {
                            dsf = "2";
                        }
                    }
                }
            } else {
                // The text after "expert=" goes into the edit box, and the radios are reset to the
                // same values btnDefault uses. Checking the expert box shows the expert layout
                // through its listener, and the early return skips the option parsing. For example
                // "expert=abc" shows "abc".
                if (tran.startsWith("expert=")) {
                    mExpertEdit.setText(tran.substring(7));
                    setRadioCheck("2",mPcmRadio,pcmIds);
                    setRadioCheck("2",mDsfRadio,dsfIds);
                    setRadioCheck("1",mDffRadio,dffIds);
                    mBtnExpert.setChecked(true);
                    return;
                }

                // pcm=0&dsf=0&dff=0
                String[] split = tran.split("\\&");
                // Unknown keys are ignored, and a repeated key overwrites the earlier one.
                for (String str : split) {
                    if (str.startsWith("pcm=")) {
                        pcm = str.substring(4);
                    } else if (str.startsWith("dsf=")) {
                        dsf = str.substring(4);
                    } else if (str.startsWith("dff=")) {
                        dff = str.substring(4);
                    }
                }
            }
        }

        // Only pcm and dsf get their text views, so only they can fill the rate and bits fields
        // from a "bits;khz" value.
        setRadioCheck(pcm, mPcmRadio ,pcmIds,mPcm31Text,mPcm32Text);
        setRadioCheck(dsf, mDsfRadio ,dsfIds,mDsf31Text,mDsf32Text);
        if (!isMinidlna) {
            setRadioCheck(dff, mDffRadio ,dffIds);
            // Unchecked so that the option form is the one used when applying.
            mBtnExpert.setChecked(false);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(isMinidlna ? R.string.vit_minidlna_transcode_title : R.string.vit_minimserver_transcode_title);
        showToolbarBack();

        mLayoutOption = findViewById(R.id.vit_minimserver_transcode_layout_option);
        mLayoutExpert = findViewById(R.id.vit_minimserver_transcode_layout_expert);

        {
            // pcm
            mPcmRadio = findViewById(R.id.vit_minimserver_transcode_pcm);

            View pcm31 = findViewById(R.id.vit_minimserver_transcode_pcm31);
            View pcm32 = findViewById(R.id.vit_minimserver_transcode_pcm32);
            mPcm31Text = findViewById(R.id.vit_minimserver_transcode_pcm31_text);
            mPcm32Text = findViewById(R.id.vit_minimserver_transcode_pcm32_text);
            View pcm31Img = findViewById(R.id.vit_minimserver_transcode_pcm31_img);
            View pcm32Img = findViewById(R.id.vit_minimserver_transcode_pcm32_img);
            // Enables the custom rate and bits rows only while position 3 is checked. Because this
            // runs on every check change, the radioGroup.check calls in setRadioCheck also update
            // these rows.
            mPcmRadio.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                boolean enabled = checkedId == pcmIds[3];
                pcm31.setEnabled(enabled);
                pcm32.setEnabled(enabled);
                mPcm31Text.setEnabled(enabled);
                mPcm32Text.setEnabled(enabled);
                pcm31Img.setEnabled(enabled);
                pcm32Img.setEnabled(enabled);
            });
            // true lists the khz entries and false lists the bits entries.
            pcm31.setOnClickListener(view -> showPopup(view, mPcm31Text, true));
            pcm32.setOnClickListener(view -> showPopup(view, mPcm32Text, false));
        }

        {
            // dsf
            mDsfRadio = findViewById(R.id.vit_minimserver_transcode_dsf);

            View dsf31 = findViewById(R.id.vit_minimserver_transcode_dsf31);
            View dsf32 = findViewById(R.id.vit_minimserver_transcode_dsf32);
            mDsf31Text = findViewById(R.id.vit_minimserver_transcode_dsf31_text);
            mDsf32Text = findViewById(R.id.vit_minimserver_transcode_dsf32_text);
            View dsf31Img = findViewById(R.id.vit_minimserver_transcode_dsf31_img);
            View dsf32Img = findViewById(R.id.vit_minimserver_transcode_dsf32_img);
            mDsfRadio.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                boolean enabled = checkedId == dsfIds[3];
                dsf31.setEnabled(enabled);
                dsf32.setEnabled(enabled);
                mDsf31Text.setEnabled(enabled);
                mDsf32Text.setEnabled(enabled);
                dsf31Img.setEnabled(enabled);
                dsf32Img.setEnabled(enabled);
            });
            dsf31.setOnClickListener(view -> showPopup(view, mDsf31Text, true));
            dsf32.setOnClickListener(view -> showPopup(view, mDsf32Text, false));
        }

        ((TextView) findViewById(R.id.vit_minimserver_transcode_msg)).setText(isMinidlna ? R.string.vit_minidlna_transcode_msg : R.string.vit_minimserver_transcode_msg);
        ((TextView) findViewById(R.id.vit_minimserver_transcode_pcm_msg)).setText(isMinidlna ? R.string.vit_minidlna_transcode_pcm_msg : R.string.vit_minimserver_transcode_pcm_msg);
        ((TextView) findViewById(R.id.vit_minimserver_transcode_dsf_msg)).setText(isMinidlna ? R.string.vit_minidlna_transcode_dsd_msg : R.string.vit_minimserver_transcode_dsf_msg);
        // In isMinidlna mode, dsf position 1 is hidden along with the dff and expert sections,
        // since that request carries only pcm and dsd.
        findViewById(R.id.vit_minimserver_transcode_dsf1).setVisibility(isMinidlna ? View.GONE : View.VISIBLE);
        findViewById(R.id.vit_minimserver_transcode_dff_layout).setVisibility(isMinidlna ? View.GONE : View.VISIBLE);
        findViewById(R.id.vit_minimserver_transcode_expert_btn_layout).setVisibility(isMinidlna ? View.GONE : View.VISIBLE);

        // The views in this block are found only when not in isMinidlna mode. mDffRadio,
        // mBtnExpert and mExpertEdit stay null otherwise, so every use of them is guarded by
        // !isMinidlna.
        if (!isMinidlna) {
            mDffRadio = findViewById(R.id.vit_minimserver_transcode_dff);
            mBtnExpert = findViewById(R.id.vit_minimserver_transcode_expert_btn);
            // Swaps the option form for the expert form.
            mBtnExpert.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                mLayoutOption.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                mLayoutExpert.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });

            mExpertEdit = findViewById(R.id.vit_minimserver_transcode_expert_edit);
            mExpertEdit.setOnClickListener(view -> {
                // 点击一次后，始终显示光标
                if (!mExpertEdit.isCursorVisible()) {
                    int length = mExpertEdit.getText().length();
                    mExpertEdit.setCursorVisible(true);
                    mExpertEdit.setSelection(length);
                }
            });

            TextView status = findViewById(R.id.vit_minimserver_transcode_expert_status);

            mBtnPaste = findViewById(R.id.vit_minimserver_transcode_expert_paste);
            // Pastes the first clipboard item's text into the edit box, moves the caret to its end
            // and shows the status line.
            mBtnPaste.setOnClickListener(view -> {
                try {
                    // Throws when the clipboard is empty, and an item with no text is left alone,
                    // so either is a no-op.
                    CharSequence charSequence = clipManager.getPrimaryClip().getItemAt(0).getText();
                    if (null == charSequence) return;
                    mExpertEdit.setText(charSequence);
                    mExpertEdit.setSelection(charSequence.length());
                    status.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            });

            // more
            TextView more = findViewById(R.id.vit_minimserver_transcode_expert_more);

            // Only this middle piece is clickable. It opens the transcoding section of an online
            // user guide through ACTION_VIEW, and more1 and more3 are plain text around it.
            SpannableString ss = new SpannableString(getString(R.string.vit_minimserver_transcode_expert_more2));
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://minimstreamer.com/userguide.html#Transcoding"));
                    startActivity(intent);
                }
            }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            more.setText(R.string.vit_minimserver_transcode_expert_more1);
            more.append(ss);
            more.append(getString(R.string.vit_minimserver_transcode_expert_more3));

            // Without a movement method the ClickableSpan would not receive taps.
            more.setMovementMethod(LinkMovementMethod.getInstance());
        }

        findViewById(R.id.vit_minimserver_transcode_btn_default).setOnClickListener(view -> btnDefault());
        applyLayout = findViewById(R.id.vit_minimserver_transcode_apply_layout);
        applyText = findViewById(R.id.vit_minimserver_transcode_apply_text);
        mBtnApply = findViewById(R.id.vit_minimserver_transcode_btn_apply);
        mBtnApply.setOnClickListener(v -> btnApply());

        mExpertFailed = findViewById(R.id.vit_minimserver_transcode_expert_failed);
        // INVISIBLE keeps the message's space, so the layout does not shift when it hides.
        runnableExpertFailed = () -> mExpertFailed.setVisibility(View.INVISIBLE);
    }

    /**
     * Lists every entry of the chosen array except the one the text view shows now. Picking an
     * entry writes it into that text view and closes the popup.
     */
    private void showPopup(View anchor, TextView textView, boolean isKhz) {
        List<String> items = new ArrayList<>();
        String[] keys = isKhz ? mItemsKhz : mItemsBits;
        String selValue = textView.getText().toString();
        for (String key : keys) {
            if (!TextUtils.equals(selValue, key)) {
                items.add(key);
            }
        }

        View inflateView = getLayoutInflater().inflate(R.layout.vit_popup_language, null);
        // The width is the anchor width minus its height, and the x offset is half the height, so
        // the popup is centered inside the row. For example, a 600×80 anchor gives a popup 520
        // wide at x 40, with 40 free on each side.
        PopupWindow window = new PopupWindow(anchor.getWidth() - anchor.getHeight(), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.VitPopupByTop);
        window.setContentView(inflateView);
        window.setFocusable(true);
        // Focusable and outside-touchable, so a tap outside the popup closes it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.vitTran));
        window.showAsDropDown(anchor, anchor.getHeight()/2, 0);

        RecyclerView recyclerView = inflateView.findViewById(R.id.vit_popup_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        AdapterTranscode adapter = new AdapterTranscode(items, (position, data) -> {
            textView.setText(data);
            window.dismiss();
        }, isKhz);
        recyclerView.setAdapter(adapter);
    }

    /**
     * For groups with no custom row. A value containing ";" would reach the null views, fall into
     * the catch and check position 0.
     */
    private void setRadioCheck(String value, RadioGroup radioGroup, int[] radioIds) {
        setRadioCheck(value, radioGroup, radioIds, null, null);
    }

    /**
     * A value containing ";" is read as "bits;khz". For example, "24;88" checks position 3, shows
     * mItemsKhz[2] in khzView and "24" in bitsView, while a khz code not listed here is shown as
     * it is. "24;" splits to one part, so split[1] throws; that failure, like a null value, is
     * logged and checks position 0.
     */
    private void setRadioCheck(String value, RadioGroup radioGroup, int[] radioIds, TextView khzView, TextView bitsView) {
        try {
            if (value.contains(";")) {
                String[] split = value.split(";");
                String khz = split[1];
                if (TextUtils.equals("44", khz)) {
                    khz = mItemsKhz[0];
                } else if (TextUtils.equals("88", khz)) {
                    khz = mItemsKhz[2];
                } else if (TextUtils.equals("176", khz)) {
                    khz = mItemsKhz[4];
                } else if (TextUtils.equals("352", khz)) {
                    khz = mItemsKhz[6];
                }

                radioGroup.check(radioIds[3]);
                khzView.setText(khz);
                bitsView.setText(split[0]);
            } else if (TextUtils.equals("1",value)) {
                radioGroup.check(radioIds[1]);
            } else if (TextUtils.equals("2",value)) {
                radioGroup.check(radioIds[2]);
            } else {
                radioGroup.check(radioIds[0]);
            }
        } catch (Exception e) {
            L.e("转码设置按钮初始化失败",e);
            radioGroup.check(radioIds[0]);
        }
    }

    /**
     * Reverses setRadioCheck. Positions 0 to 2 give their digit, and any other id, including none
     * checked, builds "bits;khz". For example, khz text "88.2" with bits "24" gives "24;88". With
     * null views, as for dff, that path throws and the method returns "0".
     */
    private String getRadioCheck(RadioGroup radioGroup, int[] radioIds, TextView khzView, TextView bitsView) {
        try {
            int id = radioGroup.getCheckedRadioButtonId();
            if (id == radioIds[0]) {
                return "0";
            }

            if (id == radioIds[1]) {
                return "1";
            }

            if (id == radioIds[2]) {
                return "2";
            }

            String str = khzView.getText().toString();
            int index = str.indexOf(".");
            // index > 0 keeps a string whose only "." is at the start.
            if (index > 0) {
                str = str.substring(0,index);
            }
            str = bitsView.getText().toString() + ";" + str;
            return str;
        } catch (Exception ignored) {
        }
        return "0";
    }

    /**
     * The same defaults that initData applies when loading an expert string.
     */
    private void btnDefault() {
        setRadioCheck("2",mPcmRadio,pcmIds);
        setRadioCheck("2",mDsfRadio,dsfIds);
        if (!isMinidlna) {
            setRadioCheck("1",mDffRadio,dffIds);
            mBtnExpert.setChecked(false);
        }
    }

    /**
     * Shows the progress views and disables apply until onFinish restores them, so only one
     * request runs from here at a time.
     */
    private void btnApply() {
        applyText.setVisibility(View.VISIBLE);
        applyLayout.setVisibility(View.VISIBLE);
        mBtnApply.setEnabled(false);

        AppMap map = new AppMap();
        map.put("application", isMinidlna ? "minidlna" : "minimserver");
        map.put("control","vitos_transcode_set");
        String pcm = getRadioCheck(mPcmRadio, pcmIds, mPcm31Text, mPcm32Text);
        String dsf = getRadioCheck(mDsfRadio, dsfIds, mDsf31Text, mDsf32Text);
        String tran;
        if (isMinidlna) {
            // Maps position 2 back to "1", the value this mode's format uses, as initData expects.
            if (TextUtils.equals("2",pcm)) {
                pcm = "1";
            }
            if (TextUtils.equals("2",dsf)) {
                dsf = "1";
            }
            map.put("pcm",pcm);
            map.put("dsd",dsf);
            tran = "pcm=" + pcm + "&dsd=" + dsf;
        } else {
            // In expert mode only the trimmed expert text is sent, and the radios are ignored.
            if (mBtnExpert.isChecked()) {
                String expert = mExpertEdit.getText().toString().trim();
                map.put("expert", expert);
                tran = "expert=" + expert;
            } else {
                map.put("pcm",pcm);
                map.put("dsf",dsf);
                String dff = getRadioCheck(mDffRadio, dffIds, null, null);
                map.put("dff",dff);
                tran = "pcm=" + pcm + "&dsf=" + dsf + "&dff=" + dff;
            }
        }

        // Kept in callApply so that onStop can cancel the request.
        callApply = Http.getInfoLong(map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                int status = manage.getStatus();
                String title = getString(isMinidlna ? R.string.vit_minidlna_transcode_apply_title : R.string.vit_minimserver_transcode_apply_title);
                // 展示提示文本
                if (status == 0) {
                    String msg = getString(isMinidlna ? R.string.vit_minidlna_transcode_apply_success : R.string.vit_minimserver_transcode_apply_success);
                    showDialog(title,msg,view -> {
                        // 返回结果并关闭页面
                        Intent intent = new Intent();
                        intent.putExtra("tran", tran);
                        setResult(2020,intent);
                        finish();
                    });
                } else {
                    // Shows the server's message for 5 seconds. Removing the pending hide first
                    // means a second failure inside that time gets the full 5 seconds again.
                    mExpertFailed.setText(String.format(getString(R.string.vit_minimserver_transcode_apply_failed_expert),manage.getMessage()));
                    handler.removeCallbacks(runnableExpertFailed);
                    mExpertFailed.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnableExpertFailed,5000);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mBtnApply.setEnabled(true);
                applyText.setVisibility(View.INVISIBLE);
                applyLayout.setVisibility(View.GONE);
            }
        });
    }

}
