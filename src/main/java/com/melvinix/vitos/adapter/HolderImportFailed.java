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

/**
 * Row for one failed import. Each line shows a bold white label followed by a value.
 */
class HolderImportFailed extends RecyclerView.ViewHolder {

    private final View line;
    private final TextView mTextFile;
    private final TextView mTextReason;

    private final int size;

    HolderImportFailed(View view) {
        super(view);
        this.line = view.findViewById(R.id.vit_list_import_failed_line);
        this.mTextFile = view.findViewById(R.id.vit_list_import_failed_file);
        this.mTextReason = view.findViewById(R.id.vit_list_import_failed_reason);
        // 13 sp turned into pixels. With scaledDensity 2.0 this gives 26 px, the unit
        // AbsoluteSizeSpan expects by default.
        size = Math.round(13 * view.getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    void setInfo(InfoImportFailed info){

        this.line.setVisibility(0 == getAdapterPosition() ? View.INVISIBLE : View.VISIBLE);

        Context context = itemView.getContext();

        String s1 = context.getString(R.string.vit_import_failed_file);
        int length1 = s1.length();
        Spannable spannable1 = new SpannableString(s1 + info.getFile());
        // EXCLUSIVE_INCLUSIVE lets the size span grow over text inserted right at the end of the
        // label. The bold and colour spans do not grow.
        spannable1.setSpan(new AbsoluteSizeSpan(size), 0, length1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable1.setSpan(new StyleSpan(Typeface.BOLD), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitWhite)),
                0, length1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mTextFile.setText(spannable1);

        String s2 = context.getString(R.string.vit_import_failed_reason);
        // The spans cover only the label length, so the value after it keeps the TextView's own
        // style.
        Spannable spannable2 = new SpannableString(s2 + info.getCode(context));
        int length2 = s2.length();
        spannable2.setSpan(new AbsoluteSizeSpan(size), 0, length2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable2.setSpan(new StyleSpan(Typeface.BOLD), 0, length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitWhite)),
                0, length2,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mTextReason.setText(spannable2);
    }
}
