package com.melvinix.vitos.adapter;

import com.melvinix.vitos.info.InfoUsbPartition;

public interface ListenerUsbPartition {

    /**
     * Called when a row is picked, with its id, its text and its entry.
     */
    void itemClick(int partitionId,String text,InfoUsbPartition info);

}
