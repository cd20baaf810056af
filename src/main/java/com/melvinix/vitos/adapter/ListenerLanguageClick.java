/*
 * Callback for a picked language, with its index and name.
 */
package com.melvinix.vitos.adapter;

public interface ListenerLanguageClick {

    void itemClick(int index,String name);

}
