package com.melvinix.vitos.adapter;

public interface ListenerImportFailed {

    /**
     * Called when the footer is tapped, with the page the adapter passes.
     */
    void footClick(int page);

}
