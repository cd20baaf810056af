/*
 * Shows a fixed array of strings as tappable rows; a tap reports the row's adapter position and
 * the text it currently shows to ListenerLanguageClick. The array is used as given, and its length
 * sets the row count.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;

public class AdapterLanguage extends RecyclerView.Adapter<AdapterLanguage.HolderLanguage> {

    private final String[] mItems;
    private final ListenerLanguageClick mListener;

    public AdapterLanguage(String[] items,ListenerLanguageClick listener){
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public HolderLanguage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_language,parent,false);
        return new HolderLanguage(item,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLanguage holder, int position) {
        holder.setTitle(mItems[position]);
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }

    class HolderLanguage extends RecyclerView.ViewHolder {

        private final TextView textTitle;

        HolderLanguage(@NonNull View itemView,ListenerLanguageClick listener) {
            super(itemView);
            textTitle = itemView.findViewById(
                    R.id.vit_list_devices_language_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the displayed text rather than reading the array.
                    // getAdapterPosition() returns RecyclerView.NO_POSITION, -1, when the row has
                    // been removed or the list awaits a layout, and that value is passed on
                    // unchanged.
                    listener.itemClick(getAdapterPosition(),textTitle.getText().toString());
                }
            });
        }

        void setTitle(String s) {
            textTitle.setText(s);
        }
    }
}
