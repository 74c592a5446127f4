package com.raltavio.backupandrestore.contact.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * An EditText that tells its listeners after a paste or cut from the text context menu.
 */
public class GoEditText extends AppCompatEditText {

    private final ArrayList<GoEditTextListener> listeners = new ArrayList<>();

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(GoEditTextListener listener) {
        listeners.add(listener);
    }

    /**
     * The menu action runs first, so the listeners already see the changed text.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste) {
            for (GoEditTextListener listener : listeners) {
                listener.onPaste();
            }
        } else if (id == android.R.id.cut) {
            for (GoEditTextListener listener : listeners) {
                listener.onCut();
            }
        }
        return consumed;
    }
}
