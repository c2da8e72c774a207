/*
 * Login screen that fills in stored credentials, checks them off the main thread and, on success,
 * saves them and opens MainActivity. onCreate wires the views and the two legal links. onResume
 * copies language, server host and port from the default preferences into ServerConfig statics.
 * attemptLogin starts a LoginTask, and its result decides whether the activity finishes or returns
 * focus to the password. The loginTask field is the only guard against overlapping attempts: it is
 * set when a task starts and cleared when the task completes or is cancelled.
 */
package com.welnevo.navigation.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.config.ServerConfig;
import com.welnevo.navigation.data.DataRepository;

import java.util.Locale;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private AutoCompleteTextView loginField;
    private EditText passwordField;

    /**
     * Non-null while a login is running; attemptLogin returns early then, so repeated taps start
     * at most one task.
     */
    private LoginTask loginTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // force screen orientation
        if (AskApplication.isTablet()) {
            // Tablets are locked to landscape and phones to portrait, each still following the
            // sensor to allow the upside-down variant.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // setup view
        loginField = findViewById(R.id.actLogin_login);
        passwordField = findViewById(R.id.actLogin_password);
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

        Button signInButton = findViewById(R.id.actLogin_btn_signIn);
        signInButton.setOnClickListener(new SignInClickListener(this));

        // load credentials
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // getPreferences is this activity's own private file, the same one LoginTask writes after
        // a successful login, so the last accepted login and password reappear here; both are
        // empty strings before the first success.
        String login = prefs.getString("login", "");
        String password = prefs.getString("password", "");
        loginField.setText(login);
        passwordField.setText(password);

        Button settingsButton = findViewById(R.id.actLogin_btn_settings);
        settingsButton.setOnClickListener(this);
        settingsButton.setBackground(AskApplication.loadDrawable(R.drawable.ic_settings_24dp));

        TextView userAgreement = findViewById(R.id.actLogin_userAgreement);
        TextView privacyPolicy = findViewById(R.id.actLogin_privacyPolicy);

        String s = getResources().getString(R.string.user_agreement);
        SpannableString ss = new SpannableString(s);
        UnderlineSpan uSpan = new UnderlineSpan();
        // The span runs from 0 to the full length, underlining the whole label so it reads as a
        // link; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from being underlined.
        ss.setSpan(uSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreement.setText(ss);
        // Hands the page address to whatever app handles ACTION_VIEW for web addresses.
        userAgreement.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/user-agreement.html"));
            startActivity(browserIntent);
        });

        s = getResources().getString(R.string.privacy_policy);
        ss = new SpannableString(s);
        uSpan = new UnderlineSpan();
        ss.setSpan(uSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setText(ss);
        privacyPolicy.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/privacy-policy.html"));
            startActivity(browserIntent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the front, so language and server values changed in the
        // meantime, for example while SettingsActivity was open, are applied before the next
        // login.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ServerConfig.language = sharedPrefs.getString("lang", "ru");
        // The locale is set both as the JVM default and on the resources configuration, so both
        // formatting and later string lookups in this activity follow the chosen language.
        Locale locale = new Locale(ServerConfig.language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Host and port are kept as strings; the port falls back to a resource default when it is
        // unset.
        ServerConfig.serverHost = sharedPrefs.getString("server", "203.0.113.10");
        ServerConfig.serverPort = sharedPrefs.getString("port", getString(R.string.pref_default_port));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actLogin_btn_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }
    }

    /**
     * The fields are read at call time, so the task gets a snapshot of what was typed and later
     * edits don't affect a running attempt.
     */
    final void attemptLogin() {
        if (loginTask != null) {
            return;
        }

        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();

        loginTask = new LoginTask(this, login, password);
        // A single null Void is passed because doInBackground ignores its parameters; AsyncTask
        // runs that method on a background thread and delivers its result to onPostExecute on the
        // main thread.
        loginTask.execute((Void) null);

    }

    /**
     * Inner, non-static class, so it can clear LoginActivity.this.loginTask and reach
     * passwordField directly.
     */
    class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String login;
        private final String password;
        /**
         * Cast to LoginActivity in onPostExecute, so it must be given this activity.
         */
        private Context context;

        LoginTask(Context context, String login, String password) {
            this.login = login;
            this.password = password;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The Boolean from DataRepository.login becomes loginStatus in onPostExecute.
            return DataRepository.login(login, password);
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard lets a new attempt start after a cancel.
            LoginActivity.this.loginTask = null;
        }

        @Override
        protected void onPostExecute(Boolean loginStatus) {
            super.onPostExecute(loginStatus);
            // Cleared first so that a failed attempt can be retried right away.
            LoginActivity.this.loginTask = null;

            if (loginStatus) {
                // finish only schedules the close; the saving and navigation after it still run on
                // this activity.
                finish();

                SharedPreferences prefs = ((LoginActivity) context).getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("login", login);
                editor.putString("password", password);
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);

            } else {
                // On failure nothing is saved, and focus goes back to the password for another
                // try.
                passwordField.requestFocus();
            }
        }

    }
}
