/*
 * Shows a single-choice list of USB partitions, marking with a checked image the row whose id
 * equals the chosen id given to setData. Each row formats its text from the partition's id, label
 * and size. A tap reports that id, the formatted text and the partition object to
 * ListenerUsbPartition. The adapter never changes the chosen id itself; a new choice shows only
 * after setData is called again.
 */
package com.melvinix.vitos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoUsbPartition;

import java.util.ArrayList;

public class AdapterImportPartition extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared against each partition's getId(), not against its list position.
     */
    private int mChooseId;
    private final ArrayList<InfoUsbPartition> mList;
    private int footStatus;
    private final ListenerUsbPartition mListener;

    public AdapterImportPartition(ListenerUsbPartition listener){
        mList = new ArrayList<>();
        mListener = listener;
    }

    public void setData(ArrayList<InfoUsbPartition> list, int chooseId) {
        mList.clear();
        mList.addAll(list);
        mChooseId = chooseId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_import_partition,parent,false);
        return new Holder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Holder)holder).setData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {

        private final TextView mMsg;
        private final ImageView mImg;

        /**
         * These three are kept from the last bind so the click listener, set once in the
         * constructor, reports the row currently shown.
         */
        private int partitionId;
        private InfoUsbPartition partition;
        private String msg;

        Holder(@NonNull View itemView) {
            super(itemView);
            mMsg = itemView.findViewById(R.id.vit_list_import_partition_msg);
            mImg = itemView.findViewById(R.id.vit_list_import_partition_img);
            itemView.setOnClickListener(v -> mListener.itemClick(partitionId,msg,partition));
        }

        void setData(InfoUsbPartition usbPartition) {
            final Context context = mMsg.getContext();
            partitionId = usbPartition.getId();
            final String format = context.getString(R.string.vit_backup_partition);
            // The resource format takes the partition id, label and size in that order. The same
            // string is both shown and passed on a click.
            msg = String.format(format,partitionId,usbPartition.getLabel(context),usbPartition.getSize());
            partition = usbPartition;
            mMsg.setText(msg);
            if (partitionId == mChooseId){
                mImg.setImageResource(R.mipmap.vit_backup_check_on);
            }else {
                mImg.setImageResource(R.mipmap.vit_backup_check_off);
            }
        }

    }
}
