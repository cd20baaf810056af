/*
 * Lists the partitions of one USB device inside a row of AdapterAppsUsb. setList records the
 * owning InfoAppsUsb along with its children. Each row's edit button reports that owner together
 * with the row's own child to ListenerAppsUsb.itemClick. Each row shows a formatted partition line
 * and a status string, both taken from the child.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoAppsUsb;
import com.melvinix.vitos.info.InfoAppsUsbChildren;

import java.util.ArrayList;

public class AdapterAppsUsbChildren extends RecyclerView.Adapter<AdapterAppsUsbChildren.HolderLanguage>{

    private final ArrayList<InfoAppsUsbChildren> mList;
    private final ListenerAppsUsb mListener;

    /**
     * Owner of every row in this adapter, shared by all holders, so a click always reports the
     * device given in the latest setList.
     */
    private InfoAppsUsb mUsb;

    public AdapterAppsUsbChildren(ListenerAppsUsb listener){
        mList = new ArrayList<>();
        this.mListener = listener;
    }

    public void setList(InfoAppsUsb usb,ArrayList<InfoAppsUsbChildren> list) {
        mUsb = usb;
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HolderLanguage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_apps_usb_children,parent,false);
        return new HolderLanguage(item, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLanguage holder, int position) {
        holder.setInfo(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderLanguage extends RecyclerView.ViewHolder {

        private final TextView textPartition;
        private final TextView textStatus;
        private InfoAppsUsbChildren mChildren;

        HolderLanguage(@NonNull View itemView, ListenerAppsUsb listener) {
            super(itemView);
            textPartition = itemView.findViewById(R.id.vit_list_apps_usb_children1);
            textStatus = itemView.findViewById(R.id.vit_list_apps_usb_children2);
            // The lambda reads mChildren at click time, not at construction, so a recycled holder
            // reports whichever child it was last bound to.
            itemView.findViewById(R.id.vit_list_apps_usb_children_edit)
                    .setOnClickListener(v -> mListener.itemClick(mUsb,mChildren));
        }

        void setInfo(InfoAppsUsbChildren children) {
            mChildren = children;
            // The resource format is filled with the child's index, its label and its getFssize
            // value, in that order.
            final String format = textPartition.getContext().getString(R.string.vit_dlna_usb_partition);
            textPartition.setText(String.format(format,children.getIndex(),children.getLabel(textPartition.getContext()),children.getFssize()));
            textStatus.setText(children.getStatusStr(textStatus.getContext()));
        }

    }
}
