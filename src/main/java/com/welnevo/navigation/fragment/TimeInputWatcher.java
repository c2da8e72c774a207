/*
 * Formats a time field of ParamSettingsFragment as HH:MM:SS: it appends a colon after the second
 * and fifth character, cuts input at eight characters and, when a colon is deleted, also removes
 * the digit before it.
 */
package com.welnevo.navigation.fragment;

import android.text.Editable;
import android.text.TextWatcher;

// Класс для автоматического формата времени
class TimeInputWatcher implements TextWatcher {

    final ParamSettingsFragment editor;
    boolean deleting;

    TimeInputWatcher(ParamSettingsFragment editor) {
        this.editor = editor;
        this.deleting = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (after <= 0) {
            // Example: removing a character from "12:" sets the flag; afterTextChanged then sees
            // "12" and removes "2", leaving "1", since the length-2 rule would otherwise add the
            // colon again.
            if (s.length() == 3 || s.length() == 6) {
                deleting = true;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Contract length
        if (s.length() > 8) {
            s.delete(8, s.length());
        }

        // Delete digit
        if (deleting) {
            deleting = false;
            s.delete(s.length() - 1, s.length());
            return;
        }

        // Add separator
        if (s.length() == 2 || s.length() == 5) {
            s.append(':');
        }
    }
}
