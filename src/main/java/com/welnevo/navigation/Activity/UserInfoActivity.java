/*
 * As soon as the screen is created, loads the logged-in user's profile on a background task and
 * fills the name, login, e-mail and phone views from it. If the load fails, the views stay empty
 * and a loading-failure toast appears.
 */
package com.welnevo.navigation.Activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.UserInfo;
import com.welnevo.navigation.task.BaseAsyncTask;

/**
 * Shows the profile of the logged-in user.
 */
public class UserInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        new LoadProfileTask().execute();
    }

    /**
     * Every line except the name starts with its localized label, then ": ", then the value; for
     * example the login view shows the login string resource, a colon and the user's login.
     */
    private void showProfile(UserInfo user) {
        ((TextView) findViewById(R.id.userInfo_tv_name)).setText(user.getName());
        ((TextView) findViewById(R.id.userInfo_tv_login)).setText(getString(R.string.login) + ": " + user.getLogin());
        ((TextView) findViewById(R.id.userInfo_tv_email)).setText(getString(R.string.email) + ": " + user.getEmail());
        ((TextView) findViewById(R.id.userInfo_tv_phone)).setText(getString(R.string.phone) + ": " + user.getPhone());
    }

    class LoadProfileTask extends BaseAsyncTask<Void, Void, UserInfo> {
        LoadProfileTask() {
            super(UserInfoActivity.this);
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            return DataRepository.getProfile();
        }

        @Override
        protected void onPostExecute(UserInfo user) {
            super.onPostExecute(user);
            // A null profile from the repository counts as a failed load, so the views are left
            // untouched.
            if (user == null) {
                AskApplication.showToastRes(R.string.loading_fail, Toast.LENGTH_SHORT);
            } else {
                showProfile(user);
            }
        }
    }
}
