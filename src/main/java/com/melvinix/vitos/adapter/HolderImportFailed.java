/*
 * Shows one failed import as two lines, the file and the reason. Each line is a localized label
 * followed by a value, and only the label is styled: 13 sp, bold and white. The value keeps the
 * TextView's own look.
 */
package com.melvinix.vitos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoImportFailed;

class HolderImportFailed extends RecyclerView.ViewHolder {

    private final View line;
    private final TextView mTextFile;
    private final TextView mTextReason;

    /**
     * Label text size in pixels: 13 sp times scaledDensity, rounded; a scaledDensity of 2.0 gives
     * 26 px.
     */
    private final int size;

    HolderImportFailed(View view) {
        super(view);
        this.line = view.findViewById(R.id.vit_list_import_failed_line);
        this.mTextFile = view.findViewById(R.id.vit_list_import_failed_file);
        this.mTextReason = view.findViewById(R.id.vit_list_import_failed_reason);
        size = Math.round(13 * view.getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    void setInfo(InfoImportFailed info){

        // The divider is hidden on the first row only.
        this.line.setVisibility(0 == getAdapterPosition() ? View.INVISIBLE : View.VISIBLE);

        Context context = itemView.getContext();

        String fileLabel = context.getString(R.string.vit_import_failed_file);
        int fileLabelLength = fileLabel.length();
        // Every span runs from 0 to the label length, so only the label is styled; with a
        // 5-character label the spans cover indexes 0 to 4.
        Spannable fileSpannable = new SpannableString(fileLabel + info.getFile());
        // EXCLUSIVE_INCLUSIVE would let text inserted right after the label take this size, unlike
        // the bold and color spans.
        fileSpannable.setSpan(new AbsoluteSizeSpan(size), 0, fileLabelLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        fileSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, fileLabelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fileSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitWhite)),
                0, fileLabelLength,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mTextFile.setText(fileSpannable);

        String reasonLabel = context.getString(R.string.vit_import_failed_reason);
        // The reason comes from getCode, which needs the context, and follows the label the same
        // way the file name does.
        Spannable reasonSpannable = new SpannableString(reasonLabel + info.getCode(context));
        int reasonLabelLength = reasonLabel.length();
        reasonSpannable.setSpan(new AbsoluteSizeSpan(size), 0, reasonLabelLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        reasonSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, reasonLabelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reasonSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitWhite)),
                0, reasonLabelLength,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mTextReason.setText(reasonSpannable);
    }
}
