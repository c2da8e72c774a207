/*
 * Robolectric tests of the login screen against the server whose port AppTestBase provides. They
 * check that the expected views are present and that resuming reads the server settings. They
 * check that a correct sign-in opens the main screen and that the credentials are prefilled on the
 * next start. They check that a wrong password sent from the keyboard shows the server's message
 * and keeps the user on the screen. They also check that the agreement and policy texts start view
 * intents.
 */
package com.welnevo.navigation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.config.ServerConfig;
import com.welnevo.navigation.data.DataRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void startsWithLoginPasswordSignInAndSettings() {
        // setup() drives the activity through create, start and resume, so onResume has run before
        // the assertions below.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.actLogin_login));
        assertNotNull(activity.findViewById(R.id.actLogin_password));
        assertNotNull(activity.findViewById(R.id.actLogin_btn_signIn));
        assertNotNull(activity.findViewById(R.id.actLogin_btn_settings));
        // onResume reads the connection settings
        assertEquals("127.0.0.1", ServerConfig.serverHost);
        // The expected port is the test server's, so the settings the activity reads must point at
        // that server.
        assertEquals(String.valueOf(server.port()), ServerConfig.serverPort);
    }

    @Test
    public void signInOpensMainScreenAndKeepsCredentials() {
        // The intent returned by logIn is expected to target MainActivity.
        Intent main = logIn("demo", "demo");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A non-empty session id shows that the server accepted the login.
        assertFalse(DataRepository.sessionId.isEmpty());

        // A new activity instance that shows both fields filled proves the credentials were kept
        // across instances.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", ((EditText) again.findViewById(R.id.actLogin_login)).getText().toString());
        assertEquals("demo", ((EditText) again.findViewById(R.id.actLogin_password)).getText().toString());
    }

    @Test
    public void wrongPasswordByKeyboardShowsServersMessageAndStays() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.actLogin_login)).setText("demo");
        EditText password = activity.findViewById(R.id.actLogin_password);
        password.setText("wrong");
        // Sends the done action the way the keyboard would, so the test covers the keyboard path
        // rather than the button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Login finishes asynchronously, so the test waits until some toast appears before reading
        // its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text is the server's own message, not an app string resource.
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        // After the failure, focus is back on the password field, no activity was started and this
        // one stays open.
        assertTrue(password.hasFocus());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementAndPolicyOpenTheirAddresses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.actLogin_userAgreement)).performClick();
        // getNextStartedActivity returns each started intent in turn, so the second click's intent
        // is read with a separate call.
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals(Uri.parse("https://company.example/user-agreement.html"), agreement.getData());

        ((TextView) activity.findViewById(R.id.actLogin_privacyPolicy)).performClick();
        assertEquals(Uri.parse("https://company.example/privacy-policy.html"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
