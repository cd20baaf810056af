/*
 * Shows storage help for the saved device, with text that depends on the device's version and
 * whether it is a pi. The screen finishes if no device is saved. Versions below a threshold hide
 * some entries and replace the section-2 text. Pi devices reveal a dedicated layout; other devices
 * get instructions filled with the device IP and inline icons drawn by MyIm, which sizes and
 * vertically centres its image within the text line.
 */
package com.melvinix.vitos.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.ToolSave;

public class VitStorageActivity extends VitHttpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_storage);
        showToolbarBack();

        InfoDevices devices = ToolSave.getInfoDevice(context);
        if (devices == null) {
            finish();
            return;
        }

        // Devices with a version below 1002.03624 lose three help views, and the section-2 title
        // and message are replaced.
        if (devices.getVersionDouble() < 1002.03624) {
            findViewById(R.id.vit_main_storage_help_e_title).setVisibility(View.GONE);
            findViewById(R.id.vit_main_storage_help_e_msg).setVisibility(View.GONE);
            findViewById(R.id.vit_main_storage_help_2_msg1).setVisibility(View.GONE);
            TextView title = findViewById(R.id.vit_main_storage_help_2_title);
            TextView msg = findViewById(R.id.vit_main_storage_help_2_msg);
            title.setText(R.string.vit_storage_help_2);
            msg.setText(R.string.vit_storage_help_21);
        }

        if (devices.isPi()) {
            findViewById(R.id.vit_main_storage_layout_pi).setVisibility(View.VISIBLE);
        } else {
            String ip = devices.getIp();
            TextView windows0 = findViewById(R.id.vit_main_storage_help_windows0);
            windows0.setText(R.string.vit_storage_help_31);
            MyIm imWin = new MyIm(VitStorageActivity.this, R.mipmap.vit_storage_windows);
            // A one-character placeholder carries the image span over index 0 to 1, so the icon
            // replaces that character inline.
            SpannableString spWin = new SpannableString("0");
            spWin.setSpan(imWin, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            windows0.append(spWin);
            windows0.append(getString(R.string.vit_storage_help_311));

            TextView windows1 = findViewById(R.id.vit_main_storage_help_windows1);
            windows1.setText(String.format(getString(R.string.vit_storage_help_32), "\\\\" + ip + "\\"));

            TextView mac0 = findViewById(R.id.vit_main_storage_help_mac0);
            mac0.setText(R.string.vit_storage_help_41);
            MyIm imMac = new MyIm(VitStorageActivity.this, R.mipmap.vit_storage_mac);
            SpannableString spMac = new SpannableString("0");
            spMac.setSpan(imMac, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mac0.append(spMac);
            mac0.append(getString(R.string.vit_storage_help_411));

            TextView mac1 = findViewById(R.id.vit_main_storage_help_mac1);
            mac1.setText(String.format(getString(R.string.vit_storage_help_42), ip));
        }
    }

    /**
     * An image span that reports line metrics matching its drawable and draws the drawable centred
     * in the line.
     */
    public static class MyIm extends ImageSpan {
        public MyIm(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint,
                           CharSequence text,
                           int start,
                           int end,
                           Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            // When fm is supplied, the line is given a height of exactly the drawable. For a
            // drawable 48 high and a font 40 high, top = 24 - 10 = 14 and bottom = 34, giving
            // ascent -34 and descent 14, which spans 48 pixels.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = fm.ascent;
                fm.bottom = top;
                fm.descent = fm.bottom;
            }
            // The span's width is the right edge of the drawable's bounds.
            return rect.right;
        }

        @Override
        public void draw(@NonNull Canvas canvas,
                         CharSequence text,
                         int start,
                         int end,
                         float x,
                         int top,
                         int y,
                         int bottom,
                         @NonNull Paint paint) {
            Drawable drawable = getDrawable();
            // save and restore keep the translation from shifting later text. For example, with a
            // line top of 0, a bottom of 60 and a drawable bottom of 48, transY = (60 - 48) / 2 +
            // 0 = 6.
            canvas.save();
            // center the drawable vertically within the line
            int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
