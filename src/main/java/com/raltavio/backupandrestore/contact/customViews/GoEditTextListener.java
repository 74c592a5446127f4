package com.raltavio.backupandrestore.contact.customViews;

/**
 * Told by GoEditText when text is pasted into it or cut from it through the context menu.
 */
public interface GoEditTextListener {
    void onPaste();

    void onCut();
}
