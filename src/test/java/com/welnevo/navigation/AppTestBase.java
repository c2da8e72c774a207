package com.welnevo.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.welnevo.navigation.Activity.LoginActivity;
import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.Folder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/**
 * Runs the app under Robolectric against the stand-in tracking server, which it starts once on a
 * free loopback port; the app's settings (server, port) point at it, as a user would set them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Static, so the first test starts the server and later tests that see this field reuse it.
     */
    protected static TrackingServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. The port actually used is read back through
            // port() below.
            server = TrackingServer.start(0);
        }
        // commit() writes synchronously, so the settings are in place before any activity reads
        // them. The port is stored as a string, as the settings screen holds it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", "127.0.0.1")
                .putString("port", String.valueOf(server.port()))
                .commit();
        // Runs before every test so that no data cached by an earlier test carries over.
        DataRepository.clearCache();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 15 seconds. The background work runs on real threads, not on the
        // paused looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // In PAUSED mode nothing posted to the main thread runs until it is idled. Each pass
            // drains it before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the final pass still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // Gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in as the user does on the login screen; returns the intent that opens the main screen. */
    protected static Intent logIn(String login, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.actLogin_login)).setText(login);
        ((EditText) activity.findViewById(R.id.actLogin_password)).setText(password);
        ((Button) activity.findViewById(R.id.actLogin_btn_signIn)).performClick();
        // Sign-in completes in the background, and the login screen finishes once it succeeds.
        waitFor(activity::isFinishing);
        // Read before destroy, while the shadow still holds the started intent.
        Intent main = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        return main;
    }

    /** Logs in as demo and opens the main screen. */
    protected static ActivityController<MainActivity> openMainScreen() {
        Intent main = logIn("demo", "demo");
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Opens the main screen and hands the object list the folder of all objects ("0") as the folder
     * screen returns it; waits until the objects show.
     */
    protected static MainActivity openAllObjects() {
        MainActivity main = openMainScreen().get();
        // Once started, the main screen asks for a folder with startActivityForResult. Wait until
        // that request exists.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Answers the very intent that was started, as the folder chooser would on save.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("folder", new Folder("0", "Все группы", (ArrayList<Folder>) null)));
        ListView list = main.findViewById(R.id.fragObj_lv_objects);
        // The objects load from the server asynchronously.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return main;
    }
}
