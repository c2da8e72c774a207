/*
 * Passes sign-in button clicks to LoginActivity.attemptLogin, which the password field's done
 * action also calls.
 */
package com.welnevo.navigation.Activity;

import android.view.View;

/**
 * The sign-in button starts the login.
 */
class SignInClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    SignInClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.attemptLogin();
    }
}
