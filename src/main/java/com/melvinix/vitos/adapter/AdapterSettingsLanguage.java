/*
 * Shows a fixed array of language names, each with a check image that is on only for the row at
 * index check given to the constructor. A tap reports the row's adapter position and displayed
 * text to ListenerLanguageClick. mCheck is final with no setter, so the marked row does not move
 * on a tap; showing a new choice needs a new adapter.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;

public class AdapterSettingsLanguage extends RecyclerView.Adapter<AdapterSettingsLanguage.HolderLanguage> {

    /**
     * Index into mItems; a value outside 0..length-1 leaves every row unchecked.
     */
    private final int mCheck;
    private final String[] mItems;
    private final ListenerLanguageClick mListener;

    public AdapterSettingsLanguage(String[] items,int check,ListenerLanguageClick listener){
        mCheck = check;
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public HolderLanguage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_settings_language,parent,false);
        return new HolderLanguage(item,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLanguage holder, int position) {
        holder.setTitle(mItems[position],position == mCheck);
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }

    class HolderLanguage extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView text;

        HolderLanguage(@NonNull View itemView, ListenerLanguageClick listener) {
            super(itemView);
            image = itemView.findViewById(R.id.vit_list_settings_language_image);
            text = itemView.findViewById(R.id.vit_list_settings_language_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the displayed text rather than mItems at that position. The position
                    // can be RecyclerView.NO_POSITION if the row is no longer in the adapter.
                    listener.itemClick(getAdapterPosition(),text.getText().toString());
                }
            });
        }

        void setTitle(String s, boolean check) {
            text.setText(s);
            // check compares the bound position, since getAdapterPosition() can be -1 while the
            // row is being bound.
            if (check){
                image.setImageResource(R.mipmap.vit_language_check_on);
            }else{
                image.setImageResource(R.mipmap.vit_language_check_off);
            }
        }
    }
}
