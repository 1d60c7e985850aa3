/*
 * Runs the app on the JVM under Robolectric against a local GameServer and steps through it by
 * hand: clicks on the welcome screen, the privacy agreement, then a polling loop that runs the
 * main looper and confirms each new dialog until the Egret engine reports a URL. The server is
 * stopped in finally, so a failure in any step still frees the port.
 */
package com.solvomex.shendu.ewan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixsania.mi.WelcomeActivity;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The app's start under Robolectric, its host here (not a test): serves the sample folder with the
 * server stand-in, opens the launcher's welcome screen, picks the landscape preset, presses Enter,
 * agrees to the privacy page and goes on through MainActivity's launch until the engine stand-in
 * starts the game. Prints the app's log. Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Routes the app's android.util.Log output to the console.
        ShadowLog.stream = System.out;
        // Serves stubs/server/sample itself rather than a temporary copy, on port 18080, the port
        // in the app's local URLs.
        GameServer server = GameServer.start(new File("stubs/server/sample"), 18080);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(com.solvomex.shendu.mi.R.id.forever).performClick();
            welcome.findViewById(com.solvomex.shendu.mi.R.id.ewan_supersdk_activity_login_username_et).performClick();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("Launch: the privacy page shows; pressing agree");
            // No hasEnter flag was written to userData first, unlike AppTestBase.agreed, so the
            // privacy page is up and has to be agreed to.
            main.onBtnAgree();
            // Holds the last dialog confirmed, so a dialog that stays the latest one is clicked
            // only once.
            AlertDialog answered = null;
            // The launch gets 60 seconds (60000 ms).
            long deadline = System.currentTimeMillis() + 60000;
            // Loops until a current engine exists and has a URL; each pass idles the main looper
            // so posted work runs, then sleeps 50 ms so background threads can progress.
            while (System.currentTimeMillis() < deadline
                    && (EgretNativeAndroid.getCurrent() == null || EgretNativeAndroid.getCurrent().getUrl() == null)) {
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog != answered && dialog.isShowing()) {
                    System.out.println("Launch: dialog \"" + shadowOf(dialog).getTitle() + "\": "
                            + shadowOf(dialog).getMessage() + "; pressing " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
                    answered = dialog;
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                Thread.sleep(50);
            }
            System.out.println("Launch: the engine runs " + EgretNativeAndroid.getCurrent().getUrl());
        } finally {
            server.stop();
        }
    }
}
