/*
 * Passes the keyboard's done action on the password field to LoginActivity.attemptLogin, which the
 * sign-in button also calls.
 */
package com.welnevo.navigation.Activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action on the password field starts the login.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    private final LoginActivity activity;

    PasswordEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed; for any other action it returns false, so the field
        // handles that action itself.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
