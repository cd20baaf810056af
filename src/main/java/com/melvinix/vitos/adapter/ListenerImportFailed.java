package com.melvinix.vitos.adapter;

public interface ListenerImportFailed {

    /**
     * Called when the footer is tapped, with the size the adapter passes.
     */
    void footClick(int size);

}
