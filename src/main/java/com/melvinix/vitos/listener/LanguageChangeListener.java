/*
 * Declares a single no-argument callback, LanguageCheck, for implementers to handle.
 */
package com.melvinix.vitos.listener;

public interface LanguageChangeListener {
    void LanguageCheck();
}
